/*
 * Singleton that keeps one Flurry showcase ad on screen by posting ShowFlurryNativeEvent with it.
 * startShow sets up Flurry in ShowcaseAdManager on its first call. It then reuses the current ad
 * when that ad can advance, and otherwise requests type 22 with itself as the callback. A success
 * resets the failure count and stores the new ad for later reuse.
 */
package me.core.app.im.ad;

import me.core.app.im.event.ShowFlurryNativeEvent;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class FlurryNativeShowManager implements AdRequestCallback {
    /**
     * Handed to setShowSeconds for each new ad received in onRequestSuccess.
     */
    public long timeoutMillis = 30000;
    public int failCount = 0;
    public boolean started = false;
    public ShowcaseAdView currentAd;
    public int placement = 0;
    public static FlurryNativeShowManager getInstance() {
        return FlurryNativeShowManager.InstanceHolder.instance;
    }

    public void startShow(int placement) {
        TZLog.d("FlurryNativeShowMgr", "start show flurry native, placement = " + placement);
        this.placement = placement;
        if (!started) {
            ShowcaseAdManager.getInstance().initFlurry(DTApplication.getInstance());
            started = true;
        }
        if (currentAd != null && currentAd.showNext()) {
            EventBus.getDefault().post(new ShowFlurryNativeEvent(currentAd));
        } else {
            ShowcaseAdManager.getInstance().requestAdByType(22, this, DTApplication.getInstance().getCurrentActivity(), placement);
        }

    }
    @Override
    public void onRequestSuccess(ShowcaseAdView ad) {
        TZLog.d("FlurryNativeShowMgr", "onRequestSuccess show ad now");
        failCount = 0;
        currentAd = ad;
        ad.setShowSeconds(timeoutMillis);
        EventBus.getDefault().post(new ShowFlurryNativeEvent(ad));
    }
    @Override
    public void onRequestFailed(int adType) {
        TZLog.d("FlurryNativeShowMgr", "onRequestFailed");
        failCount++;
        // Example: the first and second failures retry after 100 ms, and the third resets
        // failCount to 0 without retrying, so the next failure starts a fresh cycle.
        if (failCount < 3) {
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    ShowcaseAdManager.getInstance().requestAdByType(22, FlurryNativeShowManager.this, DTApplication.getInstance().getCurrentActivity(), placement);
                }
            }, 100);
        } else {
            failCount = 0;
        }
    }
    @Override
    public void onRequestDelayed(int adType) {
    }

    public static abstract class InstanceHolder {
        public static FlurryNativeShowManager instance = new FlurryNativeShowManager();
    }
}
