/*
 * Adapts a Flurry native ad to the app's NativeAdData model. The ad goes to the superclass and is
 * read back through a cast, and the name comes from the headline asset. Binding a listener
 * replaces the ad's Flurry listener and forwards only clicks and impressions. Both are reported
 * with a fixed type code rather than the adType given to the constructor.
 */
package me.core.app.im.mvp.modules.ad.nativead.loader.model;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;

import app.main.core.base.mvp.modules.ad.nativead.loader.model.NativeAdData;
import app.main.core.base.mvp.modules.ad.nativead.loader.model.NativeAdListener;

public class FNAdData extends NativeAdData {
    public FNAdData(FlurryAdNative flurryAdNative, int adType) {
        super(flurryAdNative, adType);
    }

    /**
     * The cast assumes adData holds the FlurryAdNative that the constructor passed to the
     * superclass; any other object there would make it throw ClassCastException.
     */
    private FlurryAdNative getNativeAd() {
        return (FlurryAdNative) adData;
    }

    private String getNativeAssetValue(FlurryAdNativeAsset nativeAsset) {
        // A missing asset gives null rather than an exception, so getAdName returns null for an ad
        // with no headline.
        return nativeAsset == null ? null : nativeAsset.getValue();
    }

    @Override
    public String getAdName() {
        return getNativeAssetValue(getNativeAd().getAsset("headline"));
    }

    @Override
    public void bindListener(final NativeAdListener nativeAdListener) {
        super.bindListener(nativeAdListener);
        // setListener replaces the ad's listener, so any listener set on it earlier stops
        // receiving events. Fetch, error, expand and fullscreen callbacks below are ignored.
        getNativeAd().setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative flurryAdNative) {

            }

            @Override
            public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {

            }

            @Override
            public void onClicked(FlurryAdNative flurryAdNative) {
                if (nativeAdListener != null) {
                    // 22 is the ad type code reported for Flurry
                    nativeAdListener.onAdClicked(22, FNAdData.this);
                }
            }

            @Override
            public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdImpression(22, FNAdData.this);
                }
            }

            @Override
            public void onExpanded(FlurryAdNative flurryAdNative) {

            }

            @Override
            public void onCollapsed(FlurryAdNative flurryAdNative) {

            }

            @Override
            public void onAppExit(FlurryAdNative flurryAdNative) {

            }

            @Override
            public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

            }

            @Override
            public void onShowFullscreen(FlurryAdNative flurryAdNative) {

            }
        });
    }
}
