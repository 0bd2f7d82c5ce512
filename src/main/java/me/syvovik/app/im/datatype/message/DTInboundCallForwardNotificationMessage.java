package me.syvovik.app.im.datatype.message;

public class DTInboundCallForwardNotificationMessage extends DtPstnCallCommonMessage {
	private String callerNumber;
	private String privateNumber;
	private String forwardNumber;

	public String getCallerNumber() { return callerNumber; }
	public String getPrivateNumber() { return privateNumber; }
	public String getForwardNumber() { return forwardNumber; }
}
