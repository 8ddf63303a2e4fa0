/*
 * Contract for an event pipe: dispatch sends a string to the listeners added through addListener.
 */
package app.event;

public interface EventChannel {

    void dispatch(String data);

    void addListener(EventListener listener);
}
