package me.core.app.im.event;

/**
 * Error code 1 is shown to the user, 0 is not.
 */
public class SMSAudioRecorderFailedEvent {
	private int mErrorCode;

	public SMSAudioRecorderFailedEvent(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
