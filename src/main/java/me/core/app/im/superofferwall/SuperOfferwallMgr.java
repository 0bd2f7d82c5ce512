/*
 * Builds, merges and maintains the app's offer list in a single lazily created instance. Offers
 * from several ad providers are filtered (installed apps, surveys, small rewards, clicked or
 * completed offers) and folded into mergedOfferMap, with same-offer copies from other providers
 * kept in repeatOfferList. The merged set is submitted to the ad server, and
 * superOfferwallOfferList is replaced with the server's answer on the main thread. Server replies
 * enter through the on...Response methods, which drop stale replies by comparing a shared cookie
 * and hand heavy work to one background thread, while changes the UI reads are posted back through
 * mainHandler. Clicks and completion notices move offers through clickedOfferList,
 * completedOfferList and the undetermined lists, backed by the database and a pending-upload timer
 * for the logged-out case. A JSON cache file lets the last list be shown before a fresh one
 * arrives.
 */
package me.core.app.im.superofferwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.stats.AnalyticsEvents;
import app.stats.GaTracker;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.ad.NewOfferManager;
import me.core.app.im.ad.webview.OfferWebViewActivity;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.datatype.AdServerRequestCommonCmd;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTCheckAdPlacementInfoCmd;
import me.core.app.im.datatype.DTGetAdOfferwallCmd;
import me.core.app.im.datatype.DTGetAdPlacementInfoCmd;
import me.core.app.im.datatype.DTGetNameListForCheckCompletedOfferCmd;
import me.core.app.im.datatype.DTGetNewOfferDetailInfoCmd;
import me.core.app.im.datatype.DTGetOfferNamelistCmd;
import me.core.app.im.datatype.DTNotifyAdserverPrepareOfferwallCmd;
import me.core.app.im.datatype.DTPrepareAdPlacementInfoCmd;
import me.core.app.im.datatype.DTUploadClickedOfferCmd;
import me.core.app.im.datatype.DTUploadCompletedOffersCmd;
import me.core.app.im.datatype.DTUploadLocalSuperOfferwallListCmd;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.CompleteOfferData;
import me.core.app.im.secretary.OfferData;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.GetAppIdConfigListTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTOfferEventReportUtil;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.datatype.AutoLaunchOffer;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.datatype.DTAdOfferInfo;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameResponse;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTOfferFilterData;
import me.syvovik.app.im.datatype.DTPrepareAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSuperOfferwallInfoType;
import me.syvovik.app.im.datatype.DTUploadLocalSuperOfferwallListResponse;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Call;

public class SuperOfferwallMgr {
    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * reference to a half-built object.
     */
    public static volatile SuperOfferwallMgr instance;
    /**
     * Non-null only while the upload drain timer is running; startPendingUploadTimer replaces it
     * and stopPendingUploadTimer stops it and sets it back to null.
     */
    public DTTimer pendingUploadTimer;
    /**
     * Request counter shared by the offer-list round trip. submitMergedOfferListToServer
     * increments it before sending, and the 15-second timeout also increments it.
     * onGetAdOfferWallResponse and onUploadLocalSuperOfferwallListResponse then drop any reply
     * whose cookie differs. Example: a request goes out with 7, the timeout raises the counter to
     * 8, and a late reply carrying 7 is ignored.
     */
    public int adOfferwallCookie;
    /**
     * The last offer-list request sent. handleGetAdOfferwallResponse reuses its json for the
     * upload-local route when the server reports an error, then sets it to null so that route is
     * tried at most once per request.
     */
    public DTGetAdOfferwallCmd offerwallCmd;
    public boolean hasGotActualCreditsFromLocalOffer;
    /**
     * Wall-clock milliseconds of the last prepare notice, used by notifyAdServerPrepareOfferwall
     * to allow at most one notice per 2000 ms.
     */
    public long lastNotifyPrepareOfferwallTime;
    /**
     * Wall-clock milliseconds of the last server-backed list. Zero means "never" and forces
     * needRefreshSuperOfferwallList to answer true. Login, regeneration, error replies and the
     * request timeout all reset it to zero.
     */
    public long lastRefreshSuperOfferwallTime;
    /**
     * A System.nanoTime stamp, not wall-clock time, so it may only be compared with other nanoTime
     * values; checkUndeterminedCompleteOfferListInGrowOfferList measures 60 seconds against it.
     */
    public long lastRequestGrowOfferTime;
    /**
     * A nanoTime base that isSupersonicCacheExpired compares against when
     * generateSuperOfferwallOfferList decides whether supersonicOfferList can be reused.
     */
    public long supersonicOfferCacheTime;
    /**
     * Guard that keeps generateSuperOfferwallOfferList to one run at a time. It is cleared on the
     * main thread when a reply is applied, on error replies, on the 15-second timeout, and when
     * the merged map turns out empty.
     */
    public boolean isRefreshingSuperOfferwall;
    /**
     * One-shot 15-second timeout for the offer-list request; both reply handlers destroy it before
     * doing their work.
     */
    public DTTimer submitMergedOfferListTimer;
    /**
     * A nanoTime mark set by handleUserSelectGoodCallQuality. handleAppEnterBackground regenerates
     * the list if the app goes to the background within 300 seconds of it. Zero means disarmed.
     */
    public long startTimeToCheckNeedRefresh;
    /**
     * Set just before a background regeneration. tagNewOffers reads it to decide whether to post
     * the new-offers message and clears it at the end, except when the tag map was empty.
     */
    public boolean needPresentNewOfferNotification;
    /**
     * The offers kept by the current merge, keyed by md5Name, so each offer group has one entry.
     * The key doubles as the md5Name the server echoes back in
     * DTUploadLocalSuperOfferwallListResponse. Cleared whenever a reply is handled.
     */
    public HashMap<String, DTSuperOfferWallObject> mergedOfferMap = new HashMap<>();
    /**
     * Copies of a mergedOfferMap entry that come from other providers. They share the entry's
     * md5Name, which submitMergedOfferListToServer uses to gather each group.
     */
    public ArrayList<DTSuperOfferWallObject> repeatOfferList = new ArrayList<>();
    /**
     * Index from "providerType-offerId" (see buildMergedOfferKey) to local offer objects. It is
     * rebuilt during each submit so that reply entries without their own offer data can be matched
     * back in processAdOfferList.
     */
    public HashMap<String, DTSuperOfferWallObject> offerMapByAdTypeAndId = new HashMap<>();
    /**
     * Groups of alias names, each an ArrayList whose element 0 is the base name;
     * processOfferByDuplicatedList folds any alias onto the base name's md5.
     */
    public ArrayList duplicatedOfferNameList = new ArrayList<>();
    /**
     * Offers the user has tapped. Most methods lock on this list while reading or changing it.
     */
    public ArrayList<DTSuperOfferWallObject> clickedOfferList = new ArrayList<>();
    /**
     * Offers known to be completed; accessed under a lock on the list itself.
     */
    public ArrayList<DTSuperOfferWallObject> completedOfferList = new ArrayList<>();
    /**
     * The list the offer wall shows. It is replaced wholesale through mainHandler by the reply
     * handlers, the cache loader and showLocalOfferList.
     */
    public ArrayList<DTSuperOfferWallObject> superOfferwallOfferList = new ArrayList<>();
    /**
     * Offers that can fill banner placements; addToBannerOfferList keeps it free of name
     * duplicates from the same provider.
     */
    public ArrayList<DTSuperOfferWallObject> adBannerOfferList = new ArrayList<>();
    /**
     * Clicked offers that may be the one a completion notice refers to, waiting for a check
     * against provider lists or the server.
     */
    public ArrayList<DTSuperOfferWallObject> undeterminedCompletedOfferList = new ArrayList<>();
    /**
     * Snapshot of the undetermined list taken when a check starts. It holds the same object
     * references, so flags set on the live objects are visible here when
     * checkBackupUndeterminedCompleteOfferList groups them.
     */
    public ArrayList<DTSuperOfferWallObject> backupUndeterminedCompletedOfferList = new ArrayList<>();
    /**
     * Completion notices that arrived before the database reached load state 2;
     * handleLoadDataCompleted replays them in arrival order.
     */
    public ArrayList<CompleteOfferData> pendingCompleteOfferDataList = new ArrayList<>();
    /**
     * md5Name to first-seen and last-seen times; tagNewOffers treats any offer missing from this
     * map as new.
     */
    public HashMap<String, SuperOfferwallTimes> tagedNewOfferMap = new HashMap<>();
    /**
     * Both caches are cleared on network change and by clearOfferwallListCache.
     */
    public ArrayList offerwallListCache = new ArrayList<>();
    public ArrayList appWallListCache = new ArrayList<>();
    /**
     * Latest fetched list for provider type 18, replaced as a whole by addGrowOfferList and used
     * to settle undetermined completions.
     */
    public ArrayList<DTSuperOfferWallObject> growOfferList = new ArrayList<>();
    /**
     * Offers reused by generateSuperOfferwallOfferList while isSupersonicCacheExpired reports them
     * fresh (5 minutes or less).
     */
    public ArrayList<DTSuperOfferWallObject> supersonicOfferList = new ArrayList<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 15 * 60 = 900 seconds; clearOfferwallListCache lowers it to 300, which
     * isRefreshIntervalShort reports as short.
     */
    public int refreshIntervalSeconds = 15 * 60;
    /**
     * Commands queued while logged out; the pending-upload timer sends one from the front of each
     * list per tick.
     */
    public List<DTUploadClickedOfferCmd> pendingUploadClickedOfferCmdList = new ArrayList<>();
    public List<DTUploadCompletedOffersCmd> pendingUploadCompletedOfferCmdList = new ArrayList<>();
    /**
     * Sum of download offer rewards in the shown list. It is -1 until a list has been applied, and
     * processClickedOffer subtracts an offer's reward the first time it is clicked.
     */
    public int totalDownloadCredits = -1;
    /**
     * Auto-launch candidates from the server, read in order or in reverse by
     * launchOfferAutomatically.
     */
    public List<AutoLaunchOffer> autoLaunchOfferList = new ArrayList<>();
    /**
     * Offers already opened by auto-launch, so tryAutoLaunchOffer skips them and
     * isAutoLaunchedOffer can recognise their credits.
     */
    public List<DTSuperOfferWallObject> clickedAutoLaunchOfferList = new ArrayList<>();
    /**
     * Offer name to package-name lists, filled from the database and server replies and read under
     * a lock on the list itself.
     */
    public ArrayList<DTOfferFilterData> offerFilterDataList = new ArrayList<>();
    /**
     * Incremented for each completion-check detail query, so every request carries a unique cookie
     * that queryingOfferMap keys on.
     */
    public int newOfferDetailCookie = 0;
    /**
     * Maps a detail-query cookie to the undetermined offer being checked; the entry is removed
     * when a successful tag-1 reply is handled.
     */
    public HashMap<Integer, DTSuperOfferWallObject> queryingOfferMap = new HashMap<>();
    /**
     * True once any list (server, cached or local) has been shown. While it is false,
     * submitMergedOfferListToServer shows its local merged list at once.
     */
    public boolean hasShownSuperOfferwallList = false;
    /**
     * Guards showCachedOfferList so the cache file is read only on its first call.
     */
    public boolean isCachedOfferListLoaded = false;
    /**
     * True while the shown list came from the cache file; a later server-backed list clears it.
     */
    public boolean useCachedOfferList = false;
    /**
     * Defaults to true and changes only when setVpnInstallOnlyConfig parses its config.
     * filterOffersByType reads it.
     */
    public boolean isVPNShowInstallOnly = true;
    public boolean isDingCreditShowInstallOnly = true;
    // sorts by reward, highest first
    public Comparator<DTSuperOfferWallObject> rewardComparator = new Comparator<DTSuperOfferWallObject>() {
        @Override
        public int compare(DTSuperOfferWallObject lhs, DTSuperOfferWallObject rhs) {
            // Rewards are strings parsed by Float.valueOf, so a non-numeric reward throws
            // NumberFormatException out of the sort. Passing rhs first gives descending order:
            // "12" sorts before "8.5".
            return Float.compare(Float.valueOf(rhs.reward), Float.valueOf(lhs.reward));
        }
    };
    /**
     * Holds the per-provider app id configuration that getIdentityKeyByAdType reads and
     * onGetAppIDConfigListResponse replaces.
     */
    public AppIDConfigManager appIdConfigManager;
    /**
     * Single worker thread; tasks posted to it run one after another, so reply handling and
     * merging never overlap with each other.
     */
    public DTBackgroundThread backgroundThread;
    public GrowMobileOfferManager growMobileOfferManager;
    /**
     * Receiver that runs handleAppEnterBackground whenever the application broadcasts
     * APP_ENTER_BACKGROUND.
     */
    public BroadcastReceiver appEnterBackgroundReceiver;
    /**
     * Provider ids, as decimal strings, that stay visible while a local-country VPN is connected
     * (see filterSuperOfferListByPackageName).
     */
    public ArrayList<String> vpnProviderIds;
    public ArrayList<String> dingCreditOfferwallList;

    /**
     * Runs once, from getInstance. It starts the background thread, registers for the
     * app-background broadcast on the application context, and loads VPN and install-only settings
     * from AdConfig.
     */
    public SuperOfferwallMgr() {
        DtUtil.checkAndGetUserAgent();
        this.appIdConfigManager = new AppIDConfigManager();
        // The thread is started here, so work posted from any method before the first reply still
        // runs.
        this.backgroundThread = new DTBackgroundThread("SuperOfferwallBackgroundThread");
        this.backgroundThread.start();
        this.growMobileOfferManager = new GrowMobileOfferManager();
        this.appEnterBackgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BroadcastAction.APP_ENTER_BACKGROUND)) {
                    handleAppEnterBackground();
                }
            }
        };
        // Registered on the application context, so the receiver lives as long as the process
        // rather than any activity.
        DTApplication.getInstance().registerReceiver(this.appEnterBackgroundReceiver, new IntentFilter(BroadcastAction.APP_ENTER_BACKGROUND));
        // Both lists are still null at this point, so they are created here and then filled from
        // the comma-separated AdConfig strings.
        if (vpnProviderIds == null) {
            vpnProviderIds = new ArrayList<>();
            setVpnProviderIds(AdConfig.getInstance().vpnOfferwallList);
        }
        if (dingCreditOfferwallList == null) {
            dingCreditOfferwallList = new ArrayList<>();
            setDingCreditOfferwallList(AdConfig.getInstance().dingCreditOfferwallList);
        }
        // The install-only flags keep their default of true when the config strings are null,
        // empty or fail to parse.
        setVpnInstallOnlyConfig(AdConfig.getInstance().adConfigJson);
        setDingCreditShowInstallOnly(AdConfig.getInstance().dingCreditAdConfig);
    }

    /**
     * Thin wrapper so debug lines from this class all go through TZLog.d.
     */
    public static void logDebug(String tag, String s) {
        TZLog.d(tag, s);
    }

    /**
     * Double-checked locking: the unlocked check avoids taking the class lock on every call, and
     * the second check inside the lock stops two threads racing past the first check from each
     * creating an instance.
     */
    public static SuperOfferwallMgr getInstance() {
        if (instance == null) {
            synchronized (SuperOfferwallMgr.class) {
                if (instance == null) {
                    instance = new SuperOfferwallMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Stamps the identity, device, locale and network fields that every ad-server command carries.
     * The advertising id fields are set only when DtUtil.getGADInfo returns an object; otherwise
     * they keep whatever value the command already had.
     */
    public static void fillCommonRequestFields(AdServerRequestCommonCmd cmd) {
        cmd.sid = AdManager.getAdUserId();
        cmd.appId = "DT";
        TZLog.d("superofferwall", "Violation Terms, Settings.Secure");
        cmd.androidId = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        cmd.deviceId = TelephonyUtil.getDeviceId();
        cmd.deviceModel = android.os.Build.MODEL;
        AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
        if (adInfo != null) {
            cmd.gaid = adInfo.getId();
            // gaidEnabled is the inverse of the limit-ad-tracking setting: true means the user
            // allows ad tracking.
            cmd.gaidEnabled = !adInfo.isLimitAdTrackingEnabled();
        }
        cmd.ip = DtAppInfo.getInstance().getAdReportContent();
        int adCountryCode = DtUtil.getADCountryCode();
        // Both country fields derive from one getADCountryCode call, so the numeric and ISO forms
        // always agree.
        cmd.isoCountryCode = ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(adCountryCode));
        cmd.countryCode = String.valueOf(adCountryCode);
        cmd.locale = DTSystemContext.getISOLanguageCode();
        cmd.osVersion = Build.VERSION.RELEASE;
        cmd.userAgent = DtAppInfo.getInstance().getSearchAdIdValue();
    }

    /**
     * Answers true when no server list has ever been applied (time 0), when the shown list is
     * empty, or when more than refreshIntervalSeconds have passed. Example: with the 900-second
     * interval, 901 seconds since the last refresh gives true and exactly 900 gives false, because
     * the test is a strict greater-than.
     */
    public boolean needRefreshSuperOfferwallList() {
        TZLog.i("superofferwall", "needRefreshSuperOfferwallList mLastRefreshSuperOfferWallTime = " + this.lastRefreshSuperOfferwallTime + " mStartTimeToCheckNeedRefreshSuperOfferwall = " + this.startTimeToCheckNeedRefresh);
        if (this.lastRefreshSuperOfferwallTime == 0) {
            return true;
        } else if (superOfferwallOfferList.size() == 0) {
            TZLog.i("superofferwall", " super offerwall list size = 0 need refresh the offer list");
            return true;
        } else {
            TZLog.d("superofferwall", "needRefreshSuperOfferwallList mLastRefreshSuperOfferWallTime = " + lastRefreshSuperOfferwallTime);
            boolean needRefresh;
            // Integer division truncates milliseconds to whole seconds, so 900999 ms counts as 900
            // seconds.
            long ellpasedTime = (System.currentTimeMillis() - this.lastRefreshSuperOfferwallTime) / 1000;// seconds
            TZLog.i("superofferwall", "prepareSuperofferwallList ellpased time since last refresh " + ellpasedTime + " seconds");
            if (ellpasedTime > this.refreshIntervalSeconds) {
                TZLog.d("superofferwall", "prepareSuperofferwallList need refresh super offerwall list");
                needRefresh = true;
            } else needRefresh = false;
            TZLog.i("superofferwall", "prepareSuperofferwallList needRefresh = " + needRefresh);
            return needRefresh;
        }
    }

    /**
     * Records a click with the server. A type-1 offer is flagged to open in a web view first, when
     * the config allows it for its provider, so the uploaded JSON carries that flag. When logged
     * out the command is queued, and onLoginSuccess later starts the timer that drains the queue.
     */
    public void uploadClickedOfferToServer(DTSuperOfferWallObject offerObjec) {
        final DTUploadClickedOfferCmd uploadClickedOfferCmd = new DTUploadClickedOfferCmd();
        CommonConfig webviewCfg = AdConfig.getInstance().getConfigData();
        if (offerObjec.getOffertype() == 1 && webviewCfg != null && webviewCfg.canShowWebviewOpenOffer(offerObjec.getAdProviderType())) {
            offerObjec.setOpenWithWebView(true);
        }
        String jsonRep = offerObjec.toClickedOfferJsonObject().toString();
        TZLog.i("superofferwall", "uploadClickedOffer offerName = " + offerObjec.getName());
        uploadClickedOfferCmd.jsonData = jsonRep;
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            TpClient.getInstance().uploadClickedOffer(uploadClickedOfferCmd);
        } else {
            TZLog.e("superofferwall", "uploadClickedOffer offerName = " + offerObjec.getName() + " app is not logined");
            pendingUploadClickedOfferCmdList.add(uploadClickedOfferCmd);
        }
    }

    /**
     * True at 300 seconds or less; clearOfferwallListCache sets exactly 300.
     */
    public boolean isRefreshIntervalShort() {
        return this.refreshIntervalSeconds <= 300;
    }

    /**
     * Exact md5Name comparison under the list lock; the first stored match is returned, or null.
     */
    public final DTSuperOfferWallObject findClickedOffer(DTSuperOfferWallObject offerObject) {
        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject clickedOffer : clickedOfferList) {
                if (TextUtils.equals(clickedOffer.getMd5Name(), offerObject.getMd5Name())) {
                    return clickedOffer;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive package-name comparison returning the first match; a null package name
     * returns null without looking.
     */
    public DTSuperOfferWallObject getClickedOfferByPackageName(String packageName) {
        if (clickedOfferList != null && packageName != null) {
            for (DTSuperOfferWallObject clickedOffer : clickedOfferList) {
                if (packageName.equals(clickedOffer.getPackageName())) {
                    return clickedOffer;
                }
            }
        }
        return null;
    }

    /**
     * Tests md5Name first, then StringUtils.indexOf on the formatted names both ways round, so the answer does
     * not depend on argument order.
     */
    public boolean isOfferClicked(DTSuperOfferWallObject others) {
        // The argument's name is normalized once, outside the loop, and then compared against each
        // clicked offer's normalized name.
        final String name = SuperOfferwallUtils.normalizeOfferName(others.getName());
        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject offer : clickedOfferList) {
                if (TextUtils.equals(offer.getMd5Name(), others.getMd5Name())) {
                    return true;
                }
                final String cleanedOfferName = SuperOfferwallUtils.normalizeOfferName(offer.getName());
                // An index of 0 means one name is a prefix of the other. For example "candy crush"
                // and "candy crush saga" match either way round, while "crush" and "candy crush"
                // do not.
                if (StringUtils.indexOf(name, cleanedOfferName) == 0 || StringUtils.indexOf(cleanedOfferName, name) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on same provider plus an exact, case-sensitive name; used by tryAutoLaunchOffer so
     * one offer is not auto-opened twice.
     */
    public boolean isClickedByAutoLaunch(DTSuperOfferWallObject offerObjec) {
        boolean result = false;
        for (DTSuperOfferWallObject autoLaunchedOffer : clickedAutoLaunchOfferList) {
            if (offerObjec.getAdProviderType() == autoLaunchedOffer.getAdProviderType() && offerObjec.getName().equals(autoLaunchedOffer.getName())) {
                result = true;
                TZLog.d("superofferwall", "isOfferIsClickedAutoLauchOffer name = " + offerObjec.getName());
                break;
            }
        }
        return result;
    }

    /**
     * Tells the ad server to get the offer wall ready. Calls within 2000 ms of the last one are
     * dropped. The timestamp is taken before sending, so the throttle holds whether or not the
     * send succeeds.
     */
    public void notifyAdServerPrepareOfferwall() {
        // throttle repeated prepare requests
        if (System.currentTimeMillis() - lastNotifyPrepareOfferwallTime < 2000) {
            TZLog.i("superofferwall", "notifyAdServerPrepareSuperOfferwall, last request less than 5 seconds, return.");
            return;
        }
        TZLog.i("Performance", "notifyAdServerPrepareSuperOfferwall");
        TZLog.i("superofferwall", "notifyAdServerPrepareSuperOfferwall");

        DTNotifyAdserverPrepareOfferwallCmd cmd = new DTNotifyAdserverPrepareOfferwallCmd();
        fillCommonRequestFields(cmd);
        // The provider id list is the fixed string "18", not taken from any config.
        cmd.adprovider_ids = "18";
        JSONObject json = new JSONObject();
        try {
            // If building the JSON throws, cmd.json stays unset and the command is still sent.
            json.put("vpnConnected", VPNChecker.getInsance().getVpnConnectedCode());
            cmd.json = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lastNotifyPrepareOfferwallTime = System.currentTimeMillis();

        TpClient.getInstance().notifyAdServerPrepareOfferwall(cmd);
    }

    public int getRefreshIntervalSeconds() {
        return this.refreshIntervalSeconds;
    }

    /**
     * Returns an empty string, never null, when no app id config exists for the type.
     */
    public String getIdentityKeyByAdType(int adType) {
        AppIDConfig appInfo = this.appIdConfigManager.getAppIdConfigByAdType(adType);
        return appInfo != null ? appInfo.identityKey : "";
    }

    /**
     * Clears the banner list right away on the calling thread, then hands parsing to the
     * background thread. handleCheckAdPlacementInfoResponse refills the banner list later through
     * mainHandler.
     */
    public void onCheckAdPlacementInfoResponse(final DTCheckAdPlacementInfoResponse response) {
        TZLog.i("superofferwall", "onCheckAdPlacementInfoResponse downloadOfferSize " + response.downloadOfferList.size() + "other offer size" + response.otherOfferList.size());
        this.adBannerOfferList.clear();
        initializeDatabase();
        this.backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                handleCheckAdPlacementInfoResponse(response);
            }
        });
    }

    /**
     * Tells TaskManager the task identified by the cookie has ended; it counts as successful only
     * when errCode is 0.
     */
    public void onCleanClickedOfferResponse(DTRestCallBase response) {
        TZLog.i("superofferwall", "onCleanClickedOfferResponse " + response.toString());
        TaskManager.getInstance().onTaskDone(response.getCommandCookie(), response.getErrCode() == 0);
    }

    /**
     * Stale replies (cookie mismatch) are discarded. For current ones the timeout timer is
     * destroyed before the background work is queued, so the 15-second timeout cannot bump the
     * cookie or reset the refresh flags while the reply is being processed.
     */
    public void onGetAdOfferWallResponse(final DTGetAdOfferwallResponse res) {
        TZLog.i("superofferwall", "onGetAdOfferWallResponse errcode=" + res.getErrCode() + " error reason=" + res.getReason()
                + " cookie = "
                + res.getCommandCookie());
        if (res.getCommandCookie() != this.adOfferwallCookie) {
            TZLog.e("superofferwall", "onGetAdOfferWallResponse the response is timeout and then returned by server");
            return;
        }
        destroySubmitMergedOfferListTimer();
        this.backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                handleGetAdOfferwallResponse(res);
            }
        });
    }

    /**
     * requestType is stored as the command tag and comes back on the reply.
     * onGetNewOfferDetailInfoResponse hands tag 0 to NewOfferManager and treats tag 1 as a
     * completion check keyed by cmdCookie.
     */
    public void getNewOfferDetailInfo(int adProviderType, String offerName, int offerType, int requestType, int cmdCookie) {
        DTGetNewOfferDetailInfoCmd newOfferDetailInfoCmd = new DTGetNewOfferDetailInfoCmd();
        newOfferDetailInfoCmd.adProviderId = adProviderType;
        newOfferDetailInfoCmd.offerName = offerName;
        newOfferDetailInfoCmd.offerType = offerType;
        newOfferDetailInfoCmd.setCommandTag(requestType);
        newOfferDetailInfoCmd.setCommandCookie(cmdCookie);
        SuperOfferwallMgr.fillCommonRequestFields(newOfferDetailInfoCmd);

        TpClient.getInstance().getNewOfferDetailInfo(newOfferDetailInfoCmd);
        TZLog.i("superofferwall", "getNewOfferDetailInfo offerName " + newOfferDetailInfoCmd.offerName + " adProviderType " + newOfferDetailInfoCmd.adProviderId + " offerType " + newOfferDetailInfoCmd.offerType + " tag " + requestType + " cookie " + cmdCookie);
    }

    /**
     * Refills the banner list from a placement reply. Download offers whose app is already
     * installed are skipped, checked by package name or else by the filter table. Offers with
     * neither still get added, and their normalized names are gathered for one package-name
     * lookup. Offers from the other list are added without any install check.
     */
    public void onGetAdPlacementInfoResponse(DTGetAdPlacementInfoResponse res) {
        DTSuperOfferWallObject bannerOffer;
        ArrayList<DTAdOfferInfo> downloadOffer = res.downloadOfferList;
        ArrayList<String> offerNameList = new ArrayList<>();

        for (DTAdOfferInfo offerInfo : downloadOffer) {
            TZLog.i("superofferwall", "onGetAdPlacementInfoResponse download offer info " + offerInfo.toString());
            // The second argument is 1 for entries from the download list and 2 for the other
            // list, matching what handleGetAdOfferwallResponse passes.
            bannerOffer = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, 1);
            // Reborned offers skip every install check and are always added.
            if (!offerInfo.reborned) {
                if (!TextUtils.isEmpty(offerInfo.getPackageName())) {
                    TZLog.i("superofferwall", "onGetAdPlacementInfoResponse urlschema " + offerInfo.getPackageName());
                    if (DtUtil.isPackageInstalled(offerInfo.getPackageName(), DTApplication.getInstance().getApplicationContext())) {
                        TZLog.i("superofferwall", "onGetAdPlacementInfoResponse app is installed " + offerInfo.offerName);
                        continue;
                    }
                } else if (findOfferFilterDataByName(offerInfo.offerName) != null) {
                    if (isOfferAppInstalled(offerInfo.offerName)) {
                        TZLog.i("superofferwall", "onGetAdPlacementInfoResponse offer is installed by check package name talbe " + offerInfo.offerName);
                        continue;
                    }
                } else {
                    TZLog.i("superofferwall", "onGetAdPlacementInfoResponse no package name " + offerInfo.offerName);
                    offerNameList.add(SuperOfferwallUtils.normalizeOfferName(offerInfo.offerName));
                }
            }
            this.addToBannerOfferList(bannerOffer);
        }
        // All unknown names go out in one request; onGetOfferPackageNameResponse later removes any
        // that turn out installed.
        if (offerNameList.size() > 0) {
            requestOfferPackageName(offerNameList);
        }
        ArrayList<DTAdOfferInfo> otherOffers = res.otherOfferList;

        for (DTAdOfferInfo offerInfo : otherOffers) {
            TZLog.i("superofferwall", "onGetAdPlacementInfoResponse other offer info " + offerInfo.toString());
            this.addToBannerOfferList(SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, 2));
        }
    }

    /**
     * Walks the banner list in insertion order and returns the first offer that has banner info
     * for the placement, is not clicked by name, is not completed, and has no click time. Null
     * when none qualifies.
     */
    public DTSuperOfferWallObject getBannerOffer(final int placementType) {
        for (DTSuperOfferWallObject bannerOffer : adBannerOfferList) {
            final BannerInfo bannerInfo = bannerOffer.getBannerInfoByPlacementType(placementType);
            if (!isOfferClicked(bannerOffer) && !isOfferInCompletedOfferList(bannerOffer) && bannerInfo != null && bannerOffer.getClickedTime() <= 0L) {
                TZLog.d("superofferwall", "getAdBannerOffer found the offer name = " + bannerOffer.getName());
                return bannerOffer;
            }
        }
        return null;
    }

    /**
     * Takes the next cookie on the calling thread (post-increment, so the first query uses 0). The
     * request is sent from doInBackground, and the offer is recorded in queryingOfferMap under
     * that cookie in onPostExecute on the main thread.
     */
    public void getNewOfferDetailForCompletionCheck(final DTSuperOfferWallObject offerObject) {
        TZLog.i("superofferwall", "getNewOfferDetailInforCheckingOfferComplete  adProviderType " + offerObject.getAdProviderType() + " offerName = " + offerObject.getName() + " offerType = " + offerObject.getOffertype());
        final int cmdCookie = this.newOfferDetailCookie++;

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                getNewOfferDetailInfo(offerObject.getAdProviderType(), offerObject.getName(), offerObject.getOffertype(), 1, cmdCookie);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                TZLog.i("superofferwall", "onPostExecute put queryed offer into map cmdCookie " + cmdCookie + " name = " + offerObject.getName());
                queryingOfferMap.put(cmdCookie, offerObject);
            }

        }.execute();
    }

    /**
     * The task is marked done before anything else, so the task queue moves on even when the list
     * is missing.
     */
    public void onGetAppIDConfigListResponse(DTGetAppIDConfigListResponse response) {
        TaskManager.getInstance().onTaskDone(response.getCommandCookie(), response.getErrCode() == 0);
        if (response.appIdConfigList == null) {
            TZLog.e("superofferwall", "onGetAppIDConfigListResponse appIdConfitList is null");
            return;
        }
        TZLog.i("superofferwall", "onGetAppIDConfigListResponse appIdList = " + response.appIdConfigList.toString());
        // Resets the manager's stored version to 0 once a reply has arrived.
        this.appIdConfigManager.setVersion(0);
        if (response.getErrCode() == 0) {
            if (response.appIdConfigList != null) {
                // This loop only writes a debug line per config.
                for (AppIDConfig config : response.appIdConfigList) {
                    TZLog.d("superofferwall", "report to ga adProviderType = " + config.adType + " appId = " + config.appId);
                }
            }
            // On success the list is stored three ways: in the in-memory manager, its version
            // (carried in the command tag) in settings, and the list itself in the database.
            this.saveAppIdConfigList(response.appIdConfigList);
            int version = response.getCommandTag();
            TZLog.i("superofferwall", "save appid config version code = " + version);
            SuperOfferwallSettings.getInstance().setAppIdVerCode(version);
            SuperOfferwallDatabase.getInstance().saveAppIDConfigList(response.appIdConfigList);
        }
    }

    /**
     * Searches only the lists of the notice's own provider type, using the same two-way,
     * case-insensitive name containment as getOfferItemByNewOffer.
     */
    public DTSuperOfferWallObject getNewOfferInSelfAdProviders(OfferData mOfferData) {
        TZLog.i("superofferwall", "getNewOfferInSelfAdProviderList");
        if (mOfferData == null) {
            return null;
        }
        return this.getOfferItemByNewOffer(getOfferListByAdType(mOfferData.getAdType()), mOfferData);
    }

    /**
     * Searches the lists of providers other than the notice's own type; see
     * getOtherAdProviderListByType for which lists those are.
     */
    public DTSuperOfferWallObject getNewOfferInOtherAdProviders(OfferData mOfferData) {
        TZLog.d("superofferwall", "getNewOfferInOtherAdProviderList");
        if (mOfferData == null) {
            return null;
        }
        return this.getOfferItemByNewOffer(getOtherAdProviderListByType(mOfferData.getAdType()), mOfferData);
    }

    /**
     * Zeroing the refresh time forces the next prepareSuperofferwallList to fetch again.
     * Undetermined completions are checked only once the database has loaded (state 2). Queued
     * uploads start draining, and the placement check waits 5000 ms on the main looper.
     */
    public void onLoginSuccess() {
        TZLog.i("superofferwall", "onLoginSuccess loadDataState = " + SuperOfferwallDatabase.getInstance().getLoadState());
        lastRefreshSuperOfferwallTime = 0;// make next generate superofferwall list can refresh offerList from server
        if (SuperOfferwallDatabase.getInstance().getLoadState() == 2) {
            checkUndeterminedCompleteOfferList();
        }
        if (pendingUploadClickedOfferCmdList.size() > 0 || pendingUploadCompletedOfferCmdList.size() > 0) {
            startPendingUploadTimer();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAdPlacementInfo();
            }
        }, 5000);
    }

    /**
     * The reply cookie carries the list version. It is written to settings only inside the
     * database-save callback, so the version is stored after the list itself.
     */
    public void onGetAutoLaunchOfferListResponse(DTGetAutoLaunchOfferListResponse response) {
        final int cookie = response.getCommandCookie();
        TZLog.i("superofferwall", "onGetAutoLaunchOfferListResponse errorCode = " + response.getErrCode() + " size = " + response.autoLaunchOfferList.size());
        if (response.getErrCode() == 0) {
            this.setAutoLaunchOfferList(response.autoLaunchOfferList);
            SuperOfferwallDatabase.getInstance().saveAutoLaunchOfferList(response.autoLaunchOfferList, new Runnable() {

                @Override
                public void run() {
                    TZLog.d("superofferwall", "onGetAutoLaunchOfferListResponse save auto launch offer version code = " + cookie);
                    SuperOfferwallSettings.getInstance().setOfferListVerCode(cookie);
                    SuperOfferwallSettings.getInstance().saveToPreferences();
                }
            });
        }
    }

    /**
     * Runs four independent version checks: the ad list, the offer-name list, the auto-launch list
     * and the app id config list. Each fetches only when its stored version is behind the
     * server's, or, for the first two, when the ad country has changed.
     */
    public void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) {
        if (response != null) {
            TZLog.i("superofferwall", "handleGetConfigVersionCodeListResponse errCode = " + response.getErrCode() + " configVerCode = " + response.configVerCode + " adVerCode = " + response.adVerCode + " autoLaunchOfferListCode = " + response.autoLaunchOfferListVerCode);
            if (response.getErrCode() == 0) {
                // The stored ad version and country are read through the DtAppInfo getters shown
                // here and compared as they stand.
                int lastAdVerCode = DtAppInfo.getInstance().getContactCount();
                String lastCountryCode = DtAppInfo.getInstance().getTransferWebUrl();
                String countryCode = String.valueOf(DtUtil.getADCountryCode());
                TZLog.i("superofferwall", "lastAdVerCode=" + lastAdVerCode + " server AdVerCode=" + response.adVerCode + " lastCountryCode=" + lastCountryCode);
                // Example: stored version 5, server 6 and the same country means 5 >= 6 fails, so
                // the ad list is fetched; with server 5 and no pending AdConfig update nothing is
                // fetched.
                if (!AdConfig.getInstance().needUpdateAdList() && lastAdVerCode >= response.adVerCode && countryCode.equals(lastCountryCode)) {
                    TZLog.i("superofferwall", "lastAdVerCode same as server and countryCode not changed.");
                } else {
                    TZLog.i("superofferwall", "try get AdList");
                    DtAppInfo.getInstance().setInviteCodeValue(countryCode);
                    TpClient.getInstance().getAdList(countryCode, response.adVerCode);
                }

                int lastOfferwallAdVerCode = DtAppInfo.getInstance().getPendingCallCount();
                String lastOfferwallCountryCode = DtAppInfo.getInstance().getPartnerId();
                TZLog.i("superofferwall", "coutryCode = " + countryCode + " lastOfferwallAdVerCode = " + lastOfferwallAdVerCode + " lastOfferwallCountryCode=" + lastOfferwallCountryCode);
                // The country is saved before the request. The server version rides in the command
                // cookie so that onGetOfferNameListResponse can store it when the reply arrives.
                if (lastOfferwallAdVerCode < response.adVerCode || !countryCode.equals(lastOfferwallCountryCode)) {
                    DtAppInfo.getInstance().setPartnerId(countryCode);
                    SharedPreferencesUtil.SaveLastOfferwallCountryCode();
                    DTGetOfferNamelistCmd cmd = new DTGetOfferNamelistCmd();
                    cmd.setCommandCookie(response.adVerCode);
                    cmd.countryCode = countryCode;
                    TpClient.getInstance().getOfferNamelist(cmd);
                }

                int listVerCode = SuperOfferwallSettings.getInstance().getOfferListVerCode();
                if (listVerCode < response.autoLaunchOfferListVerCode) {
                    TpClient.getInstance().getAutoLaunchOfferList(response.autoLaunchOfferListVerCode, 0);
                }

                int appIdVerCode = SuperOfferwallSettings.getInstance().getAppIdVerCode();
                // If the database has loaded, the app id config is requested now. Otherwise the
                // new version is parked in the manager and the load is started;
                // handleLoadDataCompleted requests the config once loading ends.
                if (appIdVerCode < response.adAppIdVerCode) {
                    TZLog.i("superofferwall", "handleGetConfigVersionCodeListResponse loadState = " + SuperOfferwallDatabase.getInstance().getLoadState());
                    if (SuperOfferwallDatabase.getInstance().getLoadState() == 2) {
                        requestAppIDConfigList(response.adAppIdVerCode);
                    } else {
                        this.appIdConfigManager.setVersion(response.adAppIdVerCode);
                        initializeDatabase();
                    }
                }
                TZLog.i("superofferwall", "handleGetConfigVersionCodeListResponse auto launch version code old = " + listVerCode + " new = " + response.autoLaunchOfferListVerCode
                               + " appIdVerCode old = " + appIdVerCode + " new = " + response.adAppIdVerCode);
            } else {
                TZLog.e("superofferwall", "handleGetConfigVersionCodeListResponse response errocode +" + response.getErrCode());
            }

        } else {
            TZLog.e("superofferwall", "handleGetConfigVersionCodeListResponse response is null");
        }
    }

    /**
     * Prefers a banner offer for the placement and falls back to pickBestOffer over the shown
     * list.
     */
    public DTSuperOfferWallObject getBannerOrDefaultOffer(int placementType) {
        DTSuperOfferWallObject bannerOffer = getBannerOffer(placementType);
        if (bannerOffer != null) {
            return bannerOffer;
        } else {
            return pickBestOffer();
        }
    }

    public String getAppIdConfigDebugInfo() {
        return appIdConfigManager.toJsonString();
    }

    /**
     * Reply to the upload-local fallback. It shares adOfferwallCookie with the primary request,
     * and that request's cookie is reused for it, so the same stale check and timer teardown
     * apply.
     */
    public void onUploadLocalSuperOfferwallListResponse(final DTUploadLocalSuperOfferwallListResponse response) {
        TZLog.i("superofferwall", "onUploadLocalSuperOfferwallListResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason()
                + " cookie = "
                + response.getCommandCookie());
        if (response.getCommandCookie() != this.adOfferwallCookie) {
            TZLog.e("superofferwall", "onUploadLocalSuperOfferwallListResponse the response is timeout and then returned by server");
            return;
        }
        destroySubmitMergedOfferListTimer();
        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                handleUploadSuperofferwallListResponse(response);
            }
        });
    }

    /**
     * The returned sponsorPayNameList holds names that are still open. Every undetermined offer
     * whose exact name is absent from it is marked completed and uploaded in one batch. An empty
     * or missing name list marks nothing.
     */
    public void onGetUncompletedOfferNameList(DTGetNameListForCheckCompletedOfferResponse response) {
        TZLog.i("superofferwall", "onGetUncompletedOfferNameList errCode = " + response.getErrCode());
        if (response.getErrCode() == 0) {
            ArrayList<DTSuperOfferWallObject> completedUndeterminedOfferList = new ArrayList<>();

            if (response.sponsorPayNameList != null && response.sponsorPayNameList.size() > 0) {
                TZLog.i("superofferwall", "onGetUncompletedOfferNameList Sponsorpay offer name list = " + Arrays.toString(response.sponsorPayNameList.toArray()));
                for (DTSuperOfferWallObject offerObject : undeterminedCompletedOfferList) {
                    if (response.sponsorPayNameList.contains(offerObject.getName())) {
                        continue;
                    }
                    TZLog.i("superofferwall", "onGetUncompletedOfferNameList offer = " + offerObject.getName() + " is determined to completed offer");
                    completedUndeterminedOfferList.add(offerObject);
                    offerObject.setCompletedOffer(true);
                }
                if (completedUndeterminedOfferList.size() > 0) {
                    TZLog.i("superofferwall", "onGetUncompletedOfferNameList determined complete offer size = " + completedUndeterminedOfferList.size());
                    handleCompletedOfferList(completedUndeterminedOfferList);
                }
            }
            // Only entries for which isGrowAdProvider holds are settled here; they are removed
            // from both the in-memory list and the database, while server-side entries stay for
            // the detail-query path.
            ArrayList<DTSuperOfferWallObject> localOfferList = new ArrayList<>();
            for (DTSuperOfferWallObject localOfferObject : undeterminedCompletedOfferList) {
                if (SuperOfferwallUtils.isGrowAdProvider(localOfferObject.getAdProviderType())) {
                    localOfferList.add(localOfferObject);
                }
            }
            TZLog.d("superofferwall", "onGetUncompletedOfferNameList localOfferSize " + localOfferList.size() + " undetermined size " + undeterminedCompletedOfferList.size());
            SuperOfferwallDatabase.getInstance().deleteFromUndeterminedCompleteOfferList(localOfferList);
            undeterminedCompletedOfferList.removeAll(localOfferList);
            // Now resolves the backup groups of the same kind (true selects isGrowAdProvider
            // entries).
            checkBackupUndeterminedCompleteOfferList(true);
            TZLog.d("superofferwall", "onGetUncompletedOfferNameList after process localOfferSize " + localOfferList.size() + " undetermined size " + undeterminedCompletedOfferList.size());
        }
    }

    /**
     * Tag 0 replies belong to NewOfferManager. Tag 1 replies with an error are ignored and their
     * queryingOfferMap entry stays. For a known cookie, a reply without offer info or with a
     * provider id of 0 or less means the offer is gone, so it is treated as completed; a reply
     * with real info leaves the offer open.
     */
    public void onGetNewOfferDetailInfoResponse(DTGetNewOfferDetailInfoResponse getNewOfferDetailInfoResponse) {
        TZLog.i("superofferwall", "onGetNewOfferDetailInfoResponse " + getNewOfferDetailInfoResponse.toString());
        if (getNewOfferDetailInfoResponse.getCommandTag() == 0) {
            NewOfferManager.getInstance().onNewOfferDetailReceived(getNewOfferDetailInfoResponse);
            return;
        }
        if (getNewOfferDetailInfoResponse.getCommandTag() != 1) return;
        if (getNewOfferDetailInfoResponse.getErrCode() != 0) return;
        final DTSuperOfferWallObject offerObject = queryingOfferMap.get(getNewOfferDetailInfoResponse.getCommandCookie());
        if (offerObject != null) {
            TZLog.i("superofferwall", "onGetNewOfferDetailInfoResponse find the offer in map offerName " + offerObject.getName());
            if (getNewOfferDetailInfoResponse.adOfferInfo == null || getNewOfferDetailInfoResponse.adOfferInfo.adProviderId <= 0) {
                TZLog.i("superofferwall", "The offer is not exist assume the offer is complete name " + offerObject.getName() + " adProviderType = " + offerObject.getAdProviderType());
                ArrayList<DTSuperOfferWallObject> completedOffers = new ArrayList<>();
                completedOffers.add(offerObject);
                handleCompletedOfferList(completedOffers);
                offerObject.setCompletedOffer(true);
            } else {
                TZLog.i("superofferwall", "The offer is still exist name = " + offerObject.getName() + " adProviderType = " + offerObject.getAdProviderType());
            }
            TZLog.d("superofferwall", "mUndeterminedCompletedOffers size " + undeterminedCompletedOfferList.size());
            ArrayList<DTSuperOfferWallObject> checkedOfferList = new ArrayList<>();
            checkedOfferList.add(offerObject);
            // The offer leaves the undetermined list either way, because the query has settled it.
            undeterminedCompletedOfferList.remove(offerObject);
            SuperOfferwallDatabase.getInstance().deleteFromUndeterminedCompleteOfferList(checkedOfferList);
            // Queries run one at a time: each reply starts the query for the next server offer.
            // When none are left, the server-side backup groups are resolved.
            if (hasServerOffer(undeterminedCompletedOfferList)) {
                getOfferDetailInfoForCheckingUndeterminedOffers();
            } else {
                TZLog.i("superofferwall", "There's no server offer in undertimined offer");
                checkBackupUndeterminedCompleteOfferList(false);
            }
            TZLog.d("superofferwall", "mUndeterminedCompletedOffers after remove size " + undeterminedCompletedOfferList.size());
            queryingOfferMap.remove(getNewOfferDetailInfoResponse.getCommandCookie());
        }
    }

    /**
     * On success, getAdPlacementInfo runs 5000 ms later on the main looper; errors do nothing.
     */
    public void onPrepareAdPlacementInfoResponse(DTPrepareAdPlacementInfoResponse response) {
        TZLog.i("superofferwall", "onPrepareAdPlacementInfoResponse errorCode = " + response.getErrCode());
        if (response.getErrCode() == 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdPlacementInfo();
                }
            }, 5000);
        }
    }

    /**
     * The cookie carries the server's list version, set in onGetConfigVersionCodeListResponse. The
     * version is stored and the duplicate-name groups replaced only when it differs from the
     * stored one, so a repeated reply for the same version changes nothing.
     */
    public final void onGetOfferNameListResponse(DTGetOfferNameListResponse response) {
        TZLog.i("superofferwall", "onGetOfferNameListResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
        if (response.getErrCode() == 0) {
            if (response.getCommandCookie() != DtAppInfo.getInstance().getPendingCallCount()) {
                TZLog.i("superofferwall", "lastOfferwallAdVerCode=" + DtAppInfo.getInstance().getPendingCallCount() + " server ver code=" + response.getCommandCookie());
                DtAppInfo.getInstance().setLastOfferwallAdVerCode(response.getCommandCookie());
                SharedPreferencesUtil.SaveLastOfferwallAdVerCode();
                updateDuplicatedOfferNameList(response.offerNamelist);
            }
            return;
        }
        TZLog.e("superofferwall", "onGetOfferNameListResponse errCode = " + response.getErrCode());
    }

    /**
     * New package data is written to the database and appended in memory. Both the shown list and
     * the banner list are then re-filtered, and each is replaced only when filtering removed
     * something. Only a shrunken shown list triggers a refresh broadcast.
     */
    public void onGetOfferPackageNameResponse(DTGetOfferPackageNameResponse getOfferUrlDataResponse) {
        logDebug("superofferwall", "onGetOfferPackageNameResponse: " + getOfferUrlDataResponse);
        SuperOfferwallDatabase.getInstance().updateOfferFilterDB(getOfferUrlDataResponse.mOfferFilterData);
        ArrayList<DTOfferFilterData> list = getOfferUrlDataResponse.mOfferFilterData;
        synchronized (offerFilterDataList) {
            if (list != null && list.size() > 0) {
                offerFilterDataList.addAll(list);
            }
        }

        ArrayList<DTSuperOfferWallObject> newlist = filterSuperOfferListByPackageName(superOfferwallOfferList);
        if (newlist.size() < superOfferwallOfferList.size()) {
            superOfferwallOfferList.clear();
            superOfferwallOfferList.addAll(newlist);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
        }

        ArrayList<DTSuperOfferWallObject> newBannerList = filterSuperOfferListByPackageName(adBannerOfferList);
        if (newBannerList.size() < adBannerOfferList.size()) {
            logDebug("superofferwall", "onGetOfferPackageNameResponse bannerInfoOffer has fileted");
            adBannerOfferList.clear();
            adBannerOfferList.addAll(newBannerList);
        }
    }

    /**
     * Each element goes through addToBannerOfferList, so duplicates within the argument are
     * collapsed too.
     */
    public final void addListToBannerOfferList(ArrayList<DTSuperOfferWallObject> offerList) {
        for (DTSuperOfferWallObject offer : offerList) {
            addToBannerOfferList(offer);
        }
    }

    /**
     * Removes duplicates by formatted name (StringUtils.containsIgnoreCase both ways round) together with the same
     * provider. The first entry wins, and later ones are ignored even with a higher reward.
     */
    public final void addToBannerOfferList(DTSuperOfferWallObject offer) {
        // Example: a listed "Candy" from provider 5 blocks a later "Candy Saga" from provider 5,
        // but not one from provider 7.
        String offerName = SuperOfferwallUtils.normalizeOfferName(offer.getName());
        for (DTSuperOfferWallObject bannerObject : adBannerOfferList) {
            String existName = SuperOfferwallUtils.normalizeOfferName(bannerObject.getName());
            if ((StringUtils.containsIgnoreCase(existName, offerName) || StringUtils.containsIgnoreCase(offerName, existName)) && offer.getAdProviderType() == bannerObject.getAdProviderType()) {
                logDebug("superofferwall", "The offer is already in adplacment offer list " + offerName);
                return;
            }
        }
        logDebug("superofferwall", "Add offer into adplacment offer list " + offer.getName() + " adProviderType " + offer.getAdProviderType());
        adBannerOfferList.add(offer);
    }

    /**
     * Matches on name only: the first shown offer whose normalized name contains, or is contained
     * in, the normalized offerName (ignoring case) is returned; adProviderType is used only in the
     * log line.
     */
    public DTSuperOfferWallObject getOfferItemByNameAndAdType(String offerName, int adProviderType) {
        logDebug("superofferwall", "getOfferItemByOfferNameAndAdType offerName = " + offerName + " adType = " + adProviderType);
        String formatedName = SuperOfferwallUtils.normalizeOfferName(offerName);
        for (DTSuperOfferWallObject object : superOfferwallOfferList) {
            String formatOfferNameInList = SuperOfferwallUtils.normalizeOfferName(object.getName());
            if (StringUtils.containsIgnoreCase(formatOfferNameInList, formatedName) || StringUtils.containsIgnoreCase(formatedName, formatOfferNameInList)) {
                logDebug("superofferwall", "getOfferItemByOfferNameAndAdType find the offer offer adType = " + object.adProviderType + " offerName = " + object.getName());
                return object;
            }
        }
        return null;
    }

    /**
     * When shouldFilter is true and isVPNShowInstallOnly is set, returns a new list holding only
     * offertype 1 entries; otherwise returns the same list instance unchanged. A null or empty
     * list is returned as is.
     */
    public final List filterOffersByType(boolean shouldFilter, List offerList) {
        if (offerList == null || offerList.isEmpty()) {
            return offerList;
        }
        if (shouldFilter && isVPNShowInstallOnly) {
            ArrayList<Object> filteredOffers = new ArrayList<>();
            for (Object object : offerList) {
                DTSuperOfferWallObject offer = (DTSuperOfferWallObject) object;
                if (offer.offertype == 1) {
                    filteredOffers.add(offer);
                }
            }
            return filteredOffers;
        }
        return offerList;
    }

    /**
     * Returns the first entry whose normalized name contains, or is contained in, the notice's
     * normalized name, ignoring case; null inputs or a null offer name give null.
     */
    public DTSuperOfferWallObject getOfferItemByNewOffer(List offerList, OfferData mOfferData) {
        if (offerList == null || mOfferData == null) return null;
        if (mOfferData.getOfferName() == null) return null;
        String offerName = SuperOfferwallUtils.normalizeOfferName(mOfferData.getOfferName());
        for (Object object1 : offerList) {
            final DTSuperOfferWallObject object = (DTSuperOfferWallObject) object1;
            String formatOfferNameInList = SuperOfferwallUtils.normalizeOfferName(object.getName());
            if (StringUtils.containsIgnoreCase(formatOfferNameInList, offerName) || StringUtils.containsIgnoreCase(offerName, formatOfferNameInList)) {
                TZLog.i("superofferwall", "getOfferItemByNewOffer, find it");
                return object;
            }
        }
        return null;
    }

    /**
     * Tip type 0 means any provider: the highest-reward name match wins. Otherwise the first offer
     * of that provider wins, and its raw name, not normalized, is compared with the normalized tip
     * name.
     */
    public DTSuperOfferWallObject getOfferByTip(final OfferTip tip) {
        if (superOfferwallOfferList == null || superOfferwallOfferList.size() == 0) {
            return null;
        }

        final String offerName = SuperOfferwallUtils.normalizeOfferName(tip.offerName);
        if (tip.adType == 0) {
            return getOfferItemByOfferTip(superOfferwallOfferList, tip);
        }
        for (DTSuperOfferWallObject object : superOfferwallOfferList) {
            if (object.getAdProviderType() == tip.adType && (StringUtils.containsIgnoreCase(object.getName(), offerName) || StringUtils.containsIgnoreCase(offerName, object.getName()))) {
                return object;
            }
        }
        return null;
    }

    /**
     * Gathers every offer whose normalized name contains, or is contained in, the tip's normalized
     * name, ignoring case, then sorts the matches by reward and returns the top one. Null list,
     * null tip or no match gives null.
     */
    public DTSuperOfferWallObject getOfferItemByOfferTip(List offerList, OfferTip tip) {
        if (offerList == null) return null;
        if (tip == null) return null;
        ArrayList<DTSuperOfferWallObject> tipOfferList = new ArrayList<>();
        TZLog.d("superofferwall", "getOfferItemByNewOffer, provider offerList size:" + offerList.size());
        final String offerName = SuperOfferwallUtils.normalizeOfferName(tip.offerName);
        for (Object object1 : offerList) {
            final DTSuperOfferWallObject tipNameOffer = (DTSuperOfferWallObject) object1;
            String tipOfferName = SuperOfferwallUtils.normalizeOfferName(tipNameOffer.getName());
            if (StringUtils.containsIgnoreCase(tipOfferName, offerName) || StringUtils.containsIgnoreCase(offerName, tipOfferName)) {
                tipOfferList.add(tipNameOffer);
            }
        }

        if (tipOfferList.size() == 0) {
            return null;
        }

        Collections.sort(tipOfferList, new Comparator<DTSuperOfferWallObject>() {
            @Override
            public int compare(DTSuperOfferWallObject o1, DTSuperOfferWallObject o2) {
                // Rewards are compared as doubles, so the highest reward comes first. For example
                // 10.9 sorts before 10.2.
                return Double.compare(Double.valueOf(o2.getReward()), Double.valueOf(o1.getReward()));
            }
        });

        return tipOfferList.get(0);
    }

    /**
     * A null argument leaves the current list untouched rather than clearing it.
     */
    public void setAutoLaunchOfferList(List autoLaunchList) {
        if (autoLaunchList != null) {
            autoLaunchOfferList.clear();
            autoLaunchOfferList.addAll(autoLaunchList);
        }
    }

    /**
     * Compares credits with each auto-launched offer's parsed reward for exact float equality, on
     * the same provider. Example: 25.0f matches a reward of "25". A reward that fails to parse
     * stops the scan and returns false.
     */
    public boolean isAutoLaunchedOffer(int adProviderType, final float credits) {
        try {
            for (DTSuperOfferWallObject offer : clickedAutoLaunchOfferList) {
                if (adProviderType == offer.getAdProviderType() && Float.compare(credits, Float.valueOf(offer.getReward()).floatValue()) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Asks the server to prepare placement data; a success reply leads to getAdPlacementInfo 5000
     * ms later.
     */
    public void requestPrepareAdPlacementInfo() {
        DTPrepareAdPlacementInfoCmd cmd = new DTPrepareAdPlacementInfoCmd();
        SuperOfferwallMgr.fillCommonRequestFields(cmd);
        TpClient.getInstance().prepareAdPlacementInfo(cmd);
        TZLog.i("superofferwall", "prepareAdPlacementInfo ");
    }

    /**
     * Sends the given normalized names in one command; the reply is handled by
     * onGetOfferPackageNameResponse.
     */
    public void requestOfferPackageName(ArrayList offerNames) {
        logDebug("superofferwall", "getOfferPackageName " + Arrays.toString(offerNames.toArray()));
        DTGetOfferPackageNameCmd cmd = new DTGetOfferPackageNameCmd();
        cmd.mOfferNameList = offerNames;
        TpClient.getInstance().getOfferPackageName(cmd);
    }

    /**
     * The check carries only the ad country code; the reply is handled by
     * onCheckAdPlacementInfoResponse.
     */
    public void checkAdPlacementInfo() {
        DTCheckAdPlacementInfoCmd checkAdPlacementInfoCmd = new DTCheckAdPlacementInfoCmd();
        int countryCode = DtUtil.getADCountryCode();
        checkAdPlacementInfoCmd.countryCode = String.valueOf(countryCode);
        TpClient.getInstance().checkAdPlacementInfo(checkAdPlacementInfoCmd);
        TZLog.i("superofferwall", "checkAdPlacementInfo countryCode " + countryCode);
    }

    /**
     * The country code is cast to int and turned into a string inside the JSON. If the JSON put
     * fails, an empty object is sent. The reply is handled by onGetUncompletedOfferNameList.
     */
    public final void getUncompletedOfferNameList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("countryCode", "" + (int) DTSystemContext.getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DTGetNameListForCheckCompletedOfferCmd getOfferState = new DTGetNameListForCheckCompletedOfferCmd();
        getOfferState.jsonData = jsonObject.toString();
        TpClient.getInstance().getNameListForCheckCompletedOffer(getOfferState);
        TZLog.i("superofferwall", "getUncompletedOfferNameList getOfferState jsonData = " + getOfferState.jsonData);
    }

    /**
     * Adds without de-duplicating, so the same offer can appear twice.
     */
    public void addUndeterminedOffers(ArrayList arrayList) {
        undeterminedCompletedOfferList.addAll(arrayList);
    }

    /**
     * Groups backup offers of one kind by the key "providerType#reward" and sorts each group by
     * click time, earliest first. When no member is already completed and the group has at least
     * two members, the earliest-clicked open one is uploaded as completed. Example: two
     * provider-18 offers with reward "30", clicked at times 100 and 200, neither completed: the
     * one clicked at 100 is chosen.
     */
    public final void checkBackupUndeterminedCompleteOfferList(boolean isLocalOffer) {
        TZLog.i("superofferwall", "checkBackupUndertiminedCompleteOfferList isLocalOffer " + isLocalOffer + " offer list size " + backupUndeterminedCompletedOfferList.size());
        HashMap<String, ArrayList<DTSuperOfferWallObject>> offerListWithSameAdTypeAndReward = new HashMap<>();
        for (DTSuperOfferWallObject offerObject : backupUndeterminedCompletedOfferList) {
            // Entries of the other kind are skipped here and stay in the backup list for the call
            // with the opposite flag.
            if (SuperOfferwallUtils.isGrowAdProvider(offerObject.getAdProviderType()) != isLocalOffer) continue;
            String key = offerObject.getAdProviderType() + "#" + offerObject.getReward();
            TZLog.i("superofferwall", "checkBackupUndertiminedCompleteOfferList offerName " + offerObject.getName() + " adType " + offerObject.getAdProviderType() + " credits " + offerObject.getReward() + " key " + key);
            ArrayList<DTSuperOfferWallObject> tempOfferList = offerListWithSameAdTypeAndReward.get(key);
            if (tempOfferList == null) {
                TZLog.i("superofferwall", "checkBackupUndertiminedCompleteOfferList create offer list");
                tempOfferList = new ArrayList<>();
                offerListWithSameAdTypeAndReward.put(key, tempOfferList);
            }
            tempOfferList.add(offerObject);
        }
        for (Map.Entry<String, ArrayList<DTSuperOfferWallObject>> entry : offerListWithSameAdTypeAndReward.entrySet()) {
            ArrayList<DTSuperOfferWallObject> mapEntryOfferList = entry.getValue();
            Collections.sort(mapEntryOfferList, new Comparator<DTSuperOfferWallObject>() {
                @Override
                public int compare(DTSuperOfferWallObject o1, DTSuperOfferWallObject o2) {
                    if (o1.clickedTime < o2.clickedTime) {
                        return -1;
                    } else if (o1.clickedTime > o2.clickedTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            boolean hasCompletedOffer = false;
            DTSuperOfferWallObject firstIncompleteOffer = null;
            for (DTSuperOfferWallObject offerObject : mapEntryOfferList) {
                TZLog.i("superofferwall", "checkBackupUndertiminedCompleteOfferList offer name " + offerObject.getName() + " adProviderType " + offerObject.getAdProviderType() + " isCompetedOffer " + offerObject.isCompletedOffer + " clickedTime " + offerObject.getClickedTime());
                if (offerObject.isCompletedOffer) {
                    hasCompletedOffer = true;
                } else {
                    if (firstIncompleteOffer == null) {
                        firstIncompleteOffer = offerObject;
                    }
                }
            }
            if (!hasCompletedOffer) {
                TZLog.i("superofferwall", "has no offer completed choose the first offer complete");
                // A group of one is not settled here, since a single candidate gives nothing to
                // choose between.
                if (firstIncompleteOffer != null && mapEntryOfferList.size() >= 2) {// and has at least two offer with the credits
                    TZLog.i("superofferwall", "treat offer " + firstIncompleteOffer.getName() + " as complete offer");
                    ArrayList<DTSuperOfferWallObject> completeOffers = new ArrayList<>();
                    completeOffers.add(firstIncompleteOffer);
                    handleCompletedOfferList(completeOffers);
                }
            }
            // The whole group leaves the backup list whether or not a member was chosen, so each
            // group is judged only once per snapshot.
            backupUndeterminedCompletedOfferList.removeAll(mapEntryOfferList);
        }
        TZLog.d("superofferwall", "checkBackupUndertiminedCompleteOfferList end back undertimined size " + backupUndeterminedCompletedOfferList.size());
    }

    /**
     * Only the first offer for which isGrowAdProvider is false is queried;
     * onGetNewOfferDetailInfoResponse starts the next one, which keeps the queries serial.
     */
    public final void getOfferDetailInfoForCheckingUndeterminedOffers() {
        TZLog.i("superofferwall", "getOfferDetailInfoForCheckingUndeterminedCompletedOfferList undtermined offer size " + undeterminedCompletedOfferList.size());
        for (DTSuperOfferWallObject offerItem : undeterminedCompletedOfferList) {
            if (!SuperOfferwallUtils.isGrowAdProvider(offerItem.getAdProviderType())) {
                getNewOfferDetailForCompletionCheck(offerItem);
                break;
            }
        }
    }

    /**
     * Adds under the list lock without checking for duplicates.
     */
    public void addAllToClickedOfferList(ArrayList mClickedOfferList) {
        synchronized (clickedOfferList) {
            clickedOfferList.addAll(mClickedOfferList);
        }
    }

    /**
     * Searches the banner list only, not the shown list; a null id returns null at once.
     */
    public DTSuperOfferWallObject findOfferByOfferId(String theOfferId) {
        if (theOfferId == null) return null;
        for (DTSuperOfferWallObject offerObject : adBannerOfferList) {
            if (theOfferId.equals(offerObject.getOfferId())) {
                return offerObject;
            }
        }
        return null;
    }

    /**
     * Empties the caches and the shown list, lowers the refresh interval to 300 seconds and marks
     * the list as not shown, so the next submit displays its local merge at once. The cache file
     * is deleted so showCachedOfferList cannot bring the old list back.
     */
    public void clearOfferwallListCache() {
        TZLog.d("superofferwall", "clear offer wall list cache");
        if (offerwallListCache != null) {
            offerwallListCache.clear();
        }
        if (appWallListCache != null) {
            appWallListCache.clear();
        }
        if (supersonicOfferList != null) {
            supersonicOfferList.clear();
        }
        if (superOfferwallOfferList != null) {
            superOfferwallOfferList.clear();
        }
        refreshIntervalSeconds = 300;
        hasShownSuperOfferwallList = false;
        String cachedFilePath = getCachedOfferListFilePath();
        if (cachedFilePath != null && !cachedFilePath.isEmpty()) {
            File cachedFile = new File(cachedFilePath);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getShownOfferList() {
        return superOfferwallOfferList;
    }

    /**
     * Only the upper bound is checked; a negative index makes ArrayList.get throw.
     */
    public DTSuperOfferWallObject getOfferAt(int index) {
        return index < superOfferwallOfferList.size() ? superOfferwallOfferList.get(index) : null;
    }

    /**
     * Marks the first clicked offer that matches by exact offer id, or by two-way case-insensitive
     * containment of normalized names. The change is saved and a refresh broadcast sent; at most
     * one offer is marked per call.
     */
    public void markFakeCompletedOffer(String offerName, String offerId) {
        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject mClickedItem : clickedOfferList) {
                String nameInLocal = SuperOfferwallUtils.normalizeOfferName(mClickedItem.getName());
                String nameFromServer = SuperOfferwallUtils.normalizeOfferName(offerName);
                TZLog.i("superofferwall", "LocalName=" + nameInLocal + " ServerName=" + nameFromServer);
                if (TextUtils.equals(mClickedItem.getOfferId(), offerId) || StringUtils.containsIgnoreCase(nameInLocal, nameFromServer) || StringUtils.containsIgnoreCase(nameFromServer, nameInLocal)) {
                    mClickedItem.setFakeCompletedOffer(true);
                    SuperOfferwallDatabase.getInstance().saveClickedOffer(mClickedItem);
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
                    break;
                }
            }
        }
    }

    /**
     * Skips clicked offers. The first remaining offer is kept as a fallback, and the first one
     * with conversion rate at least 0.1 and not temporarily unavailable is returned. Example: A
     * (rate 0.05) then B (rate 0.2) returns B; if no offer reaches 0.1, A is returned.
     */
    public DTSuperOfferWallObject pickBestOffer() {
        DTSuperOfferWallObject offer = null;
        for (DTSuperOfferWallObject o1 : superOfferwallOfferList) {
            if (isOfferClicked(o1) || o1.getClickedTime() > 0) continue;
            if (offer == null) offer = o1;
            if (o1.getConverationRate() >= 0.1f && o1.getTmpUnavailable() == BOOL.FALSE) {
                return o1;
            }
        }
        return offer;
    }

    public DTBackgroundThread getBackgroundThread() {
        return this.backgroundThread;
    }

    /**
     * Finds an entry with the same name (ignoring case) and the same offertype. If it has a lower
     * reward it takes over the incoming offer through assign, for example "10" against "12".
     * Either way true is returned and the caller drops the incoming copy. Any exception, such as
     * an unparsable reward, makes it return false.
     */
    public final boolean checkAddedBySelf(final ArrayList arr, DTSuperOfferWallObject offerItem) {
        try {
            for (Object o : arr) {
                DTSuperOfferWallObject offerObject = (DTSuperOfferWallObject) o;
                if (offerObject.name.equalsIgnoreCase(offerItem.name) && offerObject.offertype == offerItem.offertype) {
                    logDebug("superofferwall", "checkAddedByself found the same offer in the offerList offerName = " + offerItem.name + " adType = " + offerItem.adProviderType + " offer1Reward = " + offerItem.reward + " offer2Reward = " + offerObject.reward);
                    if (Float.compare(Float.parseFloat(offerObject.reward), Float.parseFloat(offerItem.reward)) < 0) {
                        offerObject.assign(offerItem);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Decides whether a candidate may be listed, scanning clicked offers in order. False means
     * skip it: either a same-md5, same-type offer clicked more than 2592000000 ms (30 days) ago,
     * or the same offer clicked through another provider. A clicked record from the same provider
     * with the exact same name is refreshed from the candidate and saved, and the scan goes on.
     */
    public final boolean checkClickedOffers(final DTSuperOfferWallObject offerItem) {
        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject offerObject : clickedOfferList) {
                if (offerObject.md5Name.equals(offerItem.md5Name)
                        && offerObject.offertype == offerItem.offertype
                        && offerObject.clickedTime > 0L
                        && System.currentTimeMillis() - offerObject.clickedTime > 2592000000L) {
                    logDebug("superofferwall", "checkClickedOffers : this offer last clickedTime is too long offerName = " + offerObject.name);
                    return false;
                }

                if (offerObject.md5Name.equals(offerItem.md5Name)
                        && offerObject.offertype == offerItem.offertype
                        && offerObject.adProviderType != offerItem.adProviderType) {
                    logDebug("superofferwall", String.format("checkClickedOffers same offer that from other ad provider in clicked offer list. adType:%d is not this adType:%d, but is the same offer", offerObject.adProviderType, offerItem.adProviderType));
                    return false;
                }

                if (offerObject.adProviderType == offerItem.adProviderType && offerObject.name.equals(offerItem.name) && offerObject.offertype == offerItem.offertype) {
                    logDebug("superofferwall", "checkClickedOffer same offer from same ad provider is in clikced offer list update this clicked offer offerName = " + offerObject.name + " clicked offer reward = " + offerObject.reward + " new offer reward = " + offerItem.reward);
                    // offerItem is given the stored click time before assign, and appId and
                    // identifyKey are saved and put back afterwards, so these three stored values
                    // are kept whatever assign copies.
                    offerItem.clickedTime = offerObject.clickedTime;
                    String mOfferAppId = offerObject.appId;
                    String identifyKey = offerObject.identifyKey;
                    offerObject.assign(offerItem);
                    offerObject.appId = mOfferAppId;
                    offerObject.identifyKey = identifyKey;
                    SuperOfferwallDatabase.getInstance().saveClickedOffer(offerObject);
                }
            }
            return true;
        }
    }

    /**
     * Filters one provider batch in a fixed order: drops type-2 surveys and sweepstakes, rewards
     * under 5, duplicates within the batch, blocked clicked offers, names in the duplicate groups,
     * and names already in the merged map. The survivors go into mergedOfferMap keyed by md5Name
     * at the end.
     */
    public final void mergeOffers(ArrayList arr) {
        TZLog.i("superofferwall", "Begin mergeOffers offer list size = " + arr.size());
        ArrayList<DTSuperOfferWallObject> offerAddedList = new ArrayList<>();

        for (Object anArr : arr) {
            DTSuperOfferWallObject offerItem = (DTSuperOfferWallObject) anArr;
            logDebug("superofferwall", "mergeOffers offer name = " + offerItem.name + " reward = " + offerItem.reward + " offerType = " + offerItem.getOffertype());

            try {
                if (offerItem.offertype == 2 && isSurveyOrSweep(offerItem.name, offerItem.detail)) {
                    TZLog.d("superofferwall", "mergeOffers not use this offer name=" + offerItem.name + " detail=" + offerItem.detail);
                    continue;
                }

                // A non-numeric reward throws NumberFormatException; the catch below swallows it
                // and the offer is left out.
                float credit = Float.valueOf(offerItem.getReward());
                // Float.compare(credit, 5) < 0 drops "4.5" but keeps "5".
                if (Float.compare(credit, 5.0F) < 0) {
                    logDebug("superofferwall", "mergeOffers offerName = " + offerItem.getName() + " credit = " + credit + " too samll ignore it");
                    continue;
                }

                //check whether the offer is added by self
                if (checkAddedBySelf(offerAddedList, offerItem)) {
                    logDebug("superofferwall", "mergeOffers IsAddedBySelf offerName = " + offerItem.name);
                    continue;
                }

                //check whether the offer has been clicked
                if (!checkClickedOffers(offerItem)) {
                    logDebug("superofferwall", "mergeOffers the offer is clicked need not add offerName = " + offerItem.name);
                    continue;
                }

                //check if the offerItem in duplicate list
                boolean foundInDuplicated = processOfferByDuplicatedList(duplicatedOfferNameList, offerItem);
                if (foundInDuplicated) {
                    logDebug("superofferwall", "mergeOffers found in duplicated offer list continue offerName = " + offerItem.getName());
                    continue;
                }

                //check whether this offer is already in the merged offer list
                if (checkNameContainInMergedList(offerItem, foundInDuplicated)) {
                    logDebug("superofferwall", "mergeOffers found duplicated offer in the mergedOfferList offerName = " + offerItem.name);
                    continue;
                }

                offerAddedList.add(offerItem);

            } catch (Exception e) {
            }
            // Reached on every path that did not continue, including one that threw, so this line
            // alone does not prove the offer was added.
            logDebug("superofferwall", "Add mergeOffers offer name = " + offerItem.name + " reward = " + offerItem.reward);
        }

        TZLog.d("superofferwall", "mergeOffers tempArray size = " + offerAddedList.size());
        if (offerAddedList.size() > 0) {
            putAllIntoMergedOfferMap(offerAddedList);
        }
        TZLog.i("superofferwall", "End mergeOffers  offer added list size = " + offerAddedList.size());
    }

    /**
     * Same filter chain as mergeOffers, applied to a separate batch; the two can feed the same
     * mergedOfferMap within one generation.
     */
    public final void mergeSponsorpayOfferList(final ArrayList spArr) {
        TZLog.i("superofferwall", "Begin mergeSponsorpayOfferList offer size = " + spArr.size());
        ArrayList<DTSuperOfferWallObject> tempArray = new ArrayList<>();
        for (Object aSpArr : spArr) {
            DTSuperOfferWallObject offerItem = (DTSuperOfferWallObject) aSpArr;
            logDebug("superofferwall", "mergeSponsorpayOfferList Offer name = " + offerItem.getName() + " reward = " + offerItem.getReward() + " offerType = " + offerItem.getOffertype());

            try {
                if (offerItem.offertype == 2 && isSurveyOrSweep(offerItem.name, offerItem.detail)) {
                    TZLog.d("superofferwall", "mergeSponsorpayOfferList Discard this Sponsorpay offer offerType = " + offerItem.offertype + " name=" + offerItem.name + " detail=" + offerItem.detail);
                    continue;
                }

                float credit = Float.valueOf(offerItem.getReward());
                if (Float.compare(credit, 5.0F) < 0) {
                    logDebug("superofferwall", "mergeSponsorpayOfferList offerName = " + offerItem.getName() + " credit = " + credit + " too samll ignore it");
                    continue;
                }
                //check whether the offer is added by self
                if (checkAddedBySelf(tempArray, offerItem)) {
                    logDebug("superofferwall", "mergeSponsorpayOfferList IsAddedBySelf offerName = " + offerItem.name);
                    continue;
                }

                //check whether the offer has been clicked
                if (!checkClickedOffers(offerItem)) {
                    logDebug("superofferwall", "mergeSponsorpayOfferList The offer is clicked offerName = " + offerItem.name + " need not add");
                    continue;
                }

                //check if the offerItem in duplicate list
                boolean foundInDuplicated = processOfferByDuplicatedList(duplicatedOfferNameList, offerItem);
                if (foundInDuplicated) {
                    logDebug("superofferwall", "mergeSponsorpayOfferList found in duplicated offer list continue offerName = " + offerItem.getName());
                    continue;
                }

                //check whether this offer is already in the merged offer list
                if (checkNameContainInMergedList(offerItem, foundInDuplicated)) {
                    logDebug("superofferwall", "mergeSponsorpayOfferList found duplicated offer in the mergedOfferList offerName = " + offerItem.name);
                    continue;
                }

                logDebug("superofferwall", "mergeSponsorpayOfferList Add Offer name = " + offerItem.getName() + " reward = " + offerItem.getReward() + " offerType = " + offerItem.getOffertype());
                tempArray.add(offerItem);
            } catch (Exception e) {
            }
        }

        logDebug("superofferwall", "add " + tempArray.size() + " sponsorpay offer into merged offer map");
        if (tempArray.size() > 0) {
            putAllIntoMergedOfferMap(tempArray);
        }

        TZLog.i("superofferwall", "End mergeSponsorpayOfferList");
    }


    /**
     * Looks for a merged-map entry that is the same offer under another provider. Each rule
     * requires the same offertype and a different provider, except the duplicate-group rule. The
     * first match wins, and the loop breaks straight after any change to the map, so the entry-set
     * iteration never continues over a modified map.
     */
    public final boolean checkNameContainInMergedList(final DTSuperOfferWallObject offerItem, boolean foundInDuplicated) {
        boolean found = false;

        for (Map.Entry<String, DTSuperOfferWallObject> e : mergedOfferMap.entrySet()) {
            DTSuperOfferWallObject offerObject = e.getValue();
            TZLog.d("superofferwall", "checkNameContainInMergelist offer in Mergelist name = " + offerObject.name + " offerType = " + offerObject.offertype + " dtOfferItem name = " + offerItem.name + " offerType = " + offerItem.offertype);
            //match with minimum string, ignore the case
            String formatedOfferName = offerItem.getName().toLowerCase(Locale.US).trim();
            // Names are lowercased with Locale.US and trimmed, not run through normalizeOfferName,
            // so punctuation still counts in these prefix tests.
            String formatedOfferNameInlist = offerObject.getName().toLowerCase(Locale.US).trim();


            // Case one applies when the incoming name is at least as long as the listed one and
            // StringUtils.indexOfIgnoreCase(incoming, listed) is 0. The incoming offer adopts the listed md5Name so both
            // share one map key. It is added to repeatOfferList, and the map entry stays as it
            // was.
            if (formatedOfferName.length() >= formatedOfferNameInlist.length() && StringUtils.indexOfIgnoreCase(formatedOfferName, formatedOfferNameInlist) == 0 && offerItem.offertype == offerObject.offertype && offerItem.adProviderType != offerObject.adProviderType) {
                // Equal-length names that match are handled here, so the second rule only sees an
                // incoming name strictly shorter than the listed one.
                found = true;
                logDebug("superofferwall", "checkNameContainInMergelist offerName = " + offerObject.getName() + " checkedOfferName = " + offerItem.name);
                offerItem.md5Name = offerObject.getMd5Name();
                offerItem.isRepeatOffer = true;
                offerObject.isRepeatOffer = true;
                if (!isOfferInRepeatList(offerItem)) {
                    repeatOfferList.add(offerItem);
                }
                break;
            }

            // The incoming name is a prefix of the listed one, for example incoming "Candy Crush"
            // (provider 7) against listed "Candy Crush Saga" (provider 5). The listed offer takes
            // the incoming md5Name and moves to repeatOfferList, and the incoming offer becomes
            // the map entry under its own key.
            if (StringUtils.indexOfIgnoreCase(formatedOfferNameInlist, formatedOfferName) == 0 && offerItem.offertype == offerObject.offertype && offerItem.adProviderType != offerObject.adProviderType) {
                logDebug("superofferwall", "checkNameContainInMergelist offerName = " + offerObject.getName() + " checkedOfferName = " + offerItem.name);
                offerObject.md5Name = offerItem.getMd5Name();
                offerItem.isRepeatOffer = true;
                offerObject.isRepeatOffer = true;
                if (!isOfferInRepeatList(offerObject)) {
                    repeatOfferList.add(offerObject);
                }

                mergedOfferMap.remove(e.getKey());
                mergedOfferMap.put(offerItem.getMd5Name(), offerItem);
                found = true;
                break;
            }

            // Same md5Name from a different provider, with neither name a prefix of the other: the
            // incoming copy becomes a repeat and the map entry stays.
            if (offerItem.md5Name.equals(offerObject.md5Name) && offerItem.offertype == offerObject.offertype && offerItem.adProviderType != offerObject.adProviderType) {
                logDebug("superofferwall", "checkNameContainInMergelist offerName = " + offerObject.getName() + " checkedOfferName = " + offerItem.name + " md5 is same");
                offerItem.isRepeatOffer = true;
                offerObject.isRepeatOffer = true;
                if (!isOfferInRepeatList(offerItem)) {
                    repeatOfferList.add(offerItem);
                }
                found = true;
                break;
            }
            // Same md5Name with the duplicate-group flag set; this catches matches regardless of
            // provider. mergeOffers and mergeSponsorpayOfferList always pass false here, because a
            // true result from processOfferByDuplicatedList makes them skip this method.
            if (offerItem.md5Name.equals(offerObject.md5Name) && foundInDuplicated) {
                logDebug("superofferwall", "checkNameContainInMergelist offerName = " + offerObject.getName() + " checkedOfferName = " + offerItem.name + " offerName in duplicateName list");
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Matches the item's name, ignoring case, against every alias after index 0 of each group. On
     * a hit the item's md5Name becomes the md5 of the normalized base name, so all aliases share
     * one key. Example: group ["Foo", "Foo Bar", "Foo HD"] maps "foo hd" to md5(normalize("Foo")).
     */
    public boolean processOfferByDuplicatedList(ArrayList duplicatedList, DTSuperOfferWallObject item) {
        if (duplicatedList == null || item == null) {
            return false;
        }

        for (Object aDuplicatedList : duplicatedList) {
            ArrayList list = (ArrayList) aDuplicatedList;
            // the first name of each group is the base name of the duplicated offers
            String offerBaseName = (String) list.get(0);

            // Starting at 1 means an offer named exactly the base name is not matched here and
            // keeps its own md5Name.
            for (int i = 1; i < list.size(); i++) {
                String offerName = (String) list.get(i);

                if (item.name.equalsIgnoreCase(offerName)) {
                    logDebug("superofferwall", "processOfferItemByDuplicatedOfferList found in duplicated list offerName = " + item.name + " offerBaseName = " + offerBaseName);
                    String md5Name = SuperOfferwallUtils.computeMd5(SuperOfferwallUtils.normalizeOfferName(offerBaseName));
                    item.md5Name = md5Name;
                    item.isRepeatOffer = true;
                    // The first alias seen claims the key; later ones become repeats, and the
                    // existing entry is forced to repeat status so the submit step gathers the
                    // group.
                    DTSuperOfferWallObject offerInMap = mergedOfferMap.get(md5Name);
                    if (offerInMap == null) {
                        logDebug("superofferwall", "processOfferItemByDuplicatedOfferList Add offer object into merged offerList offerName = " + item.getName());
                        putMergedOfferByMd5(item);
                    } else {
                        if (!offerInMap.isRepeatOffer) {
                            TZLog.e("superofferwall", "processOfferItemByDuplicatedOfferList offerInMap name = " + offerInMap.getName() + " isRepeat is false");
                            offerInMap.isRepeatOffer = true;
                        }
                        if (!isOfferInRepeatList(item)) {
                            logDebug("superofferwall", "Add offer into repeat offerlist offerName = " + item.getName());
                            repeatOfferList.add(item);
                        }
                    }
                    TZLog.i("superofferwall", "End processOfferItemByDuplicatedOfferList");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the provider-18 list wholesale; a null argument throws at the size call.
     */
    public void addGrowOfferList(List growOfferList) {
        TZLog.d("superofferwall", "addGrowOfferList size = " + growOfferList.size());
        this.growOfferList.clear();
        this.growOfferList.addAll(growOfferList);
    }

    public void setSupersonicOfferList(List supersonicOfferList) {
        TZLog.d("superofferwall", "addSupersonicOfferList size = " + supersonicOfferList.size());
        this.supersonicOfferList.clear();
        this.supersonicOfferList.addAll(supersonicOfferList);
    }

    /**
     * Entries with the same md5Name overwrite existing ones.
     */
    public void addAllToTagedNewOfferMap(HashMap map) {
        tagedNewOfferMap.putAll(map);
    }

    public void initializeDatabase() {
        SuperOfferwallDatabase.getInstance().initializeDatabase();
    }

    /**
     * Called once the database has loaded. Undetermined offers are checked first, then queued
     * completion notices are replayed in order and the queue cleared. Finally, any parked app id
     * config request is issued.
     */
    public void handleLoadDataCompleted() {
        TZLog.i("superofferwall", "handleLoadDataCompleted completeOfferData size = " + pendingCompleteOfferDataList.size());
        this.checkUndeterminedCompleteOfferList();
        for (CompleteOfferData offer : pendingCompleteOfferDataList) {
            handleOfferCompletedNotify(offer.getBc(), offer.getAdType(), offer.getCompleteTime(), offer.getOfferName(), offer.getOfferId());
        }
        pendingCompleteOfferDataList.clear();
        if (appIdConfigManager.needRequestAppIdConfigList()) {
            requestAppIDConfigList(appIdConfigManager.getVersion());
        }
    }

    /**
     * Does nothing with an empty list or while logged out; otherwise starts the provider-list and
     * server checks.
     */
    public void checkUndeterminedCompleteOfferList() {
        TZLog.i("superofferwall", "Begin checkUndeterminedCompleteOfferList undeterminedOfferSize = " + undeterminedCompletedOfferList.size());
        if (undeterminedCompletedOfferList.size() == 0) {
            return;
        }
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i("superofferwall", "checkUndeterminedCompleteOfferList app is not logined");
            return;
        }
        requestLatestOfferToCheckOfferComplete();
        TZLog.i("superofferwall", "End checkUndeterminedCompleteOfferList ");
    }

    /**
     * True as soon as one entry satisfies isGrowAdProvider; an empty list gives false.
     */
    public final boolean hasLocalOffer(final ArrayList<DTSuperOfferWallObject> arr) {
        for (DTSuperOfferWallObject dtOfferItem : arr) {
            if (SuperOfferwallUtils.isGrowAdProvider(dtOfferItem.getAdProviderType())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The two checks are independent and may both run: the name-list query settles
     * isGrowAdProvider entries and the detail query settles the rest.
     */
    public final void checkUndeterminedCompletedOfferByQueryFromServer() {
        boolean hasLocalOffer = hasLocalOffer(undeterminedCompletedOfferList);
        boolean hasServerOffer = hasServerOffer(undeterminedCompletedOfferList);
        TZLog.i("superofferwall", "checkUndeterminedCompletedOfferByQueryFromServer mUndeterminedCompletedOffers  = " + SuperOfferwallUtils.describeOffers(undeterminedCompletedOfferList) + " hasLocalOffer " + hasLocalOffer + " hasServerOffer " + hasServerOffer);
        if (undeterminedCompletedOfferList.size() > 0) {
            if (hasLocalOffer) {
                getUncompletedOfferNameList();
            }

            if (hasServerOffer) {
                getOfferDetailInfoForCheckingUndeterminedOffers();
            }
        }
    }

    /**
     * True as soon as one entry fails isGrowAdProvider; an empty list gives false.
     */
    public final boolean hasServerOffer(ArrayList<DTSuperOfferWallObject> offerList) {
        for (DTSuperOfferWallObject dtOfferItem : offerList) {
            if (!SuperOfferwallUtils.isGrowAdProvider(dtOfferItem.getAdProviderType())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the undetermined list into the backup first, so the group rule works from the same
     * snapshot the checks start from. If a fresh provider-18 list is needed, it is fetched on the
     * background thread and applied on the main thread before the server queries run; otherwise
     * the queries run right away.
     */
    public final void requestLatestOfferToCheckOfferComplete() {
        this.backupUndeterminedCompletedOfferList.clear();
        this.backupUndeterminedCompletedOfferList.addAll(undeterminedCompletedOfferList);
        final boolean needRequestGrowOffer = this.checkUndeterminedCompleteOfferListInGrowOfferList();
        TZLog.i("superofferwall", "requestLatestOfferFromAdProviderToCheckOfferComplete  needRequestGrowOffer = " + needRequestGrowOffer);
        if (needRequestGrowOffer) {
            backgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    final List list;
                    if (needRequestGrowOffer) {
                        list = growMobileOfferManager.getOfferListForCheckComplete();
                        TZLog.d("superofferwall", "request Latest offer from grow to check offer is completed offer size = " + list.size());
                    } else {
                        list = null;
                    }
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && list.size() > 0) {
                                // The fetch time is recorded only when offers came back, so an
                                // empty fetch makes the next check fetch again.
                                lastRequestGrowOfferTime = System.nanoTime();
                                addGrowOfferList(list);
                                processUndeterminedCompleteOfferListByCheckingAdOfferList((ArrayList) list, 18);
                            }
                            checkUndeterminedCompletedOfferByQueryFromServer();
                        }
                    });
                }
            });
        } else {
            checkUndeterminedCompletedOfferByQueryFromServer();
        }
    }

    /**
     * Returns whether a fresh provider-18 list must be fetched, which is when the cached list is
     * more than 60 seconds old or empty. When the cache is fresh, it settles undetermined offers
     * from it immediately. Example: last fetch 45 seconds ago with 12 cached offers means no fetch
     * and an immediate check.
     */
    public final boolean checkUndeterminedCompleteOfferListInGrowOfferList() {
        boolean hasGrowOffer = false;
        for (DTSuperOfferWallObject offerObject : undeterminedCompletedOfferList) {
            if (offerObject.adProviderType == 18) {
                hasGrowOffer = true;
                break;
            }
        }
        if (!hasGrowOffer) {
            TZLog.i("superofferwall", "There's no grow offer in the underminied offer list");
            return false;
        }
        // nanoTime difference divided by 1,000,000,000 gives whole seconds.
        long ellpasedTime = (System.nanoTime() - lastRequestGrowOfferTime) / 1000000000;
        boolean needRequestGrowOffer = ellpasedTime > 60;
        TZLog.i("superofferwall", "Begin checkUnterminedCompleteOfferListInGrowOfferList offer size = " + growOfferList.size() + " underminedCompleteOfferSize = " + undeterminedCompletedOfferList.size());
        if (growOfferList.size() == 0) {
            needRequestGrowOffer = true;
        }
        TZLog.i("superofferwall", "checkUnterminedCompleteOfferListInGrowOfferList needRequestOffer = " + needRequestGrowOffer);
        if (!needRequestGrowOffer) {
            processUndeterminedCompleteOfferListByCheckingAdOfferList(growOfferList, 18);
        }
        return needRequestGrowOffer;
    }

    /**
     * For one provider type, each undetermined offer no longer present in that provider's current
     * list (by isEqualTo) is taken as completed. Offers still listed stay undetermined. Offers of
     * other types are left alone.
     */
    public final void processUndeterminedCompleteOfferListByCheckingAdOfferList(ArrayList adOfferList, int adProviderType) {
        TZLog.i("superofferwall", "processUnderminedCompleteOfferListByCheckingAdOfferList underterminedList size = " + undeterminedCompletedOfferList.size() + " adProviderType = " + adProviderType);
        ArrayList<DTSuperOfferWallObject> completeOfferList = new ArrayList<>();
        // The labeled continue moves on to the next undetermined offer as soon as a match is
        // found, so only unmatched offers reach the completed list.
        undeterminedLoop:
        for (DTSuperOfferWallObject offerObject : undeterminedCompletedOfferList) {
            if (offerObject.adProviderType != adProviderType) {
                TZLog.d("superofferwall", "adProviderType is not same as " + adProviderType);
                continue;
            }
            for (Object o : adOfferList) {
                DTSuperOfferWallObject adOffer = (DTSuperOfferWallObject) o;
                if (offerObject.isEqualTo(adOffer)) {
                    TZLog.i("superofferwall", "found offer in ad offer list offerName = " + offerObject.name + " aarkiOfferName = " + adOffer.name + " adType = " + adOffer.adProviderType);
                    continue undeterminedLoop;
                }
            }
            completeOfferList.add(offerObject);
            offerObject.setCompletedOffer(true);
        }
        // Removal from memory and the database happens before the upload, so a failing upload does
        // not keep the offers undetermined.
        undeterminedCompletedOfferList.removeAll(completeOfferList);
        SuperOfferwallDatabase.getInstance().deleteFromUndeterminedCompleteOfferList(completeOfferList);
        TZLog.i("superofferwall", "End processUndeterrminedCompleteOfferListByCheckingAdOfferList completeOfferList = " + SuperOfferwallUtils.describeOffers(completeOfferList) + " underminedCompleteOfferList = " + SuperOfferwallUtils.describeOffers(undeterminedCompletedOfferList));
        if (completeOfferList.size() > 0) {
            handleCompletedOfferList(completeOfferList);
        }
    }

    /**
     * True when md5Name and offertype match, or when the formatted names pass StringUtils.indexOf either way
     * round with the same offertype.
     */
    public final boolean isOfferInCompletedOfferList(DTSuperOfferWallObject offerItem) {
        // The name is normalized once; matching uses case-sensitive StringUtils.indexOf, and the
        // first completed entry that matches ends the scan. Example: a completed type-1 "Foo Game"
        // matches an incoming type-1 "Foo" even when their md5Name values differ.
        String name = SuperOfferwallUtils.normalizeOfferName(offerItem.getName());
        synchronized (completedOfferList) {
            for (DTSuperOfferWallObject offerObject : completedOfferList) {
                if (!offerObject.md5Name.equals(offerItem.md5Name) || offerObject.offertype != offerItem.offertype) {
                    String completeOfferName = SuperOfferwallUtils.normalizeOfferName(offerObject.getName());
                    if ((StringUtils.indexOf(name, completeOfferName) != 0 && StringUtils.indexOf(completeOfferName, name) != 0) || offerObject.offertype != offerItem.offertype) {
                        continue;
                    }

                    TZLog.i("superofferwall", "checkOfferIsInCompletedOfferList checkOfferItem offerName " + name + " completeOfferName " + completeOfferName);
                    return true;
                }

                TZLog.i("superofferwall", "checkOfferIsInCompletedOfferList checkOfferItem offerName = " + offerItem.getName() + " reward = " + offerItem.getReward() + " adType = " + offerItem.getAdProviderType() + " is in completedOfferList");
                return true;
            }
        }
        return false;
    }

    /**
     * Drops cached provider lists, then rebuilds the offer list right away.
     */
    public void onNetworkChanged() {
        TZLog.i("superofferwall", "network has changed");
        offerwallListCache.clear();
        appWallListCache.clear();
        supersonicOfferList.clear();
        this.reGenerateAppWallAtOnce();
    }

    /**
     * Zeroing the refresh time makes the rebuilt list count as fresh once applied.
     * generateSuperOfferwallOfferList still returns at once if a refresh is already running.
     */
    public void reGenerateAppWallAtOnce() {
        TZLog.i("superofferwall", "reGenerateAppWallAtOnce ");
        this.initializeDatabase();
        this.lastRefreshSuperOfferwallTime = 0;
        this.generateSuperOfferwallOfferList();
    }

    /**
     * Analytics errors are swallowed so they never block the completion handling. Until the
     * database reaches load state 2 the notice is queued, and a load is started if none has begun
     * (state 0); otherwise it is matched at once.
     */
    public void handleOfferCompleteNotification(CompleteOfferData offerData) {
        TZLog.i("superofferwall", "handleOfferCompleteNotificaiton loadDataState = " + SuperOfferwallDatabase.getInstance().getLoadState());
        try {
            float amount = offerData.getBc();
            String adType = offerData.getAdType() == 18 ? "GrowMobile" : "" + offerData.getAdType();
            GaTracker.getInstance().sendEvent("super_offerwall", "credit_received", adType, (int) amount);
            if (VPNChecker.getInsance().isLocalCountryVPNConnected()) {
                DtAppInfo.getInstance().getElraniaId();
            }
        } catch (Exception e) {

        }
        if (SuperOfferwallDatabase.getInstance().getLoadState() != 2) {
            if (SuperOfferwallDatabase.getInstance().getLoadState() == 0) {
                SuperOfferwallDatabase.getInstance().initializeDatabase();
            }

            pendingCompleteOfferDataList.add(offerData);
        } else {
            handleOfferCompletedNotify(offerData.getBc(), offerData.getAdType(), offerData.getCompleteTime(), offerData.getOfferName(), offerData.getOfferId());
        }
    }

    /**
     * Scans clicked offers in order. An exact offer-id match or a two-way normalized name match
     * takes that offer alone and stops the scan. Otherwise every offer with the same provider and
     * exactly the same reward is collected. Clones are used, so the stored clicked offers keep
     * their fields while the completion time is stamped on the copies.
     */
    public final void handleOfferCompletedNotify(float amount, int adType, long completedTime, String offerName, String offerId) {
        TZLog.i("superofferwall", "Begin handleOfferCompletedNotify adType = " + adType + " rewards = " + amount + " completedTime = " + completedTime);
        ArrayList<DTSuperOfferWallObject> sameRewardOfferList = new ArrayList<>();

        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject clickedOffer : clickedOfferList) {
                if (!TextUtils.isEmpty(offerId) && clickedOffer.getOfferId().equals(offerId)) {
                    TZLog.i("superofferwall", "handleOfferCompletedNotification exactly match the offer offerId = " + clickedOffer.getOfferId());
                    DTSuperOfferWallObject uncompletedOffer = clickedOffer.clone();
                    uncompletedOffer.setCompletedTime(completedTime);
                    sameRewardOfferList.add(uncompletedOffer);
                    break;
                }

                if (!TextUtils.isEmpty(offerName)) {
                    String nameInLocal = SuperOfferwallUtils.normalizeOfferName(clickedOffer.getName());
                    String nameFromServer = SuperOfferwallUtils.normalizeOfferName(offerName);
                    TZLog.i("superofferwall", "LocalName=" + nameInLocal + " ServerName=" + nameFromServer);
                    if (StringUtils.containsIgnoreCase(nameInLocal, nameFromServer) || StringUtils.containsIgnoreCase(nameFromServer, nameInLocal)) {
                        TZLog.i("superofferwall", "handleOfferCompletedNotification exactly match the offer name = " + offerName);
                        DTSuperOfferWallObject uncompletedOffer = clickedOffer.clone();
                        uncompletedOffer.setCompletedTime(completedTime);
                        sameRewardOfferList.add(uncompletedOffer);
                        break;
                    }
                }

                if (Float.compare(amount, Float.valueOf(clickedOffer.getReward()).floatValue()) == 0 && adType == clickedOffer.getAdProviderType()) {
                    // found the offer with the same amount and same ad type as the completed offer
                    TZLog.i("superofferwall", "handleOfferCompletedNotification match the offer adType = " + clickedOffer.getAdProviderType() + " reward = " + clickedOffer.getReward() + " clickedTime = " + clickedOffer.clickedTime + " offerName = " + clickedOffer.getName());
                    DTSuperOfferWallObject uncompletedOffer = clickedOffer.clone();
                    uncompletedOffer.setCompletedTime(completedTime);
                    sameRewardOfferList.add(uncompletedOffer);
                }
            }
        }

        TZLog.i("superofferwall", "handleOfferCompletedNotification found completedOffer  = " + SuperOfferwallUtils.describeOffers(sameRewardOfferList));
        // Several candidates are split by whether they were clicked before completedTime plus 2 *
        // 3600 * 1000 = 7,200,000 ms. Example: completion at T, A clicked at T-3h and B at T+3h:
        // only A is in range, so A alone is marked completed. Two or more in range, or none in
        // range, leaves the candidates undetermined and starts a check.
        if (sameRewardOfferList.size() > 1) {
            ArrayList<DTSuperOfferWallObject> inTimeRangeOfferList = new ArrayList<>();
            ArrayList<DTSuperOfferWallObject> outOfTimeRangeOfferList = new ArrayList<>();
            for (DTSuperOfferWallObject offerObjectInList : sameRewardOfferList) {
                // Only an upper bound is applied; a click long before the completion still counts
                // as in range.
                if (offerObjectInList.clickedTime < (completedTime + 2 * 3600 * 1000)) {
                    inTimeRangeOfferList.add(offerObjectInList);
                } else {
                    outOfTimeRangeOfferList.add(offerObjectInList);
                }
            }

            TZLog.i("superofferwall", "handleOfferCompletedNotification qualifiedOffer list " + SuperOfferwallUtils.describeOffers(inTimeRangeOfferList));
            TZLog.i("superofferwall", "handleOfferCompletedNotification unqualifiedOffer list " + SuperOfferwallUtils.describeOffers(outOfTimeRangeOfferList));
            /*
             * if we only get one, then we can sure the offer is completed.
             * else save it as undetermined offer and for the upcoming check complete offer
             */
            if (inTimeRangeOfferList.size() == 1) {
                handleCompletedOfferList(inTimeRangeOfferList);
                return;
            }
            if (inTimeRangeOfferList.size() > 1) {
                undeterminedCompletedOfferList.addAll(inTimeRangeOfferList);
                SuperOfferwallDatabase.getInstance().saveUndeterminedCompletedOfferList(inTimeRangeOfferList);
            } else if (outOfTimeRangeOfferList.size() >= 1) {
                undeterminedCompletedOfferList.addAll(outOfTimeRangeOfferList);
                SuperOfferwallDatabase.getInstance().saveUndeterminedCompletedOfferList(outOfTimeRangeOfferList);
            }
            requestLatestOfferToCheckOfferComplete();
        } else if (sameRewardOfferList.size() == 1) {
            handleCompletedOfferList(sameRewardOfferList);
        } else {
            TZLog.e("superofferwall", "handleOfferCompletedNotification can't find the complete offer");
        }
        TZLog.i("superofferwall", "End handleOfferCompletedNotify ");
    }

    /**
     * Uploads the offers as completed, through TpClient when logged in and over HTTP otherwise. It
     * then moves them out of the clicked and shown lists and into the completed list and database.
     * The catch ends before the list updates, so they run even if building or sending the JSON
     * throws.
     */
    public void handleCompletedOfferList(ArrayList<DTSuperOfferWallObject> completedOffers) {
        TZLog.i("superofferwall", "handleCompletedOfferList completedOfferList  = " + SuperOfferwallUtils.describeOffers(completedOffers));
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray offerArray = new JSONArray();
            for (DTSuperOfferWallObject offer : completedOffers) {
                CommonConfig webviewCfg = AdConfig.getInstance().getConfigData();
                // Same web-view flag rule as uploadClickedOfferToServer, applied before
                // serializing so the completed JSON carries it.
                if (offer.getOffertype() == 1 && webviewCfg != null && webviewCfg.canShowWebviewOpenOffer(offer.getAdProviderType())) {
                    offer.setOpenWithWebView(true);
                }
                offerArray.put(offer.toCompletedOfferJsonRep());
            }
            jsonObject.put("offerList", offerArray);
            jsonObject.put("countryCode", String.valueOf(DtUtil.getADCountryCode()));
            jsonObject.put("CountryCodeByCarrier", DTSystemContext.getCountryCode());
            TZLog.i("superofferwall", "uploadCompletedOfferList jsonRep = " + jsonObject.toString());
            DTUploadCompletedOffersCmd cmd = new DTUploadCompletedOffersCmd();
            cmd.jsonData = jsonObject.toString();
            if (AppConnectionManager.getInstance().isLoggedIn()) {
                TpClient.getInstance().uploadCompletedOffers(cmd);
            } else {
                TpClient.getInstance().uploadCompletedOffersByHttp(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // saveCompletedOfferList stores the old clickedTime. The loop below then stamps the
        // completion time, which the second saveCompletedOfferList call persists.
        removeFromClickedOfferList(completedOffers);
        // The offers may be clones, so they are added to completedOfferList as new objects rather
        // than moved from the clicked list.
        SuperOfferwallDatabase.getInstance().saveCompletedOfferList(completedOffers);
        addAllToCompletedOfferList(completedOffers);
        for (DTSuperOfferWallObject offer : completedOffers) {
            offer.clickedTime = System.currentTimeMillis();
        }
        SuperOfferwallDatabase.getInstance().saveCompletedOfferList(completedOffers);
        removeFromSuperOfferwallOfferList(completedOffers);
    }

    /**
     * Adds under the completed-list lock without de-duplicating.
     */
    public void addAllToCompletedOfferList(ArrayList offers) {
        synchronized (completedOfferList) {
            completedOfferList.addAll(offers);
        }
    }

    //remove offer from clickedOfferList when the offer is completed
    public void removeFromClickedOfferList(ArrayList<DTSuperOfferWallObject> completedOffers) {
        // For each completed offer, only the first clicked entry that isEqualTo it is removed. The
        // lock is taken once per completed offer rather than for the whole loop.
        TZLog.d("superofferwall", "removeFromClickedOfferList before remove size = " + clickedOfferList.size());

        for (DTSuperOfferWallObject offerItem : completedOffers) {
            DTSuperOfferWallObject dtOfferItem = null;
            synchronized (clickedOfferList) {
                for (DTSuperOfferWallObject offerObject : clickedOfferList) {
                    if (offerObject.isEqualTo(offerItem)) {
                        TZLog.i("superofferwall", "found the clicked offer offerType = " + offerObject.getOffertype() + " offerName=" + offerObject.getName());
                        dtOfferItem = offerObject;
                        break;
                    }
                }

                if (dtOfferItem != null) {
                    clickedOfferList.remove(dtOfferItem);
                }
            }
        }

        TZLog.d("superofferwall", "removeFromClickedOfferList after remove size = " + clickedOfferList.size());
    }

    /**
     * Removes at most one shown entry per completed offer, the first that isEqualTo it; this runs
     * without a lock.
     */
    public final void removeFromSuperOfferwallOfferList(ArrayList<DTSuperOfferWallObject> completedOffers) {
        TZLog.i("superofferwall", "removeFromSuperOfferwallOfferList  completeOfferList = " + SuperOfferwallUtils.describeOffers(completedOffers));
        for (DTSuperOfferWallObject offerItem : completedOffers) {
            DTSuperOfferWallObject dtOfferItem = null;
            for (DTSuperOfferWallObject offerObject : superOfferwallOfferList) {
                if (offerObject.isEqualTo(offerItem)) {
                    TZLog.i("superofferwall", "found the offer offerType = " + offerObject.getOffertype() + " offerName=" + offerObject.getName());
                    dtOfferItem = offerObject;
                    break;
                }
            }

            if (dtOfferItem != null) {
                superOfferwallOfferList.remove(dtOfferItem);
            }
        }

        TZLog.d("superofferwall", "removeFromSuperOfferwallOfferList after remove size = " + superOfferwallOfferList.size());
    }

    /**
     * A repeat entry matches on the same md5Name, the same provider and rewards within 0.1.
     * Example: "10" and "10.05" match, "10" and "10.2" do not. Entries whose rewards fail to parse
     * are skipped.
     */
    public boolean isOfferInRepeatList(DTSuperOfferWallObject offerObject) {
        boolean isOfferInRepeatList = false;
        for (DTSuperOfferWallObject offerObjectInRepeatList : repeatOfferList) {
            try {
                if (offerObject.md5Name.equals(offerObjectInRepeatList.md5Name) && offerObject.adProviderType == offerObjectInRepeatList.adProviderType && Math.abs(Float.valueOf(offerObject.reward) - Float.valueOf(offerObjectInRepeatList.reward)) < 0.1) {
                    isOfferInRepeatList = true;
                    break;
                }
            } catch (Exception e) {
            }
        }

        return isOfferInRepeatList;
    }

    /**
     * Safe to call with no timer: it stops the timer and sets the field to null only when one
     * exists.
     */
    public final void destroySubmitMergedOfferListTimer() {
        if (this.submitMergedOfferListTimer != null) {
            TZLog.i("superofferwall", "destroySubmitMergedOfferListTimer timer = " + this.submitMergedOfferListTimer);
            this.submitMergedOfferListTimer.stop();
            this.submitMergedOfferListTimer = null;
        }
    }

    /**
     * A temporarily unavailable offer only shows a dialog and records nothing. Otherwise the click
     * is recorded and impressions fired before the offer opens. In the background, a new-task VIEW
     * intent is pinned to the first installed browser package from a fixed list. In the
     * foreground, a type-1 offer opens in the web view when the config allows it for its provider,
     * and anything else opens with a plain VIEW intent from the activity.
     */
    public void handleUserClickedOffer(Activity activity, final DTSuperOfferWallObject offerObjec) {
        Preconditions.checkNotNull("Activity should not be null", activity);
        if (activity == null) {
            TZLog.e("superofferwall", "handleUserClickedOffer activity is null");
            return;
        }
        TZLog.i("superofferwall", offerObjec.toString());
        if (offerObjec.getTmpUnavailable() == 1) {
            DialogUtil.showOfferCantClickDialog(activity);
        } else {
            // Recording comes first, so the click is saved and uploaded even if opening the link
            // later fails.
            processClickedOffer(offerObjec);
            launchImpressionUrls(offerObjec);
            String installedBrowser = "";
            if (DTApplication.getInstance().isAppInBackground()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(offerObjec.getLinkAction()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Order is priority: the first package found installed is used, and with none
                // found the intent goes out unpinned.
                String[] browsers = new String[]{"com.android.browser", "com.android.chrome", "org.mozilla.firefox", "com.dolphin.browser.xf", "com.oupeng.mini.android", "com.mx.browser", "com.UCMobile", "com.baidu.browser.apps", "com.tencent.mtt"};
                for (String browser : browsers) {
                    if (DtUtil.isPackageInstalled(browser, DTApplication.getInstance().getApplicationContext())) {
                        installedBrowser = browser;
                        break;
                    }
                }

                if (!installedBrowser.isEmpty()) {
                    GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_browser_found", installedBrowser, 0L);
                    intent.setPackage(installedBrowser);
                } else {
                    GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_browser_not_found", null, 0L);
                }

                try {
                    // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // added above; a failure such as no handling activity is caught and printed.
                    DTApplication.getInstance().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonConfig webviewCfg = AdConfig.getInstance().getConfigData();
                if (offerObjec.getOffertype() == 1 && webviewCfg != null && webviewCfg.canShowWebviewOpenOffer(offerObjec.getAdProviderType())) {
                    OfferWebViewActivity.launch(activity, offerObjec);
                    GaTracker.getInstance().sendRoutedEvent("webview_open_offer", "open_with_webview_with_id", offerObjec.getAdProviderType() + "_" + offerObjec.getName(), 0L);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(offerObjec.getLinkAction()));
                    activity.startActivity(intent);
                    GaTracker.getInstance().sendRoutedEvent("webview_open_offer", "open_with_webview_not_with_id", offerObjec.getAdProviderType() + "_" + offerObjec.getName(), 0L);
                }
            }
        }
    }

    /**
     * Fires one asynchronous GET per impression URL through OkHttpUtils. Response bodies are
     * ignored and failures are only logged, so the click never waits on them.
     */
    public final void launchImpressionUrls(final DTSuperOfferWallObject offerObjec) {
        ArrayList<String> impressionUrlList = offerObjec.getImpressionUrlList();
        if (impressionUrlList != null && impressionUrlList.size() > 0) {
            for (String impressionUrl : impressionUrlList) {
                logDebug("superofferwall", " launch impression url " + impressionUrl);
                OkHttpUtils.get().url(impressionUrl).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        logDebug("superofferwall", " impression url failed " + e);
                    }
                });
            }
        }
    }

    /**
     * Returns the first entry whose normalized name contains, or is contained in, the normalized
     * offerName, ignoring case; a null list gives null.
     */
    public DTSuperOfferWallObject findOfferInListByName(List offerList, String offerName) {
        TZLog.d("superofferwall", "findOfferInOfferListByName offerName " + offerName);
        if (offerList == null) {
            return null;
        }

        String formatedName = SuperOfferwallUtils.normalizeOfferName(offerName);
        for (Object object : offerList) {
            final DTSuperOfferWallObject offerItm = (DTSuperOfferWallObject) object;
            String formatOfferNameInList = SuperOfferwallUtils.normalizeOfferName(offerItm.getName());
            TZLog.d("superofferwall", "findOfferInOfferListByName offerName " + formatedName + " formatOfferNameInList " + formatOfferNameInList);
            if (StringUtils.containsIgnoreCase(formatOfferNameInList, formatedName) || StringUtils.containsIgnoreCase(formatedName, formatOfferNameInList)) {
                TZLog.i("superofferwall", "getOfferItemByNewOffer, find it");
                return offerItm;
            }
        }

        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getClickedOfferList() {
        return clickedOfferList;
    }

    /**
     * Work posted here runs in order with the reply handlers on the same background thread.
     */
    public void postOnBackgroundThread(Runnable runnable) {
        backgroundThread.post(runnable);
    }

    /**
     * Arms the background-refresh window with the current nanoTime, only when isReadyPending is
     * false and isRecordSent is true.
     */
    public void handleUserSelectGoodCallQuality() {
        TZLog.d("superofferwall", "handleUserSelectGoodCallQuality purchase1000Credit = " + DtAppInfo.getInstance().isReadyPending() + " gotCreditThroughtSuperOfferwall = " + DtAppInfo.getInstance().isRecordSent());
        if (!DtAppInfo.getInstance().isReadyPending() && DtAppInfo.getInstance().isRecordSent()) {
            setStartTimeToCheckNeedRefresh(System.nanoTime());
        }
    }

    /**
     * Asks for package names only for offers with no filter entry yet, batched into one request;
     * nothing is sent when all are known.
     */
    public final void queryOfferPackageNames(final List<DTSuperOfferWallObject> offerList) {
        ArrayList<String> offerNames = new ArrayList<>();
        for (DTSuperOfferWallObject offer : offerList) {
            String offerName = offer.getName();

            if (findOfferFilterDataByName(offerName) == null) {
                logDebug("superofferwall", "preparing to query offer: " + offerName);
                offerNames.add(SuperOfferwallUtils.normalizeOfferName(offerName));
            }
        }

        if (offerNames.size() > 0) {
            requestOfferPackageName(offerNames);
        }
    }

    /**
     * Runs only when auto-launch is enabled, on the first run, with getCopyCount at 0 and no
     * friends. A coin flip then picks the scan direction over the auto-launch list, and the scan
     * stops at the first entry that actually launches.
     */
    public void launchOfferAutomatically() {
        if (!AppConfig.getInstance().isAutoLaunchOfferEnabled()) {
            TZLog.d("superofferwall", "launchOfferAutomatically autoLaunch offer disabled");
            return;
        }

        SharedPreferencesUtilNeverClear sharedpreferencesUtil = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance());
        if (!sharedpreferencesUtil.isFristRun()) {
            TZLog.d("superofferwall", "launchOfferAutomatically App is not first time run");
            return;
        }
        int friendCount = ContactDataManager.getInstance().getFriendCount();
        TZLog.i("superofferwall", "launchOfferAutomatically feeType = " + DtAppInfo.getInstance().getCopyCount() + " friend count = " + friendCount);
        if (DtAppInfo.getInstance().getCopyCount() != 0 || friendCount > 0) {
            TZLog.d("superofferwall", "don't need launch offer automatically");
            return;
        }

        Random random = new Random();
        boolean needBegin = false;
        // nextInt(2) gives 0 or 1. A 1 scans from the start of the list and a 0 scans from the
        // end.
        int randomInt = random.nextInt(2);
        if (randomInt % 2 == 0) {
            needBegin = false;
        } else {
            needBegin = true;
        }
        TZLog.d("superofferwall", " launchAutoMatically from begin = " + needBegin + " randomInt = " + randomInt);
        GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_AUTO_LAUNCH, null, 0L);
        if (needBegin) {
            for (AutoLaunchOffer autoLaunchOffer : autoLaunchOfferList) {
                if (tryAutoLaunchOffer(autoLaunchOffer)) {
                    break;
                }
            }
        } else {
            for (int i = autoLaunchOfferList.size() - 1; i >= 0; --i) {
                AutoLaunchOffer autoLaunchOffer = autoLaunchOfferList.get(i);
                if (tryAutoLaunchOffer(autoLaunchOffer)) {
                    break;
                }
            }
        }
    }

    /**
     * Result pairs mean (names matched, launched). A match that launched returns true. A match
     * whose app is installed stops the scan for this entry and returns false so the caller tries
     * the next one. A non-match keeps looking.
     */
    public final boolean tryAutoLaunchOffer(AutoLaunchOffer offer) {
        for (DTSuperOfferWallObject offerObjec : superOfferwallOfferList) {
            if (isClickedByAutoLaunch(offerObjec)) {
                continue;
            }

            Pair<Boolean, Boolean> result = checkAndLaunchOffer(offer, offerObjec);
            if (result.first && result.second) {
                return true;
            } else if (result.first && !result.second) {
                break;
            }
        }
        return false;
    }

    public final Pair<Boolean, Boolean> checkAndLaunchOffer(AutoLaunchOffer offer, DTSuperOfferWallObject mOffer) {
        String autoLaunchOfferName = offer.offerName;
        String offerName = mOffer.getName();
        Pair<Boolean, Boolean> result = new Pair<Boolean, Boolean>(Boolean.FALSE, Boolean.FALSE);
        TZLog.d("superofferwall", "checkAndLaunchOffer Offer Name = " + offerName + " adType = " + mOffer.getAdProviderType() + " autoLaunchOfferName = " + autoLaunchOfferName + " adType = " + offer.adType);
        // Requires the same provider, and StringUtils.indexOfIgnoreCase returning 0 for the names one way or the other.
        if (offer.adType != mOffer.getAdProviderType() || StringUtils.indexOfIgnoreCase(autoLaunchOfferName, offerName) != 0 && StringUtils.indexOfIgnoreCase(offerName, autoLaunchOfferName) != 0) {
            // (false, false) tells the caller to keep scanning.
            return result;
        }

        result = new Pair<Boolean, Boolean>(Boolean.TRUE, Boolean.FALSE);
        GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_found_offer", offer.packageName, 0L);
        TZLog.i("superofferwall", "checkAndLaunchOffer find the auto launch offer in offer list offerName = " + offerName + " packageName = " + offer.packageName);
        // The literal string "null" as package name means no install check is possible, so the
        // offer is opened.
        if ("null".equals(offer.packageName) || !DtUtil.isPackageInstalled(offer.packageName, DTApplication.getInstance().getApplicationContext())) {
            handleUserClickedOffer(DTApplication.getInstance().getCurrentActivity(), mOffer);
            clickedAutoLaunchOfferList.add(mOffer);
            GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_click", autoLaunchOfferName, 0L);
            result = new Pair<Boolean, Boolean>(Boolean.TRUE, Boolean.TRUE);
        } else {
            TZLog.i("superofferwall", "checkAndLaunchOffer The offer app is already installed");
            GaTracker.getInstance().sendEvent("super_offerwall", "auto_launch_offer_app_already_instaled", offer.packageName, 0L);
        }
        return result;
    }

    /**
     * Delayed work still runs in order on the single background thread.
     */
    public void postDelayedOnBackgroundThread(final Runnable runnable, final long delay) {
        backgroundThread.postDelayed(runnable, delay);
    }

    /**
     * Safe to call with no timer running.
     */
    public void stopPendingUploadTimer() {
        if (this.pendingUploadTimer != null) {
            TZLog.i("superofferwall", "stopPendingUploadTimer timer = " + this.pendingUploadTimer);
            this.pendingUploadTimer.stop();
            this.pendingUploadTimer = null;
        }
    }

    /**
     * Stops any running timer first, so only one drains the queues at a time. Each 1000 ms tick
     * sends at most one command from the front of each list, and the timer stops itself when
     * logged out or when both lists are empty. Example: 3 clicked and 1 completed command empty
     * out over 3 ticks.
     */
    public final void startPendingUploadTimer() {
        this.stopPendingUploadTimer();
        this.pendingUploadTimer = new DTTimer(1000, true, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i("superofferwall", "PendingUploadTimer on timer");
                if (!AppConnectionManager.getInstance().isLoggedIn()) {
                    TZLog.i("superofferwall", "PendgintUploadTimer onTimer app is not logined");
                    stopPendingUploadTimer();
                    return;
                }
                if (pendingUploadClickedOfferCmdList.size() > 0) {
                    DTUploadClickedOfferCmd uploadClickedOfferCmd = pendingUploadClickedOfferCmdList.get(0);
                    TpClient.getInstance().uploadClickedOffer(uploadClickedOfferCmd);
                    TZLog.d("superofferwall", "upload cliecked offer in timer json = " + uploadClickedOfferCmd.jsonData);
                    pendingUploadClickedOfferCmdList.remove(0);
                }
                if (pendingUploadCompletedOfferCmdList.size() > 0) {
                    DTUploadCompletedOffersCmd uploadCompleteOfferCmd = pendingUploadCompletedOfferCmdList.get(0);
                    TpClient.getInstance().uploadCompletedOffers(uploadCompleteOfferCmd);
                    TZLog.d("superofferwall", "upload completed offer cmd in timer json = " + uploadCompleteOfferCmd.jsonData);
                    pendingUploadCompletedOfferCmdList.remove(0);
                }

                if (pendingUploadClickedOfferCmdList.size() == 0 && pendingUploadCompletedOfferCmdList.size() == 0) {
                    TZLog.i("superofferwall", " uploadClickedOfferCmd and uploadCompleteOfferCmd size both are 0 stop the timer");
                    stopPendingUploadTimer();
                }
            }
        });
        TZLog.i("superofferwall", "startPendingUploadTimer timer = " + this.pendingUploadTimer);
        this.pendingUploadTimer.start();
    }

    /**
     * Null or empty clears the list. Otherwise it splits on commas without trimming, so "5, 7"
     * yields "5" and " 7".
     */
    public void setDingCreditOfferwallList(String dingCreditOfferwallList) {
        TZLog.i("superofferwall", "setDingCreditOfferwallList offerwallList: " + dingCreditOfferwallList);
        if (dingCreditOfferwallList == null || dingCreditOfferwallList.isEmpty()) {
            this.dingCreditOfferwallList.clear();
        } else {
            this.dingCreditOfferwallList.clear();
            String[] list = dingCreditOfferwallList.split(",");
            if (list != null) {
                for (String s : list) {
                    this.dingCreditOfferwallList.add(s);
                }
            }
        }
    }

    /**
     * Entries are compared with String.valueOf(adProviderType), so only bare digits such as "5,7"
     * match; null or empty clears the list.
     */
    public void setVpnProviderIds(String offerwallList) {
        if (offerwallList == null || offerwallList.isEmpty()) {
            vpnProviderIds.clear();
        } else {
            vpnProviderIds.clear();
            String[] list = offerwallList.split(",");
            if (list != null) {
                for (String s : list) {
                    vpnProviderIds.add(s);
                }
            }
        }
    }

    /**
     * Only a value of exactly 1 turns the flag on. A missing key or malformed JSON throws
     * JSONException, which is printed, and the previous value stays.
     */
    public void setVpnInstallOnlyConfig(String config) {
        if (config == null || config.isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            isVPNShowInstallOnly = jsonObject.getInt("vpnInstallOnly") == 1;
            TZLog.i("superofferwall", "isVPNShowInstallOnly: " + isVPNShowInstallOnly);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "vpnInstallOnly" key and turns the flag on for any positive value. Missing key or
     * bad JSON leaves the flag as it was.
     */
    public void setDingCreditShowInstallOnly(String config) {
        if (config == null || config.isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            isDingCreditShowInstallOnly = jsonObject.getInt("vpnInstallOnly") > 0;
            TZLog.i("superofferwall", "isDingCreditShowInstallOnly: " + isDingCreditShowInstallOnly);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If an equal offer is already stored, the incoming object takes the stored click time and the
     * list is unchanged; otherwise it is appended. The database is written in both cases. The
     * result (true when already present) lets processClickedOffer subtract credits only on a first
     * click.
     */
    public boolean saveClickedOffer(DTSuperOfferWallObject offerObject) {
        TZLog.d("superofferwall", "saveClickedOffer clickedOffer " + offerObject.toString());
        boolean found = false;
        synchronized (clickedOfferList) {
            for (DTSuperOfferWallObject clickedOffer : clickedOfferList) {
                if (clickedOffer.isEqualTo(offerObject)) {
                    found = true;
                    offerObject.setClickedTime(clickedOffer.getClickedTime());
                    break;
                }
            }

            if (!found) {
                clickedOfferList.add(offerObject);
            } else {
                TZLog.d("superofferwall", "saveClickedOffer clickedOffer offerName = " + offerObject.name + " is in list already");
            }
        }

        SuperOfferwallDatabase.getInstance().saveClickedOffer(offerObject);
        return found;
    }

    /**
     * Turns server offers into display objects, adding to allOfferList and bannerOfferList. It
     * returns the sum of credits for the offers handled by the two non-inhouse branches. Installed
     * apps are skipped unless reborned.
     */
    public final int processAdOfferList(ArrayList<DTAdOfferInfo> offerList, ArrayList<DTSuperOfferWallObject> allOfferList, ArrayList<DTSuperOfferWallObject> bannerOfferList, int adType) {
        TZLog.d("superofferwall", "processAdOfferList offerList size = " + offerList.size() + " type = " + adType);
        int totalDownCredits = 0;
        for (DTAdOfferInfo offerInfo : offerList) {
            if (!offerInfo.reborned) {
                if (!TextUtils.isEmpty(offerInfo.getPackageName())) {
                    if (DtUtil.isPackageInstalled(offerInfo.getPackageName(), DTApplication.getInstance().getApplicationContext())) {
                        continue;
                    }
                } else if (findOfferFilterDataByName(offerInfo.offerName) != null) {
                    if (isOfferAppInstalled(offerInfo.offerName)) {
                        continue;
                    }
                }
            }

            // Ordinary offers (not inhouse, provider id not 101) are either built from the
            // server's own data or, when isFromServer is false, found again in the type-id index
            // built by the last submit.
            if (!offerInfo.isInhouse && offerInfo.adProviderId != 101) {
                if (offerInfo.isFromServer) {
                    DTSuperOfferWallObject offerItem = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, adType);
                    // The running total is cast to int after each addition. Example: amounts 10.5
                    // and 20.7 give (int)10.5 = 10, then (int)(10 + 20.7) = 30.
                    totalDownCredits = (int) (totalDownCredits + offerInfo.amount);
                    DTSuperOfferWallObject mClickedItem = findClickedOffer(offerItem);
                    if (mClickedItem != null) {
                        TZLog.i("superofferwall", "offer is clicked offer name = " + offerItem.getName());
                        offerItem.setClickedTime(mClickedItem.getClickedTime());
                    }

                    ArrayList<BannerInfo> bannerInfoList = offerInfo.bannerInfoList;
                    if (bannerInfoList != null && bannerInfoList.size() > 0) {
                        TZLog.i("superofferwall", "add offer item into adBannerOfferList name " + offerInfo.offerName);
                        // An offer with banner info always goes to the banner list, and to the
                        // main list only when it also has a placement of type 13.
                        bannerOfferList.add(offerItem);
                        if (offerItem.getBannerInfoByPlacementType(13) != null) {
                            TZLog.i("superofferwall", "offer should place in super offer wall");
                            allOfferList.add(offerItem);
                        }
                    } else {
                        allOfferList.add(offerItem);
                    }
                } else {
                    DTSuperOfferWallObject dtOfferItem = getOfferByAdTypeAndId(offerInfo.adProviderId, offerInfo.offerId);
                    // An offer missing from the index is dropped silently, and its credits are not
                    // counted.
                    if (dtOfferItem != null) {
                        dtOfferItem.setConverationRate(offerInfo.cRate);
                        totalDownCredits = (int) (totalDownCredits + Float.valueOf(dtOfferItem.getReward()));
                        SuperOfferwallUtils.copyOfferExtras(dtOfferItem, offerInfo);
                        allOfferList.add(dtOfferItem);
                    }
                }

            } else {
                // Inhouse offers and provider 101 offers appear only through banner info.
                // Non-reborned ones already completed are skipped.
                DTSuperOfferWallObject offerItem = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, adType);
                if (!offerItem.reborned() && isOfferInCompletedOfferList(offerItem)) {
                    TZLog.i("superofferwall", " inhouse offer isCompleted " + offerItem.getName());
                    continue;
                }

                ArrayList<BannerInfo> bannerInfoList = offerInfo.bannerInfoList;
                if (bannerInfoList != null && bannerInfoList.size() > 0) {
                    TZLog.i("superofferwall", "add offer item into adBannerOfferList name " + offerInfo.offerName);
                    bannerOfferList.add(offerItem);
                    if (offerItem.getBannerInfoByPlacementType(13) != null) {
                        TZLog.i("superofferwall", "inhouse offer should place in super offer wall " + offerInfo.offerName);
                        DTSuperOfferWallObject mClickedItem = findClickedOffer(offerItem);
                        if (mClickedItem != null) {
                            TZLog.i("superofferwall", "offer is clicked offer name = " + offerItem.getName());
                            offerItem.setClickedTime(mClickedItem.getClickedTime());
                        }
                        allOfferList.add(offerItem);
                    }
                }
            }
        }
        return totalDownCredits;
    }

    /**
     * appearedTime 0 and a tag start time of 0 make the offer no longer count as new. Example of
     * the credit update: a total of 120 and a first click on reward "30" leave 90; a repeat click
     * leaves it alone, and a non-numeric reward leaves it unchanged.
     */
    public void processClickedOffer(DTSuperOfferWallObject offerObjec) {
        TZLog.d("superofferwall", "handleUserClickedOffer offerName = " + offerObjec.getName());
        offerObjec.appearedTime = 0L;
        offerObjec.setClickedTime(System.currentTimeMillis());
        boolean isAdded = saveClickedOffer(offerObjec);
        uploadClickedOfferToServer(offerObjec);
        if (offerObjec.getOffertype() == 1) {
            // Type-1 clicks are reported with placement 13 set on the offer before reporting.
            offerObjec.setFromPlacement(13);
            DTOfferEventReportUtil.reportClickOffer(offerObjec, true, true);
        }
        GaTracker.getInstance().sendRoutedEvent("super_offerwall", "offer_clicked", AdProviderType.getName(offerObjec.getAdProviderType()), 0L);
        SuperOfferwallTimes times = tagedNewOfferMap.get(offerObjec.getMd5Name());

        if (times != null) {
            TZLog.d("superofferwall", "handleUserClickedOffer update new offer offerName = " + offerObjec.getName());
            times.setStartTime(0L);
            tagedNewOfferMap.put(offerObjec.getMd5Name(), times);
            offerObjec.appearedTime = 0L;
            SuperOfferwallDatabase.getInstance().saveTagedNewOfferItem(offerObjec);
        }

        if (!isAdded) {
            TZLog.d("superofferwall", "total download credit count = " + totalDownloadCredits + " clicked offer credits = " + offerObjec.getReward());
            try {
                totalDownloadCredits = (int) (totalDownloadCredits - Float.valueOf(offerObjec.getReward()));
            } catch (NumberFormatException e) {
            }
        }

        // The extra lets receivers tell a click refresh apart from a full list refresh.
        Intent intent = new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL);
        intent.putExtra(BroadcastAction.REFRESH_SUPEROFFERWALL_EXTRA_DATA_UPDATE_CLICKED, true);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Passes the prepare acknowledgement straight on to NewOfferManager.
     */
    public void onNotifyAdServerPrepareOfferwallResponse(DTNotifyAdServerPrepareOfferwallResponse response) {
        TZLog.i("superofferwall", "onNotifyAdServerPrepareOfferwallResponse " + response.toString());
        NewOfferManager.getInstance().notifyAdServerPrepareAd();
    }

    /**
     * Case-insensitive substring tests on both the name and the category; null strings give false.
     * Example: "Daily Sweepstakes" matches on "Sweep".
     */
    public final boolean isSurveyOrSweep(String offerName, String categoryName) {
        boolean isSurveyOrSweep = StringUtils.containsIgnoreCase(offerName, "Survey") || StringUtils.containsIgnoreCase(offerName, "Sweep") || StringUtils.containsIgnoreCase(categoryName, "Survey") || StringUtils.containsIgnoreCase(categoryName, "Sweep");
        return isSurveyOrSweep;
    }

    /**
     * Expired after more than 300 whole seconds of nanoTime since cacheTime; exactly 300 still
     * counts as fresh.
     */
    public final boolean isSupersonicCacheExpired(long cacheTime) {
        boolean expired = false;
        long cachedSeconds = (System.nanoTime() - cacheTime) / 1000000000;
        if (cachedSeconds > 5 * 60) {
            expired = true;
        }
        return expired;
    }

    /**
     * Starts the database load first. Returns while connected but not logged in; while
     * disconnected it goes on. Generation then runs only if needRefreshSuperOfferwallList agrees.
     */
    public void prepareSuperofferwallList() {
        initializeDatabase();
        if (AppConnectionManager.getInstance().isConnected() && !AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i("superofferwall", "prepareSuperofferwallList() app is not logined");
            return;
        }
        if (!needRefreshSuperOfferwallList()) {
            TZLog.i("superofferwall", "prepareSuperofferwallList don't need refresh super offerwall list");
            return;
        }
        generateSuperOfferwallOfferList();
    }

    /**
     * Returns at once if a refresh is running. Otherwise it sets the flag and seeds the batch with
     * the cached supersonic offers while they are fresh. The work is then handed to
     * GenerateOfferListRunnable on the background thread.
     */
    public final void generateSuperOfferwallOfferList() {
        if (isRefreshingSuperOfferwall) {
            TZLog.i("superofferwall", "generateSuperOfferwallOfferList is refresh super offer list");
            return;
        }
        TZLog.i("superofferwall", "Begin generateSuperOfferwallOfferList");
        TZLog.i("Performance", "Begin generateSuperOfferwallOfferList");
        GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_GENERATE_BEGIN, null, 0L);
        isRefreshingSuperOfferwall = true;
        ArrayList<DTSuperOfferWallObject> otherOfferList = new ArrayList<>();

        TZLog.i("superofferwall", "generateSuperOfferwallOfferList cache supersonic offer list size = " + supersonicOfferList.size());
        if (supersonicOfferList.size() > 0 && !isSupersonicCacheExpired(supersonicOfferCacheTime)) {
            TZLog.i("superofferwall", "generateSuperOfferwallOfferList use cached supersonic offer list");
            otherOfferList.addAll(supersonicOfferList);
        }

        backgroundThread.post(new GenerateOfferListRunnable(this, otherOfferList));
    }

    /**
     * Looks up the filter entry by name and reports whether any of its packages is installed; no
     * entry means false.
     */
    public final boolean isOfferAppInstalled(String offerName) {
        DTOfferFilterData filterData = findOfferFilterDataByName(offerName);
        boolean installed = false;
        if (filterData != null) {
            for (String packageName : filterData.mPackageNameList) {
                if (DtUtil.isPackageInstalled(packageName, DTApplication.getInstance().getApplicationContext())) {
                    installed = true;
                    TZLog.i("superofferwall", "isOfferAppInstalled ignore this offer, name=" + filterData.mOfferName + ", pkg=" + packageName);
                    break;
                }
            }
        }
        TZLog.d("superofferwall", "isOfferAppInstalled offerName " + offerName + " insalled " + installed);
        return installed;
    }

    /**
     * Null and empty sources are ignored instead of throwing.
     */
    public final void addAllIfNotEmpty(List list, List objects) {
        if (objects != null && objects.size() != 0) {
            list.addAll(objects);
        }
    }

    /**
     * Returns a new list and leaves the input unchanged. While a local-country VPN is connected,
     * only offers from providers in vpnProviderIds survive. Reborned offers are always kept, and
     * others are dropped when a package from their filter entry is installed.
     */
    public final ArrayList<DTSuperOfferWallObject> filterSuperOfferListByPackageName(ArrayList<DTSuperOfferWallObject> offerList) {
        ArrayList<DTSuperOfferWallObject> allOfferList = new ArrayList<>();
        boolean isDingCreditConnected = false;
        TZLog.i("superofferwall", "filterSuperOfferListByPackageName isDingCreditConnected:" + isDingCreditConnected);
        boolean isVPNConnected = VPNChecker.getInsance().isLocalCountryVPNConnected();
        for (DTSuperOfferWallObject tempOffer : offerList) {
            if (isVPNConnected) {
                if (vpnProviderIds != null && !vpnProviderIds.contains(String.valueOf(tempOffer.adProviderType))) {
                    continue;
                }
            }

            if (tempOffer.reborned()) {
                allOfferList.add(tempOffer);
                continue;
            }

            DTOfferFilterData filterData = findOfferFilterDataByName(tempOffer.getName());

            if (filterData != null) {
                boolean installed = false;
                for (String packageName : filterData.mPackageNameList) {
                    if (DtUtil.isPackageInstalled(packageName, DTApplication.getInstance().getApplicationContext())) {
                        installed = true;
                        logDebug("superofferwall", "ignore this offer, name=" + filterData.mOfferName + ", pkg=" + packageName);
                        break;
                    }
                }
                if (installed) {
                    continue;
                }
            }
            allOfferList.add(tempOffer);
        }

        return allOfferList;
    }

    /**
     * Returns the first entry whose formatted name passes StringUtils.indexOfIgnoreCase with offerName either way round.
     * Null or empty input returns null.
     */
    public final DTOfferFilterData findOfferFilterDataByName(String offerName) {
        // offerName is used as given while list names are normalized, so callers should pass a
        // normalized name for a like-for-like test. Example: a list entry normalized to "candy
        // crush" matches "candy crush saga" and "Candy".
        if (offerName == null || offerName.length() == 0) {
            return null;
        }
        synchronized (offerFilterDataList) {
            for (DTOfferFilterData filterData : offerFilterDataList) {
                String formatOfferNameInList = SuperOfferwallUtils.normalizeOfferName(filterData.mOfferName);
                if (StringUtils.indexOfIgnoreCase(offerName, formatOfferNameInList) == 0 || StringUtils.indexOfIgnoreCase(formatOfferNameInList, offerName) == 0) {
                    logDebug("superofferwall", "offer matched for filter: " + offerName + " / " + filterData.mOfferName);
                    return filterData;
                }
            }
        }
        return null;
    }

    /**
     * On success it builds the new list, adding the other offers only when no local-country VPN is
     * connected, and applies it on the main thread. On an error other than -2, when a request is
     * on record, that request's JSON is resent through the upload-local route. Otherwise the
     * refresh state is reset.
     */
    public void handleGetAdOfferwallResponse(final DTGetAdOfferwallResponse response) {
        TZLog.i("superofferwall", "handleGetAdOfferwallResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
        TZLog.i("Performance", "Receive GetADOw response ");
        TZLog.i("Performance", "End generate super offerwall list ");
        if (response.getErrCode() == 0) {
            final ArrayList<DTSuperOfferWallObject> offerList = new ArrayList<>();
            final ArrayList<DTSuperOfferWallObject> bannerOfferList = new ArrayList<>();

            int downCredits = 0;
            ArrayList<DTAdOfferInfo> downloadOffer = response.downloadOfferList;
            if (downloadOffer != null) {
                downCredits = this.processAdOfferList(downloadOffer, offerList, bannerOfferList, 1);
            }
            TZLog.i("superofferwall", "totoal donwload offer credits = " + downCredits);

            if (!VPNChecker.getInsance().isLocalCountryVPNConnected()) {//only append other offers when vpn is not connected
                ArrayList<DTAdOfferInfo> otherOffers = response.otherOfferList;
                if (otherOffers != null) {
                    this.processAdOfferList(otherOffers, offerList, bannerOfferList, 2);
                }
            }

            // Installed apps are filtered from the main list only; banner offers go through
            // addToBannerOfferList unfiltered.
            final ArrayList<DTSuperOfferWallObject> finalOfferList = filterSuperOfferListByPackageName(offerList);
            final int totalDownCredits = downCredits;
            // Merge state is cleared before the main-thread post, since this reply replaces the
            // whole list.
            repeatOfferList.clear();
            mergedOfferMap.clear();
            clearOfferMapByAdTypeAndId();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    totalDownloadCredits = totalDownCredits;
                    lastRefreshSuperOfferwallTime = System.currentTimeMillis();
                    superOfferwallOfferList.clear();
                    superOfferwallOfferList.addAll(finalOfferList);
                    addListToBannerOfferList(bannerOfferList);
                    tagNewOffers();
                    hasShownSuperOfferwallList = true;
                    isRefreshingSuperOfferwall = false;
                    useCachedOfferList = false;
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
                    GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_GET_SUCCESS, DtAppInfo.getInstance().getElraniaId(), finalOfferList.size());
                    TZLog.i("superofferwall", "handleGetAdOfferwallResponse add offer into superOffer list size = " + offerList.size());
                    TZLog.i("Performance", "Super offerwall offer completed ");
                }
            });

            // The cache file is written from the background thread with the filtered list that the
            // main thread is about to show.
            saveSuperOfferwallList(finalOfferList);
        } else if (offerwallCmd != null && response.getErrCode() != -2) {
            TZLog.i("superofferwall", "AdServer exception call global api");
            DTUploadLocalSuperOfferwallListCmd localSuperoferwallListCmd = new DTUploadLocalSuperOfferwallListCmd();
            // Reusing the same cookie lets onUploadLocalSuperOfferwallListResponse accept the
            // fallback reply, and the restarted timer covers it.
            localSuperoferwallListCmd.setCommandCookie(adOfferwallCookie);
            localSuperoferwallListCmd.jsonData = this.offerwallCmd.json;
            TpClient.getInstance().uploadLocalSuperOfferwallList(localSuperoferwallListCmd);
            this.startSubmitMergedOfferListTimer();
        } else {
            this.repeatOfferList.clear();
            this.mergedOfferMap.clear();
            String errCode = String.valueOf(response.getErrCode());
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
            GaTracker.getInstance().sendEvent("super_offerwall", "get_ad_offerwall_failed", errCode, 0L);
            TZLog.e("superofferwall", "handleGetAdOfferwallResponse errCode = " + response.getErrCode());
            TZLog.i("Performance", "Super offerwall offer error  " + response.getErrCode());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastRefreshSuperOfferwallTime = 0;
                    isRefreshingSuperOfferwall = false;
                }
            });
        }
        // Cleared on every path, so an error on the fallback reply cannot trigger a second
        // fallback.
        offerwallCmd = null;
    }

    /**
     * The reply lists entries by md5Name and provider id, which are mapped back to local objects
     * through mergedOfferMap. Download credits add each map entry's reward, truncated to int at
     * each step. When the providers differ, the repeat copy from the reply's provider is used
     * instead.
     */
    public void handleUploadSuperofferwallListResponse(final DTUploadLocalSuperOfferwallListResponse subLocalSupWallResp) {
        TZLog.i("superofferwall", "handleUploadSuperofferwallListResponse errcode=" + subLocalSupWallResp.getErrCode() + " error reason=" + subLocalSupWallResp.getReason());
        if (subLocalSupWallResp.getErrCode() == 0) {
            int totalDownCredits = 0;
            final ArrayList<DTSuperOfferWallObject> finalBannerOfferList = new ArrayList<>();

            {//add download offers
                ArrayList<DTSuperOfferwallInfoType> downloadOfferList = subLocalSupWallResp.downloadSuperOfferwalllist;
                if (downloadOfferList != null) {
                    TZLog.d("superofferwall", "handleUploadSuperofferwallListResponse downloadOfferList size = " + downloadOfferList.size());

                    for (DTSuperOfferwallInfoType downOffer : downloadOfferList) {
                        TZLog.d("superofferwall", "download offerWallInfoType : " + downOffer.toString());

                        DTSuperOfferWallObject offerItem = mergedOfferMap.get(downOffer.md5Name);
                        if (offerItem != null) {
                            offerItem.setConverationRate(downOffer.conversationRate);
                            totalDownCredits += Float.valueOf(offerItem.getReward());
                            if (offerItem.adProviderType != downOffer.adproviderId) {
                                //if the provider type is not same, try to find in repeat offer list to find out the same one
                                logDebug("superofferwall", "The offer is not in mergedOfferMaps try to find in repeat offer list");
                                for (DTSuperOfferWallObject repeatObjectItem : repeatOfferList) {
                                    if (repeatObjectItem.getAdProviderType() == downOffer.adproviderId && repeatObjectItem.getMd5Name().equals(downOffer.md5Name)) {
                                        TZLog.d("superofferwall", "find in repeat offer list");
                                        finalBannerOfferList.add(repeatObjectItem);
                                        break;
                                    }
                                }
                            } else {
                                finalBannerOfferList.add(offerItem);
                            }
                        } else {
                            TZLog.e("superofferwall", "Can't find the offer in the merged offer map");
                        }

                    }
                }
                TZLog.i("superofferwall", "totoal donwload offer credits = " + totalDownCredits);
            }

            {//add other offers
                ArrayList<DTSuperOfferwallInfoType> otherOfferList = subLocalSupWallResp.otherSuperOfferwalllist;
                if (otherOfferList != null) {
                    TZLog.i("superofferwall", "handleUploadSuperofferwallListResponse otherOfferList size = " + otherOfferList.size());
                    for (DTSuperOfferwallInfoType otherOffer : otherOfferList) {
                        TZLog.d("superofferwall", "Other offerWallInfoType : " + otherOffer.toString());

                        DTSuperOfferWallObject offerItem = mergedOfferMap.get(otherOffer.md5Name);
                        // The explicit null check below still handles a missing entry by logging
                        // and skipping it.
                        Preconditions.checkNotNull("offerItem should not be null", offerItem);
                        if (offerItem != null) {
                            offerItem.converationRate = otherOffer.conversationRate;
                            finalBannerOfferList.add(offerItem);
                        } else {
                            TZLog.e("superofferwall", "Can't find the offer in the merged offer map");
                        }
                    }
                }
            }

            // Merge state is cleared only after every lookup is done, since the lookups need it.
            repeatOfferList.clear();
            mergedOfferMap.clear();
            final ArrayList<DTSuperOfferWallObject> offerList = filterSuperOfferListByPackageName(finalBannerOfferList);
            final int finalDownCredits = totalDownCredits;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    totalDownloadCredits = finalDownCredits;
                    lastRefreshSuperOfferwallTime = System.currentTimeMillis();
                    superOfferwallOfferList.clear();
                    superOfferwallOfferList.addAll(offerList);
                    tagNewOffers();
                    isRefreshingSuperOfferwall = false;
                    hasShownSuperOfferwallList = true;
                    useCachedOfferList = false;

                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
                    GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_GET_SUCCESS, DtAppInfo.getInstance().getElraniaId(), offerList.size());
                    TZLog.i("superofferwall", "handleUploadSuperofferwallListResponse add offer into superOffer list size = " + finalBannerOfferList.size());
                }
            });

            saveSuperOfferwallList(offerList);
            return;
        }
        this.repeatOfferList.clear();
        this.mergedOfferMap.clear();
        String errCode = String.valueOf(subLocalSupWallResp.getErrCode());
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
        GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_UPLOAD_LOCAL_FAILED, errCode, 0L);
        TZLog.e("superofferwall", "HandleUploadSuperofferwallListResponse errCode = " + subLocalSupWallResp.getErrCode());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lastRefreshSuperOfferwallTime = 0;
                isRefreshingSuperOfferwall = false;
            }
        });
    }

    /**
     * Runs on the background thread. Installed download offers are skipped and unknown names
     * queued for a package lookup. Inhouse offers become banner objects directly, offers for which
     * isGrowAdProvider holds are resolved locally, and any other provider makes one prepare
     * request to the server.
     */
    public final void handleCheckAdPlacementInfoResponse(DTCheckAdPlacementInfoResponse response) {
        ArrayList<DTAdOfferInfo> localOfferList = new ArrayList<>();
        ArrayList<DTAdOfferInfo> downloadOfferList = response.downloadOfferList;
        ArrayList<String> offerNameList = new ArrayList<>();
        boolean needPrepareAdPlacement = false;
        final ArrayList<DTSuperOfferWallObject> defaultBannerOfferList = new ArrayList<>();
        for (DTAdOfferInfo offerInfo : downloadOfferList) {
            TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse download offer info " + offerInfo.toString());

            if (!offerInfo.reborned) {
                if (!TextUtils.isEmpty(offerInfo.getPackageName())) {
                    TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse urlschema " + offerInfo.getPackageName());
                    if (DtUtil.isPackageInstalled(offerInfo.getPackageName(), DTApplication.getInstance().getApplicationContext())) {
                        TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse app is installed " + offerInfo.offerName);
                        continue;
                    }
                } else if (findOfferFilterDataByName(offerInfo.offerName) != null) {
                    if (isOfferAppInstalled(offerInfo.offerName)) {
                        TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse offer is installed by check package name talbe " + offerInfo.offerName);
                        continue;
                    }
                } else {
                    TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse no package name " + offerInfo.offerName);
                    offerNameList.add(SuperOfferwallUtils.normalizeOfferName(offerInfo.offerName));
                }
            }

            if (offerInfo.isInhouse) {
                DTSuperOfferWallObject defaultOffer = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, 1);
                String md5Name = defaultOffer.getMd5Name();
                // The md5Name is filled from the normalized name only when missing, so the
                // duplicate check in addToBannerOfferList and later matching have a key.
                if (md5Name == null || "".equals(md5Name)) {
                    if (defaultOffer.getName() != null && !"".equals(defaultOffer.getName())) {
                        defaultOffer.setMd5Name(SuperOfferwallUtils.computeMd5(SuperOfferwallUtils.normalizeOfferName(defaultOffer.getName())));
                    }
                }
                defaultBannerOfferList.add(defaultOffer);
            } else if (SuperOfferwallUtils.isGrowAdProvider(offerInfo.adProviderId)) {
                localOfferList.add(offerInfo);
            } else {
                needPrepareAdPlacement = true;
            }
        }

        if (offerNameList.size() > 0) {
            requestOfferPackageName(offerNameList);
        }

        // Other offers go through the same split, but without the install check.
        ArrayList<DTAdOfferInfo> otherOfferList = response.otherOfferList;
        for (DTAdOfferInfo offerInfo : otherOfferList) {
            TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse other offer info " + offerInfo.toString());
            if (offerInfo.isInhouse) {
                defaultBannerOfferList.add(SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, 1));
            } else if (SuperOfferwallUtils.isGrowAdProvider(offerInfo.adProviderId)) {
                localOfferList.add(offerInfo);
            } else {
                needPrepareAdPlacement = true;
            }
        }

        // The banner list is changed only on the main looper, matching the other writers.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse add banner offer list size " + defaultBannerOfferList.size());
                addListToBannerOfferList(defaultBannerOfferList);
            }
        });

        if (needPrepareAdPlacement) {
            TZLog.i("superofferwall", "handleCheckAdPlacementInfoResponse should notify server prepare ad placement ");
            requestPrepareAdPlacementInfo();
        }

        if (localOfferList.size() > 0) {
            getAdPlacementInfoByQueryLocalOfferProvider(localOfferList);
        }
    }

    /**
     * Adds a paired JSON object for two copies of one offer; a null object is logged and left out.
     */
    public final void putJsonArrayObject(JSONArray array, DTSuperOfferWallObject offer1, DTSuperOfferWallObject offer2) {
        JSONObject jsonObj = new RepeatOfferJsonRep(offer1, offer2).toJsonObject();
        if (jsonObj != null) {
            array.put(jsonObj);
            TZLog.d("superofferwall", "putJsonArrayObject jsonRep = " + jsonObj.toString());
            return;
        }
        TZLog.e("superofferwall", "putJsonArrayObject error jsonObj is null");
    }

    /**
     * Adds a single offer's JSON object; a null object is logged and left out.
     */
    public final void putJsonObject(JSONArray array, DTSuperOfferWallObject offer) {
        JSONObject jsonObj = new OfferJsonRep(offer).toJsonObject();
        if (jsonObj != null) {
            array.put(jsonObj);
            TZLog.d("superofferwall", "putJsonobject jsonRep = " + jsonObj.toString());
            return;
        }
        TZLog.e("superofferwall", "putJsonobject error jsonObj is null");
    }

    /**
     * Appends filter data under the list lock without de-duplicating.
     */
    public void setDownloadCreditTotalList(ArrayList offerFilterDatas) {
        synchronized (offerFilterDataList) {
            offerFilterDataList.addAll(offerFilterDatas);
        }
    }

    public ArrayList getSuperOfferwallOfferList() {
        return superOfferwallOfferList;
    }

    /**
     * Builds and sends the placement request from an AsyncTask background step instead of the
     * calling thread.
     */
    public void getAdPlacementInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                DTGetAdPlacementInfoCmd getAdPlacementInfoCmd = new DTGetAdPlacementInfoCmd();
                SuperOfferwallMgr.fillCommonRequestFields(getAdPlacementInfoCmd);
                TpClient.getInstance().getAdPlacementInfo(getAdPlacementInfoCmd);
                TZLog.i("superofferwall", "getAdPlacementInfo ");
                return null;
            }
        }.execute();
    }

    /**
     * The provider lookup runs on the background thread, and the results join the banner list on
     * the main looper.
     */
    public void getAdPlacementInfoByQueryLocalOfferProvider(final ArrayList<DTAdOfferInfo> localOfferList) {
        TZLog.i("superofferwall", "getAdPlacementLocalOfferDeatailInfo " + localOfferList.size());
        if (localOfferList.size() == 0) {
            return;
        }

        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DTSuperOfferWallObject> offerList = getAdPlacementLocalOfferDetailInfo(localOfferList);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.i("superofferwall", "getAdPlacementInfoByQueryLocalOfferProvider size " + offerList.size());
                        if (offerList.size() > 0) {
                            addListToBannerOfferList(offerList);
                        }
                    }
                });
            }
        });

    }

    /**
     * Only provider-18 entries are resolved. The provider's list is fetched once, on the first
     * such entry. Each found object gets the entry's banner info set on it directly.
     */
    public final ArrayList<DTSuperOfferWallObject> getAdPlacementLocalOfferDetailInfo(final ArrayList<DTAdOfferInfo> localAdOfferList) {
        ArrayList<DTSuperOfferWallObject> offerList = new ArrayList<>();
        List growOffers = null;
        for (DTAdOfferInfo offerInfo : localAdOfferList) {
            TZLog.i("superofferwall", "getAdPlacementLocalOfferDeatailInfo adProviderId  " + offerInfo.adProviderId + " name " + offerInfo.offerName);
            if (offerInfo.adProviderId == 18) {
                if (growOffers == null) {
                    growOffers = growMobileOfferManager.getOfferObjects();
                }
                DTSuperOfferWallObject offerObject = findOfferInListByName(growOffers, offerInfo.offerName);
                if (offerObject != null) {
                    TZLog.i("superofferwall", "find the offer in grow offer list");
                    offerObject.setBannerInfoList(offerInfo.bannerInfoList);
                    offerList.add(offerObject);
                }
            }
        }
        return offerList;
    }

    /**
     * For any type except 18 it returns a new list holding the provider-18 offers; for 18 it
     * returns an empty list.
     */
    public List getOtherAdProviderListByType(int adType) {
        TZLog.d("superofferwall", "getOtherAdProviderListByType, offerType:" + adType);
        if (adType != 18) {
            ArrayList list = new ArrayList<>();
            addAllIfNotEmpty(list, growMobileOfferManager.getOfferObjects());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Type 18 gets the manager's list, and every other type gets null.
     */
    public List getOfferListByAdType(int adType) {
        if (adType != 18) {
            return null;
        }
        return growMobileOfferManager.getOfferObjects();
    }

    public final DTSuperOfferWallObject getOfferByAdTypeAndId(int adProviderType, String offerId) {
        String offerAdTypeIdKey = buildMergedOfferKey(adProviderType, offerId);
        return offerMapByAdTypeAndId.get(offerAdTypeIdKey);
    }

    /**
     * Example: provider 5 with offer id "abc" gives the key "5-abc".
     */
    public final String buildMergedOfferKey(int adProviderType, String offerId) {
        return adProviderType + "-" + offerId;
    }

    public final void putOfferByAdTypeAndId(DTSuperOfferWallObject offer) {
        String key = buildMergedOfferKey(offer.getAdProviderType(), offer.getOfferId());
        offerMapByAdTypeAndId.put(key, offer);
    }

    public final void clearOfferMapByAdTypeAndId() {
        offerMapByAdTypeAndId.clear();
    }

    /**
     * A later offer with the same md5Name replaces an earlier one.
     */
    public final void putAllIntoMergedOfferMap(ArrayList<DTSuperOfferWallObject> offers) {
        for (DTSuperOfferWallObject offer : offers) {
            mergedOfferMap.put(offer.md5Name, offer);
        }
    }

    public final void putMergedOfferByMd5(DTSuperOfferWallObject offer) {
        mergedOfferMap.put(offer.getMd5Name(), offer);
    }

    /**
     * Replaces the groups synchronously on the calling thread, unlike
     * updateDuplicatedOfferNameList.
     */
    public void setDuplicateOfferGroups(ArrayList groups) {
        this.duplicatedOfferNameList.clear();
        this.duplicatedOfferNameList.addAll(groups);
    }

    /**
     * A non-empty list replaces the groups on the background thread and is saved to the database.
     * Null or empty input keeps the current groups.
     */
    public void updateDuplicatedOfferNameList(final ArrayList nameList) {
        if (nameList != null && nameList.size() != 0) {
            backgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    TZLog.i("superofferwall", "updateDuplicatedOfferNameList size = " + nameList.size());
                    duplicatedOfferNameList.clear();
                    duplicatedOfferNameList.addAll(nameList);
                    SuperOfferwallDatabase.getInstance().saveDuplicateOfferNameList(nameList);
                }
            });
            return;
        }
        TZLog.d("superofferwall", "updateDuplicatedOfferNameList duplicate offer name list size is 0");
    }

    /**
     * Starts a one-shot 15 * 1000 ms timeout after stopping any earlier one. On expiry the refresh
     * is reset so a new generation can start, and the cookie is bumped so the late reply is
     * dropped.
     */
    public final void startSubmitMergedOfferListTimer() {
        this.destroySubmitMergedOfferListTimer();
        short interteral = 15;
        this.submitMergedOfferListTimer = new DTTimer(interteral * 1000, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i("Performance", "GetADOW timeout  ");
                lastRefreshSuperOfferwallTime = 0L;
                isRefreshingSuperOfferwall = false;
                ++adOfferwallCookie;
            }
        });
        this.submitMergedOfferListTimer.start();
    }

    /**
     * Replaces the manager's configs with the given list.
     */
    public void saveAppIdConfigList(ArrayList appIdConfitList) {
        this.appIdConfigManager.replaceAppIdConfigs(appIdConfitList);
    }

    /**
     * Enqueues a config task only when none of that type is queued, so repeated calls collapse
     * into one request.
     */
    public void requestAppIDConfigList(final int newVersion) {
        TZLog.d("superofferwall", "requestAppIDConfigList versionCode = " + newVersion);
        if (TaskManager.getInstance().findByType(DTTask.TaskType.GET_APPID_CONFIGLIST) == null) {
            TZLog.i("superofferwall", "add a get AppIDConfig list task into queue");
            GetAppIdConfigListTask task = new GetAppIdConfigListTask(newVersion);
            TaskManager.getInstance().enqueue(task);
        }
    }

    public void setStartTimeToCheckNeedRefresh(long mStartTimeToCheckNeedRefreshSuperOfferwall) {
        this.startTimeToCheckNeedRefresh = mStartTimeToCheckNeedRefreshSuperOfferwall;
    }

    public int getTotalDownloadCredits() {
        return totalDownloadCredits;
    }

    /**
     * If the refresh window was armed less than 300 seconds ago and the user is logged in, the
     * list is rebuilt with the new-offer notice enabled and the window disarmed. While logged out
     * inside the window it stays armed. The database backup and auto-launch run on every call.
     */
    public void handleAppEnterBackground() {
        if (startTimeToCheckNeedRefresh > 0L) {
            long ellapsedTimeSeconds = (System.nanoTime() - startTimeToCheckNeedRefresh) / 1000000000L;
            TZLog.i("superofferwall", "handleAppEnterBackground ellapsedTimeSeconds = " + ellapsedTimeSeconds + " isLogined = " + AppConnectionManager.getInstance().isLoggedIn());
            if (ellapsedTimeSeconds < 300L) {
                if (AppConnectionManager.getInstance().isLoggedIn()) {
                    needPresentNewOfferNotification = true;
                    reGenerateAppWallAtOnce();
                    setStartTimeToCheckNeedRefresh(0L);
                }
            } else {
                setStartTimeToCheckNeedRefresh(0L);
            }
        }
        SuperOfferwallDatabase.getInstance().backupDatabaseToSDCard();
        launchOfferAutomatically();
    }

    /**
     * Scans a copy of the tag map, and only when it has more than 200 entries. Entries whose end
     * time is older than 2592000000 ms (30 days) are removed on the main looper. The database
     * cleanup runs on every call.
     */
    public void checkAndRemoveOldNewOfferInfo() {
        HashMap<String, SuperOfferwallTimes> map = new HashMap<>(tagedNewOfferMap);
        int size = map.size();
        TZLog.d("superofferwall", "checkAndRemoveOldNewOfferInfo size = " + map.size());
        if (size > 200) {
            final ArrayList<String> oldOfferKeys = new ArrayList<>();
            for (Map.Entry<String, SuperOfferwallTimes> entry : map.entrySet()) {
                if (entry.getValue().getEndTime() < System.currentTimeMillis() - 2592000000L) {
                    TZLog.d("superofferwall", "The new offerInfo is too old remove it");
                    oldOfferKeys.add(entry.getKey());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (String key : oldOfferKeys) {
                        tagedNewOfferMap.remove(key);
                    }
                }
            });
        }
        map.clear();
        SuperOfferwallDatabase.getInstance().checkAndRemoveOldNewOfferInfo();
    }

    /**
     * Returns null when the file is missing, unreadable or does not parse; the same Gson exclusion
     * strategy as saveSuperOfferwallList keeps the format symmetric.
     */
    public final ArrayList<DTSuperOfferWallObject> readCachedOfferList() {
        byte[] cachedData = readSuperOfferwallOfferList(getCachedOfferListFilePath());
        if (cachedData == null) {
            TZLog.i("superofferwall", "readCachedOfferList cachedData is null");
            return null;
        }
        try {
            // The bytes are decoded with the platform default charset, as saveSuperOfferwallList
            // encoded them.
            String json = new String(cachedData);
            TZLog.i("superofferwall", "readCachedOfferList :" + json);
            DTSuperOfferWallObject.UnderscoreFieldExclusion strategy = new DTSuperOfferWallObject.UnderscoreFieldExclusion();
            ArrayList<DTSuperOfferWallObject> list = new GsonBuilder().setExclusionStrategies(strategy).create()
                    .fromJson(json, new TypeToken<ArrayList<DTSuperOfferWallObject>>() {}.getType());
            TZLog.i("superofferwall", "readCachedOfferList size = " + list.size());
            return list;
        } catch (Exception e) {
            TZLog.d("superofferwall", "readCachedOfferList exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Allocates a buffer of the file's length and fills it from the stream. A missing file gives
     * null. Any Throwable is logged, closes the stream and returns null.
     */
    public final byte[] readSuperOfferwallOfferList(String filePath) {
        TZLog.d("superofferwall", "readSuperOfferwallOfferList filePath = " + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        DataInputStream stream = null;
        byte[] data;
        try {
            data = new byte[(int) file.length()];
            stream = new DataInputStream(new FileInputStream(file));
            TZLog.d("superofferwall", "readSuperOfferwallOfferList data in bytes = " + stream.read(data));
        } catch (Throwable e) {
            try {
                TZLog.e("superofferwall", "readSuperOfferwallOfferList zipFilePath = " + filePath + " e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Writes at most the first 50 offers as JSON to the cache file, then stamps the cache time in
     * settings, which showCachedOfferList checks through isCachedOfferListExpired.
     */
    public final void saveSuperOfferwallList(ArrayList<DTSuperOfferWallObject> offerList) {
        TZLog.i("superofferwall", "saveSuperOfferwallList size = " + offerList.size());
        ArrayList<DTSuperOfferWallObject> saveList = new ArrayList<>();
        // at most 50 offers are cached
        if (offerList.size() > 50) {
            // The sublist is copied into a new ArrayList so the saved list does not share storage
            // with offerList.
            saveList = new ArrayList<>(offerList.subList(0, 50));
        } else {
            saveList = offerList;
        }
        DTSuperOfferWallObject.UnderscoreFieldExclusion strategy = new DTSuperOfferWallObject.UnderscoreFieldExclusion();
        String json = new GsonBuilder().setExclusionStrategies(strategy).create().toJson(saveList);
        OutputStream stream = null;
        try {
            stream = new DataOutputStream(new FileOutputStream(getCachedOfferListFilePath()));
            stream.write(json.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SuperOfferwallSettings.getInstance().setCachedOfferListTime(System.currentTimeMillis());
        SuperOfferwallSettings.getInstance().saveToPreferences();
    }

    /**
     * The file lives in the app cache directory under a fixed name.
     */
    public final String getCachedOfferListFilePath() {
        String filePath = DTApplication.getInstance().getCacheDir() + "/offerList";
        TZLog.d("superofferwall", "getCachedOfferListFilePath = " + filePath);
        return filePath;
    }

    /**
     * Reads the cache file only on the first call. If the cache has not expired and holds offers,
     * it is shown and the type-1 credits summed. Later calls only notice an expired cache that is
     * still on screen and clear hasShownSuperOfferwallList, so the next submit shows its local
     * merge.
     */
    public final void showCachedOfferList() {
        if (!isCachedOfferListLoaded) {
            TZLog.i("superofferwall", "showCachedOfferList cached offer list is not loaded");
            if (SuperOfferwallSettings.getInstance().isCachedOfferListExpired()) {
                TZLog.i("superofferwall", "showCachedOfferList cached offer expired");
            } else {
                final ArrayList<DTSuperOfferWallObject> cachedList = readCachedOfferList();
                if (cachedList != null && cachedList.size() > 0) {
                    hasShownSuperOfferwallList = true;
                    int credits = 0;
                    for (int i = 0; i < cachedList.size(); i++) {
                        DTSuperOfferWallObject offer = cachedList.get(i);
                        if (offer.getOffertype() == 1) {
                            // Truncated to int after each addition: 10.5 then 20.7 gives 10, then
                            // 30.
                            credits = (int) (credits + offer.creditsAsFloat());
                        }
                    }
                    totalDownloadCredits = credits;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            superOfferwallOfferList.clear();
                            superOfferwallOfferList.addAll(cachedList);
                            useCachedOfferList = true;
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
                            TZLog.i("superofferwall", "showCachedOfferList size = " + superOfferwallOfferList.size());
                        }
                    });
                }
            }
            // Set even when nothing was shown, so an expired or empty cache is not read again.
            isCachedOfferListLoaded = true;
            return;
        }
        TZLog.i("superofferwall", "showCachedOfferList cached offer list is loaded useCachedOfferList = " + useCachedOfferList);
        if (useCachedOfferList && SuperOfferwallSettings.getInstance().isCachedOfferListExpired()) {
            hasShownSuperOfferwallList = false;
            TZLog.i("superofferwall", "showCachedOfferList cached offer list is expired show local offer list");
        }
    }

    /**
     * An empty list is ignored, keeping whatever is shown.
     */
    public final void showLocalOfferList(ArrayList<DTSuperOfferWallObject> offerList, int downloadCredits) {
        if (offerList.size() == 0) {
            return;
        }
        superOfferwallOfferList.clear();
        superOfferwallOfferList.addAll(offerList);
        totalDownloadCredits = downloadCredits;
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
    }

    /**
     * Turns mergedOfferMap into the offer-list request. Entries are sorted by reward and each
     * repeat group is collapsed to one offer or one pair, with download credits summed along the
     * way. The request goes out on the main looper with the 15-second timeout. An empty map
     * instead ends the refresh and broadcasts so the UI can show the empty state.
     */
    public final void submitMergedOfferListToServer() {
        TZLog.i("superofferwall", "Begin submitMergedOfferlistToServer");
        HashMap<String, DTSuperOfferWallObject> mergedMap = this.mergedOfferMap;
        if (mergedMap == null || mergedMap.size() == 0) {
            TZLog.e("superofferwall", "mMergedOfferList is null or size is 0");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isRefreshingSuperOfferwall = false;
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
                    GaTracker.getInstance().sendEvent("super_offerwall", "generate_offerlist_no_offer", String.valueOf(DTSystemContext.getCountryCode()), 0L);
                }
            });
            return;
        }
        TZLog.i("superofferwall", "mMergedOfferList size= " + this.mergedOfferMap.size());
        JSONArray downloadOfferArray = new JSONArray();
        JSONArray otherOfferArray = new JSONArray();
        final ArrayList<DTSuperOfferWallObject> localDownloadOfferList = new ArrayList<>();
        ArrayList<DTSuperOfferWallObject> localOtherOfferList = new ArrayList<>();
        ArrayList<DTSuperOfferWallObject> sortedOfferList = new ArrayList<>(this.mergedOfferMap.values());
        Collections.sort(sortedOfferList, new Comparator<DTSuperOfferWallObject>() {
            @Override
            public int compare(DTSuperOfferWallObject o1, DTSuperOfferWallObject o2) {
                return Float.compare(Float.valueOf(o2.getReward()), Float.valueOf(o1.getReward()));
            }
        });
        // The package-name lookup for unknown names starts before the request is built, so the
        // install filter can catch up when the reply arrives.
        queryOfferPackageNames(sortedOfferList);
        // The type-id index is rebuilt from this batch, so processAdOfferList resolves reply
        // entries against exactly what was sent.
        clearOfferMapByAdTypeAndId();
        int downloadCredits = 0;
        for (DTSuperOfferWallObject offer : sortedOfferList) {
            TZLog.d("superofferwall", "submitMergedOfferlistToServer offerName = " + offer.name + " reward = " + offer.reward
                    + " adType = " + offer.getAdProviderType() + " offerId = " + offer.offerid + " isOffFree = "
                    + offer.isOfferFree + " offerType = " + offer.offertype);
            putOfferByAdTypeAndId(offer);
            if (isOfferInCompletedOfferList(offer)) {
                TZLog.i("superofferwall", "submitMergedOfferlistToServer offer offerName = " + offer.getName() + " adType = "
                        + offer.getAdProviderType() + " is completed offer ");
                offer.setCompletedOffer(true);
            }
            // A repeat offer gathers every repeatOfferList entry with its md5Name. Entries without
            // a package name borrow the first one found in the group.
            if (offer.isRepeatOffer) {
                ArrayList<DTSuperOfferWallObject> sameOfferList = new ArrayList<>();
                String packageName = offer.getPackageName();
                sameOfferList.add(offer);
                for (DTSuperOfferWallObject repeatOffer : this.repeatOfferList) {
                    // Every repeat entry is indexed, not only those in this group, so a reply
                    // naming any provider copy can be mapped back.
                    putOfferByAdTypeAndId(repeatOffer);
                    if (repeatOffer != null && repeatOffer.md5Name.equals(offer.md5Name)) {
                        if (packageName == null || "".equals(packageName)) {
                            packageName = repeatOffer.getPackageName();
                        }
                        sameOfferList.add(repeatOffer);
                    }
                }
                TZLog.i("superofferwall", " Offer " + offer.getName() + " packageName is " + packageName);
                for (int i = 0; i < sameOfferList.size(); i++) {
                    DTSuperOfferWallObject sameOffer = sameOfferList.get(i);
                    if (sameOffer.getPackageName() == null || "".equals(sameOffer.getPackageName())) {
                        sameOffer.setPackageName(packageName);
                        TZLog.i("superofferwall", "setPackageName " + packageName + " offerProviderType = " + sameOffer.getAdProviderType()
                                + " offerName = " + sameOffer.getName());
                    }
                }
                TZLog.i("superofferwall", "OfferName : " + offer.name + " Repeat offer size = " + sameOfferList.size() + " packageName = "
                        + packageName);
                // After a descending reward sort the top two are compared by relative gap, |r1 -
                // r2| divided by the smaller reward. Example: 13 against 10 gives 0.3, not above
                // 0.3, so the pair path is taken; 14 against 10 gives 0.4 and only the 14 offer is
                // sent.
                if (sameOfferList.size() > 1) {
                    Collections.sort(sameOfferList, rewardComparator);
                    DTSuperOfferWallObject tempOffer1 = sameOfferList.get(0);
                    DTSuperOfferWallObject tempOffer2 = sameOfferList.get(1);
                    Preconditions.checkNotNull("tempOffer1 should not be null", tempOffer1);
                    Preconditions.checkNotNull("tempOffer2 should not be null", tempOffer2);
                    if (tempOffer1 != null && tempOffer2 != null) {
                        TZLog.i("superofferwall", String.format("offer1:%s rewards:%s adType:%d offer2:%s rewards:%s adType:%d",
                                tempOffer1.name, tempOffer1.reward, Integer.valueOf(tempOffer1.adProviderType), tempOffer2.name,
                                tempOffer2.reward, Integer.valueOf(tempOffer2.adProviderType)));
                        float reward1 = Float.valueOf(tempOffer1.reward);
                        float reward2 = Float.valueOf(tempOffer2.reward);
                        float rewardDiff = Math.abs(reward1 - reward2)
                                / (Float.compare(reward1, reward2) > 0 ? reward2 : reward1);
                        TZLog.i("superofferwall", " temp1 vs temp2 reward diff = " + rewardDiff);
                        if (Float.compare(rewardDiff, 0.3F) > 0) {
                            TZLog.i("superofferwall", "The two offer's reward difference is big");
                            // After the sort tempOffer1 already has the higher reward, so this
                            // picks tempOffer1 unless tempOffer2 is strictly higher.
                            DTSuperOfferWallObject chosenOffer = reward1 < reward2 ? tempOffer2 : tempOffer1;
                            chosenOffer.setRepeatOffer(false);
                            if (tempOffer1.offertype == 1) {
                                putJsonObject(downloadOfferArray, chosenOffer);
                                downloadCredits = (int) (downloadCredits + chosenOffer.creditsAsFloat());
                            } else {
                                putJsonObject(otherOfferArray, chosenOffer);
                            }
                            if (!hasShownSuperOfferwallList && !chosenOffer.isCompletedOffer) {
                                if (chosenOffer.getOffertype() != 1) {
                                    localOtherOfferList.add(chosenOffer);
                                } else {
                                    localDownloadOfferList.add(chosenOffer);
                                }
                            }
                        } else {
                            // With close rewards, a copy the user already clicked is sent alone so
                            // the click stays tied to that provider. For each clicked entry
                            // tempOffer1 is tested first, and the first clicked entry matching
                            // either copy decides.
                            DTSuperOfferWallObject clickedOffer;
                            synchronized (clickedOfferList) {
                                clickedOffer = null;
                                for (DTSuperOfferWallObject clickedItem : clickedOfferList) {
                                    if (clickedItem.isEqualTo(tempOffer1)) {
                                        TZLog.d("superofferwall", "tempOffer1 in clicked offerList");
                                        clickedOffer = tempOffer1;
                                        break;
                                    }
                                    if (clickedItem.isEqualTo(tempOffer2)) {
                                        TZLog.d("superofferwall", "tempOffer2 in clicked offerList");
                                        clickedOffer = tempOffer2;
                                        break;
                                    }
                                }
                            }
                            if (clickedOffer != null) {
                                clickedOffer.setRepeatOffer(false);
                                TZLog.d("superofferwall", "found offer = " + tempOffer1.getName() + " adType = "
                                        + tempOffer1.getAdProviderType() + " in clicked offer list");
                                if (clickedOffer.offertype == 1) {
                                    putJsonObject(downloadOfferArray, clickedOffer);
                                    downloadCredits = (int) (downloadCredits + clickedOffer.creditsAsFloat());
                                } else {
                                    putJsonObject(otherOfferArray, clickedOffer);
                                }
                                if (!hasShownSuperOfferwallList && !clickedOffer.isCompletedOffer) {
                                    if (clickedOffer.getOffertype() != 1) {
                                        localOtherOfferList.add(clickedOffer);
                                    } else {
                                        localDownloadOfferList.add(clickedOffer);
                                    }
                                }
                            } else {
                                // Neither copy clicked: both go as one paired object and only the
                                // higher reward counts toward credits.
                                if (tempOffer1.offertype == 1) {
                                    putJsonArrayObject(downloadOfferArray, tempOffer1, tempOffer2);
                                    downloadCredits = (int) (downloadCredits + tempOffer1.creditsAsFloat());
                                } else {
                                    putJsonArrayObject(otherOfferArray, tempOffer1, tempOffer2);
                                }
                                if (!hasShownSuperOfferwallList && !tempOffer1.isCompletedOffer) {
                                    if (tempOffer1.getOffertype() != 1) {
                                        localOtherOfferList.add(tempOffer1);
                                    } else {
                                        localDownloadOfferList.add(tempOffer1);
                                    }
                                }
                            }
                        }
                    }
                } else if (sameOfferList.size() == 1) {
                    // A repeat group with no partner found is sent as a plain offer.
                    DTSuperOfferWallObject singleOffer = sameOfferList.get(0);
                    if (singleOffer != null) {
                        TZLog.d("superofferwall", String.format("repeat offerMd5Name:%s offer1:%s", singleOffer.md5Name, singleOffer.offerid));
                        singleOffer.isRepeatOffer = false;
                        if (singleOffer.offertype == 1) {
                            putJsonObject(downloadOfferArray, singleOffer);
                            downloadCredits = (int) (downloadCredits + singleOffer.creditsAsFloat());
                        } else {
                            putJsonObject(otherOfferArray, singleOffer);
                        }
                        if (!hasShownSuperOfferwallList && !singleOffer.isCompletedOffer) {
                            if (singleOffer.getOffertype() != 1) {
                                localOtherOfferList.add(singleOffer);
                            } else {
                                localDownloadOfferList.add(singleOffer);
                            }
                        }
                    }
                }
            } else {
                if (offer.offertype == 1) {
                    putJsonObject(downloadOfferArray, offer);
                    downloadCredits = (int) (downloadCredits + offer.creditsAsFloat());
                } else {
                    putJsonObject(otherOfferArray, offer);
                }
                if (!hasShownSuperOfferwallList && !offer.isCompletedOffer) {
                    if (offer.getOffertype() != 1) {
                        localOtherOfferList.add(offer);
                    } else {
                        localDownloadOfferList.add(offer);
                    }
                }
            }
        }
        TZLog.d("superofferwall", String.format("download APP Offer: %s, other offers: %s", downloadOfferArray.toString(), otherOfferArray.toString()));
        JSONObject jsonObject = new JSONObject();
        try {
            String countryCode = String.valueOf(DtUtil.getADCountryCode());
            jsonObject.put("countryCode",
                    countryCode == null || countryCode.isEmpty() ? String.valueOf(DTSystemContext.getCountryCode()) : countryCode);
            jsonObject.put("downloadOffer", downloadOfferArray);
            jsonObject.put("otherOffer", otherOfferArray);
            jsonObject.put("vpnConnected", VPNChecker.getInsance().getVpnConnectedCode());
            jsonObject.put("uniqueFingerPrint", Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cookie is raised before the command is built, so the command carries the new value
        // that the reply handlers compare against.
        adOfferwallCookie++;
        final DTGetAdOfferwallCmd cmd = new DTGetAdOfferwallCmd();
        cmd.setCommandCookie(adOfferwallCookie);
        cmd.json = jsonObject.toString();
        fillCommonRequestFields(cmd);
        offerwallCmd = cmd;
        TZLog.d("superofferwall", jsonObject.toString());
        // Download offers come first in the local list, followed by the other offers.
        localDownloadOfferList.addAll(localOtherOfferList);
        final int credits = downloadCredits;
        // Sending, starting the timeout and the local display all happen together on the main
        // looper, so the timer always covers a request already handed to TpClient.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TZLog.i("superofferwall", "getAdOfferwall");
                TpClient.getInstance().getAdOfferWall(cmd, 13);
                startSubmitMergedOfferListTimer();
                if (!hasShownSuperOfferwallList) {
                    TZLog.i("superofferwall", " has not generate super offerwall list from server show local offer list first");
                    showLocalOfferList(localDownloadOfferList, credits);
                }
                GaTracker.getInstance().sendEvent("super_offerwall", AnalyticsEvents.SUPER_OFFERWALL_REQUEST_SENT, null, 0L);
            }
        });
        TZLog.i("superofferwall", "End submitMergedOfferlistToServer");
    }

    /**
     * Sets each shown offer's appearedTime from tagedNewOfferMap and records unseen offers as new.
     * The first time, with an empty map, every offer is back-dated by 345600000 ms (4 days), so
     * nothing counts as new and the notice flag is not reset. Later runs post a new-offers message
     * when the notice flag is set and new download credits exceed 0.
     */
    public final void tagNewOffers() {
        TZLog.d("superofferwall", "Begin tag new offers");
        int size = tagedNewOfferMap.size();
        if (size == 0) {
            TZLog.i("superofferwall", "tagNewOffer oldMapSize is 0 don't need tag");
            for (DTSuperOfferWallObject offer : superOfferwallOfferList) {
                // Back-dating gives every offer the same start and end time, so offers sharing an
                // md5Name also share one map entry.
                offer.appearedTime = System.currentTimeMillis() - 345600000L;
                SuperOfferwallTimes times = new SuperOfferwallTimes();
                times.setStartTime(offer.appearedTime);
                times.setEndTime(offer.appearedTime);
                tagedNewOfferMap.put(offer.getMd5Name(), times);
            }
            SuperOfferwallDatabase.getInstance().saveTagedNewOfferList(superOfferwallOfferList);
            return;
        }
        ArrayList<DTSuperOfferWallObject> newOfferList = new ArrayList<>();
        int newOfferCredits = 0;
        String firstNewOfferName = "";
        for (DTSuperOfferWallObject offer : superOfferwallOfferList) {
            SuperOfferwallTimes times = tagedNewOfferMap.get(offer.getMd5Name());
            if (times != null) {
                long appearTime = times.getStartTime();
                TZLog.d("superofferwall", "find the offer name = " + offer.getName() + " adType = " + offer.getAdProviderType()
                        + " appearTime = " + appearTime + " in the taged new offer map");
                offer.appearedTime = appearTime;
                continue;
            }
            logDebug("superofferwall", "can't find in the taged new offer map offerName = " + offer.getName() + " taged as new offer");
            offer.appearedTime = System.currentTimeMillis();
            SuperOfferwallTimes newTimes = new SuperOfferwallTimes();
            newTimes.setStartTime(offer.appearedTime);
            newTimes.setEndTime(offer.appearedTime);
            tagedNewOfferMap.put(offer.getMd5Name(), newTimes);
            newOfferList.add(offer);
            if (offer.getOffertype() == 1) {
                // Truncated to int after each addition: new download rewards "10.5" and "20" give
                // 10, then 30.
                newOfferCredits = (int) (newOfferCredits + Float.valueOf(offer.getReward()));
                if (firstNewOfferName.isEmpty()) {
                    firstNewOfferName = offer.name;
                }
            }
        }
        if (newOfferList.size() > 0) {
            TZLog.i("superofferwall", "tagNewOffer new offer list size = " + newOfferList.size() + " need present notificaiton = " + needPresentNewOfferNotification);
            SuperOfferwallDatabase.getInstance().saveTagedNewOfferList(newOfferList);
            if (needPresentNewOfferNotification && newOfferCredits > 0) {
                TZLog.i("superofferwall", "post a new offer available secretarty message total credit= " + newOfferCredits + " offerName = " + firstNewOfferName);
                UtilSecretary.postNewOffersAvailableSecretaryMessage(newOfferCredits, firstNewOfferName);
                GaTracker.getInstance().sendEvent("super_offerwall", "get_new_offer_in_background", firstNewOfferName, newOfferCredits);
            }
        }
        // Cleared after any non-empty tagging run, so a later foreground refresh does not post the
        // notice again.
        needPresentNewOfferNotification = false;
        TZLog.d("superofferwall", "End tag new offers");
    }
}
