package me.core.app.im.util;

/**
 * What the SIM tells: carrier, operator code, country and the device id.
 */
public class SIMInfo {
    public String carrierName;
    public String deviceId;
    public String countryIso;
    public String operator;

    public String getCarrierName() {
        return carrierName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "SIMInfo carrier=" + carrierName + " operator=" + operator + " country=" + countryIso;
    }
}
