/*
 * Receives each string that a channel dispatches to it.
 */
package app.event;

/**
 * 事件监听
 */
public interface EventListener {

    void onEvent(String message);
}
