package app.client.im.core.listener;

import android.text.Editable;
import android.text.TextWatcher;

import me.core.app.im.activity.PayByCreditCardContinueActivity;

/**
 * Enables resubmit once the CVV has its full length.
 */
public class CvvLengthWatcher implements TextWatcher {
	private final PayByCreditCardContinueActivity mActivity;
	private final int mCvvLength;

	public CvvLengthWatcher(PayByCreditCardContinueActivity activity, int cvvLength) {
		mActivity = activity;
		mCvvLength = cvvLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		PayByCreditCardContinueActivity.getResubmitButton(mActivity).setEnabled(s.length() == mCvvLength);
	}
}
