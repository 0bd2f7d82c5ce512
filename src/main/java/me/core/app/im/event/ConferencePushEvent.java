package me.core.app.im.event;

/**
 * A push about a conference.
 */
public class ConferencePushEvent {
	public String conferenceId;
}
