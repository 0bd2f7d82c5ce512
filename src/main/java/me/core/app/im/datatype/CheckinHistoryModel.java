package me.core.app.im.datatype;

/**
 * One day of the check-in history strip.
 */
public class CheckinHistoryModel {
	public long time;
	public int level;
	public int levelChangedType;
	public boolean isLevelDownAndUpAtSameDay;
	public boolean hasCheckedIn;
	public boolean isPredict;
	public boolean isContinuousCheckinForSevenDays;
	public String content;
}
