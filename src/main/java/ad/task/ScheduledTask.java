/*
 * Base for Runnables posted to an Android Handler. scheduleNow posts with the initial delay, and a
 * subclass calls scheduleAfter from run to repeat. A delay of zero or less posts at once instead
 * of delayed.
 */
package ad.task;

import android.os.Handler;

public abstract class ScheduledTask implements Runnable {
    /**
     * Must be non-null before either schedule method is called.
     */
    public Handler handler;
    public final long initialDelay;
    public final long interval;

    public ScheduledTask(Handler handler, long initialDelay, long interval) {
        this.handler = handler;
        this.initialDelay = initialDelay;
        this.interval = interval;
    }

    public void scheduleNow() {
        if (getInitialDelay() > 0) {
            handler.postDelayed(this, getInitialDelay());
        } else {
            handler.post(this);
        }
    }

    public void scheduleAfter(long delay) {
        if (delay > 0) {
            handler.postDelayed(this, delay);
        } else {
            handler.post(this);
        }
    }

    public long getInitialDelay() {
        return initialDelay;
    }

    public long getInterval() {
        return interval;
    }
}
