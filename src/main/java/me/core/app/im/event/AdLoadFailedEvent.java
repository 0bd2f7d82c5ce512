package me.core.app.im.event;

/**
 * Posted when an ad of the given type fails to load.
 */
public class AdLoadFailedEvent {
	private int mAdType;

	public AdLoadFailedEvent(int adType) {
		mAdType = adType;
	}

	public int getAdType() {
		return mAdType;
	}
}
