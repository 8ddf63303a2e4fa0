/*
 * Records durations into a histogram sink after converting them to milliseconds.
 */
package parsing.metrics;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class TimedReporter {
    @NonNull
    public final HistogramSink sink;

    public TimedReporter(@NonNull HistogramSink sink) {
        this.sink = sink;
    }

    /**
     * Range is fixed at 1 to 10000 ms with 50 buckets; e.g. value 3 in SECONDS is sent as 3000.
     */
    public void report(@NonNull String name, long value, @NonNull TimeUnit timeUnit) {
        this.sink.record(name, timeUnit.toMillis(value), 1L, 10000L, TimeUnit.MILLISECONDS, 50);
    }
}
