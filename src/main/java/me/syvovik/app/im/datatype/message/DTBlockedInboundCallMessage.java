package me.syvovik.app.im.datatype.message;

public class DTBlockedInboundCallMessage extends DTMessage {
	private int reason;
	private String callerNumber;
	private String privateNumber;

	public int getReason() { return reason; }
	public String getCallerNumber() { return callerNumber; }
	public String getPrivateNumber() { return privateNumber; }
}
