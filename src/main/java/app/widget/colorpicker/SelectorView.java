/*
 * Draws a crosshair marker, two lines and a circle, centred on currentPoint so it can sit over a
 * color picker area. setCurrentPoint stores the point and redraws at once. setSelectorRadiusPx
 * changes the size but does not invalidate, so the new size shows on the next draw.
 */
package app.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SelectorView extends View {

    public PointF currentPoint = new PointF();
    public Paint paint;
    /**
     * Half the length of each cross line in pixels; the circle radius is 0.66 of it, e.g. 27 gives
     * about 17.8.
     */
    public float selectorRadius = 27;

    public SelectorView(Context context) {
        this(context, null);
    }

    public SelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);//线宽2像素
    }

    public void setSelectorRadiusPx(float selectorRadius) {
        this.selectorRadius = selectorRadius;
    }

    public void setCurrentPoint(PointF currentPoint) {
        // The given object is kept, not copied, so later changes the caller makes to it show up on
        // the next draw.
        this.currentPoint = currentPoint;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //画横线
        canvas.drawLine(currentPoint.x - selectorRadius, currentPoint.y, currentPoint.x + selectorRadius, currentPoint.y, paint);
        //画竖线
        canvas.drawLine(currentPoint.x, currentPoint.y - selectorRadius, currentPoint.x, currentPoint.y + selectorRadius, paint);
        //画个小圆圈
        canvas.drawCircle(currentPoint.x, currentPoint.y, selectorRadius * 0.66f, paint);
    }

}
