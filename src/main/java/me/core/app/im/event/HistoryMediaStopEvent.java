package me.core.app.im.event;

/**
 * Playback stopped in the call history; media type 1 is a voicemail, 2 a call recording.
 */
public class HistoryMediaStopEvent {
	private int mMediaType;
	private String mCallSessionId;
	private long mRecordingId;

	public HistoryMediaStopEvent(int mediaType, String callSessionId, long recordingId) {
		mMediaType = mediaType;
		mCallSessionId = callSessionId;
		mRecordingId = recordingId;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public String getCallSessionId() {
		return mCallSessionId;
	}

	public long getRecordingId() {
		return mRecordingId;
	}
}
