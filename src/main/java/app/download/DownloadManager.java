/*
 * Keeps downloads started through startDownload in a SparseArray keyed by task id, behind one
 * shared instance. A task id is computed from a URL and the file name DownloadUtils derives from
 * it, which lets the listener in CacheUtils map an item's URL back to its task. Length queries go
 * straight to Downloader.
 */
package app.download;

import android.text.TextUtils;
import android.util.SparseArray;

import downloader.DownloadListener;
import downloader.DownloadTask;
import downloader.Downloader;

import util.DownloadUtils;

public class DownloadManager {
    public SparseArray<DownloadTask> tasks = new SparseArray<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Does nothing for an id with no stored task, so it works only after startDownload has put the
     * task.
     */
    public void setTaskTag(int taskId, Object object) {
        DownloadTask task = tasks.get(taskId);
        if (task == null) return;
        task.setTag(object);
    }

    public boolean isFinalStatus(int status) {
        return status == 1 || status == 6
                || status == 2 || status == 3;
    }

    public boolean isUnknownStatus(int status) {
        return status == -3;
    }

    public String buildFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return DownloadUtils.getFileName(url);
    }

    /**
     * Returns -1 when the URL or its file name is empty; otherwise gives the same id
     * createTaskInfo computes.
     */
    public int getTaskId(String url) {
        String fileName = buildFileName(url);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {

            return DownloadUtils.generateId(url, fileName);
        }
        return -1;
    }

    public void startDownload(String url, Object tag, DownloadListener downloadListener) {


        TaskInfo taskInfo = createTaskInfo(url);

        if (taskInfo == null) {
            return;
        }
        DownloadTask task = Downloader.getInstance()
                .create(taskInfo.getUrl())
                .setPath(taskInfo.getPath())
                .setProgressSteps(100)
                .setListener(downloadListener);
        // Stored before setTaskTag, which looks the task up in tasks. The tag is set before start,
        // so events of the running task can carry it.
        tasks.put(task.getId(), task);
        if (tag != null) {
            setTaskTag(task.getId(), tag);
        }
        task.start();
    }


    /**
     * Returns null for an empty URL or one with no file name, and startDownload then does nothing.
     */
    public TaskInfo createTaskInfo(String url) {
        String fileName = buildFileName(url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        int taskId = DownloadUtils.generateId(url, fileName);

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(taskId);
        taskInfo.setUrl(url);
        taskInfo.setPath(fileName);
        return taskInfo;
    }

    public int getCachedLength(int taskId, String originUrl) {
        return Downloader.getInstance().getCachedLength(taskId, originUrl);
    }

    public long getDownloadedLength(int taskId) {
        return Downloader.getInstance().getSoFar(taskId);
    }

    public long getTotalLength(int taskId) {
        return Downloader.getInstance().getTotal(taskId);
    }

    public void delete(String url) {
        int taskId = getTaskId(url);
        tasks.remove(taskId);
    }

    public void removeTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * The instance is created when this holder class is first initialized, on the first
     * getInstance call, and the JVM runs that initialization once.
     */
    public static final class SingletonHolder {
        public static final DownloadManager INSTANCE = new DownloadManager();

        private SingletonHolder() {
        }

        public static DownloadManager getInstance() {
            return INSTANCE;
        }
    }


}
