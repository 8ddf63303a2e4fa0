/*
 * Runnable that works with AnimUtils.cycleImageResource to swap pictures on an ImageView, waiting
 * time milliseconds between changes and counting rounds down through n.
 */
package app.ui2;

import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows two pictures one after the other, then restarts the cycle in reverse order.
 */
public class ImageCycler implements Runnable
{
    public final ImageView iv;
    public final Integer   av1;
    public final Integer   av2;
    public final Integer   av3;
    public final int       time;
    public final int       n;

    public ImageCycler(final ImageView iv1, final Integer av1, final Integer av2, final Integer av3, final int time, final int n)
    {
        this.iv  = iv1;
        this.av1 = av1;
        this.av2 = av2;
        this.av3 = av3;
        this.time = time;
        this.n = n;
    };

    @Override
    public void run()
    {
        // Each change is posted through a Handler bound to the thread running this code; the last
        // step hands back to cycleImageResource with n lowered by one, and that method stops at
        // zero.
        iv.setImageResource(av1);
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                iv.setImageResource(av2);
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // From cycleImageResource(A, B, C, n = 2) the view shows A, B, C, C, B, A,
                        // then stops.
                        AnimUtils.cycleImageResource(iv, av2, av1, av3, time, n - 1);
                    }
                }, time);
            }
        }, time);
    }
}
