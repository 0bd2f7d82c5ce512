/*
 * Shows a dialog that tells the user their balance is low and promotes one offer, either as a
 * Facebook or AdMob native ad or as the offer's own name, description and image. onCreate loads
 * the layout, initView inflates a provider-specific item layout and looks up its views, and
 * bindOffer fills them from the native ad when one was supplied, otherwise from the offer. The ad
 * must be handed over through setDownloadNativeAdInfo before the dialog is created, because
 * bindOffer reads it only once. Each completed bind bumps persisted show counters, and a click on
 * a native ad resets them to zero.
 */
package me.core.app.im.ad.videoffer.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.download.FacebookNativeDownloadAdLoader;
import app.ads.admob.AdmobNativeAdInfo;
import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.stats.GaTracker;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import ad.download.callback.DownloadAdCallback;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.SPUtilAppWall;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Dialog variant bound to one offer and placement. Callers optionally attach a native ad before
 * showing it.
 */
public class MiraVoOutOfBalanceDialog extends SuperDialog {
    private static final String TAG = "MiraVoOutOfBalanceDialog";
    public Activity activity;
    /**
     * Supplies the provider type that picks the item layout, the reward in the headline and the
     * fallback content when no native ad is set.
     */
    public DTSuperOfferWallObject offer;
    /**
     * Passed unchanged into analytics labels and placement tags, and stored on the offer when an
     * AdMob ad is clicked.
     */
    public int placement;
    public RelativeLayout adViewContainer;
    public TextView offerNameView;
    public TextView offerDescView;
    public TextView installView;
    public ImageView offerIconView;
    public ImageView contentImageView;
    public MediaView contentMediaView;
    public com.facebook.ads.MediaView adIconMediaView;
    public TextView sponsoredLabelView;
    public com.facebook.ads.MediaView mediaView;
    public RelativeLayout adChoiceContainer;
    public RelativeLayout adContainer;

    /**
     * Stays null unless setDownloadNativeAdInfo is called. While null, bindOffer shows the offer
     * itself instead of an ad.
     */
    public DownloadNativeAdInfo downloadNativeAdInfo;
    /**
     * Filled in initView and passed to AdMob binding. It is null when the inflated item layout has
     * no view with that id.
     */
    public NativeAdView admobNativeAdView = null;

    /**
     * Only stores its arguments. All view work waits for onCreate.
     */
    public MiraVoOutOfBalanceDialog(Activity activity, int themeId, DTSuperOfferWallObject offer, int placement) {
        super(activity, themeId);
        this.offer = offer;
        this.activity = activity;
        this.placement = placement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_offer_out_of_balance_dialog);
        initView();
        bindOffer();
    }

    private void initView() {
        TZLog.i(TAG, "show video offer initView mOffer.getAdProviderType() = " + offer.getAdProviderType());
        View view = null;
        // Builds an HTML string that puts the formatted credit text in blue inside the low-balance
        // sentence. Html.fromHtml then renders the font tag.
        String tvDes = String.format(activity.getString(R.string.private_phone_buy_low_balance_text1), String.format("<font color=\"#0D8EF0\">%s</font>", ToolsForCallRate.GetCreditStrForCallRate(AccountManager2.getInstance().getFontScale())));
        TextView tvDesView = findViewById(R.id.tv_des);
        tvDesView.setText(Html.fromHtml(tvDes));

        String offerTitle = activity.getString(R.string.recommend_offer_dialog_title_middle_top);
        // Prefixes the reward with a plus sign and colours it orange. A reward of 50 becomes
        // "+50", followed by the credits label.
        String offerValue = String.format("<font color=\"#FF9815\">%s</font>", "+" + offer.getReward());
        TextView offerView = findViewById(R.id.tv_offer_value);
        offerView.setText(Html.fromHtml(offerTitle + offerValue + " " + activity.getString(R.string.credits)));

        adViewContainer = findViewById(R.id.rl_ad_view);

        adContainer = findViewById(R.id.rl_ad_view_container);

        // Pick the item layout matching the offer's ad provider
        if (offer.getAdProviderType() == 39) {
            view = LayoutInflater.from(activity).inflate(R.layout.video_offer_item_for_fb, null);
        } else if (offer.getAdProviderType() == 34) {
            view = LayoutInflater.from(activity).inflate(R.layout.video_offer_item_for_admob, null);
        } else if (offer.getAdProviderType() == 22) {
            view = LayoutInflater.from(activity).inflate(R.layout.video_offer_item_for_fn, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.video_offer_item_for_mopub, null);
        }
        // Clears the container first so only the one inflated item layout is present when the ids
        // below are looked up.
        adViewContainer.removeAllViews();
        adViewContainer.addView(view);

        // These lookups search the whole dialog, including the item layout just added. Ids absent
        // from the chosen layout come back null, which is why the Facebook branch checks each one.
        offerNameView = findViewById(R.id.tv_offer_name);
        offerDescView = findViewById(R.id.tv_offer_desc);
        installView = findViewById(R.id.tv_install);
        offerIconView = findViewById(R.id.iv_offer_icon);
        contentImageView = findViewById(R.id.iv_content);
        contentMediaView = findViewById(R.id.mv_content);
        adIconMediaView = findViewById(R.id.ad_icon_offer);
        sponsoredLabelView = findViewById(R.id.native_ad_sponsored_label);
        mediaView = findViewById(R.id.mv_media);
        adChoiceContainer = findViewById(R.id.layout_ad_choice);

        admobNativeAdView = findViewById(R.id.admob_native_ad_view);

        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label joins the provider type and placement. Type 39 at placement 5 gives
                // "39 type = 5".
                GaTracker.getInstance().sendWatchVideo("vo_out_of_balance", "click_the_close", offer.getAdProviderType() + " type = " + placement, 0L);
                dismiss();
            }
        });
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer-wall click is handled only while the activity is alive and an offer
                // exists. The dialog is dismissed in every case.
                if (activity != null && !activity.isFinishing()) {
                    if (offer != null) {
                        SuperOfferwallMgr.getInstance().handleUserClickedOffer(activity, offer);
                    }
                }
                dismiss();
            }
        });
    }

    private void bindOffer() {
        // Outside taps do not close the dialog, so it is left only through the close button, an
        // install click or an ad click.
        setCanceledOnTouchOutside(false);
        installView.setText(R.string.video_offer_download_and_open);
        // Only provider types 39 and 34 get view binding. Any other non-null ad still gets the
        // impression report below.
        if (downloadNativeAdInfo != null) {
            int currentProviderType = downloadNativeAdInfo.adProviderType;
            if (currentProviderType == 39) {
                // Facebook native ad
                NativeAd nativeAd = (NativeAd) downloadNativeAdInfo.originAd;
                // Returning here skips both the impression report and recordShow, so this dialog
                // is not counted as a show.
                if (nativeAd == null) return;
                List<View> clickableViews = new ArrayList<>();

                if (offerNameView != null) {
                    offerNameView.setText(nativeAd.getAdvertiserName());
                    clickableViews.add(offerNameView);
                }

                if (offerDescView != null) {
                    offerDescView.setText(nativeAd.getAdBodyText());
                    clickableViews.add(offerDescView);
                }

                if (installView != null) {
                    installView.setText(nativeAd.getAdCallToAction());
                    clickableViews.add(installView);
                }

                // The ad-options view is placed at index 0 of a cleared container and is also
                // registered as clickable.
                if (adChoiceContainer != null) {
                    AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, null);
                    adChoiceContainer.removeAllViews();
                    adChoiceContainer.addView(adOptionsView, 0);
                    clickableViews.add(adChoiceContainer);
                }

                if (sponsoredLabelView != null) {
                    sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
                }

                if (mediaView != null) {
                    clickableViews.add(mediaView);
                }

                if (adIconMediaView != null) {
                    clickableViews.add(adIconMediaView);
                }

                // Registers the container with the media, icon and clickable views collected
                // above. Only views that exist in the layout were added to the list.
                nativeAd.registerViewForInteraction(adContainer, mediaView, adIconMediaView, clickableViews);

                // The listener is set on a shared loader instance. Any ad state change counts as a
                // click, logs it, dismisses the dialog and resets the show counters.
                FacebookNativeDownloadAdLoader.getInstance()
                        .setLoadMode(2)
                        .setEventListener(new DownloadAdCallback() {
                            @Override
                            public void onDownloadStateChanged(DownloadNativeAdInfo info, int state) {
                                TZLog.i(TAG, "onClicked adType = " + state);
                                AdEventReporter.reportMiraVoEvent("adNativeCategory", "click", AdEventReporter.buildAdPlacementTag(39, "" + placement), info.title, info.callToAction);
                                GaTracker.getInstance().sendWatchVideo("vo_out_of_balance", "ClickAction", state + " type = " + placement, 0L);
                                dismiss();
                                // Detaches this listener from the shared loader, so later events
                                // are no longer routed to this dismissed dialog.
                                FacebookNativeDownloadAdLoader.getInstance().setLoadMode(2).setEventListener(null);
                                // Tags the offer with a fixed placement before saving the click,
                                // unlike the AdMob path, which uses this dialog's placement.
                                offer.setFromPlacement(28);
                                SPUtilAppWall.saveOfferClick(offer);
                                clearShowRecord();
                            }

                            @Override
                            public void onDownloadProgress(DownloadNativeAdInfo info, int progress) {

                            }
                        });

            } else if (currentProviderType == 34) {
                // AdMob native ad
                NativeViewHolder mViewHolder = new NativeViewHolder();
                // The install button is both the clickable view and the call-to-action view. The
                // holder is handed to the ad through setTrackView.
                mViewHolder.mainView = adContainer;
                mViewHolder.clickableView = installView;
                mViewHolder.iconImageView = offerIconView;
                mViewHolder.textView = offerDescView;
                mViewHolder.titleView = offerNameView;
                mViewHolder.callToActionView = installView;

                // The text and title are written through the holder, which points at offerDescView
                // and offerNameView.
                mViewHolder.textView.setText(downloadNativeAdInfo.summary);
                mViewHolder.titleView.setText(downloadNativeAdInfo.title);
                TZLog.i(TAG, "video offer mDownloadNativeAdInfo.callToAction = " + downloadNativeAdInfo.callToAction);
                mViewHolder.callToActionView.setText(downloadNativeAdInfo.callToAction);
                downloadNativeAdInfo.setTrackView(mViewHolder);

                // Replaces the shared AdMob loader callback. A state change is treated as a click:
                // it is reported, saved with this placement, resets the counters and dismisses the
                // dialog.
                AdmobNativeDownloadAdLoader.getInstance().setAdCallback(new DownloadAdCallback() {
                    @Override
                    public void onDownloadStateChanged(DownloadNativeAdInfo info, int state) {
                        TZLog.i(TAG, "yxw video offer admob onClicked");
                        AdEventReporter.reportMiraVoEvent("adNativeCategory", "click",
                                AdEventReporter.buildAdPlacementTag(34, "" + placement),
                                info.title, info.callToAction);
                        GaTracker.getInstance().sendWatchVideo("vo_out_of_balance", "ClickAction", state + " type = " + placement, 0L);
                        offer.setFromPlacement(placement);
                        SPUtilAppWall.saveOfferClick(offer);
                        clearShowRecord();
                        dismiss();
                    }

                    @Override
                    public void onDownloadProgress(DownloadNativeAdInfo info, int progress) {

                    }
                });

                // This cast assumes an ad with provider type 34 is an AdmobNativeAdInfo. It then
                // binds title, body, icon, button, image and media into the AdMob native view.
                AdmobNativeAdInfo nativeAdInfo = (AdmobNativeAdInfo) downloadNativeAdInfo;
                if (nativeAdInfo != null) {
                    nativeAdInfo.bindImageAd(admobNativeAdView, offerNameView, offerDescView, offerIconView, installView, contentImageView, contentMediaView);
                }
            }

            // Reported once per bind for any supplied ad, using its provider type and this
            // placement as the tag.
            AdEventReporter.reportMiraVoEvent("adNativeCategory", "impression",
                    AdEventReporter.buildAdPlacementTag(downloadNativeAdInfo.adProviderType, "" + placement), downloadNativeAdInfo.title, downloadNativeAdInfo.callToAction);
        } else {
            // Fallback when no native ad was supplied. The offer's own name, description and image
            // URL fill the same views.
            offerNameView.setText(offer.getName());
            offerDescView.setText(SuperOfferwallUtils.getOfferDescription(activity, offer));
            FacebookHeadImageFetcher.loadImage(offer.getImageUrl(), offerIconView);
        }
        // Counts a show for every path that did not return early above.
        recordShow();
    }

    /**
     * Saves the show time and adds one to both the daily and the total show counts. A daily count
     * of 2 becomes 3.
     */
    public final void recordShow() {
        SharedPreferencesUtilForAd.setShowMiraVoLastTime(System.currentTimeMillis());
        SharedPreferencesUtilForAd.setShowMiraVoTimesOneDay(SharedPreferencesUtilForAd.getShowMiraVoTimesOneDay() + 1);
        SharedPreferencesUtilForAd.setShowMiraVoTimes(SharedPreferencesUtilForAd.getShowMiraVoTimes() + 1);
    }

    /**
     * Resets the last show time and both counters to zero. It runs after a native ad click.
     */
    public final void clearShowRecord() {
        SharedPreferencesUtilForAd.setShowMiraVoLastTime(0L);
        SharedPreferencesUtilForAd.setShowMiraVoTimesOneDay(0);
        SharedPreferencesUtilForAd.setShowMiraVoTimes(0);
    }

    /**
     * Must be called before the dialog is shown, because bindOffer reads this value only during
     * onCreate.
     */
    public void setDownloadNativeAdInfo(DownloadNativeAdInfo adInfo) {
        downloadNativeAdInfo = adInfo;
    }
}
