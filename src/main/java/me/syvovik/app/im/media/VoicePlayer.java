package me.syvovik.app.im.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays a sound file on the given audio stream, over and over when the play mode is 1 (as for a
 * dial tone), once otherwise.
 */
public class VoicePlayer {
	private final MediaPlayer player = new MediaPlayer();

	public VoicePlayer(int streamType, String filePath, int playMode) throws java.io.IOException {
		try {
			player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
			player.setDataSource(filePath);
			player.setLooping(playMode == 1);
			player.prepare();
		} catch (java.io.IOException e) {
			player.release();
			throw e;
		}
	}

	public void play() {
		player.seekTo(0);
		player.start();
	}

	public void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void release() {
		player.release();
	}
}
