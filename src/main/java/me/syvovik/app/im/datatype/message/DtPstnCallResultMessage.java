package me.syvovik.app.im.datatype.message;

public class DtPstnCallResultMessage extends DtPstnCallCommonMessage {
	private int errorCode;
	private int sipErrorCode;
	private int sipStatusCode;
	private long pgsUserId;
	private String pgsName;
	private String edgeServerAddress;
	private String mediaServerAddress;
	private int sipCodec;
	private String sipCodecName;
	private int expectedCodec;
	private long voipProviderId;
	private boolean hasRingtone;

	public int getErrorCode() { return errorCode; }
	public int getSipErrorCode() { return sipErrorCode; }
	public int getSipStatusCode() { return sipStatusCode; }
	public long getPgsUserId() { return pgsUserId; }
	public String getPgsName() { return pgsName; }
	public String getEdgeServerAddress() { return edgeServerAddress; }
	public String getMediaServerAddress() { return mediaServerAddress; }
	public int getSipCodec() { return sipCodec; }
	public String getSipCodecName() { return sipCodecName; }
	public int getExpectedCodec() { return expectedCodec; }
	public long getVoipProviderId() { return voipProviderId; }
	public boolean isHasRingtone() { return hasRingtone; }

	@Override
	public String toString() {
		return super.toString() + " errorCode=" + errorCode + " sipErrorCode=" + sipErrorCode + " pgsUserId=" + pgsUserId;
	}
}
