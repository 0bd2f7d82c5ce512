package me.core.app.im.event;

/**
 * City and region of the user's IP; both null when the lookup failed.
 */
public class QueryPrivateNumberByAreaCodeEvent {
	public String cityName;
	public String region;
}
