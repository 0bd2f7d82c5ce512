// Stand-in for the AppLovin SDK's AppLovinAdSize (com.applovin.sdk, not served).
package com.applovin.sdk;

public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
