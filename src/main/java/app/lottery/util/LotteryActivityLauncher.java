package app.lottery.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.lottery.ReceiverLotteryCheckExpire;
import me.core.app.im.lottery.ReceiverLotteryNoCheckExpire;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.syvovik.app.im.log.TZLog;

/**
 * Follow-ups of lottery steps. A purchase and a win each set a local reminder for the lottery in
 * the bundle ("lotteryJson"): 10 hours before it expires, or at the draw when no expiry is known.
 * The receivers get the bundle as the "data" extra.
 */
public class LotteryActivityLauncher {
    private static final long REMIND_BEFORE = 10 * 60 * 60 * 1000L;

    public static void launch(Activity activity, Bundle bundle) {
        remind(activity, bundle, ReceiverLotteryNoCheckExpire.class);
    }

    public static void launchLotteryPurchaseResult(Activity activity, Bundle bundle) {
        remind(activity, bundle, ReceiverLotteryNoCheckExpire.class);
    }

    public static void launchLotteryWin(Activity activity, Bundle bundle) {
        remind(activity, bundle, ReceiverLotteryCheckExpire.class);
    }

    public static void dismissWaitingDialog(Activity activity) {
        if (activity instanceof DTActivity) {
            ((DTActivity) activity).dismissWaitingDialog();
        }
    }

    public static void dismissLoading(Activity activity) {
        if (activity instanceof LotteryActivity) {
            ((LotteryActivity) activity).dismissLoadingAdDialog();
        }
    }

    private static void remind(Context context, Bundle bundle, Class<?> receiver) {
        if (context == null || bundle == null || bundle.getString("lotteryJson") == null) {
            return;
        }
        Lottery lottery;
        try {
            lottery = new Lottery(new JSONObject(bundle.getString("lotteryJson")));
        } catch (JSONException e) {
            TZLog.e("LotteryActivityLauncher", "bad lottery json " + e.getMessage());
            return;
        }
        long time = lottery.getExpireTime() > 0 ? lottery.getExpireTime() - REMIND_BEFORE : lottery.getRunTime();
        if (time <= System.currentTimeMillis()) {
            return;
        }
        Intent intent = new Intent(context, receiver).putExtra("data", bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) lottery.getLotteryId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}
