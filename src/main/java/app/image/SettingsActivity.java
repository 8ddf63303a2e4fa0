/*
 * Settings screen that toggles background music and click sounds and offers share and more-apps
 * buttons. onCreate builds the views and loads both stored flags into the switches and into
 * AppConfig. Each switch click then writes the new state to AppConfig and, through PrefsStore, to
 * SharedPreferences. A click sound plays on each tap while sound is on, and closing skips the exit
 * animation.
 */
package app.image;

import coloring.core.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.common.tools.CommonUtils;
import com.common.tools.ImagePool;
import com.common.tools.Membership;
import com.common.tools.TagStore;

import app.helper.AdHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    public ToggleButton musicSwitch, soundSwitch;
    public TextView titleView, musicLabel, soundLabel;
    public ImageView closeButton, shareButton, moreAppsButton;
    public AdHelper soundEffects;
    public PrefsStore prefs;

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);

        soundEffects = new AdHelper(this);
        // The music and sound methods ignore this instance's file and key; only saveInt and
        // loadInt would use them.
        if (prefs == null) prefs = new PrefsStore("name_sound", "key_sound");

        titleView  = findViewById(R.id.title);
        musicLabel = findViewById(R.id.tv_music);
        soundLabel = findViewById(R.id.tv_sound);
        closeButton   = findViewById(R.id.close);
        shareButton   = findViewById(R.id.share);
        moreAppsButton = findViewById(R.id.moreApps);
        musicSwitch = findViewById(R.id.switch_music);
        soundSwitch = findViewById(R.id.switch_sound);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        musicSwitch.setOnClickListener(this);

        // These calls run after the views are found because they set the switches' checked state,
        // and they overwrite AppConfig's flags with the stored values.
        syncMusicSwitch();
        syncSoundSwitch();

        if (!ImagePool.isMoreAppsEnabled(this)) {
            moreAppsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideSystemBars(this);
    }

    @Override
    public void onDestroy() {
        // Releases soundEffects, which onCreate created.
        soundEffects.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; closeActivity adds the zero transition so the exit
        // is not animated.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // This runs before the switch is handled, so it checks the old sound flag: turning sound
        // off still clicks, and turning it on stays silent.
        playClickSound();
        int id = v.getId();
        if (id == R.id.close) {
            closeActivity();
            return;
        }
        if (id == R.id.switch_music) {
            // isChecked already holds the state after this tap.
            if (musicSwitch.isChecked()) {
                AppConfig.musicEnabled = true;
                prefs.setMusicEnabled(this, true);
            } else {
                AppConfig.musicEnabled = false;
                prefs.setMusicEnabled(this, false);
                // TagStore is called only when music is turned off, so it always receives false
                // here.
                TagStore.onMusicToggled(this, AppConfig.musicEnabled);
            }
            return;
        }
        if (id == R.id.switch_sound) {
            if (soundSwitch.isChecked()) {
                AppConfig.soundEnabled = true;
                prefs.setSoundEnabled(this, true);
            } else {
                AppConfig.soundEnabled = false;
                prefs.setSoundEnabled(this, false);
                TagStore.onSoundToggled(this, AppConfig.soundEnabled);
            }
            return;
        }
        if (id == R.id.moreApps) {
            Membership.showMoreApps(this, true);
        } else if (id == R.id.share) {
            shareApp(this);
        }
    }

    public final void closeActivity() {
        finish();
        // Zero resource ids replace the default exit animation with none.
        overridePendingTransition(0, 0);
    }

    public void playClickSound() {
        if (AppConfig.soundEnabled) {
            soundEffects.playSound(R.raw.click);
        }
    }

    public final void syncMusicSwitch() {
        AppConfig.musicEnabled = prefs.isMusicEnabled(this);
        if (AppConfig.musicEnabled) {
            musicSwitch.setChecked(true);
        } else {
            musicSwitch.setChecked(false);
        }
    }

    public final void syncSoundSwitch() {
        AppConfig.soundEnabled = prefs.isSoundEnabled(this);
        if (AppConfig.soundEnabled) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
    }

    /**
     * Static, so any Context can share; it sends a plain-text ACTION_SEND intent with the app name
     * as subject.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        String shareText = ImagePool.getShareText(context);
        // Falls back to the app name when no share text is available
        if (shareText.isEmpty()) {
            shareText = context.getString(R.string.app_name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        context.startActivity(intent);
    }
}
