package me.core.app.im.util;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.checkin.net.CheckinManager;
import constants.UrlConstants;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import java.io.File;
import java.util.HashMap;
import me.core.app.im.activity.CallRecordingsActivity;
import me.core.app.im.activity.NewFriendsActivity;
import me.core.app.im.activity.PushToChatActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.InviteFriendManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;

public class ToolsForNotification {

    /**
     * Lives for the whole process. It holds notification ids and missed-call counts under the same
     * conversation keys.
     */
    private static HashMap<String, Integer> mNotificationIdMap = new HashMap<>();
    private static int sCurrentNotificaitonId;
    private static DTMessage sNotificationMessage;

    private static RemoteViews contentView = null;

    public static String groupName = null;//群组的名字

    /**
     * Cached title color, where 0 means not computed yet.
     */
    private static int notificationTitleColor = 0;


    private static void generateNotificationToMain(Context context, String message, DTMessage dtMsg, int msgType) {
        TZLog.i("ToolsForNotification", "Notification--generateNotificationToMain1");
        // The checks below must pass in this order before anything is posted: messages this user
        // sent, offline messages and muted conversations all return silently.
        if (dtMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            //like webchat, if it is a msg sent by User, not to pop up a notification.
            return;
        }

        if (dtMsg.isOffline()) {
            return;
        }
        if (dtMsg.isGroupChat()) {
            if (!shouldPresentGroupNotification(dtMsg.getConversationUserId())) {
                return;
            }
        } else {
            if (!shouldPresentOneNotification(dtMsg.getConversationUserId())) {
                return;
            }
        }
        // Stored before the switch because the cases below cast this field by msgType. Types 250
        // and 7 must carry a DTCallSignalMessage and type 11 a DtRequestToBeFriendMessage, or the
        // cast throws ClassCastException.
        sNotificationMessage = dtMsg;

        // The sound is chosen from the message's own type, not from the msgType argument that
        // picks the intent below.
        NotificationSoundUriWithDescription notificationSoundUriWithDescription = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());

        Intent intent = new Intent(context, UrlConstants.MainActivity);
        switch (msgType) {
            case 250:
            case 7:
                intent.putExtra("show_missed_call", true);
                generateCustomPushMissCall(context, message, (DTCallSignalMessage) sNotificationMessage, notificationSoundUriWithDescription, intent);
                break;
            case 11:
                intent = new Intent(context, NewFriendsActivity.class);
                intent.putExtra("START_ACTIVITY_FROM_NOTIFICATION", true);
                DtRequestToBeFriendMessage dtMessage = (DtRequestToBeFriendMessage) sNotificationMessage;
                intent.putExtra(BroadcastAction.SHOW_REQUEST_FRIENDS_DIALOG, dtMessage);
                // The sender id must be numeric, or Long.parseLong throws NumberFormatException
                // before the notification is created.
                InviteFriendManager.getInstance().addDialogUser(Long.parseLong(dtMessage.getSenderId()));
                createNotification(context, notificationSoundUriWithDescription, message, intent);
                break;
            default:
                createNotification(context, notificationSoundUriWithDescription, message, intent);
                break;
        }
    }

    public static void generatePushNotificationForADCreditArrival(final Context context, final String credits, final int adType) {
        TZLog.i("ToolsForNotification", "generatePushNotificationForADCreditArrival...credits=" + credits + " adType = " + adType);
        // These state changes run on the calling thread at once. Only the work inside the Runnable
        // is deferred to the main thread.
        DtAppInfo.getInstance().setActivated(true);
        SharedPreferencesUtil.SaveIsEarnCreditByAD(true);
        if (DtAppInfo.getInstance().getCopyCount() < 1) {
            TZLog.i("ToolsForNotification", "set FeeType to adCredit");
            DtAppInfo.getInstance().setCopyCount(1);
            SharedPreferencesUtil.SaveFeeType();
        }

        CheckinManager.refreshCheckinState();
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                // Float.valueOf throws on a non-numeric credits string. The catch swallows it, so
                // no broadcast, dialog or notification follows.
                try {
                    if (AdManager.isCreditForDownloadingApp(adType, credits)) { //download app
                        // When the credit is consumed for an app download, the rest is skipped,
                        // including the notification.
                        boolean isConsumed = SuperOfferwallMgr.getInstance().consumeCreditForDownloadingApp(adType, Float.valueOf(credits));
                        if (isConsumed) {
                            return;
                        }
                    }
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_AD_BALANCE_SUCCESS));
                    TpClient.getInstance().getMyBalance();
                    // For example, "1.5" skips the dialog but still posts the notification. "5"
                    // with adType 103 returns here with neither.
                    if (Float.valueOf(credits) > 2) {
                        if (adType == 103) {
                            TZLog.d("ToolsForNotification", "adtype==AD_PROVIDER_TYPE_PROMOTION return");
                            return;
                        }
                        // Types 39, 112 and 34 skip the dialog but still reach the notification
                        // below.
                        if (adType != 39 && adType != 112 && adType != 34)
                            DialogUtilSponsorpay.ShowDialogForGoodJob(context, credits, adType);

                    }
                    showADCreditNotification(context, credits);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void generatePushNotificationForGift(Context context, String credits, String orderId, int appFuncType) {
        TZLog.d("ToolsForNotification", "credits=" + credits + " name=" + orderId + " type=" + appFuncType);
        // Only type 19 with non-empty credits produces a gift notification. Everything else is
        // ignored.
        if (appFuncType == 19 && !TextUtils.isEmpty(credits)) {
            generateNotificationForGift(context, null, credits, orderId);
        }
    }

    //通话录音的Push通知
    public static void generatePushNotificationForRecording(Context context, int type, int result) {
        TZLog.d("ToolsForNotification", "type=" + type + "; result=" + result);
        if (shouldNotPresentOneNotification()) {
            return;
        }
        String recordTip = "";

        // 22 means ready, 23 means forward (result 1 is success, anything else failure) and 24
        // means expired. Other types still post a notification, but with empty text.
        if (type == 22) {
            recordTip = DTApplication.getInstance().getString(R.string.call_recordings_push_ready);
        } else if (type == 23) {
            if (result == 1)
                recordTip = DTApplication.getInstance().getString(R.string.call_recordings_push_forward_ok);
            else
                recordTip = DTApplication.getInstance().getString(R.string.record_dialog_forward_failed_text);
        } else if (type == 24) {
            recordTip = DTApplication.getInstance().getString(R.string.call_recordings_push_expire);
        }

        Intent notificationIntent = new Intent(context, CallRecordingsActivity.class);
        // SINGLE_TOP reuses an existing recordings screen at the top of the stack instead of
        // stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri uri = getOneToOneRingtoneSelected();
        String typeDesc = context.getString(R.string.an_new_notifcation_type_message);
        String description = context.getString(R.string.an_new_notifcation_type_message);
        NotificationSoundUriWithDescription soundItem = new NotificationSoundUriWithDescription(NotificationType.OneToOne, uri, typeDesc, description);

        createNotification(context, soundItem, recordTip, notificationIntent);
    }


    public static void generateSystemPushNotification(Context context, String message, String title, int type) {
        // Keeps the original text for the intent extras before type 500 replaces the visible
        // message.
        String content = message;
        if (type == 500) {
            message = context.getString(R.string.noti_buy);
        }
        if (shouldNotPresentOneNotification()) {
            return;
        }
        NotificationSoundUriWithDescription notificationSoundUri = getNotificationSoundUri(false, -1, "");
        Intent intent = null;
        switch (type) {
            case 14:
                intent = new Intent(context, UrlConstants.MainActivity);
                intent.putExtra("tag_sys_push_title", title);
                intent.putExtra("tag_sys_push_content", content);
                break;
        }
        // Only type 14 builds an intent, so every other type, including 500, posts nothing.
        if (intent != null) {
            intent.putExtra("comType", 0);
            createNotification(context, notificationSoundUri, message, intent);
        }
    }

    public static void generateTakePhoneNumberBackPush(String message, int type) {
        // Empty messages and muted one-to-one notifications are dropped before any work is done.
        if (TextUtils.isEmpty(message) || shouldNotPresentOneNotification()) {
            return;
        }
        NotificationSoundUriWithDescription notificationSoundUri = getNotificationSoundUri(false, -1, "");
        // Uses the application context because no caller context is passed in.
        Intent intent = new Intent(DTApplication.getInstance(), PushToChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", type);
        intent.putExtras(bundle);
        createNotification(DTApplication.getInstance(), notificationSoundUri, message, intent);
    }

    public static void generateUserWakeLocalPush(Context context, String content, String action, PendingIntent pnedingIntent) {
        TZLog.i("ToolsForNotification", "generateUserWakeLocalPush message = " + content);
        NotificationManagerCompat nm = getNtManager(context);
        // All wake pushes share id 1000001, so each new one replaces the previous one.
        nm.cancel(1000001);

        NotificationSoundUriWithDescription notificationSoundUri = getNotificationSoundUri(false, -1, "");


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannelTargetO(notificationSoundUri)).setSmallIcon(getSmallicoid()).setContentTitle(context.getString(R.string.app_name) + "").setContentText(content).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setSound(notificationSoundUri.getUri()).setContentIntent(pnedingIntent).setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a channel is required. The id comes from the same sound
            // settings as the builder.
            builder.setChannelId(createNotificationChannelTargetO(notificationSoundUri));
        }

        RemoteViews view = null;
        if (isDarkNotificationTheme()) {
            view = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.user_wake_up_push_layout);
        } else {
            view = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.user_wake_up_push_layout_white);
        }
        NotificationTextColorCompat.byAuto(DTApplication.getInstance()).setContentTitleColor(view, R.id.tv_custom_push_content);
        view.setImageViewResource(R.id.iv_custom_push, R.drawable.icon);
        view.setTextViewText(R.id.tv_custom_push_content, content);
        // action must not be null, or isEmpty throws. An empty action hides the whole action row.
        if (action.isEmpty()) {
            view.setViewVisibility(R.id.rl_custom_push_action, View.GONE);
        } else {
            view.setTextViewText(R.id.tv_push_action, action);
        }
        builder.setCustomBigContentView(view);
        builder.setCustomContentView(view);

        AudioManager audioService = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getMode() == 16) {
            // Vibration pattern in milliseconds, alternating off and on: wait 100, vibrate 200,
            // pause 300, vibrate 400.
            long[] vi = new long[4];

            vi[0] = 100;
            vi[1] = 200;
            vi[2] = 300;
            vi[3] = 400;
            builder.setVibrate(vi);
        }
        // A failure to post is swallowed, so the caller gets no signal.
        try {
            getNtManager(context).notify(1000001, builder.build());
        } catch (Throwable throwable) {

        }
    }

    private static String getGroupChatMessage(Context context, String senderName, DTMessage dtMessage) {
        String groupChatMessage = "";

        String groupConversationUserId = dtMessage.getConversationUserId();
        String groupname = "";
        Conversation groupConversation = ConversationMgr.getInstance().getConversation(groupConversationUserId);

        // When the conversation is unknown, the name left in groupName is used once and then
        // cleared. A second message therefore gets an empty name.
        if (groupConversation == null) {
            if (ToolsForNotification.groupName != null) {
                groupname = ToolsForNotification.groupName;
                ToolsForNotification.groupName = null;
            } else {
                groupname = "";
            }
        } else {
            groupname = ToolsForMessage.GetTitleNameForMessage(groupConversation);
        }

        TZLog.i("ToolsForNotification", "getGroupChatMessage message type = " + dtMessage.getMsgType());
        TZLog.i("ToolsForNotification", "getGroupChatMessage message is at user = " + dtMessage.isAtUser());
        // Types not listed return an empty string.
        switch (dtMessage.getMsgType()) {
            case 1048648:
            case 1:
                if (dtMessage.isAtUser()) {
                    groupChatMessage = context.getString(R.string.notification_group_at, senderName);
                } else {
                    context.getString(R.string.notification_type_message);
                    groupChatMessage = context.getString(R.string.notification_group_text, senderName, groupname) + ": " + dtMessage.getContent();
                }
                break;
            case 93:
            case 3:
                groupChatMessage = context.getString(R.string.notification_group_msg_location, senderName, groupname);
                break;
            case 92:
            case 6:
                groupChatMessage = context.getString(R.string.notification_group_msg, senderName, context.getString(R.string.notification_type_video), groupname);
                break;
            case 91:
            case 2:
                groupChatMessage = context.getString(R.string.notification_group_msg, senderName, context.getString(R.string.notification_type_photo), groupname);
                break;
            case 9:
                groupChatMessage = context.getString(R.string.notification_group_msg, senderName, context.getString(R.string.notification_type_voice), groupname);
                break;
            case 94:
            case 5:
                groupChatMessage = context.getString(R.string.notification_group_msg, senderName, context.getString(R.string.notification_type_contact), groupname);
                break;
            default:
                break;
        }
        return groupChatMessage;
    }

    /**
     * Gives each conversation a stable id for the life of the process. The counter starts at 0, so
     * the first id handed out is 1. For example, the conversations "a", "b", "a" get ids 1, 2, 1.
     * Entries are never removed here.
     */
    private static int getNotificationId(String conversationUserId) {
        if (mNotificationIdMap.containsKey(conversationUserId)) {
            return mNotificationIdMap.get(conversationUserId);
        } else {
            sCurrentNotificaitonId++;
            mNotificationIdMap.put(conversationUserId, sCurrentNotificaitonId);
            return sCurrentNotificaitonId;
        }
    }

    /**
     * Shares mNotificationIdMap with getNotificationId, so it reads and writes the same
     * per-conversation slot. Each call for a conversation returns one more than the stored value,
     * and the first call stores and returns 1. For example, three calls for "42" return 1, 2 and
     * 3.
     */
    private static int getMissCallCount(String conversationUserId) {
        if (mNotificationIdMap.containsKey(conversationUserId)) {
            int missCallCount = mNotificationIdMap.get(conversationUserId) + 1;
            mNotificationIdMap.put(conversationUserId, missCallCount);
            return missCallCount;
        } else {
            mNotificationIdMap.put(conversationUserId, 1);
            return 1;
        }
    }

    /**
     * A per-group custom item takes priority. Otherwise group preferences are reloaded and the
     * global group item is used. The result is null if that item has no audio resource.
     */
    private static Uri getCustomGroupRingtoneUri(String groupId) {
        CustomNotificationItem oldItem = CustomNotificationSettingCache.getInstance().getExistingItem(groupId);
        if (oldItem == null) {
            SharedPreferenceUtilMoreSettings.readGroupRingtonePropties();
            final CustomNotificationItem groupItem = NotificationSettings.getInstance().getGroupChatItem();
            AudioResourceForNotification groupChatAudioRes = groupItem.audioResourceForNotification;
            if (groupChatAudioRes != null) {
                return getUriFromCustomNotificationItem(groupChatAudioRes, true);
            }
        } else {

            AudioResourceForNotification groupChatAudioRes = oldItem.audioResourceForNotification;
            return getUriFromCustomNotificationItem(groupChatAudioRes, true);

        }
        return null;
    }


    /**
     * Group rules are checked in order: do-not-disturb, per-chat custom setting, per-group alert
     * setting, then the all-groups setting. The first one that matches decides the result. In the
     * foreground, every group branch and the custom one-to-one branch return silent.
     */
    public static NotificationSoundUriWithDescription getNotificationSoundUri(boolean isGroupChat, int messageType, String conversationId) {

        //process group chat sound
        if (isGroupChat) {
            // A null or empty id falls back to "0". A non-numeric id is only logged and is still
            // used as the key.
            String groupChatId = "0";
            if (conversationId != null && !"".equals(conversationId)) {
                groupChatId = conversationId;
                try {
                    Long.parseLong(groupChatId);
                } catch (Exception ex) {
                    TZLog.e("ToolsForNotification", "error happens when parsing groupId in String ");
                }
            }

            //1. No disturb? Do nothing.
            if (CustomNotificationSettingCache.getInstance().isNotDisturb(groupChatId)) {
                return NotificationSoundUriWithDescription.Companion.getSilent();
            }

            //2. Customize chat sound?
            else if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnable(groupChatId)) {
                //2.1. If app is on foreground now
                if (!DTApplication.getInstance().isAppInBackground()) {
                    // The return value is not used, so the foreground always yields silent here.
                    CustomNotificationSettingCache.getInstance().isOnlineNotifySoundEnable(groupChatId);
                    return NotificationSoundUriWithDescription.Companion.getSilent();
                }
                //2.2. If app is on background now
                else {
                    if (CustomNotificationSettingCache.getInstance().isOfflineNotifySoundEnable(groupChatId)) {
                        Uri groupChatRingtoneUri = getCustomGroupRingtoneUri(groupChatId);
                        String groupChatRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_group_message);
                        String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_desc_group_message);
                        return new NotificationSoundUriWithDescription(NotificationType.Group, groupChatRingtoneUri, groupChatRingToneDescription, description);
                    } else {
                        return NotificationSoundUriWithDescription.Companion.getSilent();
                    }
                }
            }
            //3. Give different setting for current group chat.
            else if (CustomGroupAlertManager.getInstance().isEnable(groupChatId)) {
                if (!DTApplication.getInstance().isAppInBackground()) {
                    CustomGroupAlertManager.getInstance().isInAppSound(groupChatId);
                    return NotificationSoundUriWithDescription.Companion.getSilent();
                } else {
                    if (CustomGroupAlertManager.getInstance().isOfflineSound(groupChatId)) {
                        Uri groupChatRingtoneUri = getCustomGroupRingtoneUri(groupChatId);
                        String groupChatRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_group_message);
                        String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_desc_group_message);
                        return new NotificationSoundUriWithDescription(NotificationType.Group, groupChatRingtoneUri, groupChatRingToneDescription, description);
                    } else {
                        return NotificationSoundUriWithDescription.Companion.getSilent();
                    }
                }
            }

            //4. Ring tone for all group chats only if app is on background now
            else if (DTApplication.getInstance().isAppInBackground() && NotificationSettings.getInstance().isGroupSoundEnabled()) {
                Uri groupChatRingtoneUri = getAllGroupRingtoneSelected();
                String groupChatRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_group_message);
                String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_desc_group_message);
                return new NotificationSoundUriWithDescription(NotificationType.Group, groupChatRingtoneUri, groupChatRingToneDescription, description);
            }
            else {
                return NotificationSoundUriWithDescription.Companion.getSilent();
            }
        }
        //process one to one sound
        else {
            //1. Customise chat sound?
            if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnable(conversationId)) {
                //1.1. If app is on foreground now
                if (!DTApplication.getInstance().isAppInBackground()) {
                    CustomNotificationSettingCache.getInstance().isOnlineNotifySoundEnable(conversationId);
                    return NotificationSoundUriWithDescription.Companion.getSilent();
                }
                //1.2. If app is on background now
                else {
                    if (CustomNotificationSettingCache.getInstance().isOfflineNotifySoundEnable(conversationId)) {
                        //This is a walkie msg
                        if (messageType == 9) {
                            Uri walkRingtoneUri = Uri.parse(UrlConstants.ANDROID_RESOURCE_PREFIX + DTApplication.getInstance().getPackageName() + File.separator + "raw/walkie");
                            String walkRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                            String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                            return new NotificationSoundUriWithDescription(NotificationType.OneToOne, walkRingtoneUri, walkRingToneDescription, description);
                        } else if (messageType == 266) {
                            return NotificationSoundUriWithDescription.Companion.getSilent();
                        } else {
                            Uri oneToOneRingtoneUri = getOneToOneRingtoneSelected(conversationId);
                            String oneToOneRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                            String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                            return new NotificationSoundUriWithDescription(NotificationType.OneToOne, oneToOneRingtoneUri, oneToOneRingToneDescription, description);
                        }
                    } else {
                        return NotificationSoundUriWithDescription.Companion.getSilent();
                    }
                }
            }
            //2. Popup if app is on foreground now
            else if (!DTApplication.getInstance().isAppInBackground()) {
                // With banners off in the foreground, control falls through to the silent return
                // at the end.
                if (NotificationSettings.getInstance().isBannerEnabled()) {
                    Uri oneToOneRingtoneUri = getOneToOneRingtoneSelected();
                    String oneToOneRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                    String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                    return new NotificationSoundUriWithDescription(NotificationType.OneToOne, oneToOneRingtoneUri, oneToOneRingToneDescription, description);
                }
            }
            //3. Ring tone if app is on background now
            else {
                // Sound is produced here only while isSilentEnabled returns true, with the same 9
                // and 266 rules as the custom branch.
                if (NotificationSettings.getInstance().isSilentEnabled()) {
                    if (messageType == 9) {
                        Uri walkRingtoneUri = Uri.parse(UrlConstants.ANDROID_RESOURCE_PREFIX + DTApplication.getInstance().getPackageName() + File.separator + "raw/walkie");
                        String walkRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                        String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                        return new NotificationSoundUriWithDescription(NotificationType.OneToOne, walkRingtoneUri, walkRingToneDescription, description);
                    } else if (messageType == 266) {
                        return NotificationSoundUriWithDescription.Companion.getSilent();
                    } else {
                        Uri oneToOneRingtoneUri = getOneToOneRingtoneSelected();
                        String oneToOneRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                        String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                        return new NotificationSoundUriWithDescription(NotificationType.OneToOne, oneToOneRingtoneUri, oneToOneRingToneDescription, description);
                    }
                }
            }
        }

        return NotificationSoundUriWithDescription.Companion.getSilent();
    }

    /**
     * Reloads group ringtone preferences on every call, so the latest saved choice is used.
     */
    private static Uri getAllGroupRingtoneSelected() {
        SharedPreferenceUtilMoreSettings.readGroupRingtonePropties();
        final CustomNotificationItem groupItem = NotificationSettings.getInstance().getGroupChatItem();
        AudioResourceForNotification groupChatAudioRes = groupItem.audioResourceForNotification;
        return getUriFromCustomNotificationItem(groupChatAudioRes, true);

    }


    /**
     * Callback handed to iterator in getNotificationTitleColor.
     */
    public interface Filter {
        public void filter(View view);
    }


    /**
     * Zero means "not resolved yet". If the fallback scan finds no match, the value stays 0 and
     * the work runs again on the next call.
     */
    public static int getNotificationTitleColor() {
        if (notificationTitleColor != 0) return notificationTitleColor;
        // Builds a throwaway notification to read the system's default title color. Nothing is
        // posted.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DTApplication.getInstance());

        builder.setContentTitle("app_push_title");
        builder.setSmallIcon(getSmallicoid());
        builder.setLargeIcon(BitmapFactory.decodeResource(DTApplication.getInstance().getResources(),
                R.drawable.icon35));

        Notification notification = builder.build();
        try {
            // If the built notification has no contentView, the NullPointerException is caught
            // below and the color becomes black.
            ViewGroup group = (ViewGroup) notification.contentView.apply(
                    DTApplication.getInstance(), new FrameLayout(DTApplication.getInstance()));
            final TextView textView = (TextView) group.findViewById(android.R.id.title);
            if (textView != null) {
                notificationTitleColor = textView.getCurrentTextColor();
                return notificationTitleColor;
            }

            //获取到默认的色彩值
            iterator(group, new Filter() {
                @Override
                public void filter(View view) {
                    if (view instanceof TextView) {
                        TextView t = (TextView) view;
                        if ("app_push_title".equals(t.getText().toString())) {
                            int color = t.getCurrentTextColor();
                            setNotificationTitleColor(color);
                        }
                    }
                }
            });

        } catch (Exception e) {
            TZLog.e("ToolsForNotification", " getNotificationTitleColor exception e " + org.apache.commons.lang.exception.ExceptionUtils.l(e));
            notificationTitleColor = Color.BLACK;
        }
        return notificationTitleColor;
    }

}
