/*
 * Static logging helpers that both handlers call; each writes to the Android log only when its
 * tag's level allows ERROR.
 */
package parsing.errors;

import androidx.annotation.NonNull;

import android.util.Log;

public final class ErrorHandlerSupport {
    // Touches the ErrorHandler constants so they are initialized.
    static {
        ErrorHandler handler = ErrorHandler.defaultHandler;
    }

    /**
     * Uses fixed text, so the log line names the parsing stage and the stack trace carries the
     * detail.
     */
    public static void logParsingError(Exception exception) {
        if (Log.isLoggable("ParsingErrorLogger", Log.ERROR)) {
            Log.e("ParsingErrorLogger", "An error occurred during parsing process", exception);
        }
    }

    public static void logError(Exception exception) {
        if (Log.isLoggable("ErrorLogHandler", Log.ERROR)) {
            Log.e("ErrorLogHandler", exception.getMessage(), exception);
        }
    }

    /**
     * Only the exception reaches handler.onError, so the message argument never gets to the log.
     */
    public static void delegate(ErrorHandler handler, @NonNull Exception e, @NonNull String message) {
        handler.onError(e);
    }
}
