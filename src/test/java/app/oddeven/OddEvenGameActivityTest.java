/*
 * Robolectric checks of the odd/even board. The board shows 16 cells in 4 rows and the score
 * stored under "pref_key" in the "pref_name" preferences. Its background is white by day and
 * 0xFF212121 when the static AppSettings.nightMode is set.
 */
package app.oddeven;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OddEvenGameActivityTest {

    /**
     * nightMode is static and would otherwise stay set for later tests in the same process.
     */
    @After
    public void dayAgain() {
        AppSettings.nightMode = false;
    }

    public OddEvenGameActivity start(int storedScore) {
        // commit() writes synchronously, so the score is stored before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_name", Context.MODE_PRIVATE)
                .edit().putInt("pref_key", storedScore).commit();
        return Robolectric.buildActivity(OddEvenGameActivity.class).setup().get();
    }

    @Test
    public void showsSixteenCellsAndTheStoredScore() {
        OddEvenGameActivity board = start(42);
        assertEquals(16, board.gridLayout.getChildCount());
        assertEquals(4, board.gridLayout.getRowCount());
        assertEquals("42", board.scoreText.getText().toString());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) board.mainLayout.getBackground()).getColor());
    }

    @Test
    public void nightModeDarkensTheBoard() {
        AppSettings.nightMode = true;
        OddEvenGameActivity board = start(0);
        assertEquals(0xFF212121, ((ColorDrawable) board.mainLayout.getBackground()).getColor());
    }
}
