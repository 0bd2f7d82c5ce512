/*
 * Shows a panel of ways to invite friends, such as SMS, email, Messenger, WhatsApp and a
 * configurable list of share targets, and sends each tap to the matching invite flow with
 * analytics tracking. The constructor inflates the layout, wires click handling and registers a
 * broadcast receiver for invite send results. A "timer" broadcast starts a one-shot timeout. If a
 * success or failure broadcast arrives first, it cancels the timeout. Otherwise the timeout
 * reports failure and unregisters the receiver. Window attach and detach re-register or release
 * the receiver. The hosting context must be an Activity, because click and timeout paths cast it.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.stats.GaTracker;
import me.core.app.im.activity.InviteActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.invite.InviteShareItem;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.AppConfigManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.view.invite.InviteCopyLinkView;
import me.core.app.im.view.item.ItemInviteVerticalView;
import me.core.app.im.view.item.ItemInviteView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class InviteFriendsView extends LinearLayout implements View.OnClickListener{
    /**
     * Tag used for every log line written by this view.
     */
    private static final String TAG = "InviteFriendsView";

    protected Context context;
    private ItemInviteView smsItem;
    private ItemInviteView emailItem;
    private ItemInviteView messengerItem;
    private ItemInviteView wechatItem;
    private ItemInviteView whatsappItem;
    private InviteCopyLinkView copyLinkView;
    private TextView headText;

    /**
     * Doubles as the "receiver is registered" flag: non-null means inviteReceiver is registered,
     * and null means it has been unregistered or never registered, which keeps register and
     * unregister calls paired.
     */
    private IntentFilter receiverFilter = null;
    private long groupId;
    private String groupName;
    /**
     * Stays empty unless the host is InviteFirstActivity; passed as the page name to every tracker
     * call.
     */
    private String sourcePage = "";

    /**
     * Holds the pending send timeout; null when none is running.
     */
    private DTTimer timer = null;
    /**
     * Defaults to true; decides whether tracking labels read "[Bonus]" or "[NoBonus]", and is
     * forwarded to the invite flows and the copy-link view.
     */
    private boolean isReward = true;
    /**
     * Share targets from InviteUtil; list positions 0 to 3 map to the ll_share_first through
     * ll_share_fourth slots, and onClick relies on that mapping.
     */
    private List<InviteShareItem> inviteList;

    /**
     * Set by the SMS, email, Messenger, WeChat and WhatsApp click branches so the host can tell
     * whether the user picked an invite channel; cleared through initIsClickItem.
     */
    private boolean isClickItem = false;

    public InviteFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Decided before initUI runs so the impressions tracked during layout setup already carry
        // the right page name.
        if (context instanceof InviteFirstActivity){
            sourcePage = "InviteFirstActivity";
        }
        initUI();
        setListener();
        // Registers here so results are heard from construction on; onAttachedToWindow skips a
        // second registration because receiverFilter is already set.
        initRegisterReceiver();
    }

    private void createWXManager() {
    }

    /**
     * Fills the copy-link section and picks one of two ViewStub layouts by list size. Lists of one
     * or two entries use the horizontal stub with two ItemInviteView slots. Longer lists use the
     * vertical stub with four ItemInviteVerticalView slots. The third and fourth slots are filled
     * only when the size is exactly 3 or 4.
     */
    private void initCopyLinkView() {
        LinearLayout copyLinkContainer =  findViewById(R.id.ll_copy_link_container);
        // When copy-link is disabled, the method returns before copyLinkView and inviteList are
        // assigned, so both stay null and setIsReward skips the copy-link view.
        if(InviteUtil.isPreFillDisabled("type_copy_link")){
            copyLinkContainer.setVisibility(GONE);
            return;
        }
        copyLinkView = findViewById(R.id.view_invite_copy_link);
        copyLinkView.setHasBonus(this.isReward);
        copyLinkView.setHeadVisible(false);
        inviteList = InviteUtil.getInviteShareModelList(context);
        if(StrUtils.size(inviteList) == 0){
            return;
        }
        int size = inviteList.size();
        // Example: a list of 2 shows both horizontal slots and removes the second slot's bottom
        // divider, while a list of 1 shows only the first slot and removes its divider instead.
        if(size <= 2){
            ViewStub viewStub = findViewById(R.id.view_stub_invite_horizontal);
            viewStub.inflate();
            ItemInviteView inviteFirst = findViewById(R.id.ll_share_first);
            ItemInviteView inviteSecond = findViewById(R.id.ll_share_second);
            InviteShareItem item1 = inviteList.get(0);
            inviteFirst.setInviteIcon(ContextCompat.getDrawable(context, item1.getIconResId()));
            inviteFirst.setInviteText(context.getString(item1.getNameResId()));
            inviteFirst.setVisibility(VISIBLE);
            GaTracker.getInstance().trackImpression(sourcePage, item1.getTrackName(), inviteFirst);
            if(size == 2){
                InviteShareItem item2 = inviteList.get(1);
                inviteSecond.setInviteIcon(ContextCompat.getDrawable(context, item2.getIconResId()));
                inviteSecond.setInviteText(context.getString(item2.getNameResId()));
                inviteSecond.setVisibility(VISIBLE);
                GaTracker.getInstance().trackImpression(sourcePage, item2.getTrackName(), inviteSecond);
                inviteSecond.setDownDivider(false);
            }else{
                inviteFirst.setDownDivider(false);
            }
            // Both listeners are attached even when only one slot is shown; onClick checks the
            // list size before indexing, so an unused slot does nothing.
            inviteFirst.setOnClickListener(this);
            inviteSecond.setOnClickListener(this);
        }else{
            ViewStub viewStub = findViewById(R.id.view_stub_invite_vertical);
            viewStub.inflate();
            ItemInviteVerticalView inviteFirst = findViewById(R.id.ll_share_first);
            ItemInviteVerticalView inviteSecond = findViewById(R.id.ll_share_second);
            ItemInviteVerticalView inviteThird = findViewById(R.id.ll_share_third);
            ItemInviteVerticalView inviteFourth = findViewById(R.id.ll_share_fourth);

            InviteShareItem item1 = inviteList.get(0);
            inviteFirst.setShareIcon(ContextCompat.getDrawable(context, item1.getIconResId()));
            inviteFirst.setShareText(context.getString(item1.getNameResId()));
            inviteFirst.setVisibility(VISIBLE);
            GaTracker.getInstance().trackImpression(sourcePage, item1.getTrackName(), inviteFirst);

            InviteShareItem item2 = inviteList.get(1);
            inviteSecond.setShareIcon(ContextCompat.getDrawable(context, item2.getIconResId()));
            inviteSecond.setShareText(context.getString(item2.getNameResId()));
            inviteSecond.setVisibility(VISIBLE);
            GaTracker.getInstance().trackImpression(sourcePage, item2.getTrackName(), inviteSecond);

            if(size == 3){
                InviteShareItem item3 = inviteList.get(2);
                inviteThird.setShareIcon(ContextCompat.getDrawable(context, item3.getIconResId()));
                inviteThird.setShareText(context.getString(item3.getNameResId()));
                inviteThird.setVisibility(VISIBLE);
                GaTracker.getInstance().trackImpression(sourcePage, item3.getTrackName(), inviteThird);
            }else if(size == 4){
                InviteShareItem item3 = inviteList.get(2);
                inviteThird.setShareIcon(ContextCompat.getDrawable(context, item3.getIconResId()));
                inviteThird.setShareText(context.getString(item3.getNameResId()));
                inviteThird.setVisibility(VISIBLE);
                GaTracker.getInstance().trackImpression(sourcePage, item3.getTrackName(), inviteThird);

                InviteShareItem item4 = inviteList.get(3);
                inviteFourth.setShareIcon(ContextCompat.getDrawable(context, item4.getIconResId()));
                inviteFourth.setShareText(context.getString(item4.getNameResId()));
                inviteFourth.setVisibility(VISIBLE);
                GaTracker.getInstance().trackImpression(sourcePage, item4.getTrackName(), inviteFourth);
            }
            inviteFirst.setOnClickListener(this);
            inviteSecond.setOnClickListener(this);
            inviteThird.setOnClickListener(this);
            inviteFourth.setOnClickListener(this);
        }
    }


    /**
     * Creates a new filter each time, so this method can run again after the receiver was
     * released; the filter reference then marks the receiver as registered.
     */
    private void initRegisterReceiver() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS);
        receiverFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_FAILED);
        receiverFilter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_TIMER);
        Android13ToolsKt.registerReceiver(context, inviteReceiver, receiverFilter);
    }

    /**
     * Success and failure each log a tracker response, show a toast and cancel the timeout, so
     * only one outcome is reported; the timer action only starts the timeout.
     */
    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS)) {
                GaTracker.getInstance().trackServerResponse(sourcePage, "SMSSendSuccess", isReward ? "[Bonus]" : "[NoBonus]");
                Toast.makeText(InviteFriendsView.this.context, context.getResources().getString(R.string.invite_user_success),
                        Toast.LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_FAILED)) {
                GaTracker.getInstance().trackServerResponse(sourcePage, "SMSSendFail", isReward ? "[Bonus]" : "[NoBonus]");
                Toast.makeText(InviteFriendsView.this.context, context.getResources().getString(R.string.invite_user_failed),
                        Toast.LENGTH_SHORT).show();
                stopTimer();
            } else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_TIMER)) {
                startTimer();
            }
        }
    };

    public boolean getIsClickItem() {
        return isClickItem;
    }

    public void initIsClickItem() {
        this.isClickItem = false;
    }

    /**
     * Inflates the layout into this view, so every findViewById below, and in setListener and
     * initCopyLinkView, depends on this call running first.
     */
    public void initUI() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.invite_friends_view, this);
        headText = findViewById(R.id.tv_head);
        // The head text is formatted with the app name as its argument.
        headText.setText(context.getString(R.string.invite_module_call_free_introduce_key, context.getString(R.string.app_name)));
        smsItem = findViewById(R.id.invite_sms);
        emailItem = findViewById(R.id.invite_email);
        messengerItem = findViewById(R.id.invite_messenger);
        wechatItem = findViewById(R.id.invite_wechat_friends);
        whatsappItem = findViewById(R.id.invite_whatsapp_friends);

        if (InviteUtil.isMessengerShareAvailable(context)) {
            messengerItem.setVisibility(View.VISIBLE);
        } else {
            messengerItem.setVisibility(View.GONE);
        }
        // The impression is tracked whether or not the item ended up visible; the same holds for
        // WhatsApp and WeChat below.
        GaTracker.getInstance().trackImpression(sourcePage, "Messenger", messengerItem);

        if (!DtUtil.isPackageInstalled("com.whatsapp", context)) {
            whatsappItem.setVisibility(GONE);
        } else {
            whatsappItem.setVisibility(VISIBLE);
        }

        GaTracker.getInstance().trackImpression(sourcePage, "WhatsApp", whatsappItem);

        // WeChat is always hidden here, but its click listener is still attached in setListener.
        wechatItem.setVisibility(View.GONE);

        GaTracker.getInstance().trackImpression(sourcePage, "WeChat", wechatItem);

        // SMS stays available if either a SIM is ready or a private number is available; it is
        // hidden only when both are missing.
        if (!DtUtil.isSimReady(context) && null == PrivatePhoneNumberManager.getInstance().getAvailableNumber()) {
            smsItem.setVisibility(View.GONE);
        }
        initCopyLinkView();
    }

    /**
     * Starts the send timeout. Because stopTimer runs first and clears the field, the null check
     * always passes, so each call builds a new DTTimer with a 10 * 1000 interval.
     */
    public void startTimer() {
        TZLog.i(TAG, "invite creidt start timer");
        stopTimer();

        if (timer == null) {
            timer = new DTTimer(10 * 1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    // On timeout the receiver is released here, and the filter is set to null so
                    // that onDetachedFromWindow does not unregister it a second time.
                    if (receiverFilter != null) {
                        context.unregisterReceiver(inviteReceiver);
                        receiverFilter = null;
                    }
                    GaTracker.getInstance().trackServerResponse(sourcePage, "SMSSendFail", isReward ? "[Bonus]" : "[NoBonus]");

                    Toast.makeText((Activity) context, getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        timer.start();
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls only log.
     */
    public void stopTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        TZLog.d(TAG, "invite Friend onAttachedToWindow");
        // Registers again only if the receiver was released by an earlier detach or by a timeout.
        if (receiverFilter == null) {
            initRegisterReceiver();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (receiverFilter != null) {
            context.unregisterReceiver(inviteReceiver);
            receiverFilter = null;
        }
        // Cancels any pending timeout so it cannot fire after the view leaves the window.
        stopTimer();
        super.onDetachedFromWindow();

    }

    public void setListener() {
        smsItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        messengerItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        whatsappItem.setOnClickListener(this);
    }


    /**
     * SMS and email open InviteActivity directly. Every other item first requires a reachable
     * network and a logged-in connection, or shows the network error dialog and stops. That check
     * also covers the ll_share slots.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_sms) {
            isClickItem = true;
            AppSeeUtil.addInviteSMSEvent();
            GaTracker.getInstance().trackClickAction(sourcePage, "SMS", isReward ? "[Bonus]" : "[NoBonus]");
            InviteActivity.start((Activity) context, InviteActivity.Type.SMS, isReward, groupId, groupName);
        } else if (v.getId() == R.id.invite_email) {
            isClickItem = true;
            AppSeeUtil.addInviteEmailEvent();
            GaTracker.getInstance().trackClickAction(sourcePage, "Email", isReward ? "[Bonus]" : "[NoBonus]");
            TZLog.d(TAG, "is invite all eamil" + AppConfigManager.getInstance().isIvtAllEml() + ", groupId = " + groupId);
            InviteActivity.start((Activity) context, InviteActivity.Type.EMAIL, isReward, groupId, groupName);
        } else {
            if (!DTApplication.getInstance().getNetworkMonitor().isReachable() || !AppConnectionManager.getInstance().isLoggedIn()) {
                DialogUtil.ShowDialogForNetworkError((Activity) context);
                return;
            }

            if (v.getId() == R.id.invite_messenger) {
                isClickItem = true;
                GaTracker.getInstance().sendRoutedEvent("invite_friends", "invite_messenger_friends_no_bonus", null, 0L);
                GaTracker.getInstance().trackClickAction(sourcePage, "Messenger", isReward ? "[Bonus]" : "[NoBonus]");
                // The share only runs from the callback, after the pre-fill dialog flow for the
                // Messenger package completes.
                InviteUtil.showPreFillDialog((Activity) context, "com.facebook.orca", new InviteUtil.FeedbackCallback() {
                    @Override
                    public void onComplete() {
                        // Messenger shares go through the same inviteShareToApp path as list
                        // items, with a fixed share type of 11 and the Messenger package name.
                        InviteUtil.inviteShareToApp((Activity) context, isReward, groupId, 11, "com.facebook.orca");
                    }
                });
            } else if (v.getId() == R.id.invite_wechat_friends) {
                isClickItem = true;
                AppSeeUtil.addInviteWechatEvent();
                GaTracker.getInstance().trackClickAction(sourcePage, "WeChat", isReward ? "[Bonus]" : "[NoBonus]");
            } else if (v.getId() == R.id.invite_whatsapp_friends) {
                isClickItem = true;
                AppSeeUtil.addInviteWhatsappEvent();
                TZLog.i(TAG, "invite whatsapp groupId = " + groupId);
                GaTracker.getInstance().trackClickAction(sourcePage, "WhatsApp", isReward ? "[Bonus]" : "[NoBonus]");
                InviteUtil.showPreFillDialog((Activity) context, "com.whatsapp", new InviteUtil.FeedbackCallback() {
                    @Override
                    public void onComplete() {
                        InviteUtil.shareWhatsApp((Activity) context, isReward, groupId, groupName);
                    }
                });
            } else if(v.getId() == R.id.ll_share_first){
                // Each slot checks that the list is long enough for its index before reading it.
                // Example: with a 2-item list, a tap on ll_share_third fails the size > 2 check
                // and does nothing.
                if(StrUtils.size(inviteList) > 0){
                    InviteShareItem model = inviteList.get(0);
                    GaTracker.getInstance().trackClickAction(sourcePage, model.getTrackName(), isReward ? "[Bonus]" : "[NoBonus]");
                    InviteUtil.inviteShareToApp((Activity) context, isReward, groupId, model.getShareType(), model.getPackageName());
                }
            }else if(v.getId() == R.id.ll_share_second){
                if(StrUtils.size(inviteList) > 1){
                    InviteShareItem model = inviteList.get(1);
                    GaTracker.getInstance().trackClickAction(sourcePage, model.getTrackName(), isReward ? "[Bonus]" : "[NoBonus]");
                    InviteUtil.inviteShareToApp((Activity) context, isReward, groupId, model.getShareType(), model.getPackageName());
                }
            }else if(v.getId() == R.id.ll_share_third){
                if(StrUtils.size(inviteList) > 2){
                    InviteShareItem model = inviteList.get(2);
                    GaTracker.getInstance().trackClickAction(sourcePage, model.getTrackName(), isReward ? "[Bonus]" : "[NoBonus]");
                    InviteUtil.inviteShareToApp((Activity) context, isReward, groupId, model.getShareType(), model.getPackageName());
                }
            }else if(v.getId() == R.id.ll_share_fourth){
                if(StrUtils.size(inviteList) > 3){
                    InviteShareItem model = inviteList.get(3);
                    GaTracker.getInstance().trackClickAction(sourcePage, model.getTrackName(), isReward ? "[Bonus]" : "[NoBonus]");
                    InviteUtil.inviteShareToApp((Activity) context, isReward, groupId, model.getShareType(), model.getPackageName());
                }
            }
        }
    }

    public void setGroupIdForInvite(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupNameForInvite(String groupName) {
        this.groupName = groupName;
    }

    public void setHeadVisible(boolean show){
        if(headText != null){
            headText.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Also pushes the flag to the copy-link view when it exists, so its bonus display matches the
     * labels sent to the tracker.
     */
    public void setIsReward(boolean isReward) {
        this.isReward = isReward;
        if(copyLinkView != null){
            copyLinkView.setHasBonus(isReward);
        }
    }

}
