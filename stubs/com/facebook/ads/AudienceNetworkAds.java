// Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.ads, not served): init completes at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
	private static boolean initialized;

	public interface InitListener {
		void onInitialized(InitResult result);
	}

	public interface InitResult {
		String getMessage();
	}

	public static class InitSettingsBuilder {
		private InitListener listener;

		public InitSettingsBuilder withInitListener(InitListener listener) {
			this.listener = listener;
			return this;
		}

		public void initialize() {
			initialized = true;
			final InitListener l = listener;
			if (l != null) {
				new Handler(Looper.getMainLooper()).post(() -> l.onInitialized(() -> "Initialized"));
			}
		}
	}

	public static InitSettingsBuilder buildInitSettings(Context context) {
		return new InitSettingsBuilder();
	}

	public static void initialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized(Context context) {
		return initialized;
	}
}
