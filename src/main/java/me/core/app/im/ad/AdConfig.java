/*
 * Holds the app's advertising settings and per-network play counters in one process-wide object.
 * It is loaded from the "AdConfig" SharedPreferences file when first created and written back by
 * saveToPreferences. Server data such as comma-separated ad-type lists and "type-count" limit
 * strings is kept raw in fields and parsed on demand by the static helpers, while CommonConfig and
 * NativeAdConfig wrap the structured parts. Callers ask yes/no questions (may this type play at
 * this placement, is today's cap reached, is the type blacklisted) that combine those fields with
 * the current time. Counter changes persist only through saveToPreferences, and list or limit
 * changes reach the ad library only through syncVideoInterstitialConfig.
 */
package me.core.app.im.ad;

import android.content.SharedPreferences;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ad.video.VideoLoadingAdConfig;
import app.stats.GaTracker;
import app.ad.util.AdUtils;
import app.miravo.OfferStats;
import me.core.app.im.ad.configs.AdCountLimitManager;
import me.core.app.im.ad.configs.NativeAdList;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.test.BlackAdList;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.mvp.test.nativeadlist.NativeAdListMockDataManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;

public class AdConfig {
	/**
	 * Picks the server list that canPlayVideoOfType checks. DEFAULT, WATCH_VIDEO and CHAT have no
	 * list there, so they always allow play.
	 */
	public enum VIDEOLISTTYPE {
		DEFAULT,
		WATCH_VIDEO,
		CHECK_IN,
		FELLING_LUCKY,
		SECRETARY,
		CHAT,
		FREE_CALL_POLICY
	}
	
	/**
	 * The list strings are stored exactly as received and parsed on every query. feelingLuckyList,
	 * dailyCheckInList, assistantList and freeCallPolicyList feed isAdTypeInServerList, while
	 * videoListEx and interstitialList are handed to VideoInterstitialConfig.
	 */
	public String videoList;
	public String videoListEx;
	public String feelingLuckyList;
	public String dailyCheckInList;
	public String assistantList;
	public String interstitialList;
	
	/**
	 * Loaded with the empty string rather than null as the default, and persisted as is.
	 */
	public String vpnOfferwallList;
	public String dingCreditOfferwallList;
	
	/**
	 * Only checked for emptiness here, through isOfferWallWeightListEmpty in needUpdateAdList.
	 */
	public String offerWallWeightList;
    /**
     * Once this holds 1 it stays 1, because setLocationReward ignores later values.
     */
    public int locationReward;
    /**
     * Length in days of the counting window passed to canShowAdInPeriod. Zero or less turns the
     * per-period checks for Appnext and AdColony off entirely.
     */
    public int videoLimitPeriod;
    /**
     * "type-count" pairs such as "3-5,4-2", parsed by parseAdTimesMap and applied to the
     * count-limit fields by applyVideoLimits.
     */
    public String videoLimit;
    /**
     * A value of 1 makes isAppWallInRiskRegion return true.
     */
    public int inRiskRegion;
    /**
     * Version code that the saved lists belong to. It is loaded with default 1 and compared with
     * the installed version in needUpdateAdList.
     */
    public int appVersionCode;

    public String freeCallPolicyList;
    
    public String adConfigJson;
    public String dingCreditAdConfig;
    // refresh time of user ad ratio value
    public long userAdRatioRefreshTime = 0;
    
	/* Limits and last save time */
	public int videoPlayDailyTotalCounts;
	/**
	 * Counts and last-play time are stored and returned as given. No day reset happens in this
	 * class.
	 */
	public long videoPlayLastTime;

	/**
	 * Each of these holds a year-month-day value from ToolsForTime.getCurrentYMD. The matching
	 * ...Expired method tests it against the current day, so a cap recorded yesterday counts as
	 * expired at the first call today.
	 */
	public long fbOfferRewardMaxTime;
	public long mpOfferRewardMaxTime;
	public long amOfferRewardMaxTime;
	public long bdOfferRewardMaxTime;
	public long flurryOfferRewardMaxTime;
	public String superNativeOfferKpi;

	/**
	 * Close times for the two Flurry native close buttons. 0 means never closed, and a close on
	 * the current day hides the button until the next day.
	 */
	public long flurryNativeCloseTime;
	public long msgList4thFlurryNativeCloseTime;
	/**
	 * Server blacklist of ad types, compared after normalizeAdType. getBlackAdTypesEffective
	 * replaces it with the test BlackAdList while test mode is active.
	 */
	public int[] blackAdTypes;

	/**
	 * Takes 0 or 1. setMaxRewardCreditsReached stamps yumeCreditTime on every change between the
	 * two.
	 */
	public int maxRewardCreditsState = 0;
	public long yumeCreditTime = 0;
	public long adcolonyCachedTime = 0; // last time cached Adcolony video
	public long superonicCachedTime = 0;
	public long flurryCachedTime = 0;
	public long tapjoyCachedTime = 0; // last time cached Tapjoy
	public long socialTheaterAdTime = 0;
	public long admobCachedTime = 0;
	public long admobNativeCachedTime = 0;
	public long fbNativeCachedTime = 0;
	public long applovinCachedTime = 0;
	public long yumeCachedTime = 0;
	public long appnextVideoCachedTime = 0;
	/**
	 * These interstitial counters are per calendar day. The record...Played methods reset the
	 * count when the stored time falls on another day, and the can...Play methods compare against
	 * the limit only for same-day plays.
	 */
	public int tapjoyInterstitialPlayedCount = 0;
	public int admobInterstitialPlayedCount = 0;
	public int fbNativeInterstitialPlayedCount = 0;
	public int admobNativeInterstitialPlayedCount = 0;
	public long tapjoyInterstitialPlayedTime = 0;
	public long admobInterstitialPlayedTime = 0;
	public long fbNativeInterstitialPlayedTime= 0;
	public long admobNativeInterstitialPlayedTime = 0;

	public int tremorAdRewardCount = 0;
	public long tremorAdRewardTime = 0;
	public int gdtAdRewardCount = 0;
	public long gdtAdRewardTime = 0;

	/* FlurryNativeVideoAd */
	public int flurryNativeVideoAdRewardCount = 0;
	public long flurryNativeVideoAdRewardTime = 0;
	/**
	 * Loaded with default 30 instead of -1. setAdTypeLimit writes it for ad type 33.
	 */
	public int flurryNativeVideoAdCountLimit = 0;
	public long flurryNativeVideoAdFirstRewardTime = 0;

	/* FlurryVideo */
	public int flurryVideoCount = 0;
	public long flurryVideoShowTime = 0;
	public int flurryVideoCountLimit = 0; // 0 == DISABLE, -1 == NO LIMIT
	public long flurryVideoFirstShowTime = 0;

	/* HyprmxVideo*/
	public int hyprmxVideoCount = 0;
	public long hyprmxVideoShowTime = 0;
	public int hyprmxVideoCountLimit = 0; // 0 == DISABLE, -1 == NO LIMIT
	public long hyprmxVideoFirstShowTime = 0;

	/* AdcolonyVideo */
	public int adcolonyVideoCount = 0;
	public long adcolonyVideoShowTime = 0;
	public int adcolonyVideoCountLimit = 0; // 0 == DISABLE, -1 == NO LIMIT
	/**
	 * Start of the AdColony counting window. canShowAdcolonyVideo passes it with
	 * adcolonyVideoCount to canShowAdInPeriod, which tests it with DtUtil.areInSamePeriod.
	 */
	public long adcolonyVideoFirstShowTime = 0;

	/* supersonicVideo */
	public int supersonicVideoCount = 0;
	public long supersonicVideoShowTime = 0;
	public int supersonicVideoCountLimit = 0; // 0 == DISABLE, -1 == NO LIMIT
	public long supersonicVideoFirstShowTime = 0;

	/* AppLovinVideo */
	public int appLovinVideoCount = 0;
	/**
	 * Limit field for ad type 36 in setAdTypeLimit, loaded with default 30 rather than -1.
	 */
	public int appLovinVideoLimitCount = 0;
	public long appLovinVideoTime = 0;
	public long appLovinVideoFirstShowTime = 0;

	/* appnext video */
	public int appnextVideoCount = 0;
	public long appnextVideoShowTime = 0;
	public int appnextVideoCountLimit = 0; // 0 == DISABLE, -1 == NO LIMIT
	/**
	 * Start of the Appnext counting window, used by canShowAppnextVideo the same way as the
	 * AdColony fields.
	 */
	public long appnextVideoFirstShowTime = 0;

	/* Yume video */
	public int yumeVideoCount = 0;
	public int yumeVideoCountLimit = 0;
	public long yumeVideoShowTime = 0;
	public long yumeVideoFirstShowTime = 0;

    /**
     * Loaded with default 10 when nothing is saved. Within this class it is only persisted.
     */
    public int nonincentiveAdRefreshPeriod = 10;//default 10

    public boolean adFlagSet = false;

    /**
     * Parsed form of commonConfig. getConfigData builds it lazily and setCommonConfig rebuilds it,
     * so set the string through setCommonConfig rather than the public field to keep the two in
     * step.
     */
    public CommonConfig configData = null;
    public String commonConfig;

    public boolean isCall2Times = false;
    /**
     * Raw provider string. setAppWallProviders splits it into appWallProviderTypes, which holds
     * String tokens, not Integers, so lookups must use strings.
     */
    public String appWallProviders = "";
    public ArrayList appWallProviderTypes = new ArrayList();

    // new ad config
    public NativeAdConfig nativeAdConfig;
    /**
     * Raw JSON kept for saveToPreferences. nativeAdConfig above is its parsed form, built by
     * setNativeAdConfig.
     */
    public String adNativeConfig;
    
    /**
     * -1 means no value has been drawn yet. getUserAdRatioValue draws one in 0..100 and persists
     * it.
     */
    public int userAdRatioValue = -1;
    
    /**
     * Runs loadFromPreferences first so the Mediabrix limit and the values pushed by
     * syncVideoInterstitialConfig come from saved data. If no application instance exists yet,
     * loading returns early and the declared defaults are used.
     */
    public AdConfig() {
        loadFromPreferences();
        /* MediaBrix
         * mediabrix每天播放观看广告的次数限制。
         */
        int mediabrixLimitCountPerDay = getMediabrixLimitCountPerDay();
        // Registers the daily limit with the shared count manager under ad type 17.
        AdCountLimitManager.getInstance().setAdCountLimit(17, mediabrixLimitCountPerDay);
        
        syncVideoInterstitialConfig();
    }

    /**
     * The JVM initializes this nested class, and so builds the AdConfig, the first time
     * getInstance touches it. Class initialization runs once even under concurrent calls, so there
     * is one instance per process.
     */
    public abstract static class InstanceHolder {
        public static final AdConfig instance = new AdConfig();

        public static AdConfig getInstance() {
			return instance;
		}
	}

    
    public static AdConfig getInstance() {
    	return InstanceHolder.getInstance();
	}
    
    /**
     * True only when the configured value is exactly 1. Any other value, or no config, gives
     * false.
     */
    public boolean getLoadingViewAdMaskEnable() {
    	CommonConfig config = getConfigData();
    	boolean isMaskEnable = false;
    	if (config != null) {
    		isMaskEnable = (config.getLoadingViewAdMaskEnable() == 1) ? true : false;
    	}
    	
    	TZLog.i("AdConfig", "getLoadingViewAdMaskEnable isLoadingViewAdMaskEnable = " + isMaskEnable);
    	
    	return isMaskEnable;
    }
    
    public void setLocationReward(int locationReward){
    	if(this.locationReward != 1){
			this.locationReward = locationReward;
		}
    }

	/**
	 * 获取loadingView的loadingView广告等待时间
	 */
	public int getLoadingViewWaitingTime() {
		// Fallback of 1 when there is no config. The configured value is returned unchanged, with
		// no unit conversion here.
		int loadingViewWaitingTime = 1;
		CommonConfig config = getConfigData();
		
		if (config != null) {
			loadingViewWaitingTime = config.getLoadingViewWaitingTime();
		}
		
		TZLog.i("AdConfig", "getLoadingViewWaitingTime loadingViewWaitingTime = " + loadingViewWaitingTime);
		return loadingViewWaitingTime;
	}
    
	/**
	 * yumeCreditTime is stamped only on a state change. Going from 0 to 1 also sends an analytics
	 * event, going from 1 to 0 just records the time, and a repeated value is only stored. Nothing
	 * is persisted until saveToPreferences runs.
	 */
	public void setMaxRewardCreditsReached(int max){
		if (maxRewardCreditsState == 0 && max == 1) {
			TZLog.i("AdConfig", "setMaxRewardCreditsReached max credits reached");
			this.yumeCreditTime = System.currentTimeMillis();
			GaTracker.getInstance().sendRoutedEvent("get_credits",
					"reward_yume_ad_reach_max", null, 0L);
		} else if (maxRewardCreditsState == 1 && max == 0) {
			TZLog.i("AdConfig", "setMaxRewardCreditsReached can play yume video again");
			this.yumeCreditTime = System.currentTimeMillis();
		}
		maxRewardCreditsState = max;
	}
	
	public int getLocationReward() {
		TZLog.i("AdConfig", "getLocationReward = " + this.locationReward);
		return this.locationReward;
	}

	public void setMediabrixLimitCountPerDay(int countPerDay) {
		SPUtils.put(DTApplication.getInstance().getApplicationContext(),
				"sp_mediabrix", "mediabrix_limit_count_per_day", countPerDay);
	}

	/**
	 * -1000 is the marker for a missing key. Any negative stored value falls back to 3, so both an
	 * unset key and a saved -1 yield 3, while a saved 0 stays 0.
	 */
	public final int getMediabrixLimitCountPerDay() {
		int countPerDay = (Integer) SPUtils.get(
				DTApplication.getInstance(), "sp_mediabrix",
				"mediabrix_limit_count_per_day", -1000);
		if (countPerDay < 0) {
			countPerDay = 3;
		}
		return countPerDay;
	}

	/**
	 * The first call builds a NativeAdConfig. Later calls reparse into the same object through
	 * parseConfig, so the instance returned by getNonIncentiveAdList is reused rather than
	 * replaced.
	 */
	public void setNativeAdConfig(String nativeAdConfig) {
		adNativeConfig = nativeAdConfig;
		if (this.nativeAdConfig == null) {
			this.nativeAdConfig = new NativeAdConfig(nativeAdConfig);
		} else {
			this.nativeAdConfig.parseConfig(nativeAdConfig);
		}
	}
	
	/**
	 * Test mode returns 0 before the config is consulted. Otherwise the configured minimum is
	 * returned, or 10 when there is no config.
	 */
	public int getVideoPlayDailyLimit() {
		CommonConfig config = getConfigData();
		
		if (TestAdFlags.getInstance().isTestModeActive()) {
			return 0;
		}
		
		if (config != null) {
			return config.getMinVideoLimitCount();
		}
		
		return 10;
	}
	
	public void setAdFlagSet(boolean isAdFlagSet) {
		this.adFlagSet = isAdFlagSet;
	}
	
	public NativeAdConfig getNonIncentiveAdList() {
		return nativeAdConfig;
	}
	
	/**
	 * Records today as a YMD value. isAmOfferRewardExpired turns true from the next calendar day
	 * on.
	 */
	public void setAmOfferRewardTime(){
		amOfferRewardMaxTime = ToolsForTime.getCurrentYMD();
	}

	/**
	 * get native ad list from the common config
	 */
	public NativeAdList getNativeAdList() {
		CommonConfig config = getConfigData();
		if (config != null) {
			return config.getNativeAdList();
		}
		return null;
	}

    public void setFbOfferRewardTime() {
        fbOfferRewardMaxTime = ToolsForTime.getCurrentYMD();
    }

    public void setFlurryOfferRewardTime(){
    	flurryOfferRewardMaxTime = ToolsForTime.getCurrentYMD();
    }

    public int[] getBlackAdTypes() {
		return blackAdTypes;
	}

    public void refreshFbOfferRewardTime() {
    	fbOfferRewardMaxTime = ToolsForTime.getCurrentYMD();
	}

	/**
	 * Returns this user's bucket in 0..100. (int)(Math.random() * 100 + 0.5) rounds to the nearest
	 * integer, so a draw of 0.004 gives 0 and 0.996 gives 100. With a negative gray refresh time,
	 * a valid stored value is kept indefinitely. Otherwise the value is redrawn once more than
	 * getGrayRefreshTime() days have passed since userAdRatioRefreshTime; for example, 7 days is
	 * 604800000 ms. Every new draw is stamped and saved at once.
	 */
	public int getUserAdRatioValue() {
		CommonConfig config = getConfigData();
		if (config == null || config.getGrayRefreshTime() < 0) {
			if (userAdRatioValue >= 0 && userAdRatioValue <= 100) {
				return userAdRatioValue;
			} else {
				userAdRatioValue = (int) (Math.random() * 100 + 0.5);
				userAdRatioRefreshTime = System.currentTimeMillis();
				AdConfig.getInstance().setUserAdRatioValue(userAdRatioValue);
				AdConfig.getInstance().saveToPreferences();
				return userAdRatioValue;
			}
		}
		TZLog.d("AdConfig", "getUserAdRatioValue current time = "
				+ System.currentTimeMillis()
				+ " mLastUserAdRatioValueRefreshTime = "
				+ userAdRatioRefreshTime);
		// whether need refresh user ad ratio (refresh time is in days)
		if (System.currentTimeMillis() - userAdRatioRefreshTime > config
				.getGrayRefreshTime() * 86400000L) {
			TZLog.i("AdConfig", "getUserAdRatioValue should refresh user ad ratio");
		} else if (userAdRatioValue >= 0 && userAdRatioValue <= 100) {
			return userAdRatioValue;
		}
		userAdRatioValue = (int) (Math.random() * 100 + 0.5);
		userAdRatioRefreshTime = System.currentTimeMillis();

		AdConfig.getInstance().setUserAdRatioValue(userAdRatioValue);
		AdConfig.getInstance().saveToPreferences();
		return userAdRatioValue;
	}
	
	public void setUserAdRatioValue(int userAdRatioValue) {
		this.userAdRatioValue = userAdRatioValue;
	}

	public int getVideoPlayDailyTotalCounts() {
		return videoPlayDailyTotalCounts;
	}
	public void setVideoPlayDailyTotalCounts(int videoPlayDailyTotalCounts) {
		this.videoPlayDailyTotalCounts = videoPlayDailyTotalCounts;
	}
	public long getVideoPlayLastTime() {
		return videoPlayLastTime;
	}
	public void setVideoPlayLastTime(long videoPlayLastTime) {
		this.videoPlayLastTime = videoPlayLastTime;
	}

	/**
	 * Stamps admobCachedTime with the current time and persists it at once.
	 */
	public void markAdMobCached() {
		long currentTime = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheAdMob currentTime " + currentTime);
		
		setAdMobCachedTime(currentTime); // admob
		
		saveToPreferences();
	}

	public void setInRiskRegion(int inRiskRegion) {
		this.inRiskRegion = inRiskRegion;
	}

	public void markFbNativeCached() {
		long currentTime = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheFBNative currentTime " + currentTime);
		setFbNativeCachedTime(currentTime);

		saveToPreferences();
	}

	
	public void setAdMobCachedTime(long lasttimeAdMobCached) {
		this.admobCachedTime = lasttimeAdMobCached;
	}
	
    /**
     * Stamps admobNativeCachedTime with the current time and persists it at once.
     */
    public void markSecondNativeCached() {
    	long currentTime = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheFBNative currentTime " + currentTime);
		setAdMobNativeCachedTime(currentTime);

		saveToPreferences();
    }
	
	public void setFbNativeCachedTime(long lasttimeFbNativeCached) {
		this.fbNativeCachedTime = lasttimeFbNativeCached;
	}
	
	/**
	 * Copies the current lists and limits into the ad library's VideoInterstitialConfig singleton.
	 * Nothing is pushed automatically, so call this again after changing videoListEx, videoLimit,
	 * videoLimitPeriod, interstitialList or the common config. The later setters read
	 * getConfigData, which builds a CommonConfig from commonConfig if none exists yet.
	 */
	public void syncVideoInterstitialConfig() {
		VideoInterstitialConfig.getInstance().setWithVideoAdListString(videoListEx);
        VideoInterstitialConfig.getInstance().setWithVideoCountLimitString(videoLimit);
        VideoInterstitialConfig.getInstance().setWithVideoLimitPeriod(videoLimitPeriod);
        VideoInterstitialConfig.getInstance().setWithInterstitialAdListString(interstitialList);
		VideoInterstitialConfig.getInstance().setUserId(AdManager.getAdUserId());
		VideoInterstitialConfig.getInstance().setWithIntersitialAdListString(getConfigData().getInterstitialAdList());
		VideoInterstitialConfig.getInstance().setWithInterstitialAdPlacementListString(getConfigData().getInterstitialAdPlacement());
		VideoInterstitialConfig.getInstance().setWithInterstitialAdLimit(getConfigData().getInterstitialAdLimit());
		VideoInterstitialConfig.getInstance().setWithVideoLimitCountVPNString(getConfigData().getVideoLimitVPN());
		VideoInterstitialConfig.getInstance().setWithVPNVideoTotalLimit(getConfigData().getTotalLimitVPN());
		VideoInterstitialConfig.getInstance().setVideoPreferCC(getConfigData().isVideoPreferCC());
		VideoInterstitialConfig.getInstance().setWithTotalLimit(getConfigData().getTotalLimit());
		VideoInterstitialConfig.getInstance().setWitAdPositionListStr(getConfigData().getAdPositionList());
                // Test data from the mock manager is pushed alongside the server values on every
                // sync.
                VideoInterstitialConfig.getInstance().setAdPositionListSArrayForTest(NativeAdListMockDataManager.getInstance().getAdPositionList());
                VideoInterstitialConfig.getInstance().setTestMode(NativeAdListMockDataManager.getInstance().getTestMode2());
		VideoInterstitialConfig.getInstance().setRewardVideoAdList(getConfigData().getRewardVideoAdList());
	}
	
	public void setAdMobNativeCachedTime(long lasttimeAdMobNativeCached) {
		this.admobNativeCachedTime = lasttimeAdMobNativeCached;
	}

	// placement codes: 1 secretary, 14 feeling lucky, 15 free call policy
	public boolean canPlayForPlacement(int type, int placement) {
		boolean canPlay = true;
		// Placement codes other than 1, 14 and 15 leave canPlay true.
		switch (placement) {
		case 1:
			TZLog.i("AdConfig","SECRETARY");
			canPlay = isAdTypeInServerList(assistantList, type);
			break;
		case 14:
			TZLog.i("AdConfig", "FELLING_LUCKY");
			canPlay = isAdTypeInServerList(feelingLuckyList,type);
			break;

		case 15:
		TZLog.i("AdConfig", "FREE_CALL_POLICY");
		canPlay = isAdTypeInServerList(freeCallPolicyList,type);
		break;
		}
		return canPlay;
	}

	/**
	 * Both sides go through normalizeAdType, so a blacklist of [22] also blocks types 3 and 33. A
	 * null or empty list blocks nothing.
	 */
	public boolean isAdInBlackList(int adType) {
		int[] blackList = getBlackAdTypesEffective();
		boolean isBlacked = false;
		if (blackList == null || 0 == blackList.length) {
			TZLog.d("AdConfig", "isAdInBlackList blackAdTypes is empty");
			return isBlacked;
		}

		int normalizedType = normalizeAdType(adType);
		for (int i = 0; i < blackList.length; i++) {
			if (normalizedType == normalizeAdType(blackList[i])) {
				isBlacked = true;
				break;
			}
		}
		TZLog.i("AdConfig", "isAdInBlackList adType = " + adType + " isIn = " + isBlacked);
		return isBlacked;
	}
	
	/**
	 * A null or empty list, or one with no parseable numbers, allows every type. For example,
	 * "3,x,4" parses to [3,4], after which type 4 passes and type 5 is refused.
	 */
	public boolean isAdTypeInServerList(final String pList, int type) {
		TZLog.i("AdConfig","server adList is " + pList + " type = " + type);
		ArrayList serverList = parseIntList(pList);
		if (serverList == null || serverList.size() == 0) {
			return true;
		}
		for (int i = 0; i < serverList.size(); i++) {
			// parseIntList adds only Integer values, so this unboxing cast matches what is in the
			// list.
			int value = (Integer) serverList.get(i);
			if (type == value) {
				return true;
			}
		}
		TZLog.i("AdConfig", "ad " + type + " is not in server List");
		return false;
	}
	
	/**
	 * Parses "type-count" pairs: "3-5, 4-2" gives {3=5, 4=2}. Tokens without exactly two
	 * dash-separated parts, such as "7" or "3-5-1", are skipped, and so is a negative count like
	 * "3--1", which splits into three parts. Non-numeric parts are skipped, a repeated type keeps
	 * its last count, and keys and values are boxed Integers.
	 */
	public HashMap parseAdTimesMap(String limitString) {
		HashMap map = new HashMap();
		if (!isEmptyString(limitString)) {
			String[] strList = limitString.split(",");
			if (strList != null) {
				for (int i = 0; i < strList.length; ++i) {
					String[] subStr = strList[i].split("-");
					if (subStr.length == 2) {
						try {
							int type = Integer.parseInt(subStr[0].trim());
							int count = Integer.parseInt(subStr[1].trim());
							
							map.put(type, count);
						} catch (NumberFormatException e) {
							TZLog.i("AdConfig", "NumberFormatException ...");
						}
					}
				}
			}
		}
		return map;
	}
	
    public boolean isBlackListEmpty(){
    	int[] blacklist = getBlackAdTypesEffective();
    	return (blacklist == null || blacklist.length == 0);
    }

    public boolean isCall2Times() {
        return isCall2Times;
    }

    /**
     * Returns true exactly when AdUtils.hasAdCategoryConfig() is true.
     */
    public boolean isCompliance() {
    	boolean result = false;
    	
    	TZLog.i("AdConfig", "isCompliance is adinblacklist = " + AdUtils.hasAdCategoryConfig());
        if (AdUtils.hasAdCategoryConfig()) {
            result = true;
        }
        return result;
    }

	/**
	 * False when the common config has no area click control. Otherwise the control's own
	 * isInRatio decides.
	 */
	public boolean isInRatioOfAreaClickControl(int adType, int placement) {
		boolean result = false;
		TZLog.i("AdConfig", "isInRatioOfAreaClickControlWithTypeAndPlacement adType = " + adType + " adPlacement = " + placement);
		
		LoggingAreaClickControl areaClickControl = getConfigData().getAreaClickControl();
		if (areaClickControl != null) {
			result = areaClickControl.isInRatio(adType, placement);
			TZLog.i("AdConfig", "isInRatioOfAreaClickControlWithTypeAndPlacement adType = " + adType + " adPlacement = " + placement + " inRatio = " + result);
		}
		
		return result; 
	}
    
    public boolean isAdFlagSet() {
    	return adFlagSet;
    }
	
    /**
     * Per-day counting: if the last play was yesterday with a count of 2, the count resets to 0
     * and then becomes 1. The new time is saved together with the count.
     */
    public void recordFbNativeInterstitialPlayed() {
    	TZLog.i("AdConfig", "FBNative interstitial is played " + fbNativeInterstitialPlayedCount + " times");
		if (!DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(fbNativeInterstitialPlayedTime))) {		// played in different day
			TZLog.i("AdConfig", "FBNative interstitial is played in different day");
			fbNativeInterstitialPlayedCount = 0;
		} 
		++fbNativeInterstitialPlayedCount;
		fbNativeInterstitialPlayedTime = System.currentTimeMillis();
		saveToPreferences();
    }

	/**
	 * A missing config, or a missing wait-loading list, counts as empty.
	 */
	public boolean isNonIncentiveAdListEmpty() {
		if (nativeAdConfig == null || nativeAdConfig.getWaitLoadingAdList() == null) {
			return true;
		}
        return nativeAdConfig.getWaitLoadingAdList().isEmpty();
    }

	public void recordAdMobInterstitialPlayed() {
    	TZLog.i("AdConfig", "AdMob interstitial is played " + admobInterstitialPlayedCount + " times");
		if (!DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobInterstitialPlayedTime))) {		// played in different day
			TZLog.i("AdConfig", "AdMob interstitial is played in different day");
			admobInterstitialPlayedCount = 0;
		} 
		++admobInterstitialPlayedCount;
		admobInterstitialPlayedTime = System.currentTimeMillis();
		saveToPreferences();
    }
    
	/**
	 * Full while the time since OfferStats' last offer is at most the configured distance for this
	 * type. With a distance of 60000 ms, an offer 30000 ms ago makes the quota full and one 90000
	 * ms ago does not. A distance of zero or less, or no quota control, gives false.
	 */
	public boolean isOfferQuotaFull(int adType){
		boolean result = false;
		
		CommonConfig config = getConfigData();
		if (config != null && config.getAdQuotaControl() != null) {
			long timeDistance = config.getAdQuotaControl().getTimeDistanceMilliSecondWithAdType(adType);
			if (timeDistance > 0) {
				TZLog.d("AdConfig", "isOfferQuotaFullWithAdType time distance = " + (System.currentTimeMillis() - OfferStats.getInstance().getLastOfferTime()) + "  needed time distance = " + timeDistance);
				result = (timeDistance < (System.currentTimeMillis() - OfferStats.getInstance().getLastOfferTime())) ? false : true;
				if (result) {
					TZLog.i("AdConfig", "isOfferQuotaFullWithAdType facebook quota is full");
				} else {
					TZLog.i("AdConfig", "isOfferQuotaFullWithAdType facebook offer can play");
				}	
			} else {
				TZLog.i("AdConfig", "isOfferQuotaFullWithAdType timeDistance is not avalible");
			}
		} else {
			TZLog.i("AdConfig", "isOfferQuotaFullWithAdType default");
		}

		return result;
	}

	public void recordAdMobNativeInterstitialPlayed() {
    	TZLog.i("AdConfig", "AdMobNative interstitial is played " + admobNativeInterstitialPlayedCount + " times");
		if (!DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobNativeInterstitialPlayedTime))) {		// played in different day
			TZLog.i("AdConfig", "AdMobNative interstitial is played in different day");
			admobNativeInterstitialPlayedCount = 0;
		} 
		++admobNativeInterstitialPlayedCount;
		admobNativeInterstitialPlayedTime = System.currentTimeMillis();
		saveToPreferences();
    }

    public boolean isOfferWallWeightListEmpty() {
        return offerWallWeightList == null || offerWallWeightList.isEmpty();
    }
    
	/**
	 * A first play, or a last play on another day, returns true whatever the count. A stored time
	 * of 0 falls on 1970 and so counts as another day. Same-day plays must stay under the limit:
	 * with limit 3 and 3 plays today the result is false, and a limit of 0 blocks all same-day
	 * plays.
	 */
	public boolean canAdMobInterstitialPlay(int playCountLimit) {
		boolean status = false;
    	TZLog.i("AdConfig", "canAdMobInterstitialPlay Admob - playCountLimit = " + playCountLimit);
		// played in the same day
		if (DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobInterstitialPlayedTime))) {	
			TZLog.i("AdConfig", "canAdMobInterstitialPlay Admob - played in the same day, played " + admobInterstitialPlayedCount + " times");
			status = (admobInterstitialPlayedCount < playCountLimit) ? true:false;
		} else {	// first play
			TZLog.i("AdConfig", "canAdMobInterstitialPlay AdMob - played in different day, played 0 times");
			status = true;
		}
        
        return status;
    }

	/**
	 * Returns false while type 22 is blacklisted. Otherwise the button shows if it was never
	 * closed, or if it was last closed before today.
	 */
	public boolean canShowFlurryNativeCloseButton(){
		if (isAdInBlackList(22)) {
			TZLog.d("AdConfig", "flurry native is in black list, do not show sms chat close button");
			return false;
		}
		
        return (flurryNativeCloseTime == 0) ? true : !TimeUtil.isToday(flurryNativeCloseTime);
    }
   
    /**
     * Same per-day rule as canAdMobInterstitialPlay, but reads the AdMob native counters.
     */
    public boolean canAdmobNativeInterstitialPlay(int playCountLimit) {
    	boolean status = false;
    	TZLog.i("AdConfig", "canAdmobNativeInterstitialPlay AdmobNative - playCountLimit = " + playCountLimit);
		// played in the same day
		if (DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobNativeInterstitialPlayedTime))) {	
			TZLog.i("AdConfig", "canAdmobNativeInterstitialPlay AdmobNative - played in the same day, played " + admobNativeInterstitialPlayedCount + " times");
			status = (admobNativeInterstitialPlayedCount < playCountLimit) ? true:false;
		} else {	// first play
			TZLog.i("AdConfig", "canAdmobNativeInterstitialPlay AdmobNative - played in different day, played 0 times");
			status = true;
		}
        
        return status;
    }

	/**
	 * Same rule as canShowFlurryNativeCloseButton, using the message-list close time.
	 */
	public boolean canShowMsgList4thFlurryNativeClose(){
		if (isAdInBlackList(22)) {
			TZLog.d("AdConfig", "flurry native is in black list, do not show message 4th close button");
			return false;
		}

		return (msgList4thFlurryNativeCloseTime == 0) ? true : !TimeUtil.isToday(msgList4thFlurryNativeCloseTime);
	}

	// fb native
	public boolean canFbNativeInterstitialPlay(int playCountLimit) {
		boolean status = false;
    	TZLog.i("AdConfig", "canFBNativeInterstitialPlay FBNative - playCountLimit = " + playCountLimit);
		// played in the same day
		if (DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(fbNativeInterstitialPlayedTime))) {	
			TZLog.i("AdConfig", "canFBNativeInterstitialPlay FBNative - played in the same day, played " + fbNativeInterstitialPlayedCount + " times");
			status = (fbNativeInterstitialPlayedCount < playCountLimit) ? true:false;
		} else {	// first play
			TZLog.i("AdConfig", "canFBNativeInterstitialPlay FBNative - played in different day, played 0 times");
			status = true;
		}

		return status;
    }

	/**
	 * The result is true only when the value equals BOOL.FALSE. The value is the configured one,
	 * or CommonConfig.DEFAULT_DISABLED when there is no config, and any other value gives false.
	 */
	public boolean isVideoEndPlayInterstitialDisabled() {
		boolean isEnabled = false;
		int videoEndPlayInterstitialDisable = CommonConfig.DEFAULT_DISABLED;
		CommonConfig config = getConfigData();
		if (config != null) {
			videoEndPlayInterstitialDisable = config.getVideoEndPlayInterstitialDisable();
		}

		TZLog.i("AdConfig", "getVideoEndPlayInterstitialDisable videoEndPlayInterstitialDisable = " + videoEndPlayInterstitialDisable);
		
		if (videoEndPlayInterstitialDisable == BOOL.FALSE) {
			isEnabled = true;
		}
		
		return isEnabled;
	}
	
	public boolean canGdtInterstitialPlay(int playCountLimit) {
		// disable gdt interstitial
		boolean status = false;
    	TZLog.i("AdConfig", "canGDTInterstitialPlay GDT - playCountLimit = " + playCountLimit);

        return status;
    }

	public boolean isVideoListExEmpty() {
		return videoListEx == null || videoListEx.isEmpty();
	}

	/**
	 * Each placement with its own server list defers to isAdTypeInServerList, so an empty list
	 * there allows every type. Other placements always allow play.
	 */
	public boolean canPlayVideoOfType(int type, VIDEOLISTTYPE placement) {
		boolean canPlay = true;

		switch (placement) {
			case CHECK_IN:
				// check in ad's video list follows the value of dailyCheckInList
				TZLog.i("AdConfig", "CHECK_IN");
				canPlay = isAdTypeInServerList(dailyCheckInList, type);
				break;
			case SECRETARY:
				// smartassistant ad's video follows the value of assistantList
				TZLog.i("AdConfig","SECRETARY");
				canPlay = isAdTypeInServerList(assistantList, type);
				break;
			case FELLING_LUCKY:
				TZLog.i("AdConfig", "FELLING_LUCKY");
				canPlay = isAdTypeInServerList(feelingLuckyList,type); break;
            case FREE_CALL_POLICY:
                TZLog.i("AdConfig", "FREE_CALL_POLICY");
                canPlay = isAdTypeInServerList(freeCallPolicyList,type); break;
			default:
				break;
		}

		return canPlay;
	}

	public boolean isVideoListEmpty() {
		return videoList == null || videoList.isEmpty();
	}
	
	/**
	 * A negative limit means no limit and a limit of 0 disables the type; both are decided before
	 * any time check. Inside the current period the count must stay below the limit: with limit 5,
	 * count 5 is refused and count 4 passes. Once the period that started at firstShowTime has
	 * ended, the result is true whatever the count.
	 */
	public boolean canShowAdInPeriod(int type, int limitDays, int limit, int count, long firstShowTime) {
		boolean status = false;
		TZLog.i("AdConfig", "canShowAdInPeriod adType = " + type + " period is " + limitDays + " countLimit is " + limit + " count is " + count);
		if (limit < 0) {
			// no limit
			return true;
		} else if (limit == 0) {
			// disable
			return false;
		} 

		if (DtUtil.areInSamePeriod(limitDays, firstShowTime)) { // played in the same day
			TZLog.d("AdConfig", "canShowAdInPeriod played in the same day");
			status = (count < limit) ? true : false;
		} else {
			TZLog.d("AdConfig", "canShowAdInPeriod played in the different day");
			status = true;
		}
		
		return status;
	}
	
	public boolean canShowAppnextVideo() {
		TZLog.i("AdConfig", "canShowAppnextVideo");
		TZLog.i("AdConfig", "videoLimitPeriod:" + videoLimitPeriod);
		TZLog.i("AdConfig", "mAppnextVideoCount:" + appnextVideoCount);
		TZLog.i("AdConfig", "mAppnextVideoCountLimit:" + appnextVideoCountLimit);
		TZLog.i("AdConfig", "mFirstAppnextVideoShowTime:" + appnextVideoFirstShowTime);
		
		// These early returns bypass canShowAdInPeriod, so a zero period allows play even with a
		// limit of 0.
		if (videoLimitPeriod <= 0) return true;
		if (appnextVideoCountLimit < 0) return true;
		
		return canShowAdInPeriod(45, videoLimitPeriod, appnextVideoCountLimit, appnextVideoCount, appnextVideoFirstShowTime);
	}
	
	public boolean canShowAdcolonyVideo(){
		TZLog.d("AdConfig", "canShowAdcolonyVideo");
		
		if (videoLimitPeriod <= 0) return true;
		if (adcolonyVideoCountLimit < 0) return true;
		
		return canShowAdInPeriod(4, videoLimitPeriod, adcolonyVideoCountLimit, adcolonyVideoCount, adcolonyVideoFirstShowTime);
	}
	
	/**
	 * Checks run in order and the first hit returns true: a saved version older than the installed
	 * one, no app-wall providers, both video lists empty, no non-incentive list, and then no
	 * offer-wall weights.
	 */
	public boolean needUpdateAdList() {
		boolean isNeed = false;
		if (appVersionCode < ToolsForAll.getVersionCode()) {
			TZLog.i("AdConfig", "needUpdateAdList versionCode is less than current app's versoncode " + appVersionCode);
			isNeed = true;
		} else if (org.apache.commons.lang.StringUtils.isEmpty(appWallProviders)) {
			TZLog.i("AdConfig", " needUpadateAdList appWallProviders is null");
			isNeed = true;
		} else if (getInstance().isVideoListExEmpty() && getInstance().isVideoListEmpty()) {
			TZLog.i("AdConfig", " needUpadateAdList videoList is empty");
			isNeed = true;
		} else if (getInstance().isNonIncentiveAdListEmpty()) {
			TZLog.i("AdConfig", " needUpadateAdList nonIncentiveAdList is empty");
			isNeed = true;
		} else if (getInstance().isOfferWallWeightListEmpty()) {
			TZLog.i("AdConfig", " needUpadateAdList offerwall list is empty");
			isNeed = true;
		}
		
		return isNeed;
	}
	
	/**
	 * Null or empty input returns null, and so does JSON that is not an array. If a later element
	 * fails, the entries parsed before it are still returned: a three-element array whose third
	 * element is not an object yields two entries.
	 */
	public ArrayList parseOfferWallInfoList(String infoJson) {
		ArrayList offerWallList = null;
		if (infoJson == null || infoJson.isEmpty()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(infoJson);
			offerWallList = new ArrayList<DTOfferWallInfoType>();
			for (int i = 0; i < array.length(); ++i) {
				offerWallList.add(DTOfferWallInfoType.fromJson(array.getJSONObject(i)));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return offerWallList;
	}
	
	public boolean isAmOfferRewardExpired(){
        return !ToolsForTime.isCurrentDay(amOfferRewardMaxTime);
    }
	
	/**
	 * Null or empty input returns null. An element whose toJson throws is left out, and every
	 * element must be a DTOfferWallInfoType or the iterator cast fails.
	 */
	public String offerWallInfoListToJson(ArrayList list) {
		String jsonString = null;
		
		if (list != null && !list.isEmpty()) {
			JSONArray array = new JSONArray();

			for (Iterator<DTOfferWallInfoType> iterator = list.iterator(); iterator.hasNext(); ) {
				DTOfferWallInfoType info = iterator.next();
				try {
					array.put(info.toJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			jsonString = array.toString();
		}
		
		return jsonString;
	}

	public boolean isFbOfferRewardExpired(){
		return !ToolsForTime.isCurrentDay(fbOfferRewardMaxTime);
	}

	public static boolean isEmptyString(final String sString) {
		return sString == null || sString.isEmpty();
	}
	
	/**
	 * Synchronized on the AdConfig class. It always returns a new list, empty for null or empty
	 * input, and silently drops non-numeric tokens, so " 3, 4 ,x" gives [3, 4].
	 */
	public static synchronized ArrayList parseIntList(final String parseString) {
		ArrayList arrayList = new ArrayList();

		if (isEmptyString(parseString))
			return arrayList;

		String[] values = parseString.split(",");
		for (int i = 0; i < values.length; ++i) {
			try {
				int result = Integer.parseInt(values[i].trim());
				arrayList.add(result);
			} catch (NumberFormatException e) {
			}
		}
		return arrayList;
	}
	
	/**
	 * Same rules as parseIntList but for floats: "0.5, 1,a" gives [0.5, 1.0].
	 */
	public static synchronized ArrayList parseFloatList(final String parseString) {
		ArrayList arrayList = new ArrayList();
		
		if (isEmptyString(parseString)) return arrayList;
		
		String[] values = parseString.split(",");
		for (int i = 0; i < values.length; ++i) {
			try {
				float result = Float.parseFloat(values[i].trim());
				arrayList.add(result);
			} catch (NumberFormatException e) {
			}
		}
		
		return arrayList;
	}

	/**
	 * Reads every persisted field from the "AdConfig" preferences. The key strings here must match
	 * those in saveToPreferences exactly, or a value written there will not be read back. Returns
	 * without changes when no application instance exists.
	 */
	public  void loadFromPreferences() {
    
        if (DTApplication.getInstance() == null) return;
        
        SharedPreferences pref = SPUtils.getSharedPreferences("AdConfig");
        // load data
        maxRewardCreditsState = pref.getInt("maxLimit", 0);
        yumeCreditTime = pref.getLong("getYuMeCreditTime", 0);
        // A stored 0 is treated as never set and replaced by the current time. The replacement is
        // in memory only until the next save.
        if (yumeCreditTime == 0) {
        	yumeCreditTime = System.currentTimeMillis();
        }
        tapjoyInterstitialPlayedCount = pref.getInt("tapjoyInterstitialPlayedCount", 0);
        admobInterstitialPlayedCount = pref.getInt("admobInterstitialPlayedCount", 0);
        fbNativeInterstitialPlayedCount = pref.getInt("fbNativeInterstitialPlayedCount", 0);
        admobNativeInterstitialPlayedCount = pref.getInt("admobNativeInterstitialPlayedCount", 0);
        tapjoyInterstitialPlayedTime = pref.getLong("tapjoyInterstitialPlayedTime", 0);
        admobInterstitialPlayedTime = pref.getLong("admobInterstitialPlayedTime", 0);
        fbNativeInterstitialPlayedTime = pref.getLong("fbNativeInterstitialPlayedTime", 0);
        admobNativeInterstitialPlayedTime = pref.getLong("admobNativeInterstitialPlayedTime", 0);
       	adcolonyCachedTime = pref.getLong("adcolonyCachedTime", 0);
        flurryCachedTime = pref.getLong("flurryCachedTime", 0);
        superonicCachedTime = pref.getLong("superonicCachedTime", 0);
        tapjoyCachedTime = pref.getLong("tapjoyCachedTime", 0);
        admobCachedTime = pref.getLong("admobCachedTime", 0);
        applovinCachedTime = pref.getLong("applovinCachedTime", 0);
		yumeCachedTime = pref.getLong("yumeCachedTime", 0);
        appnextVideoCachedTime = pref.getLong("appnextVideoCachedTime", 0);
		
		socialTheaterAdTime = pref.getLong("lastPlaySocialTheaterAdTime", 0);
		tremorAdRewardCount = pref.getInt("TremorAdRewardCount", 0);
		tremorAdRewardTime = pref.getLong("TremorAdRewardTime", 0);
		gdtAdRewardCount = pref.getInt("GDTAdRewardCount", 0);
		gdtAdRewardTime = pref.getLong("GDTAdRewardTime", 0);
		
		flurryNativeVideoAdRewardCount = pref.getInt("FlurryNativeVideoAdRewardCount", 0);
		flurryNativeVideoAdRewardTime = pref.getLong("FlurryNativeVideoAdRewardTime", 0);
		flurryNativeVideoAdCountLimit = pref.getInt("FlurryNativeVideoAdCountLimit", 30);
		flurryNativeVideoAdFirstRewardTime = pref.getLong("FlurryNativeVideoAdFirstRewardTime", 0);
		
		flurryVideoCount = pref.getInt("FlurryVideoCount", 0);
		flurryVideoShowTime = pref.getLong("FlurryVideoShowTime", 0);
		// Video count limits default to -1, which canShowAdInPeriod treats as no limit.
		flurryVideoCountLimit = pref.getInt("FlurryVideoCountLimit", -1);
		flurryVideoFirstShowTime = pref.getLong("FlurryVideoFirstShowTime", 0);
		
		hyprmxVideoCount = pref.getInt("HyprmxVideoCount", 0);
		hyprmxVideoShowTime = pref.getLong("HyprmxVideoShowTime", 0);
		hyprmxVideoCountLimit = pref.getInt("HyprmxVideoCountLimit", -1);
		hyprmxVideoFirstShowTime = pref.getLong("HyprmxVideoFirstShowTime", 0);

		appLovinVideoCount = pref.getInt("AppLovinVideoCount", 0);
		appLovinVideoLimitCount = pref.getInt("AppLovinVideoLimitCount", 30);
		appLovinVideoTime = pref.getLong("AppLovinVideoTime", 0);
		appLovinVideoFirstShowTime = pref.getLong("AppLovinVideoFirstShowTime", 0);

		adcolonyVideoCount = pref.getInt("AdcolonyVideoCount", 0);
		adcolonyVideoShowTime = pref.getLong("AdcolonyVideoShowTime", 0);
		adcolonyVideoCountLimit = pref.getInt("AdcolonyVideoCountLimit", -1);
		adcolonyVideoFirstShowTime = pref.getLong("AdcolonyVideoFirstShowTime", 0);

		supersonicVideoCount = pref.getInt("SupersonicVideoCount", 0);
		supersonicVideoShowTime = pref.getLong("SupersonicVideoShowTime", 0);
		supersonicVideoCountLimit = pref.getInt("SupersonicVideoCountLimit", -1);
		supersonicVideoFirstShowTime = pref.getLong("SupersoincVideoFirstShowTime", 0);
		
		appnextVideoCount = pref.getInt("AppnextVideoCount", 0);
		appnextVideoShowTime = pref.getLong("AppnextVideoShowTime", 0);
		appnextVideoCountLimit = pref.getInt("AppnextVideoCountLimit", -1);
		appnextVideoFirstShowTime = pref.getLong("AppnextVideoFirstShowTime", 0);

		yumeVideoCount = pref.getInt("YumeVideoCount", 0);
		yumeVideoCountLimit = pref.getInt("YumeVideoCountLimit", -1);
		yumeVideoShowTime = pref.getLong("YumeVideoShowTime", 0);
		yumeVideoFirstShowTime = pref.getLong("YumeVideoFirstShowTime", 0);
		
		flurryNativeCloseTime = pref.getLong("FlurryNativeCloseTime", 0);
		msgList4thFlurryNativeCloseTime = pref.getLong("MsgList4thFlurryNativeCloseTime", 0);

		videoList = pref.getString("VideoList", null);
		videoListEx = pref.getString("VideoListEx", null);
		feelingLuckyList = pref.getString("FeelingLuckyList", null);
		dailyCheckInList = pref.getString("DailyCheckInList", null);
                freeCallPolicyList = pref.getString("FreeCallPolicyList", null);
		assistantList = pref.getString("AssistantList", null);
		videoLimit = pref.getString("VideoLimit", null);
		interstitialList = pref.getString("InterstitialList", null);
		offerWallWeightList = pref.getString("OfferWallWeightList", null);
		nonincentiveAdRefreshPeriod = pref.getInt("NonincentiveAdRefreshPeriod", 10);
		videoLimitPeriod = pref.getInt("VideoLimitPeriod", 0);
		
		vpnOfferwallList = pref.getString("VpnOfferwallList", "");
		adConfigJson = pref.getString("adConfig", null);
		dingCreditOfferwallList = pref.getString("DingCreditOfferwallList", "");
		dingCreditAdConfig = pref.getString("DingCreditAdConfig", null);
        adNativeConfig = pref.getString("nativeAdConfig", "");

		commonConfig = pref.getString("commonConfig", "");
		// Rebuilds configData from the loaded string, replacing any copy built earlier by
		// getConfigData.
		setCommonConfig(commonConfig);
		userAdRatioValue = pref.getInt("UserAdRatioValue", -1);
		userAdRatioRefreshTime = pref.getLong("mLastUserAdRatioValueRefreshTime", 0);

		// Parses the loaded native config, or the empty string when none was saved.
		setNativeAdConfig(adNativeConfig);

		isCall2Times = pref.getBoolean("isCall2Times", false);
        appWallProviders = pref.getString("appWallProviders", "");
        appVersionCode = pref.getInt("appVersionCode", 1);

		/* Daily Limits && Last Save Time */

		videoPlayDailyTotalCounts = pref.getInt("videoPlayDailyTotalCounts", 0);

		fbOfferRewardMaxTime = pref.getLong("videoFBOfferRewardMaxTime", 0);
		mpOfferRewardMaxTime = pref.getLong("videoMPOfferRewardMaxTime", 0);
		amOfferRewardMaxTime = pref.getLong("videoAMOfferRewardMaxTime", 0);
		bdOfferRewardMaxTime = pref.getLong("videoBDOfferRewardMaxTime", 0);
		flurryOfferRewardMaxTime = pref.getLong("videoFlurryOfferRewardMaxTime", 0);
		videoPlayLastTime = pref.getLong("videoPlayLastTime", 0);
		superNativeOfferKpi = pref.getString("super_native_offer_ad_kpi", "");
	}

	public void clearPreferences(){
        // Clears through SPUtils under the same "AdConfig" name that load and save use. Fields in
        // memory are not reset, so a later saveToPreferences writes them all back.
        SPUtils.clear("AdConfig");
    }

	/**
	 * Writes every persisted field through one editor. apply() updates the in-memory preferences
	 * at once and writes to disk in the background. A null string passed to putString removes that
	 * key, so a null list loads back as null.
	 */
	public  void saveToPreferences() {
        SharedPreferences.Editor editor = SPUtils.getSharedPreferences("AdConfig").edit();
        editor.putInt("maxLimit", maxRewardCreditsState);
		editor.putLong("getYuMeCreditTime", yumeCreditTime);
		editor.putInt("tapjoyInterstitialPlayedCount", tapjoyInterstitialPlayedCount);
        editor.putInt("admobInterstitialPlayedCount", admobInterstitialPlayedCount);
        editor.putInt("fbNativeInterstitialPlayedCount", fbNativeInterstitialPlayedCount);
        editor.putInt("admobNativeInterstitialPlayedCount", admobNativeInterstitialPlayedCount);
        editor.putLong("tapjoyInterstitialPlayedTime", tapjoyInterstitialPlayedTime);
		editor.putLong("admobInterstitialPlayedTime", admobInterstitialPlayedTime);
        editor.putLong("fbNativeInterstitialPlayedTime", fbNativeInterstitialPlayedTime);
        editor.putLong("admobNativeInterstitialPlayedTime", admobNativeInterstitialPlayedTime);
        editor.putLong("adcolonyCachedTime", adcolonyCachedTime);
        editor.putLong("flurryCachedTime", flurryCachedTime);
        editor.putLong("superonicCachedTime", superonicCachedTime);
        editor.putLong("tapjoyCachedTime", tapjoyCachedTime);
        editor.putLong("admobCachedTime", admobCachedTime);
        editor.putLong("applovinCachedTime", applovinCachedTime);
        editor.putLong("yumeCachedTime", yumeCachedTime);
        editor.putLong("appnextVideoCachedTime", appnextVideoCachedTime);
		
		editor.putLong("lastPlaySocialTheaterAdTime", socialTheaterAdTime);
		editor.putInt("TremorAdRewardCount", tremorAdRewardCount);
		editor.putLong("TremorAdRewardTime", tremorAdRewardTime);
		editor.putInt("GDTAdRewardCount", gdtAdRewardCount);
		editor.putLong("GDTAdRewardTime", gdtAdRewardTime);
		
		
		editor.putInt("FlurryNativeVideoAdRewardCount", flurryNativeVideoAdRewardCount);
		editor.putLong("FlurryNativeVideoAdRewardTime", flurryNativeVideoAdRewardTime);
		editor.putInt("FlurryNativeVideoAdCountLimit", flurryNativeVideoAdCountLimit);
		editor.putLong("FlurryNativeVideoAdFirstRewardTime", flurryNativeVideoAdFirstRewardTime);
		
		editor.putInt("FlurryVideoCount", flurryVideoCount);
		editor.putLong("FlurryVideoShowTime", flurryVideoShowTime);
		editor.putInt("FlurryVideoCountLimit", flurryVideoCountLimit);
		editor.putLong("FlurryVideoFirstShowTime", flurryVideoFirstShowTime);

		editor.putInt("HyprmxVideoCount", hyprmxVideoCount);
		editor.putLong("HyprmxVideoShowTime", hyprmxVideoShowTime);
		editor.putInt("HyprmxVideoCountLimit", hyprmxVideoCountLimit);
		editor.putLong("HyprmxVideoFirstShowTime", hyprmxVideoFirstShowTime);

		editor.putInt("AppLovinVideoCount", appLovinVideoCount);
		editor.putInt("AppLovinVideoLimitCount", appLovinVideoLimitCount);
		editor.putLong("AppLovinVideoTime", appLovinVideoTime);
		editor.putLong("AppLovinVideoFirstShowTime", appLovinVideoFirstShowTime);

		editor.putInt("AdcolonyVideoCount", adcolonyVideoCount);
		editor.putLong("AdcolonyVideoShowTime", adcolonyVideoShowTime);
		editor.putInt("AdcolonyVideoCountLimit", adcolonyVideoCountLimit);
		editor.putLong("AdcolonyVideoFirstShowTime", adcolonyVideoFirstShowTime);

		editor.putInt("SupersonicVideoCount", supersonicVideoCount);
		editor.putLong("SupersonicVideoShowTime", supersonicVideoShowTime);
		editor.putInt("SupersonicVideoCountLimit", supersonicVideoCountLimit);
		editor.putLong("SupersoincVideoFirstShowTime", supersonicVideoFirstShowTime);
		
		editor.putInt("AppnextVideoCount", appnextVideoCount);
		editor.putLong("AppnextVideoShowTime", appnextVideoShowTime);
		editor.putInt("AppnextVideoCountLimit", appnextVideoCountLimit);
		editor.putLong("AppnextVideoFirstShowTime", appnextVideoFirstShowTime);

		editor.putInt("YumeVideoCount", yumeVideoCount);
		editor.putInt("YumeVideoCountLimit", yumeVideoCountLimit);
		editor.putLong("YumeVideoShowTime", yumeVideoShowTime);
		editor.putLong("YumeVideoFirstShowTime", yumeVideoFirstShowTime);
		
		editor.putLong("FlurryNativeCloseTime", flurryNativeCloseTime);
		editor.putLong("MsgList4thFlurryNativeCloseTime", msgList4thFlurryNativeCloseTime);

		editor.putString("VideoListEx", videoListEx);
		editor.putString("VideoList", videoList);
		editor.putString("FeelingLuckyList", feelingLuckyList);
		editor.putString("DailyCheckInList", dailyCheckInList);
                editor.putString("FreeCallPolicyList", freeCallPolicyList);
		editor.putString("AssistantList", assistantList);
		editor.putString("VideoLimit", videoLimit);
		editor.putString("InterstitialList", interstitialList);
		editor.putString("OfferWallWeightList", offerWallWeightList);
		editor.putInt("NonincentiveAdRefreshPeriod", nonincentiveAdRefreshPeriod);
		editor.putInt("VideoLimitPeriod", videoLimitPeriod);
		
		editor.putString("VpnOfferwallList", vpnOfferwallList);
		editor.putString("DingCreditOfferwallList", dingCreditOfferwallList);
		editor.putString("adConfig", adConfigJson);
		editor.putString("DingCreditAdConfig", dingCreditAdConfig);

		editor.putString("nativeAdConfig", adNativeConfig);

		editor.putString("commonConfig", commonConfig);
		editor.putInt("UserAdRatioValue", userAdRatioValue);
		editor.putLong("mLastUserAdRatioValueRefreshTime", userAdRatioRefreshTime);
		
        editor.putBoolean("isCall2Times", isCall2Times);
        // A null provider string is not written, so the previously saved value stays in place.
        if (null != appWallProviders) {
            editor.putString("appWallProviders", appWallProviders);
        }
        editor.putInt("appVersionCode", appVersionCode);
        
		editor.putInt("videoPlayDailyTotalCounts", videoPlayDailyTotalCounts);
		
		editor.putLong("videoFBOfferRewardMaxTime", fbOfferRewardMaxTime);
		editor.putLong("videoMPOfferRewardMaxTime", mpOfferRewardMaxTime);
		editor.putLong("videoAMOfferRewardMaxTime", amOfferRewardMaxTime);
		editor.putLong("videoBDOfferRewardMaxTime", bdOfferRewardMaxTime);

		editor.putLong("videoFlurryOfferRewardMaxTime", flurryOfferRewardMaxTime);
		editor.putLong("videoPlayLastTime", videoPlayLastTime);
		editor.putString("super_native_offer_ad_kpi", superNativeOfferKpi);

		editor.apply();
	}
	
	public void setSuperNativeOfferAdKpi(String adKpi) {
		TZLog.i("AdConfig", "tomas sno setAdKpi adKpi = " + adKpi);
		superNativeOfferKpi = adKpi;
		
		// Persists at once, so the KPI string survives a restart.
		saveToPreferences();
	}
	
	public String getSuperNativeOfferAdKpi() {
		return superNativeOfferKpi;
	}
	
    /**
     * Applies parsed limits to the count-limit fields. "3-5,45-0" sets flurryVideoCountLimit to 5
     * and appnextVideoCountLimit to 0, which disables Appnext. The changes are in memory only
     * until saveToPreferences runs.
     */
    public void applyVideoLimits() {
    	HashMap map = parseAdTimesMap(videoLimit);
    	if (!map.isEmpty()) {
        	Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				try {
					int count = Integer.parseInt(entry.getValue().toString());
					int type = Integer.parseInt(entry.getKey().toString());
					// Counts of -1 or less are not applied, so a field keeps its earlier limit in
					// that case.
					if (count > -1 ) {
						setAdTypeLimit(type, count);
					}
				} catch (NumberFormatException e) {
				}
				
			}
    	}
	}


	public boolean isAdConfigEnabled() {
		boolean isEnabled = true;
		
		// Defaults to enabled when there is no config.
		CommonConfig config = getInstance().getConfigData();
		if (config != null) {
			isEnabled = config.isAppOWEnable();
		}
		
		return isEnabled;
	}

	public void setAdTypeLimit(int type, int count) {
		TZLog.i("AdConfig", "Ad type is " + type + " times is " + count);
		// Types without a case here are ignored without a message beyond the log line.
		switch (type) {
			case 3:
				flurryVideoCountLimit = count;
				break;
			case 4:
				adcolonyVideoCountLimit = count;
				break;
			case 45:
				appnextVideoCountLimit = count;
				break;
			case 33:
				flurryNativeVideoAdCountLimit = count;
				break;
			case 36:
				appLovinVideoLimitCount = count;
				break;
			case 49:
				hyprmxVideoCountLimit = count;
				break;
		}
	}

	public String getAppWallProviders() {
		return appWallProviders;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	
	public int[] getBlackAdTypesEffective() {
		int[] effectiveBlackList = blackAdTypes;
		
		// In test mode the test BlackAdList fully replaces the server blacklist.
		if (TestAdFlags.getInstance().isTestModeActive()) {
			effectiveBlackList = BlackAdList.getInstance().toIntArray();
		}
		
		return effectiveBlackList;
	}

	/**
	 * Tokens are stored untrimmed. "22, 39" stores "22" and " 39", and isAppWallProviderSupported
	 * then matches 22 but not 39, because it compares against the bare decimal string. When StringUtils.isEmpty
	 * rejects the string, the list becomes the single entry "27".
	 */
	public void setAppWallProviders(String appWallProviders) {
		this.appWallProviders = appWallProviders;
		this.appWallProviderTypes.clear();
		if (!org.apache.commons.lang.StringUtils.isEmpty(appWallProviders)) {
			String[] tmpStrArr = appWallProviders.split(",");
			if (tmpStrArr != null) {
				for (String tmpStr : tmpStrArr) {
					this.appWallProviderTypes.add(tmpStr);
				}
			} else {
				this.appWallProviderTypes.add(String.valueOf(27));
			}
		} else {
			this.appWallProviderTypes.add(String.valueOf(27));
		}
	}

	public boolean isAppWallInRiskRegion() {
		TZLog.i("AdConfig", "isAppWallInRiskRegion mIsInRiskRegion = " + inRiskRegion);
        TZLog.i("AdConfig", "isAppWallInRiskRegion  isNativeAdInBlackList = " + AdUtils.hasAdCategoryConfig());
		// True if the region flag is 1 or an ad-category config exists, whichever holds.
		return inRiskRegion == 1 || AdUtils.hasAdCategoryConfig();
	}

	public boolean isAppWallProviderSupported(int adProviderType) {

		boolean isSupport = false;
		// In debug builds every provider is reported as supported, before any other check.
		if (TZLog.DBG) {
			return true;
		}

		if (!VideoInterstitialConfig.getInstance().canUseAd(adProviderType)) {
			TZLog.i("AdConfig", "isAppWallProviderSupported canUseAd false adProviderTypeInt " + adProviderType);
			return false;
		} else if ((adProviderType == 39 || adProviderType == 34 || adProviderType == 22 || adProviderType == 112) && AdUtils.hasAdCategoryConfig()) {
        	TZLog.i("AdConfig", "black_user isAppWallProviderSupported adProviderType = " + adProviderType + "  is in black list, not show in appwall");
			return isSupport;
        }
        // The match is a string comparison against the stored tokens. Providers "27,39" store "27"
        // and "39", so types 27 and 39 match and type 22 does not.
        isSupport = appWallProviderTypes.contains(adProviderType + "");

        return isSupport;
    }

	public long getFeelingLuckyEndDelayTime() {
		// 3000 is the fallback when there is no config. The configured value is used as is,
		// without the seconds conversion used for check-in.
		long feelingLuckyEndDelayTime = 3000;
		CommonConfig config = getConfigData();
		
		if (config != null) {
			feelingLuckyEndDelayTime = config.getFeelingLuckyEndDelayTime();
		}
		
		TZLog.i("AdConfig", "getFeelingLuckyEndDelayTime feelingLuckyEndDelayTime = " + feelingLuckyEndDelayTime);
		
		return feelingLuckyEndDelayTime;
	}

	public long getCheckinEndAdDelayShowTime() {
		long checkinEndAdDelayShowTime = 3000;
		CommonConfig config = getConfigData();
		
		if (config != null) {
			// A configured value of 5 becomes 5000.
			checkinEndAdDelayShowTime = config.getCheckinEndAdDelayShowTime() * 1000L;		// seconds to milliseconds
		}
		
		TZLog.i("AdConfig", "getCheckinEndAdDelayShowTime checkinEndAdDelayShowTime = " + checkinEndAdDelayShowTime);
		
		return checkinEndAdDelayShowTime;
	}

	public void setBlackAdTypes(int[] black) {
		this.blackAdTypes = black;
	}

	public CommonConfig getConfigData() {
		// Built lazily from commonConfig, so the first call after loading parses the string.
		if (configData == null) {
			configData = new CommonConfig(commonConfig);
		}
		return configData;
	}

	// True when the config's blackNativeAdList names this native ad type for the black layout.
	public boolean isBlackStyleEnabled(int adType) {
		return getConfigData().blackNativeAdList.contains(adType);
	}

	public void setCall2Times(boolean isCall2Times) {
		this.isCall2Times = isCall2Times;
	}

	public String getCommonConfig() {
		return commonConfig;
	}
	
	public void setCommonConfig(String commonConfigString) {
		this.commonConfig = commonConfigString;
		// Every call replaces configData with a new parse, so references from earlier
		// getConfigData calls keep the old data.
		configData = new CommonConfig(commonConfigString);
	}

	public void setFlurryNativeCloseTime(long lastSeenTime) {
        // Persists at once. canShowFlurryNativeCloseButton then hides the button until the next
        // day.
        flurryNativeCloseTime = lastSeenTime;
        saveToPreferences();
    }
	
	public float getAdProbability() {
        CommonConfig config = getConfigData();
        if (config != null) {
            return config.getFlurryNativeVideoSendingCredits();
        }
        // Fallback of 0.5 when there is no config. Otherwise the configured Flurry native video
        // value is returned.
        return 0.5f;
    }

	public void setMsgList4thFlurryNativeCloseTime(long lastSeenTime) {
		msgList4thFlurryNativeCloseTime = lastSeenTime;
		saveToPreferences();
	}
    
	public void setLoadingAdAfterInterstitialShowed() {
		TZLog.i("AdConfig", "setLoadingAdAfterIntesitialShowed");
		// Increments the play count and stamps the time on VideoLoadingAdConfig, then persists
		// that object rather than this one.
		VideoLoadingAdConfig.getInstance().setVideoAfterInterstitialPlayCount(VideoLoadingAdConfig.getInstance().getVideoAfterInterstitialPlayCount() + 1);
		VideoLoadingAdConfig.getInstance().setVideoAfterInterstitialPlayTime(System.currentTimeMillis());
		VideoLoadingAdConfig.getInstance().saveToPreferences();
	}
	
	// related ad types are treated as one type
	public static int normalizeAdType(int type) {
		int normailizeType = type;
		if (type == 28 || type == 34) {
			normailizeType = 28;
		} else if (type == 3 || type == 22 || type == 33) {
			normailizeType = 3;
		}
		return normailizeType;
	}
	
	/**
	 * Moves blacklisted ads to the front in blacklist order and keeps the rest in their original
	 * order. For example, [4,22,45,28] with blacklist [34,3] becomes [28,22,4,45]. A null
	 * blacklist returns a plain copy.
	 */
	public static List orderAdListWithBlackList(List originalAdList, int[] blackList) {
		
		List resultAdList = new ArrayList();
		
		List tempAdList = new ArrayList(originalAdList);
		
		if (blackList == null) {
			return tempAdList;
		}
		for (int bi = 0; bi < blackList.length; bi++) {
			for (int ai = 0; ai < tempAdList.size(); ai++) {
				if (normalizeAdType((Integer)tempAdList.get(ai)) == normalizeAdType(blackList[bi])) {
					// Only the first match per blacklist entry moves. Breaking right after the
					// removal also stops the loop from reading a shifted index.
					resultAdList.add(tempAdList.remove(ai));
					break;
				}
			}
		}
		
		resultAdList.addAll(tempAdList);
		
		TZLog.i("AdConfig", "orderAdListWithBlackList originalAdList = " + Arrays.toString(originalAdList.toArray()) + "  blackAdList = " + Arrays.toString(blackList) + "  resultAdList = " + Arrays.toString(resultAdList.toArray()));

		return resultAdList;
	}
	
	/**
	 * Keeps, in original order, only the ads that match some blacklist entry after normalization.
	 * [4,22,45] with [3] gives [22]. When nothing matches, or the blacklist is null or empty, the
	 * full list is returned as a copy.
	 */
	public static List chooseAdListInBlackList(List originalAdList, int[] blackList) {
		
		List resultAdList = new ArrayList();
		
		List tempAdList = new ArrayList(originalAdList);
		
		if (blackList != null && blackList.length > 0) {
			for (Iterator iterator = originalAdList.iterator(); iterator.hasNext();) {
				int ad = (Integer) iterator.next();
				for (int bi = 0; bi < blackList.length; bi++) {
					if (normalizeAdType(blackList[bi]) == normalizeAdType(ad)) {
						resultAdList.add(ad);
						break;
					}
				}
			}
			
			if (resultAdList.size() == 0) {
				resultAdList = tempAdList;
			}
		
		} else {
			resultAdList = tempAdList;
		}
		
		TZLog.i("AdConfig", "chooseAdListInBlackList originalAdList = " + Arrays.toString(originalAdList.toArray()) + "  blackAdList = " + Arrays.toString(blackList) + "  resultAdList = " + Arrays.toString(resultAdList.toArray()));

		return resultAdList;
	}
	
	/**
	 * With an ad-category config present, ads for which AdUtils.isAdCategory is true are dropped
	 * and the rest keep their order. Without one, a copy of the input is returned. Every element
	 * must be an Integer for the unboxing cast.
	 */
	public static List filterAdListWithBlackList(List originalAdList) {
		TZLog.i("AdConfig", "black_user filterAdListWithBlackList originalAdList = origin ad list " + Arrays.toString(originalAdList.toArray()));
		List resultAdList = new ArrayList();

		List tempAdList = new ArrayList(originalAdList);
		if (AdUtils.hasAdCategoryConfig()) {
			for (Iterator iterator = originalAdList.iterator(); iterator.hasNext();) {
				int ad = (Integer) iterator.next();
				if (!AdUtils.isAdCategory(ad)) {
					resultAdList.add(ad);
				}
			}
		} else {
			resultAdList = tempAdList;
		}

		TZLog.i("AdConfig", "black_user filterAdListWithBlackList originalAdList = " + Arrays.toString(originalAdList.toArray()) + "  resultAdList = " + Arrays.toString(resultAdList.toArray()));
		return resultAdList;
	}
}
