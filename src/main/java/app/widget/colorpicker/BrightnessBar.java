/*
 * A brightness slider that keeps the hue and saturation of currentColor and changes only the HSV
 * value. applyShader paints a gradient from value 0, which is black, to value 1, the brightest
 * form of that hue. getBrightness reads the value of a color, and getCurrentColor puts the bar's
 * brightness field back into currentColor.
 */
package app.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class BrightnessBar extends BaseColorBar{
    public BrightnessBar(Context context) {
        super(context);
    }

    public BrightnessBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getCurrentColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(currentColor, hsv);
        hsv[2] = brightness;
        return Color.HSVToColor(hsv);
    }

    @Override
    public void applyShader(Paint paint) {
        float[] hsv = new float[3];
        Color.colorToHSV(currentColor, hsv);
        hsv[2] = 0;
        int leftColor = Color.HSVToColor(hsv);
        hsv[2] = 1;
        int rightColor = Color.HSVToColor(hsv);
        // The gradient runs from the top-left to the bottom-right corner; CLAMP keeps the end
        // colors outside that span.
        paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), leftColor, rightColor, Shader.TileMode.CLAMP));
    }

    @Override
    public float getBrightness(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
