/*
 * Mutable holder for one access code string, which stays null until it is assigned through
 * setAccess_code or the field.
 */
package me.core.app.im.event;

public class SMSContentObserverEvent {
	String access_code;

	public String getAccess_code() {
		return access_code;
	}

	public void setAccess_code(String access_code) {
		this.access_code = access_code;
	}
}
