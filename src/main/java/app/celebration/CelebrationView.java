/*
 * Shows a full-screen balloon celebration. restart(n) makes the view visible, resets its state and
 * invalidates. The next onDraw builds a BalloonEffect with n as its particle count, plays a random
 * cheer and starts an endlessly repeating ValueAnimator whose updates keep calling invalidate.
 * Taps that hit a balloon create a PopEffect at the touch point and set the static
 * EffectConfig.popVisible flag so onDraw draws it. When the balloon effect reports finished, the
 * view hides itself, cancels the animator and calls the registered AnimationEndListener.
 */
package app.celebration;

import app.audio.R;

import effects.BalloonDrawables;
import effects.BalloonEffect;
import effects.EffectConfig;
import effects.PopEffect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.common.tools.SoundEffects;

import java.util.Random;

public class CelebrationView extends View {

    /**
     * Set once a BalloonEffect exists; onDraw and onTouchEvent touch balloonEffect only while it
     * is true, and restart clears it.
     */
    public boolean started = false;

    public int viewWidth;
    public int viewHeight;

    public Random random = new Random();

    public float touchX = -1f;
    public float touchY = -1f;

    /**
     * One-shot request: restart sets it, the next onDraw acts on it, and startEffect clears it, so
     * the effect and the cheer start once per restart.
     */
    public boolean celebrating = false;

    public BalloonEffect balloonEffect;
    public PopEffect popEffect;

    public ValueAnimator animator;
    public Context context;
    /**
     * Passed to every new BalloonEffect; restart replaces it.
     */
    public int particleCount = 1;


    public CelebrationView(Context context) {
        super(context);
        this.context = context;
        initSizes();
        balloonEffect = null;
        popEffect = null;

        // The animated values only serve as a tick: every value of ofInt(0, 10) passes the check
        // below, so each update invalidates and onDraw keeps running while the animator repeats
        // every 10 seconds.
        animator = ValueAnimator.ofInt(0, 10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((Integer) animation.getAnimatedValue()).intValue();

                if (value <= 10) {
                    invalidate();
                }
            }
        });
        animator.setDuration(10000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stays hidden until restart makes it visible.
        setVisibility(View.GONE);
    }


    public AnimationEndListener endListener;

    public void initSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // These are static fields, so the sizes apply process-wide rather than to this view alone.
        EffectConfig.screenHeight = displayHeight;
        EffectConfig.screenWidth = displayWidth;
        // Scale the drawable so its longer side is two thirds of the screen height
        Drawable drawable = ContextCompat.getDrawable(this.context, BalloonDrawables.drawableIds[0]);
        EffectConfig.itemWidth = drawable.getIntrinsicWidth();
        EffectConfig.itemHeight = drawable.getIntrinsicHeight();
        // With a 1920-pixel display height the target is 1920 - 640 = 1280; a 300x200 drawable
        // takes this branch and becomes 1280 wide and (int)(1280 * 0.6667) = 853 high, while a
        // 200x300 one falls through to 1280 high and 853 wide; a square drawable also takes this
        // branch.
        if (EffectConfig.itemHeight <= EffectConfig.itemWidth) {
            float heightToWidth = (float) EffectConfig.itemHeight / EffectConfig.itemWidth;
            EffectConfig.itemWidth = displayHeight - (displayHeight / 3);
            EffectConfig.itemHeight = (int) (EffectConfig.itemWidth * heightToWidth);
            return;
        }
        float widthToHeight = (float) EffectConfig.itemWidth / EffectConfig.itemHeight;
        EffectConfig.itemHeight = displayHeight - (displayHeight / 3);
        EffectConfig.itemWidth = (int) (EffectConfig.itemHeight * widthToHeight);
    }

    /**
     * Returns true when no effect has been created yet, so callers cannot tell that case from a
     * completed effect.
     */
    public boolean isEffectFinished() {
        if (this.balloonEffect != null) {
            return this.balloonEffect.isFinished();
        }
        return true;
    }

    public void notifyFinished() {
        if (endListener != null) {
            endListener.onFinish();
        }
    }

    /**
     * Both branches build the same effect; only the first sets started, and restart always reaches
     * it by nulling balloonEffect. Clearing celebrating stops later frames from starting again,
     * and starting the animator begins the redraw loop.
     */
    public void startEffect() {
        if (this.balloonEffect == null || this.balloonEffect.isFinished()) {
            this.balloonEffect = new BalloonEffect(this.context, viewHeight, 10, viewWidth, particleCount);
            this.started = true;
        } else {
            this.balloonEffect = null;
            this.balloonEffect = new BalloonEffect(this.context, viewHeight, 10, viewWidth, particleCount);
        }
        this.celebrating = false;
        this.animator.start();
    }

    /**
     * Builds no effect itself: it cancels the animator, drops both effects and resets
     * EffectConfig.popCount to 0, and the closing invalidate lets onDraw see celebrating and call
     * startEffect.
     */
    public void restart(int particle) {
        celebrating = true;
        this.setVisibility(View.VISIBLE);

        if(animator != null) {
            // removeAllListeners drops only AnimatorListeners; the update listener that
            // invalidates stays attached, so redraws resume when startEffect starts the animator
            // again.
            animator.removeAllListeners();
            animator.cancel();
        }else {
            animator = ValueAnimator.ofInt(0, 10);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = ((Integer) animation.getAnimatedValue()).intValue();

                    if (value <= 10) {
                        invalidate();
                    }
                }
            });
            animator.setDuration(10000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        started = false;

        celebrating = true;
        touchX = -1f;
        touchY = -1f;

        balloonEffect = null;
        popEffect = null;

        EffectConfig.popCount = 0;

        particleCount = particle;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (celebrating) {
            startEffect();

            // nextInt(2) yields 0 or 1, choosing between the two cheer sounds with equal chance.
            int maxIndex = 2;
            int randomIndex = new Random().nextInt(maxIndex);
            if (randomIndex == 0) {
                SoundEffects.play(R.raw.cheer);
            } else {
                SoundEffects.play(R.raw.cheer_kids);
            }
        }


        if (started) {
            // On completion the view hides, the animator is cancelled so redraws stop, and the end
            // listener is called; popVisible is cleared even when the animator is null, so a
            // leftover pop is no longer drawn.
            if (balloonEffect.isFinished()) {
                if (animator != null) {
                    this.hide();
                    animator.removeAllListeners();
                    animator.cancel();
                    notifyFinished();
                }
                EffectConfig.popVisible = false;
            }
            if (balloonEffect != null && balloonEffect.isActive()) {
                balloonEffect.draw(canvas);
            }
        }
        if (EffectConfig.popVisible && popEffect != null && popEffect.isActive()) {
            popEffect.draw(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats forever, so it is stopped when the view leaves its window.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // startEffect passes these to each new BalloonEffect, so the balloons use the laid-out
        // view size rather than the display size read by initSizes.
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is handled, but returning true for every event keeps this view as the
        // target for the rest of each gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();

            if (started && (balloonEffect != null && balloonEffect.isActive())) {
                // A hit replaces any earlier pop with one at the truncated touch point and plays
                // one of two sounds chosen at random; a miss changes nothing.
                if (balloonEffect.hitTest(touchX, touchY, 60.0f)) {
                    popEffect = null;
                    popEffect = new PopEffect(20, (int) touchX, (int) touchY);
                    if (random != null) {
                        int choices = 2;
                        if (random.nextInt(choices) == 1) {
                            SoundEffects.play(R.raw.balloon_pop);
                        } else {
                            SoundEffects.play(R.raw.fireworks_13);
                        }
                    }
                    EffectConfig.popVisible = true;
                }
            }
        }
        return true;
    }


    public final void hide() {
        this.setVisibility(View.GONE);
    }

    public interface AnimationEndListener {
        public void onFinish();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void addOnAnimationEndListener(AnimationEndListener listener) {
        endListener = listener;
    }
}
