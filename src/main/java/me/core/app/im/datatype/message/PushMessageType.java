/*
 * Holds a single push-message constant, 0xFE (254).
 */
package me.core.app.im.datatype.message;

public class PushMessageType {


	public static final int PUSH_MESSAGE_TYPE_RESERVE_END    = 0xFE;
}
