package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.lottery.ad.WatchVideoListener;
import app.lottery.ad.WatchVideoManager;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.event.GetMyBalanceEvent;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * The ways to get credits, with the balance: check-in, a video, offers, invites, the lottery and
 * buying. An "adType" extra, or a "secretary_watch" request, plays a video on open.
 */
public class GetCreditsActivity extends DTActivity implements View.OnClickListener {
    public static final String LAUNCH_FROM_MORE_TAB = "launch_from_more_tab";
    /** Set by the offer wall when it closes; onResume asks the balance on every return (offers and the lottery change it). */
    public static boolean isBackFromSuperOfferwall;
    private static final int VIDEO_AD_TYPE = 17;

    private TextView mBalance;

    public static List getFeelingLuckyLoadingAdList() {
        return AdListManager.getFeelingLuckyLoadingList();
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GetCreditsActivity.class));
    }

    public static void launchFromMoreTab(Activity activity) {
        activity.startActivity(new Intent(activity, GetCreditsActivity.class).putExtra(LAUNCH_FROM_MORE_TAB, true));
    }

    public static void showSpecifiedAd(Activity activity, int adType) {
        activity.startActivity(new Intent(activity, GetCreditsActivity.class).putExtra("adType", adType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_free_credits);
        mBalance = (TextView) findViewById(R.id.get_credits_balance);
        int[] rows = {R.id.get_credits_back, R.id.get_credits_checkin, R.id.get_credits_watch_video, R.id.activity_earn_free_credits_more_offers,
                R.id.activity_earn_free_credits_share, R.id.get_credits_lottery, R.id.get_credits_purchase};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        TpClient.getInstance().getMyBalance();
        int adType = getIntent().getIntExtra("adType", 0);
        if (adType > 0 || getIntent().getStringExtra("secretary_watch") != null) {
            playVideo(adType > 0 ? adType : VIDEO_AD_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showBalance();
        TpClient.getInstance().getMyBalance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetMyBalanceEvent event) {
        showBalance();
    }

    private void showBalance() {
        mBalance.setText(getString(R.string.more_get_credits_credits_up) + ": " + String.format("%.2f", DtAppInfo.getInstance().getBalance()));
    }

    private void playVideo(int adType) {
        WatchVideoManager.getInstance().init(this, adType);
        WatchVideoManager.getInstance().setListener(new WatchVideoListener() {
            @Override public void onAdAllStartLoading() { }
            @Override public void onAdStartLoading(AdInstanceConfiguration config) { }
            @Override public void onAdCached(AdInstanceConfiguration config) { }
            @Override public void onAdLoadError(AdInstanceConfiguration config) { }
            @Override public void onAdShowing(AdInstanceConfiguration config) { }
            @Override public void onAdPlayError(AdInstanceConfiguration config) { }
            @Override public void onAdComplete(AdInstanceConfiguration config) { }
            @Override public void onAdClosed(AdInstanceConfiguration config) { }

            @Override
            public void onAdAllFailed() {
                Toast.makeText(GetCreditsActivity.this, R.string.video_offer_no_video_ads, Toast.LENGTH_LONG).show();
            }
        });
        WatchVideoManager.getInstance().loadAndPlay(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_credits_checkin) {
            startActivity(new Intent(this, CheckinActivity.class));
        } else if (id == R.id.get_credits_watch_video) {
            playVideo(VIDEO_AD_TYPE);
        } else if (id == R.id.activity_earn_free_credits_more_offers) {
            SuperofferwallActivity.startSuperOfferwall(this);
        } else if (id == R.id.activity_earn_free_credits_share) {
            startActivity(new Intent(this, InviteCreidtActivity.class));
        } else if (id == R.id.get_credits_lottery) {
            LotteryActivity.startActivityFromOtherContext(this);
        } else if (id == R.id.get_credits_purchase) {
            startActivity(new Intent(this, PurchaseActivity.class));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
