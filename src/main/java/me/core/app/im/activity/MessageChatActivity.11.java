package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import chattype.ConversationTypes;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.GroupConversation;
import app.conversation.SmsConversationMember;
import app.group.GroupServiceManager;
import app.sms.recorder.SmsVoicePlayManager;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.StartCreateSMSActivityEvent;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.SharedPreferenceUtilForCreditsLowBalance;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatActivity extends DTActivity implements EventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private Activity activity;
    private boolean isStartCallActivity;

    private RelativeLayout footLayout;
    private TextView touchToReturnCall;
    private Conversation conversation;
    private int curMessageSqlId;

    private LinkedList<String> chatUnreadMessageList;
    private boolean mIsSendSMSBetweenPrivateNumber;

    private boolean isShowMenuForUserLongClickMessageDialog;

    private boolean isShowChooseVideoDialog;

    private PopupWindow rightPopupWindow;

    private ListView listView;

    
    private MessageChatListAdapter messageAdapter;



    /**
     * Shows the right-side surprise popup at most showChance.length times per day. The entry at
     * index n is the chance for the (n+1)th show of the day. For example, with {0.5, 0.2} the
     * first show has a 50% chance, the second 20%, and later calls are always intercepted. An
     * empty array means the popup is never shown.
     */
    private void reallyShowRightPopupWindow() {
        double[] showChance = AdConfig.getInstance().getConfigData().getCommonConfig().getAccessRightDownConfig().getShowChance();
        int alreadyShowTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(this.getApplicationContext(), RIGHT_SURPRISE_SHOW_COUNT);
        int maxShowTimes = showChance.length;
        TZLog.i("MessageChatActivity", "intercept_by_already surprise show times =" + alreadyShowTimes + ",config show times =" + maxShowTimes);
        if (alreadyShowTimes >= maxShowTimes) {
            TZLog.i("MessageChatActivity", "intercept_by_exceed right surprise show times");
            String action = "exceed right surprise show times";
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", action, 0L);
            return;
        }
        double random = Math.random();
        // alreadyShowTimes is below showChance.length here because of the check above, so the
        // index is in range.
        if (random < showChance[alreadyShowTimes]) {
            TZLog.i("MessageChatActivity", "random is in probability,so reallyShowRightPopupWindow ");
            String isSecret;
            if (conversation.getLastMessage() != null && UtilSecretary.isSecretaryMsg(conversation.getLastMessage().getMsgType())) {
                isSecret = "is secret";
            } else {
                isSecret = "is not secret";
            }
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_show", isSecret, 0L);
            // The tracking label uses alreadyShowTimes + 1, the 1-based number of today's attempt.
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_probability", "is in probability_" + (alreadyShowTimes + 1), 0L);
            // The x offset is the full screen width. The negative y offset lifts the popup above
            // the anchor's bottom by the footer height plus 5dp.
            rightPopupWindow.showAsDropDown(listView, ScreenUtils.getScreenWidth(this.getApplicationContext()), -ScreenUtils.convertDip2Px(5.0F) - footLayout.getHeight());

            // The daily counter is only advanced after a real show, so a failed probability roll
            // does not use up one of the day's shows.
            SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(this.getApplicationContext(), RIGHT_SURPRISE_SHOW_COUNT);
            startRightSurpriseAni();
        } else {
            TZLog.i("MessageChatActivity", "random is not in probability,so do not reallyShowRightPopupWindow ");
            String action = "not in probability";
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", action, 0L);
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_probability", "not in probability_" + (alreadyShowTimes + 1), 0L);

        }


    }


    /**
     * Two separate daily counters. SURPRISE_SHOW_TIMES caps all surprise shows through precacheAd,
     * and RIGHT_SURPRISE_SHOW_COUNT caps only the right popup.
     */
    private static final String SURPRISE_SHOW_TIMES = "surprise_show_times_record";
    private static final String RIGHT_SURPRISE_SHOW_COUNT = "right_surprise_show_count_record";


    private String curConId;

    private static int BOTTOM_TOOL_STATUS_TEXT = 3;

    private HashMap<String, String> mAtMap = new HashMap<String, String>();
    private SpannableString spannableString = null;

    private ContactListItemModel mSMSContact;
    private int sendPSTNSmsCount;

    private FrameLayout flSMSLowBalance;

    private ImageView mTopCall;

    private SpannableString parsePstnSendingStr(ConversationMember member, SpannableString ss, String inputStr, String key) {
        SmsConversationMember pstn = (SmsConversationMember) member;
        String name = ToolsForMessage.getConversationMemberName(conversation.getType(), pstn.getConversationId(), pstn.getSrcRawId());
        return parseSendingStrWithName(ss, inputStr, name, 0, key);
    }

    /**
     * When no contact matches the member's number, the key itself is used as the display name to
     * search for.
     */
    private SpannableString parsePstnSmsSendingStr(ConversationMember member, SpannableString ss, String inputStr, String key) {
        String pstnNumber = member.getUserId();
        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(pstnNumber);
        String name = contact != null ? contact.getDisplayName() : key;
        return parseSendingStrWithName(ss, inputStr, name, 0, key);
    }

    /**
     * Returns the given spannable unchanged for null or empty input and for non-group
     * conversations. Each group type picks its own member key: user id for type 0, source raw id
     * for PSTN groups, user id for type 3.
     */
    private SpannableString parseSendingStrForAt(SpannableString spannableString, String inputStr) {
        if (inputStr == null || inputStr.length() == 0) {
            return spannableString;
        }

        if (conversation.isGroup()) {
            ArrayList<ConversationMember> members = conversation.getMembers();
            for (ConversationMember member : members) {
                if (conversation.getType() == 0) {
                    spannableString = parseElraniaSendingStr(member, spannableString, inputStr, member.getUserId());
                } else if (ConversationTypes.isPstnGroupType(conversation.getType())) {
                    spannableString = parsePstnSendingStr(member, spannableString, inputStr, ((SmsConversationMember) member).getSrcRawId());
                } else if (conversation.getType() == 3) {
                    parsePstnSmsSendingStr(member, spannableString, inputStr, member.getUserId());
                }
            }
        }
        return spannableString;
    }


    private SpannableString parseSendingStrWithName(SpannableString spannableString, String inputStr, String contactName, int preIndex, String phoneNumber) {
        if (inputStr.contains(contactName)) {
            int index = inputStr.indexOf(contactName);
            int afterNameIndex = index + contactName.length();
            // A name at position 0 of the remaining text has no room for a preceding '@'. In that
            // case scanning stops, and later occurrences are not marked.
            if (index > 0) {
                String preKey = inputStr.substring(index - 1, index);
                if ("@".equals(preKey)) {
                    // The bounds check keeps substring from running past the end when the name
                    // closes the text.
                    if (afterNameIndex < inputStr.length() && " ".equals(inputStr.substring(afterNameIndex, afterNameIndex + 1))) {
                        if (spannableString == null) {
                            spannableString = new SpannableString(contactName);
                        }
                        // The span starts at index - 1 to include the '@' and ends one past the
                        // name to include the trailing space.
                        spannableString.setSpan(new BackgroundColorSpan(0x000000), index - 1 + preIndex, afterNameIndex + 1 + preIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        if (spannableString == null) {
                            spannableString = new SpannableString(contactName);
                        }
                        spannableString.setSpan(new BackgroundColorSpan(0x000000), index - 1 + preIndex, afterNameIndex + preIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Only an "@name" that is not followed by a space is recorded in mAtMap,
                        // keyed by phoneNumber.
                        mAtMap.put(phoneNumber, contactName);
                    }
                }
                // Drops the scanned prefix. The next call adds afterNameIndex to preIndex so later
                // spans still point into the full text.
                inputStr = inputStr.substring(afterNameIndex);
                if (inputStr.length() > 0) {
                    // the rest of the text starts at afterNameIndex within the current text
                    return parseSendingStrWithName(spannableString, inputStr, contactName, preIndex + afterNameIndex, phoneNumber);
                } else {
                    return spannableString;
                }
            } else {
                return spannableString;
            }
        } else {
            return spannableString;
        }
    }


    /**
     * For PSTN groups the group id is parsed from the conversation user id, and Long.parseLong
     * throws on a non-numeric value. isFirstEnterChat is cleared before the event is posted, so
     * the same group model triggers it only once.
     */
    private void postShowCreateGroupEvent() {
        if (conversation == null) {
            return;
        }
        GroupModel gm = null;
        if (ConversationTypes.isPstnGroupType(conversation.getType())) {
            long groupId = Long.parseLong(conversation.getConversationUserId());
            gm = GroupServiceManager.getInstance().getGroup(groupId);
        } else if (conversation.isGroup() && conversation.getType() == 0) {
            gm = conversation.getGroupModel();
        }
        if (gm != null && gm.isFirstEnterChat && !gm.isGroupSaveInFriendList()) {
            gm.isFirstEnterChat = false;

            StartCreateSMSActivityEvent event = new StartCreateSMSActivityEvent();
            event.group = gm;
            jb.c_2.c().l(event);
        }
    }

    /**
     * Precaches the native ad only when the overall ad switch equals 1 and today's surprise count
     * is still below the configured total. A total of 0 disables it.
     */
    private void precacheAd() {
        boolean showSurPrise = false;
        boolean mAllAdOpen = (AdConfig.getInstance().getConfigData().getCommonConfig().getOverAll() == 1);
        int alreadyShowTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES);
        int maxShowTimes = AdConfig.getInstance().getConfigData().getCommonConfig().getSurpriseTotalCount();
        if (alreadyShowTimes >= maxShowTimes ) {
            showSurPrise = false;
        } else {
            showSurPrise = true;
        }

        if (mAllAdOpen && showSurPrise) {
            precacheNative();
        }
    }

    /**
     * 处理我发送PSTN短信，PSTN短信已用完
     */
    private void proccessFreeSMSRunoutMessage() {
        // Does nothing if the conversation or adapter is not set yet.
        if (conversation != null && messageAdapter != null) {
            messageAdapter.addFreeSmsModeMessage();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Process FTPlan subscription upgrade for low balance.
     *
     * @param dtMsg       receive message, DtSmsTextMessage instance
     */
    private boolean processSMSForFTPlanSubUpgrade(DTMessage dtMsg) {
        // Returns true only when the upgrade dialog was shown. Any other message type, or an empty
        // sender id or conversation number, yields false.
        DtSmsTextMessage msg = (dtMsg instanceof DtSmsTextMessage) ? (DtSmsTextMessage) dtMsg : null;
        if (!(msg == null || TextUtils.isEmpty(msg.getSenderId()) || TextUtils.isEmpty(msg.getConversationPhoneNumber()))) {

            // Show upgrade subscription dialog if available.
            if (SubUpgradeHelper.INSTANCE.ftPlanLowBalanceSubUpgradeNeeded(msg.getSenderId(), msg.getConversationPhoneNumber())) {
                TZEventForAdBuy.SMSUsedOutGuideSub();
                SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(
                        MessageChatActivity.this,
                        msg.getSenderId(),
                        FTPlanSubUpgradeDialog.SceneType.SMS_LOW_BALANCE,
                        new k3.l_2() {
                            public kotlin.l_2 onResult(Boolean success) {
                                TZLog.i("MessageChatActivity", "SubUpgrade, processSMSForFTPlanSubUpgrade success=" + success);
                                // The paid-conversion event is tracked only when the dialog
                                // reports success.
                                if (success) {
                                    TZEventForAdBuy.SMSUsedOutGuideSubPay();
                                }
                                return null;
                            }

                            @Override
                            public Object invoke(Object result) {
                                return onResult((Boolean) result);
                            }
                        }
                );

                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     *  提示用户廉价通话还是发送邀请短信
     */
    private void promptUserToCheapCallOrSendInvitation() {
        final String phoneNumber = (String) ((GroupConversation) conversation).getPhoneNumbers().get(0);
        if (DtAppInfo.getInstance().isFirstOpen()) {
            int callIconType = 0;
            // The call icon tag holds an Integer icon type. A missing tag counts as 0, which
            // starts a cheap call; any other value returns to the call activity already running.
            if (mTopCall.getTag() != null) {
                callIconType = (Integer) mTopCall.getTag();
            }
            if (callIconType == 0) {
                GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_pstn_sms", null, 0L);
                SmsVoicePlayManager.getInstance().destroyPlayer();

                // A system-owned conversation clears the caller id, so the call is not placed with
                // the owner's id.
                if (((GroupConversation) conversation).isSystemOwner()) {
                    PSTNCallManager.getInstance().setCallerId(null);
                } else {
                    PSTNCallManager.getInstance().setCallerId(((GroupConversation) conversation).getOwnerId());
                }

                // mSMSContact is copied to a final local so the Runnable dials with the contact as
                // it is now, even if the field changes before the privilege check completes.
                final ContactListItemModel contact = mSMSContact;
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallStarter.startCheapCall(MessageChatActivity.this, phoneNumber, contact);
                    }
                });
            } else {
                isStartCallActivity = true;
                CallManager.getInstance().startCallActivity();
            }
        } else {
            if (DtAppInfo.getInstance().isDisabled()) {
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCallFromChat(MessageChatActivity.this, phoneNumber);
                    }
                });
            } else {
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCall(phoneNumber, null);
                    }
                });
            }
        }
    }

    /**
     * These static helpers give other classes access to this activity's private state and methods.
     */
    public static LinkedList getChatUnreadMessageList(MessageChatActivity activity) {
        return activity.chatUnreadMessageList;
    }

    public static void setShowChooseVideoDialog(MessageChatActivity activity, boolean flag) {
        activity.isShowChooseVideoDialog = flag;
    }

    public static void hideTypingViewOf(MessageChatActivity activity) {
        activity.hideTypingView();
    }

    public static void stopRightSurpriseShowTimerOf(MessageChatActivity activity) {
        activity.stopRightSurpriseShowTimer();
    }

    public static Conversation getConversation(MessageChatActivity activity) {
        return activity.conversation;
    }

    public static void setShowMenuForUserLongClickMessageDialog(MessageChatActivity activity, boolean flag) {
        activity.isShowMenuForUserLongClickMessageDialog = flag;
    }

    public static boolean isShowOfferBarOf(MessageChatActivity activity) {
        return activity.isShowOfferBar();
    }

    public static int getBottomToolStatusText() {
        return BOTTOM_TOOL_STATUS_TEXT;
    }

    /**
     * A non-negative curMessageSqlId loads the list positioned at that message; a negative one
     * loads the default list.
     */
    private void refreshChatMsgList() {
        ArrayList<DTMessage> list;
        if (curMessageSqlId >= 0) {
            list = ChatUtil.initChatListWithMessage(curConId, curMessageSqlId);
        } else {
            list = ChatUtil.initChatListData(curConId);
        }

        if (list != null && list.size() > 0) {
            ChatUtil.filterEndedCallMessages(list);

            for (DTMessage msg : list) {
                ChatMgr.getInstance().addMessageToChat(msg, false);
            }

            // The fee notice is sent only for a one-to-one type 3 conversation outside free mode,
            // with the tip enabled and not between private numbers. It also needs at least 10
            // loaded messages, counted after ended-call messages are filtered out; 12 loaded
            // messages would send it.
            if (conversation.getType() == 3 && conversation.isGroup() == false) {
                if (!FreeSmsManager.getInstance().isFreeSmsSupported(conversation) || !FreeSmsManager.getInstance().isFreeMode()) {
                    if (FreeSmsManager.getInstance().isPstnNotFeeTipEnabled()) {
                        sendPSTNSmsCount = list.size();
                        if (sendPSTNSmsCount >= 10 && !mIsSendSMSBetweenPrivateNumber) {
                            FreeSmsManager.getInstance().sendPstnFeeNotice(conversation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the low-balance bar only for type 3 conversations with a non-zero rate and a converted
     * balance below 10. It stays hidden for the rest of the day after the user closes it.
     */
    private void refreshSMSLowBalanceItem(float smsRate) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (flSMSLowBalance == null) {
            return;
        }

        if (conversation == null) {
            return;
        }

        int type = conversation.getType();
        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem type=" + type);
        if (type != 3) {
            return;
        }

        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem smsRate=" + smsRate);
        if (smsRate == 0) {
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        // The value from getFontScale is treated as the balance here, and negatives are clamped to
        // 0 before conversion.
        float balance = DtAppInfo.getInstance().getFontScale();
        balance = ToolsForCallRate.GetCreditFloatForCallRate((balance < 0) ? 0 : balance);

        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem balance=" + balance);
        if (balance >= 10) {
            // Hidden for balance is enough.
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        long now = System.currentTimeMillis();
        long smsLowBalanceItemClosedTime = SharedPreferenceUtilForCreditsLowBalance.getSMSLowBalanceItemClosedTime();
        // A close time later than now also hides the bar, so a clock set back does not bring it
        // back early. Closing at 09:00 hides the bar until the next calendar day.
        if (smsLowBalanceItemClosedTime != 0 && (now <= smsLowBalanceItemClosedTime || ToolsForTime.isSameDay(smsLowBalanceItemClosedTime, now))) {
            // Hidden for time invalid.
            TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem time invalid and no need to show");
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        // This show event is tracked on every refresh that leaves the bar visible, not only the
        // first.
        GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.pstnSmsLowBalanceDialogShow);

        // Show sms low balance title item.
        flSMSLowBalance.setVisibility(View.VISIBLE);
        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem need to show");

        // The layout is inflated and its listeners attached only once. Later refreshes only update
        // the text.
        if (flSMSLowBalance.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(DTApplication.getInstance());
            View innerView = inflater.inflate(R.layout.item_sms_low_balance, null);
            flSMSLowBalance.addView(innerView);
            flSMSLowBalance.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferenceUtilForCreditsLowBalance.setSMSLowBalanceItemClosedTime(now);
                    flSMSLowBalance.setVisibility(View.GONE);
                }
            });

            Button btnGetCredit = (Button) flSMSLowBalance.findViewById(R.id.btn_get_credit);
            btnGetCredit.setText(DTApplication.getInstance().getString(R.string.sendtext_low_balance_credit) + " >");
            btnGetCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GaTracker.getInstance().trackClickEvent("purchase_enhancement", TrackingEvents.pstnSmsLowBalanceDialogClickGetCredits);
                    // Users with a prior successful payment go straight to purchase; others go to
                    // the get-credits screen flagged as launched from the More tab.
                    if (SharedPreferencesUtil.getPurchaseLastSuccessPaymentType() > 0) {
                        getActivity(MessageChatActivity.this).startActivity(new Intent(getActivity(MessageChatActivity.this), PurchaseActivity.class));
                    } else {
                        Bundle extras = new Bundle();
                        extras.putBoolean(GetCreditsActivity.LAUNCH_FROM_MORE_TAB, true);
                        Intent launchIntent = new Intent(getActivity(MessageChatActivity.this), GetCreditsActivity.class);
                        launchIntent.putExtras(extras);
                        getActivity(MessageChatActivity.this).startActivity(launchIntent);
                    }
                }
            });
        }

        // The balance text is highlighted inside the full message, so it must appear verbatim in
        // the formatted string.
        String balanceString = "" + balance;
        String fullMessage = DTApplication.getInstance().getString(R.string.sendtext_low_balance_des, balanceString);
        SpannableString str = StrUtils.getSpannableString(DTApplication.getInstance(), balanceString, fullMessage, R.color.color_yellow_FF8F10);
        TextView lowBalance = (TextView) flSMSLowBalance.findViewById(R.id.tv_detail);
        lowBalance.setText(str);
    }

    private void refreshSMSRateView(float smsRate) {
        // With an unlimited plan the bar is left as it was, not hidden.
        if (AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed()) {
            return;
        }

        refreshSMSLowBalanceItem(smsRate);
    }

    private void refreshTouchToReturnCallTips(String ellipsis) {
        DTCall call = CallManager.getInstance().getCurrentCall();
        // The return-to-call banner shows only while a call exists that is neither ENDED nor
        // WILL_END.
        if (call != null && call.getCallState() != DTCall.CallState.ENDED && call.getCallState() != DTCall.CallState.WILL_END) {
            String name = getCallConnectedNameTitle();
            if (TextUtils.isEmpty(name)) {
                touchToReturnCall.setText(ellipsis + " " + getString(R.string.msg_chat_click_to_return_call));
            } else {
                touchToReturnCall.setText(ellipsis + " " + getString(R.string.msg_chat_click_to_return_call_with, name));
            }
            touchToReturnCall.setVisibility(View.VISIBLE);
        } else {
            touchToReturnCall.setVisibility(View.GONE);
        }
    }

    private void refreshVisibleItem() {
        if (listView != null && messageAdapter != null)
            messageAdapter.notifyDataSetChanged();
    }

    private void refreshWholeItemView(int index) {
        // first get the range of visible item
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // check the item view be visible?
        if (index >= first && index <= last) {
            // Child views are indexed from the first visible row. With first = 20, index 23 maps
            // to child 3. Rows off screen are skipped and get rebuilt when scrolled into view.
            View convertView = listView.getChildAt(index - first);
            messageAdapter.getView(index, convertView, listView);
        }
    }

    /**
     * Registers this activity with the shared dispatcher for each listed event id; the events are
     * delivered through its EventListener methods.
     */
    private void registerActivityEvent() {
        UiEventDispatcher.getInstance().registerListener(288, this);
        UiEventDispatcher.getInstance().registerListener(295, this);
        UiEventDispatcher.getInstance().registerListener(289, this);
        UiEventDispatcher.getInstance().registerListener(292, this);
        UiEventDispatcher.getInstance().registerListener(293, this);
        UiEventDispatcher.getInstance().registerListener(294, this);
        UiEventDispatcher.getInstance().registerListener(788, this);
        UiEventDispatcher.getInstance().registerListener(297, this);
        UiEventDispatcher.getInstance().registerListener(304, this);
        UiEventDispatcher.getInstance().registerListener(2133, this);
    }


}
