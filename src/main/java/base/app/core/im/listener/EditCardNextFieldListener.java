package base.app.core.im.listener;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import me.core.app.im.activity.TelbeZoEditCardActivity;

/**
 * The keyboard action moves on to the next field; the last field keeps the default action.
 */
public class EditCardNextFieldListener implements TextView.OnEditorActionListener {
	private final EditText mNext;

	public EditCardNextFieldListener(TelbeZoEditCardActivity activity, EditText current, EditText next) {
		mNext = next;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (mNext == null) {
			return false;
		}
		mNext.requestFocus();
		return true;
	}
}
