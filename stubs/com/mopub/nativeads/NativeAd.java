// Stand-in for the MoPub SDK's NativeAd (com.mopub.nativeads, not served): never loaded.
package com.mopub.nativeads;

public abstract class NativeAd {
	public abstract BaseNativeAd getBaseNativeAd();
}
