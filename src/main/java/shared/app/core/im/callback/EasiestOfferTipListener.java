package shared.app.core.im.callback;

import android.content.DialogInterface;

import me.core.app.im.activity.SuperofferwallActivity;
import shared.app.core.im.util.RecommendState;
import app.analytics.core.base.tracker.EventTracker;

/**
 * The easiest offers are at the top: the tip is marked shown and the list goes back there.
 */
public class EasiestOfferTipListener implements DialogInterface.OnClickListener {
	private final SuperofferwallActivity mActivity;
	private final int mPosition;

	public EasiestOfferTipListener(SuperofferwallActivity activity, int position) {
		mActivity = activity;
		mPosition = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		RecommendState.setEasiestOfferTipShown();
		EventTracker.getInstance().logEvent("super_offerwall", "remind_click_go", String.valueOf(mPosition), 0);
		mActivity.offerListView.setSelection(0);
	}
}
