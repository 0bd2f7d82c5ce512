package me.core.app.im.manager;

import java.util.ArrayList;

/**
 * The account values the server responses update (balance, bound email, second phone number,
 * upload flags, invite link), kept in the one DtAppInfo object, plus the latest invite key and links.
 */
public class UserInfoManager {
	private static final UserInfoManager INSTANCE = new UserInfoManager();

	private String inviteKey;
	private String inviteUrlQQ;
	private ArrayList<String> inviteUrlList;
	private boolean configRequestPending;

	public static UserInfoManager getInstance() {
		return INSTANCE;
	}

	private static AccountManager2 info() {
		return DtAppInfo.getInstance();
	}

	public String getUserId() { return info().getUserId(); }
	public boolean isActivated() { return info().isConnected(); }
	public boolean isLoggedIn() { return AppConnectionManager.getInstance().isLoggedIn(); }
	public int getActivationType() { return info().getActivateType(); }
	public String getEmail() { return info().getActivatedEmail(); }
	public void setBindedEmail(String email) { info().saveActivatedEmail(email); }
	public void setPendingEmail(String email) { info().saveUnverifiedEmail(email); }
	public int getDeviceCount() { return info().getRetryLimit(); }
	public void setDuplicateDeviceCount(int count) { info().setRetryLimit(count); }
	public String getAppVersion() { return info().getInviteUrl(); }
	public void setLastAppVersion(String version) { info().saveLastAppVersion(version); }
	public float getBalance() { return info().getFontScale(); }
	public void setBalance(float balance) { info().setFontScale(balance); }
	public float getGiftableBalance() { return info().getRatio(); }
	public void setGiftableBalance(float balance) { info().setRatio(balance); }
	public float getPrivateNumberCredits() { return info().getWidthRatio(); }
	public void setPrivateNumberCredits(float credits) { info().setWidthRatio(credits); }
	public void setCreditExchangeRatio(float ratio) { info().setDensity(ratio); }
	public String getSecondPhoneNumber() { return info().getAdwordsCampaign(); }
	public void setSecondPhoneNumber(String number) { info().setAdwordsCampaign(number); }
	public void setSecondPhoneCountryCode(short code) { info().setFlagOne(code); }
	public void setSecondPhoneAreaCode(short code) { info().setIntervalIndex(code); }
	public void setSecondPhoneNumberType(int type) { info().setAdStatus((short) type); }
	public void setActivateDevicesDialogDone(boolean done) { info().setInBlock(done); }
	public void setDataTransferWebUrl(String url) { info().setDataTransferWebUrl(url); }
	public void setNeedDataTransfer(boolean need) { info().setPendingRegister(need); }
	public void setFacebookInfoUploaded(boolean uploaded) { info().setSessionActive(uploaded); }
	public void setSimInfoUploaded(boolean uploaded) { info().setTeamUser(uploaded); }
	public void setPackageInfoUploadTime(long time) { info().setLastBindAttempt(time); }
	public void setGoogleVoicePrimary(boolean primary) { info().setAutoLogin(primary); }
	public void setLoginTime(long time) { info().setLastCallTime(time); }
	public int getLastAdVerCode() { return info().getContactCount(); }
	public void setLastAdVerCode(int code) { info().setContactCount(code); }
	public void setConfigRequestPending(boolean pending) { configRequestPending = pending; }

	/** Asks the server for the user's current profile. */
	public void refreshUserInfo(long userId) {
		ContactManager.downloadUserProfile(userId);
	}

	/** The server's invite link is the one the invite texts start from when no invite config builds one. */
	public void setInviteUrl(String url) { info().setInviteUrlFallback(url == null ? "" : url); }
	public void setInviteKey(String key) { inviteKey = key; }
	public void setInviteUrlQQ(String url) { inviteUrlQQ = url; }
	public void setInviteUrlList(ArrayList<String> list) { inviteUrlList = list; }
	public ArrayList<String> getInviteUrlList() { return inviteUrlList; }
}
