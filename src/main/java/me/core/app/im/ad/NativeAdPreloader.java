/*
 * Starts native ad loaders on the current activity before a loading screen needs them.
 * showLoadingAd picks the merged chain for placement 22, 23 or 25, and any other value uses the
 * placement-22 chain. initAdList then walks that chain in order. For each entry, code 34 starts
 * the AdMob native loader and 39 starts the Facebook native loader. Other codes, or no current
 * activity, do nothing.
 */
package me.core.app.im.ad;

import java.util.List;

import app.ad.admob.AdMobNativeAdLoader;
import app.ad.util.AdUtils;
import app.ad.facebook.FbNativeAdLoader;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public abstract class NativeAdPreloader {
    public static String TAG = "NativeAdPreloadManager";

    public static void showLoadingAd(int placementType) {
        switch (placementType) {
            case 22: {
                TZLog.i(TAG, "showLoadingAdDialog ad list use purchase loading");
                // Config list for the placement first, then the lottery purchase loading list,
                // merged by AdUtils.mergeLists.
                List adProviderList = AdUtils.mergeLists(
                        NonIncentiveAdListManager.getInstance().getAdListForPlacement(22),
                        AdConfig.getInstance().getNonIncentiveAdList().getLotteryPurchaseLoadingNativeAdList2());
                initAdList(adProviderList);
                break;
            }
            case 23: {
                TZLog.i(TAG, "showLoadingAdDialog  ad list use check result loading");
                List adProviderList = AdUtils.mergeLists(
                        NonIncentiveAdListManager.getInstance().getAdListForPlacement(23),
                        AdConfig.getInstance().getNonIncentiveAdList().getLotteryCheckLoadingNativeAdList2());
                initAdList(adProviderList);
                break;
            }
            case 25: {
                TZLog.i(TAG, "showLoadingAdDialog ad list use claim prize loading");
                List adProviderList = AdUtils.mergeLists(
                        NonIncentiveAdListManager.getInstance().getAdListForPlacement(25),
                        AdConfig.getInstance().getNonIncentiveAdList().getLotteryClaimLoadingNativeAdList2());
                initAdList(adProviderList);
                break;
            }
            default: {
                TZLog.i(TAG, "showLoadingAdDialog ad list use default loading purchase");
                List adProviderList = AdUtils.mergeLists(
                        NonIncentiveAdListManager.getInstance().getAdListForPlacement(22),
                        AdConfig.getInstance().getNonIncentiveAdList().getLotteryPurchaseLoadingNativeAdList2());
                initAdList(adProviderList);
                break;
            }
        }
    }

    /**
     * Entries must be Integer objects, because each is cast and unboxed. Duplicate codes call the
     * same loader's init or start again.
     */
    public static void initAdList(List adProviderList) {

        for (int i = 0; i < adProviderList.size(); i++) {
            initAdProvider((Integer) adProviderList.get(i) );
        }
    }

    public static void initAdProvider(int adProviderType) {
        // The activity is looked up again for each entry, so providers are initialized only while
        // the application has a current activity.
        DTActivity topActivity = DTApplication.getInstance().getCurrentActivity();
        if (topActivity != null) {
            if (34 == adProviderType) {
                TZLog.i(TAG, "init AD_PROVIDER_TYPE_ADMOB_NATIVE");
                AdMobNativeAdLoader.shared().init(topActivity);
            } else if (39 == adProviderType) {
                TZLog.i(TAG, "init AD_PROVIDER_TYPE_FB_NATIVE");
                FbNativeAdLoader.getInstance().start(topActivity);
            }
        }
    }


}
