package app.image2;

import android.content.Context;

/**
 * Stand-in for the ad loader of the number game: it loads and shows no ads.
 */
public class AdLoader {

    public static AdLoader instance;

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void load() {
    }
}
