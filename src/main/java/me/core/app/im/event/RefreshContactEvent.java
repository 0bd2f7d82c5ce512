package me.core.app.im.event;

/**
 * Type 0 after contacts were loaded, 1 after a permission grant.
 */
public class RefreshContactEvent {
	private int mType;

	public RefreshContactEvent setType(int type) {
		mType = type;
		return this;
	}

	public int getType() {
		return mType;
	}
}
