package me.syvovik.app.im.datatype.message;

public class DTPstnCallDurationNotifyMessage extends DTMessage {
	public long transactionId;
	/**
	 * Seconds.
	 */
	public int duration;
}
