package me.core.app.im.event;

/**
 * Posted when an ad banner is closed; type 0 in chat, type 1 in the message list.
 */
public class CloseAdEvent {
	private int mType;

	public CloseAdEvent(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
