/*
 * Reads config.json from assets afresh on every call and answers single keys from it. Nothing is
 * cached, so each accessor parses the whole file again. Flags count as on only when the JSON value
 * is literally true, and the text keys fall back to an empty string.
 */
package com.common.tools;

import android.content.Context;

import com.common.model.ImageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's config, read from the JSON asset config.json: the menus ("main_menu", "sub_menu"),
 * feature flags, the share text and url, and the extra pictures that grids mix in.
 */
public class ImagePool {
    public static final String CONFIG_FILE = "config.json";
    public static final String KEY_REWARD = "reward";

    /** The whole config; a missing or broken asset gives an empty map. */
    public static HashMap<String, Object> getConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            // With an Object value type, Gson gives nested objects as maps, arrays as lists and
            // numbers as Double.
            HashMap<String, Object> config = new Gson().fromJson(reader, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            // fromJson returns null for an empty asset, which then falls through to the empty map.
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a read or parse failure, so callers never get null.
        return new HashMap<>();
    }

    public static Object getConfig(Context context, String key) {
        return getConfig(context).get(key);
    }

    public static boolean isEnabled(Context context, String key) {
        // Boolean.TRUE.equals makes a missing key, the string "true" or the number 1 all count as
        // off.
        return Boolean.TRUE.equals(getConfig(context, key));
    }

    public static boolean isAdEnabled(Context context) {
        return isEnabled(context, "ads");
    }

    public static boolean isGameEnabled(Context context) {
        return isEnabled(context, "game");
    }

    public static boolean isMoreAppsEnabled(Context context) {
        return isEnabled(context, "more_apps");
    }

    public static boolean isRateEnabled(Context context) {
        return isEnabled(context, "rate");
    }

    public static String getShareText(Context context) {
        Object text = getConfig(context, "share_text");
        // A JSON number would come back as, for example, "1.0", since Gson reads it as a Double.
        return text == null ? "" : text.toString();
    }

    public static String getShareUrl(Context context) {
        Object url = getConfig(context, "share_url");
        return url == null ? "" : url.toString();
    }

    /** The pictures that grids insert among their own ("random_images"). */
    public static List<ImageItem> getRandomImages(Context context) {
        Object images = getConfig(context, "random_images");
        if (images == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        // The parsed list of maps is serialised back to JSON and read again as a list of
        // ImageItem; this round trip is what turns the untyped values into typed objects.
        return gson.fromJson(gson.toJson(images), new TypeToken<List<ImageItem>>() {
        }.getType());
    }
}
