/*
 * Opens the SMS dialog for one phone row of MessageComposeInfoActivity. It keeps the activity and
 * both forms of the number, so the SmsSendClickListener it creates can pick one when the dialog is
 * clicked.
 */
package me.core.app.im.activity;

import android.view.View;

import me.core.app.im.util.DialogUtil;

public class SmsDialogClickListener implements View.OnClickListener {

	
	public final MessageComposeInfoActivity activity;
	public final String parsedNumber;
	public final String rawNumber;
	
	public SmsDialogClickListener(MessageComposeInfoActivity _activity, String _parsedNumber, String _rawNumber) {
		this.activity = _activity;
		this.parsedNumber = _parsedNumber;
		this.rawNumber = _rawNumber;
	}
	
	
	@Override
	public void onClick(View v) {
		DialogUtil.ShowDialogForSMS(this.activity, new SmsSendClickListener(this));
	}

}
