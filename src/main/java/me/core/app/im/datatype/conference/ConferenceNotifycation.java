package me.core.app.im.datatype.conference;

/**
 * An attendee told about a conference: type 1 app user (userId), 2 phone, 3 email.
 */
public class ConferenceNotifycation {
	public String conferenceId;
	public int type;
	public String userId;
	public String phoneNum;
	public String email;
}
