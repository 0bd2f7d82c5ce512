package me.core.app.im.event;

public class ProfileCreditEvent {
	private int mErrorCode;
	private int mCommandTag;

	public ProfileCreditEvent(int errorCode, int commandTag) {
		mErrorCode = errorCode;
		mCommandTag = commandTag;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getCommandTag() {
		return mCommandTag;
	}
}
