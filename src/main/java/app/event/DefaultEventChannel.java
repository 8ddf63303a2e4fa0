/*
 * Forwards each dispatched string to every added listener, in the order they were added.
 */
package app.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultEventChannel implements EventChannel {

    /**
     * The copy-on-write list lets listeners be added while a dispatch is looping; a listener added
     * mid-dispatch is missed by that dispatch.
     */
    public List<EventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void dispatch(String event) {
        if (listeners.isEmpty()) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }
}
