/*
 * Displays one feedback answer: a title, answer text with clickable links, a report button and a
 * no-help text, all filled in by IssuesAnswerPresenter. launch puts the answer content, title and
 * issue id into the intent under the three INTENT_ keys. onCreate binds the views, then creates
 * the presenter with this activity and gives it the intent. The presenter writes back through the
 * AnswerView setters. Taps on back and report go to the presenter's hideLoading and showLoading.
 */
package me.core.app.im.mvp.modules.more.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.linkpreview.view.AnswerView;
import app.linkpreview.view.IntentActivityView;

import feedback2.IssuesAnswerPresenter;

import me.core.app.im.activity.DTActivity;
import me.elrania.app.im.core.R;

public class FeedBackIssuesAnswerActivity extends DTActivity implements View.OnClickListener, AnswerView {

    public static final String TAG = FeedBackIssuesAnswerActivity.class.getSimpleName();
    public static final String INTENT_ANSWER_CONTENT = "INTENT_ANSWER_CONTENT";
    public static final String INTENT_ISSUES_TITLE = "INTENT_ISSUES_TITLE";
    public static final String INTENT_ISSUES_ID = "INTENT_ISSUES_ID";
    private TextView actionTitleView = null;
    private TextView answerContentView = null;
    private Button reportButton = null;
    private TextView noHelpView = null;
    private View backButton = null;
    private ScrollView scrollView = null;

    private IntentActivityView issuesAnswerPresenter = null;

    private void initView() {
        actionTitleView = (TextView) findViewById(R.id.more_feedback_title);
        scrollView = (ScrollView) findViewById(R.id.feedback_answer_scrollview);
        answerContentView = (TextView) findViewById(R.id.feedback_answer_context);
        reportButton = (Button) findViewById(R.id.feedback_report_issues_button);
        noHelpView = (TextView) findViewById(R.id.feedback_answer_nohelp);

        backButton = findViewById(R.id.feedback_answerissues_back);
        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        noHelpView.setOnClickListener(this);
    }

    public static void launch(Context context, String title, String answerContent, String issuesId) {
        // A null context makes launch return silently; nothing is started and no exception is
        // thrown.
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, FeedBackIssuesAnswerActivity.class);
        intent.putExtra(FeedBackIssuesAnswerActivity.INTENT_ANSWER_CONTENT, answerContent);
        intent.putExtra(FeedBackIssuesAnswerActivity.INTENT_ISSUES_TITLE, title);
        intent.putExtra(FeedBackIssuesAnswerActivity.INTENT_ISSUES_ID, issuesId);
        context.startActivity(intent);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.feedback_answerissues_back) {
            // The back button does not finish here directly. It only calls the presenter, and
            // finishActivity is the method available for closing.
            issuesAnswerPresenter.hideLoading();
        } else if (viewid == R.id.feedback_report_issues_button) {
            issuesAnswerPresenter.showLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_issues_answer_layout);
        // initView runs first, so every view field is set before the presenter receives the intent
        // and can call setActionTitle or the other setters.
        initView();

        issuesAnswerPresenter = new IssuesAnswerPresenter(this);
        issuesAnswerPresenter.handleIntent(getIntent());
    }

    @Override
    public void setActionTitle(String actionTitle) {
        actionTitleView.setText(actionTitle);
    }

    @Override
    public void setAnswerTvText(SpannableStringBuilder builder) {
        // SPANNABLE keeps the spans built into the SpannableStringBuilder.
        answerContentView.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes ClickableSpans in the text react to taps. Without it, the links
        // are drawn but do nothing.
        answerContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts the Object to IntentActivityView and stores it. Any other type throws
        // ClassCastException.
        setPresenter((IntentActivityView) presenter);
    }

    @Override
    public void setTipTvAndReportButText(String reportButTv, String noHelpTv) {
        // Both labels come from the presenter, so the layout's own texts for these views are
        // replaced whenever this is called.
        reportButton.setText(reportButTv);
        noHelpView.setText(noHelpTv);
    }

    public void setPresenter(IntentActivityView issuesAnswerPresenter) {
        this.issuesAnswerPresenter = issuesAnswerPresenter;
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
