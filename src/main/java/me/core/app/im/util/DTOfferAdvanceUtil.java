/*
 * Decides whether an offer-wall install offer is sent to the server as an "advance" request. There
 * are two paths: a manual one, showRemind, and an automatic one, isApplyAdvanceAuto. Both paths
 * run allowAntiFraud, which checks remote config, a version blacklist, a reward cap, the time
 * since the click, an emulator check, the VPN state and the cached location, and reports each
 * rejection to GA under a numbered label. Before that, the manual path may show a floating window
 * asking the user to install or open the app. The location is cached in the SP_LOCATION_INFO
 * preferences, and the class also computes the remaining payout time for a tip.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import app.stats.GaTracker;
import app.floatwindow.FloatWindowManager;
import app.floatwindow.ServiceEvent;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.datatype.OfferAdvanceCmd;
import me.core.app.im.entity.AdvanceConfig;
import me.core.app.im.entity.OfferEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.syvovik.app.im.log.TZLog;
import offer.InstallTracker;
import offer.OfferMonitor;

public class DTOfferAdvanceUtil {
    /**
     * Preferences file name; it holds the key "location", a lat/lon JSON string, and the key
     * "time", the save time in milliseconds.
     */
    public final static String SP_LOCATION_INFO = "loctaion_info";

    /**
     * 是否参加反作弊
     */
    private static boolean allowAntiFraud(String reward, long time, boolean isAuto, Activity activity) {
        // The action label lets GA tell auto rejections from manual ones.
        String action = isAuto ? "auto_filter" : "manual_filter"; // 用于上报GA
        AdvanceConfig config = CommonConfig.getAdvanceConfig();
        if (config.enabled != 1) {
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "10_disabled", 0);
            return false;
        }

        if (config.BlackVer != null && config.BlackVer.contains(DtUtil.getAppVersionName())) {
            // 黑名单
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "11_black_version", 0);
            return false;
        }

        boolean isNewUser = SPUtilReportOfferEvent.isNewUser();
        // New users have their own cap. The reward must be a numeric string, or parseDouble throws
        // NumberFormatException, which is not caught here.
        double maxCredit = isNewUser ? config.maxCreditNewUser : config.maxCredit;
        if (Double.parseDouble(reward) > maxCredit) {
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "12_over_maxCredit", 0);
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // Example: for an offer clicked 40 minutes ago, 2,400,000 ms exceeds the auto limit of
        // 1,800,000 and is rejected, but it passes the manual limit.
        long timeLimit = isAuto ? 1800000 : 172800000;
        if ((currentTime - time) > timeLimit) {
            // offer领取超时（自动30分钟，手动48小时）
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "13_over_time", 0);
            return false;
        }

        if (DtUtil.isRunningOnEmulator()) {
            // 设备模拟器
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "14_emulator", 0);
            return false;
        }

        // Only code 1 passes; any other code is reported as a third-party VPN.
        if (VPNChecker.getInsance().getVpnConnectedCode() != 1) {
            // 第三方vpn
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "15_third_vpn", 0);
            return false;
        }

        // A missing location is reported but does not reject, so the method still returns true. On
        // the manual path it starts an async location request, so a later call may find the value
        // cached.
        if (getLoctaionInfo() == null) {
            // 地址异常
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "16_location_null", 0);
            if (!isAuto && activity != null) {
                // 如果是手动，则加载地址信息，以解决该问题
                prepareLoctaionInfo(activity);
            }
        }
        return true;
    }


    /**
     * @return true 有弹窗
     */
    public static boolean showRemind(DTSuperOfferWallObject offer, Activity activity) {
        // Returns true only when a reminder window is shown; sending the server request still
        // returns false.
        GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "manual_start", "", 0);
        if (isInvaildOffer(offer, "manual_filter")) {
            return false;
        }

        // Label 03 is used when the returned counter is 0, and label 06 for any other count.
        if (!InstallTracker.isPackageInstalled(offer.getPackageName())) {
            // 上报缺少安装的提醒次数
            int counter = SPUtilReportOfferEvent.missingRemind(offer.getPackageName(), false);
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "manual_filter", counter == 0 ? "03_remind_install" : "06_remind_install_repeat", 0);
            showRemindWindow(offer, false);
            return true;
        }

        // When dealInsertAppWallOffer returns true, the method stops without sending a request.
        if (DTOfferEventReportUtil.dealInsertAppWallOffer(offer.getPackageName())) {
            return false;
        }

        if (!OfferMonitor.isProcessRunning(offer.getPackageName())) {
            // 上报缺少打开的提醒次数
            int counter = SPUtilReportOfferEvent.missingRemind(offer.getPackageName(), true);
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "manual_filter", counter == 0 ? "04_remind_open" : "07_remind_open_repeat", 0);
            // The open reminder is shown only while the counter is 0 or 1. After that the method
            // returns false and sends no request.
            if (counter <= 1) {
                showRemindWindow(offer, true);
                return true;
            }
            return false;
        }

        if (allowAntiFraud(offer.getReward(), offer.getClickedTime(), false, activity)) {
            TZLog.e("sowOfferAdvance", "========== isManual");
            long time = offer.getClickedTime();
            // Elapsed minutes use integer division. Example: a click 12.9 minutes ago gives
            // "12mins".
            String value = offer.getAdProviderType() + "|" + offer.getReward() + "|" + (System.currentTimeMillis() - time) / (60 * 1000) + "mins";
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "manual_request", value, 0);
            TpClient.getInstance().sowOfferAdvance(new OfferAdvanceCmd(offer, System.currentTimeMillis()), false);
        }
        return false;
    }


    /**
     * 提醒弹窗
     */
    private static void showRemindWindow(DTSuperOfferWallObject offer, boolean checkPackage) {
        // checkPackage is false for the install reminder and true for the open reminder.
        FloatWindowManager.getInstance().showWindow(new ServiceEvent(offer.getPackageName(), checkPackage, "apply_missing_", true));
    }

    /**
     * Returns true, meaning invalid, for a non-install offer type or an empty package name, after
     * reporting label 01 or 02.
     */
    private static boolean isInvaildOffer(DTSuperOfferWallObject offer, String action) {
        if (offer.getOffertype() != 1) {
            // type！=１
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "01_not_install_type", 0);
            return true;
        }

        if (TextUtils.isEmpty(offer.getPackageName())) {
            // pkg null
            GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", action, "02_pkg_null", 0);
            return true;
        }
        return false;
    }


    /**
     * 自动检测
     */
    public static boolean isApplyAdvanceAuto(OfferEvent event) {
        GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "auto_start", "", 0);
        if (!allowAntiFraud(event.offerReward, SPUtilReportOfferEvent.getClickTime(event.offerName, true), true, null)) {
            return false;
        }

        TZLog.e("sowOfferAdvance", "========== isAuto");
        // The click time is read again here, and this value goes into the GA string and the
        // command.
        long time = SPUtilReportOfferEvent.getClickTime(event.offerName, true);
        String value = event.adType + "|" + event.offerReward + "|" + (System.currentTimeMillis() - time) / (60 * 1000) + "mins";
        GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "auto_request", value, 0);
        // The flag true marks an auto request; the method returns true once the request is sent.
        TpClient.getInstance().sowOfferAdvance(new OfferAdvanceCmd(event, time), true);
        return true;
    }

	public static void prepareLoctaionInfo(Activity activity) {
        // The request is async. Only a success writes the "location" and "time" keys; a failure
        // leaves the cache as it was.
        GoogleApiLocationHelper.getInstance().requestLocation(activity, new GoogleApiLocationHelper.LocationCallBack() {
            @Override
            public void onReuqestSuccess(Location location) {
                HashMap<String, String> map = new HashMap<>();
                map.put("lat", "" + location.getLatitude());
                map.put("lon", "" + location.getLongitude());
                SPUtils.put(DTApplication.getInstance(), SP_LOCATION_INFO, "location", new Gson().toJson(map));
                SPUtils.put(DTApplication.getInstance(), SP_LOCATION_INFO, "time", System.currentTimeMillis());
            }

            @Override
            public void onReuqestFailed() {
            }
        });
    }

    public static boolean canShowTimeTip(DTSuperOfferWallObject offer) {
        boolean show = false;
        long currenTime = System.currentTimeMillis();

        // A zero click time or payout time means there is nothing to count down.
        if (offer.getClickedTime() == 0 || offer.getTimeToPayout() == 0) {
            return false;
        }

        int distanceTime = (int) ((currenTime - offer.getClickedTime()) / 1000);
        TZLog.i("canShowTimeTip", "canShowTimeTip getCompletedTime = " + offer.getClickedTime());
        TZLog.i("canShowTimeTip", "canShowTimeTip getTimeToPayout = " + offer.getTimeToPayout());
        TZLog.i("canShowTimeTip", "canShowTimeTip distanceTime = " + distanceTime);
        // Example: with a payout time of 3600 seconds, a click 100 seconds ago shows the tip, but
        // a click 4000 seconds ago does not.
        if (distanceTime > 0 && distanceTime <= offer.getTimeToPayout()) {
            show = true;
        }

        return show;
    }

    public static int getDistanceTime(DTSuperOfferWallObject offer) {
        // Gives the remaining seconds, which turn negative once the payout time has passed.
        // Example: 3600 minus 100 elapsed seconds gives 3500.
        return (int) (offer.getTimeToPayout() - (System.currentTimeMillis() - offer.getClickedTime()) / 1000);
    }

    public static String getLoctaionInfo() {
        SharedPreferences sp = SPUtils.getSharedPreferences(SP_LOCATION_INFO);
        String value = sp.getString("location", "");
        long time = sp.getLong("time", 0);
        // A non-empty cached value younger than 24 hours is returned as is; otherwise the current
        // location is used.
        if (!TextUtils.isEmpty(value) && System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
            return value;
        }

        Location location = GoogleApiLocationHelper.getInstance().getCurrentLocation();

        // With no current location the method returns null and leaves the cache unchanged.
        if(location == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("lat", "" + location.getLatitude());
        map.put("lon", "" + location.getLongitude());
        String temp = new Gson().toJson(map);

        // Stores the same JSON shape that prepareLoctaionInfo writes, and restarts the 24-hour
        // window.
        sp.edit().putString("location", temp).putLong("time", System.currentTimeMillis()).apply();

        return temp;
    }
}
