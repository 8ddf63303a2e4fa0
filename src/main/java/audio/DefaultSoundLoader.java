/*
 * Builds the id map fresh on every call. The null lists tell the player to load no sequence or
 * random sounds.
 */
package audio;

import app.audio.R;
import app.sound.SoundEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The effects of the number game: one raw sound per SoundEffect, no sequence and no random sounds.
 */
public class DefaultSoundLoader implements SoundLoader {

    @Override
    public Map<SoundKey, Integer> getSoundIds() {
        // A new map each call, so a caller may change it without affecting later calls.
        Map<SoundKey, Integer> ids = new HashMap<>();
        // The SoundEffect constants serve as the SoundKey keys.
        ids.put(SoundEffect.CLICK, R.raw.click);
        ids.put(SoundEffect.WIN, R.raw.win);
        ids.put(SoundEffect.TWEET, R.raw.tweet);
        ids.put(SoundEffect.COLOR_WIN, R.raw.colorwin);
        return ids;
    }

    @Override
    public ArrayList<Integer> getSequenceSoundIds() {
        return null;
    }

    @Override
    public ArrayList<Integer> getRandomSoundIds() {
        return null;
    }
}
