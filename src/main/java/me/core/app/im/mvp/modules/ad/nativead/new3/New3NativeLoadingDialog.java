/*
 * Runs a native-ad dialog that fills a progress bar while a reward request is in flight, then
 * swaps in a result page for credits, a coupon, a lottery or a thank-you. onCreate shows the ad
 * view taken from the holder, loads the timing config and starts the loading thread after setting
 * startTime. It then sends the reward command with this dialog registered in RewardCallbackHolder.
 * The reply arrives through onRewardResponse and handleResponse, which set rewardType and
 * responseReceived. The thread polls these flags and the dismissed flag, posts every view change
 * to the main-thread handler, and finally posts showResult unless the dialog was dismissed.
 */
package me.core.app.im.mvp.modules.ad.nativead.new3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.ad.nativeAdDialog.NativeAdDialog;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.New3CommonRewardCmd;
import me.core.app.im.datatype.New3CommonRewardResponse;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class New3NativeLoadingDialog extends NativeAdDialog implements RewardCallbackHolder.RewardCallback{
    /**
     * Timing values in milliseconds, static and so shared by all dialogs; applyTimeConfig
     * overwrites minTime and defaultTime in every onCreate.
     */
    public static int minTime = 3000;
    public static int defaultTime = 15000;
    public static int maxWaitTime = 30000;
    /**
     * Max value given to the progress bar, so progress runs from 0 to 1000.
     */
    public static int progressMax = 1000;
    /**
     * Set in showLoadingAnimation; the fill phases, the timeout and the mock delay in
     * onRewardResponse are all measured from it.
     */
    public long startTime;

    public NativeAdHolder adHolder;
    /**
     * Becomes true once the bar has finished; onAdIntercepted uses it to decide whether to
     * schedule an automatic dismiss.
     */
    public boolean progressDone;
    public int adType;
    public View adView = null;
    public boolean adLoaded = false;
    public boolean responseReceived = false;
    /**
     * Reward kind read by showResult; it starts at 4 (thank-you page) and changes only when a
     * response carries content.
     */
    public int rewardType = 4;
    public String source;
    public int position;
    public Handler handler = new Handler();
    public double responseTime = 0;
    public New3CommonRewardResponse rewardResponse = null;
    /**
     * Set by dismiss and read by the loading thread, which stops its loops or returns early once
     * it is true.
     */
    private volatile boolean dismissed = false;


    public New3NativeLoadingDialog(Context context, NativeAdHolder holder,String source,int position) {
        super(context);
        // Takes the preloaded view out of the holder, leaving the holder empty so another dialog
        // does not get the same view.
        adView = holder.takeAdView();
        adType = holder.getAdType();
        adHolder = holder;
        adHolder.setListener(new NativeAdHolder.NativeAdListenerAdapter() {
        });
        // Page type 33 matches the page passed to the ratio check in onCreate.
        adHolder.setPageType(33);
        this.source = source;
        this.position = position;
    }

    /**
     * This dialog is registered as the reward callback before the command is sent, so a response
     * dispatched through RewardCallbackHolder reaches it; a later registration by another dialog
     * replaces it.
     */
    private void requestReward() {
        New3CommonRewardCmd cmd = new New3CommonRewardCmd();
        cmd.type = 1;
        cmd.isreward = 1;
        cmd.entrance = 1;
        cmd.adtype = adType;
        cmd.isshowlottery = AppConfig.getInstance().isLotterySettingEnabled() ? BOOL.TRUE : BOOL.FALSE;

        // In mock mode the test config supplies the reward outcome fields and overrides the
        // lottery flag.
        if (MockAdTestConfig.getInstance().isMockActive()) {
            cmd.testgetreward = MockAdTestConfig.getInstance().getDisplayMode();
            cmd.testgetcredt = MockAdTestConfig.getInstance().getShowRatio();
            cmd.isshowlottery = MockAdTestConfig.getInstance().isPreloadEnabled() ? BOOL.TRUE : BOOL.FALSE;
        }

        RewardCallbackHolder.setCallback(this);
        TpClient.getInstance().commonReward(cmd);

        GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                "Load", "Start_" +
                        source+"_"+position+"_"+ adType, 0L);
    }

    /**
     * rewardType is taken only when the response has content, so a reply without content keeps the
     * default and leads to the thank-you page.
     */
    public final void handleResponse(New3CommonRewardResponse response) {
        TZLog.i("New3NativeInterstitialDialog", "handleResponse response = " + response);
        if (response.content != null) {
            rewardType = response.content.type;
        }
        responseReceived = true;
        // Elapsed seconds truncated to one decimal: 2345 ms gives 2345/100 = 23 by long division,
        // then 2.3.
        responseTime = (System.currentTimeMillis() - startTime) / 100 / 10.0 ;
        // Error code 0 is reported as success together with the reward type; any other code is
        // reported as a failure.
        if (response.getErrCode() == 0) {
            GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                    "Load", "Success_"+rewardType+"_"+
                            source+"_"+position+"_"+ adType, 0L);
        } else {
            GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                    "Load", "Failed_"+
                            source+"_"+position+"_"+ adType, 0L);
        }
    }

    private void showLoadingAnimation() {
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_new3_loading, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingView.setLayoutParams(layoutParams);
        RelativeLayout content = (RelativeLayout) findViewById(R.id.rl_loading_content);
        content.addView(loadingView);

        final ColorProgressbar progressBar = (ColorProgressbar) loadingView.findViewById(R.id.pb_loading);
        progressBar.setMax(progressMax);

        final ImageView giftAnim = (ImageView) (findViewById(R.id.iv_gift));

        // Set before the thread starts and before requestReward runs, so all later timing shares
        // this origin.
        startTime = System.currentTimeMillis();

        new Thread() {
            @Override
            public void run() {
                super.run();
                long currentTime = System.currentTimeMillis();
                int pbValue = 0;
                // Phase one: fill the bar linearly over defaultTime until a reply arrives, the
                // dialog is dismissed or the time runs out.
                while (currentTime < New3NativeLoadingDialog.getDefaultTime2()+ startTime
                        && !responseReceived && !dismissed) {
                    long elapseTime = currentTime - startTime;
                    // With defaultTime 15000 ms and 7500 ms elapsed: 1000*7500/15000 = 500. The
                    // product is a long, so multiplying first keeps precision.
                    pbValue = (int)(progressMax * elapseTime / New3NativeLoadingDialog.getDefaultTime2());
                    if (pbValue == progressMax) break;
                    TZLog.i("New3NativeInterstitialDialog", "pbValue = " + pbValue);
                    final int progress = pbValue;
                    // View updates are posted to the handler because this loop runs off the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            if (TestAdFlags.getInstance().isMopubNativeTestActive()){
                                // Test-only tip showing the elapsed seconds to one decimal.
                                setTipText("总计耗时:"+ elapseTime/100/10.0);
                            }

                        }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                // Phase two runs only if a reply has been received when phase one ends; after a
                // timeout the bar stays where it stopped and the thread goes on to the waiting
                // phase.
                if (responseReceived && !dismissed) {
                    // Finish the remaining progress over at least the minimum display time
                    long minDuration = New3NativeLoadingDialog.getMinTime2() - (currentTime - startTime);
                    // A floor of 400 ms keeps a short fill for late replies: minTime 3000 with a
                    // reply at 1200 ms gives 1800 ms, while a reply at 2900 ms gives 100 ms,
                    // raised to 400.
                    if (minDuration < 400) minDuration = 400;
                    long countDowncurrent = System.currentTimeMillis();
                    int pbValueRemain = progressMax - pbValue;
                    while (currentTime < minDuration + countDowncurrent && !dismissed) {
                        long elapseTime = currentTime - startTime;
                        // Linear fill from pbValue up to progressMax: with pbValue 80, a remainder
                        // of 920 and minDuration 1800, 900 ms in gives 80 + 920*900/1800 = 540.
                        final int progress = (int)(pbValueRemain *
                                (currentTime - countDowncurrent) / minDuration) + pbValue;
                        TZLog.i("New3NativeInterstitialDialog", "pbValue = " + progress);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                if (TestAdFlags.getInstance().isMopubNativeTestActive()){
                                    setTipText("总计耗时:"+ elapseTime/100/10.0+
                                            " 响应时间:"+ responseTime+" 类型："+rewardType);
                                }

                            }
                        });
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currentTime = System.currentTimeMillis();
                    }
                }
                // progressDone is set and the close button is posted only while the dialog is
                // still open.
                if (dismissed) return;
                progressDone = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCloseButton();
                    }
                });

                // Phase three: with no reply yet, poll every 100 ms until one arrives, the dialog
                // is dismissed or maxWaitTime from startTime has passed.
                while(!dismissed && (!responseReceived) && (System.currentTimeMillis() <
                        maxWaitTime+ startTime)) {
                    if (TestAdFlags.getInstance().isMopubNativeTestActive()){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setTipText("总计耗时:"+
                                        (System.currentTimeMillis() - startTime)/100/10.0);
                            }
                        });
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (dismissed) return;

                // A timeout is reported only when the wait ended without a reply; the result page
                // is shown either way, with rewardType still at its default.
                if (!responseReceived) {
                    GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                            "Load", "Failed_TimeOut_" + source + "_" + position + "_" + adType, 0L);
                }

                // Runs on the main thread; the result page replaces the loading content after
                // progressDone and the close button are set again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDone = true;
                        showCloseButton();
                        showResult();
                        if (TestAdFlags.getInstance().isMopubNativeTestActive()){
                            long countStop = System.currentTimeMillis();
                            setTipText("总计耗时:"+
                                    (countStop - startTime)/100/10.0+" 响应时间:"+
                                    + responseTime+" 类型："+rewardType);
                        }
                    }
                });
            }
        }.start();

        // The gift icon pulses, scaling from 0.83 to 1 and fading from 0.3 to 1, reversing every
        // 1000 ms without end.
        ValueAnimator animScaleX = ObjectAnimator.ofFloat(giftAnim, "scaleX", 0.83f, 1.0f);
        ValueAnimator animScaleY = ObjectAnimator.ofFloat(giftAnim, "scaleY", 0.83f, 1.0f);
        ValueAnimator animAlpha = ObjectAnimator.ofFloat(giftAnim, "alpha", 0.3f, 1.0f);
        animScaleX.setRepeatCount(ObjectAnimator.INFINITE);
        animScaleY.setRepeatCount(ObjectAnimator.INFINITE);
        animAlpha.setRepeatCount(ObjectAnimator.INFINITE);
        animScaleX.setRepeatMode(ObjectAnimator.REVERSE);
        animScaleY.setRepeatMode(ObjectAnimator.REVERSE);
        animAlpha.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animScaleX).with(animScaleY).with(animAlpha);
        animatorSet.setDuration(1000);
        animatorSet.start();

    }

    /**
     * Inflates the layout at full width, clears the loading container, passes the new view to
     * setLoadingView and returns it.
     */
    public final View showContentLayout(int layoutId) {
        View testView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        testView.setLayoutParams(layoutParams);
        RelativeLayout content = (RelativeLayout) findViewById(R.id.rl_loading_content);
        content.removeAllViews();
        setLoadingView(testView);
        return testView;
    }

    public final void showResult() {
        TZLog.i("New3NativeInterstitialDialog", "showResult mStatus = " + rewardType);
        // 1: credits, 2: coupon, 3: lottery, anything else: thank-you page
        switch (rewardType) {
            case 1:
                showCreditView();
                break;
            case 2:
                showCouponView();
                break;
            case 3:
                showLotteryView();
                break;
            // Case 4 and the default both show the thank-you page.
            case 4:
                showThankYouView();
                break;
            default:
                showThankYouView();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad is shown only if the holder had a view when the dialog was built.
        if (adView != null) {
            TZLog.i("New3NativeInterstitialDialog", "onCreate setAdView");
            super.showAdView(adView,adType);
        }

        // Order matters: the timing config is loaded before the thread reads it, and
        // showLoadingAnimation sets startTime before requestReward so the mock delay in
        // onRewardResponse counts from it.
        applyTimeConfig();
        showLoadingAnimation();
        requestReward();
        hideCloseButton();
        // Close is clickable only when the ratio control exists and reports this ad type on page
        // 33 as in ratio.
        NativeAdRatioControl mRatioComtrol = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();

        boolean mIsInRatio = false;
        if (mRatioComtrol != null){
            mIsInRatio = mRatioComtrol.isInRatio(adType,33);
        }

        TZLog.i("New3NativeInterstitialDialog", "onCreate mIsInRatio = " + mIsInRatio);
        if (mIsInRatio) {
            setCloseClickable(true);
        } else {
            setCloseClickable(false);
        }

        // Mock mode overrides the ratio result: force-show makes close not clickable, otherwise it
        // becomes clickable.
        if (MockAdTestConfig.getInstance().isMockActive()) {
            if (MockAdTestConfig.getInstance().isForceShow()) {
                setCloseClickable(false);
            } else {
                setCloseClickable(true);
            }
        }
    }

    /**
     * Config values are in seconds and are converted to milliseconds (4 becomes 4000), stored in
     * the shared statics.
     */
    public final void applyTimeConfig() {
        minTime = AdConfig.getInstance().getConfigData().getChatNewThreeAdConfig().getMinTime() * 1000;
        defaultTime = AdConfig.getInstance().getConfigData().getChatNewThreeAdConfig().getDefaultTime() * 1000;
    }

    public static int getDefaultTime2() {
        return defaultTime;
    }

    public static int getMaxWaitTime() {
        return maxWaitTime;
    }

    public static int getMinTime2() {
        return minTime;
    }

    public static int getProgressMax() {
        return progressMax;
    }

    @Override
    public void onRewardResponse(final New3CommonRewardResponse response) {
        rewardResponse = response;
        if (MockAdTestConfig.getInstance().isMockActive()) {
            long currentTime = System.currentTimeMillis();
            long endTime = startTime + MockAdTestConfig.getInstance().getCountLimit() * 1000;
            long leftTime = endTime - currentTime;
            if (leftTime < 0) {
                leftTime = 0;
            }
            DTTimer timer = new DTTimer(leftTime, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    handleResponse(response);
                }
            });
            timer.startTimer();
        } else {
            handleResponse(response);
        }

    }

    /**
     * The flag is set before the base dismiss so the loading thread stops at its next check
     * instead of posting further updates.
     */
    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    /**
     * When the bar is already full, the dialog closes itself 2 s later if still active; in every
     * case close becomes clickable and adLoaded is recorded.
     */
    @Override
    public void onAdIntercepted(int adType) {
        if (progressDone) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive())
                        New3NativeLoadingDialog.this.dismiss();
                }
            }, 2000);
        }
        adLoaded = true;
        setCloseClickable(true);
    }

    /**
     * The coupon text is built from the largest bonus: the product name, the credits word and the
     * amount fill the description resource. The button opens the purchase screen from the current
     * activity and closes the dialog. Without a response only the bare layout shows.
     */
    public void showCouponView() {
        showContentLayout(R.layout.dialog_new3_coupon);
        if (rewardResponse != null) {
            TextView couponView = (TextView) findViewById(R.id.tv_coupon);
            New3CommonRewardResponse.CreditsBonus maxBonus = rewardResponse.getMaxBonus();
            String product = getContext().getString(R.string.credits);
            String productNew = New3CommonRewardResponse.getProduct(maxBonus.productId);
            String number = "" + maxBonus.bonus;
            String totalStr = getContext().getString(R.string.new_chatad3_get_coupon_reward_des,productNew,product,number,product);
            couponView.setText(StrUtils.getCouponString(DTApplication.getInstance().getCurrentActivity(),
                    totalStr,productNew,number));

            findViewById(R.id.btn_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DTApplication.getInstance().getCurrentActivity(), PurchaseActivity.class);
                    DTApplication.getInstance().getCurrentActivity().startActivity(intent);
                    New3NativeLoadingDialog.this.dismiss();
                    GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                            "Click", "PurchaseCredit_"+
                                    source+"_"+position+"_"+adType, 0L);
                }
            });
        }
    }

    /**
     * Shows "+ amount credits" formatted by StrUtils with the amount passed separately; the text
     * is set only when the response has content.
     */
    public void showCreditView() {
        showContentLayout(R.layout.dialog_new3_credit);
        if (rewardResponse != null) {
            TextView creditView = (TextView) findViewById(R.id.tv_credit);
            if (rewardResponse.content != null && getContext() != null) {
                String creditString = "+ " + rewardResponse.content.amount + " " + getContext().getString(R.string.credits) ;
                creditView.setText(StrUtils.getNew3CreditString(creditString, "" + rewardResponse.content.amount));
            }
        }
    }

    /**
     * The check-result button is wired whether or not a response exists; it opens the lottery
     * screen from the current activity, closes the dialog and reports the click.
     */
    public void showLotteryView() {
        showContentLayout(R.layout.dialog_new3_lottery);
        findViewById(R.id.btn_check_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryActivity.startLotteryActivity(DTApplication.getInstance().getCurrentActivity(), true);
                New3NativeLoadingDialog.this.dismiss();
                GaTracker.getInstance().sendWatchVideo("NewChatAdLoadSurpriseCategory",
                        "Click", "Lottery_"+
                                source+"_"+position+"_"+adType, 0L);

            }
        });
    }

    public void showThankYouView() {
       showContentLayout(R.layout.dialog_new3_thankyou);
    }

}
