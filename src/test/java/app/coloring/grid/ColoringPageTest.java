/*
 * Tests the colouring page, DrawActivity, end to end under Robolectric. openPage writes a
 * generated outline picture, starts the page on it, runs the main looper's queued work and draws
 * the window once. touch, tapSwatch and waitFor then feed input and pump the looper until work
 * posted to it has landed. The tests check the shared paint colour in AppConfig, pixels of the
 * drawing view's canvasBitmap, files in the gallery folder and the state of the swatch holders.
 */
package app.coloring.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.image.AppConfig;
import app.kids.R;
import colorpicker.view.ColorWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and Canvas really render, which the pixel assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringPageTest {

    /** Opens the page on a picture of a black square outline, from a quarter to three quarters of each side, on clear ground. */
    static DrawActivity openPage() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(8);
        // The paint is left at its default colour, and an 8 px stroke straddles the edges,
        // covering about 46 to 54 and 146 to 154. This leaves a closed, unpainted area inside for
        // the fill tests.
        canvas.drawRect(50, 50, 150, 150, line);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra("imageFile", "file://" + file);
        DrawActivity page = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        // Runs everything the activity posted while starting, before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the window once off screen, as a frame would, before any test touches it.
        draw(page.getWindow().getDecorView());
        return page;
    }

    static void draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View view, int action, float x, float y) {
        // Zero down and event times and no meta state. dispatchTouchEvent routes the event through
        // the view's touch handling as a real touch would.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It returns quietly on time-out, so the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Scrolls to the swatch at this position and taps it. */
    static void tapSwatch(DrawActivity page, int position) {
        page.horizontalRecycler.scrollToPosition(position);
        // Lets the scroll and layout settle so the holder at this position exists.
        // findViewHolderForAdapterPosition returns null for an item not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The click goes to the image view inside the item rather than to the item itself.
        page.horizontalRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bucketFillPaintsTheTappedRegionInTheChosenColour() throws Exception {
        DrawActivity page = openPage();
        tapSwatch(page, 14);
        int chosen = ContextCompat.getColor(page, R.color.color13);
        assertEquals(chosen, AppConfig.paintColor);
        ColoringView view = page.drawingView;
        // The centre of the view falls inside the square outline.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // The fill may finish after the tap returns, so the test polls the pixel before asserting.
        waitFor(() -> view.canvasBitmap.getPixel(x, y) == chosen);
        assertEquals(chosen, view.canvasBitmap.getPixel(x, y));
        // A second point inside the square, at two fifths across and three fifths down, shows the
        // whole area was filled and not only the tapped pixel.
        assertEquals(chosen, view.canvasBitmap.getPixel(view.getWidth() * 2 / 5, view.getHeight() * 3 / 5));
        // A pixel near the corner lies outside the outline and must stay white. This shows the
        // fill stopped at the line, and that the clear ground is shown as white.
        assertEquals(Color.WHITE, view.canvasBitmap.getPixel(3, 3));
    }

    @Test
    public void pickedWheelColourIsTheOneUnderTheFingerAndBecomesThePaint() throws Exception {
        DrawActivity page = openPage();
        // The last swatch opens the colour picker panel.
        tapSwatch(page, page.colorAdapter.getItemCount() - 1);
        assertEquals(View.VISIBLE, page.pickerPanel.getVisibility());
        ColorWheelView wheel = page.colorPicker.colorWheel;
        // The wheel is snapshotted before the touch so the compared pixel is exactly what lay
        // under the finger.
        Bitmap shown = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(shown));
        // The point lies 0.7 of the radius right and 0.4 up, so √(0.49 + 0.16) ≈ 0.81 keeps it
        // inside the wheel.
        float x = wheel.centerX + wheel.radius * 0.7f, y = wheel.centerY - wheel.radius * 0.4f;
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        int under = shown.getPixel((int) x, (int) y);
        // Each channel may differ by up to 23 between the drawn pixel and the colour the page
        // picked.
        assertTrue(Math.abs(Color.red(under) - Color.red(page.currentColor)) < 24);
        assertTrue(Math.abs(Color.green(under) - Color.green(page.currentColor)) < 24);
        assertTrue(Math.abs(Color.blue(under) - Color.blue(page.currentColor)) < 24);
        assertEquals(page.currentColor, AppConfig.paintColor);
    }

    @Test
    public void saveWritesAPictureIntoTheGalleryFolder() throws Exception {
        DrawActivity page = openPage();
        File gallery = page.getDir("gallery", 0);
        // Emptying the gallery first makes the count after saving exactly one.
        for (File old : gallery.listFiles()) {
            old.delete();
        }
        // The assertions follow at once without pumping the looper, so the save must finish inside
        // the click.
        page.saveButton.performClick();
        File[] saved = gallery.listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    /** The holder of the custom entry, bound again to a plain colour as scrolling does, drops the picked-colour overlay. */
    @Test
    public void onlyTheCustomSwatchShowsThePickedColour() throws Exception {
        DrawActivity page = openPage();
        // The custom entry sits just before the last swatch, which opens the picker.
        int custom = page.colorAdapter.getItemCount() - 2;
        page.horizontalRecycler.scrollToPosition(custom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DrawActivity.HorizontalAdapter.MyViewHolder holder = (DrawActivity.HorizontalAdapter.MyViewHolder) page.horizontalRecycler.findViewHolderForAdapterPosition(custom);
        // Checked first, so that the later null shows the overlay was really removed.
        assertNotNull(holder.colorPickerArrow.getDrawable());
        // Binding the same holder to position 0 does what recycling during a scroll would do.
        page.colorAdapter.onBindViewHolder(holder, 0);
        assertNull(holder.colorPickerArrow.getDrawable());
        assertNull(holder.colorPickerArrow.getColorFilter());
    }

    /** After textures, the fill button and a colour swatch paint in that colour, not a texture. */
    @Test
    public void aColourAfterTexturesAndTheFillButtonIsAColour() throws Exception {
        DrawActivity page = openPage();
        // This button puts the page in texture mode; 200 ms lets its posted work run.
        page.findViewById(R.id.ivColorSize4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(page.textureMode);
        // The fill button is pressed before the swatch, so both steps must leave texture mode.
        page.findViewById(R.id.mPaint).performClick();
        tapSwatch(page, 14);
        assertEquals(ContextCompat.getColor(page, R.color.color13), AppConfig.paintColor);
        assertNull(page.drawingView.textureBitmap);
    }
}
