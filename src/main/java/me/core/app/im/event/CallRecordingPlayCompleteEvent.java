package me.core.app.im.event;

public class CallRecordingPlayCompleteEvent {
	private long mRecordingId;

	public CallRecordingPlayCompleteEvent(long recordingId) {
		mRecordingId = recordingId;
	}

	public long getRecordingId() {
		return mRecordingId;
	}
}
