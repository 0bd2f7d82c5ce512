package me.core.app.im.event;

public class LuckyBoxRewardEvent {
	public boolean success;
}
