/*
 * Callback for one loadBannerExpressAd request, holding the BannerAd plus the layout, position and
 * activity from that show() call. An error or an empty result clears the layout, releases the ad,
 * counts a failure and calls onFail(-1). A result keeps the first ad and wires its listeners. It
 * then either attaches the view at once (mediation) or calls render(), whose outcome arrives in
 * BannerInteractionListener.
 */
package ads.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.union.utils.AdPosType;

import java.util.List;

import ads.utils.AdLog;

public class BannerLoadListener implements TTAdNative.NativeExpressAdListener {
    public final BannerAd bannerAd;
    public final RelativeLayout layout;
    public final AdPosType type;
    public final Activity activity;

    public BannerLoadListener(BannerAd bannerAd, RelativeLayout layout, AdPosType type, Activity activity) {
        this.bannerAd = bannerAd;
        this.layout = layout;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        // TT Banner
        AdLog.log("tt-BannerImp-onError : "+code+", "+message);
        if (layout != null) {
            layout.removeAllViews();
        }
        bannerAd.destroyExpressAd();
        bannerAd.failCount++;
        // The listener is cleared so that the request reports failure only once.
        if (bannerAd.listener != null) {
            bannerAd.listener.onFail(-1);
            bannerAd.listener = null;
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        AdLog.log("tt-BannerImp-onNativeExpressAdLoad");
        if (ads == null || ads.size() == 0) {
            bannerAd.destroyExpressAd();
            bannerAd.failCount++;
            if (bannerAd.listener != null) {
                bannerAd.listener.onFail(-1);
                bannerAd.listener = null;
            }
            return;
        } else {
            bannerAd.successCount++;
            // The listener is kept after onSuccess, so a later render failure can still call
            // onFail for the same request.
            if (bannerAd.listener != null) {
                bannerAd.listener.onSuccess();
            }
        }

        // Only one ad is tracked, so any ad still held is released before the field is
        // overwritten.
        if (bannerAd.expressAd != null) {
            bannerAd.expressAd.destroy();
        }

        bannerAd.expressAd = ads.get(0);
        // 30 * 1000 = 30000, a 30-second rotation interval in milliseconds.
        bannerAd.expressAd.setSlideIntervalTime(30 * 1000);
        bannerAd.expressAd.setExpressInteractionListener(new BannerInteractionListener(this));
        bannerAd.expressAd.setDislikeCallback(activity, new DislikeListener(this));
        // In the mediation path the view is ready without render(), so BannerInteractionListener's
        // onRenderSuccess does not place it.
        if(bannerAd.mediation) {
            bannerAd.expressView = bannerAd.expressAd.getExpressAdView();
            if (bannerAd.expressView != null && layout != null) {
                layout.removeAllViews();
                layout.addView(bannerAd.expressView, bannerAd.buildLayoutParams(type));
            }
        } else {
            bannerAd.expressAd.render();
        }
    }
}
