package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTReportOfferEventCmd extends DTRestCallBase {
	public String json;
	public String deviceId;
	public String userId;
}
