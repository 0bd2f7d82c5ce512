/*
 * Keeps ad-offer state in SharedPreferences files and decides when an app install earns a reward.
 * Click handlers store a pending click, either in this class or as click times held by
 * SharedPreferencesUtilForAd. The deal*Install methods later compare the click time plus the
 * configured reward window with the current time, report the outcome and clear the pending click.
 * Lists are kept as Gson JSON strings that each method reads, changes and writes back with
 * apply(). Most methods synchronize on the class, so these read-modify-write steps do not
 * interleave. A separate queue of lottery completion commands is pushed and popped at its head.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import adinstall.AdInstallRecorder;
import app.offerwall.reward.MiraVoRewards;
import app.stats.GaTracker;
import app.miravo.MiraVoManager;
import me.core.app.im.ad.AdCenter;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.log.TZLog;

public class SPUtilAppWall {
    private static final String TAG = SPUtilAppWall.class.getSimpleName();

    public static final String FILE_NAME = "app_wall";
    public static final String FBFN_NATIVE_FILE_NAME = "fbfn_native_file_name";
    private final static String ADMOB_DOWNLOAD_CLICK = "admob_download_click";
    public static final String HARD_COMPLETE_FILE_NAME = "hard_complete_file_name";
    /**
     * The pending click slot, the lottery completion queue and the click lists all live in this
     * file under the keys below; sp_hard_complete holds one long per hard-to-complete offer.
     */
    private static final SharedPreferences sp_fb_native = SPUtils.getSharedPreferences(FBFN_NATIVE_FILE_NAME);
    private static final SharedPreferences sp_hard_complete = SPUtils.getSharedPreferences(HARD_COMPLETE_FILE_NAME);
    private static final SharedPreferences sp_app_wall = SPUtils.getSharedPreferences(FILE_NAME);

    /**
     * Key of a JSON array of DTLotteryCompleteADCmd used as a stack: new entries go to index 0 and
     * pops take index 0.
     */
    private static final String OFFER_COMPLETE_IMPROVE_LOTTERY_RATE = "offer_complete_improve_lottery_rate_new";
    /**
     * Key of a JSON array of offer clicks saved without a package name, with at most one entry per
     * provider type and offer id.
     */
    private static final String FLURRY_CLICK_LIST = "flurry_click_list_new";
    /**
     * Key holding a single JSON offer object, written by saveSpecialOfferClick and cleared when it
     * is read within its time limit.
     */
    private static final String SPECIAL_CLICK_LIST = "special_click_list";

    /**
     * Returns true when the interstitial click stored by SharedPreferencesUtilForAd is still
     * within rewardTime minutes; a stored time of 0 means there is no pending click.
     */
    public static synchronized boolean dealAppWallInterstitialAdInstall() {
        long clickTime = SharedPreferencesUtilForAd.getAppWallInterstitialAdClickTime();
        if (clickTime == 0) {
            return false;
        }
        // rewardTime is in minutes: for example, 30 becomes 30 * 60 * 1000 = 1,800,000 ms, so a
        // click at T counts until T + 1,800,000.
        long limitTime = AppConfig.getInstance().getAppCommonConfig().rewardTime * 60 * 1000;
        long nowTime = System.currentTimeMillis();
        if (clickTime + limitTime > nowTime) {
            // Resetting the click time to 0 before reporting makes a second call return false at
            // once, so one click is reported only once.
            SharedPreferencesUtilForAd.setAppWallInterstitialAdClickTime(0);
            int adType = SharedPreferencesUtilForAd.getAppWallInterstitialAdType();
            TZLog.i(TAG, "app wall ad opt dealAppWallInterstitialAdInstall complete adType = " + adType);
            AppWall.getInstance().reportOfferEvent(2, adType, "");
            GaTracker.getInstance().sendEvent(FILE_NAME, "install_info", "dealAppWallInterstitialAdInstall new", 0L);
            return true;
        } else {
            TZLog.i(TAG, "app wall ad opt dealAppWallInterstitialAdInstall offer time out");
            GaTracker.getInstance().sendEvent(FILE_NAME, "install_info", "dealAppWallInterstitialAdInstall time out", 0L);
            return false;
        }
    }

    /**
     * Settles the single pending click saved by saveOfferClick against an installed package. The
     * click earns a reward when the package name matches it ignoring case, or when the install
     * comes within rewardTime minutes of the click. In both cases AdInstallRecorder must also
     * report the provider's quota as not full. Either outcome clears the slot, so each click is
     * settled at most once, and the method returns true only when it rewards.
     */
    public static synchronized boolean dealOfferInstall(String packageName) {
        SharedPreferences sharedPreferences = sp_fb_native;
        String json = sharedPreferences.getString(ADMOB_DOWNLOAD_CLICK, "");
        Gson gson = new Gson();
        // When the slot is empty or was cleared, Gson yields null here and the method falls
        // through to return false.
        DTSuperOfferWallObject dtOfferObject = gson.fromJson(json, DTSuperOfferWallObject.class);
        if (dtOfferObject != null) {
            TZLog.i(TAG, "kpl video offer dealOfferInstall pkgName: " + dtOfferObject.getPackageName());
            TZLog.i(TAG, "kpl video offer  dealOfferInstall getClickedTime " + dtOfferObject.getClickedTime());
            boolean isOfferQuotaFullWithAdType = AdInstallRecorder.isOfferQuotaFull(dtOfferObject.getAdProviderType());
            TZLog.i(TAG, "kpl video offer  dealOfferInstall isOfferQuotaFullWithAdType " + isOfferQuotaFullWithAdType);
            // The played count is updated for the click's placement before the reward decision, so
            // it changes whether or not a reward follows.
            MiraVoManager.getInstance().setPlayedCount(dtOfferObject.getFromPlacement());
            boolean isSameApk = packageName != null && packageName.equalsIgnoreCase(dtOfferObject.getPackageName());
            // Example: a click at T with rewardTime 30 gives T + 1,800,000; an install of a
            // different package after that time misses the window.
            long limitTime = dtOfferObject.getClickedTime() + AppConfig.getInstance().getAppCommonConfig().rewardTime * 60 * 1000;
            AdEventReporter.reportMiraVoEvent("adNativeCategory",
                    "install",
                    AdEventReporter.buildAdPlacementTag(dtOfferObject.getAdProviderType(), "" + dtOfferObject.getFromPlacement()),
                    dtOfferObject.getName(), dtOfferObject.getCallToAction());
            GaTracker.getInstance().sendEvent("admob_native",
                    "install_info",
                    "adType =  " + dtOfferObject.getAdProviderType() + "placement =" + dtOfferObject.getFromPlacement() +
                            "isOfferQuotaFullWithAdType =" + isOfferQuotaFullWithAdType, 0L
            );
            // A matching package wins even after the window closes, but a full quota blocks the
            // reward in every case.
            if ((isSameApk || limitTime > System.currentTimeMillis()) && !isOfferQuotaFullWithAdType) {
                AdEventReporter.reportMiraVoEvent("adNativeCategory",
                        "reward",
                        AdEventReporter.buildAdPlacementTag(dtOfferObject.getAdProviderType(), "" + dtOfferObject.getFromPlacement()),
                        dtOfferObject.getName(), dtOfferObject.getCallToAction());
                // Clearing the slot before paying out keeps a second install event from rewarding
                // the same click.
                sharedPreferences.edit().putString(ADMOB_DOWNLOAD_CLICK, "").apply();
                TZLog.i(TAG, "kpl video offer  dealOfferInstall complete");
                MiraVoRewards.handleRewardReceived(dtOfferObject);
                AdInstallRecorder.recordInstall(dtOfferObject.getAdProviderType());

                String saveInstalledPackageName = SharedPreferencesUtilForAd.getSaveInstalledPackageName();
                // Package names are appended to the stored string with no separator between them.
                SharedPreferencesUtilForAd.setSaveInstalledPackageName(saveInstalledPackageName + packageName);
                GaTracker.getInstance().sendEvent("admob_native",
                        "native_ad_reward",
                        "new  " + dtOfferObject.getAdProviderType() + "placement =" + dtOfferObject.getFromPlacement(), 0L
                );
                AdCenter.getInstance().onNativeOfferInstalled();
                return true;
            } else {
                sharedPreferences.edit().putString(ADMOB_DOWNLOAD_CLICK, "").apply();
                TZLog.i(TAG, "kpl video offer install offer time out");
                GaTracker.getInstance().sendEvent("admob_native",
                        "native_ad_reward",
                        "time out  " + dtOfferObject.getAdProviderType() + "placement =" + dtOfferObject.getFromPlacement(), 0L
                );
            }
        }
        return false;
    }

    /**
     * Applies the same window check as dealAppWallInterstitialAdInstall to the click time stored
     * for provider type 22. It adds one rule: AdInstallRecorder's quota for type 22 must not be
     * full. On success it resets the click time to 0 and pays rewardFlurry with the configured
     * offer value for type 22.
     */
    public synchronized static boolean dealSowInstall() {
        long clickTime = SharedPreferencesUtilForAd.getSowFlurryAdClickTime();
        if (clickTime == 0) {
            return false;
        }
        boolean isOfferQuotaFullWithAdType = AdInstallRecorder.isOfferQuotaFull(22);
        long limitTime = AppConfig.getInstance().getAppCommonConfig().rewardTime * 60 * 1000;
        long nowTime = System.currentTimeMillis();
        Long distanceTime = clickTime + limitTime;
        TZLog.i(TAG, "sow flurry  dealSowInstall distanceTime = " + distanceTime + " isOfferQuotaFullWithAdType = " + isOfferQuotaFullWithAdType);
        if (clickTime + limitTime > nowTime && !isOfferQuotaFullWithAdType) {
            SharedPreferencesUtilForAd.setSowFlurryAdClickTime(0L);
            TZLog.i(TAG, "sow flurry offer  dealSowInstall complete");
            AdManager.getInstance().rewardFlurry(5002, AppConfig.getInstance().getAvailableOfferValue(22));
            GaTracker.getInstance().sendEvent("flurry_native_ad", "complete_install_flurry_in_sow", "new", 0);
            return true;
        } else {
            TZLog.i(TAG, "sow flurry dealSowInstall offer time out");
            GaTracker.getInstance().sendEvent("flurry_native_ad", "complete_install_flurry_in_sow", "time out", 0);
            return false;
        }
    }

    /**
     * Pushes addAd onto the front of the stored queue; a value that parses to null starts a new
     * list.
     */
    public synchronized static void addOneCompleteAdUploading(DTLotteryCompleteADCmd addAd) {
        SharedPreferences sharedPreferences = sp_fb_native;
        String hasCompleteAdsJson = sharedPreferences.getString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, "[]");
        Type type = new TypeToken<ArrayList<DTLotteryCompleteADCmd>>() {
        }.getType();
        ArrayList<DTLotteryCompleteADCmd> hasCompleteAds = new Gson().fromJson(hasCompleteAdsJson, type);
        if (hasCompleteAds == null) {
            hasCompleteAds = new ArrayList<>();
        }
        hasCompleteAds.add(0, addAd);//加在第一个
        sharedPreferences.edit().putString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, new Gson().toJson(hasCompleteAds)).apply();
    }

    /**
     * Pops the front entry, the one most recently added by addOneCompleteAdUploading, and writes
     * the rest back; on an empty queue it returns null and writes nothing.
     */
    public synchronized static DTLotteryCompleteADCmd removeOneCompleteAdUploading() {
        SharedPreferences sharedPreferences = sp_fb_native;
        String hasCompleteAdsJson = sharedPreferences.getString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, "[]");
        Type type = new TypeToken<ArrayList<DTLotteryCompleteADCmd>>() {
        }.getType();
        ArrayList<DTLotteryCompleteADCmd> hasCompleteAds = new Gson().fromJson(hasCompleteAdsJson, type);
        if (hasCompleteAds != null && hasCompleteAds.size() > 0) {
            DTLotteryCompleteADCmd dtLotteryCompleteADCmd = hasCompleteAds.remove(0);//清除并返回第一个
            sharedPreferences.edit().putString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, new Gson().toJson(hasCompleteAds)).apply();
            return dtLotteryCompleteADCmd;
        }
        return null;
    }

    /**
     * Removes the first stored entry equal to doneAd, compared as JSON. Does nothing when none is.
     */
    public synchronized static void removeCompleteAdUploading(DTLotteryCompleteADCmd doneAd) {
        SharedPreferences sharedPreferences = sp_fb_native;
        String hasCompleteAdsJson = sharedPreferences.getString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, "[]");
        Type type = new TypeToken<ArrayList<DTLotteryCompleteADCmd>>() {
        }.getType();
        ArrayList<DTLotteryCompleteADCmd> hasCompleteAds = new Gson().fromJson(hasCompleteAdsJson, type);
        for (int i = 0; hasCompleteAds != null && i < hasCompleteAds.size(); i++) {
            // Two entries count as equal when Gson serializes them to the same string, so every
            // serialized field must match; only the first hit is removed.
            if (new Gson().toJson(hasCompleteAds.get(i)).equals(new Gson().toJson(doneAd))) {
                hasCompleteAds.remove(i);
                sharedPreferences.edit().putString(OFFER_COMPLETE_IMPROVE_LOTTERY_RATE, new Gson().toJson(hasCompleteAds)).apply();
                return;
            }
        }
    }

    //保存app wall里面的硬性引导任务信息
    public static void saveHardToCompleteOffer(String packageNameOrfferId, int type, long clickedTime) {
        // The key joins type and id with an underscore, e.g. type 3 and id "com.example" give
        // "3_com.example"; contains() keeps the first recorded click time, so later clicks never
        // overwrite it.
        String key = type + "_" + packageNameOrfferId;
        if (!sp_hard_complete.contains(key)) {
            sp_hard_complete.edit().putLong(key, clickedTime).apply();
        }
    }

    //读取app wall里面的硬性引导任务信息
    public static long readHardToCompleteOffer(String packageNameOrfferId, int type) {
        // When no click was saved for the key, the current time is returned instead of a sentinel
        // value.
        return sp_hard_complete.getLong(type + "_" + packageNameOrfferId, System.currentTimeMillis());
    }

    //保存app wall里面点击的信息
    public static synchronized void saveOfferClick(DTSuperOfferWallObject dtOfferObject) {
        if (dtOfferObject != null) {
            dtOfferObject.setClickedTime(System.currentTimeMillis());
            TZLog.i(TAG, "kpl video offer saveOfferClick currentTimeMillis = " + System.currentTimeMillis());
            sp_fb_native.edit().putString(ADMOB_DOWNLOAD_CLICK, new Gson().toJson(dtOfferObject)).apply();
        }
    }

    //保存点击安装率广告信息
    public static synchronized void saveSpecialOfferClick(DTSuperOfferWallObject dtOfferObject) {
        if (dtOfferObject != null) {
            dtOfferObject.setClickedTime(System.currentTimeMillis());
            sp_fb_native.edit().putString(SPECIAL_CLICK_LIST, new Gson().toJson(dtOfferObject)).apply();
        }
    }

    //读取点击安装率广告信息
    public static DTSuperOfferWallObject readSpecialOfferClick() {
        synchronized (SPUtilAppWall.class) {
            DTSuperOfferWallObject dtOfferWallObject = null;
            SharedPreferences sharedPreferences = sp_fb_native;
            String json = sharedPreferences.getString(SPECIAL_CLICK_LIST, "");
            Gson gson = new Gson();
            dtOfferWallObject = gson.fromJson(json, DTSuperOfferWallObject.class);
            if (dtOfferWallObject != null) {
                // 10 * 60 * 1000 = 600,000 ms, so a click at T is accepted while T + 600,000 is
                // later than now.
                long limitTime = 10 * 60 * 1000;//10分钟
                long distanceTime = dtOfferWallObject.getClickedTime() + limitTime;
                if (distanceTime > System.currentTimeMillis()) {
                    sharedPreferences.edit().putString(SPECIAL_CLICK_LIST, "").apply();
                    return dtOfferWallObject;
                }
            }
        }
        return null;
    }

    //保存点击无包名广告信息
    public static boolean saveNoPackageNameOfferClickList(DTSuperOfferWallObject dtOfferObject) {
        synchronized (SPUtilAppWall.class) {
            DTSuperOfferWallObject addDtOfferObject = null;
            SharedPreferences sharedPreferences = sp_fb_native;
            String dtOfferObjectListJson = sharedPreferences.getString(FLURRY_CLICK_LIST, "[]");
            Type type = new TypeToken<ArrayList<DTSuperOfferWallObject>>() {
            }.getType();
            ArrayList<DTSuperOfferWallObject> dtOfferObjectList = new Gson().fromJson(dtOfferObjectListJson, type);
            if (dtOfferObjectList == null && dtOfferObjectList.size() == 0) {
                dtOfferObjectList = new ArrayList<>();
            }
            for (DTSuperOfferWallObject tmpDtOfferObject : dtOfferObjectList) {
                if (tmpDtOfferObject.getAdProviderType() == dtOfferObject.getAdProviderType() &&//先判断type
                        TextUtils.equals(tmpDtOfferObject.getOfferId(), dtOfferObject.getOfferId())) {
                    // Breaking right after remove keeps the for-each from continuing over a list
                    // that has just changed.
                    addDtOfferObject = dtOfferObjectList.remove(dtOfferObjectList.indexOf(tmpDtOfferObject));
                    break;
                }
            }
            // The argument itself is stamped and stored, so the caller's object also carries these
            // values.
            dtOfferObject.setClickedTime(System.currentTimeMillis());
            dtOfferObject.setClick_ip(DtAppInfo.getInstance().getAdReportContent());
            dtOfferObjectList.add(dtOfferObject);
            sharedPreferences.edit().putString(FLURRY_CLICK_LIST, new Gson().toJson(dtOfferObjectList)).apply();
            return addDtOfferObject == null;
        }
    }

    //读取点击的无包名广告信息
    public static synchronized DTSuperOfferWallObject readeNoPackageNameOfferClickList(String packageName, String name) {
        SharedPreferences sharedPreferences = sp_fb_native;
        String dtOfferObjectListJson = sharedPreferences.getString(FLURRY_CLICK_LIST, "[]");
        Type type = new TypeToken<ArrayList<DTSuperOfferWallObject>>() {
        }.getType();
        ArrayList<DTSuperOfferWallObject> dtOfferObjectList = new Gson().fromJson(dtOfferObjectListJson, type);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which stays within int range before widening to
        // long.
        long twentyFourHour = 24 * 60 * 60 * 1000;
        if (dtOfferObjectList != null && dtOfferObjectList.size() > 0) {
            // Returns the first entry clicked within the last 24 hours that matches by exact
            // package name or by areOfferNamesMatching on the name. Older entries are skipped but not
            // removed.
            for (DTSuperOfferWallObject dtOfferObject : dtOfferObjectList) {
                long distanceTime = dtOfferObject.getClickedTime() + twentyFourHour;
                long nowTime = System.currentTimeMillis();
                if (distanceTime > nowTime) {
                    // TextUtils.equals treats two nulls as equal, so a null packageName matches an
                    // entry whose package name is null.
                    if (TextUtils.equals(packageName, dtOfferObject.getPackageName()) ||//包名一样
                            SuperOfferwallUtils.areOfferNamesMatching(name, dtOfferObject.getName())) {
                        return dtOfferObject;
                    }
                }
            }
        }
        return null;
    }
}
