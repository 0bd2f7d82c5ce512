package base.app.core.im.listener;

import android.text.Editable;
import android.text.TextWatcher;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * A complete two-digit month moves the input on to the year.
 */
public class EditCardMonthWatcher implements TextWatcher {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardMonthWatcher(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 2 && TelbeZoEditCardActivity.getMonthEdit(mActivity).hasFocus()) {
			mActivity.yearEdit.requestFocus();
		}
	}
}
