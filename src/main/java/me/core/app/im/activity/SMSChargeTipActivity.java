/*
 * Shows the SMS messaging charge note, plus an MMS rate note when the intent carries a positive
 * MMS rate. The rates come from intent extras, and the MMS rate chooses between two layouts; the
 * back bar closes the screen.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import me.elrania.app.im.core.R;

public class SMSChargeTipActivity extends DTActivity {
	private static final String screenTag = "SMSChargeTipActivity";

	private Activity mActivity;
	private LinearLayout mTopBack;
	private TextView mChargeInfo2;

	private float smsRate;
	private float mmsRate;
	public static final String SMS_RATE = "SMSRate";
	public static final String MMS_RATE = "MMSRate";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// When the extras are missing, defaults are 0.5 for SMS and 0.0 for MMS; with no
			// intent at all, both fields stay 0.
			smsRate = intent.getFloatExtra(SMS_RATE, (float) 0.5);
			mmsRate = intent.getFloatExtra(MMS_RATE, (float) 0.0);
		}

		// An MMS rate of zero or below picks the SMS-only layout; a positive rate picks the
		// combined layout.
		if (mmsRate <= 0) {
			setContentView(R.layout.activity_sms_charge_tip);
		} else {
			setContentView(R.layout.activity_sms_mms_charge_tip);
		}

		GaTracker.getInstance().trackScreen(screenTag);

		mActivity = this;

		mTopBack = (LinearLayout) findViewById(R.id.charge_tip_back);
		mTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		mChargeInfo2 = (TextView) findViewById(R.id.charge_info_note2);
		mChargeInfo2.setText(mActivity.getResources().getString(R.string.sms_call_charge_info_note_2, smsRate));
		
		// mms_rate_note is looked up only when the combined layout was chosen. The text is filled
		// with the rate, the credits label and twice the rate, so a rate of 0.3 fills in 0.3 and
		// 0.6.
		if (mmsRate > 0) {
			TextView mmsRateView = (TextView) findViewById(R.id.mms_rate_note);
			mmsRateView.setText(this.getString(R.string.The_service_of_sending_voice_piture_video, mmsRate, this.getString(R.string.credits), mmsRate * 2.0f));
		}
	}
}
