/*
 * Turns one NativeAdData into a view. It counts an impression for the data's position and picks a
 * producer by that position: 39 goes to Facebook and 34 goes to AdMob. aliasType becomes the
 * producer's layout type, and the invoker then runs the producer. The result is null when the data
 * is null, when the position is neither 39 nor 34, or when the producer does not handle the type.
 */
package app.ad.view;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;

import ads3.NativeAdData;
import me.core.app.im.ad.AdImpressionCounter;

public class AdViewFactory {

    public final AdViewProducer createFacebookProducer(NativeAd nativeAd, int type) {
        return new FacebookViewProducer(nativeAd, type);
    }

    public final AdViewProducer createAdMobProducer(com.google.android.gms.ads.nativead.NativeAd nativeAd,  int type) {
        return new AdMobViewProducer(nativeAd, type);
    }

    public View createAdView(Context aContext, NativeAdData nativeAdData, int aliasType, int windowWidth) {
        if (nativeAdData != null) {
            View resultView = null;
            AdViewInvoker invoker = new AdViewInvoker();
            AdViewProducer producer = null;
            // The impression is counted before the position is checked, so an unhandled position
            // is still counted even though null is returned.
            AdImpressionCounter.getInstance().countImpression(nativeAdData.getPosition());
            switch (nativeAdData.getPosition()) {
                case 39: {
                        producer = createFacebookProducer((NativeAd) nativeAdData.getAd(), aliasType);
                    }
                    break;
                // This case has no break and falls into default, which only breaks, so the
                // producer is kept.
                case 34: {
                    producer = createAdMobProducer((com.google.android.gms.ads.nativead.NativeAd) nativeAdData.getAd(), aliasType);
                }
                default:
                    break;
            }
            if (producer != null) {
                resultView = invoker.createView(producer, aContext);
                return resultView;
            }
        }
        return null;
    }

}
