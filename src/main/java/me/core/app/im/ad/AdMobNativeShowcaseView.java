/*
 * Shows AdMob native ads in a showcase slot. Ads come from the shared AdMobNativeAdLoader cache,
 * are screened for a non-null headline, and are bound into one of several layouts chosen by
 * adType4. showNext pulls a cached ad at once, while loadNextAd asks the loader asynchronously and
 * asks again past unusable ads. Both paths set currentAd, call makeAdView to rebuild adView, then
 * report onAdReady to the ShowcaseAdListener, which also receives clicks and impressions. The base
 * class timer calls onTimer, which either shows the next ad or posts AdLoadFailedEvent.
 */
package me.core.app.im.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import app.ad.admob.AdEventListener;
import app.ad.admob.AdMobNativeAdLoader;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.AdLoadFailedEvent;
import me.core.app.im.manager.AdDataUploadManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class AdMobNativeShowcaseView extends ShowcaseAdView {
    public static final String TAG2 = "ShowcaseAdMobNativeAdView";
    /**
     * Used to build each NativeAdView and its LayoutInflater.
     */
    public Context context;
    /**
     * Rebuilt by every makeAdView call with a matching adType4; getView returns whatever was built
     * last, or null before the first build.
     */
    public NativeAdView adView;

    public ShowcaseAdListener listener;

    /**
     * The ad bound into adView; showNext destroys it before replacing it, and every populate
     * method dereferences it without a null check.
     */
    public NativeAd currentAd;

    /**
     * Layout selector read by makeAdView, separate from the base adType that the constructor fixes
     * at 34; values 1, 2, 3, 5, 6 and 7 pick a layout, and any other value builds nothing.
     */
    public int adType4;

    /**
     * Assigned once by initLoader to the shared loader, so every instance draws from the same
     * cache.
     */
    public AdMobNativeAdLoader adLoader;

    /**
     * initLoader runs here so adLoader is set before any hasNext, showNext or loadNextAd call.
     */
    public AdMobNativeShowcaseView(Context ctx, int adType, ShowcaseAdListener l) {
        context = ctx;
        setAdType(34);
        adType4 = adType;
        listener = l;
        this.initLoader();
    }

    /**
     * Installed on the shared loader by showNext; it ignores load results and errors, forwards
     * impressions to onAdExpired, and reports clicks with whatever currentAd holds at click time.
     */
    public class ClickOnlyAdListener implements AdEventListener {

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
        }

        @Override
        public void onAdImpression(NativeAd nativeAd) {
            ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
            if (l != null) {
                l.onAdExpired(nativeAd);
            }
        }

        @Override
        public void onAdClicked() {
            TZLog.i(TAG2, "AdmobNative clicked mCurrentAdmobNativeAd = " + getCurrentAd(AdMobNativeShowcaseView.this));
            ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
            if (l != null) {
                l.onAdClicked(getCurrentAd(AdMobNativeShowcaseView.this));
            }
        }

        @Override
        public void onAdLoadError(String error) {
        }
    }

    /**
     * These static accessors let the inner and anonymous listeners read and write this view's
     * fields.
     */
    public static ShowcaseAdListener getListener(AdMobNativeShowcaseView adMobNativeShowcaseView) {
        return adMobNativeShowcaseView.listener;
    }

    public static NativeAd getCurrentAd(AdMobNativeShowcaseView adMobNativeShowcaseView) {
        return adMobNativeShowcaseView.currentAd;
    }

    public static void setCurrentAd(AdMobNativeShowcaseView adMobNativeShowcaseView, NativeAd nativeAd) {
        adMobNativeShowcaseView.currentAd = nativeAd;
    }

    public static boolean canUseAd(AdMobNativeShowcaseView adMobNativeShowcaseView, NativeAd nativeAd) {
        return adMobNativeShowcaseView.isAdUsable(nativeAd);
    }

    /**
     * Reads the shared loader's cache, so every instance gets the same count.
     */
    public static int getLoadedAdCount() {
        return AdMobNativeAdLoader.shared().getCacheSize();
    }

    private static boolean hasLoadedAd() {
        int loadedAdNumber = getLoadedAdCount();
        TZLog.d(TAG2, "hasLoadedAd loadedAdNumber = " + loadedAdNumber);
        return loadedAdNumber > 0;
    }

    /**
     * Each create method builds a fresh NativeAdView, inflates one layout into it, binds currentAd
     * and stores the result in adView; makeAdView then assigns the same object again.
     */
    public final NativeAdView createLoadingAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.admob_native_loading, null);
        adView.addView(v);
        populateAdView(adView);
        return adView;
    }

    public final NativeAdView createLuckyBoxAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.admob_native_ad_for_lucky_box, null);
        adView.addView(v);
        populateAdView(adView);
        return adView;
    }

    /**
     * Requires a non-null currentAd and a layout holding mv_content and iv_content, since both are
     * used unchecked; the title, body, call-to-action and advertiser views are only filled when
     * the layout has them.
     */
    public final void populateAdView(NativeAdView adView) {
        TextView tvTitle = (TextView) adView.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) adView.findViewById(R.id.tv_content);
        TextView tvSocial = (TextView) adView.findViewById(R.id.tv_social);
        ImageView ivLogo = (ImageView) adView.findViewById(R.id.iv_icon);
        ImageView adImage = (ImageView) adView.findViewById(R.id.iv_content);
        TextView ivCallToAction = (TextView) adView.findViewById(R.id.iv_call_to_action);
        MediaView mediaView = (MediaView)adView.findViewById(R.id.mv_content);

        adView.setHeadlineView(tvTitle);
        adView.setBodyView(tvDescription);
        adView.setCallToActionView(ivCallToAction);
        adView.setIconView(ivLogo);
        if (tvSocial != null) {
            adView.setAdvertiserView(tvSocial);
        }

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(currentAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(currentAd.getBody());
        }
        if (adView.getCallToActionView() != null) {
            ((TextView) adView.getCallToActionView()).setText(currentAd.getCallToAction());
        }
        if (tvSocial != null && adView.getAdvertiserView() != null) {
            ((TextView) adView.getAdvertiserView()).setText(currentAd.getAdvertiser());
        }

        List<NativeAd.Image> images = currentAd.getImages();

        // This layout always shows the MediaView and hides the static image, so iv_content is
        // never filled here.
        mediaView.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.GONE);
        adView.setMediaView(mediaView);

        // Icon source falls back in order: with no icon and images [a, b] the URL is a's URI, and
        // with neither the initial value is passed on unchanged.
        if (ivLogo != null) {
            NativeAd.Image icon = currentAd.getIcon();
            String iconUrl = "";
            if (icon != null) {
                iconUrl += icon.getUri();
            } else if (images != null && images.size() > 0) {
                iconUrl += images.get(0).getUri();
            }
            ImageLoaderWrapper.displayImage(iconUrl, ivLogo);
        }

        // Called after the asset views are registered and filled, so the SDK binds the ad to views
        // that are already set.
        adView.setNativeAd(currentAd);
    }

    /**
     * Banner variant: the MediaView is mv_icon, the static image view is registered and filled
     * from the first image, and iv_icon is hidden; mv_icon and iv_icon must exist, and getImages
     * must not return null.
     */
    public final void populateBannerAdView(NativeAdView adView) {
        TextView tvTitle = (TextView) adView.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) adView.findViewById(R.id.tv_content);
        TextView tvSocial = (TextView) adView.findViewById(R.id.tv_social);

        MediaView mediaView = (MediaView) adView.findViewById(R.id.mv_icon);
        ImageView ivLogo = (ImageView) adView.findViewById(R.id.iv_icon);
        ImageView adImage = (ImageView) adView.findViewById(R.id.iv_content);

        TextView ivCallToAction = (TextView) adView.findViewById(R.id.iv_call_to_action);

        adView.setHeadlineView(tvTitle);
        adView.setBodyView(tvDescription);
        adView.setCallToActionView(ivCallToAction);
        if (tvSocial != null) {
            adView.setAdvertiserView(tvSocial);
        }
        if (adImage != null) {
            adView.setImageView(adImage);
        }

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(currentAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(currentAd.getBody());
        }
        if (adView.getCallToActionView() != null) {
            ((TextView) adView.getCallToActionView()).setText(currentAd.getCallToAction());
        }
        if (tvSocial != null && adView.getAdvertiserView() != null) {
            ((TextView) adView.getAdvertiserView()).setText(currentAd.getAdvertiser());
        }

        List<NativeAd.Image> images = currentAd.getImages();
        if (adImage != null && images.size() > 0) {
            ImageLoaderWrapper.displayImage(""+images.get(0).getUri(), adImage);
        }
        adView.setMediaView(mediaView);
        ivLogo.setVisibility(View.GONE);
        mediaView.setVisibility(View.VISIBLE);
        adView.setNativeAd(currentAd);
    }

    /**
     * Asynchronous path: the loader calls back with an ad or an error string, and the 2000
     * argument is passed through as given.
     */
    public void loadNextAd() {
        adLoader.getNextAdWithListener(new AdEventListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (canUseAd(AdMobNativeShowcaseView.this, nativeAd)) {
                    String headline = nativeAd.getHeadline();
                    TZLog.i(TAG2, "ad = " + headline);
                    setCurrentAd(AdMobNativeShowcaseView.this, nativeAd);
                    makeAdView();
                    ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
                    if (l != null) {
                        l.onAdReady(nativeAd, AdMobNativeShowcaseView.this);
                    }
                } else {
                    // An unusable ad triggers a fresh request, so a run of headline-less ads keeps
                    // requesting until a usable one or an error arrives.
                    loadNextAd();
                }
            }

            @Override
            public void onAdImpression(NativeAd nativeAd) {
                ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
                if (l != null) {
                    l.onAdExpired(nativeAd);
                }
            }

            @Override
            public void onAdClicked() {
                TZLog.i(TAG2, "AdmobNative clicked mCurrentAdmobNativeAd = " + getCurrentAd(AdMobNativeShowcaseView.this));
                ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
                if (l != null) {
                    l.onAdClicked(getCurrentAd(AdMobNativeShowcaseView.this));
                }
            }

            @Override
            public void onAdLoadError(String errorCode) {
                TZLog.i(TAG2, "tryLoadNext onAdLoadError errorCode = " + errorCode);
                ShowcaseAdListener l = getListener(AdMobNativeShowcaseView.this);
                if (l != null) {
                    l.onError("" + errorCode);
                }
            }
        }, 2000);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean hasNext() {
        // Only counts cached ads without screening them, so showNext can still return false after
        // this returns true if every cached ad lacks a headline.
        boolean hasAd = hasLoadedAd();
        TZLog.d(TAG2, "hasNext mCurrentAdmobNativeAd = " + currentAd + "; hasAd = " + hasAd);
        return hasAd;
    }

    @Override
    public boolean showNext() {
        TZLog.d(TAG2, "showNext");
        // The previous ad is destroyed before polling, so it is released even when no replacement
        // is found.
        if (currentAd != null) {
            currentAd.destroy();
        }
        currentAd = pollValidAd();
        if (currentAd != null) {
            // Routes later clicks and impressions from the shared loader to this view's listener.
            adLoader.setListener(new AdMobNativeShowcaseView.ClickOnlyAdListener());
            makeAdView();
            GaTracker.getInstance().sendEvent("flurry_native", "sms_click_showad", null, 0L);
            // Records the show time with the base ad type and placement, not adType4.
            AdDataUploadManager.getInstance().saveAdToDatabase(System.currentTimeMillis(), getAdType(), getPlacement());
            if (listener != null) {
                listener.onAdReady(currentAd, this);
            }
            return true;
        } else {
            if (listener != null) {
                listener.onNoAd(0);
            }
            return false;
        }
    }

    @Override
    public void refreshView() {
        makeAdView();
    }

    /**
     * Drains the shared cache until a usable ad appears; for a cache of [headline null, headline
     * "x"], the first is taken and dropped, and the second is returned.
     */
    public final NativeAd pollValidAd() {
        NativeAd ad = null;
        while(AdMobNativeAdLoader.shared().getCacheSize()>0) {
            ad = adLoader.getNextAd();
            if (isAdUsable(ad)) {
                break;
            }
            ad = null;
        }
        return ad;
    }

    public final void initLoader() {
        if (adLoader == null) {
            adLoader = AdMobNativeAdLoader.shared();
            adLoader.init(DTApplication.getInstance());
        }
    }

    /**
     * A non-null ad with a non-null headline is the only test; body, images and icon may all be
     * missing.
     */
    public final boolean isAdUsable(NativeAd ad) {
        if (ad != null && ad.getHeadline() != null)
            return true;
        else
            return false;
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.d(TAG2, "view onTimer admob");
        // Shows the next ad only when the cache has ads and NonincentiveAdShowManager reports no
        // cached first ad for this ad type; in every other case it posts AdLoadFailedEvent.
        if (hasNext() == true && NonincentiveAdShowManager.getInstance().checkFirstAdHasCache(getAdType()) == false) {
            TZLog.d(TAG2, "view onTimer, show next admob");
            showNext();
        } else {
            TZLog.d(TAG2, "view onTimer, post AdLoadFailedEvent admob has cache = " + NonincentiveAdShowManager.getInstance().checkFirstAdHasCache(getAdType()));
            EventBus.getDefault().post(new AdLoadFailedEvent(getAdType()));
        }

    }

    public final NativeAdView createBannerAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.admob_native_banner_black, null);
        adView.addView(v);
        populateBannerAdView(adView);
        return adView;
    }

    /**
     * Without a current ad nothing is rebuilt and adView keeps its old value.
     */
    public void makeAdView() {
        if (currentAd == null) {
            TZLog.d(TAG2, "makeAdView failed, mCurrentAudienceAd");
            return;
        }
        // impression
        AdImpressionCounter.getInstance().recordImpression(34);
        TZLog.d(TAG2, "ShowcaseMultiAdView make view with adtype = " + adType4);
        switch (adType4) {
            case 1:
                adView = createBannerAdView();
                break;
            case 2:
                adView = createLoadingAdView();
                break;
            case 3:
                adView = createEndAdView();
                break;
            case 6:
                adView = createInsAdView();
                break;
            case 7:
                adView = createBottomBannerAdView();
                break;
            case 5:
                adView = createLuckyBoxAdView();
                break;
            default:
                break;
        }
    }

    public final NativeAdView createBottomBannerAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.admob_native_banner_buttom, null);
        adView.addView(v);
        populateBannerAdView(adView);
        return adView;
    }

    public final NativeAdView createEndAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout depends on AdConfig's black-style setting for type 34; both branches bind
        // through populateAdView.
        if (AdConfig.getInstance().isBlackStyleEnabled(34)) {
            View v = inflater.inflate(R.layout.admob_native_end_black, null);
            adView.addView(v);
        } else {
            View v = inflater.inflate(R.layout.admob_native_end, null);
            adView.addView(v);
        }
        populateAdView(adView);
        return adView;
    }

    public final NativeAdView createInsAdView() {
        adView = new NativeAdView(context);
        adView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.admob_native_ad_for_ins, null);
        adView.addView(v);
        populateAdView(adView);
        return adView;
    }
}
