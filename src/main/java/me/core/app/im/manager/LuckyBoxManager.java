/*
 * Decides whether a lucky box interstitial may be shown, and starts loading one when it may not be
 * shown yet. tryShowLuckyBox passes through gates in order: ad category config, the enable flag, a
 * random percentage, a daily show limit, and finally whether the interstitial for scene 37 is
 * already loaded. If only the load is missing, loadInterstitial starts it and reports success
 * later through AdCacheCallback. getWaitTime derives a delay that grows with the number of shows
 * recorded today.
 */
package me.core.app.im.manager;

import android.app.Activity;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialCacheListener;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.Date;

import app.ad.util.AdUtils;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.entity.LuckyBoxAdConfig;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.log.TZLog;

public class LuckyBoxManager {
    private static String TAG = "LuckyBoxManager";

    /**
     * Math.random() × 100 + 0.5, truncated, gives an integer from 0 to 100. It is drawn once per
     * instance, so in the singleton every check made during the process lifetime uses the same
     * draw.
     */
    private int randomRadio =  (int)((Math.random() * 100) + 0.5);

    private static volatile LuckyBoxManager instance;
    public static LuckyBoxManager getInstance() {
        if (instance == null) {
            synchronized (LuckyBoxManager.class) {
                if (instance == null) {
                  instance = new LuckyBoxManager();
                }
            }
        }
        return instance;
    }

    private LuckyBoxManager() {
    }

    /**
     * Returns true only when every gate passes and an ad is already loaded. A false result caused
     * by a missing ad also starts a load whose completion arrives through callback.
     */
    public boolean tryShowLuckyBox(Activity activity, AdCacheCallback callback) {
        LuckyBoxAdConfig luckyBoxConfig = AdConfig.getInstance().getConfigData().getLuckyBoxAdConfig();
        if (AdUtils.hasAdCategoryConfig()) {
            TZLog.i(TAG, "LuckyBoxManager isNativeAdInBlackList");
            return false;
        }
        if (luckyBoxConfig.getNewEnable() == BOOL.FALSE) {
            TZLog.i(TAG, "LuckyBoxManager getNewEnable FALSE");
            return false;
        }
        // The configured radio acts as a percentage: with radio 30, draws from 31 to 100 are
        // refused and draws from 0 to 30 continue.
        if(luckyBoxConfig.getRadio() < randomRadio) {
            TZLog.i(TAG, "LuckyBoxManager radio >= randomRadio  radio = " + luckyBoxConfig.getRadio() +  " randomRadio = " + randomRadio);
            return false;
        }
        if(!canShowToday()) {
            TZLog.i(TAG, "LuckyBoxManager show count limit ");
            return false;
        }

        InterstitialStrategyManager.getInstance().init(activity, 37);
        if (!InterstitialStrategyManager.getInstance().isAdLoaded()) {
            TZLog.i(TAG, "LuckyBoxManager isAdCached false");
            // Nothing is shown here; the caller has to retry after onCached fires.
            getInstance().loadInterstitial(activity, 37, callback);
            return false;
        }
        return true;
    }

    /**
     * Compares today with the stored time of the last show. On a new day the stored count is reset
     * to 0 and showing is allowed. On the same day, limit 3 with 3 shows recorded gives false, and
     * 2 shows gives true. Neither the count nor the time is increased here.
     */
    private boolean canShowToday() {
        int limit = AdConfig.getInstance().getConfigData().getLuckyBoxAdConfig().getShowCount();
        long lastDialogTime = SharedPreferencesUtilForAd.getShowLuckyBoxLastTime();
        int dialogRewardCount = SharedPreferencesUtilForAd.getShowLuckyBoxTimes();
        TZLog.i(TAG, "LuckyBox canShowMiraVoByShowTimes playCountLimit = " + limit);
        TZLog.i(TAG, "LuckyBox canShowMiraVoByShowTimes already show Count one day = " + dialogRewardCount);

        boolean isSameDay = DtUtil.areSameDay(new Date(), new Date(lastDialogTime));
        if (isSameDay) {
            TZLog.i(TAG, "LuckyBox canShowMiraVoByShowTimes playCountLimit - played in the same day, played " + dialogRewardCount + " times");
            return dialogRewardCount < limit;
        } else {
            SharedPreferencesUtilForAd.setShowLuckyBoxTimes(0);
            TZLog.i(TAG, "LuckyBox canShowMiraVoByShowTimes playCountLimit - played in different day, played 0 times");
            return true;
        }
    }

    /**
     * Base time plus increment × today's show count; with time 10, increment 5 and 2 shows this
     * gives 10 + 5 × 2 = 20.
     */
    public int getWaitTime() {
        int showCount = SharedPreferencesUtilForAd.getShowLuckyBoxTimes();
        return AdConfig.getInstance().getConfigData().getLuckyBoxAdConfig().getTime() + AdConfig.getInstance().getConfigData().getLuckyBoxAdConfig().getIncrementTime()*showCount;
    }


    public interface AdCacheCallback {
        void onCached(int adProviderType);
    }

    public void loadInterstitial(Activity activity, int sceneId, AdCacheCallback callback) {
        int[] blackList = AdConfig.getInstance().getBlackAdTypesEffective();

        TZLog.i(TAG, "loadInterstitial");

        // The filter is applied before init and load, so blacklisted provider types are left out
        // of this load.
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(blackList));
        InterstitialStrategyManager.getInstance().init(activity, sceneId);
        // Both listeners are registered before load is called, so a cache event that fires quickly
        // still reaches callback.
        InterstitialStrategyManager.getInstance().setInterstitialCacheListener(new InterstitialCacheListener() {
            @Override
            public void onCache(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG,"LuckyBox loadInterstitial onAdLoadSucceeded_adProviderType="+adInstanceConfiguration.adProviderType);
                callback.onCached(adInstanceConfiguration.adProviderType);
            }

        });

        // show listener
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "loadInterstitial onAdAllFailed interstitial is not shown, showing next end ad");
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "alex roe vpn loadInterstitial onAdCached adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "loadInterstitial onAdClosed adProviderType");
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "loadInterstitial onAdShowing adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "loadInterstitial onAdStartLoading adProviderType = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i(TAG, "loadInterstitial onAdComplete adProviderType = " + adInstanceConfiguration.adProviderType);
            }
        });
        InterstitialStrategyManager.getInstance().load(sceneId);
    }
}
