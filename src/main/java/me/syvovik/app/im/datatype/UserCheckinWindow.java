package me.syvovik.app.im.datatype;

import org.json.JSONObject;

/**
 * The user's current check-in window: its dates (yyyy-MM-dd), length in days and what was
 * checked in and earned in it so far.
 */
public class UserCheckinWindow {
	public String startDate;
	public String endDate;
	public int days;
	public int checkinTimes;
	public boolean isLastCheckin;
	public float earnCredits;
	public float purchasedCredits;

	public static UserCheckinWindow fromJson(JSONObject json) {
		UserCheckinWindow w = new UserCheckinWindow();
		w.startDate = json.optString("startDate");
		w.endDate = json.optString("endDate");
		w.days = json.optInt("days");
		w.checkinTimes = json.optInt("checkinTimes");
		w.isLastCheckin = json.optBoolean("isLastCheckin");
		w.earnCredits = (float) json.optDouble("earnCredits", 0);
		w.purchasedCredits = (float) json.optDouble("purchasedCredits", 0);
		return w;
	}

	@Override
	public String toString() {
		return "startDate=" + startDate + " endDate=" + endDate + " days=" + days + " checkinTimes=" + checkinTimes
				+ " isLastCheckin=" + isLastCheckin + " earnCredits=" + earnCredits + " purchasedCredits=" + purchasedCredits;
	}
}
