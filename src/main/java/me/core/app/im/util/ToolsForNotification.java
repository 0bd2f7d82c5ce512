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
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import java.util.List;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PrivatePhoneBuyActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.core.app.im.activity.TransferGVNumberActivity;
import me.core.app.im.activity.TransferGVNumberStateActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import app.stats.GaTracker;
import app.checkin.net.CheckinManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import me.core.app.im.activity.PushToCallActivity;
import me.core.app.im.call.NotificationDeleteReceiver;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventEmptyActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.push.parse.ParseMetaData;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.core.app.im.activity.CallRecordingsActivity;
import me.core.app.im.activity.PrivatePhoneVoiceMailActivity;
import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import apptype.UrlConstants;
import java.io.File;
import me.core.app.im.activity.NewFriendsActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.InviteFriendManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import android.content.res.Configuration;
import app.conversation.GroupConversation;
import emoji.EmojiFormatter;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.phonenumber.nodisturb.helper.DoNotDisturbHelper;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.MessageUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.util.AssertUtil;
import app.talk.TalkManager;
import app.tips.ElraniaTipsManager;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;

public class ToolsForNotification {
    /**
     * Extra key whose int value picks the PendingIntent kind in createNotification,
     * generateCustomPush and the seven-argument generateNotificationForChatAndSms. A value of 0,
     * or no extra at all, makes an activity PendingIntent; any other value makes a broadcast one.
     */
    public static final String INTENT_EXTRA_KEY_COMPONET_TYPE = "comType";
    /**
     * Message type codes for push-only secretary messages. createConferenceCallPushForDTUser
     * stamps its hand-built message with the 2513 value, and generateCustomCheckInPush compares
     * its push type against 3801 written as a literal.
     */
    public static final int MSG_TYPE_PUSH_APP_WALL_CREDITS_NOTIFY = 2008;
    public static final int MSG_TYPE_PUSH_CHECK_IN_UP_STARTS_NOTIFY = 3801;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY = 2513;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY = 2512;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY = 2511;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_FAIL = 2117;
    public static final int MSG_TYPE_PUSH_SEARCH_WILD_CARD_PRIVATE_NUMBER_SUCCESS = 2116;
    public static final int MSY_TYPE_PUSH_CHECK_IN_LOST_STAR_NOTIFY = 3802;
    /**
     * The value matches the prefix that deletePreNotificationChannels searches for as a literal,
     * so every channel whose id starts with it is removed when this class loads.
     */
    @Deprecated
    public static final String NOTIFICATION_CHANNEL_ID_BASE = "elrania_notify_channel";
    /**
     * Fixed id of the ongoing-call entry. updateCallNotification posts and cancels under it, so
     * there is at most one such entry at a time.
     */
    public static final int NOTIFICATION_ID_CALL = 1000000;
    /**
     * Fixed id for createNotificationForNewOffer, so each new offer notification replaces the one
     * before it.
     */
    public static final int NOTIFICATION_ID_NEW_OFFER = 100;
    /**
     * Fixed id used by generateUserWakeLocalPush, which cancels the old entry before posting under
     * the same id again.
     */
    public static final int NOTIFICATION_ID_USER_WAKE_UP = 1000001;
    /**
     * Fixed id shared by createNotificationForVideoCache and cancelVideoCacheNotification; a
     * second post replaces the first.
     */
    public static final int NOTIFICATION_ID_VIDEO_CACHE = 110;
    /**
     * showNotification routes type 8001 to the voicemail-record notification, and
     * getNotificationTypeByMessageType maps message type 592 to it.
     */
    public static final int NOTIFICATION_LOCAL_TYPE_VOICEMAIL_RECORD_NOTIFY = 8001;
    /**
     * The NOTIFICATION_TYPE_* values are the codes showNotification switches on, written there as
     * literals, and getNotificationTypeByMessageType turns message types into them. A type of 0 is
     * dropped there without any notification.
     */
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
     * Bounds of a range that holds the three group-notification types 10001 to 10003 declared
     * below.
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
    /**
     * Values for the extra named by INTENT_EXTRA_KEY_COMPONET_TYPE. The code compares only against
     * the activity value, so any non-zero value selects a broadcast PendingIntent.
     */
    public static final int PENDING_INTENT_COMPONENT_TYPE_ACTIVITY = 0;
    public static final int PENDING_INTENT_COMPONENT_TYPE_BROADCAST = 1;
    /**
     * Log tag used by the message-cancel methods; most other methods pass the same text as a
     * literal or through TAG.
     */
    private static final String tag = "ToolsForNotification";
    /**
     * One-shot fallback title. getGroupChatMessage uses it only when the group conversation is not
     * found and then resets it to null, so a value set here serves a single message.
     */
    public static String groupName = null;//群组的名字
    static String callName;
    private static RemoteViews contentView = null;
    /**
     * Keys are a caller key plus "chat", as read by clearNotificationByKey. Lives for the whole
     * process. It holds notification ids and missed-call counts under the same conversation keys.
     */
    private static HashMap<String, Integer> mNotificationIdMap = new HashMap<>();
    /**
     * This is the shared id counter. The cancel methods use sNotificationMessageId, so at most one
     * message notification is tracked at a time.
     * It is also the counter behind generateCustomPush ids. It starts at 0 and is incremented
     * before each post, so the first custom push gets id 1 and id 0 is never posted by that method.
     */
    private static int sCurrentNotificaitonId = 0;
    /**
     * Cache for getNotificationTitleColor, where 0 means not yet measured. isDarkNotificationTheme
     * resets it to 0 when the system gives no night-mode answer, which forces a fresh measurement.
     */
    private static int notificationTitleColor = 0;
    /**
     * Download notification id. It is 0 until createNotificationForDownload first runs and is then
     * kept for the rest of the process, since nothing in this class sets it back to 0.
     */
    private static int mCurrentDownloadId = 0;
    /**
     * Id last posted by createNotification or generateCustomPush. createNotification cancels it as
     * the previous entry.
     */
    private static int sLastCreatedNotificationId = 0;
    /**
     * Id of the notification behind sNotificationMessage.
     */
    private static int sNotificationMessageId = 0;
    /**
     * This is the message behind the notification at sNotificationMessageId. Each cancel method
     * nulls it after cancelling, so a repeated cancel is a no-op instead of hitting an id that has
     * since been reused.
     * Case 16 sets it to that message, and the unread reminder clears it because a reminder has no
     * single message behind it.
     */
    //REMINDER: create a temporary dtMsg for notifiation
    private static DTMessage sNotificationMessage;
    /**
     * Builder for the ongoing-call entry. buildCallNotification creates it lazily and
     * updateCallNotification reuses it for every duration update. updateCallNotification sets it
     * to null when the call ends, is disconnected or is null, so the next call builds a fresh one.
     */
    public static NotificationCompat.Builder sCallNBuilder = null;
    /**
     * Tap target of the ongoing-call entry, opening CallActivity for the current call id.
     * updateCallNotification posts only when both this and sCallNBuilder are set.
     */
    public static PendingIntent sCallPeindingIntent = null;
    /**
     * Flag held for other code through isNoSound and setNoSound; the notification builders here do
     * not read it.
     */
    private static boolean sNoSound = false;
    /**
     * Created lazily by getNtManager from the application context and then kept for the life of
     * the process.
     */
    private static NotificationManagerCompat mNtManager = null;

    /**
     * Extra keys put on the missed-call and chat PendingIntents. CLOSE_NOTIFICATION_ID carries the
     * id the entry was posted under, and NOTIFICATION_KEY carries the map key it was allocated
     * with.
     */
    public static String USER_ID = "user_id";
    public static String CALL_ID = "call_id";
    public static String CLOSE_NOTIFICATION_ID = "close_notification_id";
	public static String NOTIFICATION_KEY = "notification_key";
    public static String DT_CALL_SIGNAL_MESSAGE = "DTCallSignalMessage";

    static {
        // Runs once when the class is first loaded, before any channel is obtained here.
        // DTApplication.getInstance() must already return the application at that point, because
        // deletePreNotificationChannels calls getSystemService on it.
        deletePreNotificationChannels();
    }

    /**
     * Also the callback target in getNotificationTitleColor's view walk. Once a non-zero value is
     * set here, later getNotificationTitleColor calls return it without measuring.
     */
    public static void setNotificationTitleColor(int titleColor) {
        notificationTitleColor = titleColor;
    }

    /**
     * Thin entry point; the empty-value, zero-fraction and global-switch handling all happen in
     * generateNotificationForADCredit.
     */
    public static void showADCreditNotification(Context context, String groupChatMsgContent) {
        generateNotificationForADCredit(context, groupChatMsgContent);
    }

    /**
     * Prepares the ongoing-call builder and its tap target but posts nothing. The entry first
     * appears when updateCallNotification sees the call CONNECTED. The builder is created once per
     * call, while the PendingIntent is rebuilt every time this method runs.
     */
    public static void buildCallNotification(Context context, DTCall call) {
        if (sCallNBuilder == null) {
            try {
                // The silent sound object selects a channel without a ringtone, so the repeated
                // duration updates posted later do not ring.
                String channelId = ToolsForNotification.createNotificationChannelTargetO(NotificationSoundUriWithDescription.Companion.getSilent());
                sCallNBuilder = new NotificationCompat.Builder(context, channelId);
                sCallNBuilder.setSmallIcon(getSmallicoid())
                        .setTicker(context.getString(R.string.elrania_call)).setWhen(System.currentTimeMillis());
            } catch (Throwable e) {
                // If channel lookup or builder creation throws, the builder stays null and the
                // method returns before touching sCallPeindingIntent. updateCallNotification then
                // will not post for this call.
                return;
            }
        }

        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CallId", call.getCallId());
        intent.putExtra("CallType", CallActivity.CallType.OUT);
        // The request code is the current counter value, not NOTIFICATION_ID_CALL, so it changes
        // whenever other notifications are posted between calls.
        sCallPeindingIntent = PendingIntent.getActivity(context, sCurrentNotificaitonId, intent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());

        sCallNBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(R.string.elrania_call)).setContentIntent(sCallPeindingIntent);

        // On O and later the channel is set again from the same silent sound object, matching the
        // one given to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sCallNBuilder.setChannelId(createNotificationChannelTargetO(NotificationSoundUriWithDescription.Companion.getSilent()));
        }
    }

    /**
     * Builds only when no call builder is cached, so an active call's builder and PendingIntent
     * are left untouched; otherwise this behaves like buildCallNotification.
     */
    public static void buildCallNotificationForCustomPush(Context context, DTCall call){
        if (sCallNBuilder!=null)
            return;

        buildCallNotification(context, call);
    }

    /**
     * Public wrapper over getGroupChatMessage; fromId is passed through as the sender name that
     * appears in the text.
     */
    public static String getGroupChatMessageText(Context context, String fromId, DTMessage msg) {
        return getGroupChatMessage(context, fromId, msg);
    }

    /**
     * Clears every entry the app has posted, including the ongoing call. sNotificationMessage, the
     * id map and sCallNBuilder are left as they are, so later cancel methods may still act on
     * those ids.
     */
    public static void cancelAllNotification(Context context) {
        getNtManager(context).cancelAll();
    }

    /**
     * Cancels only when the tracked message has type 2401. showCallForwardNotiyNotification is the
     * method here that stores a call-forward message as the tracked one.
     */
    public static void cancelCallForwardNotifyNotification() {
        if (null != sNotificationMessage && sNotificationMessage.getMsgType() == 2401) {
            getNtManager(DTApplication.getInstance()).cancel(sNotificationMessageId);
            sNotificationMessage = null;
        }
    }

    /**
     * Acts only when the tracked message has type 268. generateNotificationToMain stores such a
     * message when showNotification routes a friend request as type 11; any other tracked type is
     * left alone.
     */
    public static void cancelFriendRequestNotification() {
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelFriendRequestNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelFriendRequestNotification msgType = "+sNotificationMessage.getMsgType());
        if (sNotificationMessage.getMsgType() == 268) {
            getNtManager(DTApplication.getInstance().getApplicationContext()).cancel(sNotificationMessageId);
            sNotificationMessage = null;
        }
    }

    /**
     * Acts only when the tracked message has type 8; a tracked message of any other type keeps its
     * entry.
     */
    public static void cancelMissedCallNotification() {
        TZLog.d(tag, "cancelMissedCallNotification ");
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelMissedCallNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelMissedCallNotification msgType = "+sNotificationMessage.getMsgType());
        if (sNotificationMessage.getMsgType() == 8) {
            getNtManager(DTApplication.getInstance()).cancel(sNotificationMessageId);
            sNotificationMessage = null;
        }
    }

    /**
     * Ids below 1 are ignored. Counter ids start at 1, so 0, which the secretary-dialog method
     * returns when it posts nothing, is skipped.
     */
    public static void cancelNotification(Context context, int notificationId) {
        TZLog.i(tag, "cancelNotification notificationId = " + notificationId);
        if (notificationId >= 1) {
            getNtManager(context).cancel(notificationId);
        }
    }

    /**
     * Cancels the tracked message's entry when dtMsg refers to it. The message ids must be equal,
     * and then either the types match or both have the same non-null sender. Example: the tracked
     * message has id "42", type 1 and sender "7"; a type 2 message with id "42" from sender "7"
     * cancels it, while one with id "43" does not. Nothing happens when no message is tracked.
     */
    public static void cancelNotificationMessage(DTMessage dtMsg) {
        Preconditions.checkNotNull(" dtMsg should not be null", dtMsg);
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

        // A null id cannot match anything. An id different from the tracked one means another
        // message's entry is showing, so both cases return without cancelling. The log line prints
        // the counter, not a message id.
        if (dtMsg.getMsgId() == null) {
            TZLog.d(tag, " msgId of dtMsg is null");
            return;
        } else if (!dtMsg.getMsgId().equals(sNotificationMessage.getMsgId())) {
            TZLog.d(tag, "dt msgid not eques notification msg id:" + sCurrentNotificaitonId);
            return;
        }
        TZLog.d(tag, "Found it cancel the notification ");

        boolean isSameMsg = (dtMsg.getMsgType() == sNotificationMessage.getMsgType()) ? true : false;
        if (!isSameMsg) {
            TZLog.d(tag, "isSameMsg:" + isSameMsg);
        }

        // A message with a different type still counts as the same one when it comes from the same sender
        if (!isSameMsg) {
            if ((dtMsg.getSenderId() != null) && dtMsg.getSenderId().equals(sNotificationMessage.getSenderId())) {
                isSameMsg = true;
            }
        }

        if (isSameMsg) {
            // sNotificationMessageId is the id recorded by the latest post that set it. For chat
            // and SMS entries it is the per-conversation id from getNotificationId; for others it
            // is the counter value createNotification used.
            getNtManager(DTApplication.getInstance().getApplicationContext()).cancel(sNotificationMessageId);
            TZLog.d(tag, "cancle notification sCurrentNotificaitonId:"+sNotificationMessageId);
            sNotificationMessage = null;
        }

    }

    /**
     * Acts only when the tracked message has type 297 or 298. The log text names the
     * friend-request method, but the check is for these two types.
     */
    public static void cancelTalkNotification() {
        if (sNotificationMessage == null) {
            TZLog.d(tag, "cancelTalkNotification current notificaiton message is null");
            return;
        }

        TZLog.d(tag, "cancelFriendRequestNotification msgType = "+sNotificationMessage.getMsgType());
        if (sNotificationMessage.getMsgType() == 297
                || sNotificationMessage.getMsgType() == 298) {
            getNtManager(DTApplication.getInstance()).cancel(sNotificationMessageId);
            sNotificationMessage = null;
        }
    }

    public static void cancelVideoCacheNotification(Context context) {
        getNtManager(context).cancel(NOTIFICATION_ID_VIDEO_CACHE);
    }

    public static void clearNotification(Context context, int notifId) {
        getNtManager(context).cancel(notifId);
    }

    /**
     * Looks up key plus "chat", the tag the four-argument generateNotificationForChatAndSms uses,
     * and cancels that id. The loop repeats the same lookup once per map entry, so the effect is a
     * single cancel, and an empty map cancels nothing. The mapping stays in the map, so the next
     * message for that conversation is posted under the same id.
     */
    public static void clearNotificationByKey(Context context, String key) {
        for (int i = 0; i < mNotificationIdMap.size(); i++) {
            if (mNotificationIdMap.containsKey(key + "chat")) {
                getNtManager(context).cancel(mNotificationIdMap.get(key + "chat"));
            }
        }

    }

    // Collapses the status bar panel through the hidden StatusBarManager API
    public static void collapsingNotification(Context context) {
        // The "statusbar" service and the StatusBarManager class are resolved at run time; a null
        // service returns early.
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        Class<?> statusBarManager;
        Method invoke;
        try {
            statusBarManager = Class.forName("android.app.StatusBarManager");
            invoke = statusBarManager.getMethod("collapsePanels", new Class[0]);
            invoke.setAccessible(true);
            // collapsePanels takes no arguments. Any reflection failure, such as a missing method
            // or denied access, is printed and ignored, and the panel stays as it was.
            invoke.invoke(statusBarService, new Object[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a secretary message only to fill the chat extras, so a tap opens that secretary
     * conversation in PushToChatActivity. The message itself is not stored here.
     */
    public static void createAppWallCreditsPush(Context context,
                                                String appName, int secretaryMsgType) {
        if (shouldNotPresentOneNotification()) {
            return;
        }

        // With isGroupChat false, type -1 and an empty conversation id, getNotificationSoundUri
        // takes its one-to-one branch. -1 matches neither the 9 check nor the 266 check, so the
        // result is the chosen one-to-one ringtone or the silent sound, depending on settings and
        // on whether the app is in the background.
        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
        String msg = context.getResources().getString(R.string.app_wall_secretary_tips, appName);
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

    /**
     * Same flow as createAppWallCreditsPush, with the conference number and PIN filled into the
     * has-read text.
     */
    public static void createConferenceCallPushForPhoneMail(Context context, String conferenceNumber, String conferencePin, int secretaryMsgType) {
        if (shouldNotPresentOneNotification()) {
            return;
        }
        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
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

    /**
     * Unlike the phone-and-mail variant, the message is built by hand instead of through
     * UtilSecretary. The conference number serves as conversation id, user id and sender, so a tap
     * opens a one-to-one conversation keyed by that number.
     */
    public static void createConferenceCallPushForDTUser(Context context, String userPhoneNumber, String userName, String conferenceNumber) {
        if (shouldNotPresentOneNotification()) {
            return;
        }

        NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
        String msg = context.getResources().getString(R.string.conference_notify_has_read, userPhoneNumber,userName);
        DTMessage dtMessage = new DTMessage();
        dtMessage.setMsgType(MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY);
        dtMessage.setMsgTimestamp(System.currentTimeMillis());
        dtMessage.setContent(msg);
        dtMessage.setConversationId(conferenceNumber);
        dtMessage.setConversationUserId(conferenceNumber);
        dtMessage.setConversationType(0);
        dtMessage.setGroupChat(false);
        dtMessage.setMsgState(11);
        dtMessage.setIsRead(0);
        dtMessage.setSenderId(conferenceNumber);
        // A fresh id from TpClient gives the extras a message id; the message is not handed to any
        // store here.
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

	/**
	 * Central poster for single-line notifications. It builds a high-priority entry on the channel
	 * for ntUri, adds a vibration pattern and a tap target, posts under a new counter id and
	 * removes the entry it posted before. Callers that want a cancel method to find this entry set
	 * sNotificationMessage before calling. It returns the new id even when posting threw.
	 */
	public static int createNotification(Context context, NotificationSoundUriWithDescription ntUri, String content,
			Intent sendIntent) {

		// A null sound means silent. Callers pass null for types 266 and 280, or when
		// NotificationSoundControler declines sound, and this keeps ntUri.getUri() and the channel
		// lookup from receiving null.
		if (ntUri == null) {
			ntUri = NotificationSoundUriWithDescription.Companion.getSilent();
		}

		TZLog.i("ToolsForNotification", "createNotification is called message = " + content);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
		PendingIntent pi = null;

		// The large-icon bitmap is decoded from resources on every call.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon); // load
																							// the
																							// image
																							// for
																							// 大图标

		NotificationCompat.Builder builder = null;

		// PRIORITY_HIGH and the builder sound apply below O; from O on, the channel obtained for
		// ntUri decides importance and sound.
		builder = new NotificationCompat.Builder(context,
				createNotificationChannelTargetO(ntUri))
				.setSmallIcon(getSmallicoid())
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(bm)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setPriority(android.app.Notification.PRIORITY_HIGH);

		builder.setSound(ntUri.getUri());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(createNotificationChannelTargetO(ntUri));

		}

		AudioManager manager = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		// The fixed vibration is added unless the ringer is silent. In silent mode the channel
		// and defaults decide.
		if (manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			// Android reads the pattern as alternating off and on times in milliseconds: wait 100,
			// vibrate 200, wait 300, vibrate 400.
			long[] fixVibratePattern = null;
			fixVibratePattern = new long[4];
			fixVibratePattern[0] = 100;
			fixVibratePattern[1] = 200;
			fixVibratePattern[2] = 300;
			fixVibratePattern[3] = 400;
			builder.setVibrate(fixVibratePattern);
		}

		if (sendIntent != null) {
			// The PendingIntent request code is the counter value before the increment below.
			// Example: with the counter at 5, the request code is 5 and the entry is posted as 6.
			if (sendIntent.getIntExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) == PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) {
				TZLog.i("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
				sendIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				pi = PendingIntent.getActivity(context, sCurrentNotificaitonId, sendIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
			} else {
				TZLog.i("ToolsForNotification", "intent is not  PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
				pi = PendingIntent.getBroadcast(context, sCurrentNotificaitonId, sendIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
			}

			builder.setContentIntent(pi);
			// The title is set only when there is a tap target. A null intent gives an entry with
			// text but no title and no tap action.
			builder.setContentTitle(context.getString(R.string.app_name));
		} else {
			TZLog.i("ToolsForNotification", "intent is null ");
		}

		// notifyId keeps the id this method posted last, and the notification is posted under the
		// counter value after the increment. Example: with 3 posted last and the counter at 5, the
		// new notification is posted as 6, id 3 is cancelled, and 6 is returned.
		int notifyId = sLastCreatedNotificationId;
		sCurrentNotificaitonId++;
		sLastCreatedNotificationId = sCurrentNotificaitonId;
		// Recording the id here lets the cancel methods reach this entry; sNotificationMessage is
		// whatever the caller left there.
		sNotificationMessageId = sCurrentNotificaitonId;
		TZLog.i("ToolsForNotification", "createNotification notification id =  " + sCurrentNotificaitonId);

		try {
			// A failure to post is swallowed. The counters have already moved, and the previous
			// entry is still cancelled below.
			getNtManager(context).notify(sCurrentNotificaitonId, builder.build());
		} catch (Throwable e) {
		}

		// notifyId is 0 before the first post, and no entry is posted under id 0, so the first
		// call cancels nothing.
		if (notifyId >= 1) {
			TZLog.i("ToolsForNotification", "createNotification cancel previous notification id =  " + notifyId);
			getNtManager(context).cancel(notifyId);
		}

		return sCurrentNotificaitonId;
	}

	/**
	 * Returns the channel id for the sound object on O and later, and an empty id below O, where
	 * NotificationCompat ignores channels. The builders here call it twice per post, once for the
	 * constructor and once for setChannelId, with the same object.
	 */
	public static String createNotificationChannelTargetO(NotificationSoundUriWithDescription ntUri) {
		String channelId = "";
		TZLog.i("ToolsForNotification", "Start to obtain NotificationChannel");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = NotificationChannelManager.INSTANCE.obtainChannelID(ntUri);
		}

		TZLog.i("ToolsForNotification", "obtain  NotificationChannel: " + channelId);
		return channelId;

	}

	/**
	 * Html.fromHtml turns the HTML into plain text, so tags are dropped before display. The extra
	 * tells the main activity the tap came from this push.
	 */
	public static void createNotificationForBossAdvancedPush(Context context, String message) {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		message = Html.fromHtml(message).toString();
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent intent = new Intent(DTApplication.getInstance(), apptype.UrlConstants.MainActivity);
		intent.putExtra("ForBossAdvancedPush", true);

		createNotification(context, ntUri, message, intent);

	}

	/**
	 * Only types 181 and 199 go on, and the HTML is reduced to plain text. The secretary message
	 * passes through generateNotification, so its sender, offline and per-conversation checks
	 * apply.
	 */
	public static void createNotificationForNormalSecretaryPush(Context context, int type, String notificationContent) {
		if (type != 181 && type != 199) {
			return;
		}
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(type, notificationContent);

		generateNotification(context, Html.fromHtml(notificationContent).toString(), secMsg);
	}

	/**
	 * Local reminder that opens CheckinActivity; nothing is posted when notifications are switched
	 * off globally.
	 */
	public static void generateCheckinRemindLocalPush() {

		if (shouldNotPresentOneNotification()) {
			return;
		}

		String notificationContent = DTApplication.getInstance().getString(R.string.checkin_notification_remind_text);
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent intent = new Intent(DTApplication.getInstance(), CheckinActivity.class);

		createNotification(DTApplication.getInstance(), ntUri, notificationContent, intent);

	}

	public static void createNotificationForPrivatePhoneNumber(Context context, int type,
			String phoneNumber, String message) {
		// A null or empty number returns at once. Only types 209 and 2104 produce text, filled
		// with message first and then the number; any other type posts nothing.
		if (null == phoneNumber || "".equals(phoneNumber)) {
			return;
		}
		String content = null;
		switch (type) {
			case 209:
			case 2104:
				content = context.getResources().getString(R.string.secretary_deducted_credits_keep_free_phonenum,
						message, phoneNumber);
				break;
		}
		if (null != content) {
			DTMessage secretaryMsg = UtilSecretary.createSecretaryMessage(type, content);
			generateNotification(context, content, secretaryMsg);
		}
	}

	public static void createNotificationForGoogleVoice(Context context, int type,
														String googleVoiceNumber, String message) {
		TZLog.d("ToolsForNotification", "createNotificationForGoogleVoice, notificationType:" + type + ", googleVoiceNumber:" + googleVoiceNumber);
		// Needs a non-empty number and an item from findGvNumber. Types 201, 202 and 206 open
		// TransferGVNumberStateActivity with that item; 203, 204 and 205 open
		// TransferGVNumberActivity at its initial condition page. Any other type leaves content
		// null and posts nothing.
		if (null == googleVoiceNumber || "".equals(googleVoiceNumber)) {
			return;
		}
		PrivatePhoneItemOfMine gvNumberItem = PrivatePhoneNumberManager.getInstance().findGvNumber();
		if (gvNumberItem == null) {
			return;
		}
		String content = null;
		Intent sendIntent = null;
		switch (type) {
			case 202:
				sendIntent = new Intent(context, TransferGVNumberStateActivity.class);
				sendIntent.putExtra("PrivatePhoneItemOfMine", gvNumberItem);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_fail, googleVoiceNumber);
				break;
			case 201:
				sendIntent = new Intent(context, TransferGVNumberStateActivity.class);
				sendIntent.putExtra("PrivatePhoneItemOfMine", gvNumberItem);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_succeed, googleVoiceNumber);
				break;
			case 203:
				sendIntent = new Intent(context, TransferGVNumberActivity.class);
				sendIntent.putExtra("initConditionPage", true);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_suspend, googleVoiceNumber);
				break;
			case 204:
				sendIntent = new Intent(context, TransferGVNumberActivity.class);
				sendIntent.putExtra("initConditionPage", true);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_canceled, googleVoiceNumber);
				break;
			case 205:
				sendIntent = new Intent(context, TransferGVNumberActivity.class);
				sendIntent.putExtra("initConditionPage", true);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_deduct, googleVoiceNumber);
				break;
			case 206:
				sendIntent = new Intent(context, TransferGVNumberStateActivity.class);
				sendIntent.putExtra("PrivatePhoneItemOfMine", gvNumberItem);
				content = context.getResources().getString(
						R.string.porting_gv_secretary_msg_reactive, googleVoiceNumber, message);
				break;
		}

		if (null != content) {
			NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
					"");
			// setFlags replaces any flags already on the intent with SINGLE_TOP;
			// createNotification later adds NO_USER_ACTION.
			sendIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
			sendIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
			createNotification(context, ntUri, content, sendIntent);
		}
	}

	/**
	 * Formats the text for conference types 2501 to 2510 from data and always posts it as a
	 * secretary message through generateNotification. data must hold as many entries as the type
	 * reads, or the access throws. Types 2501, 2504, 2507, 2508 and 2509 read three entries; 2502,
	 * 2503, 2505 and 2510 read two; 2506 reads one. A null data, or any other type, leaves the
	 * text empty and still goes on to generateNotification.
	 */
	public static void createNotificationForConferenceCall(Context context, String[] data, int type) {
		String content = "";
		switch (type) {
			case 2501:
				if (data != null) {
					Object[] formatArg = {data[0], data[1], data[2]};
					content = context.getResources().getString(R.string.conference_call_create_message, formatArg);
				}
				break;
			case 2502:
				if (data != null) {
					Object[] formatArg = {data[0], data[1]};
					content = context.getResources().getString(R.string.conference_call_modify_message, formatArg);
				}
				break;
			case 2503:
				if (data != null) {
					Object[] formatArg = {data[0], data[1]};
					content = context.getResources().getString(R.string.conference_call_cancel_message, formatArg);
				}
				break;
			case 2504:
				if (data != null) {
					Object[] formatArg = {data[0], data[1], data[2]};
					content = context.getResources().getString(R.string.conference_call_ready_to_begin_message, formatArg);
				}
				break;
			case 2505:
				if (data != null) {
					Object[] formatArg = {data[0], data[1]};
					content = context.getResources().getString(R.string.conference_call_cost_credit_message, formatArg);
				}
				break;
			case 2506:
				if (data != null) {
					Object[] formatArg = {data[0]};
					content = context.getResources().getString(R.string.conference_call_send_sms_failed_message, formatArg);
				}
				break;
			case 2507:
				if (data != null) {
					Object[] formatArg = {data[0], data[1], data[2]};
					content = context.getResources().getString(R.string.conference_call_modify_date_message, formatArg);
				}
				break;
			case 2508:
				if (data != null) {
					Object[] formatArg = {data[0], data[1], data[2]};
					content = context.getResources().getString(R.string.conference_call_modify_attendees_message, formatArg);
				}
				break;
			case 2509:
				if (data != null) {
					Object[] formatArg = {data[0], data[1], data[2]};
					content = context.getResources().getString(R.string.conference_call_modify_theme_message, formatArg);
				}
				break;
			case 2510:
				if (data != null) {
					Object[] formatArg = {data[0], data[1]};
					content = context.getResources().getString(R.string.conference_call_modify_outline_message, formatArg);
				}
				break;
			default:
				break;
		}

		DTMessage secMsg = UtilSecretary.createSecretaryMessage(type, content);

		generateNotification(context, content, secMsg);
	}

	/**
	 * Posts or updates a download-progress entry through the platform NotificationManager rather
	 * than NotificationCompat. On O and later it registers a low-importance channel with id "1" on
	 * every call; registering an existing id again does not create a second channel.
	 */
	public static void createNotificationForDownload(Context context, String title, String text, int progress) {
		NotificationManager nm = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			Context applicationContext = context;
			String channelId = "1";
			String channelTitle = "channel_name";// 用户可看到
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelTitle,
					NotificationManager.IMPORTANCE_LOW);
			nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

			if (nm != null) {
				nm.createNotificationChannel(notificationChannel);
			}
		} else {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		PendingIntent pi = null;

		Intent intent = new Intent(context, apptype.UrlConstants.MainActivity);
		// Uses request code 0 and the plain flags helper, not the update variant used elsewhere
		// here.
		pi = PendingIntent.getActivity(context, 0, intent, Android12ToolsKt.getPendingIntentFlags());

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon35);

		Notification.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context).setContentTitle(title).setContentIntent(pi).setLargeIcon(bm)
					.setAutoCancel(true).setContentText(text).setWhen(System.currentTimeMillis()).setChannelId("1")
					.setSmallIcon(R.drawable.icon35);
		} else {
			builder = new Notification.Builder(context).setContentTitle(title).setContentIntent(pi).setLargeIcon(bm)
					.setAutoCancel(true).setContentText(text).setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.icon35);
		}
		// A progress bar appears only for values 1 to 99; 0 and 100 show text alone. Example:
		// progress 40 shows a bar filled 40 out of 100.
		if (progress > 0 && progress < 100) {
			builder.setProgress(100, progress, false);
		}
		// The download id is taken once from the shared counter, which moves past it, and then
		// reused, so every progress update replaces the same entry. Example: with the counter at 4,
		// all download notifications use id 5.
		if (mCurrentDownloadId == 0) {
			mCurrentDownloadId = ++sCurrentNotificaitonId;
		}

		if (nm != null) {
			nm.notify(mCurrentDownloadId, builder.build());
			// At 100 the entry is posted and removed at once, so a finished download leaves
			// nothing in the tray.
			if (progress == 100) {
				nm.cancel(mCurrentDownloadId);
			}
		}

	}

	/**
	 * Same 181 and 199 filter as the secretary push. messageName is both the secretary message
	 * content and the shown text. customContent becomes the update URL extra and messageDesc the
	 * update title extra of the five-argument generateNotification.
	 */
	public static void createNotificationForUpdatePush(Context context, int type, String messageName, String messageDesc, String customContent) {
		if (type != 181 && type != 199) {
			return;
		}
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(type, messageName);
		generateNotification(context, messageName, customContent, messageDesc, secMsg);
	}

	public static void createNotificationForNormalElraniaTipsPush(Context context, String notificationContent) {
		TZLog.d("ToolsForNotification", "createNotificationForNormalElraniaTipsPush content = " + notificationContent);

		try {
			NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1, "");
			Intent sendIntent = new Intent(context, apptype.UrlConstants.MainActivity);
			sendIntent.putExtra("show_messages", true);
			// Clearing the tracked message before posting keeps every cancel method from matching
			// this tips entry. Exceptions while building are logged and dropped.
			sNotificationMessage = null;

			createNotification(context, ntUri, notificationContent, sendIntent);
		} catch (Exception ex) {
			TZLog.e("ToolsForNotification", "createNotificationForNormalElraniaTipsPush e " + ex.getMessage());
		}
	}

	public static void createNotificationForProvisionPhone(String areaCode) {
		// Puts the area code into the provision text and posts it as secretary type 2118 through
		// generateNotification, with that method's checks.
		String content = String.format(DTApplication.getInstance().getString(R.string.provision_push), areaCode);
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(2118, content);
		generateNotification(DTApplication.getInstance(), content, secMsg);
	}

	public static void createNotificationForGetCreditsActivity(String message) {
		// Does not consult the global switch itself. The check-in credit push and
		// generateNotificationForADCredit check it before calling.
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent transItem = new Intent(DTApplication.getInstance(), GetCreditsActivity.class);
		createNotification(DTApplication.getInstance(), ntUri, message, transItem);
	}

	private static void createNotificationForPrivatePhoneBuyActivity(PrivatePhoneItemOfMine phoneItem, int typeUI,
			String message) {
		Intent transItem;
		// pay type 1 opens the free two-week renewal page
		if (phoneItem.getPayType() == 1) {
			transItem = new Intent(DTApplication.getInstance(), RenewFreeTwoWeaksPhoneActivity.class);
			transItem.putExtra("PrivatePhoneItemOfMine", phoneItem);
		} else {
			transItem = new Intent(DTApplication.getInstance(), PrivatePhoneBuyActivity.class);
			transItem.putExtra("PrivatePhoneItemOfMine", phoneItem);
			transItem.putExtra("TypeUI", typeUI);
			transItem.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
			transItem.putExtra("comType", 0);
		}
		// The sound always uses the chosen one-to-one ringtone, built directly rather than through
		// getNotificationSoundUri, so foreground state and per-conversation settings do not
		// silence it.
		Uri ringtoneUri = getOneToOneRingtoneSelected();
		String channelName = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
		String channelDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
		NotificationSoundUriWithDescription ntUri = new NotificationSoundUriWithDescription(NotificationType.OneToOne,
				ringtoneUri, channelName, channelDescription);
		createNotification(DTApplication.getInstance(), ntUri, message, transItem);
	}

	private static void createNotificationForPurchaseActivity(String message) {
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent transItem = new Intent(DTApplication.getInstance(), PurchaseActivity.class);

		createNotification(DTApplication.getInstance(), ntUri, message, transItem);
	}

	public static void createNotificationForNewOffer(Context mainContext, boolean needVibrate, Spanned message,
			Intent sendIntent) {
		// Posts the new-offer entry under the fixed id 100, with a custom layout chosen by
		// isDarkNotificationTheme. message goes into the custom view, while the standard content
		// text is a fixed title string. Any exception, such as a null sendIntent, is printed and
		// no entry is posted.
		try {

			int sdkversion = Build.VERSION.SDK_INT;

			TZLog.i("ToolsForNotification", "createNotificationForNewOffer is called..." + "sdk version=" + sdkversion);
			NotificationManager nm = (NotificationManager) mainContext
					.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
			PendingIntent pi = null;

			sendIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Request code 0 for every offer, with the plain flags helper.
			pi = PendingIntent.getActivity(mainContext, 0, sendIntent, Android12ToolsKt.getPendingIntentFlags());

			NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
					"");

			NotificationCompat.Builder builder = null;

			builder = new NotificationCompat.Builder(mainContext,
					createNotificationChannelTargetO(ntUri)).setSmallIcon(getSmallicoid())
					.setContentTitle("" + mainContext.getString(R.string.app_name))
					.setContentText(DTApplication.getInstance().getString(R.string.superofferwall_new_offer_window_title))
					.setWhen(System.currentTimeMillis()).setSound(ntUri.getUri()).setAutoCancel(true)// 消息可以清除
					.setPriority(android.app.Notification.PRIORITY_HIGH)

					.setWhen(System.currentTimeMillis())

					.setContentIntent(pi);

			builder.setSound(ntUri.getUri());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(createNotificationChannelTargetO(ntUri));
			}

			RemoteViews contentView;
			if (isDarkNotificationTheme()) {
				contentView = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout);
			} else {
				contentView = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout_white);
			}

			// Sets the text color of the custom content to suit the current notification
			// background.
			NotificationTextColorCompat.byAuto(DTApplication.getInstance()).setContentTitleColor(contentView, R.id.tv_custom_push_content);

			contentView.setImageViewResource(R.id.iv_custom_push, R.drawable.icon);
			contentView.setTextViewText(R.id.tv_custom_push_content, message);
			contentView.setTextViewText(R.id.tv_push_action,
					mainContext.getResources().getString(R.string.push_button_tip_get_now));

			// The same RemoteViews fills both the expanded and the collapsed layout.
			builder.setCustomBigContentView(contentView);

			builder.setCustomContentView(contentView);

			// When requested, the pattern is four 500 ms steps: wait, vibrate, wait, vibrate.
			if (needVibrate) {
				long[] fixVibratePattern = null;
				fixVibratePattern = new long[4];
				fixVibratePattern[0] = 500;
				fixVibratePattern[1] = 500;
				fixVibratePattern[2] = 500;
				fixVibratePattern[3] = 500;
				builder.setVibrate(fixVibratePattern);
			}

			// Red light, 2000 ms on and 2000 ms off, on devices that honour per-notification
			// lights.
			builder.setLights(Color.RED, 2000, 2000);

			getNtManager(mainContext).notify(NOTIFICATION_ID_NEW_OFFER, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void createNotificationForLayoutMessages(String message) {
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		// Opens MainElrania on the messages layout, which the RES_ID extra selects.
		Intent transItem = new Intent(DTApplication.getInstance(), MainElrania.class);
		transItem.putExtra(MainElrania.RES_ID, R.id.MessagesLayout);
		createNotification(DTApplication.getInstance(), ntUri, message, transItem);
	}

	public static void createNotificationForVideoCache(Context context, String content, Intent sendIntent) {

		// Posts under the fixed video-cache id with a request code read from the counter, which
		// this method does not advance; sendIntent must not be null.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
		PendingIntent pi = null;
		sendIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		pi = PendingIntent.getActivity(context, sCurrentNotificaitonId, sendIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());

		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");

		NotificationCompat.Builder builder = null;

		builder = new NotificationCompat.Builder(context,
				createNotificationChannelTargetO(ntUri)).setSmallIcon(getSmallicoid())
				.setContentTitle("" + context.getString(R.string.app_name)).setContentText(content)
				.setWhen(System.currentTimeMillis()).setSound(ntUri.getUri()).setDefaults(Notification.DEFAULT_LIGHTS)

				.setAutoCancel(true)// 消息可以清除
				.setPriority(android.app.Notification.PRIORITY_HIGH)
				.setWhen(System.currentTimeMillis())

				.setContentIntent(pi);

		int sdkVersion = Build.VERSION.SDK_INT;
		// In the background DEFAULT_ALL replaces DEFAULT_LIGHTS, adding the default sound and
		// vibration.
		if (DTApplication.getInstance().isAppInBackground()) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		if (sdkVersion >= Build.VERSION_CODES.O) {
			builder.setChannelId(createNotificationChannelTargetO(ntUri));
		}

		try {
			getNtManager(context).notify(NOTIFICATION_ID_VIDEO_CACHE, builder.build());
		} catch (Throwable e) {
		}
	}

	/**
	 * Deletes every notification channel whose id starts with "elrania_notify_channel".
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void deletePreNotificationChannels() {
		// Channels exist only from O on; below that there is nothing to delete.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)DTApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null){
				List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
				for (NotificationChannel item : notificationChannelList) {
					if (item.getId().startsWith("elrania_notify_channel")) {
						notificationManager.deleteNotificationChannel(item.getId());
					}
				}
			}
		}
	}

	public static void generateCommonEventPush(String message, String argData) {
		// Needs non-empty text. argData is attached only when non-empty, so DTEventEmptyActivity
		// may receive no extras at all.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), DTEventEmptyActivity.class);
		if(!TextUtils.isEmpty(argData)){
			Bundle bundle = new Bundle();
			bundle.putString("argData", argData);
			goTOIntent.putExtras(bundle);

		}
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateCreditExpiredPush(Context context, ParseMetaData metaData, int push_type) {
		// Only type 32 with metadata goes on. getCredits must not return null, since isEmpty is
		// called on it; an empty value is shown as "0".
		if(push_type != 32){
			return;
		}
		if(metaData == null){
			return;
		}

		if (shouldNotPresentOneNotification()) {
			return;
		}

		String credits = metaData.getCredits();
		if(credits.isEmpty()){
			credits = "0";
		}
		TZLog.d("ToolsForNotification", "generateCreditExpiredPush...credits=" + credits);
		String message = String.format(context.getString(R.string.notification_credit_expired), credits);
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(context, GetCreditsActivity.class);
		goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goTOIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
		createNotification(context, soundWithDescription, message, goTOIntent);
	}

	public static void generateCustomCheckInPush(int push_type, String iconUrl, String jumpTo){
		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goToIntent;

		// Type 3801 opens GetCreditsActivity and any other type CheckinActivity; iconUrl is passed
		// on as the shown text.
		if(push_type == 3801){
			goToIntent = new Intent(DTApplication.getInstance(), GetCreditsActivity.class);
		} else{
			goToIntent = new Intent(DTApplication.getInstance(), CheckinActivity.class);
		}
		generateCustomPush(DTApplication.getInstance(), iconUrl,jumpTo, soundWithDescription, goToIntent);
	}

	public static void generateCustomPush(Context context, String iconUrl, String jumpTo, NotificationSoundUriWithDescription soundWithDescription, Intent intent){
		// Posts one custom-layout entry whose text is iconUrl and whose action label is jumpTo.
		// jumpTo must not be null, and an empty one hides the action row. Ids come from the shared
		// counter as in createNotification, but sNotificationMessageId is left alone, so the
		// cancel methods keep pointing at the earlier entry.
		TZLog.i("ToolsForNotification", "generateCustomPush message = "+iconUrl);

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, createNotificationChannelTargetO(soundWithDescription))
				.setSmallIcon(getSmallicoid())
				.setContentTitle(context.getString(R.string.app_name)+"")
				.setContentText(iconUrl)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setSound(soundWithDescription.getUri())
				.setWhen(System.currentTimeMillis());
		RemoteViews custom_push;
		if(isDarkNotificationTheme()){
			custom_push = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout);
		}else{
			custom_push = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout_white);
		}
		NotificationTextColorCompat.byAuto(DTApplication.getInstance()).setContentTitleColor(custom_push,R.id.tv_custom_push_content);
		custom_push.setImageViewResource(R.id.iv_custom_push, R.drawable.icon);
		custom_push.setTextViewText(R.id.tv_custom_push_content, iconUrl);

		if(jumpTo.isEmpty()){
			custom_push.setViewVisibility(R.id.rl_custom_push_action, View.GONE);
		}else{
			custom_push.setTextViewText(R.id.tv_push_action, jumpTo);
		}

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The single RemoteViews serves as both the collapsed and the expanded content.
		notiBuilder.setCustomBigContentView(custom_push);
		notiBuilder.setCustomContentView(custom_push);

		AudioManager audioManager = (AudioManager)(DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE));
		int currentRingerMode = audioManager.getRingerMode();
		if(currentRingerMode != AudioManager.RINGER_MODE_SILENT){
            notiBuilder.setVibrate(new long[] { 100, 200, 300, 400});
		}

        // With a null intent the entry has no tap action. The request code is the counter value
        // before the increment below.
        if (intent != null) {
            PendingIntent pendingIntent = null;
            if (intent.getIntExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) == PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) {
                TZLog.d("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                pendingIntent = PendingIntent.getActivity(context, sCurrentNotificaitonId, intent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
            } else {
                TZLog.d("ToolsForNotification", "intent is not  PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
                pendingIntent = PendingIntent.getBroadcast(context, sCurrentNotificaitonId, intent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
            }

            notiBuilder.setContentIntent(pendingIntent);
        }

		if (currentapiVersion >= Build.VERSION_CODES.O) {
			notiBuilder.setChannelId(createNotificationChannelTargetO(soundWithDescription));
		}

        // Notification new Id
        int previousNotificationId = sLastCreatedNotificationId;
        sCurrentNotificaitonId++;
        sLastCreatedNotificationId = sCurrentNotificaitonId;

        // Send the notification.
        TZLog.d("ToolsForNotification", "createNotification notification id =  " + sCurrentNotificaitonId);
        try {
            getNtManager(context).notify(sCurrentNotificaitonId, notiBuilder.build());
        } catch (Throwable t) {
        }

        // Cancel the previous notification
        if (previousNotificationId >= 1) {
            TZLog.d("ToolsForNotification", "createNotification cancel previous notification id =  " + previousNotificationId);
            getNtManager(context).cancel(previousNotificationId);
        }

	}

	public static void generateCustomPushMissCall(Context context, String message, DTCallSignalMessage callMessage
			,NotificationSoundUriWithDescription soundWithDescription, Intent goTOIntent) {

		// Posts one entry per caller or conversation that counts missed calls and offers message
		// and call-back buttons. Each call for the same key reuses the id from getNotificationId
		// and raises the count from getMissCallCount, so the entry is replaced in place. Example:
		// a third missed call from key "555" posts under the id allocated at the first call, with
		// count 3 in the text. message arrives as the caller line and is later overwritten with
		// the count text.
		TZLog.i("ToolsForNotification", "generateCustomPushMissCall message = "+message);
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, createNotificationChannelTargetO(soundWithDescription))
				.setSmallIcon(getSmallicoid())
				.setContentTitle(context.getString(R.string.app_name)+"")
				.setContentText(message)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setSound(soundWithDescription.getUri())
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
				.setChannelId(createNotificationChannelTargetO(soundWithDescription))
				.setWhen(System.currentTimeMillis());

		boolean isDarkTheme = isDarkNotificationTheme();
		RemoteViews collapsedRemoteViews = new RemoteViews(DTApplication.getInstance().getPackageName(),
				isDarkTheme ?
						R.layout.view_notification_miss_call_collapsed
						: R.layout.view_notification_miss_call_white_collapsed);
		RemoteViews expandedRemoteViews = new RemoteViews(DTApplication.getInstance().getPackageName(),
				isDarkTheme ?
						R.layout.view_notification_miss_call
						: R.layout.view_notification_miss_call_white);
		// Text color follows the chosen layout, white on the dark layout and black on the light
		// one; the two action labels use the theme blue.
		int mContentTextColor = isDarkTheme ? Color.WHITE : Color.BLACK;
		int mCommonTextColor = DTApplication.getInstance().getResources().getColor(R.color.app_theme_base_blue);

		collapsedRemoteViews.setTextColor(R.id.tv_call_phone_name, mContentTextColor);
		collapsedRemoteViews.setTextColor(R.id.tv_time, mContentTextColor);
		collapsedRemoteViews.setTextColor(R.id.tv_miss_call_count, mContentTextColor);

		expandedRemoteViews.setTextColor(R.id.tv_call_phone_name, mContentTextColor);
		expandedRemoteViews.setTextColor(R.id.tv_time, mContentTextColor);
		expandedRemoteViews.setTextColor(R.id.tv_miss_call_count, mContentTextColor);
		expandedRemoteViews.setTextColor(R.id.tv_call_number, mContentTextColor);
		expandedRemoteViews.setTextColor(R.id.tv_sms, mCommonTextColor);
		expandedRemoteViews.setTextColor(R.id.tv_callback, mCommonTextColor);

		long currentTimestamp = System.currentTimeMillis();
		String time = ToolsForTime.getTimeAsStringHMS(currentTimestamp);

		collapsedRemoteViews.setTextViewText(R.id.tv_time, time);
		expandedRemoteViews.setTextViewText(R.id.tv_time, time);

		String callName = message;
		// For group calls the caller line names the group. The conversation user id is parsed as a
		// long, so it must be numeric.
		if (callMessage.isGroupChat()) {
			String targetId = callMessage.getConversationUserId();
			long targetIdL = Long.parseLong(targetId);
			String groupName = ToolsForMessage.getNewGroupTitle(targetIdL);
			if (!org.apache.commons.lang.StringUtils.isEmpty(groupName))
				callName = String.format(DTApplication.getInstance().getString(R.string.notification_misscall), groupName);
		}
		collapsedRemoteViews.setTextViewText(R.id.tv_call_phone_name, callName);
		expandedRemoteViews.setTextViewText(R.id.tv_call_phone_name, callName);
		
		expandedRemoteViews.setTextViewText(R.id.tv_sms, context.getResources().getString(R.string.call_message));
		expandedRemoteViews.setTextViewText(R.id.tv_callback, context.getResources().getString(R.string.call_out_callback));
		if (callMessage.getCallerPhoneNumber() != null) {
            // When the caller number equals this fixed value, the action row is hidden, so neither
            // a message nor a call back is offered.
            if ("99999999999".equals(callMessage.getCallerPhoneNumber())) {
                expandedRemoteViews.setViewVisibility(R.id.ll_missed_call_action, View.GONE);
            }
        }

        notiBuilder.setCustomContentView(collapsedRemoteViews);
        notiBuilder.setCustomHeadsUpContentView(collapsedRemoteViews);
        notiBuilder.setCustomBigContentView(expandedRemoteViews);


        AudioManager audioManager = (AudioManager)(DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE));
        int currentRingerMode = audioManager.getRingerMode();
        if(currentRingerMode != AudioManager.RINGER_MODE_SILENT){
            notiBuilder.setVibrate(new long[] { 100, 200, 300, 400});
        }
		
		int tmpNotificationId = -1;
		String targetId = "";

		Intent callBackGoToIntent = new Intent(context, PushToChatActivity.class);

		// Calls where isFromPgs or isPstnChangeToFreecall is true are keyed by caller number and
		// open that SMS conversation, so getSmsConversation must return non-null. Other calls are
		// keyed by conversation user id.
		if (callMessage.isFromPgs() || callMessage.isPstnChangeToFreecall()) {
			Conversation conversation = ConversationMgr.getInstance().getSmsConversation(callMessage.getTargetPhoneNumber(), callMessage.getCallerPhoneNumber());

			callBackGoToIntent.putExtra("conid", conversation.getConversationUserId());
			callBackGoToIntent.putExtra("isgroup", conversation.isGroup());
			callBackGoToIntent.putExtra("conType", conversation.getType());
			tmpNotificationId = getNotificationId(callMessage.getCallerPhoneNumber());
			targetId = callMessage.getCallerPhoneNumber();
			// The count key is the caller key plus "count", so counts and ids share one map
			// without clashing.
			int missedCallCount = getMissCallCount(targetId + "count");
			message = String.format(context.getResources().getString(R.string.push_miss_call_count), missedCallCount);
		} else {
            targetId = callMessage.getConversationUserId();
			int missedCallCount = getMissCallCount(targetId + "count");
            tmpNotificationId = getNotificationId(callMessage.getConversationUserId());
			message = String.format(context.getResources().getString(R.string.push_miss_call_count), missedCallCount);
			callBackGoToIntent.putExtra("conid", callMessage.getConversationUserId());
			callBackGoToIntent.putExtra("isgroup", callMessage.isGroupChat());
			callBackGoToIntent.putExtra("conType", callMessage.getConversationType());
		}

		collapsedRemoteViews.setTextViewText(R.id.tv_miss_call_count, message);
		expandedRemoteViews.setTextViewText(R.id.tv_miss_call_count, message);


		callBackGoToIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
		callBackGoToIntent.putExtra(CLOSE_NOTIFICATION_ID, tmpNotificationId);
		callBackGoToIntent.putExtra(NOTIFICATION_KEY, targetId);
		callBackGoToIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// All four PendingIntents share request code tmpNotificationId. They differ in target
		// class or kind (activity or broadcast), so they do not overwrite each other, and the
		// per-caller codes keep different callers' extras apart.
		PendingIntent missCallMessagePendingIntent = PendingIntent.getActivity(context, tmpNotificationId, callBackGoToIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
		expandedRemoteViews.setOnClickPendingIntent(R.id.tv_sms, missCallMessagePendingIntent);

		Intent callOutIntent = new Intent(context, PushToCallActivity.class);
		callOutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		callOutIntent.putExtra(USER_ID, callMessage.getConversationUserId());
		callOutIntent.putExtra(CLOSE_NOTIFICATION_ID, tmpNotificationId);
		callOutIntent.putExtra(NOTIFICATION_KEY, targetId);
		Bundle bundle = new Bundle();
		bundle.putSerializable(DT_CALL_SIGNAL_MESSAGE, callMessage);
		callOutIntent.putExtras(bundle);

		PendingIntent missCallbackPendingIntent = PendingIntent.getActivity(context, tmpNotificationId, callOutIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
		expandedRemoteViews.setOnClickPendingIntent(R.id.tv_callback, missCallbackPendingIntent);

		
		goTOIntent.putExtra(NOTIFICATION_KEY, targetId);
		PendingIntent contentPendingIntent = PendingIntent.getActivity(context, tmpNotificationId, goTOIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
		notiBuilder.setContentIntent(contentPendingIntent);

		// Android fires the delete intent when the user dismisses the entry; it carries the same
		// key as the other intents.
		Intent deleteIntent = new Intent(DTApplication.getInstance(), NotificationDeleteReceiver.class);
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		deleteIntent.putExtra(NOTIFICATION_KEY, targetId);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, tmpNotificationId, deleteIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
		notiBuilder.setDeleteIntent(deletePendingIntent);

		// Only the tracked id changes here; when reached from generateNotificationToMain,
		// sNotificationMessage already holds callMessage. sLastCreatedNotificationId is untouched,
		// so createNotification never cancels a missed-call entry as its previous one.
		sNotificationMessageId = tmpNotificationId;
		try {
            getNtManager(context).notify(tmpNotificationId, notiBuilder.build());
        } catch (Throwable t) {
        }
	}

	public static void generateEventLocalPush(String message, String url) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		// Opens DTEventWebViewActivity, adding the url extra only when one is given.
		Intent goTOIntent = new Intent(DTApplication.getInstance(), DTEventWebViewActivity.class);
		if(!TextUtils.isEmpty(url)){
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			goTOIntent.putExtras(bundle);
		}
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateGetInstaRemindLocalPush(String message) {
		if(org.apache.commons.lang.StringUtils.isEmpty(message)){
			return;
		}
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		// Opens GetCreditsActivity; empty text or the global switch stops it first.
		Intent goTOIntent = new Intent(DTApplication.getInstance(), GetCreditsActivity.class);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateImprestCreditArrivedPush(Context context, String creditsNum, int push_type){
		String credits = creditsNum;
		// fake complete notification
		GaTracker.getInstance().sendRoutedEvent("super_offerwall", "missing_offer_fake_complete_notification", "", 0L);

		if(push_type == 2120 && !TextUtils.isEmpty(creditsNum)){
			try {
				float creditsVal = Float.parseFloat(creditsNum);
				credits = String.format(ToolsForTime.getCurrentLocale(), "%.1f", creditsVal);
			}catch (NumberFormatException e){
				TZLog.i("ToolsForNotification", "DTMESSAGE_TYPE.MSG_TYPE_OFFER_FAKE_COMPLETE Notification parse credits error:" +creditsNum);
			}

			String message = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_forever,credits);
			CheckinManager.refreshCheckinState();
			if (shouldNotPresentOneNotification()) {
				return;
			}
			NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
			Intent goTOIntent = new Intent(context, GetCreditsActivity.class);
			goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			goTOIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
			createNotification(context, soundWithDescription, message, goTOIntent);
		}

	}

	public static void generateLevelLostNotification(Context context){
		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		String message = DTApplication.getInstance().getResources().getString(R.string.checkin_level_lost_pushmessage);
		// Opens CheckinActivity in single-top mode with the level-lost text; the upgrade method
		// below differs only in its text.
		Intent goTOIntent = new Intent(context, CheckinActivity.class);
		goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		createNotification(context, soundWithDescription, message, goTOIntent);
	}

	public static void generateLevelUpgradeNotification(Context context){
		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		String message = DTApplication.getInstance().getResources().getString(R.string.checkin_level_upgrade_pushmessage);
		Intent goTOIntent = new Intent(context, CheckinActivity.class);
		goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		createNotification(context, soundWithDescription, message, goTOIntent);
	}

	public static void generateLocalPromoteAppDoTaskNotification(String message, String packageName) {
		if (shouldNotPresentOneNotification()) {
			return;
		}
	}

	/**
	 * @Description [通知]余额不足，提醒充值，收信息提醒
	 */
	public static void generateLocalPushForLowBalanceReceiveSms() {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		String message = DTApplication.getInstance().getString(R.string.low_balance_textcannotread);
		createNotificationForLayoutMessages(message);
	}

	/**
	 * @Description [通知]余额不足，充值提醒，收呼叫提醒
	 */
	public static void generateLocalPushForLowBalanceReceiveCall() {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		String message = DTApplication.getInstance().getString(R.string.local_push_low_balance_receive_call);
		createNotificationForPurchaseActivity(message);
	}

	public static void generateLocalPushForNotBindUserBuyPrivateNumberSucess(String phoneNumberString) {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		// Fills in the number and the app-name format string; the tap opens the main activity
		// class. The after-24-hours variant below differs only in its text.
		String message = DTApplication.getInstance().getString(R.string.unbind_buy_privatenum_sucess_secretary_wechat, phoneNumberString,
				DTApplication.getInstance().getString(R.string.app_name_format));
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateLocalPushForNotBindUserBuyPrivateNumberSucessAfter24Hours(String phoneNumberString) {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		String message = DTApplication.getInstance().getString(R.string.unbind_buy_privatenum_sucess_secretary_after24hour_wechat, phoneNumberString,
				DTApplication.getInstance().getString(R.string.app_name_format));
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateLocalPushForOpenElrania(int push_type) {
		if(push_type != 503){
			return;
		}
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		// Only type 503 goes on. The analytics event fires after the global switch check, so a
		// silenced push is not counted.
		GaTracker.getInstance().sendEvent("checkin", "checkin_one_month_open_elrania_push", null, 0L);
		String message = DTApplication.getInstance().getString(R.string.local_push_open_elrania_free_credit);
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
		goTOIntent.putExtra("open_elrania_local_push", true);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateLocalPushForCreditsLowBalance(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), PurchaseActivity.class);
		// The from_page extra is 111 for this entry.
		goTOIntent.putExtra("from_page", 111);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateLocalPushForExpiredCredits(DTMessage message) {
		if(shouldNotPresentOneNotification()){
			return;
		}

		if(message == null) {
			return;
		}

		// The secretary content may be a SpannableString or a String; any other class would fail
		// the cast. Empty text posts nothing, and the message goes through generateNotification
		// with its checks.
		Object content = UtilSecretary.getConversationContent(message);

		if(content != null) {

			String contentS = "";
			if(content instanceof SpannableString) {

				contentS = ((SpannableString) content).toString();
			}
			else {

				contentS = (String) content;
			}

			if(contentS != null && !contentS.isEmpty()) {
				generateNotification(DTApplication.getInstance(), contentS, message);
			}
		}
	}

	public static void generateLocalPushForDeductedCredits(DTMessage dtMessage) {

		if(shouldNotPresentOneNotification()){
			return;
		}

		if(null == dtMessage) {

			return;
		}

		// The text comes from the secretary formatter for the message's type and content; null or
		// empty text posts nothing.
		String contentS = UtilSecretary.getSecretaryDeductedCreditsFormatStr(dtMessage.getMsgType(), dtMessage.getContent());

		if(null != contentS && !contentS.isEmpty()) {

			generateNotification(DTApplication.getInstance(), contentS, dtMessage);
		}
	}

	public static void generateLocalPushForNewRegisterCreditRemain(Context context, String creditsi18n) {
		Intent goTOIntent = new Intent(context, MainElrania.class);
		goTOIntent.putExtra(MainElrania.RES_ID, R.id.KeypadLayout);
		// Skips the global switch and passes a null sound, which createNotification treats as
		// silent; the tap opens the keypad layout.
		createNotification(context, null, creditsi18n, goTOIntent);
	}

	public static void generateLocalPushForOpenElraniaCheckIn(int credit) {
		// A credit of 0 posts nothing.
		if (credit == 0 || shouldNotPresentOneNotification()) {
			return;
		}
		DTApplication appContext = DTApplication.getInstance();
		String msg = appContext.getString(R.string.check_in_ok_text, credit);
		createNotificationForGetCreditsActivity(msg);
	}

	public static void generateLocalPushForPrivateNumWillExpire(String num) {
		TZLog.d("ToolsForNotification", "generateLocalPushForPrivateNumWillExpire---"+num);
		if (num == null || num.isEmpty() || shouldNotPresentOneNotification()) {
			return;
		}
		// Builds the expiry text by pay type. Type 3 counts days to the special expiry; type 1
		// uses the next-days count clamped at 0; types 5 and 6 add the order price twice. Any
		// other pay type leaves msg null and posts nothing, as does a number with no item or a UI
		// type of 0 or less.
		PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(num);
		if (item == null) {
			return;
		}
		int uiType = PrivatePhoneHelper.getStatusUiType(item.getPayType());
		if (uiType <= 0) {
			return;
		}
		
    	String msg = null;
    	int uiStringId = R.string.private_num_will_expire;
    	int payType = item.getPayType();
    	int dueDateDays = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(item);
    	String numStr = DtUtil.getFormatedPrivatePhoneNumber(num);
    	int ndays = 0;
    	if (payType == 3) {
    		uiStringId = R.string.private_num_free_one_month_will_expire;
    		msg = DTApplication.getInstance().getResources().getString(uiStringId, numStr, TimeUtil.getDayInfo(dueDateDays));
    	}else if (payType == 1) {
    		ndays = PrivatePhoneNumberManager.getInstance().getNextDaysByNumber(num);
    		ndays = ndays > 0 ? ndays : 0;
    		msg = DTApplication.getInstance().getResources().getString(uiStringId, numStr, TimeUtil.getDayInfo(ndays));
    	}else if (payType == 5 || payType == 6) {
    		int uiStringId1 = R.string.private_phone_specific_will_expire;
    		int price = item.getOrderPrice();
    		msg = DTApplication.getInstance().getResources().getString(uiStringId1, numStr, TimeUtil.getDayInfo(dueDateDays), price, price);
    	}
    	
    	if (msg != null) {
    		createNotificationForPrivatePhoneBuyActivity(item, uiType, msg);
    	}
	}

	/**
	 * Create notification for a private phone number that will expire in ndays days
	 * @param num
	 * @param ndays
	 */
	public static void generateLocalPushForPrivatenumWillExpire(String num, int ndays) {
		TZLog.d("ToolsForNotification", "generateLocalPushForPrivatenumWillExpire---"+num + " ndays="+ndays);
		// Only positive day counts post, and the text always uses the generic will-expire string
		// whatever the pay type.
		if (num == null || num.isEmpty() || ndays <= 0 || shouldNotPresentOneNotification()) {
			return;
		}

		PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(num);
		if (item == null) {
			return;
		}
		TZLog.d("ToolsForNotification", "item.getPayType() = "+item.getPayType());
		int uiType = PrivatePhoneHelper.getStatusUiType(item.getPayType());
		if (uiType <= 0) {
			return;
		}
		
		String msg;
		int uiStringId = R.string.private_num_will_expire;
    	msg = DTApplication.getInstance().getResources().getString(uiStringId, DtUtil.getFormatedPrivatePhoneNumber(num), TimeUtil.getDayInfo(ndays));
    	
    	createNotificationForPrivatePhoneBuyActivity(item, uiType, msg);
	}

	public static void generateLocalPushForRecordingWillExpire() {
		if (shouldNotPresentOneNotification()) {
			return;
		}
		String msg;
		DTApplication appContext = DTApplication.getInstance();
		msg = appContext.getString(R.string.local_push_recording_will_expire);
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false/*isGroup*/, -1/* msgType*/, "");
		Intent intent = new Intent(appContext, CallRecordingsActivity.class);
		createNotification(appContext, soundUri, msg, intent);
	}

	public static void generateLocalPushForTalkBeep(DTMessage dtMsg) {
		if (shouldNotPresentOneNotification()) {
			return;
		}
		String msg;
		DTApplication appContext = DTApplication.getInstance();
		// The sender id is parsed as a long, so it must be numeric. Storing the message as tracked
		// lets cancelTalkNotification remove this entry when its type is 297 or 298.
		msg = appContext.getString(R.string.talk_beep_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false/*isGroup*/, -1/* msgType*/, "");
		sNotificationMessage = dtMsg;
		
		Intent intent = new Intent(appContext, TalkMainActivity.class);
		createNotification(appContext, soundUri, msg, intent);
	}

	public static void generateLocalPushForTalkInvitation(DTMessage dtMsg) {
		if (shouldNotPresentOneNotification()) {
			return;
		}
		String msg;
		DTApplication appContext = DTApplication.getInstance();
		// Works like the beep push, plus the extra that asks TalkMainActivity to show the invite.
		msg = appContext.getString(R.string.talk_invitaion_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false/*isGroup*/, -1/* msgType*/, "");
		sNotificationMessage = dtMsg;
		
		Intent intent = new Intent(appContext, TalkMainActivity.class);
		intent.putExtra("extra_show_invite", true);
		createNotification(appContext, soundUri, msg, intent);
	}

	public static void generateLocalPushToBlockForSencondInboundCall(PrivatePhoneItemOfMine number, String fromPhoneNum) {
		if (shouldNotPresentOneNotification()) {
			return;
		}
		String msg;
		DTApplication appContext = DTApplication.getInstance();
		msg = appContext.getString(R.string.secretary_to_block_for_sencond_inbound_call);
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		// The tap target is whatever intent PrivatePhoneHelper builds for blocking this caller on
		// that number.
		Intent intent = PrivatePhoneHelper.createBlockIntent(number, fromPhoneNum);
		createNotification(appContext, soundUri, msg, intent);
	}

	public static void generateLocalPushToOpenVoicemailForFirstInboundCall(PrivatePhoneItemOfMine number) {
		if (shouldNotPresentOneNotification()) {
			return;
		}
		String msg;
		DTApplication appContext = DTApplication.getInstance();
		msg = appContext.getString(R.string.secretary_voicemail_text);
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		// Opens the voicemail screen for the number with VoicemailType 1.
		Intent intent = new Intent(appContext, PrivatePhoneVoiceMailActivity.class);
		intent.putExtra("PrivatePhoneItemOfMine", number);
		intent.putExtra("VoicemailType", 1);
		createNotification(appContext, soundUri, msg, intent);
	}

	public static void generateNewCreditArrivedBySendLovePush(Context context, ParseMetaData mdObj, int msgType) {
		// Only type 2009 with metadata posts, and it does not consult the global switch.
		// getCredits must not return null. Credits are shown with one decimal: "3" becomes "3.0",
		// an empty value becomes "0" and then "0.0", and unparsable text is kept.
		if (msgType != 2009 || mdObj == null) {
			return;
		}
		String credits = mdObj.getCredits();
		if (credits.isEmpty()) {
			credits = "0";
		}
		mdObj.getEx();
		
		try {
			float creditsNumber = Float.parseFloat(credits);
			credits = String.format(ToolsForTime.getCurrentLocale(), "%." + 1 + "f", creditsNumber);
		} catch (NumberFormatException e) {
			TZLog.i("ToolsForNotification","DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:" + credits);
		}
		String notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_by_send_love, credits);

		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		Intent intent = new Intent(context, GetCreditsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
		createNotification(context, soundUri, notificationContent, intent);
	}

	public static void generateNewCreditArrivedPush(Context context, ParseMetaData mdObj, int msgType) {
		// Only type 28 with metadata goes on. The text depends on ex, and the check-in state
		// refreshes before the global switch can stop the post.
		if(msgType != 28 || mdObj == null){
			return;
		}
		
		String credits = mdObj.getCredits();
		if(credits.isEmpty()){
			credits = "0";
		}

		/**
		 * Extension data: -1 means forever, otherwise a number of days
		 */
		int ex = mdObj.getEx();
		
		String formattedCredits;
		try {
			// pointCount ends as one plus the number of fraction digits found, capped at 2.
			// Example: "3" has no fraction, so "%.1f" gives "3.0"; "2.5" takes one pass, reaches 2
			// and gives "2.50". Because of the cap, no value shows more than two places.
			int pointCount = 1;
			float creditsNumber = Float.parseFloat(credits);
			float pointNumber = creditsNumber - (int) creditsNumber;
			while (pointNumber > 0) {
				pointNumber = pointNumber * 10;
				pointNumber = pointNumber - (int) pointNumber;
				pointCount++;
			}
			//we only keep two digits.
			if (pointCount > 2) {
				pointCount = 2;
			}
			
			formattedCredits = String.format(ToolsForTime.getCurrentLocale(), "%." + pointCount + "f", creditsNumber);
		} catch (NumberFormatException e) {
			TZLog.i("ToolsForNotification","DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:" + credits);
			formattedCredits = credits;
		}
		
		String notificationContent = null;
		if(ex == -1){
			notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_forever, formattedCredits);
		}else{
			// ex is divided by 30 with integer division: 90 gives 3, 45 gives 1, and anything
			// under 30 gives 0.
			int ndays  = ex / 30;
			TZLog.d("ToolsForNotification", "generateNewCreditArrivedPush...credits="
					+ credits+"; ex=" + ex + "; month=" + ndays);
			notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived, formattedCredits, ndays);
		}

		CheckinManager.refreshCheckinState();
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		Intent intent = new Intent(context, GetCreditsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
		createNotification(context, soundUri, notificationContent, intent);
	}

	public static void generateNotification(Context context, String incomingMessage, DTMessage dtMsg) {
		// Shared poster for chat-style messages. It skips messages the user sent and offline ones,
		// applies the group or one-to-one presentation rules, then tracks the message and posts a
		// tap that opens its conversation in PushToChatActivity.
		TZLog.i("ToolsForNotification", "Notification--generateNotification3");
		Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
		if (dtMsg != null) {
			TZLog.i("ToolsForNotification", "Notification--generateNotification3,dgMsg.isLocal:" + dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()) + "--dtMsg.isOffLine:" + dtMsg.isOffline());
			// messages sent by ourselves are not notified
			if (dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
				return;
			}
			
			// offline messages are not notified
			if (dtMsg.isOffline()) {
				return;
			}
			
			//check if show notification
			if (dtMsg.isGroupChat()) {
				boolean shouldPresent = shouldPresentGroupNotification(dtMsg.getConversationUserId());
				if (!shouldPresent) {
					return;
				}
			}
			else {
				boolean shouldPresent = shouldPresentOneNotification(dtMsg.getConversationUserId());
				if (!shouldPresent) {
					TZLog.i("ToolsForNotification", "Notification--generateNotification3---shouldNotPresentNotification!");
					return;
				}
			}
			
			// Tracked before posting so cancelNotificationMessage can match it later;
			// createNotification records the id.
			sNotificationMessage = dtMsg;
			NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());
			// A null sound set here becomes the silent sound in createNotification.
			if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
				//if no need to play tone
				soundUri = null;
			}
			Intent intent = new Intent(context, PushToChatActivity.class);
			intent.putExtra("conid", dtMsg.getConversationUserId());
			intent.putExtra("isgroup", dtMsg.isGroupChat());
			intent.putExtra("conType", dtMsg.getConversationType());
			TZLog.i("ToolsForNotification", "conversationType = " + dtMsg.getConversationType());
			
			// Voicemails from the user wake-up flow get NotificationType 22 in the extras.
			if (dtMsg instanceof DtSmsVoicemailMessage && ((DtSmsVoicemailMessage)dtMsg).isFromUserWakeUp()) {
				intent.putExtra("NotificationType", 22);
			}
			
			intent.putExtra("msgId", dtMsg.getMsgId());
			intent.putExtra("sndId", dtMsg.getSenderId());
			intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
			// Types 266 and 280 are always posted silently, whatever sound was chosen.
			if (dtMsg.getMsgType() == 266
				|| dtMsg.getMsgType() == 280) {
				createNotification(context, null, incomingMessage, intent);
			} else{
				createNotification(context, soundUri, incomingMessage, intent);
			}
		}
	}

	private static void generateNotificationForADCredit(Context context, String credit) {
		// Drops a zero fraction before formatting: "5.00" becomes "5" and "2.0" becomes "2", while
		// "2.50" stays as it is.
		if (credit == null || credit.isEmpty() || shouldNotPresentOneNotification()) {
			return;
		}
		// drop a trailing zero fraction
		if (credit.endsWith(".00")) {
			credit = credit.substring(0, credit.length() - 3);
		} else if (credit.endsWith(".0")) {
			credit = credit.substring(0, credit.length() - 2);
		}
		createNotificationForGetCreditsActivity(DTApplication.getInstance().getString(R.string.sponsorpay_offer_done_dialog_text, credit));
	}

	public static void generateNotificationForChatAndSms(Context context, String title, String body,DTMessage dtMsg) {
		// Chat and SMS counterpart of generateNotification with the same checks. It posts one
		// entry per conversation through the seven-argument overload, under the tag conversation
		// user id plus "chat"; title is the sender line and body the text.
		Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
		if (dtMsg != null) {
			TZLog.i("ToolsForNotification", "Notification--generateNotification3,dgMsg.isLocal:" + dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()) + "--dtMsg.isOffLine:" + dtMsg.isOffline());
			// messages sent by ourselves are not notified
			if (dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
				return;
			}

			// offline messages are not notified
			if (dtMsg.isOffline()) {
				return;
			}

			//check if show notification
			if (dtMsg.isGroupChat()) {
				boolean shouldPresent = shouldPresentGroupNotification(dtMsg.getConversationUserId());
				if (!shouldPresent) {
					return;
				}
			}
			else {
				boolean shouldPresent = shouldPresentOneNotification(dtMsg.getConversationUserId());
				if (!shouldPresent) {
					TZLog.i("ToolsForNotification", "Notification--generateNotification3---shouldNotPresentNotification!");
					return;
				}
			}

			sNotificationMessage = dtMsg;
			NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());
			// Uses the silent object rather than null, because the seven-argument overload calls
			// getUri on it directly.
			if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
				//if no need to play tone
				soundUri = NotificationSoundUriWithDescription.Companion.getSilent();
			}

			String groupName = "";
			if (dtMsg.isGroupChat()) {
				// The group title lookup parses the conversation id as a long, so group messages
				// need a numeric id.
				groupName = ToolsForMessage.getNewGroupTitle(Long.parseLong(dtMsg.getConversationId()));
			}
			Intent intent = new Intent(context, PushToChatActivity.class);
			intent.putExtra("conid", dtMsg.getConversationUserId());
			intent.putExtra("isgroup", dtMsg.isGroupChat());
			intent.putExtra("conType", dtMsg.getConversationType());
			TZLog.d("ToolsForNotification", "conversationType = " + dtMsg.getConversationType());

			intent.putExtra("msgId", dtMsg.getMsgId());
			intent.putExtra("sndId", dtMsg.getSenderId());
			if (dtMsg instanceof DtSmsTextMessage && ((DtSmsTextMessage)dtMsg).isFromUserWakeUp()) {
				intent.putExtra("NotificationType", 22);
			}
			intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
			if (dtMsg.getMsgType() == 266
					|| dtMsg.getMsgType() == 280) {
				// The arguments shift here: groupName becomes the title and title the sender.
				// Example: a one-to-one message passes "" as groupName, so the sender becomes the
				// title and body the text; a group message shows the group title over "sender :
				// body".
				generateNotificationForChatAndSms(context, soundUri, groupName, title, body, intent, dtMsg.getConversationUserId() + "chat");
			} else{
				generateNotificationForChatAndSms(context, soundUri, groupName, title, body, intent, dtMsg.getConversationUserId() + "chat");
			}
		}
	}

	private static void generateNotificationForGift(Context context, DTMessage dtMsg, String credit, String notificationContent) {
		TZLog.i("ToolsForNotification", "Notification--generateNotificationForGift2");
		// With a message, the user's own messages are skipped, and offline ones are skipped while
		// the app is in the foreground. Without a message, only a background app posts. The sound
		// is always the chosen one-to-one ringtone.
		if (dtMsg != null) {
			// messages sent by ourselves are not notified
			if (dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
				return;
			}
			
			// offline messages are only notified while the app is in background
			if (dtMsg.isOffline() && !DTApplication.getInstance().isAppInBackground()) {
				return;
			}
		}else {
			if (!DTApplication.getInstance().isAppInBackground()) {
				return;
			}
		}
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		sNotificationMessage = dtMsg;
		String msg = DTApplication.getInstance().getResources().getString(R.string.more_gift_chat_message_push, notificationContent, credit);
		
		Intent intent = new Intent(context, GetCreditsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("credits", credit);
		intent.putExtra("name", notificationContent);
		intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
		Uri soundUri = getOneToOneRingtoneSelected();
		String groupStr = context.getString(R.string.an_new_notifcation_type_message);
		String childStr = context.getString(R.string.an_new_notifcation_type_message);
		NotificationSoundUriWithDescription soundUriWithDescription = new NotificationSoundUriWithDescription(NotificationType.OneToOne, soundUri, groupStr, childStr);
		createNotification(context, soundUriWithDescription, msg, intent);
	}

	public static void generateNotificationForLayoutMessages(String msgBody) {
	    if (TextUtils.isEmpty(msgBody) || shouldNotPresentOneNotification()) {
	        return;
        }

        createNotificationForLayoutMessages(msgBody);
    }

	public static void generateNotificationForPurchaseActivity(String msgBody) {
	    if (TextUtils.isEmpty(msgBody) || shouldNotPresentOneNotification()) {
	        return;
        }

        createNotificationForPurchaseActivity(msgBody);
    }

	public static int generateNotificationForSecretaryDialog(Context context, String incomingMessage, DTMessage dtMsg) {
		// Returns the posted id, or 0 when any check stops it; cancelNotification ignores 0. The
		// tap opens MainElrania and asks it to switch to the chat view, not PushToChatActivity.
		int notifactionId = 0;
		if (dtMsg == null) {
			return notifactionId;
		}

		TZLog.i("ToolsForNotification", "Notification--generateNotification3,dgMsg.isLocal:" + dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue()) + "--dtMsg.isOffLine:" + dtMsg.isOffline());
		// messages sent by ourselves are not notified
		if (dtMsg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
			return notifactionId;
		}
		
		// offline messages are not notified
		if (dtMsg.isOffline()) {
			return notifactionId;
		}
		
		//check if show notification
		if (dtMsg.isGroupChat()) {
			boolean shouldPresent = shouldPresentGroupNotification(dtMsg.getConversationUserId());
			if (!shouldPresent) {
				return notifactionId;
			}
		}
		else {
			boolean shouldPresent = shouldPresentOneNotification(dtMsg.getConversationUserId());
			if (!shouldPresent) {
				TZLog.i("ToolsForNotification", "Notification--generateNotification3---shouldNotPresentNotification!");
				return notifactionId;
			}
		}
		
		sNotificationMessage = dtMsg;
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());
		if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
			//if no need to play tone
			soundUri = null;
		}
		Intent intent = new Intent(context, MainElrania.class);
		intent.putExtra("changeView", "changeViewToChat");
		if (dtMsg.getMsgType() == 266
			|| dtMsg.getMsgType() == 280) {
			notifactionId = createNotification(context, null, incomingMessage, intent);
		}
		else{
			notifactionId = createNotification(context, soundUri, incomingMessage, intent);
		}
		
		return notifactionId;
	}

    private static void generateNotificationToMain(Context context, String message, DTMessage dtMsg, int msgType) {
        // Applies the same sender, offline and presentation checks as generateNotification, but
        // the sent-message test uses DtAppInfo's ids and the tap opens the main screen. Types 250
        // and 7 need a DTCallSignalMessage and post through generateCustomPushMissCall; type 11
        // needs a DtRequestToBeFriendMessage.
        TZLog.i("ToolsForNotification", "Notification--generateNotificationToMain1");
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
        sNotificationMessage = dtMsg;

        NotificationSoundUriWithDescription notificationSoundUriWithDescription = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());

        Intent intent = new Intent(context, UrlConstants.MainActivity);
        switch (msgType) {
            case 250:
            case 7:
                intent.putExtra("show_missed_call", true);
                // sNotificationMessage was just set to dtMsg, so the cast applies to the incoming
                // message.
                generateCustomPushMissCall(context, message, (DTCallSignalMessage) sNotificationMessage, notificationSoundUriWithDescription, intent);
                break;
            case 11:
                intent = new Intent(context, NewFriendsActivity.class);
                intent.putExtra("START_ACTIVITY_FROM_NOTIFICATION", true);
                // The friend-request message goes into the extras, and its sender id, parsed as a
                // long, is registered with InviteFriendManager before posting.
                DtRequestToBeFriendMessage dtMessage = (DtRequestToBeFriendMessage) sNotificationMessage;
                intent.putExtra(BroadcastAction.SHOW_REQUEST_FRIENDS_DIALOG, dtMessage);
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
        // Records that credit was earned through an ad, then finishes on the main thread.
        DtAppInfo.getInstance().setActivated(true);
        SharedPreferencesUtil.SaveIsEarnCreditByAD(true);
        // When the copy count is below 1, it is set to 1 and the fee type is saved, so later
        // credits skip this step.
        if (DtAppInfo.getInstance().getCopyCount() < 1) {
            TZLog.i("ToolsForNotification", "set FeeType to adCredit");
            DtAppInfo.getInstance().setCopyCount(1);
            SharedPreferencesUtil.SaveFeeType();
        }

        CheckinManager.refreshCheckinState();
        // On the main thread, an offer auto-launched for this ad stops everything. Otherwise the
        // balance broadcast and refresh run, credits above 2 may show a dialog, and the
        // notification follows. Exceptions, including a credits string Float.valueOf cannot parse,
        // are dropped.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdManager.isCreditForDownloadingApp(adType, credits)) { //download app
                        boolean isConsumed = SuperOfferwallMgr.getInstance().isAutoLaunchedOffer(adType, Float.valueOf(credits));
                        if (isConsumed) {
                            return;
                        }
                    }
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_AD_BALANCE_SUCCESS));
                    TpClient.getInstance().getMyBalance();
                    // Above 2 credits, type 103 returns with no notification, and types 39, 112
                    // and 34 skip the dialog but still notify. Example: "1.5" with any type shows
                    // no dialog and posts the notification.
                    if (Float.valueOf(credits) > 2) {
                        if (adType == 103) {
                            TZLog.d("ToolsForNotification", "adtype==AD_PROVIDER_TYPE_PROMOTION return");
                            return;
                        }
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
        // Only type 19 with non-empty credits posts; orderId is shown as the gift name.
        if (appFuncType == 19 && !TextUtils.isEmpty(credits)) {
            generateNotificationForGift(context, null, credits, orderId);
        }
    }

    //通话录音的Push通知
    public static void generatePushNotificationForRecording(Context context, int type, int result) {
        // Picks the text by type: 22 ready, 23 forwarded when result is 1 and failed otherwise, 24
        // expired; other types post an empty text. The sound is always the one-to-one ringtone,
        // and the tap opens CallRecordingsActivity.
        TZLog.d("ToolsForNotification", "type=" + type + "; result=" + result);
        if (shouldNotPresentOneNotification()) {
            return;
        }
        String recordTip = "";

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
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri uri = getOneToOneRingtoneSelected();
        String typeDesc = context.getString(R.string.an_new_notifcation_type_message);
        String description = context.getString(R.string.an_new_notifcation_type_message);
        NotificationSoundUriWithDescription soundItem = new NotificationSoundUriWithDescription(NotificationType.OneToOne, uri, typeDesc, description);

        createNotification(context, soundItem, recordTip, notificationIntent);
    }

    public static void generateSystemPushNotification(Context context, String message, String title, int type) {
        // content keeps the original message for the title and content extras. Only type 14 builds
        // an intent; for any other type it stays null and nothing is posted.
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
        if (intent != null) {
            intent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
            createNotification(context, notificationSoundUri, message, intent);
        }
    }

    public static void generateTakePhoneNumberBackPush(String message, int type) {
        if (TextUtils.isEmpty(message) || shouldNotPresentOneNotification()) {
            return;
        }
        NotificationSoundUriWithDescription notificationSoundUri = getNotificationSoundUri(false, -1, "");
        // The type travels to PushToChatActivity as msgType, with no conversation extras.
        Intent intent = new Intent(DTApplication.getInstance(), PushToChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", type);
        intent.putExtras(bundle);
        createNotification(DTApplication.getInstance(), notificationSoundUri, message, intent);
    }

    public static void generateUserWakeLocalPush(Context context, String content, String action, PendingIntent pnedingIntent) {
        // Removes the previous wake-up entry, then posts the caller's PendingIntent under the
        // fixed id with a custom layout. action must not be null, and an empty one hides the
        // action row.
        TZLog.i("ToolsForNotification", "generateUserWakeLocalPush message = " + content);
        NotificationManagerCompat nm = getNtManager(context);
        nm.cancel(NOTIFICATION_ID_USER_WAKE_UP);

        NotificationSoundUriWithDescription notificationSoundUri = getNotificationSoundUri(false, -1, "");


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannelTargetO(notificationSoundUri)).setSmallIcon(getSmallicoid()).setContentTitle(context.getString(R.string.app_name) + "").setContentText(content).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setSound(notificationSoundUri.getUri()).setContentIntent(pnedingIntent).setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
        if (action.isEmpty()) {
            view.setViewVisibility(R.id.rl_custom_push_action, View.GONE);
        } else {
            view.setTextViewText(R.id.tv_push_action, action);
        }
        builder.setCustomBigContentView(view);
        builder.setCustomContentView(view);

        AudioManager audioService = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            long[] vi = new long[4];

            vi[0] = 100;
            vi[1] = 200;
            vi[2] = 300;
            vi[3] = 400;
            builder.setVibrate(vi);
        }
        try {
            getNtManager(context).notify(NOTIFICATION_ID_USER_WAKE_UP, builder.build());
        } catch (Throwable throwable) {

        }
    }

    private static String getGroupChatMessage(Context context, String senderName, DTMessage dtMessage) {
        // Picks the group notification text by message type. The group name comes from the
        // conversation, or, when none is found, from the one-shot static groupName, else it is
        // empty. Unlisted types return an empty string.
        String groupChatMessage = "";

        String groupConversationUserId = dtMessage.getConversationUserId();
        String groupname = "";
        Conversation groupConversation = ConversationMgr.getInstance().getConversation(groupConversationUserId);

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
        switch (dtMessage.getMsgType()) {
            case 1048648:
            case 1:
                // An @ mention gets the short mention text without content; other text shows
                // sender and group, then ": " and the content.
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

    private static int getNotificationId(String conversationUserId) {
        // The first call for a key takes the next counter id, and later calls return it, so all
        // notifications for that key replace one entry. Example: with the counter at 8, a new key
        // "abcchat" gets 9; the next call for it returns 9 and the counter stays at 9.
        if (mNotificationIdMap.containsKey(conversationUserId)) {
            return mNotificationIdMap.get(conversationUserId);
        } else {
            sCurrentNotificaitonId++;
            mNotificationIdMap.put(conversationUserId, sCurrentNotificaitonId);
            return sCurrentNotificaitonId;
        }
    }

    private static int getMissCallCount(String conversationUserId) {
        // Keeps a counter per key in the same map: the first call stores and returns 1, and each
        // later call adds 1, so three calls give 1, 2 and 3. removeMissCallRecord resets it.
        if (mNotificationIdMap.containsKey(conversationUserId)) {
            int missCallCount = mNotificationIdMap.get(conversationUserId) + 1;
            mNotificationIdMap.put(conversationUserId, missCallCount);
            return missCallCount;
        } else {
            mNotificationIdMap.put(conversationUserId, 1);
            return 1;
        }
    }

    private static Uri getCustomGroupRingtoneUri(String groupId) {
        // A group with its own cached setting uses that audio. Otherwise the group ringtone
        // preferences are reloaded and the global group item's audio is used, or null when that
        // item has none.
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

    public static NotificationSoundUriWithDescription getNotificationSoundUri(boolean isGroupChat, int messageType, String conversationId) {

        //process group chat sound
        if (isGroupChat) {
            String groupChatId = "0";
            // The parse only logs a failure; the id is used as given either way. A null or empty
            // id stays "0".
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
            else if (DTApplication.getInstance().isAppInBackground() && NotificationSettings.getInstance().isLightEnabled()) {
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
                            // A raw-resource URI built from the package name for the walkie sound.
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
                // In the foreground without a custom setting, the ringtone is used only when
                // isBannerEnabled is set; otherwise execution falls through to the final silent
                // return.
                if (NotificationSettings.getInstance().isBannerEnabled()) {
                    Uri oneToOneRingtoneUri = getOneToOneRingtoneSelected();
                    String oneToOneRingToneDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                    String description = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
                    return new NotificationSoundUriWithDescription(NotificationType.OneToOne, oneToOneRingtoneUri, oneToOneRingToneDescription, description);
                }
            }
            //3. Ring tone if app is on background now
            else {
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

        // Reached when no branch returned, for example in the foreground with isBannerEnabled off,
        // or in the background with isSilentEnabled off.
        return NotificationSoundUriWithDescription.Companion.getSilent();
    }

    private static Uri getAllGroupRingtoneSelected() {
        // Reloads the group ringtone preferences on each call; getGroupChatItem must return
        // non-null. A null audio resource falls back to the group default in
        // getUriFromCustomNotificationItem.
        SharedPreferenceUtilMoreSettings.readGroupRingtonePropties();
        final CustomNotificationItem groupItem = NotificationSettings.getInstance().getGroupChatItem();
        AudioResourceForNotification groupChatAudioRes = groupItem.audioResourceForNotification;
        return getUriFromCustomNotificationItem(groupChatAudioRes, true);

    }

    /**
     * Callback for iterator, applied to each view of a tree.
     */
    public interface Filter {
        public void filter(View view);
    }

    public static int getNotificationTitleColor() {
        // Returns the cached title color, or measures it by building a throwaway notification with
        // a known title and reading the color from its inflated layout. android.R.id.title is
        // tried first. Otherwise every TextView whose text is "app_push_title" stores its color
        // through setNotificationTitleColor. If nothing matches, the cache stays 0 and the next
        // call measures again. Any exception, such as from a null contentView, sets black.
        if (notificationTitleColor != 0) return notificationTitleColor;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DTApplication.getInstance());

        builder.setContentTitle("app_push_title");
        builder.setSmallIcon(getSmallicoid());
        builder.setLargeIcon(BitmapFactory.decodeResource(DTApplication.getInstance().getResources(),
                R.drawable.icon35));

        Notification notification = builder.build();
        try {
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
            TZLog.e("ToolsForNotification", " getNotificationTitleColor exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            notificationTitleColor = Color.BLACK;
        }
        return notificationTitleColor;
    }

    private static final String TAG = "ToolsForNotification";

    // Maps a message type to the notification type shown for it.
    public static int getNotificationTypeByMessageType(int msgType) {
        // Many types map to themselves and some to a different code, while 10003, 10004, 595 and
        // 596 map to 0. Unknown types are logged and also give 0, which showNotification drops.
        // Example: 5 gives 4 and 268 gives 11.
        switch (msgType) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 310:
                return 26;
            case 311:
                return 27;
            case 534:
                return 190;
            case 535:
                return 180;
            case 538:
                return 182;
            case 539:
                return 183;
            case 1811:
            case 1813:
            case 1814:
            case 1048606:
            case 1048607:
                return 181;
            case 2303:
                return 2303;
            case 2304:
                return 2304;
            case -999:
                return -999;
            case 9:
                return 10;
            case 14:
                return 19;
            case 91:
                return 2;
            case 92:
                return 5;
            case 93:
                return 3;
            case 94:
                return 4;
            case 199:
                return 199;
            case 266:
            case 1048648:
                return 1;
            case 268:
                return 11;
            case 306:
                return 18;
            case 532:
                return 29;
            case 592:
                return 8001;
            case 2126:
                return 2126;
            case 2701:
                return 2701;
            case 2702:
                return 2702;
            case 2703:
                return 2703;
            case 2704:
                return 2704;
            case 2705:
                return 2705;
            case 3220:
                return 3220;
            case 3221:
                return 3221;
            case 3222:
                return 3222;
            case 3223:
                return 3223;
            case 3224:
                return 3224;
            case 3225:
                return 3225;
            case 3226:
                return 3226;
            case 3228:
                return 3228;
            case 3229:
                return 3229;
            case 3230:
                return 3230;
            case 3231:
                return 3231;
            case 3232:
                return 3232;
            case 3233:
                return 3233;
            case 3234:
                return 3234;
            case 3235:
                return 3235;
            case 3236:
                return 3236;
            case 3237:
                return 3237;
            case 3238:
                return 3238;
            case 3239:
                return 3239;
            case 3240:
                return 3240;
            case 3241:
                return 3241;
            case 3242:
                return 3242;
            case 3243:
                return 3243;
            case 3250:
                return 3250;
            case 3251:
                return 3251;
            case 3803:
                return 3803;
            case 3804:
                return 3804;
            case 3805:
                return 3805;
            case 3806:
                return 3806;
            case 4300:
                return 2123;
            case 4301:
                return 2124;
            case 8298:
                return 10002;
            case 8300:
                return 10001;
            case 8316:
                return 10003;
            case 9999:
                return 9999;
            case 10003:
            case 10004:
                return 0;
            case 10006:
                return 8004;
            case 10007:
                return 10007;
            case 10025:
                return 179;
            case 10026:
                return 209;
            case 10027:
                return 2104;
            case 1048580:
                return 207;
            case 1048581:
                return 208;
            case 1048582:
                return 210;
            case 1048583:
                return 2101;
            case 1048584:
                return 2102;
            case 1048585:
                return 2103;
            case 1048592:
                return 2105;
            case 1048593:
                return 2106;
            case 1048594:
                return 2107;
            case 1048595:
                return 2108;
            case 1048596:
                return 2109;
            case 1048597:
                return 2110;
            case 1048603:
                return 2111;
            case 1048604:
                return 2112;
            case 1048605:
                return 2113;
            case 1048611:
                return 2211;
            case 1048612:
                return 2212;
            case 1048613:
                return 2213;
            case 1048626:
                return 2305;
            case 1048630:
                return 2601;
            case 1048631:
                return 2602;
            case 1048632:
                return 2603;
            case 1048633:
                return 2604;
            case 1048634:
                return 2605;
            case 1048635:
                return 2606;
            case 1048638:
                return 2150;
            case 1048639:
                return 2151;
            case 1048640:
                return 2152;
            case 1048641:
                return 2153;
            case 1048642:
                return 2154;
            case 1048643:
                return 2155;
            case 1048644:
                return 2607;
            case 1049613:
                return 2214;
            case 1049614:
                return 2215;
            case 17:
                return 2;
            case 18:
                return 3;
            case 19:
                return 5;
            case 595:
            case 596:
                return 0;
            case 597:
                return 8003;
            default:
                TZLog.e(TAG, "getNotificationTypeByMessageType unknown type" + msgType);
                break;
        }
        return 0;
    }

    private static void handleNotificationMessage(final DTMessage dtMsg, final Context context, final String contactName) {
        // Builds the text for a one-to-one or plain group chat message and posts it on the main
        // thread. The outer Runnable is invoked directly with run(), so the text work happens on
        // the calling thread. A group @ mention while the app is in the background uses the group
        // text and generateNotification; everything else goes to the four-argument
        // generateNotificationForChatAndSms.
        new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
                String tmpMessage;
                if (dtMsg.isGroupChat() && DTApplication.getInstance().isAppInBackground() && dtMsg.isAtUser()) {
                    tmpMessage = getGroupChatMessage(context, contactName, dtMsg);
                } else {
                    String message = dtMsg.getContent();
                    // For conversation type 3, messages flagged by
                    // FreeTrialPeriodGuidePaymentManager have their phone numbers masked first.
                    if (dtMsg.getConversationType() == 3) {
                        if (FreeTrialPeriodGuidePaymentManager.INSTANCE.isMaskedMessage(dtMsg)) {
                            message = FreeTrialPeriodGuidePaymentManager.INSTANCE.maskPhoneNumber(message);
                        }
                    }
                    // A null content posts nothing.
                    if (message == null) {
                        Preconditions.checkNotNull("text message cotnent is null", message);
                        return;
                    }

                    tmpMessage = EmojiFormatter.format(context, message).toString();
                    // After emoji formatting, every run of "e", two digits and one lowercase
                    // letter or digit is replaced with the emoji placeholder text.
                    tmpMessage = tmpMessage.replaceAll("e[0-9]{2}[a-z0-9]", DTApplication.getInstance().getString(R.string.notification_emoji));
                }
                // With previews off, whatever text was built is replaced by the generic text
                // naming the contact.
                if (!NotificationSettings.getInstance().isShortcutEnabled()) {
                    tmpMessage = String.format(DTApplication.getInstance().getResources().getString(R.string.notification_not_show_message_preview_text), contactName);
                }
                // Turns literal backslash-n sequences in the content into real line breaks.
                if (tmpMessage.contains("\\n")) {
                    tmpMessage = tmpMessage.replace("\\n", "\n");
                }
                Conversation conversation = ConversationMgr.getInstance().getConversation(dtMsg.getConversationUserId());
                // A conversation of type 3 is a GroupConversation whose owner id is the number
                // checked for do-not-disturb; while that is on, nothing is posted.
                if (conversation != null && conversation.getType() == 3) {
                    String selfNumber = ((GroupConversation) conversation).getOwnerId();
                    if (DoNotDisturbHelper.INSTANCE.isDoNotDisturbOpen(selfNumber)) {
                        TZLog.i(TAG, "ConversationType.PSTN_SMS isDuringDoNotDisturb targetPhoneNumber=" + selfNumber);
                        return;
                    }
                }
                final String finalMessage = tmpMessage;
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        if (dtMsg.isGroupChat() && DTApplication.getInstance().isAppInBackground() && dtMsg.isAtUser()) {
                            generateNotification(context, finalMessage, dtMsg);
                        } else {
                            generateNotificationForChatAndSms(context, contactName, finalMessage, dtMsg);
                        }
                    }
                });
            }
        }.run();
    }

    public static void onReceiveRemoteNotification(Context context, int msgType, String extra, DTMessage dtMsg) {
        // Entry point for remote pushes. Incoming calls (6, 252) and missed calls (7, 250) go to
        // TpClient as incoming messages instead of showing a notification here. Type 251 is first
        // handed to PSTNCallManager and then shown like every other type.
        if (dtMsg == null) {
            TZLog.e(TAG, "onReceiveRemoteNotification dtMsg is null");
            return;
        }

        TZLog.i(TAG, "onReceiveRemoteNotification type = " + msgType);

        if (6 == msgType || 252 == msgType) {
            Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
            // Incoming-call messages get flag 0 and are marked as coming from a push before
            // TpClient sees them.
            dtMsg.setMsgFlag(0);
            TZLog.d(TAG, "Receive incoming call notificaiton type = " + msgType);
            dtMsg.fromPush = true;
            TpClient.getInstance().onMessageIn(dtMsg);
        } else if (7 == msgType || 250 == msgType) {
            TZLog.d(TAG, "receive a missed call message type = " + msgType);
            TpClient.getInstance().onMessageIn(dtMsg);
        } else {
            if (251 == msgType) {
                PSTNCallManager.getInstance().handlePstnCallMessage(dtMsg);
            }
            showNotification(context, msgType, extra, dtMsg);
        }
    }

    private static void showInboundMissedCallNotification(Context context, String fromPhone, DTMessage dtMsg, int flag) {
        // Builds the missed-call text for a phone caller: a contact name when one is found, the
        // unknown-number label for the fixed number, else the formatted number. A null number
        // records a flag with GaTracker and posts nothing.
        if (fromPhone == null) {
            GaTracker.getInstance().setFlag("showInboundMissedCallNotification phoneNumber is null", false);
            return;
        }

        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(fromPhone);
        String contractName;
        if (contact != null) {
            contractName = contact.getContactNameForUI();
        } else {
            if ("99999999999".equals(fromPhone)) {
                contractName = context.getString(R.string.unknown_phone_number);
            } else {
                contractName = DtUtil.getFormatedPhoneNumber(fromPhone);
            }
        }

        String tips = DTApplication.getInstance().getString(R.string.notification_misscall, contractName);
        generateNotificationToMain(context, tips, dtMsg, flag);

    }

    private static void showInboundSMSNotification(Context context, DtSmsToAppMessage smsMsg) {
        // Inbound SMS: picks the conversation, builds the text, stamps the conversation fields
        // onto smsMsg and posts through generateNotification.
        Preconditions.checkNotNull("smsMsg should not be null", smsMsg);
        if (smsMsg == null) {
            return;
        }

        String fromPhoneNumber = smsMsg.getFromNumber();
        String privatePhoneNumber = smsMsg.getTargetNumber();

        if (fromPhoneNumber == null) {
            return;
        }

        TZLog.i(TAG, "showInboundSMSNotification fromPhoneNumber = " + fromPhoneNumber + " privatePhoneNumber = " + privatePhoneNumber + " flag = " + smsMsg.getFlag());

        // When the target is not one of the user's private numbers and the SMS has a hop number or
        // is a hop SMS, the conversation is looked up under a fixed number string instead.
        if (PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(privatePhoneNumber) != null) {
            TZLog.i(TAG, " private phone number exist " + privatePhoneNumber);
        } else {
            if (smsMsg.getHopNumber() != null && !"".equals(smsMsg.getHopNumber())) {
                privatePhoneNumber = "140800000000";
            }

            if (smsMsg.isHopSms()) {
                privatePhoneNumber = "140800000000";
            }
        }

        TZLog.i(TAG, "showInboundSMSNotification fromPhoneNumber = " + fromPhoneNumber
                + " privatePhoneNumber = " + privatePhoneNumber
                + " content = " + smsMsg.getContent()
                + " smsType = " + smsMsg.getSmsType()
                + " hopNumber = " + smsMsg.getHopNumber()
                + " flag " + smsMsg.getFlag());

        Conversation smsCon = ConversationMgr.getInstance().getSmsConversation(privatePhoneNumber, fromPhoneNumber);
        Preconditions.checkNotNull("smsCon shold not be null", smsCon);

        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(fromPhoneNumber);
        String contractName;
        if (contact != null) {
            contractName = contact.getContactNameForUI();
        } else {
            contractName = DtUtil.getFormatedPhoneNumber(fromPhoneNumber);
        }

        String messageContent = getSmsNotificaitonMessageContent(smsMsg, contractName);

        // These fields make generateNotification treat smsMsg as a one-to-one message in that SMS
        // conversation, so the presentation check and the tap target use that conversation.
        smsMsg.setConversationUserId(smsCon.getConversationUserId());
        smsMsg.setConversationId(smsCon.getConversationId());
        smsMsg.setConversationType(3);
        smsMsg.setGroupChat(false);
        smsMsg.setSenderId(fromPhoneNumber);
        smsMsg.setMsgState(11);

        generateNotification(context, messageContent, smsMsg);
    }

    private static String getSmsNotificaitonMessageContent(DtSmsToAppMessage smsMsg, String contractName) {
        String messageContent = "";

        // Picks the text by SMS type. Type 0 gives "name: body", with numbers masked when flagged,
        // or a generic text when the body is empty; types 1, 2 and 3 use the image, map and video
        // texts; other types give "". Message type 12547 returns null whatever was built.
        if (smsMsg.getSmsType() == 0) {
            messageContent = smsMsg.getContent();
            if (FreeTrialPeriodGuidePaymentManager.INSTANCE.isMaskedMessage(smsMsg)) {
                messageContent = FreeTrialPeriodGuidePaymentManager.INSTANCE.maskPhoneNumber(messageContent);
            }
            if (messageContent != null && !messageContent.isEmpty()) {
                messageContent = contractName + ": " + messageContent;
            } else {
                messageContent = DTApplication.getInstance().getString(R.string.notification_text, contractName);
            }
        } else if (smsMsg.getSmsType() == 1) {
            messageContent = DTApplication.getInstance().getString(R.string.notification_image, contractName);
        } else if (smsMsg.getSmsType() == 3) {
            messageContent = DTApplication.getInstance().getString(R.string.notification_VEDIO, contractName);
        } else if (smsMsg.getSmsType() == 2) {
            messageContent = DTApplication.getInstance().getString(R.string.notification_map, contractName);
        }

        if (smsMsg.getMsgType() == 12547) {
            return null;
        }

        return messageContent;
    }

    private static boolean shouldNotPresentOneNotification() {
        // True when the global isOngoingEnabled setting is off; many local pushes use this as
        // their only gate.
        return !NotificationSettings.getInstance().isOngoingEnabled();
    }

    private static Uri getUriFromCustomNotificationItem(AudioResourceForNotification audioResourceForNotification, boolean isOtherParticipantRingtoneChoice) {
        // Resolves a notification audio setting to a URI. A null setting, or a custom file that is
        // missing or is a directory, falls back to the settings default: type 2 when
        // isOtherParticipantRingtoneChoice is true, which the group lookups pass, and type 1
        // otherwise. System ringtones become a resource URI, and an existing custom file goes
        // through NougatTools.
        if(audioResourceForNotification == null) {
            int uriTypeForIsOtherParticipantRingtoneChoice = isOtherParticipantRingtoneChoice ? 2 : 1;
            return NotificationSettings.getInstance().getRingtoneUri(uriTypeForIsOtherParticipantRingtoneChoice);
        }
        if (audioResourceForNotification.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.SystemRingtone) {
            return Uri.parse(UrlConstants.RESOURCE_URI_PREFIX + DTApplication.getInstance().getPackageName() + File.separator +
                    audioResourceForNotification.mSystemAudioMetaData.res);
        } else {
            File file = new File(audioResourceForNotification.mCustomAudioMetaData.path);
            if (file.exists() && !file.isDirectory()) {
                return NougatTools.formatFileProviderUri(file);
            } else {
                int uriTypeForIsOtherParticipantRingtoneChoice = isOtherParticipantRingtoneChoice ? 2 : 1;
                return NotificationSettings.getInstance().getRingtoneUri(uriTypeForIsOtherParticipantRingtoneChoice);
            }
        }
    }

    private static Uri getOneToOneRingtoneSelected() {
        // Global one-to-one ringtone: the preferences are reloaded, then the chat item's audio is
        // resolved; getChatItem must not return null.
        SharedPreferenceUtilMoreSettings.readOneToOneRingtonePropties();
        Uri uri = getUriFromCustomNotificationItem(NotificationSettings.getInstance().getChatItem().audioResourceForNotification, false);
        return uri;
    }

    public static void iterator(View v, Filter filter) {
        // Walks depth-first, visiting each parent before its children; a null view or filter does
        // nothing.
        if (null == v) {
            return;
        }
        if (null == filter) {
            return;
        }
        filter.filter(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                iterator(group.getChildAt(i), filter);
            }
        }
    }

    public static int getSmallicoid() {
        // The one small icon used by every builder here.
        return R.drawable.ico_white_35;
    }

    public static boolean isDarkNotificationTheme() {
        // Night mode from the configuration decides when it is set. Otherwise the cached title
        // color is dropped and measured again, and the theme counts as dark when that color is far
        // from black.
        final int DARKCOLOR = Color.BLACK;
        // dark/light mode from the system configuration
        int state = DTApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (state == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        } else if (state == Configuration.UI_MODE_NIGHT_NO) {
            return false;
        }
        // Otherwise judge by how close the notification title color is to black
        notificationTitleColor = 0;
        return !isSimilarColor(DARKCOLOR, getNotificationTitleColor());
    }

    private static boolean isSimilarColor(int baseColor, int color) {
        // Alpha is forced to opaque, then the Euclidean RGB distance is compared with 180.
        // Example: against black, 0x666666 is 102 per channel, and sqrt(3 × 102²) ≈ 176.7, so it
        // is similar; 0x757575 is 117 per channel, ≈ 202.6, so it is not.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        if (value < 180.0) {
            return true;
        }
        return false;
    }

    public static void showLocalNotification(Context context, String shortcutName, DTMessage dtMsg) {
        // dtMsg must not be null, because it is read for the log before any check. The message
        // type is mapped first, so unknown types become 0 and post nothing.
        TZLog.i(TAG, "showLocalNotification msgType = " + dtMsg.getMsgType());
        int notificationType = getNotificationTypeByMessageType(dtMsg.getMsgType());
        showNotification(context, notificationType, shortcutName, dtMsg);
    }

    public static void showCallForwardNotiyNotification(DTInboundCallForwardNotificationMessage callForwardNotification) {
        // Tracking the call-forward message lets cancelCallForwardNotifyNotification remove the
        // entry when its type is 2401; the tap opens the main screen's missed-call view.
        TZLog.i(TAG, "showCallForwardNotiyNotification sessionId:" + callForwardNotification.getSessionId());
        try {

            NotificationSoundUriWithDescription soundUriWithDescription = getNotificationSoundUri(false, -1, "");
            Intent intent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
            intent.putExtra("show_missed_call", true);
            String title = DTApplication.getInstance().getResources().getString(R.string.inbound_call_forwarding_tip,
                    callForwardNotification.getCallerNumber(), callForwardNotification.getForwardNumber());
            sNotificationMessage = callForwardNotification;
            createNotification(DTApplication.getInstance(), soundUriWithDescription, title, intent);

        } catch (Exception e) {
            TZLog.e(TAG, "createNotificationForNormalElraniaTipsPush e " + e.getMessage());
        }
    }

    public static NotificationManagerCompat getNtManager(Context context) {
        // The context argument is not used; the manager is always built from the application
        // context and then cached.
        if (mNtManager != null) {
            return mNtManager;
        }
        mNtManager = NotificationManagerCompat.from(DTApplication.getInstance().getApplicationContext());
        return mNtManager;

    }

    public static void removeMissCallRecord(String key) {
        // Clears a key's id and count, so the next missed call from that key gets a new id and
        // counts from 1 again.
        if (mNotificationIdMap.containsKey(key)) {
            mNotificationIdMap.remove(key);
        }
        if (mNotificationIdMap.containsKey(key + "count")) {
            mNotificationIdMap.remove(key + "count");
        }
    }

    public static boolean shouldPresentGroupNotification(String targetId) {
        // Rule order: do-not-disturb blocks; a custom setting decides through its offline-notify
        // flag; then the group-alert setting decides; finally the global isScreenOnEnabled switch.
        if (CustomNotificationSettingCache.getInstance().isNotDisturb(targetId)) {
            return false;
        }

        if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnable(targetId)) {
            return CustomNotificationSettingCache.getInstance().isOfflineNotifyEnable(targetId);
        }

        if (CustomGroupAlertManager.getInstance().isEnable(targetId)) {
            return CustomGroupAlertManager.getInstance().isOfflineNotify(targetId);
        }

        return NotificationSettings.getInstance().isScreenOnEnabled();
    }

    public static boolean shouldPresentOneNotification(String numberOrGroupId) {

        // Same order without the group-alert layer, ending at the global isOngoingEnabled switch.
        if (CustomNotificationSettingCache.getInstance().isNotDisturb(numberOrGroupId)) {
            return false;
        }

        if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnable(numberOrGroupId)) {
            return CustomNotificationSettingCache.getInstance().isOfflineNotifyEnable(numberOrGroupId);
        }


        return NotificationSettings.getInstance().isOngoingEnabled();

    }

    public static boolean isNoSound() {
        return sNoSound;
    }

    public static void setNoSound(boolean noSound) {
        sNoSound = noSound;
    }

    /**
     * 通话未接通消息通知
     *
     * @param notifyMsg
     */
    public static void showMissedCallNotification(DTCallSignalMessage notifyMsg) {
        TZLog.d("ToolsForNotification", "showMissedCallNotification ");

        // Messages with isFromPgs or isPstnChangeToFreecall set go on as type 250 with no name,
        // and the caller is named from the phone number later. Others go on as type 7, named after
        // the sender contact.
        if (notifyMsg.isFromPgs()) {
            TZLog.d("ToolsForNotification", "showMissedCallNotification  msg from pg");
            showNotification(DTApplication.getInstance(), 250, null, notifyMsg);
            return;
        } else if (notifyMsg.isPstnChangeToFreecall()) {
            TZLog.d("ToolsForNotification", "showMissedCallNotification  msg pstn change to free call");
            showNotification(DTApplication.getInstance(), 250, null, notifyMsg);
            return;
        } else {
            TZLog.d("ToolsForNotification", "showMissedCallNotification  msg type elrania");

            // The sender id is parsed as a long, so it must be numeric. With no contact, the
            // unknown label stays.
            DTContact contact = ContactUtil.getContact(Long.valueOf(notifyMsg.getSenderId()));
            String from = DTApplication.getInstance().getString(R.string.unknown);

            if (contact != null) {
                from = contact.getDisplayName();

                // A contact without a display name is shown as the Elrania-id label followed by
                // its id.
                if (from == null) {
                    long elraniaId = contact.getElraniaId();
                    from = DTApplication.getInstance().getString(R.string.elrania_id) + elraniaId;
                    TZLog.d("ToolsForNotification", "show missed call elraniaId =  " + elraniaId);
                }
            }

            TZLog.d("ToolsForNotification", "showMissedCallNotification displayName = " + from);
            showNotification(DTApplication.getInstance(), 7, from, notifyMsg);
        }
    }

    public static void showNotification(Context context, int type, String from, DTMessage dtMsg) {
        // Routes a message to its builder by notification type. A null message or type 0 posts
        // nothing, and unknown types are logged.
        if (dtMsg == null) {
            TZLog.e("ToolsForNotification", "showNotification dtmsg is null");
            return;
        }

        String displayName = from;
        if (type == 0) {
            TZLog.d("ToolsForNotification", "showNotification notificationType == 0");
            return;
        }

        // A name is looked up only when from is exactly "" (null does not match) and the
        // conversation type is 0 or 4. The lookup tries the contact name, then the id label plus
        // the sender info's id, else the unknown label.
        if (dtMsg.getConversationType() == 0 || dtMsg.getConversationType() == 4) {
            if ("".equals(displayName)) {
                String senderId = dtMsg.getSenderId();
                ContactListItemModel dtContact = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(senderId));
                if (dtContact != null) {
                    displayName += dtContact.getContactNameForUI();
                } else if (dtMsg.getMessageSenderInfo() != null && dtMsg.getMessageSenderInfo().getElraniaId() != 0) {
                    long elraniaId = dtMsg.getMessageSenderInfo().getElraniaId();
                    String elraniaIdStr = "" + elraniaId;
                    displayName = context.getString(R.string.elrania_id) + elraniaIdStr;
                    TZLog.d("ToolsForNotification", "elrania id = " + elraniaIdStr + " displayName=" + displayName);
                } else {
                    displayName += context.getString(R.string.unknown);
                }
            }
        }

        // Tips messages carry no sender name.
        if (ElraniaTipsManager.getInstance().isElraniaTipMessage(dtMsg)) {
            displayName = "";
        }

        TZLog.d("ToolsForNotification", "prepareNotification...type=" + type + " displayName=" + displayName);
        switch (type) {
            case 1:
                handleNotificationMessage(dtMsg, context, displayName);
                break;
            case 18:
                generateNotificationToMain(context, String.format(DTApplication.getInstance().getBaseContext().getResources().getString(R.string.read_message_notification), displayName), dtMsg, 18);
                break;
            case 9:
                generateNotificationToMain(context, DTApplication.getInstance().getString(R.string.notification_ONDINGTONE, displayName), dtMsg, 9);
                break;
            case 7:
                AssertUtil.checkNotNull("dtMsg should not be null", dtMsg);
                generateNotificationToMain(context, String.format(DTApplication.getInstance().getString(R.string.notification_misscall), displayName), dtMsg, type);
                break;
            case 8000: {
                String content = dtMsg.getContent();
                generateNotification(DTApplication.getInstance(), content, dtMsg);
            }
            break;
            case 2:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_image), displayName), dtMsg);
                break;
            case 5:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_VEDIO), displayName), dtMsg);
                break;
            case 3:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_map), displayName), dtMsg);
                break;
            case 10:
            case 17:
            case 339:
                // For type 17, TalkManager may play the voice itself; when it returns true, no
                // notification is posted.
                if (type == 17) {
                    if (TalkManager.getInstance().showTalkPushNotification(dtMsg, displayName)) {
                        TZLog.d("ToolsForNotification", "on receive talk voice and background mode is on, play now");
                        break;
                    } else {
                        TZLog.d("ToolsForNotification", "on receive talk voice, but background mode is off");
                    }
                }

                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_VIOCE), displayName), dtMsg);
                break;
            case 253:
                showInboundSMSNotification(context, (DtSmsToAppMessage) dtMsg);
                break;
            case 4:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_CONTACT), displayName), dtMsg);
                break;
            case 8:
                generateNotification(context, DTApplication.getInstance().getString(R.string.notification_GROUPMSG), dtMsg);
                break;
            case 11:
                // Friend requests with getAutoInvite set post nothing.
                if (dtMsg.getMsgType() == 268 && ((DtRequestToBeFriendMessage) dtMsg).getAutoInvite()) {
                    return;
                }
                generateNotificationToMain(context, String.format(DTApplication.getInstance().getString(R.string.notification_FREQUEST), displayName), dtMsg, 11);
                break;
            case 12:
                generateNotification(context, DTApplication.getInstance().getString(R.string.notification_FBONDINGTONE, displayName), dtMsg);
                break;
            case 13:
                generateNotificationToMain(context, DTApplication.getInstance().getString(R.string.notification_CALLANSWERED), dtMsg, 13);
                break;
            case 91:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_image), displayName), dtMsg);
                break;
            case 93:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_map), displayName), dtMsg);
                break;
            case 94:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_CONTACT), displayName), dtMsg);
                break;
            case 337:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_CONTACT), displayName), dtMsg);
                break;
            case 92:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_VEDIO), displayName), dtMsg);
                break;
            case 338:
                generateNotification(context, dtMsg.isGroupChat() ? getGroupChatMessage(context, displayName, dtMsg) : String.format(DTApplication.getInstance().getString(R.string.notification_VEDIO), displayName), dtMsg);
                break;
            case 19:
                AssertUtil.checkNotNull("dtMsg should not be null", dtMsg);
                String giftId = dtMsg.getContent();
                // Only the part before the first "#" is used as the credit value.
                if (giftId.contains("#")) {
                    giftId = giftId.split("#")[0];
                }

                generatePushNotificationForGift(DTApplication.getInstance(), giftId, displayName, 19);
                break;
            case 24:
                generatePushNotificationForRecording(context, 24, 0);
                break;
            case 250: {
                DTCallSignalMessage message = (DTCallSignalMessage) dtMsg;
                // Judge the call phone whether call block or not
                String currentPhoneNumber = message.getTargetPhoneNumber();
                PrivatePhoneItemOfMine privatePhoneItemOfMine = PrivatePhoneNumberManager.getInstance().findNumber(currentPhoneNumber);
                // A private number with call-block handle 2 suppresses the entry, and so does
                // do-not-disturb on that number.
                if (privatePhoneItemOfMine != null && privatePhoneItemOfMine.getCallBlockHandle() == 2) {
                    return;
                }
                String phoneNumber = message.getCallerPhoneNumber();
                TZLog.d("ToolsForNotification", "inbound cancel call phoneNumber = " + phoneNumber);

                if (DoNotDisturbHelper.INSTANCE.isDoNotDisturbOpen(currentPhoneNumber)) {
                    TZLog.i("ToolsForNotification", "NOTIFICATION_TYPE_INBOUND_CALL_CANCELED isDuringDoNotDisturb currentPhoneNumber=" + currentPhoneNumber);
                    return;
                }
                AssertUtil.checkNotNull("phoneNumber should not be null", phoneNumber);
                showInboundMissedCallNotification(context, phoneNumber, dtMsg, type);
            }

            break;
            case 251: {
                DtSilenceMissedCallNotifyMessage silenceMessage = (DtSilenceMissedCallNotifyMessage) dtMsg;
                TZLog.d("ToolsForNotification", "missed call notify caller phone number = " + silenceMessage.getCallerPhoneNumber() + " private phone number = " + silenceMessage.getPrivatePhoneNumber());
                showInboundMissedCallNotification(context, silenceMessage.getCallerPhoneNumber(), dtMsg, type);
            }
            break;
            case 186:
            case 187:
            case 8003: {
                generateNewOfferAvailableNotification(context, dtMsg);
            }
            break;
            case 301:
                generateNotificationToMain(context, context.getString(R.string.talk_kicked_out), dtMsg, 301);
                break;
            case 15:
                generateNotificationToMain(context, context.getString(R.string.talk_beep_notification, displayName), dtMsg, 15);
                break;
            case 16:
                // The sender id is parsed as a long, and tracking the message lets
                // cancelTalkNotification match it. The tap asks the main screen to show the
                // offline invite.
                String dialogueText = DTApplication.getInstance().getString(R.string.talk_beep_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
                NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
                sNotificationMessage = dtMsg;
                Intent mainIntent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
                mainIntent.putExtra("extra_offline_invite", true);
                mainIntent.putExtra("extra_talk_invite_message_id", dtMsg.getMsgId());
                mainIntent.putExtra("extra_talk_invite_sender_id", dtMsg.getSenderId());
                createNotification(DTApplication.getInstance(), uriWithDescription, dialogueText, mainIntent);
                break;
            case 26:
                generateNotificationToMain(context, DTApplication.getInstance().getString(R.string.add_to_group_by_owner, displayName), dtMsg, 26);
                break;
            case 27:
                generateNotificationToMain(context, DTApplication.getInstance().getString(R.string.add_to_group_by_owner, displayName), dtMsg, 27);
                break;
            case 182:
            case 183: {
                String content;
                content = UtilSecretary.getTextFromSpanText(dtMsg);
                generateNotification(context, content, dtMsg);
            }
            break;
            case 10007:
            case 2303:
            case 2304: {
                // Type 2304 goes through the secretary-dialog poster, while 10007 and 2303 go
                // through generateNotification.
                if (type == 2304) {
                    generateNotificationForSecretaryDialog(context, UtilSecretary.getTextFromSpanText(dtMsg), dtMsg);
                } else {
                    generateNotification(context, UtilSecretary.getTextFromSpanText(dtMsg), dtMsg);
                }
                break;
            }
            case 190:
            case 8004:
            case 179:
            case 180: {
                String strContent;
                TZLog.i("ToolsForNotification", "showNotification, notification type = " + type);
                Object content = UtilSecretary.getConversationContent(dtMsg);
                // This is an exact class test: only SpannableString itself is converted, and
                // anything else is cast to String.
                if (content.getClass().equals(SpannableString.class)) {
                    strContent = ((SpannableString) content).toString();
                } else {
                    strContent = (String) content;
                }

                // Type 190 goes through the secretary-dialog poster, and the other three types
                // through generateNotification.
                if (type == 190) {
                    generateNotificationForSecretaryDialog(context, strContent, dtMsg);
                } else {
                    generateNotification(context, strContent, dtMsg);
                }
                break;
            }
            case 199:
                generateNotification(context, (String) UtilSecretary.getConversationContent(dtMsg), dtMsg);
                break;
            case 10001:
            case 10002:
            case 10003:
                generateNotification(context, (String) MessageUtil.getMessageDisplayContent(dtMsg), dtMsg);
                break;
            case 181:
                //do nothing
                break;
            case 8001: {
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) dtMsg;
                String currentPhoneNumber = voicemailMessage.getPrivateNumber();

                // Do-not-disturb on the receiving private number suppresses the voicemail entry.
                if (DoNotDisturbHelper.INSTANCE.isDoNotDisturbOpen(currentPhoneNumber)) {
                    TZLog.i("ToolsForNotification", "NOTIFICATION_LOCAL_TYPE_VOICEMAIL_RECORD_NOTIFY isDuringDoNotDisturb currentPhoneNumber=" + currentPhoneNumber);
                    return;
                }
                showVoiceMailRecordNotifyNotification(context, voicemailMessage);
                break;
            }
            case 2305: {
                // The first token of the conversation id is taken as the old number; when it is
                // absent, nothing is posted.
                String oldPhoneNumber = BlockInboundSmsManager.getInstance().extractFirstToken(dtMsg.getConversationId());
                if (oldPhoneNumber != null && !oldPhoneNumber.isEmpty()) {
                    String message =
                            context.getResources()
                                    .getString(R.string.blocked_sensitive_sms_renew_phone_by_year_tip,
                                            DtUtil.getFormatedPrivatePhoneNumber(oldPhoneNumber));
                    String fromNumber = dtMsg.getSenderId();
                    ContactListItemModel contactListItemModel = ContactDataManager.getInstance()
                            .findContactByNumber(fromNumber);
                    String name = contactListItemModel != null
                            ? contactListItemModel.getDisplayName()
                            : fromNumber;
                    String notificationContent = name + ": " + message;
                    generateNotification(context, notificationContent, dtMsg);

                }
                break;
            }
            default:
                TZLog.e("ToolsForNotification", "prepareNotification...Unknown type=" + type);
                break;
        }
    }

    public static void showUnreadMessageReminderNotification(Context context, String messageId) {
        // Posts only while the app is in the background. messageId is placed into the reminder
        // text.
        TZLog.d("ToolsForNotification", "showUnreadMessageReminderNotification displayName = " + messageId);

        if (!DTApplication.getInstance().isAppInBackground()) {
            TZLog.i("ToolsForNotification", "showUnreadMessageReminderNotification app is in foreground ignore it");
            return;
        }

        try {
            NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");

            Intent mainintent = new Intent(context, UrlConstants.MAIN_ACTIVITY_CLASS);
            mainintent.putExtra("show_messages", true);

            String fomate_message = context.getResources().getString(R.string.unread_message_reminder, messageId);
            sNotificationMessage = null;
            createNotification(context, uriWithDescription, fomate_message, mainintent);
        } catch (Exception e) {
            TZLog.e("ToolsForNotification", "showUnreadMessageReminderNotification e " + e.getMessage());
        }
    }

    private static void showVoiceMailRecordNotifyNotification(Context context, DtSmsVoicemailMessage voiceMailMsg) {

        // Wake-up voicemails get a fixed text. Others name the caller, by contact or formatted
        // number, and the formatted private number.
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
        if (voiceMailMsg.isFromUserWakeUp()) {
            msg = context.getString(R.string.wakeup_day2_received_voicemail_tip);
        } else {
            msg = context.getString(R.string.left_voice_mail_hint, callNumberForDisplay, privateNumber);
        }
        generateNotification(context, msg, voiceMailMsg);
    }

    public static void updateCallNotification(Context context, DTCall call) {
        // Updates the ongoing-call entry from the call state. A null call, ENDED and DISCONNECTED
        // cancel the entry and drop the builder. CONNECTED reposts with the duration when the
        // builder and PendingIntent exist, and other states change nothing.
        NotificationManagerCompat nm = getNtManager(context);
        if (call == null) {
            nm.cancel(NOTIFICATION_ID_CALL);
            sCallNBuilder = null;
            return;
        }
        DTCall.CallState state = call.getCallState();
        if (DTCall.CallState.CONNECTED == state) {
            if (sCallNBuilder != null && sCallPeindingIntent != null) {
                String tickerText = context.getString(R.string.title_bottom_activecall) + " " + DtUtil.secondsToCallTimeFormat(call.getCallDurationSec());
                sCallNBuilder.setContentIntent(sCallPeindingIntent).setContentTitle(context.getString(R.string.app_name)).setContentText(tickerText);
                nm.notify(NOTIFICATION_ID_CALL, sCallNBuilder.build());
            }
        } else if (DTCall.CallState.ENDED == state) {
            nm.cancel(NOTIFICATION_ID_CALL);
            sCallNBuilder = null;
        } else if (DTCall.CallState.DISCONNECTED == state) {
            nm.cancel(NOTIFICATION_ID_CALL);
            sCallNBuilder = null;
        }
    }

    private static Uri getOneToOneRingtoneSelected(String conversationUserId) {
        // A conversation with a cached custom item uses that item's audio. Otherwise the global
        // chat item is used, or null when it has no audio.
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
        // Variant for update pushes, with the same sent and offline checks. One-to-one messages
        // are gated only by the global switch, not per conversation. The URL, title and message
        // travel as update extras, and the tap opens PushToChatActivity.
        TZLog.i("ToolsForNotification", "Notification--update");
        Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
        if (dtMsg != null) {
            TZLog.i("ToolsForNotification", "Notification--update:" + dtMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) + "--dtMsg.isOffLine:" + dtMsg.isOffline());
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
            mIntent.putExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY);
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
        if (org.apache.commons.lang.StringUtils.isEmpty(title)) {
            builder.setContentTitle(sender);
            builder.setContentText(msgRaw);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(sender + " : " + msgRaw);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(createNotificationChannelTargetO(soundUriWithDescription));
        }

        AudioManager audioManager = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        int audioMode = audioManager.getRingerMode();
        // Unless the ringer is silent, a short vibration is set: wait 300 ms, then vibrate for 400 ms.
        if (audioMode != AudioManager.RINGER_MODE_SILENT) {
            long[] customRingVibrate = {300, 400};
            builder.setVibrate(customRingVibrate);
        }

        int notificationId = getNotificationId(notificationTag);
        // Recorded as the tracked id so cancelNotificationMessage can remove this conversation's
        // entry.
        sNotificationMessageId = notificationId;
        mIntent.putExtra(NOTIFICATION_KEY, notificationTag);
        PendingIntent pendingIntent;

        // The request code is the per-tag id, so each conversation keeps its own PendingIntent and
        // extras.
        if (mIntent.getIntExtra(INTENT_EXTRA_KEY_COMPONET_TYPE, PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) == PENDING_INTENT_COMPONENT_TYPE_ACTIVITY) {
            TZLog.d("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            pendingIntent = PendingIntent.getActivity(context, notificationId, mIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
        } else {
            TZLog.d("ToolsForNotification", "intent is not  PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, mIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
        }
        builder.setContentIntent(pendingIntent);
        try {
            NotificationManagerCompat nm = getNtManager(context);
            nm.notify(notificationId, builder.build());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void generateNewOfferRemotePushNotification(Context context, boolean isAlarmAction, int offerType, DTSuperOfferWallObject offer) {
    }

    public static void generateNewOfferAvailableNotification(Context context, DTMessage dtMsg) {
    }

}
