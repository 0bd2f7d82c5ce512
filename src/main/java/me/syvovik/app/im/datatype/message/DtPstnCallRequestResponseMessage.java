package me.syvovik.app.im.datatype.message;

public class DtPstnCallRequestResponseMessage extends DtPstnCallCommonMessage {
	private int errorCode;
	private long pacUserId;

	public int getErrorCode() { return errorCode; }
	public long getPacUserId() { return pacUserId; }

	@Override
	public String toString() {
		return super.toString() + " errorCode=" + errorCode + " pacUserId=" + pacUserId;
	}
}
