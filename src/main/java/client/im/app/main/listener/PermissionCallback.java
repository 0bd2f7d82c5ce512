package client.im.app.main.listener;

import me.core.app.im.activity.PayByCreditCardTakePhotoActivity;
import me.elrania.app.permission.PermissionManager;

/**
 * Camera permission granted: the photo step goes on.
 */
public class PermissionCallback implements PermissionManager.ResultCallback {
	private final PayByCreditCardTakePhotoActivity mActivity;

	public PermissionCallback(PayByCreditCardTakePhotoActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onSuccess(PermissionManager.PermissionResult result) {
		PayByCreditCardTakePhotoActivity.callTakePhotoContinue(mActivity);
	}

	@Override
	public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {
	}
}
