/*
 * Decodes drawable resources into bitmaps for image views and backgrounds, and measures resources
 * to size views while keeping their aspect ratio. The three setters share the static decodeOptions
 * and each switches off density scaling before decoding. The measuring methods only read bounds,
 * with inJustDecodeBounds set, so no pixels are loaded. addImageToLayout uses heightForWidth to
 * build layout params for a new ImageView.
 */
package app.ui2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageUtils
{
    /**
     * Shared and mutable; the setters reset only inScaled, so any other field set on it carries
     * over to later decodes.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Set the image inside a view, decoded without density scaling.
     * @param vv    The view
     * @param av    The drawable reference of the image.
     */
    public static void setScaledImage(ImageView vv, Integer av)
    {
        //  Avoid automatic image scaling.
        decodeOptions.inScaled=false;
        Context context  = vv.getContext();
        // With inScaled off, the bitmap keeps the resource file's pixel size rather than being
        // scaled for the screen density.
        vv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), av, decodeOptions));
    }

    /**
     * Set the background of a view and scale it to fullfill the size of the view.
     * @param vv    The view
     * @param av    The drawable reference.
     */
    public static void setViewBackground(ImageView vv, Integer av)
    {
        //  Avoid automatic image scaling.
        decodeOptions.inScaled=false;
        Context context = vv.getContext();
        // As a background, the BitmapDrawable is stretched to the view's bounds.
        vv.setBackground(
        new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeResource(context.getResources(), av,decodeOptions)));

    }

    /**
     * Set the background of a FrameLayout and scale it to fullfill the size of the view.
     * @param vv    The FrameLayout
     * @param av    The drawable reference.
     */
    public static void setLayoutBackground(FrameLayout vv, Integer av)
    {
        //  Avoid automatic image scaling.
        decodeOptions.inScaled=false;
        Context context = vv.getContext();
        // Same decode and stretch as setViewBackground, but for a FrameLayout.
        vv.setBackground(
                new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(), av,decodeOptions)));

    }

    public static int heightForWidth(Context context, Integer av, int width)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; decodeResource returns no bitmap here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av, options);
        // Width 300 with a 400 by 200 image gives 300 * 200 / 400 = 150; the cast truncates any
        // fraction toward zero.
        return((int) ((float) width * (float)options.outHeight / (float)options.outWidth));
    }

    public static int widthForHeight(Context context, Integer av, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av, options);
        // Inverse of heightForWidth: height 150 with a 400 by 200 image gives 150 * 400 / 200 =
        // 300.
        return((int) ((float) height * (float)options.outWidth / (float)options.outHeight));
    }

    public static int scaledWidth(Context context, Integer av1, Integer av2, int w)
    {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av1, options1);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av2, options2);
        // Integer math multiplies before dividing: w 100 with widths 250 and 300 gives 25000 / 300
        // = 83, the fraction dropped.
        return(w * options1.outWidth / options2.outWidth);
    }

    public static int scaledHeight(Context context, Integer av1, Integer av2, int h)
    {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av1, options1);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), av2, options2);
        // Same rule for heights: h 90 with heights 120 and 80 gives 10800 / 80 = 135.
        return(h * options1.outHeight / options2.outHeight);
    }

    public static ImageView addImageToLayout(  Integer av,
                                        int      w,
                                        RelativeLayout layout,
                                        int     left,
                                        int     top,
                                        int     right,
                                        int     bottom,
                                        int     alignRule,
                                        View    relativeTo)

    {
        Context context = layout.getContext();

        // Deriving the height from the image's ratio keeps the stretched background undistorted at
        // width w.
        int h = heightForWidth(context, av, w);

        ImageView v = new ImageView(context);
        // Set as background rather than source, so the image fills the w by h params.
        v.setBackgroundResource(av);

        RelativeLayout.LayoutParams buttons1_params = new RelativeLayout.LayoutParams(w, h);
        buttons1_params.setMargins(left, top, right, bottom);

        // A value of -1 means no rule; with relativeTo the rule anchors to that view's id,
        // otherwise it is a parent-relative rule added without an anchor.
        if (alignRule != -1)
        {
            if (relativeTo != null)
                buttons1_params.addRule(alignRule, relativeTo.getId());
            else
                buttons1_params.addRule(alignRule);
        }
        layout.addView(v, buttons1_params);

        return (v);
    }
}
