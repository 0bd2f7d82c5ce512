/*
 * View contract for credit button, back view and tip view setup, and for reading a phone number
 * credit price.
 */
package app.phonenumber.ui;

public interface CreditView {
    void initPurchaseCreditButton(String creditNumber, String creditPrice);

    void initEarnCreditButton();

    void initBackView();

    void initLowTextTipView( float pixelsFromDp);

    int getPhoneNumberCreditPrice();
}
