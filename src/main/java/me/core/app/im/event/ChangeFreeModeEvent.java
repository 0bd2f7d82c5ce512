package me.core.app.im.event;

/**
 * Reply to a free/paid SMS mode change.
 */
public class ChangeFreeModeEvent {
	private int mErrorCode;
	private int mWaitDays;
	private int mMode;

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setWaitDays(int waitDays) {
		mWaitDays = waitDays;
	}

	public void setMode(int mode) {
		mMode = mode;
	}
}
