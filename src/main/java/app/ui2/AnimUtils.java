package app.ui2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AnimUtils
{
    //  Animates the alpha component, repeating in reverse.
    static public void pulseAlpha(View v, float fra, float fral, final int dur, final int repeat, final int delay)
    {
        // Animates the view's alpha property by name, from fra to fral.
        ObjectAnimator colorFade = ObjectAnimator.ofFloat(v, "alpha", fra,fral);
        colorFade.setStartDelay(delay);
        colorFade.setRepeatCount(repeat);
        // With REVERSE, repeat 2 plays fra to fral, back to fra, then to fral again, ending at
        // fral.
        colorFade.setRepeatMode(ValueAnimator.REVERSE);
        // dur applies to each run, so the total is delay + dur × (repeat + 1), e.g. 100 + 300 × 3
        // = 1000 ms.
        colorFade.setDuration(dur);
        colorFade.start();
    }

    //  Cycle between a picture and two others, n times.
    static public void cycleImageResource(  final ImageView iv,
                                            final Integer av1,
                                            final Integer av2,
                                            final Integer av3,
                                            final int     time,
                                            final int     n)
    {
        // n counts the remaining passes and must be zero or more for the recursion to end.
        if (n == 0)
        {
            return;
        }

        // Shows av1 now; after time ms ImageCycler continues with the images rotated to av2, av3,
        // av1.
        iv.setImageResource(av1);
        Runnable r2  = new ImageCycler(iv, av2, av3, av1, time, n);
        new Handler().postDelayed(r2, time);
    }

    /**
     * Animates the scale component, repeating in reverse.
     * @param v The view to animate.
     * @param fra   Start scaling X
     * @param frt   End scaling X
     * @param frb   Start scaling Y
     * @param frl   End scaling Y
     * @param pd    The period of the animation.
     * @param count Number of repeats.
     */
    static public void pulseScale(  View v,
                                    float fra,
                                    float frt,
                                    float frb,
                                    float frl,
                                    final long pd,
                                    final int count)
    {
        //  Use a Scale animation around the view center.
        Animation a = new ScaleAnimation(fra, frt, frb, frl, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The scale changes only how the view is drawn; its layout size stays the same.
        a.setDuration(pd);
        // count repeats follow the first run, and REVERSE makes every other repeat play back
        // toward the start scale.
        a.setRepeatCount(count);
        a.setRepeatMode(Animation.REVERSE);
        v.startAnimation(a);
    }
}
