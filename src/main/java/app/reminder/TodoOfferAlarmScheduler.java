package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.alarm.NotifyTodoOfferReceiver;
import me.core.app.im.manager.DTApplication;

/** Reminds the user of the promoted VPN offer's tasks 9 and 32 days after it started. */
public class TodoOfferAlarmScheduler {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public void scheduleTodoOfferAlarms() {
        schedule(1, 9, NotifyTodoOfferReceiver.NOTIFY_TYPE_SKYVPN_9_DAY_CHECK);
        schedule(2, 32, NotifyTodoOfferReceiver.NOTIFY_TYPE_SKYVPN_32_DAY_CHECK);
    }

    private void schedule(int requestCode, int days, String type) {
        Context context = DTApplication.getInstance();
        Intent intent = new Intent(context, NotifyTodoOfferReceiver.class).putExtra(NotifyTodoOfferReceiver.NOTIFY_TYPE, type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + days * DAY, pendingIntent);
    }
}
