/*
 * Reacts to two broadcasts: the promotion remind action and device boot. onReceive logs the intent
 * and passes it to DTApplication's executeRunnableAfterLoadCoreInMainThread, whose runnable goes
 * through the static handleReceive into doOnReceiver. For a remind, the stored promotion list is
 * split on MainLooperThread into promotions whose dateFrom has passed and the rest. The rest is
 * saved back through TelbeZoManager, and the passed ones are then reminded through UtilSecretary
 * on the main thread. After boot, a remind alarm is scheduled again for each stored promotion.
 */
package me.core.app.im.telbezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;
import billing.TelbeZoManager;
import app.callhistory.db.MainLooperThread;

public class TelbeZoAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "TelbeZoAlarmReceiver";
    public TelbeZoAlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TZLog.i(TAG,"onReceive, action:" + intent.getAction());
        // context and intent are final so the anonymous Runnable can capture them, and nothing in
        // doOnReceiver happens until DTApplication runs that runnable.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            public void run() {
                handleReceive(TelbeZoAlarmReceiver.this,context,intent);
            }
        });
    }

    private void doOnReceiver(Context context, Intent intent) {
        if (BroadcastAction.INTE_TOPUP_REMIND_PROM_START.equals(intent.getAction())) {
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TelbeZoPromotion> remindList = TelbeZoManager.getInstance().loadPromotionsFromLocal();
                    if (remindList == null || remindList.size() == 0) {
                        return;
                    }
                    TZLog.d(TAG,"onReceive, remindProms list size:" + remindList.size());
                    final ArrayList<TelbeZoPromotion> matchedList = new ArrayList<>();
                    for (TelbeZoPromotion prom : remindList) {
                        // The clock is read on each pass and the test is strict. With now at 1000,
                        // a dateFrom of 999 is reminded, while a dateFrom of 1000 or later stays
                        // stored.
                        long now = System.currentTimeMillis();
                        if (now > prom.getDateFrom()) {
                            matchedList.add(prom);
                        }
                    }
                    TZLog.d(TAG,"onReceive, matchedProms list size:" + matchedList.size());
                    if (matchedList.size() > 0) {
                        // removeAll matches by equals, which TelbeZoPromotion does not override.
                        // It works because matchedList holds the same instances loaded above.
                        remindList.removeAll(matchedList);
                    }
                    TZLog.d(TAG,"onReceive, update remindProms list size:" + remindList.size());
                    // Saved even when nothing matched, and before any reminder is posted, so
                    // storage already lacks the promotions about to be reminded.
                    TelbeZoManager.getInstance().savePromotionsToLocal(remindList);

                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            for (TelbeZoPromotion prom : matchedList) {
                                UtilSecretary.secretaryRemindPromotion(prom);
                            }
                        }
                    });
                }
            });

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Unlike the remind branch, this runs directly on the thread that ran the deferred
            // runnable, and it removes nothing from storage.
            ArrayList<TelbeZoPromotion> remindList = TelbeZoManager.getInstance().loadPromotionsFromLocal();
            if (remindList == null || remindList.size() == 0) {
                return;
            }
            for (TelbeZoPromotion prom : remindList) {
                TelbeZoManager.getInstance().scheduleRemindAlarm(context,prom);
            }
        }
    }

    public static void handleReceive(TelbeZoAlarmReceiver receiver, Context context, android.content.Intent intent) {
        receiver.doOnReceiver(context, intent);
    }
}
