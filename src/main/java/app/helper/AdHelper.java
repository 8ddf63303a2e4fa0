/*
 * Keeps one SoundPool for the helper's lifetime and a map from raw resource to loaded sound, so a
 * resource is loaded once and then replayed by its stored id. init builds the pool, playSound
 * loads or plays, stopAll pauses streams, and release drops the pool until init is called again.
 */
package app.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import app.image.AppConfig;
import app.kids.R;

import java.util.HashMap;

/**
 * The app's sound effects: each raw sound is loaded into one SoundPool on its first play and
 * plays while the sound switch (AppConfig.soundEnabled) is on. trackClick belongs to the ad
 * glue and counts nothing here.
 */
public class AdHelper {
    private final Context context;
    /**
     * An entry is added when loading starts, so a later request plays the stored id instead of
     * loading the resource again.
     */
    private final HashMap<Integer, Integer> soundIds = new HashMap<>();
    private SoundPool soundPool;

    public AdHelper(Context context) {
        // The application context outlives any Activity, so the helper does not hold a screen
        // alive.
        this.context = context.getApplicationContext();
        init();
    }

    public void init() {
        // Calling init again is harmless; after release it builds a new pool and clears the map,
        // since old ids belonged to the released pool.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            // A sound plays as soon as its first load completes.
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                // Status 0 means the load succeeded; this is how the first request for a resource
                // gets heard.
                if (status == 0) {
                    pool.play(soundId, 1, 1, 1, 0, 1);
                }
            });
            soundIds.clear();
        }
    }

    public void playSound(int resId) {
        if (!AppConfig.soundEnabled || soundPool == null) {
            return;
        }
        Integer soundId = soundIds.get(resId);
        if (soundId == null) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public void playTapSound() {
        playSound(R.raw.click);
    }

    public void stopAll() {
        if (soundPool != null) {
            // autoPause pauses playing streams but keeps loaded sounds, so later plays need no
            // reload.
            soundPool.autoPause();
        }
    }

    public void trackClick() {
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // With the pool null, playSound and stopAll do nothing until init runs again.
            soundPool = null;
        }
    }
}
