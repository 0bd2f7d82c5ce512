/*
 * Receives the daily credit-expiry alarm and passes the work through
 * DTApplication.executeRunnableAfterLoadCoreInMainThread. For the
 * ALARM_CHECK_CREDIS_EXPIRE_EVERY_DAY action, it loads the stored expiring-credit info from
 * SharedPreferencesUtilForExpiredCreditRemind and hands it to
 * CreditsExpireRemindManager.checkAndRemind.
 */
package me.core.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.CreditsExpireRemindManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferencesUtilForExpiredCreditRemind;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.log.TZLog;

public class CreditsExpireAlarmReceiver extends BroadcastReceiver{
    private static final String TAG = "CreditsExpireAlarmReceiver";

    @Override
    public void onReceive(Context context, final Intent intent) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                doOnReceiver(intent);
            }
        });
    }

    private void doOnReceiver(Intent intent) {
        // A null intent or a null action returns before anything is logged, which also keeps the
        // equals call below from running on null.
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }
        
        TZLog.i(TAG, "receiver alarm");

        if (intent.getAction().equals(BroadcastAction.ALARM_CHECK_CREDIS_EXPIRE_EVERY_DAY)) {
            TZLog.i(TAG, "receiver alarm ALARM_CHECK_CREDIS_EXPIRE_EVERY_DAY");
            DTCreditBonus expireCreditInfo = SharedPreferencesUtilForExpiredCreditRemind.getExpireCreditInfo();
            CreditsExpireRemindManager.getInstance().checkAndRemind(expireCreditInfo);
        }

    }
}
