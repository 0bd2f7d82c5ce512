package base.app.core.im.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import me.core.app.im.activity.TelbeZoEditCardActivity;
import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.manager.CreditCardManager;

/**
 * MSG_SUBMIT saves the entered card and returns it as "creditCard"; MSG_FOCUS shows the keyboard
 * for the focused field.
 */
public class EditCardHandler extends Handler {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardHandler(TelbeZoEditCardActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == mActivity.MSG_SUBMIT) {
			CreditCardInfo card = TelbeZoEditCardActivity.buildCardInfo(mActivity, TelbeZoEditCardActivity.getCreditCard(mActivity));
			CreditCardManager.getInstance().saveCreditCard(card);
			Intent data = new Intent();
			data.putExtra("creditCard", card);
			data.putExtra("originalCardNumber", TelbeZoEditCardActivity.getOriginalCardNumber(mActivity));
			mActivity.setResult(Activity.RESULT_OK, data);
			mActivity.finish();
		} else if (msg.what == mActivity.MSG_FOCUS) {
			View focus = mActivity.getCurrentFocus();
			if (focus != null) {
				((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, 0);
			}
		}
	}
}
