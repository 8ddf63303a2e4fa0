/*
 * Draws the image through a matrix: a fit scale times the static zoom, placed at a centred
 * position plus the static pan. moveZoom, pinches and one-finger moves change zoom or pan, and
 * update clamps the pan, sets the matrix and notifies MainListener. Because the state is static,
 * every instance shares it until resetState.
 */
package app.lormetor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted in the view, zoomed by a pinch or zoomTo and moved by one finger. The
 * zoom and offset are static (one picture is shown at a time); resetState starts the next one at
 * full view. A new image is shown at once at that zoom and offset. Touches reach the view's
 * OnTouchListener as well.
 */
public class ZoomImageView extends ImageView {

    /**
     * Static, so every instance and each new image share one zoom and offset.
     */
    public static float zoom = 1f;
    public static float panX;
    public static float panY;
    public float maxZoom = 25f;
    public float lastX;
    public float lastY;
    public MainListener mainListener;
    public ScaleGestureDetector scaleDetector;

    public interface MainListener {
        void onChanged();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus point is both source and target, so the image point under the fingers
                // stays there while zooming.
                moveZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public static void resetState() {
        zoom = 1f;
        panX = 0;
        panY = 0;
    }

    public void initialize() {
        // Only the MATRIX scale type makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        update();
    }

    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMinZoom() {
        return 1f;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * The scale that fits the image in the view at zoom 1.
     */
    public float getFitScale() {
        // Before layout or without a usable image, the fit scale falls back to 1.
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0) {
            return 1f;
        }
        // A 2000x1000 image in a 1000x1000 view gets min(0.5, 1.0) = 0.5, shown as 1000x500 at
        // zoom 1.
        return Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(), getHeight() / (float) getDrawable().getIntrinsicHeight());
    }

    public float getImageWidth() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * getFitScale() * zoom;
    }

    public float getImageHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * getFitScale() * zoom;
    }

    /**
     * The top left corner of the shown image, in view pixels.
     */
    public PointF getPos() {
        // Without pan the image is centred; the pan shifts it from there.
        return new PointF((getWidth() - getImageWidth()) / 2 + panX, (getHeight() - getImageHeight()) / 2 + panY);
    }

    /**
     * Zooms so that the image point now under (x, y) comes to the middle of the view.
     */
    public void zoomTo(float newZoom, int x, int y) {
        moveZoom(newZoom, x, y, getWidth() / 2f, getHeight() / 2f);
    }

    public void moveZoom(float newZoom, float fromX, float fromY, float toX, float toY) {
        PointF pos = getPos();
        // The new zoom is clamped to 1..maxZoom first; from zoom 2, a request of 30 with max 25
        // gives ratio 12.5.
        float ratio = Math.max(getMinZoom(), Math.min(maxZoom, newZoom)) / zoom;
        zoom *= ratio;
        // The image point at fromX lies (fromX - pos.x) from the old left edge and that times
        // ratio after zooming; the left edge is set so the point lands at toX, less the centring
        // offset. The zoom was updated first, so getImageWidth gives the new width.
        panX = toX - (fromX - pos.x) * ratio - (getWidth() - getImageWidth()) / 2;
        panY = toY - (fromY - pos.y) * ratio - (getHeight() - getImageHeight()) / 2;
        update();
    }

    /**
     * Keeps the image over the view, then shows it at the zoom and offset.
     */
    public void update() {
        // Half of any overflow is the most the pan may move: a 1500-pixel-wide image in a
        // 1000-pixel view allows plus or minus 250, and an image smaller than the view is forced
        // back to centre.
        float slackX = Math.max(0, getImageWidth() - getWidth()) / 2;
        float slackY = Math.max(0, getImageHeight() - getHeight()) / 2;
        panX = Math.max(-slackX, Math.min(slackX, panX));
        panY = Math.max(-slackY, Math.min(slackY, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(getFitScale() * zoom, getFitScale() * zoom);
        // The position is read after clamping, so the matrix uses the kept pan.
        matrix.postTranslate(getPos().x, getPos().y);
        setImageMatrix(matrix);
        if (mainListener != null) {
            mainListener.onChanged();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is fitted and placed at once using the current shared zoom and pan.
        update();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // One finger pans by the movement since the last event; moves during a pinch are left to
        // the scale detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            panX += event.getX() - lastX;
            panY += event.getY() - lastY;
            update();
        }
        // Recorded on every event, the first move's distance counts from where the finger went
        // down.
        lastX = event.getX();
        lastY = event.getY();
        // Passed on so the OnTouchListener and the view's own handling still get each event.
        return super.dispatchTouchEvent(event);
    }
}
