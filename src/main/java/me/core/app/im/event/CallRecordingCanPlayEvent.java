package me.core.app.im.event;

public class CallRecordingCanPlayEvent {
	private long mRecordingId;
	private long mTransactionId;

	public CallRecordingCanPlayEvent(long recordingId, long transactionId) {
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
