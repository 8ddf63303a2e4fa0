/*
 * Callback pair telling a listener when an ox of View is shown or hidden.
 */
package ad.scroll;

import android.view.View;

import com.bytedance.adsdk.ugeno.ox.ox;

public interface ViewVisibilityCallback {

    public void onShow(ox<View> adapter);

    public void onHide(ox<View> adapter);

}
