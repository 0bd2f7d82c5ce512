package client.im.app.main.listener;

import me.core.app.im.activity.PayByCreditCardVerifyActivity;
import me.elrania.app.permission.PermissionManager;

/**
 * Camera permission granted: the card scan starts.
 */
public class VerifyPermissionCallback implements PermissionManager.ResultCallback {
	private final PayByCreditCardVerifyActivity mActivity;

	public VerifyPermissionCallback(PayByCreditCardVerifyActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onSuccess(PermissionManager.PermissionResult result) {
		PayByCreditCardVerifyActivity.callStartVerify(mActivity);
	}

	@Override
	public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {
	}
}
