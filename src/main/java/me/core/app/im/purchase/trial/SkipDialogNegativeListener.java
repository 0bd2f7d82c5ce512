package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;
import me.core.app.im.dialog.ConfirmDialog;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;

/** Skips the trial and takes the free number. */
public class SkipDialogNegativeListener implements View.OnClickListener {
	private final ConfirmDialog dialog;
	private final PackagePurchaseFreeTrialActivity activity;

	public SkipDialogNegativeListener(ConfirmDialog dialog, PackagePurchaseFreeTrialActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.getFreeUsNumber();
		PackageNumberTracker.INSTANCE.trackFreeTrialSkipDialogClick(false);
	}
}
