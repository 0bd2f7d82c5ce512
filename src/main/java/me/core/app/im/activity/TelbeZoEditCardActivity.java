/*
 * Edits a payment card record in one of three modes taken from the Intent: adding, editing or
 * confirming. onCreate reads the mode and card, binds and pre-fills the fields, and collects the
 * numbers of the other stored cards. It then attaches listeners that chain the fields through the
 * keyboard action. On Done, the duplicate check and validateInput run in that order, and
 * MSG_SUBMIT goes to the EditCardHandler only when both pass. The static get and apply methods
 * expose fields and helpers to the listener and handler classes, which build the card through
 * fillCardInfo.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.CreditCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.DialogUtil;
import base.app.core.im.card.CreditCardStore;
import me.core.app.im.manager.CreditCardManager;
import base.app.core.im.listener.EditCardNextFieldListener;
import base.app.core.im.listener.EditCardPostCodeDialogListener;
import base.app.core.im.listener.EditCardErrorDialogListener;
import base.app.core.im.listener.EditCardHandler;
import base.app.core.im.listener.EditCardExistDialogListener;
import base.app.core.im.listener.EditCardNumberFocusListener;
import base.app.core.im.listener.EditCardMonthWatcher;
import base.app.core.im.listener.EditCardMonthDialogListener;
import base.app.core.im.listener.EditCardYearDialogListener;
import base.app.core.im.listener.EditCardDeleteListener;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.datatype.CreditCardInfo;
import me.syvovik.app.im.log.TZLog;

public class TelbeZoEditCardActivity extends DTActivity implements View.OnClickListener {

    /**
     * Matches up to four digits, or one or more groups of four digits each followed by a hyphen,
     * or repeated groups of four digits, a hyphen and up to four more. For example, "1234-56"
     * matches the last branch.
     */
    public static final Pattern CARD_NUMBER_PATTERN = Pattern.compile(
        "([0-9]{0,4})|"
        + "([0-9]{4}-)+|"
        + "([0-9]{4}-[0-9]{0,4})+");

    public EditText cardNumberEdit;
    public EditText cvvEdit;
    public EditText monthEdit;
    public EditText yearEdit;
    public EditText billingAddressEdit;
    public EditText holderNameEdit;
    public EditText postCodeEdit;
    public TextView countryText;
    public LinearLayout countryLayout;
    public LinearLayout backLayout;
    public LinearLayout doneLayout;
    public LinearLayout deleteNumberLayout;

    /**
     * Null when the Intent carries no operateType. In that case setupListeners falls to its final
     * branch and shows the delete row.
     */
    public Operate operate;
    public CreditCardInfo creditCard;
    /**
     * Number of the card passed in, set by fillFields. It stays null when no card was given.
     */
    public String originalCardNumber;
    /**
     * Numbers that a new or edited number must not equal. In EDIT mode the card's own number is
     * left out.
     */
    public ArrayList<String> existingCardNumbers;

    public DTActivity activity;
    /**
     * This class only posts these codes. What runs for each is set in EditCardHandler.
     */
    public final int MSG_SUBMIT = 2;
    public final int MSG_FOCUS = 3;


    public enum Operate {
        //添加新的卡号/编辑现有的卡号/确认现有的卡号
        ADD,
        EDIT,
        CONFIRM,
    }

    public Handler handler = new EditCardHandler(this);

    // Accessors used by the listener classes of this screen.
    public static CreditCardInfo getCreditCard(TelbeZoEditCardActivity activity) {
        return activity.creditCard;
    }

    public static String getOriginalCardNumber(TelbeZoEditCardActivity activity) {
        return activity.originalCardNumber;
    }

    public static EditText getCardNumberEdit(TelbeZoEditCardActivity activity) {
        return activity.cardNumberEdit;
    }

    public static boolean checkCardDuplicate(TelbeZoEditCardActivity activity) {
        return activity.isCardDuplicate();
    }

    public static EditText getMonthEdit(TelbeZoEditCardActivity activity) {
        return activity.monthEdit;
    }

    public static DTActivity getHostActivity(TelbeZoEditCardActivity activity) {
        return activity.activity;
    }

    public static LinearLayout getCountryLayout(TelbeZoEditCardActivity activity) {
        return activity.countryLayout;
    }

    public static Handler getHandler(TelbeZoEditCardActivity activity) {
        return activity.handler;
    }

    public static CreditCardInfo buildCardInfo(TelbeZoEditCardActivity activity, CreditCardInfo creditCardInfo) {
        return activity.fillCardInfo(creditCardInfo);
    }

    public static String applyCardNumberFormat(TelbeZoEditCardActivity activity, String cardNumber) {
        return activity.formatCardNumber(cardNumber);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inte_topup_edit_card);
        EventTracker.getInstance().trackScreen("TelbeZoEditCardActivity");
        // Set before any listener can run and cleared in onDestroy. deleteCard and isCardDuplicate
        // show their dialogs through it.
        this.activity = this;
        // readIntent must come first, because fillFields inside initViews reads creditCard and
        // operate, and setupListeners branches on operate.
        readIntent();
        initViews();
        setupListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.edit_card_country_layout) {
            // Opens the country picker with request code 1, the code that onActivityResult checks
            // for.
            SelectCountryActivity.start(this, countryText.getText().toString(), 1, true);

        } else if (vid == R.id.edit_card_back) {
            this.finish();
        } else if (vid == R.id.edit_card_done) {
            // The duplicate check runs before validation, so a repeated number shows its dialog
            // even when other fields are still empty.
            if (isCardDuplicate()) {
                return;
            }
            if (validateInput()) {
                handler.sendEmptyMessage(MSG_SUBMIT);
            }

        } else if (vid == R.id.private_delete_number_layout) {
            deleteCard(creditCard);
        }
    }

    /**
     * Attaches an editor-action listener that moves input from current to next. postCodeEdit
     * passes null as the end of the chain, and the listener decides what happens then.
     */
    public final void linkNextOnEnter(EditText current, final EditText next) {
        current.setOnEditorActionListener(new EditCardNextFieldListener(this, current, next));

    }

    /**
     * ADD focuses the card number and CONFIRM focuses the CVV, and each then posts MSG_FOCUS after
     * 400 ms and hides the delete row. EDIT, or a null operate, shows the delete row and wires it
     * to onClick.
     */
    public final void setupListeners() {
        if (operate == Operate.ADD) {
            deleteNumberLayout.setVisibility(View.GONE);
            if (cardNumberEdit != null) {
                cardNumberEdit.requestFocus();
                handler.sendEmptyMessageDelayed(MSG_FOCUS, 400);
            }
        } else if (operate == Operate.CONFIRM) {
            deleteNumberLayout.setVisibility(View.GONE);
            cvvEdit.requestFocus();
            handler.sendEmptyMessageDelayed(MSG_FOCUS, 400);
        } else {
            deleteNumberLayout.setVisibility(View.VISIBLE);
            deleteNumberLayout.setOnClickListener(this);
        }

        backLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        cardNumberEdit.setOnFocusChangeListener(new EditCardNumberFocusListener(this));

        monthEdit.addTextChangedListener(new EditCardMonthWatcher(this));
        linkNextOnEnter(cardNumberEdit, cvvEdit);
        linkNextOnEnter(cvvEdit, monthEdit);
        linkNextOnEnter(monthEdit, yearEdit);
        linkNextOnEnter(yearEdit, holderNameEdit);
        linkNextOnEnter(holderNameEdit, postCodeEdit);
        linkNextOnEnter(postCodeEdit, null);
    }

    /**
     * Missing extras leave operate and creditCard null. The casts would throw ClassCastException
     * if a different Serializable type were stored under these keys.
     */
    public final void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        operate = (Operate) intent.getSerializableExtra("operateType");
        creditCard = (CreditCardInfo) intent.getSerializableExtra("creditCard");

    }

    public final void initViews() {
        cardNumberEdit = (EditText) findViewById(R.id.edit_card_card_number);
        // Caps the typed text at 23 characters, separators included. For example, 16 digits with
        // three single spaces take 19 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(23)};
        cardNumberEdit.setFilters(filters);
        cvvEdit = (EditText) findViewById(R.id.edit_card_card_cvv);
        monthEdit = (EditText) findViewById(R.id.edit_card_card_month);
        yearEdit = (EditText) findViewById(R.id.edit_card_card_year);
        billingAddressEdit = (EditText) findViewById(R.id.edit_card_billing_address);
        holderNameEdit = (EditText) findViewById(R.id.edit_card_holder_name);
        postCodeEdit = (EditText) findViewById(R.id.edit_card_post_code);
        countryText = (TextView) findViewById(R.id.edit_card_country_name);

        countryLayout = (LinearLayout) findViewById(R.id.edit_card_country_layout);
        backLayout = (LinearLayout) findViewById(R.id.edit_card_back);
        doneLayout = (LinearLayout) findViewById(R.id.edit_card_done);
        deleteNumberLayout = (LinearLayout) findViewById(R.id.private_delete_number_layout);


        fillFields();
    }

    public final void fillFields() {
        if (creditCard != null) {
            originalCardNumber = creditCard.getCardNumber();
            // Shows the stored number split into groups of 4 joined by a space, then puts the
            // cursor at the end.
            String formatted = CreditCardStore.getInstance().formatWithSeparator(creditCard.getCardNumber(), 4, " ");
            cardNumberEdit.setText(formatted);
            cardNumberEdit.setSelection(cardNumberEdit.length());
            String[] exp = creditCard.getExpiration();
            // The expiration is applied only when it holds exactly a month and a year.
            if (exp != null && exp.length == 2) {
                monthEdit.setText(exp[0]);
                yearEdit.setText(exp[1]);
            }
            billingAddressEdit.setText(creditCard.getCardholderAddress());
            holderNameEdit.setText(creditCard.getCardholderName());
            postCodeEdit.setText(creditCard.getPostCode());
            // The country name is shown as text, and its code is kept as the view tag.
            // fillCardInfo reads the tag, not the text.
            countryText.setText(ToolsForCountryCode.GetCountryNameForIsoCode(creditCard.getCountry()));
            countryText.setTag(creditCard.getCountry());
        }

        existingCardNumbers = new ArrayList<String>();
        ArrayList<CreditCardInfo> creditCards = CreditCardStore.getInstance().getCreditCards();
        if (creditCards != null && creditCards.size() > 0) {
            for (CreditCardInfo card : creditCards) {
                // In EDIT mode the card being edited is skipped, so saving it with an unchanged
                // number is not flagged as a duplicate.
                if (operate == Operate.EDIT && card.getCardNumber().equals(creditCard.getCardNumber())) {
                    continue;
                }
                existingCardNumbers.add(card.getCardNumber());
            }
        }

    }

    /**
     * Inserts a space after each full group of four, shifting each insert by the i spaces already
     * added. For example, "1234567890" has count 2: inserting at 4 gives "1234 567890", then
     * inserting at 9 gives "1234 5678 90". A length that is a multiple of four ends with a space,
     * so "12345678" becomes "1234 5678 ".
     */
    public final String formatCardNumber(String cardNumber) {
        StringBuilder blocksBuffer = new StringBuilder(cardNumber);
        int count = cardNumber.length() / 4;
        for (int i = 0; i < count; i++) {
            blocksBuffer.insert((i + 1) * 4 + i, " ");
        }
        return blocksBuffer.toString();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing one dialog and
     * returning false. For example, an empty CVV is reported even if the month is also empty. The
     * card number is passed to CreditCardUtil with its separators still in it.
     */
    public final boolean validateInput() {
        String cardNumber = null;
        if (isFieldEmpty(cardNumberEdit)) {
            showEmptyError(cardNumberEdit, R.string.pay_creditcard_card_number);
            return false;
        }
        cardNumber = cardNumberEdit.getText().toString();
        boolean num_vld = CreditCardUtil.isValidCardNumber(cardNumber);
        TZLog.i("TelbeZoEditCardActivity", "checkValidInput, isValidCardNumber:" + num_vld);
        if (!num_vld) {
            showInvalidError(cardNumberEdit, R.string.inte_topup_invalid_card_number_tip);
            return false;
        }
        if (isFieldEmpty(cvvEdit)) {
            showEmptyError(cvvEdit, R.string.pay_creditcard_cvv);
            return false;
        }
        if (isFieldEmpty(monthEdit)) {
            showEmptyError(monthEdit, R.string.pay_creditcard_valid_thru);
            return false;
        }

        // The month must be exactly two characters, from 01 to 12. For example, "1" and "13" both
        // fail here.
        if (!isValidExpiry(monthEdit.getText().toString())) {
            String error = getString(R.string.pay_creditcard_month_invalid);
            DialogUtil.showDialog(this, getResources().getString(R.string.error), error, null, getResources().getString(R.string.close), new EditCardMonthDialogListener(this));
            return false;
        }

        if (isFieldEmpty(yearEdit)) {
            showEmptyError(yearEdit, R.string.pay_creditcard_valid_thru);
            return false;
        }
        // The year needs at least two characters after trimming: "5" fails and "25" passes.
        if (yearEdit.getText().toString().trim().length() < 2) {
            String error = getString(R.string.pay_creditcard_year_invalid);
            DialogUtil.showDialog(this, getResources().getString(R.string.error), error, null, getResources().getString(R.string.close), new EditCardYearDialogListener(this));
            return false;
        }

        if (isFieldEmpty(holderNameEdit)) {
            showEmptyError(holderNameEdit, R.string.pay_creditcard_cardholder_name);
            return false;
        }

        if (isFieldEmpty(postCodeEdit)) {
            showEmptyError(postCodeEdit, R.string.pay_creditcard_post_code);
            return false;
        }

        if (isTextEmpty(countryText)) {
            showEmptyError(null, R.string.pay_creditcard_card_number);
            return false;
        }

        // Runs last, so the country and postcode are already known to be non-empty.
        if (!validatePostCode()) {
            return false;
        }

        return true;
    }

    /**
     * Only CN and US are checked. For those, any ASCII letter in the postcode is rejected: "SW1A"
     * fails with US but passes with GB. An unknown country name passes.
     */
    public final boolean validatePostCode() {
        String country = ToolsForCountryCode.GetIsoCodeForCountryName(countryText.getText().toString());
        if (country == null || country.length() == 0) {
            return true;
        }
        if (!(country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("US"))) {
            return true;
        }
        if (!isFieldEmpty(postCodeEdit) && containsLetter(postCodeEdit.getText().toString())) {
            showPostCodeError();
            return false;
        }
        return true;
    }

    public final void showError(EditText editText, String error) {
        DialogUtil.showDialog(this, getResources().getString(R.string.error), error, null, getResources().getString(R.string.close), new EditCardErrorDialogListener(this, editText));
    }

    /**
     * Drops the final character of the label before placing it in the "can't be empty" message.
     */
    public final void showEmptyError(EditText editText, int stringId) {
        String fields = getString(stringId);
        fields = fields.substring(0, fields.length() - 1);
        showError(editText, getString(R.string.pay_credit_field_cant_empty, fields));
    }

    public final void showInvalidError(EditText editText, int stringId) {
        showError(editText, getString(stringId));
    }

    public final void showPostCodeError() {
        String error = getString(R.string.pay_postcode_message);
        DialogUtil.showDialog(this, getResources().getString(R.string.error), error, null, getResources().getString(R.string.close), new EditCardPostCodeDialogListener(this));
    }

    /**
     * matches needs the whole string to fit the pattern, so " 01" or "011" fails, and null returns
     * false.
     */
    public static boolean isValidExpiry(String monthString) {
        if (monthString == null) {
            return false;
        }
        String pattern = "0[1-9]|1[0-2]";
        return monthString.matches(pattern);
    }

    public final boolean isFieldEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    public final boolean isTextEmpty(TextView textView) {
        return textView.getText().toString().trim().length() == 0;
    }

    /**
     * Counts only ASCII letters, so "1a" gives true and "12345" gives false. Non-ASCII letters are
     * not counted.
     */
    public final boolean containsLetter(String s) {
        for (int i = 0, len = s.length(); i < len; i++) {
            if ((s.charAt(i) >= 'a' && s.charAt(i) <= 'z') || (s.charAt(i) >= 'A' && s.charAt(i) <= 'Z')) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String countryName = data.getStringExtra("CountryName");
            String countryCode = ToolsForCountryCode.GetIsoCodeForCountryName(countryName);
            countryText.setText(countryName);
            countryText.setTag(countryCode);
        }
    }

    /**
     * Fills the given object, or a new one when it is null. The number is reduced to digits, so
     * "4111 1111 1111 1111" becomes "4111111111111111", and that digit string also sets the card
     * type. Every text is trimmed, and the country comes from the tag, or "US" when no tag was
     * ever set.
     */
    public final CreditCardInfo fillCardInfo(CreditCardInfo creditCardInfo) {
        if (creditCardInfo == null) {
            creditCardInfo = new CreditCardInfo();
        }
        String cardNumber = cardNumberEdit.getText().toString().trim().replaceAll("[^\\d]*", "");
        creditCardInfo.setCardNumber(cardNumber);
        creditCardInfo.setCvvCvc(cvvEdit.getText().toString().trim());
        creditCardInfo.setExpiration(new String[] { monthEdit.getText().toString().trim(),
                yearEdit.getText().toString().trim() });
        creditCardInfo.setCardholderName(holderNameEdit.getText().toString().trim());
        creditCardInfo.setPostCode(postCodeEdit.getText().toString().trim());
        creditCardInfo.setCardType(CreditCardStore.getCardType(cardNumber));
        creditCardInfo.setCountry(countryText.getTag() != null ? (String) countryText.getTag() : "US");
        return creditCardInfo;
    }

    /**
     * Hides the keyboard and shows a waiting dialog before asking CreditCardManager to delete.
     * EditCardDeleteListener receives the outcome.
     */
    public final void deleteCard(CreditCardInfo cardInfo) {
        ToolsForAll.hideSoftInputMethod(this);
        activity.showWaitingDialog(R.string.wait);
        CreditCardManager.getInstance().deleteCreditCard(cardInfo, new EditCardDeleteListener(this));
    }

    /**
     * Compares the digits-only number with existingCardNumbers. The check applies in ADD mode, and
     * in EDIT mode only when more than one card is stored; CONFIRM never reports a duplicate. On a
     * match it shows the last 4 digits after "**" and returns true, so onClick stops.
     */
    public final boolean isCardDuplicate() {

        String cardNumber = cardNumberEdit.getText().toString().trim().replaceAll("[^\\d]*", "");

        if ((operate == Operate.ADD || (operate == Operate.EDIT && CreditCardStore.getInstance().getCreditCards().size() > 1)) && existingCardNumbers.contains(cardNumber)) {
            String num = CreditCardStore.getInstance().getLastDigits(cardNumber, 4);
            DialogUtil.showDialog(activity, activity.getString(R.string.info),
                    activity.getString(R.string.inte_topup_credit_card_is_exist, "**" + num), null, activity.getString(R.string.ok),
                    new EditCardExistDialogListener(this));
            return true;
        }
        return false;
    }
}
