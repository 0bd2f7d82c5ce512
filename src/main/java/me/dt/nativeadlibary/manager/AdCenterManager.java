package me.dt.nativeadlibary.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import me.dt.nativeadlibary.ad.AdCallbackListener;
import me.dt.nativeadlibary.ad.ErrorMsg;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.ad.data.FacebookNativeAdData;
import me.dt.nativeadlibary.config.NativeAdLibManager;
import me.dt.nativeadlibary.view.producer.FacebookViewProducer;
import me.dt.nativeadlibary.view.producer.IProducer;

/**
 * Loads a native ad for an ad position: the providers NativeAdLibManager lists for it are tried in
 * order until one fills, and the ad's view is built in the given style. With a container the view
 * is put into it; without one it is handed to the listener.
 */
public class AdCenterManager {
    public static final int STYLE_LOADING = 1;
    public static final int STYLE_INTERSTITIAL = 2;
    public static final int STYLE_BANNER = 3;
    public static final int STYLE_BOTTOM_BANNER = 4;

    public void load(Activity activity, int adPosition, int style, AdCallbackListener listener) {
        load(activity, adPosition, style, null, listener);
    }

    public void load(Activity activity, int adPosition, int style, ViewGroup container, AdCallbackListener listener) {
        loadNext(activity, NativeAdLibManager.getAdList(adPosition), 0, style, container, listener);
    }

    private void loadNext(final Activity activity, final JSONArray adList, final int index, final int style,
                          final ViewGroup container, final AdCallbackListener listener) {
        if (index >= adList.length()) {
            ErrorMsg errorMsg = new ErrorMsg(0, "no ad filled");
            listener.onLoadFailed(errorMsg);
            listener.onLoadNoCacheFailed(errorMsg);
            return;
        }
        JSONObject item = adList.optJSONObject(index);
        final int adType = item == null ? 0 : item.optInt("adType");
        if (adType != FacebookNativeAdData.AD_TYPE) {
            loadNext(activity, adList, index + 1, style, container, listener);
            return;
        }
        final NativeAd nativeAd = new NativeAd(activity, item.optString("placementId"));
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadNext(activity, adList, index + 1, style, container, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (activity.isFinishing()) {
                    nativeAd.destroy();
                    return;
                }
                BaseNativeAdData adData = new FacebookNativeAdData(nativeAd);
                View adView = createView(FacebookViewProducer.INSTANCE, activity, style, adData);
                if (container != null && adView != null) {
                    container.removeAllViews();
                    container.addView(adView);
                    listener.onLoadSuccess(adData);
                } else {
                    listener.onLoadSuccess(adData, adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClick(adType);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onImpression(adType);
            }
        }).build());
    }

    private static View createView(IProducer producer, Activity activity, int style, BaseNativeAdData adData) {
        switch (style) {
            case STYLE_LOADING:
                return producer.createLoadingAdView(activity, adData);
            case STYLE_BANNER:
                return producer.createBannerAdView(activity, adData);
            case STYLE_BOTTOM_BANNER:
                return producer.createBottomBannerAdView(activity, adData);
            default:
                return producer.createInterstialAdView(activity, adData);
        }
    }
}
