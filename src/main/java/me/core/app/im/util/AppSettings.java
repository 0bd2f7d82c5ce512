package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Small app settings and shown-once flags. The purchase payment type and the Flurry video counts
 * are kept in SharedPreferencesUtil, the rest here.
 */
public class AppSettings {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static boolean get(String key) {
        return sp().getBoolean(key, false);
    }

    private static void set(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** The payment type of the last successful purchase, such as 8 for a card. */
    public static void setPurchaseFlag(int paymentType) {
        SharedPreferencesUtil.savePurchaseLastSuccessPaymentType(paymentType);
    }

    /** Marks that the user has bought something. */
    public static void setPurchaseFlag() {
        set("has_purchased", true);
    }

    public static void setConferenceEntryClicked(boolean clicked) { set("conference_entry_clicked", clicked); }
    public static void setCreditCardVerifyPageShown(boolean shown) { set("credit_card_verify_page_shown", shown); }

    /** The scan tips show until the card verify page has been shown once. */
    public static boolean isShowCreditCardScanTips() { return !get("credit_card_verify_page_shown"); }

    public static void setUploadProfileFailed(boolean failed) { set("upload_profile_failed", failed); }
    public static boolean hasShownQuitReasonDialog() { return get("quit_reason_dialog_shown"); }
    public static void setQuitReasonDialogShown() { set("quit_reason_dialog_shown", true); }
    public static boolean hasShownLocationTips() { return get("location_tips_shown"); }
    public static void setLocationTipsShown() { set("location_tips_shown", true); }
    public static void setSuperOfferwallEntered(boolean entered) { set("super_offerwall_entered", entered); }
    public static int getSuperOfferwallEnterCount() { return sp().getInt("super_offerwall_enter_count", 0); }
    public static void setSuperOfferwallEnterCount(int count) { sp().edit().putInt("super_offerwall_enter_count", count).apply(); }
    public static int getFlurryVideoPlayTimes() { return SharedPreferencesUtil.getFlurryVideoPlayTimes(); }
    public static void setFlurryVideoPlayTimes(int times) { SharedPreferencesUtil.saveFlurryVideoPlayTimes(times); }
    public static long getFlurryVideoLastTime() { return SharedPreferencesUtil.getFlurryVideoLastPlayTime(); }
    public static void setFlurryVideoLastTime(long time) { SharedPreferencesUtil.saveFlurryVideoLastPlayTime(time); }
}
