/*
 * Builds the ad configurations for a video-ad scheme and hands them to an
 * ADInstanceProxyManagerService, which then does all loading and playing. One instance is shared
 * through a holder class, and initWatchVideoADManager must run first: it stores the activity,
 * creates the proxy, builds the configuration list and initialises the proxy with the load and
 * play listeners. Every load, play and destroy method afterwards just forwards to that proxy.
 * Calling one of them before initialisation dereferences a null field and throws
 * NullPointerException. isInited judges readiness only by whether an activity has been stored.
 */
package com.core.adlibrary.ad.scheme.watchvideo;

import android.app.Activity;

import com.core.adlibrary.ad.adinstance.admob.AdmobInterstitialServiceImpl;
import com.core.adlibrary.ad.adinstance.admob.AdmobVideoServiceImpl;
import com.core.adlibrary.ad.adinstance.applovin.AppLovinVideoServiceImpl;

import java.util.ArrayList;
import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.AbstractAdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.config.abstracts.AdInstanceConfigManagerCallBack;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * 封装视频广告管理类
 */
public class WatchVideoADInstanceManager {

    private static final String TAG = "WatchVideoADInstanceManager";

    /**
     * Null until initWatchVideoADManager creates it; every forwarding method below depends on it.
     */
    ADInstanceProxyManagerService adInstanceProxyIManagerService;

    /**
     * Starts as an empty list and is replaced by the result of initAdConfigurations during
     * initialisation, so getAdInstanceConfigurationList returns the empty list before then.
     */
    List<AdInstanceConfiguration> adInstanceConfigurationList = new ArrayList<>();

    /**
     * Set only by initWatchVideoADManager; the configuration builders read it through setActivity,
     * so they must run after it is assigned.
     */
    private Activity mActivity;

    private WatchVideoADInstanceManager() {
    }

    /**
     * Despite the name it never creates an object: it returns the one instance held by
     * InterstitialManagerHolder, built when that holder class is first loaded.
     */
    public static WatchVideoADInstanceManager newInstance() {
        return InterstitialManagerHolder.INSTANCE;
    }

    /**
     * Builds three configurations but returns a list holding only the first, the interstitial
     * entry with weight key "12"; unlike initAdConfigurations it sets no ad type on that entry. If
     * called before initialisation, mActivity is still null when passed to setActivity.
     */
    public List<AdInstanceConfiguration> changeinitAdConfigurations() {
        List<AdInstanceConfiguration> LsCfgList = new ArrayList<>();

        AdInstanceConfiguration.Builder adus_i_01Builder = new AdInstanceConfiguration.Builder();
        AdInstanceConfiguration adInstanceConfiguration0 = adus_i_01Builder
                .setAdPlacementId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID")    //广告位ID
                .setKey("12")                //权重key
                .setAdProviderType(1)        //广告渠道类型
                .setPlaySuccessReloadSelf(false)        //播放成功后是否自动重新加载当前广告
                .setPlaySuccessPreloadNext(false)        //播放成功后是否自动预加载下一个广告
                .setPlayTimesByAdProviderType(50)        //渠道下播放次数
                .setPlayTimesByAdPlacementId(89)        //广告位category下播放次数
                .setLoadTimeoutMilliseconds(3 * 1000)    //超时时间
                .setClazz(AdmobInterstitialServiceImpl.class)        //实现对应广告类型接口的class
                .build();

        AdInstanceConfiguration.Builder adus_i_03_builder = new AdInstanceConfiguration.Builder();
        AdInstanceConfiguration adInstanceConfiguration0_1 = adus_i_03_builder
                .setAdPlacementId("YOUR_VIDEO_PLACEMENT_ID")    //广告位ID
                .setAdType(EnumAdType.AD_TYPE_VIDEO)
                .setUserId("21323243434")
                .setAdProviderType(23)        //广告渠道类型
                .setPlaySuccessReloadSelf(false)        //播放成功后是否自动重新加载当前广告
                .setPlaySuccessPreloadNext(false)        //播放成功后是否自动预加载下一个广告
                .setPlayTimesByAdProviderType(50)        //渠道下播放次数
                .setPlayTimesByAdPlacementId(50)        //广告位category下播放次数
                .setLoadTimeoutMilliseconds(3 * 1000)    //超时时间
                .build();

        AdInstanceConfiguration video = new AdInstanceConfiguration.Builder().setAdPlacementId("10").setUserId("22222").setPreLoadNextAdDelayMilliseconds(5).setAdProviderType(36).setAdType(EnumAdType.AD_TYPE_VIDEO).setPlaySuccessReloadSelf(false).setPlaySuccessPreloadNext(false).setPlayTimesByAdProviderType(50).setPlayTimesByAdPlacementId(50).setLoadTimeoutMilliseconds(30000).setDebug(true).setClazz(AppLovinVideoServiceImpl.class).setActivity(mActivity).build();
        LsCfgList.add(adInstanceConfiguration0);
        return LsCfgList;
    }

    public void destroyAllAds() {
        adInstanceProxyIManagerService.destroyAllAds();
    }

    public List<AdInstanceConfiguration> getAdInstanceConfigurationList() {
        return adInstanceConfigurationList;
    }

    /**
     * Returns a new list on each call with four entries in this order: the interstitial with key
     * "11", the entry backed by AdmobVideoServiceImpl, the video entry with provider type 23, and
     * the entry backed by AppLovinVideoServiceImpl. This order is the order handed to the proxy's
     * initialize.
     */
    public List<AdInstanceConfiguration> initAdConfigurations() {
        List<AdInstanceConfiguration> LsCfgList = new ArrayList<>();

        AdInstanceConfiguration.Builder adus_i_01Builder = new AdInstanceConfiguration.Builder();
       AdInstanceConfiguration adInstanceConfiguration0 = adus_i_01Builder
                .setAdPlacementId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID")    //广告位ID
                .setKey("11")                //权重key
                .setAdProviderType(1)        //广告渠道类型
                .setAdType(EnumAdType.AD_TYPE_INTERSTITIAL)
                .setPlaySuccessReloadSelf(false)        //播放成功后是否自动重新加载当前广告
                .setPlaySuccessPreloadNext(false)        //播放成功后是否自动预加载下一个广告
                .setPlayTimesByAdProviderType(50)        //渠道下播放次数
                .setPlayTimesByAdPlacementId(89)        //广告位category下播放次数
                .setLoadTimeoutMilliseconds(3 * 1000)    //超时时间
                .setClazz(AdmobInterstitialServiceImpl.class)        //实现对应广告类型接口的class
                .build();

        AdInstanceConfiguration.Builder adus_i_02_builder = new AdInstanceConfiguration.Builder();
        AdInstanceConfiguration adInstanceConfiguration0_0 = adus_i_02_builder
                .setAdPlacementId("YOUR_ADMOB_VIDEO_UNIT_ID")    //广告位ID
                .setKey("11")                //权重key
                .setAdProviderType(31)        //广告渠道类型
                .setPlaySuccessReloadSelf(false)        //播放成功后是否自动重新加载当前广告
                .setPlaySuccessPreloadNext(false)        //播放成功后是否自动预加载下一个广告
                .setPlayTimesByAdProviderType(50)        //渠道下播放次数
                .setPlayTimesByAdPlacementId(89)        //广告位category下播放次数
                .setActivity(mActivity)
                .setLoadTimeoutMilliseconds(3 * 1000)    //超时时间
                .setClazz(AdmobVideoServiceImpl.class)        //实现对应广告类型接口的class
                .build();

        AdInstanceConfiguration.Builder adus_i_03_builder = new AdInstanceConfiguration.Builder();
        AdInstanceConfiguration adInstanceConfiguration0_1 = adus_i_03_builder
                .setAdPlacementId("YOUR_VIDEO_PLACEMENT_ID")    //广告位ID
                .setAdType(EnumAdType.AD_TYPE_VIDEO)
                .setUserId("21323243434")
                .setAdProviderType(23)        //广告渠道类型
                .setPlaySuccessReloadSelf(false)        //播放成功后是否自动重新加载当前广告
                .setPlaySuccessPreloadNext(false)        //播放成功后是否自动预加载下一个广告
                .setPlayTimesByAdProviderType(50)        //渠道下播放次数
                .setPlayTimesByAdPlacementId(50)        //广告位category下播放次数
                .setLoadTimeoutMilliseconds(3 * 1000)    //超时时间
                .build();

        // Unlike the other entries, this one uses a 30000 ms load timeout instead of 3 * 1000 ms,
        // enables debug and sets a preload-next delay of 5 ms.
        AdInstanceConfiguration video = new AdInstanceConfiguration.Builder().setAdPlacementId("10").setUserId("22222").setPreLoadNextAdDelayMilliseconds(5).setAdProviderType(36).setAdType(EnumAdType.AD_TYPE_VIDEO).setPlaySuccessReloadSelf(false).setPlaySuccessPreloadNext(false).setPlayTimesByAdProviderType(50).setPlayTimesByAdPlacementId(50).setLoadTimeoutMilliseconds(30000).setDebug(true).setClazz(AppLovinVideoServiceImpl.class).setActivity(mActivity).build();

        LsCfgList.add(adInstanceConfiguration0);
        LsCfgList.add(adInstanceConfiguration0_0);
        LsCfgList.add(adInstanceConfiguration0_1);
        LsCfgList.add(video);
        return LsCfgList;
    }

    /**
     * mActivity is assigned first because the proxy constructor call and initAdConfigurations both
     * read it.
     */
    public void initWatchVideoADManager(Activity activity, AbstractAdLoadCallbackListener adLoadListener,
                                        AbstractAdPlayCallbackListener adPlayListener) {
        this.mActivity = activity;
        // The proxy receives the application context rather than the activity, together with a
        // fixed string argument.
        adInstanceProxyIManagerService = new ADInstanceProxyManagerService(mActivity.getApplicationContext(),"哈哈哈哈");
        adInstanceConfigurationList = initAdConfigurations();
        // initialize receives the same list object that is stored in adInstanceConfigurationList,
        // so getAdInstanceConfigurationList exposes the list the proxy was configured with.
        adInstanceProxyIManagerService.initialize(mActivity.getApplicationContext(), adInstanceConfigurationList, adLoadListener, adPlayListener);
    }

    /**
     * True once initWatchVideoADManager has stored a non-null activity; a null activity makes that
     * method throw at getApplicationContext, so this then stays false.
     */
    public boolean isInited() {
        if(mActivity != null) {
            return true;
        }
        return false;
    }

    public void loadAllAds() {
        adInstanceProxyIManagerService.loadAllAds();
    }

    public void loadAllWithTheSameTime() {
        adInstanceProxyIManagerService.loadAllWithTheSameTime();
    }

    public void loadOneAd(AdInstanceService preparedAdInstance) {
        adInstanceProxyIManagerService.loadOneAd(preparedAdInstance);
    }

    public void loadOneAndPlayOne() {
        adInstanceProxyIManagerService.loadOneAndPlayOne();
    }

    public void play(AdInstanceService preparedAdInstance) {
        adInstanceProxyIManagerService.play(preparedAdInstance);
    }

    public void playAllAds() {
        adInstanceProxyIManagerService.playAllAds();
    }

    public void playOneAndLoadNext() {
        adInstanceProxyIManagerService.playOneAndLoadNext();
    }

    public void loadAllAds(int category) {
        adInstanceProxyIManagerService.loadAllAds(category);
    }

    public void loadOneAndPlayOne(int category) {
        adInstanceProxyIManagerService.loadOneAndPlayOne(category);
    }

    public void playAllAds(int category) {
        adInstanceProxyIManagerService.playAllAds(category);
    }

    public void playOneAndLoadNext(int category) {
        adInstanceProxyIManagerService.playOneAndLoadNext(category);
    }

    public void loadAllAds(int category, List<Integer> categoryList) {
        adInstanceProxyIManagerService.loadAllAds(category, categoryList);
    }

    /**
     * The callback is passed straight through to the proxy; this class never invokes it itself.
     */
    public void playAllAds(int category, final AdInstanceConfigManagerCallBack callback) {
        adInstanceProxyIManagerService.playAllAds(category, callback);
    }

    /**
     * INSTANCE is created when this nested class is initialised, which the JVM does once, on the
     * first newInstance call.
     */
    public static class InterstitialManagerHolder {
        private static final WatchVideoADInstanceManager INSTANCE = new WatchVideoADInstanceManager();

        private InterstitialManagerHolder() {
        }
    }
}
