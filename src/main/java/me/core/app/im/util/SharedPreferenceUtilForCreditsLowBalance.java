/*
 * Keeps two times for low-balance prompts in the store "sp_credits_low_balance" through SPUtils.
 * Each read returns 0 when nothing was saved, and toDeActive wipes both values.
 */
package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;

public class SharedPreferenceUtilForCreditsLowBalance {
    private static final String SHARED_PREFERENCE_NAME = "sp_credits_low_balance";

    private static final String KEY_CREDITS_LOW_BALANCE_REMINDER_TIME                = "credits_low_balance_reminder_time";
    private static final String KEY_SMS_LOW_BALANCE_ITEM_CLOSED_TIME                 = "sms_low_balance_item_closed_time";

    // 清空该文件下的所有本地存储
    public static void toDeActive() {
        // Removes both stored times, so later reads return 0 again.
        SPUtils.clear(SHARED_PREFERENCE_NAME);
    }

    /**
     * 获取用户点击初级余额提示区域右侧“+”图标时间 <br>
     * 注：未点击则为0<br>
     */
    public static long getCreditsLowBalanceReminderTime(){
        // The Long default 0l sends SPUtils.get to its long branch, so the cast unboxes a Long. A
        // plain int default would return an Integer and make this cast throw a ClassCastException.
        long time = (long) SPUtils.get(DTApplication.getInstance().getApplicationContext(), SHARED_PREFERENCE_NAME, KEY_CREDITS_LOW_BALANCE_REMINDER_TIME, 0l);
        return time;
    }

    /**
     * SMS区域的金米不足提示区域被点击时记录点击时间 <br>
     */
    public static long getSMSLowBalanceItemClosedTime(){
        // Uses the same Long-default rule as the reminder time; 0 means no time was saved.
        long time = (long) SPUtils.get(DTApplication.getInstance().getApplicationContext(), SHARED_PREFERENCE_NAME, KEY_SMS_LOW_BALANCE_ITEM_CLOSED_TIME, 0l);
        return time;
    }

    /**
     * 保存用户点击初级余额提示区域右侧“+”图标时间 <br>
     */
    public static void setCreditsLowBalanceReminderTime(long time){
        // The long is boxed to Long when passed as Object, which is what the manager receives to
        // store.
        SPUtils.put(DTApplication.getInstance().getApplicationContext(), SHARED_PREFERENCE_NAME, KEY_CREDITS_LOW_BALANCE_REMINDER_TIME, time);
    }

    /**
     * 保存 SMS区域的金米不足提示区域被点击时记录点击时间 <br>
     */
    public static void setSMSLowBalanceItemClosedTime(long time){
        SPUtils.put(DTApplication.getInstance().getApplicationContext(), SHARED_PREFERENCE_NAME, KEY_SMS_LOW_BALANCE_ITEM_CLOSED_TIME, time);
    }

}
