package me.core.app.im.datatype;

import com.google.gson.JsonObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCouponCmd extends DTRestCallBase {
	public String userId;
	public int type;
	public JsonObject probJson;
	public String deviceId;
	public String version;
	public String isocounty;
}
