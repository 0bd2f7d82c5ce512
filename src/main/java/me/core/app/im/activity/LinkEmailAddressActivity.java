/*
 * Runs a two-page email linking screen. On the first page the user types an address, the activity
 * checks whether the address already belongs to an activated account, then asks for confirmation
 * and has ActivationManager send an access code. The second page takes that code and submits it.
 * ActivationManager reports results through the ActivationListener callbacks; in the
 * recoverPassword and activate modes a VerifyAccessCodeEvent arrives on EventBus instead and opens
 * MoreSetupPasswordActivity. Pages are stacked in mLinkEmailMap with mCurrentLayout on top, and
 * one onTimer serves both a one-second count-up that reveals the resend button and a one-minute
 * timer that reveals the report link.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import apptype.UrlConstants;
import app.activation.ActivationUtil;
import app.callhistory.db.CallHistoryDbUtil;
import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.activation.ActivateViewStateMgr;
import me.core.app.im.activation.ActivateViewStateMgr.ActivateViewState;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.datatype.DTVerifyAccessCodeCmd;
import me.core.app.im.event.VerifyAccessCodeEvent;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.layouts.LayoutVisibilityListener;
import me.core.app.im.manager.ActivationListener;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.ActivationManager.ActivationType;
import me.core.app.im.manager.BindPhoneWarningDialogs;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.AccessCodeView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse.ActivatedUser;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every clickable view on both pages and the listener for both
 * DTTimers. Of the ActivationListener callbacks, onActivateEmailLater, onCheckActivatedUserResult
 * and onRegisterEmailLater act; the rest are empty or only log.
 */
public class LinkEmailAddressActivity extends DTActivity implements View.OnClickListener, DTTimer.TimerListener,ActivationListener {

    /**
     * Set to this in onCreate and handed out by the static getActivity accessor, so dialog
     * listeners can start activities from it.
     */
    private Activity mActivity;
    private LinearLayout mTopBack;
    private LinearLayout mTopContinue;
    private EditText mEtInputEmail;
    private LinearLayout mCurrentLayout;
    /**
     * tag labels TZLog output; screenTag is the name reported to GaTracker.trackScreen in
     * onCreate.
     */
    private static final String tag = LinkEmailAddressActivity.class.getName();
    private static final String screenTag = "LinkEmailAddressActivity";

    /**
     * Read from the intent extra "type". "recoverPassword" or "activate" puts the screen in
     * code-only mode, where codes are verified and resent through TpClient; null or empty means
     * the normal link flow.
     */
    private String type;
    /**
     * When true, the email page stays hidden, onResume opens the code page for the intent's
     * "email" extra and requests a code, and backView finishes at once.
     */
    private boolean isFromDialog = false;
    /**
     * Page stack filled by Tools.PutMap as each page is added; backView pops a page only while it
     * holds more than one.
     */
    private Map<Integer, LinearLayout> mLinkEmailMap = new HashMap<Integer, LinearLayout>();

    private AccessCodeView accessCodeView;
    private RelativeLayout mLayoutCountUpTime;
    private TextView mTextCountUpTime;
    private String mEmailAddress;
    private String mAccessCode;
    /**
     * Repeating one-second timer plus its tick counter; both are reset whenever the timer is
     * created or destroyed.
     */
    private DTTimer mCountUpTimer;
    private int mCountUpTick;
    private LinearLayout mResendLayout;
    private Button mResendBtn;
    private LinearLayout mReportUsLayout;
    private TextView mReportTextView;
    private DTTimer mReportTimer;
    /**
     * Address from the intent in code-only modes; verify and resend requests use it instead of the
     * typed address.
     */
    private String mRecoverPasswordEmail;
    /**
     * Keeps per address which state the code page reached (INIT, RESEND, AFTER_RESEND), so
     * reopening the page for an address that already resent skips the count-up.
     */
    private ActivateViewStateMgr mActivateStateViewMgr;
    /**
     * Sent with each recover-password request and incremented afterwards, so it starts from the
     * intent's "noCode" value (default 0) and grows by one per resend.
     */
    private int mNoCode;
    /**
     * Adds nothing to the default message handling; it is used for the delayed keyboard request in
     * showInputMethod.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Set by handleEmailActivatedUser from the account check and read by handleActivatedError,
     * where they choose between the success dialog and the deactivate-previous-account screen.
     */
    private boolean isActivatedUser = false;
    private boolean isSameElraniaID = false;
    private String previousElraniaID;
    private String previousElraniaDisplayName;
    /**
     * Starts screen protection on the main activity when one exists, otherwise on this activity.
     */
    private void backToScreenProtect(){
        DTActivity dtActivity = (DTActivity) (DTApplication.getInstance().getMainActivity());
        if (dtActivity != null) {
            dtActivity.startScreenProtection(false);
        } else {
            startScreenProtection(false);
        }
    }
    /**
     * type and isFromDialog must be read before initInputEmailView, which hides the email page
     * based on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(screenTag);
        setContentView(R.layout.link_email);
        mActivity = this;
        type = getIntent().getStringExtra("type");
        isFromDialog = getIntent().getBooleanExtra("isFromDialog", false);
        initInputEmailView();
        // Marks this flow as EMAIL_LATER and subscribes to ActivationManager; onDestroy detaches
        // the activity and removes the listener.
        ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.EMAIL_LATER);
        ActivationManager.getInstance().attachActivity(this);
        ActivationManager.getInstance().addListener(this);

        // Created before initAccessCodeView below, which reads its state.
        mActivateStateViewMgr = new ActivateViewStateMgr();
        // Code-only modes skip the email page and open the code page immediately for the address
        // passed in the intent.
        if (type != null && (type.equals("recoverPassword") || type.equals("activate"))) {
            mRecoverPasswordEmail = getIntent().getStringExtra("email");
            mNoCode = getIntent().getIntExtra("noCode", 0);
            initAccessCodeView(mRecoverPasswordEmail);
            DTApplication.getInstance().setRecoveringPassword(true);
        }

        // The system back action always leaves through screen protection and finishes, unlike the
        // on-screen back buttons, which step back through pages with backView.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                backToScreenProtect();
                finish();
            }
        });
    }

    /**
     * Adds the email page and records it as the bottom of the page stack even when it starts
     * hidden, so backView from the code page can return to it.
     */
    private void initInputEmailView() {

        Tools.AddPageView(this, R.id.link_email_input, R.layout.more_myprofile_input_email);

        mCurrentLayout = (LinearLayout)findViewById(R.id.link_email_input);

        if (type != null && (type.equals("recoverPassword") || type.equals("activate"))) {
            mCurrentLayout.setVisibility(View.GONE);
        }
        if (isFromDialog) {
            mCurrentLayout.setVisibility(View.GONE);
        }
        Tools.PutMap(mLinkEmailMap, mCurrentLayout);

        mEtInputEmail = (EditText)mCurrentLayout.findViewById(R.id.et_input_email);
        mEtInputEmail.requestFocus();
        mEtInputEmail.setFocusableInTouchMode(true);
        // The cursor starts at 0 and moves to the end below only when a saved unverified address
        // is prefilled.
        mEtInputEmail.setSelection(0);
        mTopBack = (LinearLayout)mCurrentLayout.findViewById(R.id.ll_input_email_back);
        mTopContinue = (LinearLayout)mCurrentLayout.findViewById(R.id.ll_input_email_continue);
        mTopBack.setOnClickListener(this);
        mTopContinue.setOnClickListener(this);

        String unverifiedEmail = DtAppInfo.getInstance().getUnverifiedEmail();
        if (!unverifiedEmail.isEmpty()) {
            mEtInputEmail.setText(unverifiedEmail);
            mEtInputEmail.setSelection(mEtInputEmail.length());
        }
        // The keyboard is requested only in the normal flow; code-only modes and dialog mode never
        // show the email page.
        if (type == null || type.isEmpty()) {
            if (!isFromDialog) {
                showInputMethod();
            }
        }
    }

    /**
     * Requests the keyboard 250 ms later through mHandler instead of showing it directly.
     */
    private void showInputMethod() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToolsForAll.ShowInputMethod(LinkEmailAddressActivity.this);
            }
        }, 250);
    }

    /**
     * The id check builds the code page only once. Repeat calls, from onResume in dialog mode or
     * another successful register result, skip the build and only reset the report link and the
     * timers. A hidden current page is made visible before the new page is added.
     */
    private void initAccessCodeView(String email) {
        if (mCurrentLayout.getId() != R.id.link_email_access_code) {
            if (mCurrentLayout.getVisibility() == View.GONE) {
                mCurrentLayout.setVisibility(View.VISIBLE);
            }
            Tools.AddPageView(this, R.id.link_email_access_code, R.layout.link_bind_email_access_code);
            mCurrentLayout = (LinearLayout)findViewById(R.id.link_email_access_code);
            Tools.PutMap(mLinkEmailMap, mCurrentLayout);

            mTopBack = (LinearLayout)mCurrentLayout.findViewById(R.id.link_bind_code_back);
            mTopContinue = (LinearLayout)mCurrentLayout.findViewById(R.id.link_bind_email_continue);
            mTopContinue.setOnClickListener(this);
            mTopBack.setOnClickListener(this);
            String strDesc = getResources().getString(R.string.bind_email_access_code_content);
            // Puts the address into the page description through the format string resource.
            strDesc = String.format(strDesc, email);
            TextView richTextView = (TextView)findViewById(R.id.bind_email_code_text);
            richTextView.setText(strDesc);

            accessCodeView = (AccessCodeView) findViewById(R.id.verify_code_view);

            mResendLayout = (LinearLayout)mCurrentLayout.findViewById(R.id.bind_code_resend_layout);
            mResendBtn = (Button)mCurrentLayout.findViewById(R.id.bind_code_resend_btn);
            mResendBtn.setOnClickListener(this);

            mReportUsLayout = (LinearLayout)mCurrentLayout.findViewById(R.id.report_us_layout);
            mReportUsLayout.setOnClickListener(this);
            mReportTextView = (TextView)mCurrentLayout.findViewById(R.id.report_us_text);
            mReportTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            mLayoutCountUpTime = (RelativeLayout)mCurrentLayout.findViewById(R.id.bind_code_time_layout);
            mTextCountUpTime = (TextView)mCurrentLayout.findViewById(R.id.bind_code_time_text);

        }

        // The report link stays hidden until the 60-second report timer fires.
        mReportUsLayout.setVisibility(View.GONE);
        // Looks up the state for the current address. INIT starts the count-up: 1 to 15 are shown,
        // and on the 16th tick the resend button appears. Any other state means the address
        // already reached the resend stage, so resend and count-up stay hidden and only the report
        // timer runs.
        ActivateViewState state = mActivateStateViewMgr.getState(mEmailAddress);
        if (state == ActivateViewState.INIT) {
            createCountUpTimer();
            setCountUpLayoutVisible(true);
        } else {
            mResendLayout.setVisibility(View.GONE);
            setCountUpLayoutVisible(false);
            startReportUsTimer();
        }
    }

    private void setCountUpLayoutVisible(boolean visible) {
        if (visible) {
            mLayoutCountUpTime.setVisibility(View.VISIBLE);
        } else {
            mLayoutCountUpTime.setVisibility(View.GONE);
        }
    }

    private void stopReportUsTimer() {
        if (mReportTimer != null) {
            mReportTimer.stopTimer();
            mReportTimer = null;
        }
    }

    /**
     * Any running report timer is stopped first, so only one exists. The new one runs for 60,000
     * ms and, when it fires, onTimer shows the report link.
     */
    private void startReportUsTimer() {
        stopReportUsTimer();
        mReportTimer = new DTTimer(60*1000,false,this);
        mReportTimer.startTimer();
    }

    /**
     * Stops any previous count-up first, so a second call restarts counting from 0 instead of
     * running two timers.
     */
    private void createCountUpTimer() {
        destroyCountUpTimer();
        mCountUpTimer = new DTTimer(1000, true, this);
        mCountUpTimer.startTimer();
        mCountUpTick = 0;
    }

    /**
     * Clearing the field makes onTimer's equals check fail for a stopped timer, and resetting the
     * tick keeps the next count-up at 0.
     */
    private void destroyCountUpTimer() {
        if (mCountUpTimer != null) {
            mCountUpTimer.stopTimer();
            mCountUpTimer = null;
        }
        mCountUpTick = 0;
    }

    /**
     * Turns a null or empty field into "" so trim cannot fail, and stores the trimmed code in
     * mAccessCode.
     */
    private void getEditAccessCodeStr() {
        String context = accessCodeView.getEditContent();
        if (TextUtils.isEmpty(context)) {
            context = "";
        }
        mAccessCode = context.trim();
    }

    /**
     * Checks run in order. An empty code opens the no-code dialog, and fewer than 4 characters
     * ("123") opens the incorrect-code dialog. "1234" passes, then goes to TpClient verification
     * in code-only modes or to ActivationManager otherwise.
     */
    private void checkAccessCode() {

        getEditAccessCodeStr();
        if (mAccessCode.isEmpty()) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_dialog_no_access_code_empty");
            showNoAccessCodeDialog();
            return;
        }
        if (mAccessCode.length() < 4) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_dialog_no_access_code_invalid");
            ActivationUtil.showIncorrectAccessCodeDialog(this);
            return;
        }

        if (type!=null&&(type.equals("recoverPassword")||type.equals("activate"))){
            showWaitingDialog(R.string.wait);
            verifyAccessCode();
            return;
        }

        // The same adwords-info test as in showEmailVerificationDialog picks the replace call or
        // the later-activation call, so the code is checked through the same path that requested
        // it.
        if(DtAppInfo.getInstance().getAdwordsInfo()!=null&&!DtAppInfo.getInstance().getAdwordsInfo().isEmpty()){
            ActivationManager.getInstance().activateEmailReplace2(Integer.valueOf(mAccessCode));
        }else{
            ActivationManager.getInstance().activateEmailLater2(Integer.valueOf(mAccessCode));
        }
    }

    /**
     * The message shows the address and the formatted last register time. The address comes from
     * the intent in code-only and dialog modes, otherwise from the last typed value. The resend
     * button calls resendAccessCode.
     */
    private void showNoAccessCodeDialog() {
        String lastRegisteredTime = CallHistoryDbUtil.formatCallListTime(ActivationManager.getInstance().getLastRegisterTime());

        if (type!=null&&(type.equals("recoverPassword")||type.equals("activate"))){
            mEmailAddress = mRecoverPasswordEmail;
        }
        if (isFromDialog) {
            mEmailAddress = getIntent().getStringExtra("email");
        }
        CustomDialog.createTwoButtonDialog(mActivity, mActivity.getString(R.string.bind_email_no_access_code_titile), mActivity.getString(R.string.bind_email_no_access_code_content1, mEmailAddress, lastRegisteredTime), null, mActivity.getString(R.string.bind_email_no_access_code_resend), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_dialog_no_access_code_empty_resend_code");
                dialog.dismiss();
                resendAccessCode();
            }
        }, mActivity.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_dialog_no_access_code_empty_ok");
                dialog.dismiss();
            }
        });

    }

    private void showWrongAccessCodeEnteredDialog() {
        // No dialog is shown while the app is in the background.
        if (DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        CustomDialog.createOneButtonDialog(this, getString(R.string.access_code_warning_wrong_code_title),
                getString(R.string.bind_email_enter_the_correct_access_code),
                null,
                getString(R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    //检查账户是否已经激活
    private void checkActivatedUser(){
        // Uses ActivationManager's cached list for this address when there is one. Otherwise it
        // asks the server, and onCheckActivatedUserResult caches the reply and calls the same
        // handler, so a second Continue for the same address skips the request.
        mEmailAddress = mEtInputEmail.getText().toString().trim();
        if (ActivationManager.getInstance().getCachedList(mEmailAddress) != null) {
            ArrayList<ActivatedUser> activatedUserList = ActivationManager.getInstance().getCachedList(mEmailAddress);
            handleEmailActivatedUser(activatedUserList);
        } else {
            ActivationManager.getInstance().checkActivatedUserByEmail(mEmailAddress);
        }
    }

    /**
     * Format checks happen here, after the account check found no account. Yes calls replaceEmail
     * when adwords info is non-empty, otherwise registerEmailLater2. Either way,
     * onRegisterEmailLater opens the code page on success.
     */
    private void showEmailVerificationDialog() {
        mEmailAddress = mEtInputEmail.getText().toString().trim();
        if(mEmailAddress.isEmpty()) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_address_dialog_email_address_verification_empty");
            showNoEmailInputDialog(this);
            return;
        }

        if(!EmailUtil.isValidateEmail(mEmailAddress)) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_address_dialog_email_address_verification_invalid");
            createInvalidEmailDialog(this, mEmailAddress);
            return;
        }

        String dialogContent = getString(R.string.more_myprofile_input_email_dialog_content);
        dialogContent = String.format(dialogContent, mEmailAddress);

        CustomDialog.createTwoButtonDialog(mActivity,
                getString(R.string.more_myprofile_input_email_dialog_title),
                dialogContent,
                null,
                getString(R.string.no),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaTracker.getInstance().trackActivation("link_email", "link_email_address_dialog_email_address_verification_no");
                        dialog.dismiss();
                    }
                },
                getString(R.string.yes),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaTracker.getInstance().trackActivation("link_email", "link_email_address_dialog_email_address_verification_ok");
                        dialog.dismiss();
                        if(DtAppInfo.getInstance().getAdwordsInfo()!=null&&!DtAppInfo.getInstance().getAdwordsInfo().isEmpty()){
                            ActivationManager.getInstance().replaceEmail(getEmailAddress(LinkEmailAddressActivity.this));
                        }else{
                            ActivationManager.getInstance().registerEmailLater2(getEmailAddress(LinkEmailAddressActivity.this));
                        }

                    }
                });
    }

    private void showNoEmailInputDialog(Activity activity) {
        CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.bind_email_your_email_address),
                activity.getString(R.string.bind_email_enter_email),
                null,
                activity.getString(R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * The parameter shadows the field of the same name; the message is formatted with the passed
     * address.
     */
    private void createInvalidEmailDialog(Activity activity, String mEmailAddress) {
        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.bind_email_invalid_email, mEmailAddress),
                null,
                activity.getString(R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Finish or Invite. Finish opens
     * MoreBindEmailActivity with "isSuccess" true. Invite first asks for a name when the profile's
     * full name is empty, then opens InviteFirstActivity. Both buttons finish this activity.
     */
    private void showBindEmailOKDialog() {
        Dialog dlg = CustomDialog.createTwoButtonDialog(mActivity,
                mActivity.getString(R.string.bind_email_ok_title),
                mActivity.getString(R.string.bind_email_ok_content),
                null,
                mActivity.getString(R.string.finish),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(LinkEmailAddressActivity.this), MoreBindEmailActivity.class);
                        intent.putExtra("isSuccess", true);
                        getActivity(LinkEmailAddressActivity.this).startActivity(intent);
                        finish();
                    }
                },
                mActivity.getString(R.string.bind_email_ok_invite),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ( MyProfileManager.getProfile().getFullName().isEmpty()){
                            InviteFriendUtil.showAddNameDialogWithCallback(DTApplication.getInstance().getMainActivity(), new LayoutVisibilityListener() {
                                @Override
                                public void onHidden() {
                                    GaTracker.getInstance().trackLoadView("InviteFirstActivity", "[4]", "[NoBonus]");
                                    InviteFirstActivity.start(LinkEmailAddressActivity.this,false);
                                }
                            });
                        }else{
                            GaTracker.getInstance().trackLoadView("InviteFirstActivity", "[4]", "[NoBonus]");
                            InviteFirstActivity.start(LinkEmailAddressActivity.this,false);
                        }
                        finish();
                    }
                });
        // Cancel settings are applied only when CustomDialog returned a dialog.
        if (dlg != null) {
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
        }
        // Runs as soon as the dialog is created, not when a button is pressed.
        refreshSmsWhenBindedIfNeed();
    }

    /**
     * Dialog mode finishes at once. Otherwise, on the code page the stack holds two pages, so
     * Tools.MoveMap returns to the email page; on the email page alone the activity finishes.
     */
    public void backView(){

        if(isFromDialog){
            finish();
            return;
        }

        if(mLinkEmailMap.size() > 1){
            mCurrentLayout = Tools.MoveMap(mLinkEmailMap, mCurrentLayout, mActivity);
        }else{
            finish();
        }
    }

    /**
     * These static accessors give the anonymous dialog listeners the activity's fields and private
     * methods.
     */
    public static Activity getActivity(LinkEmailAddressActivity aty) {
        return aty.mActivity;
    }

    public static String getEmailAddress(LinkEmailAddressActivity aty) {
        return aty.mEmailAddress;
    }

    public static LinearLayout getResendLayout(LinkEmailAddressActivity aty) {
        return aty.mResendLayout;
    }

    public static ActivateViewStateMgr getActivateViewStateMgr(LinkEmailAddressActivity aty) {
        return aty.mActivateStateViewMgr;
    }

    public static void backToScreenProtectFor(LinkEmailAddressActivity aty) {
        aty.backToScreenProtect();
    }
    public static void resendAccessCodeFor(LinkEmailAddressActivity aty) {
        aty.resendAccessCode();
    }

    /**
     * Code-only modes resend through a recover-password request; the normal flow resends through
     * ActivationManager for its current activation type.
     */
    private void resendAccessCode() {
        if (type!=null&&(type.equals("recoverPassword")||type.equals("activate"))) {
            resendRecoverPassword();
        } else {
            ActivationManager.getInstance().resendAccessCodeForCurrentType(true);
        }
    }

    /**
     * Sends type 1 with a JSON body built from "email", the intent's address and the country code.
     * Example: with noCode 0 from the intent, the first resend sends 0 and the next sends 1.
     */
    private void resendRecoverPassword(){
        DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
        cmd.type = 1;
        cmd.json = DTRecoverPasswordCmd.toJsonRep("email", mRecoverPasswordEmail,DTSystemContext.getCountryCode());
        cmd.noCode = mNoCode;
        TpClient.getInstance().recoverPassword(cmd);
        mNoCode += 1;
    }

    /**
     * Without a network, CheckHasNetwork returns false and no dialog opens.
     */
    private void onClickResendButton() {
        if(ToolsForConnect.CheckHasNetwork(this)) {
            showResendAccessCodeDialog();
        }
    }

    /**
     * Uses the address ActivationManager registered, not mEmailAddress.
     */
    private void onClickReportUsButton() {
        BindPhoneWarningDialogs.showNoAccessCodeDialog(this, ActivationManager.getInstance().getRegisterEmail());
    }


    /**
     * Continue resends the code, hides the resend button, records AFTER_RESEND for the address and
     * starts the report timer. A later initAccessCodeView for that address therefore goes straight
     * to the report timer.
     */
    private void showResendAccessCodeDialog() {

        if (type!=null&&(type.equals("recoverPassword")||type.equals("activate"))) {
            mEmailAddress = mRecoverPasswordEmail;
        }
        CustomDialog.createTwoButtonDialog(mActivity,
                mActivity.getString(R.string.resencd_access_code_prompt_title),
                mActivity.getString(R.string.bind_email_resend_code_confirm,mEmailAddress),
                null,
                mActivity.getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                mActivity.getString(R.string.btn_continue),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resendAccessCode();
                        getResendLayout(LinkEmailAddressActivity.this).setVisibility(View.GONE);
                        ActivateViewState state = ActivateViewState.AFTER_RESEND;
                        getActivateViewStateMgr(LinkEmailAddressActivity.this).setStateOfPhoneNumber(getEmailAddress(LinkEmailAddressActivity.this), state);
                        startReportUsTimerFor(LinkEmailAddressActivity.this);
                    }
                });
    }


    public static void startReportUsTimerFor(LinkEmailAddressActivity aty) {
        aty.startReportUsTimer();
    }

    /**
     * Builds a type 1 request with the recover address, country code, current user id and numeric
     * code. The answer arrives as a VerifyAccessCodeEvent.
     */
    private void verifyAccessCode() {
        DTVerifyAccessCodeCmd cmd = new DTVerifyAccessCodeCmd();
        cmd.json = DTVerifyAccessCodeCmd.toJsonRep("email", mRecoverPasswordEmail, DTSystemContext.getCountryCode());
        cmd.type = 1;
        cmd.userId = Long.valueOf(DtAppInfo.getInstance().getUserIdValue());
        cmd.accessCode = Integer.parseInt(mAccessCode);
        TpClient.getInstance().verifyAccessCode(cmd);
    }

    /**
     * Delivered on the main thread while the activity is registered between onResume and onStop. A
     * result of 1 opens the password screen with the returned password and finishes; any other
     * result shows a toast and keeps the code page open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVerifyAccessCodeEvent(VerifyAccessCodeEvent event) {
        dismissWaitingDialog();
        if (event.getResponse().getResult() == 1) {
            toModifyPassword(event.getResponse().password);
            finish();
        } else {
            Toast.makeText(this,R.string.access_code_wrong,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the mode to the "type" extra, "recoverPassword" to "recover" and "activate" to
     * "activate". REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
     * one.
     */
    private void toModifyPassword(String password) {
        Intent intent = new Intent (this, MoreSetupPasswordActivity.class);
        if (type.equals("recoverPassword")) {
            intent.putExtra("type","recover");
        } else if (type.equals("activate")) {
            intent.putExtra("type","activate");
        }
        intent.putExtra("password",password);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * These phone, device and account-kit callbacks are part of ActivationListener but do nothing
     * on this screen.
     */
    @Override
    public void onActivateAccountKit(DTActivateAccountKitResponse response) {

    }

    @Override
    public void onActivateDevice(DTActivationResponse response) {
    }

    public void onActivateDeviceTimeout(){
    }

    @Override
    public void onActivatePhoneNumber(DTActivationResponse response) {
    }

    @Override
    public void onActivatePhoneNumberChange(DTRestCallBase resp) {
    }

    @Override
    public void onActivatePhoneNumberLater(DTRestCallBase resp) {
    }

    public void onActivatePhoneNumberTimeout(){
    }

    @Override
    public void onActivateEmail(DTActivationResponse response) {
        TZLog.i(tag, "onActivateEmail, response:" + response.toString());
    }


    /**
     * Error code 0 marks the email as verified and shows the success dialog; any other code goes
     * to handleActivatedError.
     */
    @Override
    public void onActivateEmailLater(DTRestCallBase response) {
        TZLog.i(tag, "onActivateEmailLater response" + response.toString());
        if (response.getErrCode() == 0) {
            SharedPreferenceUtilVariousStatus.setIsUserVerifyEmail(true);
            showBindEmailOKDialog();
        } else {
            handleActivatedError(response.getErrCode());
        }

    }

    private void goToDeactivatePreviousAccount(final ActivationType activationType, final String emailAddress, final String previousElraniaID, final String previousElraniaDisplayName, final String mAccessCode) {
        DeactivatePreviousAccountActivity.start(this, activationType, emailAddress, previousElraniaID, previousElraniaDisplayName, mAccessCode);
    }

    /**
     * 60203 or 60204 shows the wrong-code dialog. Otherwise it uses the last account check. If an
     * account was found with this user's id, the success dialog shows; if with another id, the
     * deactivate screen opens with the address, the previous id and name and the code, and this
     * activity finishes. With no account found, 80301 shows the same-email dialog and any other
     * code shows the server-down dialog.
     */
    private void handleActivatedError(int errorCode) {
        if (errorCode == 60203 || errorCode == 60204) {
            showWrongAccessCodeEnteredDialog();
        } else {
            if (isActivatedUser){
                if (isSameElraniaID) {
                    showBindEmailOKDialog();
                }else{
                    goToDeactivatePreviousAccount(ActivationType.EMAIL_LATER, mEmailAddress, previousElraniaID, previousElraniaDisplayName, mAccessCode);
                    finish();
                }
            }else{
                if (errorCode == 80301) {
                    ActivationUtil.showSameEmailActivatingDialog(mActivity);
                } else {
                    ActivationManager.getInstance().showEmailServerDownDialog();
                }
            }

        }
    }

    //处理获取已经激活过的结果
    private void handleEmailActivatedUser(ArrayList<ActivatedUser> activatedUserList) {
        // This is reset on every call so a result for an earlier address does not carry over. In
        // the loop the last entry sets previousElraniaID, the display name and isSameElraniaID,
        // while appType is read from the first entry.
        isActivatedUser = false;
        // A null list and an empty list both count as no existing account.
        if (activatedUserList != null && activatedUserList.size() > 0) {
            isActivatedUser = true;
        }

        TZLog.i(tag, "handleEmailActivatedUser, isActivatedUser:" + isActivatedUser);
        String myElraniaID = DtAppInfo.getInstance().getElraniaId();
        if (isActivatedUser) {
            for(ActivatedUser activatedUser : activatedUserList) {
                previousElraniaID = String.valueOf(activatedUser.elraniaId);
                previousElraniaDisplayName = activatedUser.displayName;
                // Compared as strings, with the listed elraniaId converted through String.valueOf.
                isSameElraniaID = myElraniaID.equals(previousElraniaID);

                TZLog.i(tag, "handleEmailActivatedUser, isSameElraniaID:" + isSameElraniaID);
            }
            TZLog.i(tag, "onCheckActivatedUserResult ActivatedUserInfo" + activatedUserList.get(0).toString());
            // Equal to UrlConstants.APP_TYPE shows the same-email dialog. Any other value shows
            // the other-app dialog with that appType and 1. In both cases the flow stops here
            // without registering.
            int appType = activatedUserList.get(0).appType;
            if (appType == UrlConstants.APP_TYPE) {//当前app
                TZLog.i(tag, "handleEmailActivatedUser appType == curAppType =" + appType);
                ActivationUtil.showSameEmailActivatingDialog(mActivity);
            } else {
                TZLog.i(tag, "handleEmailActivatedUser appType != curAppType appType =" + appType);
                ActivationManager.getInstance().showHaveRegisteredOtherAppDialog(appType, 1);
            }
        } else {//还没注册账号，弹出确认邮箱对话框
            TZLog.i(tag, "onCheckActivatedUserResult activatedUserList.size() == 0");
            // No account was found, so the confirmation dialog continues the flow toward sending a
            // code.
            showEmailVerificationDialog();
        }
    }

    @Override
    public void onCheckActivatedUserResult(int result, ArrayList<ActivatedUser> activatedUserList) {
        // A result other than 1 is ignored and nothing is cached, so the next Continue asks the
        // server again.
        TZLog.i(tag, "onCheckActivatedUserResult, isActivatedUser = " + isActivatedUser);
        if (result != 1) {
            return;
        }

        // Cached under the current address, which checkActivatedUser set before sending the
        // request.
        ActivationManager.getInstance().putCache(mEmailAddress, activatedUserList);

        //处理收到的激活用户列表
        handleEmailActivatedUser(activatedUserList);
    }

    @Override
    public void onRegisterPhoneNumberChange(DTReplaceRegisterPrimaryPhoneNumberResponse resp) {
    }

    @Override
    public void onRegisterPhoneNumberLater(DTRegisterPhoneNumberResponse resp) {

    }

    public void onRegisterPhoneNumberTimeout(){
    }

    @Override
    public void onRegisterEmail(boolean isEmailExisted) {

    }

    /**
     * On success the code page opens for the address, except in dialog mode, where onResume has
     * already opened it.
     */
    @Override
    public void onRegisterEmailLater(DTRestCallBase response) {
        if(response.getErrCode()==0&&!isFromDialog){
            initAccessCodeView(mEmailAddress);
        }

    }
    public void onRegisterDeviceTimeout(){
    }

    @Override
    public void onActivateSecondPhoneNumber(DTRestCallBase resp){
    }

    /**
     * The isRegistered check avoids registering twice when the activity resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Dialog mode repeats this on every resume: initAccessCodeView re-evaluates the timers and
        // registerEmailLater2 requests a code for the intent's address again.
        if(isFromDialog){
            mEmailAddress = this.getIntent().getStringExtra("email");
            initAccessCodeView(mEmailAddress);
            ActivationManager.getInstance().registerEmailLater2(mEmailAddress);
        }
    }

    /**
     * Stops both timers so onTimer no longer touches this activity's views, and drops the
     * ActivationManager attachment and listener added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyCountUpTimer();
        stopReportUsTimer();
        ActivationManager.getInstance().detachActivity(this);
        ActivationManager.getInstance().removeListener(this);
        mLinkEmailMap.clear();
    }

    /**
     * Pairs with the registration in onResume, so VerifyAccessCodeEvent is delivered only while
     * the activity is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Dispatches by view id. Back on the code page stops both timers first, then steps back with
     * backView in the normal flow or finishes through screen protection in code-only modes. Both
     * Continue buttons do nothing without a network.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_input_email_back) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_address_back");
            backView();
        } else if (id == R.id.link_bind_code_back) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_back");
            destroyCountUpTimer();
            stopReportUsTimer();
            if (type==null||type.isEmpty()){
                backView();
            }else if(type.equals("recoverPassword")||type.equals("activate")){
                backToScreenProtect();
                finish();
            }
        } else if (id == R.id.ll_input_email_continue) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_address_continue");
            if(ToolsForConnect.CheckHasNetwork(this)) {
                checkActivatedUser();
            }
        } else if (id == R.id.link_bind_email_continue) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_continue");
            if(ToolsForConnect.CheckHasNetwork(this)) {
                checkAccessCode();
            }
        } else if (id == R.id.bind_code_resend_btn) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_resend_access_code");

            onClickResendButton();
        } else if (id == R.id.report_us_layout) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_report_us");
            onClickReportUsButton();
        }
    }

    @Override
    public void onRegister(boolean isPhoneExisted) {
        //do nothing
    }

    @Override
    public void onTimer(DTTimer timer){
        // Matches against the current timer fields; a stopped timer's field is null, so it matches
        // neither branch.
        if (timer.equals(mCountUpTimer)){
            mCountUpTick++;
            // Example: ticks 1 to 15 are shown as text. Tick 16 stops the count-up, swaps the
            // counter for the resend button and records RESEND for the address.
            if (mCountUpTick > 15){
                destroyCountUpTimer();
                setCountUpLayoutVisible(false);
                mResendLayout.setVisibility(View.VISIBLE);
                mActivateStateViewMgr.setStateOfPhoneNumber(mEmailAddress, ActivateViewState.RESEND);
            } else {
                mTextCountUpTime.setText(String.valueOf(mCountUpTick));
            }
        } else if (timer.equals(mReportTimer)){
            mReportUsLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sends the routed bind-success event only when the app info reports isExpired.
     */
    public void refreshSmsWhenBindedIfNeed(){
        if (DtAppInfo.getInstance().isExpired()){
            GaTracker.getInstance().sendRoutedEvent("device_activate","bind_email_success",null,0L);
        }
    }
}
