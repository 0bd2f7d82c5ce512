/*
 * Drives native ads from a plugin component created with type code 3 and reports failures to an
 * AdRequestCallback with 22. init must run first: it creates the component, fills the apiKey and
 * nativeAdSpace request parameters and registers on EventBus, and without it showAd can only fail.
 * showAd initialises the component once, then takes the next ad info or reports failure. A
 * FlurryNativeAdFetchEvent that arrives while a fetch is pending, and the timer, both lead to the
 * same handleAdInfo check, which skips up to ten ads whose titles ShowcaseAdDisplayManager lists
 * as clicked.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;


import me.core.app.im.adinterface.FlurryNativeAdFetchEvent;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdInfo;
import me.core.app.im.event.FlurryNativeListenerSetNullEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.plugin.PluginManager;
import me.core.app.im.tpevent.TpClient;
import apptype.UrlConstants;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.ThreadMode;

public class FlurryNativeManager implements AdShowController, DTTimer.TimerListener{
    public DTTimer timer;
    public boolean initialized = false;
    public int placement;
    /**
     * False while a fetch is pending; the fetch event handler acts only in that state and then
     * sets it from the result of handleAdInfo.
     */
    public boolean fetched = true;
    /**
     * Guards the one-time nativeAd.init call in showAd.
     */
    public boolean adInitialized = false;
    public HashMap requestParams = new HashMap();
    public NativeAd nativeAd;
    public AdRequestCallback adListener;
    public Context context;
    /**
     * Fallback list; when it is non-empty, its first entry stands in for a missing ad info.
     */
    public ArrayList showedAds = new ArrayList();
    /**
     * Builds "And." + user id + "-" + device id; user 123 on device abc gives "And.123-abc", which
     * is passed to nativeAd.init.
     */
    public static String getAdUserId(){
        String adUserId = "And." + DtAppInfo.getInstance().getUserIdValue() + "-" + TpClient.getInstance().getDeviceId();
        TZLog.i("FlurryNativeManager", "FlurryNativeManager getAdUserId = " + adUserId);
        return adUserId;
    }

    public FlurryNativeManager(Context context) {
        this.context = context;
    }

    @Override
    public void setAdListener(AdRequestCallback  listener){
        TZLog.i("FlurryNativeManager", "FlurryNativeManager set ad listener");
        adListener = listener;
    }

    /**
     * Needs a component from init; showAd calls it right after the first init.
     */
    public final void clearNativeAds(Activity activity){
        nativeAd.resetNativeAds(activity, null);
    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    /**
     * Only the first call does anything. initialized is set before the component is created, so a
     * failed plugin lookup is not retried and showAd then reports failure.
     */
    public void init(){
        TZLog.i("FlurryNativeManager", "qzr ad init FlurryNativeManager init begin");
        if (initialized){
            return;
        }
        initialized = true;
        if (nativeAd == null){
            nativeAd = (NativeAd) PluginManager.getInstance().createADComByType(3);
        }
        if (nativeAd != null){
            TZLog.d("tom flurry key", "FlurryNativeManager tom\u00a0flurry\u00a0key = " + AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId);
            // The parameters stay empty when there is no plugin; they are handed to nativeAd.init
            // on the first showAd.
            requestParams.put("apiKey", AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId);
            requestParams.put("nativeAdSpace", UrlConstants.NATIVE_AD_SPACE);
        }
        // Needed for the two @Subscribe handlers below to receive events.
        EventBus.getDefault().register(this);
        TZLog.i("FlurryNativeManager", "FlurryNativeManager init end");
    }

    @Override
    public void showAd(Activity activity) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager show ad");
        if (nativeAd == null){
            if (adListener != null){
                adListener.onRequestFailed(22);
                adListener = null;
            }
        } else {
            if (!adInitialized) {
                // On the first show only, it initialises the component, marks a fetch as pending
                // and resets earlier ads, so a later fetch event can deliver the result.
                adInitialized = true;
                nativeAd.init(activity, getAdUserId(), null, requestParams);
                fetched = false;
                clearNativeAds(activity);
            }
            // An empty result also marks a fetch as pending, so a later FlurryNativeAdFetchEvent
            // can try again; the listener hears of the failure now and is kept.
            NativeAdInfo adInfo = nativeAd.getNextAdInfo();
            if (adInfo != null) {
                handleAdInfo(adInfo);
            } else {
                fetched = false;
                if (adListener != null) {
                    TZLog.i("FlurryNativeManager", "qzr test FlurryNativeManager onRequestFailed");
                    adListener.onRequestFailed(22);
                }
            }
        }
    }

    /**
     * Returns false only after reporting failure, and true otherwise, including when no listener
     * is set. It walks ad infos from getNextAdInfo and skips clicked titles; a null info is
     * replaced by the first showed ad if there is one. Example: three clicked titles and then an
     * unclicked one leave flag at 3 and return true, while ten clicked titles in a row return true
     * only if showedAds is non-empty.
     */
    public final boolean handleAdInfo(NativeAdInfo adInfo) {
        if (adListener != null){
            TZLog.i("FlurryNativeManager", "qzr test responseFetchedAds adInfo = " + adInfo.toString());
            int flag = 0;
            while(flag < 10) {
                if (adInfo == null) {
                    if (showedAds.size() > 0) {
                        adInfo = (NativeAdInfo)showedAds.get(0);
                        TZLog.i("FlurryNativeManager", "qzr test ad info is null from sdk, use showed ad in showedList, ad info: " + adInfo);
                        continue;
                    } else {
                        TZLog.i("FlurryNativeManager", "qzr test adInfo is null");
                        adListener.onRequestFailed(22);
                        return false;
                    }
                }
                if (ShowcaseAdDisplayManager.getInstance().isShowcaseClicked(adInfo.title, 22)) {
                    TZLog.i("FlurryNativeManager", "qzr test adInfo is clicked title is " + adInfo.title);
                    adInfo = nativeAd.getNextAdInfo();
                    flag++;
                } else {
                    break;
                }
            }
            if (flag >= 10) {
                if (showedAds.size() > 0) {
                    TZLog.i("FlurryNativeManager", "qzr test adInfo is 10 clicked, use showed ad in showedList, ad info: " + (NativeAdInfo)showedAds.get(0));
                } else {
                    TZLog.i("FlurryNativeManager", "qzr test adInfo is 10 clicked");
                    adListener.onRequestFailed(22);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Nulling the field makes repeated calls do nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.stopTimer();
            timer = null;
        }
    }

    /**
     * Fetch timeout: stops the timer, then runs the clicked-title check on the first showed ad, or
     * else fails with 22 and drops the listener.
     */
    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("FlurryNativeManager", "FlurryNativeManager request ad timeout");
        TZLog.i("FlurryNativeManager", "qzr test FlurryNativeManager request ad timeout");
        cancelTimer();
        if (showedAds.size() > 0){
            TZLog.i("FlurryNativeManager", "qzr test FlurryNativeManager responseFetchedAds");
            handleAdInfo((NativeAdInfo) showedAds.get(0));
        } else if (adListener != null){
            TZLog.i("FlurryNativeManager", "qzr test FlurryNativeManager onRequestFailed");
            adListener.onRequestFailed(22);
            adListener = null;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFlurryNativeAdFetchEvent(FlurryNativeAdFetchEvent flurryNativeAdFetchEvent) {
        TZLog.i("FlurryNativeManager", "qzr test FlurryNativeManager onEventMainThread Native AD info is fetched " + " mIsFetched " + fetched);
        if (!fetched) {
            cancelTimer();
            NativeAdInfo nativeAdInfo = nativeAd.getNextAdInfo();
            fetched = true;
            nativeAd.setNativeAdFetchListener(null);
            if (nativeAdInfo != null) {
                fetched = handleAdInfo(nativeAdInfo);
            } else if (adListener != null) {
                adListener.onRequestFailed(22);
                adListener = null;
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFlurryNativeListenerSetNullEvent(FlurryNativeListenerSetNullEvent flurryNativeListenerSetNullEvent) {
        if (adListener != null) {
            adListener = null;
        }
    }
}
