package me.core.app.im.event;

import me.core.app.im.tpevent.RtcServerListManager;

/**
 * The best RTC server found for a network key.
 */
public class BestRtcServerSelectedEvent {
	public RtcServerListManager.RtcServer rtcServer;
	public String key;
}
