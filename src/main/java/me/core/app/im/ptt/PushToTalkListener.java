package me.core.app.im.ptt;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/** Told by PushToTalkManager about recording, sending and playing voice messages. */
public interface PushToTalkListener {
	void onPttRecordingStart();

	void onPttRecrodingVolumeUpdate(int volume);

	void onPttRecordingTimeUpdate(int seconds);

	void onPttRecordingStop(boolean success);

	void onFailToStartTalk();

	void onPttVoiceMessageCreate(DtVoiceMessage message);

	void onPttVoiceMessageDataPrepared(DtVoiceMessage message);

	void onVoiceMessageDeleted(DtVoiceMessage message);

	void onVoicePlayerStarted(String msgId, String senderId);

	void onVoicePlayerStoped(String msgId, String senderId);

	void onVoicePlayerPaused(String msgId, String senderId);

	void onVoicePlayerResumed(String msgId, String senderId);

	void onVoicePlayerMuted(String msgId, String senderId);

	void onVociePlayerUnmuted(String msgId, String senderId);

	void onVoiceMessageEnded(String msgId, String senderId, int position);

	void onVoicePlayerRemainPlayTimeChanged(int remainTime, String msgId, String senderId);

	void onVoicePlayerProgressChanged(String msgId, String senderId, int progress);

	void onVoiceMessageAudioRouteChanged(String msgId, String senderId);

	void onVoicePlayerAudioRouteChanged(String msgId, String senderId);

	void onUserStartListeing(String userName);

	void onUserEndListeing();

	void onMultipleUsersStartListeing(int userCount);

	void onSwitchToPushToTalkMode();

	void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
}
