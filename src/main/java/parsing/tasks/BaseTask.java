package parsing.tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Produces a String off the main thread, then notifies its listener from onPostExecute.
 */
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

    public BaseTask(JsonHolder host2) {
        this.host = host2;
    }

    @Override
    public void onPostExecute(String result) {
        // With no listener set, the task finishes without notifying anyone.
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            taskListener.onTaskFinished(this);
        }
    }

    public void execute(ThreadPoolExecutor executor) {
        // Uses the given executor instead of AsyncTask's default one, and passes no arguments.
        executeOnExecutor(executor, new Object[0]);
    }

    public void setListener(TaskListener listener2) {
        this.listener = listener2;
    }
}
