/*
 * Handles the banner's dislike menu. Choosing an option empties the layout, while show and cancel
 * do nothing. The ad object stays held in expressAd until the next show() or a failure releases
 * it.
 */
package ads.banner;

import com.bytedance.sdk.openadsdk.TTAdDislike;

import ads.utils.AdLog;

public class DislikeListener implements TTAdDislike.DislikeInteractionCallback {
    public final BannerLoadListener parent;
    public DislikeListener(BannerLoadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onShow() {}

    @Override
    public void onSelected(int position, String value, boolean enforce) {
        AdLog.log("tt-BannerImp-onSelected-Dislike :"+value);
        if (parent.layout != null) {
            parent.layout.removeAllViews();
        }
    }

    @Override
    public void onCancel() {}
}
