package me.core.app.im.event;

public class VoiceMailPlayCompleteEvent {
	private String mMsgKey;

	public VoiceMailPlayCompleteEvent(String msgKey) {
		mMsgKey = msgKey;
	}

	public String getMsgKey() {
		return mMsgKey;
	}
}
