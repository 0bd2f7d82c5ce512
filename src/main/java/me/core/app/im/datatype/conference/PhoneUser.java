package me.core.app.im.datatype.conference;

import java.io.Serializable;

public class PhoneUser implements Serializable {
	public String phoneNumber;
	public String countryCode;
}
