// Stand-in for the InMobi SDK's InMobiInterstitial (com.inmobi.ads, not served): loads answer no fill.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
	private final InterstitialAdEventListener listener;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(this,
				new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL)));
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
