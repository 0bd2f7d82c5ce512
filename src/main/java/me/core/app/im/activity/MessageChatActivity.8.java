package me.core.app.im.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import app.callhistory.db.CallHistoryDbUtil;
import app.conversation.Conversation;
import conversationtype.ConversationTypes;
import app.security.json.PurchaseTimeStore;
import app.sms.SmsConfig;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.FreeCallPolicyManager;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.history.CallMotion;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.New3NativeLoadingDialog;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatActivity extends DTActivity
    implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {


    private MessageChatListAdapter messageAdapter;
    private AdBannerView adBannerView;

    private Conversation conversation;
    private Activity activity;
    private boolean isAddSpan;
    private int edit_forward;
    private int activityStatus;
    private PopupWindow rightPopupWindow;
    private Resources res;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private boolean isTalkChat;
    /**
     * Baseline content height for the fallback keyboard check; it must be set before that check
     * relies on it.
     */
    private int originContentHeight;
    private int inputTextLengthForSMS;
    private boolean isShowMenuForUserLongClickMessageDialog;
    private boolean isShowEditTextDialog;
    private boolean isShowChoosePhotoDialog;
    private boolean isShowChooseVideoDialog;
    private boolean isDealDelayInputAction;
    private ImageView mTopCall;
    private View activityRootView;


    New3NativeLoadingDialog new3NativeInterstitialDialog;
    NativeAdHolder adHeadViewLoader;
    /**
     * Preference key for the daily count of surprise shows.
     */
    private static String SURPRISE_SHOW_TIMES = "surprise_show_times_record";
    private EditText edit;


    /**
     * These static accessors let code outside an instance read and set its private state and run
     * its private actions.
     */
    public static Activity getActivity(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activity;
    }

    public static void setInputTextLengthForSMS(MessageChatActivity messageChatActivity, int i) {
        messageChatActivity.inputTextLengthForSMS = i;
    }

    public static void triggerGroupCall(MessageChatActivity messageChatActivity) {
        messageChatActivity.groupCall();
    }

    public static void triggerShowOfferBanner(MessageChatActivity messageChatActivity) {
        messageChatActivity.showOfferBanner();
    }

    public static View getActivityRootView(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activityRootView;
    }

    public static void setAddSpan(MessageChatActivity messageChatActivity, boolean z) {
        messageChatActivity.isAddSpan = z;
    }

    public static void triggerHandleBottomSurprise(MessageChatActivity messageChatActivity) {
        messageChatActivity.handleBottomSurprise();
    }

    public static void triggerShowOfferTip(MessageChatActivity messageChatActivity) {
        messageChatActivity.showOfferTip();
    }

    public static int getActivityStatus(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activityStatus;
    }

    public static void setDealDelayInputAction(MessageChatActivity messageChatActivity, boolean z) {
        messageChatActivity.isDealDelayInputAction = z;
    }

    public static void triggerHandleHideAppWallLayout(MessageChatActivity messageChatActivity, boolean z) {
        messageChatActivity.handleHideAppWallLayout(z);
    }

    public static void triggerShowSendBtn(MessageChatActivity messageChatActivity) {
        messageChatActivity.showSendBtn();
    }

    /**
     * True only when all six conditions at the final check hold. Anything unavailable (no usable
     * numbers list, no call history) counts as zero or empty rather than failing.
     */
    private boolean isCanShowNonFreeSMSAd() {
        ArrayList arrayList = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers();
        int size = arrayList == null ? 0 : arrayList.size();
        boolean z2;
        // A stored purchase time of 0 means none is recorded. With user status 2 the current time
        // is stored, so later calls measure the 90-day window from this first sighting, while this
        // call still treats the purchase as not recent.
        if (PurchaseTimeStore.getLastPurchaseTime() == 0) {
            if (DtAppInfo.getInstance().getUserStatus() == 2) {
                PurchaseTimeStore.setLastPurchaseTime(System.currentTimeMillis());
            }
            z2 = false;
        } else {
            // 90 days in milliseconds
            z2 = System.currentTimeMillis() - PurchaseTimeStore.getLastPurchaseTime() > 7.776E9;
        }
        boolean isCall2Times = AdConfig.getInstance().isCall2Times();
        // Once two outgoing calls are seen, the flag is saved to preferences, so later calls skip
        // rescanning the call history.
        if (!isCall2Times) {
            int i2 = 0;
            List<CallMotion> historyCallTypes = CallHistoryDbUtil.getHistoryCallTypes();
            if (historyCallTypes != null) {
                for (CallMotion callMotion : historyCallTypes) {
                    if (callMotion == CallMotion.CALL_OUT) {
                        i2++;
                    }
                }
            }
            TZLog.i("MessageChatActivity", "checkNoFreeSMSShowAdEnable callMotionList = " + historyCallTypes);
            if (i2 >= 2) {
                AdConfig.getInstance().setCall2Times(true);
                AdConfig.getInstance().saveToPreferences();
                isCall2Times = true;
            }
        }
        boolean isSupportFreeCall = FreeCallPolicyManager.getInstance().isSupportFreeCall();
        // z is false only when free calls are supported but free-call mode is not selected; in
        // every other case it does not block the ad.
        boolean z = isSupportFreeCall && !FreeCallPolicyManager.getInstance().isFreeCallModeSelected() ? false : true;
        TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd !FreeSMSManager.getInstance().isSMSFree() = " + (FreeSmsManager.getInstance().isFreeMode() ^ true) + ";; !isPurchaseIn3Month = " + (!z2) + "; !SMSConfig.isUserCloseFreeSMS() = " + (!SmsConfig.isSmsClosed()) + "; numberCount = " + size + "; isUserCall2Times = " + isCall2Times + "; isAmericanUser = " + isSupportFreeCall + "; isAmericanUserSuppoortFirst5Free = " + z);
        if (!FreeSmsManager.getInstance().isFreeMode() && !z2 && !SmsConfig.isSmsClosed() && size == 0 && isCall2Times && z) {
            TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd is canshow");
            return true;
        }
        TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd is not canshow");
        return false;
    }

    private boolean isCanShowRightSurprise() {

        AdConfig adconfig = AdConfig.getInstance();
        boolean z2 = 1 == adconfig.getConfigData().getSurpriseConfig().getAccessRightDownConfig().getOverAll();
        // An active mock test config overrides the server's right-down flag, so tests can force
        // the surprise on or off.
        boolean z3 = me.core.app.im.mvp.test.MockAdTestConfig.getInstance().isMockActive() ? me.core.app.im.mvp.test.MockAdTestConfig.getInstance().isRightDownEnabled() : z2;
        PopupWindow popupWindow = rightPopupWindow;
        // A right popup already on screen blocks a second one before any other check runs or is
        // reported.
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        if (!z3) {
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "rightSurpriseEnable==fasle", 0L);
            return false;
        } else if (conversation.getLastMessage() != null && UtilSecretary.isSecretaryMsg(conversation.getLastMessage().getMsgType())) {
            return false;
        } else {
            // Either SMS ad path is enough; the general surprise checks then decide.
            if (!isCanShowNonFreeSMSAd() && !isCanShowFreeSMSAd()) {
                TZLog.i("MessageChatActivity", "intercept_by_can not show non free sms ad or free sms ad");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is can't show free sms ad and can't show non free sms", 0L);
                return false;
            }
            return isCanShowSurprise();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first rejection, so each rejected attempt
     * reports only the first reason to GaTracker. Requires res, adHeadViewLoader, messageAdapter
     * and edit to be set.
     */
    private boolean isCanShowSurprise() {

        if (AdConfig.getInstance().getConfigData().getSurpriseConfig().getOverAll() != 1) {
            TZLog.i("MessageChatActivity", "intercept_by_surpriseEnable");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "surpriseEnable = false", 0L);
            return false;
        } else if (SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES) >= AdConfig.getInstance().getConfigData().getSurpriseConfig().getSurpriseTotalCount()) {
            TZLog.i("MessageChatActivity", "intercept_by_isExceedLimitTimes");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is ExceedLimitTimes", 0L);
            return false;
        } else if (!ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            TZLog.i("MessageChatActivity", "intercept_by_not login");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "not login", 0L);
            return false;
        } else {
            int i2 = activityStatus;
            // A status of 1 is logged as destroyed; nothing is shown then.
            if (i2 == 1) {
                TZLog.i("MessageChatActivity", "intercept_by_activityStatus==DESTROY");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "activityStatus==DESTROY", 0L);
                return false;
            } else if (res.getConfiguration().orientation != 1) {
                TZLog.i("MessageChatActivity", "intercept_by_ORIENTATION_PORTRAIT");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is ORIENTATION_PORTRAIT", 0L);
                return false;
            } else if (!isAdInAdList(998) || !adHeadViewLoader.canShowAd()) {
                if (!isAdInAdList(998)) {
                    TZLog.i("MessageChatActivity", "intercept_by_new3 in not in ad list");
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "new3 in not in ad list", 0L);
                }
                if (!adHeadViewLoader.canShowAd()) {
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "no cache ad", 0L);
                }
                precacheAd();
                return false;
            } else if (new3NativeInterstitialDialog != null && new3NativeInterstitialDialog.isActive()) {
                TZLog.i("MessageChatActivity", "intercept_by_new3NativeInterstitialDialog");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is new3NativeInterstitialDialog!=null&&new3NativeInterstitialDialog.isAlive()", 0L);
                return false;
            } else {

                boolean z;
                // For a secretary last message the remaining checks are skipped: it shows only
                // when no banner is showing, and always when there is no banner view.
                DTMessage lastMessage = conversation.getLastMessage();
                if (lastMessage != null && UtilSecretary.isSecretaryMsg(lastMessage.getMsgType())) {
                    AdBannerView adBannerView = this.adBannerView;
                    if (adBannerView != null) {
                        TZLog.i("MessageChatActivity", "this conversion is secretaryMsg ,and banner show status is = " + adBannerView.isShowBanner());
                        z = adBannerView.isShowBanner();
                        if (z) {
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "secret_msg", "has banner", 0L);
                        } else {
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "secret_msg", "no banner", 0L);
                        }
                        return !z;

                    } else {
                        return true;
                    }
                } else {
                    ArrayList<DTMessage> messages = messageAdapter.getMessages();
                    // -1000 stands for "last message is not a call bubble" and matches none of the
                    // states tested below.
                    int state = -1000;
                    boolean z2 = false;
                    if (messages != null && messageAdapter.getMessages().size() != 0) {
                        int size = messageAdapter.getMessages().size();
                        DTMessage dTMessage2 = messageAdapter.getMessages().get(size - 1);
                        if (dTMessage2 instanceof DtCallStateBubbleMessage) {
                            state = ((DtCallStateBubbleMessage) dTMessage2).getCallState();
                        }
                        boolean z3 = false;
                        // The whole list is scanned; any voice message in state 0 or 1 blocks the
                        // surprise.
                        for (int i3 = 0; i3 < size; i3++) {
                            DTMessage dTMessage3 = messageAdapter.getMessages().get(i3);
                            if (dTMessage3 instanceof DtVoiceMessage) {
                                DtVoiceMessage dtVoiceMessage = (DtVoiceMessage) dTMessage3;
                                if (dtVoiceMessage.getVoiceMessageState() == 0 || dtVoiceMessage.getVoiceMessageState() == 1) {
                                    z3 = true;
                                }
                            }
                        }
                        z2 = z3;
                    }

                    if (FreeSmsManager.getInstance().isSupportFreeMode() && SmsConfig.isSmsClosed()) {
                        TZLog.i("MessageChatActivity", "intercept_by_isSupportFreeMode and isUserCloseFreeSMS");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "isSMSFree or isUserCloseFreeSMS", 0L);
                        return false;
                    } else if (z2) {
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is voiceMessage speaking", 0L);
                        return false;
                    } else if (state == 5) {
                        TZLog.d("MessageChatActivity", "intercept_by_CALL_STATE_INCOMING");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is call status income", 0L);
                        return false;
                    } else if (CallManager.getInstance().getCurrentCall() != null && CallManager.getInstance().getCurrentCall().getCallState() != null
                            && CallManager.getInstance().getCurrentCall().getCallState() == DTCall.CallState.CONNECTED) {
                        TZLog.d("MessageChatActivity", "intercept_by_isCalling");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is calling", 0L);
                        return false;
                    } else if (isShowMenuForUserLongClickMessageDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowMenuForUserLongClickMessageDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is Show MenuForUserLongClickMessageDialog", 0L);
                        return false;
                    } else if (conversation == null) {
                        TZLog.i("MessageChatActivity", "intercept_by_onversation==null");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "conversation==null", 0L);
                        return false;
                    } else if (conversation.isGroupChat()) {
                        TZLog.d("MessageChatActivity", "intercept_by_isGroup");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is conversation Group", 0L);
                        return false;
                    } else if (conversation.getType() == 5) {
                        TZLog.d("MessageChatActivity", "intercept_by_PSTN_SMS_GROUP");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is PSTN_SMS_GROUP", 0L);
                        return false;
                    } else if (conversation.getType() == 6) {
                        TZLog.d("MessageChatActivity", "intercept_by_PSTN_SMS_BROADCAST");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is PSTN_SMS_BROADCAST", 0L);
                        return false;
                    } else if (conversation.getType() == 7) {
                        TZLog.d("MessageChatActivity", "intercept_by_INAPP_BROADCAST");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is INAPP_BROADCAST", 0L);
                        return false;
                    } else if (conversation.getType() != 3 && ContactDataManager.getInstance().getFriendById(ToolsForAll.parseLong(conversation.getConversationUserId())) == null) {
                        TZLog.d("MessageChatActivity", "intercept_by_is not friend");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is not friend", 0L);
                        return false;
                    } else if (isShowEditTextDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowEditTextDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowEditTextDialog", 0L);
                        return false;
                    } else if (isShowChoosePhotoDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowChoosePhotoDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowChoosePhotoDialog", 0L);
                        return false;
                    } else if (isShowChooseVideoDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowChooseVideoDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowChooseVideoDialog", 0L);
                        return false;
                    } else {
                        View view = mTopCall;
                        // A top call view tagged "1" is treated as an ongoing call. A missing view
                        // or tag lets the check pass.
                        if (view == null || view.getTag() == null || !mTopCall.getTag().toString().equals("1")) {
                            if (!TextUtils.isEmpty(edit.getText().toString())) {
                                TZLog.d("MessageChatActivity", "intercept_by_edit content is not empty");
                                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "edit content is not empty", 0L);
                                return false;
                            } else if (!isTalkChat || !PushToTalkManager.getInstance().isTalking()) {
                                if (PushToTalkManager.getInstance().isRealtimePlayingForUser(conversation.getConversationId())) {
                                    TZLog.d("MessageChatActivity", "intercept_by_isRealtimePlayingVoiceMessageOfConversation");
                                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isRealtimePlayingVoiceMessageOfConversation", 0L);
                                    return false;
                                }
                                TZLog.i("MessageChatActivity", "can show Surprise");

                                return true;

                            } else {
                                TZLog.d("MessageChatActivity", "intercept_by_is TalkChat");
                                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is TalkChat", 0L);
                                return false;
                            }
                        } else {
                            TZLog.d("MessageChatActivity", "intercept_by_s CALLING");
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is CALLING", 0L);
                            return false;
                        }
                    }
                }
            }
        }
    }


    private boolean isEmojiString(String str) {
        // String.matches needs the whole string to match: "e" + two digits + one lowercase letter
        // or digit. "e12b" and "e120" match, "e1ab" and "e12bc" do not.
        return str.matches("e[0-9]{2}[a-z0-9]");
    }

    private boolean isFailedMessage(DTMessage dTMessage) {
        int msgState = dTMessage.getMsgState();
        // States 2, 3, 5, 9 and 10 all count as failed; any other state does not.
        return msgState == 3 || msgState == 2 || msgState == 10 || msgState == 9 || msgState == 5;
    }

    private boolean isInNewUserNotSHowTime() {
        long currentTimeMillis = System.currentTimeMillis();
        int newUserSpaceTime = AdConfig.getInstance().getConfigData().getSurpriseConfig().getNewUserSpaceTime();
        // With no recorded first login the default 0 makes the gap huge, so the result is false.
        // Multiplying by a long avoids int overflow: 30 days is 2,592,000,000 ms, beyond int's
        // 2,147,483,647.
        return currentTimeMillis - ((Long) SPUtils.get(getApplicationContext(), "sp_first_login_time_file", "sp_first_login_time", (Long) 0L)).longValue() <= newUserSpaceTime * 86400000L;
    }

    private boolean isMessageGif(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no bitmap memory is allocated; outMimeType stays null
        // when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        TZLog.i("MessageChatActivity", options.outMimeType);
        String str2 = options.outMimeType;
        return str2 != null && str2.contains("gif");
    }

    private boolean isMessageRecalled(String str, String str2) {
        DTMessage messageByIds = ChatMgr.getInstance().getMessageByIds(str, str2);
        // Only messages of type 1048602 count. On a match the adapter is reloaded from the sorted
        // list so the view shows the change; true is returned even without an adapter.
        if (messageByIds == null || messageByIds.getMsgType() != 1048602) {
            return false;
        }
        MessageChatListAdapter messageChatListAdapter = this.messageAdapter;
        if (messageChatListAdapter != null) {
            messageChatListAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
            this.messageAdapter.notifyDataSetChanged();
        }
        return true;
    }

    private boolean isSendFirstMsgWhenUnbind(String str) {
        // The record is one string of ids, each ending in "/". The first call for an id appends it
        // and returns true; later calls return false.
        String recordSendFirstMessageWhenUnbind = SharedPreferencesUtil.getRecordSendFirstMessageWhenUnbind();
        if (!org.apache.commons.lang.f_2.j(recordSendFirstMessageWhenUnbind)) {
            if (recordSendFirstMessageWhenUnbind.contains(str + "/")) {
                return false;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(org.apache.commons.lang.f_2.j(recordSendFirstMessageWhenUnbind) ? "" : recordSendFirstMessageWhenUnbind);
        sb.append(str);
        sb.append("/");
        SharedPreferencesUtil.setRecordSendFirstMessageWhenUnbind(sb.toString());
        return true;
    }

    private boolean isShowKeyboard() {
        // Reports whether edit is the input method's active target, not whether the keyboard is
        // drawn; isSoftKeyboardShowing checks visibility.
        return ((InputMethodManager) getSystemService("input_method")).isActive(edit);
    }

    private boolean isShowOfferBar() {
        // These two exclusions win over any conversation type.
        if (DtAppInfo.getInstance().isChinaUser()) {
            return false;
        }
        if (this.mIsSendSMSBetweenPrivateNumberCloseAd) {
            return false;
        }
        Conversation conversation = this.conversation;
        if (conversation != null) {
            // Type 4 shows the bar only when edit_forward is 0 and the user is not logged in.
            if (conversation.getType() == 4) {
                return edit_forward == 0 && !DtAppInfo.getInstance().isLoggedIn();
            }
            if (this.conversation.getType() == 3) {
                // Type 3 needs free-SMS support in free mode, or a passing balance check
                // otherwise, and is then hidden once a plan is bought.
                if (FreeSmsManager.getInstance().isFreeMode()) {
                    if (!FreeSmsManager.getInstance().isFreeSmsSupported(this.conversation)) {
                        return false;
                    }
                } else if (!checkMyBalanceForSmsChatOfferBar()) {
                    return false;
                }
                return !CallingPlanManager.getInstance().hasBoughtPlan();
            } else if (ConversationTypes.isSmsType(this.conversation.getType())) {
                // Other SMS types show the bar only in free mode with free SMS supported.
                if (FreeSmsManager.getInstance().isFreeMode()) {
                    return FreeSmsManager.getInstance().isFreeSmsSupported(this.conversation);
                }
                return false;
            }
        }
        return false;
    }

    private boolean isSoftKeyboardShowing() {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
        // Insets are null while the decor view is not attached; height is the fallback then.
        if (rootWindowInsets != null) {
            return rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
        }
        // Fallback: the keyboard counts as shown when content shrinks below two thirds of
        // originContentHeight. With 1800 the threshold is 1200, so 1100 means shown. Multiplying
        // before dividing keeps precision: 1000 gives 666, not 0 * 3.
        return getWindow().findViewById(android.R.id.content).getHeight() < (originContentHeight * 2) / 3;
    }


}
