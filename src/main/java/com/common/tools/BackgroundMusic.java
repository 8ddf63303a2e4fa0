/*
 * Wraps one shared MusicPlayer in static calls. play replaces any current track, pause and
 * setActive act on it, and release drops it.
 */
package com.common.tools;

import android.content.Context;

import app.image.MusicPlayer;

/**
 * The looping background music of a game screen: one player at a time, started by play and
 * stopped by release. It plays only while the music setting is on (see MusicPlayer.resume).
 */
public class BackgroundMusic {

    public static MusicPlayer player;

    public static void play(Context context, int resId) {
        // Releasing first keeps at most one track alive: if play is called twice, the first player
        // is freed before the second loads.
        release();
        player = new MusicPlayer();
        player.load(context, resId);
        player.resume();
    }

    public static void pause() {
        if (player != null) player.pause();
    }

    // True resumes the paused music, false keeps it paused.
    public static void setActive(boolean active) {
        if (player == null) return;
        if (active) player.resume();
        else player.pause();
    }

    public static void release() {
        if (player != null) player.release();
        // Cleared so that later pause or setActive calls do nothing until play runs again.
        player = null;
    }
}
