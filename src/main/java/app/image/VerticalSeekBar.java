/*
 * Turns the stock seek bar vertical: measuring and sizing swap width and height, drawing rotates a
 * quarter turn, and touch Y maps to progress with the top edge as the maximum.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the base bar lays its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by -height brings the drawing back inside the view
        // bounds.
        canvas.rotate(-90.0f);
        canvas.translate(-getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            // A disabled bar returns false, so the touch is not consumed.
            return false;
        }
        // Other actions are consumed without change.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float height = getHeight();
                if (height != 0.0f) {
                    // Example: with max 100 and height 400, a touch at y 100 gives 100 - 25 = 75;
                    // the bottom edge gives 0 and the top gives 100. The height check prevents a
                    // division by zero.
                    setProgress(getMax() - ((int) ((getMax() * motionEvent.getY()) / height)));
                }
                // Applies the swapped sizes again after each progress change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
