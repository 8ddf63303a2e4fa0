/*
 * Throttles touch events by their event time before passing them on.
 */
package pickercore;

import android.view.MotionEvent;

/**
 * Passes touches on to its target, at most one move every 16 ms (one frame); a down always
 * passes.
 */
public class TouchHandler {
    public static final long MIN_INTERVAL = 16;
    public TouchTarget target;
    /**
     * Starting at -16 lets a first move at time 0 pass, since 0 - (-16) is 16.
     */
    public long lastTime = -MIN_INTERVAL;

    public TouchHandler(TouchTarget target) {
        this.target = target;
    }

    public void handleTouch(MotionEvent event) {
        // Example: after a pass at 100 ms, a move at 110 is dropped and one at 116 passes. Up
        // events are throttled just like moves.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getEventTime() - lastTime >= MIN_INTERVAL) {
            lastTime = event.getEventTime();
            target.handleTouch(event);
        }
    }
}
