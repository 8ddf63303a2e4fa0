/*
 * Holds only the callback by which a canvas reports a lifted sticker with all it needs to recreate
 * it.
 */
package stickers.actions;

import android.graphics.Point;

/** What a canvas tells its host about its stickers. */
public class StickerActions {

    /** A sticker was lifted off the canvas: its drawable, size, top-left corner and rotation. */
    public interface OnStickerTouchListener {
        void onStickerTouched(int drawableId, int size, Point position, float rotation);
    }
}
