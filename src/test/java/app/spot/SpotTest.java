/*
 * Robolectric tests of the spot-the-difference flow. The picker SpotActivity is started from a
 * menu with a points file URL and lists pictures. Tapping one starts DetailActivity with both
 * pictures, a name and the points URL, as long as the item has options. In DetailActivity, taps on
 * either picture are mapped to picture pixels and compared with the named item's points; each
 * point found sets a flag in "found" and updates the message. Two tests cover picture loading: a
 * cached remote picture and a retry during a download.
 */
package app.spot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.common.model.MenuItem;
import com.common.tools.CommonUtils;
import com.common.tools.HeldServer;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpotTest {
    /**
     * The menu-level "pointsUrl" is shared by all items. Each item's "pic" is the first picture,
     * its option "pic" the second, and its option "name" the key into the points file.
     */
    static final String MENU = "{\"name\":\"spot\",\"glass\":\"app.spot.SpotActivity\","
            + "\"option\":{\"pointsUrl\":\"file:///android_asset/spot/points.json\"},\"data\":["
            + "{\"pic\":\"file:///android_asset/spot/sun_1.png\",\"option\":{\"pic\":\"file:///android_asset/spot/sun_2.png\",\"name\":\"sun\"}}]}";
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pickerOpensTheGameWithBothPicturesAndThePoints() {
        Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(MENU, MenuItem.class));
        SpotActivity picker = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // Each extra comes from the menu: image_1 from the item's pic, image_2 and image_name from
        // its option, and points from the menu's pointsUrl.
        assertEquals("file:///android_asset/spot/sun_1.png", started.getStringExtra("image_1"));
        assertEquals("file:///android_asset/spot/sun_2.png", started.getStringExtra("image_2"));
        assertEquals("sun", started.getStringExtra("image_name"));
        assertEquals("file:///android_asset/spot/points.json", started.getStringExtra("points"));
    }

    @Test
    public void aPictureWhoseInternetOptionIsCachedIsListedOnce() throws IOException {
        String url = "http://localhost/spot/sun_2.png";
        File cached = new File(app.getDir(CommonUtils.buildFileName(url), Context.MODE_PRIVATE), CommonUtils.getFileName(url));
        try (FileWriter out = new FileWriter(cached)) {
            out.write("png");
        }
        // Only the second picture becomes remote, and the file written above is its cached copy.
        String menu = MENU.replace("file:///android_asset/spot/sun_2.png", url);
        Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(menu, MenuItem.class));
        SpotActivity picker = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picker.images.size());
        assertEquals("file://" + cached.getAbsolutePath(), picker.images.get(0).getOption().get("pic"));
        assertEquals(View.GONE, picker.statusHelper.loadingView.getVisibility());
    }

    @Test
    public void aPictureWithoutOptionsOpensNoGame() {
        String menu = "{\"name\":\"spot\",\"glass\":\"app.spot.SpotActivity\",\"data\":[{\"pic\":\"file:///android_asset/spot/sun_1.png\"}]}";
        Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(menu, MenuItem.class));
        SpotActivity picker = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        grid.getChildAt(0).performClick();
        // Without an option the tap starts nothing.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void aRetryWhileAPictureDownloadsListsItOnce() throws Exception {
        try (HeldServer server = new HeldServer("png".getBytes())) {
            String url = server.url("/spot/moon_1.png");
            Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(
                    MENU.replace("file:///android_asset/spot/sun_1.png", url), MenuItem.class));
            SpotActivity picker = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
            server.awaitRequests(1);
            // The picture is still downloading when the loader is tapped to retry.
            picker.statusHelper.loadingView.performClick();
            server.awaitRequests(2);
            // release comes only after both requests have arrived, so both loads are in flight
            // together; the single listed item shows they did not both add it.
            server.release();
            HeldServer.awaitHidden(picker.statusHelper.loadingView);
            assertEquals(1, picker.images.size());
            assertEquals(View.GONE, picker.statusHelper.loadingView.getVisibility());
        }
    }

    @Test
    public void tappingEveryPointOnEitherPictureFindsAllDifferences() throws IOException {
        DetailActivity game = startGame();
        // (240, 70) is exactly the first "sun" point.
        tap(game.views[0], 240, 70);
        assertArrayEquals(new boolean[] {true, false}, game.found);
        // (65, 185) is 5 pixels off (60, 190) on each axis and still counts, and a tap on the
        // second picture sets the same "found" array.
        tap(game.views[1], 65, 185);
        assertArrayEquals(new boolean[] {true, true}, game.found);
        assertEquals(app.getString(R.string.spot_done), ((TextView) game.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aTapFarFromEveryPointFindsNone() throws IOException {
        DetailActivity game = startGame();
        // (160, 120) is about 94 pixels from (240, 70) (from 80 and 50) and about 122 from (60,
        // 190) (from 100 and 70), so no point matches.
        tap(game.views[0], 160, 120);
        assertArrayEquals(new boolean[] {false, false}, game.found);
        assertEquals(app.getString(R.string.spot_found, 0, 2), ((TextView) game.findViewById(R.id.message)).getText().toString());
    }

    DetailActivity startGame() throws IOException {
        // Only the "sun" entry is used, because image_name is "sun"; it has two points, which is
        // why "found" has two flags.
        File points = new File(app.getFilesDir(), "points.json");
        try (FileWriter out = new FileWriter(points)) {
            out.write("{\"sun\": [[240, 70], [60, 190]], \"box\": [[100, 160]]}");
        }
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("image_1", "file:///android_asset/spot/sun_1.png")
                .putExtra("image_2", "file:///android_asset/spot/sun_2.png")
                .putExtra("image_name", "sun")
                .putExtra("points", "file://" + points.getAbsolutePath());
        DetailActivity game = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    // Taps the view where the picture's pixel (x, y) is shown.
    static void tap(ImageView view, float x, float y) {
        float[] xy = {x, y};
        // The image matrix carries the view's scaling, so this turns picture pixels into view
        // coordinates before the touch events are built.
        view.getImageMatrix().mapPoints(xy);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
    }
}
