// Stand-in for Flurry's FlurryAgent (com.flurry.android, not served): settings and events are dropped.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static class Builder {
		public Builder withLogEnabled(boolean enabled) {
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			return this;
		}

		public Builder withLogLevel(int logLevel) {
			return this;
		}

		public Builder withConsent(FlurryConsent consent) {
			return this;
		}

		public void build(Context context, String apiKey) {
		}
	}
}
