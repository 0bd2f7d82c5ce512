package shared.app.core.im.callback;

import me.core.app.im.activity.SuperofferwallActivity;

/**
 * Answer of MissingCreditsChecker: when the last offer's credits are missing, the dialog for it
 * is shown.
 */
public class MissingCreditsCheckCallback {
	private final SuperofferwallActivity mActivity;

	public MissingCreditsCheckCallback(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	public void onResult(boolean creditsMissing) {
		if (creditsMissing) {
			mActivity.showMyBalanceDialog();
		}
	}
}
