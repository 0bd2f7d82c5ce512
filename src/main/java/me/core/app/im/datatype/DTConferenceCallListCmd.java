package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallListCmd extends DTRestCallBase {
	public int isOwner;
}
