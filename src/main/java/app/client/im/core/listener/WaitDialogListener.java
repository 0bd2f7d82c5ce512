package app.client.im.core.listener;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PayByCreditCardContinueActivity;

/**
 * The purchase got no answer while waiting: resubmit is allowed again.
 */
public class WaitDialogListener implements DTActivity.TimeoutCallback {
	private final PayByCreditCardContinueActivity mActivity;

	public WaitDialogListener(PayByCreditCardContinueActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onTimeout() {
		PayByCreditCardContinueActivity.getResubmitButton(mActivity).setEnabled(true);
	}
}
