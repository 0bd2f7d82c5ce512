// Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk, not served): values are dropped.
package com.adjust.sdk;

public class AdjustEvent {
	public AdjustEvent(String eventToken) {
	}

	public void addCallbackParameter(String key, String value) {
	}

	public void setRevenue(double revenue, String currency) {
	}
}
