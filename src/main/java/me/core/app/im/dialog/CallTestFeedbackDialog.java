/*
 * Rates a call test on a four-level scale and reports the rating. Tapping a row stores an index
 * from 0 to 3 in m_position, checks the matching radio button and enables the submit button.
 * Submit dismisses the dialog and sends a "call_test" analytics event named after the rating. For
 * poor or bad ratings it also opens a follow-up feedback dialog with the call report, and it
 * finishes the host activity. Back presses and outside touches are disabled, so the close icon and
 * submit are the only ways to leave.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import me.core.app.im.call.PstnCallQualityReport;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class CallTestFeedbackDialog extends SuperDialog implements View.OnClickListener {

	public ImageView m_closeImage;
	/**
	 * -1 means no rating has been picked yet; onCreate checks for it to start with submit disabled
	 * and faded.
	 */
	public int m_position = -1;
	public LinearLayout m_excellentLayout;
	public LinearLayout m_goodLayout;
	public LinearLayout m_poorLayout;
	public LinearLayout m_badLayout;
	public RadioButton m_excellentRadio;
	public RadioButton m_goodRadio;
	public RadioButton m_poorRadio;
	public RadioButton m_badRadio;
	public Button m_btnSubmit;
	public Activity m_context;
	public PstnCallQualityReport m_callRecord;

	public CallTestFeedbackDialog(Activity context, PstnCallQualityReport callRecord) {
		super(context, R.style.dialog_new);
		m_context = context;
		m_callRecord = callRecord;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	/**
	 * Unchecks all four buttons so that selectPosition leaves at most one of them checked.
	 */
	private void resetRadioButton() {
		m_excellentRadio.setChecked(false);
		m_goodRadio.setChecked(false);
		m_poorRadio.setChecked(false);
		m_badRadio.setChecked(false);
	}
	
	/**
	 * Index 0 is excellent, 1 good, 2 poor and 3 bad; any other value leaves all four unchecked.
	 * For example, 2 checks only the poor button, enables submit and restores full opacity.
	 */
	private void selectPosition(int m_position) {
		resetRadioButton();
		switch (m_position) {
		case 0:
			m_excellentRadio.setChecked(true);
			break;
		case 1:
			m_goodRadio.setChecked(true);
			break;
		case 2:
			m_poorRadio.setChecked(true);
			break;
		case 3:
			m_badRadio.setChecked(true);
			break;
		default:
			break;
		}
		
		if (m_position >= 0) {
			m_btnSubmit.setEnabled(true);
			// Alpha 255 undoes the faded alpha of 100 set in onCreate.
			m_btnSubmit.getBackground().setAlpha(255);
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_test_feedback_dialog);
		
		m_closeImage = (ImageView) findViewById(R.id.iv_close);
		m_excellentLayout = (LinearLayout) findViewById(R.id.ll_excellent);
		m_goodLayout = (LinearLayout) findViewById(R.id.ll_good);
		m_poorLayout = (LinearLayout) findViewById(R.id.ll_poor);
		m_badLayout = (LinearLayout) findViewById(R.id.ll_bad);
		m_excellentRadio = (RadioButton) findViewById(R.id.rb_excellent);
		m_goodRadio = (RadioButton) findViewById(R.id.rb_good);
		m_poorRadio = (RadioButton) findViewById(R.id.rb_poor);
		m_badRadio = (RadioButton) findViewById(R.id.rb_bad);
		// The radio buttons ignore taps; taps land on the surrounding rows, which onClick maps to
		// indices.
		m_excellentRadio.setClickable(false);
		m_goodRadio.setClickable(false);
		m_poorRadio.setClickable(false);
		m_badRadio.setClickable(false);
		
		m_btnSubmit = (Button) findViewById(R.id.btn_submit);
		resetRadioButton();
		
		// Submit stays disabled at alpha 100 until a row is tapped.
		if (m_position == -1) {
			m_btnSubmit.setEnabled(false);
			m_btnSubmit.getBackground().setAlpha(100);
		}
		
		m_closeImage.setOnClickListener(this);
		m_btnSubmit.setOnClickListener(this);
		m_excellentLayout.setOnClickListener(this);
		m_goodLayout.setOnClickListener(this);
		m_poorLayout.setOnClickListener(this);
		m_badLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close) {
			this.dismiss();
		} else if (id == R.id.ll_excellent) {
			m_position = 0;
			selectPosition(m_position);
		} else if (id == R.id.ll_good) {
			m_position = 1;
			selectPosition(m_position);
		} else if (id == R.id.ll_poor) {
			m_position = 2;
			selectPosition(m_position);
		} else if (id == R.id.ll_bad) {
			m_position = 3;
			selectPosition(m_position);
		} else if (id == R.id.btn_submit) {
			this.dismiss();
			// "call_quality_good" is kept when m_position matches none of the cases.
			String type = "call_quality_good";
			switch (m_position) {
			case 0:
				type = "call_quality_excelent";
				break;
			case 1:
				type = "call_quality_good";
				break;
			case 2:
				type = "call_quality_poor";
				break;
			case 3:
				type = "call_quality_bad";
				break;
			default:
				break;
			}
			GaTracker.getInstance().sendEvent("call_test", type,null,0l);
			
			// Ratings 2 and 3 open the follow-up feedback dialog with the call report; ratings 0
			// and 1 skip it.
			if (m_position >= 2) {
				TZLog.d("CallTestFeedbackDialog", "onClick...m_position=" + m_position);
				DialogUtil.ShowSubmitFeedbackDialogForCallTest(m_callRecord);
			}
			// The host activity closes after every submit, but the close icon only dismisses the
			// dialog.
			m_context.finish();
		}
	}



}
