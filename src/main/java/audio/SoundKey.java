package audio;

/**
 * Marks a key of a sound loader's map.
 */
public interface SoundKey {
}
