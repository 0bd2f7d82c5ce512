package app.core.im.main.listener;

import android.app.Activity;
import android.view.View;

import me.core.app.im.activity.PayByCreditCardConfirmActivity;

/**
 * Confirms the card details to the screen that opened this one.
 */
public class CreditCardConfirmOkClickListener implements View.OnClickListener {
	private final PayByCreditCardConfirmActivity mActivity;

	public CreditCardConfirmOkClickListener(PayByCreditCardConfirmActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
	}
}
