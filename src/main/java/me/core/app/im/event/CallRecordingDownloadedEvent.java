package me.core.app.im.event;

public class CallRecordingDownloadedEvent {
	private long mRecordingId;
	private long mTransactionId;

	public CallRecordingDownloadedEvent(long recordingId, long transactionId) {
		mRecordingId = recordingId;
		mTransactionId = transactionId;
	}

	public long getRecordingId() {
		return mRecordingId;
	}

	public long getTransactionId() {
		return mTransactionId;
	}
}
