/*
 * Polls on a schedule and asks an ox to report. It passes code 200 and the trace path when
 * /data/anr/traces.txt exists and is readable, and otherwise 100 with a null path. After a report
 * call returns true, later polls do nothing until timeoutTask clears the reported flag. Building a
 * watcher starts the polling.
 */
package app.anr;

import com.bytedance.dq.d.dq.ox;

import java.io.File;

import app.core.AnrSettings;
import app.core.TaskScheduler;

public class AnrWatcher implements Runnable {

    public volatile boolean reported = false;
    // Allows reporting again once the initial delay has passed
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            reported = false;
        }
    };
    public final ox reporter;
    public long lastTraceTime;

    public AnrWatcher(ox reporter) {
        this.reporter = reporter;
        lastTraceTime = getTraceModified();
        AnrSettings.configure(2L);
        TaskScheduler.getInstance().postDelayed(4500L, timeoutTask);
        TaskScheduler.getInstance().scheduleRepeating(5000L, this, 40, 5000L);
    }

    public final long getTraceModified() {
        File file = new File("/data/anr/traces.txt");
        if (file.exists()) {
            return file.lastModified();
        }
        return 0L;
    }

    @Override
    public void run() {
        // The volatile flag lets a true written by one poll be seen by the next, whichever thread
        // runs it.
        if (reported) {
            return;
        }
        int signal = 100;
        String path = null;
        if (hasTraceFile()) {
            signal = 200;
            path = "/data/anr/traces.txt";
        }
        // Example: a readable trace file gives OooO0o0(200, "/data/anr/traces.txt", 25), and a
        // missing or unreadable one gives OooO0o0(100, null, 25).
        boolean success = reporter.OooO0o0(signal, path, 25);
        if (success) {
            reported = true;
        }
    }

    public final boolean hasTraceFile() {
        File traceFile = new File("/data/anr/traces.txt");
        return traceFile.exists() && traceFile.canRead();
    }
}
