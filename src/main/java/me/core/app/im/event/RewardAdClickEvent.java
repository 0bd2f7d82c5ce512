package me.core.app.im.event;

public class RewardAdClickEvent {
	private int mPlacement;

	public void setPlacement(int placement) {
		mPlacement = placement;
	}
}
