package me.core.app.im.event;

public class CallRecordingDownloadFailedEvent {
	private long mRecordingId;
	private long mTransactionId;

	public CallRecordingDownloadFailedEvent(long recordingId, long transactionId) {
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
