package me.syvovik.app.im.datatype.message;

public class DtPstnCallRingNotificationMessage extends DtPstnCallCommonMessage {
	private int expectedCodec;

	public int getExpectedCodec() { return expectedCodec; }
}
