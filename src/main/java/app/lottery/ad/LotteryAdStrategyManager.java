package app.lottery.ad;

import android.app.Activity;

import ad.video.VideoAdManager;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * The lottery's ads: a rewarded video for the watch-video task, played through WatchVideoManager,
 * and an interstitial preloaded for the lottery pages.
 */
public class LotteryAdStrategyManager {
    private static final LotteryAdStrategyManager INSTANCE = new LotteryAdStrategyManager();

    public interface LotteryAdListener {
        void onAdReady();

        void onAdClosed2();

        void onAdAllFailed2();
    }

    public static LotteryAdStrategyManager getInstance() {
        return INSTANCE;
    }

    public void preloadInterstitial(Activity activity, int adPosition) {
        VideoAdManager.getInstance().loadInterstitial(activity, adPosition);
    }

    /** Starts loading the video; a video already cached is reported ready at once. */
    public void loadAd(final LotteryAdListener listener, Activity activity, int adPosition) {
        WatchVideoManager manager = WatchVideoManager.getInstance();
        manager.init(activity, adPosition);
        manager.setListener(new WatchVideoListener() {
            @Override
            public void onAdAllStartLoading() {
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration config) {
            }

            @Override
            public void onAdCached(AdInstanceConfiguration config) {
                listener.onAdReady();
            }

            @Override
            public void onAdLoadError(AdInstanceConfiguration config) {
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration config) {
            }

            @Override
            public void onAdPlayError(AdInstanceConfiguration config) {
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration config) {
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration config) {
                listener.onAdClosed2();
            }

            @Override
            public void onAdAllFailed() {
                listener.onAdAllFailed2();
            }
        });
        if (manager.hasCachedVideo()) {
            listener.onAdReady();
        }
    }

    /** Plays the cached video, or loads one and plays it when none is cached. */
    public void showAd(Activity activity, int adPosition) {
        WatchVideoManager manager = WatchVideoManager.getInstance();
        if (manager.hasCachedVideo()) {
            manager.playCachedVideo(activity, adPosition, manager.getCachedProviderType());
        } else {
            manager.loadAndPlay(activity);
        }
    }
}
