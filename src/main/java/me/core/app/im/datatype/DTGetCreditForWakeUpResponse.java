package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetCreditForWakeUpResponse extends DTRestCallBase {
	public int opTag;
	public long serverTime;
}
