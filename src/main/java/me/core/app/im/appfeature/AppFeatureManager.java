package me.core.app.im.appfeature;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.appfeature.UserDeviceAppInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;

/** Keeps the app feature list version and the app type/version of the friends' devices. */
public class AppFeatureManager {
	private static final String PREFS = "app_feature";
	private static final String KEY_VERSION = "featureListVersionCode";
	private static final HashMap<Long, UserDeviceAppInfo> sUserDeviceAppInfo = new HashMap<>();

	private static SharedPreferences prefs() {
		return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void checkAppFeatureListVersion(int serverVersionCode) {
		if (serverVersionCode != prefs().getInt(KEY_VERSION, 0)) {
			TpClient.getInstance().getAppFeaturelist(0, 0);
		}
	}

	public static void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
		prefs().edit().putInt(KEY_VERSION, response.featureListVersionCode).apply();
	}

	/** Requests the device app info of the friends not known yet. */
	public static void checkAndUpdateUserDeviceAppInfo() {
		ArrayList<Long> userIds = new ArrayList<>();
		synchronized (sUserDeviceAppInfo) {
			for (Object o : ContactDataManager.getInstance().getAllFriends()) {
				long userId = ((DTFriend) o).userId;
				if (!sUserDeviceAppInfo.containsKey(userId)) {
					userIds.add(userId);
				}
			}
		}
		if (!userIds.isEmpty()) {
			TpClient.getInstance().getDeviceAppVersionOfUsers(userIds, 0, 0);
		}
	}

	public static void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
		if (response.getErrCode() != 0 || response.userDeviceAppInfoList == null) {
			return;
		}
		synchronized (sUserDeviceAppInfo) {
			for (UserDeviceAppInfo info : response.userDeviceAppInfoList) {
				sUserDeviceAppInfo.put(info.getUserId(), info);
			}
		}
	}

	/** A user on a device of another app type (telos 5, dttalk 3) cannot join the new group. */
	public static boolean isUserSupportNewGroup(long userId) {
		UserDeviceAppInfo info;
		synchronized (sUserDeviceAppInfo) {
			info = sUserDeviceAppInfo.get(userId);
		}
		return info == null || info.getAppType() <= 0;
	}
}
