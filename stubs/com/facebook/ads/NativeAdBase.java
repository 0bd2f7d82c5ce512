// Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.ads, not served): loads answer no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {

	public interface NativeLoadAdConfig {
	}

	public class NativeAdLoadConfigBuilder implements NativeLoadAdConfig {
		private NativeAdListener listener;

		public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
			this.listener = listener;
			return this;
		}

		public NativeLoadAdConfig build() {
			return this;
		}
	}

	private NativeAdListener adListener;

	public NativeAdBase(Context context, String placementId) {
	}

	public NativeAdLoadConfigBuilder buildLoadAdConfig() {
		return new NativeAdLoadConfigBuilder();
	}

	public void loadAd(NativeLoadAdConfig config) {
		adListener = ((NativeAdLoadConfigBuilder) config).listener;
		final NativeAdListener listener = adListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, AdError.NO_FILL));
		}
	}

	/** Replaces the listener that gets this ad's events, also once it has loaded. */
	@Deprecated
	public void setAdListener(NativeAdListener listener) {
		adListener = listener;
	}

	public String getAdvertiserName() {
		return null;
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdTranslation() {
		return null;
	}

	public String getSponsoredTranslation() {
		return null;
	}

	public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
	}

	public void unregisterView() {
	}

	@Override
	public void destroy() {
	}
}
