package client.im.app.main.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.PayByCreditCardVerifyActivity;

/**
 * After the scan tips, the permissions are asked for and the scan starts.
 */
public class ScanTipsCallback implements DialogInterface.OnClickListener {
	private final PayByCreditCardVerifyActivity mActivity;

	public ScanTipsCallback(PayByCreditCardVerifyActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PayByCreditCardVerifyActivity.callRequestPermissionsAndVerify(mActivity);
	}
}
