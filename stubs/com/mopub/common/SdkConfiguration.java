// Stand-in for the MoPub SDK's SdkConfiguration (com.mopub.common, not served).
package com.mopub.common;

public class SdkConfiguration {
	public static class Builder {
		public Builder(String adUnitId) {
		}

		public SdkConfiguration build() {
			return new SdkConfiguration();
		}
	}
}
