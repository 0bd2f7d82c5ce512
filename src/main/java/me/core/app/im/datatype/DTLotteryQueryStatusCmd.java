package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryQueryStatusCmd extends DTRestCallBase {
	public long lotteryID;
	public int apiVersion = 2;
}
