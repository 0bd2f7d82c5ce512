package app.core.im.main.listener;

import android.content.Intent;

import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import me.core.app.im.activity.PayByCreditCardCameraActivity;
import me.core.app.im.activity.PayByCreditCardVerifyActivity;

/**
 * Once the card photo is taken, the card goes on to verification.
 */
public class CreditCardPhotoResultListener implements CameraFragmentResultListener {
	private final PayByCreditCardCameraActivity mActivity;

	public CreditCardPhotoResultListener(PayByCreditCardCameraActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onVideoRecorded(String filePath) {
	}

	@Override
	public void onPhotoTaken(byte[] bytes, String filePath) {
		Intent intent = new Intent(mActivity, PayByCreditCardVerifyActivity.class);
		intent.putExtra("extra_credit_card_take_photo", true);
		intent.putExtra("card_pay_type", PayByCreditCardCameraActivity.getCardPayType(mActivity));
		intent.putExtra("credit_card_info", PayByCreditCardCameraActivity.getCreditCardInfo(mActivity));
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
