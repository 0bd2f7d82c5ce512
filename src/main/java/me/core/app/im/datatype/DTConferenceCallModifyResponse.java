package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallModifyResponse extends DTRestCallBase {
	public int maxAttendees;
}
