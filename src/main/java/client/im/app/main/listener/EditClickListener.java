package client.im.app.main.listener;

import android.view.View;

import me.core.app.im.activity.TestAdConfigJsonActivity;

/**
 * Reads the config again and shows it.
 */
public class EditClickListener implements View.OnClickListener {
	private final TestAdConfigJsonActivity mActivity;

	public EditClickListener(TestAdConfigJsonActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.renderConfig();
	}
}
