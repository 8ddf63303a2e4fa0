package app.ui2;

import android.view.View;

/**
 * This interface must be implemented by items that can act as a drag source.
 */

public interface DragSource
{
    /**
     * A source exposes an id, the visibility of its dragged view and whether dragging is enabled.
     */
    int  getDropId();
    void setDragViewVisible(View dragSource, boolean visible);
    boolean isDragEnabled();
}
