package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterEmailLaterCmd extends DTRestCallBase {
	public String emailAddress;
	public int reaskAccessCode;
	public String simCC;
	public int isSimulator;
	public int isRooted;

	@Override
	public String toString() {
		return super.toString() + " emailAddress=" + emailAddress
				+ " reaskAccessCode=" + reaskAccessCode + " simCC=" + simCC + " isSimulator=" + isSimulator
				+ " isRooted=" + isRooted;
	}
}
