package shared.app.core.im.callback;

import android.os.SystemClock;
import android.view.View;

import me.core.app.im.activity.SuperofferwallActivity;

/**
 * Five taps on the title bar within two seconds show each offer's provider type.
 */
public class TitleBarClickListener implements View.OnClickListener {
	private final SuperofferwallActivity mActivity;

	public TitleBarClickListener(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		long[] hits = mActivity.clickTimestamps;
		System.arraycopy(hits, 1, hits, 0, hits.length - 1);
		hits[hits.length - 1] = SystemClock.uptimeMillis();
		if (hits[0] > 0 && hits[hits.length - 1] - hits[0] < 2000 && mActivity.offerAdapter != null) {
			mActivity.offerAdapter.setShowProviderType(true);
			mActivity.offerAdapter.notifyDataSetChanged();
		}
	}
}
