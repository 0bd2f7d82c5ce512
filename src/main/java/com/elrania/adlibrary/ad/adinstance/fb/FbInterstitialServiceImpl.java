/*
 * Wraps a Facebook InterstitialAd behind the shared interstitial ad service contract and reports
 * each step as an EnumAdStatus. init builds the ad for the configured placement and records that
 * placement. startLoad skips duplicate or needless loads and rebuilds the ad when the placement
 * has changed. It then fetches either directly on the caller's thread or, after a 500 ms delay, on
 * a background HandlerThread, as ToolsForAd decides. Both fetch paths end in realFetchAd, which
 * attaches a new FbAdListener whose callbacks drive the later load and play statuses; startPlay
 * shows the ad only once the SDK reports it loaded.
 */
package com.elrania.adlibrary.ad.adinstance.fb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private static final String TAG = "AdConfigLog FbInterstitialImpl";
    /**
     * Null until init runs and again after destroyInstance; startLoad and startPlay check it first
     * and report a NOT_INIT status when it is null.
     */
    private InterstitialAd interstitialAd;

    private static final String AD_NAME = "FbInterstitialServiceImpl";

    /**
     * Created and started on the first handler-thread fetch, then reused for later fetches;
     * fetchAdHandler is bound to its looper at the same moment.
     */
    private HandlerThread mHandlerThread;
    private Handler fetchAdHandler;
    /**
     * Placement id the current interstitialAd was built with; startLoad compares it with the
     * configuration only after confirming interstitialAd is non-null, which implies init has
     * already set it.
     */
    private String mLastPlacement;

    /**
     * A configured value of 1 selects the caller's thread; any other value defers the request to
     * the background thread. This shares the instance monitor with init, destroyInstance and
     * realFetchAd.
     */
    private synchronized void fetchAd() {
        if (ToolsForAd.getValueForFetchAdUseThread(mContext) == 1) {
            fetchAdInMainThread();
        } else {
            fetchAdByHandlerThread();
        }
    }

    private void fetchAdByHandlerThread() {
        //use handler thread to fetch ad
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("fetchAd");
            mHandlerThread.start();
            fetchAdHandler = new Handler(mHandlerThread.getLooper(), new FetchAdHandler());
        }
        // FetchAdHandler ignores the message code, so any message triggers one fetch; because of
        // the delay, startLoad sets LOAD_START well before the request is sent on this path.
        fetchAdHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void fetchAdInMainThread() {
        //fetch ad use main thread
        realFetchAd();
    }

    /**
     * The single instance is created when FbServiceImplHolder is first loaded, on the first call
     * here.
     */
    public static FbInterstitialServiceImpl getInstance() {
        return FbServiceImplHolder.INSTANCE;
    }

    @Override
    public synchronized void init() {
        // Destroying the previous ad releases the old SDK object when init runs again, as it does
        // from startLoad after a placement change.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(getAdInstanceConfiguration().activity,
                getAdInstanceConfiguration().adPlacementId);
        String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;

        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void startLoad() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // A load already under way is not restarted; the call only reports IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        if (interstitialAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        // Example: the ad was built for placement A and the configuration now says B; init
        // destroys the A ad and builds a B ad before fetching. A null configured id also makes
        // equals return false and forces a rebuild.
        if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;
            init();
        }
        fetchAd();
        // Set after fetchAd returns, so on the caller's-thread path the load request has already
        // been issued by then.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
    }

    @Override
    public void startPlay() {
        if (interstitialAd == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (!interstitialAd.isAdLoaded()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Reached only when isAdLoaded is true; display progress after this comes from
            // FbAdListener.
            interstitialAd.show();
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public synchronized void destroyInstance() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    /**
     * Does nothing if destroyInstance cleared the ad in the meantime, for example during the 500
     * ms delay; synchronization keeps it from interleaving with init or destroyInstance.
     */
    private synchronized void realFetchAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                    .withAdListener(new FbAdListener())
                    .build());
        }
    }

    public class FetchAdHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Thread.currentThread().getName();
            realFetchAd();
            // Returning false lets the Handler fall through to its own handleMessage, which is
            // empty for a plain Handler.
            return false;
        }
    }

    /**
     * Maps SDK callbacks to statuses: error to LOAD_FAIL, loaded to LOAD_READY, click to CLICK_AD,
     * impression to IS_PLAYING, displayed to PLAY_COMPLETE and dismissed to PLAY_CLOSED.
     */
    public class FbAdListener implements InterstitialAdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            adError.getErrorMessage();
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Unlike the other callbacks, this one also passes AD_CALL_BACK_LOAD_READY to
            // setAdStatus.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onAdClicked(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }
    }

    public static class FbServiceImplHolder {
        private static FbInterstitialServiceImpl INSTANCE = new FbInterstitialServiceImpl();

        private FbServiceImplHolder() {}
    }
}
