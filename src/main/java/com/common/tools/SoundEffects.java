package com.common.tools;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays raw sounds with MediaPlayer while sound is on; stop ends the last one. init gives it the
 * app's context.
 */
public class SoundEffects
{
    public static Context context;
    public static MediaPlayer last;

    public static void init(Context c)
    {
        context = c.getApplicationContext();
    }

    /**
     * Returns the started player, or null when sound is off or the sound cannot be played. The
     * player releases itself when done, unless the caller sets its own completion listener.
     */
    public static MediaPlayer play(int rawId)
    {
        if (context == null || !Sound.isEnabled())
        {
            return null;
        }
        MediaPlayer mp = MediaPlayer.create(context, rawId);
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
            last = mp;
        }
        return mp;
    }

    public static void playEffect(int rawId)
    {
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
