package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;

/**
 * Root of all chat and signalling messages. Types at or above 0x100000 are made on this device
 * and never travel through the server.
 */
public class DTMessage extends AbstractMessage {
	private static final long serialVersionUID = 1L;

	private int msgSqlId;
	private String msgId;
	private String senderId;
	private String conversationId;
	private String conversationUserId;
	private int conversationType;
	private int msgType;
	private String content;
	private long msgTimestamp;
	private long msgTime;
	private long msgReadTime;
	private int msgState;
	/**
	 * Bit 1: read, bit 2: read notify sent (3 = both).
	 */
	private int isReadFlag;
	private int msgFlag;
	private int msgIsSync;
	private int msgSenderType;
	private int pushMsgType;
	private int groupVersion;
	private boolean groupChat;
	private boolean offline;
	private boolean creditByPurchase;
	private DtMessageSenderInfo messageSenderInfo;
	private ArrayList<String> atUsers;
	public ArrayList<DTBroadcastReadUserInfo> broadcastReadUsers;
	public boolean fromPush;

	public int getMsgSqlId() { return msgSqlId; }
	public void setMsgSqlId(int msgSqlId) { this.msgSqlId = msgSqlId; }
	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getConversationId() { return conversationId; }
	public void setConversationId(String conversationId) { this.conversationId = conversationId; }
	public String getConversationUserId() { return conversationUserId; }
	public void setConversationUserId(String conversationUserId) { this.conversationUserId = conversationUserId; }
	public int getConversationType() { return conversationType; }
	public void setConversationType(int conversationType) { this.conversationType = conversationType; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public long getMsgTimestamp() { return msgTimestamp; }
	public void setMsgTimestamp(long msgTimestamp) { this.msgTimestamp = msgTimestamp; }
	public long getMsgTime() { return msgTime; }
	public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
	public long getMsgReadTime() { return msgReadTime; }
	public void setMsgReadTime(long msgReadTime) { this.msgReadTime = msgReadTime; }
	public int getMsgState() { return msgState; }
	public void setMsgState(int msgState) { this.msgState = msgState; }
	public int getIsReadFlag() { return isReadFlag; }
	public void setIsReadFlag(int isReadFlag) { this.isReadFlag = isReadFlag; }
	public int getIsRead() { return isReadFlag & 1; }
	public void setIsRead(int isRead) { isReadFlag = isRead != 0 ? isReadFlag | 1 : isReadFlag & ~1; }
	public boolean isReadNotifySent() { return (isReadFlag & 2) != 0; }
	public int getMsgFlag() { return msgFlag; }
	public void setMsgFlag(int msgFlag) { this.msgFlag = msgFlag; }
	public int getMsgIsSync() { return msgIsSync; }
	public void setMsgIsSync(int msgIsSync) { this.msgIsSync = msgIsSync; }
	public int getMsgSenderType() { return msgSenderType; }
	public void setMsgSenderType(int msgSenderType) { this.msgSenderType = msgSenderType; }
	public int getPushMsgType() { return pushMsgType; }
	public void setPushMsgType(int pushMsgType) { this.pushMsgType = pushMsgType; }
	public int getGroupVersion() { return groupVersion; }
	public void setGroupVersion(int groupVersion) { this.groupVersion = groupVersion; }
	public boolean isGroupChat() { return groupChat; }
	public void setGroupChat(boolean groupChat) { this.groupChat = groupChat; }
	public boolean isOffline() { return offline; }
	public boolean isOnlineMessage() { return !offline; }
	public boolean isCreditByPurchase() { return creditByPurchase; }
	public DtMessageSenderInfo getMessageSenderInfo() { return messageSenderInfo; }
	public void setMessageSenderInfo(DtMessageSenderInfo info) { messageSenderInfo = info; }
	public ArrayList<String> getAtUsers() { return atUsers; }
	public void setAtUsers(ArrayList<String> atUsers) { this.atUsers = atUsers; }

	public boolean isAtUser() {
		return atUsers != null && atUsers.contains(AccountManager2.getInstance().getUserId());
	}

	/** Sent by this user: its user id, the other id given, or (texts to phones) one of its private numbers. */
	public boolean isSentMsg(String userId, String otherId) {
		return senderId != null && (senderId.equals(userId) || senderId.equals(otherId)
				|| PrivatePhoneNumberManager.getInstance().findOwnNumber(senderId) != null);
	}

	public boolean isSentBySelf(String userId, String otherId) {
		return isSentMsg(userId, otherId);
	}

	public boolean isSentByLocal() {
		return msgType >= 0x100000;
	}

	public boolean isMessageSendOver5Minutes() {
		return System.currentTimeMillis() - msgTimestamp > 5 * 60 * 1000L;
	}

	/**
	 * Notices shown as a centred line in the chat rather than as a bubble.
	 */
	public boolean isTipMessage() {
		switch (msgType) {
		case 308: case 1027: case 1028: case 3247: case 10008: case 12548:
		case 8200: case 8204: case 8292: case 8294: case 8296: case 8298: case 8300: case 8302: case 8304: case 8308: case 8310: case 8316:
		case 1048589: case 1048590: case 1048600: case 1048601: case 1048602:
		case 1048608: case 1048625: case 1048626: case 1048629:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The "more messages / unread" hint rows of the chat list.
	 */
	public boolean isUnloadMSG() {
		return msgType == 1048589 || msgType == 1048590;
	}

	public int getMessageItemType() {
		return isTipMessage() ? 1 : 0;
	}

	/**
	 * Only the user's own chat contents are sent again after a failed delivery.
	 */
	public boolean needResentIfDeliverFailed() {
		switch (msgType) {
		case 1: case 2: case 3: case 5: case 6: case 9: case 14: case 91: case 92: case 93: case 94:
			return true;
		default:
			return false;
		}
	}

	public String broadcastReadUserToString() {
		JSONArray array = new JSONArray();
		if (broadcastReadUsers != null) {
			for (DTBroadcastReadUserInfo info : broadcastReadUsers) {
				try {
					array.put(new JSONObject().put("userId", info.userId).put("readTime", info.readTime));
				} catch (JSONException e) {
				}
			}
		}
		return array.toString();
	}

	public void buildBroadcastReadUsers(String text) {
		broadcastReadUsers = null;
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			JSONArray array = new JSONArray(text);
			broadcastReadUsers = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				DTBroadcastReadUserInfo info = new DTBroadcastReadUserInfo();
				info.userId = obj.optLong("userId");
				info.readTime = obj.optLong("readTime");
				broadcastReadUsers.add(info);
			}
		} catch (JSONException e) {
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("senderId", senderId);
		json.put("conversationId", conversationId);
		json.put("conversationUserId", conversationUserId);
		json.put("conversationType", conversationType);
		json.put("msgType", msgType);
		json.put("content", content);
		json.put("msgTimestamp", msgTimestamp);
		json.put("msgTime", msgTime);
		json.put("msgState", msgState);
		json.put("isReadFlag", isReadFlag);
		json.put("msgFlag", msgFlag);
		json.put("groupChat", groupChat);
		return json;
	}

	public void fromJson(JSONObject json) {
		msgId = json.optString("msgId");
		senderId = json.optString("senderId");
		conversationId = json.optString("conversationId");
		conversationUserId = json.optString("conversationUserId");
		conversationType = json.optInt("conversationType");
		msgType = json.optInt("msgType");
		content = json.optString("content");
		msgTimestamp = json.optLong("msgTimestamp");
		msgTime = json.optLong("msgTime");
		msgState = json.optInt("msgState");
		isReadFlag = json.optInt("isReadFlag");
		msgFlag = json.optInt("msgFlag");
		groupChat = json.optBoolean("groupChat");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " msgType=" + msgType + " msgId=" + msgId + " senderId=" + senderId
				+ " conversationId=" + conversationId + " conversationUserId=" + conversationUserId
				+ " groupChat=" + groupChat + " msgState=" + msgState + " content=" + content;
	}
}
