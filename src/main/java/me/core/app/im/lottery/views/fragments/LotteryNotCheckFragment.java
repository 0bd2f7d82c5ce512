/*
 * Shows the purchase-result screen for a lottery whose result is open but not yet checked. The
 * layout and most views come from LotteryPurchaseResultBaseFragment. refreshTicketCount adjusts
 * them for this state. Besides reusing the root view, onCreateView requests prize statistics for
 * the bound lottery to fill a vertical text ticker. The check button hands the user to the host's
 * doCheckResult.
 */
package me.core.app.im.lottery.views.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import app.lottery2.LotteryRankEntry;
import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticResponse;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.view.VertScrollTextSwitcher;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class LotteryNotCheckFragment extends LotteryPurchaseResultBaseFragment implements View.OnClickListener {
    public VertScrollTextSwitcher resultTicker;

    public LotteryNotCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public void refreshTicketCount() {
        // The base class update runs first, so the texts and visibility set below win over
        // anything it set on the same views.
        super.refreshTicketCount();
        TZLog.i("LotteryNotCheckFragment", "initUI");
        // Returns before any change when no lottery is bound, leaving the views as the base class
        // left them.
        if (lottery == null) return;
        if (closeTimeText != null) {
            closeTimeText.setVisibility(View.GONE);
        }
        if (tipInfoText != null) {
            tipInfoText.setText(getString(R.string.lottery_result_is_open, "" + lottery.getLotteryId()));
        }
        if (checkResultButton != null) {
            checkResultButton.setText(R.string.lottery_check_result_now);
            checkResultButton.setOnClickListener(this);
        }
        if (bottomTipText != null) {
            bottomTipText.setVisibility(View.GONE);
        }

        // These views, along with ticketCountText and purchaseMoreText, are used without a null
        // check, so the base class must have bound them before this runs.
        checkResultLayout.setVisibility(View.VISIBLE);
        appWallLayout.setVisibility(View.GONE);
        if (goodLuckLayout != null) {
            goodLuckLayout.setVisibility(View.GONE);
        }

        if (lottery != null) {
            final int totalTickets = lottery.getTotalCount();
            ticketCountText.setText("" + totalTickets);
        }

        purchaseMoreText.setText(R.string.lottery_maybe_a_winner);
        purchaseMoreText.setTextColor(Color.WHITE);
        showAdBanner();
        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_bottom_show_ad_banner", null, 0L);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_check_result) {
            if (callback != null) {
                GaTracker.getInstance().sendRoutedEvent("lottery", "not_check_click_check_result", "", 0L);
                callback.doCheckResult();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Only the first creation inflates through the base class and looks up the ticker.
            // Later creations reuse both.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            resultTicker = (VertScrollTextSwitcher) rootView.findViewById(R.id.tv_people_purchase_info);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so each return to this screen sends a new statistics
        // request.
        loadPrizeStatistics();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadPrizeStatistics() {
        if (lottery != null) {
            resultTicker.setTextSize(R.dimen.Text_TextView_M);
            LotteryManager.getInstance().queryLotteryPrizeStatistic2(lottery.getLotteryId(), new LotteryManager.PrizeStatisticListener() {
                @Override
                public void onPrizeStatisticResult(DTLotteryQueryPrizeStatisticResponse response) {
                    // Replies that arrive after the fragment is detached are ignored, since
                    // getString needs an attached fragment.
                    if (isAdded()) {
                        if (response != null && response.getResult() == 1) {
                            // Only a successful reply with at least one winner fills the ticker.
                            // Otherwise the ticker keeps its current text and visibility.
                            if (response != null && response.getResult() == 1 && response.getTotalUser() > 0) {
                                ArrayList<String> showList = new ArrayList<String>();
                                // The first line sums up the total winners and credits, and one
                                // line per top user follows.
                                showList.add(getString(R.string.lottery_total_won_yesterday, "" + response.getTotalUser(), "" + response.getTotalCredits()));

                                List<LotteryRankEntry> topUsers = response.getTopUsers();
                                if (topUsers != null) {
                                    // Caps the ticker at ten users. For example, a reply with 15
                                    // top users gives 11 lines: the summary plus the first 10.
                                    if (topUsers.size() > 10) {
                                        topUsers = topUsers.subList(0, 10);
                                    }

                                    for (LotteryRankEntry entry : topUsers) {
                                        // Each line is built from the entry's user id and its
                                        // ticket count.
                                        showList.add(getString(R.string.lottery_people_won_credits, entry.getUserId(), "" + entry.getTicketsCount()));
                                    }
                                }

                                resultTicker.setTextList(showList,  R.dimen.Text_TextView_M, R.color.gray);
                                resultTicker.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }


}
