package me.syvovik.app.im.datatype.message;

public class DtVoiceObjectEndMessage extends DTMessage {
	private long voiceMessageId;
	private int voiceObjectCount;

	public long getVoiceMessageId() { return voiceMessageId; }
	public int getVoiceObjectCount() { return voiceObjectCount; }
}
