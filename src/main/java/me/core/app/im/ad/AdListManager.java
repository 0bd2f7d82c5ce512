/*
 * Builds ordered chains of integer ad-type codes for ad placements, for callers that try the
 * entries in order. Most chains combine a per-placement list from NonIncentiveAdListManager with a
 * list from AdConfig, or fall back to the fixed chain 34, 112, 22 when no configuration is
 * present. getAdListByPosition is the single entry point that dispatches on the placement number
 * to the matching getter, then hands the result to AdImpressionCounter. Every member is static, so
 * the abstract class is used without instances.
 */
package me.core.app.im.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.util.AdUtils;
import me.core.app.im.ad.configs.NativeAdList;
import me.core.app.im.manager.AppConfig;
import me.syvovik.app.im.log.TZLog;

public abstract class AdListManager {

    /**
     * The per-placement config list goes first and the default list follows it, with no duplicate
     * removal. Position 15 takes the end-call list, 33 the new-chat list, and any other position
     * the end-show list. For example, position 15 with placement list [34] and end-call list [112,
     * 22] gives [34, 112, 22] before the blacklist step. When AdConfig has no non-incentive list
     * at all, the fixed 34, 112, 22 is appended after the placement list instead.
     */
    public static List generateNativeAdList(int adPosition) { //此方法以广告配置系统作为广告展示顺序
        List adList = new ArrayList();

        List configAdList = NonIncentiveAdListManager.getInstance().getAdListForPlacement(adPosition);
        adList.addAll(configAdList);
        List defaultAdList = null;
        if (AdConfig.getInstance().getNonIncentiveAdList() != null) {

            if(adPosition == 15){
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndCallEndShowNativeAdList2();
            }else if(adPosition == 33){
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getNewChat3NativeAdList2();
            }else {
                defaultAdList = AdConfig.getInstance().getNonIncentiveAdList().getEndShowNativeAdList();
            }

            adList.addAll(defaultAdList);
            TZLog.d("AdListManager", "generateNativeAdListWithAdPosition adList = " + Arrays.toString(defaultAdList.toArray()));
        } else {
            adList.add(34);
            adList.add(112);
            adList.add(22);
        }
        // The list returned by the blacklist step replaces the merged list, so only that result is
        // recorded and returned.
        adList = AdConfig.chooseAdListInBlackList(adList, AdConfig.getInstance().getBlackAdTypesEffective());
        AdImpressionCounter.getInstance().recordAdList(adPosition, adList);
        return adList;
    }
    /**
     * Returns the configured activity-center list as it is when it has entries. Otherwise it
     * returns the fixed chain 34, 112, 22. This method does not call recordAdList itself;
     * getAdListByPosition does that for it.
     */
    public static List getActivityCenterAdList(){
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        List<Integer> adList = new ArrayList();
        if (nativeAdList != null) {
            adList = nativeAdList.getActivityCenterNativeAdList();
            if (adList != null && adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
                TZLog.i("AdListManager","gameWebNativeAdList  = " + Arrays.toString(adList.toArray()));
                return adList;
            }
        }
        if (adList == null) {
            adList = new ArrayList();
        }
        adList.add(34);
        adList.add(112);
        adList.add(22);
        return adList;
    }

    /**
     * A position with no matching case leaves the chain empty, and that empty chain is still
     * logged, recorded and returned.
     */
    public static List getAdListByPosition(int adPosition) {
        List adList = new ArrayList();
        switch (adPosition) {
            case 16:
                adList = getFromCallAdList(adPosition);
                break;
            case 27: //占用redeem
                adList = getRedeemAdList();
                break;
            case 19:
                adList = getFeelingLuckyLoadingList();
                break;
            case 48:
                adList = getGameWebAdList();
                break;
            case 25:
                adList = getClaimPrizeLoadingList();
                break;
            case 22:
                adList = getLotteryPurchaseLoadingList();
                break;
            case 23:
                adList = getLotteryCheckResultList();
                break;
            case 24:
                adList = getLotteryBottomAdList();
                break;
            case 29:
                adList = getVideoAfterVideoAdList();
                break;
            case 57:
                adList = getActivityCenterAdList();
                break;
            case 49:
                adList = getGameActivityAdList();
                break;
            case 30:
                adList = getVideoAfterInterstitialAdList();
                break;
        }
        TZLog.i("AdListManager", "统一入口获取广告链 originAdList adPosition = " + adPosition + " adList  " + adList.toString());
        AdImpressionCounter.getInstance().recordAdList(adPosition, adList);
        TZLog.i("AdListManager", "统一入口排序后的广告链 reOrderAdList adPosition = " + adPosition + " adList  " + adList.toString());
        return adList;
    }

    /**
     * The recent list is copied into a new list before merging, so the manager's own list is not
     * passed on. The config list is always read for placement 16, whatever adPosition is, while
     * the result is recorded under adPosition.
     */
    public static List getFromCallAdList(int adPosition) {
        List<Integer> recentAdList=NonIncentiveAdListManager.getInstance().getRecentAdList();
        List mergeRecentList = new ArrayList(recentAdList);
        List originAdList = NonIncentiveAdListManager.getInstance().getAdListForPlacement(16);
        List adList = AdUtils.mergeLists(originAdList, mergeRecentList);
        TZLog.i("AdListManager", "setIsFromCall adTypeList = " + Arrays.toString(adList.toArray()));
        AdImpressionCounter.getInstance().recordAdList(adPosition, adList);
        return adList;
    }

    /**
     * The list is read straight from AdConfig's non-incentive config. When it has no entries, the
     * fixed 34, 112, 22 is used as the chain.
     */
    public static List getFeelingLuckyLoadingList() {
        List feelingLuckyAdList = AdConfig.getInstance().getNonIncentiveAdList().getFeelLuckyLoadingNativeAdList2();
        if (feelingLuckyAdList.size() == 0) {
            TZLog.i("AdListManager", "getFeelingLuckyLoadingList Config not set, use default");
            int[] defaultAdlist = new int[]{
                    34,
                    112,
                    22
            };
            for (int i = 0; i < defaultAdlist.length; i++) {
                feelingLuckyAdList.add(defaultAdlist[i]);
            }
        }
        TZLog.i("AdListManager", "PLACEMENT_TYPE_FEELINGLUCKY_LOADING getFeelingLuckyLoadingList " + feelingLuckyAdList.toString());
        return feelingLuckyAdList;
    }

    /**
     * The placement-7 list is followed by the free list and then passed through
     * AdConfig.orderAdListWithBlackList. The chain is recorded before the review check. While
     * facebookNativeAdInReview is 1, the returned list is then cut down to the single entry 39, so
     * the recorded chain and the returned chain differ.
     */
    public static List getFreeSMSAdList(int adPosition) {
        List<Integer> freeAdList = NonIncentiveAdListManager.getInstance().getFreeAdList();
        List sms_placement_list = NonIncentiveAdListManager.getInstance().getAdListForPlacement(7);

        List mergeSmsList = new ArrayList(sms_placement_list);
        mergeSmsList.addAll(freeAdList);
        List adList = AdConfig.orderAdListWithBlackList(mergeSmsList, AdConfig.getInstance().getBlackAdTypesEffective());

        TZLog.i("AdListManager", "getFreeSMSAdList before = " + Arrays.toString(adList.toArray()));
        AdImpressionCounter.getInstance().recordAdList(adPosition, adList);

        TZLog.i("AdListManager", "getFreeSMSAdList end = " + Arrays.toString(adList.toArray()));
        if (AppConfig.getInstance().getAppCommonConfig().facebookNativeAdInReview == 1) { //审核中，仅显示Facebook
            adList.clear();
            adList.add(39);
        }

        return adList;
    }
    /**
     * Works like getActivityCenterAdList, except its fallback chain has only two entries, 34 and
     * 112.
     */
    public static List getGameActivityAdList(){
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        List<Integer> adList = new ArrayList();
        if (nativeAdList != null) {
            adList = nativeAdList.getGameActivityNativeAdList();
            if (adList != null && adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
                TZLog.i("AdListManager","gameWebNativeAdList  = " + Arrays.toString(adList.toArray()));
                return adList;
            }
        }
        if (adList == null) {
            adList = new ArrayList();
        }
        adList.add(34);
        adList.add(112);
        return adList;
    }
    public static List getGameWebAdList() {
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        List<Integer> adList = new ArrayList();
        if (nativeAdList != null) {
            adList = nativeAdList.getGameWebNativeAdList();
            if (adList != null && adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
                TZLog.i("AdListManager","gameWebNativeAdList  = " + Arrays.toString(adList.toArray()));
                return adList;
            }
        }
        if (adList == null) {
            adList = new ArrayList();
        }
        adList.add(34);
        adList.add(112);
        adList.add(22);
        return adList;
    }

    /**
     * The placement-24 config list is passed as the first argument of AdUtils.mergeLists and the
     * lottery-bottom list as the second. There is no fallback chain and no recordAdList call here.
     */
    public static List getLotteryBottomAdList() {
        List lotteryBottomNativeAdList = AdConfig.getInstance().getNonIncentiveAdList().getLotteryBottomNativeAdList2();
        List bottomConfigList = NonIncentiveAdListManager.getInstance().getAdListForPlacement(24);

        List placement_type_lottery_bottom_adList = AdUtils.mergeLists(
                bottomConfigList, lotteryBottomNativeAdList);

        TZLog.i("AdListManager", "showAdBannerView lotteryBottomNativeAdList = "
                + Arrays.toString(placement_type_lottery_bottom_adList.toArray()));
        return placement_type_lottery_bottom_adList;
    }

    /**
     * Same merge pattern as the lottery-bottom chain, using placement 23 and the lottery-check
     * loading list.
     */
    public static List getLotteryCheckResultList() {
        List placement_check_lottery_adList = AdUtils.mergeLists(
                NonIncentiveAdListManager.getInstance().getAdListForPlacement(23),
                AdConfig.getInstance().getNonIncentiveAdList().getLotteryCheckLoadingNativeAdList2());

        TZLog.i("AdListManager", "showAdBannerView getLotteryCheckResultList = " + Arrays.toString(placement_check_lottery_adList.toArray()));
        return placement_check_lottery_adList;
    }

    /**
     * Same merge pattern, using placement 25 and the claim loading list. This one is returned
     * without logging.
     */
    public static List getClaimPrizeLoadingList() {
        List placement_claim_purchase_adList = AdUtils.mergeLists(
                NonIncentiveAdListManager.getInstance().getAdListForPlacement(25),
                AdConfig.getInstance().getNonIncentiveAdList().getLotteryClaimLoadingNativeAdList2());
        return placement_claim_purchase_adList;
    }

    public static List getLotteryPurchaseLoadingList() {
        List placemet_lottery_purchase_adList = AdUtils.mergeLists(
                NonIncentiveAdListManager.getInstance().getAdListForPlacement(22),
                AdConfig.getInstance().getNonIncentiveAdList().getLotteryPurchaseLoadingNativeAdList2());
        TZLog.i("AdListManager", "showAdBannerView getLotteryPurchaseLoadingList = " + Arrays.toString(placemet_lottery_purchase_adList.toArray()));

        return placemet_lottery_purchase_adList;
    }

    /**
     * Uses only the no-free list, copied into a new list, then ordered against the effective
     * blacklist and recorded under adPosition.
     */
    public static List getNoFreeSMSAdList(int adPosition) {
        List<Integer> noFreeAdList = NonIncentiveAdListManager.getInstance().getNoFreeAdList();
        List mergeList = new ArrayList(noFreeAdList);
        List adList = AdConfig.orderAdListWithBlackList(mergeList, AdConfig.getInstance().getBlackAdTypesEffective());

        TZLog.i("AdListManager", "getNoFreeSMSAdList before = " + Arrays.toString(adList.toArray()));
        AdImpressionCounter.getInstance().recordAdList(adPosition, adList);
        TZLog.i("AdListManager", "getNoFreeSMSAdList end = " + Arrays.toString(adList.toArray()));
        return adList;
    }

    public static List getRedeemAdList() {
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        List<Integer> adList = new ArrayList();
        if (nativeAdList != null) {
            adList = nativeAdList.getRedeemNativeAdList();
            if (adList != null && adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
                TZLog.i("AdListManager", "getRedeemNativeAdList use redeemNativeAdList = " + Arrays.toString(adList.toArray()));
                return adList;
            }
        }
        if (adList == null) {
            adList = new ArrayList();
        }

        adList.add(34);
        adList.add(112);
        adList.add(22);

        return adList;
    }

    /**
     * The configured list wins when it has entries. When there is no NativeAdList, the empty
     * ArrayList created here receives the fixed 34, 112, 22.
     */
    public static List getVideoAfterInterstitialAdList() {
        List adList = new ArrayList();
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        if (nativeAdList != null) {
            adList = nativeAdList.getVideoAfterInterstitialNativeAdList();
        }
        if (adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
            return adList;
        }
        TZLog.i("AdListManager", "getVideoAfterInterstitialNativeAdList Config not set, use default");
        int[] defaultAdlist = new int[]{
                34,
                112,
                22
        };
        for (int i = 0; i < defaultAdlist.length; i++) {
            adList.add(defaultAdlist[i]);
        }

        TZLog.i("AdListManager", "PLACEMENT_TYPE_VIDEO_AFTER_INTERSTITIAL getVideoAfterInterstitialNativeAdList " + adList.toString());

        return adList;
    }

    /**
     * Same selection as getVideoAfterInterstitialAdList, but it reads the video-after-video config
     * list.
     */
    public static List getVideoAfterVideoAdList() {

        List adList = new ArrayList();
        NativeAdList nativeAdList = AdConfig.getInstance().getNativeAdList();
        if (nativeAdList != null) {
            adList = nativeAdList.getVideoAfterVideoNativeAdList();
        }
        if (adList.size() > 0) {//如果线上有配置取线上，如果线上没有配取默认值
            return adList;
        }
        TZLog.i("AdListManager", "getVideoAfterVideoNativeAdList Config not set, use default");
        int[] defaultAdlist = new int[]{
                34,
                112,
                22
        };
        for (int i = 0; i < defaultAdlist.length; i++) {
            adList.add(defaultAdlist[i]);
        }

        TZLog.i("AdListManager", "PLACEMENT_TYPE_VIDEO_AFTER_VIDEO getVideoAfterVideoNativeAdList " + adList.toString());

        return adList;
    }
}
