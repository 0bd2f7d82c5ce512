package me.core.app.im.event;

import me.core.app.im.datatype.DTGetSpaceUrlResponse;

public class GetSpaceUrlEvent {
	public DTGetSpaceUrlResponse response;
}
