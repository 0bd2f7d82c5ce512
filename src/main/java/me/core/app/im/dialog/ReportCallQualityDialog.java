/*
 * Collects a user's call-quality feedback, as free text plus an optional send-log toggle, and
 * turns it into a support email. On submit the dialog dismisses itself and runs SendReportTask.
 * The task shows a 20-second waiting dialog, reads the trimmed text, then passes subject, body and
 * log flag to ToolsForEmail. The subject and send method depend on which of pstnCall and freeCall
 * the caller set, checked in that order. When adjustSoftInput is set, the host activity's soft
 * input mode is switched to pan while the dialog shows and to resize after it is dismissed.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import apptype.UrlConstants;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.FreeCallConnectionInfo;
import me.core.app.im.call.PstnCallQualityReport;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ReportCallQualityDialog extends SuperDialog implements View.OnClickListener{

	public ImageView closeIcon;
	public LinearLayout sendLogLayout;
	public EditText reportEdit;
	public RadioButton sendLogCheckBox;
	public Button submitButton;
	/**
	 * Kept apart from the radio button because a RadioButton checks itself when tapped but is
	 * never unchecked by a tap. onClick flips this flag and pushes it back with setChecked, so the
	 * button and its row both act as a toggle.
	 */
	public boolean sendLogChecked;
	public Activity activity;
	public PstnCallQualityReport pstnCall;
	public FreeCallConnectionInfo freeCall;
	/**
	 * onCreate reads this, so it affects showing only if set before the dialog is first created;
	 * the dismiss listener reads it again when the dialog closes.
	 */
	public boolean adjustSoftInput = false;
	public ReportCallQualityDialog(Context context, int themeResId) {
		super(context, themeResId);
		// The context must be an Activity or this cast throws ClassCastException; that activity's
		// window is the one whose soft input mode changes.
		activity = (Activity)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_call_quality_dialog);
		closeIcon = (ImageView) findViewById(R.id.iv_close);
		sendLogLayout = (LinearLayout) findViewById(R.id.ll_send_log);
		submitButton = (Button) findViewById(R.id.btn_submit);
		reportEdit = (EditText) findViewById(R.id.et_user_report);
		sendLogCheckBox = (RadioButton) findViewById(R.id.rd_send_log);
		sendLogChecked = sendLogCheckBox.isChecked();
		closeIcon.setOnClickListener(this);
		sendLogLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		sendLogCheckBox.setOnClickListener(this);
		
		if(adjustSoftInput){
			TZLog.i("ReportCallQualityDialog",
					"before show dialog, change soft input mode to SOFT_INPUT_ADJUST_PAN|SOFT_INPUT_STATE_ALWAYS_HIDDEN.");
			activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		// Replaces any dismiss listener set on the dialog before onCreate.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(adjustSoftInput){
					TZLog.i("ReportCallQualityDialog",
						"after dismiss dialog, change soft input mode to SOFT_INPUT_ADJUST_RESIZE|SOFT_INPUT_STATE_ALWAYS_HIDDEN.");
					activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
	}
	
	public class SendReportTask extends AsyncTask<Void, Integer, Void>{
		public String[] recipients = new String[]{UrlConstants.SUPPORT_EMAIL};
		public String subject = "";
		public Activity activity = null;
		public String body = "";
		
		public SendReportTask(Activity activity){
			this.activity = activity;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// 20*1000 is 20000 ms, passed as the waiting dialog's duration.
			showPrepareWaitingDialog(R.string.report_call_quality_send_email_prepare, 20*1000);
		}

		@Override
		public Void doInBackground(Void... params) {
			if(params == null){
				return null;
			}
			
			// Read from the outer dialog's field when the task runs, after onClick has already
			// dismissed the dialog.
			body = reportEdit.getText().toString().trim();
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			sendReportEmail(result);
		}

		public void sendReportEmail(Void result){
			DTActivity umActivity = DTApplication.getInstance()
					.getCurrentActivity();
			// Without a current activity, the waiting dialog is not closed and no email is sent.
			if (umActivity == null) {
				return;
			}
			umActivity.dismissWaitingDialog();
			
			if(activity == null){
				return;
			}
			
			if (pstnCall != null) {
				subject = activity.getString(R.string.report_pstn_call_quality_subject, pstnCall.getPhoneNumber());
				
				ToolsForEmail.sendEmailForReportCallQuality(activity,
						recipients, subject, body, sendLogChecked, pstnCall);
			
			} else if(freeCall != null){
				subject = activity.getString(R.string.report_free_call_quality_subject, freeCall.getMyElraniaId());
				
				// Only the exact, case-sensitive call type "inbound" adds the "(Inbound)" suffix.
				if("inbound".equals(freeCall.getCallType())) {
					subject += "(Inbound)";
				} 
				
				ToolsForEmail.sendEmailForFreeCallReportCallQuality(activity,
						recipients, subject, body, sendLogChecked, freeCall);
			
			}else {
				// With neither call set, the subject is a generic subject followed by a space and
				// the user id, and no call object is passed.
				subject = activity.getString(R.string.report_call_quality_send_email_subject) + " " + DtAppInfo.getInstance().getUserId();

				ToolsForEmail.sendEmailForReportCallQuality(activity,
						recipients, subject, body, sendLogChecked, null);
			}
		}
	}
	
	public static void showPrepareWaitingDialog(int roMessage, int durTime) {
		showWaitingDialog(roMessage, durTime);
	}

	public static void showWaitingDialog(int roMessage, int durTime) {
        
        // Empty callback, so nothing extra happens when the waiting time runs out.
        DTActivity.TimeoutCallback waitingCallback = new DTActivity.TimeoutCallback() {
            
            @Override
            public void onTimeout() {

            }
        };
        
		DTActivity umActivity = DTApplication.getInstance()
				.getCurrentActivity();
		if (umActivity != null) {
			umActivity.showWaitingDialog(durTime, roMessage, waitingCallback);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_close){
			dismiss();
		} else if(id == R.id.rd_send_log||id == R.id.ll_send_log){
			sendLogChecked = !sendLogChecked;
			sendLogCheckBox.setChecked(sendLogChecked);
		} else if(id == R.id.btn_submit){
			// Dismissal comes first, so the dismiss listener restores the soft input mode before
			// the task starts.
			dismiss();
			
			new SendReportTask(activity).execute();
		}
	}

}
