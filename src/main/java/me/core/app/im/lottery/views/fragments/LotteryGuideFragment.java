/*
 * Builds the intro lottery screen: a purchase button and a line showing the hours value from the
 * lottery setting, with that number enlarged and coloured. In debug builds it also shows a grid of
 * buttons that open each lottery screen or dialog directly. onCreateView reuses a single root view
 * and calls setupViews on every creation, which rewires the button and rebuilds the grid adapter.
 * Each grid button carries its position as a tag, and TestEntryClickListener maps that position to
 * one callback call.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.stats.GaTracker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class LotteryGuideFragment extends LotteryFragment {
    public View rootView;

    public LotteryGuideFragment() {
    }

    private void setupViews() {
        final Button testLuckButton = (Button) rootView.findViewById(R.id.btn_lottery_test_luck);
        testLuckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.gotoLotteryPurchase();
                    GaTracker.getInstance().sendRoutedEvent("lottery", "guide_to_purchase", "", 0L);
                }
            }
        });

        // Despite its name, this holds the result of getRemainingHours. It stays 0 when bind has
        // not supplied the setting or the list response, so the text then shows 0.
        int lotteryRewardPrizeDays = 0;

        if (lotteryHelper != null && lotteryListResponse != null) {
            lotteryRewardPrizeDays = lotteryHelper.getRemainingHours(lotteryListResponse.getCorrectingTimeGMT());
        } else {
            lotteryRewardPrizeDays = 0;
        }

        String remainingHours = "" + lotteryRewardPrizeDays;

        String lotteryDrawTime = getString(R.string.lottery_guide_draws_time, remainingHours);
        // The number string is also passed as the substring, so the number inside the formatted
        // text is enlarged 1.7 times and coloured yellow.
        SpannableString lotteryDrawTimeSpan = highlightText(lotteryDrawTime, remainingHours, 1.7f, getResources().getColor(R.color.yellow));

        TextView testLuckView = (TextView) rootView.findViewById(R.id.tv_lottery_draw_time);
        testLuckView.setText(lotteryDrawTimeSpan);

        GridView testEntryView = (GridView) rootView.findViewById(R.id.lv_test_entry);
        // In non-debug builds the grid is hidden and setupViews returns before any adapter is set.
        if (!TZLog.DBG) {
            testEntryView.setVisibility(View.GONE);
            return;
        }

        // Debug-only grid of buttons that jump straight to each lottery screen
        testEntryView.setVisibility(View.VISIBLE);
        testEntryView.setAdapter(new BaseAdapter() {
            // Order matters: each label's index becomes the tag that TestEntryClickListener
            // compares, so inserting a label shifts every later branch.
            private String[] labels = {
                    "result",
                    "check",
                    "wait",
                    "not_win",
                    "win",
                    "claimed",
                    "expired",
                    "win_expired",
                    "share",
                    "Loading",
                    "notWinDialog",
                    "VideoLoading",
                    "purchaseLoading",
                    "testVideo",
                    "testInterstitial"
            };

            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public Object getItem(int position) {
                return labels[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A new Button is made only when there is no view to recycle. A recycled one
                    // gets its label, tag and listener set again below, so it never keeps the old
                    // position.
                    convertView = new Button(getContext());
                }
                Button btn = (Button) convertView;
                btn.setText(labels[position]);
                // The position is boxed as an Integer tag, and the listener unboxes it with a
                // cast.
                convertView.setTag(Integer.valueOf(position));
                convertView.setOnClickListener(new TestEntryClickListener());
                return convertView;
            }
        });
    }

    /**
     * Styles the last occurrence of subString. For example, with "Next draw in 12 hours" and "12",
     * lastIndexOf gives 13 and end is 15, so both spans cover characters 13 and 14. If the number
     * also appears earlier, only the final copy is styled. If subString is absent, the text comes
     * back without spans.
     */
    public final SpannableString highlightText(String string, String subString, float scale, int color) {
        SpannableString spannableString = new SpannableString(string);
        if (string.contains(subString)) {
            int start = string.lastIndexOf(subString);
            int end = start + subString.length();
            spannableString.setSpan(new ForegroundColorSpan(color), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new RelativeSizeSpan(scale), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery_guide, container, false);
        }
        // The cached root view may still sit in a previous container. It has to be removed from
        // there before the framework can attach it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        setupViews();
        return rootView;
    }

    public class TestEntryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // Reads back the position set in getView. A position with no branch below does
                // nothing, and nothing happens at all without a callback.
                int testType = (Integer) v.getTag();
                if (testType == 0) {
                    callback.gotoLotteryPurchaseResult();
                } else if (testType == 1) {
                    callback.gotoLotteryNotCheck();
                } else if (testType == 2) {
                    callback.gotoLotteryWait();
                } else if (testType == 3) {
                    callback.gotoLotteryNotWin();
                } else if (testType == 4) {
                    callback.gotoLotteryWin(lottery);
                } else if (testType == 5) {
                    callback.gotoLotteryShare();
                } else if (testType == 6 || testType == 7) {
                    if (lottery != null) {
                        lottery.setWinPrize(testType == 7);
                    }
                    callback.gotoLotteryExpired();
                } else if (testType == 8) {
                    callback.gotoLotteryShare();
                } else if (testType == 9) {
                    // The loading dialog gets a message from the callback's own string lookup and
                    // the code 22; position 10 below passes an empty message with code 23 and then
                    // opens the not-win dialog.
                    callback.showLoadingAdDialog(callback.getString(R.string.lottery_purchasing_tickets), 22);
                } else if (testType == 10) {
                    callback.showLoadingAdDialog("", 23);
                    callback.showNotWinAdDialog();
                } else if (testType == 11) {
                    callback.showVideoForClaim();
                } else if (testType == 12) {
                    callback.showPurchaseLoading();
                } else if (testType == 13) {
                    callback.testVideoClaim();
                }else if(testType == 14) {
                    callback.testInterstitialClaim();
                }
            }
        }
    }
}
