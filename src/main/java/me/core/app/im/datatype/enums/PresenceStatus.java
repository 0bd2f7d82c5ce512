/*
 * Integer presence codes: 0 marks an invalid value, 1 is offline, and 2 to 6 are the online
 * variants (plain, busy, away, idle, hidden).
 */
package me.core.app.im.datatype.enums;

public class PresenceStatus {
	public static final int enum_PRESENCE_INVALID = 0;
	public static final int enum_PRESENCE_OFFLINE = 1;
	public static final int enum_PRESENCE_ONLINE = 2;
	public static final int enum_PRESENCE_ONLINE_BUSY = 3;
	public static final int enum_PRESENCE_ONLINE_AWAY = 4;
	public static final int enum_PRESENCE_ONLINE_IDLE = 5;
	public static final int enum_PRESENCE_ONLINE_HIDDEN = 6;
}
