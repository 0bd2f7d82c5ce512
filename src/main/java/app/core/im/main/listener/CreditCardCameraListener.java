package app.core.im.main.listener;

import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import me.core.app.im.activity.PayByCreditCardCameraActivity;
import me.syvovik.app.im.log.TZLog;

/**
 * Result listener of the camera fragment. It only logs; the flow goes on in
 * CreditCardPhotoResultListener, which takePhoto passes.
 */
public class CreditCardCameraListener implements CameraFragmentResultListener {

	public CreditCardCameraListener(PayByCreditCardCameraActivity activity) {
	}

	@Override
	public void onVideoRecorded(String filePath) {
	}

	@Override
	public void onPhotoTaken(byte[] bytes, String filePath) {
		TZLog.i("PayByCreditCardCameraActivity", "Credit Card Optimize, photo taken " + filePath);
	}
}
