package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.app.NotificationManagerCompat;

import config.UrlConstants;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import emoji.EmojiFormatter;
import java.io.File;
import java.util.HashMap;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.phonenumber.nodisturb.helper.DoNotDisturbHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import app.stats.GaTracker;

public class ToolsForNotification {
    private static final String TAG = "ToolsForNotification";
    private static DTMessage sNotificationMessage;
    private static boolean sNoSound = false;

    // Maps a message type to the notification type shown for it.
    public static int getNotificationTypeByMessageType(int msgType) {
        // Several message types share one notification type, e.g. 266 and 1048648 both give 1.
        // Unknown types are logged and give 0. Types 595, 596, 10003 and 10004 also give 0, but
        // without a log line.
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

    /**
     * The body is an anonymous Runnable that is run at once, so all steps up to the post below
     * happen on the caller's thread. Only building the notification moves to the main thread.
     */
    private static void handleNotificationMessage(final DTMessage dtMsg, final Context context, final String contactName) {
        new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
                String tmpMessage;
                // A group message that mentions the user, while the app is in the background, gets
                // its own text. Every other message uses its content.
                if (dtMsg.isGroupChat() && DTApplication.getInstance().isAppInBackground() && dtMsg.isAtUser()) {
                    tmpMessage = getGroupAtNotificationMessage(context, contactName, dtMsg);
                } else {
                    String message = dtMsg.getContent();
                    // Only conversation type 3 has its content masked when the free-trial manager
                    // says to.
                    if (dtMsg.getConversationType() == 3) {
                        if (FreeTrialPeriodGuidePaymentManager.INSTANCE.isMessageMasked(dtMsg)) {
                            message = FreeTrialPeriodGuidePaymentManager.INSTANCE.maskPhoneNumber(message);
                        }
                    }
                    // A null content ends handling here, with no notification.
                    if (message == null) {
                        Preconditions.checkNotNull("text message cotnent is null", message);
                        return;
                    }

                    tmpMessage = EmojiFormatter.format(context, message);
                    // Any remaining code of "e", two digits and one lowercase letter or digit (for
                    // example "e12b") is replaced by the generic emoji placeholder text.
                    tmpMessage = tmpMessage.replaceAll("e[0-9]{2}[a-z0-9]", DTApplication.getInstance().getString(R.string.notification_emoji));
                }
                // With previews turned off, this replaces whatever text was built above, the group
                // mention text included, with a line naming only the contact.
                if (!NotificationSettings.getInstance().isShortcutEnabled()) {
                    tmpMessage = String.format(DTApplication.getInstance().getResources().getString(R.string.notification_not_show_message_preview_text), contactName);
                }
                // A two-character backslash-n sequence in the text becomes a real line break.
                if (tmpMessage.contains("\\n")) {
                    tmpMessage = tmpMessage.replace("\\n", "\n");
                }
                Conversation conversation = ConversationMgr.getInstance().getConversation(dtMsg.getConversationUserId());
                // A type 3 conversation is cast to GroupConversation, and its owner id is taken as
                // the user's own number. If do-not-disturb is on for that number, nothing is
                // shown.
                if (conversation != null && conversation.getType() == 3) {
                    String selfNumber = ((GroupConversation) conversation).getOwnerId();
                    if (DoNotDisturbHelper.instance.isDoNotDisturbOpen(selfNumber)) {
                        TZLog.i(TAG, "ConversationType.PSTN_SMS isDuringDoNotDisturb targetPhoneNumber=" + selfNumber);
                        return;
                    }
                }
                final String finalMessage = tmpMessage;
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        // The same three-part test as above picks which builder runs. It is read
                        // again here, on the main thread.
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

    /**
     * The msgType passed here goes straight to showNotification without being mapped.
     * showLocalNotification maps it first.
     */
    public static void onReceiveRemoteNotification(Context context, int msgType, String extra, DTMessage dtMsg) {
        if (dtMsg == null) {
            TZLog.e(TAG, "onReceiveRemoteNotification dtMsg is null");
            return;
        }

        TZLog.i(TAG, "onReceiveRemoteNotification type = " + msgType);

        // For an incoming call, the flag is cleared and the message is marked as coming from push.
        // It then goes to TpClient only, so no notification is built here.
        if (6 == msgType || 252 == msgType) {
            Preconditions.checkNotNull("dtMsg should not be null", dtMsg);
            dtMsg.setMsgFlag(0);
            TZLog.d(TAG, "Receive incoming call notificaiton type = " + msgType);
            dtMsg.fromPush = true;
            TpClient.getInstance().onMessageIn(dtMsg);
        } else if (7 == msgType || 250 == msgType) {
            TZLog.d(TAG, "receive a missed call message type = " + msgType);
            TpClient.getInstance().onMessageIn(dtMsg);
        } else {
            // Type 251 goes to the PSTN call manager and is also shown as a notification.
            if (251 == msgType) {
                PSTNCallManager.getInstance().handlePstnCallMessage(dtMsg);
            }
            showNotification(context, msgType, extra, dtMsg);
        }
    }

    private static void showInboundMissedCallNotification(Context context, String fromPhone, DTMessage dtMsg, int flag) {
        // A null caller number records a tracker flag and shows nothing.
        if (fromPhone == null) {
            GaTracker.getInstance().setFlag("showInboundMissedCallNotification phoneNumber is null", false);
            return;
        }

        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(fromPhone);
        String contractName;
        if (contact != null) {
            contractName = contact.getContactNameForUI();
        } else {
            // This one literal number is shown with the unknown-number string instead of being
            // formatted.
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

        // Hop rerouting applies only when the target number is not one of the user's private
        // numbers. A non-empty hop number or a hop SMS files the message under the fixed number
        // "140800000000".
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

        // The conversation is looked up by (target number, sender) after any rerouting, and its
        // ids are copied into the message below.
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

        // These fields are overwritten so that generateNotification treats the SMS as a one-to-one
        // conversation of type 3 from the sender.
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

        // Sms types: 0 text, 1 image, 2 map, 3 video. Any other type yields "". Text with content
        // "hi" from "Ann" gives "Ann: hi". Empty or null text falls back to the generic
        // text-message string.
        if (smsMsg.getSmsType() == 0) {
            messageContent = smsMsg.getContent();
            if (FreeTrialPeriodGuidePaymentManager.INSTANCE.isMessageMasked(smsMsg)) {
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

        // Message type 12547 always yields null, whatever was built above.
        if (smsMsg.getMsgType() == 12547) {
            return null;
        }

        return messageContent;
    }

    /**
     * True when ongoing notifications are turned off in the global settings.
     */
    private static boolean shouldNotPresentOneNotification() {
        return !NotificationSettings.getInstance().isOngoingEnabled();
    }

    /**
     * Without a custom resource, or when the custom file is missing or is a directory, this falls
     * back to the default ringtone. Type 2 is used when the other participant's choice is asked
     * for, otherwise type 1.
     */
    private static Uri getUriFromCustomNotificationItem(AudioResourceForNotification audioResourceForNotification, boolean isOtherParticipantRingtoneChoice) {
        if(audioResourceForNotification == null) {
            int uriTypeForIsOtherParticipantRingtoneChoice = isOtherParticipantRingtoneChoice ? 2 : 1;
            return NotificationSettings.getInstance().getRingtoneUri(uriTypeForIsOtherParticipantRingtoneChoice);
        }
        if (audioResourceForNotification.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.SystemRingtone) {
            // A system ringtone becomes a resource URI: prefix, package name, separator, then the
            // resource entry.
            return Uri.parse(UrlConstants.RESOURCE_URI_PREFIX + DTApplication.getInstance().getPackageName() + File.separator +
                    audioResourceForNotification.mSystemAudioMetaData.res);
        } else {
            File file = new File(audioResourceForNotification.mCustomAudioMetaData.path);
            if (file.exists() && !file.isDirectory()) {
                // An existing regular file is exposed through the file provider rather than as a
                // plain file path.
                return NougatTools.formatFileProviderUri(file);
            } else {
                int uriTypeForIsOtherParticipantRingtoneChoice = isOtherParticipantRingtoneChoice ? 2 : 1;
                return NotificationSettings.getInstance().getRingtoneUri(uriTypeForIsOtherParticipantRingtoneChoice);
            }
        }
    }

    private static Uri getOneToOneRingtoneSelected() {
        // Preferences are read first so that the chat item holds the stored one-to-one settings.
        SharedPreferenceUtilMoreSettings.readOneToOneRingtonePropties();
        Uri uri = getUriFromCustomNotificationItem(NotificationSettings.getInstance().getChatItem().audioResourceForNotification, false);
        return uri;
    }

    public interface Filter {
        void filter(View v);
    }

    /**
     * Walks the tree depth-first and applies the filter to a view before its children. A null view
     * or a null filter does nothing. Recursion goes as deep as the view tree.
     */
    public static void iterator(View v, Filter filter) {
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

    private static int notificationTitleColor;

    public static int getSmallicoid() {
        return R.drawable.ico_white_35;
    }

    public static boolean isDarkNotificationTheme() {
        final int DARKCOLOR = Color.BLACK;
        // dark/light mode from the system configuration
        int state = DTApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // A night mode that the configuration states decides the result directly. Only an
        // undefined mode falls through to the color test.
        if (state == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        } else if (state == Configuration.UI_MODE_NIGHT_NO) {
            return false;
        }
        // Otherwise judge by how close the notification title color is to black
        notificationTitleColor = 0;
        // The theme counts as dark when the title color is not close to black, since light title
        // text implies a dark background.
        return !isSimilarColor(DARKCOLOR, getNotificationTitleColor());
    }

    /**
     * Alpha is forced to 0xff so that only RGB is compared. The colors are similar when their RGB
     * distance is under 180. Black against white is about 441.7, so not similar. Black against
     * (100,100,100) is about 173.2, so similar.
     */
    private static boolean isSimilarColor(int baseColor, int color) {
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
        TZLog.i(TAG, "showLocalNotification msgType = " + dtMsg.getMsgType());
        // The message type is mapped to a notification type before showNotification, unlike the
        // remote path.
        int notificationType = getNotificationTypeByMessageType(dtMsg.getMsgType());
        showNotification(context, notificationType, shortcutName, dtMsg);
    }

    public static void showCallForwardNotiyNotification(DTInboundCallForwardNotificationMessage callForwardNotification) {
        TZLog.i(TAG, "showCallForwardNotiyNotification sessionId:" + callForwardNotification.getSessionId());
        try {

            NotificationSoundUriWithDescription soundUriWithDescription = getNotificationSoundUri(false, -1, "");
            Intent intent = new Intent(DTApplication.getInstance(), UrlConstants.MAIN_ACTIVITY_CLASS);
            intent.putExtra("show_missed_call", true);
            String title = DTApplication.getInstance().getResources().getString(R.string.inbound_call_forwarding_tip,
                    callForwardNotification.getCallerNumber(), callForwardNotification.getForwardNumber());
            // The message is stored before createNotification runs. Any exception is logged and
            // swallowed, so no notification appears.
            sNotificationMessage = callForwardNotification;
            createNotification(DTApplication.getInstance(), soundUriWithDescription, title, intent);

        } catch (Exception e) {
            TZLog.e(TAG, "createNotificationForNormalElraniaTipsPush e " + e.getMessage());
        }
    }

    private static NotificationManagerCompat mNtManager = null;
    private static HashMap<String, Integer> mNotificationIdMap = new HashMap<String, Integer>();

    /**
     * The manager is created once from the application context. The context passed in is not used.
     */
    public static NotificationManagerCompat getNtManager(Context context) {
        if (mNtManager != null) {
            return mNtManager;
        }
        mNtManager = NotificationManagerCompat.from(DTApplication.getInstance().getApplicationContext());
        return mNtManager;

    }

    /**
     * Each key has a companion entry with "count" appended, e.g. "abc" and "abccount". Both are
     * removed.
     */
    public static void removeMissCallRecord(String key) {
        if (mNotificationIdMap.containsKey(key)) {
            mNotificationIdMap.remove(key);
        }
        if (mNotificationIdMap.containsKey(key + "count")) {
            mNotificationIdMap.remove(key + "count");
        }
    }

    /**
     * Checks in order of precedence: do-not-disturb, then a per-target custom setting, then a
     * custom group alert, then the global screen-on setting.
     */
    public static boolean shouldPresentGroupNotification(String targetId) {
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

    /**
     * Same order as the group check, but without the group alert, and it falls back to the global
     * ongoing setting.
     */
    public static boolean shouldPresentOneNotification(String numberOrGroupId) {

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
}
