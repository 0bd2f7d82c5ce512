/*
 * Shows the screen after a won prize has been claimed. It reuses the not-win layout but swaps in
 * the win icon, a message with the claimed credits and a new-round title, and it hides the ratio
 * tip. Today's purchase statistics are then fetched in the background into the scrolling text
 * switcher. The button saves the current lottery id as the last shown result and opens the
 * purchase screen through the inherited callback. The inflated view is kept in rootView and
 * detached from any old parent before it is returned again.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class LotteryPrizeClaimedFragment extends LotteryFragment implements View.OnClickListener{

    /**
     * Inflated once and reused across onCreateView calls.
     */
    public View rootView;
    public Button testLuckButton;
    public ImageView prizeIconView;
    public TextView notWinText;
    public TextView winnerTitleText;
    public VertScrollTextSwitcher purchaseInfoSwitcher;
    public TextView tipRatioText;

    /**
     * Same flow as the not-win screen: the reply arrives later through the listener and may find
     * the fragment already detached.
     */
    private void loadPurchaseInfo() {
        purchaseInfoSwitcher.setTextSize(R.dimen.Text_TextView_S);
        LotteryManager.getInstance().queryLotteryCurrentStatistic2(new LotteryManager.CurrentStatisticListener() {
            @Override
            public void onCurrentStatisticResult(DTLotteryQueryCurrentStatisticResponse response) {
                // getString throws on a detached fragment, so a late reply is ignored.
                if(!isAdded()) {
                    return;
                }
                if(null == response) {
                    return;
                }
                // Result code 1 means success; any other code leaves the switcher as the layout
                // set it.
                if(response.getResult() == 1) {
                    // Two summary lines come first, then one line per ranked buyer.
                    ArrayList<String> infoList = new ArrayList<>();
                    infoList.add(getString(R.string.lottery_all_purchase_info_today1, response.getTotalUser()));
                    infoList.add(getString(R.string.lottery_all_purchase_info_today2, response.getTotalCredits()));

                    List<LotteryRankEntry> resultList = response.getTopUsers();
                    // Keeps at most nine entries. Twelve entries give nine lines, so the list
                    // holds 11 strings.
                    resultList = resultList.subList(0, Math.min(9, resultList.size()));
                    for(LotteryRankEntry entry : resultList) {
                        infoList.add(getString(R.string.lottery_people_bought_tickets_count, entry.getUserId(), entry.getTicketsCount()));
                    }

                    TextView tv = new TextView(getContext());
                    purchaseInfoSwitcher.setTextList(infoList, R.dimen.Text_TextView_S, 0);
                    purchaseInfoSwitcher.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    /**
     * With no lottery, no widget is looked up or filled.
     */
    private void bindViews(View rootView) {
        if(lottery == null) {
            return;
        }
        tipRatioText = (TextView) rootView.findViewById(R.id.tv_tip_lottery_ratio);
        // The layout is shared with the not-win screen, so its ratio tip is hidden here.
        tipRatioText.setVisibility(View.GONE);

        prizeIconView = rootView.findViewById(R.id.iv_sorry_icon);
        prizeIconView.setImageResource(R.drawable.icon_win);

        notWinText = (TextView)rootView.findViewById(R.id.tv_you_did_not_win);
        // The credit count is turned into text by concatenating it with an empty string. A prize
        // of 500 gives "500", which is followed by the localized credits word as the second format
        // argument.
        notWinText.setText(getString(R.string.lottery_your_prize_claimed_successfully, "" + lottery.getPrizeCredits(), getString(R.string.credits)));

        winnerTitleText = (TextView)rootView.findViewById(R.id.tv_winner_title);
        winnerTitleText.setText(R.string.lottery_new_round_has_started);
        purchaseInfoSwitcher = (VertScrollTextSwitcher)rootView.findViewById(R.id.tv_people_purchase_info);

        testLuckButton = (Button)rootView.findViewById(R.id.btn_lottery_test_luck);
        testLuckButton.setOnClickListener(this);
        testLuckButton.setText(R.string.lottery_i_want_to_win_again);

        // The listener is attached first; a disabled lottery setting only hides the button.
        if(!AppConfig.getInstance().isLotterySettingEnabled()) {
            testLuckButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_lottery_test_luck) {
            // Saves this lottery id as the last shown result and persists it before navigating;
            // with no lottery, only navigation runs.
            if(null != lottery) {
                LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                LotteryConfig2.getInstance().saveToPreferences();
            }
            // The analytics event uses its own label, which marks the click as coming from the
            // claimed screen.
            if(null != callback) {
                callback.gotoLotteryPurchase();
                String label = "claimed_enter_purchase";
                GaTracker.getInstance().sendRoutedEvent("lottery", label, "", 0L);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            // This screen inflates the not-win layout; bindViews changes its icon and texts.
            rootView = inflater.inflate(R.layout.fragment_lottery_not_win, container, false);
        }

        // Removing the view from an earlier container stops addView from throwing when the view is
        // returned again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        // Binding must come before loadPurchaseInfo, which uses purchaseInfoSwitcher.
        bindViews(rootView);
        loadPurchaseInfo();
        return rootView;
    }
}
