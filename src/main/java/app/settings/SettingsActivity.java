/*
 * Runs a fullscreen settings screen with music and sound toggles plus close, share and more-apps
 * buttons. onCreate binds the views and copies the stored preferences into the static AppConfig
 * flags and the toggles. Taps write each toggle's new state back to both the flags and PrefsStore.
 * Share and more apps act only on a long press; a short tap just shows a hint. The sound player is
 * created in onCreate and released in onDestroy.
 */
package app.settings;

import app.main.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.common.tools.ImagePool;
import com.common.tools.Membership;

import app.helper.AdHelper;
import app.image.AppConfig;
import app.image.PrefsStore;
import app.support.AppLifecycle;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    public ImageView closeButton;
    public ImageView moreAppsButton;
    public ToggleButton musicSwitch;
    public TextView musicLabel;
    public PrefsStore prefs;
    public ImageView shareButton;
    public AdHelper soundPlayer;
    public ToggleButton soundSwitch;
    public TextView soundLabel;
    public TextView titleView;

    /**
     * The fallback applies only to an empty string, so the subject and text are both the app name
     * when ImagePool returns no share text. The intent is started directly, without a chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        String shareText = ImagePool.getShareText(context);
        if (shareText.isEmpty()) {
            shareText = context.getString(R.string.app_name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public final void closeActivity() {
        finish();
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    public void playClickSound() {
        if (AppConfig.soundEnabled) {
            this.soundPlayer.playSound(R.raw.click);
        }
    }

    public final void syncSoundSwitch() {
        // The stored value is copied into the static flag first, so playClickSound and other
        // readers of AppConfig match the switch.
        AppConfig.soundEnabled = this.prefs.isSoundEnabled(this);
        if (AppConfig.soundEnabled) {
            this.soundSwitch.setChecked(true);
        } else {
            this.soundSwitch.setChecked(false);
        }
    }

    public final void syncMusicSwitch() {
        AppConfig.musicEnabled = this.prefs.isMusicEnabled(this);
        if (AppConfig.musicEnabled) {
            this.musicSwitch.setChecked(true);
        } else {
            this.musicSwitch.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActivity runs after the default back handling, which here mainly turns off the exit
        // animation.
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        // The click plays before the toggle is handled, using the old flag. Switching sound from
        // off to on is silent, while switching it from on to off still clicks.
        playClickSound();
        int id = view.getId();
        if (id == R.id.close) {
            closeActivity();
        } else if (!(id == R.id.moreApps || id == R.id.share)) {
            if (id == R.id.switch_music) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked already
                // gives the new state.
                if (this.musicSwitch.isChecked()) {
                    AppConfig.musicEnabled = true;
                    this.prefs.setMusicEnabled(this, true);
                    return;
                }
                AppConfig.musicEnabled = false;
                this.prefs.setMusicEnabled(this, false);
            } else if (id == R.id.switch_sound) {
                if (this.soundSwitch.isChecked()) {
                    AppConfig.soundEnabled = true;
                    this.prefs.setSoundEnabled(this, true);
                    return;
                }
                AppConfig.soundEnabled = false;
                this.prefs.setSoundEnabled(this, false);
            }
        } else {
            // A short tap only hints that these buttons need a long press
            Toast toast = Toast.makeText(getApplicationContext(), R.string.long_press, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // This sound plays whatever AppConfig.soundEnabled says, after the click sound has
            // already played.
            this.soundPlayer.playSound(R.raw.colortouch1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Hides the title bar and sets the fullscreen flag. The window feature has to be requested
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        this.soundPlayer = new AdHelper(this);
        // The PrefsStore is built only when none exists, using the names given here for its
        // storage.
        if (this.prefs == null) {
            this.prefs = new PrefsStore("name_sound", "key_sound");
        }
        this.titleView = findViewById(R.id.title);
        this.musicLabel = findViewById(R.id.tv_music);
        this.soundLabel = findViewById(R.id.tv_sound);
        this.closeButton = findViewById(R.id.close);
        this.shareButton = findViewById(R.id.share);
        this.moreAppsButton = findViewById(R.id.moreApps);
        this.musicSwitch = findViewById(R.id.switch_music);
        this.soundSwitch = findViewById(R.id.switch_sound);
        // Close reacts only to short taps; share and more apps take both short and long presses,
        // and the switches take short taps.
        this.closeButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.moreAppsButton.setOnClickListener(this);
        this.moreAppsButton.setOnLongClickListener(this);
        this.shareButton.setOnLongClickListener(this);
        this.soundSwitch.setOnClickListener(this);
        this.musicSwitch.setOnClickListener(this);
        // These calls need the switch views, so they must come after the findViewById lookups.
        syncMusicSwitch();
        syncSoundSwitch();
        // If ImagePool reports more apps as disabled, the button is removed from the layout.
        if (!ImagePool.isMoreAppsEnabled(this)) {
            // A gone button takes no space in the layout.
            this.moreAppsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        playClickSound();
        int id = view.getId();
        if (id == R.id.moreApps) {
            Membership.showMoreApps(this, true);
        } else if (id == R.id.share) {
            shareApp(this);
        }
        // Returning true consumes the long press, so no short-click hint follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLifecycle.onResume(this);
    }

    @Override
    public void onDestroy() {
        // The player is released before super.onDestroy, once for each onCreate that built it.
        this.soundPlayer.release();
        super.onDestroy();
    }
}
