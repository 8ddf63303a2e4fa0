/*
 * Contract for objects that serialize themselves to a JSONObject, possibly throwing JSONException.
 */
package parsing.errors;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    @NonNull
    JSONObject toJson() throws JSONException;
}
