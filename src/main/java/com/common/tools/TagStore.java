/*
 * Wraps one preferences file, tag_store, and uses key prefixes to keep tags, flags and the piece
 * count apart. Tag "x" is stored as tag_x and flag "x" as flag_x, so one name can be both. Writes
 * use apply, which returns at once and stores in the background.
 */
package com.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and counters kept in SharedPreferences: unlocked pictures (by url), seen tags, the
 * sound and music switches and the jigsaw's piece count.
 */
public class TagStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tag_store", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String tag) {
        // A tag that was never added reads as false.
        return prefs(context).getBoolean("tag_" + tag, false);
    }

    public static void add(Context context, String tag) {
        prefs(context).edit().putBoolean("tag_" + tag, true).apply();
    }

    public static boolean getFlag(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean("flag_" + key, defaultValue);
    }

    public static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean("flag_" + key, value).apply();
    }

    public static void onMusicToggled(Context context, boolean enabled) {
        // Stored as flag_music, so getFlag reads it back with the key "music".
        setFlag(context, "music", enabled);
    }

    public static void onSoundToggled(Context context, boolean enabled) {
        setFlag(context, "sound", enabled);
    }

    public static int getPieceCount(Context context) {
        // The count is six pieces until one has been saved.
        return prefs(context).getInt("piece_count", 6);
    }

    public static void setPieceCount(Context context, int count) {
        prefs(context).edit().putInt("piece_count", count).apply();
    }
}
