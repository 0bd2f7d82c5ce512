package me.core.app.im.event;

public class NewVersionEvent {
	public boolean isShowNewVersion;
}
