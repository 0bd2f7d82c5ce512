package base.app.core.im.listener;

import android.view.View;
import android.widget.EditText;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * When the card number loses focus it is shown in blocks of four and checked against the
 * stored cards.
 */
public class EditCardNumberFocusListener implements View.OnFocusChangeListener {
	private final TelbeZoEditCardActivity mActivity;

	public EditCardNumberFocusListener(TelbeZoEditCardActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			return;
		}
		EditText edit = TelbeZoEditCardActivity.getCardNumberEdit(mActivity);
		String digits = edit.getText().toString().replaceAll("[^\\d]", "");
		edit.setText(TelbeZoEditCardActivity.applyCardNumberFormat(mActivity, digits).trim());
		TelbeZoEditCardActivity.checkCardDuplicate(mActivity);
	}
}
