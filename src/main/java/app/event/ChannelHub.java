/*
 * Maps names to EventChannel objects and creates a DefaultEventChannel the first time a name is
 * requested. Both methods are synchronized, so each lookup and its insert happen as one step.
 */
package app.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 通道管理
 */
public class ChannelHub {

    public volatile Map<String, EventChannel> channels = new HashMap<>();

    public synchronized EventChannel getChannel(String name) {

        EventChannel channel;
        if (channels.containsKey(name)) {
            if ((channel = channels.get(name)) != null) {
                return channel;
            }
        }
        channel = new DefaultEventChannel();
        channels.put(name, channel);
        return channel;
    }

    public synchronized void registerChannel(String name, EventChannel channel) {
        // A name already bound to a non-null channel keeps it; registering only fills a missing or
        // null slot.
        if (channels.containsKey(name)) {
            if (channels.get(name) != null) {
                return;
            }
        }
        channels.put(name, channel);
    }
}
