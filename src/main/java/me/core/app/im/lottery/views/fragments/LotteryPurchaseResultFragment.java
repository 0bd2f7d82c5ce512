/*
 * Sets up the purchase-result screen whenever the ticket count is refreshed. After the base class
 * writes the count, it hides the check-result block and shows or hides the app wall and task entry
 * based on the ad config. It shows the ad banner on larger screens, highlights the hours left
 * until the draw, and attaches the click handlers. The ticket area, boost-luck area and task
 * button each navigate through the inherited callback and log an event. Because all of this lives
 * in refreshTicketCount, every refresh reattaches the listeners and sends the events again.
 */
package me.core.app.im.lottery.views.fragments;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.manager.LotteryManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

import app.lottery.ad.LotteryAdStrategyManager;

public class LotteryPurchaseResultFragment extends LotteryPurchaseResultBaseFragment implements View.OnClickListener {
    /**
     * Colors and resizes only the last match of subText; if there is no match, it returns the text
     * unstyled. For "Draws in 5 hours" with "5", the spans cover indexes 9 to 10. textSize is a
     * multiplier, not a pixel size.
     */
    private SpannableString highlightSubstring(String fullText, String subText, float textSize, int color) {
        SpannableString spanString = new SpannableString(fullText);

        if (fullText.contains(subText)) {
            int i = fullText.lastIndexOf(subText);
            // EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at either edge.
            spanString.setSpan(new ForegroundColorSpan(color), i, i + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new RelativeSizeSpan(textSize), i, i + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    @Override
    public void refreshTicketCount() {
        // The base class writes the count first; the null check below skips all other setup when
        // there is no lottery.
        super.refreshTicketCount();
        if(null == lottery) {
            return;
        }

        checkResultLayout.setVisibility(View.GONE);

        // This one flag controls both the app wall and the good-luck and task block below.
        boolean showAppWall = AdConfig.getInstance().isAdConfigEnabled();
        if(showAppWall) {
            TZLog.i("LotteryPurchaseResultFragment", "appWallBtn show");
            GaTracker.getInstance().sendRoutedEvent("lottery", "show_app_wall", "", 0L);
            appWallLayout.setVisibility(View.VISIBLE);
        } else {
            TZLog.i("LotteryPurchaseResultFragment", "appWallBtn hide");
            GaTracker.getInstance().sendRoutedEvent("lottery", "hide_app_wall", "", 0L);
            appWallLayout.setVisibility(View.GONE);
        }

        if(null != goodLuckLayout && null != taskButton) {
            // Both are reset to GONE on every refresh. Good-luck reappears only with the app wall,
            // and the task button only if LotteryManager also reports that it is needed.
            goodLuckLayout.setVisibility(View.GONE);
            taskButton.setVisibility(View.GONE);
            if(showAppWall) {
                goodLuckLayout.setVisibility(View.VISIBLE);
                boolean needShow = LotteryManager.isLotteryTaskShowNeeded();
                if(needShow) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.taskEntranceShowed);
                    taskButton.setVisibility(View.VISIBLE);
                }
            }
        }



        // setFlags replaces every paint flag with the underline alone, so anti-aliasing has to be
        // turned back on afterwards.
        purchaseMoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        purchaseMoreText.getPaint().setAntiAlias(true);
        ticketRightLayout.setOnClickListener(this);

        // Screens at or below 320x480 dp get no banner.
        if (!isSmallScreen()) {
            showAdBanner();
            TZLog.i("LotteryPurchaseResultFragment", "isNotSmallScreen");
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_bottom_show_ad_banner", null, 0L);
        } else {
            adBanner.setVisibility(View.GONE);
            TZLog.i("LotteryPurchaseResultFragment", "isSmallScreen");
        }
        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_bottom_show_ad_banner", null, 0L);




        // With no helper, the hours default to 0 and 0 is highlighted.
        int hours = 0;
        if (null != lotteryHelper) {
            hours = lotteryHelper.getRemainingHours(lotteryListResponse.getCorrectingTimeGMT());
        }
        // Hours of 5 make "5" 1.2 times larger and theme blue. Only its last match in the
        // formatted text is styled.
        SpannableString spanString = highlightSubstring(getString(R.string.lottery_guide_draws_time, "" + hours), "" + hours,
                1.2f,
                getResources().getColor(R.color.app_theme_base_blue));
        closeTimeText.setText(spanString);

        // Preloads interstitial slot 26 using the hosting activity.
        LotteryAdStrategyManager.getInstance().preloadInterstitial(getActivity(), 26);
        // The boost-luck area opens the app wall with a null flag, and only when a callback is
        // set.
        boostLuckLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(callback != null){
                    GaTracker.getInstance().sendRoutedEvent("lottery", "click_app_wall", "1", 0L);
                    callback.gotoAppWallWithFlag(null);
                }
            }
        });
        // Tracks the click and opens the task screen through the callback.
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    TZLog.d("LotteryPurchaseResultFragment", "LotteryOpt, gotoLotteryTask");
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.taskEntranceClicked);
                    callback.gotoLotteryTask();
                }
            }
        });
        bottomTipText.setText(R.string.lottery_buy_more_win_increase);
    }

    /**
     * Only the ticket area's id is handled here; it opens the purchase screen and logs an event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_ticket_right) {
            if (null != callback) {
                callback.gotoLotteryPurchase();

                String label = "purchase_result_enter_purchase";
                GaTracker.getInstance().sendRoutedEvent("lottery", label, "", 0L);
            }
        }
    }

}
