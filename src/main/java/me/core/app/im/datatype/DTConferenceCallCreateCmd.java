package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallCreateCmd extends DTRestCallBase {
	public String thmem;
	public String outLine;
	public long planTime;
	public int remind;
	public String language;
	public String attendees;
	public int platformType;
	public String fromCountryCode;
	public int confVersion;
}
