package me.core.app.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.datatype.DTBrainTreePurchaseCmd;
import me.core.app.im.manager.CreditCardManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;

/**
 * Pays a product by card. A subclass reads its product from the intent into virtualProduct, names
 * it and may add to the purchase command; the card form is sent through CreditCardManager.
 */
public abstract class PayByCreditCardActivity extends DTActivity implements CreditCardManager.PurchaseCallback {
    public DTVirtualProduct virtualProduct;
    public CreditCardInfo purchasedCardInfo;
    public Button submitButton;

    public abstract void readIntentExtras();

    public abstract String getProductTitle();

    public void setPurchaseDefaults(DTBrainTreePurchaseCmd cmd) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pay_by_credit_card);
        ((TextView) findViewById(R.id.pay_card_title)).setText(getProductTitle());
        ((TextView) findViewById(R.id.pay_card_price)).setText(virtualProduct.price + " " + virtualProduct.currency);
        submitButton = (Button) findViewById(R.id.pay_card_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.pay_card_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void submit() {
        CreditCardInfo card = new CreditCardInfo();
        card.setCardNumber(text(R.id.pay_card_number));
        card.setCvvCvc(text(R.id.pay_card_cvv));
        card.setExpiration(new String[]{text(R.id.pay_card_month), text(R.id.pay_card_year)});
        card.setCardholderName(text(R.id.pay_card_name));
        card.setPostCode(text(R.id.pay_card_postcode));
        card.productItem = virtualProduct;
        if (TextUtils.isEmpty(card.mCardNumber) || TextUtils.isEmpty(card.mCvvCvc) || TextUtils.isEmpty(card.mExpiration[0])
                || TextUtils.isEmpty(card.mExpiration[1])) {
            return;
        }
        purchasedCardInfo = card;
        DTBrainTreePurchaseCmd cmd = new DTBrainTreePurchaseCmd();
        cmd.productId = virtualProduct.getProductId();
        cmd.productType = 1;
        cmd.isoCountryCode = virtualProduct.isoCountryCode;
        cmd.amount = virtualProduct.price;
        cmd.currency = virtualProduct.currency;
        cmd.number = card.mCardNumber;
        cmd.cvv = card.mCvvCvc;
        cmd.month = card.mExpiration[0];
        cmd.year = card.mExpiration[1];
        cmd.cardholderName = card.mCardholderName;
        cmd.cardPostCode = card.mPostCode;
        cmd.apiVersion = 4;
        setPurchaseDefaults(cmd);
        cmd.makeBuyInfo();
        submitButton.setEnabled(false);
        showWaitingDialog(R.string.wait);
        CreditCardManager.getInstance().purchase(cmd, this);
    }

    @Override
    public void onPurchaseResponse(DTBrainTreePurchaseResponse response) {
        submitButton.setEnabled(true);
        dismissWaitingDialog();
        if (response != null) {
            CreditCardManager.getInstance().handlePurchaseResponse("PayByCreditCardActivity", this, response, purchasedCardInfo);
        }
    }

    public void addCreditCard(CreditCardInfo card) {
        if (card != null) {
            CreditCardManager.getInstance().saveCreditCard(card);
        }
    }
}
