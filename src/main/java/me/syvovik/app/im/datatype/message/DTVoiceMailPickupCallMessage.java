package me.syvovik.app.im.datatype.message;

public class DTVoiceMailPickupCallMessage extends DTMessage {
	private long callSessionId;

	public long getCallSessionId() { return callSessionId; }
}
