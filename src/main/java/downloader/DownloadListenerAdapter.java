/*
 * Empty defaults, so a listener overrides only the outcome it cares about.
 */
package downloader;

/** Receives a download's end, on the download's own thread; override what is needed. */
public class DownloadListenerAdapter {
    public void onCompleted(DownloadTask task) {
    }

    public void onError(DownloadTask task, Throwable cause) {
    }
}
