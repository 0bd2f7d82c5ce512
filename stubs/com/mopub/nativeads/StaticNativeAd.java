// Stand-in for the MoPub SDK's StaticNativeAd (com.mopub.nativeads, not served): never loaded.
package com.mopub.nativeads;

public abstract class StaticNativeAd extends BaseNativeAd {
	public abstract String getTitle();

	public abstract String getCallToAction();
}
