/*
 * Called once by GridLoader's constructor with the overlay view.
 */
package loader;

import android.view.View;

/**
 * Gets the loading view of a GridLoader once, to hook a retry on it.
 */
public interface ItemClickBinder {
    void bind(View view);
}
