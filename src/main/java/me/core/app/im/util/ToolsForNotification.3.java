package me.core.app.im.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.stats.GaTracker;
import androidx.core.app.NotificationCompat;
import app.checkin.net.CheckinManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import launch.LaunchConfig;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.PushToCallActivity;
import me.core.app.im.activity.PushToChatActivity;
import me.core.app.im.call.NotificationDeleteReceiver;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventEmptyActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.push.parse.ParseMetaData;
import me.core.app.im.secretary.UtilSecretary;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Static helpers that build and post local notifications for calls, credits, check-in and events.
 * Each generator returns early when shouldNotPresentOneNotification() says notifications are
 * suppressed.
 */
public class ToolsForNotification {

	/**
	 * Intent extra keys shared with the activities and the receiver that these notifications open.
	 */
	public static String NOTIFICATION_KEY = "notification_key";
	public static String CLOSE_NOTIFICATION_ID = "close_notification_id";
	

	public static String DT_CALL_SIGNAL_MESSAGE = "DTCallSignalMessage";
	public static String USER_ID = "user_id";

    /**
     * Counter behind generateCustomPush ids. It starts at 0 and is incremented before each post,
     * so the first custom push gets id 1 and id 0 is never posted by that method.
     */
    private static int sCurrentNotificaitonId = 0;

	public static void generateCommonEventPush(String message, String argData) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), DTEventEmptyActivity.class);
		// The "argData" extra is attached only when it is non-empty, so the target has to handle
		// its absence.
		if(!TextUtils.isEmpty(argData)){
			Bundle bundle = new Bundle();
			bundle.putString("argData", argData);
			goTOIntent.putExtras(bundle);

		}
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateCreditExpiredPush(Context context, ParseMetaData metaData, int push_type) {
		// Only push type 32 is handled. All other types return without posting anything.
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
		// getCredits() must not return null. An empty value is shown as "0".
		if(credits.isEmpty()){
			credits = "0";
		}
		TZLog.d("ToolsForNotification", "generateCreditExpiredPush...credits=" + credits);
		String message = String.format(context.getString(R.string.notification_credit_expired), credits);
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(context, GetCreditsActivity.class);
		goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goTOIntent.putExtra("comType", 0);
		createNotification(context, soundWithDescription, message, goTOIntent);
	}

	public static void generateCustomCheckInPush(int push_type, String iconUrl, String jumpTo){
		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goToIntent;

		// Type 3801 opens GetCreditsActivity and every other type opens CheckinActivity. No
		// "comType" is set, so the activity path of generateCustomPush applies.
		if(push_type == 3801){
			goToIntent = new Intent(DTApplication.getInstance(), GetCreditsActivity.class);
		} else{
			goToIntent = new Intent(DTApplication.getInstance(), CheckinActivity.class);
		}
		generateCustomPush(DTApplication.getInstance(), iconUrl,jumpTo, soundWithDescription, goToIntent);
	}

	/**
	 * Builds a push from a custom RemoteViews layout. "iconUrl" is used as the displayed text and
	 * "jumpTo" as the action label. jumpTo must not be null; when it is empty, the action area is
	 * hidden.
	 */
	public static void generateCustomPush(Context context, String iconUrl, String jumpTo, NotificationSoundUriWithDescription soundWithDescription, Intent intent){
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
		// The layout variant follows the notification theme so the text stays readable on the
		// background.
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
		// The same view serves both the collapsed and the expanded form.
		notiBuilder.setCustomBigContentView(custom_push);
		notiBuilder.setCustomContentView(custom_push);

		AudioManager audioManager = (AudioManager)(DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE));
		int currentRingerMode = audioManager.getMode();
		if(currentRingerMode == 16){
            notiBuilder.setVibrate(new long[] { 100, 200, 300, 400});
		}

        if (intent != null) {
            PendingIntent pendingIntent = null;
            // A missing "comType" extra counts as 0, so intents without it open an activity. Any
            // other value is sent as a broadcast instead.
            if (intent.getIntExtra("comType", 0) == 0) {
                TZLog.d("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The request code is the counter value read before this call's increment, not the
                // id passed to notify below.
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
        int previousNotificationId = sCurrentNotificaitonId;
        sCurrentNotificaitonId++;

        // Send the notification.
        TZLog.d("ToolsForNotification", "createNotification notification id =  " + sCurrentNotificaitonId);
        // Any failure while building or posting is dropped, so the caller keeps running. The
        // previous notification is still cancelled afterwards.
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

	/**
	 * Posts a missed-call notification with collapsed and expanded custom layouts. callMessage
	 * must not be null, and goTOIntent becomes the tap target.
	 */
	public static void generateCustomPushMissCall(Context context, String message, DTCallSignalMessage callMessage
			,NotificationSoundUriWithDescription soundWithDescription, Intent goTOIntent) {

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
		// Content text is white on a dark theme and black otherwise. The two action labels always
		// use the app's blue.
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

		// The display name is taken from the incoming message before "message" is overwritten with
		// the missed-call count text further down.
		String callName = message;
		if (callMessage.isGroupChat()) {
			String targetId = callMessage.getConversationUserId();
			// Group conversation user ids must be numeric, otherwise Long.parseLong throws
			// NumberFormatException.
			long targetIdL = Long.parseLong(targetId);
			String groupName = ToolsForMessage.getNewGroupTitle(targetIdL);
			if (!org.apache.commons.lang.f_2.j(groupName))
				callName = String.format(DTApplication.getInstance().getString(R.string.notification_misscall), groupName);
		}
		collapsedRemoteViews.setTextViewText(R.id.tv_call_phone_name, callName);
		expandedRemoteViews.setTextViewText(R.id.tv_call_phone_name, callName);
		
		expandedRemoteViews.setTextViewText(R.id.tv_sms, context.getResources().getString(R.string.call_message));
		expandedRemoteViews.setTextViewText(R.id.tv_callback, context.getResources().getString(R.string.call_out_callback));
		if (callMessage.getCallerPhoneNumber() != null) {
            // For this caller number the SMS and callback action row is hidden in the expanded
            // view.
            if ("99999999999".equals(callMessage.getCallerPhoneNumber())) {
                expandedRemoteViews.setViewVisibility(R.id.ll_missed_call_action, View.GONE);
            }
        }

        notiBuilder.setCustomContentView(collapsedRemoteViews);
        // Heads-up display reuses the collapsed layout. Only the expanded layout has the SMS and
        // callback actions.
        notiBuilder.setCustomHeadsUpContentView(collapsedRemoteViews);
        notiBuilder.setCustomBigContentView(expandedRemoteViews);


        AudioManager audioManager = (AudioManager)(DTApplication.getInstance().getBaseContext().getSystemService(Context.AUDIO_SERVICE));
        int currentRingerMode = audioManager.getMode();
        if(currentRingerMode == 16){
            notiBuilder.setVibrate(new long[] { 100, 200, 300, 400});
        }
		
		int tmpNotificationId = -1;
		String targetId = "";

		Intent callBackGoToIntent = new Intent(context, PushToChatActivity.class);

		if (callMessage.isFromPgs() || callMessage.isPstnChangeToFreecall()) {
			// This branch requires getSmsConversation to return a conversation. The result is
			// dereferenced without a check.
			Conversation conversation = ConversationMgr.getInstance().getSmsConversation(callMessage.getTargetPhoneNumber(), callMessage.getCallerPhoneNumber());

			callBackGoToIntent.putExtra("conid", conversation.getConversationUserId());
			callBackGoToIntent.putExtra("isgroup", conversation.isGroup());
			callBackGoToIntent.putExtra("conType", conversation.getType());
			// The id comes from the caller number here and from the conversation user id below.
			// Repeated missed calls from the same target therefore reuse one id and replace the
			// earlier notification. Every PendingIntent in this method also uses this id as its
			// request code.
			tmpNotificationId = getNotificationId(callMessage.getCallerPhoneNumber());
			targetId = callMessage.getCallerPhoneNumber();
			// Missed-call counts are keyed by the target id with "count" appended, for example
			// "12345count".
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


		callBackGoToIntent.putExtra("comType", 0);
		// Both action intents carry the notification id and key, so the screen they open knows
		// which notification and which target it came from.
		callBackGoToIntent.putExtra(CLOSE_NOTIFICATION_ID, tmpNotificationId);
		callBackGoToIntent.putExtra(NOTIFICATION_KEY, targetId);
		callBackGoToIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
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

		Intent deleteIntent = new Intent(DTApplication.getInstance(), NotificationDeleteReceiver.class);
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// The delete broadcast carries the same key, so a dismissal can be matched to the target
		// as well.
		deleteIntent.putExtra(NOTIFICATION_KEY, targetId);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, tmpNotificationId, deleteIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
		notiBuilder.setDeleteIntent(deletePendingIntent);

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
		Intent goTOIntent = new Intent(DTApplication.getInstance(), DTEventWebViewActivity.class);
		// Without a non-empty url the web activity is started with no "url" extra.
		if(!TextUtils.isEmpty(url)){
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			goTOIntent.putExtras(bundle);
		}
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}
	
	public static void generateGetInstaRemindLocalPush(String message) {
		if(org.apache.commons.lang.f_2.j(message)){
			return;
		}
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), GetCreditsActivity.class);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}

	public static void generateImprestCreditArrivedPush(Context context, String creditsNum, int push_type){
		String credits = creditsNum;
		// fake complete notification
		GaTracker.getInstance().sendRoutedEvent("super_offerwall", "missing_offer_fake_complete_notification", "", 0L);

		// Only push type 2120 with a non-empty amount produces a notification. Other calls only
		// send the tracking event above.
		if(push_type == 2120 && !TextUtils.isEmpty(creditsNum)){
			try {
				float creditsVal = Float.parseFloat(creditsNum);
				// The amount is reformatted to one decimal in the current locale, for example "12"
				// becomes "12.0". If parsing fails, the raw string is kept.
				credits = String.format(ToolsForTime.getCurrentLocale(), "%.1f", creditsVal);
			}catch (NumberFormatException e){
				TZLog.i("ToolsForNotification", "DTMESSAGE_TYPE.MSG_TYPE_OFFER_FAKE_COMPLETE Notification parse credits error:" +creditsNum);
			}

			String message = DTApplication.getInstance().getString(R.string.notification_new_credit_arrived_forever,credits);
			// The check-in state is refreshed even when the notification is suppressed just below.
			CheckinManager.refreshCheckinState();
			if (shouldNotPresentOneNotification()) {
				return;
			}
			NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
			Intent goTOIntent = new Intent(context, GetCreditsActivity.class);
			goTOIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			goTOIntent.putExtra("comType", 0);
			createNotification(context, soundWithDescription, message, goTOIntent);
		}

	}

	public static void generateLevelLostNotification(Context context){
		if (shouldNotPresentOneNotification()) {
			return;
		}

		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		String message = DTApplication.getInstance().getResources().getString(R.string.checkin_level_lost_pushmessage);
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

		String message = DTApplication.getInstance().getString(R.string.unbind_buy_privatenum_sucess_secretary_wechat, phoneNumberString,
				DTApplication.getInstance().getString(R.string.app_name_format));
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), LaunchConfig.mainActivityClass);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}
	
	public static void generateLocalPushForNotBindUserBuyPrivateNumberSucessAfter24Hours(String phoneNumberString) {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		String message = DTApplication.getInstance().getString(R.string.unbind_buy_privatenum_sucess_secretary_after24hour_wechat, phoneNumberString,
				DTApplication.getInstance().getString(R.string.app_name_format));
		
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), LaunchConfig.mainActivityClass);
		createNotification(DTApplication.getInstance(), soundWithDescription, message, goTOIntent);
	}
	
	public static void generateLocalPushForOpenElrania(int push_type) {
		// Only push type 503 is handled, and the tracking event below fires only when the
		// notification is allowed.
		if(push_type != 503){
			return;
		}
		
		if (shouldNotPresentOneNotification()) {
			return;
		}
		
		GaTracker.getInstance().sendEvent("checkin", "checkin_one_month_open_elrania_push", null, 0L);
		String message = DTApplication.getInstance().getString(R.string.local_push_open_elrania_free_credit);
		NotificationSoundUriWithDescription soundWithDescription = getNotificationSoundUri(false, -1, "");
		Intent goTOIntent = new Intent(DTApplication.getInstance(), LaunchConfig.mainActivityClass);
		// This flag marks launches that come from this push.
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
		// The "from_page" value tells PurchaseActivity where the user came from.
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

		Object content = UtilSecretary.getConversationContent(message);

		if(content != null) {

			String contentS = "";
			// The content must be a SpannableString or a String, otherwise the cast throws
			// ClassCastException. Empty text posts nothing.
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

		// Nothing is posted when the formatter returns null or empty text.
		String contentS = UtilSecretary.getSecretaryDeductedCreditsFormatStr(dtMessage.getMsgType(), dtMessage.getContent());

		if(null != contentS && !contentS.isEmpty()) {

			generateNotification(DTApplication.getInstance(), contentS, dtMessage);
		}
	}


	/**
	 * Unlike the other generators, this one skips the shouldNotPresentOneNotification check and
	 * passes no sound description.
	 */
	public static void generateLocalPushForNewRegisterCreditRemain(Context context, String creditsi18n) {
		Intent goTOIntent = new Intent(context, MainElrania.class);
		goTOIntent.putExtra(MainElrania.RES_ID, R.id.KeypadLayout);
		createNotification(context, null, creditsi18n, goTOIntent);
	}


}
