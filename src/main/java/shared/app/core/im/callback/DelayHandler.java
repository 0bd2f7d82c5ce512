package shared.app.core.im.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import me.core.app.im.activity.SuperofferwallActivity;

/**
 * Hides the first-visit tips when their time is up.
 */
public class DelayHandler extends Handler {
	public static final int MSG_HIDE_FIRST_TIME_TIPS = 1;

	private final SuperofferwallActivity mActivity;

	public DelayHandler(SuperofferwallActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_HIDE_FIRST_TIME_TIPS && mActivity.firstTimeTipsLayout != null) {
			mActivity.firstTimeTipsLayout.setVisibility(View.GONE);
		}
	}
}
