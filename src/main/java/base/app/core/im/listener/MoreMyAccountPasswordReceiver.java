package base.app.core.im.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.activity.MoreMyAccountActivity;

/**
 * The password was set or changed: the password rows are shown again.
 */
public class MoreMyAccountPasswordReceiver extends BroadcastReceiver {
	private final MoreMyAccountActivity mActivity;

	public MoreMyAccountPasswordReceiver(MoreMyAccountActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.updatePasswordSection();
		MoreMyAccountActivity.invokeBindingsRefresh(mActivity);
	}
}
