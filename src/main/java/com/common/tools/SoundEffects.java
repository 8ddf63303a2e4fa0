/*
 * Starts one MediaPlayer per call and remembers the latest in a static field so that stop can end
 * it. Earlier players keep playing until they finish on their own.
 */
package com.common.tools;

import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;

/**
 * Plays raw sounds with MediaPlayer while sound is on; stop ends the last one.
 */
public class SoundEffects
{
    public static MediaPlayer last;

    /**
     * Returns the started player, or null when sound is off or the sound cannot be played. The
     * player releases itself when done, unless the caller sets its own completion listener.
     */
    public static MediaPlayer play(int rawId)
    {
        if (!Sound.isEnabled())
        {
            return null;
        }
        // create returns null when the resource cannot be prepared; nothing is then started or
        // remembered.
        MediaPlayer mp = MediaPlayer.create(Utils.getApp(), rawId);
        if (mp != null)
        {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    player.release();
                }
            });
            mp.start();
            // Only the newest player is kept; starting another replaces this reference.
            last = mp;
        }
        return mp;
    }

    public static void playEffect(int rawId)
    {
        // Same as play, with the returned player discarded.
        play(rawId);
    }

    /* Ends the sound last started. */
    public static void stop()
    {
        if (last != null)
        {
            last.release();
            last = null;
        }
    }
}
