/*
 * Robolectric tests of the pixel-art screen, started the way a picture grid item starts it. The
 * tests tap the PixelGridView at cell centres and watch filledCells (the target picture),
 * pixelGrid.cells (what has been painted) and the completion dialog. They also check that a
 * finished and destroyed screen leaves no work queued on the main thread.
 */
package app.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;

import model.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PixelArtActivityTest {

    /**
     * getY is the column and getX the row; adding 0.5 aims at the cell's centre. For example, a
     * 500-pixel-wide grid with 10 columns and Y = 3 gives x = 3.5 * 500 / 10 = 175.
     */
    private static void tap(PixelGridView grid, Cell cell) {
        float x = (cell.getY() + 0.5f) * grid.getWidth() / grid.getNumColumns();
        float y = (cell.getX() + 0.5f) * grid.getHeight() / grid.getNumRows();
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void colouringEveryCellWithItsSwatchCompletesThePicture() {
        // Started as a picture grid item starts it: with the item in "data".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PixelArtActivity.class).putExtra("data", "{}");
        PixelArtActivity activity = Robolectric.buildActivity(PixelArtActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A snapshot taken before any tap, so the loop walks a fixed list.
        ArrayList<Cell> picture = new ArrayList<>(activity.filledCells);
        assertEquals(10, activity.pixelGrid.getNumRows());
        assertFalse(picture.isEmpty());

        // Swatch 1 paints colour 0, the colour every target cell reports.
        activity.colorSwatch1.performClick();
        for (int i = 0; i < picture.size(); i++) {
            Cell cell = picture.get(i);
            assertEquals(0, cell.getColor());
            // The dialog must not appear before the last cell is coloured.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            tap(activity.pixelGrid, cell);
            // Each tap appends the painted cell to the end of pixelGrid.cells.
            Cell coloured = activity.pixelGrid.cells.get(activity.pixelGrid.cells.size() - 1);
            assertEquals(cell.getX(), coloured.getX());
            assertEquals(cell.getY(), coloured.getY());
            assertEquals(0, coloured.getColor());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void theHintStopsBouncingOnceTheScreenIsGone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PixelArtActivity.class).putExtra("data", "{}");
        ActivityController<PixelArtActivity> controller = Robolectric.buildActivity(PixelArtActivity.class, intent).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        // Six seconds covers anything the destroyed screen had posted; a next task time of zero
        // means none is left.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        // Nothing of the screen is left waiting to run on the main thread.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aWrongColourOrAnExtraCellKeepsThePictureOpenUntilErased() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PixelArtActivity.class).putExtra("data", "{}");
        PixelArtActivity activity = Robolectric.buildActivity(PixelArtActivity.class, intent).setup().get();
        ArrayList<Cell> picture = new ArrayList<>(activity.filledCells);
        Cell first = picture.get(0);
        activity.colorSwatch2.performClick();
        // The first cell gets the wrong colour, from swatch 2.
        tap(activity.pixelGrid, first);
        activity.colorSwatch1.performClick();
        for (int i = 1; i < picture.size(); i++) {
            tap(activity.pixelGrid, picture.get(i));
        }
        // The cell at row 0, column 0 is expected to lie outside the picture, so painting it is an
        // extra.
        tap(activity.pixelGrid, new Cell(0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // The right colour over the wrong one still leaves the extra cell.
        tap(activity.pixelGrid, first);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // Swatch 10 erases; clearing the extra cell completes the picture.
        activity.colorSwatch10.performClick();
        tap(activity.pixelGrid, new Cell(0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
