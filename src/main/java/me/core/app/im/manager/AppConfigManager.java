package me.core.app.im.manager;

import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.core.app.im.entity.AppCommonConfig;
import me.core.app.im.entity.AppInviteConfig;
import me.core.app.im.entity.CheckInRulesNote;

/**
 * The server config under the names the config response handler uses; the values live in
 * AppConfig, which loads and saves them.
 */
public class AppConfigManager {
	private static final AppConfigManager INSTANCE = new AppConfigManager();

	private boolean kazoolinkEnabled;

	public static AppConfigManager getInstance() {
		return INSTANCE;
	}

	private static AppConfig config() {
		return AppConfig.getInstance();
	}

	public AppCommonConfig getAppCommonConfig() { return config().getAppCommonConfig(); }
	public AppCommonConfig getCommonConfig() { return config().getAppCommonConfig(); }
	public AppInviteConfig getAppInviteConfig() { return config().getAppInviteConfig(); }
	public boolean isIvtAllEml() { return config().isIvtAllEml(); }
	public boolean isLaunchOfferEnabled() { return config().isAutoLaunchOfferEnabled(); }
	public boolean isUploadContactData() { return config().isUploadContactData(); }
	public void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) { config().checkConfigVersion(response); }
	public void saveConfig() { config().saveConfigToPreferences(); }
	public void setConfigVersionCode(int code) { config().setVerCode(code); }
	public void setAppVersionCode(int code) { config().setAppVersionCode(code); }
	public void setInviteAllFacebook(boolean all) { config().setIvtAllFb(all); }
	public void setInviteAllEmail(boolean all) { config().setIvtAllEml(all); }
	public void setVoiceFrameSize(int size) { config().setVoiceFrameSize(size); }
	public void setRingtoneHandleFlag(int flag) { config().setRingtoneHandleFlag(flag); }
	public void setPstnVADDisabled(boolean disabled) { config().setPstnVad(disabled); }
	public void setPstnFECEnabled(boolean enabled) { config().setPstnFec(enabled); }
	public void setUploadContactData(boolean upload) { config().setUploadContactData(upload); }
	public void setCallCtrlFlag(int flag) { config().setCallCtrlFlag(flag); }
	public void setShowDownloadOfferCount(int count) { config().setShowDownloadOfferCount(count); }
	public void setAutoLaunchOfferEnabled(boolean enabled) { config().setAutoLaunchOfferEnabled(enabled); }
	public void setAutoLaunchOfferPercent(int percent) { config().setAutoLaunchOfferPercent(percent); }
	public void setMediabrixEnabled(boolean enabled) { config().setMediabrixEnabled(enabled); }
	public void setInterstitialADEnabled(boolean enabled) { config().setInterstitialEnabled(enabled); }
	public void setSupersonicadsPercent(int percent) { config().setSupersonicAdsPercent(percent); }
	public void setFreecallFeedbackEnabled(boolean enabled) { config().setFreecallFeedbackEnabled(enabled); }
	public void setFreeCallReportRate(int rate) { config().setFreeCallReportRate(rate); }
	public void setPstnCallReportRate(int rate) { config().setPstnCallReportRate(rate); }
	public void setCloseKeyboardWaitTime(int time) { config().setCloseKeyboardWaitTime(time); }
	public void setShowFlurryInMsgListEnable(boolean show) { config().setShowFlurryInMsgList(show); }
	public void setOpenLocationReward(boolean open) { config().setLocReward(open ? 1 : 0); }
	public void setGaSampleRate(float rate) { config().setGaSampleRate((int) rate); }
	public void setPortoutEnable(boolean enable) { config().setPortoutEnable(enable); }
	public void setS3TransformEnabled(boolean enabled) { config().setS3TransformEnabled(enabled); }
	public void setKazoolinkEnabled(boolean enabled) { kazoolinkEnabled = enabled; }
	public void setGdtPlacementId(String id) { config().setGdtPlacementId(id); }
	public void setGdtAppId(String id) { config().setGdtAppId(id); }
	public void setNewPingEnabled(boolean enabled) { config().setNewPingEnabled(enabled); }
	public void setBlockedLanguageList(String list) { config().setBlockedLanguageList(list); }
	public void setKazoolinkConfig(String json) { config().setKazoolinkConfig(json); }
	public void setPeanutlabConfig(String json) { config().setPeanutlabConfig(json); }
	public void setTapresearchConfig(String json) { config().setTapresearchConfig(json); }
	public void setPollfishConfig(String json) { config().setPollfishConfig(json); }
	public void setFlurryNativeConfig(String json) { config().setFnConfig(json); }
	public void setFlurryNativeConfigEx(String json) { config().setFnConfigEx(json); }
	public void setMopubToAdmobControl(String json) { config().setMpConfigEx(json); }
	public void setVoicemailConfig(String json) { config().setVoicemailConfig(json); }
	public void setVoicemailPrice(String json) { config().setVoicemailPrice(json); }
	public void setNewerVersionForAppStore(String json) { config().setNewerVersionForAppStoreJson(json); }
	public void setInviteInterfaceBonusSupport(String json) { config().setInviteInterfaceBonusJson(json); }
	public void setInvitationCodeSupported(boolean supported) { config().setInvitationCodeSupport(supported ? 1 : 0); }
	public void setMiraVoABT(int key) { config().setMiraVoAbTestKey(key); }
	public void setMiraVoConfig(String json) { config().setVideoAndOfferConfigJson(json); }
	public void setAppCommonConfig(String json) { config().setAppCommonConfigJson(json); }
	public void setAppseePercent(int percent) { config().appseePercent = percent; }
	public void setAppInviteConfig(String json) { config().setAppInviteConfigJson(json); }
	public void setFacebookInreview(boolean inReview) { config().setFaceBookInReview(inReview); }
	public void setLotterySetting(String json) { config().setLotterySetting(json); }
	public void setLotterySettingConfig(String json) { config().setLotterySettingConfig(json); }
	public void setMsgAutoDisplayConfig(String json) { config().setAutoDisplayConfig(json); }
	public void setDynamicDomain(String json) { config().setWebHost(json); }
	public void setFeelingLuckySecondChanceConfig(String json) { config().setFeelingLuckyConfig(json); }
	public void setVideoRewardReportEnable(int enable) { config().setVideoRewardReportEnable(enable); }
	public void setActiveConfig(String json) { config().setActiveConfigJson(json); }
	public void setCheckInRulesNote(CheckInRulesNote note) { config().saveCheckInRulesShowDays(note); }
}
