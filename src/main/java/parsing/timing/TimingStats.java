/*
 * Collects stage durations for one run: bind and dispatch are set outright, resolve, serialize and
 * render are added to, and reset zeroes all five.
 */
package parsing.timing;

public final class TimingStats {
    public long bindTime;
    public long dispatchTime;
    public long renderTime;
    public long resolveTime;
    public long serializeTime;

    public final long getSerializeTime() {
        return this.serializeTime;
    }

    /**
     * Bind and dispatch count once, as the larger of the two; e.g. dispatch 5, bind 8, resolve 3,
     * serialize 2, render 10 gives 8+3+2+10 = 23.
     */
    public final long getTotalTime() {
        return Math.max(this.dispatchTime, this.bindTime) + this.resolveTime + this.serializeTime + this.renderTime;
    }

    public final void reset() {
        this.resolveTime = 0;
        this.serializeTime = 0;
        this.renderTime = 0;
        this.dispatchTime = 0;
        this.bindTime = 0;
    }

    public final void setBindTime(long time) {
        this.bindTime = time;
    }

    public final void setDispatchTime(long time) {
        this.dispatchTime = time;
    }

    public final void addResolveTime(long diff) {
        this.resolveTime += diff;
    }

    public final void addSerializeTime(long diff) {
        this.serializeTime += diff;
    }

    public final void addRenderTime(long diff) {
        this.renderTime += diff;
    }

    public final long getResolveTime() {
        return this.resolveTime;
    }

    public final long getRenderTime() {
        return this.renderTime;
    }
}
