// Stand-in for Flurry's FlurryAdNative (com.flurry.android.ads, not served): fetches answer no fill.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdNative {
	/** Flurry's error code for a fetch that found no ad. */
	private static final int NO_FILL = 20;

	private FlurryAdNativeListener listener;

	public FlurryAdNative(Context context, String adSpaceName) {
	}

	public void setListener(FlurryAdNativeListener listener) {
		this.listener = listener;
	}

	public void fetchAd() {
		final FlurryAdNativeListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onError(this, FlurryAdErrorType.FETCH, NO_FILL));
		}
	}

	public boolean isReady() {
		return false;
	}

	public boolean isVideoAd() {
		return false;
	}

	public FlurryAdNativeAsset getAsset(String assetName) {
		return null;
	}
}
