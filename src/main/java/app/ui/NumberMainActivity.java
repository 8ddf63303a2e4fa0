/*
 * Start screen: on create it animates the play button, sends volume keys to the music stream and
 * initializes membership and ads. goToCategory plays a click and opens CategoryActivity.
 */
package app.ui;

import numbergame.app.R;

import app.image2.AdLoader;
import app.sound.SoundEffect;
import app.sound.SoundManager;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.common.tools.Membership;

public class NumberMainActivity extends AppCompatActivity {

    /**
     * The View parameter matches the signature of a click handler declared in a layout.
     */
    public void goToCategory(View v) {
        // The application context is passed so the long-lived sound singleton holds no activity.
        SoundManager.getInstance(getApplicationContext()).playSound(SoundEffect.CLICK);
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_main);
        ImageButton imageButton = findViewById(R.id.playGame);
        imageButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play));
        // The volume keys then change the music stream, which game-usage SoundPool sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Membership.init(this, true);
        AdLoader.getInstance(getApplicationContext()).load();
    }
}
