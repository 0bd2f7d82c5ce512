/*
 * Builds Android views for Facebook Audience Network native ads in several app placements. Each
 * placement method except the splash one casts the generic ad data to the Facebook wrapper and
 * inflates its own layout through createAdView. createAdView fills the text fields, installs the
 * ad options view and registers the clickable views with the NativeAd. Some placements then resize
 * the media view, and for interstitial-style layouts the install button, from the screen width.
 * Those resize helpers look up views in the already-inflated layout, so they must run after
 * createAdView.
 */
package me.dt.nativeadlibary.view.producer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

import me.dt.nativeadlibary.R;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.ad.data.FacebookNativeAdData;
import me.dt.nativeadlibary.util.ViewUtil;

public class FacebookViewProducer implements IProducer {
    /**
     * Shared singleton; the private constructor makes it the only instance.
     */
    public static final FacebookViewProducer INSTANCE = new FacebookViewProducer();

    private FacebookViewProducer() {}

    @Override
    public View createBannerAdView(Context context, BaseNativeAdData adData) {
        // The cast throws ClassCastException if the data came from another ad network, so callers
        // must route only Facebook ad data here.
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        // The result is cast to NativeAdLayout, so this layout's root element must be a
        // NativeAdLayout or the cast fails at runtime.
        NativeAdLayout layout =
                (NativeAdLayout) createAdView(context, R.layout.facebook_banner_view_bit_vpn, nativeAdData);
        // Resizing happens after binding and registration. On a 1080 px wide screen the media view
        // becomes 540 px wide and 282 px tall (540 / 1.91 = 282.7, truncated).
        resetMediaViewSizeForBanner(layout);
        return layout;
    }

    @Override
    public View createBottomBannerAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        NativeAdLayout layout =
                (NativeAdLayout) createAdView(context, R.layout.facebook_banner_view_bottom, nativeAdData);
        return layout;
    }

    @Override
    public View createInsSdkAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        // No cast or resize here, so this layout's root may be any View and keeps its XML media
        // size.
        View adView = createAdView(context, R.layout.facebook_ins_sdk_view, nativeAdData);
        return adView;
    }

    @Override
    public View createInterstialAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        NativeAdLayout adView =
                (NativeAdLayout) createAdView(context, R.layout.facebook_interstial_view_bit_vpn, nativeAdData);
        resetInterstialView(adView);
        return adView;
    }

    @Override
    public View createLoadingAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        NativeAdLayout adView =
                (NativeAdLayout) createAdView(context, R.layout.facebook_loading_view_bit_vpn, nativeAdData);
        resetLoadingView(adView);
        return adView;
    }

    @Override
    public View createLuckyBoxAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        View adView = createAdView(context, R.layout.facebook_lucky_box_view, nativeAdData);
        return adView;
    }

    @Override
    public View createSpecialOfferAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        NativeAdLayout adView =
                (NativeAdLayout) createAdView(context, R.layout.facebook_special_offer_view_bit_vpn, nativeAdData);
        resetSpecialView(adView);
        return adView;
    }

    @Override
    public View createMiraVoAdView(Context context, BaseNativeAdData adData) {
        NativeAd nativeAdData = ((FacebookNativeAdData) adData).getAdData();
        NativeAdLayout adView =
                (NativeAdLayout) createAdView(context, R.layout.facebook_video_offer_view_bit_vpn, nativeAdData);
        resetInterstialView(adView);
        return adView;
    }

    @Override
    public View createSplashAdView(Context context, BaseNativeAdData adData) {
        // Facebook has no splash view; callers get null and must handle it.
        return null;
    }

    private void resetSpecialView(NativeAdLayout layout) {
        MediaView mediaView = layout.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        int width = ViewUtil.getScreenWidth(layout.getContext()) / 2;
        params.width = width;
        // The 1.91 ratio keeps the media box at a fixed landscape shape; the int cast truncates
        // the fractional pixel.
        params.height = (int) (width / 1.91f);
        mediaView.setLayoutParams(params);
    }

    private void resetMediaViewSizeForBanner(NativeAdLayout layout) {
        MediaView mediaView = layout.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        int width = ViewUtil.getScreenWidth(layout.getContext()) / 2;
        params.width = width;
        params.height = (int) (width / 1.91f);
        mediaView.setLayoutParams(params);
    }

    private void resetLoadingView(NativeAdLayout layout) {
        MediaView mediaView = layout.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // The width is the screen width minus 16 dp converted to pixels. With a 1080 px screen and
        // density 3 this gives 1080 - 48 = 1032 px wide and 1032 / 1.91 = 540 px tall.
        int width = (int) (ViewUtil.getScreenWidth(mediaView.getContext()) - ViewUtil.getDensity(mediaView.getContext()) * 16f);
        params.width = width;
        params.height = (int) (width / 1.91f);
        mediaView.setLayoutParams(params);
    }

    private void resetInterstialView(NativeAdLayout layout) {
        MediaView mediaView = layout.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        int width = (int) (ViewUtil.getScreenWidth(mediaView.getContext()) - ViewUtil.getDensity(mediaView.getContext()) * 16f);
        params.width = width;
        params.height = (int) (width / 1.91f);
        mediaView.setLayoutParams(params);
        Button button = layout.findViewById(R.id.btn_install);
        params = button.getLayoutParams();
        // The button takes 68% of the screen width, for example 1080 * 0.68 = 734 px after
        // truncation.
        params.width = (int) (ViewUtil.getScreenWidth(button.getContext()) * 0.68f);
        button.setLayoutParams(params);
    }

    private View createAdView(Context context, @LayoutRes int layoutRes, NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the root's XML layout_ attributes are not applied
        // until the caller adds the view to a container.
        View content = inflater.inflate(layoutRes, null);

        // The title, content, install button and media views are used without null checks, so
        // every layout passed here must contain them. The remaining views are optional and checked
        // before use.
        TextView title = content.findViewById(R.id.title);
        TextView desc = content.findViewById(R.id.content);
        Button button = content.findViewById(R.id.btn_install);
        MediaView mediaView = content.findViewById(R.id.mv_media);
        RelativeLayout adChoiceLayout = content.findViewById(R.id.layout_ad_choice);
        TextView social = content.findViewById(R.id.tv_social);
        MediaView logoView = content.findViewById(R.id.logo);
        TextView ad = content.findViewById(R.id.ad_tag);
        TextView sponsoredLabel = content.findViewById(R.id.native_ad_sponsored_label);

        // Set the Text.
        title.setText(nativeAd.getAdvertiserName());
        desc.setText(nativeAd.getAdBodyText());
        button.setText(nativeAd.getAdCallToAction());
        if (ad != null) {
            ad.setText(nativeAd.getAdTranslation());
        }
        if (sponsoredLabel != null) {
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }
        // AdOptionsView needs the NativeAdLayout container, so the options icon is added only when
        // both the container and its slot exist.
        NativeAdLayout nativeAdLayout =
                ((NativeAdLayout) content.findViewById(R.id.native_ad_container));
        if (adChoiceLayout != null && nativeAdLayout != null) {
            AdOptionsView adOptionsView =
                    new AdOptionsView(context, nativeAd, (NativeAdLayout) nativeAdLayout);
            // Clearing the slot first leaves the options view as its only child, even if the XML
            // placed preview content there.
            adChoiceLayout.removeAllViews();
            adChoiceLayout.addView(adOptionsView, 0);
        }

        if (social != null) {
            social.setText(nativeAd.getAdSocialContext());
        }

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only text and button views are clickable, plus the logo when the layout has one. The
        // media view is passed separately below.
        clickableViews.add(title);
        clickableViews.add(button);
        clickableViews.add(desc);
        if (logoView != null) {
            clickableViews.add(logoView);
        }

        // Register the clickable views to listen for clicks.
        nativeAd.registerViewForInteraction(content, mediaView, logoView, clickableViews);

        // The root is returned unattached, and several callers cast it to NativeAdLayout.
        return content;
    }

}
