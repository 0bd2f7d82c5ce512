package me.core.app.im.secretary;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.conversation.ConversationMgr;
import me.core.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The secretary: the system conversation (id SECRETARY_ID, conversation type 4) that collects
 * notices about the account, credits, numbers, offers and lotteries. Web (server) messages are kept
 * in it as JSON of title, content and meta.
 */
public class UtilSecretary {
	public static final String SECRETARY_ID = "10000";
	private static final String TAG = "UtilSecretary";
	private static final int TYPE_TEXT = 10000;
	private static final int TYPE_WELCOME = 10001;
	private static final int TYPE_NEW_USER_REWARD = 10002;
	private static final int TYPE_GIFT = 14;
	private static final int TYPE_DEDUCTED_CALL_RECORDING = 10023;
	private static final int TYPE_DEDUCTED_VOICEMAIL = 10024;
	private static final int TYPE_NEW_OFFERS = 595;
	private static final int TYPE_LOTTERY_WIN_PHYSICAL = 1048613;
	private static final int TYPE_REMIND_PROMOTION = 1048614;
	private static final int WEB_MESSAGE_TYPE_BASE = 0x100000;

	private static final Set<Integer> SECRETARY_TYPES = new HashSet<>();

	static {
		int[][] ranges = {{14, 14}, {181, 181}, {190, 190}, {199, 199}, {207, 210}, {315, 315}, {528, 542}, {595, 597}, {1813, 1814},
				{2001, 2001}, {2101, 2113}, {2116, 2118}, {2120, 2120}, {2126, 2126}, {2150, 2155}, {2211, 2215},
				{2301, 2304}, {2601, 2607}, {2701, 2705}, {3220, 3251}, {3801, 3806}, {3901, 3901}, {4001, 4001},
				{4100, 4100}, {4200, 4200}, {4300, 4301}, {4401, 4402}, {9999, 9999}, {10000, 10029}, {10100, 10100},
				{1048578, 1048600}, {1048603, 1048605}, {1048608, 1048648}, {1049613, 1049614}};
		for (int[] range : ranges) {
			for (int type = range[0]; type <= range[1]; type++) {
				SECRETARY_TYPES.add(type);
			}
		}
	}

	public static boolean isSecretaryMsg(int msgType) {
		return SECRETARY_TYPES.contains(msgType);
	}

	public static boolean isSecretaryMsg(DTMessage message) {
		return message != null && (isSecretaryMsg(message.getMsgType()) || SECRETARY_ID.equals(message.getConversationUserId()));
	}

	/** Push types whose message is waiting in the server's web offline messages. */
	public static boolean isSecretaryLocalMsg(int notificationType) {
		return notificationType >= WEB_MESSAGE_TYPE_BASE;
	}

	public static DTMessage createSecretaryMessage(int msgType, String content) {
		DTMessage message = new DTMessage();
		message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		message.setMsgType(msgType);
		message.setContent(content);
		message.setSenderId(SECRETARY_ID);
		message.setConversationId(SECRETARY_ID);
		message.setConversationUserId(SECRETARY_ID);
		message.setConversationType(4);
		message.setMsgTimestamp(System.currentTimeMillis());
		message.setMsgState(11);
		message.setIsRead(0);
		return message;
	}

	private static DTMessage post(int msgType, String content) {
		DTMessage message = createSecretaryMessage(msgType, content);
		ConversationMgr.getInstance().handleMessage(message);
		return message;
	}

	private static void postAndNotify(String text) {
		ToolsForNotification.generateNotification(DTApplication.getInstance(), text, post(TYPE_TEXT, text));
	}

	private static String str(int resId, Object... args) {
		return DTApplication.getInstance().getString(resId, args);
	}

	private static String encodeWebMessage(String title, String content, String meta) {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("content", content);
			json.put("meta", meta);
		} catch (Exception e) {
			TZLog.e(TAG, "encodeWebMessage " + e);
		}
		return json.toString();
	}

	/** Null when the content is not a web message. */
	public static WebMessageInfo decodeWebOfflineMsg(String content) {
		if (content == null || !content.startsWith("{")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			if (!json.has("title") && !json.has("content")) {
				return null;
			}
			WebMessageInfo info = new WebMessageInfo();
			info.msgTitle = json.optString("title");
			info.msgContent = json.optString("content");
			info.msgMeta = json.optString("meta");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** Puts the fetched web messages into the secretary, then deletes them on the server. */
	public static void handleGetWebofflineMessage(DTGetWebOfflineMessageResponse response) {
		if (response.webMessageList == null || response.webMessageList.isEmpty()) {
			return;
		}
		for (DtWebMessage web : response.webMessageList) {
			DTMessage message = createSecretaryMessage(web.msgType, encodeWebMessage(web.msgTitle, web.msgContent, web.msgMeta));
			message.setMsgId(String.valueOf(web.msgId));
			ConversationMgr.getInstance().handleMessage(message);
		}
		TpClient.getInstance().delWebOfflineMessageByTime(new DTDelWebOfflineMessageByTimeCmd());
	}

	/** The offer a new-offer web message announces, or null. */
	public static OfferData getNewOfferInfoByWebMessage(String content) {
		WebMessageInfo info = decodeWebOfflineMsg(content);
		if (info == null || info.msgMeta == null || !info.msgMeta.contains("offerName")) {
			return null;
		}
		return new OfferData(info.msgMeta);
	}

	public static CompleteOfferData getCompleteOfferData(String metaData) {
		try {
			return new Gson().fromJson(metaData, CompleteOfferData.class);
		} catch (Exception e) {
			TZLog.e(TAG, "getCompleteOfferData " + e);
			return null;
		}
	}

	/** What a secretary message shows in the chat, the conversation list and notifications. */
	public static Object getConversationContent(DTMessage message) {
		String content = message.getContent() == null ? "" : message.getContent();
		switch (message.getMsgType()) {
			case TYPE_DEDUCTED_CALL_RECORDING:
			case TYPE_DEDUCTED_VOICEMAIL:
				return getSecretaryDeductedCreditsFormatStr(message.getMsgType(), content);
			case TYPE_GIFT:
				return str(R.string.more_gift_chat_message_receiver, ToolsForMessage.GetNameForUserId(Long.valueOf(message.getSenderId())), content);
			case TYPE_LOTTERY_WIN_PHYSICAL:
				return str(R.string.lottery_push_you_lucky_winner, content);
			case TYPE_REMIND_PROMOTION:
				try {
					return TelbeZoPromotion.fromJSONObject(new JSONObject(content)).getTitle();
				} catch (Exception e) {
					return "";
				}
			default:
				WebMessageInfo info = decodeWebOfflineMsg(content);
				if (info != null) {
					return info.msgTitle.isEmpty() ? info.msgContent : info.msgTitle;
				}
				return content;
		}
	}

	public static String getTextFromSpanText(DTMessage message) {
		return getConversationContent(message).toString();
	}

	public static String getSecretaryDeductedCreditsFormatStr(int msgType, String credits) {
		if (msgType == TYPE_DEDUCTED_CALL_RECORDING) {
			return str(R.string.secretary_deducted_call_recording, credits);
		}
		if (msgType == TYPE_DEDUCTED_VOICEMAIL) {
			return str(R.string.secretary_deducted_voicemail, credits);
		}
		return null;
	}

	/** The note about credits a request will cost; it is posted once the server confirms. */
	public static void createSecretaryForDeductedCredits(String key, String credits, int msgType) {
		SecretaryDataMgr.getInstance().putDeductedCredits(key, createSecretaryMessage(msgType, credits));
	}

	public static void sendSecretaryForDeductedCredits(String key) {
		DTMessage message = SecretaryDataMgr.getInstance().removeDeductedCredits(key);
		if (message != null) {
			message.setMsgTimestamp(System.currentTimeMillis());
			ConversationMgr.getInstance().handleMessage(message);
			ToolsForNotification.generateLocalPushForDeductedCredits(message);
		}
	}

	/** The text with the part between inapplink tags (or all of it) clickable. */
	public static SpannableString getSpannableString(ClickableSpan span, String text) {
		int start = text.indexOf("<inapplink>");
		int end = text.indexOf("</inapplink>");
		if (start < 0 || end < start) {
			SpannableString all = new SpannableString(text);
			all.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return all;
		}
		SpannableString spannable = new SpannableString(text.substring(0, start) + text.substring(start + 11, end) + text.substring(end + 12));
		spannable.setSpan(span, start, end - 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** The text followed by a clickable link text, unless the text holds it already. */
	public static SpannableString getNormalSpannableString(ClickableSpan span, String text, String linkText) {
		int start = text.indexOf(linkText);
		String full = start >= 0 ? text : text + " " + linkText;
		if (start < 0) {
			start = text.length() + 1;
		}
		SpannableString spannable = new SpannableString(full);
		spannable.setSpan(span, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	public static void secretaryWelcomeActivation() {
		post(TYPE_WELCOME, str(R.string.secretary_welcome));
	}

	public static void secretaryNewUserRewardCredit() {
		post(TYPE_NEW_USER_REWARD, str(R.string.secretary_new_user_reward));
	}

	public static void secretaryRewardInviteCode() {
		post(TYPE_TEXT, str(R.string.invite_reward_delivered));
	}

	public static void postNewOffersAvailableSecretaryMessage(int credits, String offerName) {
		String text = str(R.string.secretary_new_offers, credits, offerName);
		String meta = "{}";
		try {
			meta = new JSONObject().put("offerName", offerName).put("credits", String.valueOf(credits)).toString();
		} catch (Exception e) {
			TZLog.e(TAG, "postNewOffersAvailableSecretaryMessage " + e);
		}
		DTMessage message = post(TYPE_NEW_OFFERS, encodeWebMessage(text, text, meta));
		ToolsForNotification.generateNotification(DTApplication.getInstance(), text, message);
	}

	public static void postReceiveSmsWhenBalanceNotEnoughSecretaryMessage() {
		postAndNotify(str(R.string.low_balance_textcannotread));
	}

	public static void postUserLevelUpgradeSecretaryMessage(int level) {
		post(TYPE_TEXT, str(R.string.checkin_level_upgrade_pushmessage));
	}

	public static void secretaryApplyPortingGVNumber(String phoneNumber) {
		post(TYPE_TEXT, str(R.string.porting_gv_secretary_msg_porting));
	}

	public static void secretaryCallRecordingWillExpire() {
		postAndNotify(str(R.string.local_push_recording_will_expire));
	}

	public static void secretaryGooglePlayPending() {
		post(TYPE_TEXT, str(R.string.google_play_error_pending_tip_conent));
	}

	public static void secretaryLotteryWinPhysical(long lotteryId) {
		post(TYPE_LOTTERY_WIN_PHYSICAL, String.valueOf(lotteryId));
	}

	public static void secretaryRemindPromotion(TelbeZoPromotion promotion) {
		DTMessage message = post(TYPE_REMIND_PROMOTION, promotion.toJSONObject().toString());
		ToolsForNotification.generateNotification(DTApplication.getInstance(), promotion.getTitle(), message);
	}

	public static void secretaryPortoutFallbackCredits(PrivatePhoneItemOfMine item) {
		post(TYPE_TEXT, str(R.string.secretary_portout_paid, DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber())));
	}

	public static void secretaryProvisionFinish(String phoneNumber) {
		post(TYPE_TEXT, str(R.string.secretary_provision_finish, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber)));
	}

	public static void secretaryPrivateNumberBuySucessAfter24HourForUnbindUser(String phoneNumber) {
		postAndNotify(str(R.string.secretary_private_number_not_bound, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber)));
	}

	private static String daysLeft(String phoneNumber) {
		PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(phoneNumber);
		long left = item == null ? 0 : (long) item.expireTime - System.currentTimeMillis();
		return TimeUtil.getDayInfo((int) Math.max(0, left / 86400000L));
	}

	public static void secretaryPrivatenumberWillExpire(String phoneNumber) {
		postAndNotify(str(R.string.private_num_will_expire, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), daysLeft(phoneNumber)));
	}

	/** For a free (or trial) number that will expire. */
	public static void secretaryPrivateNumWillExpire(String phoneNumber) {
		postAndNotify(str(R.string.private_num_free_one_month_will_expire, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber), daysLeft(phoneNumber)));
	}

	public static void secretaryPrivatenumberExpire(String phoneNumber) {
		postAndNotify(str(R.string.private_num_expire, DtUtil.getFormatedPrivatePhoneNumber(phoneNumber)));
	}

	public static void sendSecretaryForExpiredCredits(DTCreditBonus bonus) {
		postAndNotify(str(R.string.notification_credit_expired, String.valueOf(bonus.remainCredits)));
	}
}
