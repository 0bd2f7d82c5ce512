package me.syvovik.app.im.datatype;

public class UserLevelChangedRecord {
	public float timezone;
	public long changedTime;
	public int changedType;
	public int currentLevel;
}
