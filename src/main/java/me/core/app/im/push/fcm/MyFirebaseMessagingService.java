/*
 * Receives Firebase Cloud Messaging callbacks and hands their work to the application once the
 * core is loaded, on the main thread. A data message is passed to FCMHandlePushMessage, which
 * reads the data map into a PushInfo. A new registration token is stored, logged and reported,
 * then refreshed and uploaded through the token manager. Creation and start are only logged.
 */
package me.core.app.im.push.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import e8.FcmRegistrar;
import push.PushTokenManager;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.push.parse.FCMHandlePushMessage;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    @Override
    public void onCreate() {
        super.onCreate();
        TZLog.i(TAG, "On create MyFirebaseMessagingService ");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        String from = TAG;
        try {
            TZLog.i(from, "onMessageReceived from: " + message.getFrom() + " type: "
                    + message.getMessageType() + " priority: " + message.getPriority());
            // The map is held in a final local so the deferred runnable can still read it.
            final Map<String, String> data = message.getData();
            if (data != null) {
                DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = DTApplication.getInstance().getApplicationContext();
                        // A new handler is built for each message and bound to the application
                        // context, not to this service.
                        final FCMHandlePushMessage handler = new FCMHandlePushMessage(context, data);
                        handler.handlePushMessage();
                    }
                });

            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onNewToken(final String token) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                NotificationSettings.getInstance().setRingtoneName(token);
                new FcmRegistrar(DTApplication.getInstance()).saveRegId(DTApplication.getInstance(), token);
                TZLog.i(TAG, "Refreshed token: " + token);
                AppEventsLogger.setPushNotificationsRegistrationId(token);
                // Only the analytics event depends on the token being non-empty; every other step
                // in this runnable runs for any token, an empty one included.
                if (!TextUtils.isEmpty(token)) {
                    GaTracker.getInstance().sendEvent("push", "refresh_token_when_token_is_not_null", null, 0L);
                }
                PushTokenManager.getInstance().refreshToken();
                PushTokenManager.getInstance().uploadToken();
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        TZLog.i(TAG, "On start MyFirebaseMessagingService ");
    }
}
