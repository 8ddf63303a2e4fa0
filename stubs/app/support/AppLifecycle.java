package app.support;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics session hook that screens call on resume: it only logs. */
public class AppLifecycle {
    public static void onResume(Context context) {
        Log.d("AppLifecycle", "resumed " + context.getPackageName());
    }
}
