package base.app.core.im.listener;

import android.app.Activity;
import android.widget.Toast;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.TelbeZoEditCardActivity;
import me.core.app.im.manager.CreditCardManager;
import me.elrania.app.im.core.R;

/**
 * Result of deleting the edited card: success closes the screen, failure keeps it open.
 */
public class EditCardDeleteListener implements CreditCardManager.DeleteCallback {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardDeleteListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDeleteResult(boolean success) {
		DTActivity host = TelbeZoEditCardActivity.getHostActivity(mActivity);
		if (host == null) {
			return;
		}
		host.dismissWaitingDialog();
		if (success) {
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} else {
			Toast.makeText(host, R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}
}
