/*
 * ColorPickerView is a vertical LinearLayout that chains its parts: the wheel reports its colour
 * to the brightness bar. The bar reports the combined colour to whatever listener is set.
 * setInitialColor sets both parts from one colour.
 */
package colorpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.widget.colorpicker.BrightnessBar;
import colorpicker.view.ColorWheelView;
import picker.ColorChangeListener;

/**
 * The colour picker: a hue wheel with a brightness bar under it. The wheel gives hue and
 * saturation, the bar the brightness; the listener hears the bar's colour. It takes the height its
 * container gives it.
 */
public class ColorPickerView extends LinearLayout {
    public ColorWheelView colorWheel;
    public BrightnessBar brightnessBar;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        colorWheel = new ColorWheelView(context);
        // Height 0 with weight 1 gives the wheel all the height left after the bar.
        LayoutParams wheelParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(colorWheel, wheelParams);
        brightnessBar = new BrightnessBar(context);
        // The bar is 32 dp high with 8 dp above it.
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (32 * density));
        barParams.topMargin = (int) (8 * density);
        addView(brightnessBar, barParams);
        // The wheel's colour goes to the bar, and outside listeners attach only to the bar.
        colorWheel.addColorListener(brightnessBar);
    }

    public void setInitialColor(int color) {
        // The bar's brightness comes from the colour itself, so its marker starts at the colour's
        // brightness before the wheel is set.
        brightnessBar.brightness = brightnessBar.getBrightness(color);
        colorWheel.setColor(color, false);
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        // Each call adds another listener; nothing removes earlier ones.
        brightnessBar.addColorListener(listener::onColorChanged);
    }
}
