/*
 * Plain mutable holder for a start and end pair. Nothing enforces endTime being at least
 * startTime, and both are 0 until set.
 */
package me.core.app.im.superofferwall;

/**
 * Holds a start and an end timestamp.
 */
public class SuperOfferwallTimes {
	public long startTime;
	public long endTime;

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
