/*
 * Runs a per-position ad waterfall. prepare preloads each configured ad type in order, and
 * startShowing then tries the same ordered types one by one until one reports success or the list
 * runs out. The order and the per-type provider lists come from the UnitTypeList entry whose
 * position matches adPosition. Types 1 to 4 map to video, interstitial, native interstitial and
 * native offer, and any other type is skipped. The singleton keeps the activity, position, lists,
 * two cursors and the pending callback between calls, so prepare must run before startShowing:
 * until then adTypeList is empty and showing fails at once. A 10-second timer started by
 * startShowing reports failure if no success arrives, and the callback is cleared after its first
 * report, so a caller hears at most one outcome.
 */
package me.core.app.im.ad;

import android.app.Activity;

import ads2.NativeAdListenerAdapter;
import ads2.NativeInterstitialManager;
import app.stats.GaTracker;
import app.ad.util.AdUtils;
import app.lottery.ad.WatchVideoListener;
import app.lottery.ad.WatchVideoManager;
import app.tracking.AdPositionFormatter;
import app.miravo.MiraVoManager;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialCacheListener;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;
import com.core.adlibrary.ad.scheme.watchvideo.WatchVideoStrategy;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.entity.UnitTypeList;
import me.core.app.im.manager.DTApplication;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;

/**
 * 广告展示管理类
 *
 */
public class AdCenter {

    /**
     * 展示广告回调接口定义
     */
    public interface AdShowCallback {
        /**
         * 广告展示成功时回调
         */
        void onSucceeded(String from);

        /**
         * 失败或者超时视作失败
         */
        void onFailed(String from);
    }

    /**
     * Config snapshot taken in loadConfig, which every list builder reads. When it is null, the
     * builders return empty lists, and the two native builders fall back to their defaults.
     */
    private UnitTypeList unitTypeList = null;

    /**
     * Ordered ad types for the current position, shared by both cursors below. It is a raw list
     * whose elements are Integers parsed from the config string.
     */
    private ArrayList adTypeList = new ArrayList();
    /**
     * Native provider types passed to NativeInterstitialManager for both preloading and showing.
     */
    private ArrayList nativeAdTypeList = new ArrayList();
    /**
     * Provider types handed to MiraVoManager in loadNativeOffer.
     */
    private ArrayList nativeOfferAdTypeList = new ArrayList();

    /**
     * Index of the next type showNextAd will try; startShowing resets it to 0.
     */
    private int showIndex = 0;
    /**
     * Index of the next type the preload chain will load, reset by prepare. It is kept apart from
     * showIndex so preloading and showing walk the same list independently.
     */
    private int loadIndex = 0;
    /**
     * Pending 10-second failure timer, or null when none runs; cancelTimer is the only place that
     * stops and clears it.
     */
    private DTTimer timeoutTimer;
    /**
     * Caller's callback. notifySucceeded and notifyFailed null it after one call, so any later
     * result is dropped.
     */
    private AdShowCallback callback;
    private Activity activity;
    /**
     * Position key used to match config entries. It must be numeric because several paths call
     * Integer.parseInt on it, which throws otherwise. loadConfig may replace it with the fallback
     * 10001.
     */
    private String adPosition;

    /**
     * Private so the only instance is the one built by InstanceHolder.
     */
    private AdCenter() {
    }

    public static AdCenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stores the activity and position, rebuilds the type lists and starts the preload chain at
     * the first type. A config error is printed and swallowed, which leaves any list it did not
     * reach as it was, and loading still proceeds on those lists.
     */
    public void prepare(final Activity activity, String adPosition) {
        this.activity = activity;
        this.adPosition = adPosition;
        this.loadIndex = 0;
        try {
            loadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadNextAd();
    }

    /**
     * Begins a show attempt from the first type of adTypeList as built by the last prepare; it
     * does not rebuild the lists. Example: with types [2, 3], an interstitial is tried first. On
     * its all-failed callback the native interstitial follows, and if that also fails, showNextAd
     * finds no more types and reports failure. Calling again before an attempt ends replaces the
     * callback and restarts the timer.
     */
    public void startShowing(final Activity activity, String adPosition, AdShowCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.adPosition = adPosition;
        this.showIndex = 0;
        // The timer starts before the first show, so a path that never reports back, such as one
        // with a null activity, still ends in onFailed after 10 seconds.
        startTimer();
        showNextAd();
    }

    /**
     * Reads the config and fills all three type lists for adPosition. If the position yields no
     * types, adPosition becomes 10001 and the lookup repeats, so the native lists and the preload
     * chain both use that fallback position.
     */
    private void loadConfig() {
        unitTypeList = AdConfig.getInstance().getConfigData().getUnitTypeList();
        adTypeList = getAdTypeList();
        if (adTypeList.size() == 0) {
            adPosition = "10001";
            adTypeList = getAdTypeList();
        }

        nativeAdTypeList = getNativeList();

        nativeOfferAdTypeList = getNativeOfferAdTypeList();
    }

    public boolean isAdAvailable() {
        return InterstitialStrategyManager.getInstance().isAdLoaded()
                || WatchVideoStrategy.getInstance().isCachedVideo()
                ;
    }

    /**
     * 按广告位读取广告类型顺序：1 视频，2 插屏，3 原生插屏，4 原生 offer
     */
    private ArrayList getAdTypeList() {
        ArrayList adList = new ArrayList();
        UnitTypeList unitTypeConfig = unitTypeList;
        if (unitTypeConfig != null) {
            List<UnitTypeList.UnitTypeListBean> unitTypesBeanList = unitTypeConfig.getUnitTypeList();
            // Unlike findUnitTypeBean, this loop does not stop at the first match: every entry
            // with this position appends its types. Example: entries with 1,2 and with 4 give [1,
            // 2, 4].
            for (int i = 0; i < unitTypesBeanList.size(); i++) {
                if (this.adPosition.equals(unitTypesBeanList.get(i).getAdPosition())) {
                    String typeList = unitTypesBeanList.get(i).getTypeList();
                    if (!StringUtils.isEmpty(typeList)) {
                        String[] subString = typeList.split(",");
                        for (String s : subString) {
                            // Integer.valueOf throws NumberFormatException on any non-numeric
                            // piece, including one with spaces; the catch in prepare absorbs it.
                            adList.add(Integer.valueOf(s));
                        }
                    }
                }
            }
        }

        TZLog.i("DtAdCenter", "getTypeList adList = " + adList.toString());
        return adList;
    }

    /**
     * Wraps the position's interstitial provider types in one InterstitialAdItem keyed by the
     * numeric position. The result always holds exactly one item, whose screenAdList is empty when
     * the config gives none.
     */
    private List getInterstitialList() {
        List list = new ArrayList();

        VideoInterstitialConfig.InterstitialAdItem adItem = new VideoInterstitialConfig.InterstitialAdItem();
        UnitTypeList.UnitTypeListBean unitTypeBean = findUnitTypeBean(this.adPosition);
        if (unitTypeBean != null) {
            String interstitialTypeAdList = unitTypeBean.getInterstitialTypeAdList();
            if (!StringUtils.isEmpty(interstitialTypeAdList)) {
                String[] subString = interstitialTypeAdList.split(",");
                for (String s : subString) {
                    adItem.screenAdList.add(Integer.valueOf(s));
                }
            }
        }
        // Integer.parseInt throws here if adPosition is not numeric, and this call runs outside
        // prepare's catch.
        adItem.adPosition = Integer.parseInt(adPosition);
        list.add(adItem);

        TZLog.i("DtAdCenter", "getInterstitialList adList = " + adItem.screenAdList.toString());
        return list;
    }

    /**
     * Native provider types for the position, in config order. When the config gives none, a fixed
     * default of four types is used instead, so the list handed to NativeInterstitialManager is
     * never empty.
     */
    private ArrayList getNativeList() {
        ArrayList list = new ArrayList();
        UnitTypeList.UnitTypeListBean unitTypeBean = findUnitTypeBean(this.adPosition);
        if (unitTypeBean != null) {
            String interstitialTypeAdList = unitTypeBean.getNativeTypeAdList();
            if (!StringUtils.isEmpty(interstitialTypeAdList)) {
                String[] subString = interstitialTypeAdList.split(",");
                for (String s : subString) {
                    list.add(Integer.valueOf(s));
                }

            }
        }

        if (list.size() == 0) {
            list.add(Integer.valueOf(22));
            list.add(Integer.valueOf(34));
            list.add(Integer.valueOf(112));
            list.add(Integer.valueOf(39));
        }

        TZLog.i("DtAdCenter", "getNativeList adList = " + list.toString());
        return list;
    }

    /**
     * Same parsing as getNativeList but from the native-offer field, with a three-type default
     * when the config gives none.
     */
    private ArrayList getNativeOfferAdTypeList() {
        ArrayList list = new ArrayList();
        UnitTypeList.UnitTypeListBean unitTypeBean = findUnitTypeBean(this.adPosition);
        if (unitTypeBean != null) {
            String interstitialTypeAdList = unitTypeBean.getNativeOfferTypeAdList();
            if (!StringUtils.isEmpty(interstitialTypeAdList)) {
                String[] subString = interstitialTypeAdList.split(",");
                for (String s : subString) {
                    list.add(Integer.valueOf(s));
                }

            }
        }

        if (list.size() == 0) {
            list.add(Integer.valueOf(22));
            list.add(Integer.valueOf(34));
            list.add(Integer.valueOf(39));
        }

        TZLog.i("DtAdCenter", "getNativeOfferAdTypeList adList = " + list.toString());

        return list;
    }

    /**
     * Returns the first entry whose position equals the argument, or null when the config, its
     * list or a match is missing. The argument must be non-null, since equals is called on it.
     */
    private UnitTypeList.UnitTypeListBean findUnitTypeBean(String adPosition) {
        UnitTypeList unitTypeConfig = this.unitTypeList;
        if (unitTypeConfig != null) {
            List<UnitTypeList.UnitTypeListBean> l = unitTypeConfig.getUnitTypeList();
            if (l != null) {
                for (int i = 0; i < l.size(); i++) {
                    if (adPosition.equals(l.get(i).getAdPosition())) {
                        return l.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Video provider types for the position. Unlike the native lists it has no default, so it may
     * be empty.
     */
    private ArrayList getVideoList() {
        ArrayList adList = new ArrayList();
        UnitTypeList.UnitTypeListBean unitTypeBean = findUnitTypeBean(this.adPosition);
        if (unitTypeBean != null) {
            String typeList = unitTypeBean.getVideoTypeAdList();
            if (!StringUtils.isEmpty(typeList)) {
                String[] subString = typeList.split(",");
                for (String s : subString) {
                    adList.add(Integer.valueOf(s));
                }
            }
        }

        TZLog.i("DtAdCenter", "getVideoList adList = " + adList.toString());

        return adList;
    }

    /**
     * Dispatches one step of the show waterfall. Only the video type is posted to the main thread;
     * the others run on the calling thread. A type outside 1 to 4 is skipped by moving straight to
     * the next one.
     */
    private void showByType(int adType) {
        switch (adType) {
            case 1:
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        showVideoAd();
                    }
                });
                break;
            case 2:
                showInterstitial(Integer.parseInt(adPosition));
                break;
            case 3:
                showNativeInterstitial(Integer.parseInt(adPosition));
                break;
            case 4:
                showNativeOffer();
                break;
            default:
                showNextAd();
                break;
        }
    }

    /**
     * Dispatches one step of the preload chain. Each load method that reaches its end calls
     * loadNextAd itself, so the whole list is preloaded in one synchronous pass, and unknown types
     * are skipped.
     */
    private void loadByType(int adType) {
        switch (adType) {
            case 1:
                loadAdVideo();
                break;
            case 2:
                // Set before loadInterstitial runs, so the config holds this position's provider
                // list when loading begins.
                VideoInterstitialConfig.getInstance().setCustomAdList(getInterstitialList());
                loadInterstitial(Integer.parseInt(adPosition));
                break;
            case 3:
                loadNativeInterstitial();
                break;
            case 4:
                loadNativeOffer();
                break;
            default:
                loadNextAd();
                break;
        }
    }

    /**
     * Takes the type at loadIndex and advances the cursor before dispatching, then stops once the
     * list is exhausted. Advancing first matters because each load method re-enters here; without
     * it the same type would load again and again.
     */
    private void loadNextAd() {
        if (adTypeList != null) {
            if (loadIndex < adTypeList.size()) {
                // Elements are raw objects, so each one is turned into a string and parsed back to
                // an int.
                int adType = Integer.valueOf(adTypeList.get(loadIndex) + "");
                TZLog.i("DtAdCenter", "tryLoadNextAd adType = " + adType);
                loadIndex++;
                loadByType(adType);
            }
        }
    }

    /**
     * Advances showIndex before dispatching, so failure callbacks that re-enter here move on to
     * the next type. When the list is exhausted, the timer is stopped and failure reported.
     * Example: for [2], after the interstitial reports all failed, showIndex is 1, which equals
     * the size.
     */
    private void showNextAd() {
        if (adTypeList != null && showIndex < adTypeList.size()) {
            int adType = Integer.valueOf(adTypeList.get(showIndex) + "");
            TZLog.i("DtAdCenter", "tryShowNextAd adType = " + adType);
            showIndex++;
            showByType(adType);
        } else {
            TZLog.i("DtAdCenter", "tryShowNextAd onAdShowFail");
            cancelTimer();
            notifyFailed();
            TZLog.i("DtAdCenter", "tryShowNextAd Don't have next ad ");
        }
    }

    /**
     * Cancels any running timer first, so only one timeout is pending. When it fires it reports
     * failure, which does nothing if a success already cleared the callback, and then drops the
     * timer.
     */
    private void startTimer() {
        cancelTimer();
        timeoutTimer = new DTTimer(10000L, false, new DTTimer.TimerListener() {
            public void onTimer(DTTimer timer) {
                TZLog.i("DtAdCenter", "10s time out onAdShowFail");
                notifyFailed();
                cancelTimer();
            }
        });
        timeoutTimer.startTimer();
    }

    /**
     * Does nothing when no timer exists, so the success and failure paths may both call it.
     */
    private void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
    }

    /**
     * Reports success with the current adPosition and clears the callback, so whichever of
     * success, failure or timeout comes first is the only result the caller receives.
     */
    private void notifySucceeded() {
        if (callback != null) {
            callback.onSucceeded(adPosition);
            callback = null;
        }
    }

    /**
     * Same single-shot rule as notifySucceeded; the timeout also reports through here.
     */
    private void notifyFailed() {
        if (callback != null) {
            callback.onFailed(adPosition);
            callback = null;
        }
    }

    /**
     * Registers the listener before init and loadAndPlay, so callbacks from this play reach this
     * class. With no activity it returns without reporting and leaves the timeout to report
     * failure.
     */
    private void showVideoAd() {
        TZLog.i("DtAdCenter", "showAdVideo");
        if (activity == null) {
            return;
        }
        registerVideoListener();
        WatchVideoManager.getInstance().init(activity, Integer.parseInt(adPosition));
        WatchVideoManager.getInstance().loadAndPlay(activity);
    }

    /**
     * Publishes the position's video provider list and initializes WatchVideoManager, then
     * continues the chain. With no activity it returns, and the chain stops there.
     */
    private void loadAdVideo() {
        TZLog.i("DtAdCenter", "loadAdVideo");
        if (activity == null) {
            return;
        }
        VideoInterstitialConfig.getInstance().setUnitVideoAdList(getVideoList());
        WatchVideoManager.getInstance().init(activity, Integer.parseInt(adPosition));
        loadNextAd();
    }

    /**
     * Applies the effective blacklisted ad types as a provider filter, initializes the strategy
     * for the numeric position and installs the show listener, all before loadAndPlay. The
     * parameter shadows the field, so the listener reads the string position through
     * AdCenter.this.
     */
    private void showInterstitial(int adPosition) {
        TZLog.i("DtAdCenter", "showInterstitial");
        if (activity == null) {
            return;
        }

        int[] filterAdProviderTypes = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(filterAdProviderTypes));
        InterstitialStrategyManager.getInstance().init(activity, adPosition);
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdShowing(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "showInterstitial onAdShowing adProviderType = " + adProvider.adProviderType);
                GaTracker.getInstance().sendEvent(
                        "dt_ad_center",
                        "ad_show_success",
                        "adProviderType = " + adProvider.adProviderType
                                + "active id " + AdCenter.this.adPosition,
                        0L);

                TZLog.i("DtAdCenter", "showInterstitial onAdShowSuccess adProviderType = " + adProvider.adProviderType);
                // Success is declared as soon as the ad shows, not when it is closed.
                cancelTimer();
                notifySucceeded();
            }

            /**
             * 插屏广告无广告可展示时，显示后面的其他广告
             */
            @Override
            public void onAdAllFailed() {
                TZLog.i("DtAdCenter", "onAdAllFailed interstitial is not shown, showing next end ad");
                showNextAd();
            }

            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adProvider) {

            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "showInterstitial onAdClosed adProviderType = " + adProvider.adProviderType);
                GaTracker.getInstance().sendEvent(
                        "dt_ad_center", // event category
                        "ad_close",
                        "adProviderType = " + adProvider.adProviderType
                                + "active id " + AdCenter.this.adPosition,
                        0L);

                // Usually does nothing, because onAdShowing already cleared the callback. It
                // reports only when closing arrives without a prior showing callback, and it
                // leaves the timer running.
                notifySucceeded();
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "showInterstitial onAdCached adProviderType = " + adProvider.adProviderType);

            }

            @Override
            public void onAdComplete(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "showInterstitial onAdComplete adProviderType = " + adProvider.adProviderType);

            }
        });
        InterstitialStrategyManager.getInstance().loadAndPlay(adPosition);
    }

    /**
     * Same filter and init as showInterstitial, but it only preloads: the cache listener logs and
     * nothing reports to the caller. The chain continues as soon as loading is requested, without
     * waiting for the cache.
     */
    private void loadInterstitial(int adPosition) {
        TZLog.i("DtAdCenter", "loadInterstitial");
        if (activity == null) {
            return;
        }

        int[] filterAdProviderTypes = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(filterAdProviderTypes));
        InterstitialStrategyManager.getInstance().init(activity, adPosition);
        InterstitialStrategyManager.getInstance().setInterstitialCacheListener(new InterstitialCacheListener() {
            @Override
            public void onCache(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "loadInterstitial onAdLoadSucceeded" + "_adProviderType=" + adProvider.adProviderType);
            }
        });
        InterstitialStrategyManager.getInstance().load(adPosition);

        loadNextAd();
    }

    /**
     * Preloads native ads with a listener that ignores every event, then continues the chain. When
     * AdUtils.hasAdCategoryConfig is true it returns before preloading and without calling
     * loadNextAd, so later types in adTypeList are not loaded in this pass.
     */
    private void loadNativeInterstitial() {
        TZLog.i("DtAdCenter", "loadNativeInterstitial");

        if (AdUtils.hasAdCategoryConfig()) {
            TZLog.i("DtAdCenter", " black_user loadNativeInterstitial loadNextEndAd and return");
            return;
        }

        NativeAdListenerAdapter listener = new NativeAdListenerAdapter() {
            @Override
            public void onAdLoaded(int adProviderType) {
            }

            @Override
            public void onAdFailedToLoad(int adType) {

            }

            @Override
            public void onAllAdLoadFailed(List adSpaceParams) {

            }

            @Override
            public void onAdStartLoading(int adType) {
            }

            @Override
            public void onAdClicked(int adType) {

            }

            @Override
            public void onAdImpression(int adProviderType) {
            }

            @Override
            public void onAdDismissed(int adProviderType) {
            }
        };

        NativeInterstitialManager.getInstance().preloadAds(listener, nativeAdTypeList);

        loadNextAd();
    }

    /**
     * Skips to the next type when AdUtils.hasAdCategoryConfig is true. Success is reported on
     * impression, and only the all-failed callback moves the waterfall on; a single provider's
     * load failure is just logged.
     */
    private void showNativeInterstitial(int adPosition) {
        TZLog.i("DtAdCenter", "showNativeInterstitial");
        if (activity == null) {
            return;
        }

        if (AdUtils.hasAdCategoryConfig()) {
            showNextAd();
            return;
        }

        NativeAdListenerAdapter listener = new NativeAdListenerAdapter() {
            @Override
            public void onAdLoaded(int adType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdLoaded adType = " + adType);
            }

            @Override
            public void onAdFailedToLoad(int adType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdLoadFaild adType = " + adType);

            }

            @Override
            public void onAllAdLoadFailed(List adSpaceParams) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAllAdLoadFailed adList = " + adSpaceParams.toString());
                showNextAd();
            }

            @Override
            public void onAdStartLoading(int adType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdShowed adType = " + adType);
            }

            @Override
            public void onAdClicked(int adType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdClicked adType = " + adType);
            }

            @Override
            public void onAdImpression(int adProviderType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdShowSuccess adProviderType = " + adProviderType);
                GaTracker.getInstance().sendEvent(
                        "dt_ad_center", // event category
                        "ad_impression",
                        adProviderType
                                + " "
                                + AdCenter.this.adPosition,
                        0L);

                cancelTimer();
                notifySucceeded();
            }

            @Override
            public void onAdDismissed(int adProviderType) {
                TZLog.i("DtAdCenter", "showNativeInterstitial onAdClose adType = " + adProviderType);

            }
        };

        // hasLoadedAd chooses between showing a cached ad now and loading with the activity first;
        // both calls pass the native type list and the numeric position.
        if (NativeInterstitialManager.getInstance().hasLoadedAd()) {
            TZLog.i("DtAdCenter", "showNativeInterstitial show immediately");
            NativeInterstitialManager.getInstance().showIfCached(activity, listener,nativeAdTypeList,adPosition);
        } else {
            TZLog.i("DtAdCenter", "showNativeInterstitial load and play");
            NativeInterstitialManager.getInstance().preload(activity, listener,nativeAdTypeList,adPosition);
        }
    }

    /**
     * Shows an offer only if MiraVoManager has one available, and otherwise moves to the next
     * type. In this class, success for this path comes only from onNativeOfferInstalled, so an
     * offer shown but not installed leaves the timeout to report failure.
     */
    private void showNativeOffer() {
        TZLog.i("DtAdCenter", "showNativeOffer");
        if (activity == null) {
            return;
        }

        if (MiraVoManager.getInstance().hasAvailableOffer()) {
            TZLog.i("DtAdCenter", "showNativeOffer canShowOfferForDtAdCenter true");
            MiraVoManager.getInstance().showMiraVo(activity, adPosition);
        } else {
            TZLog.i("DtAdCenter", "showNativeOffer canShowOfferForDtAdCenter false");
            showNextAd();
        }
    }

    /**
     * Hands the offer provider list to MiraVoManager, then continues the chain.
     */
    private void loadNativeOffer() {
        TZLog.i("DtAdCenter", "loadNativeOffer");
        MiraVoManager.getInstance().initAdTypeList(nativeOfferAdTypeList);
        loadNextAd();
    }

    /**
     * Installs the video callbacks for the current show. Showing only sends an analytics event,
     * and success needs onAdComplete, so a video closed before completion reports nothing and the
     * timeout decides. All-failed moves to the next type, while load and play errors only send
     * routed events.
     */
    private void registerVideoListener() {
        WatchVideoManager.getInstance().setListener(new WatchVideoListener() {
            @Override
            public void onAdShowing(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdShowing adType = " + adProvider.adProviderType);
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdShowSuccess adProviderType = " + adProvider.adProviderType);
                GaTracker.getInstance().sendEvent(
                        "dt_ad_center", // event category
                        "watchvideo_ad_show_start", // event action
                        adProvider.adProviderType
                                + " "
                                + adPosition,
                        0L);

            }

            @Override
            public void onAdAllFailed() {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdAllFailed");
                showNextAd();
            }

            @Override
            public void onAdAllStartLoading() {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdAllStartLoading");
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adProvider) {

            }

            @Override
            public void onAdComplete(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdComplete adType = " + adProvider.adProviderType);
                GaTracker.getInstance().sendEvent(
                        "dt_ad_center", // event category
                        "watchvideo_ad_complete", // event action
                        adProvider.adProviderType
                                + " "
                                + adPosition,
                        0L);

                cancelTimer();
                notifySucceeded();
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener startNewVideo onAdClosed adType = " + adProvider.adProviderType);

                GaTracker.getInstance().sendEvent(
                        "dt_ad_center", // event category
                        "watchvideo_ad_close", // event action
                        adProvider.adProviderType
                                + " "
                                + adPosition,
                        0L);
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdCached adType = " + adProvider.adProviderType);
            }

            @Override
            public void onAdLoadError(AdInstanceConfiguration adProvider) {
                TZLog.i("DtAdCenter", "registerVideoInterstitialListener onAdLoadError adProviderType = " + adProvider.adProviderType);

                GaTracker.getInstance().sendRoutedEvent(
                        "watchvideo",
                        "watchvideo_ad_load_failed",
                        AdPositionFormatter.format(adProvider.adProviderType, 17),
                        0L);
            }

            @Override
            public void onAdPlayError(AdInstanceConfiguration adProviderConfiguration) {
                GaTracker.getInstance().sendRoutedEvent(
                        "watchvideo",
                        "watchvideo_ad_show_failed",
                        AdPositionFormatter.format(adProviderConfiguration.adProviderType, 17),
                        0L);
            }
        });
    }

    /**
     * Public hook for the native-offer path: sends an install event, reports success and stops the
     * timer. A call with no pending callback only sends the event.
     */
    public void onNativeOfferInstalled() {
        TZLog.i("DtAdCenter", "nativeOfferInstallSuccess");
        GaTracker.getInstance().sendEvent(
                "dt_ad_center", // event category
                "install_info", // event action
                null,
                0L);

        notifySucceeded();
        cancelTimer();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even across threads. It is declared
     * abstract so the holder itself cannot be instantiated.
     */
    private static abstract class InstanceHolder {
        private static AdCenter instance = new AdCenter();
    }

}
