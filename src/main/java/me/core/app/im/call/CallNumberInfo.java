package me.core.app.im.call;

/** The number of the current phone call: as dialled, as shown, and with its country code. */
public class CallNumberInfo {
	private String phoneNumber;
	private String name;
	private String region;

	public String getPhoneNumber() { return phoneNumber; }
	public String getName() { return name; }
	public String getRegion() { return region; }
}
