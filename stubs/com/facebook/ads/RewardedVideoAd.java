// Stand-in for Facebook Audience Network's RewardedVideoAd (com.facebook.ads, not served): loads answer no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

	public interface RewardedVideoLoadConfig {
	}

	public class RewardedVideoAdLoadConfigBuilder implements RewardedVideoLoadConfig {
		private RewardedVideoAdListener listener;

		public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
			return this;
		}

		public RewardedVideoLoadConfig build() {
			return this;
		}
	}

	public RewardedVideoAd(Context context, String placementId) {
	}

	public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
		return new RewardedVideoAdLoadConfigBuilder();
	}

	public void loadAd(RewardedVideoLoadConfig config) {
		final RewardedVideoAdListener listener = ((RewardedVideoAdLoadConfigBuilder) config).listener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, AdError.NO_FILL));
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean isAdInvalidated() {
		return false;
	}

	public boolean show() {
		return false;
	}

	@Override
	public void destroy() {
	}
}
