package me.syvovik.app.im.datatype.message;

public class DtPstnCallEndMessage extends DtPstnCallCommonMessage {
	private int sipErrorCode;

	public int getSipErrorCode() { return sipErrorCode; }
}
