package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import me.core.app.im.manager.DTApplication;

/**
 * Reads the phone's telephony state: SIM, carrier, call state and the device's own number.
 */
public class TelephonyUtil {

    private static TelephonyManager tm() {
        return (TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean hasPhone() {
        return DTApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static int getSimState() {
        return tm() == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm().getSimState();
    }

    /** The SIM's country as the system gives it, "" without one. */
    public static String getRawSimCountryIso() {
        String iso = tm() == null ? null : tm().getSimCountryIso();
        return iso == null ? "" : iso;
    }

    public static String getSimCountryIso() {
        return getRawSimCountryIso().toUpperCase(java.util.Locale.US);
    }

    public static String getSimOperator() {
        return tm() == null ? "" : tm().getSimOperator();
    }

    public static String getNetworkOperator() {
        return tm() == null ? null : tm().getNetworkOperator();
    }

    public static String getCarrierName() {
        return tm() == null ? null : tm().getNetworkOperatorName();
    }

    public static boolean isRoaming() {
        return tm() != null && tm().isNetworkRoaming();
    }

    public static int getCallState() {
        try {
            return tm() == null ? TelephonyManager.CALL_STATE_IDLE : tm().getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static boolean isTelephonyCallOnGoing() {
        return getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static CellLocation getCellLocation() {
        try {
            return tm() == null ? null : tm().getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The Android id; apps may no longer read the IMEI. */
    public static String getDeviceId() {
        return Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when number is this phone's own line. */
    public static boolean isLocalPhoneNumber(String number) {
        try {
            String line = tm() == null ? null : tm().getLine1Number();
            return line != null && !line.isEmpty() && PhoneNumberUtils.compare(line, number);
        } catch (SecurityException e) {
            return false;
        }
    }

    public static SIMInfo getSIMInfo() {
        SIMInfo info = new SIMInfo();
        info.carrierName = getCarrierName();
        info.deviceId = getDeviceId();
        info.countryIso = getSimCountryIso();
        info.operator = getSimOperator();
        return info;
    }

    public static JSONObject getSIMInfoInJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("simCC", getSimCountryIso());
            json.put("simOperator", getSimOperator());
            json.put("carrierName", getCarrierName());
            json.put("networkOperator", getNetworkOperator());
            json.put("simState", getSimState());
        } catch (Exception e) {
            me.syvovik.app.im.log.TZLog.e("TelephonyUtil", "getSIMInfoInJson " + e);
        }
        return json;
    }

    public static void startSystemCall(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DTApplication.getInstance().startActivity(intent);
    }
}
