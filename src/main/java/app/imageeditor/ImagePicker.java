/*
 * Runs as a short-lived Activity: onCreate launches the gallery or camera, onActivityResult
 * decodes the answer, fit crops and scales it, and the PNG copy's Uri goes back to the caller. The
 * static requestPermissions and finishPicking serve the calling screen before and after that. All
 * copies share one cache subfolder, which finishPicking empties.
 */
package app.imageeditor;

import coloringbook.res.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gets a picture from the gallery (image_picker_option 0) or the camera (1) through the host's
 * own apps, cuts it to the aspect ratio aspect_ratio_x : aspect_ratio_Y when lock_aspect_ratio
 * is set, shrinks it to max_width x max_height when set_bitmap_max_width_height is set, and
 * answers RESULT_OK with the Uri of that copy in "path". The copies stay in the cache until
 * finishPicking.
 */
public class ImagePicker extends Activity {

    /**
     * Exactly one method runs per dialog, matching the choice made in requestPermissions.
     */
    public interface PickerCallback {
        void onGallery();

        void onCamera();

        void onSkip();
    }

    /** Asks where the picture comes from; skipping means no picture at all. */
    public static void requestPermissions(Activity activity, final PickerCallback callback) {
        // The array order sets the dialog's index: 0 is the gallery, any other index the camera.
        String[] sources = {activity.getString(R.string.picker_gallery), activity.getString(R.string.picker_camera)};
        // Not cancelable, so back or an outside tap cannot close the dialog without a callback.
        new AlertDialog.Builder(activity).setTitle(R.string.picker_title).setCancelable(false)
                .setItems(sources, (dialog, which) -> {
                    if (which == 0) {
                        callback.onGallery();
                    } else {
                        callback.onCamera();
                    }
                })
                .setNegativeButton(R.string.picker_skip, (dialog, which) -> callback.onSkip())
                .show();
    }

    /** Deletes the copies made for the editor once it has loaded its picture. */
    public static void finishPicking(Activity activity) {
        // Deletes every file in the folder, including copies from earlier picks.
        File[] files = cacheDir(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File cacheDir(Context context) {
        // A separate subfolder keeps finishPicking from touching the rest of the cache; mkdirs
        // makes it exist before any write.
        File dir = new File(context.getCacheDir(), "image_picker");
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the outside app's answer still arrives, so launching again would open a
        // second picker.
        if (savedInstanceState == null) {
            int option = getIntent().getIntExtra("image_picker_option", 0);
            Intent intent = option == 1 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The option doubles as the request code, which onActivityResult uses to tell the
            // camera's answer from the gallery's.
            startActivityForResult(intent, option);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is the default, so back, no data or any exception below still answers
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null) {
            try {
                // The camera answers with a small bitmap in "data", the gallery with a Uri.
                Bitmap bitmap = requestCode == 1 ? (Bitmap) data.getExtras().get("data")
                        : MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // The file name is the current time in milliseconds.
                File file = new File(cacheDir(this), System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    fit(bitmap).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(file)));
            } catch (Exception e) {
                // Failures are only logged; the result stays cancelled and the activity still
                // finishes.
                e.printStackTrace();
            }
        }
        finish();
    }

    private Bitmap fit(Bitmap bitmap) {
        Intent intent = getIntent();
        int ratioX = intent.getIntExtra("aspect_ratio_x", 0);
        int ratioY = intent.getIntExtra("aspect_ratio_Y", 0);
        if (intent.getBooleanExtra("lock_aspect_ratio", false) && ratioX > 0 && ratioY > 0) {
            // Largest centred crop with the locked ratio; for 1200x800 at 1:1, width is min(1200,
            // 800) = 800, height min(800, 1200) = 800, cut from x 200, y 0. Products are divided
            // as integers.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratioX / ratioY);
            int height = Math.min(bitmap.getHeight(), bitmap.getWidth() * ratioY / ratioX);
            // Sizes are kept at least 1, since createBitmap rejects a zero width or height.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // Capped at 1 so pictures are only shrunk; a missing max falls back to the current
            // size, ratio 1. For 800x800 with max 400x600: min(0.5, 0.75) = 0.5, giving 400x400.
            float scale = Math.min(1f, Math.min((float) intent.getIntExtra("max_width", bitmap.getWidth()) / bitmap.getWidth(),
                    (float) intent.getIntExtra("max_height", bitmap.getHeight()) / bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
