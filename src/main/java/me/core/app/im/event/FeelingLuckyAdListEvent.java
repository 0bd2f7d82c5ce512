package me.core.app.im.event;

public class FeelingLuckyAdListEvent {
	private int mAdType;

	public void setAdType(int adType) {
		mAdType = adType;
	}
}
