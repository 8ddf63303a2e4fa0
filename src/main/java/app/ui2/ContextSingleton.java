package app.ui2;

import android.app.Activity;
import android.content.Context;

/**
 * A singleton containing the application context, so no finished activity is kept
 */
public class ContextSingleton
{
    public Context context;

    public static ContextSingleton instance = null;

    /**
     * Only the first call creates the instance; later calls return it and ignore their arguments.
     */
    public static ContextSingleton     getInstance (Activity activity, Integer[] audio)
    {
        if (instance == null)
        {
            instance = new ContextSingleton(activity, audio);
        }

        return (instance);
    }

    /**
     * The audio array is not stored.
     */
    private ContextSingleton(Activity activity, Integer[] audio)
    {
        context = activity.getApplicationContext();
    }
}
