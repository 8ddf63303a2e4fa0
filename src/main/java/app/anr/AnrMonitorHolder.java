/*
 * Keeps one process-wide holder that owns an ox built from the first Context passed in; later
 * getInstance calls return that same holder and ignore their Context argument.
 */
package app.anr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.dq.d.dq.ox;

public class AnrMonitorHolder {
    public final ox reporter;
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * holder.
     */
    public static volatile AnrMonitorHolder instance;

    private AnrMonitorHolder(@NonNull Context context) {
        reporter = new ox(context);
    }

    public static AnrMonitorHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AnrMonitorHolder.class) {
                if (instance == null) {
                    instance = new AnrMonitorHolder(context);
                }
            }
        }
        return instance;
    }

    public void flush() {
        reporter.OooO0OO();
    }
}
