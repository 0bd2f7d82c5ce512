/*
 * Wraps one int level passed to the constructor; the class has no setter, so it keeps that value.
 */
package me.core.app.im.event;

public class SMSAudioRecorderVolumeLevelUpdateEvent {
	
	private int mlevel;

	public SMSAudioRecorderVolumeLevelUpdateEvent(int vLevel) {
		
		mlevel = vLevel;
	}
	public int getLevel() {
		return mlevel;
	}
	
}
