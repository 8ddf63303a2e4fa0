package com.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads a PNG by file name in one of the app's private directories (Context.getDir),
 * the same place CommonUtils.downloadAndSave and findFileUri use.
 */
public class ImageSaver {
    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    private File file() {
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }

    public boolean exists() {
        return file().exists();
    }

    /** Null when the file is missing or no image. */
    public Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(file().getAbsolutePath());
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
