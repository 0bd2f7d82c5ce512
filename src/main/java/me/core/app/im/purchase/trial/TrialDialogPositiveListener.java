package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;
import me.core.app.im.dialog.ConfirmDialog;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;

/** Continues the cancelled trial purchase. */
public class TrialDialogPositiveListener implements View.OnClickListener {
	private final ConfirmDialog dialog;
	private final PackagePurchaseFreeTrialActivity activity;

	public TrialDialogPositiveListener(ConfirmDialog dialog, PackagePurchaseFreeTrialActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.purchase();
		PackageNumberTracker.INSTANCE.trackFreeTrialProductCancelPayDialogClick(true);
	}
}
