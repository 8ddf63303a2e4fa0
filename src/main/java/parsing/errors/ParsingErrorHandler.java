/*
 * Logs exceptions under the ParsingErrorLogger tag with a fixed text; onErrorWithMessage goes
 * through delegate back to onError, so msg is unused.
 */
package parsing.errors;

import androidx.annotation.NonNull;

public final class ParsingErrorHandler implements ErrorHandler {
    @Override
    public final void onError(@NonNull Exception exception) {
        ErrorHandlerSupport.logParsingError(exception);
    }

    @Override
    public void onErrorWithMessage(@NonNull Exception exception, @NonNull String msg) {
        ErrorHandlerSupport.delegate(this, exception, msg);
    }
}
