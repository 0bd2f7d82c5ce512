package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;
import me.core.app.im.dialog.ConfirmDialog;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;

/** Stays on the trial: buys the quarterly plan. */
public class SkipDialogPositiveListener implements View.OnClickListener {
	private final ConfirmDialog dialog;
	private final PackagePurchaseFreeTrialActivity activity;

	public SkipDialogPositiveListener(ConfirmDialog dialog, PackagePurchaseFreeTrialActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.purchaseQuarterlyProduct();
		PackageNumberTracker.INSTANCE.trackFreeTrialSkipDialogClick(true);
	}
}
