/*
 * Exposes a stream of parsing events plus four boolean status flags.
 */
package parsing.metrics;

import streams.ValueStream;

public interface ParsingState {
    ValueStream<ParsingEvent> getEvents();

    boolean isEnabled();

    boolean isFinished();

    boolean isSampled();

    boolean isTracking();
}
