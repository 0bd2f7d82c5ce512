package me.syvovik.app.im.datatype.message;

public class DTAskMeCallMessage extends DTMessage {
	private long sessionId;

	public long getSessionId() { return sessionId; }
}
