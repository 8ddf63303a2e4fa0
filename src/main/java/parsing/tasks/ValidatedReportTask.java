/*
 * Reports a payload only when it differs from the JSON the host currently stores. The comparison
 * and the update of the host's JSON happen in doInBackground; when the payload is new, its text is
 * published to every matching session as an updated payload.
 */
package parsing.tasks;

import android.text.TextUtils;

import java.util.HashSet;

import measurement.OmidBootstrapper;

import registry.SessionRegistry;

import app.cylalix.session.NativeAdSession;

import org.json.JSONObject;

public class ValidatedReportTask extends PayloadTask {
    public ValidatedReportTask(JsonHolder host, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(host, eventNames, payload, timestamp);
    }

    @Override
    public void onPostExecute(String result) {
        // The null result from the unchanged case skips publishing, while super still notifies the
        // listener.
        if (!TextUtils.isEmpty(result)) {
            report(result);
        }
        super.onPostExecute(result);
    }

    @Override
    public String doInBackground(Object... params) {
        // Nothing to report when the payload matches the stored one.
        if (OmidBootstrapper.isSameJson(this.payload, this.host.getJson())) {
            return null;
        }
        // Storing the payload here means a later task with equal content finds it already stored
        // and publishes nothing.
        this.host.setJson(this.payload);
        return this.payload.toString();
    }

    public final void report(String json) {
        SessionRegistry registry = SessionRegistry.getInstance();
        if (registry != null) {
            for (NativeAdSession adSession : registry.getSessions()) {
                if (this.eventNames.contains(adSession.getName())) {
                    adSession.getPublisher().publishUpdatedPayload(json, this.timestamp);
                }
            }
        }
    }
}
