/*
 * Pairs a message with the wall-clock time, in milliseconds, at which create built the object.
 */
package app.log;

public class TimestampedLog {
    public String message;
    public long timestamp;

    public static TimestampedLog create(String message) {
        TimestampedLog log = new TimestampedLog();
        log.message = message;
        log.timestamp = System.currentTimeMillis();
        return log;
    }
}
