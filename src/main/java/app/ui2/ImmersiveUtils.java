package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 *  Hides the system bars in sticky immersive mode.
 */
public class ImmersiveUtils
{
    static public void setImmersiveFlags(View anyView)
    {
        // Layout flags let content draw behind the bars, LAYOUT_STABLE keeps insets steady as bars
        // appear, and IMMERSIVE_STICKY hides swiped-in bars again.
        anyView.setSystemUiVisibility
            (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
    }

    static public void applyToDialog(Dialog dialog)
    {
        // Window features must be requested before the dialog's content is set, so call this
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setImmersiveFlags(dialog.getWindow().getDecorView());
    }

    public static void applyToActivity(Activity activity)
    {
        setImmersiveFlags(activity.getWindow().getDecorView());
    }
}
