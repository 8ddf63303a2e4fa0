/*
 * Drives the glow drawing page, DrawActivity, with synthetic touches and checks the pixels its
 * SparkDrawView leaves in its bitmap. openPage writes a 200 px picture of a white ring to the
 * files folder and starts the page with it as a file URI in "imageFile". tapSwatch chooses a
 * colour from colorRecyclerView, and drag or touch then draws. Pixel checks compare channels
 * against thresholds rather than exact values.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.image.AppConfig;
import app.kids.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlowPageTest {

    /** Opens the glow page on a picture of a white circle outline on clear ground. */
    static DrawActivity openPage() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint line = new Paint();
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(6);
        // The ring is centred in the 200 px picture, radius 60, drawn 6 px wide.
        new Canvas(picture).drawCircle(100, 100, 60, line);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "glow.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument of 100 has no effect, since the format is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra("imageFile", "file://" + file);
        DrawActivity page = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        // Idling runs what the page posted while setting up, so its views are ready before a
        // swatch is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static void tapSwatch(DrawActivity page, int position) {
        // Scrolling first creates the swatch's view holder; for a position that is not laid out,
        // findViewHolderForAdapterPosition gives null.
        page.colorRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        page.colorRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview).performClick();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0; the view only needs the action and position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling hands the event back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** A straight stroke along row y, from x 20 to 220. */
    static void drag(View view, int y) {
        touch(view, MotionEvent.ACTION_DOWN, 20, y);
        // Moves every 10 px from 30 to 220 make 20 move events, so the stroke is built from short
        // segments.
        for (int x = 30; x <= 220; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, 220, y);
    }

    /** Pixels of the row between x 60 and 180 lit white by the stroke's core. */
    static int whiteAlong(Bitmap bitmap, int y) {
        int count = 0;
        // 121 pixels are checked, 60 to 180 inclusive, which is the count an unbroken line gives.
        for (int x = 60; x <= 180; x++) {
            int pixel = bitmap.getPixel(x, y);
            // A pixel counts only when nearly opaque, alpha above 200, and nearly white, every
            // colour channel above 230.
            if (Color.alpha(pixel) > 200 && Color.red(pixel) > 230 && Color.green(pixel) > 230 && Color.blue(pixel) > 230) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void dragLeavesAGlowInTheChosenColour() throws Exception {
        DrawActivity page = openPage();
        // Swatch 12 is expected to hold R.color.color14.
        tapSwatch(page, 12);
        int chosen = page.getColor(R.color.color14);
        assertEquals(chosen, AppConfig.paintColor);
        drag(page.drawingView, 100);
        int glowing = 0;
        // The column at x 120 is scanned 20 px above and below the stroke row; at least 4 pixels
        // within 8 of the chosen colour on every channel and with alpha above 60 count as a glow.
        for (int y = 80; y <= 120; y++) {
            int pixel = page.drawingView.bitmap.getPixel(120, y);
            if (Color.alpha(pixel) > 60 && Math.abs(Color.red(pixel) - Color.red(chosen)) < 8
                    && Math.abs(Color.green(pixel) - Color.green(chosen)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(chosen)) < 8) {
                glowing++;
            }
        }
        assertTrue("glow pixels: " + glowing, glowing >= 4);
    }

    @Test
    public void dottedPenLeavesGapsWherePlainPenDrawsALine() throws Exception {
        DrawActivity page = openPage();
        tapSwatch(page, 12);
        drag(page.drawingView, 60);
        page.dottedPenButton.performClick();
        // The plain stroke at row 60 and the dotted one at row 160 end up in the same bitmap, so
        // one read compares both.
        drag(page.drawingView, 160);
        Bitmap bitmap = page.drawingView.bitmap;
        // The plain pen must whiten all 121 pixels; the dotted pen must whiten some, but fewer
        // than 100.
        assertEquals(121, whiteAlong(bitmap, 60));
        int dotted = whiteAlong(bitmap, 160);
        assertTrue("dotted: " + dotted, dotted > 0 && dotted < 100);
    }

    @Test
    public void rainbowGivesEachStrokeAColourOfTheRainbow() throws Exception {
        DrawActivity page = openPage();
        // Swatch 28 is the one expected to switch the page to rainbow strokes.
        tapSwatch(page, 28);
        SparkDrawView view = page.drawingView;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 50, 50 + i * 20);
            // The colour is read right after ACTION_DOWN, so it is chosen as each stroke starts
            // and must be one of view.colors.
            int colour = view.strokePaint.getColor();
            assertTrue(view.colors.contains(colour));
            seen.add(colour);
            touch(view, MotionEvent.ACTION_UP, 50, 50 + i * 20);
        }
        // Five strokes must not all share one colour.
        assertTrue(seen.size() > 1);
    }
}
