package me.core.app.im.phonenumberadbuy.event;

/**
 * Product kinds for ad-buy events. `getType` gives the content-type label, and `FBEventForAdBuy`
 * chooses its purchase event by constant.
 */
public enum EventProductType {
    CREDITS("Credits"),
    PHONE_NUMBER("PhoneNumber"),
    PACKAGE("Package"),
    TRIAL("Trial");

    private String type;
    EventProductType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
