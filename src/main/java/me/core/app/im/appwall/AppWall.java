/*
 * Runs an offer wall as a singleton: it gathers offers from several ad providers, merges and
 * de-duplicates them, uploads the merged list to an ad server, and shows the server's answer while
 * tracking clicks and completions. generateOfferList counts the providers it asks, then a
 * background task takes one OfferBatch per provider from responseQueue, passes non-native batches
 * through mergeOffers into mergedOfferMap, and calls submitMergedOfferListToServer. That method
 * uploads JSON tagged with a fresh requestCookie and starts a 15-second timer.
 * onGetAdOfferWallResponse ignores answers whose cookie no longer matches and hands the rest to
 * handleGetAdOfferwallResponse, which rebuilds superOfferList on the main thread and caches up to
 * 50 offers for showCachedOfferList to read on the next refresh. Clicks are kept in
 * clickedOfferList and offerStore, and completion notices are matched against them; a notice is
 * uploaded at once or parked in undeterminedOfferList when several clicked offers fit.
 */
package me.core.app.im.appwall;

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

import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.stats.AdTypeNames;
import app.stats.GaTracker;
import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import app.ad.download.FacebookNativeDownloadAdLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import app.lottery2.LotteryConfig2;
import app.lottery2.LotterySyncInfo;
import app.lottery.LotteryStatus;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.datatype.AdServerRequestCommonCmd;
import me.core.app.im.datatype.DTGetAdOfferwallCmd;
import me.core.app.im.datatype.DTNotifyAdserverPrepareOfferwallCmd;
import me.core.app.im.datatype.DTUploadClickedOfferCmd;
import me.core.app.im.datatype.DTUploadCompletedOffersCmd;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.secretary.CompleteOfferData;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.AppIDConfigManager;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallOfferJson;
import me.core.app.im.superofferwall.SuperOfferwallOfferListJson;
import me.core.app.im.superofferwall.SuperOfferwallTimes;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTOfferEventReportUtil;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilAppWall;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.datatype.DTAdOfferInfo;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTOfferFilterData;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;
import app.adreport.AdReportingManager;
import app.miravo.OfferStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Call;

/**
 * State is shared between the main thread, backgroundThread and provider callbacks. Only
 * clickedOfferList, completedOfferList and offerFilterList are accessed inside synchronized
 * blocks, each locking on the list object itself, so new code that touches these lists should lock
 * the same object.
 */
public class AppWall {

    /**
     * Holds one provider's answer as it is put on responseQueue. type is the provider's
     * getAdProviderType, and offers is empty, not null, when the provider returned null or
     * nothing.
     */
    public class OfferBatch {
        public int type;
        public ArrayList offers = new ArrayList();
    }
    public String logTag = "AppWall";

    /**
     * Keyed by getMd5Name and holds one representative per merged offer during a refresh. A later
     * put with the same md5 replaces the earlier entry. handleGetAdOfferwallResponse clears it on
     * success and on error.
     */
    public HashMap mergedOfferMap = new HashMap();
    /**
     * Holds the copies of an offer that come from other providers when one copy already sits in
     * mergedOfferMap. submitMergedOfferListToServer groups them back by md5 name, and
     * isRepeatOfferInList stops the same md5, provider and reward from being added twice.
     */
    public ArrayList repeatOfferList = new ArrayList();
    /**
     * Maps buildOfferKey(provider type, offer id) to each offer of the last upload, repeats
     * included. processAdOfferList uses it to resolve server entries that are not marked
     * isFromServer back to the local object.
     */
    public HashMap offerByKeyMap = new HashMap();
    /**
     * Groups of alias names that count as one offer, as read by processDuplicatedOffer.
     * setDuplicatedOffers replaces the whole list.
     */
    public ArrayList duplicatedOfferList = new ArrayList();
    /**
     * Offers the user has opened. Merging, completion matching and server-list processing all read
     * it, and its click times are copied onto server offers that share an md5 name.
     */
    public ArrayList clickedOfferList = new ArrayList();
    /**
     * Offers already completed. isOfferCompleted checks against this list, so matching offers are
     * flagged on upload and left out of the locally shown list.
     */
    public ArrayList completedOfferList = new ArrayList();
    /**
     * The list the wall displays. It is replaced on the main thread by cached, locally merged or
     * server-ranked offers, and completed offers are removed from it.
     */
    public ArrayList superOfferList = new ArrayList();
    /**
     * Offers from server answers that carry banner info. addAdPlacementOffer keeps out
     * near-duplicate names from the same provider.
     */
    public ArrayList adPlacementOfferList = new ArrayList();
    /**
     * Completion candidates that could not be narrowed to a single clicked offer.
     * handleOfferCompletedNotify fills it and also saves the candidates to offerStore.
     */
    public ArrayList undeterminedOfferList = new ArrayList();
    /**
     * Copy of undeterminedOfferList refreshed by copyUndeterminedOffers.
     */
    public ArrayList undeterminedOfferSnapshot = new ArrayList();
    /**
     * Completion notices that arrived before offerStore reached load state 2.
     * handleLoadDataCompleted replays them in order and then empties the list.
     */
    public ArrayList pendingCompleteOffers = new ArrayList();
    /**
     * Maps an md5 name to a SuperOfferwallTimes giving when that offer first appeared.
     * tagNewOffers reads it, and a click sets the entry's start time to 0.
     */
    public HashMap newOfferTagMap = new HashMap();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in milliseconds of the last accepted server answer. A value of 0 makes
     * needRefreshOfferWall return true; the timeout, error answers and forceRefreshOfferWall all
     * reset it to 0.
     */
    public long lastRefreshTime;
    /**
     * True from the start of generateOfferList until a server answer, an empty merge or the submit
     * timeout clears it. While it is set, a second refresh is refused and provider callbacks do
     * not post prepareOfferWall2.
     */
    public boolean isRefreshing;
    /**
     * needRefreshOfferWall compares this with whole seconds elapsed since lastRefreshTime.
     */
    public int refreshIntervalSeconds = 60;
    /**
     * Time the last prepare notice was sent. It throttles notifyAdServerPrepareSuperOfferwall.
     */
    public long lastNotifyTime;
    /**
     * Timeout for the current upload. Only one timer runs at a time, because startSubmitTimer
     * destroys any earlier one first.
     */
    public DTTimer submitTimer;
    /**
     * Click upload commands built while the user was not logged in, collected by
     * uploadClickedOffer2.
     */
    public List pendingClickUploads = new ArrayList();
    public List pendingOfferList = new ArrayList();
    /**
     * Starts at -1 until a list is shown. After that it holds the summed integer credits of
     * download offers, and a first click on an offer lowers it by that offer's reward.
     */
    public int totalDownloadCredits = -1;
    public List lastCompletedOffers = new ArrayList();
    /**
     * Filter entries, each holding an offer name and the package names that identify its app.
     * findOfferFilter matches offers to them, and the match decides whether an offer is hidden
     * because its app is installed.
     */
    public ArrayList offerFilterList = new ArrayList();
    public AppWallDatabase offerStore;
    /**
     * When true, the next tagNewOffers pass that finds new download credits posts one message.
     * Every tagging pass resets it to false.
     */
    public boolean shouldNotifyNewOffers;
    /**
     * True while the wall shows a server-ranked list, either from the cache file or from a fresh
     * answer. While it is true, submitMergedOfferListToServer neither builds nor shows the locally
     * merged list.
     */
    public boolean usingCachedOffers = false;
    /**
     * Set after the first showCachedOfferList pass, so the cache file is read at most once per
     * instance.
     */
    public boolean cachedOfferListLoaded = false;
    /**
     * True while the wall shows entries read from the cache file. A fresh server answer sets it
     * back to false.
     */
    public boolean useCachedOfferList = false;
    /**
     * Provider callbacks put OfferBatch objects here. The background refresh task takes exactly
     * totalOfferProviderCount batches per refresh.
     */
    public BlockingQueue responseQueue = new LinkedBlockingDeque();
    /**
     * Number of providers asked in the current refresh. generateOfferList resets it to 0 and
     * requestOffers adds one per provider.
     */
    public int totalOfferProviderCount = 0;
    /**
     * Placement code passed to providers, click reports and clicked offers. setPlacement changes
     * it.
     */
    public int appWallPlacement = 26;
    /**
     * Created on the first call to getAdmobProvider and shared by every instance.
     */
    public static NativeDownloadOfferProvider admobProvider;
    public static NativeDownloadOfferProvider facebookProvider;
    /**
     * Raised before each upload and again on timeout. An answer whose cookie differs from the
     * current value belongs to an earlier request and is ignored.
     */
    public int requestCookie;
    /**
     * Single worker thread that runs refresh work and server-answer processing in the order they
     * are posted.
     */
    public DTBackgroundThread backgroundThread;
    /**
     * Holds app id configs set by submitSuperOffers. getIdentityKey reads identity keys from it.
     */
    public AppIDConfigManager superOfferManager;
    public BroadcastReceiver backgroundReceiver;

    /**
     * Replaces the stored app id configs in one go, so a provider type missing from the new list
     * no longer has an identity key in getIdentityKey.
     */
    public void submitSuperOffers(ArrayList superOfferList) {
        superOfferManager.replaceAppIdConfigs(superOfferList);
    }

    /**
     * Holds the single instance. The JVM creates it when the holder class is first initialised,
     * which happens on the first getInstance call, so the constructor's side effects run at that
     * point.
     */
    public abstract static class SingletonHolder
    {
        public static final AppWall instance = new AppWall();

        public static AppWall getInstance() {
            return instance;
        }
    }

    // Sorts offers by reward, highest first.
    public Comparator rewardDescComparator = new Comparator<DTSuperOfferWallObject>() {
        @Override
        public int compare(DTSuperOfferWallObject lhs, DTSuperOfferWallObject rhs) {
            // getReward returns a string. Arguments are passed right-to-left to give descending
            // order, so rewards "5", "12" and "8" sort as 12, 8, 5. A reward that does not parse
            // throws NumberFormatException and ends the sort.
            return Float.compare(Float.valueOf(rhs.getReward()), Float.valueOf(lhs.getReward()));
        }
    };

    /**
     * Runs once through SingletonHolder. It starts the background thread that all refresh and
     * answer work is posted to, registers a receiver for the app entering the background, and
     * opens offerStore, which starts loading stored offers.
     */
    public AppWall()
    {
        DtUtil.checkAndGetUserAgent();
        superOfferManager = new AppIDConfigManager();
        // Started before any work is posted to it. generateOfferList and onGetAdOfferWallResponse
        // post to this thread without checking it.
        backgroundThread = new DTBackgroundThread("AppWallBackgroundThread");
        backgroundThread.start();
        backgroundReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {}
        };
        AdConfig.getInstance().setAppWallProviders(AdConfig.getInstance().getAppWallProviders());
        // Registered on the application context and never unregistered in this class, which fits
        // an instance that lives as long as the process.
        DTApplication.getInstance().registerReceiver(backgroundReceiver, new IntentFilter(BroadcastAction.APP_ENTER_BACKGROUND));
        initOfferStore();
    }

    /**
     * Builds the Admob wrapper lazily, initialising the loader with the application first. The 34
     * passed here is also the value that getDownloadNativeAdInfo and the support checks use to
     * reach this provider.
     */
    public static NativeDownloadOfferProvider getAdmobProvider() {
        if (admobProvider == null) {
            AdmobNativeDownloadAdLoader.getInstance().init(DTApplication.getInstance());
            admobProvider = new NativeDownloadOfferProvider(AdmobNativeDownloadAdLoader.getInstance(), 3, 34);
        }
        return admobProvider;
    }

    /**
     * Builds the Facebook wrapper lazily in the same way. setLoadMode returns the loader so it can
     * be wrapped directly, and 39 matches the value used for this provider elsewhere.
     */
    public static NativeDownloadOfferProvider getFacebookProvider() {
        if (facebookProvider == null) {
            FacebookNativeDownloadAdLoader.getInstance().init(DTApplication.getInstance());
            facebookProvider = new NativeDownloadOfferProvider(FacebookNativeDownloadAdLoader.getInstance().setLoadMode(1), 6, 39);
        }
        return facebookProvider;
    }

    public static void logOffer(String logTag, String content) {
        TZLog.d(logTag, content);
    }

    /**
     * Filters one provider's batch before it enters mergedOfferMap, returning the offers that
     * survive. The first check that hits drops the offer: a survey or sweep offer of type 2, the
     * same name and type earlier in this batch, a stale or cross-provider click, an alias match,
     * or a name or md5 match already merged. The alias and merge checks also record repeats as a
     * side effect, so an offer dropped here may still reach the server through repeatOfferList or
     * the map.
     */
    public final ArrayList mergeOffers(ArrayList offers)
    {
        TZLog.i(logTag, "Begin mergeOffers offer list size = " + offers.size());
        ArrayList addOfferList = new ArrayList();
        Iterator iterator = offers.iterator();
        while (iterator.hasNext())
        {
            DTSuperOfferWallObject dtOfferItem = (DTSuperOfferWallObject)iterator.next();
            logOffer(logTag, "mergeOffers offer name = " + dtOfferItem.getName()
                    + " reward = " + dtOfferItem.getReward()
                    + " offerType = " + dtOfferItem.getOffertype());
            // The empty catch below swallows any exception from these checks, for example a null
            // name in checkNameInMergeList. The current offer is dropped without a log line.
            try
            {
                // Only type 2 offers are screened for survey or sweep wording in their name or
                // detail.
                if ((dtOfferItem.getOffertype() == 2)
                        && (isSurveyOffer(dtOfferItem.getName(), dtOfferItem.getDetail()))) {
                    logOffer(logTag, "mergeOffers not use this offer detail=" + dtOfferItem.getDetail());
                    continue;
                }
                // When this returns true, the entry kept in addOfferList may already have been
                // overwritten with this offer's fields if this offer pays more.
                if (checkAddedBySelf(addOfferList, dtOfferItem)) {
                    logOffer(logTag, "mergeOffers IsAddedBySelf offerName");
                    continue;
                }
                // A false result means the offer is dropped. A true result can still have updated
                // the stored clicked copy of this offer.
                if (!checkClickedOffers(dtOfferItem)) {
                    logOffer(logTag, "mergeOffers the offer is clicked need not add");
                    continue;
                }
                // A hit here has already placed the offer in mergedOfferMap or repeatOfferList, so
                // it is left out of the return value to avoid adding it twice.
                if (processDuplicatedOffer(duplicatedOfferList, dtOfferItem)) {
                    logOffer(logTag, "mergeOffers found in duplicated offer list continue");
                    continue;
                }
                // Runs last, so alias groups take priority over prefix matching of names.
                if (checkNameInMergeList(dtOfferItem)) {
                    logOffer(logTag, "mergeOffers found duplicated offer in the mergedOfferList");
                    continue;
                }
                addOfferList.add(dtOfferItem);
                logOffer(logTag, "Add mergeOffers");
            }
            catch (Exception e)
            {
            }
        }
        return addOfferList;
    }

    /**
     * Compares the offer with each merged offer of the same type from a different provider and
     * stops at the first match. There are three cases. If the merged name begins the new name, the
     * new offer joins repeatOfferList. If the new name begins the merged name, the new offer takes
     * the map slot. Otherwise only equal md5 names count. Example: merged "Candy" from provider A
     * and new "Candy Saga" from B match because "candy saga" starts with "candy", so B's offer
     * takes A's md5 and becomes a repeat.
     */
    public final boolean checkNameInMergeList(DTSuperOfferWallObject opPackage)
    {
        boolean found = false;
        for (Iterator iterator = mergedOfferMap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            DTSuperOfferWallObject mergedOffer = (DTSuperOfferWallObject) entry.getValue();
            TZLog.d(logTag, "checkNameContainInMergelist offer in Mergelist name = "
                    + mergedOffer.getName() + " offerType = " + mergedOffer.getOffertype()
                    + " dtOfferItem name = " + opPackage.getName() + " offerType = " + opPackage.getOffertype());
            // Both names are lowercased with Locale.US and trimmed, so case and outer spaces do
            // not affect the prefix tests.
            String checkedName = opPackage.getName().toLowerCase(Locale.US).trim();
            String mergedName = mergedOffer.getName().toLowerCase(Locale.US).trim();
            // The length condition sends equal-length names into this first branch. The second
            // branch is therefore reached only when the merged name is strictly longer.
            if ((checkedName.length() >= mergedName.length()) && (org.apache.commons.lang.StringUtils.indexOfIgnoreCase(checkedName, mergedName) == 0)
                    && (opPackage.getOffertype() == mergedOffer.getOffertype())
                    && (opPackage.getAdProviderType() != mergedOffer.getAdProviderType())) {
                logOffer(logTag, "checkNameContainInMergelist offerName = "
                        + mergedOffer.getName() + " checkedOfferName = " + opPackage.getName());
                // Sharing the md5 lets submitMergedOfferListToServer group both copies under one
                // key.
                opPackage.setMd5Name(mergedOffer.getMd5Name());
                opPackage.setRepeatOffer(true);
                mergedOffer.setRepeatOffer(true);
                if (!isRepeatOfferInList(opPackage)) {
                    repeatOfferList.add(opPackage);
                }
                found = true;
            } else if ((org.apache.commons.lang.StringUtils.indexOfIgnoreCase(mergedName, checkedName) == 0)
                    && (opPackage.getOffertype() == mergedOffer.getOffertype())
                    && (opPackage.getAdProviderType() != mergedOffer.getAdProviderType())) {
                logOffer(logTag, "checkNameContainInMergelist offerName = " + mergedOffer.getName() + " checkedOfferName = " + opPackage.getName());
                // The map slot switches to the new, shorter-named offer, which passes its md5 to
                // the old one so both still group together.
                mergedOffer.setMd5Name(opPackage.getMd5Name());
                opPackage.setRepeatOffer(true);
                mergedOffer.setRepeatOffer(true);
                if (!isRepeatOfferInList(mergedOffer)) {
                    repeatOfferList.add(mergedOffer);
                }
                // The map is changed during iteration, but the break on found follows at once, so
                // the iterator is never advanced after the change.
                mergedOfferMap.remove(entry.getKey());
                mergedOfferMap.put(opPackage.getMd5Name(), opPackage);
                found = true;
            } else if (opPackage.getMd5Name().equals(mergedOffer.getMd5Name())
                    && (opPackage.getOffertype() == mergedOffer.getOffertype())
                    && (opPackage.getAdProviderType() != mergedOffer.getAdProviderType())) {
                logOffer(logTag, "checkNameContainInMergelist offerName = " + mergedOffer.getName() + " checkedOfferName = " + opPackage.getName() + " md5 is same");
                opPackage.setRepeatOffer(true);
                mergedOffer.setRepeatOffer(true);
                if (!isRepeatOfferInList(opPackage)) {
                    repeatOfferList.add(opPackage);
                }
                found = true;
            }
            // Only the first matching merged offer is acted on. Other merged offers that would
            // also match keep their state.
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * Searches each alias group for the offer's name, ignoring case. On a hit the offer's md5
     * becomes that of the group's normalized base name and it is marked a repeat. If nothing in
     * mergedOfferMap has that md5 yet, the offer fills the map slot; otherwise the existing entry
     * is flagged as a repeat and the offer goes to repeatOfferList. Returns true on any hit and
     * false for a null list or offer.
     */
    public boolean processDuplicatedOffer(ArrayList duplicatedOfferWallObjectList, DTSuperOfferWallObject offer)
    {
        if ((duplicatedOfferWallObjectList == null) || (offer == null)) {
            return false;
        }

        Iterator iterator = duplicatedOfferWallObjectList.iterator();

        while (iterator.hasNext()) {
            // An empty group makes get(0) throw. Because this runs inside mergeOffers' try block,
            // that drops the current offer.
            ArrayList duplicatedOfferWallObjectOffers = (ArrayList)iterator.next();

            // The first entry is the base name, the rest are its duplicates.
            String baseName = (String)duplicatedOfferWallObjectOffers.get(0);
            int offerCount = duplicatedOfferWallObjectOffers.size();

            // The loop starts at index 1, so an offer named exactly like the base name does not
            // match here and goes on to the name checks in checkNameInMergeList.
            for (int index = 1; index < offerCount; index++) {
                String alias = (String)duplicatedOfferWallObjectOffers.get(index);
                if (offer.getName().equalsIgnoreCase(alias)) {
                    logOffer(logTag, "processOfferItemByDuplicatedOfferList found in duplicated list offerName = " + offer.getName() + " offerBaseName = " + baseName);

                    // Every alias of one group gets the same md5, so copies from different
                    // providers group together on upload even when their names differ.
                    String md5Name = SuperOfferwallUtils.computeMd5(SuperOfferwallUtils.normalizeOfferName(baseName));
                    offer.setMd5Name(md5Name);
                    offer.setRepeatOffer(true);
                    DTSuperOfferWallObject repeatOffer = (DTSuperOfferWallObject)mergedOfferMap.get(offer.getMd5Name());
                    if (repeatOffer == null) {
                        logOffer(logTag, "processOfferItemByDuplicatedOfferList Add offer object into merged offerList offerName = " + offer.getName());
                        // mergeOffers leaves this offer out of its result, so this put is the only
                        // way it enters the map.
                        putMergedOffer(offer);
                    }
                    else {
                        // A slot already filled for this base name may have come in without the
                        // repeat flag, for example through a plain merge. The flag is set here so
                        // the upload looks for its copies in repeatOfferList.
                        if (!repeatOffer.isRepeatOffer()) {
                            TZLog.e(logTag, "processOfferItemByDuplicatedOfferList offerInMap name = " + repeatOffer.getName() + " isRepeat is false");
                            repeatOffer.setRepeatOffer(true);
                        }
                        if (!isRepeatOfferInList(offer)) {
                            logOffer(logTag, "Add offer into repeat offerlist offerName = " + offer.getName());
                            repeatOfferList.add(offer);
                        }
                    }

                    TZLog.i(logTag, "End processOfferItemByDuplicatedOfferList");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Serializes two copies of one offer as a single JSON entry through
     * SuperOfferwallOfferListJson. If serialization returns null the failure is logged and neither
     * copy is sent.
     */
    public final void putJsonArrayObject(JSONArray jsonArray, DTSuperOfferWallObject offer1, DTSuperOfferWallObject offer2) {

        JSONObject jsonRep = new SuperOfferwallOfferListJson(offer1, offer2).toJsonObject();
        if (jsonRep != null) {
            jsonArray.put(jsonRep);
            TZLog.d(logTag, "putJsonArrayObject jsonRep = " + jsonRep.toString());
        } else {
            TZLog.e(logTag, "putJsonArrayObject error jsonObj is null");
        }
    }

    /**
     * Keyed by md5 name, so another offer with the same md5 replaces this one.
     */
    public final void putMergedOffer(DTSuperOfferWallObject offer) {
        String key = offer.getMd5Name();
        mergedOfferMap.put(key, offer);
    }

    /**
     * Two offers count as the same repeat when md5 name and provider are equal and the rewards
     * differ by less than 0.1. For example, "10" and "10.05" match, while "10" and "10.2" do not.
     * A reward that fails to parse skips only that entry.
     */
    public boolean isRepeatOfferInList(DTSuperOfferWallObject offer) {
        boolean ret = false;
        Iterator iterator = repeatOfferList.iterator();
        while (iterator.hasNext()) {
            DTSuperOfferWallObject tempOffer = (DTSuperOfferWallObject)iterator.next();

            try {
                if (offer.getMd5Name().equals(tempOffer.getMd5Name()) &&
                        offer.getAdProviderType() == tempOffer.getAdProviderType() &&
                        Math.abs(Float.valueOf(offer.getReward()) - Float.valueOf(tempOffer.getReward())) < 0.1) {
                    ret = true;
                    break;
                }
            }
            catch (Exception e)
            {
            }
        }

        return ret;
    }

    /**
     * A later offer with the same provider and id replaces this one in the map.
     */
    public final void putOfferByKey(DTSuperOfferWallObject offer) {
        String key = buildOfferKey(offer.getAdProviderType(), offer.getOfferId());
        offerByKeyMap.put(key, offer);
    }

    /**
     * Serializes a single offer for the upload. A null result is logged and the offer is left out
     * of the array.
     */
    public final void putJsonObject(JSONArray jsonArray, DTSuperOfferWallObject offer) {
        JSONObject jsonRep = new SuperOfferwallOfferJson(offer).toJsonObject();
        if (jsonRep != null) {
            jsonArray.put(jsonRep);
            TZLog.d(logTag, "putJsonobject jsonRep = " + jsonRep.toString());
        } else {
            TZLog.e(logTag, "putJsonobject error jsonObj is null");
        }
    }

    /**
     * Stamps the offer with the current placement before the click is handled. Any exception
     * during the click is logged with its stack trace and otherwise ignored.
     */
    public void handleAppWallClickedApp(Activity activity, DTSuperOfferWallObject offer) {
        try {
            TZLog.i("AppWallActivity", "handleAppWallClickedApp pAppData=" + offer.toString());
            offer.setFromPlacement(appWallPlacement);
            AppWall.getInstance().handleUserClickedOffer(activity, offer);

        } catch (Exception e) {
            TZLog.e(logTag, org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Fills the fields shared by every ad-server command here: account id, device ids, model,
     * advertising id, report content, country, language, OS version and user agent. Callers run it
     * before sending, and it sets adServerType to 1 again.
     */
    public static void fillCommonCmd(AdServerRequestCommonCmd adServerRequestCommonCmd) {
        adServerRequestCommonCmd.sid =  AdManager.getAdUserId();
        adServerRequestCommonCmd.appId = "DT";
        TZLog.d("AppWall", "Violation Terms, Settings.Secure");
        adServerRequestCommonCmd.androidId = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), "android_id");
        adServerRequestCommonCmd.deviceId = TelephonyUtil.getDeviceId();
        adServerRequestCommonCmd.deviceModel = android.os.Build.MODEL;
        // When no advertising id info is returned, gaid and gaidEnabled keep their defaults.
        AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
        if (adInfo != null) {
            adServerRequestCommonCmd.gaid = adInfo.getId();
            // gaidEnabled is the inverse of the limit-ad-tracking flag, so it is true when
            // tracking is allowed.
            adServerRequestCommonCmd.gaidEnabled = !adInfo.isLimitAdTrackingEnabled();
        }
        adServerRequestCommonCmd.ip = DtAppInfo.getInstance().getAdReportContent();
        final int countryCode = DtUtil.getADCountryCode();
        // Both country fields come from the same getADCountryCode number: one holds it converted
        // to an ISO code and the other holds the plain number as a string.
        adServerRequestCommonCmd.isoCountryCode = ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(countryCode));
        adServerRequestCommonCmd.countryCode = String.valueOf(countryCode);
        adServerRequestCommonCmd.locale = DTSystemContext.getISOLanguageCode();
        adServerRequestCommonCmd.osVersion = android.os.Build.VERSION.RELEASE;
        adServerRequestCommonCmd.userAgent = DtAppInfo.getInstance().getSearchAdIdValue();
        adServerRequestCommonCmd.adServerType = 1;

    }

    /**
     * True for exactly four placement codes. 34 and 39 are also the values passed when the Admob
     * and Facebook wrappers are built.
     */
    public static boolean isNativePlacement(int placement) {
        return placement == 22 || placement == 34 || placement == 112 || placement == 39;
    }

    /**
     * Tells the ad server to get ready for an offer wall upload. It is sent from the refresh task
     * before the provider batches are awaited, so the notice goes out before the merged list is
     * submitted.
     */
    public final void notifyAdServerPrepareSuperOfferwall() {
        // Any call within 2000 ms of the last sent notice returns without sending.
        if (System.currentTimeMillis() - lastNotifyTime < 2000L) {
            TZLog.i(logTag, "notifyAdServerPrepareSuperOfferwall, last request less than 5 seconds, return.");
            return;
        }
        TZLog.i("Performance", "notifyAdServerPrepareSuperOfferwall");
        DTNotifyAdserverPrepareOfferwallCmd cmd = new DTNotifyAdserverPrepareOfferwallCmd();
        cmd.setCommandTag(1);
        cmd.adServerType = 1;
        fillCommonCmd(cmd);
        cmd.adprovider_ids = "18";
        try {
            cmd.json = new JSONObject().put("vpnConnected", VPNChecker.getInsance().getVpnConnectedCode()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set only after a command is built and about to be sent, so a throttled call does not
        // extend the window. If the JSON step fails, the command still goes out with no json field
        // set.
        lastNotifyTime = System.currentTimeMillis();
        TpClient.getInstance().notifyAdServerPrepareOfferwall(cmd);
    }

    /**
     * Returns true when no refresh has happened yet or the shown list is empty. Otherwise it
     * returns true only when whole elapsed seconds exceed refreshIntervalSeconds.
     */
    public final boolean needRefreshOfferWall() {
        TZLog.i(logTag, "needRefreshOfferWall mLastRefreshSuperOfferWallTime = " + lastRefreshTime);
        if (lastRefreshTime == 0) {
            return true;
        }

        if (superOfferList.size() == 0) {
            TZLog.i(logTag, " super offerwall list size = 0 need refresh the offer list");
            return true;
        }

        long elapsed = System.currentTimeMillis() - lastRefreshTime;
        // Integer division truncates. With the default 60, an elapsed time of 60.9 s gives 60,
        // which is not above 60, so there is no refresh; 61 s does refresh.
        long elapsedTime = elapsed / 1000L;
        boolean needRefresh = elapsedTime > refreshIntervalSeconds;
        TZLog.i(logTag, "prepareSuperofferwallList ellpased time since last refresh " +
                elapsedTime + " seconds;needRefresh:" + needRefresh);
        return needRefresh;
    }

    /**
     * Started on the main thread after each upload. If no answer with a matching cookie arrives
     * within 15000 ms, it resets lastRefreshTime and isRefreshing and bumps requestCookie.
     */
    public final void startSubmitTimer() {
        destroySubmitTimer();
        long interval = 15000L;
        submitTimer = new DTTimer(interval,
                false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.w(logTag, "Submit merged offer list to server time out");
                TZLog.i("Performance", "GetADOW timeout  ");
                // Zeroing lastRefreshTime makes the next prepareOfferWall2 refresh again instead
                // of waiting out the interval.
                AppWall.this.lastRefreshTime = 0;
                AppWall.this.isRefreshing = false;
                // Bumping the cookie makes onGetAdOfferWallResponse ignore a late answer to the
                // timed-out upload.
                AppWall.this.requestCookie++;
            }
        });
        submitTimer.startTimer();
    }

    public DTBackgroundThread getBackgroundThread() {
        return backgroundThread;
    }

    /**
     * Does nothing when no timer exists. Otherwise it stops the timer and clears the field, so a
     * later startSubmitTimer begins fresh.
     */
    public final void destroySubmitTimer() {
        if (submitTimer != null) {
            TZLog.i(logTag, "destroySubmitMergedOfferListTimer timer = " + submitTimer);
            submitTimer.stopTimer();
            submitTimer = null;
        }
    }

    public static AppWall getInstance() {
        return SingletonHolder.getInstance();
    }

    public void onNotifyPrepareResponse(DTNotifyAdServerPrepareOfferwallResponse response) {
    }

    /**
     * Accepts only the answer whose cookie equals requestCookie and processes it on
     * backgroundThread, not on the caller's thread.
     */
    public void onGetAdOfferWallResponse(final DTGetAdOfferwallResponse response) {
        TZLog.i(logTag, "onGetAdOfferWallResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason() + " cookie = " + response.getCommandCookie());
        // An answer that arrives after a timeout or a newer upload carries an older cookie and is
        // dropped here.
        if (response.getCommandCookie() != requestCookie) {
            TZLog.e(logTag, "onGetAdOfferWallResponse the response is timeout and then returned by server");
            return;
        }
        // The timer is stopped before processing, so slow handling on the background thread cannot
        // trigger a timeout for an answer that has already arrived.
        destroySubmitTimer();

        // Handling is posted to the same thread that builds uploads, so an answer never overlaps
        // building the next merged list.
        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                handleGetAdOfferwallResponse(response);
            }
        });
    }


    /**
     * Returns at once when the undetermined list is empty or the user is not logged in. Otherwise
     * it only refreshes undeterminedOfferSnapshot.
     */
    public void checkUndeterminedCompleteOfferList()
    {
        TZLog.i(logTag, "Begin checkUndeterminedCompleteOfferList undeterminedOfferSize = " + undeterminedOfferList.size());
        if (undeterminedOfferList.size() == 0) {
            return;
        }

        if(!AppConnectionManager.getInstance().isLoggedIn())
        {
            TZLog.i(logTag, "checkUndeterminedCompleteOfferList app is not logined");
            return;
        }
        copyUndeterminedOffers();
    }

    /**
     * The parameter shadows the field: the argument holds the offers to remove, and
     * this.clickedOfferList is the list they are removed from. For each argument entry, only the
     * first isEqualTo match is removed.
     */
    public void removeFromClickedOfferList(ArrayList clickedOfferList)
    {
        logOffer(logTag, "removeFromClickedOfferList before remove size = " + this.clickedOfferList.size());
        Iterator completedIterator = clickedOfferList.iterator();

        while (completedIterator.hasNext()) {
            DTSuperOfferWallObject completedOffer = (DTSuperOfferWallObject)completedIterator.next();
            // The lock is taken per entry, not for the whole loop, so other threads can change the
            // list between removals.
            synchronized (this.clickedOfferList) {
                DTSuperOfferWallObject foundOffer = null;
                Iterator clickedIterator = this.clickedOfferList.iterator();

                while (clickedIterator.hasNext()) {
                    DTSuperOfferWallObject clickedOffer = (DTSuperOfferWallObject)clickedIterator.next();
                    if (!clickedOffer.isEqualTo(completedOffer))
                        continue;
                    TZLog.i(logTag, "found the clicked offer offerType = " +
                            clickedOffer.getOffertype() + " offerName=" + clickedOffer.getName());
                    foundOffer = clickedOffer;
                    break;
                }
                if (foundOffer != null) {
                    this.clickedOfferList.remove(foundOffer);
                }
            }
        }
        logOffer(logTag, "removeFromClickedOfferList after remove size = " + this.clickedOfferList.size());
    }

    /**
     * For each completed offer, removes at most the first isEqualTo match from the shown list. An
     * offer not found there is skipped.
     */
    public final void removeFromSuperOfferList(ArrayList completedOfferList)
    {
        TZLog.i(logTag, "removeFromSuperOfferwallOfferList  completeOfferList = " + SuperOfferwallUtils.describeOffers(completedOfferList));
        Iterator it = completedOfferList.iterator();

        while (it.hasNext()) {
            DTSuperOfferWallObject completedOffer = (DTSuperOfferWallObject)it.next();
            DTSuperOfferWallObject foundOffer = null;
            Iterator offerIterator = superOfferList.iterator();

            while (offerIterator.hasNext()) {
                DTSuperOfferWallObject tempOffer = (DTSuperOfferWallObject)offerIterator.next();
                if (tempOffer.isEqualTo(completedOffer)) {
                    TZLog.i(logTag, "found the offer offerType = " + tempOffer.getOffertype() + " offerName=" + tempOffer.getName());
                    foundOffer = tempOffer;
                    break;
                }
            }
            if (foundOffer != null)
                superOfferList.remove(foundOffer);
        }

        logOffer(logTag, "removeFromSuperOfferwallOfferList after remove size = " + superOfferList.size());
    }

    /**
     * Drops every provider's cached offers and then forces a refresh. If a refresh is already
     * running, generateOfferList returns at once, but lastRefreshTime stays zero so the next
     * prepare still refreshes.
     */
    public void handleNetworkChanged() {
        TZLog.i(logTag, "Appwall network has changed");
        clearProviderCaches();
        forceRefreshOfferWall();
    }

    /**
     * Replaces all alias groups. Groups added earlier do not survive this call.
     */
    public void setDuplicatedOffers(ArrayList offerList) {
        duplicatedOfferList.clear();
        duplicatedOfferList.addAll(offerList);
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addUndeterminedOffers(ArrayList completedOffers) {
        undeterminedOfferList.addAll(completedOffers);
    }

    /**
     * Appends under the list's lock and does not check for duplicates.
     */
    public void addClickedOffers(ArrayList clickedOffers) {
        synchronized (clickedOfferList) {
            clickedOfferList.addAll(clickedOffers);
        }
    }

    public void addCompletedOffers(ArrayList completedOffers) {
        synchronized (completedOfferList) {
            completedOfferList.addAll(completedOffers);
        }
    }

    /**
     * A null argument leaves the previous contents in place; otherwise the contents are replaced.
     */
    public void setLastCompletedOffers(List completedOffers) {
        if (completedOffers != null) {
            lastCompletedOffers.clear();
            lastCompletedOffers.addAll(completedOffers);
        }
    }

    public void addNewOfferTags(HashMap newOfferTags) {
        newOfferTagMap.putAll(newOfferTags);
    }

    public void addOfferFilters(ArrayList offerFilters) {
        synchronized (offerFilterList) {
            offerFilterList.addAll(offerFilters);
        }
    }

    /**
     * Returns the live list, not a copy. It changes whenever the wall is replaced on the main
     * thread.
     */
    public ArrayList getSuperOffers() {
        return superOfferList;
    }

    public ArrayList getClickedOfferList() {
        return clickedOfferList;
    }

    /**
     * The notice is matched at once only when offerStore reports load state 2. At any other state
     * it is queued for handleLoadDataCompleted, and at state 0 the background load is started as
     * well.
     */
    public void handleOfferCompleteNotification(CompleteOfferData completeOfferData) {
        TZLog.i(logTag, "handleOfferCompleteNotificaiton loadDataState = " + offerStore.getLoadState());
        if (offerStore.getLoadState() != 2) {
            if (offerStore.getLoadState() == 0) {
                offerStore.loadDataFromDbInBackground();
            }
            pendingCompleteOffers.add(completeOfferData);
        } else {
            handleOfferCompletedNotify(completeOfferData.getBc(), completeOfferData.getAdType(), completeOfferData.getCompleteTime(), completeOfferData.getOfferName(), completeOfferData.getOfferId());
        }
    }

    /**
     * Sends the names in one command exactly as given. queryOfferPackageNames has already
     * normalized them.
     */
    public void requestOfferPackageNames(ArrayList offerNames) {
        logOffer(logTag, "getOfferPackageName " + Arrays.toString(offerNames.toArray()));
        DTGetOfferPackageNameCmd cmd = new DTGetOfferPackageNameCmd();
        cmd.mOfferNameList = offerNames;
        TpClient.getInstance().getOfferPackageName(cmd);
    }

    /**
     * Collects the merged offers that have no filter entry yet and asks for their package names in
     * one command. Nothing is sent when every offer already has an entry.
     */
    public final void queryOfferPackageNames(List offerList) {
        ArrayList unknownOffers = new ArrayList();
        Iterator offerIterator = offerList.iterator();
        while (offerIterator.hasNext()) {
            DTSuperOfferWallObject offer = (DTSuperOfferWallObject)offerIterator.next();
            String offerName = offer.getName();
            DTOfferFilterData theFilterData = findOfferFilter(offerName);
            if (theFilterData == null) {
                logOffer(logTag, "preparing to query offer: " + offerName);
                unknownOffers.add(SuperOfferwallUtils.normalizeOfferName(offerName));
            }
        }
        int unknownOfferCount = unknownOffers.size();
        if (unknownOfferCount > 0)
            requestOfferPackageNames(unknownOffers);
    }

    /**
     * Returns a new list, leaving the input untouched. An offer is dropped only when its filter
     * entry lists at least one installed package; offers without a filter entry are kept.
     */
    public final ArrayList filterInstalledOffers(ArrayList offerList) {
        ArrayList superOffers = new ArrayList();
        Iterator offerIterator = offerList.iterator();
        outerLoop:
        while (offerIterator.hasNext()) {
            DTSuperOfferWallObject offer = (DTSuperOfferWallObject)offerIterator.next();
            // Reborned offers are kept even when their app is installed.
            if (offer.reborned()) {
                superOffers.add(offer);
                continue;
            }
            DTOfferFilterData theFilterData = findOfferFilter(offer.getName());
            if (theFilterData != null)
            {
                Iterator packageIterator = theFilterData.mPackageNameList.iterator();
                while (packageIterator.hasNext()) {
                    String pkg = (String)packageIterator.next();
                    if (DtUtil.isPackageInstalled(pkg, DTApplication.getInstance().getApplicationContext())) {
                        logOffer(logTag, "ignore this offer, name=" + theFilterData.mOfferName + ", pkg=" + pkg);
                        continue outerLoop;
                    }
                }
            }
            superOffers.add(offer);
        }
        return superOffers;
    }

    /**
     * Returns the first filter whose normalized name and the lookup name form a prefix pair in
     * either direction, ignoring case. The lookup name is not normalized here. A null or empty
     * name returns null.
     */
    public final DTOfferFilterData findOfferFilter(String offerName) {
        if(offerName==null || offerName.length() == 0) {
            return null;
        }
        synchronized (offerFilterList) {
            Iterator iterator = offerFilterList.iterator();
            while (iterator.hasNext()) {
                DTOfferFilterData offerFilterData = (DTOfferFilterData) iterator.next();
                String filterOfferName = SuperOfferwallUtils.normalizeOfferName(offerFilterData.mOfferName);
                // Example: lookup "Candy Saga" and a normalized filter name "candy" match, because
                // the filter name starts the lookup name. The reverse pairing also matches, so the
                // order of the filter list decides which entry wins.
                if (org.apache.commons.lang.StringUtils.indexOfIgnoreCase(offerName, filterOfferName) == 0 || org.apache.commons.lang.StringUtils.indexOfIgnoreCase(filterOfferName, offerName) == 0) {
                    logOffer(logTag, "offer matched for filter: " + offerName + " / " + offerFilterData.mOfferName);
                    return offerFilterData;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the snapshot's contents with the current undetermined list.
     */
    public final void copyUndeterminedOffers() {
        undeterminedOfferSnapshot.clear();
        undeterminedOfferSnapshot.addAll(undeterminedOfferList);
    }

    // Returns true if an offer with the same name and type is already in the list; the listed one takes the higher reward.
    public final boolean checkAddedBySelf(ArrayList offerList, DTSuperOfferWallObject opPackage) {
        boolean ret = false;
        try {

            Iterator iterator = offerList.iterator();

            while (iterator.hasNext()) {
                DTSuperOfferWallObject listedOffer = (DTSuperOfferWallObject) iterator.next();
                if (listedOffer.getName().equalsIgnoreCase(opPackage.getName()) &&
                        (listedOffer.getOffertype() == opPackage.getOffertype())) {

                    logOffer(logTag, "checkAddedByself found the same offer in the offerList offerName = " + opPackage.getName() + " adType = " + opPackage.getAdProviderType() + " offer1Reward = " + opPackage.getReward() + " offer2Reward = " + listedOffer.getReward());
                    // Example: listed reward "5" and new reward "8" compare as 5 < 8, so assign
                    // copies the new offer's fields into the listed entry. A reward that fails to
                    // parse throws into the catch before ret is set, so the method returns false
                    // and the duplicate is kept.
                    float reward1 = Float.parseFloat(listedOffer.getReward());
                    float reward2 = Float.parseFloat(opPackage.getReward());
                    if (Float.compare(reward1, reward2) < 0) {
                        listedOffer.assign(opPackage);
                    }
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns false, meaning the offer is dropped, when a clicked offer with the same md5 and type
     * was clicked over 30 days ago or came from a different provider. A clicked offer from the
     * same provider with the same exact name and type is refreshed in place and the method still
     * returns true. Clicked entries are checked in list order, so a refresh from an earlier entry
     * can happen before a later one returns false.
     */
    public final boolean checkClickedOffers(DTSuperOfferWallObject opPackage) {
        synchronized (clickedOfferList) {
            Iterator iterator = clickedOfferList.iterator();
            while (iterator.hasNext()) {
                DTSuperOfferWallObject superOfferWallObject = (DTSuperOfferWallObject) iterator.next();
                // 30 days is 2,592,000,000 ms. Writing the constant with L suffixes computes it in
                // long, which avoids the int overflow that plain int literals would cause above
                // about 2.1 billion.
                if (((superOfferWallObject.getMd5Name().equals(opPackage.getMd5Name())) && superOfferWallObject.getOffertype() == opPackage.getOffertype()) && (superOfferWallObject.getClickedTime() > 0) && ((System.currentTimeMillis() - superOfferWallObject.getClickedTime()) > 30L * 24L * 60L * 60L * 1000L)) {
                    logOffer(logTag, "checkClickedOffers : this offer last clickedTime is too long offerName = " + superOfferWallObject.getName());
                    return false;
                }

                // Equal md5 and type from another provider means the user already clicked this
                // offer elsewhere, so only the clicked copy is kept.
                if (superOfferWallObject.getMd5Name().equals(opPackage.getMd5Name()) && superOfferWallObject.getOffertype() == opPackage.getOffertype() && superOfferWallObject.getAdProviderType() != opPackage.getAdProviderType()) {
                    logOffer(logTag, String.format("checkClickedOffers same offer that from other ad provider in clicked offer list. adType:%d is not this adType:%d, but is the same offer", superOfferWallObject.getAdProviderType(), opPackage.getAdProviderType()));
                    return false;
                }

                // Here the name is compared exactly and case-sensitively, unlike the md5 tests
                // above.
                if (superOfferWallObject.getAdProviderType() == opPackage.getAdProviderType() &&
                        (superOfferWallObject.getName().equals(opPackage.getName())) &&
                        (superOfferWallObject.getOffertype() == opPackage.getOffertype())) {
                    logOffer(logTag, "checkClickedOffer same offer from same ad provider is in clikced offer list update this clicked offer offerName = " + superOfferWallObject.getName() + " clicked offer reward = " + superOfferWallObject.getReward() + " new offer reward = " + opPackage.getReward());

                    opPackage.setClickedTime(superOfferWallObject.getClickedTime());
                    String appId = superOfferWallObject.getAppId();
                    String indentifyKey = superOfferWallObject.getIdentifyKey();
                    // assign overwrites every field with the new offer's data, so the app id and
                    // identity key are saved first and restored afterwards. The click time was
                    // already copied onto the new offer.
                    superOfferWallObject.assign(opPackage);
                    superOfferWallObject.setAppId(appId);
                    superOfferWallObject.setIdentifyKey(indentifyKey);
                    offerStore.saveClickedOffer(superOfferWallObject);
                }
            }
            return true;
        }
    }

    /**
     * Commons-lang containsIgnoreCase returns false for a null string, so a missing name or detail
     * never matches.
     */
    public final boolean isSurveyOffer(String offerName, String offerDetail) {
        return org.apache.commons.lang.StringUtils.containsIgnoreCase(offerName, "Survey") ||
                org.apache.commons.lang.StringUtils.containsIgnoreCase(offerName, "Sweep") ||
                org.apache.commons.lang.StringUtils.containsIgnoreCase(offerDetail, "Survey") ||
                org.apache.commons.lang.StringUtils.containsIgnoreCase(offerDetail, "Sweep");
    }

    public final void clearOfferByKeyMap() {
        offerByKeyMap.clear();
    }

    public final DTSuperOfferWallObject findOfferByKey(int adProviderType, String offerId) {
        String key = buildOfferKey(adProviderType, offerId);
        return (DTSuperOfferWallObject)offerByKeyMap.get(key);
    }

    /**
     * Example: provider 27 and id "abc" give "27-abc". A null id gives "27-null".
     */
    public final String buildOfferKey(int adProviderType, String offerId) {
        return "" + adProviderType + "-" + offerId;
    }

    /**
     * Zeroing lastRefreshTime first means that even if generateOfferList is refused because a
     * refresh is running, the next prepareOfferWall2 still refreshes.
     */
    public void forceRefreshOfferWall() {
        lastRefreshTime = 0L;
        generateOfferList();
    }

    /**
     * Clears the provider caches, the shown list and the cache file. cachedOfferListLoaded stays
     * set, so showCachedOfferList does not look for the deleted file again.
     */
    public void clearOfferListCache() {
        TZLog.i(logTag, "clear AppWall offer list cache");
        clearProviderCaches();

        if (superOfferList != null) {
            superOfferList.clear();
        }

        // With this false, the next upload shows the locally merged list while it waits for the
        // server.
        usingCachedOffers = false;
        String zipFilePath = getCachedOfferListPath();
        if (zipFilePath != null && !zipFilePath.isEmpty()) {
            File zipFileObj = new File(zipFilePath);
            if (zipFileObj.exists()) {
                zipFileObj.delete();
            }
        }
    }

    /**
     * Goes through the getters, so the Facebook and Admob wrappers are created here if they do not
     * exist yet.
     */
    public final void clearProviderCaches() {
        getFacebookProvider().clearCachedOffers();
        getAdmobProvider().clearCachedOffers();
        PubNativeOfferProvider.getInstance().clearCachedOffers();
        AppnextOfferProvider.getInstance().clearCachedOffers();
    }

    /**
     * Refreshes the undetermined snapshot, then matches each queued completion notice in arrival
     * order, then empties the queue.
     */
    public void handleLoadDataCompleted() {
        TZLog.i(logTag, "handleLoadDataCompleted completeOfferData size = " + pendingCompleteOffers.size());
        checkUndeterminedCompleteOfferList();
        Iterator it = pendingCompleteOffers.iterator();
        while (it.hasNext()) {
            CompleteOfferData completeOfferData = (CompleteOfferData)it.next();
            handleOfferCompletedNotify(completeOfferData.getBc(), completeOfferData.getAdType(), completeOfferData.getCompleteTime(), completeOfferData.getOfferName(), completeOfferData.getOfferId());
        }
        pendingCompleteOffers.clear();
    }

    /**
     * Works out which clicked offers a completion notice refers to. Candidates are clones carrying
     * the completion time, so clickedOfferList itself is not changed here. One candidate is
     * uploaded at once; several are split by click time; none is only logged.
     */
    public final void handleOfferCompletedNotify(float rewards, int adType, long completedTime, String offerName, String offerId) {
        TZLog.i(logTag, "Begin handleOfferCompletedNotify adType = " + adType + " rewards = " + rewards + " completedTime = " + completedTime);
        ArrayList tempOfferList = new ArrayList();
        DTSuperOfferWallObject tempClickedOffer;

        synchronized (clickedOfferList) {
            Iterator it = clickedOfferList.iterator();
            while (it.hasNext()) {
                DTSuperOfferWallObject clickedOffer = (DTSuperOfferWallObject)it.next();
                if (clickedOffer != null) {
                    // An equal non-empty offer id is an exact match and ends the search
                    // immediately.
                    if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(clickedOffer.getOfferId()) && clickedOffer.getOfferId().equals(offerId)) {
                        TZLog.i(logTag, "handleOfferCompletedNotification exactly match the offer offerId = " + clickedOffer.getOfferId());
                        tempClickedOffer = clickedOffer.clone();
                        tempClickedOffer.setCompletedTime(completedTime);
                        tempOfferList.add(tempClickedOffer);
                        break;
                    }

                    // Without an id match, normalized names that contain one another, ignoring
                    // case, also end the search. Reward matches found earlier in the list stay in
                    // the candidate list.
                    if (!TextUtils.isEmpty(offerName)) {
                        String clientOfferName = SuperOfferwallUtils.normalizeOfferName(clickedOffer.getName());
                        String serverOfferName = SuperOfferwallUtils.normalizeOfferName(offerName);
                        TZLog.i(logTag, "LocalName=" + clientOfferName + " ServerName=" + serverOfferName);
                        if (org.apache.commons.lang.StringUtils.containsIgnoreCase(clientOfferName, serverOfferName) || org.apache.commons.lang.StringUtils.containsIgnoreCase(serverOfferName,
                                clientOfferName)) {
                            TZLog.i(logTag, "handleOfferCompletedNotification unexactly match the offer name = " + offerName);
                            tempClickedOffer = clickedOffer.clone();
                            tempClickedOffer.setCompletedTime(completedTime);
                            tempOfferList.add(tempClickedOffer);
                            break;
                        }
                    }

                    try {
                        float itemRewards = Float.valueOf(clickedOffer.getReward());

                        // Equal reward and provider adds a candidate but the search continues, so
                        // several clicked offers can qualify. The float compare needs an exact
                        // value: 10.0 matches "10" but not "10.01". A reward that fails to parse
                        // skips that entry.
                        if (Float.compare(rewards, itemRewards) == 0 && adType == clickedOffer.getAdProviderType()) {
                            TZLog.i(logTag, "handleOfferCompletedNotification match the offer adType = " + clickedOffer.getAdProviderType() + " reward = " + clickedOffer.getReward() + " clickedTime = " + clickedOffer.getClickedTime() + " offerName = " + clickedOffer.getName());
                            tempClickedOffer = clickedOffer.clone();
                            tempClickedOffer.setCompletedTime(completedTime);
                            tempOfferList.add(tempClickedOffer);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        }
        TZLog.i(logTag, "handleOfferCompletedNotification found completedOffer  = " + SuperOfferwallUtils.describeOffers(tempOfferList));
        // Several candidates can only come from reward matches, possibly followed by one final id
        // or name match.
        if (tempOfferList.size() > 1) {
            ArrayList qualifiedOffer = new ArrayList();
            ArrayList unqualifiedOffer = new ArrayList();
            Iterator candidateIterator = tempOfferList.iterator();
            while (candidateIterator.hasNext()) {
                DTSuperOfferWallObject superOfferWallObject = (DTSuperOfferWallObject)candidateIterator.next();
                // A candidate qualifies when it was clicked before the completion time plus two
                // hours (7,200,000 ms). Example: completion at T with clicks at T-1h and T+3h
                // gives one qualified candidate, which is uploaded directly.
                if (superOfferWallObject.getClickedTime() < completedTime + 2L * 60L * 60L * 1000L) {
                    qualifiedOffer.add(superOfferWallObject);
                } else {
                    unqualifiedOffer.add(superOfferWallObject);
                }
            }

            TZLog.i(logTag, "handleOfferCompletedNotification qualifiedOffer list " + SuperOfferwallUtils.describeOffers(qualifiedOffer));
            TZLog.i(logTag, "handleOfferCompletedNotification unqualifiedOffer list " + SuperOfferwallUtils.describeOffers(unqualifiedOffer));
            // Several qualified candidates go to the undetermined list and are saved. When none
            // qualify, all the unqualified ones take their place.
            if (qualifiedOffer.size() == 1) {
                handleCompletedOfferList(qualifiedOffer);
                return;
            }
            if (qualifiedOffer.size() > 1) {
                undeterminedOfferList.addAll(qualifiedOffer);
                offerStore.saveUndeterminedCompletedOfferList(qualifiedOffer);
            } else if (unqualifiedOffer.size() >= 1) {
                undeterminedOfferList.addAll(unqualifiedOffer);
                offerStore.saveUndeterminedCompletedOfferList(unqualifiedOffer);
            }
            copyUndeterminedOffers();
        } else if (tempOfferList.size() == 1) {
            handleCompletedOfferList(tempOfferList);
        } else {
            TZLog.e(logTag, "handleOfferCompletedNotification can't find the complete offer");
        }
        TZLog.i(logTag, "End handleOfferCompletedNotify ");
    }

    /**
     * Order matters here: the click is reported and recorded before the link opens, so the click
     * counts even if the launch then fails. The launch is wrapped in a try whose empty catch
     * swallows any error.
     */
    public final void handleUserClickedOffer(Activity activity, DTSuperOfferWallObject offer) {
        Preconditions.checkNotNull("Activity should not be null", activity);
        if (activity == null) {
            TZLog.i("AppWallActivity", "handleUserClickedOffer activity is null");
            return;
        }
        TZLog.i("AppWallActivity", "handleUserClickedOffer click offer =" + offer.toString());
        // An offer flagged as temporarily unavailable (value 1) only shows a dialog, and no click
        // is recorded.
        if (offer.getTmpUnavailable() == 1) {
            TZLog.i("AppWallActivity", "handleUserClickedOffer  offer unavailable");
            DialogUtil.showOfferCantClickDialog(activity);
            return;
        }
        // Reported before recordClickedOffer changes the offer's times.
        AdReportingManager.getInstance().saveClick(offer.getAdProviderType(), appWallPlacement, offer.getName(), "", "");
        recordClickedOffer(offer);
        try {
            launchImpressionUrls(offer);
            // While the app is in the background, the link is opened from the application context,
            // pinned to the first installed browser in the list below.
            if (DTApplication.getInstance().isAppInBackground()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(offer.getLinkAction()));
                // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-activity context such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Open the link in the first installed browser from this list.
                String[] browserPackages = {"com.android.browser", "com.android.chrome", "org.mozilla.firefox",
                        "com.dolphin.browser.xf", "com.oupeng.mini.android", "com.mx.browser", "com.UCMobile",
                        "com.baidu.browser.apps", "com.tencent.mtt"};
                String browserPackage = "";
                // The bound 9 equals the array's length, so adding a browser package means raising
                // it too.
                for (int i = 0; i < 9; i++) {
                    String candidate = browserPackages[i];
                    if (DtUtil.isPackageInstalled(candidate, DTApplication.getInstance().getApplicationContext())) {
                        browserPackage = candidate;
                        break;
                    }
                }
                // When no listed browser is installed, no package is set and the system picks the
                // handler for the link.
                if (!browserPackage.isEmpty()) {
                    intent.setPackage(browserPackage);
                }
                DTApplication.getInstance().startActivity(intent);
                return;
            }
            // In the foreground the link opens from the given activity with no browser chosen.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(offer.getLinkAction()));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true unless some enabled provider among the four checked has a null or empty cache.
     * Disabled providers are ignored, so the result is true when none are enabled.
     */
    public boolean hasOfferData() {
        return !(AdConfig.getInstance().isAppWallProviderSupported(39)
                && (getFacebookProvider().getCachedOffers() == null || getFacebookProvider().getCachedOffers().size() == 0))
                && !(AdConfig.getInstance().isAppWallProviderSupported(34)
                && (getAdmobProvider().getCachedOffers() == null || getAdmobProvider().getCachedOffers().size() == 0))
                && !(AdConfig.getInstance().isAppWallProviderSupported(27)
                && (PubNativeOfferProvider.getInstance().getCachedOffers() == null || PubNativeOfferProvider.getInstance().getCachedOffers().size() == 0))
                && !(AdConfig.getInstance().isAppWallProviderSupported(38)
                && (!(AppnextOfferProvider.getInstance().getCachedOffers() != null && AppnextOfferProvider.getInstance().getCachedOffers().size() != 0)));
    }

    /**
     * Reads the file written by saveSuperOfferList and parses it with Gson, using the same
     * field-exclusion strategy as the writer so the same fields round-trip. Returns null when the
     * file is missing, unreadable or unparsable.
     */
    public final ArrayList readCachedOfferList() {
        byte[] cachedData = readCachedOfferBytes(getCachedOfferListPath());
        if (cachedData == null) {
            TZLog.i(logTag, "readCachedOfferList cachedData is null");
            return null;
        } else {
            try {
                // Decoded with the platform default charset, which is the same charset getBytes
                // uses when the file is written.
                String jsonData = new String(cachedData);
                TZLog.i(logTag, "readCachedOfferList :" + jsonData);
                DTSuperOfferWallObject.UnderscoreFieldExclusion fieldExclusion = new DTSuperOfferWallObject.UnderscoreFieldExclusion();
                ArrayList<DTSuperOfferWallObject> offerList = (new GsonBuilder()).setExclusionStrategies(fieldExclusion)
                        .create().fromJson(jsonData, new TypeToken<ArrayList<DTSuperOfferWallObject>>() {
                        }.getType());
                TZLog.i(logTag, "readCachedOfferList size = " + offerList.size());
                return offerList;

            } catch (Exception e) {
                TZLog.d(logTag, "readCachedOfferList exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                return null;
            }
        }
    }
    /**
     * Fixed file name in the app's cache directory. Saving, reading and clearing the cache all use
     * this path.
     */
    public final String getCachedOfferListPath() {
        String path = DTApplication.getInstance().getCacheDir() + "/appwall_offerList";
        logOffer(logTag, "getCachedOfferListFilePath = " + path);
        return path;
    }
    /**
     * Returns null when the file does not exist. Any Throwable during reading, including running
     * out of memory on a large file, also yields null, and the stream is closed in finally either
     * way.
     */
    public final byte[] readCachedOfferBytes(String zipFilePath) {
        logOffer(logTag, "readCachedOfferList filePath = " + zipFilePath);
        byte[] data = null;
        DataInputStream dis = null;
        File zipFileObj = new File(zipFilePath);
        if (!zipFileObj.exists()) {
            return null;
        } else {
            try {
                // The buffer is sized from File.length(), cast to int, and filled by a single read
                // call.
                data = new byte[(int) zipFileObj.length()];
                dis = new DataInputStream(new FileInputStream(zipFileObj));
                int count = dis.read(data);
                logOffer(logTag, "readCachedOfferList data in bytes = " + count);

            } catch (Throwable e) {
                String errorInfo = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
                TZLog.e(logTag, "readCachedOfferList zipFilePath = " + zipFilePath + " e = " + errorInfo);
                data = null;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
    }

    /**
     * Starts a refresh and returns at once if one is already running. Provider requests are issued
     * on the calling thread first, so totalOfferProviderCount is fully counted before the
     * background task reads it. The task then shows any cached list, notifies the server, waits
     * for every provider, merges the batches and submits them.
     */
    public final void generateOfferList() {
        if (isRefreshing) {
            TZLog.i(logTag, "generateOfferList is refresh super offer list");
            return;
        }
        TZLog.i(logTag, "Begin generateOfferList");
        // Set before any request goes out, so provider callbacks arriving during this refresh do
        // not post prepareOfferWall2.
        isRefreshing = true;
        // Drops batches left over from earlier requests, including ones asked for outside a
        // refresh, so the take count below lines up with this refresh's requests.
        responseQueue.clear();
        totalOfferProviderCount = 0;
        requestOffersFromAllProviders();
        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                AppWall.this.showCachedOfferList();
                AppWall.this.notifyAdServerPrepareSuperOfferwall();
                TZLog.i(logTag, "begin take totoalOfferProviderCount " + totalOfferProviderCount);
                try {
                    // Wait for one answer from every provider that was asked.
                    for (int i=0; i<totalOfferProviderCount;i++) {
                        // take blocks with no timeout until the next batch arrives. Batches arrive
                        // in callback order, not request order.
                        OfferBatch offerList = (OfferBatch)responseQueue.take();
                        TZLog.i(logTag, "take requestOffers from queue type " + offerList.type + " ArraySize = " + offerList.offers.size());
                        if (offerList.offers.size() == 0) {
                            TZLog.e(logTag, "Merge offerList is empty type");
                        } else {
                            ArrayList filteredOffers = offerList.offers;
                            // Native-ad batches skip mergeOffers and go into the map unfiltered.
                            if (!AdProviderType.isNativeAd(offerList.type)) {
                                filteredOffers = mergeOffers(offerList.offers);
                            }
                            if (filteredOffers.size() > 0) {
                                Iterator iterator = filteredOffers.iterator();
                                while (iterator.hasNext()) {
                                    DTSuperOfferWallObject offer = (DTSuperOfferWallObject)iterator.next();
                                    // Keyed by md5 name, so a batch taken later overwrites an
                                    // earlier entry with the same md5.
                                    mergedOfferMap.put(offer.getMd5Name(), offer);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    TZLog.e(logTag, " take requestOffers exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                }
                // Also reached after an interrupted wait, in which case only the batches taken so
                // far are submitted. The cleanup steps below run after every refresh.
                submitMergedOfferListToServer();
                offerStore.checkAndRemoveOldClickedOfferData();
                offerStore.checkAndRemoveOldCompletedOfferData();
                checkAndRemoveOldNewOffers();
            }
        });
    }

    /**
     * On the first call, if the cache file has not expired, its non-native offers are shown at
     * once on the main thread and credits are taken from it. Later calls only clear
     * usingCachedOffers once a shown cache has expired, so the next upload shows the local merge
     * instead.
     */
    public final void showCachedOfferList() {
        ArrayList filteredOfferlist;
        if (!cachedOfferListLoaded) {
            TZLog.i(logTag, "showCachedOfferList cached offer list is not loaded");
            if (AppWallCache.getInstance().isCachedOfferListExpired()) {
                TZLog.i(logTag, "showCachedOfferList cached offer expired");
            } else {
                ArrayList<DTSuperOfferWallObject> cachedOfferList = readCachedOfferList();
                if (cachedOfferList != null && cachedOfferList.size() > 0) {
                    filteredOfferlist = new ArrayList();
                    int totalCredits = 0;
                    // Set on this thread before the display is posted, so the upload that follows
                    // in the same task already skips showing the local merge.
                    usingCachedOffers = true;

                    for (int i = 0; i < cachedOfferList.size(); ++i) {
                        DTSuperOfferWallObject offer = (DTSuperOfferWallObject) cachedOfferList.get(i);
                        if (AdProviderType.isNativeAd(offer.getAdProviderType())) {
                            filteredOfferlist.add(offer);
                        }

                        if (offer.getOffertype() == 1) {
                            // Credits are summed over all type 1 offers, native ones included,
                            // before the natives are removed. Each step truncates to int: credits
                            // of 2.5 and 3.7 give (int)2.5 = 2, then (int)(2 + 3.7) = 5.
                            totalCredits = (int) ((float) totalCredits + offer.creditsAsFloat());
                        }
                    }

                    // Removes the native entries collected above, so only non-native cached offers
                    // are displayed.
                    cachedOfferList.removeAll(filteredOfferlist);
                    totalDownloadCredits = totalCredits;
                    // The list swap happens on the main thread, the same thread where the wall's
                    // other list replacements are made.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppWall.this.superOfferList.clear();
                            AppWall.this.superOfferList.addAll(cachedOfferList);
                            AppWall.this.useCachedOfferList = true;
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags());
                            TZLog.i(logTag, "showCachedOfferList size = " + AppWall.this.superOfferList.size());
                        }
                    });
                }
            }

            // Set whether or not the cache was usable, so an expired or missing cache is not
            // checked again.
            cachedOfferListLoaded = true;
        } else {
            TZLog.i(logTag, "showCachedOfferList cached offer list is loaded useCachedOfferList = " + useCachedOfferList);
            // Only a list that came from the cache is affected. A server list shown since then has
            // already cleared useCachedOfferList.
            if (useCachedOfferList && AppWallCache.getInstance().isCachedOfferListExpired()) {
                usingCachedOffers = false;
                TZLog.i(logTag, "showCachedOfferList cached offer list is expired show local offer list");
            }
        }
    }

    /**
     * Only providers 39 and 34 are served, through the Facebook and Admob wrappers. An empty id, a
     * non-positive provider or any other provider returns null.
     */
    public DownloadNativeAdInfo getDownloadNativeAdInfo(String offerId, int provider) {
        if (!TextUtils.isEmpty(offerId) && provider > 0) {
            if (provider == 39) {
                return getFacebookProvider().getNativeAdInfo(offerId);
            }

            if (provider == 34) {
                return getAdmobProvider().getNativeAdInfo(offerId);
            }
        }
        return null;
    }

    /**
     * An empty list leaves the current wall and credits untouched, and no event is posted.
     */
    public final void showLocalOfferList(ArrayList offerList, int totalCredits) {
        TZLog.i(logTag, "showLocalOfferList size = " + offerList.size() + " totalDownloadCredits = " + totalCredits);
        if (offerList.size() == 0) {
            return;
        }
        superOfferList.clear();
        superOfferList.addAll(offerList);
        totalDownloadCredits = totalCredits;
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags());
    }

    /**
     * Skips the refresh when login is required but missing, or when needRefreshOfferWall reports
     * the list as fresh. requestOffers also posts this method when a provider delivers offers
     * outside a refresh.
     */
    public void prepareOfferWall2() {
        if (AppConnectionManager.getInstance().isNeedLogin() && !AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i(logTag, "prepareOfferWall() app is not logined");
        } else if (!needRefreshOfferWall()) {
            TZLog.i(logTag, "prepareOfferWall don't need refresh super offerwall list");
        } else {
            this.generateOfferList();
        }
    }

    /**
     * Asks each provider enabled in AdConfig, in a fixed order. Each request adds one to
     * totalOfferProviderCount, which is the number of batches generateOfferList waits for; with
     * only 27 and 39 enabled, for example, the count is 2.
     */
    public void requestOffersFromAllProviders() {
        TZLog.i(logTag, "begin requestOffersFromAllProviders");
        if (AdConfig.getInstance().isAppWallProviderSupported(27)) {
            TZLog.i(logTag, "begin requestPubnativeOffers  ");
            requestOffers(PubNativeOfferProvider.getInstance());
        } else {
            TZLog.e(logTag, "requestOffersFromAllProviders PubNative is not supported");
        }

        if (AdConfig.getInstance().isAppWallProviderSupported(38)) {
            TZLog.i(logTag, "begin requestAppnextOffers");
            requestOffers(AppnextOfferProvider.getInstance());
        } else {
            TZLog.e(logTag, "requestOffersFromAllProviders Appnext is not supported");
        }

        if (AdConfig.getInstance().isAppWallProviderSupported(39)) {
            TZLog.i(logTag, "requestFBNativeOffers");
            requestOffers(getFacebookProvider());
        } else {
            TZLog.e(logTag, "requestOffersFromAllProviders Facebook is not supported");
        }

        if (AdConfig.getInstance().isAppWallProviderSupported(34)) {
            TZLog.i(logTag, "requestAdmobNativeOffers");
            requestOffers(getAdmobProvider());
        } else {
            TZLog.e(logTag, "requestOffersFromAllProviders Admob is not supported");
        }

        if (AdConfig.getInstance().isAppWallProviderSupported(44)) {
            TZLog.i(logTag, "begin requestSmaatoOffers ");
            requestOffers(SmaatoOfferProvider.getInstance());
        } else {
            TZLog.e(logTag, "requestOffersFromAllProviders smaato is not supported");
        }

        TZLog.i(logTag, "end requestOffersFromAllProviders totalOfferProviderCount " + totalOfferProviderCount);

    }

    /**
     * Counts the provider, sets the placement, logs a request event and asks asynchronously. Each
     * time the callback fires it enqueues exactly one OfferBatch, even for a null or empty result,
     * so the waiting refresh loop always gets an answer from this provider.
     */
    public void requestOffers(final OfferProvider provider) {
        TZLog.i(logTag, " begtin requestOffers " + provider.getAdProviderType());
        // Must be counted before the request starts, because the refresh task takes this many
        // batches and a provider may call back quickly.
        this.totalOfferProviderCount = this.totalOfferProviderCount + 1;
        provider.setRequestType(appWallPlacement);
        final String prefix = BannerInfo.getGaActionPrefix(appWallPlacement);
        final String showNativeAdTypeName = AdTypeNames.nativeAdTypeName(provider.getAdProviderType());
        GaTracker.getInstance().sendRoutedEvent(prefix, "appwall_request_offer_" + showNativeAdTypeName, "", 0L);

        provider.requestOffersAsync(new OfferProvider.OfferListener() {
            @Override
            public void onOffersLoaded(ArrayList offerList) {
                TZLog.i(logTag, "requestOffers onOfferRequested " + provider.getAdProviderType());
                if (offerList != null && offerList.size() > 0) {
                    // The event label is a size bucket, the offer count divided by 10 plus 1: 25
                    // offers give "3" and 9 offers give "1".
                    GaTracker.getInstance().sendRoutedEvent(prefix, "appwall_request_offer_success_" + showNativeAdTypeName, "" + (offerList.size() / 10 + 1), 0L);
                } else {
                    GaTracker.getInstance().sendRoutedEvent(prefix, "appwall_request_offer_failed_" + showNativeAdTypeName, "", 0L);
                }
                OfferBatch requestOffers = new OfferBatch();
                requestOffers.type = provider.getAdProviderType();
                // A null result still produces a batch, just an empty one.
                if (offerList != null) {
                    requestOffers.offers.addAll(offerList);
                }
                try {
                    // LinkedBlockingDeque created without a capacity is bounded only by
                    // Integer.MAX_VALUE, so put does not block here.
                    responseQueue.put(requestOffers);
                } catch (Exception e) {
                    TZLog.e(logTag, " requestOffersFromProvider exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                }
                // Offers asked for outside a refresh (the wall's screen asks when a provider has none)
                // still reach the wall: new offers refresh the list, none give its ready event.
                // Posted, as the provider calls back before it is done with this request.
                if (!isRefreshing) {
                    mainHandler.post(requestOffers.offers.size() > 0 ? AppWall.this::prepareOfferWall2
                            : () -> org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags()));
                }
            }
        });
    }

    /**
     * Turns mergedOfferMap into the upload. Each offer is bucketed as download (type 1), native
     * (types 8 and 9) or other, repeats are resolved across providers, and download credits are
     * summed. Unless a server list is already shown, it also builds the local list: natives first,
     * then download offers, then the rest. Sending, the timeout timer and the local display all
     * run together on the main thread.
     */
    public final void submitMergedOfferListToServer() {
        String COUNTRYCODE = "countryCode";
        TZLog.i(logTag, "Begin submitMergedOfferlistToServer");
        if (mergedOfferMap == null || mergedOfferMap.size() == 0) {
            TZLog.e(logTag, "mMergedOfferList is null or size is 0");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags());
                }
            });
        }
        TZLog.i(logTag, "mMergedOfferList size= " + AppWall.this.mergedOfferMap.size());
        final JSONArray downloadArray = new JSONArray();
        JSONArray otherArray = new JSONArray();
        JSONArray nativeArray = new JSONArray();
        final ArrayList superOfferList = new ArrayList();
        final ArrayList superNativeOfferList = new ArrayList();
        final ArrayList nativeOfferList = new ArrayList();
        int totalOfferCredits = 0;
        // Works on a snapshot of the map's values.
        ArrayList offersToSubmit = new ArrayList(this.mergedOfferMap.values());
        // Asks for package names of offers that have no filter entry yet, before building the
        // upload.
        queryOfferPackageNames(offersToSubmit);
        // offerByKeyMap is rebuilt from scratch, so processAdOfferList can resolve server entries
        // to exactly the offers sent in this upload, repeats included.
        clearOfferByKeyMap();
        final Iterator iterator = offersToSubmit.iterator();
        while (iterator.hasNext()) {
            DTSuperOfferWallObject offer = (DTSuperOfferWallObject)iterator.next();
            logOffer(logTag, "submitMergedOfferlistToServer offerName = " + offer.getName() + " reward = " + offer.getReward() + " adType = " + offer.getAdProviderType() + " offerId = " + offer.getOfferId() + " isOffFree = " + offer.isOfferFree() + " offerType = " + offer.getOffertype());
            putOfferByKey(offer);
            // Completed offers are still uploaded, but flagged so they stay out of the local list.
            if (isOfferCompleted(offer)) {
                TZLog.i(logTag, "submitMergedOfferlistToServer offer offerName = " + offer.getName() + " adType = " + offer.getAdProviderType() + " is completed offer ");
                offer.setCompletedOffer(true);
            }
            // Gathers every repeatOfferList entry with this md5, together with the offer itself.
            // Copies with no package name borrow the first non-empty one found.
            if (offer.isRepeatOffer()) {
                ArrayList tempRepeatOffer = new ArrayList();
                String packageName = offer.getPackageName();
                tempRepeatOffer.add(offer);
                Iterator repeatIterator = repeatOfferList.iterator();
                while (repeatIterator.hasNext()) {
                    DTSuperOfferWallObject tempOffer = (DTSuperOfferWallObject)repeatIterator.next();
                    // Every repeat entry is keyed, not only the ones matching this md5, so any
                    // copy the server picks can be resolved.
                    putOfferByKey(tempOffer);
                    if (tempOffer != null && tempOffer.getMd5Name().equals(offer.getMd5Name())) {
                        // The offer's own package name has priority; a copy's name is used only
                        // when the offer has none.
                        if (packageName == null || "".equals(packageName)) {
                            packageName = tempOffer.getPackageName();
                        }
                        tempRepeatOffer.add(tempOffer);
                    }
                }
                TZLog.i(logTag, " Offer " + offer.getName() + " packageName is " + packageName);
                for (int i = 0; i < tempRepeatOffer.size(); ++i) {
                    DTSuperOfferWallObject repreatOffer = (DTSuperOfferWallObject)tempRepeatOffer.get(i);
                    if (repreatOffer.getPackageName() == null || "".equals(repreatOffer.getPackageName())) {
                        repreatOffer.setPackageName(packageName);
                        TZLog.i(logTag, "setPackageName " + packageName + " offerProviderType = " + repreatOffer.getAdProviderType() + " offerName = " + repreatOffer.getName());
                    }
                }

                TZLog.i(logTag, "OfferName : " + offer.getName() + " Repeat offer size = " + tempRepeatOffer.size() + " packageName = " + packageName);
                // When several copies exist, only the two with the highest rewards are considered,
                // and any third copy is neither sent nor shown.
                if (tempRepeatOffer.size() > 1) {
                    // Sorting in descending order puts the highest reward in tempOffer1.
                    Collections.sort(tempRepeatOffer, rewardDescComparator);
                    DTSuperOfferWallObject tempOffer1 = (DTSuperOfferWallObject)tempRepeatOffer.get(0);
                    DTSuperOfferWallObject tempOffer2 = (DTSuperOfferWallObject)tempRepeatOffer.get(1);
                    Preconditions.checkNotNull("tempOffer1 should not be null", tempOffer1);
                    Preconditions.checkNotNull("tempOffer2 should not be null", tempOffer2);
                    if (tempOffer1 != null && tempOffer2 != null) {
                        TZLog.i(logTag, String.format("offer1:%s rewards:%s adType:%d offer2:%s rewards:%s adType:%d", tempOffer1.getName(), tempOffer1.getReward(), tempOffer1.getAdProviderType(), tempOffer2.getName(), tempOffer2.getReward(), tempOffer2.getAdProviderType()));
                        float rewards1 = Float.valueOf(tempOffer1.getReward());
                        float rewards2 = Float.valueOf(tempOffer2.getReward());
                        float rewardDiff = Math.abs(rewards1 - rewards2);
                        // The gap is taken relative to the smaller reward. Rewards 10 and 14 give
                        // 4/10 = 0.4 > 0.3, so only the richer copy is sent; 10 and 12 give 0.2. A
                        // smaller reward of 0 gives Infinity, or NaN when both are 0, and
                        // Float.compare ranks both above 0.3.
                        rewardDiff = rewardDiff / (Float.compare(rewards1, rewards2) > 0 ? rewards2 : rewards1);

                        TZLog.i(logTag, " temp1 vs temp2 reward diff = " + rewardDiff);
                        // With a big gap only the better-paying copy is kept, and its repeat flag
                        // is cleared so it is handled as a normal offer from then on.
                        if (Float.compare(rewardDiff, 0.3F) > 0) {
                            TZLog.i(logTag, "The two offer's reward difference is big");
                            DTSuperOfferWallObject keptOffer = rewards1 < rewards2 ? tempOffer2 : tempOffer1;
                            keptOffer.setRepeatOffer(false);
                            if (tempOffer1.getOffertype() == 1) {
                                putJsonObject(downloadArray, keptOffer);
                                totalOfferCredits = (int) ((float) totalOfferCredits + keptOffer.creditsAsFloat());
                            } else {
                                putJsonObject(otherArray, keptOffer);
                            }

                            // This check repeats in every branch: the kept copy joins the local
                            // list only when no server list is shown and it is not completed.
                            if (!usingCachedOffers && !keptOffer.isCompletedOffer()) {
                                if (keptOffer.getOffertype() != 1) {
                                    superNativeOfferList.add(keptOffer);
                                } else {
                                    superOfferList.add(keptOffer);
                                }
                            }
                        } else {
                            // Within 30 %, a copy the user already clicked wins over the reward
                            // order. For each clicked entry, tempOffer1 is tested before
                            // tempOffer2.
                            DTSuperOfferWallObject clicked = null;
                            synchronized (clickedOfferList) {
                                Iterator clickedIterator = clickedOfferList.iterator();
                                while (clickedIterator.hasNext()) {
                                    DTSuperOfferWallObject clickedOffer = (DTSuperOfferWallObject)clickedIterator.next();
                                    if (clickedOffer.isEqualTo(tempOffer1)) {
                                        TZLog.d(logTag, "tempOffer1 in clicked offerList");
                                        clicked = tempOffer1;
                                        break;
                                    }

                                    if (clickedOffer.isEqualTo(tempOffer2)) {
                                        TZLog.d(logTag, "tempOffer2 in clicked offerList");
                                        clicked = tempOffer2;
                                        break;
                                    }
                                }
                            }
                            if (clicked != null) {
                                clicked.setRepeatOffer(false);
                                TZLog.d(logTag, "found offer = " + tempOffer1.getName() + " adType = " + tempOffer1.getAdProviderType() + " in clicked offer list");
                                if (clicked.getOffertype() == 1) {
                                    putJsonObject(downloadArray, clicked);
                                    totalOfferCredits = (int) ((float) totalOfferCredits + clicked.creditsAsFloat());
                                } else {
                                    putJsonObject(otherArray, clicked);
                                }

                                if (!usingCachedOffers && !clicked.isCompletedOffer()) {
                                    if (clicked.getOffertype() != 1) {
                                        superNativeOfferList.add(clicked);
                                    } else {
                                        superOfferList.add(clicked);
                                    }
                                }
                            } else {
                                // With no clicked copy, both top copies are sent together as one
                                // entry. Only the higher-reward copy counts toward credits and the
                                // local list.
                                if (tempOffer1.getOffertype() == 1) {
                                    putJsonArrayObject(downloadArray, tempOffer1, tempOffer2);
                                    totalOfferCredits = (int) ((float) totalOfferCredits + tempOffer1.creditsAsFloat());
                                } else {
                                    putJsonArrayObject(otherArray, tempOffer1, tempOffer2);
                                }

                                if (!usingCachedOffers && !tempOffer1.isCompletedOffer()) {
                                    if (tempOffer1.getOffertype() != 1) {
                                        superNativeOfferList.add(tempOffer1);
                                    } else {
                                        superOfferList.add(tempOffer1);
                                    }
                                }
                            }
                        }
                    }
                } else if (tempRepeatOffer.size() == 1) {
                    // The offer was marked as a repeat, but no other copy with its md5 remains in
                    // repeatOfferList, so it is sent alone with its flag cleared.
                    DTSuperOfferWallObject tempOffer1 = (DTSuperOfferWallObject)tempRepeatOffer.get(0);
                    if (tempOffer1 != null) {
                        TZLog.d(logTag, String.format("repeat offerMd5Name:%s offer1:%s", tempOffer1.getMd5Name(), tempOffer1.getOfferId()));
                        tempOffer1.setRepeatOffer(false);
                        if (tempOffer1.getOffertype() == 1) {
                            putJsonObject(downloadArray, tempOffer1);
                            totalOfferCredits = (int) ((float) totalOfferCredits + tempOffer1.creditsAsFloat());
                        } else {
                            putJsonObject(otherArray, tempOffer1);
                        }

                        if (!usingCachedOffers && !tempOffer1.isCompletedOffer()) {
                            if (tempOffer1.getOffertype() != 1) {
                                superNativeOfferList.add(tempOffer1);
                            } else {
                                superOfferList.add(tempOffer1);
                            }
                        }
                    }
                }
            } else {
                // Non-repeat offers: type 1 goes to the download array and counts credits, types 8
                // and 9 go to the native array, and all other types go to the other array.
                if (offer.getOffertype() == 1) {
                    putJsonObject(downloadArray, offer);
                    totalOfferCredits = (int) ((float) totalOfferCredits + offer.creditsAsFloat());
                } else if (offer.getOffertype() != 8 && offer.getOffertype() != 9) {
                    putJsonObject(otherArray, offer);
                } else {
                    TZLog.i(logTag, "Put native offer " + offer.getName() + " type " + offer.getAdProviderType());
                    putJsonObject(nativeArray, offer);
                }
                if (!usingCachedOffers && !offer.isCompletedOffer()) {
                    if (offer.getOffertype() == 1) {
                        superOfferList.add(offer);
                    } else if (offer.getOffertype() != 8 && offer.getOffertype() != 9) {
                        superNativeOfferList.add(offer);
                    } else {
                        nativeOfferList.add(offer);
                    }
                }
            }
        }
        TZLog.i(logTag, String.format("download APP Offer: %d, other offers: %d, native offers: %d", downloadArray.length(), otherArray.length(), nativeArray.length()));
        logOffer(logTag, String.format("download APP Offer: %s, other offers: %s", downloadArray.toString(), otherArray.toString()));
        JSONObject json = new JSONObject();

        try {
            String countryCodeByIP = String.valueOf(DtUtil.getADCountryCode());
            if (countryCodeByIP == null || countryCodeByIP.isEmpty()) {
                countryCodeByIP = String.valueOf(DTSystemContext.getCountryCode());
            }
            json.put(COUNTRYCODE, countryCodeByIP);
            json.put("downloadOffer", downloadArray);
            json.put("otherOffer", otherArray);
            json.put("nativeDownloadOffer",nativeArray);
            json.put("vpnConnected", VPNChecker.getInsance().getVpnConnectedCode());
            json.put("uniqueFingerPrint", Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each upload gets a new cookie, and the server's answer must carry it back to be
        // accepted.
        requestCookie += 1;
        final DTGetAdOfferwallCmd cmd = new DTGetAdOfferwallCmd();
        cmd.setCommandTag(1);
        cmd.adServerType = 1;
        cmd.setCommandCookie(requestCookie);
        cmd.json = json.toString();
        fillCommonCmd(cmd);

        logOffer(logTag, json.toString());
        // Native offers go to the front and other offers after the download offers. The
        // server-ranked list later replaces this order.
        superOfferList.addAll(0, nativeOfferList);
        superOfferList.addAll(superNativeOfferList);
        // Java only lets the inner class capture effectively final locals, so the running total is
        // copied into a final variable.
        final int totalOfferCreditsCopy = totalOfferCredits;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TZLog.i(logTag, "getAdOfferwall");
                GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_upload_offer_to_server", "", 0L);
                TpClient.getInstance().getAdOfferWall(cmd, appWallPlacement);
                AppWall.this.startSubmitTimer();
                // While a server list is already shown, the local merge is not displayed during
                // the wait.
                if (!AppWall.this.usingCachedOffers) {
                    TZLog.i(logTag, " has not generate super offerwall list from server show local offer list first");
                    AppWall.this.showLocalOfferList(superOfferList, totalOfferCreditsCopy);
                }
            }
        });
        TZLog.i(logTag, "End submitMergedOfferlistToServer");
    }

    /**
     * A completed offer of the same type matches when the md5 names are equal, or when one
     * normalized name starts the other. StringUtils.indexOf is case-sensitive, unlike the checks
     * in findOfferFilter. Example: completed "candy" marks "candy saga" of the same type as
     * completed.
     */
    public final boolean isOfferCompleted(DTSuperOfferWallObject offer) {

        String offer2OfferName = SuperOfferwallUtils.normalizeOfferName(offer.getName());
        synchronized (completedOfferList) {
            Iterator iterator = completedOfferList.iterator();
            while (iterator.hasNext()) {
                DTSuperOfferWallObject superOfferWallObject = (DTSuperOfferWallObject)iterator.next();
                if ((superOfferWallObject.getMd5Name().equals(offer.getMd5Name())) && (superOfferWallObject.getOffertype() == offer.getOffertype())) {
                    TZLog.i(logTag, "checkOfferIsInCompletedOfferList checkOfferItem offerName = " + offer.getName() + " reward = " + offer.getReward() + " adType = " + offer.getAdProviderType() + " is in completedOfferList");
                    return true;
                }
                String offer1OfferName = SuperOfferwallUtils.normalizeOfferName(superOfferWallObject.getName());
                // Both normalized names are tested against each other, so either one can be the
                // shorter prefix.
                if ((org.apache.commons.lang.StringUtils.indexOf(offer2OfferName, offer1OfferName) == 0 || org.apache.commons.lang.StringUtils.indexOf(offer1OfferName, offer2OfferName) == 0) && (superOfferWallObject.getOffertype() == offer.getOffertype())) {
                    TZLog.i(logTag, "checkOfferIsInCompletedOfferList checkOfferItem offerName " + offer2OfferName + " completeOfferName " + offer1OfferName);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns offerStore's load state, or 1 when no store exists.
     */
    public int getLoadDataState() {
        if (offerStore != null)
            return offerStore.getLoadState();
        return 1;
    }

    /**
     * Returns the identity key of the config stored for this provider type, or an empty string
     * when there is none.
     */
    public String getIdentityKey(int adProviderType) {
        AppIDConfig appIDConfig = superOfferManager.getAppIdConfigByAdType(adProviderType);
        if (appIDConfig != null) {
            return appIDConfig.identityKey;
        }
        return "";
    }

    /**
     * Prunes only once the map holds more than 200 entries. Entries whose end time is over 30 days
     * old are found in a copy on the calling thread and removed from the live map on the main
     * thread. offerStore prunes its stored copy on every call, whatever the map size.
     */
    public void checkAndRemoveOldNewOffers() {
        HashMap oldMap = new HashMap(newOfferTagMap);
        int oldMapSize = oldMap.size();
        TZLog.d(logTag, "checkAndRemoveOldNewOfferInfo size = " + oldMap.size());
        // Example: 150 entries means nothing is removed from memory, however old they are.
        if (oldMapSize > 200) {
            final ArrayList removedOfferWayList = new ArrayList();
            Iterator entryIterator = oldMap.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                if (((SuperOfferwallTimes) entry.getValue()).getEndTime() < System.currentTimeMillis() - 30L * 24L * 60 * 60 * 1000) {
                    TZLog.d(logTag, "The new offerInfo is too old remove it");
                    removedOfferWayList.add((String) entry.getKey());
                }
            }

            // Removal is posted to the main thread, where tagNewOffers and recordClickedOffer also
            // change the map.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = removedOfferWayList.iterator();

                    while (iterator.hasNext()) {
                        String offerName = (String) iterator.next();
                        newOfferTagMap.remove(offerName);
                    }
                }
            });
        }

        oldMap.clear();
        offerStore.checkAndRemoveOldNewOfferInfo();
    }

    /**
     * Gives each shown offer the time it first appeared, keyed by md5 in newOfferTagMap, and saves
     * the offers it newly records. It is called on the main thread after a server list is applied.
     * Known offers get their stored start time back.
     */
    public final void tagNewOffers() {

        TZLog.d(logTag, "Begin tag new offers");
        int mapSize = newOfferTagMap.size();

        // Empty map, as on a first run: every current offer is back-dated four days and saved, the
        // pass returns early, and no message is posted.
        if (mapSize == 0) {
            TZLog.i(logTag, "tagNewOffer oldMapSize is 0 don't need tag");
            Iterator iterator = superOfferList.iterator();
            while (iterator.hasNext()) {
                DTSuperOfferWallObject superOfferWallObject = (DTSuperOfferWallObject)iterator.next();
                // Four days is 345,600,000 ms before now, with start and end times both set to
                // that value.
                superOfferWallObject.setAppearedTime(System.currentTimeMillis() - 4L * 24L * 60L * 60L * 1000L);
                SuperOfferwallTimes times = new SuperOfferwallTimes();
                times.setStartTime(superOfferWallObject.getAppearedTime());
                times.setEndTime(superOfferWallObject.getAppearedTime());
                newOfferTagMap.put(superOfferWallObject.getMd5Name(), times);
            }
            offerStore.saveTagedNewOfferList(superOfferList);
            return;
        }
        int donwloadCredits = 0;
        ArrayList newOfferList = new ArrayList();
        String firstOfferName = "";
        Iterator iterator = superOfferList.iterator();
        while (iterator.hasNext()) {
            DTSuperOfferWallObject offer = (DTSuperOfferWallObject)iterator.next();
            // An offer the map already knows takes its stored start time, which is 0 after a
            // click.
            SuperOfferwallTimes times = (SuperOfferwallTimes)newOfferTagMap.get(offer.getMd5Name());
            if (times != null) {
                long appearTime = times.getStartTime();
                logOffer(logTag, "find the offer name = " + offer.getName() + " adType = " + offer.getAdProviderType() + " appearTime = " + appearTime + " in the taged new offer map");
                offer.setAppearedTime(appearTime);
            } else {
                logOffer(logTag, "can't find in the taged new offer map offerName = " + offer.getName() + " taged as new offer");
                offer.setAppearedTime(System.currentTimeMillis());
                times = new SuperOfferwallTimes();
                times.setStartTime(offer.getAppearedTime());
                times.setEndTime(offer.getAppearedTime());
                newOfferTagMap.put(offer.getMd5Name(), times);
                newOfferList.add(offer);
                if (offer.getOffertype() == 1) {
                    // Only new download offers add credits, and each step truncates to int:
                    // rewards "2.5" and "3.7" give 2 and then 5.
                    donwloadCredits = (int)(donwloadCredits + Float.valueOf(offer.getReward()));
                    if (firstOfferName.isEmpty()) {
                        firstOfferName = offer.getName();
                    }
                }
            }
        }

        if (newOfferList.size() > 0) {
            TZLog.i(logTag, "tagNewOffer new offer list size = " + newOfferList.size() + " need present notificaiton = " + shouldNotifyNewOffers);
            offerStore.saveTagedNewOfferList(newOfferList);

            // The message is posted only when notification was requested and the new download
            // credits come to more than 0.
            if (shouldNotifyNewOffers && donwloadCredits > 0) {
                TZLog.i(logTag, "post a new offer available secretarty message total credit= " + donwloadCredits + " offerName = " + firstOfferName);
                UtilSecretary.postNewOffersAvailableSecretaryMessage(donwloadCredits, firstOfferName);
            }
        }

        // Reset after every pass, so at most one message follows each request.
        shouldNotifyNewOffers = false;
        TZLog.d(logTag, "End tag new offers");
    }

    /**
     * Uploads the completion, then moves the offers from clicked to completed. They are removed
     * from clickedOfferList and the store, added to completedOfferList with the appearance time
     * set to now, saved, and taken off the shown list. This bookkeeping runs even when building or
     * sending the upload throws.
     */
    public void handleCompletedOfferList(ArrayList completedOfferList) {
        TZLog.i(logTag, "handleCompletedOfferList completedOfferList  = " + SuperOfferwallUtils.describeOffers(completedOfferList));
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonRep = new JSONArray();
            Iterator iterator = completedOfferList.iterator();

            DTSuperOfferWallObject s;
            while (iterator.hasNext()) {
                s = (DTSuperOfferWallObject) iterator.next();
                jsonRep.put(s.toCompletedOfferJsonRep());
            }

            json.put("offerList", jsonRep);
            json.put("countryCode", String.valueOf(DtUtil.getADCountryCode()));
            json.put("CountryCodeByCarrier", DTSystemContext.getCountryCode());
            TZLog.i(logTag, "uploadCompletedOfferList jsonRep = " + json.toString());
            DTUploadCompletedOffersCmd cmd = new DTUploadCompletedOffersCmd();
            cmd.setCommandTag(1);
            cmd.jsonData = json.toString();
            cmd.adServerType = 1;
            // Sent over the connection when logged in and by HTTP otherwise, so a completion is
            // uploaded in either state.
            if (AppConnectionManager.getInstance().isLoggedIn()) {
                TpClient.getInstance().uploadCompletedOffers(cmd);
            } else {
                TpClient.getInstance().uploadCompletedOffersByHttp(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removal from the clicked list happens before the offers are added as completed, so no
        // offer is listed as both clicked and completed once this method finishes.
        removeFromClickedOfferList(completedOfferList);
        offerStore.removeClickedOffers(completedOfferList);
        addCompletedOffers(completedOfferList);
        for (Object completedOffer : completedOfferList) {
            ((DTSuperOfferWallObject) completedOffer).setAppearedTime(System.currentTimeMillis());
        }
        offerStore.saveCompletedOfferList(completedOfferList);
        removeFromSuperOfferList(completedOfferList);
    }

    /**
     * Runs only once, while offerStore is null. The load runs in the background, and until it
     * reports state 2, completion notices are queued in pendingCompleteOffers.
     */
    public void initOfferStore() {

        if (offerStore == null) {
            AppWallDatabase.initializeDatabase();
            offerStore = new AppWallDatabase(this);
            offerStore.loadDataFromDbInBackground();
        }
    }

    /**
     * Runs on a new thread and does nothing when no lottery sync info exists. Otherwise it posts a
     * LotteryStatus event, uploads the completion to LotteryManager and, for provider 39 with bc
     * 2, also updates OfferStats.
     */
    public void reportOfferEvent(final int bc, final int adType, final String completeTime) {
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        LotterySyncInfo lotterySyncInfo =
                                LotteryConfig2.getInstance().getLotterySyncInfo();
                        if (lotterySyncInfo != null) {
                            LotteryStatus lotteryStatus = new LotteryStatus();
                            lotteryStatus.lotteryId = lotterySyncInfo.getLotteryId();
                            // bc 2 sets only the download flag and bc 1 only the click flag. Any
                            // other bc leaves both at 0.
                            lotteryStatus.isDownloadEnough = bc == 2 ? 1 : 0;
                            lotteryStatus.isClickEnough = bc == 1 ? 1 : 0;

                            org.greenrobot.eventbus.EventBus.getDefault().post(lotteryStatus);
                            LotteryManager.getInstance().uploadCompleteAd(bc, adType, completeTime);
                            if (adType == 39 && bc == 2) {
                                OfferStats.getInstance().setLastOfferTime(System.currentTimeMillis());
                                OfferStats.getInstance().increaseCount();
                            }
                        }
                    }
                });
        thread.start();
    }

    /**
     * Records a click: it clears the appearance time, stamps the click time, saves and uploads the
     * offer, and reports a click event for types 1 and 8. It then updates the new-offer entry and
     * credits and posts an enabled wall event.
     */
    public void recordClickedOffer(DTSuperOfferWallObject clickedOffer) {
        TZLog.i("AppWallActivity", "handleUserClickedOffer offerName = " + clickedOffer.getName());

        clickedOffer.setAppearedTime(0);
        clickedOffer.setClickedTime(System.currentTimeMillis());
        // Returns true for a repeat click, and in that case the offer's click time is reset to the
        // first click.
        boolean is_Clicked = saveClickedOffer(clickedOffer);
        uploadClickedOffer2(clickedOffer);
        if ((clickedOffer.getOffertype() == 1) || (clickedOffer.getOffertype() == 8)) {
            DTOfferEventReportUtil.reportClickOffer(clickedOffer, false, true);
        }
        // A tracked offer gets start time 0, so tagNewOffers later gives it appearance time 0.
        SuperOfferwallTimes times = (SuperOfferwallTimes)newOfferTagMap.get(clickedOffer.getMd5Name());
        if (times != null) {
            TZLog.d(logTag, "handleUserClickedOffer update new offer offerName = " + clickedOffer.getName());
            times.setStartTime(0);
            newOfferTagMap.put(clickedOffer.getMd5Name(), times);
            clickedOffer.setAppearedTime(0);
            offerStore.saveTagedNewOfferAsync(clickedOffer);
        }
        // Only a first click lowers the credits, with the result truncated to int: 50 minus "7.5"
        // gives (int)42.5 = 42. A reward that does not parse leaves the total unchanged.
        if (!is_Clicked) {
            logOffer(logTag, "total download credit count = " + totalDownloadCredits + " clicked offer credits = " + clickedOffer.getReward());
            try {
                totalDownloadCredits = (int) ((float) totalDownloadCredits - Float.valueOf(clickedOffer.getReward()));
            } catch (NumberFormatException e) {
            }

        }
        AppWallFlags flags = new AppWallFlags();
        flags.enabled = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(flags);
    }

    /**
     * A first click is added to clickedOfferList. Whether first or repeat, the offer is written to
     * offerStore. Returns true when an isEqualTo match was already listed.
     */
    public boolean saveClickedOffer(DTSuperOfferWallObject clickedOffer) {
        DTSuperOfferWallObject temp = clickedOffer;
        TZLog.i("AppWallActivity", "saveClickedOffer clickedOffer " + clickedOffer.toString());
        boolean found = false;
        synchronized (clickedOfferList) {
            Iterator it = clickedOfferList.iterator();
            while (it.hasNext()) {
                DTSuperOfferWallObject tempClicked = (DTSuperOfferWallObject)it.next();
                if (tempClicked != null && tempClicked.isEqualTo(clickedOffer)) {
                    long time = System.currentTimeMillis() - tempClicked.getClickedTime();
                    // A repeat click more than 24 hours (86,400,000 ms) after the first is
                    // recorded through SPUtilAppWall. Example: a first click at T and another at
                    // T+25h write the record and keep click time T.
                    if (time > 24 * 60 * 60 * 1000) {
                        SPUtilAppWall.saveHardToCompleteOffer(temp.getOfferId(), temp.getOffertype(), tempClicked.getClickedTime());
                    }
                    // Overwrites the click time just set by recordClickedOffer, so the stored
                    // click time stays the first one.
                    clickedOffer.setClickedTime(tempClicked.getClickedTime());
                    found = true;
                    break;
                }
            }
            if (!found) {
                clickedOfferList.add(clickedOffer);
            } else {
                TZLog.d(logTag, "saveClickedOffer clickedOffer offerName = " + clickedOffer.getName() + " is in list already");
            }
        }
        offerStore.saveClickedOffer(clickedOffer);
        return found;
    }

    /**
     * Returns true when any package listed for the offer's filter entry is installed. An offer
     * with no filter entry returns false.
     */
    public final boolean isOfferAppInstalled(String offerName) {
        boolean ret = false;
        DTOfferFilterData theFilterData = findOfferFilter(offerName);
        if(theFilterData != null) {
            for (String pkg : theFilterData.mPackageNameList) {
                if (DtUtil.isPackageInstalled(pkg, DTApplication.getInstance().getApplicationContext())) {
                    ret = true;
                    TZLog.i(logTag, "isOfferAppInstalled ignore this offer, name=" + theFilterData.mOfferName + ", pkg=" + pkg);
                    break;
                }
            }
        }
        TZLog.d(logTag, "isOfferAppInstalled offerName " + offerName + " insalled " + ret);
        return ret;
    }

    /**
     * Affects later provider requests, click stamps and reports, but not offers that are already
     * stamped.
     */
    public void setPlacement(int placement) {
        appWallPlacement = placement;
    }

    /**
     * Sends the click at once when logged in. Otherwise the command is added to
     * pendingClickUploads.
     */
    public void uploadClickedOffer2(DTSuperOfferWallObject clickedOfferItem) {
        DTUploadClickedOfferCmd cmd = new DTUploadClickedOfferCmd();
        String jsonStr = clickedOfferItem.toClickedOfferJsonObject().toString();
        TZLog.i(logTag, "uploadClickedOffer offerName = " + clickedOfferItem.getName());

        cmd.jsonData = jsonStr;
        cmd.adServerType = 1;
        cmd.setCommandTag(1);
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            TpClient.getInstance().uploadClickedOffer(cmd);
        } else {
            TZLog.e(logTag, "uploadClickedOffer offerName = " + clickedOfferItem.getName() + " app is not logined");
            pendingClickUploads.add(cmd);
        }
    }

    /**
     * Runs on backgroundThread. On success it turns download offers, plus other offers unless a
     * local-country VPN is connected, into wall entries and filters out installed apps. It then
     * applies list, credits, banner offers and new-offer tags together on the main thread and
     * caches the result. On error it resets merge state and zeroes lastRefreshTime so the next
     * prepare refreshes again.
     */
    public final void handleGetAdOfferwallResponse(final DTGetAdOfferwallResponse response) {
        TZLog.i(logTag, "handleGetAdOfferwallResponse errcode=" + response.getErrCode() + " error reason=" + response.getReason());
        if (response.getErrCode() == 0) {
            final ArrayList superOfferList = new ArrayList();
            final ArrayList superNativeOfferList = new ArrayList();
            int totalOfferCredits = 0;
            if (response.downloadOfferList != null) {
                TZLog.i(logTag, "downloadOfferList=" + response.downloadOfferList.size());
                // Credits come only from the download list; the total returned for the other list
                // is ignored.
                totalOfferCredits = processAdOfferList(response.downloadOfferList, superOfferList, superNativeOfferList, 1);
                if(TestAdFlags.getInstance().isTestModeActive()){
                    for(DTAdOfferInfo offerInfo:response.downloadOfferList){
                        TZLog.i(logTag, "offer name = " + offerInfo.offerName + " package = " +
                                offerInfo.getPackageName() + " cRate = " + offerInfo.cRate);
                    }
                }
            }
            boolean localCountryVPNConnected = VPNChecker.getInsance().isLocalCountryVPNConnected();
            // Other offers are skipped entirely while a local-country VPN is connected.
            if (!localCountryVPNConnected && response.otherOfferList != null) {
                TZLog.i(logTag, "otherOfferList=" + response.otherOfferList.size());
                processAdOfferList(response.otherOfferList, superOfferList, superNativeOfferList, 2);
                if(TestAdFlags.getInstance().isTestModeActive()){
                    for(DTAdOfferInfo offerInfo:response.otherOfferList){
                        TZLog.i(logTag, "offer name = " + offerInfo.offerName + " package = " +
                                offerInfo.getPackageName() + " cRate = " + offerInfo.cRate);
                    }
                }
            }

            // Only the wall list is filtered here; banner offers collected in superNativeOfferList
            // are not.
            final ArrayList filteredOfferList = filterInstalledOffers(superOfferList);


            // Cleared only after processAdOfferList has finished, because that method resolves
            // entries through offerByKeyMap built by the upload.
            repeatOfferList.clear();
            mergedOfferMap.clear();
            clearOfferByKeyMap();
            TZLog.i(logTag, "Super offerwall list = " + filteredOfferList.size() + "totoal donwload offer credits = " + totalOfferCredits);
            TZLog.i(logTag, "handleGetAdOfferwallResponse add offer into superOffer list size = " + superOfferList.size());
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags());
            GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_upload_offer_to_server_success", "" + superOfferList.size(), 0L);
            final int totalCredits = totalOfferCredits;
            // All shown-state fields change together in one main-thread task, so the wall never
            // mixes the new list with old credits.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    totalDownloadCredits = totalCredits;
                    lastRefreshTime = System.currentTimeMillis();
                    AppWall.this.superOfferList.clear();
                    AppWall.this.superOfferList.addAll(filteredOfferList);
                    addAllAdPlacementOffers(superNativeOfferList);
                    tagNewOffers();
                    // A server list now counts as shown, so the next upload will not replace it
                    // with the local merge.
                    usingCachedOffers = true;
                    isRefreshing = false;
                    useCachedOfferList = false;

                }
            });
            saveSuperOfferList(filteredOfferList);
        } else {
            // On error the merge state is cleared here, but offerByKeyMap keeps the last upload's
            // keys until the next upload rebuilds it.
            repeatOfferList.clear();
            mergedOfferMap.clear();
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallFlags());
            GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_upload_offer_to_server_faied", "errCode=" + response.getErrCode(), 0L);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastRefreshTime = 0L;
                    isRefreshing = false;
                }
            });
        }
    }

    /**
     * Converts server entries into wall offers and returns the download credits as a truncated int
     * sum. Entries with banner info go to adBannerList, and they also go to the wall list only
     * when they carry a placement-13 banner. Entries without banner info go straight to the wall
     * list, except in-house ones.
     */
    public final int processAdOfferList(ArrayList offerlist, ArrayList superOfferlist, ArrayList adBannerList, int offerType) {
        TZLog.d(logTag, "processAdOfferList offerList size = " + offerlist.size() + " type = " + offerType);
        int totalOfferCredits = 0;
        Iterator offerIterator = offerlist.iterator();

        while (offerIterator.hasNext()) {
            DTAdOfferInfo offerInfo = (DTAdOfferInfo) offerIterator.next();
            // Skip offers whose app is already installed, unless they were reborn.
            if (!offerInfo.reborned && (offerInfo.urlSchema != null && !"".equals(offerInfo.urlSchema) ? DtUtil.isPackageInstalled(offerInfo.urlSchema, DTApplication.getInstance().getApplicationContext()) : (findOfferFilter(offerInfo.offerName) != null && isOfferAppInstalled(offerInfo.offerName)))) {
                continue;
            }

            // Entries that are not in-house and not provider 101 either arrive complete from the
            // server or point back to an offer that was uploaded.
            if (!offerInfo.isInhouse && offerInfo.adProviderId != 101) {
                if (offerInfo.isFromServer) {
                    DTSuperOfferWallObject superOfferWallObject = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, offerType);
                    // Credits are taken from the server amount and truncated at each step: amounts
                    // 1.5 and 1.5 give 1 and then 2.
                    totalOfferCredits = (int) ((float) totalOfferCredits + offerInfo.amount);
                    DTSuperOfferWallObject clickedOfferItem = this.getClickedOffer(superOfferWallObject);
                    if (clickedOfferItem != null) {
                        TZLog.i(logTag, "offer is clicked offer name = " + superOfferWallObject.getName());
                        superOfferWallObject.setClickedTime(clickedOfferItem.getClickedTime());
                    }

                    // An offer that is only banner-placed does not appear on the wall.
                    if (offerInfo.bannerInfoList != null && offerInfo.bannerInfoList.size() > 0) {
                        TZLog.i(logTag, "add offer item into adBannerOfferList name " + offerInfo.offerName);
                        adBannerList.add(superOfferWallObject);
                        if (superOfferWallObject.getBannerInfoByPlacementType(13) != null) {
                            TZLog.i(logTag, "offer should place in super offer wall " + offerInfo.offerName);
                            superOfferlist.add(superOfferWallObject);
                        }
                    } else {
                        superOfferlist.add(superOfferWallObject);
                    }
                } else {
                    // Looks the entry up in the previous upload by provider and id. An unknown key
                    // is logged and the entry dropped.
                    DTSuperOfferWallObject itemObj = findOfferByKey(offerInfo.adProviderId, offerInfo.offerId);
                    if (itemObj != null) {
                        itemObj.setConverationRate(offerInfo.cRate);
                        totalOfferCredits = (int) ((float) totalOfferCredits + Float.valueOf(itemObj.getReward()));
                        SuperOfferwallUtils.copyOfferExtras(itemObj, offerInfo);
                        superOfferlist.add(itemObj);
                    } else {
                        TZLog.e(logTag, "Can't find the offer in the merged offer map " + offerInfo.offerName);
                    }
                }
            } else {
                // In-house or provider-101 entries are skipped when already completed, unless
                // reborned. They reach the wall only with a placement-13 banner and add no
                // credits.
                DTSuperOfferWallObject superOfferWallObject = SuperOfferwallUtils.createSuperOfferWallObject(offerInfo, offerType);
                if (!superOfferWallObject.reborned() && this.isOfferCompleted(superOfferWallObject)) {
                    TZLog.i(logTag, " inhouse offer isCompleted " + superOfferWallObject.getName());
                    continue;
                }
                if (offerInfo.bannerInfoList != null && offerInfo.bannerInfoList.size() > 0) {
                    TZLog.i(logTag, "add offer item into adBannerOfferList name " + offerInfo.offerName);
                    adBannerList.add(superOfferWallObject);
                    if (superOfferWallObject.getBannerInfoByPlacementType(13) != null) {
                        TZLog.i(logTag, "inhouse offer should place in super offer wall " + offerInfo.offerName);
                        DTSuperOfferWallObject clickedOfferItem = this.getClickedOffer(superOfferWallObject);
                        if (clickedOfferItem != null) {
                            TZLog.i(logTag, "offer is clicked offer name = " + superOfferWallObject.getName());
                            superOfferWallObject.setClickedTime(clickedOfferItem.getClickedTime());
                        }

                        superOfferlist.add(superOfferWallObject);
                    }
                }
            }
        }

        return totalOfferCredits;
    }

    /**
     * Returns the first clicked offer with the same md5 name, or null. Clicked entries with a null
     * md5 never match.
     */
    public final DTSuperOfferWallObject getClickedOffer(DTSuperOfferWallObject offer) {
        synchronized (clickedOfferList) {
            Iterator iterator = clickedOfferList.iterator();
            while (iterator.hasNext()) {
                DTSuperOfferWallObject clickedOffer = (DTSuperOfferWallObject) iterator.next();
                TZLog.i(logTag, "getClickedOffer name" + clickedOffer.getName() + " ; md5Name = " + clickedOffer.getMd5Name());
                if (clickedOffer.getMd5Name() != null && clickedOffer.getMd5Name().equals(offer.getMd5Name())) {
                    return clickedOffer;
                }
            }
        }
        return null;
    }

    /**
     * Skips the offer when a listed offer from the same provider has a normalized name that
     * contains, or is contained in, this one's, ignoring case. This method never clears the list,
     * so entries accumulate across server answers.
     */
    public final void addAdPlacementOffer(DTSuperOfferWallObject dtOfferItem)
    {
        String normalizedOfferName = SuperOfferwallUtils.normalizeOfferName(dtOfferItem.getName());
        Iterator iterator = adPlacementOfferList.iterator();
        while (iterator.hasNext()) {
            DTSuperOfferWallObject superOfferWallObject = (DTSuperOfferWallObject)iterator.next();
            String offer2Name = SuperOfferwallUtils.normalizeOfferName(superOfferWallObject.getName());
            if ((org.apache.commons.lang.StringUtils.containsIgnoreCase(offer2Name, normalizedOfferName) || org.apache.commons.lang.StringUtils.containsIgnoreCase(normalizedOfferName, offer2Name)) && (dtOfferItem.getAdProviderType() == superOfferWallObject.getAdProviderType())) {
                logOffer(logTag, "The offer is already in adplacment offer list " + normalizedOfferName);
                return;
            }
        }

        logOffer(logTag, "Add offer into adplacment offer list " + dtOfferItem.getName() + " adProviderType " + dtOfferItem.getAdProviderType());
        adPlacementOfferList.add(dtOfferItem);
    }

    /**
     * Adds each offer in order through addAdPlacementOffer, so a later near-duplicate in the same
     * batch is skipped as well.
     */
    public final void addAllAdPlacementOffers(ArrayList offerList) {
        Iterator iterator = offerList.iterator();
        while (iterator.hasNext()) {
            DTSuperOfferWallObject offerItem = (DTSuperOfferWallObject)iterator.next();
            addAdPlacementOffer(offerItem);
        }
    }

    /**
     * Writes the list as Gson JSON to the cache file, using the same exclusion strategy the reader
     * uses, then stores the save time in AppWallCache. It runs on backgroundThread after the
     * display has been posted.
     */
    public final void saveSuperOfferList(ArrayList offerList) {
        TZLog.i(logTag, "saveSuperOfferwallList size = " + offerList.size());
        ArrayList splitOfferList = new ArrayList();
        // Only the first 50 offers are cached.
        if (offerList.size() > 50) {
            splitOfferList.addAll(offerList.subList(0, 50));
            // The first 50 are copied into a new list, so the caller's list is not modified.
            offerList = splitOfferList;
        }
        String jsonData = null;
        DTSuperOfferWallObject.UnderscoreFieldExclusion fieldExclusion = new DTSuperOfferWallObject.UnderscoreFieldExclusion();
        jsonData = (new GsonBuilder()).setExclusionStrategies(fieldExclusion).create().toJson(offerList);
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(getCachedOfferListPath()));
            // Encoded with the platform default charset, the same one readCachedOfferList decodes
            // with.
            dos.write(jsonData.getBytes());
            dos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // AppWallCache uses this time to report the cache as expired, and both readers check that
        // before the file is used again.
        AppWallCache.getInstance().setCachedOfferListTime(System.currentTimeMillis());
        AppWallCache.getInstance().save();
    }

    /**
     * Fires one GET request per impression URL through OkHttpUtils with a callback. Responses are
     * ignored and failures are only logged. A null or empty list sends nothing.
     */
    public final void launchImpressionUrls(DTSuperOfferWallObject item) {
        ArrayList<String> impressionUrlList = item.getImpressionUrlList();
        if (impressionUrlList != null && impressionUrlList.size() > 0) {
            Iterator iterator = impressionUrlList.iterator();
            while (iterator.hasNext()) {
                String oneUrl = (String)iterator.next();
                logOffer(logTag, " launch impression url " + oneUrl);
                // Requests are queued in list order but complete independently, and the offer link
                // does not wait for them.
                OkHttpUtils.get().url(oneUrl).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        logOffer(logTag, " impression url failed " + e);
                    }
                });
            }

        }
    }
}
