package me.syvovik.app.im.util;

/**
 * The mobile network: country code (mcc), network code (mnc) and carrier name.
 */
public class CarrierInfoEntity {
    public int mcc;
    public int mnc;
    public String carrierName;

    @Override
    public String toString() {
        return "mcc=" + mcc + " mnc=" + mnc + " carrier=" + carrierName;
    }
}
