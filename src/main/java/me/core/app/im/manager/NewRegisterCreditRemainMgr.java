/*
 * Shows a one-time notice about the credit left over from new registration. queryRegisterCredit
 * stops early when a stored flag says the notice was shown or a free-trial package was bought.
 * Otherwise it asks the edge HTTP service for the remaining credit. If that is above zero, it
 * posts a local notification and a secretary conversation message and sets an alarm for one day
 * later. LocalPushReceiver handles that alarm by posting a second notice with different text
 * through the same two channels.
 */
package me.core.app.im.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.conversation.ConversationMgr;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * 管理新注册赠送额度剩余的提示
 */
public abstract class NewRegisterCreditRemainMgr {

    public static void checkRegisterCredit(Context context) {
        queryRegisterCredit(context);
    }

    /**
     * 核心加载完成后再执行
     */
    public static void runAfterCoreLoaded(Context context) {
        // The runnable captures the context and uses it only once the core has finished loading.
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                checkRegisterCredit(context);
            }
        });
    }

    /**
     * 调用查询剩余额度的接口，显示余额
     */
    public static void queryRegisterCredit(Context context) {
        // SPUtils.get returns an Object, so the stored value is cast to Boolean and unboxed; false
        // is used when nothing is stored.
        boolean isHasPurchasedFreeTrialProduct = (Boolean) SPUtils.get("has_purchase_package_product_before", false);
        TZLog.i("NewRegisterCreditRemainMgr", "getHasShowNewRegisterCreditRemain = " + SharedPreferencesUtil.getHasShowNewRegisterCreditRemain()
                + ", hasPurchasedFreeTrialProduct = " + isHasPurchasedFreeTrialProduct);
        //如果已经提示过，则不再提示
        //如果已经购买了免费试用产品，则不再提示
        if (SharedPreferencesUtil.getHasShowNewRegisterCreditRemain() || isHasPurchasedFreeTrialProduct) {
            return;
        }
        DtRequestParams params = new DtRequestParams();
        // The request does not block: the shown flag is set right after it is issued, before any
        // reply. A request that fails or returns no credit therefore still stops later checks.
        DtHttpUtil.INSTANCE.edgeRequest("/pstn/phone/query/regcredit", params, new DtRequestCallBack<DtBaseModel<Double>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<Double> result) {
                Double remainCredit = result.getData();
                TZLog.i("NewRegisterCreditRemainMgr", "remain credit = " + remainCredit);
                // A null or zero credit shows nothing and sets no alarm. For example, 2.5 appears
                // in the text as "2.5" through String.valueOf.
                if (remainCredit != null && remainCredit > 0) {
                    final String messageContent = context.getString(R.string.gift_credit_48, String.valueOf(remainCredit));
                    ToolsForNotification.generateLocalPushForNewRegisterCreditRemain(context, messageContent);
                    //秘书通知记录
                    DTMessage message = UtilSecretary.createSecretaryMessage(541, messageContent);
                    ConversationMgr.getInstance().handleMessage(message);
                    //推后一天提示
                    AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    Intent delayIntent = new Intent(context, LocalPushReceiver.class);
                    PendingIntent delaySender = PendingIntent.getBroadcast(context, 0, delayIntent, Android12ToolsKt.getPendingIntentFlags());
                    Calendar calendar = Calendar.getInstance();
                    // Adding one DAY_OF_YEAR keeps the clock time, so the alarm falls at the same
                    // time on the next calendar day, rolling over month and year ends.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    try {
                        // RTC_WAKEUP wakes the device at that clock time. Any exception here is
                        // swallowed, so the first notice stands without the follow-up.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delaySender);
                        TZLog.i("NewRegisterCreditRemainMgr", "will trigger at: " + calendar.getTime());
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        //标记为已提示
        SharedPreferencesUtil.setHasShowNewRegisterCreditRemain(true);
    }

    /**
     * Triggered by the alarm set above; it shows only the fixed follow-up text and sets no further
     * alarm.
     */
    public static class LocalPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i("NewRegisterCreditRemainMgr", "onReceive LocalPush...");
            final String messageContent = context.getString(R.string.gift_credit_24);
            ToolsForNotification.generateLocalPushForNewRegisterCreditRemain(context, messageContent);
            DTMessage message = UtilSecretary.createSecretaryMessage(541, messageContent);
            ConversationMgr.getInstance().handleMessage(message);
        }
    }
}
