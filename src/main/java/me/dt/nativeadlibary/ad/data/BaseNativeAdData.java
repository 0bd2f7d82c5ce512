package me.dt.nativeadlibary.ad.data;

/**
 * A loaded native ad of one provider.
 */
public abstract class BaseNativeAdData {
    private final int adType;

    protected BaseNativeAdData(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public abstract void destroy();
}
