package base.app.core.im.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * Closes a field error and returns to that field; without a field (the country) the country
 * picker opens.
 */
public class EditCardErrorDialogListener implements DialogInterface.OnClickListener {
	private final TelbeZoEditCardActivity mActivity;
	private final EditText mEditText;

	public EditCardErrorDialogListener(TelbeZoEditCardActivity activity, EditText editText) {
		mActivity = activity;
		mEditText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mEditText != null) {
			mEditText.requestFocus();
		} else {
			TelbeZoEditCardActivity.getCountryLayout(mActivity).performClick();
		}
	}
}
