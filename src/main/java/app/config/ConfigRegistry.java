/*
 * Gathers shared settings in one object: per-key lists of ParamProvider, a header map, four
 * copy-on-write object lists and an optional CrashFilter. Getters hand back the live collections,
 * so a caller that adds to one changes the registry itself.
 */
package app.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.dq.d.ox_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigRegistry {

    public Map<ox_2, List<ParamProvider>> listenersByKey = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    public final List<Object> sinks = new CopyOnWriteArrayList<>();
    public final List<Object> tasks = new CopyOnWriteArrayList<>();
    public final List<Object> pendingItems = new CopyOnWriteArrayList<>();
    public final List<Object> observers = new CopyOnWriteArrayList<>();
    public CrashFilter crashFilter = null;

    @NonNull
    public List<Object> getTasks() {
        return tasks;
    }

    @Nullable
    public List<ParamProvider> getListenersFor(ox_2 key) {
        // Returns null when no list was stored for the key; nothing in this class puts entries
        // into listenersByKey.
        return listenersByKey.get(key);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeaders(Map<? extends String, ? extends String> headers) {
        // Copies every entry in, and a key that is already present takes the new value.
        this.headers.putAll(headers);
    }

    @NonNull
    public List<Object> getObservers() {
        return observers;
    }

    public void setCrashFilter(CrashFilter filter) {
        crashFilter = filter;
    }

    @Nullable
    public CrashFilter getCrashFilter() {
        return crashFilter;
    }
}
