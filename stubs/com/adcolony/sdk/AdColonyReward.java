// Stand-in for the AdColony SDK's AdColonyReward (com.adcolony.sdk, not served).
package com.adcolony.sdk;

public class AdColonyReward {
	public int getRewardAmount() {
		return 0;
	}
}
