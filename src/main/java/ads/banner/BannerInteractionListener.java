/*
 * Receives the display events of a loaded banner and reaches the BannerAd state through the parent
 * BannerLoadListener. A render failure releases the ad, counts a failure and reports it. A render
 * success puts the rendered view into the layout that was passed to show().
 */
package ads.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import ads.utils.AdLog;

public class BannerInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    public final BannerLoadListener parent;
    public BannerInteractionListener(BannerLoadListener parent) {
        this.parent = parent;
    }
    @Override
    public void onAdClicked(View view, int type) {
        AdLog.log("tt-BannerImp-onAdClicked-广告被点击");
    }
    @Override
    public void onAdShow(View view, int type) {
        AdLog.log("tt-BannerImp-onAdShow-广告展示");
    }
    @Override
    public void onRenderFail(View view, String msg, int code) {
        AdLog.log("tt-BannerImp-onRenderFail-"+msg+" code:"+code);
        // The listener is set to null after onFail, so this request reports no further outcome.
        parent.bannerAd.destroyExpressAd();
        parent.bannerAd.failCount++;
        if (parent.bannerAd.listener != null) {
            parent.bannerAd.listener.onFail(-1);
            parent.bannerAd.listener = null;
        }
    }
    @Override
    public void onRenderSuccess(View view, float width, float height) {
        AdLog.log("tt-BannerImp-onRenderSuccess-渲染成功");
        parent.bannerAd.expressView = view;
        // This runs only in the non-mediation path, because render() is called only there.
        if (parent.bannerAd.expressView != null && parent.layout != null) {
            parent.layout.removeAllViews();
            parent.layout.addView(parent.bannerAd.expressView, parent.bannerAd.buildLayoutParams(parent.type));
        }
    }
}
