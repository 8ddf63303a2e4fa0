/*
 * Robolectric tests that start ImageGridActivity with one menu item, as JSON in the "data" extra,
 * and inspect the ImageGridFragment it places in the content view. The tests check the parsed
 * column count, the adapter and bound rows, the loader's visibility and the activity a tapped item
 * starts. Each test builds its own JSON and reads the fragment's fields directly, so renaming
 * those fields breaks these tests.
 */
package app.imagegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.common.tools.CommonUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /**
     * setup() takes the activity through create, start and resume. The main looper is then
     * advanced one second so that posted work, such as loading the items, has run before the
     * fragment is looked up. The cast fails if android.R.id.content holds anything other than an
     * ImageGridFragment.
     */
    private static ImageGridFragment start(String menuItem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class).putExtra("data", menuItem);
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ImageGridFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheItemsPicturesAndATapOpensTheItemsScreenWithItsData() {
        // "column" is given as the string "2" but is expected back as the int 2. The sticker array
        // under "option" must reach the started activity unchanged.
        ImageGridFragment fragment = start("{\"name\":\"pixels\",\"option\":{\"column\":\"2\",\"sticker\":[{\"pic\":\"s.png\"}]},\"data\":["
                + "{\"pic\":\"file:///android_asset/a.png\",\"glass\":\"app.pixelart.PixelArtActivity\"},"
                + "{\"pic\":\"file:///android_asset/b.png\",\"glass\":\"app.imageeditor.ImageEditorActivity\"}]}");
        assertEquals(2, fragment.column);
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals(View.GONE, fragment.gridLoader.loadingView.getVisibility());
        // Two children means both items were bound as rows, not only counted by the adapter.
        assertEquals(2, fragment.recyclerView.getChildCount());

        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped item's "glass" value names the activity class that is started.
        Intent started = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("app.pixelart.PixelArtActivity", started.getComponent().getClassName());
        assertTrue(started.getStringExtra("data").contains("file:///android_asset/a.png"));
        assertEquals("[{\"pic\":\"s.png\"}]", started.getStringExtra("sticker"));
    }

    @Test
    public void anItemWhoseOtherFilesAreAlreadyLocalIsShownOnceAndLoadingEnds() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://example.invalid/pictures/outline.png";
        // mkdirs makes an entry exist at the path the app uses for this URL's cached copy. The
        // assert requires it to be newly made, so the test starts without it.
        File dir = context.getDir(CommonUtils.buildFileName(url), Context.MODE_PRIVATE);
        assertTrue(new File(dir, CommonUtils.getFileName(url)).mkdirs());
        ImageGridFragment fragment = start("{\"data\":[{\"pic\":\"file:///android_asset/a.png\",\"option\":{\"outline\":\"" + url + "\"}}]}");
        assertEquals(1, fragment.items.size());
        assertTrue(((String) fragment.items.get(0).getOption().get("outline")).startsWith("file://"));
        assertEquals(View.GONE, fragment.gridLoader.loadingView.getVisibility());
    }

    /** Offline, an item whose picture was never downloaded is left out and the others show. */
    @Test
    public void offlineTheGridShowsTheItemsItHas() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty NetworkCapabilities on the active network gives it no transport and no internet
        // capability, so the device looks offline.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ImageGridFragment fragment = start("{\"data\":[{\"pic\":\"file:///android_asset/a.png\"},{\"pic\":\"http://example.invalid/pictures/never.png\"}]}");
        // Only the asset item remains; the undownloaded remote item is dropped without blocking
        // the rest of the grid.
        assertEquals(1, fragment.items.size());
        assertEquals(View.GONE, fragment.gridLoader.loadingView.getVisibility());
    }
}
