package me.syvovik.app.im.datatype.message;

public class DTPstnCallbackNotifyNumMessage extends DTMessage {
	private String callerNumber;
	private String calleeNumber;

	public String getCallerNumber() { return callerNumber; }
	public String getCalleeNumber() { return calleeNumber; }
}
