// Stand-in for the AppLovin SDK's AppLovinAdClickListener (com.applovin.sdk, not served).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
	void adClicked(AppLovinAd ad);
}
