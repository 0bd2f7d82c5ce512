package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.dialog.ConfirmDialog;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;

public class TrialDialogNegativeListener implements View.OnClickListener {
	private final ConfirmDialog dialog;

	public TrialDialogNegativeListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		PackageNumberTracker.INSTANCE.trackFreeTrialProductCancelPayDialogClick(false);
	}
}
