package me.core.app.im.ptt;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.cdn.DTContentDownloader;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * One incoming push-to-talk voice message: listens to the sender's live session while they speak
 * and downloads the recorded voice object for later playback. Kept across restarts through
 * serialization; the runtime parts are transient.
 */
public class DTPttReceiver implements Serializable, DTContentDownloader.ContentDownloaderListener {
	private static final long serialVersionUID = 1L;
	/** A sender speaks at most 5 minutes; a little later the message counts as finished. */
	private static final long SPEAKING_TIMEOUT_MS = 310000L;

	private final String messageId;
	private final String senderId;
	private final String conversationUserId;
	private final boolean isGroup;
	private long voiceObjectId;
	private int duration;
	private boolean senderSpeaking = true;
	private boolean voiceEndReceived;
	private boolean voiceDataFromCdn;
	private String filePath;

	private transient PttSessionCallback listener;
	private transient DtVoiceMessage voiceMessage;
	private transient DTPttSession pttSession;
	private transient boolean realtimeMuted = true;
	private transient boolean realtimeHeard;
	private transient DTVoiceFilePlayer voicePlayer;
	private transient DTContentDownloader downloader;
	private transient Handler handler;
	private transient Runnable speakingTimeout;

	public DTPttReceiver(String messageId, String senderId, String conversationUserId, boolean isGroup) {
		this.messageId = messageId;
		this.senderId = senderId;
		this.conversationUserId = conversationUserId;
		this.isGroup = isGroup;
	}

	public DTPttReceiver(DtVoiceMessage message) {
		this(message.getMsgId(), message.getSenderId(), message.getConversationUserId(), message.isGroupChat());
		setVoiceMessage(message);
		senderSpeaking = message.isOnlineMessage();
	}

	public void setListener(PttSessionCallback listener) {
		this.listener = listener;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getConversationUserId() {
		return conversationUserId;
	}

	public DtVoiceMessage getVoiceMessage() {
		return voiceMessage;
	}

	public void setVoiceMessage(DtVoiceMessage message) {
		voiceMessage = message;
		if (voiceObjectId == 0) {
			voiceObjectId = message.getVoiceObjectId();
		}
		if (duration == 0) {
			duration = message.getDuration();
		}
	}

	public void handleReceiveVoiceMessage(DtVoiceMessage message) {
		setVoiceMessage(message);
	}

	public void handleReceiveVoiceObject(long objectId) {
		voiceObjectId = objectId;
	}

	public void handleSenderFinishedSpeakering(int duration) {
		this.duration = duration;
		if (voiceMessage != null) {
			voiceMessage.setDuration(duration);
		}
		senderSpeaking = false;
		voiceEndReceived = true;
		cancelSpeakingTimer();
		// A live session never unmuted was not heard: it is left here, so no stop is told for it.
		if (!realtimeHeard) {
			stopVoiceSession();
		}
		if (filePath == null) {
			startDownload();
		}
	}

	public boolean isVoiceEndMessageReceived() {
		return voiceEndReceived;
	}

	public boolean isSenderSpeaking() {
		return senderSpeaking;
	}

	/** Ends the speaking state by itself if the sender's end message never comes. */
	public void scheduleSpeakingFinishedTimer() {
		if (!senderSpeaking) {
			return;
		}
		cancelSpeakingTimer();
		handler = new Handler(Looper.getMainLooper());
		speakingTimeout = () -> {
			TZLog.i("PushToTalk", "speaking finished by timeout msgId=" + messageId);
			handleSenderFinishedSpeakering(duration);
		};
		handler.postDelayed(speakingTimeout, SPEAKING_TIMEOUT_MS);
	}

	private void cancelSpeakingTimer() {
		if (handler != null && speakingTimeout != null) {
			handler.removeCallbacks(speakingTimeout);
		}
		speakingTimeout = null;
	}

	public void joinVoiceSession(DTPttSession session) {
		pttSession = session;
		realtimeMuted = true;
		realtimeHeard = false;
	}

	public DTPttSession getPttSession() {
		return pttSession;
	}

	/** Leaves the live session; the session itself stays with its owner. */
	public void stopVoiceSession() {
		pttSession = null;
	}

	public boolean isRealtimePlaying() {
		return pttSession != null;
	}

	public boolean isRealtimePlayerMuted() {
		return realtimeMuted;
	}

	public boolean isMuted() {
		return realtimeMuted;
	}

	public void muteRealtimePlay() {
		realtimeMuted = true;
	}

	public void unmuteRealtimePlay() {
		realtimeMuted = false;
		realtimeHeard = true;
	}

	/** Goes from file playback back to the live session while the sender still speaks. */
	public void switchToRealtimePlaying() {
		stopVoicePlayer();
		if (pttSession != null) {
			unmuteRealtimePlay();
		}
	}

	public boolean isPlaying() {
		return (pttSession != null && !realtimeMuted)
				|| (voicePlayer != null && voicePlayer.getVoicePlayerState() == DTVoicePlayer.VoicePlayerState.PLAY);
	}

	public boolean isGetVoiceDataFromCdn() {
		return voiceDataFromCdn;
	}

	public void startDownload() {
		if (voiceObjectId == 0 || downloader != null) {
			return;
		}
		try {
			downloader = new DTContentDownloader(voiceObjectId, 0, ToolsForAll.GetDownloadPathOfMessage(conversationUserId), ".amr", false);
		} catch (Exception e) {
			TZLog.e("PushToTalk", "startDownload " + e);
			return;
		}
		downloader.setListener(this);
		downloader.startDownload();
	}

	public void stopDownload() {
		if (downloader != null) {
			downloader.cancelDownload();
			downloader = null;
		}
	}

	@Override
	public void onDownloadDataReceived(long id, int size) {
	}

	@Override
	public void onDownloadComplete(long id) {
		filePath = ToolsForAll.GetDownloadPathOfMessage(conversationUserId) + downloader.getFileName();
		downloader.closeDownload();
		downloader = null;
		voiceDataFromCdn = true;
		if (voiceMessage != null) {
			voiceMessage.setVoiceFilePath(filePath);
			voiceMessage.setDuration(duration);
			voiceMessage.setVoiceMessageState(2);
			DatabaseHelper.getInstance().updateVoiceMessage(voiceMessage);
		}
		if (listener != null) {
			listener.onReceiverDataDownloaded(filePath, duration, messageId, senderId);
		}
	}

	@Override
	public void onDownloadFailed(long id) {
		TZLog.e("PushToTalk", "voice download failed msgId=" + messageId);
		downloader = null;
	}

	public DTVoiceFilePlayer createVoicePlayer() {
		voicePlayer = new DTVoiceFilePlayer(filePath, duration, messageId, senderId, conversationUserId);
		return voicePlayer;
	}

	public DTVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	public void onVoicePlayerDestroyed(DTVoicePlayer player) {
		if (voicePlayer == player) {
			voicePlayer = null;
		}
	}

	public void stopVoicePlayer() {
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
	}

	public void stopPlay() {
		stopVoicePlayer();
		muteRealtimePlay();
	}

	public void cancel() {
		cancelSpeakingTimer();
		stopDownload();
		stopVoiceSession();
		stopVoicePlayer();
	}
}
