/*
 * An ImageView that serves both as a draggable item and as a drop slot for a DragController. A
 * slot accepts a drop only after a drag has entered it (dropEnabled) and when the source's drop
 * id, remapped by the controller, equals the slot's id. clickEnabled gates both clicking and
 * dragging. When an item is placed, setDragViewVisible disables it, removes it from the controller
 * and paints the parent slot with the controller's current background and the item's mapped
 * thumbnail. Alpha is shown through zero-length fill-after animations rather than the view
 * property.
 */
package app.lesson;

import app.ui2.DragSource;
import app.ui2.DragTarget;
import app.ui2.ImageUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class DropImageView extends ImageView implements DragSource, DragTarget
{

    /**
     * Set only by setBackgroundResource(Integer). getThumbIdResource and getResultThumbIdResource
     * unbox it, so a background must be set first.
     */
    public Integer thumbResId;
    /**
     * Must be set through setDragController before getDropId, setDragViewVisible or
     * getResultThumbIdResource run.
     */
    public DragController dragController;
    /**
     * Starts false and turns true on the first onDragEnter. This class never clears it, so a slot
     * that has been entered keeps accepting matching drops.
     */
    public boolean dropEnabled = false;
    /**
     * Doubles as the drag switch, since isDragEnabled returns it; setDragViewVisible clears it
     * once the item is placed.
     */
    public boolean clickEnabled = false;

    public DropImageView(Context context)
    {
        super(context);
    }

    public DropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Compares the source's remapped id with this slot's raw id. For example, if remapId turns the
     * item's id into this slot's id, the drop is accepted.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                              DragInfo dragInfo, Object state)
    {

        if (!dropEnabled)
        {
            return false;
        }
        int dragItemDropId = source.getDropId();
        return (dragItemDropId == getId());
    }

    @Override
    public int getDropId()
    {
        return dragController.remapId(getId());
    }

    public int getThumbIdResource()
    {
        return thumbResId;
    }

    @Override
    public boolean isDragEnabled()
    {

        return clickEnabled;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo,
                            Object state)
    {
        dropEnabled = true;
        // The highlight color goes on the drag info, not on this view.
        dragInfo.setBackgroundColor(getContext().getColor(android.R.color.holo_blue_bright));
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo,
                           Object state)
    {
        // The dimming applies only to slots that were entered; it uses the animation-based
        // setAlpha below.
        if (dropEnabled)
            setAlpha(0.9f);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo,
                           Object state)
    {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object state)
    {
        if (dropEnabled)
        {
            setAlpha(1f);
        }
    }

    @Override
    public boolean performClick()
    {

        // When disabled, the click is reported as unhandled and no click listener runs.
        if (clickEnabled)
        {

            return super.performClick();
        }
        else
        {

            return false;
        }
    }

    @Override
    public boolean performLongClick()
    {

        if (clickEnabled)
        {

            return super.performLongClick();
        }
        else
        {

            return false;
        }

    }

    /**
     * Uses a zero-duration AlphaAnimation with fillAfter instead of the view property. The visual
     * alpha therefore sticks while getAlpha keeps its old value, and any later animation on this
     * view replaces it.
     */
    @Override
    public void setAlpha(float alpha)
    {

        Animation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    /**
     * Overloads the framework's int version. Only calls with an Integer argument reach this one
     * and record thumbResId.
     */
    public void setBackgroundResource(Integer resId)
    {
        ImageUtils.setViewBackground(this, resId);
        thumbResId = resId;
    }

    public void setDragController(DragController dragController)
    {
        this.dragController = dragController;
    }

    @Override
    public void setDragViewVisible(View parent, boolean visible)
    {
        // parent is cast to DropImageView, so it must be the slot this item was dropped on. The
        // image is cleared before the new background and thumbnail are applied.
        if (visible)
        {
            clickEnabled = false;
            dragController.removeItem(this);
            DropImageView dropAnswer = (DropImageView) parent;
            dropAnswer.setImageDrawable(null);
            dropAnswer.setBackgroundResource(dragController.getCurrentId());
            dropAnswer.setImageDrawable(getResources().getDrawable(getResultThumbIdResource()));
        }
    }

    /**
     * Sets the plain view id, which is the value acceptDrop compares a source's remapped id
     * against.
     */
    public void setDropId(int id)
    {
        super.setId(id);
    }

    /**
     * Returns the resource ID the drag controller maps the thumb to, or the thumb resource itself
     * when there is no mapping.
     */
    public int getResultThumbIdResource()
    {
        // -1 means the controller has no mapping. For example, if thumb 42 has no mapping, 42
        // itself is returned.
        int resourceId = dragController.getTargetId(thumbResId);
        if (resourceId == -1)
            return thumbResId;
        return resourceId;
    }
}
