/*
 * Defines the error callback contract and two shared handlers: one logs parsing failures with
 * fixed text, the other logs each exception's own message.
 */
package parsing.errors;

import androidx.annotation.NonNull;

public interface ErrorHandler {
    ErrorHandler defaultHandler = new ParsingErrorHandler();
    ErrorHandler loggingHandler = new ErrorLogHandler();

    void onError(@NonNull Exception exception);

    void onErrorWithMessage(@NonNull Exception exception, @NonNull String message);
}
