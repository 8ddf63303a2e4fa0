/*
 * Sizes a banner express ad, requests it through the TTAdSdk ad manager, and counts how many loads
 * succeed or fail. The constructor works out a pixel size from the screen and an optional "option"
 * map. show() converts that size back, builds an AdSlot and passes a BannerLoadListener carrying
 * this object, the target layout and the position. That listener and its child listeners write
 * back into the public fields expressAd, expressView, listener and the two counters, so these
 * fields are state shared across the package. destroyExpressAd releases the held ad before each
 * new request.
 */
package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.union.utils.AdPosType;

import java.util.Map;

import ads.base.AdListener;
import ads.base.BannerAdApi;

import ads.utils.AdUtils;

public class BannerAd implements BannerAdApi {

    public TTAdNative adNative;
    public int width;
    public int height;
    public Context context;
    public Map params;

    public View expressView = null;
    public TTNativeExpressAd expressAd;
    public AdListener listener;

    /**
     * When true, show() sets an image accepted size, and the load listener attaches
     * getExpressAdView() directly instead of calling render().
     */
    public boolean mediation = false;
    /**
     * Incremented only by the listeners and read by getSuccessRate; a load that succeeds and then
     * fails to render counts once in each.
     */
    public int successCount = 0;
    public int failCount = 0;

    public BannerAd(Context context, Map params) {
        this.context = context;
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        this.params = params;
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The default width is the shorter screen side, so it fits in either orientation, and the
        // height is 3/20 of it: for example 1080 px gives 162 px.
        width = Math.min(dm.widthPixels, dm.heightPixels);
        height = (int) Math.round((width * 3) * 1.0 / 20.0);

        // Values are cast to Double or Boolean and read in the order width, height, ratio,
        // isMediation; a value of another type throws, is caught, and leaves that key and any
        // later keys at their defaults.
        if(params != null && params.containsKey("option")) {
            Map options = (Map) params.get("option");
            double width = 0;
            double height = 0;
            double ratio = 0;
            try {
                if(options.containsKey("width")) { width = (Double)options.get("width"); }
                if(options.containsKey("height")) { height = (Double)options.get("height"); }
                if(options.containsKey("ratio")) { ratio = (Double)options.get("ratio"); }
                if(options.containsKey("isMediation")) { mediation = (Boolean)options.get("isMediation"); }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Option sizes are multiplied by the density. If both sides are given, both are used.
            // A ratio (width over height) with one side derives the other side: for example width
            // 320 at density 3 gives 960 px, and ratio 6.4 then gives 150 px.
            if(width > 0 && height > 0) {
                this.width = (int) Math.round((width) * AdUtils.getDensity(this.context));
                this.height = (int) Math.round((height) * AdUtils.getDensity(this.context));

            } else if(ratio > 0 && (width > 0 || height > 0)) {
                if(width > 0) {
                    this.width = (int) Math.round((width) * AdUtils.getDensity(this.context));
                    this.height = (int) Math.round((this.width / ratio));
                } else {
                    this.height = (int) Math.round((height) * AdUtils.getDensity(this.context));
                    this.width = (int) Math.round((this.height * ratio));
                }
            } else if(ratio > 0) {
                // With only a ratio the default width is kept: for example 1080 px with ratio 8
                // gives a height of 135 px.
                this.height = (int) Math.round((this.width / ratio));
            } else if(width > 0) {
                this.width = (int) Math.round((width) * AdUtils.getDensity(this.context));
                // 6.666666666666667 is 20/3, the same proportion as the default height of 3/20 of
                // the width.
                this.height = (int) Math.round((this.width / 6.666666666666667));
            } else if(height > 0) {
                this.height = (int) Math.round((height) * AdUtils.getDensity(this.context));
                this.width = (int) Math.round((this.height * 6.666666666666667));
            }
        }
    }
    @Override
    public double getSuccessRate() {
        try {
            if((successCount + failCount) != 0) {
                return successCount * 1.0 / (successCount + failCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void show(final Activity activity, final RelativeLayout layout, final AdPosType type, AdListener listener) {
        this.listener = listener;
        if(layout == null && activity == null) { return; }
        if(params == null) { return; }
        if(!params.containsKey("bannerid")) { return; }
        RelativeLayout layoutTemp = layout;
        if(layoutTemp == null) {
            layoutTemp = new RelativeLayout(context);
            activity.addContentView(layoutTemp, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        layoutTemp.removeAllViews();
        
        destroyExpressAd();

        int imageWidth = width;
        int imageHeight = height;

        // convert pixels back to dp; a zero density keeps the pixel size
        try { imageWidth = width / AdUtils.getDensity(context); } catch (Exception e) {}
        // If the density call throws, the pixel size from the constructor is kept.
        try { imageHeight = height / AdUtils.getDensity(context); } catch (Exception e) {}

        // Up to three ads are requested, but the load listener keeps only the first.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId((String) params.get("bannerid")).setAdCount(3);
        if (mediation) {
            builder.setImageAcceptedSize(imageWidth, imageHeight);
        } else {
            builder.setExpressViewAcceptedSize(imageWidth, imageHeight);
        }
        // The listener receives layoutTemp, so a layout created here is the one that gets filled.
        adNative.loadBannerExpressAd(builder.build(), new BannerLoadListener(this, layoutTemp, type, activity));
    }

    /**
     * Setting the field to null makes a second call do nothing, so every failure path can call
     * this without checking first.
     */
    public void destroyExpressAd() {
        if(expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    /**
     * Any AdPosType not handled here, null included, gets no rule, and the view sits at the
     * parent's top-left. CENTER_NONE centres only horizontally.
     */
    public final RelativeLayout.LayoutParams buildLayoutParams(AdPosType type) {
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        if(type == AdPosType.CENTER_BOTTOM) {
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if(type == AdPosType.CENTER_TOP) {
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if(type == AdPosType.LEFT_TOP) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if(type == AdPosType.LEFT_BOTTOM) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if(type == AdPosType.RIGHT_TOP) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if(type == AdPosType.RIGHT_BOTTOM) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if(type == AdPosType.CENTER_NONE) {
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if(type == AdPosType.CENTER_CENTER) {
            bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        return bannerLayoutParams;
    }

}
