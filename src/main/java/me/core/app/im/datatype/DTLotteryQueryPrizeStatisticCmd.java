package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryQueryPrizeStatisticCmd extends DTRestCallBase {
	public long lotteryID;
	public int apiVersion = 2;
}
