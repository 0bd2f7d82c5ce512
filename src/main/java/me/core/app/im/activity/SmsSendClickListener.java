/*
 * Runs on a click in the SMS dialog, whatever button index is passed. It uses the parsed number,
 * or the raw one when parsing gave null. It starts an SMS intent only if that number is non-empty.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;

import me.core.app.im.util.ToolsForSMS;

public class SmsSendClickListener implements DialogInterface.OnClickListener {

	public final SmsDialogClickListener dialogListener;

	public SmsSendClickListener(SmsDialogClickListener _dialogListener) {
		this.dialogListener = _dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String tempNumber = dialogListener.parsedNumber == null ? dialogListener.rawNumber : dialogListener.parsedNumber; 
		if (tempNumber != null && !tempNumber.isEmpty()) {
			ToolsForSMS.StartSmsIntent(dialogListener.activity, tempNumber);
		}
	}

	
}
