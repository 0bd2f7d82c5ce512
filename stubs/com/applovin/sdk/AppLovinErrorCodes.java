// Stand-in for the AppLovin SDK's AppLovinErrorCodes (com.applovin.sdk, not served).
package com.applovin.sdk;

public class AppLovinErrorCodes {
	public static final int NO_FILL = 204;
}
