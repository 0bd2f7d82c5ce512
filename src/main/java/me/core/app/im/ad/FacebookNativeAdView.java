/*
 * Turns native ads from the shared FbNativeAdLoader cache into inflated views for one showcase
 * slot, and reports results through a ShowcaseAdListener. showNext and the timer path take the
 * next cached ad whose advertiser name is non-null, while tryLoadAd asks the loader to deliver one
 * asynchronously. Either way the ad lands in nativeAd, and refreshView2 builds adView from the
 * layout chosen by adStyle. Each bind step unregisters the earlier view before registering the new
 * one for clicks and impressions. A FacebookAdListener attached to each shown ad records clicks
 * and impressions, and on the chat screen it may call giveReward.
 */
package me.core.app.im.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import app.ad.facebook.FbNativeAdLoader;
import app.ad.facebook.NativeAdCallback;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.event.AdLoadFailedEvent;
import me.core.app.im.manager.AdDataUploadManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;

public class FacebookNativeAdView extends ShowcaseAdView{
    /**
     * Layout selector read by refreshView2: 1 banner, 2 loading, 3 end, 4 special banner, 5 lucky
     * box, 6 ins, 7 bottom banner; any other value leaves adView unchanged.
     */
    public int adStyle;
    /**
     * Most recently inflated ad view; it stays null until an ad has been bound, and getView
     * returns it as is.
     */
    public View adView;
    public Context context;
    public ShowcaseAdListener callback;
    /**
     * Ad currently bound to adView; both bind methods dereference it, so refreshView2 inflates
     * only while it is non-null.
     */
    public NativeAd nativeAd;
    public int placement;
    /**
     * Same object as FbNativeAdLoader.getInstance(); initAdLoader fills it once and starts it with
     * the application instance.
     */
    public FbNativeAdLoader adLoader;
    public FacebookNativeAdView(Context context, int adStyle, ShowcaseAdListener callback, int placement) {
        this.context = context;
        // Fixed ad type 39 for this view; the same code goes to the click, impression and offer
        // bookkeeping below.
        this.setAdType(39);
        this.adStyle = adStyle;
        this.callback = callback;
        this.placement =placement;
        // Started in the constructor so that hasNext and showNext can read the cache right away.
        initAdLoader();
    }
    /**
     * The count includes ads that findValidAd may still discard, so a true result does not
     * guarantee that showNext succeeds.
     */
    private boolean hasCachedAds() {
        return FbNativeAdLoader.getInstance().getCachedAdCount() > 0;
    }
    private void initAdLoader() {
        if (adLoader == null) {
            adLoader = FbNativeAdLoader.getInstance();
            adLoader.start(DTApplication.getInstance());
        }
    }

    @Override
    public View getView() {
        TZLog.d("ShowcaseLSNativeAdView", "getAdView = " + adView);
        return adView;
    }

    @Override
    public boolean hasNext() {
        return hasCachedAds();
    }

    /**
     * Releases the current ad's view registration, then replaces nativeAd with the next valid
     * cached ad; when none is found nativeAd becomes null. On success it attaches a listener,
     * rebuilds the view, logs the show and reports onAdReady; otherwise it reports onNoAd(0).
     */
    @Override
    public boolean showNext() {
        NativeAd ad = null;
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        ad = findValidAd();
        nativeAd = ad;
        if (ad != null) {
            nativeAd.setAdListener(new FacebookAdListener());
            refreshView2();
            // Stores one row per successful show, with the current time, type 39 and the value
            // from getPlacement().
            AdDataUploadManager.getInstance().saveAdToDatabase(System.currentTimeMillis(), getAdType(), getPlacement());
            if (callback != null) {
                callback.onAdReady(nativeAd, this);
            }
            return true;
        } else {
            if (callback != null) {
                callback.onNoAd(0);
            }
        }
        return false;
    }
    /**
     * Drains the cache until a valid ad appears, and the invalid ones are consumed. Example: a
     * cache of three where the first two lack an advertiser name returns the third and leaves
     * zero; if all three lack it, the result is null.
     */
    public final NativeAd findValidAd() {
        NativeAd n = null;
        while (FbNativeAdLoader.getInstance().getCachedAdCount() > 0) {
            n = adLoader.getNextAd();
            if (isValidAd(n)) {
                break;
            }
            n = null;
        }
        return n;
    }
    /**
     * An ad is showable only when it exists and has an advertiser name, which the bind methods
     * write into the title.
     */
    public final boolean isValidAd(NativeAd ad) {
        return ad != null && ad.getAdvertiserName() != null;
    }
    @Override
    public void refreshView() {
        TZLog.d("ShowcaseLSNativeAdView", "useNewView = ");
        refreshView2();
    }
    /**
     * On each tick, shows the next cached ad unless NonincentiveAdShowManager reports a cache for
     * the first type-39 ad; in that case, or when the cache is empty, it posts AdLoadFailedEvent
     * instead.
     */
    @Override
    public void onTimer(DTTimer dtTimer) {
        if (hasNext() && !NonincentiveAdShowManager.getInstance().checkFirstAdHasCache(getAdType())) {
            TZLog.d("ShowcaseLSNativeAdView", "tom qzr test view onTimer, show next fb");
            showNext();
        } else {
            TZLog.d("ShowcaseLSNativeAdView", "tom qzr test view onTimer, post AdLoadFailedEvent fb has cache = " + NonincentiveAdShowManager.getInstance().checkFirstAdHasCache(getAdType()));
            EventBus.getDefault().post(new AdLoadFailedEvent(getAdType()));
        }
    }
    /**
     * Each inflate method stores the new layout in adView before binding, so getView and the
     * caller get the same view.
     */
    public final View inflateEndView() {
        adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_end, null);
        bindAdViewFull(adView);
        return adView;
    }
    public final View inflateLuckyBoxView() {
        adView = LayoutInflater.from(context).inflate(R.layout.fb_native_ad_for_lucky_box, null);
        bindAdViewFull(adView);
        return adView;
    }
    public final View inflateInsView() {
        adView = LayoutInflater.from(context).inflate(R.layout.fb_native_ad_for_ins, null);
        bindAdViewFull(adView);
        return adView;
    }
    /**
     * The special banner uses the banner binding, where only the call-to-action button reacts to
     * clicks.
     */
    public final View inflateSpecialBannerView() {
        adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_special_banner_item, null);
        bindAdViewBanner(adView);
        return adView;
    }
    /**
     * The bottom banner uses the full binding, so its title, body and media are clickable too.
     */
    public final View inflateBottomBannerView() {
        adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_banner_buttom, null);
        bindAdViewFull(adView);
        return adView;
    }
    /**
     * Picks the chat-screen banner layout when the current activity is MessageChatActivity and the
     * alternate layout otherwise; both use the banner binding.
     */
    public final View inflateBannerView() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity instanceof MessageChatActivity) {
            adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_banner_item, null);
        } else {
            adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_banner_item2, null);
        }
        bindAdViewBanner(adView);
        // The reward strip is touched only on the chat screen, so elsewhere it keeps its layout's
        // default visibility.
        final RelativeLayout rlSNOView = (RelativeLayout)adView.findViewById(R.id.rl_jiang_li_view);
        ImageView imgSNOView = (ImageView) adView.findViewById(R.id.iv_logo);
        TextView tvSNOText = (TextView)adView.findViewById(R.id.tv_tip);
        if (activity != null && activity instanceof MessageChatActivity) {
            // canShowSNO picks the strip mode. Mode 1 shows the click icon and click value, mode 2
            // shows the other icon and the AppConfig offer value for type 39, and any other mode
            // hides the strip. Example: mode 1 with a click value of 5 shows "+5 " followed by the
            // credit name, and GaTracker gets "1FB".
            int mode = NativeOfferManager.getInstance().canShowSNO(39, placement);
            GaTracker.getInstance().sendWatchVideo("sno","sno_mode", mode + "FB", 0);
            if (mode == 1) {
                rlSNOView.setVisibility(View.VISIBLE);
                imgSNOView.setBackgroundResource(R.drawable.icon_sno_click);
                tvSNOText.setText("+" + NativeOfferManager.getInstance().getClickFBNativeValue() + " " + DTApplication.getInstance().getResources().getString(R.string.format_credit_name));
            } else if (mode == 2) {
                rlSNOView.setVisibility(View.VISIBLE);
                imgSNOView.setBackgroundResource(R.drawable.icon_sno_xz);
                tvSNOText.setText("+" + AppConfig.getInstance().getAvailableOfferValue(39) + " " + DTApplication.getInstance().getResources().getString(R.string.format_credit_name));
            } else {
                rlSNOView.setVisibility(View.GONE);
            }
        }
        return adView;
    }
    public final View inflateLoadingView() {
        adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_loading, null);
        bindAdViewFull(adView);
        return adView;
    }

    /**
     * Rebuilds adView for the current nativeAd and does nothing when there is no ad.
     */
    public void refreshView2() {
        if (nativeAd == null) {
            return;
        }
        TZLog.d("ShowcaseLSNativeAdView", "ShowcaseMultiAdView make view with adtype = " + adStyle);
        switch (adStyle) {
            case 2:
                adView = inflateLoadingView();
                break;
            case 3:
                adView = inflateEndView();
                break;
            case 1:
                adView = inflateBannerView();
                break;
            case 4:
                adView = inflateSpecialBannerView();
                break;
            case 5:
                adView = inflateLuckyBoxView();
                break;
            case 6:
                adView = inflateInsView();
                break;
            case 7:
                adView = inflateBottomBannerView();
                break;
            default:
                break;
        }
    }
    /**
     * Fills the title, body and button text from nativeAd, then registers the root with the media,
     * the icon and every text view as clickable. Title, body and button are written without
     * checks, so they must exist in the layout; the ad-choices holder, social text and sponsored
     * label are optional.
     */
    public final void bindAdViewFull(View adView) {
        // Drops any earlier registration of this ad so that it is bound only to the view being
        // built.
        nativeAd.unregisterView();
        MediaView adIcon = (MediaView) adView.findViewById(R.id.iv_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.tv_title);
        TextView adBody = (TextView) adView.findViewById(R.id.tv_content);
        TextView adCallToAction = (Button) adView.findViewById(R.id.btn_install);
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.layout_ad_choice);
        TextView SocialContext = (TextView) adView.findViewById(R.id.tv_social);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.mv_media);
        TextView nativeAdSponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        adTitle.setText(nativeAd.getAdvertiserName());
        adBody.setText(nativeAd.getAdBodyText());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        TZLog.i("ShowcaseLSNativeAdView", "FB getAdCallToAction = " + nativeAd.getAdCallToAction());
        NativeAdLayout nativeAdContainer = (NativeAdLayout) adView.findViewById(R.id.native_ad_container);
        // Add the Ad choices icon
        if (adChoicesContainer != null && nativeAdContainer != null) {
            // The options view needs the NativeAdLayout container, so it is added only when both
            // it and its holder exist; removeAllViews stops repeated binds from stacking icons.
            AdOptionsView adOptionsView = new AdOptionsView(this.context, nativeAd, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        if (SocialContext != null) {
            SocialContext.setText(nativeAd.getAdSocialContext());
        }
        if (nativeAdSponsoredLabel != null) {
            nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        clickableViews.add(adBody);
        clickableViews.add(nativeAdMedia);
        if (adIcon != null) {
            clickableViews.add(adIcon);
        }

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, adIcon, clickableViews);
    }

    /**
     * Fills the same fields as bindAdViewFull and differs only in which views react to clicks.
     */
    public final void bindAdViewBanner(View adView) {
        nativeAd.unregisterView();
        MediaView adIcon = (MediaView) adView.findViewById(R.id.iv_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.tv_title);
        TextView adBody = (TextView) adView.findViewById(R.id.tv_content);
        TextView adCallToAction = (Button) adView.findViewById(R.id.btn_install);
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.layout_ad_choice);
        TextView SocialContext = (TextView) adView.findViewById(R.id.tv_social);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.mv_media);
        TextView nativeAdSponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        adTitle.setText(nativeAd.getAdvertiserName());
        adBody.setText(nativeAd.getAdBodyText());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        TZLog.i("ShowcaseLSNativeAdView", "FB getAdCallToAction = " + nativeAd.getAdCallToAction());
        NativeAdLayout nativeAdContainer = (NativeAdLayout) adView.findViewById(R.id.native_ad_container);
        // Add the Ad choices icon
        if (adChoicesContainer != null && nativeAdContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(this.context, nativeAd, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        if (SocialContext != null) {
            SocialContext.setText(nativeAd.getAdSocialContext());
        }
        if (nativeAdSponsoredLabel != null) {
            nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }
        // Only the CTA button listens for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adCallToAction);


        nativeAd.registerViewForInteraction(adView, nativeAdMedia, adIcon, clickableViews);
    }
    /**
     * Passes 500 to deliverNextAd and waits for a callback. An invalid ad triggers another
     * request, so this repeats until a valid ad or an error arrives. On success it rebuilds the
     * view and fires onAdReady before attaching the listener. Unlike showNext it records nothing
     * in AdDataUploadManager, and it passes the error code on as a string.
     */
    public void tryLoadAd() {
        adLoader.deliverNextAd(new NativeAdCallback(){
            @Override
            public void onNativeAdReady(NativeAd ad) {
                if (isValidAd(ad)) {
                    TZLog.i("ShowcaseLSNativeAdView", "tryLoadAd onAdLoadSuccess title = " + ad.getAdvertiserName());
                    nativeAd = ad;
                    refreshView2();
                    if (callback != null) {
                        callback.onAdReady(nativeAd, FacebookNativeAdView.this);
                    }
                    nativeAd.setAdListener(new FacebookAdListener());
                } else {
                    tryLoadAd();
                }
            }
            @Override
            public void onAdLoadError(String errorCode) {
                TZLog.i("ShowcaseLSNativeAdView", "tryLoadAd onAdLoadError errorCode = " + errorCode);
                if (callback != null) {
                    callback.onError("" + errorCode);
                }
            }
        }, 500);
    }
    /**
     * Attached to each shown ad; only clicks and impressions do work, and the load, error and
     * media callbacks are ignored.
     */
    public class FacebookAdListener implements  NativeAdListener{
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        /**
         * A click on an ad with an advertiser name records that name under type 39 and forwards
         * the click. On the chat screen it saves click status with the fixed placement 8, not the
         * placement field. It then calls giveReward, with 20 as the last argument, only when
         * canShowSNO returns 1 and Google Play services are available.
         */
        @Override
        public void onAdClicked(Ad ad) {
            TZLog.i("ShowcaseLSNativeAdView", "facebookNative onAdClicked");
            com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) ad;
            if (fbNativeAd != null && fbNativeAd.getAdvertiserName() != null) {
                ShowcaseAdDisplayManager.getInstance().addShowCaseToMap(fbNativeAd.getAdvertiserName(), 39);
                if (callback != null) {
                    callback.onAdClicked(fbNativeAd);
                }
                DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageChatActivity) {
                    NativeOfferManager.getInstance().saveAdClickStatus(39, 8);
                    int mode = NativeOfferManager.getInstance().canShowSNO(39, 8);
                    TZLog.i("ShowcaseLSNativeAdView", "tom sno ClickFBAdListener onAdClicked mode = " + mode);
                    if (mode == 1 && NativeOfferManager.getInstance().isGooglePlayServiceAvailable(context)) {
                        GaTracker.getInstance().sendWatchVideo("sno", "sno_reward_click", "fb", 0);
                        NativeOfferManager.getInstance().giveReward(39, NativeOfferManager.getInstance().getClickFBNativeValue(), 20);
                    }
                }
            }
        }

        /**
         * Each impression calls the callback's onAdExpired, counts one type-39 impression and, on
         * the chat screen, saves impression status for placement 8.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            TZLog.i("ShowcaseLSNativeAdView", "facebookNative onLoggingImpression");
            callback.onAdExpired(ad);
            AdImpressionCounter.getInstance().addImpression(39);
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof MessageChatActivity) {
                NativeOfferManager.getInstance().saveAdImpressionStatus(39, 8);
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }
}
