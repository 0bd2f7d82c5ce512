package me.syvovik.app.im.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's check-in history: each check-in, each level change and the credits earned and
 * purchased in the current window.
 */
public class DTGetUserCheckinHistoryResponse extends DTRestCallBase {
	public ArrayList<UserCheckinRecord> userCheckinRecordList;
	public ArrayList<UserLevelChangedRecord> userLevelChangedRecordList;
	public float earnedCredits;
	public float purchasedCredits;

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
		earnedCredits = (float) json.optDouble("earnedCredits", 0);
		purchasedCredits = (float) json.optDouble("purchasedCredits", 0);
		userCheckinRecordList = new ArrayList<UserCheckinRecord>();
		JSONArray records = json.optJSONArray("checkinRecords");
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			UserCheckinRecord record = new UserCheckinRecord();
			record.checkinTime = r.optLong("checkinTime");
			record.timezone = (float) r.optDouble("timezone", 0);
			record.earnedCredits = (float) r.optDouble("earnedCredits", 0);
			userCheckinRecordList.add(record);
		}
		userLevelChangedRecordList = new ArrayList<UserLevelChangedRecord>();
		JSONArray changes = json.optJSONArray("levelChangedRecords");
		for (int i = 0; changes != null && i < changes.length(); i++) {
			JSONObject c = changes.optJSONObject(i);
			UserLevelChangedRecord record = new UserLevelChangedRecord();
			record.changedTime = c.optLong("changedTime");
			record.timezone = (float) c.optDouble("timezone", 0);
			record.changedType = c.optInt("changedType");
			record.currentLevel = c.optInt("currentLevel");
			userLevelChangedRecordList.add(record);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " earnedCredits=" + earnedCredits + " purchasedCredits=" + purchasedCredits
				+ " userCheckinRecordList=" + userCheckinRecordList + " userLevelChangedRecordList=" + userLevelChangedRecordList;
	}
}
