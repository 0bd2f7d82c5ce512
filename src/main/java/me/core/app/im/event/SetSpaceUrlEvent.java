/*
 * Holds a DTSetSpaceUrlResponse in a public field that starts null and is assigned directly.
 */
package me.core.app.im.event;

import me.core.app.im.datatype.DTSetSpaceUrlResponse;

public class SetSpaceUrlEvent {
	
	public DTSetSpaceUrlResponse response;
}
