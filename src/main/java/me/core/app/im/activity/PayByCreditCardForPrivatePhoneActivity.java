/*
 * Specialises the credit card purchase flow of PayByCreditCardActivity for buying a private phone
 * number. readIntentExtras reads the purchase and number details from the "bundle" extra and
 * builds a US-dollar product at the monthly or yearly price, with a title made from the country
 * name. setPurchaseDefaults gives the purchase command its product type and the number's info
 * JSON. onPurchaseResponse reports the result to analytics, the ad-buy trackers and the most
 * recent PrivatePhoneSupport. On success it saves the card, sets result -1 and finishes.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;

import me.core.app.im.util.AppSettings;
import me.core.app.im.util.PrivatePhoneInfoCanApplyUtil;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.CreditCardManager;
import app.client.im.core.phone.country.CountryNameUtil;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy;
import me.core.app.im.support.manager.SupportManager;
import app.client.im.core.R;
import app.analytics.core.base.tracker.EventTracker;
import app.analytics.core.base.tracker.TrackerKeys;
import app.analytics.core.base.tracker.TrackerConstants;

import me.core.app.im.datatype.DTBrainTreePurchaseCmd;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.phonenumberadbuy.event.EventPaymentType;
import me.core.app.im.phonenumberadbuy.event.EventProductType;
import me.core.app.im.support.BaseSupport;
import me.core.app.im.support.PrivatePhoneSupport;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class PayByCreditCardForPrivatePhoneActivity extends PayByCreditCardActivity {
    /**
     * Stays empty unless readIntentExtras completes; getProductTitle returns it.
     */
    public String titleInfo = "";
    public PrivatePhonePurchaseInfo purchaseInfo;
    public PrivatePhoneInfoCanApply privatePhoneApply;

    @Override
    public void setPurchaseDefaults(DTBrainTreePurchaseCmd cmd) {
        cmd.productType = 111;
        JSONObject json = PrivatePhoneInfoCanApplyUtil.buildPrivateNumInfo(privatePhoneApply, true);
        if (json != null) {
            cmd.privateNumInfoJson = json;
        }
    }

    @Override
    public void readIntentExtras() {
        // Each missing piece (the intent, the bundle, either serializable) finishes the activity
        // and returns before the product is built.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            TZLog.e("PayByCreditCardForPrivatePhoneActivity", "no intent data");
            return;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            finish();
            TZLog.e("PayByCreditCardForPrivatePhoneActivity", "no bundle data in intent");
            return;
        }
        try {
            purchaseInfo = (PrivatePhonePurchaseInfo) bundle.getSerializable("purchaseInfo");
            privatePhoneApply = (PrivatePhoneInfoCanApply) bundle.getSerializable("purchaseApply");
        } catch (Exception e) {}
        if (this.purchaseInfo == null || this.privatePhoneApply == null) {
            finish();
            TZLog.e("PayByCreditCardForPrivatePhoneActivity", "no product data in bundle");
            return;
        }

        virtualProduct = new DTVirtualProduct();
        virtualProduct.setProductId(purchaseInfo.productId);
        virtualProduct.isoCountryCode = "US";
        // isMonth picks monthDollarPrice, otherwise yearDollarPrice, narrowed to float. priceUSD
        // copies the same value because the currency is fixed to USD.
        virtualProduct.price = (float) (purchaseInfo.isMonth ? (purchaseInfo.monthDollarPrice) : (purchaseInfo.yearDollarPrice));
        virtualProduct.currency = "USD";
        virtualProduct.priceUSD = virtualProduct.price;

        // For example, the title is the country name, a space, then the localized phone-number
        // label.
        titleInfo = CountryNameUtil.getCountryName(privatePhoneApply.isoCountryCode, privatePhoneApply.countryCode) + " " + getString(R.string.portout_step_portin_phone_number);

        TZLog.i("PayByCreditCardForPrivatePhoneActivity", "product details:" + virtualProduct.toString() + " phone number:" + privatePhoneApply.phoneNumber + " titleInfo:" + titleInfo);
    }

    @Override
    public String getProductTitle() {
        return titleInfo;
    }

    @Override
    public void onPurchaseResponse(DTBrainTreePurchaseResponse response) {
        // The button is re-enabled first. A null response returns without dismissing the waiting
        // dialog.
        submitButton.setEnabled(true);

        //check if valid response
        if (response == null) {
            return;
        }
        TZLog.i("PayByCreditCardForPrivatePhoneActivity", "braintree buy response-errorcode = " + response.getErrCode());
        TZLog.d("PayByCreditCardForPrivatePhoneActivity", "onResponse, detail:" + response.toString());
        dismissWaitingDialog();

        //success
        if (response.getErrCode() == 0) {
            EventTracker.getInstance().sendEvent(TrackerConstants.PRIVATE_PHONE, TrackerKeys.PRIVATE_PHONE_PAY, "Success");
            // Ad-buy success events use the product's priceUSD and id, and are sent only when
            // purchase info was read.
            if (this.purchaseInfo != null) {
                //track event
                FBEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.PHONE_NUMBER, EventPaymentType.CREDIT_CARD, virtualProduct.priceUSD, virtualProduct.getProductId());
                AFEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.PHONE_NUMBER, EventPaymentType.CREDIT_CARD, virtualProduct.priceUSD, virtualProduct.getProductId());
            }
            // The most recent PrivatePhoneSupport receives 0 on success, or the error code and
            // reason on failure.
            BaseSupport support = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
            if (support != null) {
                PrivatePhoneSupport pSupport = (PrivatePhoneSupport) support;
                pSupport.setPurchaseResult(0);
            }
            AppSettings.setPurchaseFlag(8);
        } else {
            EventTracker.getInstance().sendEvent(TrackerConstants.PRIVATE_PHONE, TrackerKeys.PRIVATE_PHONE_PAY, "[PurchaseResult]", String.format("Fail[%s]", response.getErrCode()));
            BaseSupport support = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
            if (support != null) {
                PrivatePhoneSupport pSupport = (PrivatePhoneSupport) support;
                pSupport.setPurchaseResult(response.getErrCode());
                pSupport.setErrorReason(response.getReason());
            }
        }
        // On success the purchase type becomes 2, the card is saved when present and passed to
        // addCreditCard even if null. setResult(-1) is Activity.RESULT_OK, reported to the caller
        // before finishing.
        if (response.getErrCode() == 0) {
            AccountManager.getInstance().setPurchaseType(2);

            AppSettings.setPurchaseFlag();

            if (purchasedCardInfo != null) {
                CreditCardManager.getInstance().saveCreditCard(purchasedCardInfo);
            }

            addCreditCard(purchasedCardInfo);
            setResult(-1);
            finish();
        } else {
            // On failure the activity stays open so the user can try again.
            ToastUtil.show(this, getString(R.string.private_number_pay_result_failed));
        }
    }

}
