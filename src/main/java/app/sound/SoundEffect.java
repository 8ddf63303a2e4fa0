/*
 * Names the game's sound effects as keys for looking up loaded sounds.
 */
package app.sound;

import audio.SoundKey;

public enum SoundEffect implements SoundKey {

    CLICK,
    WIN,
    TWEET,
    COLOR_WIN,

}
