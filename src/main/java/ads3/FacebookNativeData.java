package ads3;

import com.facebook.ads.NativeAd;

/** A Facebook native ad and the time it was loaded, which decides whether it is still fresh. */
public class FacebookNativeData extends NativeAdData {
    public final long timestamp;

    public FacebookNativeData(NativeAd ad, int position) {
        this(ad, position, System.currentTimeMillis());
    }

    public FacebookNativeData(NativeAd ad, int position, long timestamp) {
        super(ad, position);
        this.timestamp = timestamp;
    }

    public NativeAd getNativeAd() {
        return (NativeAd) ad;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTitle() {
        return getNativeAd().getAdvertiserName();
    }

    @Override
    public void release() {
        getNativeAd().destroy();
    }
}
