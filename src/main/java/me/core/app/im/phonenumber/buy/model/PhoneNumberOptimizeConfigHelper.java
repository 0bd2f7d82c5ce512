/*
 * Singleton that keeps three purchase-flow flags (newPaySwitchStatus, showCashPay and
 * newNumberCreditPay) as booleans in its own SharedPreferences file, each false until first
 * written. Setters write with apply() and log the new value. The derived checks only read these
 * flags, so with nothing stored the new pay method is off, credit pay is unsupported and cash pay
 * is hidden.
 */
package me.core.app.im.phonenumber.buy.model;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public final class PhoneNumberOptimizeConfigHelper {
    public static final PhoneNumberOptimizeConfigHelper INSTANCE = new PhoneNumberOptimizeConfigHelper();
    public static final String NEW_NUMBER_CREDIT_PAY = "newNumberCreditPay";
    public static final String SP_FILE_NAME = "me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper";
    public static final String TAG = "OptimizePhoneNumber.PhoneNumberOptimizeConfigHelper";
    private static final SharedPreferences sharePreference = SPUtils.getSharedPreferences(SP_FILE_NAME);

    private PhoneNumberOptimizeConfigHelper() {
    }

    /**
     * The switch is stored as a boolean but exposed as an int, so it only ever reads back as 1 or
     * 0.
     */
    public final int getNewPaySwitchStatus() {
        return sharePreference.getBoolean("newPaySwitchStatus", false) ? 1 : 0;
    }

    /**
     * Any nonzero argument stores true, so setting 5 and reading back gives 1.
     */
    public final void setNewPaySwitchStatus(int i2) {
        sharePreference.edit().putBoolean("newPaySwitchStatus", i2 != 0).apply();
        TZLog.i(TAG, "set newPaySwitchStatus value to " + i2);
    }

    public final boolean enableNewMethodWhenBuyPhoneNumber() {
        return getNewPaySwitchStatus() != 0;
    }

    public final boolean getShowCashPay() {
        return sharePreference.getBoolean("showCashPay", false);
    }

    public final void setShowCashPay(boolean z) {
        sharePreference.edit().putBoolean("showCashPay", z).apply();
        TZLog.i(TAG, "set showCashPay value to " + z);
    }

    public final boolean getNewNumberCreditPay() {
        return sharePreference.getBoolean(NEW_NUMBER_CREDIT_PAY, false);
    }

    public final void setNewNumberCreditPay(boolean z) {
        sharePreference.edit().putBoolean(NEW_NUMBER_CREDIT_PAY, z).apply();
        TZLog.i(TAG, "set newNumberCreditPay value to " + z);
    }

    public final boolean isAppSupportCreditPay() {
        return getNewNumberCreditPay();
    }

    /**
     * Inverse of showCashPay: true whenever that flag is false or was never set.
     */
    public final boolean hiddenCashPayWhenSupportGooglePlay() {
        return !getShowCashPay();
    }
}
