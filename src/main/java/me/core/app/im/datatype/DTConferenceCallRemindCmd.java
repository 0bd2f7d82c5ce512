package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallRemindCmd extends DTRestCallBase {
	public String conferenceId;
	public int remindType;
	public String fromCountryCode;
	public String attendees;
}
