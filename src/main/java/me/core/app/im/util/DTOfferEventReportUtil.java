/*
 * Tracks each wall offer through click, install, open and uninstall, and reports each stage both
 * as an analytics event through GaTracker and to the server through reportOfferEvent. Stage
 * records are kept in SPUtilReportOfferEvent lists, separately for the super offer wall and the
 * appwall. An install finds its event only through a click saved earlier, and an open finds it
 * only through an install saved earlier. Insert-type offers, whose ad type appears in the first
 * column of the adLimit table, take their own path. Their clicks are stored in
 * SPUtilInsertAppWallOffer, and their installs are rewarded directly with a DTAdRewardCmd instead
 * of entering the normal lists.
 */
package me.core.app.im.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

import adinstall.AdInstallRecorder;
import app.stats.AdTypeNames;
import app.stats.GaTracker;
import app.floatwindow.FloatWindowCompleteConditionView;
import app.floatwindow.FloatWindowManager;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.appwall.AppWallInsert;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.entity.OfferEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.test.AdLimitStore;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.secretary.CompleteOfferData;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferProgressRecord;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import offer.InstallTracker;
import offer.OfferMonitor;
import app.offerwall.reward.MiraVoRewards;

public class DTOfferEventReportUtil {
    private static String TAG = DTOfferEventReportUtil.class.getSimpleName();

    /**
     * Extra key under which refreshLocalWall puts the installed package name in its broadcast.
     */
    public static final String INTENT_DATA_KEY_APP_PACKAGE_NAME = "packageName";

    /**
     * Records a click so that a later install of the package can be matched to it. For an
     * insert-type offer, the flow stops after the sow_insert event when
     * SPUtilInsertAppWallOffer.setClicked returns true. Otherwise the click is saved in three
     * stores and then sent to the server.
     */
    public static void reportClickOffer(DTSuperOfferWallObject pItem, boolean pIsSuperOfferWall, boolean pHasCredit) {
        if (pItem == null) {
            return;
        }

        TZLog.i(TAG, "report click offer >>" + pItem.getPackageName());

        //[SOW 插屏广告部分]
        if (pItem.getPackageName() != null&& isSOWInsertType(pItem.getAdProviderType())
                && SPUtilInsertAppWallOffer.setClicked(pItem.getPackageName(), pIsSuperOfferWall)){
            // The label is "5.click" on the super offer wall and "6.click_remove" elsewhere, and
            // the provider type is sent as the label text.
            GaTracker.getInstance().sendWatchVideo("sow_insert", pIsSuperOfferWall ? "5.click" : "6.click_remove", "" + pItem.getAdProviderType(), 0);
            return;
        }

        String placement = pIsSuperOfferWall ? "super_offerwall" : "appwall";
        String action = pHasCredit ? "install_offer_click" : "install_offer_click_missing_credit";
        String label = "";
        if (action != "") {
            GaTracker.getInstance().sendRoutedEvent(placement, action, label, 0);
        }

        // An install check is scheduled only for non-native placements that carry credit and whose
        // package is not already on the device.
        if (!AppWall.isNativePlacement(pItem.getAdProviderType()) && pHasCredit && !DtUtil.isPackageInstalled(pItem.getPackageName(), DTApplication.getInstance())) {
            InstallTracker.scheduleInstallCheck(pIsSuperOfferWall);
        }
        OfferEvent pEvent = OfferEvent.translateOfferEvent(pItem, pIsSuperOfferWall, pHasCredit);
        // reportInstallOffer and matchAppWallOffer look up this saved event by package name, so an
        // install without this click record is not attributed.
        SPUtilReportOfferEvent.saveClickedOfferList(pEvent, pIsSuperOfferWall);
        SPUtilReportOfferEvent.saveRecentlyClick(pItem.getPackageName(), pIsSuperOfferWall);
        SPUtilReportOfferEvent.saveClickTime(pItem.getName(), pIsSuperOfferWall);

        TZLog.e("sowOfferAdvance", "reportClickOffer pkg:::"+pItem.getPackageName());

        reportOfferEvent(pEvent);
    }

    /**直接处理该广告的奖励
     *
     * @return 处理成功返回true
     */
    public static boolean dealSpecialOffer(DTSuperOfferWallObject offer){
        // Only ad provider type 112 is rewarded here, and it is sent as reward adType 123, the
        // same pairing dealInsertAppWallOffer uses.
        if(offer!=null && offer.getAdProviderType() == 112){

            DTAdRewardCmd cmd = new DTAdRewardCmd();
            // The high 64 bits of the UUID are the user id and the low 64 bits are the current
            // millis, so rewards for one user made in different milliseconds get different order
            // ids.
            cmd.orderId = new UUID(Long.valueOf(AccountManager2.getInstance().getUserIdValue()), System.currentTimeMillis()).toString();
            cmd.adType = 123;
            cmd.amount = offer.getRewardFloat();
            cmd.setCommandTag(17);

            SPUtilInsertAppWallOffer.setInstall(offer.getAdProviderType());
            SPUtilInsertAppWallOffer.setInstalled(offer.getPackageName());

            TpClient.getInstance().rewardAd(cmd);
            GaTracker.getInstance().sendWatchVideo("sow_insert", "7.install", ""+offer.getAdProviderType(), 0);

            return true;
        }
        return false;
    }

    /**[SOW_insert类]
     * 处理SOW的Insert类型广告安装的奖励
     * @return true处理了该类型的广告奖励
     */
    public static boolean dealInsertAppWallOffer(String pPkgName){
        // Here rank is tested as an ad provider type, name is used where a package name is
        // expected, and score becomes the reward amount.
        OfferProgressRecord offer = SPUtilInsertAppWallOffer.getClicked(pPkgName);
        if(offer!=null && isSOWInsertType(offer.getRank())){
            AdManager.recentRewardPackageName = offer.getName();
            DTAdRewardCmd cmd = new DTAdRewardCmd();
            cmd.orderId = new UUID(Long.valueOf(AccountManager2.getInstance().getUserIdValue()), System.currentTimeMillis()).toString();
            // Type 27 becomes reward type 122 and also notifies AppWallInsert of the completion,
            // and type 112 becomes 123. Any other insert type returns false without a reward, so
            // reportInstallOffer continues with its normal flow.
            if (offer.getRank() == 27){
                cmd.adType = 122;
                CompleteOfferData completeOfferData = new CompleteOfferData("",offer.getName(),offer.getRank(),offer.getScore());
                AppWallInsert.getInstance3().handleOfferCompleteNotification(completeOfferData);
            }else if (offer.getRank() == 112){
                cmd.adType = 123;
            }else {
                return false;
            }
            cmd.amount = offer.getScore();
            cmd.setCommandTag(17);

            SPUtilInsertAppWallOffer.setInstall(offer.getRank());
            SPUtilInsertAppWallOffer.setInstalled(offer.getName());

            TpClient.getInstance().rewardAd(cmd);
            GaTracker.getInstance().sendWatchVideo("sow_insert", "7.install", ""+offer.getRank(), 0);

            return true;
        }else{
            return false;
        }
    }

    /**
     * 是否是插屏广告类型
     */
    private static boolean isSOWInsertType(int pAdType){
        // Each adLimit row holds an ad type in its first element. The test flag swaps the
        // configured table for the locally stored one. An empty table makes every type non-insert.
        int[][] adLimit = null;
        if (TestAdFlags.getInstance().isSowAppwallTestActive()) {
            adLimit = AdLimitStore.loadAdLimit();
        } else {
            adLimit = CommonConfig.getAppWallOfferConfig().adLimit;
        }

        for(int[] item : adLimit){
            if(item[0]==pAdType){
                return true;
            }
        }
        return false;
    }

    /**
     * 匹配Appwall的广告
     */
    public static OfferEvent matchAppWallOffer(String pPkgName){
        TZLog.d(TAG,"match Appwall offer PackageName >>"+pPkgName);
        // The appwall clicked list is tried first, because it holds the event built at click time.
        OfferEvent pEvent = SPUtilReportOfferEvent.readClickedOfferList(pPkgName,false);
        if(pEvent != null){
            return pEvent;
        }
        //client端没有纪录时，通过应用名匹配
        String appName = getAppNameByPackageName(pPkgName);
        TZLog.d(TAG,"match Appwall offer Name >>"+appName);
        // As a fallback, the offer is looked up by package and by installed app label, which
        // getAppNameByPackageName returns as null when the package is unknown.
        DTSuperOfferWallObject mDTSuperOfferWallObject = SPUtilAppWall.readeNoPackageNameOfferClickList(pPkgName,appName);
        // Placement 26 yields an event built without credit; placement 28 hands the offer to
        // MiraVoRewards and still returns null.
        if ((mDTSuperOfferWallObject!=null) && mDTSuperOfferWallObject.getFromPlacement() == 26){
            // An event built here has no click-time record, so it is translated as appwall with no
            // credit.
            OfferEvent eventApple = OfferEvent.translateOfferEvent(mDTSuperOfferWallObject, false, false);
            return eventApple;
        }else if (mDTSuperOfferWallObject!=null && mDTSuperOfferWallObject.getFromPlacement() == 28){
            MiraVoRewards.handleRewardReceived(mDTSuperOfferWallObject);
        }
        return null;
    }

    /**
     * 刷新本地offerwall
     */
    private static void refreshLocalWall(String pPkgName){
        TZLog.i(TAG,"report install offer refresh local appwall pPkgName="+pPkgName);

        // Receivers of this action read the package under INTENT_DATA_KEY_APP_PACKAGE_NAME.
        Intent intent = new Intent("me.core.app.im.app_installed_refresh_superoffer_wall");
        intent.putExtra(INTENT_DATA_KEY_APP_PACKAGE_NAME, pPkgName);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Handles a newly installed package. Insert offers are rewarded first and end the flow without
     * a wall refresh. Returns false when no clicked or matched record exists for the package.
     */
    public static boolean reportInstallOffer(String pPkgName, boolean pIsSuperOfferWall) {
        TZLog.i(TAG,"supper offerwall report install offer >>"+pPkgName);
        /**
         * 处理安装的插屏广告的结果
         * 插屏的广告安装的时候不会主动更新offerwall
         */
        if(dealInsertAppWallOffer(pPkgName)){
            return true;
        }
        // The super offer wall relies only on its own clicked list. Only the appwall falls back to
        // matching by name.
        OfferEvent pEvent = SPUtilReportOfferEvent.readClickedOfferList(pPkgName, pIsSuperOfferWall);
        if (pEvent == null && !pIsSuperOfferWall) {
            pEvent = matchAppWallOffer(pPkgName);
        }
        if(pEvent==null){
            return false;
        }
        // The refresh uses the storeId of the matched event rather than the incoming package name.
        refreshLocalWall(pEvent.storeId);

        if(pIsSuperOfferWall){//[SOW Advanced]
            TZLog.e("sowOfferAdvance","reportInstallOffer pkg:::"+pEvent.storeId);
        }else{
            // Code 2 marks an install on the appwall, and reportOpenOffer sends code 3 for an
            // open.
            AppWall.getInstance().reportOfferEvent(2, pEvent.adType, pEvent.storeId);
            AdInstallRecorder.recordInstall(pEvent.adType);
        }

        // Whole minutes since the click, truncated. For example, a click 150000 ms earlier gives 2
        // and the label "2minutes".
        long installcost = (System.currentTimeMillis() - pEvent.eventTime) / 60000;
        String placement = pIsSuperOfferWall ? "super_offerwall" : "appwall";
        GaTracker.getInstance().sendRoutedEvent(placement, "install_offer_app_install", installcost+"minutes", 0);

        // The returned event is the one sent to the server. reportOpenOffer later removes the
        // stored installed entry by package.
        OfferEvent pOfferEvent = SPUtilReportOfferEvent.addInstalledOfferList(pEvent, pIsSuperOfferWall);

        SPUtilReportOfferEvent.removeRecentlyClick(pEvent.storeId,  pIsSuperOfferWall);
        SPUtilReportOfferEvent.saveRecentlyInstall(pEvent.storeId, pIsSuperOfferWall);

        reportOfferEvent(pOfferEvent);
        OfferMonitor.start(pIsSuperOfferWall);
        return true;
    }

    public static void reportOpenOffer(String pPkgName, boolean pIsSuperOfferWall){
        TZLog.i(TAG, "report open offer >>" + pPkgName);
        if (TextUtils.isEmpty(pPkgName)) {
            return;
        }
        //区分SOW插屏类广告与普通类广告数据统计
        if(pIsSuperOfferWall&&SPUtilInsertAppWallOffer.getClicked(pPkgName)!=null){
            GaTracker.getInstance().sendWatchVideo("sow_insert", "8.open", null, 0);
            return;
        }

        // An open with no earlier recorded install finds nothing here and ends silently.
        OfferEvent pEvent = SPUtilReportOfferEvent.removeInstalledOfferList(pPkgName, pIsSuperOfferWall);

        if (pEvent == null) {
            return;
        }
        long installcost = System.currentTimeMillis() - pEvent.eventTime;
        String placement = pIsSuperOfferWall ? "super_offerwall" : "appwall";
        // Unlike the install event, the label is written in minutes with an "m" suffix. For
        // example, 185000 ms gives "3m".
        GaTracker.getInstance().sendRoutedEvent(placement, "install_offer_app_open", installcost / 60000 + "m", 0);

        SPUtilReportOfferEvent.popRecentlyInstall(pEvent.storeId, pIsSuperOfferWall);
        //上报app open
        OfferEvent pOfferEvent = SPUtilReportOfferEvent.saveOpenedOfferList(pEvent, pIsSuperOfferWall);

        // When advance is not applied automatically, the completion tip window is shown on the
        // main thread. Any window already showing is first logged and removed by its identifier,
        // so the new tip replaces it.
        if (pIsSuperOfferWall && !DTOfferAdvanceUtil.isApplyAdvanceAuto(pOfferEvent)) {//[SOW Advanced]
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    if (FloatWindowManager.getInstance().hasWindows()) {
                        GaTracker.getInstance().sendRoutedEvent("super_offerwall", "install_offer_close_complete_tips", "isShowing", 0);
                        FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowViewCompleteCondition");
                    }
                    FloatWindowManager.getInstance().showWindow(new FloatWindowCompleteConditionView());
                }
            });
        }

        int adType = pOfferEvent.adType;

        // Only these four native ad types count as completed at open time and get a completion
        // notification to AppWall.
        if (adType == 22 || adType == 39 || adType == 34 || adType == 44) {
            String fromPlacement = AdTypeNames.nativeAdTypeName(adType);
            GaTracker.getInstance().sendRoutedEvent(fromPlacement, BannerInfo.getGaActionPrefix(pOfferEvent.fromPlacement) + "offer_completed_client", "", 0);
            AppWall.getInstance().handleOfferCompleteNotification(new CompleteOfferData(pOfferEvent));
        }

        // Placement 26 is the same appwall placement that matchAppWallOffer accepts.
        if(pOfferEvent.fromPlacement == 26){// 写死了Appwall的位置
            AppWall.getInstance().reportOfferEvent(3, pOfferEvent.adType, pOfferEvent.storeId);
        }

        reportOfferEvent(pOfferEvent);
    }

    public static void reportUnInstallOffer(String pPkgName) {
        TZLog.i(TAG, "report uninstall offer >>" + pPkgName);
        // The lists are searched in this order: appwall opened, appwall installed, super opened,
        // super installed. The flag is flipped before the super lookups, so the analytics
        // placement names the wall where the event was found.
        boolean pIsSuperOfferWall = false;
        if (TextUtils.isEmpty(pPkgName)) {
            return;
        }
        OfferEvent pEvent = SPUtilReportOfferEvent.popOpenedOfferList(pPkgName, pIsSuperOfferWall);
        if (pEvent == null) {
            pEvent = SPUtilReportOfferEvent.popInstalledOfferList(pPkgName, pIsSuperOfferWall);
            if(pEvent == null){
                pEvent = SPUtilReportOfferEvent.popOpenedOfferList(pPkgName, !pIsSuperOfferWall);
                pIsSuperOfferWall = !pIsSuperOfferWall;
                if(pEvent == null){
                    pEvent = SPUtilReportOfferEvent.popInstalledOfferList(pPkgName, pIsSuperOfferWall);
                    if(pEvent == null){
                        return;
                    }
                }
            }
        }
        // The elapsed time counts from the eventTime of whichever stored event was popped.
        long installcost = System.currentTimeMillis() - pEvent.eventTime;
        String placement = pIsSuperOfferWall ? "super_offerwall" : "appwall";
        GaTracker.getInstance().sendRoutedEvent(placement, "install_offer_app_uninstall", installcost / 60000 + "m", 0);

        OfferEvent uninstallEvent = SPUtilReportOfferEvent.saveUninstalledOfferList(pEvent, pIsSuperOfferWall);
        reportOfferEvent(uninstallEvent);
    }

    private static void reportOfferEvent(OfferEvent pOfferEvent) {
        // Save methods can return null, and such events are dropped here.
        if (pOfferEvent != null) {
            TpClient.getInstance().reportOfferEvents(pOfferEvent);
        }
    }

    /**
     * Returns the app label of an installed package, or null when the package is not found.
     */
    public static String getAppNameByPackageName(String pPkgName) {
        PackageManager pManager = DTApplication.getInstance().getPackageManager();
        ApplicationInfo pApplicationInfo;
        String name = null;
        try {
            pApplicationInfo = pManager.getApplicationInfo(pPkgName, PackageManager.GET_META_DATA);
            name = pManager.getApplicationLabel(pApplicationInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
