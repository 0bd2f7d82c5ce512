package app.core.im.main.listener;

import android.view.View;

import me.core.app.im.activity.PayByCreditCardConfirmActivity;

public class CreditCardConfirmBackClickListener implements View.OnClickListener {
	private final PayByCreditCardConfirmActivity mActivity;

	public CreditCardConfirmBackClickListener(PayByCreditCardConfirmActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
