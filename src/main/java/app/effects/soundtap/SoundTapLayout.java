/*
 * Shows a randomly chosen icon wherever the user touches or drags, fading it upward and then
 * removing it, while cycling through a list of sounds. onTouchEvent spawns an icon on touch down,
 * and again each time the finger gets at least iconSize pixels from the last spawn point; a short
 * tap with little movement also calls performClick. Each spawned icon can play the next sound,
 * with one MediaPlayer slot kept per sound index. setIcons and setSounds fill the lists that
 * applyRandomIcon and playNextSound read, and the players are released on detach.
 */
package app.effects.soundtap;

import android.animation.Animator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.tools.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SoundTapLayout extends RelativeLayout {

    //当前音效的资源资源id
    public List<Integer> soundResIds, iconResIds;
    //当前已经播放到第几个音效音频
    public int soundIndex;
    //音频资源缓存
    public List<MediaPlayer> players;

    /**
     * The last spawn point, not only the down point: the move branch moves it to each newly
     * spawned icon.
     */
    public float touchDownX;
    public float touchDownY;

    /**
     * Down time in milliseconds, used only to tell a tap from a drag on ACTION_UP.
     */
    public long touchDownTime;

    /**
     * Width and height of each icon in pixels, and also the drag distance needed between two
     * spawns.
     */
    public int iconSize = 100;

    public SoundTapLayout(Context context) {
        super(context);
    }

    public SoundTapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SoundTapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Music stream volume as a fraction, e.g. 7 of 15 gives about 0.47; falls back to 0.5 when no
     * AudioManager is available.
     */
    private float getSystemMusicVolumeRate() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0.5f;
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (float) currentVolume / max;
    }

    public final void spawnIcon(float x, float y) {
        final ImageView icon = new ImageView(getContext());
        icon.setX(x);
        icon.setY(y);
        addView(icon, new LayoutParams(iconSize, iconSize));
        applyRandomIcon(icon);
        if (DeviceUtil.isSoundEnabled()) {
            playNextSound();
        }
        // Fades to transparent over 1000 ms while rising by half the layout height, then removes
        // the view so spent icons do not pile up in the layout.
        icon.animate()
                .alpha(0f).translationY(-(getHeight() / 2)).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(icon);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    public final void playNextSound() {
        if (soundResIds == null || soundResIds.isEmpty()) {
            return;
        }

        // 如果到了最后一个音频，从头开始播
        if (soundIndex < 0 || soundIndex >= soundResIds.size()) {
            soundIndex = 0;
        }
        MediaPlayer player;
        int currentResId = soundResIds.get(soundIndex);
        if (players == null) {
            players = new ArrayList<>();
        }
        // On the first pass from index 0, each call appends one player; once every sound has a
        // slot, the old player is released and a fresh one created, so the sound starts again from
        // its beginning.
        if (players.size() < soundResIds.size()) {
            player = MediaPlayer.create(getContext(), currentResId);
            players.add(player);
        } else {
            player = players.get(soundIndex);
            player.release();
            player = MediaPlayer.create(getContext(), currentResId);
            players.set(soundIndex, player);
        }
        // Plays at half the system ratio, e.g. volume 10 of 15 gives about 0.33 per channel.
        float volume = getSystemMusicVolumeRate() / 2;
        player.setVolume(volume, volume);
        player.start();
        soundIndex++;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the cached players; playNextSound creates them again.
        if (players != null) {
            for (MediaPlayer player : players) {
                player.release();
            }
            players = null;
        }
    }

    public final void applyRandomIcon(ImageView iconView) {
        if (iconView != null && iconResIds != null && !iconResIds.isEmpty()) {
            // Picks uniformly from the list, so the same icon can come up twice in a row.
            int randomIndex = new Random().nextInt(iconResIds.size());
            iconView.setImageResource(iconResIds.get(randomIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                return true;
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                spawnIcon(touchDownX, touchDownY);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is under 250 ms and under 40 px in both axes; anything else falls through
                // to the move check, so a release far enough away spawns one last icon.
                if (System.currentTimeMillis() - touchDownTime < 250
                        && Math.abs(event.getX() - touchDownX) < 40
                        && Math.abs(event.getY() - touchDownY) < 40) {
                    performClick();
                    return true;
                }
                // 非点击事件，和 ACTION_MOVE 做相同处理
            case MotionEvent.ACTION_MOVE:
                // E.g. iconSize 100, last spawn at (50,50), finger at (160,70): dx is 110, which
                // is at least 100, so an icon spawns at (160,70) and that becomes the new
                // reference.
                if (Math.abs(event.getX() - touchDownX) >= iconSize || Math.abs(event.getY() - touchDownY) >= iconSize) {
                    // 超过阈值后生成图标
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    spawnIcon(touchDownX, touchDownY);
                }
                return true;
        }

        // Other actions are consumed too, so the layout keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Non-positive values are ignored; a new size only affects icons spawned later and the drag
     * spacing.
     */
    public void setIconLength(int iconLength) {
        if (iconLength > 0) {
            this.iconSize = iconLength;
        }
    }

    /**
     * Replaces the contents with a copy of the given entries; null leaves the list empty.
     */
    public void setIcons(List<Integer> icons) {
        if (iconResIds == null) {
            iconResIds = new ArrayList<>();
        }
        iconResIds.clear();
        if (icons != null) {
            iconResIds.addAll(icons);
        }
    }

    /**
     * Replaces the sounds in the same way; the players list and soundIndex are kept as they are.
     */
    public void setSounds(List<Integer> sounds) {
        if (soundResIds == null) {
            soundResIds = new ArrayList<>();
        }
        soundResIds.clear();
        if (sounds != null) {
            soundResIds.addAll(sounds);
        }
    }


}
