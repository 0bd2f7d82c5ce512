/*
 * Shows the screen for a lottery the user did not win: it sets fixed texts, then fetches today's
 * purchase statistics in the background and feeds them to a scrolling text switcher. The inflated
 * view is kept in rootView and reused when the view is created again. Pressing the button saves
 * the current lottery id as the last shown result and then opens the purchase screen through the
 * inherited callback. showNotWinTexts hides the switcher, and only a successful statistics reply
 * makes it visible.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticResponse;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.view.VertScrollTextSwitcher;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

import app.lottery2.LotteryConfig2;
import app.lottery2.LotteryRankEntry;

public class LotteryNotWinFragment extends LotteryFragment implements View.OnClickListener {
    /**
     * Inflated once and kept, so later onCreateView calls reuse this view instead of inflating a
     * new one.
     */
    public View rootView;
    public TextView testLuckButton;
    public TextView notWinText;
    public TextView winnerTitleText;
    public TextView tipRatioText;
    /**
     * Made INVISIBLE by showNotWinTexts and made VISIBLE only by a successful statistics callback.
     */
    public VertScrollTextSwitcher purchaseInfoSwitcher;

    /**
     * Must run before showNotWinTexts and loadPurchaseInfo, because both use these fields without
     * a null check.
     */
    private void bindViews(View rootView) {
        testLuckButton = (TextView)rootView.findViewById(R.id.btn_lottery_test_luck);

        notWinText = (TextView)rootView.findViewById(R.id.tv_you_did_not_win);
        winnerTitleText = (TextView)rootView.findViewById(R.id.tv_winner_title);
        tipRatioText = (TextView)rootView.findViewById(R.id.tv_tip_lottery_ratio);
        purchaseInfoSwitcher = (VertScrollTextSwitcher)rootView.findViewById(R.id.tv_people_purchase_info);
    }

    private void loadPurchaseInfo() {
        purchaseInfoSwitcher.setTextSize(R.dimen.Text_TextView_S);
        // The reply comes through the listener, possibly after the fragment has left its activity.
        LotteryManager.getInstance().queryLotteryCurrentStatistic2(new LotteryManager.CurrentStatisticListener() {
            @Override
            public void onCurrentStatisticResult(DTLotteryQueryCurrentStatisticResponse response) {
                // getString needs an attached fragment, so a late reply is dropped.
                if(!isAdded()) {
                    return;
                }
                if(null == response) {
                    return;
                }
                // Only result code 1 fills the switcher; any other code leaves it hidden.
                if(response.getResult() == 1) {
                    if(response.getResult() == 1) {
                        // The list starts with two summary lines (total users, total credits),
                        // followed by one line per top user.
                        ArrayList<String> infoList = new ArrayList<>();
                        infoList.add(getString(R.string.lottery_all_purchase_info_today1, response.getTotalUser()));
                        infoList.add(getString(R.string.lottery_all_purchase_info_today2, response.getTotalCredits()));

                        List<LotteryRankEntry> resultList = response.getTopUsers();
                        // Keeps at most nine ranked entries. With 14 entries, min(9, 14) = 9,
                        // giving 11 lines in all. With 3 entries, all 3 are kept.
                        resultList = resultList.subList(0, Math.min(9, resultList.size()));
                        for(LotteryRankEntry entry : resultList) {
                            infoList.add(getString(R.string.lottery_people_bought_tickets_count, entry.getUserId(), entry.getTicketsCount()));
                        }

                        purchaseInfoSwitcher.setTextList(infoList, R.dimen.Text_TextView_S, 0);
                        purchaseInfoSwitcher.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * With no lottery it returns early, leaving the layout's own texts and no click listener on
     * the button.
     */
    private void showNotWinTexts() {
        if(lottery == null) {
            return;
        }
        purchaseInfoSwitcher.setVisibility(View.INVISIBLE);
        testLuckButton.setText(R.string.lottery_test_luck_again);
        testLuckButton.setOnClickListener(this);

        notWinText.setText(R.string.lottery_sorry_not_win);
        winnerTitleText.setText(R.string.lottery_you_could_be_the_next_winner);
        tipRatioText.setText(R.string.lottery_buy_more_win_increase);

        // Runs after the listener is attached, so turning the setting off hides the button but
        // keeps its handler.
        if(!AppConfig.getInstance().isLotterySettingEnabled()) {
            testLuckButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_lottery_test_luck) {
            // Saves and persists this lottery as its already-shown result before leaving. With no
            // lottery, nothing is saved but navigation still runs.
            if(null != lottery) {
                LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                LotteryConfig2.getInstance().saveToPreferences();
            }
            // The analytics event is sent only when navigation actually happens.
            if(null != callback) {
                callback.gotoLotteryPurchase();
                String label = "not_win_enter_purchase";
                GaTracker.getInstance().sendRoutedEvent("lottery", label, "", 0L);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_lottery_not_win, container, false);
        }

        // A reused view may still be attached to its earlier container, and returning an attached
        // view makes the framework's addView throw.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        // The order matters: widgets are bound, then the static texts are set, then the
        // asynchronous statistics request starts.
        bindViews(rootView);
        showNotWinTexts();
        loadPurchaseInfo();
        return rootView;
    }
}
