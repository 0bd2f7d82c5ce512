package me.syvovik.app.im.datatype.message;

public class DtSilenceMissedCallNotifyMessage extends DTMessage {
	private String callerPhoneNumber;
	private String privatePhoneNumber;
	private int reason;

	public String getCallerPhoneNumber() { return callerPhoneNumber; }
	public String getPrivatePhoneNumber() { return privatePhoneNumber; }
	public int getReason() { return reason; }
}
