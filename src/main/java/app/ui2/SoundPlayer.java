package app.ui2;

import core.resources.R;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.common.tools.Sound;
import com.common.tools.SoundEffects;

/**
 * All the sound related stuff
 */
public class SoundPlayer
{
    /**
     * Used by MediaPlayer.create to load sound resources.
     */
    public Context context;

    /**
     * Constructor
     * @param parent The parent activity
     * @param cs The context singleton
     */
    public          SoundPlayer(Activity parent, ContextSingleton cs)
    {
        // The context singleton is not stored.
        context = parent;
    }

    /**
     * Get the length of the sound in milliseconds.
     * @param ref The reference of the sound asset
     * @return The length in milli of the sound
     */
    public long     getSoundDuration(Integer ref)
    {
        //  No sound if ref is empty
        if (ref == 0)
        {
            return (0);
        }
        else
        {
            //    Get media player for sound, if there is one.
            MediaPlayer mp;
            long        ms;
            // create returns null when the resource cannot be played; that case is reported as 0
            // ms.
            mp = MediaPlayer.create(context, ref);

            if (mp == null)
            {
                return (0);
            }
            else
            {
                ms = mp.getDuration();
                // The player exists only to read the duration, so it is released at once.
                mp.release();
                return (ms);
            }
        }
    }

    /**
     * Play some sounds one by one and with a pause in milliseconds between two successive sounds
     * @param sounds The audio resource references to play
     * @param pauseInMs The pause between 2 successive sounds in ms
     */
    public void     playSequence(final Integer[] sounds, final long pauseInMs)
    {
        // Checked here and again inside the task, since sound may be turned off before the posted
        // task runs.
        if (Sound.isEnabled() == false)
        {
            return;
        }

        // Plays the first sound, then calls playSequence on the rest. With sounds A, B, C and a
        // 500 ms pause: A, end of A, 500 ms, B, end of B, 500 ms, C.
        final Runnable main_task = new Runnable()
        {
            public void run()
            {
                if (sounds.length == 0)
                {
                    return;
                }

                if (Sound.isEnabled() == false)
                {
                    return;
                }

                // Only the first sound starts now; the rest wait for its completion.
                final MediaPlayer mp = com.common.tools.SoundEffects.play(sounds[0]);

                //   If there is only one more sound, no need to continue.
                if (sounds.length == 1)
                {
                    return;
                }

                //   Extract a shorter sequence for the next steps.
                final Integer[] next = new Integer[sounds.length - 1];

                //    Generate a smaller array.
                for (int i = 1; i < sounds.length; i++)
                {
                    next [i - 1] = sounds  [i];
                }

                // Without a player there is no completion event, so the rest starts at once,
                // without the pause.
                if (mp != null)
                {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            if (mp != null)
                            {
                                //   Release the sound.
                                mp.release();

                                //   Do the same with the remaining sounds.
                                final Handler handler = new Handler();

                                final Runnable task = new Runnable()
                                {
                                    public void run()
                                    {
                                        playSequence(next, pauseInMs);
                                    }
                                };
                                handler.postDelayed(task, pauseInMs);
                            }
                        }
                    });

                }
                else
                {
                    playSequence(next, pauseInMs);
                }
            }
        };

        // A Handler built with no argument uses the current thread's looper, so playSequence must
        // be called from a thread that has one, such as the main thread.
        final Handler handler = new Handler();

        // The first sound starts on a later turn of the looper, not during this call.
        handler.post(main_task);
    }

    /**
     * Play an applause sound
     */
    public void     playApplause()
    {
        // Posting defers the sound to a later turn of the current thread's looper.
        final Handler handler = new Handler();
        final Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                SoundEffects.play(R.raw.applause1);
            }
        };
        handler.post(task);
    }

    /**
     * Play the congratulation sound
     */
    public void     playCongrats()
    {
        // Played directly, without posting to a handler.
        SoundEffects.playEffect(R.raw.congrats);
    }
}
