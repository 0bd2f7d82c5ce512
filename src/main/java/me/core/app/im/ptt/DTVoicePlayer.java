package me.core.app.im.ptt;

/**
 * Plays one voice message and reports its state changes to the listener. The subclass decides
 * where the sound comes from.
 */
public abstract class DTVoicePlayer {

	public enum VoicePlayerState {
		PLAY, PAUSE, STOP
	}

	protected final String voiceMessageId;
	protected final String voiceSenderId;
	protected final String conversationUserId;
	protected VoicePlayerState state = VoicePlayerState.STOP;
	protected VoicePlayerListener listener;

	protected DTVoicePlayer(String voiceMessageId, String voiceSenderId, String conversationUserId) {
		this.voiceMessageId = voiceMessageId;
		this.voiceSenderId = voiceSenderId;
		this.conversationUserId = conversationUserId;
	}

	public String getVoiceMessageId() { return voiceMessageId; }
	public String getVoiceSenderId() { return voiceSenderId; }
	public String getConversaitonUsreId() { return conversationUserId; }
	public VoicePlayerState getVoicePlayerState() { return state; }
	public void setListener(VoicePlayerListener listener) { this.listener = listener; }

	public abstract void play();

	public abstract void pause();

	public abstract void resume();

	public abstract void stop();

	public abstract void release();
}
