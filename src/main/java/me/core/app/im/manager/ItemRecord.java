package me.core.app.im.manager;

/** A phone number being bound, as parsed: validity state and its parts. */
public class ItemRecord {
	private int state;
	private String fullPhoneNumber;
	private String areaCode;
	private String codeNumber;
	private String phoneNumber;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setValues(String fullPhoneNumber, String areaCode, String codeNumber, String phoneNumber) {
		this.fullPhoneNumber = fullPhoneNumber;
		this.areaCode = areaCode;
		this.codeNumber = codeNumber;
		this.phoneNumber = phoneNumber;
	}
}
