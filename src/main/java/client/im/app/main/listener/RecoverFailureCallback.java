package client.im.app.main.listener;

import android.content.DialogInterface;

import me.core.app.im.activity.RecoverPasswordWithFacebook;

/**
 * Closes the recovery failure dialog.
 */
public class RecoverFailureCallback implements DialogInterface.OnClickListener {

	public RecoverFailureCallback(RecoverPasswordWithFacebook activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
