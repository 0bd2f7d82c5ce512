// Stand-in for play-services-base's GooglePlayServicesUtil (com.google.android.gms.common): Google Play services are not installed here.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
