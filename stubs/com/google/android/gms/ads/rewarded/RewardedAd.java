// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded, not served): loads answer no fill.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedAd {
	public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.NO_FILL));
	}

	public abstract ResponseInfo getResponseInfo();

	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

	public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
