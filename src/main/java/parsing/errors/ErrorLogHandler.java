/*
 * Logs each exception under the ErrorLogHandler tag, using the exception's message as the log
 * text.
 */
package parsing.errors;

import androidx.annotation.NonNull;

public final class ErrorLogHandler implements ErrorHandler {
    @Override
    public final void onError(@NonNull Exception exception) {
        ErrorHandlerSupport.logError(exception);
    }

    /**
     * Goes through delegate, which ends in onError, so msg is not logged.
     */
    @Override
    public void onErrorWithMessage(@NonNull Exception exception, @NonNull String msg) {
        ErrorHandlerSupport.delegate(this, exception, msg);
    }
}
