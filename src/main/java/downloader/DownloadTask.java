/*
 * Streams an HTTP response into a file on a new thread and reports success or any failure to the
 * listener from that thread. It unregisters from DownloadManager when done. setPath must be called
 * before start; a null path fails inside run and reaches onError.
 */
package downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP download of url to path, run on its own thread by start(). */
public class DownloadTask implements Runnable {
    private final String url;
    private String path;
    /**
     * Defaults to the no-op adapter, so run never needs a null check.
     */
    private DownloadListenerAdapter listener = new DownloadListenerAdapter();
    /**
     * Volatile, so the download thread sees a cancel set from another thread.
     */
    private volatile boolean cancelled;

    DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setListener(DownloadListenerAdapter listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        DownloadManager.getInstance().add(this);
        new Thread(this).start();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 ends as an error before the file is opened.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File file = new File(path);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read of up to 8192 bytes, so a cancel stops the copy
                    // within one chunk and reaches onError as an InterruptedIOException.
                    if (cancelled) {
                        throw new InterruptedIOException("cancelled " + url);
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                // Runs before any listener call, whether the copy succeeded or not.
                connection.disconnect();
            }
            listener.onCompleted(this);
        } catch (Exception e) {
            listener.onError(this, e);
        } finally {
            // Runs after either listener call, so a finished or failed task is always dropped from
            // the running list.
            DownloadManager.getInstance().remove(this);
        }
    }
}
