package shared.app.core.im.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import me.core.app.im.activity.SuperofferwallActivity;
import me.core.app.im.superofferwall.SuperOfferwallMgr;

/**
 * The offer list or an offer's state changed: the list is shown again.
 */
public class OfferBroadcastReceiver extends BroadcastReceiver {
	private final SuperofferwallActivity mActivity;

	public OfferBroadcastReceiver(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.showOfferList();
		if (SuperOfferwallMgr.getInstance().getShownOfferList().size() > 0) {
			mActivity.progressBar.setVisibility(View.GONE);
		}
	}
}
