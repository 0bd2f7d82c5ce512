// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk, not served): loads nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	private static final AppLovinSdk INSTANCE = new AppLovinSdk();
	private final AppLovinAdService adService = new AppLovinAdService();

	public static void initializeSdk(Context context) {
	}

	public static AppLovinSdk getInstance(Context context) {
		return INSTANCE;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
