package me.syvovik.app.im.datatype.message;

/**
 * Sent when the speaker releases the button; duration in ms.
 */
public class DtVoiceEndMessage extends DTMessage {
	private long voiceMessageId;
	private int duration;

	public long getVoiceMessageId() { return voiceMessageId; }
	public void setVoiceMessageId(long voiceMessageId) { this.voiceMessageId = voiceMessageId; }
	public int getDuration() { return duration; }
	public void setVoiceDuration(int duration) { this.duration = duration; }
}
