/*
 * Drives ImageEditorActivity through picking a photo, colouring, undo, saving and stickers. The
 * picker flow is replayed by hand: the editor's dialog starts ImagePicker for a result, the picker
 * starts a gallery pick, and each result is fed back with receiveResult so the picked photo
 * reaches drawingView. A MediaStore shadow decodes the real stream so the photo's colour shows on
 * the canvas. Main-looper time is moved forward with idle before clicks that depend on work the
 * editor posted.
 */
package app.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sticker.StickerItem;
import sticker.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageEditorActivityTest.DecodingMedia.class)
public class ImageEditorActivityTest {

    /** The host's media store decodes the picture it is given (Robolectric's own answers a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            // Decodes whatever stream the resolver opens for the URI, here the file URI of the
            // photo written by the test.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis, running every task due by then.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aPhotoFromTheGalleryIsColouredOnAndUndoPutsItBack() throws Exception {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        // The image permission is granted before the picker starts, so it is already held when the
        // picker runs.
        Shadows.shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        idle(600);

        // The picker's dialog: Gallery opens the picker, which asks the host's gallery.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the dialog's list is Gallery.
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toPicker = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        File photo = new File(editor.getCacheDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer carries the photo's file URI; the picker then sets its own result,
        // read back with getResultIntent and getResultCode.
        Shadows.shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent answer = Shadows.shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // Handing the picker's answer to the editor as the result of its first request loads the
        // photo.
        Shadows.shadowOf(editor).receiveResult(toPicker.intent, Activity.RESULT_OK, answer);

        int x = editor.drawingView.getWidth() / 2;
        int y = editor.drawingView.getHeight() / 2;
        // The centre must be blue before colouring so that the change can be seen.
        assertEquals(Color.BLUE, editor.drawingView.canvasBitmap.getPixel(x, y));

        long now = SystemClock.uptimeMillis();
        editor.drawingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.drawingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A tap at the centre must paint AppState.brushColor there.
        assertEquals(coloring.common.AppState.brushColor, editor.drawingView.canvasBitmap.getPixel(x, y));

        editor.findViewById(coloringbook.res.R.id.undo).performClick();
        assertEquals(Color.BLUE, editor.drawingView.canvasBitmap.getPixel(x, y));

        // The tick saves the drawing for the share screen it opens.
        idle(1100);
        editor.findViewById(coloringbook.res.R.id.tick).performClick();
        assertEquals(app.image.ShareArtActivity.class.getName(), Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The saved file reflects the undo, so its pixel at the same coordinates is blue;
        // lastSavedFile is the file ImageSaver2 last wrote.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(app.image.ImageSaver2.lastSavedFile.getPath()).getPixel(x, y));
    }

    @Test
    public void aTickThatCannotSaveSaysSoAndOpensNoShareScreen() throws Exception {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        idle(1100);
        // A file stands where the gallery folder goes, so the drawing cannot be written there.
        new FileOutputStream(new File(editor.getApplicationInfo().dataDir, "app_gallery")).close();
        editor.findViewById(coloringbook.res.R.id.tick).performClick();
        // No started activity and a toast with the failure message show that the failed save is
        // reported in place.
        assertNull(Shadows.shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(coloringbook.res.R.string.save_failed_message), ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the sticker only needs the action
        // and position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aStickerFromThePanelIsTurnedResizedAndFixedOnTheCanvas() {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        idle(600);
        editor.findViewById(coloringbook.res.R.id.stickers).performClick();
        idle(1100);
        // Item 2 of the sticker panel is expected to be stick_3_sn.
        editor.stickerRecyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(app.main.R.id.icon).performClick();
        idle(100);
        StickerView sticker = editor.stickerView;
        assertEquals(coloringbook.res.R.drawable.stick_3_sn, sticker.getDrawableId());
        int size = sticker.getSize();
        // getPoints gives the sticker's top-left corner, so adding half its size gives the centre.
        float cx = sticker.getPoints().x + size / 2f;
        float cy = sticker.getPoints().y + size / 2f;

        // The lower right handle, dragged to straight below the centre: a quarter turn, and the
        // corner's distance from the centre sets the size.
        touch(sticker, MotionEvent.ACTION_DOWN, cx + size / 2f, cy + size / 2f);
        touch(sticker, MotionEvent.ACTION_MOVE, cx, cy + size);
        touch(sticker, MotionEvent.ACTION_UP, cx, cy + size);
        // The handle goes from 45 to 90 degrees about the centre, a 45 degree turn; its distance
        // goes from size times √2/2 to size, a factor of √2, so a size of 100 becomes about 141.
        assertEquals(45f, sticker.getCurrentAngle(), 0.5f);
        assertEquals(Math.round(size * Math.sqrt(2)), sticker.getSize(), 1);

        // release fixes the sticker onto the drawing view: the editor's stickerView is cleared,
        // and a StickerItem with the same drawable and angle is added.
        sticker.release();
        assertEquals(null, editor.stickerView);
        StickerItem fixed = editor.drawingView.stickers.get(0);
        assertEquals(coloringbook.res.R.drawable.stick_3_sn, fixed.drawableId);
        assertEquals(45f, fixed.rotation, 0.5f);
        // sceneLayout is left with a single child after release.
        assertEquals(1, editor.sceneLayout.getChildCount());
    }

    @Test
    public void aStickerFixedAtItsPicturesOwnSizeIsDrawn() {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        idle(600);
        int id = coloringbook.res.R.drawable.stick_3_sn;
        // The sticker's size is the drawable's decoded width, so it is added at its picture's own
        // scale.
        int size = BitmapFactory.decodeResource(editor.getResources(), id).getWidth();
        editor.drawingView.addSticker(id, 0f, size, new Point(10, 10));
        // The stored bitmap must still be usable after addSticker.
        assertFalse(editor.drawingView.stickers.get(0).bitmap.isRecycled());
        Bitmap frame = Bitmap.createBitmap(editor.drawingView.getWidth(), editor.drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.drawingView.draw(new Canvas(frame));
        // With the sticker placed at (10, 10) and no rotation, the frame's pixel at 10 plus size/2
        // must match the picture's centre pixel.
        assertEquals(BitmapFactory.decodeResource(editor.getResources(), id).getPixel(size / 2, size / 2), frame.getPixel(10 + size / 2, 10 + size / 2));
    }
}
