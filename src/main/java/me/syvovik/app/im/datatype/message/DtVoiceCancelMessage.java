package me.syvovik.app.im.datatype.message;

public class DtVoiceCancelMessage extends DTMessage {
	private long sessionId;
	private long streamId;
	private long voiceMessageId;

	public long getSessionId() { return sessionId; }
	public void setSessionId(long sessionId) { this.sessionId = sessionId; }
	public void setStreamId(long streamId) { this.streamId = streamId; }
	public long getVoiceMessageId() { return voiceMessageId; }
	public void setVoiceMessageId(long voiceMessageId) { this.voiceMessageId = voiceMessageId; }
}
