/*
 * Collects an ID for an invite-reward support request and sends it to the server. launch passes an
 * issue title and id, and onCreate reads them, builds the views and registers for event 4368,
 * which onDestroy unregisters. Submit is enabled only while the trimmed entry is 7 to 9 characters
 * long. Pressing it shows a 30-second waiting dialog, disables the button and sends a
 * DTSupportInviteCmd through TpClient. handleEvent receives the DTSupportInviteResponse,
 * re-enables the button and chooses a dialog or the more-feedback screen from the error code.
 * inputElraniaId is set at submit time and read by both isFriend and the response handler.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import me.core.app.im.datatype.DTSupportInviteCmd;
import me.core.app.im.datatype.DTSupportInviteResponse;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class FeedbackForInviteNoRewardActivity extends DTActivity implements View.OnClickListener, EventListener {

    private static final String TAG = "FeedbackForInviteNoRewardActivity";

    private static final String INTENT_ISSUES_TITLE = "issues_title";
    private static final String INTENT_ISSUES_ID = "issues_id";
    /**
     * Inclusive bounds on the length of the trimmed entry, checked in afterTextChanged.
     */
    private static final int ELRANIA_ID_DIGIT_MIN = 7;
    private static final int ELRANIA_ID_DIGIT_MAX = 9;
    /**
     * Server error codes. handleEvent acts separately only on 0, no-award, already-rewarded,
     * max-limit and step-two; any other code, for example 1000008, gets the generic error dialog.
     */
    private static final int ERROR_CODE_NO_AWARD_INVITATION = 1000000;
    private static final int ERROR_CODE_INVALID_REGISTER = 1000009;
    private static final int ERROR_CODE_INVALID_ELRANIA_ID =  1000008;
    private static final int ERROR_CODE_HAVE_BEEN_REWARDED =  1000010;
    private static final int ERROR_CODE_INVITEE_ANTIFRUND =  1000006;
    private static final int ERROR_CODE_SUPPORT_MAX_LIMIT = 1000011;
    private static final int ERROR_CODE_STEP_TWO_FAIL =1000012;

    private Button btnSubmit;
    private EditText edtInputId;
    private String inputElraniaId;

    private String issuesTitle;
    private String issuesId;
    /**
     * Label text used in two places: in the highlighted input hint, and as the prefix of the
     * description passed to FeedbackForMoreActivity.
     */
    private String elraniaIDStr;

    private ScrollView svContainer;
    /**
     * True while the layout listener judges the keyboard open, so the scroll to the bottom happens
     * once per opening rather than on every layout pass.
     */
    private boolean keyBoardShown;

    /**
     * Puts both extras under the same names onCreate reads them by; an extra that is left out
     * reads back as null there.
     */
    public static void launch(Context context, String title, String issuesId) {
        Intent intent = new Intent(context, FeedbackForInviteNoRewardActivity.class);
        intent.putExtra(INTENT_ISSUES_TITLE, title);
        intent.putExtra(INTENT_ISSUES_ID, issuesId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_for_invite_no_reward_layout);

        if (getIntent() == null) {
            finish();
            return;
        }
        issuesTitle = getIntent().getStringExtra(INTENT_ISSUES_TITLE);
        issuesId = getIntent().getStringExtra(INTENT_ISSUES_ID);
        initView();

        // Registered last, once the views exist; the matching unregister is in onDestroy, so
        // responses stop being handled here once the screen is destroyed.
        UiEventDispatcher.getInstance().registerListener(4368, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UiEventDispatcher.getInstance().unregisterListener(this);
    }

    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        svContainer = (ScrollView) findViewById(R.id.sv_container);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(issuesTitle);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // Content is the tip text, then a new line and "3. ", then the way text.
        tvContent.setText(getString(R.string.support_invite_no_reward_tip) + "\n3. " + getString(R.string.support_invite_way));

        TextView tvInputId = (TextView) findViewById(R.id.tv_input_id);
        elraniaIDStr = getString(R.string.support_invite_no_reward_provide_id);
        String showElraniaIDTip = getString(R.string.support_invite_no_reward_provide_tip);
        // If the span helper returns null, tvInputId keeps the text it has from the layout.
        SpannableString spannableString = StrUtils.getSpannableString(this, elraniaIDStr, showElraniaIDTip, R.color.app_theme_base_blue);
        if (spannableString != null) {
            tvInputId.setText(spannableString);
        }

        edtInputId = (EditText) findViewById(R.id.edt_input_id);
        edtInputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, not which characters are typed. For example, "
                // 12345678 " trims to 8 characters and enables Submit, while "123456" (6) or
                // "1234567890" (10) disable it.
                String id = s.toString().trim();
                if (StringUtils.isEmpty(id)) {
                    submitBtnEnable(false);
                    return;
                }
                int length = id.length();
                if (length < ELRANIA_ID_DIGIT_MIN || length > ELRANIA_ID_DIGIT_MAX) {
                    submitBtnEnable(false);
                } else {
                    submitBtnEnable(true);
                }
            }
        });

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        // Starts disabled because the watcher fires only on a change, and an empty field would
        // fail the length rule anyway.
        submitBtnEnable(false);
        addSoftwareKeyBoardListener();
    }

    private void addSoftwareKeyBoardListener() {
        final View mainLayout = findViewById(R.id.rl_container);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height difference between the root view and this layout; the check below treats
                // more than 100 pixels as the keyboard being open.
                int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                if (heightDiff > 100) { // if it is more than 100, consider it a keyboard
                    if (keyBoardShown) {
                        return; //already shown
                    }
                    keyBoardShown = true; //save the flag
                    svContainer.fullScroll(View.FOCUS_DOWN); //Scrolls the scroll view to the bottom
                } else {
                    keyBoardShown = false; //the keyboard is hidden
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_back) {
            GaTracker.getInstance().trackClickAction("SupportInvite", "Back");
            finish();
        } else if (id == R.id.btn_submit) {
            TZLog.i(TAG, "Support Invite, submit");
            GaTracker.getInstance().trackClickAction("SupportInvite", "Submit");
            // The waiting dialog times out after 30000 ms; if no response has arrived by then, the
            // callback re-enables Submit and shows a network-error toast. Disabling the button
            // right after stops a second tap from sending again while waiting.
            showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    submitBtnEnable(true);
                    Toast.makeText(FeedbackForInviteNoRewardActivity.this, R.string.network_error_title, Toast.LENGTH_LONG).show();
                }
            });
            submitBtnEnable(false);

            // Trimmed the same way as in the text watcher, so the value sent is the one that
            // passed the length check.
            inputElraniaId = edtInputId.getText().toString().trim();
            boolean isContactFriend = isFriend();
            DTSupportInviteCmd supportInviteCmd = new DTSupportInviteCmd();
            supportInviteCmd.elraniaId = inputElraniaId;
            supportInviteCmd.userId = AccountManager2.getInstance().getUserIdValue();
            supportInviteCmd.deviceId = TpClient.getInstance().getDeviceId();
            supportInviteCmd.isFriend = isContactFriend ? 0 : 1;
            // The isFriend value is formatted as a string into
            // TrackingEvents.isContactFriendFormat before the status is tracked.
            GaTracker.getInstance().trackStatus("SupportInvite", String.format(TrackingEvents.isContactFriendFormat, supportInviteCmd.isFriend +""));
            // The request is asynchronous; its result comes back as event 4368 in handleEvent.
            TpClient.getInstance().supportInvite(supportInviteCmd);
        }
    }


    /**
     * Matches the entered ID against each contact's Elrania ID turned to a string. An empty
     * contact list gives false, and null contacts are skipped.
     */
    private boolean isFriend() {
        ArrayList<ContactListItemModel> contacts = ContactDataManager.getInstance().getAllContacts();
        if (StrUtils.size(contacts) == 0) {
            return false;
        }
        for (ContactListItemModel contact : contacts) {
            if (contact == null) {
                continue;
            }
            String elraniaId = contact.getElraniaId() + "";
            // The emptiness check is on the entered ID, not on the contact's, so an empty entry
            // skips every contact and the method returns false.
            if (StringUtils.isEmpty(inputElraniaId)) {
                continue;
            }
            if (inputElraniaId.equals(elraniaId) ) {
                TZLog.i(TAG, "Support Invite, found friend");
                return true;
            }
        }
        return false;
    }

    /**
     * The null check covers calls made before initView has assigned the button.
     */
    private void submitBtnEnable(boolean enable) {
        if (btnSubmit != null) {
            btnSubmit.setEnabled(enable);
        }
    }

    @Override
    public void handleEvent(int eventId, Object stausObj) {
        // The button and waiting dialog are reset before the payload is looked at, so even a null
        // payload leaves the screen usable again.
        if (eventId == 4368) {
            submitBtnEnable(true);
            dismissWaitingDialog();
            Object obj = stausObj;
            if (obj != null) {
                DTSupportInviteResponse inviteResponse = (DTSupportInviteResponse) obj;
                int errorCode = inviteResponse.getErrCode();
                String errorReason = inviteResponse.getReason();
                TZLog.i(TAG, "Support Invite, onSupportInviteResponse errorCode:" + errorCode + " reason:" + errorReason);
                // Success and failure are tracked separately; the failure label embeds the
                // server's reason, so a reason "limit" gives "Fail[limit]".
                if (errorCode == 0) {
                    GaTracker.getInstance().trackServerResponse("SupportInvite", "Success");
                } else {
                    GaTracker.getInstance().trackServerResponse("SupportInvite", String.format("Fail[%s]", errorReason));
                }

                if (errorCode == 0) {
                    String title = getString(R.string.dingcredit_alert_dialog_title);
                    // The amount from the response is formatted into the success text, and that
                    // dialog's OK button closes this screen.
                    String content = getString(R.string.support_invite_success, inviteResponse.amount);
                    showSuccessDialog(title, content);
                } else if (errorCode == ERROR_CODE_NO_AWARD_INVITATION) {
                    showDialogForInvite();
                } else if (errorCode == ERROR_CODE_HAVE_BEEN_REWARDED) {
                    String title = getString(R.string.dingcredit_alert_dialog_title);
                    String content = getString(R.string.support_invite_duplicated);
                    showDialog(title, content);
                } else if (errorCode == ERROR_CODE_SUPPORT_MAX_LIMIT || errorCode == ERROR_CODE_STEP_TWO_FAIL) {
                    String description = elraniaIDStr + ": " + inputElraniaId;
                    FeedbackForMoreActivity.launch(this, issuesTitle, issuesId, description);
                } else {
                    String title = getString(R.string.error);
                    String content = getString(R.string.support_invite_info_error);
                    showDialog(title, content);
                }
            }
        }
    }

    @Override
    public void handleRefreshUI(int eventId, Object statusObj) {

    }

    /**
     * Cannot be cancelled with back or an outside tap; OK only dismisses, so the user can correct
     * the ID and submit again.
     */
    private void showDialog(String title, String content) {
        CustomDialog customDialog = CustomDialog.createOneButtonDialog(this,
                title,
                content,
                null,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customDialog.setCancelable(false);
    }


    /**
     * Like showDialog, except that OK also finishes the activity after dismissing.
     */
    private void showSuccessDialog(String title, String content) {
        CustomDialog customDialog = CustomDialog.createOneButtonDialog(this,
                title,
                content,
                null,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        customDialog.setCancelable(false);
    }


    /**
     * Cancel logs forwardBonusCancel and dismisses. The second button logs forwardBonus, dismisses
     * and starts InviteCreidtActivity while this screen stays open.
     */
    private void showDialogForInvite() {
        String title = getString(R.string.dingcredit_alert_dialog_title);
        String content = getString(R.string.support_error_invite_prompt);
        String add = getString(R.string.support_invite_now);
        CustomDialog customDialog = CustomDialog.createTwoButtonDialog(this,
                title,
                content,
                null,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaTracker.getInstance().trackClickAction("SupportInvite", TrackingEvents.forwardBonusCancel);
                        dialog.dismiss();
                    }
                },
                add,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaTracker.getInstance().trackClickAction("SupportInvite", TrackingEvents.forwardBonus);
                        dialog.dismiss();
                        InviteCreidtActivity.start(FeedbackForInviteNoRewardActivity.this);
                    }
                });
        customDialog.setCancelable(false);
    }

}
