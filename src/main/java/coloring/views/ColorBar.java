/*
 * ColorBar adds one method to View, which sets the background through the view's message queue.
 */
package coloring.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip in one of the picture's colours; the colour may be set from any thread.
 */
public class ColorBar extends View {

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(final int color) {
        // post queues the change for the view's UI thread, so the colour appears on a later frame,
        // not on return.
        post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(color);
            }
        });
    }
}
