package me.core.app.im.event;

/**
 * A forward that the phone network cannot carry; type names the message type.
 */
public class MessageForwardUnsupportEvent {
	public int type;
}
