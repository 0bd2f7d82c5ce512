// Stand-in for the AppLovin SDK's AppLovinAdService (com.applovin.sdk, not served): loads answer no fill.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL));
	}
}
