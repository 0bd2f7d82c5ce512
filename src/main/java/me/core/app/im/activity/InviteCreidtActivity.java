/*
 * Runs the invite-for-credits screen: a fixed set of invite channel rows plus a list of share
 * targets loaded at runtime, each click leading into a send or share flow with analytics labelled
 * by whether a bonus applies. onCreate registers a receiver for invite-send status broadcasts,
 * settles the bonus flag and intent extras, and then builds the views and wires their listeners.
 * The receiver works with a DTTimer: a timer broadcast arms the timeout, a success or failure
 * broadcast stops it, and expiry unregisters the receiver and reports failure. The filter field
 * also records whether the receiver is registered. After any invite item has been clicked,
 * onResume shows a reward dialog or the step-guide dialog.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import assistance.AssistanceManager;
import me.core.app.im.dialog.GetInvitationRewardDialog;
import me.core.app.im.dialog.InviteStepDialog;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.invite.InviteShareItem;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.PendingMessageQueue;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GaTimerUtils;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.StrUtils;
import me.core.app.im.view.invite.InviteCopyLinkView;
import me.core.app.im.view.item.ItemInviteVerticalView;
import me.core.app.im.view.item.ItemInviteView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import app.callhistory.db.ContactDbManager;

public class InviteCreidtActivity extends DTActivity implements View.OnClickListener {
    public static final String tag = "InviteCreidtActivity";
    private ItemInviteView viewSMSLayout;
    private ItemInviteView viewEmailLayout;
    private ItemInviteView viewMessengerLayout;
    private ItemInviteView viewWeChatFriendsLayout;
    private ItemInviteView viewWhatsAppLayout;
    private FrameLayout flCreditsAssistance;
    private LinearLayout mBackLayout;
    /**
     * Non-null from initRegisterReceiver until the send timeout clears it. onDestroy only
     * unregisters while it is set, and onResume registers again when it is null, so it prevents a
     * double unregister.
     */
    private IntentFilter filter = null;
    /**
     * At most one timeout timer exists at a time: startTimer always stops the old one first, and
     * stopTimer sets this back to null.
     */
    private DTTimer isSuccessTimer = null;
    /**
     * Filled only in initCopyLinkView, and stays unset when copy-link pre-fill is disabled. For
     * that reason every share-row click in onClick checks the size before indexing.
     */
    private List<InviteShareItem> inviteShareModelList;
    /**
     * Loaded in initUI. It must be set before showInviteStepHelp or showInviteStepDialog run,
     * because both test its size first.
     */
    private List<InviteFriendMgr.InviteStepInfo> stepList;

    /**
     * Reads the extras from the launch intent. forSendMoney is later passed to InviteActivity for
     * the SMS and email flows. A missing NotificationType defaults to -1, so the wake-up analytics
     * event is sent only when the extra is exactly 9.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            isForSendMoney = intent.getBooleanExtra("forSendMoney", false);
            int notificationType = intent.getIntExtra("NotificationType", -1);
            if (9 == notificationType) {
                GaTracker.getInstance().sendRoutedEvent("user_wake_up",
                    "first_two_days_got_free_credits_no_invite_handled", null, 0);
                TZLog.i(tag, "user wake up first two days got free credits no invite handled");
            }
        }
    }

    /**
     * Set by any invite row click or copy-link click, and read in onResume after the user returns
     * from the share flow. Only the reward-dialog branch clears it, so in the other branch each
     * later resume tries the step dialog again. The show-count cap in showInviteStepDialog limits
     * how often it appears.
     */
    private boolean isClickItem = false;

    /**
     * Returns early when copy-link pre-fill is disabled, so in that case the share list is never
     * loaded and neither share layout is inflated. Otherwise the list size picks the layout: 0
     * shows nothing, 1 or 2 use the horizontal stub, and 3 or more use the vertical stub.
     */
    private void initCopyLinkView() {
        LinearLayout llContainer = this.findViewById(R.id.ll_copy_link_container);
        if (InviteUtil.isPreFillDisabled("type_copy_link")) {
            llContainer.setVisibility(View.GONE);

            return;
        }

        InviteCopyLinkView copyLinkView = this.findViewById(R.id.view_invite_copy_link);
        // isReward must already hold its final value here; onCreate sets it before calling initUI.
        copyLinkView.setHasBonus(isReward);
        copyLinkView.setHeadVisible(false);
        // A copy-link click only marks an item as clicked, so the next onResume can show the
        // follow-up dialog.
        copyLinkView.setOnCopyLinkClickListener(new InviteCopyLinkView.OnCopyLinkClickListener() {
            @Override
            public void onCopyLinkClick() {
                isClickItem = true;
            }
        });

        inviteShareModelList = InviteUtil.getInviteShareModelList(this);
        int size = StrUtils.size(inviteShareModelList);
        if (size == 0) {
            return;
        }

        // Example with size 1: only the first row is filled and its bottom divider is hidden. The
        // second row still gets a click listener, but the size > 1 check in onClick makes that
        // click do nothing.
        if (size <= 2) {
            ViewStub viewStub = this.findViewById(R.id.view_stub_invite_horizontal);
            viewStub.inflate();

            ItemInviteView viewFirst = this.findViewById(R.id.ll_share_first);
            ItemInviteView viewSecond = this.findViewById(R.id.ll_share_second);

            InviteShareItem firstShareItem = inviteShareModelList.get(0);
            viewFirst.setInviteIcon(ContextCompat.getDrawable(this, firstShareItem.getIconResId()));
            viewFirst.setInviteText(this.getString(firstShareItem.getTextResId()));
            viewFirst.setVisibility(View.VISIBLE);
            GaTracker.getInstance().trackImpression(tag, firstShareItem.getName(), viewFirst);

            // The bottom divider is removed from whichever row is the last one filled: the second
            // row when size is 2, the first row otherwise.
            if (size == 2) {
                InviteShareItem secondShareModel = inviteShareModelList.get(1);
                viewSecond.setInviteIcon(ContextCompat.getDrawable(this, secondShareModel.getIconResId()));
                viewSecond.setInviteText(this.getString(secondShareModel.getTextResId()));
                viewSecond.setVisibility(View.VISIBLE);
                GaTracker.getInstance().trackImpression(tag, secondShareModel.getName(), viewSecond);
                viewSecond.setDownDivider(false);
            } else {
                viewFirst.setDownDivider(false);
            }

            viewFirst.setOnClickListener(this);
            viewSecond.setOnClickListener(this);
        } else {
            ViewStub viewStub = this.findViewById(R.id.view_stub_invite_vertical);
            viewStub.inflate();

            // Both stubs use the same row ids, ll_share_first through ll_share_fourth, so one set
            // of onClick branches handles either layout by list index.
            ItemInviteVerticalView viewFirst = this.findViewById(R.id.ll_share_first);
            ItemInviteVerticalView viewSecond = this.findViewById(R.id.ll_share_second);
            ItemInviteVerticalView viewThird = this.findViewById(R.id.ll_share_third);
            ItemInviteVerticalView viewFourth = this.findViewById(R.id.ll_share_fourth);

            InviteShareItem firstShareModel = inviteShareModelList.get(0);
            viewFirst.setShareIcon(ContextCompat.getDrawable(this, firstShareModel.getIconResId()));
            viewFirst.setShareText(this.getString(firstShareModel.getTextResId()));
            viewFirst.setVisibility(View.VISIBLE);
            GaTracker.getInstance().trackImpression(tag, firstShareModel.getName(), viewFirst);

            InviteShareItem secondShareModel = inviteShareModelList.get(1);
            viewSecond.setShareIcon(ContextCompat.getDrawable(this, secondShareModel.getIconResId()));
            viewSecond.setShareText(this.getString(secondShareModel.getTextResId()));
            viewSecond.setVisibility(View.VISIBLE);
            GaTracker.getInstance().trackImpression(tag, secondShareModel.getName(), viewSecond);

            // Sizes 3 and 4 fill the third and fourth rows. The first two rows were already filled
            // above.
            if (size == 3) {
                InviteShareItem thirdShareModel = inviteShareModelList.get(2);
                viewThird.setShareIcon(ContextCompat.getDrawable(this, thirdShareModel.getIconResId()));
                viewThird.setShareText(this.getString(thirdShareModel.getTextResId()));
                viewThird.setVisibility(View.VISIBLE);
                GaTracker.getInstance().trackImpression(tag, thirdShareModel.getName(), viewThird);
            } else if (size == 4) {
                InviteShareItem thirdShareModel = inviteShareModelList.get(2);
                viewThird.setShareIcon(ContextCompat.getDrawable(this, thirdShareModel.getIconResId()));
                viewThird.setShareText(this.getString(thirdShareModel.getTextResId()));
                viewThird.setVisibility(View.VISIBLE);
                GaTracker.getInstance().trackImpression(tag, thirdShareModel.getName(), viewThird);

                InviteShareItem fourShareModel = inviteShareModelList.get(3);
                viewFourth.setShareIcon(ContextCompat.getDrawable(this, fourShareModel.getIconResId()));
                viewFourth.setShareText(this.getString(fourShareModel.getTextResId()));
                viewFourth.setVisibility(View.VISIBLE);
                GaTracker.getInstance().trackImpression(tag, fourShareModel.getName(), viewFourth);
            }

            // All four rows get listeners whether they are filled or not; onClick checks the list
            // size against each row's index.
            viewFirst.setOnClickListener(this);
            viewSecond.setOnClickListener(this);
            viewThird.setOnClickListener(this);
            viewFourth.setOnClickListener(this);
        }
    }

    private void createWXManager() {
    }

    /**
     * Listens for the success, failure and timer actions of an invite send. Assigning filter is
     * what marks the receiver as registered. It is called from onCreate, and from onResume after a
     * timeout has unregistered the receiver.
     */
    public void initRegisterReceiver() {
        filter = new IntentFilter();
        filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS);
        filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_FAILED);
        filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_TIMER);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Builds the header text by inserting the credit name and app name into the format string,
     * then styles it through StrUtils.getInviteBonusString. If that returns null, the header keeps
     * its layout text. Next it sets which fixed rows are visible, fills the share area, loads the
     * steps, and adds the assistance view. Impressions are tracked for the messaging rows even
     * when they are hidden.
     */
    public void initUI() {
        TextView tvHead = this.findViewById(R.id.tv_head);
        String str = getString(R.string.invite_module_earn_credits_after_share_success_key, getString(R
            .string.format_credit_name), getString(R.string.app_name), getString(R.string
            .format_credit_name));
        SpannableString spannableString = StrUtils.getInviteBonusString(this, str, "20", "1000");
        if (null != spannableString) {
            tvHead.setText(spannableString);
        }
        mBackLayout = (LinearLayout) this.findViewById(R.id.invite_back);
        viewSMSLayout = (ItemInviteView) this.findViewById(R.id.view_sms);
        viewEmailLayout = (ItemInviteView) this.findViewById(R.id.view_email);
        viewMessengerLayout = (ItemInviteView) this.findViewById(R.id.view_messenger);
        viewWeChatFriendsLayout = (ItemInviteView) this.findViewById(R.id.view_wechat_friends);
        viewWhatsAppLayout = (ItemInviteView) this.findViewById(R.id.view_whatsapp);
        flCreditsAssistance = (FrameLayout) this.findViewById(R.id.fl_credits_assistance);

        // The Messenger-share row is shown only when InviteUtil reports that this kind of share is
        // available.
        if (InviteUtil.isMessengerShareAvailable(this)) {
            viewMessengerLayout.setVisibility(View.VISIBLE);
        } else {
            viewMessengerLayout.setVisibility(View.GONE);
        }

        GaTracker.getInstance().trackImpression(tag, "Messenger", viewMessengerLayout);
        // The row for the "com.whatsapp" package is shown only when that package is installed.
        if (!DtUtil.isPackageInstalled("com.whatsapp", this)) {
            viewWhatsAppLayout.setVisibility(View.GONE);
        } else {
            viewWhatsAppLayout.setVisibility(View.VISIBLE);

        }
        GaTracker.getInstance().trackImpression(tag, "WhatsApp", viewWhatsAppLayout);

        // This row is always hidden, but it still gets a click listener in setListener.
        viewWeChatFriendsLayout.setVisibility(View.GONE);
        GaTracker.getInstance().trackImpression(tag, "WeChat", viewWeChatFriendsLayout);
        // The SMS row stays as laid out when either a SIM is ready or a primary private number
        // exists. For example, a device with no SIM but with a primary number keeps the row.
        if (!(DtUtil.isSimReady(this) || (PrivatePhoneNumberManager.getInstance().getPrimaryPhoneNumber() != null))) {
            viewSMSLayout.setVisibility(View.GONE);
        }

        initCopyLinkView();

        // The steps must be loaded before showInviteStepHelp, which returns early unless the step
        // count is valid.
        stepList = InviteFriendMgr.getInstance().getStepList();
        showInviteStepHelp();

        AssistanceManager.getInstance().showAssistance(this, flCreditsAssistance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When invitation-code support equals 1, the result is ignored. In that mode the reward
        // dialog in onResume is used instead.
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == AppConfig.getInstance().getInvitationCodeSupport()) {
            return;
        }

        // INVITE_SUCCESS is 1; any other result code shows nothing.
        if (resultCode == INVITE_SUCCESS) {
            DialogUtil.showInviteSuccessDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_back) {
            GaTracker.getInstance().trackClickAction(tag, "Back");
            this.finish();
        } else if (id == R.id.ll_help) {
            GaTracker.getInstance().trackClickAction("SupportInvite", TrackingEvents.help);
            // false means a help click neither counts toward nor is blocked by the automatic show
            // cap.
            showInviteStepDialog(false);
        } else if (id == R.id.view_sms) {
            isClickItem = true;

            AppSeeUtil.addInviteSMSEvent();

            GaTracker.getInstance().trackClickAction(tag, "SMS", isReward ? "[Bonus]" : "[NoBonus]");
            // The received list is cleared before it is checked, so the invite-list flag is set
            // whenever getReceivedList returns a non-null list that is empty after clearing.
            PendingMessageQueue.getInstance().clearReceivedList();
            if (PendingMessageQueue.getInstance().getReceivedList() != null &&
                PendingMessageQueue.getInstance().getReceivedList().size() == 0) {
                ContactDbManager.setInviteListFlagAsync();
            }
            InviteActivity.startForSendMoney(
                this, InviteActivity.Type.SMS, isReward, isForSendMoney);
        } else if (id == R.id.view_email) {
            isClickItem = true;

            AppSeeUtil.addInviteSMSEvent();

            GaTracker.getInstance().trackClickAction(tag, "Email", isReward ? "[Bonus]" : "[NoBonus]");
            // Unlike the SMS path, the sent list is not cleared first, so the email-list flag is
            // set only when that list is already empty.
            if (PendingMessageQueue.getInstance().getSentList() != null &&
                PendingMessageQueue.getInstance().getSentList().size() == 0) {
                ContactDbManager.setEmailListFlagAsync();
            }
            TZLog.d(tag, "is invite all eamil" + AppConfig.getInstance().isIvtAllEml());
            InviteActivity.startForSendMoney(
                this, InviteActivity.Type.EMAIL, isReward, isForSendMoney);
        } else {
            if (DTApplication.getInstance().getNetworkMonitor().isReachable()
                && AppConnectionManager.getInstance().isConnected()) {
                if (id == R.id.view_messenger) {
                    isClickItem = true;

                    GaTracker.getInstance().sendRoutedEvent("invite_friends",
                        "invite_messenger_friends_has_bonus", null, 0);
                    GaTracker.getInstance().trackClickAction(tag,
                        "Messenger",
                        isReward ? "[Bonus]" : "[NoBonus]");
                    // The share starts only after the pre-fill dialog for the package reports
                    // completion. The arguments 0 and 11 are passed through to InviteUtil
                    // unchanged.
                    InviteUtil.showPreFillDialog(this, "com.facebook.orca", new InviteUtil
                        .FeedbackCallback() {
                        @Override
                        public void onComplete() {
                            InviteUtil.inviteShareToApp(InviteCreidtActivity.this,
                                isReward,
                                0,
                                11,
                                "com.facebook.orca");
                        }
                    });
                } else if (id == R.id.view_wechat_friends) {
                    // This branch only logs the click; it starts no share flow.
                    isClickItem = true;

                    // wechat invite
                    AppSeeUtil.addInviteWechatEvent();

                    GaTracker.getInstance().trackClickAction(tag,
                        "WeChat",
                        isReward ? "[Bonus]" : "[NoBonus]");
                } else if (id == R.id.view_whatsapp) {
                    isClickItem = true;

                    AppSeeUtil.addInviteWhatsappEvent();
                    GaTracker.getInstance().trackClickAction(tag,
                        "WhatsApp",
                        isReward ? "[Bonus]" : "[NoBonus]");

                    // As with the Messenger path, the default share runs only from the pre-fill
                    // dialog's completion callback.
                    InviteUtil.showPreFillDialog(this,
                        "com.whatsapp", new InviteUtil.FeedbackCallback() {
                        @Override
                        public void onComplete() {
                            InviteUtil.shareWhatsAppDefault(InviteCreidtActivity.this, isReward);
                        }
                    });
                } else if (id == R.id.ll_share_first) {
                    // Each share row maps to the item at its index (0 to 3). The size check turns
                    // a click on an unfilled row into a no-op.
                    if (StrUtils.size(inviteShareModelList) > 0) {
                        isClickItem = true;

                        InviteShareItem firstShareModel = inviteShareModelList.get(0);
                        GaTracker.getInstance().trackClickAction(tag, firstShareModel.getName(), isReward ?
                            "[Bonus]" : "[NoBonus]");
                        InviteUtil.inviteShareToApp(this,
                            isReward,
                            0,
                            firstShareModel.getShareType(),
                            firstShareModel.getPackageName());
                    }
                } else if (id == R.id.ll_share_second) {
                    if (StrUtils.size(inviteShareModelList) > 1) {
                        isClickItem = true;

                        InviteShareItem secondShareModel = inviteShareModelList.get(1);
                        GaTracker.getInstance().trackClickAction(tag, secondShareModel.getName(), isReward
                            ? "[Bonus]" : "[NoBonus]");
                        InviteUtil.inviteShareToApp(this,
                            isReward,
                            0,
                            secondShareModel.getShareType(),
                            secondShareModel.getPackageName());
                    }
                } else if (id == R.id.ll_share_third) {
                    if (StrUtils.size(inviteShareModelList) > 2) {
                        isClickItem = true;

                        InviteShareItem thirdShareModel = inviteShareModelList.get(2);
                        GaTracker.getInstance().trackClickAction(tag, thirdShareModel.getName(), isReward ?
                            "[Bonus]" : "[NoBonus]");
                        InviteUtil.inviteShareToApp(this,
                            isReward,
                            0,
                            thirdShareModel.getShareType(),
                            thirdShareModel.getPackageName());
                    }
                } else if (id == R.id.ll_share_fourth) {
                    if (StrUtils.size(inviteShareModelList) > 3) {
                        isClickItem = true;

                        InviteShareItem fourthShareModel = inviteShareModelList.get(3);
                        GaTracker.getInstance().trackClickAction(tag, fourthShareModel.getName(), isReward
                            ? "[Bonus]" : "[NoBonus]");
                        InviteUtil.inviteShareToApp(this,
                            isReward,
                            0,
                            fourthShareModel.getShareType(),
                            fourthShareModel.getPackageName());
                    }
                }
            } else {
                DialogUtil.ShowDialogForNetworkError(InviteCreidtActivity.this);
            }
        }
    }

    /**
     * Starts true, is replaced in onCreate by the EntranceEarnCredit config value, and is then
     * replaced again by the is_reward_key extra when the intent carries it. It feeds the copy-link
     * bonus flag, the analytics labels, the share calls and the reward branch in onResume.
     */
    private boolean isReward = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(tag);
        initRegisterReceiver();
        setContentView(R.layout.activity_invite_credit);
        isReward = AppConfig.getInstance().getInviteInterfaceBonus().EntranceEarnCredit;
        if (getIntent() != null && getIntent().hasExtra("is_reward_key")) {
            isReward = getIntent().getBooleanExtra("is_reward_key", true);
        }

        handleIntent();
        initUI();
        setListener();
        mGaTimerUtils = new GaTimerUtils();
        AppSeeUtil.addInviteWithCreditEvent();
    }

    /**
     * activity destroy remove BroadcastReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timeout may already have unregistered the receiver and cleared filter. Checking it
        // here keeps a second unregister from running.
        if (filter != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Cancels any pending send timeout so it cannot fire after the activity is destroyed.
        stopTimer();
    }

    /**
     * activity resume : add BroadcastReceiver to accept signal which sent message status.
     */
    @Override
    public void onResume() {
        super.onResume();
        TZLog.d(tag, "onResume filter is " + filter);
        // Registers the receiver again if a send timeout removed it while the user was away.
        if (filter == null) {
            initRegisterReceiver();
        }

        if (isClickItem) {
            // In bonus mode with invitation-code support equal to 1, the reward dialog comes
            // first. Its dismissal then opens the step dialog, so the two never overlap.
            if (isReward &&
                1 == AppConfig.getInstance().getInvitationCodeSupport()) {
                isClickItem = false;
                // show input invite dialog
                GetInvitationRewardDialog dialog = new GetInvitationRewardDialog(
                    InviteCreidtActivity.this, R.style.mydialog);
                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showInviteStepDialog(true);
                    }
                });

                UtilSecretary.secretaryRewardInviteCode();
                // Stores that the reward-invite code was sent through
                // UtilSecretary.secretaryRewardInviteCode.
                SPUtilRewardInvite.saveIsAddSecretary(true);
            } else {
                // Passing true means this automatic show counts toward the limit of two.
                showInviteStepDialog(true);
            }
        }

        // Started on every resume and cancelled in onStop, so each visible period gets its own
        // timer.
        mGaTimerUtils.StartTimer(15);
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTimerUtils.CancelTimer();
    }

    /**
     * Needs the view fields assigned by initUI. The share rows get their listeners in
     * initCopyLinkView, and the help row gets its listener in showInviteStepHelp.
     */
    public void setListener() {
        mBackLayout.setOnClickListener(this);
        viewSMSLayout.setOnClickListener(this);
        viewEmailLayout.setOnClickListener(this);
        viewMessengerLayout.setOnClickListener(this);
        viewWeChatFriendsLayout.setOnClickListener(this);
        viewWhatsAppLayout.setOnClickListener(this);
    }

    /**
     * init BroadcastReceiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS)) {
                GaTracker.getInstance().trackStatus(
                    tag, "SMSSendSuccess", isReward ? "[Bonus]" : "[NoBonus]");
                Toast.makeText(InviteCreidtActivity.this, context
                    .getResources().getString(R.string.invite_user_success), Toast
                    .LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_FAILED)) {
                GaTracker.getInstance().trackStatus(
                    tag, "SMSSendFail", isReward ? "[Bonus]" : "[NoBonus]");
                Toast.makeText(InviteCreidtActivity.this, context
                    .getResources().getString(R.string.invite_user_failed), Toast
                    .LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_TIMER)) {
                startTimer();
            }
        }
    };
    private GaTimerUtils mGaTimerUtils;
    private boolean isForSendMoney;

    /**
     * Calls stopTimer first, so isSuccessTimer is always null by the check below and a fresh timer
     * is built each time. A second timer broadcast therefore resets the countdown instead of
     * adding another timer.
     */
    public void startTimer() {
        TZLog.i(tag, "invite creidt start timer");
        stopTimer();
        if (isSuccessTimer == null) {
            isSuccessTimer = new DTTimer(10 * 1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    //Timeout to get the send message status
                    if (filter != null) {
                        unregisterReceiver(mBroadcastReceiver);
                        filter = null;
                    }
                    GaTracker.getInstance().trackStatus(
                        tag, "SMSSendFail", isReward ? "[Bonus]" : "[NoBonus]");
                    Toast.makeText(InviteCreidtActivity.this, getResources()
                        .getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        isSuccessTimer.start();
    }

    /**
     * Safe to call repeatedly: with no timer it only logs. Clearing the field lets startTimer
     * build a new one.
     */
    public void stopTimer() {
        TZLog.i(tag, "invite creidt stop timer");
        if (isSuccessTimer != null) {
            isSuccessTimer.stop();
            isSuccessTimer = null;
        }
    }

    /**
     * The extras are read in onCreate and handleIntent: is_reward_key, forSendMoney and
     * NotificationType.
     */
    public static void start(Context context, Bundle extras) {
        Intent invite = new Intent(context, InviteCreidtActivity.class);
        invite.putExtras(extras);
        context.startActivity(invite);
    }

    /**
     * Without extras, isReward comes from AppConfig only and forSendMoney stays false.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InviteCreidtActivity.class));
    }

    /**
     * Returns without showing anything when InviteStepDialog rejects the step count. With
     * increaseCount, the persisted show count caps automatic shows at two: a count of 0 shows and
     * stores 1, 1 shows and stores 2, and 2 returns. Dismissing the dialog records the help flag
     * and reveals the help row.
     */
    private void showInviteStepDialog(boolean increaseCount) {
        boolean isValidStepCount = InviteStepDialog.isValidStepCount(StrUtils.size(stepList));
        if (!isValidStepCount) {
            return;
        }

        if (increaseCount) {
            int dialogShowCount = SharedPreferencesUtilForInvite.getInviteStepDialogShowCount();
            if (dialogShowCount >= 2) {
                TZLog.d(tag, "Support Invite, invite step dialog show max count");
                return;
            }

            SharedPreferencesUtilForInvite.increaseInviteStepDialogShowCount();
        }

        InviteStepDialog dialog = new InviteStepDialog(this, stepList);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TZLog.d(tag, "Support Invite, invite step dialog dismiss");
                SharedPreferencesUtilForInvite.setIsInviteStepHelpShow(true);
                showInviteStepHelp();
                GaTracker.getInstance().trackClickAction("SupportInvite", TrackingEvents.closeButton);
            }
        });
    }

    /**
     * Reveals the help row only when the step count is valid and the step dialog has been
     * dismissed at least once, a flag stored across launches. It runs from initUI and again from
     * the dialog's dismiss listener.
     */
    private void showInviteStepHelp() {
        boolean isValidStepCount = InviteStepDialog.isValidStepCount(StrUtils.size(stepList));
        if (!isValidStepCount) {
            return;
        }

        boolean isHelpShow = SharedPreferencesUtilForInvite.isInviteStepHelpShow();
        if (!isHelpShow) {
            return;
        }

        LinearLayout llHelp = this.findViewById(R.id.ll_help);
        llHelp.setVisibility(View.VISIBLE);
        llHelp.setOnClickListener(this);
    }

    /**
     * Result code that onActivityResult compares against to show the invite success dialog.
     */
    public final static int INVITE_SUCCESS = 1;
}
