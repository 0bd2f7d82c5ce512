package me.syvovik.app.im.datatype;

public class DTGetConfigPropertyListResponse extends DTRestCallBase {
	public String appCommonConfig;
	public int versionCode;
	public boolean inviteAllFacebook;
	public boolean inviteAllEmail;
	public int voiceFrameSize;
	public int ringtoneHandleFlag;
	public boolean pstnVADDisabled;
	public boolean pstnFECEnabled;
	public boolean uploadContactData;
	public int callCtrlFlag;
	public int showDownloadOfferCount;
	public boolean autoLaunchOfferEnabled;
	public int autoLaunchOfferPercent;
	public boolean mediabrixEnabled;
	public boolean interstitialADEnabled;
	public int supersonicadsPercent;
	public boolean freecallFeedbackEnabled;
	public int freeCallReportRate;
	public int pstnCallReportRate;
	public int closeKeyboardWaitTime;
	public boolean showFlurryInMsgListEnable;
	public boolean openLocationReward;
	public float gaSampleRate;
	public boolean portoutEnable;
	public boolean s3TransformEnabled;
	public boolean kazoolinkEnabled;
	public String gdtPlacmentId;
	public String gdtAppId;
	public boolean newPingEnabled;
	public String blockedLanguageList;
	public String kazoolinkConfig;
	public String peanutlabConfig;
	public String tapresearchConfig;
	public String pollfishConfig;
	public String flurryNativeConfig;
	public String voicemailConfig;
	public String voicemailPrice;
	public String DynamicDomain;
	public String newerVersionForAppStore;
	public String inviteInterfaceBonusSupport;
	public boolean invitationCodeSupported;
	public int miraVoABT;
	public int appseePercent;
	public String appInviteConfig;
	public String miraVoConfig;
	public boolean facebookInreview;
	public String flurryNativeConfigEx;
	public String lotterySetting;
	public String lotterySettingConfig;
	public String msgAutoDisplayConfig;
	public String FeelingLuckySecondChanceConfig;
	public String activeConfig;

	@Override
	public String toString() {
		return super.toString() + " appCommonConfig=" + appCommonConfig + " versionCode=" + versionCode +
				" inviteAllFacebook=" + inviteAllFacebook + " inviteAllEmail=" + inviteAllEmail +
				" voiceFrameSize=" + voiceFrameSize + " ringtoneHandleFlag=" + ringtoneHandleFlag +
				" pstnVADDisabled=" + pstnVADDisabled + " pstnFECEnabled=" + pstnFECEnabled +
				" uploadContactData=" + uploadContactData + " callCtrlFlag=" + callCtrlFlag +
				" showDownloadOfferCount=" + showDownloadOfferCount +
				" autoLaunchOfferEnabled=" + autoLaunchOfferEnabled +
				" autoLaunchOfferPercent=" + autoLaunchOfferPercent + " mediabrixEnabled=" + mediabrixEnabled +
				" interstitialADEnabled=" + interstitialADEnabled + " supersonicadsPercent=" + supersonicadsPercent +
				" freecallFeedbackEnabled=" + freecallFeedbackEnabled + " freeCallReportRate=" + freeCallReportRate +
				" pstnCallReportRate=" + pstnCallReportRate + " closeKeyboardWaitTime=" + closeKeyboardWaitTime +
				" showFlurryInMsgListEnable=" + showFlurryInMsgListEnable +
				" openLocationReward=" + openLocationReward + " gaSampleRate=" + gaSampleRate +
				" portoutEnable=" + portoutEnable + " s3TransformEnabled=" + s3TransformEnabled +
				" kazoolinkEnabled=" + kazoolinkEnabled + " gdtPlacmentId=" + gdtPlacmentId + " gdtAppId=" + gdtAppId +
				" newPingEnabled=" + newPingEnabled + " blockedLanguageList=" + blockedLanguageList +
				" kazoolinkConfig=" + kazoolinkConfig + " peanutlabConfig=" + peanutlabConfig +
				" tapresearchConfig=" + tapresearchConfig + " pollfishConfig=" + pollfishConfig +
				" flurryNativeConfig=" + flurryNativeConfig + " voicemailConfig=" + voicemailConfig +
				" voicemailPrice=" + voicemailPrice + " DynamicDomain=" + DynamicDomain +
				" newerVersionForAppStore=" + newerVersionForAppStore +
				" inviteInterfaceBonusSupport=" + inviteInterfaceBonusSupport +
				" invitationCodeSupported=" + invitationCodeSupported + " miraVoABT=" + miraVoABT +
				" appseePercent=" + appseePercent + " appInviteConfig=" + appInviteConfig +
				" miraVoConfig=" + miraVoConfig + " facebookInreview=" + facebookInreview +
				" flurryNativeConfigEx=" + flurryNativeConfigEx + " lotterySetting=" + lotterySetting +
				" lotterySettingConfig=" + lotterySettingConfig + " msgAutoDisplayConfig=" + msgAutoDisplayConfig +
				" FeelingLuckySecondChanceConfig=" + FeelingLuckySecondChanceConfig + " activeConfig=" + activeConfig;
	}
}
