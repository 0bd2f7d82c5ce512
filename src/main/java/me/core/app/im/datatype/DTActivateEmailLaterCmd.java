package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTActivateEmailLaterCmd extends DTRestCallBase {
	public String emailAddress;
	public int confirmCode;
	public int isSimulator;
	public int isRooted;
	public String simCC;

	@Override
	public String toString() {
		return super.toString() + " emailAddress=" + emailAddress + " confirmCode=" + confirmCode + " isSimulator="
				+ isSimulator + " isRooted=" + isRooted + " simCC=" + simCC;
	}
}
