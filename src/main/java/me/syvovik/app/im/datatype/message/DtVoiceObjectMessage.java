package me.syvovik.app.im.datatype.message;

/**
 * One recorded chunk (object) of a push-to-talk voice message.
 */
public class DtVoiceObjectMessage extends DTMessage {
	private long voiceMessageId;
	private long voiceObjectId;

	public long getVoiceMessageId() { return voiceMessageId; }
	public long getVoiceObjectId() { return voiceObjectId; }
}
