package me.core.app.im.event;

public class SMSAudioPlayEvent {
	private int mEllapseTime;
	private String mSenderId;
	private String mMsgId;

	public SMSAudioPlayEvent(int ellapseTime, String senderId, String msgId) {
		mEllapseTime = ellapseTime;
		mSenderId = senderId;
		mMsgId = msgId;
	}

	public int getEllapseTime() {
		return mEllapseTime;
	}

	public String getSenderId() {
		return mSenderId;
	}

	public String getMsgId() {
		return mMsgId;
	}
}
