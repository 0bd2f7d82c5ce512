// Stand-in for the Vungle SDK's Vungle (com.vungle.warren, not served): init completes at once, loads answer no serve.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle {
	private static boolean initialized;

	public static void init(String appId, Context context, final InitCallback callback) {
		initialized = true;
		new Handler(Looper.getMainLooper()).post(callback::onSuccess);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void loadAd(final String placementId, final LoadAdCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException(VungleException.NO_SERVE)));
	}

	public static boolean canPlayAd(String placementId) {
		return false;
	}

	public static void playAd(String placementId, AdConfig settings, PlayAdCallback listener) {
	}
}
