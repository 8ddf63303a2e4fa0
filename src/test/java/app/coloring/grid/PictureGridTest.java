/*
 * Tests the two picture grids under Robolectric. open builds the menu JSON that the grid
 * activities read from the data extra, naming pictures by file URI or URL, then starts the
 * activity and runs the main looper's queued work. The tests check the grid's children, the next
 * activity started, the lock views, and where a downloaded picture is stored. HeldServer answers
 * URL requests with the given PNG bytes and counts them in requests, and network(false) makes the
 * grids find no network.
 */
package app.coloring.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.image.GalleryActivity;
import app.image.MainActivity;
import app.kids.R;

import com.common.tools.HeldServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureGridTest {

    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file;
    }

    static <T extends Activity> T open(Class<T> grid, String menu, String... pics) {
        // Gives {"name":menu,"data":[{"pic":...},...]}. Nothing is escaped, so names and URIs must
        // not hold quotes or backslashes.
        StringBuilder data = new StringBuilder("{\"name\":\"" + menu + "\",\"data\":[");
        for (int i = 0; i < pics.length; i++) {
            data.append(i > 0 ? "," : "").append("{\"pic\":\"").append(pics[i]).append("\"}");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), grid).putExtra("data", data + "]}");
        // setup takes the activity through create, start and resume; the idle that follows runs
        // its posted loads.
        T activity = Robolectric.buildActivity(grid, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void menuPicturesFillTheGridAndATapOpensThePage() throws Exception {
        String first = picture("a.png"), second = picture("b.png");
        ImageGridActivity grid = open(ImageGridActivity.class, "food", first, second);
        assertEquals(2, grid.recyclerView.getChildCount());
        // Tapping the second child must pass that picture's URI, not the first's, to the page.
        grid.recyclerView.getChildAt(1).performClick();
        Intent page = shadowOf(grid).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(second, page.getStringExtra("imageFile"));
        grid.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        // Back must both start the main screen and finish the grid.
        grid.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    /** A reward picture shows its lock, and the reward stand-in never grants, so it stays shut. */
    @Test
    public void aRewardPictureStaysLocked() throws Exception {
        String free = picture("free.png"), locked = picture("locked.png");
        // Only the second entry carries option.isReward.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class).putExtra("data",
                "{\"name\":\"food\",\"data\":[{\"pic\":\"" + free + "\"},{\"pic\":\"" + locked + "\",\"option\":{\"isReward\":true}}]}");
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, grid.recyclerView.getChildAt(0).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, grid.recyclerView.getChildAt(1).findViewById(R.id.lock).getVisibility());
        grid.recyclerView.getChildAt(1).performClick();
        // No activity is started, so the locked picture never opens.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void anInternetPictureIsDownloadedOnceIntoTheMenuFolder() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (HeldServer server = new HeldServer(png.toByteArray())) {
            // Released before the grid opens, so the download can finish straight away.
            server.release();
            String url = server.url("/pics/cat.png");
            // The download is expected in the app folder named after the menu, under the file name
            // from the URL.
            File saved = new File(RuntimeEnvironment.getApplication().getDir("fruits", 0), "cat.png");
            ImageGridActivity first = open(ImageGridActivity.class, "fruits", url);
            // The download runs in the background, so the test waits for the grid's list to fill.
            ColoringPageTest.waitFor(() -> !first.images.isEmpty());
            assertEquals("file://" + saved.getAbsolutePath(), first.images.get(0).getPic());
            assertTrue(saved.exists());
            // A second grid for the same menu must use the stored file. The request count of 1
            // shows it made no second download.
            ImageGridActivity second = open(ImageGridActivity.class, "fruits", url);
            assertEquals("file://" + saved.getAbsolutePath(), second.images.get(0).getPic());
            assertEquals(1, server.requests.get());
        }
    }

    @Test
    public void glowGridOpensTheGlowPageWithThePicture() throws Exception {
        String pic = picture("c.png");
        // Named in full because app.gallery also has an ImageGridActivity.
        app.gallery.ImageGridActivity grid = open(app.gallery.ImageGridActivity.class, "glow", pic);
        assertEquals(1, grid.recyclerView.getChildCount());
        grid.recyclerView.getChildAt(0).performClick();
        Intent page = shadowOf(grid).getNextStartedActivity();
        assertEquals(app.gallery.DrawActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(pic, page.getStringExtra("imageFile"));
    }

    /** Offline, a picture never downloaded is left out and the grid shows the others instead of loading for good. */
    @Test
    public void offlineTheGridShowsThePicturesItHas() throws Exception {
        HeldServer.network(false);
        String local = picture("d.png");
        // The .invalid top-level domain never resolves, so this picture can be had neither from
        // disk nor from the network.
        ImageGridActivity grid = open(ImageGridActivity.class, "food", local, "http://example.invalid/pics/never.png");
        // The loading view must be hidden, showing the grid did not wait forever for the missing
        // picture.
        assertEquals(View.GONE, grid.gridLoader.loadingView.getVisibility());
        assertEquals(1, grid.images.size());
        assertEquals(local, grid.images.get(0).getPic());
    }

    /** The glow grid too shows what it has when a picture can be had neither offline nor by its prefix. */
    @Test
    public void offlineTheGlowGridShowsThePicturesItHas() throws Exception {
        HeldServer.network(false);
        String local = picture("e.png");
        // Neither the unreachable URL nor the content URI can be had, so only the local file may
        // remain.
        app.gallery.ImageGridActivity grid = open(app.gallery.ImageGridActivity.class, "glow", "http://example.invalid/pics/never.png", local, "content://pics/other.png");
        assertEquals(View.GONE, grid.gridLoader.loadingView.getVisibility());
        assertEquals(1, grid.images.size());
        assertEquals(local, grid.images.get(0).getPic());
    }

    /** A retry tapped while the first load's download is still on its way shows the picture once. */
    @Test
    public void aRetryDuringADownloadShowsThePictureOnce() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (HeldServer server = new HeldServer(png.toByteArray())) {
            // The server is not released yet, so the first load's download has to wait.
            String url = server.url("/pics/slow.png");
            File saved = new File(RuntimeEnvironment.getApplication().getDir("glow", 0), "slow.png");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), app.gallery.ImageGridActivity.class)
                    .putExtra("data", "{\"name\":\"glow\",\"data\":[{\"pic\":\"" + url + "\"}]}");
            app.gallery.ImageGridActivity grid = Robolectric.buildActivity(app.gallery.ImageGridActivity.class, intent).setup().get();
            // Lets the held download go on while the grid is already showing its loader.
            server.release();
            // Polls up to about five seconds for the file, then gives it 100 ms more. The main
            // looper is not run meanwhile, so the grid has not handled the result yet.
            for (int i = 0; i < 500 && !saved.exists(); i++) {
                Thread.sleep(10);
            }
            Thread.sleep(100);
            // The download is in, its news not yet handled, when the retry is tapped.
            grid.gridLoader.loadingView.performClick();
            // Runs both the first load's result and the retry.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, grid.gridLoader.loadingView.getVisibility());
            // Exactly one image shows that the retry and the late download did not each add the
            // picture.
            assertEquals(1, grid.images.size());
        }
    }
}
