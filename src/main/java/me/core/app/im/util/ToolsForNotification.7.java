package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import launcher.ActivityRegistry;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.phonenumber.nodisturb.helper.DoNotDisturbHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtSilenceMissedCallNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;
import app.talk.TalkManager;
import app.tips.ElraniaTipsManager;

public class ToolsForNotification {

    /**
     * Holds the message behind the most recent notification raised in this class. Case 16 sets it
     * to that message, and the unread reminder clears it because a reminder has no single message
     * behind it.
     */
    private static DTMessage sNotificationMessage;

    /**
     * 通话未接通消息通知
     *
     * @param notifyMsg
     */
    public static void showMissedCallNotification(DTCallSignalMessage notifyMsg) {
        TZLog.d("ToolsForNotification", "showMissedCallNotification ");

        // Calls from pgs, and PSTN calls switched to free calls, go to type 250 with a null from.
        // That path casts back to DTCallSignalMessage and applies call-block and do-not-disturb
        // rules.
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

            // Long.valueOf throws NumberFormatException if the sender id is not numeric.
            DTContact contact = ContactUtil.getContact(Long.valueOf(notifyMsg.getSenderId()));
            // "Unknown" is kept when no contact is found.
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
            // Type 7 builds the missed-call text from this name.
            showNotification(DTApplication.getInstance(), 7, from, notifyMsg);
        }
    }

    /**
     * Maps a notification type to the text and target of a notification. A null message or type 0
     * shows nothing, and an unknown type is only logged. Several branches cast dtMsg to a subtype,
     * so the caller must pair each type with the matching message class.
     */
    public static void showNotification(Context context, int type, String from, DTMessage dtMsg) {
        if (dtMsg == null) {
            TZLog.e("ToolsForNotification", "showNotification dtmsg is null");
            return;
        }

        String displayName = from;
        if (type == 0) {
            TZLog.d("ToolsForNotification", "showNotification notificationType == 0");
            return;
        }

        // The name is looked up only for conversation types 0 and 4, and only when from is exactly
        // "". A null from skips the lookup and stays null.
        if (dtMsg.getConversationType() == 0 || dtMsg.getConversationType() == 4) {
            if ("".equals(displayName)) {
                String senderId = dtMsg.getSenderId();
                // Long.parseLong throws NumberFormatException if the sender id is not numeric.
                ContactListItemModel dtContact = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(senderId));
                if (dtContact != null) {
                    // displayName is "" here, so appending leaves just the contact's name.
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

        // This runs after the lookup so that tip messages always get an empty name, even when a
        // contact was found.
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
                // Type 17 shares this branch with 10 and 339. If TalkManager already played or
                // showed the talk message, break skips the voice notification. Otherwise type 17
                // falls through to it.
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
                // The cast to DtRequestToBeFriendMessage happens only when the message type is
                // 268, because && stops early otherwise. An automatic invite raises no
                // friend-request notification.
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
                // The gift id is the part before the first '#'. For example, "g12#3" becomes
                // "g12". Content without '#' is used whole.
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
                // A private number whose call-block handle is 2 gets no missed-call notification.
                // This check runs before the do-not-disturb check.
                if (privatePhoneItemOfMine != null && privatePhoneItemOfMine.getCallBlockHandle() == 2) {
                    return;
                }
                String phoneNumber = message.getCallerPhoneNumber();
                TZLog.d("ToolsForNotification", "inbound cancel call phoneNumber = " + phoneNumber);

                // Do-not-disturb is checked against the private number that was called, not the
                // caller's number.
                if (DoNotDisturbHelper.instance.isDoNotDisturbOpen(currentPhoneNumber)) {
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
                // The name comes from the sender id, not from displayName, so the empty-from rule
                // above does not apply here.
                String dialogueText = DTApplication.getInstance().getString(R.string.talk_beep_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
                NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");
                sNotificationMessage = dtMsg;
                Intent mainIntent = new Intent(DTApplication.getInstance(), ActivityRegistry.mainActivity);
                // These extras let the main activity find the offline talk invite by message id
                // and sender.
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
                // Types 2304 and 190 open the secretary dialog notification. The other types in
                // each group get a plain notification.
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
                // The exact class is compared, so only a SpannableString is turned into plain
                // text. Any other value is cast to String.
                if (content.getClass().equals(SpannableString.class)) {
                    strContent = ((SpannableString) content).toString();
                } else {
                    strContent = (String) content;
                }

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

                // Voicemail notifications are suppressed while do-not-disturb is on for the
                // private number that received the voicemail.
                if (DoNotDisturbHelper.instance.isDoNotDisturbOpen(currentPhoneNumber)) {
                    TZLog.i("ToolsForNotification", "NOTIFICATION_LOCAL_TYPE_VOICEMAIL_RECORD_NOTIFY isDuringDoNotDisturb currentPhoneNumber=" + currentPhoneNumber);
                    return;
                }
                showVoiceMailRecordNotifyNotification(context, voicemailMessage);
                break;
            }
            case 2305: {
                // The first token of the conversation id is taken as the old phone number. If it
                // is null or empty, no notification is shown.
                String oldPhoneNumber = BlockInboundSmsManager.getInstance().extractFirstToken(dtMsg.getConversationId());
                if (oldPhoneNumber != null && !oldPhoneNumber.isEmpty()) {
                    String message =
                            context.getResources()
                                    .getString(R.string.blocked_sensitive_sms_renew_phone_by_year_tip,
                                            DtUtil.getFormatedPrivatePhoneNumber(oldPhoneNumber));
                    String fromNumber = dtMsg.getSenderId();
                    ContactListItemModel contactListItemModel = ContactDataManager.getInstance()
                            .findContactByNumber(fromNumber);
                    // If the number matches no contact, the raw sender number is used as the name.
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
        TZLog.d("ToolsForNotification", "showUnreadMessageReminderNotification displayName = " + messageId);

        // The reminder is shown only while the app is in the background.
        if (!DTApplication.getInstance().isAppInBackground()) {
            TZLog.i("ToolsForNotification", "showUnreadMessageReminderNotification app is in foreground ignore it");
            return;
        }

        // Any exception while building the reminder is logged and swallowed, so no notification
        // appears.
        try {
            NotificationSoundUriWithDescription uriWithDescription = getNotificationSoundUri(false, -1, "");

            Intent mainintent = new Intent(context, ActivityRegistry.mainActivity);
            mainintent.putExtra("show_messages", true);

            String fomate_message = context.getResources().getString(R.string.unread_message_reminder, messageId);
            // The reminder has no single message behind it, so the stored message is cleared.
            sNotificationMessage = null;
            createNotification(context, uriWithDescription, fomate_message, mainintent);
        } catch (Exception e) {
            TZLog.e("ToolsForNotification", "showUnreadMessageReminderNotification e " + e.getMessage());
        }
    }
}
