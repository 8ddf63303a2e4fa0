/*
 * AppState is a set of static fields with no methods, shared process-wide between the image editor
 * and its canvas. Values outlive any one editor and stay until something overwrites them. Unset
 * fields start at Java defaults, such as 0, false and null.
 */
package coloring.common;

import android.graphics.Bitmap;

/**
 * State the image editor shares with its canvas (drawing.view.DoodleView). toolMode: 0 fill,
 * 1 pen, 2 eraser, -1 none yet; penType: 0 colours, 1 patterns, 2 glitter; sizeChangeCount counts the
 * canvas's size changes since the editor started (only the first sets the canvas up).
 */
public class AppState {
    public static int penType;
    public static int toolMode;
    public static int brushColor;
    public static int brushSize;
    public static int lastBrushSize;
    public static int eraserWidth;
    public static float eraserRadius;
    public static float touchX;
    public static float touchY;
    public static int sizeChangeCount;
    public static boolean pendingRefresh;
    public static int screenWidth;
    public static int screenHeight;
    public static double screenRatio;
    public static int stickerSize;
    public static int aspectRatioX;
    public static int aspectRatioY;
    public static int patternWidth;
    public static int patternHeight;
    /**
     * A static reference, so the bitmap stays held until the field is replaced or set to null.
     */
    public static Bitmap patternBitmap;
    public static int[] snapshotPixels;
    public static boolean useCache;
    public static Bitmap drawingCache;
}
