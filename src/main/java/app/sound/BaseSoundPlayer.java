/*
 * Plays short game sounds from one SoundPool: keyed effects, an ordered list and a set of sounds
 * picked at random on a timer. The constructor calls initSounds, which builds the pool and then
 * swaps the raw resource ids from the subclass's SoundLoader for pool sound ids, in place, in the
 * three collections. As a lifecycle observer it starts a fixed-rate Timer on resume that plays one
 * random sound per tick, and cancels it on pause. Subclasses supply the loader, the enabled flag,
 * timing and volume.
 */
package app.sound;

import audio.SoundKey;
import audio.SoundLoader;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSoundPlayer implements LifecycleObserver {

    public SoundPool soundPool;
    public Context context;
    /**
     * After loading, each value is a pool sound id, not a resource id.
     */
    public Map<SoundKey, Integer> soundIds;
    /**
     * Same in-place conversion as soundIds; the loader's order is kept.
     */
    public ArrayList<Integer> sequenceSoundIds;
    public ArrayList<Integer> randomSoundIds;

    /**
     * Non-null only between a resume that started the timer and the next pause.
     */
    public Timer timer;
    public BaseSoundPlayer.SoundTask randomTask;

    public BaseSoundPlayer(Context context) {
        this.context = context;
        // Runs the subclass's abstract methods before the subclass's constructor body, so those
        // overrides must not rely on state that constructor sets.
        initSounds();
    }

    public abstract SoundLoader getLoader();

    public abstract boolean isEnabled();

    public abstract int getDelay();

    public abstract int getPeriod();

    public abstract float getVolume();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void timerResume() {
        // No timer is started unless random sounds loaded and the player is enabled. Any old timer
        // is cancelled first, so two resumes in a row leave one timer running, not two.
        if (randomSoundIds != null && isEnabled()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            randomTask = new BaseSoundPlayer.SoundTask();
            // Timer rejects a period of zero or less, so getPeriod must return a positive value.
            timer.scheduleAtFixedRate(randomTask, getDelay(), getPeriod());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void timerPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            randomTask = null;
        }
    }

    /**
     * With one stream, at most one sound plays at a time.
     */
    public int getMaxStreams() {
        return 1;
    }

    public final void initSoundPool() {
        createSoundPool();
    }

    public final void createSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(getMaxStreams())
                .build();
    }

    // Plays one of the random sounds, picked anew on every tick
    public class SoundTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer's thread and picks uniformly. An empty list would make nextInt(0)
            // throw.
            final int soundId = randomSoundIds.get(new Random().nextInt(randomSoundIds.size()));

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundPool.play(soundId, getVolume(), getVolume(), 0, 0, 1f);
                }
            });
        }
    }

    public void loadRandomSounds() {
        // Each loader needs a context and runs once: a non-null collection is never reloaded.
        if (getContext()==null) return;
        if (randomSoundIds == null) {
            if (getLoader() != null) {
                randomSoundIds = getLoader().getRandomSoundIds();
                if (randomSoundIds != null) {
                    for (int i = 0; i < randomSoundIds.size(); i++) {
                        // SoundPool.load returns an id at once while decoding goes on in the
                        // background, so a sound played too early may stay silent.
                        randomSoundIds.set(i, loadSound(randomSoundIds.get(i), getContext()));
                    }
                }
            }
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * The pool must exist before the load methods, which all call loadSound.
     */
    public final void initSounds() {
        initSoundPool();
        loadSoundMap();
        loadSequenceSounds();
        loadRandomSounds();
    }

    public void loadSoundMap() {
        if (getContext()==null) return;
        if (soundIds == null) {
            if (getLoader() != null) {
                soundIds = getLoader().getSoundIds();
                if (soundIds != null) {
                    for (Map.Entry<SoundKey, Integer> entry : soundIds.entrySet()) {
                        // setValue writes into the map the loader returned, so that map now holds
                        // pool ids.
                        entry.setValue(loadSound(entry.getValue(), getContext()));
                    }
                }
            }
        }
    }

    public void loadSequenceSounds() {
        if (getContext()== null) return;
        if (sequenceSoundIds == null) {
            if (getLoader() != null) {
                sequenceSoundIds = getLoader().getSequenceSoundIds();
                if (sequenceSoundIds != null) {
                    for (int i = 0; i < sequenceSoundIds.size(); i++) {
                        sequenceSoundIds.set(i, loadSound(sequenceSoundIds.get(i), getContext()));
                    }
                }
            }
        }
    }

    public void playSoundEffect(SoundKey key) {
        if (soundIds != null && isEnabled()) {
            // Without containsKey, get would return null and the unboxing in the next check would
            // throw.
            if (soundIds.containsKey(key)) {
                // Ids of zero or less are skipped.
                if (soundIds.get(key) > 0) {
                    soundPool.play(soundIds.get(key), getVolume(), getVolume(), 0, 0, 1f);
                }
            }
        }
    }

    // Loads a raw resource into the pool and returns the pool's sound id
    public final int loadSound(Integer soundResId, Context context) {
        return soundPool.load(context, soundResId, 1);
    }

}
