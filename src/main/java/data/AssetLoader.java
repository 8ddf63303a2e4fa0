/*
 * Turns asset urls into asset paths and decodes images from them.
 */
package data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens assets named by a plain path or by a "file:///android_asset/" url.
 */
public class AssetLoader {

    public static InputStream openAsset(Context context, String path) throws IOException {
        return context.getAssets().open(path.replace("file:///android_asset/", ""));
    }

    /**
     * Returns null when the asset is missing or no image.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = openAsset(context, path)) {
            // decodeStream returns null for data that is not an image, so both kinds of failure
            // give null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
