package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTDeleteContactCmd extends DTRestCallBase {
	public boolean bForced;
	public ArrayList<String> md5EmailList;
	public ArrayList<String> md5PhoneNumberList;

	@Override
	public String toString() {
		return super.toString() + " bForced=" + bForced + " md5EmailList=" + md5EmailList +
				" md5PhoneNumberList=" + md5PhoneNumberList;
	}
}
