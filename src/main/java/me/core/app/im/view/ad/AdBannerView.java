package me.core.app.im.view.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * The ad strip of the chat and message list screens. While showcase ads are allowed it shows a
 * native ad banner for its placement; otherwise, when rewards are allowed, the offer wall's
 * banner offer. A close button (for the cases that allow it) removes the ad. status: 0 idle,
 * 1 showing, 2 paused, 3 stopped.
 */
public class AdBannerView extends FrameLayout {
    private static final String TAG = "AdBannerView";

    public interface OnResizeListener {
        void onResize(int imgWidth, int imgHeight, int imgX, int imgY);

        void onDraw();
    }

    public Activity activity;
    public int placement;
    public int status;
    public final FrameLayout container;
    public final ImageView closeButton;
    public boolean showRewardEnable;
    public boolean showcaseEnable = true;
    public boolean canShowSecretaryNative;
    public boolean rewardBlocked;
    public boolean showCloseBtnEnable;
    public boolean closeForPrivateNumberSms;
    public ShowcaseAdView currentAd;
    public NativeAdBannerView nativeBanner;
    public ADBanner offerBanner;
    public OnResizeListener onResizeListener;
    private boolean layoutRefreshed;

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_pop_closed);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAdView();
                setVisibility(GONE);
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void init(DTActivity activity, int placement, boolean showRewardEnable) {
        this.activity = activity;
        this.placement = placement;
        this.showRewardEnable = showRewardEnable;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setShowcaseEnable(boolean showcaseEnable) {
        this.showcaseEnable = showcaseEnable;
    }

    public void setShowRewardEnable(boolean showRewardEnable) {
        this.showRewardEnable = showRewardEnable;
    }

    public void setCanShowSecretaryNative(boolean canShowSecretaryNative) {
        this.canShowSecretaryNative = canShowSecretaryNative;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    /** Conversations between two private numbers may close the ad. */
    public void ShowCloseViewForPrivateNumberSMS(boolean show) {
        closeForPrivateNumberSms = show;
        showCloseViewIfNecessary();
    }

    public boolean isShowBanner() {
        return getVisibility() == VISIBLE && container.getChildCount() > 0;
    }

    /** Whether the banner has been laid out since it started showing. */
    public boolean isBannerViewRefreshedLayoutCount() {
        return layoutRefreshed;
    }

    public void startShow() {
        TZLog.i(TAG, "startShow placement=" + placement + " showcase=" + showcaseEnable + " reward=" + showRewardEnable);
        status = 1;
        layoutRefreshed = false;
        if (checkShowFirst()) {
            checkShowFlurryWhenChangeMode();
            setVisibility(VISIBLE);
        } else if (showRewardEnable) {
            showReward();
        } else {
            setVisibility(GONE);
        }
    }

    /** Whether the native banner is the ad to show now. */
    public boolean checkShowFirst() {
        return showcaseEnable && activity != null;
    }

    /** Starts the native banner chain for this placement. */
    public void checkShowFlurryWhenChangeMode() {
        if (nativeBanner == null) {
            removeAdView();
            nativeBanner = new NativeAdBannerView(getContext(), null);
            container.addView(nativeBanner);
        }
        nativeBanner.startShow(AdListManager.getAdListByPosition(placement), placement, 1);
        showCloseViewIfNecessary();
    }

    /** Shows the offer wall's banner offer for this placement, when rewards are allowed. */
    public void showReward() {
        if (!showRewardEnable || rewardBlocked || activity == null) {
            return;
        }
        DTSuperOfferWallObject offer = SuperOfferwallMgr.getInstance().getBannerOffer(placement);
        if (offer == null) {
            TZLog.i(TAG, "showReward no banner offer for placement " + placement);
            return;
        }
        if (offerBanner == null) {
            removeAdView();
            offerBanner = new ADBanner(getContext());
            offerBanner.init(activity);
            container.addView(offerBanner);
        }
        offerBanner.setOffer(offer, placement);
        setVisibility(VISIBLE);
    }

    /** Loads the ad again from the start of its chain. */
    public void reLoad() {
        removeAdView();
        startShow();
    }

    public void start() {
        if (status != 1) {
            startShow();
        }
    }

    public void stop() {
        status = 3;
        if (nativeBanner != null) {
            nativeBanner.onDestroy();
        }
    }

    public void pause() {
        if (status == 1) {
            status = 2;
        }
    }

    public void resume() {
        if (status == 2) {
            status = 1;
            if (nativeBanner != null) {
                nativeBanner.onResume();
            }
        }
    }

    /** Lets the next layout count as the banner's first after a (re)start. */
    public void startViewTimer() {
        layoutRefreshed = false;
        requestLayout();
    }

    public void removeAdView() {
        container.removeAllViews();
        if (nativeBanner != null) {
            nativeBanner.onDestroy();
        }
        nativeBanner = null;
        offerBanner = null;
        currentAd = null;
        closeButton.setVisibility(GONE);
    }

    public void showCloseViewIfNecessary() {
        boolean show = (showCloseBtnEnable || closeForPrivateNumberSms) && container.getChildCount() > 0
                && (currentAd == null || canShowCloseButtonByConfig(currentAd.getAdType()));
        closeButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** Native ads of the Facebook, AdMob, Flurry and MoPub kinds may be closed. */
    public boolean canShowCloseButtonByConfig(int adType) {
        return adType == 22 || adType == 34 || adType == 39 || adType == 112;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (status == 1 && container.getChildCount() > 0) {
            layoutRefreshed = true;
        }
        if (onResizeListener != null && changed) {
            onResizeListener.onResize(right - left, bottom - top, left, top);
        }
    }
}
