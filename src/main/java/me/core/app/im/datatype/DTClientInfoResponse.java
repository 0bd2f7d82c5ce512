package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTClientInfoResponse extends DTRestCallBase {

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
	}
}
