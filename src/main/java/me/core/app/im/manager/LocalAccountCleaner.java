package me.core.app.im.manager;

import android.app.Activity;

import app.callhistory.db.DatabaseHelper;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
import me.core.app.im.util.BindType;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;

/**
 * Removes what this device keeps of an account that is no longer active here: its messages,
 * calls and contacts in the database and its stored account values, also those held in memory.
 */
public class LocalAccountCleaner {

	public static void clean() {
		DatabaseHelper.getInstance().clearAllTables();
		ConversationMgr.getInstance().clearAll();
		UnreadManager.getInstance().clearUnreadCache();
		ToolsForNotification.cancelAllNotification(DTApplication.getInstance());
		SPUtils.clear(SharedPreferencesUtil.SHAREPREFERENCE_NAME);
		// The account values held in memory are read again from the emptied file (email, phone,
		// ids); the bind type lives in memory only and the password key in the settings file.
		SharedPreferencesUtil.ReadLocalPropties();
		DtAppInfo.getInstance().setBindType(BindType.UNBIND);
		NotificationSettings.getInstance().setLastSoundKey(null);
		NotificationSettings.getInstance().setHasUnreadMark(false);
		SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(DTApplication.getInstance());
		DtAppInfo.getInstance().setConnected(false);
		DtAppInfo.getInstance().setUserId2("");
		MyProfileManager.loadCurrentUser();
	}

	public static void showDeactivateInCallDialog(Activity activity) {
		CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning),
				activity.getString(R.string.deactivate_in_call), null, activity.getString(R.string.ok),
				(dialog, which) -> dialog.dismiss());
	}

	public static void showDeactivateNoContentDialog(Activity activity) {
		CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.deactive_no_title),
				activity.getString(R.string.deactive_no_content, String.valueOf(DtAppInfo.getInstance().getBalance())), null,
				activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
	}
}
