/*
 * Builds Android views for a Google Mobile Ads native ad, choosing the layout from the integer
 * type fixed at construction: 1 banner, 2 loading, 3 end, 4 a reward banner variant. Each create
 * method inflates a layout, wraps it in a new NativeAdView and hands it to a bind method. The bind
 * method finds child views by id, registers them as the ad's asset views, fills in the ad's text
 * and ends with setNativeAd. Types 1 and 4 share bindBannerAdData, and types 2 and 3 share
 * bindEndAdData. The producer keeps one ad, so each createView call builds a fresh view for that
 * same ad.
 */
package app.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class AdMobViewProducer implements AdViewProducer {
    public static String logTag = "AMAdViewProducer";

    public NativeAd nativeAd;
    public int type;

    public AdMobViewProducer(NativeAd ad, int type) {
        this.nativeAd = ad;
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        View view = null;
        // Any type other than 1 to 4 matches no case, so this returns null and the factory passes
        // that null on to its caller.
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
                view = createInsRewardView(context);
                break;
        }
        return view;
    }

    public final NativeAdView createBannerView(Context context) {
        NativeAdView view = new NativeAdView(context);
        // The layout is inflated without a parent and becomes the only child of the wrapper, so
        // the later findViewById calls search it through the NativeAdView.
        view.addView(LayoutInflater.from(context).inflate(R.layout.admob_native_banner_black, null));
        bindBannerAdData(view, nativeAd);
        return view;
    }

    public final View createInsRewardView(Context context) {
        NativeAdView view = new NativeAdView(context);
        view.addView(LayoutInflater.from(context).inflate(R.layout.admob_native_banner_for_ins_reward, null));
        bindBannerAdData(view, nativeAd);
        return view;
    }

    public final NativeAdView createEndView(Context context) {
        NativeAdView view = new NativeAdView(context);
        // The style flag is read for position 34, the same number AdViewFactory uses to route
        // AdMob ads here, so the end layout follows that position's black-style setting.
        if (AdConfig.getInstance().isBlackStyleEnabled(34)){
            view.addView(LayoutInflater.from(context).inflate(R.layout.admob_native_end_black, null));
        }else {
            view.addView(LayoutInflater.from(context).inflate(R.layout.admob_native_end, null));
        }
        bindEndAdData(context, view, nativeAd);
        return view;
    }

    public final NativeAdView createLoadingView(Context context) {
        NativeAdView view = new NativeAdView(context);
        view.addView(LayoutInflater.from(context).inflate(R.layout.admob_native_loading, null));
        bindEndAdData(context, view, nativeAd);
        return view;
    }

    /**
     * The ad that is bound is the parameter, not the field. Headline, body, call-to-action and
     * icon views are registered without checks, and the text setters then skip any view the layout
     * lacks. mv_content and iv_content are dereferenced directly, so every layout bound here must
     * contain both.
     */
    public final void bindEndAdData(Context context, NativeAdView view, NativeAd NativeAd) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvSocial = (TextView) view.findViewById(R.id.tv_social);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ImageView ivContent = (ImageView) view.findViewById(R.id.iv_content);
        TextView btnInstall = (TextView)view.findViewById(R.id.iv_call_to_action);
        MediaView mediaContent =  (MediaView) view.findViewById(R.id.mv_content);
        view.setHeadlineView(tvTitle);
        view.setBodyView(tvContent);
        view.setCallToActionView(btnInstall);
        view.setIconView(ivIcon);
        if (tvSocial != null) {
            view.setAdvertiserView(tvSocial);
        }
        if (view.getHeadlineView() != null) {
            ((TextView) view.getHeadlineView()).setText(NativeAd.getHeadline());
        }
        if (view.getBodyView() != null) {
            ((TextView) view.getBodyView()).setText(NativeAd.getBody());
        }
        if (view.getCallToActionView() != null) {
            ((TextView) view.getCallToActionView()).setText(NativeAd.getCallToAction());
        }
        if (tvSocial != null && view.getAdvertiserView() != null) {
            ((TextView) view.getAdvertiserView()).setText(NativeAd.getAdvertiser());
        }
        List<NativeAd.Image> images = NativeAd.getImages();

        TZLog.d(logTag, "resetViewWithData hasVideoContent");
        // The media view is always shown and the static content image is always hidden, whatever
        // kind of media the ad carries.
        mediaContent.setVisibility(View.VISIBLE);
        ivContent.setVisibility(View.GONE);
        view.setMediaView(mediaContent);

        // The icon URL falls back in order. The ad's icon comes first, then the first of its
        // images, and otherwise the empty string. For example, an ad with no icon and two images
        // shows the first image's URI here.
        if (ivIcon != null) {
            String url = "";
            if (NativeAd.getIcon() != null) {
                url = url + NativeAd.getIcon().getUri();
            } else {
                if (images != null && images.size() > 0) {
                    url = url + images.get(0).getUri();
                }
            }
            TZLog.d(logTag, "resetViewWithData hearUrl = " + url);
            ImageLoaderWrapper.displayImage(url, ivIcon);
        }
        // setNativeAd comes last, after all asset views are registered and filled.
        view.setNativeAd(NativeAd);

    }

    /**
     * Unlike the end binder, this registers an image view instead of an icon view and takes its
     * media view from mv_icon. It always hides iv_icon and shows mv_icon, so both ids must exist
     * in the banner layouts.
     */
    public final void bindBannerAdData(NativeAdView view, NativeAd NativeAd) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvSocial = (TextView) view.findViewById(R.id.tv_social);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ImageView ivContent = (ImageView) view.findViewById(R.id.iv_content);
        TextView btnInstall = (TextView)view.findViewById(R.id.iv_call_to_action);
        MediaView mediaContent =  (MediaView) view.findViewById(R.id.mv_icon);
        view.setHeadlineView(tvTitle);
        view.setBodyView(tvContent);
        view.setCallToActionView(btnInstall);

//        reward
        TextView tvReward = view.findViewById(R.id.tv_jiang_li);
        if (tvReward != null) {
            // Only layouts with tv_jiang_li show a reward. The text is the offer value for
            // position 34 directly followed by the credits string, so a value of 5 shows "5" and
            // then that string.
            int aValue = AppConfig.getInstance().getAvailableOfferValue(34);
            tvReward.setText(aValue + DTApplication.getInstance().getString(R.string.credits));
        }

        if (tvSocial != null) {
            view.setAdvertiserView(tvSocial);
        }
        if (ivContent != null) {
            view.setImageView(ivContent);
        }
        if (view.getHeadlineView() != null) {
            ((TextView) view.getHeadlineView()).setText(NativeAd.getHeadline());
        }
        if (view.getBodyView() != null) {
            ((TextView) view.getBodyView()).setText(NativeAd.getBody());
        }
        if (view.getCallToActionView() != null) {
            ((TextView) view.getCallToActionView()).setText(NativeAd.getCallToAction());
        }
        if (tvSocial != null && view.getAdvertiserView() != null) {
            ((TextView) view.getAdvertiserView()).setText(NativeAd.getAdvertiser());
        }
        List<NativeAd.Image> images = NativeAd.getImages();

        // Only the first image is loaded, and only when the layout has iv_content and the ad has
        // at least one image.
        if (ivContent != null && images.size() > 0) {
            String url = "" + images.get(0).getUri();
            ImageLoaderWrapper.displayImage(url, ivContent);
        }
        TZLog.d(logTag, "banner resetViewWithData hasVideoContent");
        view.setMediaView(mediaContent);
        ivIcon.setVisibility(View.GONE);
        mediaContent.setVisibility(View.VISIBLE);
        view.setNativeAd(NativeAd);
    }

}
