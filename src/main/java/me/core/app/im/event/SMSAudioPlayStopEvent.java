package me.core.app.im.event;

public class SMSAudioPlayStopEvent {
	private String mSenderId;
	private String mMsgId;

	public SMSAudioPlayStopEvent(String senderId, String msgId) {
		mSenderId = senderId;
		mMsgId = msgId;
	}

	public String getSenderId() {
		return mSenderId;
	}

	public String getMsgId() {
		return mMsgId;
	}
}
