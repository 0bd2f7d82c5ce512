/*
 * Reorders a list of ad provider types so that the provider with the most recent recorded
 * impression moves to the end of the list. setRecentImpressionAdProviderType records that provider
 * in a static field. resetAdListByRecentPlayedAd reads the field and returns the reordered copy,
 * but only when CommonConfig enables the loading-end switch.
 */
package app.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.core.app.im.ad.CommonConfig;
import me.syvovik.app.im.log.TZLog;
import app.stats.GaTracker;

public abstract class NativeAdManager {
    /**
     * Holds the provider type from the latest impression. A value of 0 means none is recorded, and
     * the list order is then left unchanged.
     */
    public static int recentImpressionAdType;

    /**
     * Null input gives an empty list. With the switch off or no type recorded, the input list
     * itself is returned. Otherwise only the first matching entry moves to the end and a
     * "change_ad" event is sent, e.g. [3, 5, 7] with type 5 gives [3, 7, 5].
     */
    public static List resetAdListByRecentPlayedAd(List adList) {
        if(!CommonConfig.isLoadingEndChangeAd()){
            return adList;
        }

        if (adList == null) {
            return new ArrayList<>();
        }
        TZLog.d("NativeAdManager", "resetAdListByRecentPlayedAd adList = " + Arrays.toString(adList.toArray()));
        if (recentImpressionAdType == 0) {
            return adList;
        }
        List<Integer> newAdList = new ArrayList<>(adList);
        for (int i = 0; i < newAdList.size(); i++) {
            if (newAdList.get(i) == recentImpressionAdType) {
                // On a List this remove(int) removes by index, so the matching position is
                // removed, not the value.
                newAdList.remove(i);
                newAdList.add(recentImpressionAdType);
                TZLog.d("NativeAdManager", "resetAdListByRecentPlayedAd adType " + recentImpressionAdType + " has impressioned adList = "
                        + Arrays.toString(newAdList.toArray()));
                GaTracker.getInstance().sendRoutedEvent("change_ad", "change_load_end_ad", "", 0L);
                return newAdList;
            }
        }
        return newAdList;
    }

    public static void setRecentImpressionAdProviderType(int adProviderType) {
        TZLog.d("NativeAdManager", "setRecentImpressionedAdProviderType adProviderType = " + adProviderType);
        recentImpressionAdType = adProviderType;
    }
}
