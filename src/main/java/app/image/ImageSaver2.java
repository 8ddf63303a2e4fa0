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
        // Time.month is 0-based, hence the +1. The parts are added, not joined, so month 1 day 2
        // and month 2 day 1 give the same sum.
        int dateSum = time.year + time.month + 1 + time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Hour, minute and second are joined unpadded, so 1:23:4 and 12:3:4 both give 1234. A
        // repeated name overwrites the earlier file. getDir creates the private directory if it is
        // missing.
        File file = new File(contextWrapper.getDir("gallery", 0), dateSum + "_" + hour + minute + second + ".jpeg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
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
