package me.dt.nativeadlibary.ad.data;

import com.facebook.ads.NativeAd;

public class FacebookNativeAdData extends BaseNativeAdData {
    public static final int AD_TYPE = 39;
    private final NativeAd adData;

    public FacebookNativeAdData(NativeAd adData) {
        super(AD_TYPE);
        this.adData = adData;
    }

    public NativeAd getAdData() {
        return adData;
    }

    @Override
    public void destroy() {
        adData.destroy();
    }
}
