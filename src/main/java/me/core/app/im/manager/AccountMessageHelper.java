package me.core.app.im.manager;

import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.message.DTMessage;

/** Account messages from the user's other devices, and the clean-up after an unbinding. */
public class AccountMessageHelper {

	public static void onAccountMessage(DTMessage message) {
		ActivationMessageHandler.handleActivationMessage(message);
	}

	public static void clearBindedEmail() {
		DtAppInfo.getInstance().saveActivatedEmail("");
	}

	/** The pending email and its reminders go with the bound email. */
	public static void clearEmailSettings() {
		DtAppInfo.getInstance().saveUnverifiedEmail("");
		DtAppInfo.getInstance().saveNotifyTimes(0);
	}

	public static void clearSecondPhoneNumber() {
		DtAppInfo.getInstance().setAdwordsCampaign("");
		SharedPreferencesUtil.SaveSecondPhoneNum();
	}

	/** Country code, area code and length of the second number. */
	public static void clearSecondPhoneSettings() {
		DtAppInfo.getInstance().setFlagOne((short) 0);
		DtAppInfo.getInstance().setIntervalIndex(0);
		DtAppInfo.getInstance().setAdStatus((short) 0);
	}
}
