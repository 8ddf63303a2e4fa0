package parsing.errors;

import androidx.annotation.NonNull;

import logging.DebugLog;
import logging.FailureReporter;

public final class ErrorHandlerSupport {
    // Touches the ErrorHandler constants so they are initialized.
    static {
        ErrorHandler handler = ErrorHandler.defaultHandler;
    }

    public static void logParsingError(Exception exception) {
        // When the debug log is disabled the error is not recorded anywhere.
        if (DebugLog.isEnabled()) {
            DebugLog.error("ParsingErrorLogger", "An error occurred during parsing process", exception);
        }
    }

    public static void logError(Exception exception) {
        if (FailureReporter.isEnabled()) {
            // getMessage is null for exceptions built without a message.
            FailureReporter.fail(exception.getMessage(), exception);
        }
    }

    /**
     * The message is ignored; the handler receives only the exception.
     */
    public static void delegate(ErrorHandler handler, @NonNull Exception e, @NonNull String message) {
        handler.onError(e);
    }
}
