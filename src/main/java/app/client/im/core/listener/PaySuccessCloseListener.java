package app.client.im.core.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PayByCreditCardContinueActivity;

/**
 * Closes the payment success dialog and the screen behind it.
 */
public class PaySuccessCloseListener implements DialogInterface.OnClickListener {
	private final PayByCreditCardContinueActivity mActivity;
	private final DTActivity mHost;

	public PaySuccessCloseListener(PayByCreditCardContinueActivity activity, DTActivity host) {
		mActivity = activity;
		mHost = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		mHost.finish();
		mActivity.finish();
	}
}
