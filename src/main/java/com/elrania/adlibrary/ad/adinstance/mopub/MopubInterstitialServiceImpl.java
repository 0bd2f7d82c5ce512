/*
 * Wraps a MoPubInterstitial behind the shared interstitial ad service contract and reports each
 * step as an EnumAdStatus. init checks the activity and placement id, creates the SDK object once
 * with its listener, enables GDPR handling and records the placement. startLoad skips duplicate or
 * needless loads and destroys and rebuilds the object when the configured placement has changed
 * before it calls load. startPlay shows only a ready ad, and MopubInterstitialAdListener turns SDK
 * callbacks into statuses. The pause, resume and stop overrides forward to MoPub with the activity
 * saved by init.
 */
package com.elrania.adlibrary.ad.adinstance.mopub;

import android.app.Activity;

import com.elrania.adlibrary.ad.tool.GdprManager;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import util.UserIdHelper;

import java.util.Objects;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class MopubInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private static final String TAG = "MopubInterstitialServiceImpl";
    private static final String AD_NAME = "AdConfigLog MopubInterstitialServiceImpl";
    /**
     * Saved by init for the MoPub lifecycle calls in onPause, onResume and onStop.
     */
    private Activity mActivity;
    private MoPubInterstitial mMoPubInterstitial;
    private String mLastPlacement;

    public static MopubInterstitialServiceImpl getInstance() {
        return MopubInterstitialServiceImpl.MoPubServiceImplHolder.INSTANCE;
    }

    @Override
    public void init() {
        mActivity = (Activity) UserIdHelper.checkNotNull(getAdInstanceConfiguration().activity,
                "Mopub Interstitial activity cannot be null");
        String adUnitId = (String) UserIdHelper.checkNotNull(getAdInstanceConfiguration().adPlacementId,
                "Mopub Interstitial adUnitId cannot be null");
        // Created only while the field is null; a later init reuses the existing object and
        // refreshes only its keywords and the recorded placement, which is why startLoad destroys
        // it first on a placement change.
        if (mMoPubInterstitial == null) {
            try {
                mMoPubInterstitial = new MoPubInterstitial(mActivity, adUnitId);
                GdprManager.getInstance().setMopubGdprEnable();
            } catch (Throwable e) {
                e.getMessage();
                // If the constructor throws, the field stays null and mLastPlacement keeps its old
                // value, so startLoad and startPlay report NOT_INIT.
                return;
            }
            mMoPubInterstitial.setInterstitialAdListener(new MopubInterstitialAdListener());
        }

        // Applied on every init, including to a reused object.
        mMoPubInterstitial.setKeywords("interstitial");

        // Recorded only after setup succeeds; startLoad compares it with the configured placement.
        mLastPlacement = getAdInstanceConfiguration().adPlacementId;
        String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().key;
        String TAG3 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(mActivity);
    }

    @Override
    public void startLoad() {
        if (mMoPubInterstitial == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // A load already under way is not restarted; the call only reports IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // A ready interstitial is reported as LOAD_READY without a new request.
        if (mMoPubInterstitial.isReady()) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // Example: the object was built for A and the configuration now says B; destroyInstance
        // nulls the field and init builds a B object. If that construction throws, the method
        // stops with NOT_INIT instead of calling load.
        if (!mLastPlacement.equals(getAdInstanceConfiguration().adPlacementId)) {
            String TAG2 = getAdName() + ":" + getAdInstanceConfiguration().adPlacementId;
            destroyInstance();
            init();
            if (mMoPubInterstitial == null) {
                setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                return;
            }
        }

        // Stored before load, so a listener callback fired during load is not overwritten by
        // LOAD_START.
        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        mMoPubInterstitial.load();
    }

    @Override
    public void startPlay() {
        if (mMoPubInterstitial == null) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        if (!mMoPubInterstitial.isReady()) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        // Only reached when isReady is true; later display statuses come from the listener.
        mMoPubInterstitial.show();
        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
    }

    @Override
    public void destroyInstance() {
        if (mMoPubInterstitial != null) {
            // Nulling the field makes later calls report NOT_INIT until init runs again and builds
            // a new object with a new listener.
            mMoPubInterstitial.destroy();
            mMoPubInterstitial = null;
        }
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }

    public static class MoPubServiceImplHolder {
        private static MopubInterstitialServiceImpl INSTANCE = new MopubInterstitialServiceImpl();

        private MoPubServiceImplHolder() {}
    }

    public class MopubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {
        /**
         * Private, so only this class creates the listener, which it does in init.
         */
        private MopubInterstitialAdListener() {}

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.AD_CALL_BACK_LOAD_READY);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Objects.toString(errorCode);
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // Being shown is reported as IS_PLAYING followed at once by PLAY_COMPLETE, so
            // observers see both transitions in that order.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }
    }
}
