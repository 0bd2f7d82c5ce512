package me.core.app.im.event;

/**
 * Posted when the app comes to the foreground; the time spent in the background is in nanoseconds, 0 if unknown.
 */
public class EnterForegroundEvent {
	public long stayInBackgroundTime;
}
