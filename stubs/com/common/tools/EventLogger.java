package com.common.tools;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: an event is only written to the log. */
public class EventLogger {
    public static void logEvent(Context context, String event, String value) {
        Log.d("EventLogger", event + ": " + value);
    }
}
