/*
 * Declares the callbacks for push-to-talk recording progress, voice message preparation and
 * creation, voice playback state, other users listening, chat data changes and call timing. An
 * implementer receives each event as a single method call, and none of them return a value.
 */
package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

public interface VoiceMessageListener {
	public void onPttRecordingTimeUpdate(int timeElapsed);
	
	public void onPttRecrodingVolumeUpdate(int time);
	
	public void onPttRecordingStart();
	
	public void onPttRecordingStop(boolean isCanceled);

	public void onPttVoiceMessageDataPrepared(DtVoiceMessage voiceMessage);
	
	public void onPttVoiceMessageCreate(DtVoiceMessage voiceMessage);
	
	public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
	
	public void onUserStartListeing(String userName);
	
	public void onUserEndListeing();
	
	public void onMultipleUsersStartListeing(int midMode);
	
	public void onChatDataSetChanged();
	
	public void onCallTimeUpdate(int callTimeLength);

	/**
	 * From here through onVoicePlayerRemainPlayTimeChanged, each playback callback identifies the
	 * message by a recipient user ID and a voice message conversation ID, both passed as strings.
	 */
	public void onVociePlayerUnmuted(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerStarted(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerPaused(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerResumed(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerStoped(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerMuted(String recipientUserId, String voiceMsgConvId);

	public void onVoiceMessageEnded(String recipientUserId, String voiceMsgConvId, int playedTimes);

	public void onVoiceMessageAudioRouteChanged(String recipientUserId, String voiceMsgConvId);
	
	public void onVoicePlayerRemainPlayTimeChanged(int fcmRemainPlayTimes, String recipientUserId, String voiceMsgConvId);
	
	public void onSwitchToPushToTalkMode();
	
	public void onCallConnected();
	
	public void onCallEnded();
}
