/*
 * Handles four private-number alarm broadcasts. onReceive hands a runnable to
 * DTApplication.executeRunnableAfterLoadCoreInMainThread, and doOnReceiver runs inside it. Each
 * action reads the PhoneNum extra and looks the number up through PrivatePhoneNumberManager. Only
 * when the lookup succeeds and the action's conditions hold does it call a UtilSecretary method.
 * The out-two-week and free-one-month actions cancel their alarms through PrivatePhoneAlarmManager
 * before checking anything.
 */
package me.core.app.im.phonenumber.privatephone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class PrivatePhoneAlarmReceiver extends BroadcastReceiver {
    private String tag = "PrivatePhoneAlarmReceiver";

    /**
     * Actions are compared through intent.getAction().equals, so an intent without an action
     * throws; an unknown action does nothing.
     */
    private void doOnReceiver(Intent intent) {
        String str = this.tag;
        TZLog.i(str, "onReceive, action:" + intent.getAction());
        if (intent.getAction().equals(BroadcastAction.ALARM_PRIVATE_NUMBER_IN_TWO_WEEK)) {
            String str2 = this.tag;
            TZLog.i(str2, "alarm_in_two_week...");
            String stringExtra = intent.getStringExtra("PhoneNum");
            int pushTypeForTwoWeek = PrivatePhoneNumberManager.getInstance().getPushTypeForTwoWeek(stringExtra);
            String str3 = this.tag;
            TZLog.i(str3, "alarm_in_two_week...phoneNum=" + stringExtra + "; localPushType=" + pushTypeForTwoWeek);
            PrivatePhoneItemOfMine findNumber = PrivatePhoneNumberManager.getInstance().findNumber(stringExtra);
            // The stored push type must equal 14 and the pay type 1; otherwise nothing is sent and
            // no alarm is cancelled.
            if (findNumber != null && pushTypeForTwoWeek == 14 && findNumber.getPayType() == 1) {
                UtilSecretary.secretaryPrivatenumberWillExpire(stringExtra);
            }
        } else if (intent.getAction().equals(BroadcastAction.ALARM_PRIVATE_NUMBER_OUT_TWO_WEEK)) {
            String str4 = this.tag;
            TZLog.i(str4, "alarm_out_two_week...");
            // Cancelling all two-week alarms first means they are gone even when no message
            // follows.
            PrivatePhoneAlarmManager.getInstance().cancelTwoWeekAlarms();
            String stringExtra2 = intent.getStringExtra("PhoneNum");
            int pushTypeForTwoWeek2 = PrivatePhoneNumberManager.getInstance().getPushTypeForTwoWeek(stringExtra2);
            String str5 = this.tag;
            TZLog.i(str5, "alarm_out_two_week...phoneNumOut=" + stringExtra2 + "; localPushType=" + pushTypeForTwoWeek2);
            // This branch needs push type 15, again with pay type 1.
            if (pushTypeForTwoWeek2 == 15) {
                PrivatePhoneItemOfMine findNumber2 = PrivatePhoneNumberManager.getInstance().findNumber(stringExtra2);
                if (findNumber2 != null && findNumber2.getPayType() == 1) {
                    UtilSecretary.secretaryPrivatenumberExpire(stringExtra2);
                }
            }
        } else if (intent.getAction().equals(BroadcastAction.ALARM_PRIVATE_NUMBER_FREE_ONE_MONTH)) {
            TZLog.d(this.tag, "alarm_free_one_month...");
            // Cancelled before the lookup; after that, the number only has to exist.
            PrivatePhoneAlarmManager.getInstance().cancelFreeOneMonthAlarm();
            String stringExtra3 = intent.getStringExtra("PhoneNum");
            String str6 = this.tag;
            TZLog.i(str6, "alarm_free_one_month...phoneNum=" + stringExtra3);
            if (PrivatePhoneNumberManager.getInstance().findNumber(stringExtra3) != null) {
                UtilSecretary.secretaryPrivateNumWillExpire(stringExtra3);
            }
        } else if (intent.getAction().equals(BroadcastAction.ALARM_PRIVATE_NUMBER_PREMIUM_TOLLFREE)) {
            TZLog.d(this.tag, "alarm_premium_tollfree...");
            // Cancels no alarm, unlike free-one-month, but makes the same
            // secretaryPrivateNumWillExpire call.
            String stringExtra4 = intent.getStringExtra("PhoneNum");
            String str7 = this.tag;
            TZLog.i(str7, "alarm_premium_tollfree...phoneNum=" + stringExtra4);
            if (PrivatePhoneNumberManager.getInstance().findNumber(stringExtra4) != null) {
                UtilSecretary.secretaryPrivateNumWillExpire(stringExtra4);
            }
        }
    }

    /**
     * The Context goes unused; the captured Intent is handled later, whenever the runnable is run.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                PrivatePhoneAlarmReceiver.this.doOnReceiver(intent);
            }
        });
    }
}
