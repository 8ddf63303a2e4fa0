/*
 * Keeps finished strokes in an offscreen bitmap and draws the stroke in progress live on top of
 * it. Touch down sets up two paints from the static AppConfig settings: a blurred colored band and
 * a thin white line drawn over it. Touch move extends a smoothed path. Touch up commits the path
 * to the bitmap, resets it and fires particle bursts from the preview image. The bitmap and its
 * canvas exist only after the first onSizeChanged, and the view must be created inside a
 * DrawActivity because the constructor casts its context.
 */
package app.gallery;

import app.image.AppConfig;
import app.main.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SparkDrawView extends View {
    /**
     * Shuffled list of 601 colors built by buildRainbowColors; in rainbow mode each touch down
     * picks one of them for the whole stroke.
     */
    public List<Integer> colors;
    public DrawActivity activity;
    /**
     * Set true on every touch up and never cleared in this view.
     */
    public boolean released;
    /**
     * Draws into bitmap; it stays null until the first onSizeChanged, which is why touch up checks
     * it before committing.
     */
    public Canvas bitmapCanvas;
    public Paint bitmapPaint;
    public boolean isDrawing;
    public Paint strokePaint;
    public Path strokePath;
    public Paint cursorPaint;
    public float lastX;
    public float lastY;
    public Paint highlightPaint;
    /**
     * Cycles through 0 to 99 in dispatchDraw and only paces the eraser sound.
     */
    public int frameCount = 0;
    public int colorIndex = 0;
    public Bitmap bitmap;
    public RectF bounds = new RectF();
    /**
     * Optional layer drawn above both the committed strokes and the live path, scaled into the
     * same bounds.
     */
    public Bitmap overlayBitmap;
    public SparkDrawView view;
    /**
     * Set to a value from 1 to 600 on each rainbow touch down.
     */
    public int randomOffset;

    public SparkDrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Any context other than a DrawActivity makes this cast throw ClassCastException.
        activity = (DrawActivity) context;
        view = this;
        isDrawing = false;
        // Must run before any touch or draw, because both use the paints and colors list without
        // null checks.
        initPaints();
    }

    /**
     * The returned index is randomOffset, which touch down sets to 1 to 600, so it always falls
     * inside the 601 colors.
     */
    private int getColorIndex() {
        int size = colors.size();
        System.err.println("sizeee ::" + size + "--" + randomOffset);
        if (colorIndex == size) {
            colorIndex = 0;
        }
        colorIndex = randomOffset;
        return colorIndex;
    }

    /**
     * Builds six ramps of 100 colors each around the hue wheel plus one pure green, for 601 in
     * all; for example, i = 50 in the first ramp gives rgb(127, 255, 0).
     */
    public final List<Integer> buildRainbowColors() {
        List<Integer> colors = new ArrayList<>();

        for (int i = 0; i < 100; i++) {
            colors.add(Color.rgb(i * 255 / 100, 255, 0));
        }

        for (int i = 100; i > 0; i--) {
            colors.add(Color.rgb(255, i * 255 / 100, 0));
        }

        for (int i = 0; i < 100; i++) {
            colors.add(Color.rgb(255, 0, i * 255 / 100));
        }

        for (int i = 100; i > 0; i--) {
            colors.add(Color.rgb(i * 255 / 100, 0, 255));
        }

        for (int i = 0; i < 100; i++) {
            colors.add(Color.rgb(0, i * 255 / 100, 255));
        }

        for (int i = 100; i > 0; i--) {
            colors.add(Color.rgb(0, 255, i * 255 / 100));
        }

        colors.add(Color.rgb(0, 255, 0));

        // After the shuffle, neighboring indices no longer hold neighboring hues.
        Collections.shuffle(colors);

        return colors;
    }

    /**
     * The highlight is one third as wide as the colored band; for example, a pen width of 30 gives
     * a highlight 10 wide.
     */
    public final void applyStrokeWidth() {
        strokePaint.setStrokeWidth(AppConfig.penWidth);
        highlightPaint.setStrokeWidth(AppConfig.penWidth / 3);
    }

    public final void resetStrokeWidth() {
        AppConfig.penWidth = 20;
        strokePaint.setStrokeWidth(20);
        highlightPaint.setStrokeWidth(AppConfig.penWidth / 3);
    }

    /**
     * Style 2 stamps dots, style 3 draws dashes and style 1 rounds corners; any other style leaves
     * the highlight's current path effect in place.
     */
    public final void applyPathEffect() {
        int effect = AppConfig.penStyle;
        if (effect == 2) {

            Path dotPath = new Path();
            // The dot radius is dotSize. The spacing grows with it so dots do not overlap, for
            // example radius 10 with 35 px between dots.
            float dotSize = AppConfig.dotSize;
            dotPath.addCircle(0, 0, dotSize, Path.Direction.CCW);
            float spacing = 0;
            if (AppConfig.dotSize == 5) {
                spacing = 15;
            } else if (AppConfig.dotSize == 8) {
                spacing = 20;
            } else if (AppConfig.dotSize == 10) {
                spacing = 35;
            } else {
                spacing = 20;
            }
            // The second argument is the advance between dot stamps, 20 is the starting phase, and
            // ROTATE turns each stamp to follow the path.
            PathDashPathEffect pathEffect = new PathDashPathEffect(dotPath, spacing, 20, PathDashPathEffect.Style.ROTATE);

            highlightPaint.setPathEffect(pathEffect);

        } else if (effect == 3) {
            if (AppConfig.dotSize == 5) {
                // The dash and the gap have equal length, so this draws 15 px of line and then 15
                // px of gap; unknown sizes fall back to this smallest pattern.
                highlightPaint.setPathEffect(new DashPathEffect(new float[]{15, 15, 15, 15}, 0));
            } else if (AppConfig.dotSize == 8) {
                highlightPaint.setPathEffect(new DashPathEffect(new float[]{25, 25, 25, 25}, 0));
            } else if (AppConfig.dotSize == 10) {
                highlightPaint.setPathEffect(new DashPathEffect(new float[]{35, 35, 35, 35}, 0));
            } else {
                highlightPaint.setPathEffect(new DashPathEffect(new float[]{15, 15, 15, 15}, 0));
            }

        } else if (effect == 1) {

            highlightPaint.setPathEffect(new CornerPathEffect(100));
        }
    }

    public final void initPaints() {
        colors = buildRainbowColors();
        strokePath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.BLACK);

        // Paint setup
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        // Rounds sharp joints within a radius of 100, which smooths jagged finger paths.
        strokePaint.setPathEffect(new CornerPathEffect(100));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // A blur radius of 17 gives the colored band soft edges; the highlight uses a radius of 1
        // and stays nearly sharp.
        strokePaint.setMaskFilter(new BlurMaskFilter(17, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);

        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);

        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // This also writes 20 into the shared AppConfig.penWidth, so creating the view resets the
        // pen width for all code that reads it.
        resetStrokeWidth();
    }

    /**
     * Places the top-left corner of the static preview image at the lift point, so the sparkles
     * emitted from it start where the finger left the screen.
     */
    public final void setCursorPosition(float x, float y) {
        DrawActivity.previewImage.setX(x);
        DrawActivity.previewImage.setY(y);
    }

    public void clearCanvas() {
        // CLEAR mode makes the pixels transparent instead of painting over them, so the black
        // background from dispatchDraw shows through.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Fires five one-shot bursts that emit 4 + 3 + 2 + 4 + 3 = 16 particles in all, each set with
     * its own drawable, lifetime from 200 to 400 ms and speed range.
     */
    public void emitSparkles(View image) {
        new ParticleSystem(activity, 5, R.drawable.spark_bluedot, 200)
                .setSpeedRange(.45f, 0.75f)
                .oneShot(image, 4);
        new ParticleSystem(activity, 5, R.drawable.effect_star1, 300)
                .setSpeedRange(.35f, 0.7f)
                .oneShot(image, 3);
        new ParticleSystem(activity, 5, R.drawable.effect_star2, 400)
                .setSpeedRange(.3f, 0.68f)
                .oneShot(image, 2);
        new ParticleSystem(activity, 5, R.drawable.effect_star3, 250)
                .setSpeedRange(.42f, .6f)
                .oneShot(image, 4);
        new ParticleSystem(activity, 5, R.drawable.spark_yellowdot, 350)
                .setSpeedRange(.37f, .65f)
                .oneShot(image, 3);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // onSizeChanged sets canvasWidth and canvasHeight to the view size, so both bitmaps
            // are scaled into a rectangle the size of the view.
            bounds.set(0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
            frameCount++;
            if (frameCount == 100) {
                frameCount = 0;
            }
            canvas.save();
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            // The live path is drawn twice with the same two paints that touch up uses to commit
            // it, so a stroke looks the same before and after the finger lifts.
            canvas.drawPath(strokePath, strokePaint);
            canvas.drawPath(strokePath, highlightPaint);
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, null, bounds, bitmapPaint);
            }

            // Tool mode 2 is the eraser: it plays the eraser sound, paints with the black1 color
            // and shows a ring cursor.
            if (AppConfig.toolMode == 2) {
                if (isDrawing) {
                    // Because frameCount takes the values 1 to 99 and then 0, the sound plays at
                    // 30, 60, 90 and 0, which is four times in every 100 redraws.
                    if (frameCount % 30 == 0) {
                        activity.soundPlayer.playSound(R.raw.eraser);
                    }
                    cursorPaint.setColor(Color.BLACK);
                    // A black disc of radius cursorRadius with a white disc at 90% inside it
                    // leaves a black ring 10% of the radius thick around the touch point.
                    canvas.drawCircle(AppConfig.cursorX,
                                      AppConfig.cursorY,
                                      AppConfig.cursorRadius,
                                      cursorPaint);

                    cursorPaint.setColor(Color.WHITE);

                    canvas.drawCircle(AppConfig.cursorX,
                                      AppConfig.cursorY,
                                      (float) (0.9d * AppConfig.cursorRadius),
                                      cursorPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also after a drawing error, so the canvas is restored and the children are drawn.
            canvas.restore();
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The counter is a static field, so only the first size change in the process creates the
        // bitmap and buffer; later resizes keep the originals.
        AppConfig.sizeChangeCount++;
        if (AppConfig.sizeChangeCount < 2) {

            if ((AppConfig.canvasWidth == 0) || (AppConfig.canvasHeight == 0)) {
                AppConfig.canvasWidth = 700;
                AppConfig.canvasHeight = 700;
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }
            AppConfig.canvasWidth = w;
            AppConfig.canvasHeight = h;
            // Holds one int per pixel; for example, a 1080 by 1920 view allocates 2,073,600 ints.
            AppConfig.bufferPixels = new int[AppConfig.canvasWidth * AppConfig.canvasHeight];
            // Runs after the bitmap and canvas exist, so the loaded image has a surface to draw
            // into.
            DrawActivity.getInstance().loadIntentImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Stored before the switch so that the eraser ring in dispatchDraw follows the finger on
        // every action.
        AppConfig.cursorX = x;
        AppConfig.cursorY = y;
        // ACTION_MASK strips the pointer index bits, so second-finger actions such as
        // ACTION_POINTER_DOWN reach the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                strokePaint.setStrokeWidth(AppConfig.penWidth);
                applyPathEffect();
                // The eraser paints over strokes with the black1 color at eraserWidth rather than
                // clearing pixels.
                if (AppConfig.toolMode == 2) {
                    int color = ContextCompat.getColor(activity, R.color.black1);
                    strokePaint.setColor(color);
                    highlightPaint.setColor(color);
                    strokePaint.setStrokeWidth(AppConfig.eraserWidth);
                } else {
                    if (AppConfig.rainbowMode) {
                        highlightPaint.setColor(Color.WHITE);
                        randomOffset = new Random().nextInt(600) + 1;
                        strokePaint.setColor(colors.get(getColorIndex()));
                    } else {
                        setPathColor(AppConfig.paintColor);
                        applyStrokeWidth();
                    }
                }
                // A moveTo followed by a lineTo to the same point makes a zero-length segment, so
                // with round caps a tap without movement still leaves a dot.
                strokePath.moveTo(x, y);
                strokePath.lineTo(x, y);
                isDrawing = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (AppConfig.toolMode == 2) {
                    int color = ContextCompat.getColor(activity, R.color.black1);
                    strokePaint.setColor(color);
                    highlightPaint.setColor(color);
                    strokePaint.setStrokeWidth(AppConfig.eraserWidth);
                } else {
                    applyStrokeWidth();
                    invalidate();
                }
                // This check passes for every move, so each move event adds a curve segment.
                float stepX = Math.abs(x - lastX);
                float stepY = Math.abs(y - lastY);
                if (stepX >= 0 || stepY >= 0) {
                    // The previous point becomes the control point and the midpoint becomes the
                    // end point; for example, moving from (0, 0) to (10, 20) ends the curve at (5,
                    // 10), and the next segment then bends through (10, 20).
                    strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                setCursorPosition(x, y);
                emitSparkles(DrawActivity.previewImage);
                // Stops the eraser sound that dispatchDraw started during the stroke.
                activity.soundPlayer.stopAll();
                released = true;
                // Closes the gap between the last midpoint and the last raw touch point.
                strokePath.lineTo(lastX, lastY);
                if (bitmapCanvas != null) {
                    // Both paints are committed to the bitmap so the stroke survives the path
                    // reset.
                    bitmapCanvas.drawPath(strokePath, strokePaint);
                    bitmapCanvas.drawPath(strokePath, highlightPaint);
                }
                // Clears the live path so the next stroke starts empty and dispatchDraw shows
                // nothing extra.
                strokePath.reset();

                isDrawing = false;
                break;

            default:
                // Other actions, such as ACTION_CANCEL, return false without touching the path,
                // isDrawing or the display.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Set the color of the path.
     *
     * @param color the new color of the path.
     */
    public void setPathColor(int color) {
        // When rainbowMode is true this does nothing, so the random stroke color picked on touch
        // down is kept.
        if (!AppConfig.rainbowMode) {
            highlightPaint.setColor(Color.WHITE);
            strokePaint.setColor(color);
            // Sets the same widths that applyStrokeWidth sets, so calling both on touch down gives
            // one result.
            strokePaint.setStrokeWidth(AppConfig.penWidth);
            highlightPaint.setStrokeWidth(AppConfig.penWidth / 3);
        }
    }
}
