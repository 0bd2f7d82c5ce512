/*
 * Maps in-app actions (calls, messages, invites, card and purchase screens, wallet pages and more)
 * to named analytics events, and holds the rules that decide whether a user is sampled for session
 * recording. Each public add method either builds a single-entry property map from the constants
 * below and passes it with an event name to the two-argument addEvent, or passes a bare event name
 * to the one-argument overload. Recording eligibility flows through shouldAppseeRecording, which
 * checks a build switch, an in-memory start flag, an upgrader status resolved by isUpgrader, a
 * persisted per-user sampling decision drawn against getAppSeePercent, and finally a two-day
 * window in checkTodayIsEnable. The static fields upgraderFlag and hasStartCalled cache state
 * within the process, while SharedPreferencesUtil keeps the sampling decision, upgrader first-use
 * flag and day timestamps across launches.
 */
package me.core.app.im.util;

import java.util.HashMap;
import java.util.Map;

import android.app.AlarmManager;
import apptype.UrlConstants;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.StringUtils;

/**
 * Marked deprecated so the compiler warns at each call site; every field and method is static, so
 * callers use the class without creating instances.
 */
@Deprecated
public class AppSeeUtil {
	
	/**
	 * Log tag passed to every TZLog call in this class; its casing differs from the class name, so
	 * log searches must use this exact string.
	 */
	private static final String TAG = "AppseeUtil";
	//call event
	public static final String EVENT_CALL = "Call";
	/**
	 * Call events all share the event name "Call"; the property key gives the direction (CallOut
	 * or CallIn) and the value gives the call type, so one value such as FreeCall can appear under
	 * either key.
	 */
	public static final String PROPERTY_KEY_CALLOUT = "CallOut";
	public static final String PROPERTY_VALUE_CALL_FREE = "FreeCall";
	public static final String PROPERTY_VALUE_CALL_LOCAL = "LocalCall";
	public static final String PROPERTY_VALUE_CALL_PSTN = "PSTNCall";
	public static final String PROPERTY_VALUE_CALLBACK = "Callback";
	public static final String PROPERTY_KEY_CALLIN = "CallIn";
	public static final String PROPERTY_VALUE_CALL_INBOUND = "InboundCall";
	
	//send message event 
	public static final String EVENT_SEND_MSG = "Send Message";
	/**
	 * The property key is the same text as the event name, so a message event carries "Send
	 * Message" both as its name and as its single key.
	 */
	public static final String PROPERTY_KEY_SEND_MSG = "Send Message";	
	public static final String PROPERTY_VALUE_MSG_INAPP = "INAPPMsg";	
	public static final String PROPERTY_VALUE_MSG_PSTN = "PSTNSms";	
	public static final String PROPERTY_VALUE_MSG_PSTN_GROUP = "PSTNGroupSms";	
	
	//invite 
	public static final String EVENT_INVITE = "Invite";
	/**
	 * The key repeats the event name "Invite"; the nine values that follow name the channel used,
	 * and every invite or share method sends exactly one of them.
	 */
	public static final String PROPERTY_KEY_INVITE = "Invite";
	public static final String PROPERTY_VALUE_INVITE_SMS = "SMS";	
	public static final String PROPERTY_VALUE_INVITE_WECHAT = "Wechat";	
	public static final String PROPERTY_VALUE_INVITE_WECHAT_GROUP = "WechatGroup";	
	public static final String PROPERTY_VALUE_INVITE_WEIBO = "Weibo";
	public static final String PROPERTY_VALUE_INVITE_TWITTER = "Twitter";
	public static final String PROPERTY_VALUE_INVITE_FACEBOOK = "Facebook";
	public static final String PROPERTY_VALUE_INVITE_EMAIL = "Email";
	public static final String PROPERTY_VALUE_INVITE_QQ = "QQ";
	public static final String PROPERTY_VALUE_INVITE_WHATSAPP = "Whatsapp";
	
	//card 
	public static final String EVENT_CARD = "card";
	public static final String PROPERTY_KEY_CARD = "card";
	public static final String PROPERTY_VALUE_CARD = "EnterCard";
	
	//resubmit card 
	public static final String PROPERTY_KEY_RESUBMIT_CARD = "resubmit_card";	
	/**
	 * No EVENT_ constant exists for resubmitting a card, so addEnterResubmitCard passes the key
	 * string "resubmit_card" as the event name too.
	 */
	public static final String PROPERTY_VALUE_RESUBMIT_CARD = "ResubmitCard";
	
	//search number
	public static final String PROPERTY_KEY_SEARCH_NUMBER = "SearchNumber";
	public static final String PROPERTY_VALUE_SEARCH_DEFAULT_NUMBER = "SearchDefaultNumber";
	public static final String PROPERTY_VALUE_SEARCH_ENGLAND_NUMBER = "SearchEnglandNumber";
	public static final String PROPERTY_VALUE_SEARCH_NETHERLANDS_NUMBER = "SearchNetherlandsNumber";
	public static final String PROPERTY_VALUE_SEARCH_BICS_NUMBER = "SearchBICSNumber";
	public static final String PROPERTY_VALUE_SEARCH_BELGIUM_NUMBER = "SearchBelgiumNumber";
	public static final String PROPERTY_VALUE_SEARCH_SPAIN_NUMBER = "SearchSpainNumber";
	public static final String PROPERTY_VALUE_SEARCH_SWEDEN_NUMBER = "SearchSwedenNumber";
	public static final String PROPERTY_VALUE_SEARCH_RUSSIA_NUMBER = "SearchRussianNumber";
	
	//invite events
	private static final String EVENT_INVITE_CHECK_IN = "invite_check_in";	
	private static final String EVENT_INVITE_WITH_CREDIT = "invite_with_credit";	
	private static final String EVENT_INVITE_NO_CREDIT = "invite_no_credit";
	
	//contacts event
	private static final String EVENT_CONTACTS_APP = "contacts_app";	
	private static final String EVENT_CONTACTS_PHONEBOOK = "contacts_phonebook";	
	private static final String EVENT_CONTACTS_FIND_FRIENDS = "contacts_find_friends";
	private static final String EVENT_CONTACTS_FIND_FRIENDS_ADD = "contacts_find_friends_add";
	
	//phone number
	private static final String EVENT_PHONE_NUMBER_ENTRANCE = "phone_number_entrance";
	private static final String EVENT_PHONE_NUMBER_SEARCH = "phone_number_search";
	private static final String EVENT_PHONE_NUMBER_MANAGE = "phone_number_manage";
	
	//purchase related
	public static final String EVENT_PURCHASE = "purchase";
	/**
	 * Purchase-related screens pair an event name with a property key of identical text and an
	 * Enter-prefixed value naming the screen entered.
	 */
	public static final String PROPERTY_KEY_PURCHASE = "purchase";
	public static final String PROPERTY_VALUE_PURCHASE = "EnterPurchase";
	public static final String PROPERTY_VALUE_PRIVATE_NUMBER_BUY_CARD = "EnterPrivateNumberBuyCard";
	public static final String PROPERTY_VALUE_PORT_OUT_CARD = "EnterPortOutCard";
	public static final String EVENT_PRIVATE_NUMBER_BUY_CARD = "private_number_buy_card";
	public static final String PROPERTY_KEY_PRIVATE_NUMBER_BUY_CARD = "private_number_buy_card";
	public static final String EVENT_PORT_OUT_CARD = "port_out_card";
	public static final String PROPERTY_KEY_PORT_OUT_CARD = "port_out_card";
	
	//message event 
	private static final String EVENT_MESSAGE_TIPS = "message_tips";
	private static final String EVENT_MESSAGE_MANAGE = "message_manage";
	private static final String EVENT_MESSAGE_SECRETARY = "message_secretary";
	private static final String EVENT_MESSAGE_CHAT_SINGLE = "message_chat_single";	
	private static final String EVENT_MESSAGE_CHAT_GROUP = "message_chat_group";
	
	//check in 
	public static final String EVENT_CHECKIN = "checkin";
	public static final String PROPERTY_KEY_CHECKIN = "checkin";	
	public static final String PROPERTY_VALUE_CHECKIN = "EnterCheckin";	
	
	//credit
	public static final String ENTER_GETCREDITS = "GetCredit";
	public static final String PROPERTY_KEY_GETCREDIT = "GetCredit";
	public static final String PROPERTY_VALUE_GETCREDIT = "EnterCredit";
	
	//free call policy
	public static final String EVENT_FREE_CALL_POLICY = "free_call_policy";
	public static final String EVENT_FREE_PHONE_FOR_US = "free_call_policy";
	public static final String PROPERTY_VALUE_FREE_CALL_POLICY = "free_call_policy_appsee";
	public static final String PROPERTY_VALUE_FREE_PHONE_FOR_US = "free_call_policy_appsee";
	
	//lottery
	public static final String ENTER_LOTTERY = "Lottery";
	public static final String PROPERTY_KEY_LOTTERY = "Lottery";
	public static final String PROPERTY_VALUE_LOTTERY = "EnterLottery";
	
	//feedback
	public static final String EVENT_FEEDBACK = "Feedback";
	public static final String PROPERTY_KEY_FEEDBACK = "Feedback";
	public static final String PROPERTY_VALUE_FEEDBACK = "EnterFeedback";
	
	//wallet
	private static final String WALLET_HOME_PAGE = "WalletHomePage";
	private static final String WALLET_INVITE_TASK = "WalletInviteTask";
	private static final String WALLET_GREEN_TASK = "WalletGreenhandTask";
	private static final String WALLET_INVITE_DETAIL = "WalletInviteFriendsDetail";
	private static final String WALLET_INVITE_ACTION = "WalletInviteAction";
	private static final String WALLET_CODE_VERIFY = "EnterPointInviteCodeVerifyPage";
	private static final String WALLET_RIGHT_LIST = "WalletRightList";


	// assistance number
	private static final String ASSISTANCE_NUMBER = "assistance_number";

	// assistance credits
	private static final String ASSISTANCE_CREDITS = "assistance_credits";

	private static final String NEW_PROFILE_EDIT = "edit_profile_info";

	//uae vpn tip
	public static final String EVENT_UAE_VPN_TIP = "uae_vpn_tip";
	public static final String PROPERTY_VALUE_UAE_VPN_TIP = "uae_vpn_tip_appsee";
	
	//video
	public static final String EVENT_VIDEO_AFTER_INTERSTITIAL = "video_after_interstitial";
	public static final String PROPERTY_VALUE_VIDEO_AFTER_INTERSTITIAL_TIP = "video_after_interstitial_appsee";

	public static final String EVENT_VIDEO_AFTER_VIDEO = "video_after_video";
	public static final String PROPERTY_VALUE_VIDEO_AFTER_VIDEO_TIP = "video_after_video_appsee";
	
	private static final String EVENT_REGISTER_ACTIVATE = "register_activate";
	//get instal event 
	public static final String GET_INSTAL_EVENT = "get_instal_event";	
	public static final String GET_INSTAL_APPSEE = "get_instal_appsee";	
	
	//webview open offer
	public static final String EVENT_WEBVIEW_OPEN_OFFER = "webview_open_offer";
	public static final String PROPERTY_KEY_WEBVIEW_OPEN_OFFER = "webview_open_offer";
	public static final String PROPERTY_VALUE_WEBVIEW_OPEN_OFFER = "EnterWebviewOpenOffer";

	/**
	 * Used like the install pair: BOSS_PUSH_DIALOG_SHOW is the event name and key, and
	 * BOSS_PUSH_DIALOG_SHOW_EVENT is the value.
	 */
	public static final String BOSS_PUSH_DIALOG_SHOW = "boss_push_dialog_show";
	public static final String BOSS_PUSH_DIALOG_SHOW_EVENT = "boss_push_dialog_show_event";

	/**
	 * In-memory copy of the persisted upgrader classification: 0 means not yet resolved, 1 a new
	 * user, 2 an upgrader; isUpgrader fills it lazily.
	 */
	private static int upgraderFlag;

	/**
	 * Once true, shouldAppseeRecording returns false at its second check without touching
	 * preferences; set by setHasStartCalled or by the upgrader branch.
	 */
	private static boolean hasStartCalled = false;

	private static boolean isAppseeStarted = false;
	
	/**
	 * Returns the threshold that shouldAppseeRecording compares a 0–99 random draw against. A
	 * version-specific rate wins when the configured apply version is non-empty and equals the
	 * running version name; otherwise a positive call-rate override replaces the general percent.
	 * Example: apply version empty, general percent 20, override 0 gives 20; same with override 50
	 * gives 50.
	 */
	private static int getAppSeePercent() {

		String version = AppConfig.getInstance().getAppCommonConfig().appSeeApplyVersion;
		// The emptiness check runs first, and StringUtils.isEmpty treats null as empty, so a
		// missing apply version falls to the else branch instead of reaching equals.
		if (!StringUtils.isEmpty(version) && version.equals(DtUtil.getAppVersionName())) {
			TZLog.d(TAG, "apply version and percent");
			return AppConfig.getInstance().getAppCommonConfig().appSeeApplyVersionRate;
		} else {
			int appseePercent = AppConfig.getInstance().getAppseePercent();
			// An override of zero or below counts as unset, leaving the general percent in force.
			if (AppConfig.getInstance().getCallRateOverride() > 0) {
				return AppConfig.getInstance().getCallRateOverride();
			} else {
				return appseePercent;
			}
		}

	}

	/**
	 * Setting true makes every later shouldAppseeRecording call return false at its second check;
	 * setting false lets the remaining checks run again on the next call.
	 */
	public static void setHasStartCalled(boolean hasStartCalled) {
		AppSeeUtil.hasStartCalled = hasStartCalled;
	}

	/**
	 * Reports whether the user is an upgrader (flag 2). Resolution happens at most once per
	 * install: memory first, then preferences, then derivation from the stored app version.
	 */
	private static boolean isUpgrader() {
		if (upgraderFlag == 0) {
			// Preferences are read only while the in-memory flag is 0, so once resolved, later
			// calls in the process skip storage entirely.
			upgraderFlag = SharedPreferencesUtil.getUpgraderUserFlag();
			if (upgraderFlag == 0) {  //init value
				String oldVersion = AccountManager2.getInstance().getAppVersion();
				// A stored, non-empty app version classifies the user as an upgrader (2); null or
				// empty classifies a new user (1).
				if (oldVersion != null && !oldVersion.isEmpty()) {
					upgraderFlag = 2;
				} else {
					upgraderFlag = 1;
				}
				// Persisting the derived flag means the classification is made once and survives
				// restarts; a stored non-zero value is never recomputed here.
				SharedPreferencesUtil.saveUserUpgraderFlag(upgraderFlag);
			}
		}

		TZLog.i(TAG, "user upgrader flag = " + upgraderFlag);

		return  upgraderFlag == 2;
	}

	/**
	 * Decides whether this user should be recorded, checking in order: the build switch,
	 * hasStartCalled, upgrader first use, the persisted sampling decision, then the day window.
	 * Each earlier check can return false before later ones run, so reordering changes which
	 * preferences get written. Some branches write state, so calling this has side effects and
	 * repeat calls can answer differently.
	 */
	private static boolean shouldAppseeRecording() {

		if (!UrlConstants.enableAppsee) {
			return false;
		}

		// Checked before isUpgrader so that a call after recording has been started, or after the
		// upgrader branch refused, skips all preference reads and writes.
		if (hasStartCalled) {
			return false;
		}

		if (isUpgrader()) {

			// Upgraders are considered only on their first use after upgrading; new users skip
			// this block and go straight to sampling.
			boolean firstUpgrade = SharedPreferencesUtil.isUpgraderFirstUse();
			TZLog.i(TAG, "is upgrader first user: " + firstUpgrade);
			if (!firstUpgrade) {
				// Caching the refusal in memory lets later calls in this process return at the
				// hasStartCalled check.
				hasStartCalled = true;
				return false;
			} else {
				// The first-use flag is cleared before sampling, so an upgrader who loses the draw
				// below does not get another chance on a later launch.
				SharedPreferencesUtil.saveUpgraderFirstUse(false);
			}
		}

		// The persisted decision is -1 when undecided, 0 when the user was excluded, and any other
		// value (1 after a successful draw) lets the day window decide.
		int isUserEnable = SharedPreferencesUtil.isUserAppseeEnable();
		TZLog.i(TAG, "shouldAppseeRecording isUserEnable = " + isUserEnable);
		if (isUserEnable == -1) {

			int appseePercent = getAppSeePercent();

			// Math.random() lies in [0, 1), so the product truncates to 0–99 and the modulo leaves
			// it unchanged. The user is kept when random <= percent, so percent 30 keeps draws 0
			// to 30, which is 31 of 100 values; percent 0 still keeps draw 0, and percent 99 or
			// above keeps every draw.
			int random = (int) (Math.random() * 100);
			random = random % 100;
			TZLog.i(TAG, "shouldAppseeRecording radom = " + random + ", appseePercent = " + appseePercent);
			// The outcome is saved as 0 or 1, so sampling happens once per user and later calls
			// take the saved branch instead of drawing again.
			if (random > appseePercent) {
				SharedPreferencesUtil.saveUserAppseeEnable(0);
				return false;
			} else{
				SharedPreferencesUtil.saveUserAppseeEnable(1);
			}
		} else if (isUserEnable == 0) {
			TZLog.i(TAG, "shouldAppseeRecording isUserEnable = " + isUserEnable);
			return false;
		}
		
		TZLog.i(TAG, "shouldAppseeRecording isUserEnable = " + isUserEnable);
		// Reached only for sampled users; the result now depends only on how long ago recording
		// first became eligible.
		return checkTodayIsEnable();
		
	}

	/**
	 * Limits recording to two calendar-independent 24-hour spans using two stored timestamps. The
	 * first call saves the first-day time; the first call at least INTERVAL_DAY (86,400,000 ms)
	 * later saves the second-day time; calls stay enabled until INTERVAL_DAY after that second
	 * time. Example: first call at t0, a call at t0+25h stores second = t0+25h, calls up to t0+49h
	 * return true and later ones false.
	 */
	private static boolean checkTodayIsEnable() {

		long now = System.currentTimeMillis();

		long secondDayTime = SharedPreferencesUtil.getAppseeSecondDayTime();
		long firstDayTime = SharedPreferencesUtil.getAppseeFirstDayTime();

		boolean enable = true;
		// A zero second-day time means the second span has not started; a zero first-day time
		// means this is the first eligible call, and it still returns true.
		if (secondDayTime == 0) {
			if (firstDayTime == 0) {
				SharedPreferencesUtil.saveAppseeFirstDayTime(now);
			} else {
				// If no call comes for several days, the second span starts at whatever call next
				// arrives, not exactly one day after the first.
				if (now - firstDayTime >= AlarmManager.INTERVAL_DAY) {
					SharedPreferencesUtil.saveAppseeSecondDayTime(now);
				}
			}
		} else {
			// Once the second span is over, the result stays false for good, since nothing here
			// resets either timestamp; a clock set backwards gives a negative difference and keeps
			// it enabled.
			if (now - secondDayTime >= AlarmManager.INTERVAL_DAY) {
				enable = false;
			}
		}
		TZLog.i(TAG, "now = " + now + ", firstDay = " + firstDayTime + ", secondDay = " + secondDayTime + ", isEnable = " + enable);

		return enable;


	}
	
	public static void startRecording() {

	}

	public static boolean isAppseeStarted() {
		return isAppseeStarted;
	}


	public static void resumeRecording() {

	}

	public static void pauseRecording() {

	}

	public static void deleteCurrentUserData () {

	}

	private static void addEvent(final String event) {

	}

	/**
	 * add event with properties
	 */
	private static void addEvent(final String event,
			final Map<String, Object> properties) {

	}
	
	/**
	 * add the start call event
	 * key:CallOut
	 * value:FreeCall
	 */
	public static void addStartFreeCallEvent() {
			
		// Each call builds its own single-entry map before handing it to addEvent, so events from
		// different methods never share a property map.
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLOUT, PROPERTY_VALUE_CALL_FREE);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the start local call event
	 * key:CallOut
	 * value:LocalCall
	 */
	public static void addStartLocalCallEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLOUT, PROPERTY_VALUE_CALL_LOCAL);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the start callback event
	 * key:CallOut
	 * value:Callback
	 */
	public static void addStartCallbackEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLOUT, PROPERTY_VALUE_CALLBACK);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the start cheap call event
	 * key:CallOut
	 * value:PSTNCall
	 */
	public static void addStartCheapCallEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLOUT, PROPERTY_VALUE_CALL_PSTN);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the Incoming call event
	 * key:CallIn
	 * value:InboundCall
	 */
	public static void addInboundCallEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLIN, PROPERTY_VALUE_CALL_INBOUND);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the incoming free call event
	 * key:CallIn
	 * value:FreeCall
	 */
	public static void addIncomingFreeCallEvent() {
		// Incoming free calls reuse the FreeCall value under the CallIn key, so they differ from
		// addStartFreeCallEvent only by key and from addInboundCallEvent only by value.
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CALLIN, PROPERTY_VALUE_CALL_FREE);
		addEvent(EVENT_CALL,properties);
	}
	
	/**
	 * add the send in-app message event
	 * key:Send Message
	 * value:INAPPMsg
	 */
	public static void addSendInAppMessageEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_SEND_MSG, PROPERTY_VALUE_MSG_INAPP);
		addEvent(EVENT_SEND_MSG,properties);
	}
	
	/**
	 * add the send PSTN group sms event
	 * key:Send Message
	 * value:PSTNGroupSms
	 */
	public static void addSendPSTNGroupSMSEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_SEND_MSG, PROPERTY_VALUE_MSG_PSTN_GROUP);
		addEvent(EVENT_SEND_MSG,properties);
	}
	
	/**
	 * add the send PSTN sms event
	 * key:Send Message
	 * value:PSTNSms
	 */
	public static void addSendPSTNSMSEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_SEND_MSG, PROPERTY_VALUE_MSG_PSTN);
		addEvent(EVENT_SEND_MSG,properties);
	}
	
	/**
	 * add the SMS share event
	 * key:Invite
	 * value:SMS
	 */
	public static void addInviteSMSEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_SMS);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the wechat friend share event
	 * key:Invite
	 * value:Wechat
	 */
	public static void addInviteWechatEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_WECHAT);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the wechat group share event
	 * key:Invite
	 * value:WechatGroup
	 */
	public static void addShareWechatGroupEvent() {
			
		// Although named share, this and the QQ, Weibo and Twitter methods send the same "Invite"
		// event and key as the invite methods, differing only by channel value.
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_WECHAT_GROUP);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the QQ share event
	 * key:Invite
	 * value:QQ
	 */
	public static void addShareQQEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_QQ);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the weibo share event
	 * key:Invite
	 * value:Weibo
	 */
	public static void addShareWeiboEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_WEIBO);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the twitter share event
	 * key:Invite
	 * value:Twitter
	 */
	public static void addShareTwitterEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_TWITTER);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the facebook share event
	 * key:Invite
	 * value:Facebook
	 */
	public static void addInviteFacebookEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_FACEBOOK);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the email share event
	 * key:Invite
	 * value:Email
	 */
	public static void addInviteEmailEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_EMAIL);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the whatsapp share event
	 * key:Invite
	 * value:Whatsapp
	 */
	public static void addInviteWhatsappEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_INVITE, PROPERTY_VALUE_INVITE_WHATSAPP);
		addEvent(EVENT_INVITE,properties);
	}
	
	/**
	 * add the enter card event
	 * key:card
	 * value:EnterCard
	 */
	public static void addEnterCard() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CARD, PROPERTY_VALUE_CARD);
		addEvent(EVENT_CARD,properties);
	}
	
	/**
	 * add the resubmit card event
	 * key:resubmit_card
	 * value:ResubmitCard
	 */
	public static void addEnterResubmitCard() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_RESUBMIT_CARD, PROPERTY_VALUE_RESUBMIT_CARD);
		// The event name is the key string "resubmit_card", as no separate event constant exists
		// for it.
		addEvent(PROPERTY_KEY_RESUBMIT_CARD,properties);
	}
	
	/**
	 * add the enter buy card page event to appsee
	 */
	public static void addEnterPrivateNumberBuyCard() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_PRIVATE_NUMBER_BUY_CARD, PROPERTY_VALUE_PRIVATE_NUMBER_BUY_CARD);
		// Event name and property key are both "private_number_buy_card"; the port-out method
		// below follows the same pattern with its own strings.
		addEvent(EVENT_PRIVATE_NUMBER_BUY_CARD,properties);
	}
	
	/**
	 * add the enter port out card page event to appsee
	 */
	public static void addEnterPortoutCard() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_PORT_OUT_CARD, PROPERTY_VALUE_PORT_OUT_CARD);
		addEvent(EVENT_PORT_OUT_CARD,properties);
	}
	
	/**
	 * add the register activate event
	 */
	public static void addRegisterActivateEvent() {		
		// Sent as a bare event with no properties, through the one-argument addEvent.
		addEvent(EVENT_REGISTER_ACTIVATE);		
	}
	
	/**
	 * add the invite check in event
	 */
	public static void addInviteCheckInEvent() {		
		addEvent(EVENT_INVITE_CHECK_IN);		
	}
	
	/**
	 * add the invite with credit event
	 */
	public static void addInviteWithCreditEvent() {		
		addEvent(EVENT_INVITE_WITH_CREDIT);		
	}
	
	/**
	 * add the invite no credit event
	 */
	public static void addInviteNoCreditEvent() {		
		addEvent(EVENT_INVITE_NO_CREDIT);		
	}
	
	/**
	 * add the contacts app event
	 */
	public static void addContactsAppEvent() {		
		addEvent(EVENT_CONTACTS_APP);		
	}
	
	/**
	 * add the contacts phonebook event
	 */
	public static void addContactsPhoneBookEvent() {		
		addEvent(EVENT_CONTACTS_PHONEBOOK);		
	}
	
	/**
	 * add the contacts find friends event
	 */
	public static void addContactsFindFriendsEvent() {		
		addEvent(EVENT_CONTACTS_FIND_FRIENDS);		
	}
	
	/**
	 * add the contacts find friends add event
	 */
	public static void addContactsFindFriendsAddEvent() {		
		addEvent(EVENT_CONTACTS_FIND_FRIENDS_ADD);		
	}
	
	/**
	 * add the phone_number_entrance event
	 */
	public static void addPhoneNumberEntranceEvent() {		
		addEvent(EVENT_PHONE_NUMBER_ENTRANCE);		
	}
	
	/**
	 * add the phone_number_search event
	 */
	public static void addPhoneNumberSearchEvent() {		
		addEvent(EVENT_PHONE_NUMBER_SEARCH);		
	}
	
	/**
	 * add the phone_number_manage event
	 */
	public static void addPhoneNumberManageEvent() {		
		addEvent(EVENT_PHONE_NUMBER_MANAGE);		
	}
	
	/**
	 * add the message tips event
	 */
	public static void addMessageTipsEvent() {		
		addEvent(EVENT_MESSAGE_TIPS);		
	}
	
	/**
	 * add the message manage event
	 */
	public static void addMessageManageEvent() {		
		addEvent(EVENT_MESSAGE_MANAGE);		
	}
	
	/**
	 * add the message secretary event
	 */
	public static void addMessageSecretaryEvent() {		
		addEvent(EVENT_MESSAGE_SECRETARY);		
	}
	
	/**
	 * add the message single chat event
	 */
	public static void addMessageChatSingleEvent() {		
		addEvent(EVENT_MESSAGE_CHAT_SINGLE);		
	}
	
	/**
	 * add the message group chat event
	 */
	public static void addMessageChatGroupEvent() {		
		addEvent(EVENT_MESSAGE_CHAT_GROUP);		
	}
	
	/**
	 * Records entering the purchase screen as event "purchase" with the single pair
	 * purchase=EnterPurchase.
	 */
	public static void addEnterPurchase() {
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_PURCHASE, PROPERTY_VALUE_PURCHASE);
		addEvent(EVENT_PURCHASE,properties);
	}

	/**
	 * add the enter checkin event
	 * key:checkin
	 * value:EnterCheckin
	 */
	public static void addEnterCheckin() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_CHECKIN, PROPERTY_VALUE_CHECKIN);
		addEvent(EVENT_CHECKIN,properties);
	}
	
	/**
	 * add the enter get credits event
	 * key:GetCredit
	 * value:EnterCredit
	 */
	public static void addEnterGetCredits() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_GETCREDIT, PROPERTY_VALUE_GETCREDIT);
		addEvent(ENTER_GETCREDITS,properties);
	}
	
	/**
	 * add the free call policy event
	 * key:free_call_policy
	 * value:free_call_policy_appsee
	 */
	public static void addFreeCallPolicy() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		// The event name doubles as the property key, paired with the value
		// free_call_policy_appsee.
		properties.put(EVENT_FREE_CALL_POLICY, PROPERTY_VALUE_FREE_CALL_POLICY);
		addEvent(EVENT_FREE_CALL_POLICY,properties);
	}
	
	/**
	 * add the enter lottery event
	 * key:Lottery
	 * value:EnterLottery
	 */
	public static void addEnterLottery() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_LOTTERY, PROPERTY_VALUE_LOTTERY);
		addEvent(ENTER_LOTTERY,properties);
	}
	
	/**
	 * add the enter feedback event
	 * key:Feedback
	 * value:EnterFeedback
	 */
	public static void addEnterFeedback() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_FEEDBACK, PROPERTY_VALUE_FEEDBACK);
		addEvent(EVENT_FEEDBACK,properties);
	}
	
	/**
	 * add the enter wallet home page event
	 */
	public static void addWalletHomePageEvent() {		
		// Wallet page events carry no properties; only the event name distinguishes one wallet
		// screen from another.
		addEvent(WALLET_HOME_PAGE);		
	}
	
	/**
	 * add the enter wallet right list event
	 */
	public static void addWalletRightListEvent() {		
		addEvent(WALLET_RIGHT_LIST);		
	}
	
	/**
	 * add the enter wallet invite friends task event
	 */
	public static void addWalletInviteTaskEvent() {		
		addEvent(WALLET_INVITE_TASK);		
	}
	
	/**
	 * add the enter wallet greenhand task event
	 */
	public static void addWalletGreenhandTaskEvent() {		
		addEvent(WALLET_GREEN_TASK);		
	}
	
	/**
	 * add the enter wallet invite friends detail event
	 */
	public static void addWalletInviteFriendsDetailEvent() {		
		addEvent(WALLET_INVITE_DETAIL);		
	}
	
	/**
	 * add the enter wallet invite action event
	 */
	public static void addWalletInviteActionEvent() {		
		addEvent(WALLET_INVITE_ACTION);		
	}
	
	/**
	 * add the enter wallet invite code verify page event
	 */
	public static void addEnterPointInviteCodeVerifyPageEvent() {		
		addEvent(WALLET_CODE_VERIFY);		
	}

	/**
	 * Records the assistance-number web page as a bare event; the credits variant below differs
	 * only in its event name.
	 */
	public static void addEnterAssistanceNumberWebviewPageEvent() {
		addEvent(ASSISTANCE_NUMBER);
	}

	public static void addEnterAssistanceCreditsWebviewPageEvent() {
		addEvent(ASSISTANCE_CREDITS);
	}
	
	/**
	 * add uae vpn tip event
	 * key:uae_vpn_tip
	 * value:uae_vpn_tip_appsee 
	 */
	public static void addUAEVpnTip() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		// The event name is reused as the key, so the event and its single property share the text
		// uae_vpn_tip.
		properties.put(EVENT_UAE_VPN_TIP, PROPERTY_VALUE_UAE_VPN_TIP);
		addEvent(EVENT_UAE_VPN_TIP,properties);
	}
	
	/**
	 * add video after interstitial event
	 * key:video_after_interstitial
	 * value:video_after_interstitial_appsee 
	 */
	public static void addVideoAfterInterstitial() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(EVENT_VIDEO_AFTER_INTERSTITIAL, PROPERTY_VALUE_VIDEO_AFTER_INTERSTITIAL_TIP);
		addEvent(EVENT_VIDEO_AFTER_INTERSTITIAL,properties);
	}
	
	/**
	 * add video after video event
	 * key:video_after_video
	 * value:video_after_video_appsee 
	 */
	public static void addVideoAfterVideo() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(EVENT_VIDEO_AFTER_VIDEO, PROPERTY_VALUE_VIDEO_AFTER_VIDEO_TIP);
		addEvent(EVENT_VIDEO_AFTER_VIDEO,properties);
	}
	
	/**
	 * add the enter webview open offer event
	 * key:webview_open_offer
	 * value:EnterWebviewOpenOffer
	 */
	public static void addEnterWebViewOpenOffer() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(PROPERTY_KEY_WEBVIEW_OPEN_OFFER, PROPERTY_VALUE_WEBVIEW_OPEN_OFFER);
		addEvent(EVENT_WEBVIEW_OPEN_OFFER,properties);
	}
	
	public static void addGetFreePhone() {
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(EVENT_FREE_PHONE_FOR_US, PROPERTY_VALUE_FREE_PHONE_FOR_US);
		addEvent(EVENT_FREE_PHONE_FOR_US,properties);
	}
	
	/**
	 * add get instal appsee event 
	 * key:get_instal_appsee
	 * value:get_instal_event
	 */
	public static void addGetInstalEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(GET_INSTAL_APPSEE, GET_INSTAL_EVENT);
		// Sends event get_instal_appsee carrying the pair get_instal_appsee=get_instal_event.
		addEvent(GET_INSTAL_APPSEE,properties);
	}
	
	/**
	 * add boss push dialog show event
	 * key:boss_push_dialog_show
	 * value:boss_push_dialog_show_event
	 */
	public static void addBossPushDialogShowEvent() {
			
		Map <String,Object> properties = new HashMap<String,Object>();
		properties.put(BOSS_PUSH_DIALOG_SHOW, BOSS_PUSH_DIALOG_SHOW_EVENT);
		// Sends event boss_push_dialog_show carrying the pair
		// boss_push_dialog_show=boss_push_dialog_show_event.
		addEvent(BOSS_PUSH_DIALOG_SHOW,properties);
	}

	/**
	 * add the profile edit event
	 */
	public static void addProfileEditEvent() {
		// Sends edit_profile_info as a bare event through the one-argument overload.
		addEvent(NEW_PROFILE_EDIT);
	}
}
