package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * A Google Play purchase left pending: its amount, payload, time and the user's answer.
 */
public class SharedPreferencesUtilForPurchase {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("purchase", Context.MODE_PRIVATE);
    }

    public static long getGooglePlayLastPurchaseAmountForPending() { return sp().getLong("last_purchase_amount", 0); }
    public static void setGooglePlayLastPurchaseAmountForPending(long amount) { sp().edit().putLong("last_purchase_amount", amount).apply(); }
    public static void setGooglePlayLastPurchaseAmountForPendingSecret(long amount) { sp().edit().putLong("pending_amount", amount).apply(); }
    public static void setGooglePlayPendingDeveloperPayload(String payload) { sp().edit().putString("pending_payload", payload).apply(); }
    public static void setGooglePlayPendingSecretTime(long t) { sp().edit().putLong("pending_time", t).apply(); }
    public static void setGooglePlayPendingSecretHasClickYes(String secret) { sp().edit().putString("pending_clicked_yes", secret).apply(); }
}
