/*
 * Process-wide mutable settings and shared buffers, all held in static fields with no
 * synchronisation. FloodFillTool reads and replaces the pixel arrays and reads the pattern fields.
 * SettingsActivity writes the music and sound flags, and MusicPlayer reads musicEnabled.
 */
package app.image;

import android.graphics.Bitmap;

public class AppConfig {

    /**
     * Starts false until SettingsActivity loads the stored flag, whose own default is true.
     */
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static boolean rainbowMode = true;
    public static Bitmap patternBitmap;
    public static boolean returnPending = true;

    public static int patternHeight;
    public static int colorMode;
    public static int penStyle;
    /**
     * FloodFillTool's colour constructor uses these two values as the fill size.
     */
    public static int canvasWidth = 700;
    public static int canvasHeight = 700;
    public static float cursorRadius = 30.0f;
    public static float cursorX = 0.0f;
    public static int toolWidth;
    public static int offsetY;
    public static int eraserSize = 50;
    public static float cursorY = 0.0f;
    public static int eraserWidth = 50;
    public static int penWidth = 30;
    public static boolean firstLaunch = true;

    public static int patternWidth;
    public static int toolMode;
    public static int paintColor;
    public static int dotSize = 5;
    public static boolean eraserSelected;
    public static boolean returnToPixelArt;
    public static boolean returnToMain;
    public static int counter;
    public static int frameCount;
    public static int sizeChangeCount;
    public static double screenRatio;
    /**
     * Source image for flood fill matching; bufferPixels receives the painted result and has the
     * same length.
     */
    public static int[] pixels;
    public static int[] bufferPixels;
}
