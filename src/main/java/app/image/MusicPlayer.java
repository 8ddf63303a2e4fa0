package app.image;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayer {

    public MediaPlayer player;

    /**
     * If create fails, the exception is swallowed and player may stay null, which is why every
     * other method checks it.
     */
    public void load(Context context, int resId) {
        try {
            this.player = MediaPlayer.create(context, resId);
            this.player.setLooping(true);
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
    }

    public void resume() {
        // Starts only while AppConfig.musicEnabled is true, so music switched off stays silent on
        // resume.
        if (this.player != null && !this.player.isPlaying() && AppConfig.musicEnabled) {
            this.player.start();
        }
    }

    public void pause() {
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }

    public void release() {
        if (this.player != null) {
            this.player.release();
        }
    }
}
