/*
 * Keeps a foreground service with a silent ongoing notification while a walkie-talkie session
 * runs. Start intents carry one of two package-prefixed actions: the start action builds the
 * notification and promotes the service, and the stop action removes the notification and ends the
 * service. No binding is offered, so intents are the only way to drive it.
 */
package me.core.app.im.talk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.NotificationSoundUriWithDescription;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class TalkService extends Service {
    /**
     * Read from the application instance when the class loads, so that instance must exist before
     * this class is first used.
     */
    public static final String ACTION_START_FOREGROUND = DTApplication.getInstance().getPackageName() + ".Talk.StartForegroupnd";
    public static final String ACTION_STOP_FOREGROUND = DTApplication.getInstance().getPackageName() + ".Talk.StopForegroupnd";

    private static final String TAG = "TalkService";

    private static final int NOTIFICATION_ID = 1001;

    private void startForeground() {
        Intent intent = new Intent(this, TalkMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens the talk main activity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Android12ToolsKt.getPendingIntentFlags());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        try {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

            String channelId;
            NotificationSoundUriWithDescription silent = NotificationSoundUriWithDescription.Companion.getSilent();
            channelId = ToolsForNotification.createNotificationChannelTargetO(silent);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            notification = builder.setSmallIcon(R.drawable.icon35).setContentText("In Walkie Talkie").setWhen(System.currentTimeMillis())
                    .setLargeIcon(icon).build();
        } catch (Throwable throwable) {
            // If the compat builder or the channel setup throws, the legacy Notification
            // constructor is used so startForeground still receives a notification.
            TZLog.d(TAG, "build Notification exception, use old construction function");
            notification = new Notification(R.drawable.icon35, "In Walkie Talkie", System.currentTimeMillis());
        }

        startForeground(NOTIFICATION_ID, notification);
    }

    private void stopForeground() {
        // True removes the notification; stopSelf then ends the service itself, not only its
        // foreground state.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null checks matter because START_STICKY lets the system restart the service with a
        // null intent, which then does nothing.
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            TZLog.i(TAG, "talk service start");
            startForeground();
        }

        if (intent != null && ACTION_STOP_FOREGROUND.equals(intent.getAction())) {
            TZLog.i(TAG, "talk service stop");
            stopForeground();
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
