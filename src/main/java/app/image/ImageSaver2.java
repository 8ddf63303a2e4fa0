package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver2 {

    public static File lastSavedFile;

    // Writes the bitmap into the app's private "gallery" directory and returns its path
    public static final String saveBitmap(Context context, ContentResolver contentResolver, Bitmap bitmap, String title, String description) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // Time.month is 0-based, hence the +1. Zero-padded parts give one name per second.
        String date = String.format(java.util.Locale.US, "%04d%02d%02d", time.year, time.month + 1, time.monthDay);
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // getDir creates the private directory if it is missing.
        File file = new File(contextWrapper.getDir("gallery", Context.MODE_PRIVATE), date + "_" + String.format(java.util.Locale.US, "%02d%02d%02d", hour, minute, second) + ".jpeg");
        // The stream is closed on every path, also when flush fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            // compress tells of a failed write, e.g. on full storage, by its result alone.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                throw new IOException("not written: " + file);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            // Set only on success. On IOException the method returns null and lastSavedFile keeps
            // its previous value.
            lastSavedFile = file;
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
