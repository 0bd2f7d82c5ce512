/*
 * Runs a per-placement chain of end ads: the caller hands over an ordered list of ad provider
 * types, and each type is posted in turn to a handler that starts the matching show path. Every
 * failure callback steps to the next type until one shows or the list runs out, and then the
 * listener receives the caller's whole list as failed. A load-only chain works the same way over
 * queuedAdTypes through loadAdHandler. Provider events from every path are funnelled through the
 * notify methods into one NativeAdListener2. All state sits on one shared singleton, so each
 * loadAndPlay2 call replaces the previous caller's activity, list, listener and placement.
 */
package app.endad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads2.NativeAdListenerAdapter;
import ads2.NativeAdListener2;
import ads2.NativeInterstitialManager;

import app.ad.NativeAdManager;
import app.ad.util.AdUtils;
import app.stats.GaTracker;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NativeAdCallback;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.dialog.NativeInterstial;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.dt.nativeadlibary.ad.AdCallbackListener;
import me.dt.nativeadlibary.ad.ErrorMsg;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.manager.AdCenterManager;
import me.syvovik.app.im.log.TZLog;

public class EndAdManager {
    /**
     * Put in front of many log lines; it stays empty unless a caller assigns it.
     */
    public String logPrefix = "";

    /**
     * Held weakly so the singleton does not keep the activity alive; once the activity is
     * collected, reads through it give null.
     */
    public WeakReference activityRef;
    /**
     * Placement id passed to every config check and provider call; loadAndPlay2 sets it for each
     * run.
     */
    public int adPosition;
    /**
     * Receives every forwarded event; each notify method checks it for null first, so a run
     * without a listener still proceeds silently.
     */
    public NativeAdListener2 adListener;
    /**
     * The caller's ordered provider types for the current run; both chains report it back whole
     * when they run out.
     */
    public List adList = new ArrayList<>();
    /**
     * Working copy of adList that showNextEndAd consumes from the front; showEndAd rebuilds it so
     * the caller's list is never shortened.
     */
    public List pendingAdList = new ArrayList<>();

    /**
     * Provider types waiting for the load-only chain; loadNextEndAd takes them from the front, and
     * an empty queue ends that chain with the all-failed callback.
     */
    public List queuedAdTypes = new ArrayList<>();

    /**
     * Cleared by cancel and set again by loadAndPlay2; both handlers drop any message that arrives
     * while it is false, which halts a chain part way through.
     */
    public boolean active = true;

    /**
     * Type of the last message the show handler accepted, set before the attempt starts.
     */
    public int showingAdType = 0;

    /**
     * Type of the last message the load handler accepted.
     */
    public int currentLoadAdType = 0;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialisation makes that happen once. Because the instance's Handler fields are created at
     * that moment, the first call must come from a thread that has a Looper, normally the main
     * thread.
     */
    public abstract static class SingletonHolder {
        public static EndAdManager instance = new EndAdManager();
    }

    public static EndAdManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * True when either the shared native interstitial manager or the shared interstitial strategy
     * manager reports a loaded ad; the answer comes from those managers' current state.
     */
    public boolean isAdReady(List list) {
        return NativeInterstitialManager.getInstance().hasLoadedAd() || InterstitialStrategyManager.getInstance().isAdLoaded();
    }

    /**
     * Entry point for a run. It replaces all per-run state, re-arms active after any earlier
     * cancel, and then starts the show chain at the first type in list. The list must be non-null
     * because it is logged and copied straight away.
     */
    public void loadAndPlay2(Activity activity, List list, int adPosition, NativeAdListener2 nativeAdListener){
        this.activityRef = new WeakReference(activity);
        this.adList = list;
        this.adListener = nativeAdListener;
        this.adPosition = adPosition;
        this.active = true;

        TZLog.i("EndAdManager", "abc test end loadAndPlay mAdList = " + Arrays.toString(adList.toArray()));
        showEndAd();
    }

    /**
     * Load-only counterpart of showInterstitial. When the placement allows interstitials, it sets
     * up the shared strategy manager with the effective blacklist, the activity and the placement,
     * installs a relaying listener and calls load instead of loadAndPlay. When the placement does
     * not allow them, or when every source fails, it moves on with loadNextEndAd.
     */
    public final void loadInterstitial() {
        TZLog.i("EndAdManager", logPrefix + "loadInterstitial");
        if (AdConfig.getInstance().canPlayForPlacement(AdProviderType.AD_PROVIDER_TYPE_INTERSTITIAL, adPosition)) {
            int[] blackProviderType = AdConfig.getInstance().getBlackAdTypesEffective();
            InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(blackProviderType));
            // getActivity can be null here if the activity has already been collected; the
            // strategy manager receives the value as it is.
            InterstitialStrategyManager.getInstance().init(getActivity(), adPosition);
            // The listener is installed on every call because the same manager singleton is also
            // set up by showInterstitial with a listener of its own.
            InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
                @Override
                public void onAdAllStartLoading() {

                }

                @Override
                public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdStartLoading adProviderType = " + adInstanceConfiguration.adProviderType);
                    notifyAdStartLoad(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdCached adProviderType = " + adInstanceConfiguration.adProviderType);
                    notifyAdLoaded(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdAllFailed() {
                    // Only the all-sources-failed event advances the load chain; failures of
                    // single sources are not relayed from this listener.
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdAllFailed interstitial is not shown, showing next end ad");
                    loadNextEndAd();
                }

                @Override
                public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdShowing adProviderType = " + adInstanceConfiguration.adProviderType);
                    notifyAdShowed(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdClosed adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition);
                    notifyAdClosed(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "loadInterstitial onAdComplete adProviderType = " + adInstanceConfiguration.adProviderType);
                    notifyAdComplete(adInstanceConfiguration.adProviderType);
                }
            });

            InterstitialStrategyManager.getInstance().load(adPosition);
        } else {
            loadNextEndAd();
        }
    }

    /**
     * Builds the placement's native list (placement list, then default list, less blacklisted
     * types) and hands it to loadNativeAds.
     */
    public final void loadNativeInterstitial() {
        List adList = NativeAdListGenerator.generateNativeAdList(adPosition);
        loadNativeAds(adList);
    }

    /**
     * Preloads the given native provider types through the shared native interstitial manager and
     * relays its events. When hasAdCategoryConfig is true, nothing is preloaded and the load chain
     * moves straight to the next queued type.
     */
    public final void loadNativeAds(List adList) {
        if (AdUtils.hasAdCategoryConfig()) {
            TZLog.i("EndAdManager", " black_user loadNativeInterstitial loadNextEndAd and return");
            loadNextEndAd();
            return;
        }

        // The adapter maps the manager's events onto the notify methods; the start of loading is
        // relayed as notifyAdShowed.
        NativeInterstitialManager.getInstance().preloadAds(new NativeAdListenerAdapter() {
            @Override
            public void onAdLoaded(int adProviderType) {
                notifyAdLoaded(adProviderType);
            }

            @Override
            public void onAdStartLoading(int adProviderType) {
                notifyAdShowed(adProviderType);
            }

            @Override
            public void onAdDismissed(int adProviderType) {
                notifyAdClosed(adProviderType);
            }

            @Override
            public void onAdImpression(int adProviderType) {
                EndAdManager.this.notifyAdImpression(adProviderType);
            }

            @Override
            public void onAdFailedToLoad(int adProviderType) {
                notifyAdLoadFailed(adProviderType);
            }

            @Override
            public void onAllAdLoadFailed(List failedList) {
                // Ends this attempt and advances the load chain; the failed list itself is not
                // passed on.
                loadNextEndAd();
            }
            @Override
            public void onAdClicked(int adProviderType) {
                notifyAdClicked(adProviderType);
            }
        }, adList);
    }

    //=====================reponse call back===============
    public final void loadNextEndAd() {
        // Takes the next queued type and posts it to loadAdHandler, so the next attempt runs on a
        // later turn of the handler's looper and not inside the current callback. Example: a queue
        // [A, B] posts A and leaves [B]; an empty queue sends onAllAdLoadFailed with adList.
        if (queuedAdTypes.size() > 0) {
            int adType = (int) queuedAdTypes.remove(0);
            loadAdHandler.sendEmptyMessage(adType);
        } else {
            notifyAllAdLoadFailed(adList);
        }
    }

    /**
     * Each notify method logs and forwards one event to adListener when one is set.
     */
    public final void notifyAdClicked(int adType) {
        TZLog.d("EndAdManager", "responseOnAdClicked adType = " + adType);
        if (adListener != null) {
            adListener.onAdClicked(adType);
        }
    }

    /**
     * A closed ad is reported to the listener as onAdDismissed.
     */
    public final void notifyAdClosed(int adType) {
        TZLog.d("EndAdManager", "responseOnAdClose adType = " + adType);
        if (adListener != null) {
            adListener.onAdDismissed(adType);
        }
    }

    /**
     * A completed ad is reported to the listener as onAdExpired.
     */
    public final void notifyAdComplete(int adType) {
        TZLog.d("EndAdManager", "responseOnAdComplete adType = " + adType);
        if (adListener != null) {
            adListener.onAdExpired(adType);
        }
    }

    public final void notifyAdImpression(int adType) {
        TZLog.d("EndAdManager", "responseOnAdImpression adType = " + adType);
        if(adListener != null){
            adListener.onAdImpression(adType);
        }
        // Recorded even when no listener is set, so NativeAdManager always learns the provider of
        // the latest impression.
        NativeAdManager.setRecentImpressionAdProviderType(adType);
    }

    public final void notifyAdLoadFailed(int adType) {
        TZLog.d("EndAdManager", "responseOnAdLoadFaild adType = " + adType);
        if (adListener != null) {
            adListener.onAdFailedToLoad(adType);
        }
    }

    public final void notifyAdLoaded(int adType) {
        TZLog.d("EndAdManager", "responseOnAdLoaded adType = " + adType);
        if (adListener != null) {
            adListener.onAdLoaded(adType);
        }
    }

    /**
     * A showing ad is reported to the listener as onAdStartLoading.
     */
    public final void notifyAdShowed(int adType) {
        TZLog.d("EndAdManager", "responseOnAdShowed adType = " + adType);
        if (adListener != null) {
            adListener.onAdStartLoading(adType);
        }
    }

    /**
     * The start of loading is reported to the listener as onAdCached.
     */
    public final void notifyAdStartLoad(int adProviderType) {
        TZLog.d("EndAdManager", "responseOnAdStartLoad adType = " + adProviderType);
        if (adListener != null) {
            adListener.onAdCached(adProviderType);
        }
    }

    /**
     * Both chains call this with adList, the caller's full list, once their queue is empty.
     */
    public final void notifyAllAdLoadFailed(List failedAdList) {
        TZLog.d("EndAdManager", "responseOnAllAdLoadFailed");
        if (adListener != null) {
            adListener.onAllAdLoadFailed(failedAdList);
        }
    }

    /**
     * Shows an AdMob interstitial through AdManager and reports the start of loading first. Shown
     * and closed are relayed as events and completion is ignored. Only the all-failed callback
     * advances the show chain, after it reports the load failure.
     */
    public void showAdmobInterstitial2() {
        notifyAdStartLoad(AdProviderType.AD_PROVIDER_TYPE_ADMOB);
        AdManager.getInstance().showAdmobInterstitial(getActivity(), 31, new AdManager.InterstitialResultListener() {
            @Override
            public void onInterstitialComplete(int interstitialType) {

            }

            @Override
            public void onInterstitialShown(int interstitialType, int retryType) {
                TZLog.i("EndAdManager", "showAdmobInterstitial onInterstitialSuccessful adProviderType = " + interstitialType);
                notifyAdShowed(AdProviderType.AD_PROVIDER_TYPE_ADMOB);
            }

            @Override
            public void onInterstitialClosed(int interstitialType) {
                TZLog.i("EndAdManager", "showAdmobInterstitial onInterstitialClosed adProviderType = " + interstitialType);
                notifyAdClosed(AdProviderType.AD_PROVIDER_TYPE_ADMOB);
            }

            @Override
            public void onAllInterstitialsFailed() {
                TZLog.i("EndAdManager", "showAdmobInterstitial onInterstitialFailed");
                notifyAdLoadFailed(AdProviderType.AD_PROVIDER_TYPE_ADMOB);
                // Moving on here lets the next pending type try after AdMob has failed.
                showNextEndAd();
            }
        });
    }

    /**
     * Restarts the show chain from the beginning. pendingAdList becomes a fresh copy of adList, so
     * later removals leave the caller's list intact.
     */
    public final void showEndAd() {
        pendingAdList = new ArrayList<>();
        pendingAdList.addAll(adList);
        TZLog.i("EndAdManager", "abc test end showEndAd adList = " + Arrays.toString(adList.toArray()));
        showNextEndAd();
    }

    /**
     * Stops the current run through cancel; this method shows nothing itself.
     */
    public void showImmediatelyIfCached() {
        TZLog.i("EndAdManager", "showImmediatelyIfCached");
        cancel();
    }

    /**
     * Same setup as loadInterstitial, but it calls loadAndPlay and its failure paths advance the
     * show chain through showNextEndAd instead of the load chain.
     */
    public final void showInterstitial() {
        TZLog.i("EndAdManager", logPrefix + "showInterstitial");
        if (AdConfig.getInstance().canPlayForPlacement(AdProviderType.AD_PROVIDER_TYPE_INTERSTITIAL, adPosition)) {
            int[] blackProviderType = AdConfig.getInstance().getBlackAdTypesEffective();
            InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(blackProviderType));
            InterstitialStrategyManager.getInstance().init(getActivity(), adPosition);
            InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
                @Override
                public void onAdAllStartLoading() {

                }

                @Override
                public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
                    notifyAdStartLoad(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "showInterstitial onAdCached adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition);
                    notifyAdLoaded(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdAllFailed() {
                    TZLog.i("EndAdManager", logPrefix + "onAdAllFailed interstitial is not shown, showing next end ad");
                    // A total interstitial failure hands control to the next pending type.
                    showNextEndAd();
                }

                @Override
                public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "showInterstitial onAdShowing adProviderType = " + adInstanceConfiguration.adProviderType);
                    notifyAdShowed(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "showInterstitial onAdClosed adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition);
                    notifyAdClosed(adInstanceConfiguration.adProviderType);
                }

                @Override
                public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                    TZLog.i("EndAdManager", logPrefix + "showInterstitial onAdComplete adProviderType = " + adInstanceConfiguration.adProviderType + "  adPosition = " + adPosition);
                    notifyAdComplete(adInstanceConfiguration.adProviderType);
                }
            });

            InterstitialStrategyManager.getInstance().loadAndPlay(adPosition);
        } else {
            showNextEndAd();
        }
    }

    /**
     * Show dispatcher, where msg.what carries a provider type. Handler() binds to the Looper of
     * the thread that builds the singleton, so every show attempt runs on that thread. A type with
     * a case starts its provider path, and an unknown type skips to the next pending one. An
     * exception thrown while starting an attempt also advances the chain, so one failing provider
     * does not stop the run.
     */
    public Handler showAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages posted before cancel, so an old chain cannot resume.
            if (!active) {
                return;
            }
            showingAdType = msg.what;

            TZLog.i("EndAdManager", "abc test end mShowAdHandler handleMessage currentLoadAdType = " + currentLoadAdType);
            try {
                switch (msg.what) {
                    case AdProviderType.AD_PROVIDER_TYPE_INTERSTITIAL:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage show insterstitial");
                        showInterstitial();
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_ADMOB:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage show admob interstitial");
                        showAdmobInterstitial2();
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_MNATIVEINTERSTITIAL:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage show nativeinterstitial");
                        showNativeInterstitialDefault();
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_FYBER:
                        // nothing is shown for this type and the queue stops here
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_FLURRY_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_ADMOB_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_MOPUB_NATIVE:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage show native interstitial with type = " + msg.what);
                        // Each single native type is wrapped in a one-element list for
                        // showNativeInterstitial.
                        List adList = new ArrayList<>();
                        adList.add(msg.what);

                        showNativeInterstitial(adList);
                        break;
                    default:
                        // A type without a case is skipped instead of ending the run.
                        showNextEndAd();

                }
            } catch (Exception e) {
                TZLog.e("EndAdManager", logPrefix + "mShowAdHandler handleMessage exception" + e);
                showNextEndAd();
            }

        }
    };

    /**
     * Load dispatcher that mirrors the show handler over the load paths. It has no AdMob or Fyber
     * case, so those types fall to default and the queue moves on.
     */
    public Handler loadAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!active) {
                return;
            }

            currentLoadAdType = msg.what;
            TZLog.i("EndAdManager", "abc test end handleMessage currentLoadAdType = " + currentLoadAdType);
            try {
                switch (msg.what) {
                    case AdProviderType.AD_PROVIDER_TYPE_INTERSTITIAL:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage load insterstitial");
                        loadInterstitial();
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_MNATIVEINTERSTITIAL:
                        TZLog.i("EndAdManager", logPrefix + "handleMessage load nativeinterstitial");
                        loadNativeInterstitial();
                        break;
                    case AdProviderType.AD_PROVIDER_TYPE_FLURRY_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_ADMOB_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_FB_NATIVE:
                    case AdProviderType.AD_PROVIDER_TYPE_MOPUB_NATIVE:
                        List adList = new ArrayList<>();
                        adList.add(msg.what);

                        loadNativeAds(adList);

                        break;
                    default:
                        loadNextEndAd();
                }
            } catch (Exception e) {
                TZLog.e("EndAdManager", logPrefix + "mLoadAdHandler handleMessage exception" + e);
                loadNextEndAd();
            }
        }
    };


    /**
     * Loads a native ad through AdCenterManager for this placement and shows it in a
     * NativeInterstial dialog. When hasAdCategoryConfig is true, the skip is tracked with
     * GaTracker and the chain moves on. A loaded view is shown only while the activity exists and
     * is not finishing; a null view, a gone activity or a load failure advances the show chain. A
     * click dismisses the dialog.
     */
    public final void showNativeInterstitial(List adList) {
        if (AdUtils.hasAdCategoryConfig()) {
            GaTracker.getInstance().sendWatchVideo("black_user", "native_Interstitial_in_black", "adPosition =" + adPosition, 0L);
            showNextEndAd();
            return;
        }

        // The dialog is built before loading, from whatever activityRef holds now, so activityRef
        // must already be set, as loadAndPlay2 does.
        final NativeInterstial dlg = new NativeInterstial((Context) activityRef.get());
        new AdCenterManager().load((Activity) activityRef.get(), adPosition, 2,
                new AdCallbackListener() {
                    @Override
                    public void onLoadSuccess(BaseNativeAdData ad, View adView) {
                        if (adView != null) {
                            // The activity is checked again at callback time because loading is
                            // asynchronous and the activity may have finished meanwhile.
                            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                EndAdManager.this.notifyAdLoaded(ad.getAdType());
                                dlg.setInterstitialView(adView);
                                dlg.setAdPosition(ad.getAdType());

                                dlg.show();
                            } else {
                                showNextEndAd();
                            }
                        } else {
                            showNextEndAd();
                        }
                    }

                    @Override
                    public void onLoadSuccess(BaseNativeAdData ad) {

                    }

                    @Override
                    public void onLoadNoCacheFailed(ErrorMsg errorMsg) {

                    }

                    @Override
                    public void onLoadFailed(ErrorMsg errorMsg) {
                        showNextEndAd();
                    }

                    @Override
                    public void onImpression(int adCenterType) {

                    }

                    @Override
                    public void onClick(int adCenterType) {
                        // A click closes the dialog without advancing the chain, since an ad has
                        // already been shown.
                        dlg.dismiss();
                    }
                });


    }

    /**
     * Default native path: AdListManager generates the placement's list, NativeAdManager reorders
     * it using the recent impression, and the result goes to showNativeInterstitial.
     */
    public final void showNativeInterstitialDefault() {
		showNativeInterstitial(NativeAdManager.resetAdListByRecentPlayedAd(AdListManager.generateNativeAdList(adPosition)));
	}

    /**
     * Standalone variant outside the chain. It uses the caller's activity and callback, reads none
     * of the singleton's per-run fields and never advances the show chain. When
     * hasAdCategoryConfig is true, no callback fires at all. onAdLoaded is reported whenever a
     * view arrives, even if the activity is finishing and the dialog stays hidden, and a failure
     * is reported as onAdEvent(0, 0).
     */
    public void showNativeInterstitialOnActivity(final Activity activity, int defaultAdPosition, final NativeAdCallback nativeAdCallback) {
        if (AdUtils.hasAdCategoryConfig()) {
            return;
        }

        final NativeInterstial dlg = new NativeInterstial(activity);
        new AdCenterManager().load((Activity) activity, defaultAdPosition, 2,
                new AdCallbackListener() {
                    @Override
                    public void onLoadSuccess(BaseNativeAdData ad, View adView) {
                        if (adView != null) {
                            nativeAdCallback.onAdLoaded(ad.getAdType());
                            if (activity != null && !activity.isFinishing()) {
                                dlg.setInterstitialView(adView);
                                dlg.setAdPosition(ad.getAdType());
                                dlg.show();
                            }
                        }
                    }

                    @Override
                    public void onLoadSuccess(BaseNativeAdData ad) {

                    }

                    @Override
                    public void onLoadNoCacheFailed(ErrorMsg errorMsg) {

                    }

                    @Override
                    public void onLoadFailed(ErrorMsg errorMsg) {
                        nativeAdCallback.onAdEvent(0, 0);
                    }

                    @Override
                    public void onImpression(int adCenterType) {

                    }

                    @Override
                    public void onClick(int adCenterType) {
                        dlg.dismiss();
                    }
                });


    }

    /**
     * Advances the show chain by posting the next pending type to showAdHandler. Example: with
     * adList [A, B], the first call posts A, a failure posts B, and a further failure finds
     * pendingAdList empty and reports onAllAdLoadFailed with [A, B].
     */
    public final void showNextEndAd() {
        if(pendingAdList.size() > 0){
            int adType = (int) pendingAdList.remove(0);
            showAdHandler.sendEmptyMessage(adType);
        }else{
            TZLog.i("EndAdManager", logPrefix + "showNextEndAd do not have next ad");
            notifyAllAdLoadFailed(adList);
        }
    }

    /**
     * Stops the run. Clearing active makes both handlers ignore messages already posted, and the
     * shared strategy and native managers are stopped and released. A later loadAndPlay2 sets
     * active again.
     */
    public void cancel() {
        TZLog.i("EndAdManager", "cancel");
        this.active = false;
        InterstitialStrategyManager.getInstance().stopAll();
        NativeInterstitialManager.getInstance().release();
    }

    /**
     * Null when no run has started or the activity has been collected; callers pass the result on
     * without checking it.
     */
    public final Activity getActivity() {
        if (activityRef != null) {
            return (Activity) activityRef.get();
        } else {
            return null;
        }

    }
}
