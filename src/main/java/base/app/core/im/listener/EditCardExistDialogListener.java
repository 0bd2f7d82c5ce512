package base.app.core.im.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * Closes the card-exists dialog and returns to the card number.
 */
public class EditCardExistDialogListener implements DialogInterface.OnClickListener {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardExistDialogListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TelbeZoEditCardActivity.getCardNumberEdit(mActivity).requestFocus();
	}
}
