package me.core.app.im.event;

/**
 * Posted when an ad is clicked.
 */
public class AdClickEvent {
	private int mAdType;

	public void setAdType(int adType) {
		mAdType = adType;
	}
}
