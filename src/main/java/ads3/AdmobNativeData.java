package ads3;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdmobNativeData extends NativeAdData {
    public AdmobNativeData(NativeAd ad, int position) {
        super(ad, position);
    }

    @Override
    public String getTitle() {
        return ((NativeAd) ad).getHeadline();
    }

    @Override
    public void release() {
        ((NativeAd) ad).destroy();
    }
}
