/*
 * Covers the saved-drawings gallery, the viewer it opens and the share screen, each starting from
 * a drawing written by ImageSaver2.saveBitmap. The gallery lists what was saved, and a grid tap
 * sends the file path to ItemViewerActivity in "index". The viewer's delete and share buttons then
 * act on that path. Sharing hands out content URIs from the app's FileProvider, and started
 * intents are read back from Robolectric's record.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import app.kids.R;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    private static String saveDrawing() {
        // A 30 by 40 bitmap of one opaque colour gives a file with content; the returned string is
        // the saved path the tests pass on.
        Bitmap drawing = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(0xFF3366CC);
        return ImageSaver2.saveBitmap(RuntimeEnvironment.getApplication(), null, drawing, "title", "description");
    }

    private static ItemViewerActivity openViewer(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemViewerActivity.class).putExtra("index", path);
        return Robolectric.buildActivity(ItemViewerActivity.class, intent).setup().get();
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so reflection is needed; after clearing the map the provider reads
        // its roots again the next time it is used.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void emptyGallerySaysSo() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // With nothing saved, the empty message shows and the grid has no items.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_msg).getVisibility());
        assertEquals(0, ((GridView) gallery.findViewById(R.id.PhoneImageGrid)).getCount());
    }

    /** A drawing saved by the drawing screens is listed, and a tap opens it in the viewer. */
    @Test
    public void savedDrawingOpensInTheViewer() {
        String path = saveDrawing();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.empty_msg).getVisibility());
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        assertEquals(1, grid.getCount());
        // Passing the adapter's own view for position 0 acts like a tap on the first cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ItemViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the saved path unchanged.
        assertEquals(path, viewer.getStringExtra("index"));
    }

    /** Delete asks first; "yes" removes the file and goes back to a fresh gallery. */
    @Test
    public void deleteRemovesTheFileAfterConfirming() {
        String path = saveDrawing();
        ItemViewerActivity viewer = openViewer(path);
        viewer.findViewById(R.id.delete).performClick();
        // The file is still there after the first click, because the delete button only opens the
        // confirmation dialog.
        assertTrue(new File(path).exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(new File(path).exists());
        assertEquals(GalleryActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheDrawingAsContentUri() {
        ItemViewerActivity viewer = openViewer(saveDrawing());
        viewer.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is the
        // shared file's URI.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content scheme with this authority shows the path went through the FileProvider rather
        // than out as a file URI.
        assertEquals("app.kids.fileprovider", stream.getAuthority());
    }

    /** The share screen shares the last saved drawing; back goes on to the grid it came from. */
    @Test
    public void shareScreenSharesTheLastDrawingAndGoesBackToItsGrid() {
        saveDrawing();
        // The "data" JSON names the grid the share screen goes back to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareArtActivity.class).putExtra("data", "{\"name\":\"food\"}");
        ShareArtActivity share = Robolectric.buildActivity(ShareArtActivity.class, intent).setup().get();

        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.kids.fileprovider", stream.getAuthority());

        share.findViewById(R.id.back).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(app.coloring.grid.ImageGridActivity.class.getName(), next.getComponent().getClassName());
        // Back passes the same data string on unchanged, so the grid reopens for food.
        assertEquals("{\"name\":\"food\"}", next.getStringExtra("data"));
        // The share screen finishes itself as it goes back.
        assertTrue(share.isFinishing());
    }
}
