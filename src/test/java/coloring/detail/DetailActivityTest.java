/*
 * Drives the colouring screen on the house picture. Each test starts DetailActivity with a JSON
 * "data" extra naming the picture, colour map and zone map, waits until loading ends, then taps
 * picture pixels and reads colours from the zone map's bitmap. The helpers work as a set: start
 * polls until progressBar is GONE, tap turns picture coordinates into view coordinates through the
 * image matrix, and pixel reads the zone map directly in picture coordinates. The tests cover
 * palette filling, reopening, the wand and bomb tools, saving a finished picture and a missing
 * zone map.
 */
package coloring.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.common.tools.CommonUtils;
import com.common.tools.ImageSaver;
import numbergame.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The house: groups 1 sky, 2 roof, 3 wall, 4 door, 5 two windows, 6 ground, 7 sun. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

    /**
     * Also used by finishedPictureIsSaved, through CommonUtils.buildFileName, to name the
     * directory where the finished picture is saved.
     */
    static final String HOUSE = "file:///android_asset/pic_b/house.png";
    static final int WHITE = 0xFFFFFFFF;
    /**
     * The colour that palette entry 1 fills with in the tests below.
     */
    static final int RED = 0xFFE53935;

    /**
     * Waits up to 1000 rounds, each a 10 ms sleep followed by running whatever is queued on the
     * main looper, which is about ten seconds. If the bar never hides, the screen is returned
     * anyway, so the test fails on its asserts instead of hanging.
     */
    public DetailActivity start(String zones) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("data",
                "{\"pic\":\"" + HOUSE + "\",\"option\":{\"col\":\"file:///android_asset/pic_col/house.png\",\"zone\":\"" + zones + "\"}}");
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        for (int i = 0; i < 1000 && screen.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    public DetailActivity startHouse() throws InterruptedException {
        return start("file:///android_asset/zones/house.xml");
    }

    /** A quick tap on the view where the picture's pixel (x, y) is drawn. */
    public void tap(DetailActivity screen, int x, int y) {
        float[] at = {x, y};
        // Mapping through the image matrix makes the tap hit the same picture pixel at any scale
        // the ImageView uses. For example, with a scale of 2 and a translation of 10, pixel (230,
        // 290) maps to (470, 590).
        screen.imageView.getImageMatrix().mapPoints(at);
        long now = SystemClock.uptimeMillis();
        // The down and up events share one position and one down time and are 50 ms apart, so the
        // view sees a short stationary tap, not a drag.
        screen.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        screen.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    public int pixel(DetailActivity screen, int x, int y) {
        // No matrix is applied here because the zone map's bitmap is indexed in the same picture
        // coordinates that tap takes.
        return screen.zoneMap.getBitmap().getPixel(x, y);
    }

    @Test
    public void tapWithTheZonesColourFillsItAndAnotherColourDoesNot() throws InterruptedException {
        DetailActivity screen = startHouse();
        screen.paletteView.getChildAt(1).performClick();
        // This tap lands in a zone of another group than palette entry 1's, so the check below
        // shows it stays white.
        tap(screen, 230, 290);
        assertEquals(WHITE, pixel(screen, 235, 290));
        tap(screen, 200, 150);
        assertEquals(RED, pixel(screen, 200, 150));
        // (120, 170) is 80 pixels left of the tap and still turns red, so one tap fills the whole
        // tapped zone, not a spot.
        assertEquals(RED, pixel(screen, 120, 170));
        assertEquals(WHITE, pixel(screen, 235, 290));
        // With its group fully coloured, the palette entry's label becomes a check mark and the
        // progress text reads 12%.
        assertEquals("\u2713", ((android.widget.TextView) screen.paletteView.getChildAt(1)).getText().toString());
        assertEquals("12%", screen.progressText.getText().toString());
    }

    @Test
    public void colouringIsThereWhenThePictureIsReopened() throws InterruptedException {
        DetailActivity screen = startHouse();
        screen.paletteView.getChildAt(1).performClick();
        tap(screen, 200, 150);
        screen.finish();
        // A new activity on the same picture must bring back the red zone, the check mark and the
        // 12% that the finished one produced.
        DetailActivity reopened = startHouse();
        assertEquals(RED, pixel(reopened, 200, 150));
        assertEquals(WHITE, pixel(reopened, 235, 290));
        assertEquals("\u2713", ((android.widget.TextView) reopened.paletteView.getChildAt(1)).getText().toString());
        assertEquals("12%", reopened.progressText.getText().toString());
    }

    @Test
    public void wandColoursTheWholeGroupAndBombTheZonesAround() throws InterruptedException {
        DetailActivity screen = startHouse();
        screen.findViewById(R.id.wand).performClick();
        // (140, 222) is in group 5, the two windows. The check at (265, 230), in the other window,
        // shows that the wand colours the whole group in its own colour without any palette
        // choice.
        tap(screen, 140, 222);
        assertEquals(0xFF4DD0E1, pixel(screen, 265, 230));
        screen.findViewById(R.id.bomb).performClick();
        tap(screen, 205, 300);
        // The bomb at (205, 300) colours zones around the tap, reaching the ground at (200, 380),
        // while (250, 150) higher up stays white.
        assertEquals(0xFF8D6E63, pixel(screen, 205, 320));
        assertEquals(0xFF43A047, pixel(screen, 200, 380));
        assertEquals(WHITE, pixel(screen, 250, 150));
    }

    @Test
    public void finishedPictureIsSaved() throws InterruptedException {
        DetailActivity screen = startHouse();
        // One point in each of the seven groups, in the order that the class comment lists them.
        int[][] groups = {{40, 120}, {200, 140}, {200, 215}, {205, 300}, {140, 222}, {200, 372}, {340, 62}};
        ImageSaver saved = new ImageSaver(screen).setDirectoryName(CommonUtils.buildFileName(HOUSE)).setFileName("house.png");
        for (int[] zone : groups) {
            // Asserting before every tap proves that the picture is saved only once the seventh
            // group is done, not earlier.
            assertFalse(saved.exists());
            screen.findViewById(R.id.wand).performClick();
            tap(screen, zone[0], zone[1]);
        }
        assertTrue(saved.exists());
        assertEquals(200, saved.loadBitmap().getWidth());
    }

    @Test
    public void missingZoneMapShowsAnErrorAndLoadsNothing() throws InterruptedException {
        DetailActivity screen = start("file:///android_asset/zones/none.xml");
        assertFalse(screen.isLoaded());
        assertEquals("Readed nodes is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultImageWithoutZoneMapLoadsThePicture() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("data",
                "{\"pic\":\"" + HOUSE + "\",\"option\":{\"col\":\"file:///android_asset/pic_col/house.png\",\"zone\":\"file:///android_asset/zones/none.xml\"}}");
        // get() creates the activity object without running its lifecycle, so useDefaultImage is
        // set before onCreate. Setting it after setup() would be too late.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent);
        DetailActivity screen = controller.get();
        screen.useDefaultImage = true;
        controller.setup();
        // Waits at most 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && screen.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isLoaded());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertEquals(WHITE, pixel(screen, 235, 290));
    }
}
