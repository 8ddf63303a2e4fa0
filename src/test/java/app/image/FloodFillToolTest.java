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
        canvas.drawRect(10, 0, 12, 20, line);
        AppConfig.sourceWidth = 0;
        FloodFillTool tool = new FloodFillTool(picture);
        tool.setFillColor(Color.RED);
        tool.fill(3, 3);
        int width = tool.width;
        assertEquals(Color.RED, AppConfig.bufferPixels[3 * width + 3]);
        assertEquals(Color.RED, AppConfig.bufferPixels[15 * width + 0]);
        assertEquals(Color.WHITE, AppConfig.bufferPixels[3 * width + 15]);
    }
}
