/*
 * Robolectric tests of the jigsaw flow, from the picture picker to the puzzle. The picker
 * JigsawActivity is started from a menu built with CommonUtils.buildMenuIntent. It stores the
 * piece count chosen through TagStore, lists pictures and starts PhotoViewActivity with the chosen
 * picture path. PhotoViewActivity reads that count to make its cells. Two tests cover picture
 * loading: a cached remote option is rewritten to the local file, and a retry during a download
 * must not list the picture twice.
 */
package app.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.model.MenuItem;
import com.common.tools.CommonUtils;
import com.common.tools.HeldServer;
import com.common.tools.TagStore;
import com.google.gson.Gson;

import game.puzzle.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JigsawTest {
    /**
     * Two asset pictures; "glass" names the picker class that buildMenuIntent targets.
     */
    static final String MENU = "{\"name\":\"jigsaw\",\"glass\":\"app.jigsaw.JigsawActivity\",\"data\":["
            + "{\"pic\":\"file:///android_asset/jigsaw/sun.png\"},{\"pic\":\"file:///android_asset/jigsaw/tree.png\"}]}";
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pickerKeepsThePieceCountAndOpensThePuzzleWithThePicture() {
        Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(MENU, MenuItem.class));
        JigsawActivity picker = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
        // The 16-piece button saves the count through TagStore, where PhotoViewActivity later
        // reads it.
        picker.findViewById(R.id.iv_ps16).performClick();
        assertEquals(16, TagStore.getPieceCount(app));
        // Lets the picture list finish loading before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Child 1 is the second picture, tree.png, as the extra checked below shows.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///android_asset/jigsaw/tree.png", started.getStringExtra("currentPhotoPath"));
        // Writing the whole intent to a Parcel throws if any extra cannot be marshalled, so this
        // line is itself the check.
        started.writeToParcel(Parcel.obtain(), 0); // the pictures travel as a Serializable list
    }

    @Test
    public void aPictureWhoseInternetOptionIsCachedIsListedOnce() throws IOException {
        String url = "http://localhost/jigsaw/sun_big.png";
        // The cache path is the directory from buildFileName(url) plus the file name from
        // getFileName(url), the same layout the app looks up.
        File cached = new File(app.getDir(CommonUtils.buildFileName(url), Context.MODE_PRIVATE), CommonUtils.getFileName(url));
        try (FileWriter out = new FileWriter(cached)) {
            out.write("png");
        }
        String menu = "{\"name\":\"jigsaw\",\"glass\":\"app.jigsaw.JigsawActivity\",\"data\":["
                + "{\"pic\":\"file:///android_asset/jigsaw/sun.png\",\"option\":{\"big\":\"" + url + "\"}}]}";
        Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(menu, MenuItem.class));
        JigsawActivity picker = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picker.imageItems.size());
        assertEquals("file://" + cached.getAbsolutePath(), picker.imageItems.get(0).getOption().get("big"));
        assertEquals(View.GONE, picker.statusLayout.loadingView.getVisibility());
    }

    @Test
    public void aRetryWhileAPictureDownloadsListsItOnce() throws Exception {
        try (HeldServer server = new HeldServer("png".getBytes())) {
            String url = server.url("/jigsaw/moon.png");
            String menu = "{\"name\":\"jigsaw\",\"glass\":\"app.jigsaw.JigsawActivity\",\"data\":[{\"pic\":\"" + url + "\"}]}";
            Intent intent = CommonUtils.buildMenuIntent(app, new Gson().fromJson(menu, MenuItem.class));
            JigsawActivity picker = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
            server.awaitRequests(1);
            // The picture is still downloading when the loader is tapped to retry.
            picker.statusLayout.loadingView.performClick();
            // The retry causes a second request before the first has been released. The item count
            // below shows the two loads did not each add the picture.
            server.awaitRequests(2);
            server.release();
            HeldServer.awaitHidden(picker.statusLayout.loadingView);
            assertEquals(1, picker.imageItems.size());
            assertEquals(View.GONE, picker.statusLayout.loadingView.getVisibility());
        }
    }

    @Test
    public void swappingEveryPieceIntoPlaceSaysThePictureIsWhole() {
        // Nine pieces is expected to give nine cells.
        TagStore.setPieceCount(app, 9);
        Intent intent = new Intent(app, PhotoViewActivity.class).putExtra("currentPhotoPath", "file:///android_asset/jigsaw/sun.png");
        PhotoViewActivity puzzle = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        TextView message = puzzle.findViewById(R.id.message);
        assertEquals(9, puzzle.cells.length);
        assertFalse(puzzle.isSolved());
        assertEquals(app.getString(R.string.jigsaw_hint), message.getText().toString());

        // Each pass finds the cell currently holding piece "cell" and taps the two cells to swap
        // them. For example, with order {2,0,1}: cell 0 takes holder 1, giving {0,2,1}; cell 1
        // takes holder 2, giving {0,1,2}. When a piece is already in place, holder equals cell and
        // the same cell is tapped twice, which is expected to leave it there.
        for (int cell = 0; cell < puzzle.cells.length; cell++) {
            int holder = 0;
            while (puzzle.order[holder] != cell) holder++;
            puzzle.cells[cell].performClick();
            puzzle.cells[holder].performClick();
        }
        assertTrue(puzzle.isSolved());
        assertEquals(app.getString(R.string.jigsaw_done), message.getText().toString());
    }
}
