// Stand-in for the Adjust SDK's AdjustAttribution (com.adjust.sdk, not served): a data holder.
package com.adjust.sdk;

public class AdjustAttribution {
	public String campaign;
	public Double costAmount;
}
