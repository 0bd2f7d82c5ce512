package me.syvovik.app.im.datatype.message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tells the sender (or the user's other devices) which messages were read. The content holds the
 * read message ids joined by ':'.
 */
public class DTReadNotifyMessage extends DTMessage {
	private ArrayList<MsgReadNotifyInfo> msgReadNofityInfoList;

	public DTReadNotifyMessage() {
		setMsgType(258);
	}

	public ArrayList<MsgReadNotifyInfo> getMsgReadNofityInfoList() { return msgReadNofityInfoList; }
	public void setMsgReadNofityInfoList(ArrayList<MsgReadNotifyInfo> list) { msgReadNofityInfoList = list; }

	public static class MsgReadNotifyInfo implements Serializable {
		private String msgId;
		private String senderId;

		public String getMsgId() { return msgId; }
		public void setMsgId(String msgId) { this.msgId = msgId; }
		public String getSenderId() { return senderId; }
		public void setSenderId(String senderId) { this.senderId = senderId; }
	}
}
