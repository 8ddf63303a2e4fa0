package app.logging.queue;

import java.util.Queue;

import app.logging.api.ScreenUtils;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.SubstituteLogger;

/**
 * A logger which records each log call as a {@link LogEvent} in a queue
 * instead of writing it out.
 */
public class QueueingLogger implements ScreenUtils {
	public String name;
	public SubstituteLogger logger;
	public Queue<LogEvent> events;
	
	/**
	 * Everything this logger records goes to the given queue; nothing is written out here.
	 */
	public QueueingLogger(SubstituteLogger logger, Queue<LogEvent> events) {
		this.logger=logger;
		// The name is read from the logger once, so every event from this logger carries this
		// same value.
		this.name=logger.getName();
		this.events=events;
	}
	
	/**
	 * Time and thread name are taken on the calling thread at call time. The message, arguments
	 * and throwable are stored as given, unformatted.
	 */
	public final void enqueue(Level level, Marker marker, String message,
			Object[] args, Throwable throwable) {
		LogEvent event= new LogEvent();
		event.setTimestamp(System.currentTimeMillis());
		event.setLevel(level);
		event.setLogger(logger);
		event.setLoggerName(name);
		event.setMessage(message);
		event.setArguments(args);
		event.setThrowable(throwable);
		event.setThreadName(Thread.currentThread().getName());
		// Queue.add throws IllegalStateException if a bounded queue is full, so the log call
		// itself fails.
		events.add(event);
	}
	
	@Override public void error(String msg) {
		log(Level.ERROR, msg, null, null);
	}

	@Override public void warn(String msg) {
		log(Level.WARN, msg, null, null);
	}

	@Override public void error(String msg, Throwable t) {
		log(Level.ERROR, msg, null, t);
	}

	@Override public void warn(String format, Object arg) {
		// A null argument becomes a one-element array holding null, not a null array.
		log(Level.WARN, format, new Object[] {arg}, null);
	}

	@Override public void warn(String format, Object arg1, Object arg2) {
		log(Level.WARN, format, new Object[] {arg1, arg2}, null);
	}

	public final void log(Level level, String message, Object[] args, Throwable cause) {
		enqueue(level, null, message, args, cause);
	}

	@Override
	public void debug(String msg) {
		log(Level.DEBUG, msg, null, null);
	}

	@Override
	public void info(String msg) {
		log(Level.INFO, msg, null, null);
	}
}
