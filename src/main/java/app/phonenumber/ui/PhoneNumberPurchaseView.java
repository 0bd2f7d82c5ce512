/*
 * View contract for buying a phone number: its caller uses it to show or hide the price list, pay
 * button, tips and content, to start in-app or cash payment, to show dialogs, toasts and a wait
 * indicator, and to read back the number info and category.
 */
package app.phonenumber.ui;

import java.util.List;

import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public interface PhoneNumberPurchaseView {


    public void destroy();

    PhoneNumberInfo getPhoneNumberInfo();

    void gotoLowBalancePage(int creditsDaysToPay);

    void hiddenPayButton();

    void initPayButton();

    void initTipsView();

    void hiddenPriceItemsView();

    void initPriceItemsView(PriceInfoOfPhoneNumberForUI priceInfoOfPhoneNumberForUI);

    void showTipUIForNonePaySupport();

    void hiddenTipUIForNonePaySupport();

    void hiddenContentView();

    void showContentView();

    int getPhoneNumberCategory();

    void showSuggestionDialogAfterGooglePayFailed();

    void showDoNotWantAutoRenewDialog();

    void initPhoneNumberView();

    void creditPaySuccess(PrivatePhoneInfoCanApply privatePhoneInfoCanApply);

    void initPurchase500CreditForFreeNumberLayout(String isrequency, int phoneNumberAutoRenewCreditPoints);

    void hiddenPurchase500CreditForFreeNumberLayout();

    void showUnavailablePhoneNumberDialog();

    boolean isCashPayTypeEmpty();

    void showNotEnoughDialog(String number_not_available_tips);

    void toast(String text);

    void showGooglePaymentDoseNotWorkDialog(String verifyResult);

    /**
     * Starts a Google Play payment for the given in-app product with both purchase descriptions.
     */
    void startGooglePlayPay(DTGPInAppProduct gpProductItem, PrivatePhonePurchaseInfo purchaseInfo, PrivatePhoneInfoCanApply privatePhoneInfoCanApply);

    /**
     * Cash counterpart, taking a virtual product instead of an in-app product.
     */
    void startCashPay(DTVirtualProduct cashProductItem, PrivatePhonePurchaseInfo purchaseInfo, PrivatePhoneInfoCanApply privatePhoneInfoCanApply);

    void showWaitProgress();

    void dismissWaitProgress();

}
