// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads, not served): settings are dropped.
package com.facebook.ads;

import android.content.Context;

import java.util.Collection;

public class AdSettings {
	public static void addTestDevices(Collection<String> deviceIds) {
	}

	public static void turnOnSDKDebugger(Context context) {
	}
}
