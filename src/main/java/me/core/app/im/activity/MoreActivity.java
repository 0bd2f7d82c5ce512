/*
 * Shows the "more" screen, whose content lives in a MoreLayout; the activity forwards its resume,
 * pause and destroy calls to that layout.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.core.app.im.layouts.MoreLayout;
import me.elrania.app.im.core.R;

public class MoreActivity extends DTActivity {
	private MoreLayout mRootView;

	public static void start(Activity context) {
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mRootView = new MoreLayout(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRootView.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		mRootView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause the layout only gets pauseAd; it has no general pause call.
		mRootView.pauseAd();
	}
}
