package com.core.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/**
 * Interstitial ads of an ad position: the provider types VideoInterstitialConfig gives the
 * position, loaded ahead (load) or loaded and shown at once (loadAndPlay).
 */
public class InterstitialStrategyManager extends WatchVideoStrategy {
    private static final InterstitialStrategyManager INSTANCE = new InterstitialStrategyManager();

    public static InterstitialStrategyManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected EnumAdType getAdType() {
        return EnumAdType.AD_TYPE_INTERSTITIAL;
    }

    @Override
    protected List<Integer> getAdProviderTypes(int adPosition) {
        return VideoInterstitialConfig.getInstance().getInterstitialAdList(adPosition);
    }

    public void setWatchVideoStategyManagerListener(VideoInterstitialStategyListener listener) {
        registerWatchVideoStategyManagerListener(listener);
    }

    public void setInterstitialCacheListener(InterstitialCacheListener listener) {
        mCacheListener = listener;
    }

    /** Loads the position's interstitials one after another; each one cached is reported. */
    public void load(int adPosition) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        init(activity, adPosition);
        mProxy.loadAllAds(adPosition);
    }

    public void loadAndPlay(int adPosition) {
        Activity activity = mActivity.get();
        if (activity == null) {
            if (mListener != null) {
                mListener.onAdAllFailed();
            }
            return;
        }
        loadAndPlay(activity, adPosition);
    }

    public boolean isAdLoaded() {
        return isCachedVideo();
    }

    /** Shows a cached interstitial; its play events also go to playListener. */
    public void playCacheAd(AbstractAdPlayCallbackListener playListener, int adPosition) {
        mCachePlayListener = playListener;
        if (mProxy == null) {
            playListener.onAdPlayError(new ErrorMsg(null, EnumAdStatus.AD_STATUS_PLAY_NOT_INIT));
            return;
        }
        mProxy.playOneAndLoadNext(adPosition);
    }
}
