/*
 * Measures the screen size in pixels once, in the constructor, and keeps it in public fields for
 * the getters and getUnitSize. On API 30 and later it takes the full real metrics and then
 * subtracts the display cutout's safe insets. On older versions it uses the full real size, with
 * no cutout deduction.
 */
package app.display;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowManager;

public class DisplayInfo {

    public int height;
    public int width;
    public Context context;

    public DisplayInfo(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are set only here and in the else branch, so both are fixed after
        // construction.
        if (Build.VERSION.SDK_INT >= 30) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            this.width = displayMetrics.widthPixels;
            this.height = displayMetrics.heightPixels;
            // Exclude the display cutout's safe insets from the usable size
            DisplayCutout displayCutout = windowManager.getCurrentWindowMetrics().getWindowInsets().getDisplayCutout();
            if (displayCutout != null){
                // With a 1080 px wide screen and safe insets of 0 left and 80 right, the width
                // becomes 1000.
                this.width -= displayCutout.getSafeInsetLeft() + displayCutout.getSafeInsetRight();
                this.height -= displayCutout.getSafeInsetBottom() + displayCutout.getSafeInsetTop();
            }

        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            this.width = point.x;
            this.height = point.y;
        }
    }

    public int getUnitSize(){
        int ratio_x = 1; int ratio_y = 1; int dimension = 14;
        // Integer division truncates at each step: a width of 1080 gives 1080 / 14 = 77, then 77 /
        // 2 = 38.
        return (getWidth() * ratio_x / dimension) * ratio_y/2;
    }

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }

}
