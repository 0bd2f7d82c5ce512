/*
 * Shows the end screen of an expired lottery, with text that depends on whether the bound lottery
 * had won. onCreateView reuses one inflated root view and calls bindViews each time. bindViews
 * records state 6 or 7 on the lottery through LotterySupport, then fills the title and tip. The
 * one button records the lottery id as the last shown result before sending the user to the
 * purchase screen.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.stats.GaTracker;
import app.lottery2.LotteryConfig2;
import me.core.app.im.support.LotterySupport;
import me.elrania.app.im.core.R;

public class LotteryExpiredFragment extends LotteryFragment implements View.OnClickListener{

    public View rootView;
    public Button testLuckButton;
    public TextView tipText;
    public TextView titleText;

    public LotteryExpiredFragment() {
    }


    private void refreshHeader(){
    }

    private void bindViews(View rootView) {
        // Without a bound lottery nothing is wired: the button gets no listener and both texts
        // keep their layout defaults.
        if (lottery == null) return;


        testLuckButton = (Button) rootView.findViewById(R.id.btn_lottery_test_luck);
        testLuckButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.tv_expired_title);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip_explaination);

        if (lottery.isWinPrize()) {
            // The winning branch records state 6 and the other branch state 7, each time the view
            // is created.
            LotterySupport.setLotteryState(lottery, 6);

            tipText.setText(getString(R.string.lottery_winner_but_not_claim, "" + lottery.getLotteryId(), "" + lotteryHelper.lotteryLifeDays));
            titleText.setText(R.string.lottery_the_prize_expired);
        } else {
            LotterySupport.setLotteryState(lottery, 7);

            tipText.setText(getString(R.string.lottery_you_did_not_check_in_7_days, "" + lotteryHelper.lotteryLifeDays));
            titleText.setText(R.string.lottery_the_lottery_expired);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_lottery_test_luck) {
            if (lottery != null) {
                // The id is stored and written out before the purchase screen opens, so it is
                // recorded even when callback is null.
                LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                LotteryConfig2.getInstance().saveToPreferences();
            }
            if (callback != null) {
                callback.gotoLotteryPurchase();
                GaTracker.getInstance().sendRoutedEvent("lottery", "expired_enter_purchase", "", 0L);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery_expired, container, false);
        }
        // rootView outlives each view creation, and a View can have only one parent, so it is
        // detached from its old container before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        refreshHeader();
        bindViews(rootView);
        return rootView;
    }
}
