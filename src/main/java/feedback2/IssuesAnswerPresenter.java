/*
 * Drives the screen that shows one feedback issue's answer. handleIntent reads the answer text,
 * issue title and issue id from the launching Intent. It renders the answer as rich text whose
 * links call back into onLinkClick, and it picks the tip text, button label and action-bar title
 * from the stored id and title. The stored issuesId then decides, through isMissingCreditsIssue,
 * where showLoading sends the user, while hideLoading logs a back event and closes the view. The
 * constructor registers the presenter with a non-null view, and anything read before handleIntent
 * runs sees the empty-string defaults.
 */
package feedback2;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import app.stats.GaTracker;
import apptype.UrlConstants;
import app.linkpreview.view.AnswerView;
import app.linkpreview.view.IntentActivityView;
import feedback.FeedbackRichText;
import java.util.Objects;
import me.core.app.im.activity.CallingRatesActivity;
import me.core.app.im.activity.CheckinHistoryActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.FeedbackMissingCreditsOfferListActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.activity.MoreCallSettingActivity;
import me.core.app.im.activity.NotificationSettingActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class IssuesAnswerPresenter  implements IntentActivityView {
    /**
     * Codes 64 to 73 arrive as the color argument of onLinkClick and select its switch case; they
     * are finals initialized with constants, which is what lets them serve as case labels.
     */
    public final int actionExit = 64;
    public final int actionCallingRates = 65;
    public final int actionNotificationSettings = 66;
    public final int actionMoreCallSettings = 67;
    public final int actionCallingRatesAlt = 68;
    public final int actionTermsOfService = 69;
    public final int actionCallSettings = 70;
    public final int actionInviteCredit = 71;
    public final int actionCheckinHistory = 72;
    public final int actionFaq = 73;
    public AnswerView view = null;
    public String issuesTitle = "";
    public String answerContent = "";
    public String issuesId = "";
    /**
     * Passed to FeedbackRichText.format in showAnswer, so a tapped link in the answer reaches
     * onLinkClick with its content and code.
     */
    public FeedbackRichText.ClickListener linkClickListener = (content, color) -> onLinkClick(content, color);
    public IssuesAnswerPresenter(AnswerView view){
        this.view = Objects.requireNonNull(view, "View cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
        // Report-button path: the tap is logged, then issue 91 opens the missing-credits offer
        // list and any other issue opens the general feedback form with the stored title and id,
        // so both depend on handleIntent having run.
        GaTracker.getInstance().sendEvent("IssuesAnswerPresenter",
                "ClickAction",
                "send_feedback",
                0);
        if (isMissingCreditsIssue()) {
            final Intent intent = new Intent(view.getViewContext(), FeedbackMissingCreditsOfferListActivity.class);
            view.getViewContext().startActivity(intent);
        } else {
            FeedbackForMoreActivity.launch(view.getViewContext(), issuesTitle, issuesId);
        }
    }

    @Override
    public void hideLoading() {
        // The back tap is logged before the view closes its activity.
        GaTracker.getInstance().sendEvent("IssuesAnswerPresenter",
                "ClickAction",
                "Back",
                0);
        view.finishActivity();
    }

    @Override
    public void start() {
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            TZLog.d("IssuesAnswerPresenter", "FeedbackAnswer intent is null");
            return;
        }
        if (intent.hasExtra("INTENT_ANSWER_CONTENT")) {
            answerContent = intent.getStringExtra("INTENT_ANSWER_CONTENT");
            // An empty or absent answer only logs, and the answer text in the view is left as it
            // was; answerContent still takes the extra's value, which can be null.
            if (answerContent == null || answerContent.isEmpty()) {
                TZLog.d("IssuesAnswerPresenter", "Issues Answer Content is null");
            } else {
                showAnswer(answerContent);
            }
        }
        // Title and id must be stored before the issue check and title choice below, which read
        // them.
        if (intent.hasExtra("INTENT_ISSUES_TITLE")) {
            issuesTitle = intent.getStringExtra("INTENT_ISSUES_TITLE");
        }
        if (intent.hasExtra("INTENT_ISSUES_ID")) {
            issuesId = intent.getStringExtra("INTENT_ISSUES_ID");
        }

        if (isMissingCreditsIssue()) {
            String creditsBtnText = DTApplication.getInstance().getResources()
                    .getString(R.string.missing_credits_claim);
            String creditsTipText = DTApplication.getInstance().getResources()
                    .getString(R.string.more_get_credits_sponsorpay_dialog_title);
            view.setTipTvAndReportButText(creditsBtnText, creditsTipText);
        } else {
            String reportBtnText = DTApplication.getInstance().getResources()
                    .getString(R.string.feedback_report_issues);
            String tipText = DTApplication.getInstance().getResources()
                    .getString(R.string.feedback_answerissues_no_help);
            view.setTipTvAndReportButText(reportBtnText, tipText);
        }

        // A null or empty title falls back to the generic feedback title string.
        if (issuesTitle == null || issuesTitle.isEmpty()) {
            view.setActionTitle(DTApplication.getInstance().getApplicationContext()
                    .getResources().getString(R.string.more_feedback_title));
        } else {
            view.setActionTitle(issuesTitle);
        }
    }


    public final void showAnswer(String answer){
        // FeedbackRichText.format builds the span and attaches linkClickListener to its links; a
        // null result leaves the previous text in the view.
        final SpannableStringBuilder span =
                FeedbackRichText.format(DTApplication.getInstance().getApplicationContext(),
                        answer, linkClickListener);
        if(span != null){
            view.setAnswerTvText(span);
        }
    }

    // issue id "91" is the missing-credits topic
    public final boolean isMissingCreditsIssue() {
        // A null id counts as not the missing-credits issue rather than throwing.
        return issuesId != null && issuesId.equals("91");
    }

    public final void openWebView(String url, int titleResId) {
        // Title resource id, URL and need_place_host go in as extras under these exact keys; the
        // terms-of-service case in onLinkClick puts the same three extras directly on its Intent.
        final Bundle bundle = new Bundle();
        bundle.putInt("Title", titleResId);
        bundle.putString("URL", url);
        bundle.putBoolean("need_place_host", true);
        final Intent intent = new Intent(view.getViewContext(), WebViewActivity.class);
        intent.putExtras(bundle);
        view.getViewContext().startActivity(intent);
    }

    public final void onLinkClick(String content, int color) {

        // Every tap is logged with its code before dispatch, e.g. code 73 is logged as
        // LinkClick[73].
        final String action = "LinkClick[" + color + "]";
        final GaTracker ga = GaTracker.getInstance();
        ga.sendEvent("IssuesAnswerPresenter", "ClickAction", action, 0);

        switch (color) {
            case actionNotificationSettings:
                view.getViewContext().startActivity(new Intent(view
                .getViewContext(), NotificationSettingActivity.class));
                break;
            case actionExit:
                // Code 64 calls DtUtil.exit instead of opening a screen.
                DtUtil.exit();
                break;
            // Codes 65 and 68 both open calling rates, and 67 and 70 both open more call settings.
            case actionCallingRates:
                view.getViewContext().startActivity(new Intent(view
                .getViewContext(), CallingRatesActivity.class));
                break;
            case actionMoreCallSettings:
                view.getViewContext().startActivity(new Intent(view
                .getViewContext(), MoreCallSettingActivity.class));
                break;
            case actionCallingRatesAlt:
                view.getViewContext().startActivity(new Intent(view
                .getViewContext(), CallingRatesActivity.class));
                break;
            case actionTermsOfService:
                final Intent termsOfService = new Intent(view.getViewContext(), WebViewActivity.class);
                termsOfService.putExtra("Title", R.string.feedback_termofservice);
                termsOfService.putExtra("URL", UrlConstants.TERMS_OF_SERVICE_URL);
                termsOfService.putExtra("need_place_host", true);
                view.getViewContext().startActivity(termsOfService);
                break;
            case actionCallSettings:
                view.getViewContext().startActivity(new Intent(view
                .getViewContext(), MoreCallSettingActivity.class));
                break;
            case actionInviteCredit:
                view.getViewContext().startActivity(new Intent(view
                        .getViewContext(), InviteCreidtActivity.class));
                break;
            case actionCheckinHistory:
                Intent intent = new Intent();
                // Only the check-in history case adds FLAG_ACTIVITY_NEW_TASK, which lets it start
                // from a context that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(view.getViewContext(), CheckinHistoryActivity.class);
                view.getViewContext().startActivity(intent);
                break;
            case actionFaq:
                openWebView(apptype.UrlConstants.FAQ_URL, R.string.rate_faq);
                break;
            default:
                // Unknown codes only log the link content and code; nothing is opened.
                TZLog.d("IssuesAnswerPresenter", "default:" + content + ":" + color);

        }

    }
}
