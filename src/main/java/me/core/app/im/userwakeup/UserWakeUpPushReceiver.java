/*
 * Decides, each time the broadcast arrives, whether to post a local wake-up notification and which
 * one, then reschedules the daily push through WakeUpPushManager. The choice depends on the gap
 * count between first login and now, flags stored through SharedPreferencesUtilUserWakeUp, owned
 * private numbers, past calls and SMS, and the country. Those stored flags are the shared state
 * that keeps most stages to a single firing, since each branch sets its flag when it commits. The
 * preference helper is initialised before any check, and the optional first-day check runs before
 * the later-day check. Every notification is opened through a back-stack PendingIntent.
 */
package me.core.app.im.userwakeup;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Random;

import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import apptype.UrlConstants;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import wakeup.WakeUpPushManager;
import wakeup.WakeUpTips;

public class UserWakeUpPushReceiver extends BroadcastReceiver {
	private static final String TAG="UserWakeUpPushReceiver";
	/* Intent Key */
	//notifiy what is this push type
	public static final String NOTIFICATION_TYPE = "NotificationType";

	/**
	 * Extra key for the index of the randomly chosen tip in the US has-call notification.
	 */
	public static final String US_USER_HAS_CALL_NOTIFICATION_TEXT_INDEX = "text_index";

	/**
	 * Picks one of three first-day tips for US users who have made a call, giving an index from 0
	 * to 2.
	 */
	private Random random = new Random();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {

			@Override
			public void run() {
				doOnReceiver(context);
			}
		});
	}

	private void doOnReceiver(final Context context) {
		SharedPreferencesUtilUserWakeUp.init(context);
		// The first-day check runs only when the config value is 1; the later-day check and the
		// rescheduling run regardless.
		if (AppConfig.getInstance().getAppCommonConfig().enableFirstDayUserWakeUp == 1) {
			checkLocalPushForFirstDay(context);
		}
		checkForLocalPush(context);
		// Rescheduling runs last on every receive, whether or not anything was posted.
		WakeUpPushManager.rescheduleDailyPush(context);
	}

	/**
	 * check first day, timeGap <= 0
	 */
	private void checkLocalPushForFirstDay(final Context context) {
		long currentTimeStamp = System.currentTimeMillis();
		// The same first-login time is read again by checkForLocalPush, so both checks measure the
		// gap from one stored point.
		long loginTimeStamp = SharedPreferencesUtil.getNewUserFirstLoginTime();

		int timeGap = ToolsForTime.getGapCount(loginTimeStamp, currentTimeStamp);
		TZLog.i(TAG, "timeGap = " + timeGap);
		// Any positive gap count means the first day has passed; only a gap of zero or less
		// continues.
		if (timeGap > 0) {
			return;
		}

		// Once any first-day push has been posted this returns, so at most one first-day
		// notification is shown.
		if (SharedPreferencesUtilUserWakeUp.hasFirstDayPushTriggeredBefore()) {
			return;
		}

		//cases: have friends in app, us-user, other-user
		String contactNameStr = getElraniaContactNameStr();
		// Friends in the app take priority over the US and other-user cases; a null or empty name
		// string falls through to them.
		if (!TextUtils.isEmpty(contactNameStr)) {
			//have friends in app
			SharedPreferencesUtilUserWakeUp.setHasFirstDayPushTriggeredBefore(true);
			String content = WakeUpTips.getDay0FriendsTip(contactNameStr);
			createNotification(context, content, "", 12, UrlConstants.mainActivityClass);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify_have_friends", "show", 0);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify", "show", 0);
			return;
		}

		boolean usUser = DtUtil.isUSUser();
		// A test-selected country code of 1 makes the user count as US even when DtUtil says
		// otherwise.
		boolean userWakeupTestUSCountryCode = SharedPreferencesUtilUserWakeUp.getUserWakeupTestSelectedCountryCode() == 1 ? true : false;
		boolean bUSUser = usUser || userWakeupTestUSCountryCode;
		// Only US users who hold numbers take this branch; everyone else, including US users
		// without numbers, goes to the credit check.
		if (bUSUser && PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
			//US-user

			if (SharedPreferencesUtilUserWakeUp.hasMadeCall()) {
				SharedPreferencesUtilUserWakeUp.setHasFirstDayPushTriggeredBefore(true);
				// The index both selects the tip text and is sent as the analytics value and an
				// intent extra, so the three variants can be told apart.
				int index = random.nextInt(3);
				String content = WakeUpTips.getDay0NumberTipByIndex(index);
				createUSUserHasCallNotification(context, content, 14, index);
				GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify_us_user_has_call", "show", index);
				GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify", "show", 0);
				return;
			}
			ArrayList<PrivatePhoneItemOfMine> numberList = PrivatePhoneDataManager.getInstance().getSortedOwnedItems();
			// If the sorted owned list is empty, nothing is posted and the flag stays unset, so
			// the check can run again on the next receive.
			if (numberList.size() > 0) {
				SharedPreferencesUtilUserWakeUp.setHasFirstDayPushTriggeredBefore(true);
				// The first owned number in sorted order is quoted in the tip.
				PrivatePhoneItemOfMine phoneItem = numberList.get(0);
				String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(phoneItem.getPhoneNumber());
				String content = WakeUpTips.getDay0NoCallTip(phoneNumber);
				createNotification(context, content, "", 13, UrlConstants.mainActivityClass);
				GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify_us_user_no_call", "show", 0);
				GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify", "show", 0);
				return;
			}
		} else {
			//other user
			checkIfConsumeCredits(context);
		}
	}

	private void checkIfConsumeCredits(final Context context) {
		// Users who sent an SMS, made a PSTN call or own numbers get a reward-feature tip gated by
		// the country value level. The rest get a tip picked by country calling code.
		if (SharedPreferencesUtilUserWakeUp.hasSentSmsMsg() || SharedPreferencesUtilUserWakeUp.hasMadePstnCall() || PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
			String countryIso = DtUtil.getAdCountryIso();
			TZLog.i(TAG, "default countryIso = " + countryIso);
			int testCode = SharedPreferencesUtilUserWakeUp.getUserWakeupTestSelectedCountryCode();
			// A positive test code replaces the ad-derived ISO code before the value level is
			// looked up.
			if (testCode > 0) {
				countryIso = ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(testCode));
				TZLog.i(TAG, "test countryIso = " + countryIso);
			}
			int countryValueLevel = AppConfig.getInstance().getCountryValueLevel(countryIso);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_country_value", countryIso, countryValueLevel);

			// Level 1 countries get no first-day push here; the video and offer wall tips further
			// need level 2.
			if (countryValueLevel == 1) {
				return;
			}

			// True when no check-in time is stored; feelingLucky likewise is true when no click
			// time is stored.
			boolean hadCheckin = TextUtils.isEmpty(SharedPreferencesUtil.getLastCheckinTime());
			boolean feelingLucky = TextUtils.isEmpty(SharedPreferencesUtil.getLastFeelingLuckyClickTime());
			boolean hadWatchVideo = SharedPreferencesUtilUserWakeUp.hasClickedWatchVideo();
			// A count of -1 is treated as the offer wall never having been entered.
			boolean sowShown = SharedPreferencesUtil.getEnterSuperOfferWallCount() != -1;

			String content;
			Class targetActivity;
			int type;
			String event;
			String label;
			int value;
			// Tips are tried in the order check-in, feeling lucky, video, offer wall, and the
			// first one still open wins. For example, a user with a stored check-in time but no
			// feeling-lucky time gets type 18.
			if (hadCheckin) {
				content = WakeUpTips.getDay0CheckinTip();
				type = 17;
				targetActivity = CheckinActivity.class;
				event = "first_day_notify_checkin";
				label = "show";
				value = 0;
			} else if (feelingLucky) {
				content = WakeUpTips.getDay0FeelLuckyTip();
				type = 18;
				targetActivity = GetCreditsActivity.class;
				event = "first_day_notify_feeling_lucky";
				label = "show";
				value = 0;
			} else if (!hadWatchVideo) {
				if (countryValueLevel != 2) {
					TZLog.i(TAG, "WatchVideo not high value country");
					return;
				}
				content = WakeUpTips.getDay0WatchAdTip();
				type = 19;
				targetActivity = GetCreditsActivity.class;
				event = "first_day_notify_watch_video";
				label = "show";
				value = 0;
			} else {
				if (!sowShown) {
					if (countryValueLevel != 2) {
						TZLog.i(TAG, "SOW not high value country");
						return;
					}
					content = WakeUpTips.getDay0SowTip();
					type = 20;
					targetActivity = GetCreditsActivity.class;
					event = "first_day_notify_sow";
					label = "show";
					value = 0;
				} else {
					TZLog.i(TAG, "no need to notify");
					return;
				}
			}

			// The flag is set only here, after a tip is chosen, so every early return above leaves
			// the first-day push eligible next time.
			SharedPreferencesUtilUserWakeUp.setHasFirstDayPushTriggeredBefore(true);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify", "show", 0);
			createNotification(context, content, "", type, targetActivity);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, label, value);
		} else {
			int countryCode = SharedPreferencesUtilUserWakeUp.getUserWakeupTestSelectedCountryCode();
			// Zero means no test override, so the ad country code is used.
			if (countryCode == 0) {
				countryCode = DtUtil.getADCountryCode();
			}
			TZLog.i(TAG, "countryCode = " + countryCode);

			String content;
			int type;
			String event;
			// Code 1 gets its own tip and type 15. All other codes share type 16, with the tip
			// picked from the code lists below and the app-functions tip as fallback.
			if (countryCode == 1) {
				content = WakeUpTips.getDay0OneNumberTip();
				type = 15;
				event = "first_day_notify_us_user_no_consume_credit";
			} else {
				if (countryCode == 966 || countryCode == 965 || countryCode == 974 || countryCode == 968 || countryCode == 971 || countryCode == 86) {
					content = WakeUpTips.getDay0InternationalCallTip();
				} else if (countryCode == 91 || countryCode == 92) {
					content = WakeUpTips.getDay0DomesticCallTip();
				} else if (countryCode == 55) {
					content = WakeUpTips.getDay0FreeRoamTip();
				} else {
					content = WakeUpTips.getDay0AppFunctionsTip();
				}

				type = 16;
				event = "first_day_notify_other_user_no_consume_credit";
			}

			SharedPreferencesUtilUserWakeUp.setHasFirstDayPushTriggeredBefore(true);
			createNotification(context, content, "", type, UrlConstants.mainActivityClass);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, "show", 0);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "first_day_notify", "show", 0);
		}
	}

	/**
	 * check for other day rather than first day
	 */
	private void checkForLocalPush(final Context context) {
		// Handles later stages in priority order: second day (gap 1), third day (gap 2), one week
		// after the last setup prompt, then twenty days. Branches that only set content and event
		// fall through to the common post at the end with empty button text; branches with a
		// button post and return themselves.
		long currentTimeStamp = System.currentTimeMillis();
		long loginTimeStamp = SharedPreferencesUtil.getNewUserFirstLoginTime();

		String content = null;
		// Zero is also a real type (the basic-features push), so event, not notifyType, marks
		// whether a notification is pending.
		int notifyType = 0;
		Class targetActivity = GetCreditsActivity.class;
		String event = null;
		int timeGap = ToolsForTime.getGapCount(loginTimeStamp, currentTimeStamp);
		TZLog.i(TAG, "timeGap = " + timeGap);
		// The second-day flag is set before deciding, so this stage runs at most once even when it
		// posts nothing.
		if (timeGap == 1 && !SharedPreferencesUtilUserWakeUp.hasSecondDayPushTriggeredBefore()) {
			SharedPreferencesUtilUserWakeUp.setHasSecondDayPushTriggeredBefore(true);
			boolean hasPhoneNumber = PrivatePhoneNumberManager.getInstance().hasPhoneNumbers();
			if (hasPhoneNumber) {

				ArrayList<PrivatePhoneItemOfMine> numberList = PrivatePhoneDataManager.getInstance().getSortedOwnedItems();
				// The last item of the sorted owned list is used here, while the first-day tip
				// uses the first.
				PrivatePhoneItemOfMine phoneItem = numberList.get(numberList.size() - 1);

				boolean hasMadeCall = SharedPreferencesUtilUserWakeUp.hasMadeCall();
				// Users who called get a voicemail and an SMS handed to ConversationMgr instead of
				// a notification; event stays null, so nothing is posted at the end.
				if (hasMadeCall) {
					//show voicemail & sms
					DtSmsVoicemailMessage voicemailMessage = MessageUtil.createPrivateVoicemailMessage(phoneItem);
					String smsMessageContent = WakeUpTips.getDay2ReceivedTip();
					DtSmsTextMessage smsMessage = MessageUtil.createPrivateSmsTextMessage(phoneItem, smsMessageContent);
					// checkWakeUpRecordDownloaded is called before the voicemail is handed to
					// ConversationMgr.
					VoicemailManager.getInstance().checkWakeUpRecordDownloaded(voicemailMessage);
					ConversationMgr.getInstance().handleMessage(voicemailMessage);
					ConversationMgr.getInstance().handleMessage(smsMessage);

					GaTracker.getInstance().sendRoutedEvent("user_wake_up", "second_day_has_call", "show", 0);
				} else {
					//show push with the private phone number
					String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(phoneItem.getPhoneNumber());
					content = WakeUpTips.getDay0NoCallTip(phoneNumber);
					targetActivity = UrlConstants.mainActivityClass;
					event = "second_day_no_call";
					notifyType = 21;
				}

			} else {
				boolean hasSentOutgoingSms = SharedPreferencesUtilUserWakeUp.hasSentSmsMsg();
				boolean hasMadePstnCall = SharedPreferencesUtilUserWakeUp.hasMadePstnCall();
				if (!hasSentOutgoingSms && !hasMadePstnCall) {
					//show push2introduce basic features
					content = context.getResources().getString(R.string.user_wake_up_push_introduce_basic_features);
					targetActivity = UrlConstants.mainActivityClass;
					event = "first_day_do_nothing_triggered";
					// Type 0 with a non-null event still posts through the common path below.
					notifyType = 0;
				} else {
					//show push to get free credits
					content = context.getResources().getString(R.string.user_wake_up_push_get_free_credit);
					// The format argument 1 fills the button tip; the third-day, one-week and
					// twenty-day pushes pass 2.
					String btn = context.getResources().getString(R.string.user_wake_up_push_get_free_credit_btn_tip, 1);
					targetActivity = GetCreditsActivity.class;
					event = "first_day_made_pstn_call_or_sent_sms_triggered";
					notifyType = 1;
					// Records when this free-credit push fired. Only when the app is in the
					// foreground is getCreditForWakeUp called right away, with a reason tag.
					SharedPreferencesUtilUserWakeUp.setFreeCreditForOnePushTriggerTime();

					if (!DTApplication.getInstance().isAppInBackground()) {
						SharedPreferencesUtilUserWakeUp.getCreditForWakeUp("first_day_has_made_pstn_call_or_sent_sms");
					}

					createNotification(context, content, btn, notifyType, targetActivity);
					GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
					return;
				}
			}

		} else if (timeGap == 2 && !SharedPreferencesUtilUserWakeUp.hasThirdDayPushTriggeredBefore()
				&& SharedPreferencesUtilUserWakeUp.hasMadePstnCall() && !AccountManager2.getInstance().isNewAdFlow()) {
			// The third-day stage needs a gap of 2, a PSTN call and no new ad flow. Its flag is
			// set on entry, so it runs once even when every step below is already done.
			SharedPreferencesUtilUserWakeUp.setHasThirdDayPushTriggeredBefore(true);
			boolean hasGotCredit = SharedPreferencesUtilUserWakeUp.hasUserGotFreeCredit();
			// Steps are checked in order: free credit, completed offer, check-in, feeling lucky,
			// video, invite. The first step still missing is posted; if all are done, event stays
			// null and nothing is posted.
			if (!hasGotCredit) {

				content = context.getResources().getString(R.string.user_wake_up_push_get_free_credit);
				targetActivity = GetCreditsActivity.class;
				event = "first_two_days_got_no_credits_triggered";
				String btn = context.getResources().getString(R.string.user_wake_up_push_get_free_credit_btn_tip, 2);
				notifyType = 4;
				SharedPreferencesUtilUserWakeUp.setFreeCreditForTwoPushTriggerTime();
				if (!DTApplication.getInstance().isAppInBackground()) {
					SharedPreferencesUtilUserWakeUp.getCreditForWakeUp("first_two_days_made_pstn_call_but_got_no_credits");
				}

				createNotification(context, content, btn, notifyType, targetActivity);
				GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
				return;
			} else {
				//check if user has clicked the offer wall, but didn't complete an offer
				boolean hasClickedCompletedOffer = SharedPreferencesUtilUserWakeUp.hasClickedCompletedOffer();
				if (!hasClickedCompletedOffer) {
					content = context.getResources().getString(R.string.user_wake_up_push_complete_offer);
					targetActivity = GetCreditsActivity.class;
					event = "first_two_days_got_free_credits_no_offer_triggered";
					String btn = context.getResources().getString(R.string.user_wake_up_push_complete_offer_btn_tip);
					notifyType = 5;
					createNotification(context, content, btn, notifyType, targetActivity);
					GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
					return;
				} else {

					//check if user has checked in or clicked feeling lucky
					String checkinTime = SharedPreferencesUtil.getLastCheckinTime();
					// In this stage only a null stored time counts as no check-in; the same holds
					// for the feeling-lucky time.
					if (checkinTime == null) {
						content = context.getResources().getString(R.string.user_wake_up_push_checkin);
						targetActivity = CheckinActivity.class;
						event = "first_two_days_got_free_credits_no_checkin_triggered";
						String btn = context.getResources().getString(R.string.user_wake_up_push_checkin_btn_tip);
						notifyType = 6;
						createNotification(context, content, btn, notifyType, targetActivity);
						GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
						return;
					} else {
						String feelingLuckyTime = SharedPreferencesUtil.getLastFeelingLuckyClickTime();
						if (feelingLuckyTime == null) {
							content = context.getResources().getString(R.string.user_wake_up_push_feeling_lucky);
							targetActivity = GetCreditsActivity.class;
							event = "first_two_days_got_free_credits_no_feeling_lucky_triggered";
							String btn = context.getResources().getString(R.string.user_wake_up_push_feeling_lucky_btn_tip);
							notifyType = 7;
							createNotification(context, content, btn, notifyType, targetActivity);
							GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
							return;
						} else {
							// check if user has watched video
							boolean hasClickedWatchVideo = SharedPreferencesUtilUserWakeUp.hasClickedWatchVideo();
							if (!hasClickedWatchVideo) {
								content = context.getResources().getString(R.string.user_wake_up_push_watch_video);
								targetActivity = GetCreditsActivity.class;
								event = "first_two_days_got_free_credits_no_video_triggered";
								String btn = context.getResources().getString(R.string.user_wake_up_push_watch_video_btn_tip);
								notifyType = 8;
								createNotification(context, content, btn, notifyType, targetActivity);
								GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
								return;
							} else {
								// check if user has clicked "invite friend to get free credits"
								boolean hasClickedInvitedFriendToGetCredit = SharedPreferencesUtilUserWakeUp.hasClickedInvitedFriendToGetCredit();
								if (!hasClickedInvitedFriendToGetCredit) { // invite btn
									content = context.getResources().getString(R.string.user_wake_up_push_invite_friends);
									targetActivity = InviteCreidtActivity.class;
									event = "first_two_days_got_free_credits_no_invite_triggered";
									String btn = context.getResources().getString(R.string.user_wake_up_push_invite_friends_btn);
									notifyType = 9;
									createNotification(context, content, btn, notifyType, targetActivity);
									GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
									return;
								}

							}

						}
					}
				}
			}
		} else if (!SharedPreferencesUtilUserWakeUp.hasOneWeekPushTriggeredBefore() && AccountManager2.getInstance().getLastSetupPrompt() != 0 && currentTimeStamp - (7 * 24 * 60 * 60 * 1000L) >= AccountManager2.getInstance().getLastSetupPrompt()) {
			// Requires a nonzero last setup prompt at least 7 days (604,800,000 ms) before now;
			// the one-week flag limits this to a single push.
			SharedPreferencesUtilUserWakeUp.setHasOneWeekPushTriggeredBefore();

			content = context.getResources().getString(R.string.user_wake_up_push_get_two_free_credits_and_bonus);
			targetActivity = GetCreditsActivity.class;
			event = "first_time_one_week_not_used_triggered";
			String btn = context.getResources().getString(R.string.user_wake_up_push_get_free_credit_btn_tip, 2);
			notifyType = 10;
			SharedPreferencesUtilUserWakeUp.setFreeCreditForFourPushTriggerTime();
			if (!DTApplication.getInstance().isAppInBackground()) {
				SharedPreferencesUtilUserWakeUp.getCreditForWakeUp("one_week_not_used");
			}
			createNotification(context, content, btn, notifyType, targetActivity);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
			return;
		} else if (AccountManager2.getInstance().getLastSetupPrompt() != 0 && currentTimeStamp - (20 * 24 * 60 * 60 * 1000L) >= AccountManager2.getInstance().getLastSetupPrompt()
				&& currentTimeStamp - (20 * 24 * 60 * 60 * 1000L) >= SharedPreferencesUtilUserWakeUp.getFreeCreditForFivePushTriggerTime()) {

			// There is no one-time flag here. The stored five-push trigger time, reset below,
			// keeps repeats at least 20 days (1,728,000,000 ms) apart.
			content = context.getResources().getString(R.string.user_wake_up_push_get_two_free_credits_and_bonus);
			targetActivity = GetCreditsActivity.class;
			event = "twenty_days_not_used_triggered";
			String btn = context.getResources().getString(R.string.user_wake_up_push_get_free_credit_btn_tip, 2);
			notifyType = 11;
			SharedPreferencesUtilUserWakeUp.setFreeCreditForFivePushTriggerTime();
			if (!DTApplication.getInstance().isAppInBackground()) {
				SharedPreferencesUtilUserWakeUp.getCreditForWakeUp("twenty_days_not_used");
			}
			createNotification(context, content, btn, notifyType, targetActivity);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
			return;
		}

		// Reached only by branches that set an event without posting, such as the basic-features
		// and second-day no-call pushes.
		if (event != null) {
			createNotification(context, content, "", notifyType, targetActivity);
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", event, null, 0);
		}
	}

	//================= Util ===============================
	private String getElraniaContactNameStr() {
		// Builds a list of up to three contacts whose Elrania id and user id are positive and who
		// are not the current user, e.g. "Ann, Bob, Cy". Returns null when the contact list is
		// null and "" when nothing matches.
		ArrayList<ContactListItemModel> allContacts = ContactDataManager.getInstance().getAllContacts();
		if (allContacts == null)
			return null;

		int count = 0;
		String contactNameStr = "";
		for (ContactListItemModel itemModel : allContacts) {
			// Counts only contacts with a positive Elrania id and user id, leaving out the user's
			// own id.
			if (itemModel.getElraniaId() > 0 && itemModel.getUserId() > 0 && (itemModel.getUserId() != AccountManager2.getInstance().getUserIdLong())) {
				// The separator goes before the second and third names only.
				if (count == 1 || count == 2) {
					contactNameStr += ", ";
				}
				contactNameStr += itemModel.getContactName();
				count++;
			}

			// Scanning stops once three names are collected.
			if (count == 3) {
				break;
			}
		}
		TZLog.i(TAG, "contactNameStr = " + contactNameStr);
		return contactNameStr;
	}

	private void createNotification(Context context, String content, String feature, int notificationType, Class targetActivity) {
		// Main-activity targets get a one-intent stack. Other targets sit above the main activity,
		// so back navigation returns to it.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent mainActivityIntent = new Intent(context, UrlConstants.mainActivityClass);
		// Targets are compared by class identity, and only the topmost intent carries the
		// notification type extra.
		if (targetActivity == UrlConstants.mainActivityClass) {
			mainActivityIntent.putExtra(NOTIFICATION_TYPE, notificationType);
			stackBuilder.addNextIntent(mainActivityIntent);
		} else {
			stackBuilder.addNextIntent(mainActivityIntent);

			if (targetActivity == CheckinActivity.class) {
				//insert GetCredits in between MainActivity & CheckinActivity
				Intent getCreditIntent = new Intent(context, GetCreditsActivity.class);
				stackBuilder.addNextIntent(getCreditIntent);
			}

			Intent parentActivityIntent = new Intent(context, targetActivity);
			parentActivityIntent.putExtra(NOTIFICATION_TYPE, notificationType);
			stackBuilder.addNextIntent(parentActivityIntent);
		}
		// Request code 0 and the helper's flags are also used by the US has-call builder below.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Android12ToolsKt.getPendingIntentFlagsWithCancel());

		// feature carries the button text and is empty for pushes that have none.
		ToolsForNotification.generateUserWakeLocalPush(context, content, feature, pendingIntent);
	}

	private void createUSUserHasCallNotification(Context context, String content, int notificationType, int index) {
		// Builds the same stack as a main-activity target, plus the tip index extra that tells
		// which of the three texts was shown.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent mainActivityIntent = new Intent(context, UrlConstants.mainActivityClass);
		mainActivityIntent.putExtra(NOTIFICATION_TYPE, notificationType);
		mainActivityIntent.putExtra(US_USER_HAS_CALL_NOTIFICATION_TEXT_INDEX, index);
		stackBuilder.addNextIntent(mainActivityIntent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Android12ToolsKt.getPendingIntentFlagsWithCancel());

		ToolsForNotification.generateUserWakeLocalPush(context, content, "", pendingIntent);
	}
}
