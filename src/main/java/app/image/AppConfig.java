package app.image;

import android.graphics.Bitmap;

/**
 * Process-wide mutable state shared by the settings screen, the music player and the fill tool.
 * Nothing here is persisted: musicEnabled and soundEnabled stay false until copied from
 * PrefsStore.
 */
public class AppConfig {

    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static boolean hapticEnabled = true;
    public static Bitmap sourceBitmap;
    public static boolean visible = true;

    public static int gridWidth;
    public static int sourceWidth;
    public static int sourceHeight;
    public static int canvasWidth = 700;
    public static int canvasHeight = 700;
    public static float scale = 30.0f;
    public static float scaleFactor = 0.0f;
    public static int offsetX;
    public static int offsetY;
    public static int brushSize = 50;
    public static float brushScale = 0.0f;
    public static int defaultTolerance = 50;
    public static int blurRadius = 30;
    public static boolean autoSave = true;

    public static int imageWidth;
    public static int imageHeight;
    public static int pixelCount;
    public static int maxPoints = 5;
    public static boolean animationEnabled;
    public static boolean pixelsReady;
    public static boolean ready;
    public static int counter;
    public static int frameCount;
    public static int bufferCount;
    public static double seed;
    /**
     * pixels holds the colours the fill tests, and bufferPixels receives the painted result.
     * loadImage allocates both at width times height.
     */
    public static int[] pixels;
    public static int[] bufferPixels;
}
