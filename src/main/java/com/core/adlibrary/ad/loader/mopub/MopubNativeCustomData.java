/*
 * Plain holder that pairs a MoPub stream ad placer with a native ad, so one load callback can hand
 * both to its receiver together.
 */
package com.core.adlibrary.ad.loader.mopub;

import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;

public class MopubNativeCustomData {
    public MoPubStreamAdPlacer streamAdPlacer;
    public NativeAd nativeAd;

    public MopubNativeCustomData(MoPubStreamAdPlacer streamAdPlacer, NativeAd nativeAd) {
        this.streamAdPlacer = streamAdPlacer;
        this.nativeAd = nativeAd;
    }
}
