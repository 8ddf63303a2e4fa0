/*
 * Defines a single call that produces a Bitmap from a Context and an int id.
 */
package bitmap;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapLoader
{
    Bitmap loadBitmap(Context context, int id);
}
