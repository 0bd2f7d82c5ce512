package me.core.app.im.ptt;

import android.media.MediaPlayer;
import android.util.Log;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a voice message from its file. It reports start, stop, the second reached and the time
 * left (ms, as onStatusChanged), once a second, to the session callback. PushToTalkManager
 * reads the listener's onPlayStart as paused, onPlayStop as resumed and onPlayPause as ended,
 * so pause, resume and the end fire those.
 */
public class DTVoiceFilePlayer extends DTVoicePlayer {
	private final String filePath;
	private final int duration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private PttSessionCallback callback;
	private int reportedSecond;

	private final Runnable progressTick = new Runnable() {
		@Override
		public void run() {
			if (player != null && state == VoicePlayerState.PLAY) {
				if (callback != null) {
					reportedSecond = player.getCurrentPosition() / 1000;
					callback.onPlayerProgressChanged(voiceMessageId, voiceSenderId, reportedSecond);
					callback.onStatusChanged(duration - player.getCurrentPosition(), voiceMessageId, voiceSenderId);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public DTVoiceFilePlayer(String filePath, int duration, String voiceMessageId, String voiceSenderId, String conversationUserId) {
		super(voiceMessageId, voiceSenderId, conversationUserId);
		this.filePath = filePath;
		this.duration = duration;
	}

	public void setDTVoiceFilePlayerListener(PttSessionCallback callback) {
		this.callback = callback;
	}

	public int getDuration() {
		return duration;
	}

	@Override
	public void play() {
		release();
		try {
			player = new MediaPlayer();
			player.setDataSource(filePath);
			player.setOnCompletionListener(mp -> {
				// A note that ends on a whole second reports it, though its tick comes only after the end.
				if (mp.getCurrentPosition() / 1000 > reportedSecond) {
					progressTick.run();
				}
				state = VoicePlayerState.STOP;
				if (listener != null) {
					listener.onPlayPause(this);
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("DTVoiceFilePlayer", "play failed", e);
			release();
			if (listener != null) {
				listener.onPlayPause(this);
			}
			return;
		}
		state = VoicePlayerState.PLAY;
		reportedSecond = 0;
		if (callback != null) {
			callback.onPlayerStarted(voiceMessageId, voiceSenderId);
		}
		handler.postDelayed(progressTick, 1000);
	}

	@Override
	public void pause() {
		if (player != null && state == VoicePlayerState.PLAY) {
			player.pause();
			state = VoicePlayerState.PAUSE;
			if (listener != null) {
				listener.onPlayStart(this);
			}
		}
	}

	@Override
	public void resume() {
		if (player != null && state == VoicePlayerState.PAUSE) {
			player.start();
			state = VoicePlayerState.PLAY;
			if (listener != null) {
				listener.onPlayStop(this);
			}
			handler.removeCallbacks(progressTick);
			handler.postDelayed(progressTick, 1000 - player.getCurrentPosition() % 1000);
		}
	}

	@Override
	public void stop() {
		if (player != null && state != VoicePlayerState.STOP) {
			player.stop();
			state = VoicePlayerState.STOP;
			if (callback != null) {
				callback.onPlayerStopped(voiceMessageId, voiceSenderId);
			}
		}
	}

	@Override
	public void release() {
		handler.removeCallbacks(progressTick);
		if (player != null) {
			player.release();
			player = null;
		}
		state = VoicePlayerState.STOP;
	}
}
