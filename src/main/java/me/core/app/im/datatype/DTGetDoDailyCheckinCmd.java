package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetDoDailyCheckinCmd extends DTRestCallBase {
	public String timeZone;
	public int autoFlag;
	public int mode;
	public int lotteryEnable;
	public int isNewUser;
	public int countryCode;
}
