// Stand-in for the AdColony SDK's AdColony (com.adcolony.sdk, not served): configuring succeeds, requests are not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
	public static boolean configure(Activity activity, String appId, String... zoneIds) {
		return true;
	}

	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
		return true;
	}

	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
		return true;
	}

	public static boolean setRewardListener(AdColonyRewardListener listener) {
		return true;
	}
}
