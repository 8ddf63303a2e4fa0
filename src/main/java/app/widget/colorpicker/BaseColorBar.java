/*
 * BaseColorBar is an abstract bar that sits between a colour source and its own listeners. onColor
 * stores the incoming colour and passes the subclass's getCurrentColor on. Touches change
 * brightness and send the same derived colour as a user change. Subclasses give the shader in
 * applyShader and the mixing of currentColor with brightness in getCurrentColor and getBrightness.
 */
package app.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import pickercore.ColorHelper;
import pickercore.ColorListener;
import pickercore.ColorPicker;

/**
 * A bar under a colour wheel: it takes the wheel's colour as currentColor, a touch along it sets
 * brightness (0 at the left, 1 at the right), and it passes getCurrentColor on to its own
 * listeners. Subclasses paint the bar and say what brightness does to the colour.
 */
public abstract class BaseColorBar extends View implements ColorPicker, ColorListener {
    /**
     * Set only in onColor; getCurrentColor in a subclass combines it with brightness.
     */
    public int currentColor = Color.WHITE;
    public float brightness = 1f;
    public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds this bar's listeners and answers getColor, so getColor does not read currentColor.
     */
    public ColorHelper colorListeners = new ColorHelper();

    public BaseColorBar(Context context) {
        this(context, null);
    }

    public BaseColorBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseColorBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setColor(Color.BLACK);
        markPaint.setStyle(Paint.Style.STROKE);
        // 4 raw pixels, not scaled by density.
        markPaint.setStrokeWidth(4);
    }

    public abstract int getCurrentColor();

    public abstract void applyShader(Paint paint);

    public abstract float getBrightness(int color);

    @Override
    public void onColor(int color, boolean fromUser, boolean isFinal) {
        currentColor = color;
        invalidate();
        // Keeps the incoming fromUser and isFinal flags but sends the brightness-adjusted colour.
        colorListeners.update(getCurrentColor(), fromUser, isFinal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Cancel and other actions fall through to View's own handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Maps the finger across the bar to 0..1; e.g. width 400 and x 100 give 0.25, and x -20
        // gives 0. Before layout the width is 0, so the old brightness is kept rather than
        // dividing by zero.
        brightness = getWidth() > 0 ? Math.max(0f, Math.min(1f, event.getX() / getWidth())) : brightness;
        invalidate();
        // Touch changes are always from the user; only ACTION_UP marks the colour final.
        colorListeners.update(getCurrentColor(), true, action == MotionEvent.ACTION_UP);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The shader is set again on each draw so it follows the latest currentColor and size.
        applyShader(barPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        float x = brightness * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), markPaint);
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
        return colorListeners.getColor();
    }
}
