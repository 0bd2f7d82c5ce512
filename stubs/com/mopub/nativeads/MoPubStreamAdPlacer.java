// Stand-in for the MoPub SDK's MoPubStreamAdPlacer (com.mopub.nativeads, not served): never created.
package com.mopub.nativeads;

public abstract class MoPubStreamAdPlacer {
}
