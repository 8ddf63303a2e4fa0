/*
 * Shares one palette of twelve colour resource ids and a selection index through static fields.
 */
package palette;

import app.lormetor.R;

public class ColorPalette {

    public static int[] colors = new int[] {
        R.color.black, R.color.color13, R.color.brown, R.color.color10, R.color.orange,
        R.color.pink, R.color.purple, R.color.red, R.color.white, R.color.yellow, R.color.skin, R.color.grey
    };

    /**
     * Starts at 0, and enabled starts false, until some caller sets them.
     */
    public static int selected;

    public static boolean enabled = false;
}
