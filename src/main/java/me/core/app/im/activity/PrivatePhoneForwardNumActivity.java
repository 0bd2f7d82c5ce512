/*
 * Lets the user pick a country and type a forwarding phone number on an on-screen keypad, then
 * checks the number and returns it to the calling activity as a result. onCreate fills in the
 * country and number, either from DtAppInfo the first time or from the intent extras after that.
 * Country code 1 switches input to a separate area-code field. Keypad clicks go through
 * addText/delText, and two text watchers enable OK only for accepted input. OK runs clickOkButton,
 * then saveForwardingSetting, queryPhoneCallRateAsync and showCallPhoneNumberRateDialog, ending in
 * updateForwardingSetting, with the shared countryCode field deciding which edit field is active.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import app.activation.ActivationUtil;
import app.stats.GaTracker;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.call.RateManager.RateCallback;
import me.core.app.im.dialog.KeypadWarningDuplicateCountryCodeDialog;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.BindPhoneWarningDialogs;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.NoSoftInputEditText;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Handles clicks for the back, country, OK and keypad views itself through onClick.
 */
public class PrivatePhoneForwardNumActivity extends DTActivity implements OnClickListener{

	private final static String tag = "PrivatePhoneForwardNumActivity";
	private Activity activity;
	/**
	 * Indexed by digit, so index 0 is the zero key and index 10 is delete; all eleven get this
	 * activity as click listener.
	 */
	private ImageView[] mKeypadKeys;
	private RelativeLayout rlCountry;
	private RelativeLayout rlCountryTextHint;
	private RelativeLayout rlCountryTextResult;
	private TextView tvCountryName;
	private TextView tvCountryCode;
	private Button doneButton;
	private LinearLayout doneLayout;
	private LinearLayout backLayout;
	private NoSoftInputEditText editTextPhoneNumber;
	
	/**
	 * Used instead of editTextPhoneNumber when countryCode is 1; myAreaWatcher validates and
	 * reformats its text.
	 */
	private NoSoftInputEditText editTextAreaPhoneNumber;
	private RelativeLayout areaPhoneLayout;
	private RelativeLayout phoneLayout;
	/**
	 * Currently selected country code; 0 means none, and then getClearNumberWithoutCountryCode
	 * returns an empty string.
	 */
	private int countryCode;
	/**
	 * Full number including the country code digits at the front; initCCodeAndPhoneNumber cuts off
	 * as many leading characters as the code has.
	 */
	private String phoneNumber;
	public static final String COUNTRY_CODE = "country_code";
	public static final String PHONE_NUM = "phone_num";
	public static final String SET_BIND_PHONE = "set_bind_phone";
	public static final String CURRENT_PRIVATE_PHONE_NUMBER = "current_private_phone_number";
	/**
	 * True when start() had no phone number; then no initial snapshot is recorded, so
	 * clickOkButton never treats the input as unchanged.
	 */
	private boolean setBindPhone;
	/**
	 * initCountryCode and initPhoneNumber hold the values shown on opening, so clickOkButton can
	 * finish without a result when the user changed nothing.
	 */
	private int initCountryCode;
	private String initPhoneNumber;
	protected static final int INTENT_FLAG = 0;
	/**
	 * Display forms used in the high-rate dialog text; if either is empty, the rate confirmation
	 * is skipped.
	 */
	private String formatCurrentPrivatePhoneNumber;
	private String formatForwardPhoneNum;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_number_forward_set);
		GaTracker.getInstance().trackScreen("PrivatePhoneForwardNumActivity");
		
		activity = this;
				
		initAllViews();
		
		String tmp = getIntent().getStringExtra(CURRENT_PRIVATE_PHONE_NUMBER);
		formatCurrentPrivatePhoneNumber = DtUtil.getFormatedPrivatePhoneNumber(tmp);
		
		// The flag is cleared below, so this branch runs only once; every later opening reads the
		// extras that start() put in the intent.
		if(SharedPreferencesUtil.readIsFirstTimeForward()) {//first time enter into private forward number
			this.countryCode = DtAppInfo.getInstance().getRingState();
			this.phoneNumber = DtAppInfo.getInstance().getPendingAdInfo();
			if(this.countryCode > 0 && this.phoneNumber != null && this.phoneNumber.length() > 0)
			{
				initCCodeAndPhoneNumber(this.countryCode, this.phoneNumber);
			}
			else
			{
				// Falls back to the system country code; phoneNumber may be null or empty here, so
				// initCCodeAndPhoneNumber only fills the country views.
				this.countryCode = DTSystemContext.getCountryCode();
				initCCodeAndPhoneNumber(this.countryCode, this.phoneNumber);
			}	
			SharedPreferencesUtil.saveIsFirstTimeForwardFalse();
		}
		else {//not the first time for enter into private forward number
			Intent intent = getIntent();
			this.countryCode = intent.getIntExtra(COUNTRY_CODE, 0);
			this.phoneNumber = intent.getStringExtra(PHONE_NUM);
			setBindPhone = intent.getBooleanExtra(SET_BIND_PHONE, false);
			if(this.countryCode > 0 && this.phoneNumber != null && this.phoneNumber.length() > 0)
			{
				initCCodeAndPhoneNumber(this.countryCode, this.phoneNumber);
			}
			else
			{
				// No usable extras, so only the country views are filled, and only for a positive
				// system code; otherwise the country hint stays visible.
				this.countryCode = DTSystemContext.getCountryCode();
				if(this.countryCode > 0)
				{
					// Code 62 allows 12 characters in the plain field and every other code allows
					// 11; the same rule is repeated in onActivityResult and
					// initCCodeAndPhoneNumber.
					if(this.countryCode == 62){
						InputFilter[] FilterArry = new InputFilter[1];
						FilterArry[0] = new InputFilter.LengthFilter(12);
						editTextPhoneNumber.setFilters(FilterArry);
					}else{
						InputFilter[] FilterArry = new InputFilter[1];
						FilterArry[0] = new InputFilter.LengthFilter(11);
						editTextPhoneNumber.setFilters(FilterArry);
					}						
					setCountryChosen(true);
					String cName = ToolsForCountryCode.getCountryNameForCountryCode((short)this.countryCode);
					tvCountryName.setText(cName);
					tvCountryCode.setText(String.valueOf(this.countryCode));
				}
			}
				
		}
        if(!setBindPhone)
        {
        	initCountryCode = this.countryCode;
        	initPhoneNumber = this.phoneNumber;
        }
        
        // Runs after the branches above so the layout matches the final countryCode; getEditText
        // uses the same test to pick a field.
        if(countryCode == 1)
        {
        	setVisibleForAreaCode();
        }
        else
        {
        	setGoneForAreaCode();
        }
	}
	
	public void setGoneForAreaCode()
	{
		areaPhoneLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.VISIBLE);
		editTextPhoneNumber.requestFocus();
	}
	
	public void setVisibleForAreaCode()
	{
		areaPhoneLayout.setVisibility(View.VISIBLE);
		phoneLayout.setVisibility(View.GONE);
		editTextAreaPhoneNumber.requestFocus();
	}

	/**
	 * Must run before anything that touches the views; OK starts disabled until a watcher or
	 * initCCodeAndPhoneNumber enables it.
	 */
	private void initAllViews() {		
		areaPhoneLayout = (RelativeLayout) findViewById(R.id.forward_country_phone_Layout_us);
		phoneLayout = (RelativeLayout) findViewById(R.id.forward_country_phone_Layout);
		editTextAreaPhoneNumber = (NoSoftInputEditText)findViewById(R.id.forward_country_bind_phone_number_us);
		// Tapping the field moves the caret to the end, so text typed afterwards lands after what
		// is already there.
		editTextAreaPhoneNumber.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				int length = editTextAreaPhoneNumber.getText().length();
				editTextAreaPhoneNumber.setSelection(length);
			}
		});
		editTextAreaPhoneNumber.addTextChangedListener(myAreaWatcher);
		
		editTextPhoneNumber = (NoSoftInputEditText)findViewById(R.id.forward_country_bind_phone_number);
		editTextPhoneNumber.addTextChangedListener(myTextWatcher);
		backLayout = (LinearLayout) findViewById(R.id.forward_btn_back);
		backLayout.setOnClickListener(this);
		rlCountry = (RelativeLayout) findViewById(R.id.forward_phone_country_code);
		rlCountry.setOnClickListener(this);
		
		rlCountryTextHint = (RelativeLayout) findViewById(R.id.forward_country_code_layout_hint);
		rlCountryTextResult = (RelativeLayout) findViewById(R.id.forward_country_code_layout_result);
		
		tvCountryName = (TextView) findViewById(R.id.forward_country_name);
		tvCountryCode = (TextView) findViewById(R.id.forward_country_code);
		
		doneLayout = (LinearLayout) findViewById(R.id.forward_btn_ok);
		doneButton = (Button)findViewById(R.id.forward_btn_ok_text);
		doneLayout.setOnClickListener(this);
		switchOKButtonsEnable(false);
		
		mKeypadKeys = new ImageView[11];			
		mKeypadKeys[1] = (ImageView) findViewById(R.id.phone_keypad_one);
		mKeypadKeys[2] = (ImageView) findViewById(R.id.phone_keypad_two);
		mKeypadKeys[3] = (ImageView) findViewById(R.id.phone_keypad_three);
		mKeypadKeys[4] = (ImageView) findViewById(R.id.phone_keypad_four);
		mKeypadKeys[5] = (ImageView) findViewById(R.id.phone_keypad_five);
		mKeypadKeys[6] = (ImageView) findViewById(R.id.phone_keypad_six);
		mKeypadKeys[7] = (ImageView) findViewById(R.id.phone_keypad_seven);
		mKeypadKeys[8] = (ImageView) findViewById(R.id.phone_keypad_eight);
		mKeypadKeys[9] = (ImageView) findViewById(R.id.phone_keypad_nine);
		mKeypadKeys[0] = (ImageView) findViewById(R.id.phone_keypad_zero); 
		mKeypadKeys[10] = (ImageView) findViewById(R.id.phone_keypad_delete);
		// Long-pressing delete clears the active field instead of removing one character.
		mKeypadKeys[10].setOnLongClickListener(clearAllListener);
		
		for(int i = 0; i < mKeypadKeys.length; i++){
			mKeypadKeys[i].setOnClickListener(this);
		}
	}
	
	/**
	 * Appends a keypad digit to whichever field is visible. The area field is rebuilt with
	 * setText, which fires myAreaWatcher and may reformat the text, so the caret is placed at the
	 * end afterwards.
	 */
	private void addText(String text) {
		TZLog.d(tag, "value of countryCodeL  " + countryCode);
		if(areaPhoneLayout.getVisibility() == View.VISIBLE)
		{
			if(editTextAreaPhoneNumber != null)
			{
				String origText = editTextAreaPhoneNumber.getText().toString().trim();
				String newText = origText + text;
				editTextAreaPhoneNumber.setText(newText);
				editTextAreaPhoneNumber.setSelection(editTextAreaPhoneNumber.getText().toString().trim().length());
			}
		}
		else if(editTextPhoneNumber != null)
		{
			editTextPhoneNumber.addText(text);
		}
	}
	
	/**
	 * Removes the last character of the trimmed text, digit or not; an empty field is left
	 * unchanged.
	 */
	private void delText() {
		if(areaPhoneLayout.getVisibility() == View.VISIBLE)
		{
			if(editTextAreaPhoneNumber != null)
			{
				String areaPhoneNumber = editTextAreaPhoneNumber.getText().toString().trim();
				if(areaPhoneNumber.length() > 0)
				{
					String deleteText = areaPhoneNumber.substring(0, areaPhoneNumber.length() - 1);
					editTextAreaPhoneNumber.setText(deleteText);
					editTextAreaPhoneNumber.setSelection(editTextAreaPhoneNumber.getText().toString().trim().length());
				}
			}
		}
		else if(editTextPhoneNumber != null)
		{
			editTextPhoneNumber.deleteText();
		}
	}
	
	/**
	 * Returns only the digits of the active field, e.g. "(415) 555-0100" gives "4155550100"; empty
	 * when no country is set.
	 */
	private String getClearNumberWithoutCountryCode() {
		if (countryCode == 0) {
			return "";
		}
		if(getEditText() != null){
			return getEditText().getText().toString().replaceAll("[^\\d]", "");
		}
		return "";
	}
	
	private String getWholePhoneNumber() {
		return tvCountryCode.getText().toString().trim()
				+ getClearNumberWithoutCountryCode();
	}
	
	private void showIncludeCountryCodeDialog() {
		CustomDialog.createOneButtonDialog(this, getString(R.string.bind_phone_warning_wrong_title), getString(R.string.bind_phone_warning_country_code_text1, getClearNumberWithoutCountryCode(), String.valueOf(countryCode)), null, getString(R.string.wrong_edit_num), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {											
					dialog.dismiss();
				}
		});
	}
	
	/**
	 * Request code 2010 matches the one onClick passes to SelectCountryActivity.start; the extras
	 * arrive as strings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2010) {
				String cName = intent.getStringExtra("CountryName");
				String cCode = intent.getStringExtra("CountryCode");
				try {
					// The length filter, the country views and the code label change only when
					// parsing succeeds.
					countryCode = Integer.parseInt(cCode);
					if(countryCode == 62){
						InputFilter[] FilterArry = new InputFilter[1];
						FilterArry[0] = new InputFilter.LengthFilter(12);
						editTextPhoneNumber.setFilters(FilterArry);
					}else{
						InputFilter[] FilterArry = new InputFilter[1];
						FilterArry[0] = new InputFilter.LengthFilter(11);
						editTextPhoneNumber.setFilters(FilterArry);
					}		
					setCountryChosen(true);
					tvCountryName.setText(cName);
					tvCountryCode.setText(cCode);				
				} catch (NullPointerException e) {
				}	
				// After a country change the layout is switched first, so the visibility test
				// below looks at the field the user will now type into.
				if(countryCode == 1)
		        {
		        	setVisibleForAreaCode();
		        }
		        else
		        {
		        	setGoneForAreaCode();
		        }
				// Here OK is only enabled, when the now-visible field already holds text; a
				// previous enabled state is not reset.
				if(areaPhoneLayout.getVisibility() == View.VISIBLE)
				{
					if(editTextAreaPhoneNumber.getText().length() > 0)
					{
						switchOKButtonsEnable(true);
					}
				}
				else
				{
					if(editTextPhoneNumber.getText().length() > 0)
					{
						switchOKButtonsEnable(true);
					}
				}
				
			}
		} 
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.forward_btn_back) {
			finish();
		} else if (id == R.id.forward_phone_country_code) {
			// The current name and code are passed along, and the picked values come back through
			// onActivityResult.
			SelectCountryActivity.start(
					this,
					tvCountryName.getText().toString(),
					tvCountryCode.getText().toString(),
					2010);
		} else if (id == R.id.forward_btn_ok) {
			clickOkButton();
		} else if (id == R.id.phone_keypad_one) {
			addText("1");
		} else if (id == R.id.phone_keypad_two) {
			addText("2");
		} else if (id == R.id.phone_keypad_three) {
			addText("3");
		} else if (id == R.id.phone_keypad_four) {
			addText("4");
		} else if (id == R.id.phone_keypad_five) {
			addText("5");
		} else if (id == R.id.phone_keypad_six) {
			addText("6");
		} else if (id == R.id.phone_keypad_seven) {
			addText("7");
		} else if (id == R.id.phone_keypad_eight) {
			addText("8");
		} else if (id == R.id.phone_keypad_nine) {
			addText("9");
		} else if (id == R.id.phone_keypad_zero) {
			addText("0");
		} else if (id == R.id.phone_keypad_delete) {
			delText();
		}
	}
	
	/**
	 * Picks the field by countryCode == 1, the same rule getEditText uses; returning false leaves
	 * the long click unconsumed.
	 */
	View.OnLongClickListener clearAllListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(countryCode == 1) 
			{
				editTextAreaPhoneNumber.clearText();
			}
			else
			{
				editTextPhoneNumber.clearText();
			}
			return false;
		}
	};
	
	TextWatcher myTextWatcher = new TextWatcher() {
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		public void afterTextChanged(Editable s) {
			// An empty tvCountryCode keeps OK disabled; any other text must be a numeric code.
			String strCountryCode = tvCountryCode.getText().toString();
			if (strCountryCode.isEmpty()) {
				switchOKButtonsEnable(false);
				return;
			}
			// Parsed as a short because the ActivationUtil checks below take a short code.
			short cCode = Short.valueOf(strCountryCode);
			String strPhone = s.toString().trim();
			if (strPhone.isEmpty()) {
				switchOKButtonsEnable(false);
				return;
			} else {
				// Only code 86 gets the extra checkPhoneCountryCode test; when it returns true,
				// the typed text is thrown away.
				if (cCode == 86) {
					if (ActivationUtil.checkPhoneCountryCode(activity, strCountryCode, strPhone)) {
						// Clearing changes the text again, so this watcher runs once more with
						// empty text and disables OK.
						s.clear();
						return;
					}
				}
				// Applies to every country; a rejected number is cleared the same way, which also
				// disables OK.
				if (!ActivationUtil.canProceedWithNumber(cCode, strPhone, activity)) {
					s.clear();
					return;
				}
			}
			
			switchOKButtonsEnable(true);
		}
	};
	
	/**
	 * Watches the area-code field used for country code 1.
	 */
	TextWatcher myAreaWatcher = new TextWatcher() {
		
		String lastText = "";
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Remembers the text before each change, so afterTextChanged can tell whether the text
			// really changed.
			lastText = s.toString();
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
		
		public void afterTextChanged(Editable s) {
			String strPhone = s.toString();
			if (strPhone.isEmpty()) {
				switchOKButtonsEnable(false);
				return;
			} else {
				// An invalid number is cleared; the nested call caused by clear() then sees empty
				// text and disables OK.
				if(!ActivationUtil.validateUsaPhoneNumber(strPhone, PrivatePhoneForwardNumActivity.this))
				{
					s.clear();
					return;
				}
			}
			// A lone bracket character returns without enabling OK.
			if(!strPhone.equals("(") && !strPhone.equals(")")) {
				// setText below runs this watcher again, and the lastText comparison stops it from
				// reformatting once the text stays the same.
				if (!lastText.equals(strPhone)) {
					String tmpStr = ActivationUtil.formatUsaPhoneNumber(strPhone);
					if (!tmpStr.isEmpty()) {
						editTextAreaPhoneNumber.setText(tmpStr);
						editTextAreaPhoneNumber.setSelection(editTextAreaPhoneNumber.length());
					}
				}
			} else {
				return;
			}
			
			switchOKButtonsEnable(true);
		}
	};
	
	/**
	 * Both views are switched because the click listener sits on doneLayout, while doneButton
	 * shows the enabled state.
	 */
	private void switchOKButtonsEnable(boolean enable) {
		doneButton.setEnabled(enable);
		doneLayout.setEnabled(enable);
	}
	
	/**
	 * Chooses by countryCode, not by visibility; onCreate and onActivityResult keep the two in
	 * step.
	 */
	private NoSoftInputEditText getEditText() {
		if(countryCode == 1)
		{
			return editTextAreaPhoneNumber;
		}
		else
		{
			return editTextPhoneNumber;
		}
	}
	
	/**
	 * Fills the country views and, when the number is longer than the code, puts the rest into the
	 * matching field. For example code 44 and "447700900123" put "7700900123" in the field. OK is
	 * enabled first, but setText runs the watchers, which may still clear the text and disable OK.
	 */
	private void initCCodeAndPhoneNumber(int countryCode, String phoneNumber)
	{
		setCountryChosen(true);
		String cName = ToolsForCountryCode.getCountryNameForCountryCode((short)countryCode);
		tvCountryName.setText(cName);
		if(countryCode == 62){
			InputFilter[] FilterArry = new InputFilter[1];
			FilterArry[0] = new InputFilter.LengthFilter(12);
			editTextPhoneNumber.setFilters(FilterArry);
		}else{
			InputFilter[] FilterArry = new InputFilter[1];
			FilterArry[0] = new InputFilter.LengthFilter(11);
			editTextPhoneNumber.setFilters(FilterArry);
		}		
		tvCountryCode.setText(String.valueOf(countryCode));
		String strCountryCode = String.valueOf(countryCode);
		
		if(phoneNumber != null && phoneNumber.length() > strCountryCode.length())
		{
			String cutPhoneNumber = phoneNumber.substring(strCountryCode.length());
			switchOKButtonsEnable(true);
			if(countryCode == 1)
			{
				editTextAreaPhoneNumber.setText(cutPhoneNumber);
				editTextAreaPhoneNumber.setSelection(editTextAreaPhoneNumber.length());
			}
			else
			{
				editTextPhoneNumber.setText(cutPhoneNumber);
				editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
			}
		}		
	}
	
	private void setCountryChosen(boolean isChosen)
	{
		if(isChosen)
		{
			rlCountryTextHint.setVisibility(View.GONE);
			rlCountryTextResult.setVisibility(View.VISIBLE);
		}
		else
		{
			rlCountryTextHint.setVisibility(View.VISIBLE);
			rlCountryTextResult.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without phoneNum the DtAppInfo values are used instead, cCode is ignored, and SET_BIND_PHONE
	 * is set so the screen records no initial snapshot.
	 */
	public static void start(Activity context, String phoneNum, int cCode,
			int requestCode, String currentPrivatePhoneNumber) {
		Intent intent = new Intent(context,
				PrivatePhoneForwardNumActivity.class);
		if(phoneNum == null || phoneNum.isEmpty())
		{
			intent.putExtra(COUNTRY_CODE, (int)DtAppInfo.getInstance().getRingState());
			intent.putExtra(PHONE_NUM, DtAppInfo.getInstance().getPendingAdInfo());
			intent.putExtra(SET_BIND_PHONE, true);
		}
		else
		{
			intent.putExtra(COUNTRY_CODE, cCode);
			intent.putExtra(PHONE_NUM, phoneNum);
		}
		// The extra is added only when it is non-empty; otherwise the formatted private number
		// stays empty and the rate dialog is skipped later.
		if (!org.apache.commons.lang.StringUtils.isEmpty(currentPrivatePhoneNumber)) {
			intent.putExtra(CURRENT_PRIVATE_PHONE_NUMBER, currentPrivatePhoneNumber);
		}
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Checks are done in order: no country, nothing changed, duplicated country code, then special
	 * leading digits for 52 and 54; any branch that opens a dialog returns and leaves saving to
	 * the dialog.
	 */
	private void clickOkButton() {
		String cCodeString = tvCountryCode.getText().toString().trim();
		String clearNum = getClearNumberWithoutCountryCode();
		// Finishes without calling setResult, so the caller gets the default cancelled result.
		if(cCodeString.isEmpty()) {
			finish();
			return;
		}

		// nothing changed since the page was opened
		if((initCountryCode == Integer.valueOf(cCodeString))&&(initPhoneNumber != null)&&initPhoneNumber.equals(cCodeString+clearNum))
		{
			finish();
			return;
		}
		
		// The duplicate-code and leading-digit checks apply only outside code 1.
		if(countryCode != 1)
		{
			// The digits start with the code itself, e.g. 44 and "447700900123"; the dialog offers
			// "7700900123" (code removed) or the digits as typed.
			if(clearNum.startsWith(cCodeString))
			{
				String endingPhoneNumber = clearNum.substring(tvCountryCode.length());
				String countryName = tvCountryName.getText().toString();
				final KeypadWarningDuplicateCountryCodeDialog warningDialog = new KeypadWarningDuplicateCountryCodeDialog(activity, R.style.KeyPadWarningDialog);
				warningDialog.setHighlights(false, true);
				warningDialog.setTitle(activity.getResources().getString(R.string.warning));
				warningDialog.setContent(activity.getResources().getString(R.string.phone_number_duplicate_country_code));
				warningDialog.setPhone1(cCodeString, countryName, endingPhoneNumber);
				warningDialog.setPhone2(cCodeString, countryName, clearNum);
				warningDialog.show();
				warningDialog.getCloseButton().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
					}
				});
				warningDialog.getTryCallText().setVisibility(View.GONE);
				warningDialog.getCallIcon1().setVisibility(View.GONE);
				warningDialog.getCallIcon2().setVisibility(View.GONE);
				// Option 1 writes the shortened number back, which runs myTextWatcher; a number
				// with an international prefix is cleared instead of saved.
				warningDialog.getLayout1().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
						String phoneNumberToSave = endingPhoneNumber;
						editTextPhoneNumber.setText(phoneNumberToSave);
						editTextPhoneNumber.requestFocus();
						editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
						if(ActivationUtil.checkInternationalPrefix(activity, phoneNumberToSave))
						{
							editTextPhoneNumber.clearText();
						}
						else
						{
							saveForwardingSetting();
						}
					}
				});
				// Option 2 keeps the digits as typed and goes through the same prefix check before
				// saving.
				warningDialog.getLayout2().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
						String phoneNumberToSave = clearNum;
						editTextPhoneNumber.setText(phoneNumberToSave);
						editTextPhoneNumber.requestFocus();
						editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
						if(ActivationUtil.checkInternationalPrefix(activity, phoneNumberToSave))
						{
							editTextPhoneNumber.clearText();
						}
						else
						{
							saveForwardingSetting();
						}
					}
				});
				return;
			}
			else
			{
				// For 52, a number without a leading "1" gets a prompt: "no" saves as is, and
				// "yes" only writes "1" plus the digits into the field, e.g. "5512345678" becomes
				// "15512345678", so the user must press OK again.
				if(countryCode == 52) //Mexico
		        {
					if(!clearNum.startsWith("1")) {
						CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.mexico_phone_number_not_startwith_1), null,
								activity.getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveForwardingSetting();
							}
						},
						activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String phoneNumberToSave = new StringBuilder().append("1").append(clearNum).toString();
								setPhoneNumber(phoneNumberToSave);
							}
						});
						return;
					}
		        }
				
				else if(countryCode == 54) //Argentina
		        {
					if(!clearNum.startsWith("9")) {
						CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.important_notice), activity.getString(R.string.argentina_phone_number_not_startwith_9), null,
								activity.getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveForwardingSetting();
							}
						},
						activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String phoneNumberToSave = new StringBuilder().append("9").append(clearNum).toString();
								setPhoneNumber(phoneNumberToSave);
							}
						});
						return;
					}
		        }
			}
		}
		
		// Reached when no check above opened a dialog.
		saveForwardingSetting();
	}
	
	/**
	 * Writes into the active field only, which runs that field's watcher; nothing is saved here.
	 */
	private void setPhoneNumber(String phoneNumber) {
		EditText editText = getEditText();
		if(editText != null)
		{
			editText.setText(phoneNumber);
		}
	}
	
	/**
	 * Uses substring matching, so digits "5550100" match an owned number "14155550100"; the result
	 * is true as soon as any owned item matches.
	 */
	private boolean isForwardNSameAdPrivateN() {
		ArrayList<PrivatePhoneItemOfMine> ownedItems = PrivatePhoneDataManager.getInstance().getSortedOwnedItems();
		boolean result = false;
		for(PrivatePhoneItemOfMine item : ownedItems) {
			if(item.getPhoneNumber().contains(getClearNumberWithoutCountryCode())) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Stops with a dialog when the number matches an owned private number. Otherwise it strips
	 * leading zeros, builds the display form and starts the rate query with the code plus digits.
	 * updateForwardingSetting re-reads the field later, so this stripping affects only the rate
	 * lookup and the dialog text.
	 */
	private void saveForwardingSetting() {
		if(isForwardNSameAdPrivateN()) {
			DialogUtil.ShowDialogForwardSameFromPrivateNumber(activity);
		} else {
			int cCodeInt = Integer.parseInt(tvCountryCode.getText().toString().trim());
			// Uses only the digits of the field text, so any non-digit characters in the
			// field are dropped.
			String strPhone = getEditText().getText().toString().replaceAll("[^\\d]", "");
			TZLog.d(tag, "queryPhoneCallRateAsync strPhone = " + strPhone);
			// For code 242, digits starting "06" keep their zero; in every other case "00123"
			// becomes "123", and the lookahead keeps a lone "0".
			if ((cCodeInt == 242) && (strPhone.startsWith("06"))) {
				//donot remove zero
			} else {
				strPhone = strPhone.replaceAll("^0+(?!$)","");
			}
			formatForwardPhoneNum =  BindPhoneWarningDialogs.formatPhoneWithAreaCode((short)cCodeInt, (short)0, strPhone);
			queryPhoneCallRateAsync(Integer.toString(cCodeInt) + strPhone);
		}
	}
	
	/**
	 * Removes itself after one result. A failed query only shows a toast and leaves the screen
	 * open with no result set.
	 */
	private RateCallback mQueryCallRateCallback = new RateCallback() {
		@Override
		public void onRateResult(CallRateInfo byUpdate) {
			dismissWaitingDialog();
			RateManager.getInstance().removeCallback(mQueryCallRateCallback);
			if (byUpdate == null) {
				TZLog.e(tag, "queryPhoneCallRateAsync query call rate failed");
				Toast.makeText(PrivatePhoneForwardNumActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();
			} else {
				TZLog.d(tag, "queryPhoneCallRateAsync query call rate complete");
				showCallPhoneNumberRateDialog(byUpdate);
			}
		}
	};
	
	/**
	 * A cached rate goes straight to the dialog step. Otherwise a server query runs behind a
	 * waiting dialog, and no query starts if the network check fails.
	 */
	private void queryPhoneCallRateAsync(String phoneNum) {
		TZLog.i(tag, "queryPhoneCallRateAsync phoneNum = " + phoneNum);		
		mQueryCallRateCallback.setCallbackFlag(false);
		CallRateInfo callRateInfo = null;
		callRateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(phoneNum);
		
		if (callRateInfo == null) {
			if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
				return;
			}
			
			// On timeout the callback is removed so a late answer is ignored, and the flow goes on
			// with a null rate, which saves without confirmation.
			TimeoutCallback tcCallback = new TimeoutCallback() {
				@Override
				public void onTimeout() {
					TZLog.i(tag, "queryPhoneCallRateAsync onTimeout");
					RateManager.getInstance().removeCallback(mQueryCallRateCallback);
					showCallPhoneNumberRateDialog(null);
				}
			};
			
			showWaitingDialog(R.string.wait, tcCallback);
			RateManager.getInstance().queryRateInfoByPhoneNumberFromServer(phoneNum, null, mQueryCallRateCallback, null);
		}
		else
		{
			showCallPhoneNumberRateDialog(callRateInfo);
		}
	}

	/**
	 * Saves at once when the rate is missing, either display string is empty, or the rate is under
	 * the configured limit. Otherwise the user must confirm: with a limit of 0.10 and a rate of
	 * 0.25, the dialog shows "0.25".
	 */
	private void showCallPhoneNumberRateDialog(CallRateInfo callRateInfo) {
		if (callRateInfo == null || 
			org.apache.commons.lang.StringUtils.isEmpty(this.formatCurrentPrivatePhoneNumber) ||
			org.apache.commons.lang.StringUtils.isEmpty(this.formatForwardPhoneNum)) {
			updateForwardingSetting();
		} else {			
			float callRate = ToolsForCallRate.GetCreditFloatForCallRate(callRateInfo.getRate());
            float showLimit = AppConfig.getInstance().getAppCommonConfig().forwardCallRateReconfirmValue;
            if(callRate < showLimit){
            	updateForwardingSetting();
            	return;
            }
            
			String callRateStr = String.format(ToolsForTime.getCurrentLocale(), "%.2f", callRate);
			String message = activity.getString(R.string.call_forwarding_setting_high_rate_tip, formatCurrentPrivatePhoneNumber, formatForwardPhoneNum, callRateStr);
			
			TZLog.d(tag, "queryPhoneCallRateAsync call rate message: " + message);
			
			CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.private_phone_setting_forward), message, null,
					activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel still returns RESULT_OK, but with an empty intent that
							// carries no country or number.
							setResult(RESULT_OK, new Intent());
							finish();
						}},
						activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		
								updateForwardingSetting();
							}
						}).setCancelable(false);
		}
	}
	
	/**
	 * Builds the result from the field as it is now: COUNTRY_CODE holds the code as a String and
	 * PHONE_NUM holds code plus digits, e.g. "44" and "447700900123".
	 */
	private void updateForwardingSetting() {	
		String cCodeString = tvCountryCode.getText().toString().trim();
		String clearNum = getClearNumberWithoutCountryCode();			
		Intent intent = new Intent();
		intent.putExtra(COUNTRY_CODE, cCodeString);
		intent.putExtra(PHONE_NUM, cCodeString+clearNum);
		setResult(RESULT_OK, intent);
		finish();
	}

}
