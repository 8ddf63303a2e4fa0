/*
 * A single Robolectric test of the app.settings SettingsActivity. It checks that sharing starts
 * only on a long press, with ACTION_SEND, and that its music switch shares its stored state with
 * app.image.SettingsActivity.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** This version shares on a long press and keeps its switches in the same store as the other. */
    @Test
    public void sharesOnLongPressAndSharesTheSwitchStore() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.share).performClick();
        // A plain click starts nothing.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.share).performLongClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(settings).getNextStartedActivity().getAction());

        ((ToggleButton) settings.findViewById(R.id.switch_music)).performClick();
        // A fresh instance of the other screen, built after the toggle, shows the switch off.
        app.image.SettingsActivity other = Robolectric.buildActivity(app.image.SettingsActivity.class).setup().get();
        assertFalse(((ToggleButton) other.findViewById(R.id.switch_music)).isChecked());
    }
}
