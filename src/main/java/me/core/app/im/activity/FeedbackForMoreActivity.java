/*
 * A feedback screen where the user types an issue, may choose to attach logs, and submits it
 * through ToolsForEmail.SendEmailForMore. Static launch helpers put the issue title, id and other
 * extras on an Intent. onCreate builds the type lists, binds views through initView, then reads
 * those extras in getExtraData to fill the heading, text and hint. Submitting validates the text,
 * then SendFeedbackTask captures the text and log choice on the UI thread and builds the subject
 * and body off it. Once the task finishes, isSendEmail makes the next onStop close the screen.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.call.quality2.CallQualityStatisticMgr;
import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.googleplay.utils.GooglePlayBillingTracker;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.StringUtils;

/**
 * The activity is also the click listener for the back button, the submit button and the
 * log-option row, and onClick tells them apart by view id.
 */
public class FeedbackForMoreActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackForMoreActivity";
    private static final String INTENT_ISSUE_PRE_FILL_CONTENT = "issue_pre_fill_content";
    private static final String INTENT_ISSUE_DETAIL_TYPE = "issue_detail_type";
    private static final String INTENT_ISSUE_DES_APPENDED = "issue_des_appended";
    private static final String INTENT_SUBJECT_TAG = "subject_tag";
    public static final String INTENT_ISSUES_TITLE = "issues_title";
    public static final String INTENT_ISSUES_ID = "issues_id";
    public static final String INTENT_ISSUE_ID_WALLET = "Wallet";
    /**
     * A String.format pattern with a single %s slot, for building a subject tag.
     */
    public static final String SUBJECT_TAG_ACTIVATIONFAILED = "#ACTIVATIONFAILED%s";
    public static final String INTENT_SMS_NOT_DELIVERD = "sms_not_deliverd";
    public static final String INTENT_REPORT_USER_ID = "report_user_id";
    public static final String TITLE_PHONE_NUMBER = "Phone Number";
    public static final String TITLE_PURCHASE_NUMBER = "Purchase Numbers";
    public static final String TITLE_PURCHASE_CREDITS = "Purchase Credits";
    private static final String INTENT_ISSUES_DES = "issues_des";
    public static final String CONTENT_DEVELOPERPAYLOAD = "DeveloperPayload: ";
    /**
     * Value of the issue-detail-type extra that makes getExtraData load a CC list from
     * LotteryManager.
     */
    public static final int ISSUE_DETAIL_TYPE_LOTTERY_WIN_PHYSICAL = 1;
    public static final String CALL_SETTING_LOSSLESS = "call_setting_lossless";
    public static final String CALL_SETTING_CONNECTION = "call_setting_connection";

    /**
     * Localized type labels and their email counterparts; onCreate applies the same lottery
     * insertion to both arrays.
     */
    private String[] feedbackType;
    private String[] feedbackTypeForEmail;
    private TextView action_title = null;
    private View mBackView;
    private Button mSumitBtn;
    private EditText mMoreFeedbackContentEditText;
    private TextView mTextViewType;
    /**
     * Starts at -1; SendFeedbackTask appends billing purchase info to the body only when this
     * equals 15.
     */
    private int checkedItem = -1;
    private Activity mActivity;
    private Dialog mChoiceDlg;
    /**
     * Stays null unless the lottery physical-win detail type is passed; a null or empty list makes
     * the task use the SendEmailForMore overload that takes reportUserId.
     */
    private String[] cc;
    private int issueDetailType;
    /**
     * Set in SendFeedbackTask.onPostExecute and read in onStop to finish the activity.
     */
    private boolean isSendEmail = false;
    private String mIssueTypeForEmailNotTranslate = "";
    private RadioButton radioBtnSendLog;
    private String issuesTitle = "";
    private String issuesId = "";
    private String issuesDes = "";
    private String issueDesAppended = "";
    /**
     * Zero when the report-user extra is absent, and that zero is still passed to SendEmailForMore
     * when no CC list is set.
     */
    private long reportUserId;
    private TextView tvRadioDetail;
    /**
     * Localized label shown beside the log option for wallet issues and empty otherwise; the task
     * appends it to the body with a 1 or 0 flag.
     */
    private String walletReceiveUpdate = "";
    /**
     * Placed directly after the user id in the subject; a null from the Intent is turned into ""
     * before use.
     */
    private String subjectTag = "";

    /**
     * Add a new lottery to feedback at 2nd last
     * 
     * @param originalArray
     *            The original array
     * @param itemnew
     *            The item to insert
     * 
     */
    private String[] addLotteryToFeedback(String[] originalArray, String itemnew) {
        ArrayList<String> newList = new ArrayList<String>();
        for (int i = 0; i < originalArray.length; i++) {
            newList.add(originalArray[i]);
        }
        // Inserting at length - 1 puts the new item just before the last one; for example
        // ["A","B","C"] with "L" gives indexLocal 2 and returns ["A","B","L","C"].
        int indexLocal = originalArray.length - 1;
        // With one element indexLocal is 0, and with none it is -1, so the item is skipped and a
        // plain copy is returned.
        if (indexLocal > 0) {
            newList.add(indexLocal, itemnew);
        }
        String[] newArray = (String[]) newList.toArray(new String[newList.size()]);
        return newArray;
    }

    private void getExtraData() {
        if (getIntent() != null) {
            issuesTitle = getIntent().getStringExtra(INTENT_ISSUES_TITLE);
            issuesId = getIntent().getStringExtra(INTENT_ISSUES_ID);
            subjectTag = getIntent().getStringExtra(INTENT_SUBJECT_TAG);

            // A wallet id only relabels the log option here; the label is kept in
            // walletReceiveUpdate so the task can append it with the log flag.
            if (!StringUtils.isEmpty(issuesId)) {
                if (issuesId.equals(INTENT_ISSUE_ID_WALLET)) {
                    walletReceiveUpdate = mActivity.getString(R.string.top_receive_update);
                    tvRadioDetail.setText(walletReceiveUpdate);
                }
            }

            // Every other extra is read only when a title is present; without one, description,
            // pre-fill, CC and report id are ignored even if supplied, and only the default
            // heading is set.
            if (issuesTitle != null && !issuesTitle.isEmpty()) {
                mTextViewType.setText(issuesTitle);
                mSumitBtn.setClickable(true);
                action_title.setText(issuesTitle);
                if (getIntent().hasExtra(INTENT_ISSUES_DES)) {
                    issuesDes = getIntent().getStringExtra(INTENT_ISSUES_DES);
                    mMoreFeedbackContentEditText.setText(issuesDes);
                }
                // Runs after the description step, so a pre-fill extra replaces the text set from
                // INTENT_ISSUES_DES.
                if (getIntent().hasExtra(INTENT_ISSUE_PRE_FILL_CONTENT)) {
                    // set content.
                    String preFillContent = getIntent().getStringExtra(INTENT_ISSUE_PRE_FILL_CONTENT);
                    mMoreFeedbackContentEditText.setText(preFillContent);
                }
                if (getIntent().hasExtra(INTENT_ISSUE_DETAIL_TYPE)) {
                    // set cc target
                    issueDetailType = getIntent().getIntExtra(INTENT_ISSUE_DETAIL_TYPE, 0);
                    if (issueDetailType == ISSUE_DETAIL_TYPE_LOTTERY_WIN_PHYSICAL) {
                        cc = LotteryManager.getWinPhysicalMailCC();
                    }
                }
                if (getIntent().hasExtra(INTENT_ISSUE_DES_APPENDED)) {
                    issueDesAppended = getIntent().getStringExtra(INTENT_ISSUE_DES_APPENDED);
                }
                // A report user id switches the hint to a report-reason prompt; the id itself is
                // used later by the email call.
                if (getIntent().hasExtra(INTENT_REPORT_USER_ID)) {
                    reportUserId = getIntent().getLongExtra(INTENT_REPORT_USER_ID, 0);
                    mMoreFeedbackContentEditText.setHint(R.string.enter_report_reason);
                }
            } else {
                action_title.setText(getResources().getString(R.string.more_feedback_title));
            }
        }
    }

    /**
     * Must run before getExtraData, which writes into these views.
     */
    private void initView() {
        action_title = (TextView) findViewById(R.id.more_feedback_title);
        mBackView = findViewById(R.id.more_feedback_back);
        mSumitBtn = (Button) findViewById(R.id.more_feedback_submit);
        mMoreFeedbackContentEditText = (EditText) findViewById(R.id.more_feedback_content);
        mTextViewType = (TextView) findViewById(R.id.more_type_select);
        findViewById(R.id.more_linearlayout_type);
        radioBtnSendLog = (RadioButton) findViewById(R.id.radio_more_feedback_log);
        View moreFeedbackLogOption = (View)findViewById(R.id.linear_more_feedback_log_option);
        tvRadioDetail = (TextView)findViewById(R.id.tv_radio_detail);
        mBackView.setOnClickListener(this);
        mSumitBtn.setOnClickListener(this);
        // Clicks anywhere on the option row go to onClick, which flips radioBtnSendLog.
        moreFeedbackLogOption.setOnClickListener(this);
    }

    /**
     * Each instance runs once: onPreExecute captures input on the UI thread, doInBackground builds
     * the message and calls the email helper, and onPostExecute clears the waiting dialog.
     */
    public class SendFeedbackTask extends AsyncTask<Void, Void, Void> {
        public String content;
        public boolean sendLog;

        @SuppressWarnings("deprecation")
        @Override
        public Void doInBackground(Void... params) {
            TZLog.i(TAG, "SendEmailTaskForZipLogTask");

            // Log housekeeping runs before the message is built, whether or not the user chose to
            // send logs.
            ToolsForAll.addProgressNameToLog();
            String logDirPath = TZLog.getLogDirPath();
            TZLog.zipPreviousLogs(logDirPath, false, false);
            Date time = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String title = null;

            if (TextUtils.isEmpty(subjectTag)) {
                subjectTag = "";
            }
            // The subject is the user id, the tag, a space, then the time as yyyy-MM-dd HH:mm:ss;
            // for example, id 123 with tag "#T" gives "123#T " followed by the timestamp.
            title = AccountManager2.getInstance().getUserId() + subjectTag + " " + sdf.format(time);

            // A non-empty description adds only the localized screenshot label with a colon. The
            // description itself is already in the text field unless a pre-fill replaced it.
            if (!TextUtils.isEmpty(issuesDes)) {
                Context context = DTApplication.getInstance().getApplicationContext();
                String newContext = context.getString(R.string.screenshot_of_transaction);
                newContext = String.format("%s:", newContext);
                content = content + "\n" + newContext;
            }
            // Extra sections are appended in a fixed order: screenshot label, appended
            // description, purchase info, then wallet flag.
            if (!TextUtils.isEmpty(issueDesAppended)) {
                content = content + "\n\n" + issueDesAppended;
            }
            if (checkedItem == 15) {
                String purchasesInfo = GooglePlayBillingTracker.INSTANCE.reportPurchasesInfo();
                TZLog.i(TAG, purchasesInfo);
                content = content + "\n\n\n" + purchasesInfo;
            }
            if (StringUtils.isEmpty(issuesId) == false) {
                if (issuesId.equals(INTENT_ISSUE_ID_WALLET)) {
                    String wallet = walletReceiveUpdate;
                    // The flag records the log choice: "label: 1" when logs are sent, "label: 0"
                    // otherwise.
                    if (sendLog)
                        wallet += ": 1";
                    else
                        wallet += ": 0";
                    content = content + "\n\n" + wallet;
                }
            }
            // A non-empty CC list picks the overload that takes it; otherwise the report user id,
            // 0 if unset, is passed instead.
            final String[] ccList = cc;
            if (ccList != null && ccList.length > 0) {
                ToolsForEmail.SendEmailForMore(mActivity, title, "Feedback or issue:\n" + content, sendLog, issuesTitle, issuesId, cc);
            } else {
                ToolsForEmail.SendEmailForMore(mActivity, title, "Feedback or issue:\n" + content, sendLog, issuesTitle, issuesId, reportUserId);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read here because onPreExecute runs on the UI thread, while doInBackground runs off
            // it and must not touch views.
            this.content = mMoreFeedbackContentEditText.getText().toString();
            this.sendLog = radioBtnSendLog.isChecked();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            FeedbackForMoreActivity.this.dismissWaitingDialog();
            // Marks the send as done so the next onStop closes the screen.
            isSendEmail = true;
        }
    };

    private void onSubmitClick() {
        // Empty text stops submission; the dialog's OK button returns focus and the keyboard to
        // the text field.
        if ("".equals(mMoreFeedbackContentEditText.getText().toString())) {
            CustomDialog.createOneButtonDialog(this, this.getResources().getString(R.string.info), this.getResources().getString(R.string.feedback_no_content_tip), null, this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mMoreFeedbackContentEditText.requestFocus();
                    ToolsForAll.ShowInputMethod(FeedbackForMoreActivity.this);
                }
            });

            return;
        }
        // If the type label still shows the placeholder string, no type counts as chosen and
        // submission is refused.
        if ((mTextViewType.getText().equals(DTApplication.getInstance().getResources().getString(R.string.more_feedback_type_select)) && !mMoreFeedbackContentEditText.getText().toString().equals(""))) {
            DialogUtil.showFeedbackNoTypeDialog(mActivity);
            return;
        }

        // Analytics label; for example, title "Wallet" with logs on gives "Submit[Wallet][true]",
        // and a missing title gives "Submit[null][...]".
        String gaLabel = "Submit[" + issuesTitle + "][" + radioBtnSendLog.isChecked() + "]";
        GaTracker.getInstance().sendEvent(TAG, "ClickAction", gaLabel, (long) 0);
        TZLog.e(TAG, "send SubmitGA:" + gaLabel);

        // The waiting dialog stays up until onPostExecute dismisses it.
        showWaitingDialog(R.string.wait);
        new SendFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_feedback_back) {
            GaTracker.getInstance().sendEvent(TAG, "ClickAction", "Back", (long) 0);
            finish();
        } else if (id == R.id.more_feedback_submit) {

            // Text that exactly matches one of two fixed keywords opens an internal settings or
            // config screen instead of sending; any extra character, including whitespace, makes
            // it a normal submission.
            if ("@elrania".equals(mMoreFeedbackContentEditText.getText().toString())) {
                Intent intent = new Intent(this, CallSettingActivity.class);
                // The current call-quality flags are passed so the settings screen starts from
                // them.
                intent.putExtra(CALL_SETTING_LOSSLESS, CallQualityStatisticMgr.isTcpUpstream);
                intent.putExtra(CALL_SETTING_CONNECTION, CallQualityStatisticMgr.isP2pMode);
                startActivityForResult(intent, 5200);
                return;
            }
            if ("@tengzhan_adconfig".equals(mMoreFeedbackContentEditText.getText().toString())) {
                Intent intent = new Intent(this, ConfigActivity.class);
                intent.putExtra("Title", "Client Console");
                startActivity(intent);
                return;
            }

            onSubmitClick();
        } else if (id == R.id.more_linearlayout_type) {
            // no action for the type row
        } else if (id == R.id.linear_more_feedback_log_option) {
            boolean isCheck = radioBtnSendLog.isChecked();

            // Flipping the value here lets a row click both check and uncheck the log option.
            radioBtnSendLog.setChecked(!isCheck);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_first_feedback_issue);
        mActivity = this;
        // Order matters: arrays first, then views, then extras, because getExtraData writes into
        // views that initView binds.
        feedbackType = getResources().getStringArray(R.array.more_feedback);
        feedbackTypeForEmail = getResources().getStringArray(R.array.more_feedback_for_email);
        // When the lottery setting is on, the lottery entry is inserted before the last item of
        // each array.
        if (AppConfig.getInstance().isLotterySettingEnabled()) {
            // Add a new lottery feedback
            feedbackType = (String[]) addLotteryToFeedback(feedbackType, getResources().getString(R.string.lottery_elrania_lottery));
            feedbackTypeForEmail = (String[]) addLotteryToFeedback(feedbackTypeForEmail, getResources().getString(R.string.feedback_add_email_lottery));
        }
        initView();

        // The window resizes instead of panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getExtraData();
        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterFeedback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus and the keyboard return to the text field on each resume, unless mChoiceDlg exists
        // and is showing.
        if (mMoreFeedbackContentEditText.isEnabled()) {
            if (null == mChoiceDlg || !mChoiceDlg.isShowing()) {
                mMoreFeedbackContentEditText.requestFocus();
                ToolsForAll.ShowInputMethod(mActivity);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.i(TAG, "onStop");
        // Once the feedback has been handed off, leaving the screen finishes it, so the filled
        // form is not shown again.
        if (isSendEmail) {
            finish();
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        context.startActivity(intent);

    }

    /**
     * getExtraData reads the title. An id of "Wallet" also relabels the log option and adds the
     * flag line to the body.
     */
    public static void launch(Context context, String title, String id) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUES_ID, id);
        context.startActivity(intent);

    }

    /**
     * The title must be non-empty; otherwise getExtraData ignores the user id.
     */
    public static void launchReportUser(Context context, String title, long userId) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_REPORT_USER_ID, userId);
        context.startActivity(intent);
    }

    /**
     * The tag goes into the subject right after the user id.
     */
    public static void launchWithSubjectTag(Context context, String title, String id, String subjectTag) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUES_ID, id);
        intent.putExtra(INTENT_SUBJECT_TAG, subjectTag);
        context.startActivity(intent);
    }

    /**
     * issueDesAppended is added to the body after two newlines.
     */
    public static void launch(Context context, String title, String id, String issueDesAppended) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUES_ID, id);
        intent.putExtra(INTENT_ISSUE_DES_APPENDED, issueDesAppended);
        context.startActivity(intent);

    }

    public static void launchWithPreFillContent(Context context, String title, String preFillContent) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUE_PRE_FILL_CONTENT, preFillContent);
        context.startActivity(intent);

    }

    /**
     * Passing ISSUE_DETAIL_TYPE_LOTTERY_WIN_PHYSICAL loads the lottery CC list.
     */
    public static void launchWithPreFillContent(Context context, String title, String preFillContent, int issueDetailType) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUE_PRE_FILL_CONTENT, preFillContent);
        intent.putExtra(INTENT_ISSUE_DETAIL_TYPE, issueDetailType);
        context.startActivity(intent);

    }

    /**
     * Extras are copied as a whole, so keys must match the private constants for getExtraData to
     * read them.
     */
    public static void start(Context context, Bundle params) {
        Intent intent = new Intent(context, FeedbackForMoreActivity.class);
        intent.putExtras(params);
        context.startActivity(intent);
    }
}
