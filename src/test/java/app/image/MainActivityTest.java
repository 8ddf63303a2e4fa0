/*
 * Starts the home screen, MainActivity, and checks that its buttons follow the app's config and
 * start the right screens, read from Robolectric's record of started intents.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.kids.R;

import com.common.model.MenuItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The config's flags hide "game" and "more apps"; settings opens. */
    @Test
    public void menuFollowsTheConfigAndOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Game and more apps are hidden while rate stays shown.
        assertEquals(View.GONE, main.findViewById(R.id.game).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_apps).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rate).getVisibility());

        main.findViewById(R.id.settings).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    /** A picture menu button hands its config entry as JSON in "data" to its grid and leaves home. */
    @Test
    public void foodButtonOpensTheColouringGridWithItsMenuItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_food).performClick();
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(app.coloring.grid.ImageGridActivity.class.getName(), grid.getComponent().getClassName());
        // The data extra is parsed back into a MenuItem with Gson to check its name and its two
        // data entries.
        MenuItem item = new Gson().fromJson(grid.getStringExtra("data"), MenuItem.class);
        assertEquals("food", item.getName());
        assertEquals(2, item.getData().size());
        // Home finishes itself after starting the grid.
        assertTrue(main.isFinishing());
    }

    /** The config's preschool item opens the lessons' host. */
    @Test
    public void preschoolOpensTheLessons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bg_preschool).getVisibility());
        main.findViewById(R.id.btn_preschool).performClick();
        // The lesson host is matched by its class name as a string.
        assertEquals("app.lesson2.LessonActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
