package me.core.app.im.manager;

import me.core.app.im.util.SharedPreferencesUtil;

/** The server says a newer app is needed: where to get it, kept across restarts. */
public class AppUpgradeHelper {

	public static void setNeedUpgrade(boolean need) {
		DtAppInfo.getInstance().setAdReportSent(need);
	}

	public static void setDownloadUrl(String url) {
		DtAppInfo.getInstance().setServerDownloadUrl(url);
	}

	public static void onUpgradeInfoUpdated() {
		SharedPreferencesUtil.SaveNeedUpgrade();
		SharedPreferencesUtil.SaveNeedDataTransfer();
		SharedPreferencesUtil.SaveDataTransferWebUrl();
	}
}
