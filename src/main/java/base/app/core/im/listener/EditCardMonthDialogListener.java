package base.app.core.im.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * Closes the invalid month error and returns to the month field.
 */
public class EditCardMonthDialogListener implements DialogInterface.OnClickListener {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardMonthDialogListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TelbeZoEditCardActivity.getMonthEdit(mActivity).requestFocus();
	}
}
