package me.core.app.im.event;

public class UpdateCallHistoryForVoiceMailEvent {
	private String mSessionId;

	public UpdateCallHistoryForVoiceMailEvent(String sessionId) {
		mSessionId = sessionId;
	}
}
