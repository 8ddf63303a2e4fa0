/*
 * Stand-in for the ad helper of the ad SDK, which is not rebuilt here: it shows no ad.
 */
package app.ads;

import android.content.Context;

public class AdHelper {
    public Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    public void showAd() {
    }
}
