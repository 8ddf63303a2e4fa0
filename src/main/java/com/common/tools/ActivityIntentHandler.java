/*
 * Lets fragments pass the intents they build up to their host activity.
 */
package com.common.tools;

import android.content.Intent;

/** A host activity that starts the intents its fragments build for it. */
public interface ActivityIntentHandler {
    void handleIntent(Intent intent);
}
