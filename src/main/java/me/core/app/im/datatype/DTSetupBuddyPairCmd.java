package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUserItem;

/** Makes two users buddies (each in the other's friend list). */
public class DTSetupBuddyPairCmd extends DTRestCallBase {
	public DTUserItem buddy;
}
