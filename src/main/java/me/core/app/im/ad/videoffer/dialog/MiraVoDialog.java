/*
 * Shows a recommended-offer dialog in place of video ads, optionally filled with a native ad from
 * adInfo, which must be set through setAdInfo before onCreate. Provider type 39 is bound as a
 * Facebook native ad and 34 as an AdMob one, each with a callback on a shared loader singleton.
 * Those callbacks record the offer click with placement 28 and close the dialog. Afterwards the
 * offer's reward is written into the tip and body texts and an impression is reported for the
 * offer.
 */
package me.core.app.im.ad.videoffer.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ad.download.FacebookNativeDownloadAdLoader;
import app.ads.admob.AdmobNativeAdInfo;
import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.adreport.AdReportingManager;
import ad.download.callback.DownloadAdCallback;
import app.stats.GaTracker;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.dialog.RecommendOfferDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.SPUtilAppWall;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

public class MiraVoDialog extends RecommendOfferDialog {
    private static final String TAG = "MiraVoDialog";
    /**
     * Looked up in onCreate; initData uses it without a null check, so it must be bound first.
     */
    public TextView tipValueView;
    public DownloadNativeAdInfo adInfo;
    /**
     * Appended to an empty string when building placement tags, so a null source becomes the text
     * "null".
     */
    public String source;

    public MiraVoDialog(Activity context, int dialogFrom, DTSuperOfferWallObject offer, String source) {
        super(context, dialogFrom, offer);
        this.source = source;
    }
    private void initData() {
        // The button text set here is replaced by the ad's call to action in both ad branches.
        this.mTextViewTitle.setText(R.string.video_offer_no_video_ads);
        this.mButton.setText(R.string.video_offer_download_and_open);
        if (adInfo != null) {
            // Facebook native ad
            if (adInfo.adProviderType == 39) {
                NativeAd nativeAd = (NativeAd) adInfo.originAd;
                // Returning here also skips the reward texts and the offer impression report at
                // the end of initData.
                if (nativeAd == null) return;
                // Only views that exist are added, so a missing view is neither filled nor made
                // clickable.
                List<View> clickableViews = new ArrayList<>();
                if (mTextViewName != null) {
                    mTextViewName.setText(nativeAd.getAdvertiserName());
                    clickableViews.add(mTextViewName);
                }
                if (mTextViewDesc != null) {
                    mTextViewDesc.setText(nativeAd.getAdBodyText());
                    clickableViews.add(mTextViewDesc);
                }
                if (mButton != null) {
                    mButton.setText(nativeAd.getAdCallToAction());
                    clickableViews.add(mButton);
                }
                if (mAdChoiceLayout != null && mUNativeDesignView != null) {
                    AdOptionsView adOptionsView = new AdOptionsView(mActivity, nativeAd, mUNativeDesignView);
                    // Old children are removed so a repeated initData does not stack several
                    // options views.
                    mAdChoiceLayout.removeAllViews();
                    mAdChoiceLayout.addView(adOptionsView, 0);
                }
                if (mNativeADLabel != null) {
                    mNativeADLabel.setText(nativeAd.getSponsoredTranslation());
                }

                if (mUMVContent != null) {
                    clickableViews.add(mUMVContent);
                }

                if (mAdIconView != null) {
                    clickableViews.add(mAdIconView);
                }
                nativeAd.registerViewForInteraction(mLowLayout, mUMVContent, mAdIconView, clickableViews);

                // setLoadMode returns the loader for chaining, and the listener is set on the
                // shared instance, so it replaces any listener set elsewhere. onDownloadProgress
                // is handled as an impression and onDownloadStateChanged as a click, as their log
                // lines show.
                FacebookNativeDownloadAdLoader.getInstance().setLoadMode(2).setEventListener(new DownloadAdCallback() {
                    @Override
                    public void onDownloadProgress(DownloadNativeAdInfo downloadNativeAdInfo, int adType) {
                        TZLog.i(TAG, "onImpressioned adType = " + adType);
                        GaTracker.getInstance().sendRoutedEvent("facebook_native", BannerInfo.getGaActionPrefix(28) + "native_ad_impression", "", 0);
                        if(downloadNativeAdInfo != null) {
                            AdReportingManager.getInstance().saveImpression(39, 28, downloadNativeAdInfo.title, "", "");
                        }
                        // An offer type of 1 is reported as an install offer; any other value is
                        // reported as a non-install offer.
                        if (mOffer.getOffertype() == 1) {
                            GaTracker.getInstance().sendRoutedEvent("get_credits", "recommend_offer_value_offer_fb_install_show", null, 0);
                        } else {
                            GaTracker.getInstance().sendRoutedEvent("get_credits", "recommend_offer_value_offer_fb_noninstall_show", null, 0);
                        }
                    }

                    @Override
                    public void onDownloadStateChanged(DownloadNativeAdInfo downloadNativeAdInfo, int adType) {
                        TZLog.i(TAG, "onClicked adType = " + adType);
                        dismiss();
                        // Clearing the shared listener after the click stops this dismissed dialog
                        // from receiving later Facebook ad events.
                        FacebookNativeDownloadAdLoader.getInstance().setLoadMode(2).setEventListener(null);
                        // The placement is set before saving, so the stored click records
                        // placement 28, the same value used in the impression event prefix.
                        mOffer.setFromPlacement(28);
                        SPUtilAppWall.saveOfferClick(mOffer);
                        AdEventReporter.reportMiraVoEvent("adNativeCategory", "click",
                                AdEventReporter.buildAdPlacementTag(adType, source + ""),
                                downloadNativeAdInfo.title, downloadNativeAdInfo.callToAction);
                    }
                });
            } else if (adInfo.adProviderType == 34) {
                // AdMob native ad
                NativeViewHolder nativeViewHolder = new NativeViewHolder();
                nativeViewHolder.mainView = mLowLayout;
                // mButton serves as both the clickable and the call-to-action view.
                nativeViewHolder.clickableView = mButton;
                nativeViewHolder.iconImageView = mImageViewIcon;
                nativeViewHolder.textView = mTextViewDesc;
                nativeViewHolder.titleView = mTextViewName;
                nativeViewHolder.callToActionView = mButton;
                // Unlike the Facebook branch, mTextViewDesc, mTextViewName and mButton are
                // used here without null checks.
                nativeViewHolder.textView.setText(adInfo.summary);
                nativeViewHolder.titleView.setText(adInfo.title);
                TZLog.i(TAG, "video offer mDownloadNativeAdInfo.callToAction = " + adInfo.callToAction);
                nativeViewHolder.callToActionView.setText(adInfo.callToAction);
                // The holder links mLowLayout, mButton and the text and icon views to the ad so
                // the ad can track them.
                adInfo.setTrackView(nativeViewHolder);
                // Unlike the Facebook branch, this callback stays registered on the AdMob loader
                // after the click.
                AdmobNativeDownloadAdLoader.getInstance().setAdCallback(new DownloadAdCallback() {
                    @Override
                    public void onDownloadProgress(DownloadNativeAdInfo downloadNativeAdInfo, int adType) {
                        TZLog.i(TAG, "abc video offer admob onImpressioned");
                    }

                    @Override
                    public void onDownloadStateChanged(DownloadNativeAdInfo downloadNativeAdInfo, int adType) {
                        TZLog.i(TAG, "abc video offer admob onClicked");
                        AdEventReporter.reportMiraVoEvent("adNativeCategory", "click",
                                AdEventReporter.buildAdPlacementTag(34, source + ""),
                                downloadNativeAdInfo.title, downloadNativeAdInfo.callToAction);
                        GaTracker.getInstance().sendWatchVideo("admob_native", "video_offer_native_ad_clicked", null, 0);
                        mOffer.setFromPlacement(28);
                        SPUtilAppWall.saveOfferClick(mOffer);
                        dismiss();
                    }

                });
                AdmobNativeAdInfo admobNativeAdInfo = (AdmobNativeAdInfo)adInfo;
                if (admobNativeAdInfo != null) {
                    // Binds the image ad into the design, text, icon, button, background and media
                    // views after the callback is registered.
                    admobNativeAdInfo.bindImageAd(mNativeDesignView, mTextViewName, mTextViewDesc, mImageViewIcon, mButton, mAdBackground, mMVContent);
                }
            }
        }

        String rewardValue = "";
        try {
            // Normalizes the reward through int parsing, e.g. "012" becomes "12". A null or
            // non-numeric reward throws and is caught, and the fallback "6" is used instead.
            rewardValue = Integer.parseInt(mOffer.getReward()) + "";
        } catch (Exception e) {
            TZLog.i(TAG, "parse exception");
            rewardValue = "6";
        }
        tipValueView.setVisibility(View.VISIBLE);
        // The tip text uses the raw reward string, while the body text below uses the parsed
        // rewardValue.
        tipValueView.setText(Html.fromHtml(DTApplication.getInstance().getString(R.string.video_offer_free_credits, mOffer.getReward())));
        mTextView.setText(Html.fromHtml(DTApplication.getInstance().getString(R.string.video_offer_easier_than_watching_video, rewardValue)));
        this.mTextViewTitle.setText(R.string.video_offer_no_video_ads);
        // The impression is tagged with the offer's own provider type, not adInfo's, and it is
        // sent whether or not an ad was bound.
        AdEventReporter.reportMiraVoEvent("adNativeCategory", "impression",
                AdEventReporter.buildAdPlacementTag(mOffer.getAdProviderType(), source + ""),
                mOffer.getName(), mOffer.getCallToAction());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipValueView = (TextView) findViewById(R.id.tv_tip_offer_value);
        // Runs after the tip view lookup because initData writes to it.
        initData();
    }

    /**
     * Must be called before onCreate; without it only the offer texts are shown.
     */
    public void setAdInfo(DownloadNativeAdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
