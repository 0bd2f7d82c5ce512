/*
 * Warms up native ad providers for a placement, either all at once or one type after another.
 * preLoad picks the ordered type list with getAdListForType and then calls one of two paths.
 * preLoadAds starts every listed provider immediately. preloadNextAd requests one type at a time
 * through preloadAdWithAdType and advances only when a request reports an error. index and adList
 * are shared state that each preLoad call resets.
 */
package app.ad.loader;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.admob.AdLoadListener;
import app.ad.admob.AdMobNativeAdLoader;
import app.ad.facebook.FbNativeAdLoader;
import app.ad.util.AdUtils;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.adinterface.NativeAdFetchListener;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class NativeAdPreLoader {
    public AdMobNativeAdLoader admobAd = null;
    public FbNativeAdLoader fbAd = null;

    public WeakReference contextRef = null;
    public List adList;
    public int index = 0;

    public static NativeAdPreLoader getInstance() {
        return InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static NativeAdPreLoader instance = new NativeAdPreLoader();

        public static NativeAdPreLoader getInstance() {
            return instance;
        }
    }

    /**
     * Maps a placement to its ordered list of ad types. Placement 14 takes GetCreditsActivity's
     * list, and 17 merges the placement list with the config's waiting list, giving null when the
     * config has no non-incentive list. Placement 13 is built from two config flags, and anything
     * else gives null.
     */
    public final List getAdListForType(int placement) {
        switch (placement) {
            case 14:
                return GetCreditsActivity.getFeelingLuckyLoadingAdList();
            case 17:
                if (AdConfig.getInstance().getNonIncentiveAdList() != null) {
                    List list = AdConfig.getInstance().getNonIncentiveAdList().getWaitLoadingAdList();
                    return AdUtils.mergeLists(NonIncentiveAdListManager.getInstance().getAdListForPlacement(17), list);
                }
                return null;
            case 13:
                List list = new ArrayList();
                TZLog.i("NativeAdPreLoader", "canCacheMopubForSow = " + AppConfig.getInstance().getAppCommonConfig().canCacheMopubForSow);
                TZLog.i("NativeAdPreLoader", "canCacheFNForSow = " + AppConfig.getInstance().getAppCommonConfig().canCacheFNForSow);

                // Example: with both flags TRUE the list is [112, 22]; with neither flag it is
                // empty, not null.
                if (AppConfig.getInstance().getAppCommonConfig().canCacheMopubForSow == BOOL.TRUE) {
                    list.add(112);
                }
                if (AppConfig.getInstance().getAppCommonConfig().canCacheFNForSow == BOOL.TRUE) {
                    list.add(22);
                }
                return list;

        }
        return null;
    }

    /**
     * Starts every listed provider at once using the application context, not the context passed
     * to preLoad. 112 and unknown types are ignored, and a repeated type starts its provider
     * again.
     */
    public final void preLoadAds(List list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            int adType = (int) list.get(i);
            switch (adType) {
                case 39:
                    FbNativeAdLoader.getInstance().start(DTApplication.getInstance());
                    TZLog.i("NativeAdPreLoader", "preLoadNativeAd AD_PROVIDER_TYPE_FB_NATIVE");
                    break;
                case 34:
                    AdMobNativeAdLoader.shared().init(DTApplication.getInstance());
                    TZLog.i("NativeAdPreLoader", "preLoadNativeAd AD_PROVIDER_TYPE_ADMOB_NATIVE");
                    break;
                case 22:
                    AdManager.getInstance().resetFlurryNativeAD(DTApplication.getInstance().getCurrentActivity());
                    TZLog.i("NativeAdPreLoader", "preLoadNativeAd AD_PROVIDER_TYPE_FLURRY_NATIVE");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces contextRef and adList and resets index on every call, so a new preLoad restarts any
     * sequential run from the top.
     */
    public void preLoad(Context context, int type, int load_type) {
        contextRef = new WeakReference(context);
        adList = getAdListForType(type);
        TZLog.i("NativeAdPreLoader", "preLoadNativeAd  adList = " + (adList == null ? "null" : Arrays.toString(adList.toArray())));
        index = 0;

        // 1 loads the ads one after another, anything else loads them all at once
        switch (load_type) {
            case 1:
                preloadNextAd();
                break;
            default:
                preLoadAds(adList);
                break;
        }
    }

    /**
     * Unlike NativeAdLoader, a null list or the end of the list simply stops, with no completion
     * callback.
     */
    public final void preloadNextAd() {
        if (adList != null && index < adList.size()) {
            int adType = (int) adList.get(index);
            index++;
            preloadAdWithAdType(adType);
        }
    }

    public final void preloadAdWithAdType(int adType) {
        // With the context gone nothing is requested and the sequence stops here.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        final Context context = (Context) contextRef.get();
        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType adType = " + adType);

        switch (adType) {
            case 22:
                NativeAdFetchListener nativeAdFetchListener = new NativeAdFetchListener() {
                    @Override
                    public void onFetch() {
                        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType fn load success");
                    }

                    @Override
                    public void onError() {
                        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType fn load error");
                        // Only load errors advance the sequence; a successful fetch ends it.
                        preloadNextAd();
                    }
                };
                AdManager.getInstance().fetchFlurryNativeAd(nativeAdFetchListener);
                break;
            case 34:
                if (admobAd == null) {
                    admobAd = AdMobNativeAdLoader.shared();
                    admobAd.init(context);
                }

                AdLoadListener admobLoadListener = new AdLoadListener() {
                    @Override
                    public void onAdLoadSuccess() {
                        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType am load success");
                    }

                    @Override
                    public void onAdLoadError(String error) {
                        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType am load error");
                        preloadNextAd();
                    }
                };
                admobAd.requestAd(admobLoadListener);
                break;

            case 39:
                if (fbAd == null) {
                    fbAd = FbNativeAdLoader.getInstance();
                    fbAd.start(context);
                }
                // Only success is overridden in this listener and nothing here calls
                // preloadNextAd, so in sequential mode the run ends after a 39 request.
                app.ad.facebook.AdLoadListener fbLoadListener = new app.ad.facebook.AdLoadListener() {
                    @Override
                    public void onAdLoadSuccess() {
                        TZLog.i("NativeAdPreLoader", "preloadAdWithAdType fb load success");
                    }
                };
                fbAd.requestAdWithListener(fbLoadListener);
                break;
            // Types without a branch, such as 112, are skipped at once. Example: [112, 22] skips
            // 112 and fetches 22; if that fetch errors, index reaches 2 and the run stops.
            default:
                preloadNextAd();
        }
    }

}
