/*
 * Shows a native ad with a coin the user taps to claim a reward, then reports the result with text
 * and an animation. onCreate shows the preset adView, puts an inflated coin panel into the loading
 * area, applies the touch mask and, for some ad types, limits the clickable areas. A tap on the
 * coin blocks all ad touches, spins the coin and starts a countdown. When the countdown runs out,
 * requestReward installs the static rewardListener and sends the reward command; the reply must
 * come in through dispatchRewardResponse. The listener then restores the mask, detaches itself and
 * shows success or failure.
 */
package me.core.app.im.ad.video;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.nativeAdDialog.NativeAdDialog;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import app.stats.GaTracker;

public class VideoAfterInterstitialDialog extends NativeAdDialog {

    public PercentRelativeLayout creditLayout;//创造credit动画的容器

    public TextView messageText;
    public ImageView coinIcon;
    public TextView creditsText;
    public LinearLayout creditsLayout;

    /**
     * Static, so one listener is shared by all instances. requestReward sets it, and it clears
     * itself after handling a reply.
     */
    public static RewardListener rewardListener = null;

    public View adView  = null;//用来装配进来广告view的

    public int adTypeCode;
    public boolean claimed = false;//领金币的事件

    public DTTimer countdownTimer = null;

    /**
     * Counts down once per timer firing; onCreate starts it at 2.
     */
    public int remainingSeconds = 0;

    private void bindViews(View rootView) {
        if (rootView == null) {
            return;
        }

        messageText = (TextView) rootView.findViewById(R.id.tv_tip);
        coinIcon = (ImageView) rootView.findViewById(R.id.iv_coin);
        creditsText = (TextView) rootView.findViewById(R.id.tv_win_credits);
        creditsLayout = (LinearLayout) rootView.findViewById(R.id.ll_win_credits);

        coinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // claimed makes the claim one-shot per dialog. Without a connection, the tap only
                // shows the network error dialog and can be tried again.
                if (!claimed && isNetworkAvailable()) {
                    // From here every touch on the ad is swallowed until the reward reply restores
                    // the configured mask.
                    setShouldIntercept(true);
                    GaTracker.getInstance().sendRoutedEvent("video", "click_credit_video_after_interstitial", "", 0L);
                    GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new2_native_claim_credits", "", 0L);
                    claimed = true;
                    Animation circle = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    circle.setDuration(1800);
                    // A repeat count of -1 is Animation.INFINITE, so the coin spins until
                    // cancelCoinAnimation clears it.
                    circle.setRepeatCount(-1);
                    LinearInterpolator lir = new LinearInterpolator();
                    circle.setInterpolator(lir);
                    coinIcon.startAnimation(circle);
                    startCountdownTimer();
                    messageText.setText(R.string.video_waiting_for_surprise);
                }
            }
        });

        creditLayout = (PercentRelativeLayout) rootView.findViewById(R.id.rl_credit);
    }

    private void stopCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.stopTimer();
        }
        countdownTimer = null;
    }

    private void startCountdownTimer() {
        // Stops and drops any running timer first, so at most one countdown is pending and each
        // firing schedules a fresh timer.
        stopCountdownTimer();
        if (countdownTimer == null) {
            countdownTimer = new DTTimer(1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    // Trace from 2: the first firing makes it 1 and the second makes it 0. The
                    // third calls requestReward and schedules nothing more, so the reward is
                    // requested on the third firing after the tap.
                    if (remainingSeconds > 0) {
                        remainingSeconds = remainingSeconds - 1;
                    } else {
                        //请求奖励接口
                        requestReward();
                        return;
                    }

                    onCountdownTick();

                    startCountdownTimer();
                }
            });
            countdownTimer.startTimer();
        }
    }

    /**
     * Empty; it is called once from onCreate and after each decrement.
     */
    private void onCountdownTick() {
    }

    public boolean isNetworkAvailable() {
        // Needs both the network monitor to report reachable and the app connection to be up.
        // Otherwise it shows the network error dialog on the current activity, when there is one,
        // and returns false.
        boolean available = DTApplication.getInstance().getNetworkMonitor().isReachable();
        if (available && AppConnectionManager.getInstance().isConnected()) {
            return true;
        }

        DTActivity activity =  DTApplication.getInstance().getCurrentActivity();
        if (activity != null)
            DialogUtil.ShowDialogForNetworkError(activity);
        return false;
    }

    protected VideoAfterInterstitialDialog() {
        super(null);
    }

    /*
    在dialog中的oncreate中显示广告的view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because it sets the content and binds the intercept layout, the loading
        // area and the close button that the steps below use.
        super.onCreate(savedInstanceState);
        // adView has to be assigned before onCreate; it is not shown anywhere else.
        if (adView != null) {
            TZLog.i("VideoAfterInterstitialDialog", "onCreate setAdView");
            super.showAdView(adView, adTypeCode);
        }
        remainingSeconds = 2;
        GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new2_native_dialog_show", "", 0L);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_after_interstitial_native_ad, null);
        bindViews(rootView);
        // The coin panel goes into the loading area and replaces anything already there.
        setLoadingView(rootView);
        onCountdownTick();
        // When the config enables the mask, the ad swallows all touches from the start.
        this.setShouldIntercept(AdConfig.getInstance().getLoadingViewAdMaskEnable());
       // The rects are fractions of the ad layout. The first covers the left three quarters of the
       // top half, and type 39 also gets the bottom-right third in each direction. Example: a
       // press at 80% across and 80% down is passed on only for type 39.
       if (AdConfig.getInstance().isInRatioOfAreaClickControl(adTypeCode, 30)) {

           TZLog.i("VideoAfterInterstitialDialog", "onCreate is in ratio");
           List<RectF> clickableRects = new ArrayList<>();
           RectF rect1 = new RectF(0, 0, 0.75f, 0.5f);
           clickableRects.add(rect1);
           if (adTypeCode == 39) {
              RectF rect2 = new RectF(0.6666667f, 0.6666667f, 1.0f, 1.0f);
              clickableRects.add(rect2);
           }
           setClickableRects(clickableRects);
       }
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Delivers a reward reply to whichever listener is installed; with none, the reply is dropped.
     */
    public static void dispatchRewardResponse(DTAdRewardResponse response) {
        if (rewardListener != null) {
            rewardListener.onRewardResult(response);
        }
    }

    @Override
    public void dismiss() {
        // The parent closes the window and clears dialogActive. The timer is then stopped so a
        // pending countdown does not go on to request a reward, and onClose runs once because the
        // listener is cleared.
        super.dismiss();
        stopCountdownTimer();

        if (dismissListener != null) {
            dismissListener.onClose();
            dismissListener = null;
        }
    }

    public final void cancelCoinAnimation() {
        coinIcon.clearAnimation();
    }

    public final void onClaimSuccess(String amount) {
        GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new2_native_claim_success", "", 0L);
        cancelCoinAnimation();
        // A space is appended to the amount before it is displayed.
        showClaimResult(amount + " ");
    }

    public final void requestReward() {
        // Installed before the command is sent, so a quick reply finds it.
        rewardListener = new RewardListener() {
            @Override
            public void onRewardResult(DTAdRewardResponse rewardResponse) {
                // Replies that arrive after dismiss are ignored.
                if (!isDialogActiveFlag(VideoAfterInterstitialDialog.this)) {
                    return;
                }
                setShouldIntercept(AdConfig.getInstance().getLoadingViewAdMaskEnable());
                // After this detach, a second reply is dropped by dispatchRewardResponse.
                setRewardListener(null);
                TZLog.i("VideoAfterInterstitialDialog", "requestReward errorCode = " + rewardResponse.getErrCode() + " amount = " + rewardResponse.amount);
                // Error code 0 counts as success; the balance is refreshed even when no amount
                // came back.
                if (rewardResponse.getErrCode() == 0) {
                    TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                    String amount = rewardResponse.amount;
                    if (amount != null) {
                        GaTracker.getInstance().sendRoutedEvent("video", "more_video_after_interstitial_claim_success", "", 0L);
                        onClaimSuccess(amount);
                        TpClient.getInstance().getWebOfflineMessage( new DTRestCallBase());
                    } else {
                        TZLog.i("VideoAfterInterstitialDialog", "claim failed, amount = null");
                        GaTracker.getInstance().sendRoutedEvent("video", "more_video_after_interstitial_claim_failed", "Amount is null", 0L);
                        GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new2_native_claim_success", "Ammount is null", 0L);
                        messageText.setText(R.string.video_thank_try_next);
                        cancelCoinAnimation();
                    }
                    // Recorded for every zero error code, with or without an amount.
                    AdConfig.getInstance().setLoadingAdAfterInterstitialShowed();
                } else {
                    TZLog.i("VideoAfterInterstitialDialog", "claim failed");
                    GaTracker.getInstance().sendRoutedEvent("video", "more_video_after_interstitial_claim_failed", "" + rewardResponse.getErrCode(), 0L);
                    GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new2_native_claim_success", "error = " + rewardResponse.getErrCode(), 0L);
                    messageText.setText(R.string.video_thank_try_next);

                    cancelCoinAnimation();
                    // Every other error also records it; only 80550 leaves it unrecorded.
                    if (rewardResponse.getErrCode() != 80550) {
                        AdConfig.getInstance().setLoadingAdAfterInterstitialShowed();
                    }
                }
            }
        };

        DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.adType = 104;
        cmd.amount = 1f;
        // The order id puts the user id value in the high 64 bits and the current time in
        // milliseconds in the low 64 bits. Repeat requests by one user therefore get distinct ids
        // unless they fall in the same millisecond.
        UUID uuid = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()), System.currentTimeMillis());
        cmd.orderId = uuid.toString();
        cmd.setCommandTag(11);
        // Short standard-time zone name in US English, such as PST for Los Angeles, whatever the
        // daylight saving state.
        cmd.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        TpClient.getInstance().rewardAd(cmd);
    }

    public final void showClaimResult(String amount) {
        creditsText.setText(amount);
        messageText.setText(R.string.congratulations);

        // The texts are set even after dismiss; the animation runs only while the dialog is
        // active.
        if (!dialogActive) {
            return;
        }
        float origCoinX = coinIcon.getX();
        float origWinCreditsX = creditsLayout.getX();

        float coinWidth = coinIcon.getWidth();
        float winCreditsWidth = creditsLayout.getWidth();

        float parentWidth = creditLayout.getWidth();

        // Example: with a 200 px credits layout and a 100 px coin, the coin slides 100 px left and
        // the credits layout slides 120 px left.
        float coinMoveDistance = winCreditsWidth * 0.5f;
        float creditsMoveDistance = winCreditsWidth * 0.5f + coinWidth * 0.2f;

        PropertyValuesHolder pvXAlpha = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
        PropertyValuesHolder pvYAlpha = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);
        // This one-second scale pulse starts together with the value animator below, and both set
        // the coin's scale.
        ObjectAnimator coinGone = ObjectAnimator.ofPropertyValuesHolder(coinIcon, pvXAlpha, pvYAlpha).setDuration(1000);
        coinGone.start();

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(1000);
        animator.setObjectValues(0f, 1f);
        LinearInterpolator lir = new LinearInterpolator();
        animator.setInterpolator(lir);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stops applying frames once dismiss has cleared dialogActive.
                if (!isDialogShowing(VideoAfterInterstitialDialog.this)) {
                    return;
                }
                float value = (Float) animation.getAnimatedValue();
                // At value 1 the coin ends at 60% scale, the credits layout is fully opaque and
                // both views sit at their shifted positions.
                getCoinIcon(VideoAfterInterstitialDialog.this).setScaleX(1.0f - 0.4f*value);
                getCoinIcon(VideoAfterInterstitialDialog.this).setScaleY(1.0f - 0.4f*value);
                getCreditsLayout(VideoAfterInterstitialDialog.this).setAlpha(value);
                getCoinIcon(VideoAfterInterstitialDialog.this).setX(origCoinX - coinMoveDistance * value);
                getCreditsLayout(VideoAfterInterstitialDialog.this).setX(origWinCreditsX - creditsMoveDistance * value);
            }
        });

    }

    public static ImageView getCoinIcon(VideoAfterInterstitialDialog activity) {
        return activity.coinIcon;
    }

    public static LinearLayout getCreditsLayout(VideoAfterInterstitialDialog activity) {
        return activity.creditsLayout;
    }


    /**
     * Reads dialogActive rather than the window's real showing state, the same as
     * isDialogActiveFlag.
     */
    public static boolean isDialogShowing(VideoAfterInterstitialDialog dialog) {
        return dialog.dialogActive;
    }

    public static boolean isDialogActiveFlag(VideoAfterInterstitialDialog dialog) {
        return dialog.dialogActive;
    }

    /**
     * Callback for one reward reply, called through dispatchRewardResponse.
     */
    public interface RewardListener {
        void onRewardResult(DTAdRewardResponse response);
    }
}
