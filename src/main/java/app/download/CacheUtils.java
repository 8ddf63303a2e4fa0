/*
 * Provides one shared HTTP proxy cache server, which stores media in the directory from
 * DownloadUtils.getCacheDirPath under names from DownloadUtils.toCacheFileName.
 * createDownloadListener sends each download event to the callback of the task's DownloadTag. It
 * does so only while DownloadManager still maps that item's URL to the task's id, and it drops
 * completed, failed or paused tasks from DownloadManager. The other helpers delete directory trees
 * and convert dp to pixels.
 */
package app.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import downloader.DownloadListener;
import downloader.DownloadListenerAdapter;
import downloader.DownloadTask;

import util.DownloadUtils;

import videocache.FileNameGenerator;

public class CacheUtils {
    public static HttpProxyCacheServer proxyServer;


    /**
     * Builds the server on the first call only; later calls return the same instance and do not
     * use their context argument.
     */
    public static HttpProxyCacheServer getProxyServer(Context context) {
        if (proxyServer == null) {
            proxyServer = createProxyServer(context);
        }
        return proxyServer;
    }

    /**
     * Creates a new server on every call; getProxyServer is the path that keeps one shared
     * instance.
     */
    public static HttpProxyCacheServer createProxyServer(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(getCacheDir(context))
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return DownloadUtils.toCacheFileName(url);
                    }
                })
                .build();

    }


    public static File getCacheDir(Context context) {
        return new File(DownloadUtils.getCacheDirPath());
    }

    /**
     * Every callback first resolves the task's tag through tagOf and ignores the event when tagOf
     * returns null. onStatusChanged gets 1 for pending, 2 for connected, 3 for progress and 6 for
     * a warning. onStopped gets -1 for an error and -2 for a pause.
     */
    public static DownloadListener createDownloadListener(final List<DownloadItem> items) {
        return new DownloadListenerAdapter() {
            @Override
            public void onCompleted(DownloadTask task) {
                super.onCompleted(task);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onComplete(tag);
                // Stops tracking the task once its callback has run; error and pause do the same.
                DownloadManager.getInstance().removeTask(task.getId());
            }

            @Override
            public void onConnected(DownloadTask task, String taskType, boolean localAvailable, int current, int count) {
                super.onConnected(task, taskType, localAvailable, current, count);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onStatusChanged(tag, 2, current, count);
            }

            @Override
            public void onError(DownloadTask task, Throwable exp) {
                super.onError(task, exp);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                // The byte counts are read from the task itself, since onError has no count
                // arguments.
                tag.getCallback().onStopped(tag, -1, task.getSoFarBytes(), task.getTotalBytes());
                DownloadManager.getInstance().removeTask(task.getId());
            }

            @Override
            public void onPaused(DownloadTask task, int count, int total) {
                super.onPaused(task, count, total);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onStopped(tag, -2, count, total);
                DownloadManager.getInstance().removeTask(task.getId());
            }

            @Override
            public void onPending(DownloadTask task, int requestedOffset, int requestedLength) {
                super.onPending(task, requestedOffset, requestedLength);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onStatusChanged(tag, 1, requestedOffset, requestedLength);
            }

            @Override
            public void onProgress(DownloadTask task, int blockIndex, int downloadedLength) {
                super.onProgress(task, blockIndex, downloadedLength);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onStatusChanged(tag, 3, blockIndex, downloadedLength);

            }

            @Override
            public void onWarn(DownloadTask task) {
                super.onWarn(task);
                DownloadTag tag = tagOf(task);
                if (tag == null) {
                    return;
                }
                tag.getCallback().onStatusChanged(tag, 6, 0L, 1L);
            }

            // Returns the task's tag only while it still belongs to the current download of its item.
            public final DownloadTag tagOf(DownloadTask task) {
                if (task.getTag() == null) {
                    return null;
                }
                if (!(task.getTag() instanceof DownloadTag)) {
                    return null;
                }

                DownloadTag tag = (DownloadTag) task.getTag();
                // With four items, position 5 gives null here rather than an index error from
                // items.get.
                if (tag.getPosition() >= items.size()) {
                    return null;
                }

                // If the URL at the tag's position maps to another id, this task is no longer that
                // item's current download and its event is dropped.
                if (DownloadManager.getInstance().getTaskId(items.get(tag.getPosition()).getDownUrl()) != task.getId()) {
                    return null;

                }
                return tag;
            }
        };
    }


    /**
     * Empties a directory but keeps the directory itself. It returns quietly when the path does
     * not exist, leaves a plain file alone because listFiles gives null for it, and stops at the
     * first IOException.
     */
    public static void deleteChildren(File file) throws IOException {
        if (!file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }


    /**
     * A missing file is not an error; an existing one that File.delete cannot remove throws, and
     * directories must already be empty by then.
     */
    public static void deleteFile(File file) throws IOException {
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
            }

        }
    }


    /**
     * Anything that is not an existing regular file is handled as a directory: its contents go
     * first so the empty directory can then be removed.
     */
    private static void delete(File file) throws IOException {
        if (file.isFile() && file.exists()) {
            deleteFile(file);
        } else {
            deleteChildren(file);
            deleteFile(file);
        }
    }


    /**
     * Uses the system display metrics and truncates: at density 1.5, 3 dp is 4.5 and gives 4.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Uses the context's metrics and adds 0.5 before the cast to round: at density 1.5, 3 dp gives
     * 5.
     */
    public static int dpToPxRes(Context c, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()) + 0.5F);
    }

}
