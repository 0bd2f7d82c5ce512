package me.syvovik.app.im.datatype;

public class UserCheckinRecord {
	public float timezone;
	public long checkinTime;
	public float earnedCredits;
}
