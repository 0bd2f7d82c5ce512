// Stand-in for the Adjust SDK's Adjust (com.adjust.sdk, not served): calls are accepted and dropped, no ids are known.
package com.adjust.sdk;

import android.content.Context;

public class Adjust {
	public static void onCreate(AdjustConfig config) {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void trackEvent(AdjustEvent event) {
	}

	public static void setPushToken(String token, Context context) {
	}

	public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
	}

	public static String getAmazonAdId(Context context) {
		return null;
	}

	public static String getAdid() {
		return null;
	}
}
