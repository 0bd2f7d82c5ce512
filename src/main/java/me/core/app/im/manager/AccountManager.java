package me.core.app.im.manager;

import app.core.im.main.util.AccountTypes;
import base.app.core.im.util.AccountType;

/**
 * The bound accounts of the user (phone, email, Facebook, WeChat) and a few account flags, read
 * from and written to the one DtAppInfo object.
 */
public class AccountManager {
	private static final AccountManager INSTANCE = new AccountManager();

	private boolean needQueryConferenceList = true;
	private int weChatBindState;
	private int purchaseType;

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	private static AccountManager2 info() {
		return DtAppInfo.getInstance();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** NOT_BOUND when neither a phone, an email nor WeChat activated the account. */
	public int getAccountType() {
		int type = info().getActivateType();
		return info().hasActivatedAccount() || type == AccountTypes.WECHAT ? type : AccountType.NOT_BOUND;
	}

	public boolean isActivationRequired() { return !info().hasActivatedAccount(); }
	public String getBoundEmail() { return info().getActivatedEmail(); }
	public String getBoundPhoneNumber() { return orEmpty(info().getPendingAdInfo()); }
	public String getPendingPhoneNumber() { return orEmpty(info().getUnverifiedPhoneNumber()); }
	public String getPendingEmail() { return orEmpty(info().getUnverifiedEmail()); }
	public void saveLocalEmail(String email) { info().saveUnverifiedEmail(email); }
	public String getBoundOpenId() { return info().getLastSearchTerm(); }
	public String getFacebookId() { return info().getLastSearchTerm(); }
	public String getWeChatName() { return info().getVerifiedPhone(); }
	public String getWeChatAccount() { return info().getRecentCallNumber(); }
	public void setWeChatBindState(int state) { weChatBindState = state; }
	public void setPurchaseType(int type) { purchaseType = type; }
	public boolean needQueryConferenceList() { return needQueryConferenceList; }
	public void setNeedQueryConferenceList(boolean need) { needQueryConferenceList = need; }
	public void setConferenceEntryClicked(boolean clicked) { info().setBlockAll(clicked); }
	public String getUserId() { return info().getUserId(); }
	public String getUserIdValue() { return info().getUserId(); }
	public String getElraniaId() { return info().getElraniaId(); }
	public String getVerifiedEmailValue() { return info().getVerifiedEmailValue(); }
	public String getPhoneTemp() { return info().getPhoneTemp(); }
	public String getAdSource() { return info().getAdSource(); }
	public String getInviteSender() { return info().getInviteSender(); }
	public float getBalance() { return info().getBalance(); }
	public void setLastInviteTime(long time) { info().setLastInviteTime(time); }
}
