package app.cylalix.activation;

import app.cylalix.activation.DisplayDensityProvider;
import app.cylalix.activation.OmidServiceLoader;
import app.cylalix.activation.OmidSessionRegistry;

import android.content.Context;

import util.OmidBootstrapper;
import util.Validator;

/**
 * CYLALIX 激活類別，只會激活一次，之後的調用不會再執行。
 * Activates CYLALIX once; later calls have no effect.
 */
public class CylaLixActivator {

    public boolean active;

    /**
     * Activates CYLALIX library
     *
     * @param applicationContext Application context
     */
    public void activate(Context applicationContext) {
        // The null check runs before the active check, so a null context throws even after
        // activation.
        checkContext(applicationContext);

        // 若有啟動 CylaLixActivator 則return
        if (isActive()) {
            return;
        }

        // The flag is set before the init calls. If one of them throws, later calls still return
        // early and the remaining steps never run.
        setActive(true);

        // 激活各個類别
        DisplayDensityProvider.getInstance().init(applicationContext);
        OmidSessionRegistry.getInstance().init(applicationContext);
        OmidBootstrapper.init(applicationContext);
        OmidServiceLoader.getInstance().init(applicationContext);

    }


    /**
     * Returns active state
     *
     * @return active state of CYLALIX
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public final void checkContext(Context context) {
        Validator.checkNotNull(context, "Application Context cannot be null");
    }
}
