/*
 * Builds views for an Audience Network native ad, choosing the layout from type 1 to 4 as the
 * AdMob producer does. Each type inflates its own layout and passes it to bindAdData. That method
 * fills the text views, adds an AdOptionsView when the layout has both a choice container and a
 * NativeAdLayout, and ends by registering the views for interaction.
 */
package app.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class FacebookViewProducer implements AdViewProducer {

    public NativeAd nativeAd;
    public int type;

    public FacebookViewProducer(NativeAd ad, int type) {
        this.nativeAd = ad;
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        View view = null;
        // Any unlisted type leaves the result null.
        switch (type) {
            case 1:
                view = createBannerView(context);
                break;
            case 2:
                view = createLoadingView(context);
                break;
            case 3:
                view = createEndView(context);
                break;
            case 4:
                view = createInsView(context);
                break;
        }
        return view;
    }

    private View createInsView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.facebook_native_banner_item_for_ins, null);
        bindAdData(context, view, nativeAd, 4);
        return view;
    }

    public final View createBannerView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.facebook_native_banner_item, null);
        bindAdData(context, view, nativeAd, 1);
        return view;
    }

    public final View createEndView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.facebook_native_end, null);
        bindAdData(context, view, nativeAd, 3);
        return view;
    }

    public final View createLoadingView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.facebook_native_loading, null);
        bindAdData(context, view, nativeAd, 2);
        return view;
    }


    /**
     * Title, content and install views are used without null checks, so every layout must contain
     * them. The reward, tag, sponsored, social, choice and icon views are optional. The title
     * shows the advertiser name, not a headline.
     */
    public final void bindAdData(Context aContext, View wrapView, NativeAd nativeAd, int aliasToUseType) {
        AdOptionsView adOptionsView;
        MediaView mvImportant = (MediaView) wrapView.findViewById(R.id.iv_icon);
        TextView mTvTitle = (TextView) wrapView.findViewById(R.id.tv_title);
        TextView mTvContent = (TextView) wrapView.findViewById(R.id.tv_content);
        // btn_install is cast to Button, so a layout whose view under that id is not a Button
        // throws ClassCastException.
        TextView mBtnInstall = (Button) wrapView.findViewById(R.id.btn_install);
        // When present, layout_ad_choice must be a RelativeLayout because of this cast.
        ViewGroup mLlAdviceRoot = (RelativeLayout) wrapView.findViewById(R.id.layout_ad_choice);
        TextView mTvSocialContent = (TextView) wrapView.findViewById(R.id.tv_social);
        MediaView mvContent = (MediaView) wrapView.findViewById(R.id.mv_media);
        TextView tvAdTag = (TextView) wrapView.findViewById(R.id.ad_tag);
        TextView tvSponsoredLabel = (TextView) wrapView.findViewById(R.id.native_ad_sponsored_label);

        mTvTitle.setText(nativeAd.getAdvertiserName());
        mTvContent.setText(nativeAd.getAdBodyText());
        mBtnInstall.setText(nativeAd.getAdCallToAction());

        TextView tvReward = wrapView.findViewById(R.id.tv_jiang_li);
        if (tvReward != null) {
            // Same reward text as the AdMob banner, but the offer value is read for position 39.
            int aValue = AppConfig.getInstance().getAvailableOfferValue(39);
            tvReward.setText(aValue + DTApplication.getInstance().getString(R.string.credits));
        }

        if (tvAdTag != null) {
            String translation = nativeAd.getAdTranslation();
            tvAdTag.setText(translation);
        }

        if (tvSponsoredLabel != null) {
            String sponsored = nativeAd.getSponsoredTranslation();
            tvSponsoredLabel.setText(sponsored);
        }

        NativeAdLayout adContainer = (NativeAdLayout) wrapView.findViewById(R.id.native_ad_container);
        if (mLlAdviceRoot != null && adContainer != null) {
            // The options view needs both the host group and the ad's NativeAdLayout container. If
            // either is missing, no options view is added.
            adOptionsView = new AdOptionsView(aContext, nativeAd, adContainer);
            // Clearing first leaves the new options view as the group's only child, at index 0.
            mLlAdviceRoot.removeAllViews();
            mLlAdviceRoot.addView(adOptionsView, 0);
        }

        if (mTvSocialContent != null) {
            mTvSocialContent.setText(nativeAd.getAdSocialContext());
        }
        // Title, install button and body are always clickable. The icon media view is added only
        // if the layout has one, and the content media view is passed separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mTvTitle);
        clickableViews.add(mBtnInstall);
        clickableViews.add(mTvContent);
        if (mvImportant != null) {
            clickableViews.add(mvImportant);
        }
        // Registration runs after all text is set and takes the root, the content media view, the
        // icon media view and the clickable list, in that order.
        nativeAd.registerViewForInteraction(wrapView, mvContent, mvImportant, clickableViews);

    }

}
