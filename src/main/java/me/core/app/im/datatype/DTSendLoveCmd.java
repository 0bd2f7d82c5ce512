package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTSendLoveCmd extends DTRestCallBase {

	/**
	 * The command carries no fields of its own, so its JSON form is an empty object.
	 */
	public String toJson() {
		return new JSONObject().toString();
	}
}
