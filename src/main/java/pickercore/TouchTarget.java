/*
 * Receives the touches that a TouchHandler lets through.
 */
package pickercore;

import android.view.MotionEvent;

public interface TouchTarget {
    void handleTouch(MotionEvent event);
}
