/*
 * Checks on entry whether TpClient reports itself loaded. If it does not, the activity records an
 * analytics event, logs the failure and builds a one-button tip dialog that ignores back presses
 * and outside touches. The dialog's button finishes this activity and is the only way to leave it.
 */
package me.core.app.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.dialog.CustomDialog;
import app.stats.GaTracker;

import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ShowSoLoadedFailedDialogActivity extends DTActivity {
	static final String LOG_TAG = "ShowSoLoadedFailedDialogActivity";
	private static final String screenTag = "ShowSoLoadedFailedDialogActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The check runs before super.onCreate; when TpClient is loaded no dialog is built and
		// only the screen is tracked.
		checkLoadSoResult(this);
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen(screenTag);
	}


	private void checkLoadSoResult(Context context) {
		if (!TpClient.isLoaded()) {
			GaTracker.getInstance().sendEvent("so_file_load_failed", "so_file_load_failed", null, 0l);
			TZLog.i(LOG_TAG, "so is load failed.");
			Dialog dialog = CustomDialog.createOneButtonDialog(context, getString(R.string.tip), getString(R.string.error_msg_load_so), null, getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// createOneButtonDialog has already shown or queued the dialog, so onCreate continues.
		}

	}

}
