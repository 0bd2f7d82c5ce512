package me.core.app.im.event;

public class HandsetPlugChangedEvent {
	private long mRecordingId;

	public HandsetPlugChangedEvent(long recordingId) {
		mRecordingId = recordingId;
	}

	public long getRecordingId() {
		return mRecordingId;
	}
}
