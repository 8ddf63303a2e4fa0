/*
 * Clears the host's stored JSON on the background thread and returns no result.
 */
package parsing.tasks;

public class EmptyTask extends BaseTask {
    public EmptyTask(JsonHolder host) {
        super(host);
    }

    @Override
    public String doInBackground(Object... params) {
        this.host.setJson(null);
        return null;
    }
}
