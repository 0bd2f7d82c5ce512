package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLockSelectedNumberCmd extends DTRestCallBase {
	public String phoneNumber;
	public String countryCode;
	public String providerId;
	public int lockType;
}
