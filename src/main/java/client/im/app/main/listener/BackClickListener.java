package client.im.app.main.listener;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen.
 */
public class BackClickListener implements View.OnClickListener {
	private final Activity mActivity;

	public BackClickListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
