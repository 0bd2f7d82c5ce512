package me.core.app.im.call;

import android.Manifest;
import android.app.Activity;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.util.CommonUtil;
import me.elrania.app.permission.PermissionManager;

/**
 * A call may only start once the app may record audio. The follow-up runs at once when the
 * permission is held, after the user grants it otherwise, and not at all when it is refused.
 */
public class CallPurchaseHelper {

	public static void ensureCallPrivilege(Activity activity, final Runnable onGranted) {
		if (activity instanceof DTActivity) {
			boolean granted = ((DTActivity) activity).runWithPermission("comm_dail", true,
					new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionManager.ResultCallback() {
						@Override
						public void onSuccess(PermissionManager.PermissionResult result) {
							onGranted.run();
						}

						@Override
						public void onFail(PermissionManager.PermissionResult result, boolean isUserReject) {
						}
					});
			if (granted) {
				onGranted.run();
			}
		} else if (CommonUtil.checkRecordPermission()) {
			onGranted.run();
		}
	}
}
