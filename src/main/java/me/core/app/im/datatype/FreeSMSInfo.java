package me.core.app.im.datatype;

public class FreeSMSInfo {
	public int type;
	public int limitSmsCount;
	public String overRate;
	public int leftFreeCount;
}
