package me.core.app.im.purchase.trial;

import android.app.Activity;
import android.view.View;

import apptype.UrlConstants;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;

public class FairUseClickListener implements View.OnClickListener {
	private final Activity activity;

	public FairUseClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DTEventWebViewActivity.start(activity, UrlConstants.FAIR_USE_URL);
	}
}
