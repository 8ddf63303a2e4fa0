/*
 * App-wide sound player that plays keyed effects at half volume, with one stream, using sounds
 * from a DefaultSoundLoader. getInstance builds it on the first call with that call's context;
 * later contexts are ignored.
 */
package app.sound;

import audio.DefaultSoundLoader;
import audio.SoundKey;
import audio.SoundLoader;

import android.content.Context;

public class SoundManager extends BaseSoundPlayer {
    public static SoundManager instance;
    public SoundLoader loader;

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    @Override
    public SoundLoader getLoader() {
        // Created lazily because the base constructor calls getLoader before this class's fields
        // are set. A field initializer would wipe the loader after that call.
        if (loader == null) {
            loader = new DefaultSoundLoader();
        }
        return loader;
    }

    @Override
    public int getMaxStreams() {
        return 1;
    }

    @Override
    public int getDelay() {
        return 0;
    }

    @Override
    public int getPeriod() {
        return 0;
    }

    @Override
    public float getVolume() {
        return 0.5f;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public void playSound(SoundKey key) {
        playSoundEffect(key);
        // loadSoundMap reloads only while soundIds is null, so after a successful load it returns
        // at once.
        loadSoundMap();
    }

    private SoundManager(Context context) {
        super(context);
    }

}
