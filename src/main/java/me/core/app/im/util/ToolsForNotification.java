package me.core.app.im.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import java.lang.reflect.Method;
import java.util.HashMap;

import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.PushToChatActivity;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class ToolsForNotification {
    public static final String INTENT_EXTRA_KEY_COMPONET_TYPE = "comType";
    public static final int MSG_TYPE_PUSH_APP_WALL_CREDITS_NOTIFY = 2008;
    public static final int MSG_TYPE_PUSH_CHECK_IN_UP_STARTS_NOTIFY = 3801;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY = 2513;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY = 2512;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY = 2511;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_FAIL = 2117;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_SUCCESS = 2116;
    public static final int MSY_TYPE_PUSH_CHECK_IN_LOST_STAR_NOTIFY = 3802;
    @Deprecated
    public static final String NOTIFICATION_CHANNEL_ID_BASE = "elrania_notify_channel";
    public static final int NOTIFICATION_ID_CALL = 1000000;
    public static final int NOTIFICATION_ID_NEW_OFFER = 100;
    public static final int NOTIFICATION_ID_USER_WAKE_UP = 1000001;
    public static final int NOTIFICATION_ID_VIDEO_CACHE = 110;
    public static final int NOTIFICATION_LOCAL_TYPE_VOICEMAIL_RECORD_NOTIFY = 8001;
    public static final int NOTIFICATION_TYPE_ADD_TO_GROUP_BY_MEMBER_INVITE = 27;
    public static final int NOTIFICATION_TYPE_ADD_TO_GROUP_BY_OWNER = 26;
    public static final int NOTIFICATION_TYPE_BOSS = 199;
    public static final int NOTIFICATION_TYPE_BOSS_LINK = 181;
    public static final int NOTIFICATION_TYPE_CALL = 6;
    public static final int NOTIFICATION_TYPE_CALLANSWERED = 13;
    public static final int NOTIFICATION_TYPE_COMMON_PUSH_FORMAT = 254;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_ATTENDEES_REMIND = 2508;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_CANCEL = 2503;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_COST_CREDIT = 2505;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_CREATE = 2501;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_DATE_REMIND = 2507;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_LOW_BALANCE = 2506;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_MODIFY = 2502;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_OUTLINE_REMIND = 2510;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_REMIND = 2504;
    public static final int NOTIFICATION_TYPE_CONFERENCE_CALL_THEME_REMIND = 2509;
    public static final int NOTIFICATION_TYPE_CONTACT = 4;
    public static final int NOTIFICATION_TYPE_CONTACT_EX = 337;
    public static final int NOTIFICATION_TYPE_CONTACT_GROUP = 94;
    public static final int NOTIFICATION_TYPE_CREDIT_EXPIRED = 32;
    public static final int NOTIFICATION_TYPE_DEFAULT = 50;
    public static final int NOTIFICATION_TYPE_FBONDINGTONE = 12;
    public static final int NOTIFICATION_TYPE_FREQUEST = 11;
    public static final int NOTIFICATION_TYPE_GIFT_SEND = 19;
    public static final int NOTIFICATION_TYPE_GROUPMSG = 8;
    /**
     * These bound the group type range. The types 10001, 10002, 10003 and 10007 lie inside it.
     */
    public static final int NOTIFICATION_TYPE_GROUP_BASE = 10000;
    public static final int NOTIFICATION_TYPE_GROUP_END = 20000;
    public static final int NOTIFICATION_TYPE_IMAGE = 2;
    public static final int NOTIFICATION_TYPE_IMAGE_GROUP = 91;
    public static final int NOTIFICATION_TYPE_INBOUND_CALL_CANCELED = 250;
    public static final int NOTIFICATION_TYPE_INBOUND_CALL_INVITE = 252;
    public static final int NOTIFICATION_TYPE_INBOUND_LOW_BALANCE_CALL = 590;
    public static final int NOTIFICATION_TYPE_INBOUND_LOW_BALANCE_SMS = 589;
    public static final int NOTIFICATION_TYPE_INBOUND_SMS = 253;
    public static final int NOTIFICATION_TYPE_INVALID = -2;
    public static final int NOTIFICATION_TYPE_KP_REWARD_CREDIT_ARRIVED = 2001;
    public static final int NOTIFICATION_TYPE_LEVEL_CHANGE_LOST = 2302;
    public static final int NOTIFICATION_TYPE_LEVEL_CHANGE_UPGRADE = 2301;
    public static final int NOTIFICATION_TYPE_MAP = 3;
    public static final int NOTIFICATION_TYPE_MAP_GROUP = 93;
    public static final int NOTIFICATION_TYPE_MISSCALL = 7;
    public static final int NOTIFICATION_TYPE_NEW_CREDIT_AD = 29;
    public static final int NOTIFICATION_TYPE_NEW_CREDIT_ARRIVED = 28;
    public static final int NOTIFICATION_TYPE_NEW_CREDIT_ARRIVED_BY_SEND_LOVE = 2009;
    public static final int NOTIFICATION_TYPE_NEW_DONWLOAD_APP_OFFER = 186;
    public static final int NOTIFICATION_TYPE_NEW_OFFER_LOCAL = 8003;
    public static final int NOTIFICATION_TYPE_NEW_OTHER_OFFER = 187;
    public static final int NOTIFICATION_TYPE_NOTIFIY_GROUP_MEMBER_ADDED = 10001;
    public static final int NOTIFICATION_TYPE_NOTIFIY_GROUP_MEMBER_KICKED = 10002;
    public static final int NOTIFICATION_TYPE_NOTIFIY_GROUP_VIRTUAL_NUMBER_EXPIRED = 10003;
    public static final int NOTIFICATION_TYPE_ONDINGTONE = 9;
    public static final int NOTIFICATION_TYPE_PRIVATE_NUMBER_DELETE = 8004;
    public static final int NOTIFICATION_TYPE_PRIVATE_NUMBER_GET = 180;
    public static final int NOTIFICATION_TYPE_PRIVATE_NUMBER_RENEW = 179;
    public static final int NOTIFICATION_TYPE_PRIVATE_NUM_EXPIRE = 190;
    public static final int NOTIFICATION_TYPE_PURCHASE_UNLIMITED_TEXT_PLAN = 10007;
    public static final int NOTIFICATION_TYPE_READ_ALERT_NOTIFY = 18;
    public static final int NOTIFICATION_TYPE_REC_DELIVER = 23;
    public static final int NOTIFICATION_TYPE_REC_EXPIRE = 24;
    public static final int NOTIFICATION_TYPE_REC_READY = 22;
    public static final int NOTIFICATION_TYPE_RENEW_UNLIMITED_TEXT_PLAN_FAILED = 2304;
    public static final int NOTIFICATION_TYPE_RENEW_UNLIMITED_TEXT_PLAN_SUCCESS = 2303;
    public static final int NOTIFICATION_TYPE_SENSITIVE_SMS = 2305;
    public static final int NOTIFICATION_TYPE_SILENCE_MISSED_CALL_NOTIFY = 251;
    public static final int NOTIFICATION_TYPE_SYS_PUSH = 14;
    public static final int NOTIFICATION_TYPE_TALK_BEEP = 15;
    public static final int NOTIFICATION_TYPE_TALK_INVITE = 16;
    public static final int NOTIFICATION_TYPE_TALK_KICK_OFF = 301;
    public static final int NOTIFICATION_TYPE_TEXT = 1;
    public static final int NOTIFICATION_TYPE_VEDIO = 5;
    public static final int NOTIFICATION_TYPE_VEDIO_EX = 338;
    public static final int NOTIFICATION_TYPE_VIDEO_GROUP = 92;
    public static final int NOTIFICATION_TYPE_VIOCE = 10;
    public static final int NOTIFICATION_TYPE_VIOCE_EX = 339;
    public static final int NOTIFICATION_TYPE_VOICE_IN_TALK = 17;
    public static final int NOTI_LOCAL_BUY_CREIDT = 500;
    public static final int NOTI_LOCAL_CHINA_DIAL_CHINA = 8000;
    public static final int NOTI_LOCAL_OPEN_ELRANIA_FREE_CREDIT = 503;
    public static final int NOTI_TYPE_VOICE_MAIL_FAILURE = 183;
    public static final int NOTI_TYPE_VOICE_MAIL_SUCCESS = 182;
    public static final int PENDING_INTENT_COMPONENT_TYPE_ACTIVITY = 0;
    public static final int PENDING_INTENT_COMPONENT_TYPE_BROADCAST = 1;
    private static final String tag = "ToolsForNotification";
    public static String groupName;
    static String callName;
    private static RemoteViews contentView;
    /**
     * Keys are a caller key plus "chat", as read by clearNotificationByKey.
     */
    private static HashMap<String, Integer> mNotificationIdMap = new HashMap<>();
    /**
     * Every cancel method in this class uses this single id, so at most one message notification
     * is tracked at a time. It pairs with sNotificationMessage.
     */
    private static int sCurrentNotificaitonId;
    private static int notificationTitleColor;
    private static int mCurrentDownloadId;
    /**
     * This is the message behind the notification at sCurrentNotificaitonId. Each cancel method
     * nulls it after cancelling, so a repeated cancel is a no-op instead of hitting an id that has
     * since been reused.
     */
    private static DTMessage sNotificationMessage;
    public static NotificationCompat.Builder sCallNBuilder = null;
    public static PendingIntent sCallPeindingIntent = null;
    private static boolean sNoSound;
    private static NotificationManagerCompat mNtManager = null;

    public static String USER_ID = "user_id";
    public static String CALL_ID = "call_id";
    public static String CLOSE_NOTIFICATION_ID = "close_notification_id";
    public static String NOTIFICATION_KEY = "notification_key";
    public static String DT_CALL_SIGNAL_MESSAGE = "DTCallSignalMessage";

    static {
        // This runs once per process, when the class is first used, so it happens before any
        // notification here is built.
        deletePreNotificationChannels();
    }

    public static void setNotificationTitleColor(int titleColor) {
        notificationTitleColor = titleColor;
    }

    public static void showADCreditNotification(Context context, String groupChatMsgContent) {
        generateNotificationForADCredit(context, groupChatMsgContent);
    }

    public static void buildCallNotification(Context context, DTCall call) {
        // The builder is created once and reused for every later call. Later calls only refresh
        // the title, the text and the content intent. If creation throws, the method returns with
        // the builder still null and the pending intent untouched, so the next call tries again.
        if (sCallNBuilder == null) {
            try {
                String channelId = ToolsForNotification.createNotificationChannelTargetO(NotificationSoundUriWithDescription.Companion.getSilent());
                // The call builder is always created on the silent channel.
                sCallNBuilder = new NotificationCompat.Builder(context, channelId);
                sCallNBuilder.setSmallIcon(getSmallicoid())
                        .setTicker(context.getString(R.string.elrania_call)).setWhen(System.currentTimeMillis());
            } catch (Throwable e) {
                // Returning here leaves sCallPeindingIntent as it was, so callers cannot assume a
                // builder exists after this call.
                return;
            }
        }

        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CallId", call.getCallId());
        intent.putExtra("CallType", CallActivity.CallType.OUT);
        // Intents that differ only in extras match an existing PendingIntent with the same request
        // code. The flags therefore decide whether a newer CallId reaches CallActivity, because
        // the request code sCurrentNotificaitonId is shared with message notifications.
        sCallPeindingIntent = PendingIntent.getActivity(context, sCurrentNotificaitonId, intent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());

        sCallNBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(R.string.elrania_call)).setContentIntent(sCallPeindingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The reused builder is pointed at the silent channel again on every call. Channels
            // exist only from O on, so older devices skip this.
            sCallNBuilder.setChannelId(createNotificationChannelTargetO(NotificationSoundUriWithDescription.Companion.getSilent()));
        }
    }

    public static void buildCallNotificationForCustomPush(Context context, DTCall call){
        // This builds only when no call builder exists yet. A custom push therefore never replaces
        // the intent of a call notification that is already set up.
        if (sCallNBuilder!=null)
            return;

        buildCallNotification(context, call);
    }

    public static String getGroupChatMessageText(Context context, String fromId, DTMessage msg) {
        return getGroupChatMessage(context, fromId, msg);
    }

    public static void cancelAllNotification(Context context) {
        getNtManager(context).cancelAll();
    }

    public static void cancelCallForwardNotifyNotification() {
        // This cancels only when the tracked message has type 2401. Any other tracked type leaves
        // both the notification and sNotificationMessage in place.
        if (null != sNotificationMessage && sNotificationMessage.getMsgType() == 2401) {
            getNtManager(DTApplication.getInstance()).cancel(sCurrentNotificaitonId);
            sNotificationMessage = null;
        }
    }

    public static void cancelFriendRequestNotification() {
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelFriendRequestNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelFriendRequestNotification msgType = "+sNotificationMessage.getMsgType());
        // This acts only for msgType 268, and only on the single tracked notification.
        if (sNotificationMessage.getMsgType() == 268) {
            getNtManager(DTApplication.getInstance().getApplicationContext()).cancel(sCurrentNotificaitonId);
            sNotificationMessage = null;
        }
    }

    public static void cancelMissedCallNotification() {
        TZLog.d(tag, "cancelMissedCallNotification ");
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelMissedCallNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelMissedCallNotification msgType = "+sNotificationMessage.getMsgType());
        // This acts only for msgType 8. A missed call shown under another type stays.
        if (sNotificationMessage.getMsgType() == 8) {
            getNtManager(DTApplication.getInstance()).cancel(sCurrentNotificaitonId);
            sNotificationMessage = null;
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        TZLog.i(tag, "cancelNotification notificationId = " + notificationId);
        // Ids below 1 are ignored, so 0 and negative ids never reach the manager.
        if (notificationId >= 1) {
            getNtManager(context).cancel(notificationId);
        }
    }

    public static void cancelNotificationMessage(DTMessage dtMsg) {
        Preconditions.checkNotNull(" dtMsg should not be null", dtMsg);
        // This still returns when dtMsg is null, whatever the precondition above did.
        if (dtMsg == null) {
            return;
        }

        TZLog.d(tag, "cancelNotificationMessage msgType = " + dtMsg.getMsgType() + " msgId = " + dtMsg.getMsgId() + " convesationId = " + dtMsg.getConversationId() + " senderId = " + dtMsg.getSenderId());
        TZLog.d(tag, "dtmessage content:" + dtMsg.getContent());

        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelNotificationMessage current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelNotificationMessage notification msg type = " + sNotificationMessage.getMsgType() + " msgId = " + sNotificationMessage.getMsgId() + " conversationId = " + sNotificationMessage.getConversationId() + " senderId = " + sNotificationMessage.getSenderId());
        TZLog.d(tag, "sNotificationMessage content:" + sNotificationMessage.getContent());

        Preconditions.checkNotNull("msgId should not be null", dtMsg.getMsgId());

        // A null msgId returns here even though the precondition above has already been checked.
        if (dtMsg.getMsgId() == null) {
            TZLog.d(tag, " msgId of dtMsg is null");
            return;
        } else if (!dtMsg.getMsgId().equals(sNotificationMessage.getMsgId())) {
            TZLog.d(tag, "dt msgid not eques notification msg id:" + sCurrentNotificaitonId);
            return;
        }
        TZLog.d(tag, "Found it cancel the notification ");

        // A type mismatch alone is only logged here. The decision waits for the sender check
        // below, so a differing type is not yet a reason to return.
        boolean isSameMsg = (dtMsg.getMsgType() == sNotificationMessage.getMsgType()) ? true : false;
        if (!isSameMsg) {
            TZLog.d(tag, "isSameMsg:" + isSameMsg);
        }

        // A message with a different type still counts as the same one when it comes from the same sender
        if (!isSameMsg) {
            // A null sender id never matches, so without a type match nothing is cancelled.
            if ((dtMsg.getSenderId() != null) && dtMsg.getSenderId().equals(sNotificationMessage.getSenderId())) {
                isSameMsg = true;
            }
        }

        if (isSameMsg) {
            getNtManager(DTApplication.getInstance().getApplicationContext()).cancel(sCurrentNotificaitonId);
            TZLog.d(tag, "cancle notification sCurrentNotificaitonId:"+sCurrentNotificaitonId);
            sNotificationMessage = null;
        }

    }

    public static void cancelTalkNotification() {
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelTalkNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelFriendRequestNotification msgType = "+sNotificationMessage.getMsgType());
        // Both 297 and 298 count as talk messages. The log tag above reuses the friend-request
        // name.
        if (sNotificationMessage.getMsgType() == 297
                || sNotificationMessage.getMsgType() == 298) {
            getNtManager(DTApplication.getInstance()).cancel(sCurrentNotificaitonId);
            sNotificationMessage = null;
        }
    }

    public static void cancelVideoCacheNotification(Context context) {
        getNtManager(context).cancel(NOTIFICATION_ID_VIDEO_CACHE);
    }

    public static void clearNotification(Context context, int notifId) {
        getNtManager(context).cancel(notifId);
    }

    public static void clearNotificationByKey(Context context, String key) {
        for (int i = 0; i < mNotificationIdMap.size(); i++) {
            // The stored key carries a "chat" suffix; for example, key "123" looks up "123chat".
            // An empty map does nothing.
            if (mNotificationIdMap.containsKey(key + "chat")) {
                getNtManager(context).cancel(mNotificationIdMap.get(key + "chat"));
            }
        }

    }

    // Collapses the status bar panel through the hidden StatusBarManager API
    public static void collapsingNotification(Context context) {
        // With no status bar service this returns without trying reflection.
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        Class<?> statusBarManager;
        Method invoke;
        try {
            // StatusBarManager and collapsePanels are looked up by name. Any Exception from the
            // lookup or the call is only printed, so the panel may stay open without the caller
            // knowing.
            statusBarManager = Class.forName("android.app.StatusBarManager");
            invoke = statusBarManager.getMethod("collapsePanels", new Class[0]);
            invoke.setAccessible(true);
            invoke.invoke(statusBarService, new Object[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void createAppWallCreditsPush(Context context,
                                                String appName, int secretaryMsgType) {
        // When the gate says no, this returns before any message or intent is created.
        if (shouldNotPresentOneNotification()) {
            return;
        }

        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
        String msg = context.getResources().getString(R.string.app_wall_secretary_tips, appName);
        // The secretary message supplies only the ids copied into the intent extras below; nothing
        // else here uses it.
        DTMessage dtMessage = UtilSecretary.createSecretaryMessage(secretaryMsgType, msg);
        Intent InteractiveNotifyIntent = new Intent(context, PushToChatActivity.class);
        InteractiveNotifyIntent.putExtra("conid", dtMessage.getConversationUserId());
        InteractiveNotifyIntent.putExtra("isgroup", dtMessage.isGroupChat());
        InteractiveNotifyIntent.putExtra("conType", dtMessage.getConversationType());
        InteractiveNotifyIntent.putExtra("msgId", dtMessage.getMsgId());
        InteractiveNotifyIntent.putExtra("sndId", dtMessage.getSenderId());
        // This marks the target as an activity (value 0) rather than a broadcast (value 1).
        InteractiveNotifyIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
        createNotification(context, uriWithDescription, msg, InteractiveNotifyIntent);
    }

    public static void createConferenceCallPushForPhoneMail(Context context, String conferenceNumber, String conferencePin, int secretaryMsgType) {
        if (shouldNotPresentOneNotification()) {
            return;
        }
        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
        // The number and the PIN fill the two placeholders of conference_notify_has_read, in that
        // order.
        String msg = context.getResources().getString(R.string.conference_notify_has_read, conferenceNumber,conferencePin);
        DTMessage dtMessage = UtilSecretary.createSecretaryMessage(secretaryMsgType, msg);
        Intent InteractiveNotifyIntent = new Intent(context, PushToChatActivity.class);
        InteractiveNotifyIntent.putExtra("conid", dtMessage.getConversationUserId());
        InteractiveNotifyIntent.putExtra("isgroup", dtMessage.isGroupChat());
        InteractiveNotifyIntent.putExtra("conType", dtMessage.getConversationType());
        InteractiveNotifyIntent.putExtra("msgId", dtMessage.getMsgId());
        InteractiveNotifyIntent.putExtra("sndId", dtMessage.getSenderId());
        InteractiveNotifyIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
        createNotification(context, uriWithDescription, msg, InteractiveNotifyIntent);
    }

    public static void createConferenceCallPushForDTUser(Context context, String userPhoneNumber, String userName, String conferenceNumber) {
        if (shouldNotPresentOneNotification()) {
            return;
        }

        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
        // This uses the same string as the phone and mail variant, with the phone number and user
        // name in the two placeholders.
        String msg = context.getResources().getString(R.string.conference_notify_has_read, userPhoneNumber,userName);
        DTMessage dtMessage = new DTMessage();
        dtMessage.setMsgType(MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY);
        dtMessage.setMsgTimestamp(System.currentTimeMillis());
        dtMessage.setContent(msg);
        // The conversation id, conversation user id and sender are all the conference number, so
        // the conid and sndId extras both carry it.
        dtMessage.setConversationId(conferenceNumber);
        dtMessage.setConversationUserId(conferenceNumber);
        dtMessage.setConversationType(0);
        dtMessage.setGroupChat(false);
        dtMessage.setMsgState(11);
        dtMessage.setIsRead(0);
        dtMessage.setSenderId(conferenceNumber);
        // A freshly allocated id gives each such message its own msgId extra.
        dtMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        Intent InteractiveNotifyIntent = new Intent(context, PushToChatActivity.class);
        InteractiveNotifyIntent.putExtra("conid", dtMessage.getConversationUserId());
        InteractiveNotifyIntent.putExtra("isgroup", dtMessage.isGroupChat());
        InteractiveNotifyIntent.putExtra("conType", dtMessage.getConversationType());
        InteractiveNotifyIntent.putExtra("msgId", dtMessage.getMsgId());
        InteractiveNotifyIntent.putExtra("sndId", dtMessage.getSenderId());
        InteractiveNotifyIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
        createNotification(context, uriWithDescription, msg, InteractiveNotifyIntent);
    }

}
