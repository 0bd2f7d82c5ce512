package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import app.checkin.net.CheckinManager;
import me.core.app.im.activity.CallRecordingsActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PrivatePhoneVoiceMailActivity;
import me.core.app.im.activity.PushToChatActivity;
import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.push.parse.ParseMetaData;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * Static helpers that build local notifications. Most entry points return silently when
 * shouldNotPresentOneNotification is true or the input is empty. Those that take a message store
 * it in sNotificationMessage just before posting.
 */
public class ToolsForNotification {
	
	//REMINDER: create a temporary dtMsg for notifiation
	private static DTMessage sNotificationMessage;
	
	
	public static void generateLocalPushForOpenElraniaCheckIn(int credit) {
		// Zero credits are not announced. Any other value, including a negative one, is.
		if (credit == 0 || shouldNotPresentOneNotification()) {
			return;
		}
		DTApplication appContext = DTApplication.getInstance();
		String msg = appContext.getString(R.string.check_in_ok_text, credit);
		createNotificationForGetCreditsActivity(msg);
	}
	
	/**
	 * Builds the expiry notice for one owned private number. The wording depends on its pay type.
	 */
	public static void generateLocalPushForPrivateNumWillExpire(String num) {
		TZLog.d("ToolsForNotification", "generateLocalPushForPrivateNumWillExpire---"+num);
		if (num == null || num.isEmpty() || shouldNotPresentOneNotification()) {
			return;
		}
		PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(num);
		if (item == null) {
			return;
		}
		int uiType = PrivatePhoneHelper.getStatusUiType(item.getPayType());
		// A non-positive UI type means this pay type gets no expiry notification.
		if (uiType <= 0) {
			return;
		}
		
    	String msg = null;
    	int uiStringId = R.string.private_num_will_expire;
    	int payType = item.getPayType();
    	int dueDateDays = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(item);
    	String numStr = DtUtil.getFormatedPrivatePhoneNumber(num);
    	int ndays = 0;
    	// Pay type 3 counts down to the special expiry date, and type 1 uses the next-days count
    	// clamped at 0. Types 5 and 6 also pass the order price, which appears twice in the
    	// format. Any other pay type leaves msg null.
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
    	
    	// msg stays null for unhandled pay types, and then no notification is posted.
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
		// A non-positive day count is skipped, as is an empty number.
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
		// No group, no message type (-1) and no conversation, so the default sound is requested.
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
		// The sender id must be numeric, or Long.parseLong throws NumberFormatException before
		// anything is posted.
		msg = appContext.getString(R.string.talk_beep_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false/*isGroup*/, -1/* msgType*/, "");
		// Stores the message in the shared static before posting. Each call overwrites the one
		// before.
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
		msg = appContext.getString(R.string.talk_invitaion_notification, ToolsForMessage.GetNameForUserId(Long.parseLong(dtMsg.getSenderId())));
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false/*isGroup*/, -1/* msgType*/, "");
		sNotificationMessage = dtMsg;
		
		Intent intent = new Intent(appContext, TalkMainActivity.class);
		// Asks TalkMainActivity to show the invitation.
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
		Intent intent = new Intent(appContext, PrivatePhoneVoiceMailActivity.class);
		intent.putExtra("PrivatePhoneItemOfMine", number);
		// Opens the voicemail screen with type 1 for this number.
		intent.putExtra("VoicemailType", 1);
		createNotification(appContext, soundUri, msg, intent);
	}
	
	public static void generateNewCreditArrivedBySendLovePush(Context context, ParseMetaData mdObj, int msgType) {
		// Only message type 2009 is handled here. Any other type, or missing metadata, posts
		// nothing.
		if (msgType != 2009 || mdObj == null) {
			return;
		}
		String credits = mdObj.getCredits();
		// An empty credits field is treated as zero, so parsing still succeeds and shows "0.0".
		if (credits.isEmpty()) {
			credits = "0";
		}
		mdObj.getEx();
		
		try {
			float creditsNumber = Float.parseFloat(credits);
			// Always one decimal in the current locale's format, e.g. 3 becomes "3.0". On a parse
			// failure credits keeps its raw text.
			credits = String.format(ToolsForTime.getCurrentLocale(), "%." + 1 + "f", creditsNumber);
		} catch (NumberFormatException e) {
			TZLog.i("ToolsForNotification","DTMESSAGE_TYPE.MSG_TYPE_NEW_CREDITS_ARRIVED_NOTIFY parse credits error:" + credits);
		}
		String notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_by_send_love, credits);

		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		Intent intent = new Intent(context, GetCreditsActivity.class);
		// If GetCreditsActivity is already on top, it is reused instead of a new instance being
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("comType", 0);
		createNotification(context, soundUri, notificationContent, intent);
	}

	public static void generateNewCreditArrivedPush(Context context, ParseMetaData mdObj, int msgType) {
		// Only message type 28 is handled here. Any other type, or missing metadata, posts
		// nothing.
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
			int pointCount = 1;
			float creditsNumber = Float.parseFloat(credits);
			float pointNumber = creditsNumber - (int) creditsNumber;
			// Counts fractional digits starting from 1, and the result is then capped at 2. A
			// whole number gives one decimal and any fraction gives two: 5 becomes "5.0", 5.5
			// becomes "5.50", 5.25 stays "5.25".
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
			// On a parse failure the raw credits string is shown unformatted.
			formattedCredits = credits;
		}
		
		String notificationContent = null;
		// An extension of -1 means the credits never expire. Any other value is read as a number
		// of days.
		if(ex == -1){
			notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_forever, formattedCredits);
		}else{
			// Integer division turns the extension days into months: ex=90 gives 3, ex=45 gives 1,
			// and anything under 30 gives 0. The variable is named ndays, but the log and string
			// receive the month count.
			int ndays  = ex / 30;
			TZLog.d("ToolsForNotification", "generateNewCreditArrivedPush...credits="
					+ credits+"; ex=" + ex + "; month=" + ndays);
			notificationContent = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived, formattedCredits, ndays);
		}

		// Runs before the presentation check, so the check-in state is refreshed even when no
		// notification is shown.
		CheckinManager.refreshCheckinState();
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(false, -1, "");
		Intent intent = new Intent(context, GetCreditsActivity.class);
		// If GetCreditsActivity is already on top, it is reused instead of a new instance being
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("comType", 0);
		createNotification(context, soundUri, notificationContent, intent);
	}
	
	public static void generateNotification(Context context, String incomingMessage, DTMessage dtMsg) {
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
			
			sNotificationMessage = dtMsg;
			NotificationSoundUriWithDescription soundUri = getNotificationSoundUri(dtMsg.isGroupChat(), dtMsg.getMsgType(), dtMsg.getConversationUserId());
			// A null sound description makes the notification silent.
			if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
				//if no need to play tone
				soundUri = null;
			}
			Intent intent = new Intent(context, PushToChatActivity.class);
			intent.putExtra("conid", dtMsg.getConversationUserId());
			intent.putExtra("isgroup", dtMsg.isGroupChat());
			intent.putExtra("conType", dtMsg.getConversationType());
			TZLog.i("ToolsForNotification", "conversationType = " + dtMsg.getConversationType());
			
			if (dtMsg instanceof DtSmsVoicemailMessage && ((DtSmsVoicemailMessage)dtMsg).isFromUserWakeUp()) {
				// Marks voicemail messages that come from a user wake-up with notification type
				// 22.
				intent.putExtra("NotificationType", 22);
			}
			
			intent.putExtra("msgId", dtMsg.getMsgId());
			intent.putExtra("sndId", dtMsg.getSenderId());
			intent.putExtra("comType", 0);
			// Types 266 and 280 are always posted without sound, whatever soundUri was resolved
			// to.
			if (dtMsg.getMsgType() == 266
				|| dtMsg.getMsgType() == 280) {
				createNotification(context, null, incomingMessage, intent);
			} else{
				createNotification(context, soundUri, incomingMessage, intent);
			}
		}
	}

	private static void generateNotificationForADCredit(Context context, String credit) {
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
			// Unlike the other message paths, which pass null, this one passes an explicit silent
			// sound description.
			if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
				//if no need to play tone
				soundUri = NotificationSoundUriWithDescription.Companion.getSilent();
			}

			String groupName = "";
			if (dtMsg.isGroupChat()) {
				// The conversation id must be numeric for the group title lookup, or
				// Long.parseLong throws.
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
				// Marks SMS text messages that come from a user wake-up with notification type 22.
				intent.putExtra("NotificationType", 22);
			}
			intent.putExtra("comType", 0);
			if (dtMsg.getMsgType() == 266
					|| dtMsg.getMsgType() == 280) {
				// The tag combines the conversation user id with "chat", so it differs per
				// conversation.
				generateNotificationForChatAndSms(context, soundUri, groupName, title, body, intent, dtMsg.getConversationUserId() + "chat");
			} else{
				generateNotificationForChatAndSms(context, soundUri, groupName, title, body, intent, dtMsg.getConversationUserId() + "chat");
			}
		}
	}


	private static void generateNotificationForGift(Context context, DTMessage dtMsg, String credit, String notificationContent) {
		TZLog.i("ToolsForNotification", "Notification--generateNotificationForGift2");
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
		
		// This may store null, because the gift path accepts a missing message.
		sNotificationMessage = dtMsg;
		String msg = DTApplication.getInstance().getResources().getString(R.string.more_gift_chat_message_push, notificationContent, credit);
		
		Intent intent = new Intent(context, GetCreditsActivity.class);
		// If GetCreditsActivity is already on top, it is reused instead of a new instance being
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("credits", credit);
		intent.putExtra("name", notificationContent);
		intent.putExtra("comType", 0);
		// Always uses the selected one-to-one ringtone. No per-message sound check is made here.
		Uri soundUri = getOneToOneRingtoneSelected();
		String groupStr = context.getString(R.string.an_new_notifcation_type_message);
		String childStr = context.getString(R.string.an_new_notifcation_type_message);
		NotificationSoundUriWithDescription soundUriWithDescription = new NotificationSoundUriWithDescription(NotificationType.OneToOne, soundUri, groupStr, childStr);
		createNotification(context, soundUriWithDescription, msg, intent);
	}

	public static void generateNotificationForLayoutMessages(String msgBody) {
	    // TextUtils.isEmpty treats both null and "" as empty.
	    if (TextUtils.isEmpty(msgBody) || shouldNotPresentOneNotification()) {
	        return;
        }

        createNotificationForLayoutMessages(msgBody);
    }

	public static void generateNotificationForPurchaseActivity(String msgBody) {
	    // TextUtils.isEmpty treats both null and "" as empty.
	    if (TextUtils.isEmpty(msgBody) || shouldNotPresentOneNotification()) {
	        return;
        }

        createNotificationForPurchaseActivity(msgBody);
    }

	/**
	 * Returns 0 when nothing is posted. Otherwise it returns the id from createNotification.
	 */
	public static int generateNotificationForSecretaryDialog(Context context, String incomingMessage, DTMessage dtMsg) {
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
		// A null sound description makes the notification silent.
		if (!NotificationSoundControler.checkIfNeedToNotifyShound(dtMsg)) {
			//if no need to play tone
			soundUri = null;
		}
		// Opens the main screen switched to the chat view instead of a specific conversation.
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
}
