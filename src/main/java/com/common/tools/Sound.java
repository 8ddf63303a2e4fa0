package com.common.tools;

import common.res.R;

/**
 * The app's short feedback sounds, one raw sound per type, played while sound is on.
 */
public class Sound
{
    public enum SoundType
    {
        ALARM_1(R.raw.alarm_1),
        BUTTON_CLICK_2(R.raw.button_click_2),
        BUTTON_CLICK_6(R.raw.button_click_6),
        CORRECT_2(R.raw.correct_2),
        WRONG_2(R.raw.wrong_2);

        public final int rawId;

        SoundType(int rawId)
        {
            this.rawId = rawId;
        }
    }

    public static boolean enabled = true;

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void play(SoundType type)
    {
        SoundEffects.play(type.rawId);
    }
}
