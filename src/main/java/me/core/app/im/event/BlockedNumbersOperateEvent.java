package me.core.app.im.event;

/**
 * Asks to delete a blocked number.
 */
public class BlockedNumbersOperateEvent {
	private String mPhoneNumber;

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}
}
