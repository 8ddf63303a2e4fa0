/*
 * Checks SettingsActivity's sound toggle and share button. The toggle's state must carry over to a
 * new settings instance and be read by MainActivity into AppConfig.soundEnabled.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import app.kids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Sound switched off is saved, shown off on the next start, and the home screen obeys it. */
    @Test
    public void soundSwitchIsReadBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ToggleButton sound = settings.findViewById(R.id.switch_sound);
        assertTrue(sound.isChecked());
        // One click turns sound off; a new instance must read that back.
        sound.performClick();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.switch_music)).isChecked());
        // Setting the static flag to true first shows that starting MainActivity reads the saved
        // off value into it.
        AppConfig.soundEnabled = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AppConfig.soundEnabled);
    }

    @Test
    public void shareSendsTheConfigShareText() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only the opening words of the share text are checked.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Colour, draw and play"));
    }
}
