package me.core.app.im.ptt;

/** Told about a push-to-talk session in progress: time left, received data, playback. */
public interface PttSessionCallback extends PttStatusCallback {
	void onRemainingTimeUpdate(int remainingTime);

	void onReceiverSessionClosed(DTPttSession pttSession);

	void onReceiverDataDownloaded(String filePath, int duration, String messageId, String senderId);

	void onPlayerStarted(String voiceMsgId, String senderId);

	void onPlayerStopped(String voiceMsgId, String senderId);

	void onPlayerProgressChanged(String voiceMsgId, String senderId, int progress);
}
