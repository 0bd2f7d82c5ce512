/*
 * Wraps a single int time value, fixed at construction and exposed through one getter.
 */
package me.core.app.im.event;

public class SMSAudioRecorderTimeUpdateEvent {

	private int time;
	
	public SMSAudioRecorderTimeUpdateEvent(int time) {

		this.time = time;
	}
	
	public int getTime() {
	
		return time;
	}
}
