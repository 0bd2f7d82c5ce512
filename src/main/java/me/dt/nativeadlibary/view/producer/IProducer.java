package me.dt.nativeadlibary.view.producer;

import android.content.Context;
import android.view.View;

import me.dt.nativeadlibary.ad.data.BaseNativeAdData;

/**
 * Builds the view of a loaded native ad for each place it is shown in.
 */
public interface IProducer {
    View createBannerAdView(Context context, BaseNativeAdData adData);

    View createBottomBannerAdView(Context context, BaseNativeAdData adData);

    View createInsSdkAdView(Context context, BaseNativeAdData adData);

    View createInterstialAdView(Context context, BaseNativeAdData adData);

    View createLoadingAdView(Context context, BaseNativeAdData adData);

    View createLuckyBoxAdView(Context context, BaseNativeAdData adData);

    View createSpecialOfferAdView(Context context, BaseNativeAdData adData);

    View createMiraVoAdView(Context context, BaseNativeAdData adData);

    View createSplashAdView(Context context, BaseNativeAdData adData);
}
