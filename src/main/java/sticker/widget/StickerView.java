/*
 * Shows one sticker picture over its parent and lets the user move, resize, turn, remove or commit
 * it by touch. The constructor decodes the bitmap. onSizeChanged centres the square when no
 * position was given. onDraw paints the picture, a dashed frame and three handles in a canvas
 * turned about the square's centre. onTouchEvent turns each ACTION_DOWN back into the unturned
 * square to pick a handle or the body. That choice sets mode, which later ACTION_MOVE events read
 * to drag, or to resize and turn together. Remove and commit go to the single listener with the
 * view's index in its parent.
 */
package sticker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker floating over the canvas until it is committed: dragged by its body, resized and
 * turned by the handle at its lower right corner, removed by the one at its upper left and
 * committed by the one at its upper right (or by release). Its square has its top-left corner at
 * getPoints() and turns by getCurrentAngle() degrees about its centre, as the canvas draws it.
 * The view covers its parent, and touches off the sticker pass on to the views below.
 */
public class StickerView extends View {

    public interface StickerEventListener {
        /** The sticker is to be fixed on the canvas; index is this view's place in its parent. */
        void onCommit(int index);

        /** The sticker is thrown away; index is this view's place in its parent. */
        void onRemove(int index);
    }

    /**
     * Kept only to be handed back through getDrawableId; the picture itself is decoded once into
     * bitmap.
     */
    private final int drawableId;
    /**
     * May be null if decoding fails; onDraw then still draws the frame and handles.
     */
    private final Bitmap bitmap;
    /**
     * Side of the square in view pixels; resizing rewrites it and never lets it go below two
     * handle radii.
     */
    private int size;
    /**
     * Degrees passed straight to Canvas.rotate, so positive values turn clockwise on screen.
     */
    private float angle;
    /**
     * Null until onSizeChanged runs, unless the constructor got a position; drawing and touches
     * are skipped while it is null.
     */
    private Point position;
    /**
     * At most one listener is held; addOnEventChangeListener replaces it.
     */
    private StickerEventListener listener;
    /**
     * Shared by the bitmap, the frame and the handles; onDraw and drawHandle set its style, colour
     * and effect before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Sixteen density-independent pixels, so the handles keep one physical size on any screen.
     */
    private final float handleRadius;
    /**
     * 0 means no gesture, 1 means dragging the body and 2 means resizing and turning by the lower
     * right handle. ACTION_DOWN sets it, and every action other than DOWN or MOVE resets it to 0.
     */
    private int mode;
    /**
     * The previous event's coordinates, stored after every handled event, so the first ACTION_MOVE
     * measures from the down point.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context, int size, int drawableId) {
        this(context, size, drawableId, null, 0f);
    }

    /**
     * The given point is copied, so dragging never moves the caller's Point. Matching the parent
     * in both directions lets the view get touches anywhere over it.
     */
    public StickerView(Context context, int size, int drawableId, Point position, float angle) {
        super(context);
        this.size = size;
        this.drawableId = drawableId;
        this.position = position == null ? null : new Point(position);
        this.angle = angle;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        this.handleRadius = 16 * context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Despite its name, this keeps only the last listener given.
     */
    public void addOnEventChangeListener(StickerEventListener listener) {
        this.listener = listener;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public float getCurrentAngle() {
        return angle;
    }

    public int getSize() {
        return size;
    }

    /**
     * Hands out the live Point, so a caller that changes it moves the sticker at the next draw.
     */
    public Point getPoints() {
        return position;
    }

    /**
     * The view's place among its parent's children. It needs a ViewGroup parent, which release
     * checks for before calling it.
     */
    private int index() {
        return ((ViewGroup) getParent()).indexOfChild(this);
    }

    /** Commits the sticker, so that at most one floats at a time. */
    public void release() {
        // Without a listener or a parent nothing happens, so calling release on a detached view is
        // harmless.
        if (listener != null && getParent() != null) {
            listener.onCommit(index());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only runs while no position exists, so later size changes never move a placed sticker.
        // Example: w 1080 and size 300 give x = (1080 - 300) / 2 = 390.
        if (position == null) {
            position = new Point((w - size) / 2, (h - size) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position == null) {
            return;
        }
        canvas.save();
        // All drawing below uses unturned coordinates. Turning about the centre makes the handles
        // turn with the square.
        canvas.rotate(angle, position.x + size / 2f, position.y + size / 2f);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(position.x, position.y, position.x + size, position.y + size), paint);
        }
        // The same paint drew the bitmap. It must be switched to a stroke for the frame, then back
        // to fill so the handle discs are solid.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.DKGRAY);
        // Twelve pixels drawn, then eight skipped, along the frame.
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        canvas.drawRect(position.x, position.y, position.x + size, position.y + size, paint);
        // Cleared so the handle circles are not dashed too.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        drawHandle(canvas, position.x, position.y, Color.RED, "x");
        drawHandle(canvas, position.x + size, position.y, Color.rgb(56, 142, 60), "ok");
        drawHandle(canvas, position.x + size, position.y + size, Color.rgb(25, 118, 210), "<>");
        canvas.restore();
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String word) {
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(handleRadius);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline down by a third of the text size puts the label roughly in the
        // middle of the disc.
        canvas.drawText(word, x, y + handleRadius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a position exists the view ignores touches, so they reach the views below.
        if (position == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float cx = position.x + size / 2f;
        float cy = position.y + size / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch in the sticker's own unturned square.
                double turn = Math.toRadians(-angle);
                // Rotates the touch by the opposite of the sticker's turn about its centre.
                // Example: angle 90, centre (100,100), touch (100,150) gives ux 150, uy 100, the
                // middle of the unturned right side, which the turn carried to the bottom.
                float ux = (float) (cx + (x - cx) * Math.cos(turn) - (y - cy) * Math.sin(turn));
                float uy = (float) (cy + (x - cx) * Math.sin(turn) + (y - cy) * Math.cos(turn));
                // Handles are tested before the body and remove comes first, so a touch on a
                // handle never starts a drag.
                if (Math.hypot(ux - position.x, uy - position.y) <= handleRadius) {
                    if (listener != null) {
                        listener.onRemove(index());
                    }
                } else if (Math.hypot(ux - position.x - size, uy - position.y) <= handleRadius) {
                    // The commit handle goes through release, which reports this view's index to
                    // onCommit.
                    release();
                } else if (Math.hypot(ux - position.x - size, uy - position.y - size) <= handleRadius) {
                    mode = 2;
                } else if (ux >= position.x && ux <= position.x + size && uy >= position.y && uy <= position.y + size) {
                    mode = 1;
                } else {
                    // Declining the down event sends the whole gesture to the views below, and no
                    // later events of it come here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Moves by the finger's change since the previous event, rounded to whole
                    // pixels.
                    position.offset(Math.round(x - lastX), Math.round(y - lastY));
                } else if (mode == 2) {
                    // The corner follows the finger: its distance from the centre is half the
                    // diagonal, and its direction is 45 degrees past the turn.
                    int newSize = (int) Math.max(2 * handleRadius, Math.hypot(x - cx, y - cy) * Math.sqrt(2));
                    // Shifting by half the change keeps the centre fixed. Example: size 300 to 212
                    // moves the corner by 44 in x and y.
                    position.offset((size - newSize) / 2, (size - newSize) / 2);
                    size = newSize;
                    // cx and cy were read before this move, so the angle is measured from the
                    // fixed centre. A finger straight along the down-right diagonal gives 45 - 45
                    // = 0.
                    angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)) - 45;
                }
                // Redraws on every move, including when no gesture is under way.
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag or resize.
                mode = 0;
                break;
        }
        // Saved even after the remove or commit handles so that the values stay in step with the
        // last event.
        lastX = x;
        lastY = y;
        return true;
    }
}
