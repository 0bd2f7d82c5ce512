package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTLotteryShareCmd extends DTRestCallBase {
	public JSONObject json;
}
