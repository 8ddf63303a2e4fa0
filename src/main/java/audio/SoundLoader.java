/*
 * Sound loaders implement these three getters; each implementation decides which lists it
 * supplies.
 */
package audio;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hands a sound player the raw resource ids it loads; a null list loads nothing.
 */
public interface SoundLoader {

    Map<SoundKey, Integer> getSoundIds();

    ArrayList<Integer> getSequenceSoundIds();

    ArrayList<Integer> getRandomSoundIds();
}
