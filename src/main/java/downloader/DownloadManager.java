/*
 * Holds one shared manager that tracks started downloads. create returns an unregistered task,
 * start registers it, and the task removes itself when its thread ends.
 */
package downloader;

import java.util.ArrayList;
import java.util.List;

/** Creates downloads and keeps the running ones, so that all can be cancelled at once. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final List<DownloadTask> running = new ArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }

    /**
     * Only sets each task's cancel flag. Each task stops at its next read, and its own later
     * remove finds nothing to remove.
     */
    public synchronized void cancelAll() {
        for (DownloadTask task : running) {
            task.cancel();
        }
        running.clear();
    }

    /**
     * Synchronized because tasks register and unregister from different threads.
     */
    synchronized void add(DownloadTask task) {
        running.add(task);
    }

    synchronized void remove(DownloadTask task) {
        running.remove(task);
    }
}
