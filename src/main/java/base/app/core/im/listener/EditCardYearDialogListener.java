package base.app.core.im.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * Closes the invalid year error and returns to the year field.
 */
public class EditCardYearDialogListener implements DialogInterface.OnClickListener {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardYearDialogListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		mActivity.yearEdit.requestFocus();
	}
}
