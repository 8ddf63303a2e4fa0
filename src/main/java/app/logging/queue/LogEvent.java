/*
 * Holds one recorded log call as a mutable record whose fields are public. QueueingLogger.enqueue
 * creates one per call, fills every field through the setters, and adds it to the shared queue.
 */
package app.logging.queue;

import org.slf4j.event.Level;
import org.slf4j.helpers.SubstituteLogger;

public class LogEvent implements LogSource {
	/**
	 * Milliseconds since the epoch, as taken from System.currentTimeMillis when the event is
	 * queued.
	 */
	public long timestamp;
	public Level level;
	public SubstituteLogger logger;
	public String loggerName;
	public String message;
	public Throwable throwable;
	/**
	 * Null when the call had no format arguments; the array is stored as passed.
	 */
	public Object[] arguments;
	public String threadName;
	
	public void setTimestamp(long timestamp) {
		this.timestamp=timestamp;
	}
	
	public SubstituteLogger getLogger() {
		return logger;
	}

	public void setArguments(Object[] arguments) {
		this.arguments=arguments;
	}	

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setLogger(SubstituteLogger logger) {
		this.logger=logger;
	}

	public void setMessage(String message) {
		this.message=message;
	}

	public void setLoggerName(String name) {
		this.loggerName=name;
	}

	public void setThreadName(String name) {
		this.threadName=name;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable=throwable;
	}
}
