package me.core.app.im.event;

/**
 * Posted after a purchase that brings the no-ad service; type 0 from a package purchase, 1 from the non-US purchase.
 */
public class ObtainNoAdServiceEvent {
	private int mType;

	public ObtainNoAdServiceEvent(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
