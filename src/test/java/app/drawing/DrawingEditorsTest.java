/*
 * Runs the same checks against DrawingActivity and PaintActivity, each test method passing its
 * editor class to a shared helper. Every helper starts the editor through start, which hands over
 * the sun page in the "data" extra, runs the main looper for a second and draws the decor view
 * once, so the canvas has its size and bitmap. The helpers then tap or click views and read back
 * AppConfig.paintColor, the canvas's drawingBitmap, the history database or the latest alert
 * dialog. AppConfig fields are static, so each check reads them right after its own action.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.image.AppConfig;
import app.image.ItemInfo;
import app.kids.R;
import app.sticker.view.StickerCanvasView;
import app.widget.vertical.PaintActivity;
import colorpicker.view.ColorWheelView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.tools.DatabaseManager;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Both drawing editors, started as a picture grid starts them: the page in "data". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEditorsTest {

    @Test
    public void drawingBucketFillsTheTappedRegion() throws Exception {
        bucketFillsTheTappedRegion(DrawingActivity.class);
    }

    @Test
    public void paintBucketFillsTheTappedRegion() throws Exception {
        bucketFillsTheTappedRegion(PaintActivity.class);
    }

    @Test
    public void drawingSaveWritesTheFileAndOneHistoryRow() {
        // The sketch column is expected to hold the editor's class name, so each test passes its
        // own class's name.
        saveWritesTheFileAndOneHistoryRow(DrawingActivity.class, DrawingActivity.class.getName());
    }

    @Test
    public void paintSaveWritesTheFileAndOneHistoryRow() {
        saveWritesTheFileAndOneHistoryRow(PaintActivity.class, PaintActivity.class.getName());
    }

    @Test
    public void drawingBucketAfterATextureTakesTheTappedColour() {
        bucketAfterATextureTakesTheTappedColour(DrawingActivity.class);
    }

    @Test
    public void paintBucketAfterATextureTakesTheTappedColour() {
        bucketAfterATextureTakesTheTappedColour(PaintActivity.class);
    }

    @Test
    public void drawingSaveAndExitThatFailsSaysSoAndKeepsTheDrawingOpen() {
        Activity activity = start(DrawingActivity.class);
        // The folder must exist before the save call so the failure happens inside it;
        // DrawingActivity saves through saveAndExit, PaintActivity through saveDrawing.
        activity.getDatabasePath("history.db").mkdirs();
        ((DrawingActivity) activity).saveAndExit();
        saveFailureIsShownAndTheDrawingStaysOpen(activity);
    }

    @Test
    public void paintSaveAndExitThatFailsSaysSoAndKeepsTheDrawingOpen() {
        Activity activity = start(PaintActivity.class);
        activity.getDatabasePath("history.db").mkdirs();
        ((PaintActivity) activity).saveDrawing();
        saveFailureIsShownAndTheDrawingStaysOpen(activity);
    }

    @Test
    public void drawingWheelColourStaysWhenTheWheelIsResized() {
        // The wheel check exists for DrawingActivity only, since it reads that class's colorPicker
        // and currentColor fields.
        DrawingActivity activity = (DrawingActivity) start(DrawingActivity.class);
        ColorWheelView wheel = activity.colorPicker.colorWheel;
        // Laying the wheel out at 300 by 300 gives centerX, centerY and radius their values before
        // the tap point is worked out from them.
        wheel.layout(0, 0, 300, 300);
        int before = activity.currentColor;
        // The tap point is 0.7 radius right and 0.4 radius up, about 0.81 radius from the centre
        // (the square root of 0.49 plus 0.16), so it stays inside the wheel and off its centre.
        float x = wheel.centerX + wheel.radius * 0.7f, y = wheel.centerY - wheel.radius * 0.4f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        int picked = activity.currentColor;
        assertNotEquals(before, picked);
        // Shrinking to 240 changes the wheel's geometry, and the colour already picked must not be
        // recomputed from it.
        wheel.layout(0, 0, 240, 240);
        assertEquals(picked, activity.currentColor);
    }

    /* The page (a circle over a box, 300 px square) fills the canvas; the canvas is drawn once, as a frame would. */
    private Activity start(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The page goes in as JSON with a pic entry pointing into the app's assets, the form a
        // picture grid sends.
        intent.putExtra("data", "{\"pic\":\"file:///android_asset/drawing/page_sun.png\"}");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // One second of looper time runs whatever the editor posted during setup before the frame
        // is drawn.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view and then dropped; only the draw's effect on the
        // views matters.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    private void bucketFillsTheTappedRegion(Class<? extends Activity> screen) throws Exception {
        Activity activity = start(screen);
        StickerCanvasView canvas = activity.findViewById(R.id.draw);
        // Points are scaled from the 300 px page: on a 600 px square canvas insideX is 300 and
        // insideY 220, inside the circle, while boxY is 470, inside the box below it.
        int insideX = canvas.getWidth() / 2, insideY = canvas.getHeight() * 110 / 300;
        int boxX = canvas.getWidth() / 2, boxY = canvas.getHeight() * 235 / 300;
        // The region must start white so that a change made by the fill can be seen.
        assertEquals(Color.WHITE, canvas.drawingBitmap.getPixel(insideX, insideY));
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, insideX, insideY, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, insideX, insideY, 0));
        // Waiting on an empty task submitted after the tap gives the fill started on the canvas
        // executor time to finish; idling the main looper then runs whatever it posted back.
        canvas.executor.submit(() -> { }).get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A white paint colour would let the next check pass with no fill at all.
        assertNotEquals(Color.WHITE, AppConfig.paintColor);
        assertEquals(AppConfig.paintColor, canvas.drawingBitmap.getPixel(insideX, insideY));
        // The box is a separate region, so the fill must not reach it.
        assertEquals(Color.WHITE, canvas.drawingBitmap.getPixel(boxX, boxY));
    }

    private void bucketAfterATextureTakesTheTappedColour(Class<? extends Activity> screen) {
        Activity activity = start(screen);
        // Each click is followed by a second of looper time so the menu it opens is in place
        // before the next click.
        activity.findViewById(R.id.ivColorSize4).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.mPaint).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView menu = activity.findViewById(R.id.horizontal_recycler_view);
        // Position 3 of the horizontal menu is clicked, and the same entry's colorRes is read from
        // the adapter's data to compare with AppConfig.paintColor.
        menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageview).performClick();
        ItemInfo colour = (ItemInfo) ((BaseQuickAdapter) menu.getAdapter()).getData().get(3);
        assertEquals(ContextCompat.getColor(activity, colour.colorRes), AppConfig.paintColor);
    }

    /* The history database cannot be opened (a folder stands where its file goes), so the save throws. */
    private void saveFailureIsShownAndTheDrawingStaysOpen(Activity activity) {
        // Not finishing shows that the failed save left the editor open.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_failed_message),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void saveWritesTheFileAndOneHistoryRow(Class<? extends Activity> screen, String sketch) {
        Activity activity = start(screen);
        // The database is read right after the click with no idling, so the save must write the
        // image and its row before performClick returns.
        activity.findViewById(R.id.save).performClick();
        try (Cursor cursor = DatabaseManager.getDatabase(activity).getReadableDatabase()
                .query(DatabaseManager.TABLE, null, null, null, null, null, null)) {
            // Exactly one row: writing the same save twice would fail this.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            String art = cursor.getString(cursor.getColumnIndexOrThrow("art_file"));
            // The stored name ends with the page's file name after an underscore, so something is
            // put in front of page_sun.png.
            assertTrue(art, art.endsWith("_page_sun.png"));
            assertTrue(new File(art.replace("file://", "")).length() > 0);
            assertEquals(sketch, cursor.getString(cursor.getColumnIndexOrThrow("sketch")));
        }
    }
}
