package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryReceivePrizeCmd extends DTRestCallBase {
	public long lotteryID;
	public int downloadAdType;
	public int status;
	public int apiVersion = 2;
}
