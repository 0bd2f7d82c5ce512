package me.elrania.baseadlibrary.ad.scheme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AdInstanceConfigManagerCallBack;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/**
 * Holds one ad instance per configuration (created from its clazz, in list order) and runs loads
 * and plays over them: one after another, all at once, or load-until-one-is-ready-then-play.
 * Every instance event goes to the listeners given to initialize. Plays are counted per provider
 * type and per category and placement id, and an instance whose limit is reached is skipped.
 */
public class ADInstanceProxyManagerService {
    private final String mTag;
    private Context mContext;
    private AdLoadCallbackListener mLoadListener;
    private AdPlayCallbackListener mPlayListener;
    private final List<AbstractAdInstanceService> mInstances = new ArrayList<>();
    private final Map<String, Integer> mPlayTimes = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Round mRound;

    private static final int LOAD_EACH = 0;
    private static final int PLAY_ONE = 1;
    private static final int PLAY_EACH = 2;

    /** A sequence over instances: load each in turn, or load until one is ready and play it, or play each ready one. */
    private class Round {
        final LinkedList<AbstractAdInstanceService> queue;
        final int category;
        final int mode;
        final boolean play;
        final AdInstanceConfigManagerCallBack callBack;
        final AdInstanceLoadAndPlayManagerData data = new AdInstanceLoadAndPlayManagerData();
        AbstractAdInstanceService current;

        Round(List<AbstractAdInstanceService> queue, int category, int mode, AdInstanceConfigManagerCallBack callBack) {
            this.queue = new LinkedList<>(queue);
            this.category = category;
            this.mode = mode;
            this.play = mode != LOAD_EACH;
            this.callBack = callBack;
        }
    }

    public ADInstanceProxyManagerService(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    public void initialize(Context context, List<AdInstanceConfiguration> configurations, AdLoadCallbackListener loadListener, AdPlayCallbackListener playListener) {
        mContext = context;
        mLoadListener = loadListener;
        mPlayListener = playListener;
        resetConfigurations(configurations);
    }

    /**
     * An instance of a class already held is kept (with what it has loaded) and takes the new
     * configuration; others are created and set up; instances no longer configured are destroyed.
     */
    public void resetConfigurations(List<AdInstanceConfiguration> configurations) {
        List<AbstractAdInstanceService> old = new ArrayList<>(mInstances);
        mInstances.clear();
        for (AdInstanceConfiguration configuration : configurations) {
            if (configuration.clazz == null) {
                continue;
            }
            AbstractAdInstanceService instance = null;
            for (AbstractAdInstanceService o : old) {
                if (o.getClass() == configuration.clazz) {
                    instance = o;
                    break;
                }
            }
            if (instance != null) {
                old.remove(instance);
                instance.setAdInstanceConfiguration(configuration);
                mInstances.add(instance);
                continue;
            }
            try {
                instance = (AbstractAdInstanceService) configuration.clazz.newInstance();
                instance.setUp(mContext, configuration, new LoadListener(instance), new PlayListener(instance));
                instance.init();
                mInstances.add(instance);
            } catch (Throwable e) {
                Log.w(mTag, "create ad instance " + configuration.clazz + " failed: " + e);
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(new ErrorMsg(configuration, EnumAdStatus.AD_STATUS_LOAD_NOT_INIT));
                }
            }
        }
        for (AbstractAdInstanceService o : old) {
            o.destroyInstance();
        }
    }

    public void loadOneAd(AdInstanceService instance) {
        instance.startLoad();
    }

    public void play(AdInstanceService instance) {
        if (canPlay(instance, 0)) {
            instance.startPlay();
        } else if (mPlayListener != null) {
            mPlayListener.onAdPlayError(new ErrorMsg(instance.getAdInstanceConfiguration(), EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY));
        }
    }

    /** Loads every instance, each one after the previous finished. */
    public void loadAllAds() {
        loadAllAds(0);
    }

    public void loadAllAds(int category) {
        startRound(new Round(mInstances, category, LOAD_EACH, null));
    }

    /** Loads, one after another, the instances whose provider type is in adProviderTypes, in that order. */
    public void loadAllAds(int category, List<Integer> adProviderTypes) {
        List<AbstractAdInstanceService> list = new ArrayList<>();
        for (Integer type : adProviderTypes) {
            for (AbstractAdInstanceService instance : mInstances) {
                if (instance.getAdInstanceConfiguration().adProviderType == type) {
                    list.add(instance);
                }
            }
        }
        startRound(new Round(list, category, LOAD_EACH, null));
    }

    public void loadAllWithTheSameTime() {
        for (AbstractAdInstanceService instance : new ArrayList<>(mInstances)) {
            instance.startLoad();
        }
    }

    /** Goes through the instances until one is ready (loading it when needed) and plays it. */
    public void loadOneAndPlayOne() {
        loadOneAndPlayOne(0);
    }

    public void loadOneAndPlayOne(int category) {
        loadOneAndPlayOne(category, null);
    }

    public void loadOneAndPlayOne(int category, AdInstanceConfigManagerCallBack callBack) {
        if (callBack != null) {
            callBack.onAdsLoadStart();
        }
        startRound(new Round(mInstances, category, PLAY_ONE, callBack));
    }

    /** Plays every ready instance, each after the previous closed. */
    public void playAllAds() {
        playAllAds(0);
    }

    public void playAllAds(int category) {
        playAllAds(category, null);
    }

    public void playAllAds(int category, AdInstanceConfigManagerCallBack callBack) {
        List<AbstractAdInstanceService> ready = new ArrayList<>();
        for (AbstractAdInstanceService instance : mInstances) {
            if (instance.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
                ready.add(instance);
            }
        }
        startRound(new Round(ready, category, PLAY_EACH, callBack));
    }

    /** Plays the first ready instance, then starts loading the next one that is neither ready nor loading. */
    public void playOneAndLoadNext() {
        playOneAndLoadNext(0);
    }

    public void playOneAndLoadNext(int category) {
        AbstractAdInstanceService played = null;
        for (AbstractAdInstanceService instance : mInstances) {
            if (instance.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && canPlay(instance, category)) {
                played = instance;
                break;
            }
        }
        if (played == null) {
            if (mPlayListener != null) {
                mPlayListener.onAdPlayError(new ErrorMsg(null, EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY));
            }
        } else {
            played.startPlay();
        }
        for (AbstractAdInstanceService instance : mInstances) {
            EnumAdStatus status = instance.getAdStatus();
            if (instance != played && status != EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && status != EnumAdStatus.AD_STATUS_LOAD_START
                    && status != EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
                instance.startLoad();
                break;
            }
        }
    }

    /** The instance of this provider type, or null. */
    public AdInstanceService getAdInstance(int adProviderType) {
        for (AbstractAdInstanceService instance : mInstances) {
            if (instance.getAdInstanceConfiguration().adProviderType == adProviderType) {
                return instance;
            }
        }
        return null;
    }

    /** Provider type of the first ready instance of this ad type that may still play, or -1. */
    public int getAvailableAdProviderType(EnumAdType adType) {
        for (AbstractAdInstanceService instance : mInstances) {
            AdInstanceConfiguration c = instance.getAdInstanceConfiguration();
            if (c.adType == adType && instance.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && canPlay(instance, 0)) {
                return c.adProviderType;
            }
        }
        return -1;
    }

    /** Drops the running round; instances keep what they loaded. */
    public void stopAll() {
        mRound = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroyAllAds() {
        stopAll();
        for (AbstractAdInstanceService instance : mInstances) {
            instance.destroyInstance();
        }
        mInstances.clear();
    }

    private boolean canPlay(AdInstanceService instance, int category) {
        AdInstanceConfiguration c = instance.getAdInstanceConfiguration();
        return !(c.playTimesByAdProviderType > 0 && times(typeKey(c)) >= c.playTimesByAdProviderType)
                && !(c.playTimesByAdPlacementId > 0 && times(placementKey(c, category)) >= c.playTimesByAdPlacementId);
    }

    private int times(String key) {
        Integer t = mPlayTimes.get(key);
        return t == null ? 0 : t;
    }

    private static String typeKey(AdInstanceConfiguration c) {
        return "type:" + c.adProviderType;
    }

    private static String placementKey(AdInstanceConfiguration c, int category) {
        return "placement:" + category + ":" + c.adPlacementId;
    }

    private void startRound(Round round) {
        mRound = round;
        next(round);
    }

    private void next(final Round round) {
        if (mRound != round) {
            return;
        }
        while (!round.queue.isEmpty()) {
            final AbstractAdInstanceService instance = round.queue.poll();
            if (round.play && !canPlay(instance, round.category)) {
                continue;
            }
            round.current = instance;
            if (round.play && instance.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
                instance.startPlay();
                return;
            }
            long timeout = instance.getAdInstanceConfiguration().loadTimeoutMilliseconds;
            if (timeout > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EnumAdStatus status = instance.getAdStatus();
                        if (mRound == round && round.current == instance
                                && (status == EnumAdStatus.AD_STATUS_LOAD_START || status == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING)) {
                            Log.i(mTag, instance.getAdName() + " load timeout");
                            round.data.addLoad(false);
                            next(round);
                        }
                    }
                }, timeout);
            }
            instance.startLoad();
            return;
        }
        round.current = null;
        mRound = null;
        if (round.callBack != null) {
            if (round.data.getPlaySucceedTimes() == 0) {
                round.callBack.onAdsLoadEnd(round.data);
            }
            round.callBack.onAdsPlayEnd(round.data);
        }
    }

    private void onLoadEnd(AbstractAdInstanceService instance, boolean succeeded) {
        Round round = mRound;
        if (round == null || round.current != instance) {
            return;
        }
        round.data.addLoad(succeeded);
        if (succeeded && round.play) {
            if (round.callBack != null) {
                round.callBack.onAdsLoadEnd(round.data);
            }
            instance.startPlay();
        } else {
            next(round);
        }
    }

    private void onPlayEnd(AbstractAdInstanceService instance, boolean closed) {
        AdInstanceConfiguration c = instance.getAdInstanceConfiguration();
        if (closed) {
            if (c.playSuccessReloadSelf) {
                loadLater(instance, c.preLoadNextAdDelayMilliseconds);
            }
            if (c.playSuccessPreloadNext) {
                int i = mInstances.indexOf(instance);
                if (i >= 0 && i + 1 < mInstances.size()) {
                    loadLater(mInstances.get(i + 1), c.preLoadNextAdDelayMilliseconds);
                }
            }
        }
        Round round = mRound;
        if (round == null || round.current != instance) {
            return;
        }
        if (closed && round.mode == PLAY_ONE) {
            round.queue.clear();
        }
        next(round);
    }

    private void loadLater(final AbstractAdInstanceService instance, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.startLoad();
            }
        }, Math.max(0, delay));
    }

    /** Hands an instance's load events to the caller's listener and moves the running round on. */
    private class LoadListener implements AdLoadCallbackListener {
        private final AbstractAdInstanceService instance;

        LoadListener(AbstractAdInstanceService instance) {
            this.instance = instance;
        }

        @Override
        public void onAdLoadStart(AdInstanceConfiguration c) {
            if (mLoadListener != null) mLoadListener.onAdLoadStart(c);
        }

        @Override
        public void onAdLoadError(ErrorMsg errorMsg) {
            if (mLoadListener != null) mLoadListener.onAdLoadError(errorMsg);
            onLoadEnd(instance, false);
        }

        @Override
        public void onAdLoadReceived(AdInstanceConfiguration c) {
            if (mLoadListener != null) mLoadListener.onAdLoadReceived(c);
        }

        @Override
        public void onAdLoadSucceeded(AdInstanceConfiguration c) {
            if (mLoadListener != null) mLoadListener.onAdLoadSucceeded(c);
            onLoadEnd(instance, true);
        }
    }

    /** Hands an instance's play events to the caller's listener, counts plays and moves the running round on. */
    private class PlayListener implements AdPlayCallbackListener {
        private final AbstractAdInstanceService instance;

        PlayListener(AbstractAdInstanceService instance) {
            this.instance = instance;
        }

        @Override
        public void onAdPlayStart(AdInstanceConfiguration c) {
            if (mPlayListener != null) mPlayListener.onAdPlayStart(c);
            Round round = mRound;
            if (round != null && round.current == instance && round.callBack != null) {
                round.callBack.onAdsPlayStart();
            }
        }

        @Override
        public void onAdPlaySucceeded(AdInstanceConfiguration c) {
            Round round = mRound;
            int category = round != null && round.current == instance ? round.category : 0;
            if (c.addPlayTimesByAdProviderType) {
                mPlayTimes.put(typeKey(c), times(typeKey(c)) + 1);
            }
            if (c.addPlayTimesByAdPlacementId) {
                mPlayTimes.put(placementKey(c, category), times(placementKey(c, category)) + 1);
            }
            if (round != null && round.current == instance) {
                round.data.addPlaySucceed();
            }
            if (mPlayListener != null) mPlayListener.onAdPlaySucceeded(c);
        }

        @Override
        public void onAdPlayError(ErrorMsg errorMsg) {
            if (mPlayListener != null) mPlayListener.onAdPlayError(errorMsg);
            onPlayEnd(instance, false);
        }

        @Override
        public void onAdOpened(AdInstanceConfiguration c) {
            if (mPlayListener != null) mPlayListener.onAdOpened(c);
        }

        @Override
        public void onAdClosed(AdInstanceConfiguration c) {
            if (mPlayListener != null) mPlayListener.onAdClosed(c);
            onPlayEnd(instance, true);
        }

        @Override
        public void onAdEnded(AdInstanceConfiguration c) {
            if (mPlayListener != null) mPlayListener.onAdEnded(c);
        }

        @Override
        public void onAdClick(AdInstanceConfiguration c) {
            if (mPlayListener != null) mPlayListener.onAdClick(c);
        }
    }
}
