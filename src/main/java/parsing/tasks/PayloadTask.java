/*
 * Base for tasks that carry a payload, a timestamp and the set of session names it should reach.
 */
package parsing.tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class PayloadTask extends BaseTask {
    public final HashSet<String> eventNames;
    public final JSONObject payload;
    public final long timestamp;

    public PayloadTask(JsonHolder host, HashSet<String> eventNames, JSONObject payload, long timestamp) {
        super(host);
        // Copies the set so later changes to the caller's set do not change which sessions this
        // task targets.
        this.eventNames = new HashSet<>(eventNames);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
