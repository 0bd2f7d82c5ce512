package base.app.core.im.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.activity.MoreMyAccountActivity;

/**
 * A phone, email or Facebook binding changed: the account rows are shown again.
 */
public class MoreMyAccountInfoReceiver extends BroadcastReceiver {
	private final MoreMyAccountActivity mActivity;

	public MoreMyAccountInfoReceiver(MoreMyAccountActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.refreshInfo();
		mActivity.updateBadge();
	}
}
