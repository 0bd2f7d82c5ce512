/*
 * Keeps running totals of earned and consumed credits, saved in shared preferences, and posts tip
 * messages into fixed conversations. The constructor reloads the totals and a first-request
 * status, so counts carry over between launches. Each record call adds to a total, saves it and,
 * once consumption reaches 20 and earnings 30, sends the earn-credits tip a single time, guarded
 * by a stored flag. Sending a tip builds a message, or reuses the conversation's last one, and
 * passes it to the conversation manager.
 */
package app.tips;

import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtilElraniaTips;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;

public class ElraniaTipsManager {
	
	public float earnCreditsCount = 0f;
	public float consumeCreditsCount = 0f;
	
	/**
	 * Zero means no status has been saved yet; saveFirstRequestStatus writes only while it is
	 * zero.
	 */
	public int firstRequestStatus = 0;

	private static final String TAG = "ElraniaTipsUtil";

	/**
	 * The nested holder is initialised on first access, so the single instance is created on the
	 * first getInstance call.
	 */
	public static abstract class InstanceHolder {
		public static final ElraniaTipsManager INSTANCE = new ElraniaTipsManager();

		public static ElraniaTipsManager get() {
			return INSTANCE;
		}
	}

	public static ElraniaTipsManager getInstance() {
		return InstanceHolder.get();
	}

	public ElraniaTipsManager() {
		loadStatistics();
	}

	public void showHowToUseTip() {
		// The stored flag is set only after sending, so the how-to-use tip goes out once per saved
		// flag value.
		if (SharedPreferencesUtilElraniaTips.getLocalUseElraniaTipUSED() == 0) {
			sendTipMessage(1048606);
			SharedPreferencesUtilElraniaTips.setLocalUseElraniaTipUsed(1);;
		}
	}

	/**
	 * Maps type 1048606 to conversation "20001" with conversation type 9, and 1048607 to "20000"
	 * with type 8. When the conversation is in memory and already has a last message, that message
	 * is returned instead of a new one.
	 */
	public DTMessage buildTipMessage(int msgType) {
		DTMessage message = new DTMessage();
		BossPushInfo bossPushInfo = new BossPushInfo();
		int conversationType = 0;
		String conversationId = "";
		if (msgType == 1048606) {
			conversationId = "20001";
			// reuse the last tip message of an existing conversation
			Conversation conversation = ConversationMgr.getInstance()
					.getConversation(conversationId);
			if (conversation != null) {
				DTMessage msginfo = conversation.getLastMessage();
				if (msginfo != null) {
					return msginfo;
				}
			}
			conversationType = 9;
			bossPushInfo.title = "how_to_use_elrania_tips_title";
			bossPushInfo.summary = "how_to_use_elrania_tips_description";
			bossPushInfo.url = "how_to_use_elrania_tips_url";
		} else if (msgType == 1048607) {
			conversationId = "20000";
			Conversation conversation = ConversationMgr.getInstance()
					.getConversation(conversationId);
			if (conversation != null) {
				DTMessage msginfo = conversation.getLastMessage();
				if (msginfo != null) {
					return msginfo;
				}
			}
			conversationType = 8;
			bossPushInfo.title = "how_to_earn_digntone_credits_tips_title";
			bossPushInfo.summary = "how_to_earn_digntone_credits_tips_description";
			bossPushInfo.url = "how_to_earn_digntone_credits_tips_url";
		}

		// An unrecognised type leaves the id empty, and a blank message is returned without
		// touching any conversation.
		if (conversationId.isEmpty()) {
			return message;
		}

		// The conversation from the database gets the new type, and this message becomes its last
		// message.
		Conversation conversation = ConversationMgr.getInstance()
				.getConversationFromDb(conversationId);
		message.setMsgId(String
				.valueOf(TpClient.getInstance().allocMessageId()));
		message.setMsgTimestamp(System.currentTimeMillis());
		message.setMsgType(msgType);
		// The sender id is the user id with the character "1" appended as text, not added as a
		// number.
		message.setSenderId(DtAppInfo.getInstance().getUserIdValue() + "1");
		message.setContent(buildContentJson(bossPushInfo));
		message.setConversationType(conversationType);
		message.setConversationUserId(conversationId);
		message.setConversationId(conversationId);
		message.setMsgState(11);
		message.setIsRead(0);

		conversation.setType(conversationType);
		conversation.setLastMessage(message);

		return message;
	}
	
	/**
	 * Returns the title, summary and url as a JSON object, or "" if building the JSON fails.
	 */
	public String buildContentJson(BossPushInfo bossPushInfo) {
		String title = bossPushInfo.title;
		String description = bossPushInfo.summary;
		String url = bossPushInfo.url;

		try {
			JSONObject jo = new JSONObject();
			jo.put("title", title);
			jo.put("description", description);
			jo.put("url", url);
			return jo.toString();
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return "";
	}
	
	public int getFirstRequestStatus() {
		return firstRequestStatus;
	}

	/**
	 * Called by the constructor, so reading the totals here rebuilds the state saved by the record
	 * methods.
	 */
	public void loadStatistics() {
		earnCreditsCount = SharedPreferencesUtilElraniaTips.getEarnCreditsCount();
		consumeCreditsCount = SharedPreferencesUtilElraniaTips.getConsumeCreditsCount();
		firstRequestStatus = SharedPreferencesUtilElraniaTips.getFirstRequest15CreditsStatus();
		
		TZLog.i(TAG, "init staticsEarnCreditsCount:" + earnCreditsCount
				+ " staticsConsumeCreditsCount:" + consumeCreditsCount);
	}

	public boolean isElraniaTipMessage(DTMessage message) {
		if (message == null) {
			return false;
		}

		return isElraniaTipsType(message.getMsgType());
	}

	public boolean isElraniaTipsType(int type) {
		TZLog.i(TAG, " isElraniaTipsType  type = " + type);
		return type == 1048606
				|| type == 1048607;
	}

	/**
	 * Null content gives a TipInfo with all fields null. Keys missing from valid JSON become "",
	 * since optString returns an empty string for them.
	 */
	public TipInfo parseTipInfo(String content) {
		TipInfo tipInfo = new TipInfo();
		if (content == null) {
			return tipInfo;
		}
		try {
			JSONObject ob = new JSONObject(content);
			tipInfo.title = ob.optString("title");
			tipInfo.description = ob.optString("description");
			tipInfo.url = ob.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tipInfo;
	}
	
	/**
	 * Only the first status is kept. Later calls change nothing unless the saved status is still
	 * zero.
	 */
	public void saveFirstRequestStatus(int status) {
		if (firstRequestStatus == 0) {
			firstRequestStatus = status;
			SharedPreferencesUtilElraniaTips.setFirstRequest15CreditsStatus(status);
		}
	}
	
	public void sendTipMessage(int messageType) {
		DTMessage message = buildTipMessage(messageType);
		ConversationMgr.getInstance().handleMessage(message);
	}

	/**
	 * Negative counts are ignored, but zero is accepted. With earnings at 30 and consumption at
	 * 15, recording 5 brings consumption to 20, sets the flag and then sends the tip.
	 */
	public void recordConsumeCredits(float count) {
		if (count < 0) {
			return;
		}
		TZLog.i(TAG, "statisticsEarnCreditsCount() count:" + count
				+ " staticsConsumeCreditsCount:" + consumeCreditsCount);
		consumeCreditsCount += count;
		SharedPreferencesUtilElraniaTips.setConsumeCreditsCount(consumeCreditsCount);
		if (consumeCreditsCount >= 20f
				&& earnCreditsCount >= 30f
				&& SharedPreferencesUtilElraniaTips.getLocalEarnElraniaTipUSED() == 0) {
			SharedPreferencesUtilElraniaTips.setLocalEarnCreditsTipUsed(1);
			sendTipMessage(1048607);
		}
	}

	/**
	 * Mirrors recordConsumeCredits with the same thresholds and the same flag, so whichever total
	 * reaches its threshold last triggers the single tip.
	 */
	public void recordEarnCredits(float count) {
		if (count < 0) {
			return;
		}
		TZLog.i(TAG, "statisticsEarnCreditsCount() count:" + count
				+ " staticsEarnCreditsCount:" + earnCreditsCount);
		earnCreditsCount += count;
		SharedPreferencesUtilElraniaTips.setEarnCreditsCount(earnCreditsCount);
		if (earnCreditsCount >= 30f
				&& consumeCreditsCount >= 20f
				&& SharedPreferencesUtilElraniaTips.getLocalEarnElraniaTipUSED() == 0) {
			SharedPreferencesUtilElraniaTips.setLocalEarnCreditsTipUsed(1);
			sendTipMessage(1048607);
		}
	}
}
