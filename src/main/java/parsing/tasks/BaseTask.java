/*
 * Base for background jobs that read or replace a JSON object held by a host and tell one listener
 * when they finish. Subclasses supply doInBackground; onPostExecute, which AsyncTask runs on the
 * main thread, notifies the listener.
 */
package parsing.tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask<Object, Void, String> {
    public final JsonHolder host;
    public TaskListener listener;

    public interface JsonHolder {
        JSONObject getJson();

        void setJson(JSONObject json);
    }

    public interface TaskListener {
        void onTaskFinished(BaseTask task);
    }

    public BaseTask(JsonHolder host) {
        this.host = host;
    }

    @Override
    public void onPostExecute(String result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(this);
        }
    }

    /**
     * Runs on the given executor with no parameters instead of AsyncTask's default executor.
     */
    public void execute(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
