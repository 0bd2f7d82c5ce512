/*
 * Runs a lottery loading dialog that spins a progress image while it tries a list of native ad
 * types one after another, and shows the first ad that loads. Callers set the placement, the ad
 * type list, the message and a ConnectionCallback before the dialog is created. onCreate then
 * builds the views, starts a 300-tick countdown and starts the chain through tryNextAd. Each
 * failed request calls tryNextAd again and advances adTypeIndex, until the list runs out or
 * dismiss disables the chain. The waiting ConnectionCallback gets at most one outcome (timeout,
 * close or a status carrying an ad type), because every path copies and clears the field before
 * calling it.
 */
package me.core.app.im.lottery.views.dialog;

import app.callback3.ConnectionCallback;
import app.dialog.DialogActionListener;
import app.stats.GaTracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.adreport.AdReportingManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.AdMobNativeManager;
import me.core.app.im.ad.AdRequestCallback;
import me.core.app.im.ad.NativeAdManager;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.adinterface.NativeAdInfo;
import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.event.FlurryClickEvent;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

/**
 * Loading dialog for the lottery that shows a native ad while waiting.
 * It is dismissed when the ad is clicked, the close button is tapped or the countdown runs out.
 */
public class LotteryLoadingDialog extends SuperDialog implements View.OnClickListener, DTTimer.TimerListener {

    private static final String TAG = "LotteryLoadingDialog";

    public RelativeLayout closeLayout;
    public RelativeLayout adLayout;
    public LinearLayout adContainer;
    public LinearLayout defaultLayout;
    public ImageView progressImage;
    /**
     * Drives onTimer. It is non-null only between startCountdown and stopCountdown, and onTimer
     * ignores ticks while it is null.
     */
    public DTTimer countdownTimer;
    public int countdown = 300; // ticks of the one-second countdown timer

    /**
     * Timer started by setCustomTime. When it fires, it delivers timeout to the waiting callback
     * without dismissing the dialog.
     */
    public DTTimer timeoutTimer;
    public int customTime;

    public Context context;

    /**
     * Every path that calls this callback copies and clears the field first, so a listener that is
     * set once is called at most once.
     */
    public ConnectionCallback waitingAdListener = null;

    /**
     * Must be set before the dialog is created, because onCreate derives gaPrefix from it. The ad
     * managers also receive it when a request starts.
     */
    public int placement;
    public String gaPrefix;

    public RelativeLayout loadingContentLayout;
    public TextView messageView;

    /**
     * The type currently being requested or shown. It chooses the analytics category in
     * showNativeAd and the blacklist and ratio checks in updateClickListener.
     */
    public int adType;
    public List adTypeList = null;
    /**
     * Index of the next entry tryNextAd will use. It only grows, so each list entry is tried at
     * most once per dialog.
     */
    public int adTypeIndex = 0;
    /**
     * Result of the last ratio check. It keeps its previous value when no ratio control is
     * configured.
     */
    public boolean inRatio = false;

    //set when the dialog is created and cleared on dismiss, so no further ad type is tried afterwards
    public boolean canTryNextAd = false;

    /**
     * Receives the provider type whenever a request through the managers fails, before the next
     * type is tried.
     */
    public DialogActionListener adDialogListener;
    public String message;

    public LotteryLoadingDialog(Context context, String message) {
        super(context, R.style.lottery_loading_dialog);
        TZLog.i(TAG, "LotteryLoadingDialog textMessage = " + message);
        this.message = message;
        this.context = context;
    }

    private void startCountdown() {
        // Stopping any running countdown first keeps two timers from ticking the same counter.
        stopCountdown();
        countdownTimer = new DTTimer(1000, true, this);
        countdownTimer.start();
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setAdTypeList(List adTypeList) {
        this.adTypeList = adTypeList;
    }

    /**
     * Replaces the default image with the ad view, then decides whether close is tappable and logs
     * a show event. It returns early before onCreate has found the views, or when no view is
     * given.
     */
    public void showNativeAd(View adView) {
        if (adContainer == null || adLayout == null || adView == null) {
            return;
        }

        AdControlManager.getInstance().clearNativeAdListeners();

        adContainer.removeAllViews();
        adContainer.addView(adView);
        defaultLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);

        updateClickListener();

        // The category follows the current type, and types not listed share the category used for
        // type 22.
        String gaCategory;
        switch (adType) {
            case 22:
                gaCategory = "flurry_native";
                break;
            case 39:
                gaCategory = "facebook_native";
                break;
            case 34:
                gaCategory = "admob_native";
                break;
            case 112:
                gaCategory = "mopub_native";
                break;
            default:
                gaCategory = "flurry_native";
                break;
        }

        GaTracker.getInstance().sendRoutedEvent(gaCategory, gaPrefix + "native_ad_show", "", 0);
    }

    /**
     * Zero only cancels the pending timeout. Any other value restarts it from now, so
     * setCustomTime(n) followed by setCustomTime(0) leaves no timeout pending.
     */
    public void setCustomTime(int customTime) {
        TZLog.i(TAG, "setCustomTime customTime = " + customTime);
        stopCustomTimeoutTimer();
        this.customTime = customTime;
        if (customTime != 0) {
            startCustomTimeoutTimer(customTime);
        }
    }

    /**
     * Starts an endless linear spin from 0 to 358 degrees around the image centre, 1000 ms per
     * turn. It does this only when no animation is attached, so calls on every countdown tick do
     * not restart it.
     */
    public void startLoadingAnimation(int currentCount) {
        Animation animation = progressImage.getAnimation();
        if (animation == null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 358f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setDuration(1000);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            progressImage.startAnimation(rotateAnimation);
        }
    }


    public void setWaitingAdListener(ConnectionCallback mWaitingAdListener) {
        this.waitingAdListener = mWaitingAdListener;
    }

    public final void startCustomTimeoutTimer(long time) {
        TZLog.i(TAG, "startCustomTimeoutTimer customTime = " + time);
        stopCustomTimeoutTimer();
        timeoutTimer = new DTTimer(time, false, new CustomTimeoutListener());
        timeoutTimer.start();
    }

    /**
     * Delivers timeout but leaves the dialog and the countdown running. Clearing the field first
     * stops a later countdown end or close from calling the same listener again.
     */
    public class CustomTimeoutListener implements DTTimer.TimerListener {
        @Override
        public void onTimer(DTTimer timer) {
            if (waitingAdListener != null) {
                ConnectionCallback temp = waitingAdListener;
                waitingAdListener = null;
                temp.timeout();
            }
        }
    }

    /**
     * Takes the entry at adTypeIndex, advances the index and loads that type. Example with the
     * list [39, 34, 22]: onCreate loads 39 (index 1), its failure loads 34 (index 2), and that
     * failure serves 22 from the cache (index 3). If the cache is empty, the posted retry finds
     * index 3 equal to the size and stops.
     */
    public final void tryNextAd() {
        TZLog.i(TAG, "yxw test LotteryLoadingDialog mAdTypeList = " + Arrays.toString(adTypeList.toArray()));
        if (adTypeList == null || adTypeIndex >= adTypeList.size() || !canTryNextAd) {
            TZLog.i(TAG, "tryNextAd Don't have next ad ");

            return;
        }

        // The raw List is cast per entry, so every element must be an Integer.
        int nextType = (int) adTypeList.get(adTypeIndex);
        TZLog.i(TAG, "yxw test LotteryLoadingDialog tryNextAd adType = " + nextType);
        adTypeIndex++;
        loadAdWithType(nextType);
    }

    /**
     * Types 39 and 34 each build a new manager with the same success, failure and delayed
     * handling. Type 28 requests nothing, so the chain stops there. Any other value is recorded as
     * 22 and served from the ad cache.
     */
    public final void loadAdWithType(int type) {

        TZLog.i(TAG, "yxw test LotteryLoadingDialog loadAdWithType adType = " + type);
        adType = type;
        switch (adType) {

            case 39: {
                NativeAdManager nativeMgr = new NativeAdManager(context, 2);
                // Success shows the ad view. Failure passes the provider type to adDialogListener
                // and tries the next type. A delayed result closes the dialog and reports that
                // type to the waiting callback.
                nativeMgr.setAdListener(new AdRequestCallback() {
                    @Override
                    public void onRequestSuccess(ShowcaseAdView showcaseAdView) {
                        TZLog.i(TAG, "yxw test LotteryLoadingDialog ad request onRequestSuccess fbNative");
                        View adView = showcaseAdView.getView();
                        showNativeAd(adView);
                    }

                    @Override
                    public void onRequestFailed(int adProviderType) {
                        TZLog.i(TAG, "yxw test LotteryLoadingDialog ad request failed fbNative adDialogListener = " + adDialogListener);
                        if (adDialogListener != null) {
                            adDialogListener.onStateChanged(adProviderType);
                        }

                        tryNextAd();
                    }

                    @Override
                    public void onRequestDelayed(int adProviderType) {
                        if (isShowing()) {
                            dismissWithResult(adProviderType);
                        }
                    }
                });
                nativeMgr.setPlacement(placement);
                // The context is cast to Activity here, so the dialog must be built with an
                // Activity for these types.
                nativeMgr.showAd((Activity) context);
                break;
            }
            case 34: {
                TZLog.i(TAG, "load Admob");
                AdMobNativeManager admobMgr = new AdMobNativeManager(context, 2);
                admobMgr.setAdListener(new AdRequestCallback() {
                    @Override
                    public void onRequestSuccess(ShowcaseAdView showcaseAdView) {
                        TZLog.i(TAG, "yxw test LotteryLoadingDialog onRequestSuccess admob");
                        View adView = showcaseAdView.getView();
                        showNativeAd(adView);
                    }

                    @Override
                    public void onRequestFailed(int adProviderType) {
                        TZLog.i(TAG, "yxw test LotteryLoadingDialog native ad request failed admob adDialogListener = " + adDialogListener);
                        if (adDialogListener != null) {
                            adDialogListener.onStateChanged(adProviderType);
                        }
                        tryNextAd();
                    }

                    @Override
                    public void onRequestDelayed(int adProviderType) {
                        // Only a showing dialog is closed with a result, so a delayed answer that
                        // arrives after dismissal is dropped.
                        if (isShowing()) {
                            dismissWithResult(adProviderType);
                        }
                    }
                });
                admobMgr.setPlacement(placement);
                admobMgr.showAd((Activity) context);
                break;
            }
            case 28: {
                // nothing is loaded for this type
                break;
            }
            default: {
                // Overwriting adType makes later analytics, blacklist and ratio checks treat
                // whatever value arrived here as type 22.
                adType = 22;
                loadCachedNativeAd();
                break;
            }
        }

    }

    /**
     * Uses the ad and the info already held by AdManager instead of making a request. Both must be
     * present for anything to be shown.
     */
    public final void loadCachedNativeAd() {
        NativeAd flurryNative = AdManager.getInstance().getNativeAd();
        NativeAdInfo nativeAdInfo = AdManager.getInstance().getAvailableNativeAdInfo();
        if (nativeAdInfo == null || flurryNative == null) {
            TZLog.i(TAG, "yxw test LotteryLoadingDialog native ad request failed fn ");
            //try the next ad type
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    tryNextAd();
                }
            });

            return;
        }
        TZLog.i(TAG, "yxw test LotteryLoadingDialog onRequestSuccess fn ");
        showFlurryNativeAd(flurryNative, nativeAdInfo);
    }

    @Override
    public void dismiss() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (isShowing() && activity != null) {
            super.dismiss();
        }
        stopCountdown();
        stopCustomTimeoutTimer();
        canTryNextAd = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close path posts a click event on the default EventBus, cancels the pending video
        // and interstitial requests in AdManager, dismisses, and then reports close to the waiting
        // callback.
        if (id == R.id.rl_close) {
            TZLog.i(TAG, "close Dialog mWaitingAdListener = " + waitingAdListener);
            EventBus.getDefault().post(new FlurryClickEvent());

            AdManager.getInstance().cancelVideo(17);
            AdManager.getInstance().cancelInterstitial(28);
            AdManager.getInstance().cancelInterstitial(34);
            AdManager.getInstance().cancelInterstitial(39);

            dismiss();
            if (waitingAdListener != null) {
                ConnectionCallback temp = waitingAdListener;
                waitingAdListener = null;
                temp.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery_loading);

        // initViews must run before initDefaultImage, which uses the adLayout and defaultLayout
        // found there.
        this.initViews();
        this.initDefaultImage();

        // Set before the first tryNextAd, which would otherwise return without loading anything.
        canTryNextAd = true;

        // gaPrefix is fixed here, so a later setPlacement changes the ad requests but not the
        // event names.
        gaPrefix = BannerInfo.getGaActionPrefix(placement);
        this.startCountdown();
        TZLog.i(TAG, "Adprovidertype is " + adType);

        setCanceledOnTouchOutside(false);

        // With no list, no ad is requested, and the default image stays until the countdown ends
        // or close is tapped.
        if (adTypeList != null && adTypeList.size() > 0) {
            tryNextAd();
        }

        GaTracker.getInstance().sendRoutedEvent("lottery", gaPrefix + "lottery_show_loading_ad", null, 0);

        // The empty enabled callback swallows back presses, and together with the outside-touch
        // setting it leaves only close, an ad result or the countdown to end the dialog.
        getOnBackPressedDispatcher().addCallback(LotteryLoadingDialog.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void onTimer(DTTimer timer) {
        if (countdownTimer != null) {
            countdown--;
            if (countdown == 0) {
                stopCountdown();
                if (!((Activity) context).isFinishing() && this.isShowing()) {
                    this.dismiss();
                }

                if (waitingAdListener != null) {
                    ConnectionCallback temp = waitingAdListener;
                    waitingAdListener = null;
                    temp.timeout();
                }
                this.onCountdownFinished();
            } else {
                this.startLoadingAnimation(countdown);
            }
        }
    }

    /**
     * Empty hook that runs after the countdown ends. It is public and not final, so a subclass can
     * override it.
     */
    public void onCountdownFinished() {

    }

    public final void stopCustomTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }
    }

    public int getPlacement() {
        return placement;
    }

    /**
     * Finds the views, sets the message, starts the spinner and sizes the loading area. Both this
     * method and initDefaultImage set the window width to four fifths of the shorter screen side.
     */
    public final void initViews() {
        progressImage = (ImageView) this.findViewById(R.id.load_progress);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        adLayout = (RelativeLayout) this.findViewById(R.id.rl_ad_layout);
        adContainer = (LinearLayout) this.findViewById(R.id.ll_ad);
        messageView = (TextView) findViewById(R.id.tv_message);
        loadingContentLayout = (RelativeLayout) findViewById(R.id.rl_loading_content);
        defaultLayout = (LinearLayout) findViewById(R.id.ll_default);

        //set default text
        if (this.message != null && !"".equals(this.message)) {
            messageView.setText(this.message);
        }

        this.startLoadingAnimation(countdown);

        // Close starts out tappable, and updateClickListener may switch it off once an ad appears.
        closeLayout.setClickable(true);
        closeLayout.setOnClickListener(this);

        int screenWidth = CommonUtil.getScreenWidth(getContext());
        int screenHeight = CommonUtil.getScreenHeight(getContext());
        int widthPixel = (screenWidth > screenHeight) ? screenHeight : screenWidth;
        int dialogWidthPixel = widthPixel * 4 / 5;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidthPixel;
        // The loading area is 40/65 as high as it is wide. For example, on 1080×1920 the width is
        // 1080 * 4 / 5 = 864 and the height is 864 * 40 / 65 = 531 pixels.
        int contentHeightPixel = dialogWidthPixel * 40 / 65;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lp.width, contentHeightPixel);
        loadingContentLayout.setLayoutParams(layoutParams);
    }

    public void initDefaultImage() {
        TZLog.i(TAG, "initDefaultImage");
        View defaultImage = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottery_default_img, null);
        // adLayout is made visible here, so the default image is on screen before any ad arrives.
        adLayout.setVisibility(View.VISIBLE);
        defaultLayout.addView(defaultImage);

        int screenHeight = CommonUtil.getScreenHeight(getContext());
        int screenWidth = CommonUtil.getScreenWidth(getContext());
        int widthPixel = (screenWidth <= screenHeight) ? screenWidth : screenHeight;
        int dialogWidthPixel = widthPixel * 4 / 5;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidthPixel;
        // The default image is 24/50 as high as it is wide, for example 864 * 24 / 50 = 414 pixels
        // on a 1080-wide portrait screen.
        int heightPixel = dialogWidthPixel * 24 / 50;

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(lp.width, heightPixel);
        defaultImage.setLayoutParams(linearParams);
    }

    /**
     * Fills the template from NativeAdInfo, skipping any view the template lacks. It then
     * registers the event callbacks and shows the view through showNativeAd. Nothing is shown when
     * flurryNative is null.
     */
    public final void showFlurryNativeAd(NativeAd flurryNative, final NativeAdInfo info) {
        View nativeAdLayout = LayoutInflater.from(getContext()).inflate(R.layout.flurry_native_loading, null);

        // Find the AdController views within the ad template view
        TextView titleView = (TextView) nativeAdLayout.findViewById(R.id.view_title);
        TextView summaryView = (TextView) nativeAdLayout.findViewById(R.id.view_description);
        ImageView appIconView = (ImageView) nativeAdLayout.findViewById(R.id.view_icon);
        ImageView mainImageView = (ImageView) nativeAdLayout.findViewById(R.id.img_expanded);
        LinearLayout mainImgLayout = (LinearLayout) nativeAdLayout.findViewById(R.id.ll_img);

        LinearLayout adLayout = (LinearLayout) nativeAdLayout.findViewById(R.id.ad_layout);

        TZLog.d(TAG, "setFlurryValues ... ");

        if (titleView != null) {
            titleView.setText(info.title);
        }
        if (summaryView != null) {
            summaryView.setText(info.summary);
        }
        if (appIconView != null) {
            // Prefers the 82x82 image and falls back to the 40x40 logo when that is null.
            String imageUrl = info.imageUrl_82x82 == null ? info.logoUrl_40x40 : info.imageUrl_82x82;
            FacebookHeadImageFetcher.load(imageUrl, appIconView, FacebookHeadImageFetcher.Shape.Rectangle);
        }

        if (mainImageView != null) {
            // Prefers the 1200x627 image, otherwise the 627x627 one.
            String mainImgUrl = info.imageUrl_1200x627 != null ? info.imageUrl_1200x627 : info.imageUrl_627x627;
            WindowManager wn = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wn.getDefaultDisplay().getWidth();
            int height = wn.getDefaultDisplay().getHeight();
            int mainImageWidth = width > height ? height : width;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainImgLayout.getLayoutParams();
            // The image box is a quarter as high and half as wide as the shorter screen side, for
            // example 270 by 540 pixels on 1080×1920.
            lp.height = mainImageWidth / 4;
            lp.width = mainImageWidth / 2;

            mainImgLayout.setLayoutParams(lp);
            ImageLoaderWrapper.displayImage(mainImgUrl, mainImageView);
        }

        if (flurryNative != null) {
            flurryNative.setNativeAdEventListener(new NativeAdEventListener() {

                @Override
                public void onClicked() {
                    TZLog.i(TAG, "Flurry native onClicked");
                    // A click ends the dialog and reports type 22 to the waiting callback before
                    // the click is logged and saved.
                    dismissWithResult(22);
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", gaPrefix + "native_ad_clicked", null, 0);
                    if (info != null) {
                        AdReportingManager.getInstance().saveClick(22, placement, info.title, "", "");
                    }

                }

                @Override
                public void onUnavailable() {
                }

                @Override
                public void onCloseFullscreen() {
                    TZLog.i(TAG, "on close full screen");
                }

                @Override
                public void onCollapsed() {
                    String category = "flurry_native";
                    String action = gaPrefix + "native_ad_collapsed";
                    GaTracker.getInstance().sendRoutedEvent(category, action, null, 0);
                }

                @Override
                public void onExpanded() {
                    String category = "flurry_native";
                    String action = gaPrefix + "native_ad_expanded";
                    GaTracker.getInstance().sendRoutedEvent(category, action, null, 0);
                }

                @Override
                public void onShowFullscreen() {
                    TZLog.d(TAG, "on show full screen");
                }

                @Override
                public void onCancelled() {
                    TZLog.i(TAG, "on cancelled");
                }

                @Override
                public void onImpressioned() {
                    TZLog.i(TAG, "Flurry native onImpressioned");
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", gaPrefix + "native_ad_impression", null, 0);
                    if (info != null) {
                        AdReportingManager.getInstance().saveImpression(22, placement, info.title, "", "");
                    }
                }

            });

            // Registers the ad layout and the icon as the tracked views before the template is
            // attached.
            flurryNative.setCollapsableTrackingView(adLayout, appIconView);
            showNativeAd(nativeAdLayout);
        }
    }


    /**
     * Swaps the spinner for a view supplied by the caller. It does nothing if the view is null or
     * the dialog has not been created.
     */
    public void showLoadingContent(View loadingView) {
        if (loadingView != null && loadingContentLayout != null) {
            progressImage.clearAnimation();
            progressImage.setVisibility(View.GONE);
            loadingContentLayout.removeAllViews();
            loadingContentLayout.addView(loadingView);
        }
    }

    /**
     * Close becomes tappable only when the current type is blacklisted for itself (22, 39 or 34)
     * or the ratio control puts the type and placement in ratio. Otherwise the listener is
     * removed. Example: a blacklisted 39 keeps close working, while a 34 that is neither
     * blacklisted nor in ratio disables it.
     */
    public final void updateClickListener() {
        boolean flurryNativeInBlack = false;
        boolean fbNativeInBlack = false;
        boolean admobNativeInBlack = false;
        NativeAdRatioControl ratioControl = null;

        if (adType == 22 && AdConfig.getInstance().isAdInBlackList(22)) {
            flurryNativeInBlack = true;
        }

        if (adType == 39 && AdConfig.getInstance().isAdInBlackList(39)) {
            fbNativeInBlack = true;
        }

        if (adType == 34 && AdConfig.getInstance().isAdInBlackList(34)) {
            admobNativeInBlack = true;
        }

        TZLog.i(TAG, "mAdType = " + adType + " ; resetListener flurryNativeInBlack = " + flurryNativeInBlack
                + " ; fbNativeInBlack = " + fbNativeInBlack + " ; admobNativeInBlack = " + admobNativeInBlack);
        ratioControl = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
        if (ratioControl != null) {
            inRatio = ratioControl.isInRatio(adType, placement);
        }
        TZLog.i(TAG, "resetListener mIsInRatio = " + inRatio);
        boolean blacklisted = (flurryNativeInBlack || fbNativeInBlack || admobNativeInBlack || inRatio);

        if (blacklisted) {
            closeLayout.setOnClickListener(this);
            closeLayout.setClickable(true);
        } else {
            closeLayout.setOnClickListener(null);
            closeLayout.setClickable(false);
        }
    }

    /**
     * Dismisses first and then hands the given type to the waiting callback once. Ad clicks and
     * delayed requests use this path.
     */
    public final void dismissWithResult(int adType) {
        this.dismiss();
        if (waitingAdListener != null) {
            ConnectionCallback temp = waitingAdListener;
            waitingAdListener = null;
            temp.onStatus(adType);
        }
    }
}
