package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLotteryUserTaskStatusCmd extends DTRestCallBase {
	public String userId;
	public String deviceId;
	public String clientversion;
	public String apiVersion;
	public String lotteryID;
}
