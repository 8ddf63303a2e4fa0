package com.common.tools;

import android.content.Context;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

import app.image.AppConfig;

/**
 * Short sounds by name: each type plays the raw resource of its name in lower case (CLICK plays
 * raw/click), while sounds are switched on in the settings.
 */
public class Sound {

    public enum SoundType {
        ALARM_1, BUTTON_CLICK_2, BUTTON_CLICK_6, CAMERA_CLICK_1, CLICK, CORRECT_2, DRAWER, DRAWER_CLOSE, SELECT, WRONG_2
    }

    public static boolean isEnabled() {
        return AppConfig.soundEnabled;
    }

    public static void play(SoundType type) {
        if (!isEnabled()) {
            return;
        }
        Context context = Utils.getApp();
        int resId = context.getResources().getIdentifier(type.name().toLowerCase(Locale.ROOT), "raw", context.getPackageName());
        MediaPlayer player = resId == 0 ? null : MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
