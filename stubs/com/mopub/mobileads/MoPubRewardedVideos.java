// Stand-in for the MoPub SDK's MoPubRewardedVideos (com.mopub.mobileads, not served): loads answer no fill.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
	private static MoPubRewardedVideoListener listener;

	public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
		listener = rewardedVideoListener;
	}

	public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters) {
		final MoPubRewardedVideoListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL));
		}
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return false;
	}

	public static void showRewardedVideo(String adUnitId) {
	}
}
