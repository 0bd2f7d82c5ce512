// Stand-in for the AdColony SDK's AdColonyRewardListener (com.adcolony.sdk, not served).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
