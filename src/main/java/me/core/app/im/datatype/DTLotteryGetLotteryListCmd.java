package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryGetLotteryListCmd extends DTRestCallBase {
	public long appointedTime;
	public int startDay;
	public int endDay;
	public int apiVersion;
}
