// Stand-in for the Amazon Mobile Ads SDK's AdProperties (com.amazon.device.ads, not served): never handed out, as nothing loads.
package com.amazon.device.ads;

public abstract class AdProperties {
	public enum AdType {
		INTERSTITIAL
	}

	public abstract AdType getAdType();
}
