package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/** Asks about one phone number; type 2 is a number of the user's own. */
public class RequestPhoneNumberInfoCmd extends DTRestCallBase {
	public int type;
	public String countryCode;
	public String phoneNumber;
}
