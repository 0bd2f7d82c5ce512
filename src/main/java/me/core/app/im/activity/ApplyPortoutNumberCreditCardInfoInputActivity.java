/*
 * Collects credit card details for a port-out number purchase and passes them to the pay screen.
 * onCreate reads a PrivatePhoneItemOfMine from the intent and closes the screen if it or its
 * portoutPurchaseInfo is missing; setupViews then binds the views, installs formatting watchers
 * and focus listeners, and measures a scroll offset once layout is done. Submit runs
 * validateInput, which stops at the first bad field and shows an error dialog, then launches
 * ApplyPortoutNumberCreditCardPayActivity with request code 2. onActivityResult closes this screen
 * when that activity returns RESULT_OK, and reads the country picked under request code 1. The
 * handler shows the soft keyboard on message 0 and hides it on message 1.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import me.core.app.im.view.portouthead.PortoutStepLayout;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import me.core.app.im.util.CreditCardUtil;
import me.core.app.im.util.InputTextUtil;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import org.apache.commons.lang.StringUtils;

public class ApplyPortoutNumberCreditCardInfoInputActivity extends DTActivity implements View.OnClickListener {
	private final static String TAG = "ApplyPortoutNumberCreditCardInfoInputActivity";
	
	public LinearLayout backView;
	public TextView tipText;
	public EditText cardNumberEdit;
	public EditText cvvEdit;
	public EditText monthEdit;
	public EditText yearEdit;
	public EditText cardHolderNameEdit;
	public EditText postCodeEdit;
	public RelativeLayout countryLayout;
	public TextView countryText;
	public Button submitButton;
	public PortoutStepLayout stepLayout;
	public ScrollView scrollContainer;
	public DTActivity hostActivity;
	public PrivatePhoneItemOfMine phoneItem;
	/**
	 * Distance the scroll container moves when the card holder name or post code field gains
	 * focus; it stays 0 until the runnable posted in setupViews has measured it.
	 */
	public int scrollSpace;
	
	/**
	 * Message 0 shows the soft keyboard and 1 hides it; other values do nothing. Callers send
	 * these with a delay rather than calling CommonUtil at once.
	 */
	public Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CommonUtil.showSoftKeyboard(hostActivity);
				break;
			case 1:
				CommonUtil.hideSoftKeyboard(hostActivity);
				break;
			}
		}
		
	};

	/**
	 * The extra key must match the one onCreate reads, or the new screen finds no item and closes
	 * itself.
	 */
	public static void launch(Activity ac, PrivatePhoneItemOfMine item) {
		Intent i = new Intent(ac, ApplyPortoutNumberCreditCardInfoInputActivity.class);
		i.putExtra("PrivatePhoneItemOfMine", item);
		ac.startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TZLog.d(TAG, "Port Out onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

		// Request code 1 comes from openCountrySelector. The ISO code is stored as the country
		// TextView's tag so that submitCardInfo can forward it without a second lookup.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String country = data.getStringExtra("CountryName");
				String code = data.getStringExtra("CountryCode");
				String isoCountryCode = ToolsForCountryCode.GetIsoCodeForCountryName(country);
				TZLog.i(TAG, "Port Out onActivityResult countryName = " + country + " countryCode = " + code + " isoCode = " + isoCountryCode);
				countryText.setText(country);
				countryText.setTag(isoCountryCode);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.step_two_rl_country) {
			TZLog.i(TAG, "Port Out onClick, select country");
			openCountrySelector();
		} else if (id == R.id.step_two_btn_submit) {
			TZLog.i(TAG, "Port Out onClick, submit");
			EventTracker.getInstance().sendEvent("PortOut", "StepCreditCardInput", "Submit");
			submitCardInfo();
		} else if (id == R.id.step_two_view_back) {
			TZLog.i(TAG, "Port Out onClick, back");
			EventTracker.getInstance().sendEvent("PortOut", "StepCreditCardInput", "Back");
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portout_step_one_credit_card_input);
		hostActivity = this;
		EventTracker.getInstance().trackScreen(TAG);
		
		Intent intent = getIntent();
		if (intent != null) {
			phoneItem = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
		}

		// setupViews reads phoneItem's currency and amount, so returning here keeps it from
		// running without an item.
		if (phoneItem == null || StringUtils.isEmpty(phoneItem.portoutPurchaseInfo)) {
			finish();
			return;
		}

		TZLog.i(TAG, "Port Out Step One - Credit Card Input, portoutPurchaseInfo: " + phoneItem.portoutPurchaseInfo + " phone number: " + phoneItem.phoneNumber);

		setupViews();
	}

	/**
	 * Inserts a space after each full group of four characters; the offset number*(i+1)+i skips
	 * the i spaces already added. For "12345678", index is 2: a space goes in at 4 ("1234 5678"),
	 * then at 9, leaving a trailing space that callers trim. For "12345", the result is "1234 5".
	 * Callers strip existing spaces first, because spaces in the input would be counted as digits.
	 */
	public final String groupCardNumber(String content) {
		int number = 4;
		int length = content.length();
		StringBuilder sb = new StringBuilder(content);
		int index = length / number;
		for (int i = 0; i < index; i++) {
			sb.insert(number * (i + 1) + i, " ");
		}
		return sb.toString();
	}

	public final void setupViews() {
		// Hides the keyboard 10 ms later, even though the card number field is given focus below.
		handler.sendEmptyMessageDelayed(1, 10);
		backView = (LinearLayout) findViewById(R.id.step_two_view_back);
		tipText = (TextView) findViewById(R.id.step_two_tv_tip);
		cardNumberEdit = (EditText) findViewById(R.id.step_two_edt_card_number);
		cvvEdit = (EditText) findViewById(R.id.step_two_edt_cvv);
		monthEdit = (EditText) findViewById(R.id.step_two_edt_mm);
		yearEdit = (EditText) findViewById(R.id.step_two_edt_yy);
		cardHolderNameEdit = (EditText) findViewById(R.id.step_two_edt_card_holder_name);
		postCodeEdit = (EditText) findViewById(R.id.step_two_edt_post_code);
		countryLayout = (RelativeLayout) findViewById(R.id.step_two_rl_country);
		countryText = (TextView) findViewById(R.id.step_two_tv_country);
		submitButton = (Button) findViewById(R.id.step_two_btn_submit);
		stepLayout = (PortoutStepLayout) findViewById(R.id.view_step);
		scrollContainer = (ScrollView) findViewById(R.id.sv_container);
		String appName = getString(R.string.app_name);
		// The price is the currency symbol followed by the amount; InputTextUtil highlights that
		// substring inside the formatted tip.
		String price = CommonUtil.getCurrencySymbol(phoneItem.currency) + phoneItem.amount;
		SpannableString string = InputTextUtil.getHighlightText(ApplyPortoutNumberCreditCardInfoInputActivity.this, price, String.format(getString(R.string.portout_credit_card_pay_tip_part_one), price, appName));
		tipText.setText(string);
		cardNumberEdit.requestFocus();
		cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The text watcher skips deletions, so text edited that way is regrouped here when
				// focus leaves the field.
				if (!hasFocus) {
					String content = cardNumberEdit.getText().toString().replace(" ", "");
					cardNumberEdit.setText(groupCardNumber(content).trim());
				}
			}
		});
		cardNumberEdit.addTextChangedListener(new TextWatcher() {
			// Set in beforeTextChanged when an edit inserts nothing (after == 0), so a pure
			// deletion is not regrouped at once and the cursor is not forced to the end.
			private boolean ignoreChange = false;

			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (!ignoreChange) {
						String content = s.toString().replace(" ", "");
						String text = groupCardNumber(content).trim();
						// The watcher is detached around setText so that the change does not
						// re-enter afterTextChanged. The cursor is then placed at the end of the
						// regrouped text.
						cardNumberEdit.removeTextChangedListener(this);
						cardNumberEdit.setText(text);
						cardNumberEdit.setSelection(text.length());
						cardNumberEdit.addTextChangedListener(this);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
				ignoreChange = after == 0;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
		monthEdit.addTextChangedListener(new TextWatcher() {

			// Normalizes the month as it is typed, parsing the trimmed text as an integer. A
			// single digit from 2 to 9 cannot start a two-digit month, so it is zero-padded ("5"
			// becomes "05") and counts as complete; "0" or "1" waits for a second digit. With two
			// or more digits, "00" is cut back to "0", anything above 12 (such as "13") is reset
			// to "1", and 1 to 12 is complete. Each setText runs this watcher again; for example,
			// "05" then passes through the second branch as valid.
			public void afterTextChanged(Editable s) {
				String month = s.toString().trim();
				if (StringUtils.isEmpty(month)) {
					return;
				}
				boolean isValid = false;
				if (month.length() == 1) {
                        int m = Integer.valueOf(month);
                        if (m >= 2 && m <= 9) {
                        	isValid = true;
                        	month = "0" + month;
                        	monthEdit.setText(month);
                        }
				} else {
                        int m = Integer.valueOf(month);
                        if (m == 0) {
                        	isValid = false;
                        	month = "0";
                        	monthEdit.setText(month);
                        } else if (m > 12) {
                        	isValid = false;
                        	month = "1";
                        	monthEdit.setText(month);
                        } else {
                    		isValid = true;
                        }
				}

				// A complete month moves focus to the year field. Otherwise the cursor goes to the
				// end so the user can keep typing.
				if (isValid) {
					yearEdit.requestFocus();
				} else {
					monthEdit.setSelection(monthEdit.length());
				}
				
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
		// Both lower fields share the scroll behaviour so they are not hidden when they gain
		// focus.
		cardHolderNameEdit.setOnFocusChangeListener(new ScrollOnFocusListener());
		postCodeEdit.setOnFocusChangeListener(new ScrollOnFocusListener());
		countryLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		
		/*
		 * handle scroll issue.
		 * Can not get locationUtils after onCreate since the view do not 
		 * display on screen. so use post mehtod
		 */
		cardHolderNameEdit.post(new Runnable() {

			@Override
			public void run() {
				// get status bar height
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				// get top bar height
				int viewStepTop = stepLayout.getBottom();
				// get location
				int[] locationCardHolderName = new int[2];
				cardHolderNameEdit.getLocationOnScreen(locationCardHolderName);
				// Example: a status bar top of 60, a step layout bottom of 200 and a name field at
				// screen y 900 give a scrollSpace of 640.
				scrollSpace = locationCardHolderName[1] - viewStepTop - statusBarHeight;
				TZLog.d(TAG, "Port Out card holder name scroll " + " statusBarHeight: " + statusBarHeight
						+ " viewStepBottom: " + viewStepTop + " locationCardHolderName[1]: " + locationCardHolderName[1]
						+ " scrollSpace: " + scrollSpace);
			}
		});
	}

	/**
	 * Checks the fields in a fixed order: card number, CVV, expiry, holder name, post code,
	 * country, then the post code against the country. The first failure shows a dialog and
	 * returns false. Only the card number failures and the final pass are recorded with
	 * EventTracker.
	 */
	public final boolean validateInput() {
		
		/* Field - CardNumber */
		if (cardNumberEdit.getText().length() == 0) {
			EventTracker.getInstance().recordEvent("PortOut", "StepCreditCardInput", "CardNumberEmpty");
			showEmptyFieldError(cardNumberEdit, R.string.pay_creditcard_card_number);
			return false;
		}
		
		// Check card number valid
		String cardNumber = cardNumberEdit.getText().toString().replaceAll(" ", "");
		boolean isValidCardNumber = CreditCardUtil.isValidCardNumber(cardNumber);
		TZLog.i(TAG, "Port Out checkValidInput, isValidCardNumber:" + isValidCardNumber);
		if (isValidCardNumber == false) {
			EventTracker.getInstance().recordEvent("PortOut", "StepCreditCardInput", "CardNumberInvalid");
			showInvalidFieldError(cardNumberEdit, R.string.inte_topup_invalid_card_number_tip);
			return false;
		}

		/* Field - CVV */
		if (cvvEdit.getText().length() == 0) {
			showEmptyFieldError(cvvEdit, R.string.pay_creditcard_cvv);
			return false;
		}
		
		// An American Express card needs exactly four CVV digits; every other card needs exactly
		// three.
		if (CreditCardUtil.isAmericanExpress(cardNumber)) {
			if (cvvEdit.getText().length() != 4) {
				showInvalidFieldError(cvvEdit, R.string.credit_card_express_cvv_four_digits);
				return false;
			}
		} else if (cvvEdit.getText().length() != 3) {
			showInvalidFieldError(cvvEdit, R.string.credit_card_other_cvv_three_digits);
			return false;
		}

		/* Field - ExpireDate */
		if (monthEdit.getText().length() == 0) {
			showEmptyFieldError(monthEdit, R.string.pay_creditcard_valid_thru);
			return false;
		}
		
		if (yearEdit.getText().length() == 0) {
			showEmptyFieldError(yearEdit, R.string.pay_creditcard_valid_thru);
			return false;
		}

		// Check expire date valid
		String expireMonth = monthEdit.getText().toString().trim();
		String expireYear  = yearEdit.getText().toString().trim();
		// This dialog, unlike those from showErrorDialog, does not move focus back to a field when
		// it closes.
		if (!InputTextUtil.isValidExpireDate(expireMonth, expireYear)) {
			// Invalid expire date
			String message = getString(R.string.pay_creditcard_month_invalid);
			DialogUtil.showDialog(this, getResources().getString(R.string.error), message, null, getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return false;
		}

		/* Field - CardHolderName */
		if (InputTextUtil.isBlank(cardHolderNameEdit.getText().toString())) {
			showEmptyFieldError(cardHolderNameEdit, R.string.pay_creditcard_cardholder_name);
			return false;
		}

		/* Field - Zipcode */
		if (InputTextUtil.isBlank(postCodeEdit.getText().toString())) {
			showEmptyFieldError(postCodeEdit, R.string.pay_creditcard_post_code);
			return false;
		}
		
		/* Field - Country */
		if (countryText.getText().length() == 0) {
			// No field is passed because the country comes from a picker, so closing the dialog
			// refocuses nothing.
			showEmptyFieldError(null, R.string.pay_creditcard_country);
			return false;
		}

		/* Validate zipcode via country */
		if (validatePostCode() == false) {
			return false;
		}
		
		EventTracker.getInstance().recordEvent("PortOut", "StepCreditCardInput", "Pass");
		return true;
	}

	/**
	 * Only US or China post codes are checked.
	 */
	public final boolean validatePostCode() {
		// Looks up the ISO code from the displayed name instead of using the tag. An unknown name,
		// or any country other than CN or US, passes without a format check.
		String countryNameString = countryText.getText().toString();
		String countryIsoCode = ToolsForCountryCode.GetIsoCodeForCountryName(countryNameString);
		if (countryIsoCode == null || countryIsoCode.length() == 0) {
			return true;
		}
		if ((!countryIsoCode.equalsIgnoreCase("CN")) 
			&& (!countryIsoCode.equalsIgnoreCase("US"))) {
			return true;
		}
		if (InputTextUtil.isBlank(postCodeEdit.getText().toString()) == false
				&& InputTextUtil.isInvalidPostCode(postCodeEdit.getText().toString())) {
			showPostCodeError();
			return false;
		}
		return true;
	}

	public final void showPostCodeError() {
		String message = getString(R.string.pay_postcode_message);
		DialogUtil.showDialog(this, getResources().getString(R.string.error), message, null, getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public final void openCountrySelector() {
		String country = countryText.getText().toString();
		// Request code 1 is the value onActivityResult matches to read the chosen country back.
		SelectCountryActivity.start(this, country, 1, true);
	}

	public final void submitCardInfo() {
		// set error tip when input is error
		if (!validateInput()) {
			return;
		}
		TZLog.i(TAG, "Port Out credit card info submit");
		
		// Hides the keyboard before the pay screen opens.
		handler.sendEmptyMessageDelayed(1, 10);
		
		// The tag is set only by onActivityResult, so the ISO code is null if no country was
		// picked on this screen.
		String isoCountryCode = null;
		if (countryText.getTag() != null) {
			isoCountryCode = (String) countryText.getTag();
		}
		// Request code 2 lets onActivityResult close this screen once payment succeeds.
		ApplyPortoutNumberCreditCardPayActivity.launch(
				this,
				2,
				phoneItem.currency,
				phoneItem.amount,
				cardNumberEdit.getText().toString(), /* cardnumber */
				cvvEdit.getText().toString(),        /* cvv */
				monthEdit.getText().toString(),      /* expiremonth */
				yearEdit.getText().toString(),       /* expireyear */
				cardHolderNameEdit.getText().toString(), /* name */
				postCodeEdit.getText().toString(),   /* zipcode */
				countryText.getText().toString(),    /* country */
				isoCountryCode,                      /* iso country code */
				this.phoneItem
				);
	}

	public final void showEmptyFieldError(EditText focusView, int resId) {
		String fieldString = getString(resId);
		// Drops the last character of the field label before inserting it into the "can't be
		// empty" message, so the label needs at least one character.
		fieldString = fieldString.substring(0, fieldString.length() - 1);
		String message = getString(R.string.pay_credit_field_cant_empty, fieldString);
		showErrorDialog(focusView, message);
	}

	public final void showInvalidFieldError(EditText focusView, int resId) {
		String message = getString(resId);
		showErrorDialog(focusView, message);
	}

	/**
	 * On close, the dialog gives focus back to the field, puts the cursor at the end, and sends
	 * message 0 to show the keyboard 400 ms later. If focusView is null, it only dismisses.
	 */
	public final void showErrorDialog(final EditText focusView, String message) {
		DialogUtil.showDialog(this, 
			getResources().getString(R.string.error), 
			message, 
			null, 
			getResources().getString(R.string.close), 
			new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (focusView != null) {
						focusView.requestFocus();
						focusView.setSelection(focusView.length());
						handler.sendEmptyMessageDelayed(0, 400);
					}
				}
		});
	}
	
	/**
	 * On gaining focus, posts a smooth scroll to the scrollSpace measured in setupViews; posting
	 * means the scroll runs after the current focus change has been handled.
	 */
	public class ScrollOnFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				TZLog.i(TAG, "Port Out has focus true");
				scrollContainer.post(new Runnable() {
					public void run() {
						scrollContainer.smoothScrollTo(0, scrollSpace);
					}

				});
			}
		}
	}

}
