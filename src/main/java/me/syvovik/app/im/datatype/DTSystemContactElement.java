package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTSystemContactElement {
	public int localId;
	public String displayName;
	public long userID;
	public ArrayList<String> aMD5PhoneNumbers;
	public ArrayList<String> aMD5Emails;
}
