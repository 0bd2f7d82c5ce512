package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetPresenceCmd extends DTRestCallBase {
	public int presenceStatus;
	public String presenceMessage;
}
