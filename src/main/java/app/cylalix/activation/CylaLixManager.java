package app.cylalix.activation;

import android.content.Context;

/**
 * 静态管理类，對外提供 CYLALIX 的激活接口
 * Static management class that provides access to CYLALIX library activation
 */
public final class CylaLixManager {

    public static CylaLixActivator activator = new CylaLixActivator();

    private CylaLixManager() {
    }

    public static void activate(Context context) {
        // A null context fails here with NullPointerException, before the activator's own null
        // check runs.
        activator.activate(context.getApplicationContext());
    }

    public static boolean isActive() {
        return activator.isActive();
    }
}
