/*
 * Integer codes 0 to 3 for the outcome of a talk invitation: joined, accept succeeded, accept
 * failed, ignored.
 */
package me.core.app.im.datatype.enums;

public class TalkInviteResult {
	public static final int TALK_INVITE_RESPONSE_JOINED = 0;
	public static final int TALK_INVITE_RESPONSE_ACCEPT_JOIN_SUCCESS = 1;
	public static final int TALK_INVITE_RESPONSE_ACCEPT_JOIN_FAILED = 2;
	public static final int TALK_INVITE_RESPONSE_IGNORE = 3;
}
