/*
 * A labelled start and end time as longs; the getters return the fields unchanged.
 */
package app.conversation;

public class TimeRange {
	public String label;
	public long startTime;
	public long endTime;
	
	public TimeRange(String label, long start, long end) {
		this.label = label;
		this.startTime = start;
		this.endTime = end;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public long getEndTime() {
		return this.endTime;
	}
	
}
