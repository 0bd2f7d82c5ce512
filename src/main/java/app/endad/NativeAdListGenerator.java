/*
 * Builds the native ad provider list for a placement. It joins the placement's own list with a
 * default list chosen by position and then removes the effective blacklisted types.
 */
package app.endad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.syvovik.app.im.log.TZLog;

public abstract class NativeAdListGenerator {
    /**
     * Positions 14, 15, 33 and 31 each pick their own default list, and any other position uses
     * the same list as 14. A type found in both lists is kept twice, because addAll does not merge
     * entries.
     */
    public static List generateNativeAdList(int adPosition) {
        List adList = new ArrayList();
        List importantAdList = NonIncentiveAdListManager.getInstance().getAdListForPlacement(adPosition);
        adList.addAll(importantAdList);

        // the placement's own list comes first, followed by the default list for that placement
        List defaultAdList;
        switch (adPosition) {
            case 14:
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndShowNativeAdList();
                break;
            case 15:
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndCallEndShowNativeAdList2();
                break;
            case 33:
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getNewChat3NativeAdList2();
                break;
            case 31:
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getCheckinEndShowNativeAdList();
                break;
            default:
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndShowNativeAdList();
                break;
        }
        adList.addAll(defaultAdList);

        // Only the default part is logged, not the combined list.
        TZLog.d("NativeAdListGenerator", "generateNativeAdListWithAdPosition adList = " + Arrays.toString(defaultAdList.toArray()));


        // Filtering runs last, so it covers entries from both sources.
        adList = AdConfig.chooseAdListInBlackList(adList, AdConfig.getInstance().getBlackAdTypesEffective());
        return adList;
    }

}
