/*
 * Builds a square colour wheel from a hue ring and a selector overlay, and turns touches into
 * colours. The angle around the centre gives the hue and the distance over the radius gives the
 * saturation, with value fixed at 1; setColor runs the inverse mapping to place the selector. DOWN
 * and MOVE events go through the TouchHandler, while UP is handled directly. handleTouch stores
 * the colour, notifies the ColorHelper listeners and moves the selector. Positions depend on
 * radius and centre, which are set only in onSizeChanged.
 */
package colorpicker.view;

import pickercore.TouchTarget;
import pickercore.ColorPicker;
import pickercore.ColorListener;
import pickercore.ColorHelper;
import pickercore.TouchHandler;

import app.widget.colorpicker.SelectorView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 色轮：色相环与选择点叠加，通过触摸选择颜色
 */
public class ColorWheelView extends FrameLayout implements ColorPicker, TouchTarget {

    //for update status
    public ColorHelper colorListeners;

    //手势Touch分发
    public TouchHandler touchHandler;

    //选择点视图
    public SelectorView selectorView;

    public PointF selectorPoint;

    /**
     * Overwritten in the constructor with 9 density units in pixels; it is used both as the hue
     * ring's padding and as the amount subtracted from the wheel radius.
     */
    public float selectorRadius = 27f;
    /**
     * Wheel radius in pixels, set in onSizeChanged; touches farther out than this clamp to full
     * saturation.
     */
    public float radius;
    public float centerX;
    public float centerY;

    //选中的颜色
    public int selectedColor = 0xFFff00ff;


    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        colorListeners = new ColorHelper();
        touchHandler = new TouchHandler(this);
        selectorPoint = new PointF();
        final float density = getResources().getDisplayMetrics().density;
        // At density 3 this gives 27 px, so the ring is inset by the same amount that
        // onSizeChanged takes off the radius.
        selectorRadius = density * 9f;

        FrameLayout.LayoutParams paramFill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        HueWheelView hueWheelView = new HueWheelView(context);
        int p = (int) selectorRadius;
        hueWheelView.setPadding(p, p, p, p);
        // The ring is added before the selector, so the FrameLayout draws the selector on top.
        this.addView(hueWheelView, paramFill);

        FrameLayout.LayoutParams selectorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        selectorView = new SelectorView(context);
        selectorView.setSelectorRadiusPx(selectorRadius);
        this.addView(selectorView, selectorParams);
    }

    /**
     * 根据触摸点取色并通知监听者，同时移动选择点
     */
    @Override
    public void handleTouch(MotionEvent event) {
        // Get point relative to view's coordinates
        final float x = event.getX();
        final float y = event.getY();
        // getActionMasked strips the pointer-index bits, so UP is recognised for any pointer
        // index.
        boolean isTouchUp = event.getActionMasked() == MotionEvent.ACTION_UP;
        // With updateOnTouchUpOnly set, listeners hear only the final UP colour. The selector
        // still follows every event, and the touched colour is stored for onSizeChanged.
        selectedColor = colorAt(x, y);
        if (!updateOnTouchUpOnly || isTouchUp) {
            colorListeners.update(selectedColor, true, isTouchUp);
        }
        //坐标数据来源绑定：设置选中
        moveSelectorTo(x, y);
    }

    //拿到选中色盘位置的颜色
    private int colorAt(float x, float y) {
        // Compute distance from centre, normalize to radius
        float deltaX = x - centerX;
        float deltaY = y - centerY;
        double distanceFromCenter = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        // Compute angle [0, 360)
        float hsv[] = {0f, 0f, 1f};
        // Negating x and adding 180 measures hue counterclockwise from the right on screen: a
        // point straight right gives 360, which is the same hue as 0, and a point straight above
        // gives 90.
        hsv[0] = (float) (Math.atan2(deltaY, -deltaX) / Math.PI * 180f) + 180;
        // With radius 100, a touch 50 px out gives saturation 0.5, and one 150 px out clamps to 1.
        hsv[1] = Math.max(0f, Math.min(1f, (float) (distanceFromCenter / radius)));

        return Color.HSVToColor(hsv);
    }

    //移动 selector
    private void moveSelectorTo(float x, float y) {
        // Complex x and y
        float deltaX = x - centerX;
        float deltaY = y - centerY;
        double distanceFromCenter = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        //超界时按比例缩回到圆周上
        if (distanceFromCenter > radius) {
            // Example: with radius 100, a touch 200 px right of centre scales by 0.5, putting the
            // selector on the rim at 100 px.
            deltaX *= radius / distanceFromCenter;
            deltaY *= radius / distanceFromCenter;
        }

        selectorPoint.set(centerX + deltaX, centerY + deltaY);
        selectorView.setCurrentPoint(selectorPoint);
    }

    public void setColor(int color, boolean fromUser) {
        // Set current selected point
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        final float distance = hsv[1] * radius;
        // This inverts colorAt: hue becomes the angle and saturation times radius the distance,
        // and y is negated because screen y grows downward. Brightness is dropped, so colours with
        // the same hue and saturation land on the same point.
        final double angle = (float) ((hsv[0] / 180f) * Math.PI);
        final float x = (float) (distance * Math.cos(angle) + centerX);
        final float y = (float) (-distance * Math.sin(angle) + centerY);
        moveSelectorTo(x, y);

        // Store selected color, then notify listeners
        selectedColor = color;
        // With updateOnTouchUpOnly set, colours set through setColor reach no listener.
        if (!updateOnTouchUpOnly) {
            colorListeners.update(color, false, fromUser);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller offered size is forced on both axes as an exact size, so the wheel stays
        // circular and the children are measured to the square.
        int dimension = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        super.onMeasure(MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY));
    }

    // 运行时调用onSizeChanged方法
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int width = w - getPaddingLeft() - getPaddingRight();
        final int height = h - getPaddingTop() - getPaddingBottom();

        // Width should equal to Height, find the min value to steload an dimension.
        radius = 0.5f * Math.min(width, height) - selectorRadius;
        // A view too small for the selector leaves the radius negative, keeps the previous centre
        // and skips placing the selector.
        if (radius < 0) {
            return;
        }
        centerX = width * 0.5f;
        centerY = height * 0.5f;

        // Places the selector for the stored colour at the new size; listeners hear it with
        // fromUser false unless updates are restricted to touch-up.
        setColor(selectedColor, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE are delegated to touchHandler, while UP goes straight to handleTouch;
        // returning true for all three keeps the gesture with this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //子类的代理，没有放弃处理权，
                touchHandler.handleTouch(event);
                return true;

            case MotionEvent.ACTION_UP:
                handleTouch(event);
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void addColorListener(ColorListener listener) {
        colorListeners.add(listener);
    }

    @Override
    public void removeColorListener(ColorListener listener) {
        colorListeners.remove(listener);
    }

    @Override
    public int getColor() {
        // Reads the colour held by the ColorHelper rather than selectedColor.
        return colorListeners.getColor();
    }

    // 仅在抬起时更新颜色
    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        this.updateOnTouchUpOnly = onlyUpdateOnTouchEventUp;
    }

    /**
     * Defaults to false, so every handled touch and every setColor call reaches the listeners.
     */
    public boolean updateOnTouchUpOnly;
}
