package base.app.core.im.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.MoreMyAccountActivity;

/**
 * Closes the tip that a phone or email must be bound before a password is set.
 */
public class MoreMyAccountBindTipListener implements DialogInterface.OnClickListener {
	public MoreMyAccountBindTipListener(MoreMyAccountActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
