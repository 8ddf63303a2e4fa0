package prefs;

import android.content.Context;

/**
 * The stored score: one int under a key of a named preferences file.
 */
public class PreferenceStore {

    public String name;
    public String key;

    public PreferenceStore(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public int getScore(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
