/*
 * HueWheelView draws two stacked circles with shaders rebuilt on each draw, so they follow size
 * and padding changes. The circles are a sweep of hues and a radial white fade over it. The circle
 * fits the space inside the padding and is centred in it.
 */
package colorpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.View;

/**
 * The wheel ColorWheelView reads colours from: hue round the circle as ColorWheelView.colorAt
 * maps it (red to the right, hue 90 straight up), white in the centre fading to full saturation
 * at the rim. The padding insets it.
 */
public class HueWheelView extends View {
    public Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueWheelView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        // Zero or less before layout, or when the padding leaves no room; nothing is drawn then.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The sweep runs clockwise on screen, so the hues go down from 360 to 0.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops 60 degrees apart, from 360 down to 0; the first and last are both red,
            // so the sweep has no seam. With null positions the stops are spread evenly.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        huePaint.setShader(new SweepGradient(cx, cy, hues, null));
        // Opaque white at the centre fades to transparent at the rim, so the hue below shows
        // through more toward the edge.
        saturationPaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, huePaint);
        canvas.drawCircle(cx, cy, radius, saturationPaint);
    }
}
