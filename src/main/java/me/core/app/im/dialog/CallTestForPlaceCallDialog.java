/*
 * Offers choices before a call is placed, based on a dialog type from CallActionHelper and on
 * whether the dialed number's country matches the device's. The constructor compares the two
 * country codes to set sameCountry. onCreate shows a choice text with a help link when the type is
 * 1 or 2 and the countries differ; the right button is then labelled local dial-in or callback. In
 * every other case it shows the poor-network layout. The left button runs the continue action, the
 * right button retries through ensureCallPrivilege and placeCallByType, and close just dismisses.
 * All three first save the "don't show again" choice.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import me.core.app.im.activity.IntroducingLocalCallCallActivity;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class CallTestForPlaceCallDialog extends SuperDialog implements
		View.OnClickListener {

	public TextView chooseText;
	public ImageView closeButton;
	public LinearLayout showNextLayout;
	public RadioButton showNextCheck;
	public Button leftButton;
	public Button rightButton;
	public Activity activity;
	public int dialogType;
	public String callingCountryCode;
	public String myCountryCode;
	/**
	 * Stays false when callingPhoneNumber is null, because the constructor returns before
	 * comparing codes; onCreate then uses the poor-network layout even for types 1 and 2.
	 */
	public boolean sameCountry = false;
	/**
	 * Run by the left button after the dialog has been dismissed.
	 */
	public Runnable continueAction;
	public String callingPhoneNumber;

	public CallTestForPlaceCallDialog(Context context, int theme,
			Runnable runnable,String callingPhoneNumber) {
		super(context, theme);
		// The context passed in must be an Activity, or this cast throws.
		activity = (Activity) context;
		continueAction = runnable;
		this.callingPhoneNumber = callingPhoneNumber;
		if (callingPhoneNumber == null) {
			return;
		}
		// The system country code is turned into a string so it can be compared with the code
		// derived from the number. For example, "1" and "1" set sameCountry; a null derived code
		// leaves it false.
		myCountryCode = String.valueOf(DTSystemContext.getCountryCode());
		callingCountryCode = DtUtil.getCountryCodeByPhoneNumber(callingPhoneNumber);

		TZLog.i("CallTestForPlaceCallDialog", "callingPhoneNumber=" + callingPhoneNumber + "; callingCountryCode=" + callingCountryCode + "; myCountryCode=" + myCountryCode);
		if (callingCountryCode != null && callingCountryCode.equals(myCountryCode)) {
			sameCountry = true;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_test_for_place_call_dialog);

		closeButton = (ImageView) findViewById(R.id.btn_close);
		chooseText = (TextView) findViewById(R.id.text_choose);
		showNextLayout = (LinearLayout) findViewById(R.id.layout_show_next);
		showNextCheck = (RadioButton) findViewById(R.id.rb_show_next);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);

		dialogType = CallActionHelper.getCallTestDialogType();
		TZLog.i("CallTestForPlaceCallDialog", "onCreate...dialogType="
				+ dialogType + "; isSameCountryCode=" + sameCountry);
		// Type 1 offers local dial-in and type 2 offers callback, both only across countries. Any
		// other type, or the same country, gets the poor-network layout with the close icon and
		// the choice text hidden.
		if (dialogType == 1) {
			if (!sameCountry) {
				String str = activity
						.getString(R.string.call_test_for_place_call_choose_local_dial_in);
				chooseText.setText(str);
				// Replaces the plain text just set with a version in which the help text is
				// clickable.
				setHelpLink(dialogType, str);
				closeButton.setVisibility(View.VISIBLE);
				leftButton.setText(R.string.call_test_for_place_call_internet);
				rightButton.setText(R.string.call_test_for_place_call_local);
			} else {
				showPoorNetworkLayout();
			}
		} else if (dialogType == 2) {
			if (!sameCountry) {
				String str = activity
						.getString(R.string.call_test_for_place_call_choose_callback);
				chooseText.setText(str);
				setHelpLink(dialogType, str);
				closeButton.setVisibility(View.VISIBLE);
				leftButton.setText(R.string.call_test_for_place_call_internet);
				rightButton.setText(R.string.call_test_for_place_call_callback);
			} else {
				showPoorNetworkLayout();
			}
		} else {
			chooseText.setText(R.string.call_test_for_place_call_other);
			showPoorNetworkLayout();
		}

		closeButton.setOnClickListener(this);
		showNextLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	/**
	 * The help string is the format argument of chooseDialInStr. If createHighlightSpan returns
	 * null, the fallback wraps the help text in coloured, underlined HTML and makes the whole text
	 * view the click target; onClick then handles it as text_choose.
	 */
	public final void setHelpLink(int dialogType, String chooseDialInStr) {
		String helpStr = activity
				.getString(R.string.call_test_for_place_call_help_link);
		String tmpStr = String.format(chooseDialInStr, helpStr);
		SpannableString spanStr = PrivatePhoneHelper.createHighlightSpan(
				new PlaceCallHelpSpan(activity, dialogType), tmpStr, helpStr);

		if (spanStr == null) {
			TZLog.i("CallTestForPlaceCallDialog",
					"setLinkForHelp...spanStr == null");
			String linkFormat = "<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1$s</font>";
			String link = String.format(linkFormat, helpStr);
			chooseDialInStr = String.format(chooseDialInStr, link);
			chooseText.setText(Html.fromHtml(chooseDialInStr));
			chooseText.setOnClickListener(this);
			return;
		}

		chooseText.setText(spanStr);
		// A transparent highlight avoids a coloured box on tap. The LinkMovementMethod is what
		// routes taps to the ClickableSpan.
		chooseText.setHighlightColor(Color.TRANSPARENT);
		chooseText.setMovementMethod((LinkMovementMethod.getInstance()));
	}

	/**
	 * A ClickableSpan over the help text that forwards a tap to openLocalCallIntro with the type
	 * it was built with.
	 */
	public class PlaceCallHelpSpan extends ClickableSpan {
		public Activity activity;
		public int dialogType;

		public PlaceCallHelpSpan(Activity activity, int dialogType) {
			this.activity = activity;
			this.dialogType = dialogType;
		}

		@Override
		public void onClick(View widget) {
			openLocalCallIntro(CallTestForPlaceCallDialog.this, activity,
					dialogType);
		}
	}

	/**
	 * Static bridge that calls the instance openLocalCallIntro on the given dialog.
	 */
	public static void openLocalCallIntro(
			CallTestForPlaceCallDialog dialogForPlaceCall, Activity activity,
			int dialogType) {
		dialogForPlaceCall.openLocalCallIntro(activity, dialogType);
	}

	/**
	 * Logs a help event, saves the preference, dismisses the dialog, then starts the intro
	 * activity with the dialog type as the "callType" extra. The intent is built from the dialog's
	 * own activity field.
	 */
	public final void openLocalCallIntro(Activity activity, int dialogType) {
		GaTracker.getInstance().sendEvent("pstn_call",
				"pstn_call_event_bad_pretest_dialog_help", null, 0l);
		saveNotShowPreference();
		dismiss();
		Intent intent = new Intent(CallTestForPlaceCallDialog.this.activity,
				IntroducingLocalCallCallActivity.class);
		intent.putExtra("callType", dialogType);
		CallTestForPlaceCallDialog.this.activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_close) {
			GaTracker.getInstance().sendEvent("pstn_call",
					"pstn_call_event_bad_pretest_dialog_close", null, 0l);
			saveNotShowPreference();
			dismiss();
		} else if (id == R.id.text_choose) {
			openLocalCallIntro(activity, dialogType);
		} else if (id == R.id.layout_show_next) {
			// A row tap toggles the button by hand, because a lone RadioButton cannot be unchecked
			// by tapping it.
			if (showNextCheck.isChecked()) {
				showNextCheck.setChecked(false);
			} else {
				showNextCheck.setChecked(true);
			}
		} else if (id == R.id.btn_left) {
			GaTracker.getInstance().sendEvent(
					"pstn_call",
					"pstn_call_event_bad_pretest_dialog_continue", null, 0l);
			saveNotShowPreference();
			dismiss();
			// In the poor-network layout the left button is the call button, so it also continues
			// the call.
			continueAction.run();
		} else if (id == R.id.btn_right) {
			GaTracker.getInstance().sendEvent("pstn_call",
					"pstn_call_event_bad_pretest_dialog_cancel", null, 0l);
			saveNotShowPreference();
			dismiss();
			// In the poor-network layout the right button is cancel; retryCallTest then places
			// nothing, since placeCallByType only acts for types 1 and 2 across countries.
			retryCallTest();
		}
	}

	/**
	 * Passes call placement to ensureCallPrivilege as a callback that calls placeCallByType on
	 * this dialog.
	 */
	public final void retryCallTest() {
		CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
			@Override
			public void run() {
				placeCallForDialog(CallTestForPlaceCallDialog.this);
			}
		});
	}

	public static void placeCallForDialog(CallTestForPlaceCallDialog dialogForPlaceCall) {
		dialogForPlaceCall.placeCallByType();
	}

	/**
	 * Type 1 calls through local dial-in and type 2 through callback, each only when the countries
	 * differ; every other case places no call.
	 */
	public final void placeCallByType() {
		if (dialogType == 1) {
			if (!sameCountry) {
				CallActionHelper.callByLocalDialIn(callingPhoneNumber, null,null);
			}
		} else if (dialogType == 2) {
			if (!sameCountry) {
				CallActionHelper.callByCallback(callingPhoneNumber, null);
			}
		}
	}

	/**
	 * Acts only when the box is checked: it clears both the in-memory flag and the stored
	 * preference and logs an event. The null check covers calls made before onCreate has bound the
	 * view.
	 */
	public final void saveNotShowPreference() {
		CompoundButton showNextCheck = this.showNextCheck;
		if (showNextCheck != null && showNextCheck.isChecked()) {
			DtAppInfo.getInstance().setShowCallTestForPlaceCallDialog(false);
			SharedPreferencesUtil
					.SaveIsNeedShowCallTestForPlaceCallDialog(false);
			GaTracker.getInstance().sendEvent("pstn_call",
					"pstn_call_event_bad_pretest_dialog_not_show", null, 0l);
		}
	}
	
	/**
	 * Hides the close icon and the choice text and relabels the two buttons as call and cancel.
	 */
	public final void showPoorNetworkLayout() {
		
		closeButton.setVisibility(View.GONE);
		chooseText.setVisibility(View.GONE);
		leftButton.setText(R.string.call_test_poor_network_condition_btn_call);
		rightButton.setText(R.string.cancel);
		
	}
}
