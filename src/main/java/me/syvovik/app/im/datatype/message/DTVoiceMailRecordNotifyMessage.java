package me.syvovik.app.im.datatype.message;

public class DTVoiceMailRecordNotifyMessage extends DTMessage {
	private long sessionId;
	private long mObjectID;
	private String mCallerNumber;
	private String mPrivateNumber;

	public long getSessionId() { return sessionId; }
	public long getmObjectID() { return mObjectID; }
	public String getmCallerNumber() { return mCallerNumber; }
	public String getmPrivateNumber() { return mPrivateNumber; }
}
