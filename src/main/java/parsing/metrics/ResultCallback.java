/*
 * Receives a holder of a payload; annotated as callable from any thread.
 */
package parsing.metrics;

import androidx.annotation.AnyThread;

import model.Payload;

import common.Holder;

public interface ResultCallback {
    @AnyThread
    void onResult(Holder<Payload> holder);
}
