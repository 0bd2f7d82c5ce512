package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryQueryCurrentStatisticCmd extends DTRestCallBase {
	public int apiVersion = 2;
}
