/*
 * Thin wrapper over SharedPreferences in private mode. saveInt and loadInt use the file and key
 * given to the constructor. The music and sound flags use their own fixed files and keys, whatever
 * the instance was built with.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public String prefsName;
    public String prefsKey;

    public PrefsStore(String prefsName, String prefsKey) {
        this.prefsName = prefsName;
        this.prefsKey = prefsKey;
    }

    public void saveInt(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(this.prefsKey, value);
        // apply writes to disk in the background, so the call returns before the value is stored;
        // reads in the same process see the new value at once.
        editor.apply();
    }

    public int loadInt(Context context) {
        // Returns 0 when nothing has been saved yet.
        return context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getInt(this.prefsKey, 0);
    }

    public boolean isMusicEnabled(Context context) {
        // Both flags default to true when they were never set.
        return context.getSharedPreferences("name_music", Context.MODE_PRIVATE).getBoolean("key_music", true);
    }

    public boolean isSoundEnabled(Context context) {
        return context.getSharedPreferences("name_sound", Context.MODE_PRIVATE).getBoolean("key_sound", true);
    }

    public void setMusicEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_music", Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_music", enabled);
        editor.apply();
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("name_sound", Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_sound", enabled);
        editor.apply();
    }
}
