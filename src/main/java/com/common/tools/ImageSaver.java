/*
 * Builds the target File from the current directory and file name on every call. Setters chained
 * after construction therefore change where later save, loadBitmap and exists look.
 */
package com.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one PNG in an app-private directory (Context.getDir), named by the setters.
 */
public class ImageSaver {

    public Context context;
    public String directoryName = "images";
    public String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public File getFile() {
        // getDir creates the directory when it is missing, inside the app's private data area.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }

    public boolean exists() {
        return getFile().exists();
    }

    public Bitmap loadBitmap() {
        // decodeFile returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(getFile().getAbsolutePath());
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no sign of it.
            e.printStackTrace();
        }
    }
}
