/*
 * Serializes its payload off the main thread, then on completion publishes the text to every
 * registered session whose name is in eventNames, stamped with the task's timestamp.
 */
package parsing.tasks;

import java.util.HashSet;

import registry.SessionRegistry;

import app.cylalix.session.NativeAdSession;

import org.json.JSONObject;

public class ReportTask extends PayloadTask {
    public ReportTask(JsonHolder host, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(host, eventNames, payload, timestamp);
    }

    @Override
    public void onPostExecute(String result) {
        // Publishing comes before super, so a waiting queue starts the next task only after this
        // one has published.
        report(result);
        super.onPostExecute(result);
    }

    @Override
    public String doInBackground(Object... params) {
        return this.payload.toString();
    }

    public final void report(String json) {
        SessionRegistry registry = SessionRegistry.getInstance();
        // With no registry instance nothing is published, yet the listener is still notified.
        if (registry != null) {
            for (NativeAdSession adSession : registry.getSessions()) {
                if (this.eventNames.contains(adSession.getName())) {
                    adSession.getPublisher().publishPayload(json, this.timestamp);
                }
            }
        }
    }
}
