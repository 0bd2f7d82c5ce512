/*
 * Holds the app's server-driven settings in one shared object. Flags and raw JSON strings are read
 * from the "AppConfig" preferences file when an instance is built, changed through setters, and
 * written back by saveConfigToPreferences. Several JSON strings are parsed lazily into cached
 * beans, and each matching JSON setter drops its cache so the next getter reparses; the common,
 * active, invite, video-and-offer and app-store-version beans are handled under the object's
 * monitor. Other methods answer feature questions by testing these settings against a device
 * country code or against a bucket taken from the user's numeric elraniaId. checkConfigVersion
 * compares the stored config and app version codes with the server's reply to decide when to ask
 * TpClient for a fresh property list.
 */
package me.core.app.im.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import app.checkin.net.CheckinManager;
import org.greenrobot.eventbus.EventBus;
import app.lottery.ConfigChangedEvent;
import app.lottery2.CountryControl;
import app.lottery2.LotterySetting;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.adinterface.LogUtil;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.entity.ActiveConfig;
import me.core.app.im.entity.AppCommonConfig;
import me.core.app.im.entity.AppInviteConfig;
import me.core.app.im.entity.CheckInRulesNote;
import me.core.app.im.entity.InviteInterfaceBonus;
import me.core.app.im.entity.NewerVersionForAppStore;
import me.core.app.im.entity.VideoAndOfferConfig;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NumberUtils;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Normally reached through getInstance. The public constructor reads the preferences file, so a
 * new instance starts from the stored values rather than from the field initializers below.
 */
public class AppConfig {

	/**
	 * Parsed cache of activeConfigJson. Null means it has not been parsed yet, and
	 * setActiveConfigJson resets it to null.
	 */
	public ActiveConfig activeConfig;
	/**
	 * Built from inviteInterfaceBonusJson by getInviteInterfaceBonus. It is reset to null whenever
	 * that JSON is replaced.
	 */
	public InviteInterfaceBonus inviteInterfaceBonus;
	/**
	 * Cache of newerVersionForAppStoreJson, exposed only through getNewerVersionCode.
	 */
	public NewerVersionForAppStore newerVersionForAppStore;
	/**
	 * Cache of videoAndOfferConfigJson. It starts null, so the first getVideoAndOfferConfig call
	 * parses the text.
	 */
	public VideoAndOfferConfig videoAndOfferConfig = null;
	/**
	 * The initializer true only lasts until loadConfigFromPreferences runs, because that method
	 * falls back to false when the key is missing.
	 */
	public boolean uploadContactData = true;
	/**
	 * Version of the server config last applied. checkConfigVersion compares it with the server's
	 * configVerCode.
	 */
	public int verCode;


	public String activeConfigJson;
	
	public String fnConfig = "";//the json string of flurry native ads config
	/**
	 * Parsed form of fnConfig, built by isFlurryNativeRedirectToAdmob. setFnConfig nulls it so the
	 * next call reparses.
	 */
	public FlurryRedirectConfig flurryRedirectConfig;
	/**
	 * JSON parsed lazily into fnControlConfig by getFnControl. getAdMobRedirectRatio uses it for
	 * provider type 22.
	 */
	public String fnConfigEx;
	public FNControlConfig fnControlConfig;
	/**
	 * Parsed from lotterySettingJson by setLotterySetting. It stays null while that string is
	 * empty or has never parsed.
	 */
	public LotterySetting lotterySettingInfo;
	/**
	 * Parsed from lotterySettingConfigJson by setLotterySettingConfig. A ConfigChangedEvent is
	 * posted after each successful parse.
	 */
	public CountryControl lotterySettingConfigInfo;
	public String lotterySettingJson;
	public String lotterySettingConfigJson;

	public int ringtoneHandleFlag;
	public int voiceFrameSize;
	public boolean pstnVad;
	public boolean pstnFec;
	public int callCtrlFlag;
	public boolean ivtAllFb;
	public boolean ivtAllEml;
	public boolean s3TransformEnabled;

	public int showDownloadOfferCount = 40;

	public boolean autoLaunchOfferEnabled = false;
	/**
	 * autoLaunchOfferPercent value 1 means 100%
	 */
	public float autoLaunchOfferPercent = 1;
	public boolean mediabrixEnabled = true;
	public boolean interstitialEnabled = false;

	public int supersonicAdsPercent = 100;

	public boolean freecallFeedbackEnabled = false;

	/**
	 * Not stored in preferences. setLocReward only accepts positive values, so this stays 5 until
	 * a valid value arrives.
	 */
	public int locReward = 5;
	/**
	 * A value of -1 means no rate has been received yet. checkConfigVersion treats -1 in either
	 * report rate as a reason to fetch the config list again.
	 */
	public int freeCallReportRate = -1;
	public int pstnCallReportRate = -1;

	public int closeKeyboardWaitTime = 10;
	public boolean showFlurryInMsgList = false;

	/**
	 * Declared in one statement. videoRewardReportEnable starts at 1, which matches its preference
	 * fallback.
	 */
	public int appseePercent, appseeVersionRate,gaSampleRate,videoRewardReportEnable=1;
	public String gdtPlacementId = "",gdtAppId="";

	public String mpConfigEx;
	/**
	 * Parsed cache of mpConfigEx, the counterpart of fnControlConfig, used for provider type 112.
	 */
	public FNControlConfig mpControlConfig;
	public boolean newPingEnabled = false;

	public String vpnCountryList = "";

	public String dingCreditConfig = "";
	
	public boolean portoutEnable = false;

	public int notifyPgsBalanceChangeType = 0;
	public boolean appwallEnable = true;
	
	/**
	 * Not persisted. isSurveysAdEnabled overwrites it, together with rate, each time it finds the
	 * ad type 3 config enabled.
	 */
	public boolean isReview=true;
	/**
	 * Read back through getRate. The 0.5 only holds until isSurveysAdEnabled copies the JSON's
	 * "rate"; optDouble gives NaN when that key is absent.
	 */
	public double rate=0.5;

	public int miraVoAbTestKey;

	public int callRateOverride = -1;
	
	public String voicemailConfig; 
	public String voicemailPrice;

	/**
	 * Each of these four strings is JSON with an int "enabled" and a "ccList" array of country
	 * codes. isSurveysAdEnabled picks one of them by ad type 0 to 3.
	 */
	public String peanutlabConfig = "";
	public String tapresearchConfig="";
	public String pollfishConfig = "";
	public String kazoolinkConfig = "";

	/**
	 * JSON whose "AutoList" int array getMsgAutoDisplayTypes turns into a list.
	 */
	public String autoDisplayConfig;
	
	public String blockedLanguageList;

	/**
	 * JSON read by isCallVpnTipEnabled. It holds "TipConnectCCList", and on a country match
	 * "AppStoreLink", "SearchKey" and "ShowTime" are copied into the next three fields.
	 */
	public String callVpnTipConfig = "";
	public String appStoreLink ="";
	public String searchKey ="";
	/**
	 * Overwritten from "ShowTime" on a country match. optInt gives 0 if that key is missing.
	 */
	public int vpnTipShowTimes = 1;
	/**
	 * JSON with an int "Enable" and one object per upper-case country code that maps host keys to
	 * hosts. getWebHost reads it.
	 */
	public String hostFromConfig="";
	/**
	 * Filled by isCallVpnTipEnabled. getVpnTipConnectCountries hands out this same list, so
	 * callers see any later refill.
	 */
	public ArrayList vpnTipConnectCountries = new ArrayList();
	/**
	 * Set before the JSON is parsed, so a parse failure still counts as loaded and
	 * getVpnTipConnectCountries does not retry.
	 */
	public boolean vpnTipListLoaded = false;
	
	public String appCommonConfigJson;
	public String appInviteConfigJson;
	public String newerVersionForAppStoreJson;
	public String inviteInterfaceBonusJson;
	public String videoAndOfferConfigJson;
	/**
	 * App version code saved with the config. checkConfigVersion refetches when the installed
	 * version code is higher; the preference fallback is 1.
	 */
	public int appVersionCode;
	public String feelingLuckyConfig="";
	/**
	 * The field default is 1, but loadConfigFromPreferences falls back to 0 when the key is
	 * absent.
	 */
	public int invitationCodeSupport = 1;

	/**
	 * Lazy cache of appCommonConfigJson, guarded by this object's monitor. Null means the next
	 * getAppCommonConfig call parses the text.
	 */
	public AppCommonConfig appCommonConfig = null;
	public AppInviteConfig appInviteConfig = null;

	public boolean faceBookInReview;

	public AppCommonConfig getAppCommonConfig() {
        // The null check and the build both happen under the lock, so concurrent first calls parse
        // once and share one bean.
        synchronized (this) {
            if (appCommonConfig == null) {
                if (!TextUtils.isEmpty(appCommonConfigJson)) {
                    try {
                        Gson gson = new Gson();
                        TZLog.i("AppConfig", "parse appCommonConfig =" + appCommonConfigJson);
                        AppCommonConfig appCommonConfig1 = gson.fromJson(appCommonConfigJson, AppCommonConfig.class);
                        appCommonConfig = appCommonConfig1;
                    } catch (Exception e) {
                        // Malformed text becomes a default bean that is then cached, so the error
                        // is logged once until setAppCommonConfigJson supplies new text.
                        TZLog.i("AppConfig", "parse appCommonConfig to bean error" + e.getMessage());
                        appCommonConfig = new AppCommonConfig();
                    }
                } else {
                    // Empty text also yields a default bean, so callers get default field values
                    // instead of parsed ones.
                    appCommonConfig = new AppCommonConfig();
                }
            }
            return appCommonConfig;
        }
	}

	/**
	 * Returns a constant; no config field affects it.
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	public boolean isKazoolinkEnabled() {
		// A null or empty config counts as disabled before any JSON is parsed.
		if (kazoolinkConfig == null) {
			TZLog.i("AppConfig", "isKazoolinkEnabled config is null");
			return false;
		}
		if ("".equals(kazoolinkConfig)) {
			TZLog.i("AppConfig", "isKazoolinkEnabled config is empty");
			return false;
		}

		// The country comes from DtUtil.getAdCountryIso, and the list match below ignores case.
		String isoCC = DtUtil.getAdCountryIso();
		TZLog.i("AppConfig", " isKazoolinkEnalbed isoCC " + isoCC);
		try {
			JSONObject jsonObj = new JSONObject(kazoolinkConfig);
			// getInt throws when "enabled" is missing, so such a config goes straight to the catch
			// instead of to the country list.
			int enabled = jsonObj.getInt("enabled");
			// When enabled equals BOOL.TRUE, the global switch wins and ccList is never read.
			if (enabled == BOOL.TRUE) {
				TZLog.i("AppConfig", "isKazoolinkEnabled enabled is true");
				return true;
			}

			// Reached only when the switch is off. A missing ccList throws into the catch, and an
			// empty one falls through to false.
			JSONArray jsonArray = jsonObj.getJSONArray("ccList");
			for (int i = 0; i < jsonArray.length(); i++) {

				String _curISo = jsonArray.getString(i);
				if (org.apache.commons.lang.StringUtils.equalsIgnoreCase(isoCC, _curISo)) {
					TZLog.i("AppConfig", "isKazoolinkEnabled current user iso " + _curISo + " is enalbed");
					return true;
				}

			}

		} catch (JSONException e) {
			// Parse errors are logged with the full stack trace and passed to
			// Preconditions.checkState with a false condition.
			TZLog.e("AppConfig", " json exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
			Preconditions.checkState("Parse kazoolink config failed", false);
		}

		return false;
	}

	/**
	 * Only stores the text. isKazoolinkEnabled parses it on every call, so there is no cache to
	 * clear.
	 */
	public void setKazoolinkConfig(String kazoolinkConfig) {
		this.kazoolinkConfig = kazoolinkConfig;
	}

	public void setPeanutlabConfig(String peanutlabConfig) {
		this.peanutlabConfig = peanutlabConfig;
	}

	public void setTapresearchConfig(String tapresearchConfig) {
		this.tapresearchConfig = tapresearchConfig;
	}

	public void setPollfishConfig(String pollfishConfig) {
		this.pollfishConfig = pollfishConfig;
	}

	public boolean isSurveysAdEnabled(int ad_type) {
		String adConfig = "";
		// ad_type 0 to 3 selects kazoolinkConfig, peanutlabConfig, tapresearchConfig or
		// pollfishConfig. Any other value leaves adConfig empty, so the method returns false.
		switch (ad_type) {
		case 0:
			adConfig = kazoolinkConfig;
			break;
		case 1:
			adConfig = peanutlabConfig;
			break;
		case 2:
			adConfig = tapresearchConfig;
			break;
		case 3:
			adConfig = pollfishConfig;
			break;
		default:
			break;
		}
		if (adConfig == null) {
			TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " adConfig  is null");
			return false;
		}
		if ("".equals(adConfig)) {
			TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " adConfig is empty");
			return false;
		}
		String isoCC = DtUtil.getAdCountryIso();
		TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " adConfig isoCC " + isoCC);
		try {
			JSONObject jsonObj = new JSONObject(adConfig);
			int enabled = jsonObj.getInt("enabled");
			// As in isKazoolinkEnabled, a global switch equal to BOOL.TRUE returns true before
			// ccList is looked at.
			if (enabled == BOOL.TRUE) {
				TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " adConfig enabled is true");

				//read config for show or not
				if (ad_type == 3) {
					// optInt gives 0 for a missing "isReview", which sets isReview to false unless
					// BOOL.TRUE is 0.
					int iReviewNum = jsonObj.optInt("isReview");
					if (iReviewNum == BOOL.TRUE) {
						setReview(true);
					} else {
						setReview(false);
					}
					double rate = jsonObj.optDouble("rate");
					TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " rate = " + rate);
					setRate(rate);
				}
				return true;
			}

			// Per-country fallback: the ad country ISO must equal, ignoring case, one entry of
			// ccList.
			JSONArray jsonArray = jsonObj.getJSONArray("ccList");
			for (int i = 0; i < jsonArray.length(); i++) {

				String _curISo = jsonArray.getString(i);
				if (org.apache.commons.lang.StringUtils.equalsIgnoreCase(isoCC, _curISo)) {
					TZLog.i("AppConfig", "isSurveysAdEnabled ad_type = " + ad_type + " current user iso " + _curISo + " is enalbed");
					return true;
				}

			}

		} catch (JSONException e) {
			TZLog.e("AppConfig", " json exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
			Preconditions.checkState("Parse config failed", false);
		}

		return false;
	}

	/**
	 * Holder class. Its static instance is created when the holder is initialized on first use, so
	 * the JVM's class initialization builds the shared object exactly once.
	 */
	public static abstract class InstanceHolder {
		public static final AppConfig instance = new AppConfig();

		public static AppConfig getInstance() {
			return instance;
		}
	}

	public static AppConfig getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * Loads stored values immediately. If the application object does not exist yet, the field
	 * initializers stay in effect.
	 */
	public AppConfig() {
		loadConfigFromPreferences();// get from preference
	}

	public final void loadConfigFromPreferences() {
		// Returns early when DTApplication has no instance, leaving every field at its
		// initializer.
		if (DTApplication.getInstance() == null) {
			return;
		}
		// Keys here must match those in saveConfigToPreferences exactly, including spellings such
		// as "autoLaunchOfferEanbled", "appwall_enbale" and "video_and_offter_config", or stored
		// values are not found on the next start.
		SharedPreferences preferences = SPUtils.getSharedPreferences("AppConfig");
		verCode = preferences.getInt("verCode", 0);
		ivtAllFb = preferences.getBoolean("ivtAllFb", false);
		ivtAllEml = preferences.getBoolean("ivtAllEml", false);

		ringtoneHandleFlag = preferences.getInt("rtHdFlg", 0);
		voiceFrameSize = preferences.getInt("voeFrmSz", 20);
		pstnVad = preferences.getBoolean("pstnVad", false);
		pstnFec = preferences.getBoolean("pstnFec", false);
		// The fallback false differs from the field's initializer true.
		uploadContactData = preferences.getBoolean("uploadContactData", false);
		callCtrlFlag = preferences.getInt("callCtrlFlag", 0);
		showDownloadOfferCount = preferences.getInt("showDwnOfferCnt", 40);
		autoLaunchOfferEnabled = preferences.getBoolean("autoLaunchOfferEanbled", false);
		// The fallback 0 differs from the field's initializer 1. With 0, isAutoLaunchOfferEnabled
		// returns false.
		autoLaunchOfferPercent = preferences.getFloat("autoLaunchOfferPercent", 0);
		notifyPgsBalanceChangeType = preferences.getInt("notifyPgsBalanceChangeType", 0);
		mediabrixEnabled = preferences.getBoolean("mediabrixEnabled", true);

		interstitialEnabled = preferences.getBoolean("interstitialEnabled", false);

		supersonicAdsPercent = preferences.getInt("supersonicadsPercent", 100);
		freecallFeedbackEnabled = preferences.getBoolean("freecallFeedbackEnabled", false);
		freeCallReportRate = preferences.getInt("freeCallReportRate", -1);
		pstnCallReportRate = preferences.getInt("pstnCallReportRate", -1);
		closeKeyboardWaitTime = preferences.getInt("closeKeyboardWaitTime", 10);
		showFlurryInMsgList = preferences.getBoolean("showFlurryInMsgListEnable", false);
		blockedLanguageList = preferences.getString("blockedLanguageList", "");
		// The fallback 1 differs from the field's implicit 0.
		appseePercent = preferences.getInt("AppseePercent", 1);
		appseeVersionRate = preferences.getInt("AppseeVersionRate", 0);
		gaSampleRate = preferences.getInt("gaSampleRate", 100);
		gdtPlacementId = preferences.getString("gdtPlacementId", "");
		gdtAppId = preferences.getString("gdtAppId", "");
		newPingEnabled = preferences.getBoolean("newPingEnabled", false);
		vpnCountryList = preferences.getString("VPNCountryList", "");
		
		dingCreditConfig = preferences.getString("dingCreditConfig", "");
		
		portoutEnable = preferences.getBoolean("portoutEnable", false);
		s3TransformEnabled = preferences.getBoolean("s3TransformEnabled", false);

		appwallEnable = preferences.getBoolean("appwall_enbale", true);

		kazoolinkConfig = preferences.getString("kazoolinkConfig", "");

		fnConfig = preferences.getString("fnConfig", "");
		peanutlabConfig = preferences.getString("peanutlabConfig", "");
		tapresearchConfig = preferences.getString("tapresearchConfig", "");
		pollfishConfig = preferences.getString("pollfishConfig", "");
		faceBookInReview = preferences.getBoolean("isFaceBookInReview", false);
		videoRewardReportEnable = preferences.getInt("video_reward_report_enable", 1);

		
		fnConfigEx = preferences.getString("fnConfigEx", "");
		mpConfigEx = preferences.getString("mpConfigEx", "");
		
		// Stored as text only. lotterySettingInfo is parsed on the first getLotterySetting call.
		lotterySettingJson = preferences.getString("lotterySetting", "");

		lotterySettingConfigJson = preferences.getString("lotterySettingConfig", "");
		

		miraVoAbTestKey = preferences.getInt("miraVoABTKey", 0);

		// The fallback 0 differs from the field's initializer 1.
		invitationCodeSupport = preferences.getInt("invitation_code_support", 0);
		newerVersionForAppStoreJson = preferences.getString("newer_version_for_app_store", "");
		inviteInterfaceBonusJson = preferences.getString("invite_interfacebonus_support", "");
		// Only the raw JSON strings are reloaded here. Caches such as appCommonConfig,
		// activeConfig or fnControlConfig are not cleared, so a later reload does not reach beans
		// that were already parsed.
		appCommonConfigJson = preferences.getString("app_common_config_key", "");
		appInviteConfigJson = preferences.getString("app_invite_config_key", "");
		videoAndOfferConfigJson = preferences.getString("video_and_offter_config", "");
		appVersionCode = preferences.getInt("appVersionCode", 1);
		voicemailConfig = preferences.getString("voicemailConfig", "");
		voicemailPrice = preferences.getString("voicemailPrice", "");
		
		autoDisplayConfig = preferences.getString("auto_display_config", "");
		callVpnTipConfig = preferences.getString("call_vpn_tip_config", "");
        hostFromConfig = preferences.getString("host_from_config", "");
		feelingLuckyConfig = preferences.getString("feeling_lucky_config", "");
		activeConfigJson = preferences.getString("app_active_config_key", "");
		TZLog.i("AppConfig", "read dynamicDomain = " + hostFromConfig);
		LogUtil.i_bigString("AppConfig", "read appCommonConfig = " + appCommonConfigJson);

	}

	public void saveConfigToPreferences() {

		SharedPreferences preferences = SPUtils.getSharedPreferences("AppConfig");
		// Every value goes into one editor and is committed together by apply at the end, which
		// writes to disk asynchronously.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("verCode", verCode);
		edit.putBoolean("ivtAllFb", ivtAllFb);
		edit.putBoolean("ivtAllEml", ivtAllEml);
		edit.putInt("rtHdFlg", ringtoneHandleFlag);
		edit.putInt("voeFrmSz", voiceFrameSize);
		edit.putBoolean("pstnVad", pstnVad);
		edit.putBoolean("pstnFec", pstnFec);
		edit.putBoolean("uploadContactData", uploadContactData);
		edit.putInt("callCtrlFlag", callCtrlFlag);
		edit.putInt("showDwnOfferCnt", showDownloadOfferCount);
		edit.putBoolean("autoLaunchOfferEanbled", autoLaunchOfferEnabled);
		edit.putFloat("autoLaunchOfferPercent", autoLaunchOfferPercent);
		edit.putInt("notifyPgsBalanceChangeType", notifyPgsBalanceChangeType);
		edit.putBoolean("mediabrixEnabled", mediabrixEnabled);
		edit.putBoolean("interstitialEnabled", interstitialEnabled);
		edit.putInt("supersonicadsPercent", supersonicAdsPercent);
		edit.putBoolean("freecallFeedbackEnabled", freecallFeedbackEnabled);
		edit.putInt("freeCallReportRate", freeCallReportRate);
		edit.putInt("pstnCallReportRate", pstnCallReportRate);
		edit.putInt("closeKeyboardWaitTime", closeKeyboardWaitTime);
		edit.putBoolean("showFlurryInMsgListEnable", showFlurryInMsgList);
		edit.putString("blockedLanguageList", blockedLanguageList);
		edit.putInt("AppseePercent", appseePercent);
		edit.putInt("AppseeVersionRate", appseeVersionRate);
		edit.putInt("gaSampleRate", gaSampleRate);
		edit.putString("gdtPlacementId", gdtPlacementId);
		edit.putString("gdtAppId", gdtAppId);
		edit.putBoolean("newPingEnabled", newPingEnabled);
		// For these two keys a null field is written as an empty string, so the stored value is
		// reset rather than skipped.
		edit.putString("VPNCountryList", vpnCountryList == null ? "" : vpnCountryList);
		edit.putString("dingCreditConfig", dingCreditConfig == null ? "" : dingCreditConfig);
		edit.putBoolean("portoutEnable", portoutEnable);
		edit.putBoolean("s3TransformEnabled", s3TransformEnabled);
		edit.putBoolean("appwall_enbale", appwallEnable);
		// From here on, nullable strings are written only when non-null, so a null field leaves
		// the previously stored value in place.
		if (null != kazoolinkConfig) {
			edit.putString("kazoolinkConfig", kazoolinkConfig);
		}

		if (null != peanutlabConfig) {
			edit.putString("peanutlabConfig", peanutlabConfig);
		}

		if (null != tapresearchConfig) {
			edit.putString("tapresearchConfig", tapresearchConfig);
		}

		if (null != pollfishConfig) {
			edit.putString("pollfishConfig", pollfishConfig);
		}

		if (null != fnConfig) {
			edit.putString("fnConfig", fnConfig);
		}
		
		if (null != this.fnConfigEx) {
			edit.putString("fnConfigEx", this.fnConfigEx);
		}
		
		if (null != this.mpConfigEx) {
			edit.putString("mpConfigEx", this.mpConfigEx);
		}
		if (null != this.lotterySettingJson){
			edit.putString("lotterySetting", this.lotterySettingJson);
		}
		if (null != this.lotterySettingConfigJson){
			edit.putString("lotterySettingConfig", this.lotterySettingConfigJson);
		}
		if (null != this.voicemailConfig){
			edit.putString("voicemailConfig", this.voicemailConfig);
		}
		if (null != this.voicemailPrice){
			edit.putString("voicemailPrice", this.voicemailPrice);
		}
		if (null != this.autoDisplayConfig){
			edit.putString("auto_display_config", this.autoDisplayConfig);
		}
		if (null != this.callVpnTipConfig){
			edit.putString("call_vpn_tip_config", this.callVpnTipConfig);
		}
		if (null != this.hostFromConfig){
            edit.putString("host_from_config", this.hostFromConfig);
			TZLog.i("AppConfig", "put dynamicDomain = "+this.hostFromConfig);
		}
		if (null != this.feelingLuckyConfig){
			edit.putString("feeling_lucky_config", this.feelingLuckyConfig);
		}
		edit.putBoolean("isFaceBookInReview", faceBookInReview);
		edit.putInt("miraVoABTKey", miraVoAbTestKey);
		edit.putInt("invitation_code_support", invitationCodeSupport);
		// These JSON strings and counters are put without a null check.
		edit.putString("newer_version_for_app_store", newerVersionForAppStoreJson);
		edit.putString("invite_interfacebonus_support", inviteInterfaceBonusJson);
		edit.putString("app_common_config_key", appCommonConfigJson);
		edit.putString("app_invite_config_key", appInviteConfigJson);
		edit.putString("video_and_offter_config", videoAndOfferConfigJson);
		edit.putInt("appVersionCode", appVersionCode);
		edit.putInt("video_reward_report_enable", videoRewardReportEnable);
		edit.putString("app_active_config_key", activeConfigJson);
		// locReward, isReview and rate are not written, so they return to their initializers after
		// a restart.
		edit.apply();
	}

	public void clearSavedConfig() {
		// Empties the preferences file only. Fields in memory keep their values until they are
		// loaded again.
		SPUtils.clear("AppConfig");
	}

	// Requests the config property list when the server config or the app version is newer, or when report rates are unset
	public void checkConfigVersion(DTGetConfigVersionCodeListResponse response) {
		// Any non-zero error code leaves everything unchanged.
		if (response.getErrCode() == 0) {
			TZLog.i("AppConfig", "check if need getConfigPropertyList currentVersionCode=" + getVerCode() + " ConfigVesionCode in server="
					+ response.configVerCode + " ;  saved AppVersionCode = " + appVersionCode + " ; current AppVersionCode = "
					+ ToolsForAll.getVersionCode());
			// Up to date means the stored config version is not behind the server's and the saved
			// app version is not behind the installed one.
			if (getVerCode() >= response.configVerCode && appVersionCode >= ToolsForAll.getVersionCode()) {
				// Even when up to date, the list is fetched again if either report rate is still
				// -1 (never received) or the app was just updated.
				if (pstnCallReportRate == -1 || freeCallReportRate == -1 || DtAppInfo.getInstance().isVersionUpdate()) {
					TZLog.i("AppConfig", "pstnCall rate = " + pstnCallReportRate + " freeCallReportRate = " + freeCallReportRate
							+ ", isVersionUpdate = " + DtAppInfo.getInstance().isVersionUpdate());
					TpClient.getInstance().getConfigPropertyList("VersionCode.Config", response.configVerCode, 0);
				}
			} else {
				// Either version is behind, so the property list and both wallet configs are
				// requested. For example, a stored verCode of 7 against a server configVerCode of
				// 9 takes this path.
				TpClient.getInstance().getConfigPropertyList("VersionCode.Config", response.configVerCode, 0);
				TpClient.getInstance().walletPointInviteConfig();
				TpClient.getInstance().walletGetRateConfig();
			}
		}
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void setIvtAllFb(boolean ivtAllFb) {
		this.ivtAllFb = ivtAllFb;
	}

	public boolean isIvtAllEml() {
		return ivtAllEml;
	}

	public void setIvtAllEml(boolean ivt) {
		this.ivtAllEml = ivt;
	}

	public int getVoiceFrameSize() {
		return voiceFrameSize;
	}

	public void setVoiceFrameSize(int voiceFrameSize) {
		this.voiceFrameSize = voiceFrameSize;
	}

	public boolean isPstnVad() {
		return pstnVad;
	}

	public void setPstnVad(boolean pstnVad) {
		this.pstnVad = pstnVad;
	}

	public boolean isPstnFec() {
		return pstnFec;
	}

	public void setPstnFec(boolean pstnFec) {
		this.pstnFec = pstnFec;
	}

	public boolean isUploadContactData() {
		return uploadContactData;
	}

	public void setUploadContactData(boolean uploadContactData) {
		this.uploadContactData = uploadContactData;
	}

	public int getCallCtrlFlag() {
		return callCtrlFlag;
	}

	public void setCallCtrlFlag(int callCtrlFlag) {
		this.callCtrlFlag = callCtrlFlag;
	}

	public boolean isFaceBookInReview() {
		return faceBookInReview;
	}

	public void setFaceBookInReview(boolean faceBookInReview) {
		this.faceBookInReview = faceBookInReview;
	}

	public void setShowDownloadOfferCount(int showDownloadOfferCount) {
		this.showDownloadOfferCount = showDownloadOfferCount;
	}

	public boolean isAutoLaunchOfferEnabled() {
		// Both the flag and a non-zero percent are required.
		if (!autoLaunchOfferEnabled) {
			return false;
		}
		// A zero percent turns the feature off and also keeps 1 / 0 from being computed below.
		if (Float.compare(0, autoLaunchOfferPercent) == 0) {
			return false;
		}

		// The percent becomes a modulus. For example, 0.25 gives a divider of 4, 0.3 gives 3 after
		// truncation, and 1 gives 1 (every user). Values above 1, such as 2, give 0 and return
		// false.
		int divider = (int) (1 / autoLaunchOfferPercent);
		if (divider == 0) {
			return false;
		}
		// Users are bucketed by their numeric id. With a divider of 4, id 1004 leaves remainder 0
		// and qualifies, while 1002 leaves 2 and does not.
		long elraniaId = Long.valueOf(DtAppInfo.getInstance().getElraniaId());
		int remainder = (int) (elraniaId % divider);

		TZLog.d("AppConfig", "isAutoLaunchOfferEanbled remainder = " + remainder + " divider = " + divider + " dingtoneid = " + elraniaId);
		return remainder == 0;
	}

	public void setAutoLaunchOfferEnabled(boolean autoLaunchOfferEnabled) {
		this.autoLaunchOfferEnabled = autoLaunchOfferEnabled;
	}

	public void setAutoLaunchOfferPercent(float autoLaunchOfferPercent) {
		this.autoLaunchOfferPercent = autoLaunchOfferPercent;
	}

	public int getNotifyPgsBalanceChangeType() {
		return notifyPgsBalanceChangeType;
	}

	public void setNotifyPgsBalanceChangeType(int notifyPgsBalanceChangeType) {
		this.notifyPgsBalanceChangeType = notifyPgsBalanceChangeType;
	}

	public void setMediabrixEnabled(boolean enabled) {
		this.mediabrixEnabled = enabled;
	}

	public boolean isInterstitialEnabled() {

		return interstitialEnabled;
	}

	public void setInterstitialEnabled(boolean interstitialEnabled) {
		this.interstitialEnabled = interstitialEnabled;
	}

	public void setSupersonicAdsPercent(int percent) {
		this.supersonicAdsPercent = percent;
	}

	public void setFreecallFeedbackEnabled(boolean freecallFeedbackEnabled) {
		this.freecallFeedbackEnabled = freecallFeedbackEnabled;
	}

	public int getCloseKeyboardWaitTime() {
		return closeKeyboardWaitTime;
	}

	public void setCloseKeyboardWaitTime(int closeKeyboardWaitTime) {
		this.closeKeyboardWaitTime = closeKeyboardWaitTime;
	}

	public boolean isShowFlurryInMsgList() {
		return showFlurryInMsgList;
	}

	public void setShowFlurryInMsgList(boolean showFlurryInMsgList) {
		this.showFlurryInMsgList = showFlurryInMsgList;
	}

	public int getLocReward() {
		return locReward;
	}

	public void setLocReward(int locReward) {
		// Zero and negative values are ignored, keeping the previous reward.
		if(locReward > 0)
		{
			this.locReward = locReward;			
		}
		TZLog.i("AppConfig", "setLocReward==" + this.locReward);
	}

	public void setFreeCallReportRate(int freeCallReportRate) {
		this.freeCallReportRate = freeCallReportRate;
	}

	public void setPstnCallReportRate(int pstnCallReportRate) {
		this.pstnCallReportRate = pstnCallReportRate;
	}

	public int getAppseePercent() {
		return appseePercent;
	}

	public void setGaSampleRate(int AdGaSampleRate) {
		this.gaSampleRate = AdGaSampleRate;
	}

	public int getInvitationCodeSupport() {
		return invitationCodeSupport;
	}

	public void setInvitationCodeSupport(int invitationCodeSupport) {
		this.invitationCodeSupport = invitationCodeSupport;
	}

	public void setFnConfig(String fnConfig) {
		// Clearing flurryRedirectConfig makes isFlurryNativeRedirectToAdmob reparse the new JSON
		// on its next call.
		this.fnConfig = fnConfig;
		flurryRedirectConfig = null;
	}

	public void setFeelingLuckyConfig(String feelingLuckyConfig){
		this.feelingLuckyConfig = feelingLuckyConfig;
	}
	
	public void setFnConfigEx(String flurryNativeConfigEx) {
		this.fnConfigEx = flurryNativeConfigEx;
		// Drops the cache and calls getFnControl straight away, so the new JSON is parsed now
		// rather than on first use.
		this.fnControlConfig = null;
		FNControlConfig fnControl = this.getFnControl();
	}
	public void setMpConfigEx(String mopubNativeConfigEx) {
		TZLog.i("AppConfig", "setMopubNativeConfigEx mopubNativeConfigEx = " + mopubNativeConfigEx);
		this.mpConfigEx = mopubNativeConfigEx;
		// Same reset-and-reparse step as setFnConfigEx, applied to mpControlConfig.
		this.mpControlConfig = null;
		FNControlConfig fnControl = this.getMpControl();
	}
	
	public FNControlConfig getFnControl() {
		TZLog.i("AppConfig", "getFnControlEx flurryNativeConfigEx = " + this.fnConfigEx);
		// Builds from fnConfigEx on first use, then reuses the result until setFnConfigEx replaces
		// the text.
		if (this.fnControlConfig == null) {
			this.fnControlConfig = new FNControlConfig();
			this.fnControlConfig.parseJsonConfig(this.fnConfigEx);
		}
		return this.fnControlConfig;
	}
	
	public FNControlConfig getMpControl() {
		TZLog.i("AppConfig", "getMpControlEx mopubNativeConfigEx = " + this.mpConfigEx);
		// Same lazy build as getFnControl, from mpConfigEx.
		if (this.mpControlConfig == null) {
			this.mpControlConfig = new FNControlConfig();
			this.mpControlConfig.parseJsonConfig(this.mpConfigEx);
		}
		return this.mpControlConfig;
	}

	public boolean isNewPingEnabled() {
		return this.newPingEnabled;
	}

	public void setNewPingEnabled(boolean newPingEnabled) {
		this.newPingEnabled = newPingEnabled;
	}

	public String getVpnCountryList() {
		return this.vpnCountryList;
	}
	
	public String getDingCreditConfig() {
		return this.dingCreditConfig;
	}
	
	public void setPortoutEnable(boolean portoutEnable) {

		this.portoutEnable = portoutEnable;

	}

	public void setAppwallEnable(boolean appwallEnable) {
		this.appwallEnable = appwallEnable;
	}

	public boolean ShouldReportPstnCallQuality() {
        // nextInt(100) draws 0 to 99, so a configured value of 30 reports about 30% of calls. A
        // value of 0 never reports, and 100 or more always does.
        int randomRate = new Random().nextInt(100);
		int getQualityReportRandom = getAppCommonConfig().randomReportPstnCallQualityCallEnd;
		return getQualityReportRandom > randomRate ? true : false;
	}

	public void setReview(boolean isReview) {
		this.isReview = isReview;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public void setMiraVoAbTestKey(int miraVoAbTestKey) {
		this.miraVoAbTestKey = miraVoAbTestKey;
	}

	public void setCallRateOverride(int callRateOverride) {
	}

	public int getCallRateOverride() {
		return callRateOverride;
	}
	
	/**
	 * One entry of the "SOWOptimizeCountries" array: country code "CC" and integer "Ratio", which
	 * is compared with the user's id bucket of 0 to 99.
	 */
	public static class CountryRatio {
		public String countryCode;
		public int ratio;
	}
	
	/**
	 * Parsed form of fnConfig. The raw lists hold CountryRatio and Integer entries respectively.
	 */
	public static class FlurryRedirectConfig {
		public ArrayList countryRatios;
		public ArrayList redirectToAdMobTypes;
	}

	public boolean isFlurryNativeRedirectToAdmob(int placementType) {
		// Ad type 22 or 28 in AdConfig's blacklist disables the redirect before any config is
		// read.
		if (AdConfig.getInstance().isAdInBlackList(22)) {
			TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob flurry in blacklist");
			return false;
		}
		if (AdConfig.getInstance().isAdInBlackList(28)) {
			TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob admob in blacklist");
			return false;
		}
		TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob placementType " + placementType);
		
		// With no fnConfig, the answer depends only on the placement: placement type 5 redirects,
		// and every other type does not.
		if (null == this.fnConfig || "".equals(this.fnConfig)) {
			if (placementType == 5) {
				return true;
			}
			return false;
		}
		
		// The holder is created before parsing, so a failed parse is cached as two empty lists and
		// nothing redirects until setFnConfig supplies new text.
		if (this.flurryRedirectConfig == null) {
			this.flurryRedirectConfig = new FlurryRedirectConfig();
			ArrayList countryRatios = new ArrayList();
			try {
				JSONObject fnJson = new JSONObject(this.fnConfig);
				JSONArray sowJson = fnJson.getJSONArray("SOWOptimizeCountries");
				
				for (int i = 0; i < sowJson.length(); i++) {
					JSONObject item = sowJson.getJSONObject(i);
					CountryRatio countryRatio = new CountryRatio();
					countryRatio.countryCode = item.getString("CC");
					countryRatio.ratio = item.getInt("Ratio");
					countryRatios.add(countryRatio);
				}
				
				ArrayList redirectToAdMobTypes = new ArrayList();
				JSONArray typesJson = fnJson.getJSONArray("redirectToAdMob");
				
				for (int i = 0; i < typesJson.length(); i++) {
					Integer item = (Integer)typesJson.getInt(i);
					redirectToAdMobTypes.add(item);
				}
				
				this.flurryRedirectConfig.countryRatios = countryRatios;
				this.flurryRedirectConfig.redirectToAdMobTypes = redirectToAdMobTypes;
				
			} catch (Exception e) {
				TZLog.e("AppConfig", "isFlurryNativeRedirectToAdmob parse json failed " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
				this.flurryRedirectConfig.countryRatios = new ArrayList();
				this.flurryRedirectConfig.redirectToAdMobTypes = new ArrayList();
				Preconditions.checkState("isFlurryNativeRedirectToAdmob parse json failed", false);
			}
		}
		
		String isoCC = DtUtil.getRealCountryIso();
		TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob isoCC " + isoCC);
		
		boolean lowEpcCountryUser = false;
		// A user counts as low-EPC when a country that matches the real ISO code (ignoring case)
		// has a Ratio above the id bucket. For example, Ratio 30 with id 12325 gives bucket 25,
		// which is below 30; id 12345 gives 45 and stays out.
		for (int i = 0; i < this.flurryRedirectConfig.countryRatios.size(); ++i) {
			CountryRatio curCountryRatio = (CountryRatio)this.flurryRedirectConfig.countryRatios.get(i);
			String curCountryCode = curCountryRatio.countryCode;
			if (org.apache.commons.lang.StringUtils.equalsIgnoreCase(isoCC, curCountryCode)) {
				String elraniaId = DtAppInfo.getInstance().getElraniaId();
				int elraniaIdInt = Integer.parseInt(elraniaId);
				
				int ratio = curCountryRatio.ratio;
				TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob, ratio:" + ratio);
				TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob, ElraniaID:" + elraniaId);
				if (elraniaIdInt % 100 < ratio) {
					lowEpcCountryUser = true;
					break;
				}
			}
		}
		
		TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob lowEpcCountryUser " + lowEpcCountryUser);
		if (lowEpcCountryUser) {
			// contains boxes placementType to an Integer, which matches the Integer entries read
			// from "redirectToAdMob".
			if (this.flurryRedirectConfig.redirectToAdMobTypes.contains(placementType)) {
				TZLog.i("AppConfig", "isFlurryNativeRedirectToAdmob need redirect to admob ");
				return true;
			}
		}
		
		return false;
	}

	public boolean isInRatio(int adProviderType, int placementType) {
		// A ratio of 0 always fails. Otherwise the user qualifies when AdConfig's ratio value is
		// at most the ratio; for example, a user value of 40 passes for ratio 50 and fails for 30.
		double ratio = getAdMobRedirectRatio(adProviderType, placementType);
		int userAdRatioValue = AdConfig.getInstance().getUserAdRatioValue();
		TZLog.i("AppConfig", "isInRatio userAdRatioValue = " + userAdRatioValue + " ; ratio = " + ratio + " ; CountryIso = " + DtUtil.getRealCountryIso());
		return ratio != 0 && userAdRatioValue <= ratio;
	}

	public final double getAdMobRedirectRatio(int adProviderType, int placementType) {
		FNControlConfig fnControl = null;
		// Only provider types 22 and 112 have control configs; any other type returns 0.
		if (adProviderType == 22) {
			fnControl = getInstance().getFnControl();
		} else if (adProviderType == 112) {
			fnControl = getInstance().getMpControl();
		}
		if (fnControl != null) {
			TZLog.i("AppConfig", "getFnControlToAdMobRatio witheCountryList = " + Arrays.toString(fnControl.whiteCountryList.toArray())
					+ "; redirectToAdMob = " + Arrays.toString(fnControl.redirectToAdMobList.toArray()) + "; ratio = " + fnControl.ratio);
		} else {
			return 0;
		}
		
		int len = 0;
		String isoCC = DtUtil.getRealCountryIso();
		TZLog.i("AppConfig", "getFnControlToAdMobRatio isoCC = " + isoCC);
		// The white list uses exact, case-sensitive equality with the real ISO code, and a listed
		// country always gets 0.
		for (int i = 0; i < fnControl.whiteCountryList.size(); i++) {
			String whiteCC = (String)fnControl.whiteCountryList.get(i);
			if (whiteCC.equals(isoCC)) {
				TZLog.i("AppConfig", "getFnControlToAdMobRatio is in white");
				return 0;
			}
		}
		// A country-specific ratio from getRatioForCountry wins when it is 0 or more. A negative
		// value means there is none, and the code falls through to the general list.
		int ratio = fnControl.getRatioForCountry(placementType, isoCC);
		if (ratio >= 0) {
			return ratio;
		}
		// Otherwise the placement must appear in redirectToAdMobList to get the shared ratio, and
		// gets 0 if it does not.
		len = fnControl.redirectToAdMobList.size();
		for (int i = 0; i < len; i++) {
			int type = (Integer)fnControl.redirectToAdMobList.get(i);
			if (type == placementType) {
				TZLog.i("AppConfig", "getFnControlToAdMobRatio not in white, with value = " + fnControl.ratio);
				return fnControl.ratio;
			}
		}
		return 0;
	}
	
	public String getAppCommonConfigJson() {
		return this.appCommonConfigJson;
	}

	public void setAppCommonConfigJson(String appCommonConfigJson) {
		// Replacing the text and dropping the cache under the same lock keeps getAppCommonConfig
		// from returning a bean parsed from the old text once this returns.
		synchronized (this) {
			this.appCommonConfigJson = appCommonConfigJson;
			this.appCommonConfig = null;
		}
	}

	public void setBlockedLanguageList(String appCommonConfigJsonStr) {
		// Stores the string as given. saveConfigToPreferences persists it under
		// "blockedLanguageList".
		this.blockedLanguageList = appCommonConfigJsonStr;
	}

	public String getBlockedLanguageList() {
		return this.blockedLanguageList;
	}

	public String getGdtPlacementId() {
		return this.gdtPlacementId;
	}

	public void setGdtPlacementId(String gdtPlacementId) {
		this.gdtPlacementId = gdtPlacementId;
	}

	public String getGdtAppId() {
		return this.gdtAppId;
	}

	public void setGdtAppId(String gdtAppId) {
		this.gdtAppId = gdtAppId;
	}

	
	public void setLotterySetting(String lotterySetting) {
		TZLog.i("AppConfig", "setLotterySetting lotterySetting = " + lotterySetting);
		// The text is stored even when null or empty, but lotterySettingInfo is replaced only on a
		// successful parse, so a failed parse keeps the previous object.
		this.lotterySettingJson = lotterySetting;
		if (null != this.lotterySettingJson && !"".equals(this.lotterySettingJson)) {
			try {
				JSONObject jsonObj = new JSONObject(this.lotterySettingJson);
				this.lotterySettingInfo = new LotterySetting(jsonObj);
				TZLog.i("AppConfig", "setLotterySetting mLotterySetting = " + this.lotterySettingInfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public LotterySetting getLotterySetting() {
		// Parses lazily from the stored text. Empty text is never parsed, so this returns null,
		// and malformed text is retried on every call.
		if (this.lotterySettingInfo == null && this.lotterySettingJson != null) {
			this.setLotterySetting(this.lotterySettingJson);
		}
		return this.lotterySettingInfo;
	}
	
	public boolean isHighValueCountry() {
		AppCommonConfig commonConfig = getAppCommonConfig();
		
		// Returns false when the common config or its country list is absent. The comparison with
		// the real ISO code is case-sensitive.
		if (commonConfig != null && commonConfig.highValueContries != null) {
			String currentCountry = DtUtil.getRealCountryIso();
			
			Iterator it = commonConfig.highValueContries.iterator();

			while (it.hasNext()) {
				String country = (String)it.next();
				if (currentCountry.equals(country)) {
					TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isHighValueCountry = " + "true");
					return true;
				}
			}
		}
		
		TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isHighValueCountry = " + "false");
		return false;
	}

	public boolean isInMiraVoCountryList() {
		String currentCountry = DtUtil.getRealCountryIso();

		// Same check as isHighValueCountry, but against the ccList of the video-and-offer config.
		ArrayList list = getVideoAndOfferConfig().ccList;

		for (Object o : list) {
			String country = (String) o;
			if (currentCountry.equals(country)) {
				TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isHighValueCountry = " + "true");
				return true;
			}
		}

		TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isHighValueCountry = " + "false");
		return false;
	}

	public boolean isAMShowCountry() {
		AppCommonConfig commonConfig = getAppCommonConfig();
		
		if (commonConfig != null && commonConfig.AMShowContries != null) {
			// Unlike the neighbouring country checks, this one uses DTSystemContext.getISOCode and
			// ignores case.
			String currentCountry = DTSystemContext.getISOCode();
			
			Iterator it = commonConfig.AMShowContries.iterator();
			
			while (it.hasNext()) {
				String country = (String)it.next();
				if (currentCountry.equalsIgnoreCase(country)) {
					TZLog.i("AppConfig", " current iso = " + DTSystemContext.getISOCode() + " ; isAMShowCountry = " + "true" + " appCommonConfig.AMShowContries " + commonConfig.AMShowContries);
					return true;
				}
			}
		}

		TZLog.i("AppConfig", " current iso = " + DTSystemContext.getISOCode() + " ; isAMShowCountry = " + "false" + " appCommonConfig.AMShowContries " + commonConfig.AMShowContries);
		return false;
	}

	public boolean isFBShowCountry() {
		AppCommonConfig commonConfig = getAppCommonConfig();
		
		if (commonConfig != null && commonConfig.FBShowContries != null) {
			// Same rule as isHighValueCountry, applied to FBShowContries with exact equality.
			String currentCountry = DtUtil.getRealCountryIso();
			
			Iterator it = commonConfig.FBShowContries.iterator();
			
			while (it.hasNext()) {
				String country = (String)it.next();
				if (currentCountry.equals(country)) {
					TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isFBShowContry = " + "true");
					return true;
				}
			}
		}
		
		TZLog.i("AppConfig", " current iso = " + DtUtil.getRealCountryIso() + " ; isFBShowContry = " + "false");
		return false;
	}
	
	public int getCountryValueLevel(String country) {
		// Returns 2 for a code in highValueCountry, 1 for a code in lowValueCountry, and 0
		// otherwise or for empty input. The high list is checked first, so a code in both lists
		// gives 2.
		if (TextUtils.isEmpty(country)) {
			return 0;
		}
		
		if (getAppCommonConfig().highValueCountry != null) {
			for (String code : getAppCommonConfig().highValueCountry) {
				if (country.equals(code)) {
					return 2;
				}
			}
		}
		
		if (getAppCommonConfig().lowValueCountry != null) {
			for (String code : getAppCommonConfig().lowValueCountry) {
				if (country.equals(code)) {
					return 1;
				}
			}
		}
		
		return 0;
	}

	public int getAvailableOfferValue(int type) {
		if (getAppCommonConfig() == null) {
			TZLog.i("AppConfig", "getMiraVoValue appConfig is emp, use default value 6");
			return 6;
		}

		// Each supported ad type reads a high/low pair from the common config, chosen by
		// isHighValueCountry; unknown types return 6. For example, type 34 in a high-value country
		// returns highAMValue.
		if (type == 39) {
			if (isHighValueCountry()) {
				TZLog.i("AppConfig", "getAvalibleOfferTest use highFBValue = " + getInstance().getAppCommonConfig().highFBValue);
				return getAppCommonConfig().highFBValue;
			} else {
				TZLog.i("AppConfig", "getAvalibleOfferTest use lowFBValue = " + getInstance().getAppCommonConfig().lowFBValue);
				return getAppCommonConfig().lowFBValue;
			}
		} else if (type == 112) {
			if (isHighValueCountry()) {
				TZLog.i("AppConfig", "getAvalibleOfferTest use highMPValue = " + getInstance().getAppCommonConfig().highMPValue);
				return getAppCommonConfig().highMPValue;
			} else {
				TZLog.i("AppConfig", "getAvalibleOfferTest use lowMPValue = " + getInstance().getAppCommonConfig().lowMPValue);
				return getAppCommonConfig().lowMPValue;
			}
		} else if (type == 34) {
			if (isHighValueCountry()) {
				TZLog.i("AppConfig", "getAvalibleOfferTest use highAMValue = " + getInstance().getAppCommonConfig().highAMValue);
				return getAppCommonConfig().highAMValue;
			} else {
				TZLog.i("AppConfig", "getAvalibleOfferTest use lowAMValue = " + getInstance().getAppCommonConfig().lowAMValue);
				return getAppCommonConfig().lowAMValue;
			}
		} else if (type == 22) {
			if (isHighValueCountry()) {
				TZLog.i("AppConfig", "getAvalibleOfferTest use highAMValue = " + getInstance().getAppCommonConfig().highFNValue);
				return getAppCommonConfig().highFNValue;
			} else {
				TZLog.i("AppConfig", "getAvalibleOfferTest use lowAMValue = " + getInstance().getAppCommonConfig().lowFNValue);
				return getAppCommonConfig().lowFNValue;
			}
		} else if (type == 1240) {
			if (isHighValueCountry()) {
				TZLog.i("AppConfig", "getAvalibleOfferTest use highInmobiValue = " + getInstance().getAppCommonConfig().highInmobiValue);
				return getAppCommonConfig().highInmobiValue;
			} else {
				TZLog.i("AppConfig", "getAvalibleOfferTest use lowInmobiValue = " + getInstance().getAppCommonConfig().lowInmobiValue);
				return getAppCommonConfig().lowInmobiValue;
			}
		} else {
			TZLog.i("AppConfig", "getMiraVoValue adType is not support, use default value 6");
			return 6;
		}
	}

	public boolean isMiraVoEnabled() {
		AppCommonConfig config = getAppCommonConfig();
		
		if (config != null) {
			TZLog.i("AppConfig", "getMiraVoEnable enable = " + (config.miraVoEnable == 1));
			// True only when miraVoEnable is exactly 1.
			return config.miraVoEnable == 1;
		} else {
			TZLog.i("AppConfig", "getMiraVoEnable enable = " + "false");
			return false;
		}
	}

	public boolean isMiraVoEnabledWithAdProviderType(int type) {
		TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType withType = " + type);
		
		AppCommonConfig config = getAppCommonConfig();
		
		if (config != null) {
			// Each ad type maps to one enable flag that must equal 1.
			if (type == 39) {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + (config.miraVoFBEnable == 1));
				return config.miraVoFBEnable == 1;
			} else if (type == 112) {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + (config.miraVoMPEnable == 1));
				return config.miraVoMPEnable == 1;
			} else if (type == 34) {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + (config.miraVoAMEnable == 1));
				return config.miraVoAMEnable == 1;
			} else if (type == 22) {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + (config.miraVoFlurryEnable == 1));
				return config.miraVoFlurryEnable == 1;
			} else if (type == 1240) {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + (config.miraVoFlurryEnable == 1));
				return config.miraVoFlurryEnable == 1;
			} else {
				TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType not config enable = " + "false");
				return false;
			}
		} else {
			TZLog.i("AppConfig", "getMiraVoEnableWithAdProviderType enable = " + "false");
			return false;
		}
	}

	/**
	 * Same lazy parse-and-cache pattern as getAppCommonConfig. setActiveConfigJson clears this
	 * cache, so the next call reparses.
	 */
	public ActiveConfig getActiveConfig() {
		synchronized (this) {
			if (activeConfig == null) {
				if (!TextUtils.isEmpty(activeConfigJson)) {
					try {
						Gson gson = new Gson();
						TZLog.i("AppConfig", "parse activeConfig = " + activeConfigJson);
						ActiveConfig activeConfig1 = gson.fromJson(activeConfigJson, ActiveConfig.class);
						activeConfig = activeConfig1;
					} catch (Exception e) {
						TZLog.i("AppConfig", "parse activeConfig to bean error" + e.getMessage());
						activeConfig = new ActiveConfig();
					}
				} else {
					activeConfig = new ActiveConfig();
				}
			}
			return activeConfig;
		}
	}

	public void setActiveConfigJson(String activeConfigJson){
		// Cleared under the same lock as getActiveConfig, so the next call reparses the new text.
		synchronized (this) {
			this.activeConfigJson = activeConfigJson;
			this.activeConfig = null;
		}
	}

	public InviteInterfaceBonus getInviteInterfaceBonus() {
		synchronized (this) {
			if (inviteInterfaceBonus == null) {
				// The bean is created before parsing, so empty text or a parse error gives the
				// caller its default values, cached until setInviteInterfaceBonusJson is called.
				inviteInterfaceBonus = new InviteInterfaceBonus();
				if (!TextUtils.isEmpty(inviteInterfaceBonusJson)) {
					try {
						JSONObject invite = new JSONObject(inviteInterfaceBonusJson);
						// Each entrance flag is true only when its key holds 1, and missing keys
						// read as 0. For example, {"1":1,"4":1} enables EntranceMore and
						// EntranceDailyCheckIn only.
						if (1 == invite.optInt("1")) {
							inviteInterfaceBonus.EntranceMore = true;
						} else {
							inviteInterfaceBonus.EntranceMore = false;
						}

						if (1 == invite.optInt("2")) {
							inviteInterfaceBonus.EntranceFindFriend = true;
						} else {
							inviteInterfaceBonus.EntranceFindFriend = false;
						}

						if (1 == invite.optInt("3")) {
							inviteInterfaceBonus.EntranceEarnCredit = true;
						} else {
							inviteInterfaceBonus.EntranceEarnCredit = false;
						}

						if (1 == invite.optInt("4")) {
							inviteInterfaceBonus.EntranceDailyCheckIn = true;
						} else {
							inviteInterfaceBonus.EntranceDailyCheckIn = false;
						}

						if (1 == invite.optInt("99")) {
							inviteInterfaceBonus.EntranceOthers = true;
						} else {
							inviteInterfaceBonus.EntranceOthers = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return inviteInterfaceBonus;
		}

	}

	public void setInviteInterfaceBonusJson(String inviteInterfaceBonusJson) {
		// Dropping the cache under the lock means the next getInviteInterfaceBonus rebuilds from
		// this text.
		synchronized (this) {
			this.inviteInterfaceBonusJson = inviteInterfaceBonusJson;
			this.inviteInterfaceBonus = null;
		}
	}

	public String getNewerVersionCode() {
		synchronized (this) {
			// Parses and caches like the other bean getters, but returns only the VersionCode
			// field of the result.
			if (newerVersionForAppStore == null) {
				if (!TextUtils.isEmpty(newerVersionForAppStoreJson)) {
					try {
						Gson gson = new Gson();
						NewerVersionForAppStore newerVersionForAppStore1 = gson.fromJson(newerVersionForAppStoreJson,
								NewerVersionForAppStore.class);
						newerVersionForAppStore = newerVersionForAppStore1;
					} catch (Exception e) {
						TZLog.i("AppConfig", "parse newerVersionForAppStore to bean error");
						newerVersionForAppStore = new NewerVersionForAppStore();
					}
				} else {
					newerVersionForAppStore = new NewerVersionForAppStore();
				}
			}
			return newerVersionForAppStore.VersionCode;
		}
	}

	public void setNewerVersionForAppStoreJson(String str) {
		synchronized (this) {
			newerVersionForAppStoreJson = str;
			newerVersionForAppStore = null;
		}
	}

	public int getPayOnceTimesPerDay() {
		// Defaults to 5. A missing or non-positive "timesforPayOnceOneDay", or unparsable JSON,
		// also yields 5.
		int payOnceTimes = 5;
		if (!org.apache.commons.lang.StringUtils.isEmpty(this.voicemailConfig)) {
			try {
				JSONObject jsonObject = new JSONObject(this.voicemailConfig);
				payOnceTimes = jsonObject.optInt("timesforPayOnceOneDay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (payOnceTimes <= 0) {
			payOnceTimes = 5;
		}
		return payOnceTimes;
	}
	
	public int getFreeTrialTimesPerDay() {
		// Same rule for "timesforFreeTrialOneDay", with the same default of 5.
		int freeTrialTimes = 5;
		if (!org.apache.commons.lang.StringUtils.isEmpty(this.voicemailConfig)) {
			try {
				JSONObject jsonObject = new JSONObject(this.voicemailConfig);
				freeTrialTimes = jsonObject.optInt("timesforFreeTrialOneDay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (freeTrialTimes <= 0) {
			freeTrialTimes = 5;
		}
		return freeTrialTimes;
	}
	
	public int getFreeTrialDayCount() {
		// Same rule for "freeTrialDayCount", with a default of 20.
		int freeTrialDayCount = 20;
		if (!org.apache.commons.lang.StringUtils.isEmpty(this.voicemailConfig)) {
			try {
				JSONObject jsonObject = new JSONObject(this.voicemailConfig);
				freeTrialDayCount = jsonObject.optInt("freeTrialDayCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (freeTrialDayCount <= 0) {
			freeTrialDayCount = 20;
		}
		return freeTrialDayCount;
	}

	public int getVoicemailPayOncePrice(String countryCode) {
		// voicemailPrice is keyed by country code, and each entry's price is multiplied by 50. An
		// empty country code returns the default 3 at once.
		int payOncePrice = 3;
		if (org.apache.commons.lang.StringUtils.isEmpty(countryCode)) {
			return payOncePrice;
		}
		if (!org.apache.commons.lang.StringUtils.isEmpty(this.voicemailPrice)) {
			try {
				JSONObject jsonObject = new JSONObject(this.voicemailPrice);
				JSONObject pricejsonObject = jsonObject.optJSONObject(countryCode);
				if (null != pricejsonObject) {
					// The cast truncates before scaling. For example, 1.5 becomes 1 and then 50,
					// while 0.99 becomes 0 and falls back to 3. A missing key gives NaN, which
					// casts to 0.
					payOncePrice = (int) pricejsonObject.optDouble("payOncePrice");// double -> int
					payOncePrice *= 50;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (payOncePrice <= 0) {
			payOncePrice = 3;
		}
		return payOncePrice;
	}
	
	public int getVoicemailPayYearPrice(String countryCode) {
		// Same lookup for "payYearPrice", read as an int: 20 gives 1000, and a missing or
		// non-positive value gives the default 100.
		int payYearPrice = 100;
		if (org.apache.commons.lang.StringUtils.isEmpty(countryCode)) {
			return payYearPrice;
		}
		
		if (!org.apache.commons.lang.StringUtils.isEmpty(this.voicemailPrice)) {
			try {
				JSONObject jsonObject = new JSONObject(this.voicemailPrice);
				JSONObject pricejsonObject = jsonObject.optJSONObject(countryCode);
				if (null != pricejsonObject) {
					payYearPrice = pricejsonObject.optInt("payYearPrice");
					payYearPrice *= 50;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (payYearPrice <= 0) {
			payYearPrice = 100;
		}
		return payYearPrice;
	}

	public int getVideoAndOfferEligibility() {
		VideoAndOfferConfig config = getVideoAndOfferConfig();
		TZLog.i("AppConfig", "video and offer abt config json=" + videoAndOfferConfigJson);
		// Returns 1 when the video-and-offer config is enabled or lists the ad country, and 0
		// otherwise.
		if (config != null) {
			int enabled = config.enabled;
			if (enabled == 1) {
				TZLog.i("AppConfig", "video and offer abt config videoAndOffterConfig.enabled=" + enabled);
				return 1;
			}
			String isoCC = DtUtil.getAdCountryIso();
			TZLog.i("AppConfig", "video and offer abt isoCC=" + isoCC);
			if (config.ccList != null) {
				// The country is upper-cased before the lookup, so ccList entries must be upper
				// case to match.
				if (isoCC != null && config.ccList.contains(isoCC.toUpperCase())) {
					return 1;
				}
			}
		}
		return 0;
	}

	public AppInviteConfig getAppInviteConfig() {

		synchronized (this) {
			// Same lazy, locked parse-and-cache as getAppCommonConfig; empty or bad text yields a
			// default AppInviteConfig.
			if (appInviteConfig == null) {
				if (!TextUtils.isEmpty(appInviteConfigJson)) {
					try {
						Gson gson = new Gson();
						TZLog.i("AppConfig", "parse appInviteConfig =" + appInviteConfigJson);
						AppInviteConfig appInviteConfig1 = gson.fromJson(appInviteConfigJson, AppInviteConfig.class);
						appInviteConfig = appInviteConfig1;
					} catch (Exception e) {
						TZLog.i("AppConfig", "parse appInviteConfig to bean error");
						appInviteConfig = new AppInviteConfig();
					}
				} else {
					appInviteConfig = new AppInviteConfig();
				}
			}
			return appInviteConfig;
		}

	}

	public void setAppInviteConfigJson(String configJson) {
		synchronized (this) {
			this.appInviteConfigJson = configJson;
			this.appInviteConfig = null;
		}
	}

	public void setVideoAndOfferConfigJson(String configJson) {
		// Dropping the cached bean makes getVideoAndOfferConfig and isInMiraVoCountryList see the
		// new text.
		synchronized (this) {
			this.videoAndOfferConfigJson = configJson;
			this.videoAndOfferConfig = null;
		}
	}

	
	public VideoAndOfferConfig getVideoAndOfferConfig(){
		synchronized (this) {
			if (videoAndOfferConfig == null) {
				if (!TextUtils.isEmpty(videoAndOfferConfigJson)) {
					try {
						Gson gson = new Gson();
						videoAndOfferConfig = gson.fromJson(videoAndOfferConfigJson, VideoAndOfferConfig.class);
					} catch (Exception e) {
						TZLog.i("AppConfig", "parse mVideoAndOfferConfigJson to bean error");
						videoAndOfferConfig = new VideoAndOfferConfig();
					}
				} else {
					videoAndOfferConfig = new VideoAndOfferConfig();
				}
			}
			return videoAndOfferConfig;
		}
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	public void setVoicemailConfig(String voicemailConfig) {
		// The voicemail getters parse this text on every call, so a new value takes effect
		// immediately.
		this.voicemailConfig = voicemailConfig;
	}

	public void setVoicemailPrice(String voicemailPrice) {
		this.voicemailPrice = voicemailPrice;
	}

	public void setAutoDisplayConfig(String autoDisplayConfig) {
		this.autoDisplayConfig = autoDisplayConfig;
	}

	public ArrayList getMsgAutoDisplayTypes() {
		// Returns a new list on each call. For example, {"AutoList":[1,3]} gives [1, 3], and
		// optInt turns non-numeric entries into 0.
		ArrayList array = new ArrayList();
		if (org.apache.commons.lang.StringUtils.isEmpty(this.autoDisplayConfig)) {
			TZLog.i("AppConfig", "msgAutoDisplayConfigString is empty");
			return array;
		}

		TZLog.i("AppConfig", "msgAutoDisplayConfigString" + this.autoDisplayConfig);

		try {
			JSONObject jsonObject = new JSONObject(this.autoDisplayConfig);
			JSONArray jsonArray = jsonObject.optJSONArray("AutoList");
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.length(); i++) {
					array.add(jsonArray.optInt(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	public boolean isCheckinTipOpen() {
		AppCommonConfig appConfig = getAppCommonConfig();
		// Returns false unless the common config, its checkInRulesNote and that note's more-tip
		// config all exist and getOpen equals BOOL.TRUE.
		if (appConfig == null) {
			TZLog.i("AppConfig", "check in isCheckinTipOpen appCommonConfig = null ");
			return false;
		}
		
		CheckInRulesNote rulesNote = appConfig.checkInRulesNote;
		
		if (rulesNote == null) {
			TZLog.i("AppConfig", "check in isCheckinTipOpen checkInRulesNote = null ");
			return false;
		}
		
		if (rulesNote.getMoreTipConfig() == null) {
			TZLog.i("AppConfig", "check in isCheckinTipOpen heckInRulesNote.getMoreTipConfig() = null ");
			return false;
		}
		
		return rulesNote.getMoreTipConfig().getOpen() == BOOL.TRUE ? true : false;
	}
	
	public void saveCheckInRulesShowDays(CheckInRulesNote rulesNote) {
		// Null input is ignored; otherwise only the show-days count is stored, through
		// SharedPreferencesUtil.
		if (rulesNote == null) {
			return;
		}
		
		int days = rulesNote.getShowDays();
		TZLog.i("AppConfig", "check in saveCheckInRulesAdviceShowDays = " + days);
		SharedPreferencesUtil.setCheckInRulesShowDay(days);
	}

	public ArrayList getVpnTipConnectCountries() {
		// Calls isCallVpnTipEnabled to fill the list and ignores its result. Once loading has
		// started, later calls return the cached list directly.
		if (vpnTipListLoaded) {
			return vpnTipConnectCountries;
		}
		isCallVpnTipEnabled();
		return vpnTipConnectCountries;
	}
	
	public boolean isCallVpnTipEnabled() {
		// Empty or null config returns false without marking the list loaded, so a later call can
		// still load it.
		if (callVpnTipConfig == null) {
			TZLog.i("AppConfig", "isCallVPNTipEnabled config is null");
			return false;
		}
		if ("".equals(callVpnTipConfig)) {
			TZLog.i("AppConfig", "isCallVPNTipEnabled config is empty");
			return false;
		}

		// The country comes from DtAppInfo's invite cache. Without one, the method returns before
		// vpnTipListLoaded is set.
		String isoCC = DtAppInfo.getInstance().getInviteCache();
		if (org.apache.commons.lang.StringUtils.isEmpty(isoCC)) {
			return false;
		}
		vpnTipListLoaded = true;
		TZLog.i("AppConfig", " isCallVPNTipEnabled isoCC " + isoCC);
		try {
			JSONObject jsonObj = new JSONObject(callVpnTipConfig);
			JSONArray jsonArray = null;
			jsonArray = jsonObj.optJSONArray("TipConnectCCList");
			if (jsonArray != null) {
				// The list is cleared only when a new array is present, then refilled with every
				// entry before the match loop runs.
				vpnTipConnectCountries.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					vpnTipConnectCountries.add(jsonArray.getString(i));
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					String _curISo = jsonArray.getString(i);
					// On a case-insensitive match, the link, search key and show count are copied
					// from the JSON before returning true. When nothing matches, they keep their
					// previous values.
					if (org.apache.commons.lang.StringUtils.equalsIgnoreCase(isoCC, _curISo)) {
						TZLog.i("AppConfig", "uae vpn isCallVPNTipEnabled current user iso " + _curISo + " is enalbed");
						appStoreLink = jsonObj.optString("AppStoreLink");
						searchKey = jsonObj.optString("SearchKey");
                        vpnTipShowTimes = jsonObj.optInt("ShowTime");
						TZLog.i("AppConfig", "uae vpn isCallVPNTipEnabled appStorelink " + appStoreLink);
						TZLog.i("AppConfig", "uae vpn isCallVPNTipEnabled searchKey " + searchKey);
						TZLog.i("AppConfig", "uae vpn vpnTipShowTimes " + vpnTipShowTimes);

						return true;
					}
				}
			}

		} catch (JSONException e) {
			TZLog.e("AppConfig", " json exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
		}

		return false;

	}
	
	public void setWebHost(String host) {
		// getWebHost parses this text on every call, so there is no cache to clear.
		this.hostFromConfig = host;
	}
	
	public String getWebHost(String hostKey) {
		TZLog.i("AppConfig", "getWebHost dynamicDomain key is " + hostKey);
		// A null or empty config returns an empty host before the country is looked up.
		if (hostFromConfig == null) {
			TZLog.i("AppConfig", "getWebHost dynamicDomain config is null");
			return "";
		} else if ("".equals(hostFromConfig)) {
			TZLog.i("AppConfig", "getWebHost dynamicDomain config is empty");
			return "";
		}
		TZLog.i("AppConfig", "getWebHost dynamicDomain  is " + hostFromConfig);
		
		// The invite cache supplies the country and is upper-cased, so country keys in the JSON
		// must be upper case.
		String isoCC = DtAppInfo.getInstance().getInviteCache();
		String host="";
		try {
			if (!org.apache.commons.lang.StringUtils.isEmpty(isoCC)) {
				isoCC=isoCC.toUpperCase();
				TZLog.i("AppConfig", " getWebHost dynamicDomain isoCC " + isoCC);
				JSONObject jsonObj = new JSONObject(hostFromConfig);
				// A missing "Enable" key, or any value other than BOOL.TRUE, returns an empty
				// host.
				if (jsonObj.has("Enable")) {
					int enable = jsonObj.optInt("Enable");
					TZLog.i("AppConfig", " getWebHost dynamicDomain enable " + enable);
					if (enable != BOOL.TRUE) {
						return "";
					}
					// A missing country object or a missing hostKey leaves host empty, because
					// optString returns "" for an absent key.
					JSONObject jsonObject = jsonObj.optJSONObject(isoCC);
					if (jsonObject != null) {
						host = jsonObject.optString(hostKey);
						TZLog.i("AppConfig", "getWebHost dynamicDomain jsonObject host is " + host);
					} else {
						TZLog.i("AppConfig", "getWebHost dynamicDomain isoCC jsonObject empty ");
					}
				} else {
					return "";
				}
			} else {
				return "";
			}
		} catch (JSONException e) {
			TZLog.e("AppConfig", " getWebHost json exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
		}
		TZLog.i("AppConfig", " getWebHost dynamicDomain host "+host);
		return host;
	}

	public DTGetDoDailyCheckinResponse getDailyCheckinResponse() {
		// Delegates to CheckinManager.parseCheckinRules; nothing in this object is read.
		return CheckinManager.parseCheckinRules();
	}

	@Override
	public String toString() {

		// Joins a subset of the fields into one line. Some labels differ from the field names, for
		// example pstnVad prints as pstnVADDisabled.
		String str = " versionCode = " + verCode;
		str += " ; flurryNativeConfigEx = " + fnConfigEx;
		str += " ; mopubNativeConfigEx = " + mpConfigEx;
		str += " ; inviteAllFacebook = " + ivtAllFb;
		str += " inviteAllEmail = " + ivtAllEml;
		str += " ringtoneHandleFlag = " + ringtoneHandleFlag;
		str += " voiceFrameSize = " + voiceFrameSize;
		str += " pstnVADDisabled = " + pstnVad;
		str += " pstnFECEnabled = " + pstnFec;
		str += " callCtrlFlag = " + callCtrlFlag;
		str += " uploadContactData = " + uploadContactData;
		str += " showDownloadOfferCount =" + showDownloadOfferCount;
		str += " autoLaunchOfferPercent = " + autoLaunchOfferPercent;
		str += " notifyPgsBalanceChangeType = " + notifyPgsBalanceChangeType;
		str += " mediabrixEnabled = " + mediabrixEnabled;
		str += " interstitialADEnabled = " + interstitialEnabled;
		str += " supersonicadsPercent = " + supersonicAdsPercent;
		str += " freecallFeedbackEnabled = " + freecallFeedbackEnabled;
		str += " freeCallReportRate = " + freeCallReportRate;
		str += " pstnCallReportRate = " + pstnCallReportRate;
		str += " closeKeyboardWaitTime = " + closeKeyboardWaitTime;
		str += " showFlurryInMsgListEnable = " + showFlurryInMsgList;
		str += " blockedLanguageList = " + blockedLanguageList;
		str += " VPNCCList = " + vpnCountryList;
		str += " dingCreditConfig = " + this.dingCreditConfig;
		str += " portoutEnable = " + portoutEnable;
		str += " miraVoABT = " + miraVoAbTestKey;
		str += " appCommonConfig = " + appCommonConfigJson;
		str += "msgAutoDisplayConfigString" + autoDisplayConfig;
        str += "dynamicDomain =" + hostFromConfig;
		str += " feelingLuckySecondChanceConfig =" +feelingLuckyConfig;
		return str;
	}

	public void setRingtoneHandleFlag(int ringtoneHandleFlag) {
		this.ringtoneHandleFlag = ringtoneHandleFlag;
	}

	public int getVideoRewardReportEnable() {
		return videoRewardReportEnable;
	}

	public void setVideoRewardReportEnable(int enable){
		TZLog.i("AppConfig", "setVideoRewardReportEnable videoRewardReportEnable = " + enable);
		videoRewardReportEnable = enable;
	}
	
	public CountryControl getLotterySettingConfig(){
		TZLog.i("AppConfig", "getLotterySettingConfig mLotterySettingConfig = " + this.lotterySettingConfigInfo + " ; lotterySettingConfigString = " + this.lotterySettingConfigJson);
		// Parses lazily like getLotterySetting. Because a successful parse goes through
		// setLotterySettingConfig, the first lazy load also posts ConfigChangedEvent.
		if (this.lotterySettingConfigInfo == null && this.lotterySettingConfigJson != null) {
			this.setLotterySettingConfig(this.lotterySettingConfigJson);
		}
		return this.lotterySettingConfigInfo;
	}
	
	public boolean isLotterySettingEnabled() {
		CountryControl settingConfigInfo = AppConfig.getInstance().getLotterySettingConfig();
		// Returns the parsed config's isCountryBlocked result, or false when no config could be
		// parsed.
		if(null != settingConfigInfo){
			return settingConfigInfo.isCountryBlocked();
		}
		return false;
	}
	
	public void setLotterySettingConfig(String settingConfig) {
		TZLog.i("AppConfig", "setSettingConfig settingConfig = " + settingConfig);
		this.lotterySettingConfigJson = settingConfig;
		if (null != settingConfig && !"".equals(settingConfig)) {
			try {
				JSONObject jsonObj = new JSONObject(settingConfig);
				this.lotterySettingConfigInfo = new CountryControl(jsonObj);
				TZLog.i("AppConfig", "setLotterySetting mLotterySettingConfig = " + this.lotterySettingConfigInfo.toString());
				// The event is posted only after a successful parse. Empty or malformed text
				// changes the stored string but keeps the previous parsed config.
				EventBus.getDefault().post(new ConfigChangedEvent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isShowLotteryInConnect() {
		int percent = getAppCommonConfig().lotteryConnectShowRatio;
		TZLog.i("AppConfig", "isShowLotteryInConnect percent " + percent + " elraniaId " + DtAppInfo.getInstance().getElraniaId());
		int elraniaId = NumberUtils.parseInt(DtAppInfo.getInstance().getElraniaId());
		// Buckets the user by numeric id modulo 100. For example, a ratio of 20 shows for id 1015
		// (bucket 15) but not for id 1025 (bucket 25).
		boolean ret = (elraniaId % 100) < percent;
		TZLog.i("AppConfig", "isShowLotteryInConnect percent " + percent + " elraniaId " + elraniaId + " needShow " + ret);
		return ret;
	}

	public void setS3TransformEnabled(boolean enabled) {
		this.s3TransformEnabled = enabled;
	}

	public boolean isS3TransformEnabled() {
		return s3TransformEnabled;
	}
}
