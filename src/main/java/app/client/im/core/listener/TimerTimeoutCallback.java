package app.client.im.core.listener;

import me.core.app.im.activity.PayByCreditCardContinueActivity;
import me.syvovik.app.im.util.DTTimer;

/**
 * The product list did not arrive in time.
 */
public class TimerTimeoutCallback implements DTTimer.TimerListener {
	private final PayByCreditCardContinueActivity mActivity;

	public TimerTimeoutCallback(PayByCreditCardContinueActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onTimer(DTTimer timer) {
		mActivity.stopTimer();
		PayByCreditCardContinueActivity.notifyLoadFailed(mActivity);
	}
}
