/*
 * Turns the purchase result screen into a waiting state for a lottery whose draw has closed. After
 * the base class refreshes, it hides the close time and bottom tip, puts the lottery id in the tip
 * and shows a waiting label. The app wall, good-luck and task button visibility follow the ad
 * config switch and the task-needed check. Each refresh also logs analytics events, shows the
 * banner and preloads an interstitial.
 */
package me.core.app.im.lottery.views.fragments;

import android.view.View;
import android.widget.TextView;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.lottery.ad.LotteryAdStrategyManager;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.manager.LotteryManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class LotteryWaitFragment extends LotteryPurchaseResultBaseFragment implements View.OnClickListener {

    private static final String tag = "LotteryWaitFragment";

    @Override
    public void refreshTicketCount() {
        // The base refresh runs first so these changes overwrite what it set; with no lottery,
        // nothing below is changed.
        super.refreshTicketCount();
        if (lottery == null) {
            return;
        }

        if (closeTimeText != null) {
            closeTimeText.setVisibility(View.GONE);
        }

        if (tipInfoText != null) {
            tipInfoText.setText(getString(R.string.lottery_time_is_close, "" + lottery.getLotteryId()));
        }

        if (bottomTipText != null) {
            bottomTipText.setVisibility(View.GONE);
        }

        if (purchaseMoreText != null) {
            purchaseMoreText.setText(R.string.lottery_waiting_for_lottery);
            purchaseMoreText.setTextColor(getResources().getColor(R.color.white));
        }

        checkResultLayout.setVisibility(View.GONE);

        boolean adConfigEnabled = AdConfig.getInstance().isAdConfigEnabled();
        if (adConfigEnabled) {
            TZLog.i(tag, "appWallBtn show");
            GaTracker.getInstance().sendRoutedEvent("lottery", "show_app_wall", "", 0);
            appWallLayout.setVisibility(View.VISIBLE);
        } else {
            TZLog.i(tag, "appWallBtn hide");
            GaTracker.getInstance().sendRoutedEvent("lottery", "hide_app_wall", "", 0);
            appWallLayout.setVisibility(View.GONE);
        }

        // Both views are hidden first so that a refresh with ads disabled clears an earlier
        // visible state; the task button needs both the ad switch and LotteryManager's check.
        if (goodLuckLayout != null && taskButton != null) {
            goodLuckLayout.setVisibility(View.GONE);
            taskButton.setVisibility(View.GONE);

            if (adConfigEnabled) {
                goodLuckLayout.setVisibility(View.VISIBLE);
                if (LotteryManager.isLotteryTaskShowNeeded()) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.lotteryTaskButtonShow);
                    taskButton.setVisibility(View.VISIBLE);
                }
            }
        }

        showAdBanner();

        LotteryAdStrategyManager.getInstance().preloadInterstitial(getActivity(), 26);
        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_bottom_show_ad_banner", null, 0);

        // Listeners are set again on each refresh, replacing the earlier ones, and a tap acts
        // through callback only when it is set.
        boostLuckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {

                    GaTracker.getInstance().sendRoutedEvent("lottery", "click_app_wall", "2", 0);
                    callback.gotoAppWallWithFlag(null);
                }
            }
        });
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    TZLog.d(tag, "LotteryOpt, gotoLotteryTask");
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.lotteryTaskButtonClick);
                    callback.gotoLotteryTask();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
