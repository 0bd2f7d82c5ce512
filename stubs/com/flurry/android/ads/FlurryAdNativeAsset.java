// Stand-in for Flurry's FlurryAdNativeAsset (com.flurry.android.ads, not served): never handed out, as nothing loads.
package com.flurry.android.ads;

public abstract class FlurryAdNativeAsset {
	public abstract String getValue();
}
