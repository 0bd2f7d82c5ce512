/*
 * Shows a lucky box screen with an optional countdown; once it ends, tapping the box sends a
 * reward command and plays an interstitial ad at the same time. The caller passes the countdown
 * length in seconds to startActivity, which launches the screen for a result. A repeating
 * one-second DTTimer updates the remaining-seconds label until it switches to the get_tip string,
 * and the click handler checks for that exact text before acting. The reward outcome arrives on
 * the main thread as a LuckyBoxRewardEvent through EventBus; success opens the box, records the
 * tap count and time, and preloads another interstitial. On back, the result code is -100 after a
 * granted reward, otherwise the seconds still left.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ad.util.AdUtils;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.UUID;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.event.LuckyBoxRewardEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.LuckyBoxManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.ThreadMode;

public class LuckyBoxActivity extends DTActivity {
    private static final String TAG = "LuckyBoxActivity";
    private TextView mTvReward;
    private TextView mTvLuckyBoxTime;
    private NativeAdBannerView mAdBannerView1;
    /**
     * Seconds elapsed since the countdown started; each timer tick adds one, and it is compared
     * against showTime.
     */
    private int mLuckyBoxTime = 0;
    private DTTimer mLuckyBoxTimer;
    /**
     * Countdown length in seconds, read from the launch intent; zero or less means the box can be
     * claimed at once.
     */
    private int showTime = 0;
    private RelativeLayout mRlLuckyBox;
    private ImageView mIvLuckyBoxOpen;
    /**
     * Intent extra key carrying the countdown length; startActivity writes it and showTimeView
     * reads it.
     */
    private static final String NEED_SHOW_TIME = "need_show_time";
    /**
     * 奖励是否成功
     */
    private boolean isRewardSuccess = false;
    /**
     * 是否正在奖励interstitial
     */
    private boolean isRewardADNow = false;

    /**
     * Any running timer is stopped first, so only one timer updates the label. With showTime 15,
     * after 6 ticks diff is 9 and the label reads "00:09"; at tick 15 it shows get_tip and the
     * timer stops itself.
     */
    private void createLuckyBoxTimer() {
        GaTracker.getInstance().sendWatchVideo("lucky_box", "show_lucky_box2", null, 0);
        stopLuckyBoxTimer();
        mLuckyBoxTimer = new DTTimer(1000, true, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                mLuckyBoxTime++;
                // Once elapsed seconds reach the target, the label becomes get_tip, which is what
                // makes the box respond to taps.
                if (showTime <= mLuckyBoxTime) {
                    GaTracker.getInstance().sendWatchVideo("lucky_box", "show_lucky_box_long_time2",
                            "" + mLuckyBoxTime, 0);
                    mTvLuckyBoxTime.setText(R.string.get_tip);
                    stopLuckyBoxTimer();
                } else {
                    int diff = showTime - mLuckyBoxTime;
                    // Single-digit values get a leading zero, so 9 prints as "00:09" and 12 as
                    // "00:12".
                    if (diff >= 10) {
                        mTvLuckyBoxTime.setText("00:" + diff);
                    } else {
                        mTvLuckyBoxTime.setText("00:0" + diff);
                    }
                }
            }
        });
        mLuckyBoxTimer.startTimer();
    }

    /**
     * Called only after a successful reward. It swaps the closed box for the open image, shows the
     * credit amount from AdConfig and hides the countdown label. It then adds one to the stored
     * tap count and stores the current time.
     */
    private void refreshUI() {
        mRlLuckyBox.setVisibility(View.GONE);
        mIvLuckyBoxOpen.setVisibility(View.VISIBLE);
        // 1.奖励UI变化
        mTvReward.setText("+" + AdConfig.getInstance().getConfigData().getAwardItem().getCredit() + " " + getResources()
                .getString(R.string.credits));
        mTvLuckyBoxTime.setVisibility(View.GONE);

        // 3.修改点击次数
        SharedPreferencesUtilForAd.setShowLuckyBoxTimes(SharedPreferencesUtilForAd.getShowLuckyBoxTimes() + 1);

        // 4.点击幸运宝箱 记录当前的时间
        SharedPreferencesUtilForAd.setShowLuckyBoxLastTime(System.currentTimeMillis());

    }

    /**
     * 设置返回值
     */
    private void setResult() {
        // -100 marks a granted reward. Otherwise the code is the seconds still left: showTime 30
        // after 12 ticks gives 18, and a finished countdown gives 0.
        if (this.isRewardSuccess) {
            this.setResult(-100);
        } else {
            this.setResult(showTime - mLuckyBoxTime);
        }
    }

    /**
     * 显示插屏
     */
    private void showInterstitial(Activity activity, int adPlacement) {
        TZLog.i(TAG, "showInterstitial");
        // Provider types blacklisted in AdConfig are set as a filter before init, so the strategy
        // manager skips them for this placement.
        int[] blackAdTypes = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(blackAdTypes));
        InterstitialStrategyManager.getInstance().init(activity, adPlacement);
        // Failure of all providers, the ad showing and the ad closing each dismiss the waiting
        // dialog that the click handler opened.
        InterstitialStrategyManager.getInstance()
                .setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
                    @Override
                    public void onAdAllFailed() {
                        TZLog.i(TAG, "onAdAllFailed interstitial is not shown, showing next end ad");
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                        TZLog.i(TAG, "showInterstitial onAdCached adProviderType = "
                                + adInstanceConfiguration.adProviderType);
                    }

                    @Override
                    public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                        TZLog.i(TAG, "showInterstitial onAdClosed adProviderType = "
                                + adInstanceConfiguration.adProviderType);
                        GaTracker.getInstance().sendWatchVideo("lucky_box", "ad_close",
                                "adProviderType = " + adInstanceConfiguration.adProviderType, 0);
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                        TZLog.i(TAG, "showInterstitial onAdComplete adProviderType = "
                                + adInstanceConfiguration.adProviderType);
                    }

                    @Override
                    public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                        TZLog.i(TAG,
                                "showInterstitial onAdShowing adProviderType = "
                                        + adInstanceConfiguration.adProviderType);
                        dismissWaitingDialog();
                        GaTracker.getInstance().sendWatchVideo("lucky_box", "ad_show_success",
                                "adProviderType = " + adInstanceConfiguration.adProviderType, 0);
                    }

                    @Override
                    public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {

                    }

                    @Override
                    public void onAdAllStartLoading() {

                    }
                });
        InterstitialStrategyManager.getInstance().loadAndPlay(adPlacement);
    }

    private void showTimeView() {
        // A missing extra reads as 0, which skips the timer and shows get_tip right away.
        showTime = this.getIntent().getIntExtra(NEED_SHOW_TIME, 0);
        if (showTime > 0) {
            // The first label uses the same zero-padded format as the timer ticks, so the display
            // stays the same when ticking starts.
            if (showTime >= 10) {
                mTvLuckyBoxTime.setText("00:" + showTime);
            } else {
                mTvLuckyBoxTime.setText("00:0" + showTime);
            }
            createLuckyBoxTimer();
        } else {
            mTvLuckyBoxTime.setText(R.string.get_tip);
        }
    }

    public static void startActivity(Activity activity, int time) {
        Intent intent = new Intent(activity, LuckyBoxActivity.class);
        intent.putExtra(NEED_SHOW_TIME, time);
        // Uses request code 3; the caller's onActivityResult receives the code set by setResult.
        activity.startActivityForResult(intent, 3);
    }

    private void stopLuckyBoxTimer() {
        // Setting the field to null makes later calls do nothing, including the call at the start
        // of createLuckyBoxTimer.
        if (mLuckyBoxTimer != null) {
            mLuckyBoxTimer.stopTimer();
            mLuckyBoxTimer = null;
        }
    }

    /**
     * Runs on the main thread, so refreshUI and the Toast touch views safely. isRewardADNow is
     * cleared on both outcomes, so the box can be tapped again after a failed reward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLuckyBoxRewardEvent(LuckyBoxRewardEvent event) {
        TZLog.i(TAG, "LuckyBox reward result = " + event.success);
        GaTracker.getInstance().sendWatchVideo("lucky_box", "lucky_box_reward_result", "result = " + event.success, 0);
        isRewardSuccess = event.success;
        isRewardADNow = false;
        if (event.success) {
            refreshUI();
            // After a granted reward, an interstitial for placement 37 is preloaded through
            // LuckyBoxManager; the cache callback does nothing.
            LuckyBoxManager.getInstance().loadInterstitial(LuckyBoxActivity.this, 37, new LuckyBoxManager.AdCacheCallback() {
                @Override
                public void onCached(int adProviderType) {

                }
            });
        } else {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_box);
        mAdBannerView1 = (NativeAdBannerView) findViewById(R.id.ad_banner_view1);
        mTvReward = (TextView) findViewById(R.id.tv_jiang_li);
        mTvLuckyBoxTime = (TextView) findViewById(R.id.tv_lucky_box_time);
        mRlLuckyBox = (RelativeLayout) findViewById(R.id.rl_lucky_box);
        mIvLuckyBoxOpen = (ImageView) findViewById(R.id.iv_lucky_box_open);

        findViewById(R.id.help_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        // The banner shows the lucky box native ad list with refreshing turned off and the lucky
        // box view enabled.
        mAdBannerView1.setCanRefreshAd(false);
        mAdBannerView1.setShowLuckyBoxView(true);
        mAdBannerView1.startShow(AdConfig.getInstance().getNonIncentiveAdList().getLuckyBoxOneNativeAdList2(),
                38, 5);
        // Paired with unregister in onDestroy; reward events reach handleLuckyBoxRewardEvent only
        // while the screen is registered.
        EventBus.getDefault().register(this);
        // Back handling sets the result code before finishing, so the caller learns whether a
        // reward was granted or how many seconds were left.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                setResult();
                finish();
            }
        });
        mRlLuckyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the label shows exactly the get_tip text, which happens after the
                // countdown ends or when none was requested; taps during the countdown are
                // ignored.
                if (getString(R.string.get_tip).equals(mTvLuckyBoxTime.getText().toString())) {
                    // 防止用户多次点击
                    if (isRewardADNow) {
                        return;
                    }
                    GaTracker.getInstance().sendWatchVideo("lucky_box", "lucky_box_click2",
                            "" + mLuckyBoxTime, 0);
                    // The flag is set before reward() and cleared only by the reward event, so
                    // repeat taps while waiting are dropped.
                    isRewardADNow = true;
                    showWaitingDialog(5000, R.string.wait, null);
                    reward();
                    // The interstitial starts right after the reward request is sent, without
                    // waiting for the reward result.
                    showInterstitial(LuckyBoxActivity.this, 37);
                }
            }
        });

        // Reads the countdown from the intent and either starts the timer or shows get_tip at
        // once.
        showTimeView();
        TZLog.i(TAG, "LuckyBox luckyBoxScrollEnable = " + AppConfig.getInstance().getAppCommonConfig().luckyBoxScrollEnable);
        TZLog.i(TAG, "LuckyBox luckyBoxScrollTime = " + AppConfig.getInstance().getAppCommonConfig().luckyBoxScrollTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its ticks from writing to the views of a destroyed screen.
        stopLuckyBoxTimer();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdBannerView1 != null) {
            mAdBannerView1.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner is torn down each time the screen stops; onResume forwards resume to it.
        if (mAdBannerView1 != null) {
            mAdBannerView1.onDestroy();
        }
    }

    /**
     * Builds a DTAdRewardCmd with ad type and command tag 5003 and sends it through TpClient.
     * Nothing is returned; the screen waits for a LuckyBoxRewardEvent.
     */
    public void reward() {
        TZLog.i(TAG, "LuckyBox reward");
        GaTracker.getInstance().sendWatchVideo("lucky_box", "lucky_box_click_get_reward", null, 0);
        DTAdRewardCmd rewardCmd = new DTAdRewardCmd();
        rewardCmd.adType = 5003;

        // If reading the credit amount throws, the stack trace is printed and amount keeps its
        // default value, but the command is still sent.
        try {
            rewardCmd.amount = (float) AdConfig.getInstance().getConfigData().getAwardItem().getCredit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rewardCmd.setCommandTag(5003);
        // The order id is a UUID whose high 64 bits come from the numeric user id and whose low 64
        // bits are the current time in milliseconds.
        rewardCmd.orderId = new UUID(Long.valueOf(AccountManager2.getInstance().getUserId()),
                System.currentTimeMillis()).toString();
        TpClient.getInstance().rewardAd(rewardCmd);
    }
}
