/*
 * Holds a sticker's placement and image. The bitmap is set after construction, so it stays null
 * until setBitmap is called.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

/** A sticker fixed on a canvas: a size x size bitmap with its top-left corner at position, turned by rotation degrees about its centre. */
public class StickerItem {
    public int drawableId;
    public Point position;
    public int size;
    public float rotation;
    public Bitmap bitmap;
    /**
     * Bitmap filtering smooths the image when it is scaled or rotated as it is drawn.
     */
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StickerItem(int drawableId, Point position, int size) {
        this.drawableId = drawableId;
        this.position = position;
        this.size = size;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Whether (x, y) falls in the sticker's square, whatever its rotation. */
    public boolean contains(int x, int y) {
        // The bounds are half-open. Example: with position (10, 20) and size 50, x from 10 to 59
        // and y from 20 to 69 hit, while x 60 misses.
        return x >= position.x && x < position.x + size && y >= position.y && y < position.y + size;
    }
}
