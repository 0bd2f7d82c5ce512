package base.app.core.im.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * Closes the post code error and returns to the post code field.
 */
public class EditCardPostCodeDialogListener implements DialogInterface.OnClickListener {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardPostCodeDialogListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		mActivity.postCodeEdit.requestFocus();
	}
}
