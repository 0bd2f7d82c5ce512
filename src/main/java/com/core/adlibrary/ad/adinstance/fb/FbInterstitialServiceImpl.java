/*
 * Runs a Facebook Audience Network interstitial as a shared singleton service that reports its
 * progress through setAdStatus on the base class. init must run before startLoad or startPlay,
 * because it creates the InterstitialAd from the configured activity and key; until then both
 * calls only report a NOT_INIT status. startLoad returns early for a load in flight or an ad
 * already loaded, and otherwise calls fetchAd, which loads either on the calling thread or through
 * a delayed message to a lazily started HandlerThread, chosen by a stored setting. Results arrive
 * later through FbAdListener, which maps SDK callbacks onto EnumAdStatus values, and
 * destroyInstance releases the SDK ad and clears the field.
 */
package com.core.adlibrary.ad.adinstance.fb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.core.adlibrary.ad.tool.ToolsForAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.syvovik.app.im.log.TZLog;

public class FbInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private static final String TAG = "FbInterstitialServiceImpl";
    private static final String AD_NAME = "FbInterstitialServiceImpl";
    private InterstitialAd interstitialAd;

    /**
     * Every caller gets the holder's single instance, so all of them share one interstitialAd
     * field and one status.
     */
    public static FbInterstitialServiceImpl getInstance() {
        return FbServiceImplHolder.INSTANCE;
    }

    public static class FbServiceImplHolder {
        private static FbInterstitialServiceImpl INSTANCE = new FbInterstitialServiceImpl();

        private FbServiceImplHolder() {}
    }

    /**
     * Both are created on the first background fetch and reused for every later one, so repeated
     * loads queue on the same thread.
     */
    private HandlerThread mHandlerThread;
    private Handler fetchAdHandler;

    /**
     * A setting value of 1 loads directly on the caller's thread; any other value, including an
     * unset one, takes the background path.
     */
    private synchronized void fetchAd() {
        if (ToolsForAd.getValueForFetchAdUseThread(mContext) == 1) {
            TZLog.d(TAG, "fetchAdInMainThread");
            fetchAdInMainThread();
        } else {
            TZLog.d(TAG, "fetchAdInBackgroundThread");
            fetchAdByHandlerThread();
        }
    }

    private void fetchAdByHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("fetchAd");
            mHandlerThread.start();
            fetchAdHandler = new Handler(mHandlerThread.getLooper(), new FetchAdHandler());
        }

        // The message code is never read by FetchAdHandler, so only the 500 ms delay matters; for
        // example, a load started at t=0 reaches the SDK at about t=500 ms, after startLoad has
        // already set LOAD_START.
        fetchAdHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void fetchAdInMainThread() {
        realFetchAd();
    }

    /**
     * The null check matters on the delayed path, because destroyInstance can clear the ad during
     * the 500 ms wait; each load attaches a new FbAdListener, so callbacks always go through the
     * current listener.
     */
    private synchronized void realFetchAd() {
        if (interstitialAd != null) {
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                    .withAdListener(new FbAdListener())
                    .build();
            interstitialAd.loadAd(loadAdConfig);
        }
    }

    public class FetchAdHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            TZLog.d(TAG, "fetchAd currentThread " + Thread.currentThread().getName());
            realFetchAd();
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    @Override
    public void startLoad() {
        // The checks run in order: no ad, then a load in flight (START or IS_LOADING, reported as
        // IS_LOADING without a second request), then an ad already loaded, and only then a new
        // fetch.
        if (null == interstitialAd) {
            TZLog.i(TAG, "FbInterstitialServiceImpl null == mInterstitialAd");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            TZLog.i(TAG, "FbInterstitialServiceImpl is Loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (interstitialAd.isAdLoaded()) {
            TZLog.i(TAG, "FbInterstitialServiceImpl is Loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            fetchAd();
            TZLog.i(TAG, "FbInterstitialServiceImpl start load");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        }
    }

    @Override
    public void startPlay() {
        // The ad is shown only when it is loaded and not invalidated; an invalidated ad is
        // reported as not ready and is not reloaded here, so the caller must call startLoad again.
        if (null == interstitialAd) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!interstitialAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else if (null != interstitialAd && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            } else {
                interstitialAd.show();
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            }

        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public void destroyInstance() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void init() {
        TZLog.e(TAG, "FbInterstitialServiceImpl init key: " + getAdInstanceConfiguration().key);
        interstitialAd = new InterstitialAd(getAdInstanceConfiguration().activity, getAdInstanceConfiguration().key);

    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }


    /**
     * Maps SDK events to statuses: a click gives PLAY_COMPLETE, display gives PLAY_START,
     * dismissal gives PLAY_CLOSED, and any error gives LOAD_FAIL, including errors raised after
     * loading.
     */
    public class FbAdListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            // Interstitial ad clicked callback
            TZLog.i(TAG, "FbInterstitialServiceImpl onAdClicked");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);

        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Interstitial ad impression logged callback.
            TZLog.i(TAG, "FbInterstitialServiceImpl onLoggingImpression");
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial displayed callback
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            TZLog.i(TAG, "FbInterstitialServiceImpl onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback.
            TZLog.i(TAG, "FbInterstitialServiceImpl onInterstitialDismissed");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            TZLog.i(TAG, "FbInterstitialServiceImpl onError adError " + adError.getErrorMessage());
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            TZLog.i(TAG, "FbInterstitialServiceImpl onAdLoaded");
            // This is the only place in this class that passes the load-ready callback code along
            // with the status.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }
    }
}
