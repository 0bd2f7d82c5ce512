// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd (com.amazon.device.ads, not served): loads answer no fill.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private DefaultAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd() {
		final DefaultAdListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_FILL, "No ad fill")));
		}
		return true;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public boolean showAd() {
		return false;
	}
}
