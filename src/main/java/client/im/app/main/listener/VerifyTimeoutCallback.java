package client.im.app.main.listener;

import me.core.app.im.activity.PayByCreditCardVerifyActivity;
import me.syvovik.app.im.util.DTTimer;

/**
 * The scan time is over: the timer stops and the scan counts as under verification.
 */
public class VerifyTimeoutCallback implements DTTimer.TimerListener {
	private final PayByCreditCardVerifyActivity mActivity;

	public VerifyTimeoutCallback(PayByCreditCardVerifyActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onTimer(DTTimer timer) {
		PayByCreditCardVerifyActivity.callStopTimer(mActivity);
		PayByCreditCardVerifyActivity.setVerifying(mActivity, true);
	}
}
