/*
 * Static bridge that calls a sink's deprecated recordLegacy, widening the int bucket count to the
 * long parameter it expects.
 */
package parsing.metrics;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public final class HistogramSinks {
    public static void recordLegacy(HistogramSink histogramSink, @NonNull String name, long value, long min, long max, @NonNull TimeUnit unit, int bucketCount) {
        histogramSink.recordLegacy(name, value, min, max, unit, bucketCount);
    }
}
