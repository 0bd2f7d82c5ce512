package me.core.app.im.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import me.core.app.im.activity.PushToChatActivity;
import me.core.app.im.call.DTCall;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * Utility methods for notifications.
 */
public class ToolsForNotification {


    /**
     * This holds the last message a notification was built for.
     */
    private static DTMessage sNotificationMessage;


    /**
     * A null message shows nothing. A known contact is shown by name, otherwise by formatted
     * number.
     */
    private static void showVoiceMailRecordNotifyNotification(Context context, DtSmsVoicemailMessage voiceMailMsg) {

        if (voiceMailMsg == null) {
            return;
        }

        String callerNumber = voiceMailMsg.getCallerNumber();
        String privateNumber = voiceMailMsg.getPrivateNumber();
        TZLog.d("ToolsForNotification", "showVoiceMailRecordNotifyNotification callerPhoneNumber = " + callerNumber + " privatePhoneNumber = " + privateNumber);

        ContactDataManager tcontMgr = ContactDataManager.getInstance();
        ContactListItemModel contact = tcontMgr.findContactByNumber(callerNumber);
        String callNumberForDisplay = callerNumber;
        if (null != contact) {
            callNumberForDisplay = contact.getContactNameForUI();
        } else {
            callNumberForDisplay = DtUtil.getFormatedPhoneNumber(callNumberForDisplay);
        }

        privateNumber = DtUtil.getFormatedPhoneNumber(privateNumber);

        String msg;
        // Wake-up voicemails use a fixed tip and name neither the caller nor the private number.
        if (voiceMailMsg.isFromUserWakeUp()) {
            msg = context.getString(R.string.wakeup_day2_received_voicemail_tip);
        } else {
            msg = context.getString(R.string.left_voice_mail_hint, callNumberForDisplay, privateNumber);
        }
        generateNotification(context, msg, voiceMailMsg);
    }


    /**
     * These are shared across calls. The builder is nulled whenever the call notification is
     * cancelled, but the PendingIntent is kept.
     */
    public static NotificationCompat.Builder sCallNBuilder = null;
    public static PendingIntent sCallPeindingIntent = null;

    /**
     * Id 1000000 must match in every notify and cancel so the call notification is replaced, never
     * stacked. A null call, ENDED or DISCONNECTED removes it and drops the builder. CONNECTED only
     * refreshes the elapsed time. Other states leave it as it is.
     */
    public static void updateCallNotification(Context context, DTCall call) {
        NotificationManagerCompat nm = getNtManager(context);
        if (call == null) {
            nm.cancel(1000000);
            sCallNBuilder = null;
            return;
        }
        DTCall.CallState state = call.getCallState();
        if (DTCall.CallState.CONNECTED == state) {
            // A refresh needs both statics set. With the builder cleared, CONNECTED posts nothing.
            if (sCallNBuilder != null && sCallPeindingIntent != null) {
                String tickerText = context.getString(R.string.title_bottom_activecall) + " " + DtUtil.secondsToCallTimeFormat(call.getCallDurationSec());
                sCallNBuilder.setContentIntent(sCallPeindingIntent).setContentTitle(context.getString(R.string.app_name)).setContentText(tickerText);
                nm.notify(1000000, sCallNBuilder.build());
            }
        } else if (DTCall.CallState.ENDED == state) {
            nm.cancel(1000000);
            sCallNBuilder = null;
        } else if (DTCall.CallState.DISCONNECTED == state) {
            nm.cancel(1000000);
            sCallNBuilder = null;
        }
    }

    /**
     * A per-conversation setting takes precedence. Otherwise the one-to-one settings are reloaded
     * from preferences before the chat default is read. The result is null when neither has an
     * audio resource.
     */
    private static Uri getOneToOneRingtoneSelected(String conversationUserId) {
        CustomNotificationItem customNotificationItem = CustomNotificationSettingCache.getInstance().getExistingItem(conversationUserId);
        if (customNotificationItem == null) {
            SharedPreferenceUtilMoreSettings.readOneToOneRingtonePropties();
            NotificationSettings notificationSettings = NotificationSettings.getInstance();
            AudioResourceForNotification audioResourceForNotification = notificationSettings.getChatItem().audioResourceForNotification;
            if (audioResourceForNotification != null) {
                return getUriFromCustomNotificationItem(audioResourceForNotification, false);
            }
        } else {
            return getUriFromCustomNotificationItem(customNotificationItem.audioResourceForNotification, false);
        }
        return null;
    }

    public static void generateNotification(Context context, String title, String updateUrl, String updateTitle, DTMessage dtMsg) {
        TZLog.i("ToolsForNotification", "Notification--update");
        Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
        if (dtMsg != null) {
            TZLog.i("ToolsForNotification", "Notification--update:" + dtMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) + "--dtMsg.isOffLine:" + dtMsg.isOffline());
            // A message the user sent, or an offline one, never raises a notification.
            if (dtMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) || dtMsg.isOffline()) {
                return;
            }
            if (dtMsg.isGroupChat()) {
                String conversationId = dtMsg.getConversationUserId();
                if (!shouldPresentGroupNotification(conversationId)) {
                    return;
                }
            } else {
                if (shouldNotPresentOneNotification()) {
                    TZLog.i("ToolsForNotification", "Notification--update!");
                    return;
                }
            }
            // Only messages that pass every filter above are kept here.
            sNotificationMessage = dtMsg;
            NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());
            Intent mIntent = new Intent(context, PushToChatActivity.class);
            mIntent.putExtra("conid", dtMsg.getConversationUserId());
            mIntent.putExtra("isgroup", dtMsg.isGroupChat());
            mIntent.putExtra("conType", dtMsg.getConversationType());
            mIntent.putExtra("msgType", dtMsg.getMsgType());
            TZLog.d("ToolsForNotification", "conversationType = " + dtMsg.getConversationType());
            mIntent.putExtra("msgId", dtMsg.getMsgId());
            mIntent.putExtra("sndId", dtMsg.getSenderId());
            mIntent.putExtra("updateUrl", updateUrl);
            mIntent.putExtra("updateTitle", updateTitle);
            mIntent.putExtra("updateMessage", title);
            // comType 0 is the value generateNotificationForChatAndSms treats as an activity
            // target. Any other value becomes a broadcast.
            mIntent.putExtra("comType", 0);
            createNotification(context, soundUri, title, mIntent);
        }
    }

    public static void generateNotificationForChatAndSms(Context context, NotificationSoundUriWithDescription soundUriWithDescription, String title, String sender, String msgRaw, Intent mIntent, String notificationTag) {
        // In order to show big icon on the notification.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannelTargetO(soundUriWithDescription))
                .setSmallIcon(getSmallicoid())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUriWithDescription.getUri())
                .setLargeIcon(bitmap)
                .setWhen(System.currentTimeMillis());

        // Without a title, the sender is shown as the title
        if (org.apache.commons.lang.f_2.j(title)) {
            builder.setContentTitle(sender);
            builder.setContentText(msgRaw);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(sender + " : " + msgRaw);
        }

        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(createNotificationChannelTargetO(soundUriWithDescription));
        }

        AudioManager am2 = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        int audioMode = am2.getMode();
        // Only in audio mode 16 is a short vibration set: wait 300 ms, then vibrate for 400 ms.
        if (audioMode == 16) {
            long[] customRingVibrate = {300, 400};
            builder.setVibrate(customRingVibrate);
        }

        // The same id serves as the PendingIntent request code. PendingIntents that differ only in
        // extras count as equal, so a distinct code per tag keeps each notification's extras
        // apart. Reusing a tag replaces both the notification and its intent.
        int notificationId = getNotificationId(notificationTag);
        // The tag travels with the intent so the target can tell which notification was tapped.
        mIntent.putExtra(NOTIFICATION_KEY, notificationTag);
        PendingIntent pendingIntent;

        if (mIntent.getIntExtra("comType", 0) == 0) {
            TZLog.d("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            pendingIntent = PendingIntent.getActivity(context, notificationId, mIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
        } else {
            TZLog.d("ToolsForNotification", "intent is not  PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, mIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
        }
        builder.setContentIntent(pendingIntent);
        // Posting errors are caught and printed, so callers never see an exception from notify.
        try {
            NotificationManagerCompat nm = getNtManager(context);
            nm.notify(notificationId, builder.build());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String NOTIFICATION_KEY = "notification_key";

    public static void generateNewOfferRemotePushNotification(Context context, boolean isAlarmAction, int offerType, DTSuperOfferWallObject offer) {
    }

    public static void generateNewOfferAvailableNotification(Context context, DTMessage dtMsg) {
    }

    public interface Filter {
        void filter(View view);
    }
}
