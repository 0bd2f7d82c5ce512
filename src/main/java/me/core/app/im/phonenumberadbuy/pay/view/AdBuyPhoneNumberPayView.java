/*
 * Declares what the ad-buy phone number pay screen must offer to whatever drives it: showing and
 * hiding a wait progress and the content, setting up the skip button, tips, number and price
 * views, showing a toast or an unavailable-number dialog, reading back the number and its
 * category, and starting a Google Play purchase.
 */
package me.core.app.im.phonenumberadbuy.pay.view;

import java.util.List;

import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public interface AdBuyPhoneNumberPayView {

    void showWaitProgress();

    void dismissWaitProgress();

    void showContentView();

    void hiddenContentView();

    void showUnavailablePhoneNumberDialog();

    void initSkipButton();

    void initTipsView();

    void initPhoneNumberView();

    void initPriceItemsView(PriceInfoOfPhoneNumberForUI priceInfoOfPhoneNumberForUI);

    void destroy();

    void toast(String text);

    PhoneNumberInfo getPhoneNumberInfo();

    void startGooglePlayPay(DTGPInAppProduct currentProduct, PrivatePhonePurchaseInfo privatePhonePurchaseInfo, PrivatePhoneInfoCanApply currentCanApplyPhoneNum);

    int getPhoneNumberCategory();
}
