package app.ui2;

import app.lesson.DragInfo;

import android.graphics.Rect;

/**
 * This interface must be implemented one of the items that acts as a target for a drag and drop operation.
 */
public interface DragTarget
{
    /**
     * The caller supplies the Rect, which is filled in place rather than returned.
     */
    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] location);

    int getLeft();

    int getTop();

    /**
     * Every drag callback takes the same arguments: the source, the point, its offsets and the
     * drag data.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object dragObject);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object dragObject);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object dragObject);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object dragObject);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object dragObject);
}
