/*
 * Payment channels for ad-buy events. `getType` gives the label reported as the payment
 * description.
 */
package me.core.app.im.phonenumberadbuy.event;

public enum EventPaymentType {

    GOOGLE_PLAY("GooglePlay"),
    CREDIT_CARD("CreditCard"),
    ;

    private String type;
    EventPaymentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
