// Stand-in for the Unity Ads SDK's UnityAds (com.unity3d.ads, not served): init completes, then reports no fill; no placement is ever ready.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	private static boolean initialized;

	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError {
		INTERNAL_ERROR
	}

	/** Completes, then reports through the listener that there is no ad. */
	public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
		initialized = true;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill"));
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isReady() {
		return false;
	}

	public static boolean isReady(String placementId) {
		return false;
	}

	public static void show(Activity activity, String placementId) {
	}
}
