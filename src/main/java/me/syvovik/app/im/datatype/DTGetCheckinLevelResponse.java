package me.syvovik.app.im.datatype;

import org.json.JSONObject;

/**
 * The user's current check-in level.
 */
public class DTGetCheckinLevelResponse extends DTRestCallBase {
	public int level;
	/** The level rules as JSON text (levels "0" to "3" with upgrade, keep and recover), or "" when absent. */
	public String checkInRules;

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
		level = json.optInt("level");
		checkInRules = json.optString("checkInRules");
	}

	@Override
	public String toString() {
		return super.toString() + " level=" + level;
	}
}
