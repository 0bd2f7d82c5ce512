package me.core.app.im.datatype;

public class UserCheckinHistory {
	public int type;
	public float timezone;
	public long checkinTime;
	public float earnedCredits;
	public int changedType;
	public int newLevel;
}
