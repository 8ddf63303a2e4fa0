package com.common.tools;

import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;

import app.image.AppConfig;

/**
 * One sound effect at a time from the raw resources: a new one, or stop, ends the one playing.
 * It plays while sounds are switched on in the settings.
 */
public class SoundEffects {
    public static MediaPlayer player;

    public static void play(int resId) {
        stop();
        if (AppConfig.soundEnabled) {
            player = MediaPlayer.create(Utils.getApp(), resId);
            if (player != null) {
                player.start();
            }
        }
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
