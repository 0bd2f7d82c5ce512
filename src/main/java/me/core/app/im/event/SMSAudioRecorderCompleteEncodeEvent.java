package me.core.app.im.event;

/**
 * An SMS voice recording encoded to a file; the duration is in seconds.
 */
public class SMSAudioRecorderCompleteEncodeEvent {
	private String mFilePath;
	private int mDurationTime;
	private String mConUserId;

	public SMSAudioRecorderCompleteEncodeEvent(String filePath, int durationTime, String conUserId) {
		mFilePath = filePath;
		mDurationTime = durationTime;
		mConUserId = conUserId;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getDurationTime() {
		return mDurationTime;
	}

	public String getConUserId() {
		return mConUserId;
	}
}
