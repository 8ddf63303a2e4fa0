/*
 * Builds a priority-ordered list of ad sources for one ad type and shows ads from them, moving on
 * to the next source when a show fails. The static initSdks reads the full configuration, orders
 * the platform keys it names, calls each matching proxy class's static init by reflection, and
 * records in initSucceeded whether any init returned true. Each instance orders its own candidate
 * keys, constructs the matching proxy per key, and keeps only those exposing the requested ad
 * type. showAd and showAdWithListener first call selectCurrentSource, then showInLayout or
 * showWithListener, whose failure callbacks advance currentIndex through sources and report each
 * closed or failed show.
 */
package adsdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.baidu.opensdk.RemoteProxyImp;
import com.union.utils.AdPosType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.AdListener;
import core.AdSource;
import util.AdLog;
import util.AdUtils;

public class AdMediator implements AdShowable {
    /**
     * Static, so every instance shares it; initSdks ORs each init result into it, so once any init
     * returns true it stays true, and no shown code sets it back to false.
     */
    public static boolean initSucceeded = false;

    /**
     * Taken from the "type" entry of information and compared case-insensitively with splash,
     * banner, rewardInterstitial, reward, interstitial and native; any other value makes every
     * getter check in the constructor fail, leaving sources empty, and makes getPriceOf return 0.
     */
    public String adType = "";
    /**
     * Must be a key of the "ids" map; when it is empty or not a key, the constructor returns
     * before building any sources.
     */
    public String preferredPlatform = "";
    /**
     * Index of currentSource within sources; selectCurrentSource sets it when there are two or
     * more sources, and the failure callbacks advance it modulo sources.size().
     */
    public int currentIndex = 0;

    /**
     * Candidates in priority order; a source is added only if its getter for adType returned
     * non-null at construction time.
     */
    public List<AdSource> sources = new ArrayList<>();

    /**
     * Read by the listeners when their callbacks run, not when they are created, so reports use
     * whatever source is current at that moment.
     */
    public AdSource currentSource;

    /**
     * information supplies "platform" and "type"; adUnitsList supplies "ids", a map from platform
     * key to that platform's own config map, and an optional "fit" map. Any early return leaves
     * sources empty, which makes selectCurrentSource set currentSource to null.
     */
    public AdMediator(Context context, Map information, Map adUnitsList) {
        String cnPlatform = "";
        String enPlatform = "";

        List<String> platforms = new ArrayList<>();

        Map specifiedAdUnits = null;
        if(information != null) {
            if(information.containsKey("platform"))
                preferredPlatform = (String)information.get("platform");
            if(information.containsKey("type"))
                adType = (String) information.get("type");
        }
        if(adUnitsList != null && adUnitsList.containsKey("ids")) {
            specifiedAdUnits = (Map)adUnitsList.get("ids");
        }
        if(specifiedAdUnits == null) return;

        if(TextUtils.isEmpty(preferredPlatform) || !specifiedAdUnits.containsKey(preferredPlatform))
            return;

        // When "auto" is true, exactly one locale fallback is read: "chinese" if AdUtils.isChinese
        // reports so, otherwise "english". "auto" has to hold a Boolean for the unboxing cast to
        // succeed.
        if(adUnitsList != null && adUnitsList.containsKey("fit")) {
            Map fits = (Map)adUnitsList.get("fit");
            if(fits != null) {
                if (fits.containsKey("auto") && (boolean) fits.get("auto")) {
                    if (AdUtils.isChinese(context)) {
                        if(fits.containsKey("chinese")) {
                            cnPlatform = (String) fits.get("chinese");
                        }
                    } else {
                        if(fits.containsKey("english")) {
                            enPlatform = (String) fits.get("english");
                        }
                    }
                }

                // "mediums" has to be an ArrayList of strings; null or empty entries are skipped
                // and the rest keep their given order.
                if(fits.containsKey("mediums")) {
                    ArrayList<String> list = (ArrayList<String>) fits.get("mediums");
                    for(String alt : list) {
                        if(!TextUtils.isEmpty(alt)) {
                            platforms.add(alt);
                        }
                    }
                }
            }
        }

        // Removing the old position before inserting at 0 keeps the preferred key listed once.
        // Example: mediums [qq, bd, tt] with preferred bd becomes [bd, qq, tt].
        if(!TextUtils.isEmpty(preferredPlatform)) {
            int idx = platforms.indexOf(preferredPlatform);
            if(idx >= 0) {
                platforms.remove(idx);
            }
            platforms.add(0, preferredPlatform);
        }

        // Locale fallbacks go last and only if not already listed. Continuing the example with a
        // "chinese" value of gg gives [bd, qq, tt, gg]; if the value were qq, the list would stay
        // unchanged.
        if(!TextUtils.isEmpty(cnPlatform) && platforms.indexOf(cnPlatform) == -1) {
            platforms.add(cnPlatform);
        }

        if(!TextUtils.isEmpty(enPlatform) && platforms.indexOf(enPlatform) == -1) {
            platforms.add(enPlatform);
        }

        // Keys with no "ids" entry are skipped. Keys are matched by substring in a fixed order, so
        // the first branch whose code appears anywhere in the key wins. Each proxy is built
        // through its (Context, Map, Map) constructor with the context, the whole information map
        // and that key's "ids" entry.
        for(String p : platforms) {
            if(!specifiedAdUnits.containsKey(p))
                continue;

            AdSource adSourceInstance = null;

            if(p.contains("bd")) {
                try {
                    adSourceInstance = (AdSource)RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("qq")) {
                try {
                    adSourceInstance = (AdSource)com.qq.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("tt")) {
                try {
                    adSourceInstance = (AdSource)com.bytedance.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("gg")) {
                try {
                    adSourceInstance = (AdSource)com.google.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("uu")) {
                try {
                    // This proxy is looked up by name at run time, so if the class is absent, the
                    // ClassNotFoundException is caught below and the key is skipped.
                    Class clz = Class.forName("com.unity3d.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("vu")) {
                try {
                    adSourceInstance = (AdSource)com.vungle.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("hw") && isHuaweiDevice()) {
                try {
                    adSourceInstance = (AdSource) com.huawei.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("vv")) {
                try {
                    Class clz = Class.forName("com.vivo.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("fb")) {
                try {
                    Class clz = Class.forName("com.facebook.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("cb")) {
                try {
                    Class clz = Class.forName("com.chartboost.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("mt")) {
                try {
                    Class clz = Class.forName("com.mintegral.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("st")) {
                try {
                    Class clz = Class.forName("com.startio.opensdk.RemoteProxyImp");
                    adSourceInstance = (AdSource)clz.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(p.contains("yd")) {
                try {
                    adSourceInstance = (AdSource)com.yandex.opensdk.RemoteProxyImp.class.getConstructor(Context.class, Map.class, Map.class).newInstance(context, information, specifiedAdUnits.get(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the getter matching adType is consulted, so a source offering other formats but
            // not this one is discarded.
            if(adSourceInstance != null) {
                boolean possible = false;
                if(adType.equalsIgnoreCase("splash")) {
                    possible = (adSourceInstance.getSplash() != null);
                } else if(adType.equalsIgnoreCase("banner")) {
                    possible = (adSourceInstance.getBanner() != null);
                } else if(adType.equalsIgnoreCase("rewardInterstitial")) {
                    possible = (adSourceInstance.getRewardInterstitial() != null);
                } else if(adType.equalsIgnoreCase("reward")) {
                    possible = (adSourceInstance.getReward() != null);
                } else if(adType.equalsIgnoreCase("interstitial")) {
                    possible = (adSourceInstance.getInterstitial() != null);
                } else if(adType.equalsIgnoreCase("native")) {
                    possible = (adSourceInstance.getNative() != null);
                }

                if(possible) {
                    sources.add(adSourceInstance);
                }
            }
        }
    }

    /**
     * Expects "pos" (position name to a map with "platform" and "type"), "ids" (platform key to
     * config map) and an optional "fit" with the same layout the constructor reads. Without "pos"
     * or "ids" nothing is initialised and initSucceeded keeps its value.
     */
    public static void initSdks(Context appContext, Map information) {
        if(information == null || !information.containsKey("pos") || !information.containsKey("ids"))
            return;

        List<String> platforms = new ArrayList<>();

        Map typeToPlatform = (Map)information.get("pos");
        Map specifiedAdUnits = (Map)information.get("ids");

        String cnPlatform = "";
        String enPlatform = "";

        if(information.containsKey("fit")) {
            Map fits = (Map)information.get("fit");
            if(fits != null) {
                if (fits.containsKey("auto") && (boolean)fits.get("auto")) {
                    if (AdUtils.isChinese(appContext)) {
                        if(fits.containsKey("chinese")) {
                            cnPlatform = (String) fits.get("chinese");
                        }
                    } else {
                        if(fits.containsKey("english")) {
                            enPlatform = (String) fits.get("english");
                        }
                    }
                }

                if(fits.containsKey("mediums")) {
                    ArrayList<String> list = (ArrayList<String>) fits.get("mediums");
                    for(String alt : list) {
                        if(!TextUtils.isEmpty(alt)) {
                            platforms.add(alt);
                        }
                    }
                }
            }
        }

        List<String> platformsInUse = new ArrayList<>();

        // Iteration order follows the "pos" map's values; position platforms not yet listed are
        // appended after the mediums entries.
        for(Object positionInfoObject : typeToPlatform.values()) {
            Map positionInfo = (Map)positionInfoObject;
            if(positionInfo == null) continue;

            String platform = "";
            String type = "";

            if(positionInfo.containsKey("platform")) {
                platform = (String)positionInfo.get("platform");
                if(!TextUtils.isEmpty(platform)) {
                    if(platforms.indexOf(platform) == -1) {
                        platforms.add(platform);
                    }
                    // Records only platforms that actually have unit config; this list decides
                    // below whether any init runs at all.
                    if(specifiedAdUnits.containsKey(platform)) {
                        platformsInUse.add(platform);
                    }
                }
            }

            if(positionInfo.containsKey("type")) {
                type = (String)positionInfo.get("type");
                if(!TextUtils.isEmpty(type)) {
                    if("splash".equalsIgnoreCase(type)) { // 闪屏广告如果存在，则广告平台优先级最高
                        if(!TextUtils.isEmpty(platform)) {
                            int idx = platforms.indexOf(platform);
                            if(idx >= 0) {
                                platforms.remove(idx);
                            }
                            // Because each splash position moves its platform to index 0, the
                            // splash position visited last ends up first when several exist.
                            platforms.add(0, platform);
                        }
                    }
                }
            }
        }

        // Returns when no position names a platform with an "ids" entry, so mediums and locale
        // fallbacks alone never trigger an init.
        if(platformsInUse.size() == 0)
            return;

        if(!TextUtils.isEmpty(cnPlatform) && platforms.indexOf(cnPlatform) == -1) {
            platforms.add(cnPlatform);
        }

        if(!TextUtils.isEmpty(enPlatform) && platforms.indexOf(enPlatform) == -1) {
            platforms.add(enPlatform);
        }

        // Keys are matched by prefix here rather than by substring. Each init is a static method
        // taking (Context, Map), called with the application context and that key's "ids" entry;
        // the class object passed as receiver is ignored for a static call.
        for(String platform : platforms) {
            if(specifiedAdUnits == null || !specifiedAdUnits.containsKey(platform))
                continue;

            if(platform.startsWith("bd")) {
                try {
                    Method m = RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    // The boolean cast unboxes the reflective result; a null result, a missing
                    // method or an exception thrown inside init all land in the catch and leave
                    // initSucceeded unchanged.
                    boolean initSucceed = (boolean)m.invoke(RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("qq")) {
                try {
                    Method m = com.qq.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(com.qq.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("tt")) {
                try {
                    Method m = com.bytedance.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(com.bytedance.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("gg")) {
                try {
                    Method m = com.google.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(com.google.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("uu")) {
                try {
                    // Looked up by name, so an absent class fails here and only this platform is
                    // skipped.
                    Class clz = Class.forName("com.unity3d.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("vu")) {
                try {
                    Method m = com.vungle.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(com.vungle.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("hw") && isHuaweiDevice()) {
                try {
                    Method m = com.huawei.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean) m.invoke(com.huawei.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("vv")) {
                try {
                    Class clz = Class.forName("com.vivo.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("fb")) {
                try {
                    Class clz = Class.forName("com.facebook.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("cb")) {
                try {
                    Class clz = Class.forName("com.chartboost.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("mt")) {
                try {
                    Class clz = Class.forName("com.mintegral.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("st")) {
                try {
                    Class clz = Class.forName("com.startio.opensdk.RemoteProxyImp");
                    Method m = clz.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(clz, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(platform.startsWith("yd")) {
                try {
                    Method m = com.yandex.opensdk.RemoteProxyImp.class.getMethod("init", Context.class, Map.class);
                    boolean initSucceed = (boolean)m.invoke(com.yandex.opensdk.RemoteProxyImp.class, appContext, specifiedAdUnits.get(platform));
                    initSucceeded = initSucceeded || initSucceed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lowercases Build.BRAND and Build.MANUFACTURER and returns true if either field contains
     * either of the two fixed brand substrings. Both the constructor and initSdks use it to decide
     * whether the "hw" proxy is built or initialised.
     */
    public static boolean isHuaweiDevice() {
        String brand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return brand.contains("huawei") || brand.contains("honor") || manufacturer.contains("huawei") || manufacturer.contains("honor");
    }

    @Override
    public void showAd(Activity activity, RelativeLayout container, AdPosType posType) {
        // Selection must come first because showInLayout shows whatever currentSource holds; only
        // banner or native sources display through this path.
        selectCurrentSource(activity);
        showInLayout(activity, container, posType);
    }

    @Override
    public void showAdWithListener(Activity activity, AdListener listener) {
        // Selection runs before each show, so a ready source picked by selectCurrentSource takes
        // precedence over the list head for interstitial and reward types.
        selectCurrentSource(activity);
        showWithListener(activity, listener);
    }

    /**
     * Reads the price of the ad object matching adType and converts it to float. A missing source,
     * a missing ad object or an unknown adType gives 0, and any negative price is reported as 1.
     * Example: a getPrice of -1 yields 1f, while 2.5 yields 2.5f.
     */
    public final float getPriceOf(AdSource source) {
        if(adType.equalsIgnoreCase("splash")) {
            if(source == null || source.getSplash() == null) {
                return 0f;
            } else {
                float price = (float)source.getSplash().getPrice();
                return price < 0 ? 1f : price;
            }
        } else if(adType.equalsIgnoreCase("banner")) {
            if(source == null || source.getBanner() == null) {
                return 0f;
            } else {
                float price = (float)source.getBanner().getPrice();
                return price < 0 ? 1f : price;
            }
        } else if(adType.equalsIgnoreCase("rewardInterstitial")) {
            if(source == null || source.getRewardInterstitial() == null) {
                return 0f;
            } else {
                float price = (float)source.getRewardInterstitial().getPrice();
                return price < 0 ? 1f : price;
            }
        } else if(adType.equalsIgnoreCase("reward")) {
            if(source == null || source.getReward() == null) {
                return 0f;
            } else {
                float price = (float)source.getReward().getPrice();
                return price < 0 ? 1f : price;
            }
        } else if(adType.equalsIgnoreCase("interstitial")) {
            if(source == null || source.getInterstitial() == null) {
                return 0f;
            } else {
                float price = (float)source.getInterstitial().getPrice();
                return price < 0 ? 1f : price;
            }
        } else if(adType.equalsIgnoreCase("native")) {
            if(source == null || source.getNative() == null) {
                return 0f;
            } else {
                float price = (float)source.getNative().getPrice();
                return price < 0 ? 1f : price;
            }
        }

        return 0f;
    }

    /**
     * Each non-null source adds an entry of the form tag:adType:isReady, and the whole list is
     * logged as one string in sources order.
     */
    public final void logSourceStatus() {
        List<String> sourceStatusList = new ArrayList<>();
        for(int i = 0; i < sources.size(); i++) {
            if(sources.get(i) != null) {
                sourceStatusList.add(sources.get(i).getAdTag() + ":" + adType + ":" + sources.get(i).isReady());
            }
        }

        AdLog.log(sourceStatusList.toString());
    }

    /**
     * The "XXX_" prefix keeps the report key well-formed when no source is current; the result is
     * passed to AdUtils.reportShow with getPriceOf.
     */
    public final String getSourceTag(AdSource source) {
        if(source != null) {
            return source.getAdTag() + "_" + adType;
        } else {
            return "XXX_" + adType;
        }
    }

    /**
     * The listener is created on every call, including the recursive retries from onAdFailed, and
     * reports the current source when an ad closes or fails.
     */
    public final void showInLayout(final Activity activity, final RelativeLayout parentLayout, final AdPosType posType) {
        AdListener listener = new AdListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {
                if(currentSource != null) {
                    AdUtils.reportShow(activity, getSourceTag(currentSource), getPriceOf(currentSource));
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                if(currentSource != null) {
                    AdUtils.reportShow(activity, getSourceTag(currentSource), getPriceOf(currentSource));
                }
                // Only error code -1 triggers a retry, and only with two or more sources. The
                // pre-increment result is reduced modulo size and stored back, and retrying stops
                // when it wraps to 0. Example with three sources starting at 0: failures move to
                // 1, then 2, then wrap to 0 and stop.
                if(errorCode == -1 && sources.size() > 1) {
                    currentIndex = ++currentIndex % sources.size();
                    if(currentIndex != 0) {
                        currentSource = sources.get(currentIndex);
                        showInLayout(activity, parentLayout, posType);
                    }
                }
            }
        };

        // Banner wins over native; a source with neither, or a null currentSource, shows nothing
        // and no callback fires.
        if(currentSource != null) {
            if (currentSource.getBanner() != null) {
                currentSource.getBanner().show(activity, parentLayout, posType, listener);
            } else if (currentSource.getNative() != null) {
                currentSource.getNative().show(activity, parentLayout, posType, listener);
            }
        }
    }

    /**
     * With one source, currentIndex is left as it was; the retry paths require two or more
     * sources, so that index is never used. With several, the status is logged, the first ready
     * source is chosen for interstitial, rewardInterstitial and reward types, and index 0 for
     * every other type or when none is ready.
     */
    public final void selectCurrentSource(Context context) {
        if(sources.size() == 0) {
            currentSource = null;
        } else if(sources.size() == 1) {
            currentSource = sources.get(0);
        } else {
            logSourceStatus();
            currentIndex = 0;
            if(adType.equalsIgnoreCase("interstitial") || adType.equalsIgnoreCase("rewardInterstitial") || adType.equalsIgnoreCase("reward")) {
                for(int i = 0; i < sources.size(); i++) {
                    boolean ready = sources.get(i).isReady();

                    if(ready) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            currentSource = sources.get(currentIndex);
        }
    }

    /**
     * The caller's listener is wrapped so that shown and closed are forwarded, and each close or
     * failure is first reported with the current source's tag and price.
     */
    public final void showWithListener(final Activity activity, final AdListener listener) {
        AdListener adListener = new AdListener() {
            @Override
            public void onAdShown() {
                if(listener != null) listener.onAdShown();
            }

            @Override
            public void onAdClosed() {
                if(currentSource != null) {
                    AdUtils.reportShow(activity, getSourceTag(currentSource), getPriceOf(currentSource));
                }
                if(listener != null) listener.onAdClosed();
            }

            @Override
            public void onAdFailed(int errorCode) {
                if(currentSource != null) {
                    AdUtils.reportShow(activity, getSourceTag(currentSource), getPriceOf(currentSource));
                }
                // On -1 with two or more sources, the next source is tried and the method returns,
                // so the caller hears nothing while a retry is pending. When the index wraps to 0
                // the failure is passed on. Starting from index 2 of three, the first failure
                // wraps to 0 at once, so sources 0 and 1 are not tried.
                if(errorCode == -1 && sources.size() > 1) {
                    currentIndex = ++currentIndex % sources.size();
                    if(currentIndex != 0) {
                        currentSource = sources.get(currentIndex);
                        showWithListener(activity, listener);
                        return;
                    }
                }
                // On error code 0 with several sources, status is logged before every source is
                // reset, so the log shows readiness as it was before the reset.
                if(errorCode == 0 && sources.size() > 1) {
                    logSourceStatus();
                    for(AdSource source : sources) {
                        source.reset();
                    }
                }
                if(listener != null) listener.onAdFailed(errorCode);
            }
        };

        // Ad objects are tried in the order splash, reward, interstitial, rewardInterstitial.
        if(currentSource != null) {
            if (currentSource.getSplash() != null) {
                currentSource.getSplash().show(activity, adListener);
            } else if (currentSource.getReward() != null) {
                currentSource.getReward().show(activity, adListener);
            } else if (currentSource.getInterstitial() != null) {
                currentSource.getInterstitial().show(activity, adListener);
            } else if (currentSource.getRewardInterstitial() != null) {
                currentSource.getRewardInterstitial().show(activity, adListener);
            } else if(listener != null) {
                listener.onAdFailed(-1);
            }
        } else if(listener != null) {
            listener.onAdFailed(-1);
        }
    }

    /**
     * Returns false until some initSdks call has seen an init return true.
     */
    public static boolean isInitSucceeded() {
        return initSucceeded;
    }
}
