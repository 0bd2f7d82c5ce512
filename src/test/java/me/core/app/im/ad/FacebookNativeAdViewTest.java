package me.core.app.im.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads3.FacebookNativeData;
import app.ad.facebook.FbNativeAdLoader;
import me.core.app.im.manager.DTApplication;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeAdViewTest {

    /** A loaded ad that keeps the listener the view gives it, as the SDK does. */
    static class LoadedAd extends NativeAd {
        NativeAdListener listener;

        LoadedAd() {
            super(DTApplication.getInstance(), "placement");
            FbNativeAdLoader.getInstance().loadedAds.add(new FacebookNativeData(this, 39, System.currentTimeMillis()));
        }

        @Override
        public String getAdvertiserName() {
            return "Advertiser";
        }

        @Override
        public void setAdListener(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void clicksOnAShownOrDeliveredAdReachTheViewsCallback() {
        List<Object> clicked = new ArrayList<>();
        FacebookNativeAdView view = new FacebookNativeAdView(DTApplication.getInstance(), 0, new ShowcaseAdListener() {
            @Override
            public void onAdReady(Object ad, ShowcaseAdView adView) {
            }

            @Override
            public void onAdClicked(Object ad) {
                clicked.add(ad);
            }

            @Override
            public void onAdExpired(Object ad) {
            }

            @Override
            public void onError(String errorCode) {
            }

            @Override
            public void onNoAd(int type) {
            }
        }, 0);
        LoadedAd shown = new LoadedAd();
        assertTrue(view.showNext());
        shown.listener.onAdClicked(shown);
        LoadedAd delivered = new LoadedAd();
        view.tryLoadAd();
        delivered.listener.onAdClicked(delivered);
        assertEquals(Arrays.asList(shown, delivered), clicked);
    }
}
