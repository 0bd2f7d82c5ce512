package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class CanFreeTrialVoiceMailResponse extends DTRestCallBase {
	public int canFreeTrialVoiceMail;

	public void fromJson(JSONObject json) {
		canFreeTrialVoiceMail = json.optInt("canFreeTrialVoiceMail");
	}
}
