package me.core.app.im.event;

/**
 * Whether the user may try voicemail for free.
 */
public class CanFreeTrialVoiceMailEvent {
	private int mCanFreeTrialVoiceMail;

	public void setCanFreeTrialVoiceMail(int canFreeTrialVoiceMail) {
		mCanFreeTrialVoiceMail = canFreeTrialVoiceMail;
	}

	public int getCanFreeTrialVoiceMail() {
		return mCanFreeTrialVoiceMail;
	}
}
