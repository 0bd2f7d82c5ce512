/*
 * Shows the entered card details and purchase amount for confirmation. onCreate inflates the
 * layout, logs the page view, then readIntent copies card, billing and price values from the
 * Intent's string extras, and fillViews writes each one into its ItemCreditCardConfirmLayout row.
 * The OK and back taps are handed to CreditCardConfirmOkClickListener and
 * CreditCardConfirmBackClickListener, each given this activity. readIntent must run before
 * fillViews, since fillViews reads the fields it sets.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.core.im.main.listener.CreditCardConfirmOkClickListener;
import app.core.im.main.listener.CreditCardConfirmBackClickListener;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.view.item.ItemCreditCardConfirmLayout;

public class PayByCreditCardConfirmActivity extends DTActivity {
    /**
     * Each field holds a raw string extra; an extra that is absent leaves its field null.
     */
    public String cardNumber;
    public String cvv;
    public String expiryMonth;
    public String expiryYear;
    public String cardholderName;
    public String postCode;
    public String country;
    public String amount;
    public String price;

    public final void readIntent() {
        Intent intent = getIntent();
        cardNumber = intent.getStringExtra("cardNumber");
        cvv = intent.getStringExtra("cvv");
        // The keys "mm" and "yy" differ from the field names, so a launcher must use these exact
        // strings.
        expiryMonth = intent.getStringExtra("mm");
        expiryYear = intent.getStringExtra("yy");
        cardholderName = intent.getStringExtra("cardholderName");
        postCode = intent.getStringExtra("postCode");
        country = intent.getStringExtra("country");

        amount = intent.getStringExtra("amount");
        price = intent.getStringExtra("price");
    }

    // Inserts a space after every group of four characters
    public final String formatCardNumber(String cardNumber) {
        StringBuilder temp = new StringBuilder(cardNumber);
        // One space per full group of four, e.g. 15 characters give 3 spaces: "1234 5678 9012
        // 345".
        int length = cardNumber.length() / 4;
        for (int i = 0; i < length; i++) {
            // The offset (i + 1) * 4 + i skips the i spaces already inserted; for 16 digits the
            // spaces land at 4, 9, 14 and 19, giving "1234 5678 9012 3456 " with a trailing space.
            temp.insert((i + 1) * 4 + i, " ");
        }
        return temp.toString();
    }

    public final void fillViews() {
        ItemCreditCardConfirmLayout credit_card_info_confirm_card_number = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_card_number);
        // Spaces are removed first so an already spaced number is not spaced twice, and trim drops
        // the trailing space left when the length is a multiple of four. A null cardNumber extra
        // throws here.
        credit_card_info_confirm_card_number.setRightText(formatCardNumber(cardNumber.replace(" ","")).trim());

        ItemCreditCardConfirmLayout credit_card_info_confirm_cvv = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_cvv);
        credit_card_info_confirm_cvv.setRightText(cvv);

        ItemCreditCardConfirmLayout credit_card_info_confirm_expiration = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_expiration);
        // Month and year are joined as shown, e.g. "05" and "27" become "05 / 27".
        credit_card_info_confirm_expiration.setRightText(expiryMonth + " / " + expiryYear);

        ItemCreditCardConfirmLayout credit_card_info_confirm_holder_name = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_holder_name);
        credit_card_info_confirm_holder_name.setRightText(cardholderName);

        ItemCreditCardConfirmLayout credit_card_info_confirm_post_code = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_post_code);
        credit_card_info_confirm_post_code.setRightText(postCode);

        ItemCreditCardConfirmLayout credit_card_info_confirm_country = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_info_confirm_country);
        credit_card_info_confirm_country.setRightText(country);

        ItemCreditCardConfirmLayout credit_card_confirm_credits_num = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_confirm_credits_num);
        // The label joins the app name and the credit string with a space, and the amount extra is
        // shown on the right.
        credit_card_confirm_credits_num.setLeftText(getString(R.string.app_name) + " " + getString(R.string.superofferwall_credit));
        credit_card_confirm_credits_num.setRightText(amount);
        credit_card_confirm_credits_num.setRightTextColor(R.color.orange);

        ItemCreditCardConfirmLayout credit_card_confirm_pay_num = (ItemCreditCardConfirmLayout) findViewById(R.id.credit_card_confirm_pay_num);
        credit_card_confirm_pay_num.setRightText(price);
        credit_card_confirm_pay_num.setRightTextColor(R.color.orange);

        LinearLayout ll_credit_card_confirm_ok = (LinearLayout) findViewById(R.id.ll_credit_card_confirm_ok);
        ll_credit_card_confirm_ok.setOnClickListener(new CreditCardConfirmOkClickListener(this));

        findViewById(R.id.pay_creditcard_confirm_back).setOnClickListener(new CreditCardConfirmBackClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_by_credit_card_confirm);
        EventTracker.getInstance().trackPage("PayByCreditCardConfirmActivity");


        readIntent();
        fillViews();
    }
}
