/*
 * Robolectric tests for the number game's navigation. One checks that the play button starts the
 * category screen. The other checks that a picture tapped on a category page starts the colouring
 * screen with a JSON "data" extra. Each test builds its activity through setup(), performs a
 * click, and reads the intent that the activity's shadow recorded, so the target screen is never
 * run.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import coloring.detail.DetailActivity;
import com.common.model.ImageItem;
import com.google.gson.Gson;
import numbergame.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberGameTest {

    @Test
    public void playButtonOpensTheCategories() {
        NumberMainActivity main = Robolectric.buildActivity(NumberMainActivity.class).setup().get();
        main.findViewById(R.id.playGame).performClick();
        // getNextStartedActivity returns null when nothing was started, so a click that starts no
        // screen ends in a NullPointerException on the next line rather than a failed assert.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A picture of the second page opens the colouring screen with its picture, colour map and zone map. */
    @Test
    public void pagePictureOpensTheColouringScreenWithItsThreeAssets() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ViewPager pager = categories.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // setCurrentItem posts work to the main looper, and idling it runs that work, so page 1
        // exists and is laid out before its fragment and grid children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is cast straight to GridView, so a page whose root is some
        // other view fails here with a ClassCastException.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        GridView grid = (GridView) page.getView();
        // Clicks the grid item at position 1 (id 1). The asserts below expect that item to be the
        // balloons picture.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra is parsed back with Gson. The option map holds the colour map under "col" and
        // the zone map under "zone", each an android_asset file URI named like the picture.
        ImageItem item = new Gson().fromJson(next.getStringExtra("data"), ImageItem.class);
        assertEquals("file:///android_asset/pic_b/balloons.png", item.getPic());
        assertEquals("file:///android_asset/pic_col/balloons.png", item.getOption().get("col"));
        assertEquals("file:///android_asset/zones/balloons.xml", item.getOption().get("zone"));
    }
}
