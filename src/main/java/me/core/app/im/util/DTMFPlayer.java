/*
 * Plays short DTMF key tones on a background thread, but only when the system "tone when dialing"
 * setting is on. The constructor reads that setting, creates a ToneGenerator on the DTMF stream
 * and starts the worker thread. playTone checks the enabled flag and the ringer mode, then posts
 * the tone to that thread. Every use of the generator is guarded by mToneGeneratorLock, so a tone
 * that runs after release finds null and does nothing.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class DTMFPlayer {

	private ToneGenerator mToneGenerator;
	/**
	 * Relative volume for the ToneGenerator, on its 0 to 100 scale.
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	private static boolean mDTMFToneEnabled;
	private final Object mToneGeneratorLock = new Object();
	/**
	 * Length of each tone in milliseconds.
	 */
	private int DTMF_DURATION_MS = 120;
	private DTBackgroundThread mBackgroundThread = new DTBackgroundThread("DTMFPlayerThread");
	
	private static String tag = "DTMFPlayer";
	public DTMFPlayer(Activity activity) {
		try {
			synchronized (mToneGeneratorLock) {
				ContentResolver contentResolver = activity.getContentResolver();
				// Read the "dtmf_tone" setting into mDTMFToneEnabled
				mDTMFToneEnabled = Settings.System.getInt(contentResolver,
						Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
				// When the setting is off, no generator is created and mToneGenerator stays null.
				if (mDTMFToneEnabled) {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
							TONE_RELATIVE_VOLUME);
					activity.setVolumeControlStream(
							AudioManager.STREAM_RING);
				}
			}
		} catch (Exception ex) {
			// If reading the setting or creating the generator throws, tones stay disabled, but
			// the thread below is still started.
			TZLog.d(tag, ex.getMessage());
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
		mBackgroundThread.start();
	}

	public void playTone(final int tone) {
		if (!mDTMFToneEnabled)
			return;
		// Also do nothing if the phone is in silent or vibrate mode
		DTApplication sAppCxt = DTApplication.getInstance();
		AudioManager audioManager = (AudioManager) sAppCxt
				.getSystemService(Context.AUDIO_SERVICE);
		// The ringer mode is checked on the calling thread before anything is posted.
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		// startTone runs on the background thread, so the caller does not wait for the tone.
		mBackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mToneGeneratorLock) {
					// The generator is null if it was never created or has already been released.
					if (mToneGenerator == null) {
						return;
					}
					mToneGenerator.startTone(tone, DTMF_DURATION_MS);
				}
			}
		});
	}

	public void release() {
		// Holding the lock means release cannot overlap a queued startTone, and a second call just
		// returns. The background thread is not stopped here.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}
}
