package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;

public class SkipClickListener implements View.OnClickListener {
	private final PackagePurchaseFreeTrialActivity activity;

	public SkipClickListener(PackagePurchaseFreeTrialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PackagePurchaseFreeTrialActivity.accessShowSkipDialog(activity);
	}
}
