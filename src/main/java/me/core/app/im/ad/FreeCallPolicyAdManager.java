/*
 * Runs a chain of ad attempts for the free call policy flow. showNextEndAd takes the next ad type
 * number from adTypeQueue and posts it to adHandler, whose switch calls a show method for that
 * type. A show method that fails calls showNextEndAd again, so control falls through to the next
 * queued type, while a shown ad dismisses adDialog. The chain only advances after a ContinueShowAd
 * event from the greenrobot EventBus sets canShowNextAd. The constructor subscribes the instance
 * through setUp, and release must be called later to unsubscribe it.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ads2.NativeInterstitialManager;
import app.stats.GaTracker;
import app.dialog.OfferTipDialog;
import app.tracking.AdPositionFormatter;

import me.core.app.im.adinterface.InterstitialEventListener;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.dialog.FreeCallPolicyDialog;
import me.core.app.im.event.AdShowEvent;
import me.core.app.im.event.ContinueShowAd;
import me.core.app.im.event.FlurryClickEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the free call policy ads one after another and handles ad events
 */
public class FreeCallPolicyAdManager {

    /**
     * Activity that every ad, offer tip and VPN prompt is shown on; some late callbacks check it
     * for null or finishing before acting.
     */
    private Activity activity = null;
    /**
     * Created on the first showSuperOfferWall call and registered with OfferTipManager only then,
     * so later calls reuse it instead of registering again.
     */
    private OfferTipManager.SuperOfferWallTipListener superOfferWallListener = null;
    /**
     * Listener for the type 22 native ad, created in showNativeAd2 on first use and reused for
     * every later attempt.
     */
    private FallbackAdListener nativeAdListener;

    /**
     * Raw list of ad type numbers read in order by showNextEndAd; each element is cast with (int),
     * so it must hold Integer values.
     */
    private List adTypeQueue = new ArrayList();
    /**
     * Index of the next type to try; it only increases, so each queued type is attempted at most
     * once per instance.
     */
    private int adQueueIndex = 0;
    /**
     * Gate checked by showNextEndAd; it starts false, becomes true only in handleContinueShowAd
     * and is never reset here.
     */
    private boolean canShowNextAd = false;
    /**
     * Counts how often showNextEndAd found the queue exhausted; at 2 it reports the "both no ads"
     * event and returns to 0.
     */
    private int noAdsCount = 0;
    /**
     * Cleared to null by dismissAdDialog after a successful dismiss, so later calls skip it.
     */
    private FreeCallPolicyDialog adDialog;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the manager. The show methods therefore run later on that thread, not nested inside
     * the ad callback that called showNextEndAd.
     */
    private  Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

                // msg.what is the ad type to show
                switch (msg.what) {
                    case 22:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage showNativeAd");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_fn", null, 0L);
                        showNativeAd2();

                        break;
                    case 34:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show admob native");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_admob_native", null, 0L);
                        showAdMobNativeInterstitial2();

                        break;
                    case 44:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show smaato");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_smaato", null, 0L);
                        // Types 44, 27 and 38, like the default case, log and track the attempt
                        // but show nothing and move straight on to the next queued type.
                        showNextEndAd();

                        break;
                    case 98:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage showInterstitial");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_initestitial", null, 0L);
                        showInterstitial();

                        break;
                    case 28:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show admob interstitial");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_admob_interstitial", null, 0L);
                        showAdmobInterstitial3();

                        break;
                    case 27:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show pub native");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_pubnative", null, 0L);
                        showNextEndAd();

                        break;
                    case 39:

                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show fb native");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_fb_native", null, 0L);
                        showFBNativeInterstitial2();

                        break;
                    case 112:
                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show mopubnative interstitial");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_mopub_native", null, 0L);
                        showMopubNativeInterstitial2();
                        break;
                    case 38:
                        TZLog.i("FreeCallPolicyAdManager", "handleMessage show app next");
                        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_app_next", null, 0L);
                        showNextEndAd();
                        break;
                    default:
                        TZLog.i("FreeCallPolicyAdManager", "handleMessage current adType is not support");
                        showNextEndAd();
                        break;
                }
        }
    };

    /**
     * Calls setUp at once, so the instance is subscribed to EventBus before any event can arrive;
     * pair each instance with a call to release.
     */
    public FreeCallPolicyAdManager(Activity activity) {
        this.activity = activity;
        setUp();
    }

    public void setUp() {

        // Requests the offer tip config and resets the native ad state before registering. This
        // gives showSuperOfferWall and showNativeAd2 fresh state once events start driving the
        // chain.
        OfferTipManager.getInstance().requestOfferTipConfig();

        AdManager.getInstance().resetFlurryNativeAD(activity);

        EventBus.getDefault().register(this);

    }

    public void release() {
        // Without this the EventBus keeps a reference to the manager, and through it to the
        // activity, after the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    private void dismissAdDialog() {
        TZLog.d("FreeCallPolicyAdManager", "dismissAdDialog");
        // Acts only when a dialog exists and is still showing. If dismiss throws, the error is
        // logged and swallowed, and adDialog keeps its reference.
        if (null != adDialog && adDialog.isShowing()) {
            try {
                adDialog.dismiss();
                adDialog = null;
                TZLog.d("FreeCallPolicyAdManager", "dismissAdDialog success");
            } catch (Exception e) {
                e.printStackTrace();
                TZLog.e("FreeCallPolicyAdManager", "dismiss error");
            }
        }
    }

    /**
     * Example: queue [98, 22] and index 0. The first call sends 98 and sets index 1. A failure
     * calls it again, which sends 22 and sets index 2. The next call finds 2 >= 2, sends the
     * no-ads event and sets noAdsCount to 1; a second such call brings it to 2, sends the "both"
     * event and resets it.
     */
    private void showNextEndAd() {
        if (!canShowNextAd) {
            TZLog.i("FreeCallPolicyAdManager", "showNextEndAd noShowNextAd");
            return;
        }

        // Both a missing queue and an index past the end count as "no ads left"; neither rewinds
        // the index.
        if (null == adTypeQueue || adQueueIndex >= adTypeQueue.size()) {
            TZLog.i("FreeCallPolicyAdManager", "showNextEndAd failed");

            GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_end_but_no_ads", null, 0L);
            TZLog.i("FreeCallPolicyAdManager", "FREE_CALL_POLICY_SHOW_AD_END_BUT_NO_ADS");

            noAdsCount++;
            if (noAdsCount == 2) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_bouth_no_ads", null, 0L);
                TZLog.i("FreeCallPolicyAdManager", "FREE_CALL_POLICY_SHOW_AD_BOTH_NO_ADS");
                noAdsCount = 0;
            }
            return;
        }

        int adType = (int) adTypeQueue.get(adQueueIndex);
        TZLog.i("FreeCallPolicyAdManager", "showNextEndAd adType = " + adType);
        // The index moves before the message is sent, so a failure that re-enters this method
        // reads the following type rather than retrying the same one.
        adQueueIndex++;
        adHandler.sendEmptyMessage(adType);
    }


    /**
     * The interstitial listeners post AdShowEvent from onAdOpened; receiving it on the main thread
     * closes the dialog wherever the ad was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdShowEvent(AdShowEvent adEvent) {
        dismissAdDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFlurryClickEvent(FlurryClickEvent clickEvent) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleContinueShowAd(ContinueShowAd continueShowAdEvent) {

        // Tracks the continue request before opening the gate; from then on every failure callback
        // can advance the chain.
        GaTracker.getInstance().sendRoutedEvent("free_call_policy", "continue_show_next_end_ad", null, 0L);

        canShowNextAd = true;
        showNextEndAd();
    }


    /**
     * Listener for the type 22 native ad. Only onCancelled and onUnavailable act; the other
     * callbacks do nothing apart from logging.
     */
    private class FallbackAdListener implements NativeAdEventListener {

        @Override
        public void onImpressioned() {
            // do nothing.
        }

        @Override
        public void onClicked() {
            TZLog.i("FreeCallPolicyAdManager", "Flurry full-screen AD is clicked on interstitial failed.");
        }

        @Override
        public void onShowFullscreen() {
            // Nothing
        }

        @Override
        public void onCloseFullscreen() {
            // Nothing
        }

        @Override
        public void onCollapsed() {
            // Nothing
        }

        @Override
        public void onExpanded() {
            // Nothing
        }

        @Override
        public void onCancelled() {
            TZLog.i("FreeCallPolicyAdManager", "Flurry full-screen AD is cancelled.");
            // Tries an in-feed placement ad with argument -1. If none is shown it falls back to
            // the offer wall tip, and if one is shown it also shows the VPN prompt.
            if (!AdManager.getInstance().showAdPlacementAdInFeed(-1, activity)) {
                showSuperOfferWall();
            } else {
                TZLog.i("FreeCallPolicyAdManager", "show inhouse ad in checkin " + " feed last");
                VPNChecker.getInsance().showOpenVPN(activity, VPNChecker.VPNPosition.VPN_CHECKIN);
            }
        }

        @Override
        public void onUnavailable() {
            TZLog.i("FreeCallPolicyAdManager", "Flurry native AD is not shown, showing offer tip...");

            // Treats an unavailable native ad as a failed attempt and hands control to the next
            // queued type.
            showNextEndAd();
        }
    }


    private void showSuperOfferWall() {

        if (null == superOfferWallListener) {
            superOfferWallListener = new OfferTipManager.SuperOfferWallTipListener() {
                @Override
                public void showSuperOfferWallTipAfter(OfferTip offerTip, DTSuperOfferWallObject obj) {
                    // The offer tip dialog is only shown when the tip is flagged for check-in;
                    // otherwise the callback just logs.
                    if (offerTip.isShowInCheckIn) {
                        OfferTipDialog offerTipDialog = new OfferTipDialog(activity, R.style.dialog, offerTip, obj);
                        offerTipDialog.showOfferTip();
                    } else {
                        TZLog.i("FreeCallPolicyAdManager", "not show in check-in");
                    }
                }
            };
            OfferTipManager.getInstance().setSuperOfferWallTipListener(superOfferWallListener);
        }

        // Asks for an offer tip of type 1; if none can be shown, the VPN prompt is shown instead.
        boolean res = OfferTipManager.getInstance().showOfferTipByType(activity, 1, null);
        if (!res) {
            VPNChecker.getInsance().showOpenVPN(activity, VPNChecker.VPNPosition.VPN_CHECKIN);
        }
    }

    private void showNativeAd2() {
        // When config does not allow type 22 for this flow, the attempt is skipped and the chain
        // moves on without showing anything.
        if (!AdConfig.getInstance().canPlayVideoOfType(22, AdConfig.VIDEOLISTTYPE.FREE_CALL_POLICY)) {
            showNextEndAd();
            return;
        }

        // Reuses one listener instance across attempts, so its callbacks always refer to this
        // manager.
        if (null == nativeAdListener) {
            nativeAdListener = new FallbackAdListener();
        }

        AdManager.getInstance().showNativeAd(activity, 22, NativeAd.NativeAdType.Interstitial, nativeAdListener, AdConfig.VIDEOLISTTYPE.FREE_CALL_POLICY);
    }

    /**
     * All three native interstitial methods below use placement 15 and the same pattern: opening
     * posts AdShowEvent, a successful response dismisses the dialog, and a failed response
     * advances the chain.
     */
    private void showMopubNativeInterstitial2(){
        AdManager.getInstance().showMopubNativeInterstitial(activity, new InterstitialEventListener() {
            @Override
            public void onAdOpened() {
                EventBus.getDefault().post(new AdShowEvent());
            }

            @Override
            public void onResponseSuccessful(int adType) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "show_ad_mopub_native_show_success", null, 0L);

                dismissAdDialog();
            }

            @Override
            public void onResponseFailed(int adType) {
                TZLog.i("FreeCallPolicyAdManager", "showAdMobNativeAd failed");
                showNextEndAd();
            }

            @Override
            public void onAdClosed(int adType) {

            }

            @Override
            public void onAdClicked(int type) {

            }
        }, 15);
    }

    private void showFBNativeInterstitial2(){
        AdManager.getInstance().showFBNativeInterstitial(activity, new InterstitialEventListener() {
            @Override
            public void onAdOpened() {
                EventBus.getDefault().post(new AdShowEvent());
            }

            @Override
            public void onResponseSuccessful(int adType) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "ad_fbnative_show_success", null, 0L);

                dismissAdDialog();
            }

            @Override
            public void onResponseFailed(int adType) {
                TZLog.i("FreeCallPolicyAdManager", "showFBNativeAd failed");
                showNextEndAd();
            }

            @Override
            public void onAdClosed(int adType) {

            }

            @Override
            public void onAdClicked(int type) {

            }
        }, 15);
    }

    private void showAdMobNativeInterstitial2(){

        AdManager.getInstance().showAdMobNativeInterstitial(activity, new InterstitialEventListener() {
            @Override
            public void onAdOpened() {
                EventBus.getDefault().post(new AdShowEvent());
            }

            @Override
            public void onResponseSuccessful(int adType) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "ad_admob_native_show_success", null, 0L);

                dismissAdDialog();
            }

            @Override
            public void onResponseFailed(int adType) {
                TZLog.i("FreeCallPolicyAdManager", "showAdMobNativeAd failed");
                showNextEndAd();
            }

            @Override
            public void onAdClosed(int adType) {

            }

            @Override
            public void onAdClicked(int type) {

            }
        }, 15);
    }

    private void showInterstitial() {

        // Same config gate as showNativeAd2, checked for type 98.
        if (!AdConfig.getInstance().canPlayVideoOfType(98, AdConfig.VIDEOLISTTYPE.FREE_CALL_POLICY)) {
            showNextEndAd();
            return;
        }

        // With no current activity the method returns without calling showNextEndAd, so the chain
        // stops at this attempt.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        // The strategy manager is initialised for placement 15 and given its listener before
        // loadAndPlay, so every load and show event for this attempt reaches the callbacks below.
        InterstitialStrategyManager.getInstance().init(DTApplication.getInstance().getCurrentActivity(), 15);
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {

            @Override
            public void onAdCached(AdInstanceConfiguration instanceConfig) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_load_success", AdPositionFormatter.format(instanceConfig.adProviderType, 15), 0L);
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration instanceConfig) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_load_start", AdPositionFormatter.format(instanceConfig.adProviderType, 15), 0L);
            }

            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdAllFailed() {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_all_failed", "", 0L);
                // If type 28 is blacklisted, the only fallback is the VPN prompt, and the dialog
                // is closed only if that prompt was actually shown.
                if (AdConfig.getInstance().isAdInBlackList(28)) {
                    TZLog.d("FreeCallPolicyAdManager", "onInterstitialFailed admob is in black list, do not show any other ads");
                    boolean isVpnShow = VPNChecker.getInsance().showOpenVPN(activity, VPNChecker.VPNPosition.VPN_CHECKIN);
                    if (isVpnShow) {
                        dismissAdDialog();
                    }
                    return;
                }

                if (activity == null) {
                    return;
                }
                // The fallback decision is posted to the UI thread because it may show the VPN
                // prompt or start the next attempt, which touch the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            // The chain only continues when type 22 is allowed for this flow;
                            // otherwise the VPN prompt is shown and no further queued types are
                            // tried.
                            boolean isShowFlurry = AdConfig.getInstance().canPlayVideoOfType(22, AdConfig.VIDEOLISTTYPE.FREE_CALL_POLICY);
                            if (isShowFlurry) {
                                showNextEndAd();
                            } else {
                                VPNChecker.getInsance().showOpenVPN(activity, VPNChecker.VPNPosition.VPN_CHECKIN);
                            }
                        }
                    }
                });


            }

            @Override
            public void onAdClosed(AdInstanceConfiguration instanceConfig) {
                TZLog.i("FreeCallPolicyAdManager", "showInterstitial onAdClosed adProvider = " + instanceConfig.adProviderType);
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "ad_interstitial_show_success", null, 0L);
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_close", AdPositionFormatter.format(instanceConfig.adProviderType, 15), 0L);
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration instanceConfig) {
                TZLog.i("FreeCallPolicyAdManager", "showInterstitial onAdShowing adProvider = " + instanceConfig.adProviderType);
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_show_success", AdPositionFormatter.format(instanceConfig.adProviderType, 15), 0L);
                // Dismissing on onAdShowing rather than onAdClosed removes the dialog as soon as
                // the ad is on screen.
                dismissAdDialog();
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration instanceConfig) {
                GaTracker.getInstance().sendRoutedEvent("free_call_policy", "freecall_ad_complete", "", 0L);
            }
        });

        InterstitialStrategyManager.getInstance().loadAndPlay(15);
    }

    private void showAdmobInterstitial3() {
        // Returns without advancing the chain when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        GaTracker.getInstance().sendRoutedEvent("free_call_policy",
                "freecall_ad_load_start",
                AdPositionFormatter.format(28, 15) + "blackList__", 0L);

        AdManager.getInstance().showAdmobInterstitial(activity, 15, new AdManager.InterstitialResultListener() {
            @Override
            public void onInterstitialShown(int interstitialType, int color) {
                TZLog.i("FreeCallPolicyAdManager", "showAdmobInterstitial onInterstitialSuccessful adProviderType = " + interstitialType);
                // Stops NativeInterstitialManager before dismissing the dialog once this
                // interstitial has been shown.
                NativeInterstitialManager.getInstance().stop();
                dismissAdDialog();

                GaTracker.getInstance().sendRoutedEvent("free_call_policy",
                        "freecall_ad_show_success",
                        AdPositionFormatter.format(28, 15) + "blackList__", 0L);
            }

            @Override
            public void onInterstitialClosed(int adProviderType){
                GaTracker.getInstance().sendRoutedEvent("free_call_policy",
                        "freecall_ad_close",
                        AdPositionFormatter.format(28, 15) + "blackList__", 0L);
                TZLog.i("FreeCallPolicyAdManager", "showAdmobInterstitial onInterstitialClosed adProviderType = " + adProviderType);
            }

            @Override
            public void onInterstitialComplete(int adProviderType) {

            }

            @Override
            public void onAllInterstitialsFailed() {
                TZLog.i("FreeCallPolicyAdManager", "showAdmobInterstitial onInterstitialFailed");
                GaTracker.getInstance().sendRoutedEvent("free_call_policy",
                        "freecall_ad_load_failed",
                        AdPositionFormatter.format(28, 15) + "blackList__", 0L);
                // When type 28 is blacklisted, the method only logs and still falls through to
                // showNextEndAd. Otherwise it returns early if the activity has gone, and advances
                // only while the activity is alive.
                if (AdConfig.getInstance().isAdInBlackList(28)) {
                    TZLog.d("FreeCallPolicyAdManager", "showAdmobInterstitial onInterstitialFailed admob is in black list, do not show any other ads");
                } else if (activity == null || activity.isFinishing()) {
                    return;
                }

                showNextEndAd();
            }
        });
    }

}
