package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;

/**
 * Reply to extending a private number by a year.
 */
public class ExtendOneYearEvent {
	public DTOrderPrivateNumberResponse response;
}
