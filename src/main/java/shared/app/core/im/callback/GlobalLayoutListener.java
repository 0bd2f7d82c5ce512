package shared.app.core.im.callback;

import android.view.View;
import android.view.ViewTreeObserver;

import me.core.app.im.activity.SuperofferwallActivity;

/**
 * On the first visit, once the offer list shows rows, the first-time tips appear for five
 * seconds. The listener removes itself after the first filled layout.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final SuperofferwallActivity mActivity;

	public GlobalLayoutListener(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onGlobalLayout() {
		if (mActivity.offerListView.getChildCount() == 0) {
			return;
		}
		mActivity.offerListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if (mActivity.sessionCount == 0 && mActivity.firstTimeTipsLayout != null) {
			mActivity.firstTimeTipsLayout.setVisibility(View.VISIBLE);
			mActivity.delayHandler.sendEmptyMessageDelayed(DelayHandler.MSG_HIDE_FIRST_TIME_TIPS, 5000);
		}
	}
}
