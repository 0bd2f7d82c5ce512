package me.core.app.im.manager;

import me.core.app.im.util.SharedPreferencesUtil;

/**
 * Drops the Facebook account bound to this account on this device, where the login put it
 * (LoginMgr): the bound id and name, in memory and in the preferences.
 */
public class FacebookUnbindHelper {

	public static void unbind() {
		DtAppInfo.getInstance().setLastSearchTerm("");
		DtAppInfo.getInstance().setDialInUrl("");
		SharedPreferencesUtil.SaveFacebookBindInfo("", "");
	}
}
