package me.dt.nativeadlibary.ad;

import android.view.View;

import me.dt.nativeadlibary.ad.data.BaseNativeAdData;

public interface AdCallbackListener {
    /** The ad was loaded and placed into the container given to load. */
    void onLoadSuccess(BaseNativeAdData adData);

    /** The ad was loaded and its view built, for the caller to show. */
    void onLoadSuccess(BaseNativeAdData adData, View adView);

    void onLoadFailed(ErrorMsg errorMsg);

    /** No provider of the position had an ad. */
    void onLoadNoCacheFailed(ErrorMsg errorMsg);

    void onImpression(int adType);

    void onClick(int adType);
}
