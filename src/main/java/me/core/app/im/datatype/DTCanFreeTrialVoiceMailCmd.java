package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTCanFreeTrialVoiceMailCmd extends DTRestCallBase {

	/**
	 * The request carries no parameters of its own: an empty JSON object.
	 */
	public String toJson() {
		return new JSONObject().toString();
	}
}
