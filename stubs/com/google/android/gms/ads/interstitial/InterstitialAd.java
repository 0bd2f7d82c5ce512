// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial, not served): loads answer no fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.NO_FILL));
	}

	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

	public abstract void show(Activity activity);
}
