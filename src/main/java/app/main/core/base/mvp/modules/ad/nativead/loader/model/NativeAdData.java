package app.main.core.base.mvp.modules.ad.nativead.loader.model;

/**
 * A loaded native ad of some network (adData) and its type code; subclasses read the network's
 * assets.
 */
public class NativeAdData {
    public final Object adData;
    public final int adType;
    public NativeAdListener listener;

    public NativeAdData(Object adData, int adType) {
        this.adData = adData;
        this.adType = adType;
    }

    public String getAdName() {
        return null;
    }

    public void bindListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
