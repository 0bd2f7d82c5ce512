// Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.nativead, not served).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
	public static final int ADCHOICES_TOP_LEFT = 0;

	public static final class Builder {
		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
