package me.core.app.im.manager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TelephonyUtil;

/**
 * The app-wide account and device info. Its one object is AccountManager2's singleton, which
 * extends this class. SharedPreferencesUtil loads the stored values into it at start and saves
 * them from it. Several names here read or write the same AccountManager2 value: the pairs follow
 * the preference key that SharedPreferencesUtil loads and saves each under.
 */
public class DtAppInfo {

	public int pageIndex;

	private String otherDeviceNames = "";
	private String clientIp = "";
	private String countryIpRegion = "";
	private String ipCity = "";
	private String ipContinent = "";
	private String ipIsp = "";
	private short secondLocalNumLen;
	private short secondCountryCode;
	private int secondAreaCode;
	private String secondPhoneNumber = "";
	private String confirmCode;
	private String upgradeMessage = "";
	private int remoteVersionCode;
	private int sentFacebookTimes;
	private int feeType;
	private String googleVoiceNumberInfo = "";
	private int serverTimeOffset;
	private String lastFacebookPostId = "";
	private String offerTipMd5Key;
	private String inviteParam = "";
	private int callSettingType;
	private String activateFacebookName = "";
	private String activateFacebookId = "";
	private int activateAreaCode;
	private int friendListVersionCode = -1;
	private int calleridChinaPostSecretaryTimes;
	private int lastOfferwallAdVersionCode;
	private String activateWechatName = "";
	private String bindWechatId = "";
	private String bindWechatName = "";
	private String giftUserIds = "";
	private int deviceCount;
	private int settingLandscaping;
	private boolean enteredMsgTab;
	private int apFlag;
	private boolean hasSentSms;
	private boolean firstClickCallerId = true;
	private boolean needUpgrade;
	private boolean calleridSettingPrimary;
	private boolean bindShowNeeded = true;
	private boolean connected;
	private boolean sentAppToAppMessage;
	private boolean dataTransferred;
	private boolean dinMode;
	private boolean expired;
	private boolean showCallTestForPlaceCallDialog = true;
	private boolean firstGoIntoGetCreditView = true;
	private boolean showPostCallTestDialog = true;
	private boolean deactivatedByOther;
	private boolean clickedFacebookPost;
	private boolean purchased1000Credits;
	private boolean facebookDataUploaded;
	private boolean facebookFriendsDownloaded;
	private boolean firstApplyPrivateNumber;
	private boolean simDataUploaded;
	private boolean facebookFriendsUploaded;
	private boolean versionUpdated;
	private int lastMsgReceiverTab;
	private boolean photoChanged;
	private int codecVersionCode;
	private boolean askedUploadSystemContacts;
	private boolean facebookEmailBound;
	private boolean sentFacebookActivatedMsg;
	private boolean loginDefaultCallerIdFlag;
	private long lastShowReportCallQualityDialogTime;
	private long outboundCallNum;
	private long lastQueryTimeForPstnCall;
	private long lastChangedUserId;
	private long incomingInboundCallNum;
	private int lastConfigVersionCode;
	private boolean enteredSendMoney;
	private int callerType;
	private String previousUserId = "";
	private String previousPhoneNumber = "";
	private String previousDeviceId = "";

	public static AccountManager2 getInstance() {
		return AccountManager2.getInstance();
	}

	public String getAccountId() { return getInstance().getElraniaId(); }
	public String getDtId() { return getInstance().getElraniaId(); }
	public String getUserIdValue() { return getInstance().getUserId(); }
	public String getUserID() { return getInstance().getUserId(); }
	public String getAccountUserId() { return getInstance().getUserId(); }
	public String getLocalSenderId() { return getInstance().getUserId(); }
	public String getUserId2() { return getInstance().getUserId(); }
	public void setUserId2(String userId) { getInstance().userId = userId; }
	public String getLastSearchTermValue() { return getInstance().getLastSearchTerm(); }
	public String getBindFacebookId() { return getInstance().getLastSearchTerm(); }
	public String getSelfIdentity() { return getInstance().getLastSearchTerm(); }
	public String getFacebookUserId() { return getInstance().getLastSearchTerm(); }
	public String getVerifiedEmailValue() { return getInstance().getVerifiedEmail(); }
	public String getShareTextValue() { return getInstance().getShareText(); }
	public String getFirstPhoneNumber() { return getInstance().getPendingAdInfo(); }
	public String getPendingPhoneNumber() { return getInstance().getPendingAdInfo(); }
	public String getPendingAdInfoValue() { return getInstance().getPendingAdInfo(); }
	public void setPendingAdInfoValue(String number) { getInstance().setPendingAdInfo(number); }
	public short getAdStateValue() { return getInstance().getAdState(); }
	public void setAdStateValue(short len) { getInstance().setAdState(len); }
	public int getAreaCode() { return getInstance().getPollIndex(); }
	public String getIsoCountryCode() { return getInstance().getInviteCache(); }
	public String getSimCountryCode() { return TelephonyUtil.getSimCountryIso(); }

	public String getNetworkCountryCode() {
		String operator = TelephonyUtil.getNetworkOperator();
		return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public String getDeviceId() { return TpClient.getInstance().getDeviceId(); }
	public AdvertisingIdClient.Info getAdIdInfo() { return DtUtil.getGADInfo(); }
	public String getSearchAdIdValue() { return DtUtil.checkAndGetUserAgent(); }
	public float getBalance() { return getInstance().getFontScale(); }
	public float getMyBalance() { return getInstance().getFontScale(); }
	public float getCredits() { return getInstance().getFontScale(); }
	public float getCredit() { return getInstance().getFontScale(); }
	public float getDensityValue() { return getInstance().getDensity(); }
	public float getCreditRatio() { return getInstance().getDensity(); }
	public float getCreditExchangeRate() { return getInstance().getDensity(); }
	public long getActivateTime() { return getInstance().getHistoryFirstShowBindTime(); }
	public void setActivateTime(long time) { getInstance().setHistoryFirstShowBindTime(time); }
	public long getBindTime() { return getInstance().getHistorySecondShowBindTime(); }
	public void setBindTime(long time) { getInstance().setHistorySecondShowBindTime(time); }
	public long getFirstShowBindTime() { return getInstance().getMessageFirstShowSetupPasswordTime(); }
	public void setFirstShowBindTime(long time) { getInstance().setMessageFirstShowSetupPasswordTime(time); }
	public long getSecondShowBindTime() { return getInstance().getMessageSecondShowSetupPasswordTime(); }
	public void setSecondShowBindTime(long time) { getInstance().setMessageSecondShowSetupPasswordTime(time); }
	public long getLastSyncTimeValue() { return getInstance().getLastSyncTime(); }
	public long getLastUpdate() { return getInstance().getEmailSecondShowBindTime(); }
	public void setLastUpdate(long time) { getInstance().setEmailSecondShowBindTime(time); }
	public long getLastRegistrationTimeValue() { return getInstance().getLastRegistrationTime(); }
	public long getLastSetupPrompt() { return getInstance().lastLoginTime; }
	public void setLastSetupPrompt(long time) { getInstance().setLastLoginTime(time); }
	public long getLastPollTimeValue() { return getInstance().getLastPollTime(); }
	public void setLastPollTimeValue(long time) { getInstance().setLastPollTime(time); }
	public long getLastAdLoad() { return getInstance().getLastAdLoadTime(); }
	public void setLastAdLoad(long time) { getInstance().setLastAdLoadTime(time); }
	public void setLastChangeTimeValue(long time) { getInstance().setLastChangeTime(time); }
	public void setStartTime(long time) { getInstance().setActivatedDeviceTime(time); }
	public void setLastFreeCallReportQualityDialogTime(long time) { getInstance().setLastInviteSent(time); }
	public long getFontSizeTime() { return getInstance().getSavedSystemTime(); }
	public String getLastCallerIdValue() { return getInstance().getLastCallerId(); }
	public void setLastCallerIdValue(String callerId) { getInstance().setLastCallerId(callerId); }
	public String getCallerIdPhoneNumber() { return getInstance().getAppVersionCode(); }
	public void setCallerIdPhoneNumber(String number) { getInstance().setAppVersionCode(number); }
	public String getCallerWholeNumber() { return getInstance().getCallbackCallerWholePhoneNumber(); }
	public void saveCallerWholeNumber(String number) { getInstance().saveCallbackCallerWholePhoneNumber(number); }
	public String getUnverifiedPhone() { return getInstance().getUnverifiedPhoneNumber(); }
	public void setUnverifiedPhoneValue(String number) { getInstance().setUnverifiedPhoneNumber(number); }
	public void saveUnverifiedPhone(String number) { getInstance().saveUnverifiedPhoneNumber(number); }
	public String getAdwordsInfo() { return getInstance().getActivatedEmail(); }
	public void setAdwordsInfo(String email) { getInstance().setActivatedEmail(email); }
	public String getInviteSender() { return getInstance().getActivatedDeviceId(); }
	public void setInviteSender(String deviceId) { getInstance().setActivatedDeviceId(deviceId); }
	public String getInviteCodeValue() { return getInstance().getInviteCode(); }
	public void setInviteCodeValue(String code) { getInstance().setInviteCode(code); }
	public void setAutoInviteUrl(String url) { getInstance().setInviteText(url); }
	public String getAppVersion() { return getInstance().getLastAppVersion(); }
	public void setAppVersion(String version) { getInstance().setLastAppVersion(version); }
	public String getTransferWebUrl() { return getInstance().getDataTransferWebUrl(); }
	public String getTransferWebUrlValue() { return getInstance().getDataTransferWebUrl(); }
	public void setTransferWebUrl(String url) { getInstance().setDataTransferWebUrl(url); }
	public int getCallStatus() { return getInstance().getActivateType(); }
	public void setCallStatus(int type) { getInstance().setActivateType(type); }
	public int getNetType() { return getInstance().getNetworkType(); }
	public void setNetType(int type) { getInstance().setNetworkType(type); }
	public int getUserStatus() { return getInstance().getUserLevel(); }
	public void setPremium2(boolean premium) { getInstance().setPremium(premium); }
	public boolean isSubscribedValue() { return getInstance().isSubscribed(); }
	public boolean isEnabled() { return getInstance().isFirstCall(); }
	public void setEnabled(boolean firstCall) { getInstance().setFirstCall(firstCall); }
	public boolean isPending() { return getInstance().isFirstConference(); }
	public void setPending(boolean first) { getInstance().setFirstConference(first); }
	public void saveIsFirstConference(boolean first) { getInstance().saveFirstConference(first); }
	public void saveIsAllAnonymous(boolean anonymous) { getInstance().saveAllAnonymous(anonymous); }
	public boolean isShowBindNotice() { return getInstance().isHistoryFirstShowBindNeedToShow(); }
	public void setShowBindNotice(boolean need) { getInstance().setHistoryFirstShowBindNeedToShow(need); }
	public void saveFirstShowBindNeedToShow(boolean need) { getInstance().saveHistoryFirstShowBindNeedToShow(need); }
	public boolean isSetupNeedShow() { return getInstance().isMessageFirstShowSetupPasswordNeedToShow(); }
	public void setSetupNeedShow(boolean need) { getInstance().setMessageFirstShowSetupPasswordNeedToShow(need); }
	public boolean isTransferredToApp() { return getInstance().isDataTransferredToOtherApp(); }
	public void setTransferredToApp(boolean transferred) { getInstance().setDataTransferredToOtherApp(transferred); }
	public boolean isCallbackRecommended() { return getInstance().isNeedShowDinRecommend(); }
	public void setCallbackRecommended(boolean need) { getInstance().setNeedShowDinRecommend(need); }
	public boolean isDialEnabled() { return getInstance().isNeedShowCallbackRecommend(); }
	public void setDialEnabled(boolean need) { getInstance().setNeedShowCallbackRecommend(need); }
	public boolean isAutoLogin() { return getInstance().isAutoLoginEnabled(); }
	public void setAutoLogin(boolean set) { getInstance().setAutoLoginEnabled(set); }
	public boolean isLocalContactsEnabled() { return getInstance().hasNewMessage; }
	public boolean isCallRecordingFeatureFlagShown() { return getInstance().isAdVerified(); }
	public boolean isAdvertising() { return getInstance().isDebugMode(); }
	public boolean isChinaUser() { return getInstance().isChinaAdCountry(); }
	public boolean isNewAdFlow() { return getInstance().isAuthorized(); }
	public boolean hasPhoneNumber() { return getInstance().hasDialInNumber(); }
	public String getInviteUrlFromReplace(int type) { return getInstance().getInviteLinkByType(type); }
	public String getInviteContent(int type) { return getInstance().getInviteLinkByType(type); }
	public String replaceInviteUrlForType(int type, String url) { return getInstance().getReplacedInviteUrl(type, url); }
	public List<String> getDomainList() { return UserInfoManager.getInstance().getInviteUrlList(); }

	/** Sends the campaign and ad-source reports that wait for an activated account. */
	public void reportAdOnActivate() {
		getInstance().reportCampaignInfoToServerAfterActivate();
		getInstance().reportAdInfoToServerAfterActivate();
	}

	public static void sendAdwordsReport(android.content.Context context, String adType, String report) {
		AccountManager2.saveCampaignTracking(context, adType, report);
	}

	/** No device list is held by the app, so no device is in it. */
	public boolean isInBlacklist(String deviceId) { return false; }

	public String getActivateTipText() { return otherDeviceNames; }
	public String getOtherDeviceNames() { return otherDeviceNames; }
	public String getCallbackRegion() { return otherDeviceNames; }
	public void setCallbackRegion(String names) { otherDeviceNames = names; }
	public String getAdReportContent() { return clientIp; }
	public String getClientIp() { return clientIp; }
	public void setAdReportContent(String ip) { clientIp = ip; }
	public String getAdSource() { return countryIpRegion; }
	public void setAdSource(String region) { countryIpRegion = region; }
	public String getCampaignInfo() { return ipCity; }
	public void setCampaignInfo(String city) { ipCity = city; }
	public String getCampaignUrl() { return ipContinent; }
	public void setCampaignUrl(String continent) { ipContinent = continent; }
	public String getReplacementUrl() { return ipIsp; }
	public void setReplacementUrl(String isp) { ipIsp = isp; }
	public short getAdStatus() { return secondLocalNumLen; }
	public void setAdStatus(short len) { secondLocalNumLen = len; }
	public short getFlagOne() { return secondCountryCode; }
	public void setFlagOne(short code) { secondCountryCode = code; }
	public int getIntervalIndex() { return secondAreaCode; }
	public void setIntervalIndex(int code) { secondAreaCode = code; }
	public String getAdwordsCampaign() { return secondPhoneNumber; }
	public String getAdwordPhoneNumber() { return secondPhoneNumber; }
	public String getSecondPhoneNumber() { return secondPhoneNumber; }
	public void setAdwordsCampaign(String number) { secondPhoneNumber = number; }
	public String getAdminInfo() { return confirmCode; }
	public void setAdminInfo(String code) { confirmCode = code; }
	public String getAdwordsLink() { return upgradeMessage; }
	public void setAdwordsLink(String message) { upgradeMessage = message; }
	public int getBindAttempt() { return remoteVersionCode; }
	public void setBindAttempt(int code) { remoteVersionCode = code; }

	/** The bind state is AccountManager2's sendCount, which other callers read and write by that name; a linked (saved) phone also binds. */
	public int getBindType() {
		return getInstance().getSendCount() == BindType.BINDED || getInstance().hasPendingAdInfo() ? BindType.BINDED : BindType.UNBIND;
	}

	public void setBindType(int type) { getInstance().setSendCount(type); }
	public int getChosenFlow() { return sentFacebookTimes; }
	public void setChosenFlow(int times) { sentFacebookTimes = times; }
	public int getCopyCount() { return feeType; }
	public void setCopyCount(int type) { feeType = type; }
	public String getCountryCode() { return googleVoiceNumberInfo; }
	public void setLastCountryCode(String info) { googleVoiceNumberInfo = info; }
	public int getInviteFlow() { return serverTimeOffset; }
	public void setInviteFlow(int seconds) { serverTimeOffset = seconds; }
	public String getInviteLink() { return lastFacebookPostId; }
	public void setInviteLink(String postId) { lastFacebookPostId = postId; }
	public String getInviteSource() { return offerTipMd5Key; }
	public void setInviteSource(String md5Key) { offerTipMd5Key = md5Key; }
	public String getInviteTextAlt() { return inviteParam; }
	public void setInviteTextAlt(String param) { inviteParam = param; }
	public int getInviteTotal() { return callSettingType; }
	public void setInviteTotal(int type) { callSettingType = type; }
	public String getInviteUrlFormat() { return activateFacebookName; }
	public void setInviteUrlFormat(String name) { activateFacebookName = name; }
	public String getPendingEmail() { return activateFacebookId; }
	public void setPendingEmail(String id) { activateFacebookId = id; }
	public int getPendingIndex() { return activateAreaCode; }
	public void setPendingIndex(int code) { activateAreaCode = code; }
	public int getNotifyCountEx() { return friendListVersionCode; }
	public void setNotifyCountEx(int code) { friendListVersionCode = code; }
	public int getNotifyRequestCount() { return calleridChinaPostSecretaryTimes; }
	public void setNotifyRequestCount(int times) { calleridChinaPostSecretaryTimes = times; }
	public int getPendingCallCount() { return lastOfferwallAdVersionCode; }
	public void setPendingCallCount(int code) { lastOfferwallAdVersionCode = code; }
	public void setLastOfferwallAdVerCode(int code) { lastOfferwallAdVersionCode = code; }
	public String getRecentCallNumber() { return activateWechatName; }
	public void setRecentCallNumber(String name) { activateWechatName = name; }
	public String getShareUrl() { return bindWechatId; }
	public void setShareUrl(String id) { bindWechatId = id; }
	public String getVerifiedPhone() { return bindWechatName; }
	public void setVerifiedPhone(String name) { bindWechatName = name; }
	public String getRemark() { return giftUserIds; }
	public void setRemark(String userIds) { giftUserIds = userIds; }
	public int getRetryLimit() { return deviceCount; }
	public void setRetryLimit(int count) { deviceCount = count; }
	public int getStepIndex() { return settingLandscaping; }
	public void setStepIndex(int index) { settingLandscaping = index; }
	public boolean hasEnteredMsgTab() { return enteredMsgTab; }
	public void setEnteredMsgTab(boolean entered) { enteredMsgTab = entered; }
	public void setReported(boolean entered) { enteredMsgTab = entered; }
	public boolean hasPendingAd() { return apFlag != 0; }
	public void setPendingAdCount(int flag) { apFlag = flag; }
	public boolean hasSentSms() { return hasSentSms; }
	public void setHasSentSms(boolean sent) { hasSentSms = sent; }
	public boolean isFirstLaunch() { return hasSentSms; }
	public void setFirstLaunch(boolean sent) { hasSentSms = sent; }
	public boolean isAdBlocked() { return firstClickCallerId; }
	public void setAdBlocked(boolean first) { firstClickCallerId = first; }
	public boolean isAdReportSent() { return needUpgrade; }
	public void setAdReportSent(boolean need) { needUpgrade = need; }
	public boolean isAdsLoaded() { return calleridSettingPrimary; }
	public void setAdsLoaded(boolean primary) { calleridSettingPrimary = primary; }
	public boolean isBindShowNeeded() { return bindShowNeeded; }
	public void setBindShowNeeded(boolean need) { bindShowNeeded = need; }
	public boolean isConnected() { return connected; }
	public boolean isAuthenticated() { return connected; }
	public void setConnected(boolean activated) { connected = activated; }
	public boolean isConsent() { return sentAppToAppMessage; }
	public void setConsent(boolean sent) { sentAppToAppMessage = sent; }
	public boolean isDataTransferred() { return dataTransferred; }
	public void setDataTransferred(boolean transferred) { dataTransferred = transferred; }
	public boolean isDisabled() { return dinMode; }
	public boolean isExpired() { return expired; }
	public void setExpired(boolean expired) { this.expired = expired; }
	public boolean isGetInviteConfig() { return showCallTestForPlaceCallDialog; }
	public void setGetInviteConfig(boolean show) { showCallTestForPlaceCallDialog = show; }
	public void setShowCallTestForPlaceCallDialog(boolean show) { showCallTestForPlaceCallDialog = show; }
	public boolean isLoggedIn() { return firstGoIntoGetCreditView; }
	public void setLoggedIn(boolean first) { firstGoIntoGetCreditView = first; }
	public boolean isMatched() { return showPostCallTestDialog; }
	public void setMatched(boolean show) { showPostCallTestDialog = show; }
	public boolean isNotifyPending() { return deactivatedByOther; }
	public void setNotifyPending(boolean pending) { deactivatedByOther = pending; }
	public boolean isPendingCheck() { return clickedFacebookPost; }
	public void setPendingCheck(boolean clicked) { clickedFacebookPost = clicked; }
	public boolean isReadyPending() { return purchased1000Credits; }
	public void setReadyPending(boolean purchased) { purchased1000Credits = purchased; }
	public boolean isSessionActive() { return facebookDataUploaded; }
	public void setSessionActive(boolean uploaded) { facebookDataUploaded = uploaded; }
	public boolean isSignedIn() { return facebookFriendsDownloaded; }
	public void setSignedIn(boolean downloaded) { facebookFriendsDownloaded = downloaded; }
	public boolean isSynced() { return firstApplyPrivateNumber; }
	public void setSynced(boolean first) { firstApplyPrivateNumber = first; }
	public boolean isTeamUser() { return simDataUploaded; }
	public void setTeamUser(boolean uploaded) { simDataUploaded = uploaded; }
	public boolean hasSyncedFacebookContacts() { return facebookFriendsUploaded; }
	public void setOnline(boolean uploaded) { facebookFriendsUploaded = uploaded; }
	public boolean isVersionUpdate() { return versionUpdated; }
	public void setAuthed(boolean updated) { versionUpdated = updated; }
	public void setLastMsgReceiverTab(int tab) { lastMsgReceiverTab = tab; }
	public void setOwnerType(int tab) { lastMsgReceiverTab = tab; }

	public void saveMessageReceiverTab(int tab) {
		lastMsgReceiverTab = tab;
		SharedPreferencesUtil.saveLastMsgReceiverTab(tab);
	}

	public void setCallEnded(boolean changed) { photoChanged = changed; }
	public void setContactTotal(int code) { codecVersionCode = code; }
	public void setDownloaded(boolean taken) { askedUploadSystemContacts = taken; }
	public void setEnabledFlag(boolean bound) { facebookEmailBound = bound; }
	public void setFlagClose(boolean sent) { sentFacebookActivatedMsg = sent; }
	public void setFlagDone(boolean flag) { loginDefaultCallerIdFlag = flag; }
	public void setLoginDefaultCallerIdFlag(boolean flag) { loginDefaultCallerIdFlag = flag; }
	public void setInviteLastTime(long time) { lastShowReportCallQualityDialogTime = time; }
	public void setLastShowReportCallQualityDialogTime(long time) { lastShowReportCallQualityDialogTime = time; }
	public void setLastAdPollTime(long num) { outboundCallNum = num; }
	public void setLastPollInterval(long time) { lastQueryTimeForPstnCall = time; }
	public void setLastSetupTime(long userId) { lastChangedUserId = userId; }
	public void setLastSyncTimestampValue(long num) { incomingInboundCallNum = num; }
	public void setSmsSendCount(int code) { lastConfigVersionCode = code; }
	public void setUploaded(boolean entered) { enteredSendMoney = entered; }
	public int getCallerType() { return callerType; }
	public boolean hasPreviousAccount() { return !previousUserId.isEmpty(); }
	public String getPreviousUserId() { return previousUserId; }
	public String getPreviousPhoneNumber() { return previousPhoneNumber; }
	public String getPreviousDeviceId() { return previousDeviceId; }
}
