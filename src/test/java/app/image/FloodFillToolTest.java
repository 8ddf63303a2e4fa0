/*
 * Checks FloodFillTool on small bitmaps and pixel arrays, reading every result from the static
 * AppConfig.bufferPixels. Two constructors are used: one takes a Bitmap, the other the seed colour
 * and fill colour, for which fillPage first sets AppConfig's canvas size, pixels and bufferPixels.
 * AppConfig.colorMode is set to 0 before every fill, since the field is static and shared between
 * tests.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillToolTest {

    /** A white square split by a black line: the fill stays on the seed's side of the line. */
    @Test
    public void fillsTheSeedRegionUpToTheLine() {
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        // The black line covers columns 10 and 11 on every row.
        canvas.drawRect(10, 0, 12, 20, line);
        AppConfig.colorMode = 0;
        FloodFillTool tool = new FloodFillTool(picture);
        tool.setFillColor(Color.RED);
        tool.fill(3, 3);
        int width = tool.width;
        // Indexes are row times width plus column: row 15, column 0 lies on the seed's side of the
        // line, and row 3, column 15 lies across it.
        assertEquals(Color.RED, AppConfig.bufferPixels[3 * width + 3]);
        assertEquals(Color.RED, AppConfig.bufferPixels[15 * width + 0]);
        assertEquals(Color.WHITE, AppConfig.bufferPixels[3 * width + 15]);
    }

    /** The loaded picture keeps its place: a dot stays a dot where it was drawn, and the fill reaches the last row and column. */
    @Test
    public void fillsThePictureWhereItWasDrawn() {
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(5, 5, Color.BLACK);
        AppConfig.colorMode = 0;
        FloodFillTool tool = new FloodFillTool(picture);
        tool.setFillColor(Color.RED);
        tool.fill(3, 3);
        // An offset picture would move the black dot or leave index 399, the last pixel, unfilled.
        assertEquals(Color.BLACK, AppConfig.bufferPixels[5 * 20 + 5]);
        assertEquals(Color.RED, AppConfig.bufferPixels[4 * 20 + 4]);
        assertEquals(Color.RED, AppConfig.bufferPixels[19 * 20 + 19]);
    }

    /** Fills as the colouring page does: AppConfig.pixels holds the page, the paint goes to bufferPixels. */
    private static void fillPage(int width, int height, int[] page, int x, int row, int tolerance) {
        AppConfig.colorMode = 0;
        AppConfig.canvasWidth = width;
        AppConfig.canvasHeight = height;
        // Cloning keeps pixels, bufferPixels and page apart, so paint written to the buffer does
        // not change the colours the fill compares against.
        AppConfig.pixels = page.clone();
        AppConfig.bufferPixels = page.clone();
        FloodFillTool tool = new FloodFillTool(page[row * width + x], Color.RED);
        tool.setTolerance(tolerance);
        tool.fill(x, row);
    }

    /** Greys within the tolerance of the seed's white are filled; a darker grey stops the fill. */
    @Test
    public void toleranceDecidesWhereTheFillStops() {
        int[] page = new int[10 * 3];
        java.util.Arrays.fill(page, Color.WHITE);
        for (int row = 0; row < 3; row++) {
            // Column 5 is 50 below white on each channel, within a tolerance of 60; column 8 is
            // 105 below, outside it.
            page[row * 10 + 5] = Color.rgb(205, 205, 205);
            page[row * 10 + 8] = Color.rgb(150, 150, 150);
        }
        fillPage(10, 3, page, 0, 1, 60);
        for (int row = 0; row < 3; row++) {
            // Column 7 can only be reached by passing the grey at column 5, so red there shows the
            // fill crossed it, while column 9 lies past the stop and stays white.
            assertEquals(Color.RED, AppConfig.bufferPixels[row * 10 + 7]);
            assertEquals(Color.rgb(150, 150, 150), AppConfig.bufferPixels[row * 10 + 8]);
            assertEquals(Color.WHITE, AppConfig.bufferPixels[row * 10 + 9]);
        }
    }

    /** A run at the left edge does not wrap into the row above, and a corner seed fills its region. */
    @Test
    public void fillsStopAtTheEdges() {
        int[] page = new int[10 * 3];
        java.util.Arrays.fill(page, Color.BLACK);
        for (int x = 0; x < 5; x++) {
            // Row 1, columns 0 to 4 are white; index 9 is the last pixel of row 0 and sits in the
            // array just before row 1's first pixel.
            page[10 + x] = Color.WHITE;
        }
        page[9] = Color.WHITE;
        fillPage(10, 3, page, 2, 1, 10);
        assertEquals(Color.RED, AppConfig.bufferPixels[10]);
        assertEquals(Color.RED, AppConfig.bufferPixels[14]);
        assertEquals(Color.BLACK, AppConfig.bufferPixels[15]);
        // Index 9 stays white: the scan leftward from the seed must stop at column 0 and not step
        // back into row 0.
        assertEquals(Color.WHITE, AppConfig.bufferPixels[9]);
        // The second fill seeds on the black bottom-right corner, whose region is every black
        // pixel; fillPage reloads the page, so the first fill's red is gone.
        fillPage(10, 3, page, 9, 2, 10);
        for (int i = 0; i < page.length; i++) {
            assertEquals(page[i] == Color.BLACK ? Color.RED : Color.WHITE, AppConfig.bufferPixels[i]);
        }
    }
}
