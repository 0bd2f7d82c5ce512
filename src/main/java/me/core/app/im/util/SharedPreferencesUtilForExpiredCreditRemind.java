package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTCreditBonus;

/**
 * The credits that expire first and when the user was last reminded of them.
 */
public class SharedPreferencesUtilForExpiredCreditRemind {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("expired_credit_remind", Context.MODE_PRIVATE);
    }

    public static long getRemindTime() { return sp().getLong("remind_time", 0); }
    public static void setRemindTime(long t) { sp().edit().putLong("remind_time", t).apply(); }

    public static void saveExpireCreditInfo(DTCreditBonus bonus) {
        sp().edit().putLong("expired_time", bonus.expiredTime).putInt("type", bonus.theType)
                .putFloat("original", bonus.originalCredits).putFloat("remain", bonus.remainCredits)
                .putFloat("total_remain", bonus.totalRemainCredits).apply();
    }

    /** The saved bonus, or null when none is saved. */
    public static DTCreditBonus getExpireCreditInfo() {
        if (!sp().contains("expired_time")) {
            return null;
        }
        DTCreditBonus bonus = new DTCreditBonus();
        bonus.expiredTime = sp().getLong("expired_time", 0);
        bonus.theType = sp().getInt("type", 0);
        bonus.originalCredits = sp().getFloat("original", 0);
        bonus.remainCredits = sp().getFloat("remain", 0);
        bonus.totalRemainCredits = sp().getFloat("total_remain", 0);
        return bonus;
    }

    /** Forgets everything, as when the account is deactivated. */
    public static void toDeactive() {
        sp().edit().clear().apply();
    }
}
