package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallDetailCmd extends DTRestCallBase {
	public String conferenceId;
}
