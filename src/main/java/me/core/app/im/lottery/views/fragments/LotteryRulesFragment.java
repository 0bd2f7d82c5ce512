/*
 * Shows the lottery rules, built from the inherited helper's price, limit and lifetime values. The
 * "more information" phrase in the rules is a tappable link that opens a web view. It decides from
 * the current lottery's run status whether the test-luck entry gets a click listener or is hidden.
 * Unlike the other lottery screens, it inflates a new view on every onCreateView.
 */
package me.core.app.im.lottery.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

import app.lottery2.LotteryConfig2;

import apptype.UrlConstants;

public class LotteryRulesFragment extends LotteryFragment  implements View.OnClickListener{
    public View rootView;
    public TextView rulesText;
    public LinearLayout testLuckLayout;

    /**
     * Must run before showRules, which uses both fields.
     */
    private void bindViews(View rootView) {
        testLuckLayout = (LinearLayout)rootView.findViewById(R.id.btn_lottery_test_luck);

        rulesText = (TextView)rootView.findViewById(R.id.tv_rules_content);
    }

    /**
     * Puts the span on the last occurrence of the part; if the part is absent, the text is
     * returned with no link. It is static, so other screens can use it as well.
     */
    public static SpannableString createLinkText(ClickableSpan spanItem, String all, String partContainedInAll) {
        SpannableString spanString = new SpannableString(all);

        if (all.contains(partContainedInAll)) {
            int i = all.lastIndexOf(partContainedInAll);
            spanString.setSpan(spanItem, i, i + partContainedInAll.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }



    /**
     * Opens the rules page from the app's current activity rather than the fragment's, and does
     * nothing when there is no current activity.
     */
    public static class MoreInfoSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {

            DTActivity a = DTApplication.getInstance().getCurrentActivity();
            if(null == a) {
                return;
            }
            Intent intent = new Intent(a, WebViewActivity.class);
            // WebViewActivity reads these extras: the title as a string resource id, the rules
            // URL, and two boolean flags.
            Bundle bundle = new Bundle();
            bundle.putInt("Title", R.string.rules);
            bundle.putBoolean("need_place_host", true);

            bundle.putString("URL", UrlConstants.lotteryRules);

            bundle.putBoolean("isContact", false);
            intent.putExtras(bundle);
            a.startActivity(intent);
            GaTracker.getInstance().sendRoutedEvent("lottery", "click_more_information", "", 0L);
        }


    }

    private void showRules() {
        // Without a helper, no rules text is set and the button is left untouched.
        if(lotteryHelper == null) {
            return;
        }
        // The numbers become strings by concatenating each with an empty string. The ticket price
        // fills two placeholders, and a literal "25" fills the last one.
        String rulesHolder = DTApplication.getInstance().getString(R.string.lottery_rules_detail,
                lotteryHelper.lotteryTicketPriceCredits + "",
                lotteryHelper.lotteryTicketPriceCredits + "",
                lotteryHelper.oneLotteryLimit + "",
                lotteryHelper.onePurchaseLimit + "",
                lotteryHelper.lotteryLifeDays + "",
                "25"
        );
        // This phrase has to appear inside the formatted rules text, or createLinkText adds no
        // link.
        String more = DTApplication.getInstance().getString(R.string.lottery_more_information);

        SpannableString spanString = createLinkText(new MoreInfoSpan(), rulesHolder, more);
        rulesText.setText(spanString);
        // Without LinkMovementMethod, a ClickableSpan in a TextView does not receive taps.
        rulesText.setMovementMethod(LinkMovementMethod.getInstance());


        // "waiting" shows the button and "processing" hides it. For "complete", an expired lottery
        // shows it only if it is the last shown expired one. An unexpired lottery hides it until
        // its result is queried, then shows it for a loss; a win stays hidden until the prize is
        // received. Any other status, or no lottery at all, shows the button.
        if(null != lottery) {
            if ("waiting".equals(lottery.getRunStatus())) {
                showButton();
            } else if ("processing".equals(lottery.getRunStatus())) {
                hideButton();
            } else if ("complete".equals(lottery.getRunStatus())) {
                if (lottery.isExpired()) {
                    long lastShownExpiredLotteryId = LotteryConfig2.getInstance().getLastShownExpiredLotteryId();
                    if (lastShownExpiredLotteryId != lottery.getLotteryId()) {
                        hideButton();
                    } else {
                        showButton();
                    }
                } else {
                    if (!lottery.isHasQueriedResult()) {
                        hideButton();
                    } else {
                        if (!lottery.isWinPrize()) {
                            showButton();
                        } else {
                            if (!lottery.isHasReceivedPrize()) {
                                hideButton();
                            } else {
                                showButton();
                            }
                        }
                    }
                }
            } else {
                showButton();
            }
        } else {
            showButton();
        }

        // A disabled lottery setting overrides the decision above and always hides the entry.
        if(!AppConfig.getInstance().isLotterySettingEnabled()) {
            hideButton();
        }
    }

    /**
     * Hiding makes the entry GONE.
     */
    public final void hideButton() {
        testLuckLayout.setVisibility(View.GONE);
    }

    /**
     * Attaches the click listener and does not change visibility.
     */
    public final void showButton() {
        testLuckLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Navigation and the analytics event both need a callback to be set.
        if (v.getId() == R.id.btn_lottery_test_luck) {
            if(null != callback) {
                callback.gotoLotteryPurchase();
                String label = "rules_enter_purchase";
                GaTracker.getInstance().sendRoutedEvent("lottery", label, "", 0L);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is cached, so each call inflates, binds and fills a new view.
        rootView = inflater.inflate(R.layout.fragment_lottery_rules, container, false);
        bindViews(rootView);
        showRules();
        return rootView;
    }
}
