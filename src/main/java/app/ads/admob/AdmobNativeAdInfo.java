/*
 * Wraps a Google Mobile Ads NativeAd, held in the inherited originAd, and binds its assets into a
 * NativeAdView. bindImageAd fills headline, body, call to action and icon, and then either a
 * MediaView or a static image. bindVideoOrIconAd shows the MediaView only when the ad carries
 * video and otherwise falls back to the icon. Both register the asset views on the NativeAdView
 * before attaching the ad with setNativeAd, and destroy releases the wrapped ad.
 */
package app.ads.admob;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import me.core.app.im.util.ImageLoaderWrapper;
import me.syvovik.app.im.log.TZLog;

public class AdmobNativeAdInfo extends DownloadNativeAdInfo {

    /**
     * These three return false; view registration happens in the bind methods, and destroy
     * releases the wrapped ad.
     */
    @Override
    public boolean setTrackView(NativeViewHolder nativeViewHolder) {
        return false;
    }

    @Override
    public boolean removeTrackingView(View ad) {
        return false;
    }

    @Override
    public boolean destroy() {
        if (originAd instanceof NativeAd) {
            ((NativeAd) originAd).destroy();
        }
        return false;
    }



    //bind ad to view
    public void bindImageAd(NativeAdView adView,
                       TextView titleV, TextView promotionalV,
                       ImageView adIconImageView,
                       View callToActionV,
                       ImageView adImageView,
                       MediaView adMediaView ) {

        // Binds nothing if the container, the text views, the icon view, the call-to-action view
        // or the wrapped ad is null; adImageView and adMediaView are optional and checked later.
        if (adView == null || titleV == null || promotionalV == null || adIconImageView == null || callToActionV == null || originAd == null) {
            return;
        }
        // Set other ad assets.
        adView.setHeadlineView(titleV);
        adView.setBodyView(promotionalV);
        adView.setCallToActionView(callToActionV);
        adView.setIconView(adIconImageView);

        // The cast expects originAd to be a NativeAd, which is what the loader's convertToAdInfo
        // stores.
        NativeAd nativeAd = (NativeAd) originAd;
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // The Uri is appended to this string, so its string form goes to the image loader; with no
        // icon and no images the loader receives this initial value.
        String iconUrl = "";

        // use the first image when the ad has no icon
        NativeAd.Image icon = nativeAd.getIcon();
        if(icon != null) {
            iconUrl += icon.getUri();
        } else {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images != null && images.size() > 0) {
                iconUrl += images.get(0).getUri();
            }
        }


        ImageLoaderWrapper.displayImage(iconUrl, adIconImageView);





        // Fetched again for the main image, separately from the icon fallback, so an ad without an
        // icon can show its first image both as icon and as main image.
        List<NativeAd.Image> images = nativeAd.getImages();

        // When both views are given, the MediaView wins: it is registered and shown and the static
        // image view is hidden. adImageView is used only without a MediaView and only if the ad
        // has at least one image.
        if (adMediaView != null && adImageView != null) {
            adView.setMediaView(adMediaView);
            adImageView.setVisibility(View.GONE);
            adMediaView.setVisibility(View.VISIBLE);
        } else if (adImageView != null && images != null && images.size() > 0) {
            String imageUri = "" + images.get(0).getUri();
            adImageView.setVisibility(View.VISIBLE);
            adView.setImageView(adImageView);

            ImageLoaderWrapper.displayImage(imageUri, adImageView);

        }

        // Comes after every asset view has been registered on the container, so the ad is attached
        // with its views already mapped.
        adView.setNativeAd(nativeAd);

    }

    //bind ad to view
    public void bindVideoOrIconAd(NativeAdView adView,
                            TextView titleV, TextView promotionalV,
                            ImageView adIconImageView,
                            View callToActionV,

                            MediaView adMediaView ) {

        // Same guard as bindImageAd; this variant has no static image view.
        if (adView == null || titleV == null || promotionalV == null || adIconImageView == null || callToActionV == null || originAd == null) {
            return;
        }

        // Set other ad assets.
        adView.setHeadlineView(titleV);
        adView.setBodyView(promotionalV);
        adView.setCallToActionView(callToActionV);

        NativeAd nativeAd = (NativeAd) originAd;
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // Video content needs both a MediaView and video in the ad's own media.
        boolean hasVideoContent;
        // For example, a MediaView passed for an ad whose media content has no video takes the
        // icon path below.
        if(adMediaView != null && nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            hasVideoContent = true;
            TZLog.i("hasVideoContent", "hasVideoContent true");
        } else {
            hasVideoContent = false;
            TZLog.i("hasVideoContent", "hasVideoContent no");
        }

        if (hasVideoContent) {
            adView.setMediaView(adMediaView);

            // With video in the MediaView, the icon view is hidden and is never registered through
            // setIconView.
            adIconImageView.setVisibility(View.GONE);
            adMediaView.setVisibility(View.VISIBLE);

        } else if (adMediaView != null) {

            adMediaView.setVisibility(View.GONE);

            adIconImageView.setVisibility(View.VISIBLE);
            String iconUrl = "";

            // use the first image when the ad has no icon
            NativeAd.Image icon = nativeAd.getIcon();
            if(icon != null) {
                iconUrl += icon.getUri();
            } else {
                List<NativeAd.Image> images = nativeAd.getImages();
                if (images != null && images.size() > 0) {
                    iconUrl += images.get(0).getUri();
                }
            }

            adView.setIconView(adIconImageView);
            ImageLoaderWrapper.displayImage(iconUrl, adIconImageView);
        }
        // Attached last, after the MediaView or icon view has been registered.
        adView.setNativeAd(nativeAd);
    }


}
