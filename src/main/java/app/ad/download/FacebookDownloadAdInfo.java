package app.ad.download;

import android.view.View;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/** A Facebook native ad (originAd) shown as an app wall offer; clicks go through its views. */
public class FacebookDownloadAdInfo extends DownloadNativeAdInfo {

    @Override
    public boolean setTrackView(NativeViewHolder holder) {
        if (!(originAd instanceof NativeAd) || holder == null || holder.mainView == null) {
            return false;
        }
        List<View> clickable = new ArrayList<>();
        clickable.add(holder.clickableView != null ? holder.clickableView : holder.mainView);
        ((NativeAd) originAd).registerViewForInteraction(holder.mainView, holder.mediaView, null, clickable);
        return true;
    }

    @Override
    public boolean removeTrackingView(View view) {
        if (!(originAd instanceof NativeAd)) {
            return false;
        }
        ((NativeAd) originAd).unregisterView();
        return true;
    }

    @Override
    public boolean destroy() {
        if (!(originAd instanceof NativeAd)) {
            return false;
        }
        ((NativeAd) originAd).destroy();
        return true;
    }
}
