// Stand-in for the MoPub SDK's BaseNativeAd (com.mopub.nativeads, not served).
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
