package shared.app.core.im.callback;

import me.core.app.im.activity.SuperofferwallActivity;
import me.core.app.im.superofferwall.OfferTipManager;

/**
 * Shows the recommend dialog if the wall is still in front and no other recommend dialog was
 * shown.
 */
public class RecommendCheckTask implements Runnable {
	private final SuperofferwallActivity mActivity;

	public RecommendCheckTask(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		if (mActivity.activityStatus == 0 && !mActivity.otherRecommendDialogShown) {
			mActivity.otherRecommendDialogShown = OfferTipManager.getInstance().showOfferTipByType(mActivity, 1, null);
		}
	}
}
