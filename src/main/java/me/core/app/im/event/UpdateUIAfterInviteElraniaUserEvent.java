package me.core.app.im.event;

public class UpdateUIAfterInviteElraniaUserEvent {
	private long mUserId;

	public void setUserId(long userId) {
		mUserId = userId;
	}

	public long getUserId() {
		return mUserId;
	}
}
