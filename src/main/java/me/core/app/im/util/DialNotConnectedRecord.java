/*
 * Mutable holder for two dial counters: calls that did not connect, and calls that did not connect
 * after ringing for 20 seconds. Callers do the counting and store the values here.
 */
package me.core.app.im.util;

public class DialNotConnectedRecord {
	private int notConnectedCounts; // 未接通计数
	private int notConnectedCountsAfterRing20s;  // 响铃20s后未接通的计数;
	
	public int getNotConnectedCounts() {
		return notConnectedCounts;
	}
	public int getNotConnectedCountsAfterRing20s() {
		return notConnectedCountsAfterRing20s;
	}
	
	public void setNotConnectedCounts(int notConnectedCounts) {
		this.notConnectedCounts = notConnectedCounts;
	}
	
	public void setNotConnectedCountsAfterRing20s(int notConnectedCountsAfterRing20s) {
		this.notConnectedCountsAfterRing20s = notConnectedCountsAfterRing20s;
	}
	
}
