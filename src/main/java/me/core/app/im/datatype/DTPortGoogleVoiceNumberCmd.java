package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPortGoogleVoiceNumberCmd extends DTRestCallBase {
	public String phoneNumber;
	public String gmail;
	public String firstName;
	public String lastName;
	public String houseNumber;
	public String streetName;
	public String stateCode;
	public String city;
	public String zipCode;
	public String loaAuthPerson;
}
