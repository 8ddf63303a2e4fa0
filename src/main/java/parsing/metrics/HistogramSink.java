/*
 * Receives histogram samples with a value, range bounds, time unit and bucket count; the
 * deprecated variant takes the bucket count as a long.
 */
package parsing.metrics;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public interface HistogramSink {
    void record(@NonNull String name, long value, long min, long max, @NonNull TimeUnit unit, int bucketCount);

    @Deprecated
    void recordLegacy(@NonNull String name, long value, long min, long max, @NonNull TimeUnit unit, long bucketCount);
}
