package me.syvovik.app.im.datatype.message;

public class DTFreesmsRunoutNotifyMessage extends DTMessage {
	private int smsType;
	/**
	 * 0: the free SMS of this kind has run out.
	 */
	private int status;

	public int getSmsType() { return smsType; }
	public int getStatus() { return status; }
}
