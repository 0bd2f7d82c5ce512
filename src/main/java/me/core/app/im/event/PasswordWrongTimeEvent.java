package me.core.app.im.event;

/**
 * Time left before the password may be tried again.
 */
public class PasswordWrongTimeEvent {
	private long mRemainingTime;

	public void setRemainingTime(long remainingTime) {
		mRemainingTime = remainingTime;
	}

	public long getRemainingTime() {
		return mRemainingTime;
	}
}
