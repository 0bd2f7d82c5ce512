package me.syvovik.app.im.datatype;

import org.json.JSONObject;

/**
 * The user's current check-in level.
 */
public class DTGetCheckinLevelResponse extends DTRestCallBase {
	public int level;

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
		level = json.optInt("level");
	}

	@Override
	public String toString() {
		return super.toString() + " level=" + level;
	}
}
