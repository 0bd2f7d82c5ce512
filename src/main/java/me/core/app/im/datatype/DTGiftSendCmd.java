package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/** Gives credits of the sender to another user. */
public class DTGiftSendCmd extends DTRestCallBase {
	public long toUserId;
	public int amount;
}
