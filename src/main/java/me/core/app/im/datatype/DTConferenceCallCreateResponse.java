package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallCreateResponse extends DTRestCallBase {
	public String conferenceId;
	public String bridgeId;
	public String dialInNumber;
	public String countryCode;
	public int platformType;
	public int maxAttendees;
}
