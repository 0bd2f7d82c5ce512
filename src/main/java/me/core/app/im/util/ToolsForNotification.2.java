package me.core.app.im.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import java.util.List;

import androidx.core.app.NotificationCompat;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PrivatePhoneBuyActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.core.app.im.activity.TransferGVNumberActivity;
import me.core.app.im.activity.TransferGVNumberStateActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Static helpers for posting app notifications. The counter sCurrentNotificaitonId is shared by
 * every caller: createNotification advances it for ids and request codes,
 * createNotificationForVideoCache reads it as a request code, and the download notification takes
 * its id from it once.
 */
public class ToolsForNotification {
	private static int sCurrentNotificaitonId;
	private static int mCurrentDownloadId = 0;
	private static DTMessage sNotificationMessage = null;

	public static int createNotification(Context context, NotificationSoundUriWithDescription ntUri, String content,
			Intent sendIntent) {

		// A null sound falls back to the silent description, so ntUri.getUri() below always has an
		// object to call.
		if (ntUri == null) {
			ntUri = NotificationSoundUriWithDescription.Companion.getSilent();
		}

		TZLog.i("ToolsForNotification", "createNotification is called message = " + content);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
		PendingIntent pi = null;

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon); // load
																							// the
																							// image
																							// for
																							// 大图标

		NotificationCompat.Builder builder = null;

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
		// The fixed vibration is added only when getMode() returns 16. In every other audio mode
		// the channel and defaults decide.
		if (manager.getMode() == 16) {
			long[] fixVibratePattern = null;
			fixVibratePattern = new long[4];
			// Android vibrate patterns alternate off and on times in milliseconds: wait 100,
			// vibrate 200, wait 300, vibrate 400.
			fixVibratePattern[0] = 100;
			fixVibratePattern[1] = 200;
			fixVibratePattern[2] = 300;
			fixVibratePattern[3] = 400;
			builder.setVibrate(fixVibratePattern);
		}

		// With a null intent the notification has neither a tap action nor a title, only the
		// content text.
		if (sendIntent != null) {
			// A missing "comType" extra counts as 0, so plain intents become activity
			// PendingIntents. Any other value makes a broadcast PendingIntent.
			if (sendIntent.getIntExtra("comType", 0) == 0) {
				TZLog.i("ToolsForNotification", "intent is PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
				sendIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The request code is the counter before it is incremented, so each call gets its
				// own PendingIntent instead of updating the extras of an earlier one.
				pi = PendingIntent.getActivity(context, sCurrentNotificaitonId, sendIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
			} else {
				TZLog.i("ToolsForNotification", "intent is not  PENDING_INTENT_COMPONENT_TYPE_ACTIVITY type ");
				pi = PendingIntent.getBroadcast(context, sCurrentNotificaitonId, sendIntent, Android12ToolsKt.getPendingIntentFlagsWithUpdate());
			}

			builder.setContentIntent(pi);
			builder.setContentTitle(context.getString(R.string.app_name));
		} else {
			TZLog.i("ToolsForNotification", "intent is null ");
		}

		// notifyId keeps the value before the increment, and the notification is posted under the
		// value after it. Example: with the counter at 3, notifyId is 3, the new notification is
		// posted as 4, id 3 is cancelled, and 4 is returned.
		int notifyId = sCurrentNotificaitonId++;
		TZLog.i("ToolsForNotification", "createNotification notification id =  " + sCurrentNotificaitonId);

		try {
			// Any failure while posting is swallowed, so the cancel of the previous id below still
			// runs.
			getNtManager(context).notify(sCurrentNotificaitonId, builder.build());
		} catch (Throwable e) {
		}

		// This cancels the previous createNotification entry, so only the newest one stays
		// visible. On the first call notifyId is 0, nothing has been posted yet, and nothing is
		// cancelled.
		if (notifyId >= 1) {
			TZLog.i("ToolsForNotification", "createNotification cancel previous notification id =  " + notifyId);
			getNtManager(context).cancel(notifyId);
		}

		// Returns the id that was just posted, not the one that was cancelled.
		return sCurrentNotificaitonId;
	}

	/**
	 * Below Android O this returns an empty string. Builders there ignore the channel id.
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



	public static void createNotificationForBossAdvancedPush(Context context, String message) {
		if (shouldNotPresentOneNotification()) {
			return;
		}

		// fromHtml strips markup so the notification shows plain text.
		message = Html.fromHtml(message).toString();
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent intent = new Intent(DTApplication.getInstance(), apptype.UrlConstants.MainActivity);
		intent.putExtra("ForBossAdvancedPush", true);

		createNotification(context, ntUri, message, intent);

	}

	public static void createNotificationForNormalSecretaryPush(Context context, int type, String notificationContent) {
		// Only types 181 and 199 produce a notification. Every other type is dropped without
		// logging.
		if (type != 181 && type != 199) {
			return;
		}
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(type, notificationContent);

		generateNotification(context, Html.fromHtml(notificationContent).toString(), secMsg);
	}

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
		// A null or empty number posts nothing.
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
		// Types other than 209 and 2104 leave content null and post nothing.
		if (null != content) {
			DTMessage secretaryMsg = UtilSecretary.createSecretaryMessage(type, content);
			generateNotification(context, content, secretaryMsg);
		}
	}

	public static void createNotificationForGoogleVoice(Context context, int type,
														String googleVoiceNumber, String message) {
		TZLog.d("ToolsForNotification", "createNotificationForGoogleVoice, notificationType:" + type + ", googleVoiceNumber:" + googleVoiceNumber);
		if (null == googleVoiceNumber || "".equals(googleVoiceNumber)) {
			return;
		}
		// Without a GV number nothing is posted, even for a known type.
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

		// content is non-null only in a case that also built sendIntent, so setFlags here always
		// has an intent. Setting comType to 0 forces createNotification to use an activity
		// PendingIntent.
		if (null != content) {
			NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
					"");
			sendIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
			sendIntent.putExtra("comType", 0);
			createNotification(context, ntUri, content, sendIntent);
		}
	}

	public static void createNotificationForConferenceCall(Context context, String[] data, int type) {
		String content = "";
		switch (type) {
			case 2501:
				// Each type reads a fixed number of entries from data (one, two or three), so data
				// must be at least that long.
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

		// With null data or an unknown type, content is still "" here and is passed on unchanged.
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(type, content);

		generateNotification(context, content, secMsg);
	}

	public static void createNotificationForDownload(Context context, String title, String text, int progress) {
		NotificationManager nm = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			Context applicationContext = context;
			// Channel "1" is created on every call. The platform treats creating an existing id as
			// an update, so repeated calls are allowed.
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
		// The bar appears only for 1 to 99. A value of 0, a negative value or 100 shows plain
		// text.
		if (progress > 0 && progress < 100) {
			builder.setProgress(100, progress, false);
		}
		// The download id is taken once from the shared counter and then reused, so every progress
		// update replaces the same entry. Example: with the counter at 4, all download
		// notifications use id 5.
		if (mCurrentDownloadId == 0) {
			mCurrentDownloadId = sCurrentNotificaitonId + 1;
		}

		if (nm != null) {
			nm.notify(mCurrentDownloadId, builder.build());
			// At 100 the notification is posted and then cancelled right away, so the entry
			// disappears.
			if (progress == 100) {
				nm.cancel(mCurrentDownloadId);
			}
		}

	}

	public static void createNotificationForUpdatePush(Context context, int type, String messageName, String messageDesc, String customContent) {
		// Same type filter as the secretary push: only 181 and 199 are handled.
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
			sNotificationMessage = null;

			createNotification(context, ntUri, notificationContent, sendIntent);
		} catch (Exception ex) {
			TZLog.e("ToolsForNotification", "createNotificationForNormalElraniaTipsPush e " + ex.getMessage());
		}
	}

	public static void createNotificationForProvisionPhone(String areaCode) {
		String content = String.format(DTApplication.getInstance().getString(R.string.provision_push), areaCode);
		DTMessage secMsg = UtilSecretary.createSecretaryMessage(2118, content);
		generateNotification(DTApplication.getInstance(), content, secMsg);
	}

	public static void createNotificationForGetCreditsActivity(String message) {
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
		Uri ringtoneUri = getOneToOneRingtoneSelected();
		String channelName = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
		String channelDescription = DTApplication.getInstance().getString(R.string.an_new_notifcation_type_message);
		// This uses the one-to-one ringtone and the message channel name instead of the default
		// sound description from getNotificationSoundUri.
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
		try {

			int sdkversion = Build.VERSION.SDK_INT;

			TZLog.i("ToolsForNotification", "createNotificationForNewOffer is called..." + "sdk version=" + sdkversion);
			NotificationManager nm = (NotificationManager) mainContext
					.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
			PendingIntent pi = null;

			// sendIntent must be non-null. A null intent throws here, and the catch below only
			// prints the trace.
			sendIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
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
			// The layout is chosen to match the system notification background. The same view is
			// then used for both the collapsed and the expanded form.
			if (isDarkNotificationTheme()) {
				contentView = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout);
			} else {
				contentView = new RemoteViews(DTApplication.getInstance().getPackageName(), R.layout.custom_push_layout_white);
			}

			NotificationTextColorCompat.byAuto(DTApplication.getInstance()).setContentTitleColor(contentView, R.id.tv_custom_push_content);

			contentView.setImageViewResource(R.id.iv_custom_push, R.drawable.icon);
			contentView.setTextViewText(R.id.tv_custom_push_content, message);
			contentView.setTextViewText(R.id.tv_push_action,
					mainContext.getResources().getString(R.string.push_button_tip_get_now));

			builder.setCustomBigContentView(contentView);

			builder.setCustomContentView(contentView);

			if (needVibrate) {
				long[] fixVibratePattern = null;
				fixVibratePattern = new long[4];
				// A regular pattern of 500 ms off and 500 ms on, repeated twice.
				fixVibratePattern[0] = 500;
				fixVibratePattern[1] = 500;
				fixVibratePattern[2] = 500;
				fixVibratePattern[3] = 500;
				builder.setVibrate(fixVibratePattern);
			}

			// The red light is on for 2000 ms and then off for 2000 ms.
			builder.setLights(Color.RED, 2000, 2000);

			// The fixed id 100 makes each new offer replace the previous one instead of stacking.
			getNtManager(mainContext).notify(100, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void createNotificationForLayoutMessages(String message) {
		NotificationSoundUriWithDescription ntUri = getNotificationSoundUri(false, -1,
				"");
		Intent transItem = new Intent(DTApplication.getInstance(), MainElrania.class);
		transItem.putExtra(MainElrania.RES_ID, R.id.MessagesLayout);
		createNotification(DTApplication.getInstance(), ntUri, message, transItem);
	}

	public static void createNotificationForVideoCache(Context context, String content, Intent sendIntent) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统提供的服务，NOTIFICATION_SERVICE为状态栏服务
		PendingIntent pi = null;
		// sendIntent must be non-null. Unlike createNotification, this method does not advance the
		// counter, so it reuses the request code of the next createNotification call.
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
		// setDefaults replaces the earlier DEFAULT_LIGHTS, so in the background sound and
		// vibration defaults apply as well.
		if (DTApplication.getInstance().isAppInBackground()) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		if (sdkVersion >= Build.VERSION_CODES.O) {
			builder.setChannelId(createNotificationChannelTargetO(ntUri));
		}

		try {
			// The fixed id 110 means each video cache notification replaces the previous one.
			// Posting failures are swallowed.
			getNtManager(context).notify(110, builder.build());
		} catch (Throwable e) {
		}
	}

	/**
	 * Deletes every notification channel whose id starts with "elrania_notify_channel".
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void deletePreNotificationChannels() {
		// @TargetApi only silences lint, so this runtime check is what keeps older devices from
		// calling the channel APIs.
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

}
