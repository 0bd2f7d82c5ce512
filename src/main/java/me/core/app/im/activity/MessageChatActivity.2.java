package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.callhistory.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import la.ConversationTypes;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.dialog.ShowGalleryAlert;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.newprofile.TakePhotoContract;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import app.sms.SmsManager;
import app.callhistory.db.DatabaseHelper;

/**
 * Chat screen for one conversation. UI work is funnelled through mHandler's message codes, and
 * broadcast receivers translate app events into those codes.
 */
public class MessageChatActivity extends DTActivity implements View.OnClickListener,
        UiEventListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener, View.OnTouchListener {
    private static final String tag = "MessageChatActivity";
    private Activity activity;
    ViewGroup mContainer;

    /**
     * Message codes for mHandler. Each must stay unique within this set.
     */
    private final int TYPING_END = 3;
    private final int SEND_TYPING_START = 5;
    private final int RESUME_END = 6;
    private final int REFRESH_UI = 7;
    private final int REFRESH_UI_CLICK = 8;
    private final int REFRESH_LIST_UI = 9;
    private final int REFRESH_FACEBOOK_CHAT_UI = 10;
    private final int REFRESH_STATUS = 11;
    private final int REFRESH_LIST_UI_ITEM = 12;
    private final int REFRESH_UI_All = 13;
    private final int VisibilityAddMore = 14;
    private final int BACK_FINISH = 15;
    private final int VisibilityToolsLayout = 16;
    private final int REFRESH_Edit_EMOJI = 17;
    private final int REFRESH_UI_Title = 18;
    private final int REFRESH_FACEBOOK_CONNECT_UI = 19;
    private final int REFRESH_BANNER_OFFER_ITEM = 20;
    private final int REFRESH_SAVE_OK = 22;
    private final int REFRESH_SAVE_ERROR = 23;
    private final int REFRESH_MY_BALANCE = 25;
    private final int SHOW_INTERTITIAL = 26;
    private final int SELECT_MEMBER_RESULT = 27;
    private final int SHOW_TITLE = 28;
    private final int REFRESH_GROUP_BACKGROUND = 29;
    private final int SHOW_GROUP_MEM = 30;
    private final int REFRESH_HISTORY_CALL_COUNT = 31;
    private final int UNBIND_DISPLAY_SEND_FIRST_SMS_TIPS = 32;
    private final int VisibilityAddEmoji = 33;

    private Intent shareIntent = null;
    private String shareAction = null;
    private String shareType = null;
    private boolean mIsFromSMSViewNumberWithNoUserCC = false;

    private ShowGalleryAlert showbuild;
    private boolean needShowBalanceNotEnoughtDialogWhenCreditEqualToTen = true;
    private boolean mediabrixHasShowed = false;
    private boolean mShowDialogWhenCreditSmallThan10Credits = false;
    private int sendPSTNSmsCount = 0;

    private OfferTipManager.SuperOfferWallTipListener mOfferTipListener;

    private boolean showHideAdEnable = false;

    private boolean isKeyboardAutoHide = false;

    private boolean isOnCreateCalled = false;

    private boolean isStartCallActivity = false;

    private int newChatUnreadCount = 0;
    private LinkedList<String> chatUnreadMessageList = new LinkedList<String>();


    private int lastCallState = 0;

    private boolean mIsSendSMSBetweenPrivateNumber = false;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd = false;

    private boolean isTalkChat = false;

    private int lastContentViewHeight = 0;
    private int originContentHeight = 0;
    private int listViewHeightWhenInputPop = 0;
    private int listViewHeightWhenToolsPop = 0;
    private int listViewHeightOrigin = 0;

    private int inputTextLengthForSMS = 0;


    private long startTime = System.currentTimeMillis();

    private DTTimer chatGuideTimer = new DTTimer(3000, false, new DTTimer.TimerListener() {
        @Override
        public void onTimer(DTTimer timer) {
            // After 3000 ms the chat guide flag is set first, so setStatus sees it.
            DTApplication.getInstance().setNeedShowChatGuide(true);
            setStatus();
        }
    });


    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            String status;
            switch (msg.what) {
                case TYPING_END:
                    stopTyping(MessageChatActivity.this);
                    break;
                case SEND_TYPING_START:
                    // Typing notices are throttled: the first one goes out at once when no send
                    // time is stored (0), and later ones only after the configured delay has
                    // passed. With a 5000 ms delay and a last send at 10000, a keystroke at 14000
                    // sends nothing; one at 16000 sends and restamps the time.
                    if (getTimeSend(MessageChatActivity.this) == 0) {
                        setTimeSend(MessageChatActivity.this, System.currentTimeMillis());
                        callSendTypingText(MessageChatActivity.this);
                    } else {
                        long now = System.currentTimeMillis();
                        if (now - getTimeSend(MessageChatActivity.this) > getTimeSendTypingStartDelayed(MessageChatActivity.this)) {
                            setTimeSend(MessageChatActivity.this, System.currentTimeMillis());
                            callSendTypingText(MessageChatActivity.this);
                        }
                    }
                    break;
                case RESUME_END: {
                    // A read notice is sent for the conversation, then the unread count is
                    // refreshed.
                    ChatMgr.getInstance().sendReadNotifyForConversationInit(getConversation(MessageChatActivity.this));
                    setUnloadNum();
                }
                break;
                case REFRESH_UI: {
                    AnimationDrawable connectingAnimation = getAnimationDrawable(MessageChatActivity.this);
                    if (connectingAnimation != null) {
                        connectingAnimation.start();
                    }
                }
                break;
                case REFRESH_UI_CLICK: {
                    AnimationDrawable connectingAnimation = getAnimationDrawable(MessageChatActivity.this);
                    // The animation is stopped only while it is running.
                    if (connectingAnimation != null && connectingAnimation.isRunning()) {
                        getAnimationDrawable(MessageChatActivity.this).stop();
                    }
                }
                break;
                case VisibilityToolsLayout: {
                    // The input box and the call button are disabled only when the bottom menu is
                    // hidden, no unknown messages remain and the unknown layout is showing.
                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.GONE) {
                        if (getConversation(MessageChatActivity.this).getUnknownMsgCount() <= 0) {
                            if (isShowUnknownLayout()) {
                                // disable the input field
                                getEdit(MessageChatActivity.this).setEnabled(false);
                                callSetCallEnabledFalse(MessageChatActivity.this);
                            }
                        }
                    }
                }
                break;
                case REFRESH_Edit_EMOJI: {
                    // A null spannable means the delete key was pressed on the emoji panel, so a
                    // DEL key event is replayed on the edit box instead of inserting anything.
                    if (getSpannableString(MessageChatActivity.this) == null) {
                        getEdit(MessageChatActivity.this).onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);//delete
                    } else {
                        Editable edit = getEdit(MessageChatActivity.this).getEditableText();
                        // The emoji goes in at the stored cursor only when that cursor lies inside
                        // the text, 0 <= start < length. A negative cursor, or one at or past the
                        // end, falls through to append, which leaves the cursor at the new end.
                        if (getEditSelectionStart(MessageChatActivity.this) >= 0 && getEditSelectionStart(MessageChatActivity.this) < edit.length()) {
                            edit.insert(getEditSelectionStart(MessageChatActivity.this), getSpannableString(MessageChatActivity.this));
                            setEditSelectionStart(MessageChatActivity.this, getEdit(MessageChatActivity.this).getSelectionStart());
                        } else {
                            edit.append(getSpannableString(MessageChatActivity.this));
                            setEditSelectionStart(MessageChatActivity.this, getEdit(MessageChatActivity.this).getText().length());
                        }
                    }
                    // This runs after both insert and delete, so the send button tracks the edited
                    // text.
                    triggerShowSendBtn(MessageChatActivity.this);
                }
                break;
                case REFRESH_UI_All: {

                    // The conversation-state setters run before the list is rebuilt. The adapter
                    // is filled only if it has already been created.
                    setBlockLayout();
                    setUnKnownNum();
                    setListener();
                    setTitleName();
                    setUnloadNum();
                    setDeleteLayout();
                    callRefreshChatMsgList(MessageChatActivity.this);
                    if (getMessageAdapter(MessageChatActivity.this) != null) {
                        getMessageAdapter(MessageChatActivity.this).setMessages(ChatMgr.getInstance().getSortedMessages());
                        getMessageAdapter(MessageChatActivity.this).notifyDataSetChanged();
                    }
                }
                break;
                case BACK_FINISH: {
                    // The activity is finished before the create-group event is posted.
                    getActivity(MessageChatActivity.this).finish();
                    callPostShowCreateGroupEvent(MessageChatActivity.this);
                }
                break;
                case REFRESH_STATUS: {
                    bundle = msg.getData();
                    if (bundle != null) {
                        status = bundle.getString("status");
                        if (status != null) {
                            setStatusForConnectRefresh(status);
                        }
                        // The send and call buttons are refreshed for every status message that
                        // carries a bundle, even one whose status is null.
                        callSetBtnEnabledForConnection(MessageChatActivity.this);

                    }
                }
                break;
                case REFRESH_SAVE_ERROR: {
                    // No failure toast is shown while the activity status is 1.
                    if (getActivityStatus(MessageChatActivity.this) != 1) {
                        PrivatePhoneHelper.showSetupResultToast(MessageChatActivity.this, false);
                    }
                }
                break;
                case REFRESH_LIST_UI: {
                    // ALWAYS_SCROLL is set before the data changes, so the list jumps to the
                    // newest message.
                    getListView(MessageChatActivity.this).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    changeListData();
                    setStatus();
                }
                break;
                case REFRESH_FACEBOOK_CHAT_UI: {
                    setServerStatusForFacebook();
                }
                break;
                case REFRESH_BANNER_OFFER_ITEM:
                case REFRESH_MY_BALANCE:
                    callCheckIsShowOfferBar(MessageChatActivity.this);
                    break;
                case REFRESH_UI_Title: {
                    setTitleName();
                }
                break;
                case SHOW_TITLE: {
                    setTitleName();
                }
                break;
                case REFRESH_FACEBOOK_CONNECT_UI:
                    // The connection status is redrawn only for type 1 conversations.
                    if (getConversation(MessageChatActivity.this).getType() == 1) {
                        setServerStatusForFacebook();
                    }
                    break;
                case REFRESH_LIST_UI_ITEM:
                    bundle = msg.getData();
                    if (bundle != null) {
                        DTMessage m = (DTMessage) bundle.getSerializable("Message");

                        if (m != null) {
                            refreshViewForImageOrVideoOrVoiceItem(m);
                        }
                    }
                    break;
                case SHOW_INTERTITIAL:
                    TZLog.i(tag, "try to show interstitial in message chat");
                    triggerInterstitial(MessageChatActivity.this);
                    break;
                case SELECT_MEMBER_RESULT:
                    getEdit(MessageChatActivity.this).requestFocus();
                    // Refocuses the input and shows the keyboard after member selection returns.
                    ToolsForAll.showSoftInputMethod(getActivity(MessageChatActivity.this), getEdit(MessageChatActivity.this));
                    break;
                case REFRESH_GROUP_BACKGROUND: {
                    setChatSetting();

                }
                break;
                case SHOW_GROUP_MEM: {
                    // The popup fills the whole container and slides up from the bottom.
                    mContainer.addView(getPopupLayout(MessageChatActivity.this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    getPopupLayout(MessageChatActivity.this).startAnimation(AnimationUtils.loadAnimation(getActivity(MessageChatActivity.this), R.anim.anim_up_in));
                }
                break;
                case REFRESH_HISTORY_CALL_COUNT: {
                    bundle = msg.getData();
                    String callerNumber = bundle.getString("callerNumber");
                    String privateNumber = bundle.getString("privatePhoneNumber");

                    // Missing numbers become empty strings, so the read-marking calls below never
                    // receive null.
                    if (callerNumber == null) {
                        callerNumber = "";
                    }
                    if (privateNumber == null) {
                        privateNumber = "";
                    }
                    DatabaseHelper.getInstance().updateMissedVoicemailRead(callerNumber, privateNumber);
                    CallHistoryManager.getInstance().markMissedCallReadForNumber(callerNumber, privateNumber);
                    MultipleDeviceSyncManager.getInstance().syncOneMissedVoiceMailCall(callerNumber, privateNumber);

                    // The refresh broadcast goes out only after the voicemail, call history and
                    // sync updates have all been issued.
                    Intent intent = new Intent(BroadcastAction.REFRESH_HISTORY_CALL_NUM);
                    sendBroadcast(intent);
                }
                break;
                case UNBIND_DISPLAY_SEND_FIRST_SMS_TIPS: {
                    // Builds a local notice message for the current conversation with a freshly
                    // allocated message id and hands it to ConversationMgr like any incoming
                    // message.
                    DTMessage noticeMsg = new DTMessage();
                    noticeMsg.setConversationUserId(getConversation(MessageChatActivity.this).getConversationUserId());
                    noticeMsg.setConversationId(getConversation(MessageChatActivity.this).getConversationId());
                    noticeMsg.setMsgType(1048600);
                    noticeMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

                    // A type 3 conversation is always a GroupConversation here, and the notice is
                    // attributed to its owner. Every other type uses the signed-in user.
                    if (getConversation(MessageChatActivity.this).getType() == 3) {
                        GroupConversation groupConversation = (GroupConversation) getConversation(MessageChatActivity.this);
                        noticeMsg.setSenderId(groupConversation.getOwnerId());
                    } else {
                        noticeMsg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
                    }
                    ConversationMgr.getInstance().handleMessage(noticeMsg);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh results: code 0 only closes the spinner, and code 1 carries an ArrayList of
     * older messages in msg.obj.
     */
    private Handler mChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    getPullToRefreshListView(MessageChatActivity.this).onRefreshComplete();
                }
                break;
                case 1: {
                    ArrayList<DTMessage> messageList = (ArrayList<DTMessage>) msg.obj;
                    if (messageList != null && messageList.size() > 0) {
                        // Ended-call entries are filtered out before the loaded page is added, so
                        // they never reach ChatMgr.
                        ChatUtil.filterEndedCallMessages(messageList);
                        for (DTMessage message : messageList) {
                            ChatMgr.getInstance().addMessageToChat(message, false);
                        }
                    }
                    // The pull-to-refresh spinner is closed whether or not the page held any
                    // messages.
                    getPullToRefreshListView(MessageChatActivity.this).onRefreshComplete();
                    ChatMgr.getInstance().sendReadNotifyForConversationInit(getConversation(MessageChatActivity.this));
                    setUnloadNum();
                    callChangeListDataWithHoldPosition(MessageChatActivity.this);

                    //Reset last visible message
                    if (ChatMgr.getInstance().getMessageCount() > 0) {
                        DTMessage last_visible_message = getConversation(MessageChatActivity.this).getLastMessage();
                        DTMessage first_visible_message = ChatMgr.getInstance().getLastVisibleMessage();
                        if (last_visible_message == null) {
                            getConversation(MessageChatActivity.this).setLastVisibleMessage(first_visible_message);
                        } else if (first_visible_message != null) {
                            if (last_visible_message.getMsgSqlId() < first_visible_message.getMsgSqlId()) {
                                getConversation(MessageChatActivity.this).setLastVisibleMessage(first_visible_message);
                            }
                        }
                    } else {
                        // An empty chat clears the last visible message, so no stale id from
                        // before the load survives.
                        getConversation(MessageChatActivity.this).setLastVisibleMessage(null);
                    }

                    // Cleared last, after the list and the visible marker have been updated.
                    setLoadMoreAfter(MessageChatActivity.this, false);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One shared DEL key-down event, reused for every emoji-panel delete.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DEL);
    private BroadcastReceiver mReceiver1 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(tag, "mReceiver1=" + intent.getAction());
            Bundle bundle = null;
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                bundle = new Bundle();
                // A non-null status is stored so that REFRESH_STATUS still runs its connection
                // refresh after login.
                bundle.putString("status", "");
                if (isShowOfferBarOf(MessageChatActivity.this)) {
                    TZLog.i(tag, "MessageChatActivity login success refresh super offerwall");
                    SuperOfferwallMgr.getInstance().prepareSuperofferwallList2();
                    mHandler.sendEmptyMessage(REFRESH_BANNER_OFFER_ITEM);
                }
            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTED_WITH_SERVER)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                if (null != conv) {
                    if (conv.getType() == 4 || getConversation(MessageChatActivity.this).getType() == 3) {
                        TZLog.d(tag, " connected with server re init tapjoy");
                    }
                }

            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                String status = getString(R.string.dialog_disconnected_disconnected);
                bundle = new Bundle();
                bundle.putString("status", status);

                disMissRightSurprisePop();
                callDismissBottomSurprise(MessageChatActivity.this);

            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTING)) {
                String status = getString(R.string.dialog_disconnected_connecting);
                bundle = new Bundle();
                bundle.putString("status", status);
            } else if (intent.getAction().equals(BroadcastAction.APP_LOGING)) {
                String status = getString(R.string.dialog_disconnected_connecting);
                bundle = new Bundle();
                bundle.putString("status", status);
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE)) {
                if (getConversation(MessageChatActivity.this) != null) {
                    final String userid = intent.getStringExtra(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE_EXTRA_DATA_USERID_KEY);
                    // Only a change to the conversation currently shown is handled. Any other user
                    // id returns without posting a status refresh.
                    if (getConversation(MessageChatActivity.this).getConversationId().equals(userid)) {
                        Conversation con = ChatMgr.getInstance().getCurrentConversation();
                        // The conversation is swapped for ChatMgr's current one before
                        // REFRESH_UI_All is posted, so the refresh reads the updated object.
                        setConversation(MessageChatActivity.this, con);
                        mHandler.sendEmptyMessage(REFRESH_UI_All);
                        String url = getConversation(MessageChatActivity.this).getReservedString();
                        // The group background is reloaded only when the reserved string is an
                        // http or https URL.
                        if (url != null && url.startsWith("http")) {
                            mHandler.sendEmptyMessage(REFRESH_GROUP_BACKGROUND);
                        }
                        ToolsForAll.hideSoftInputMethod(MessageChatActivity.this);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(REFRESH_UI_All);
            } else if (BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(REFRESH_UI_All);
                // The user id defaults to 0 when the extra is missing, and the userId > 0 check
                // then keeps the screen open.
                long userId = intent.getLongExtra("extra_userid", 0);

                Conversation conversation = getConversation(MessageChatActivity.this);

                // Expects the conversation user id to be a decimal number. The screen closes only
                // when it matches the deleted friend.
                if (conversation != null && userId > 0 && Long.parseLong(conversation.getConversationUserId()) == userId) {
                    finish();
                }
                return;
            } else {

                return;
            }
            // Only the login, disconnect, connecting and logging branches build a bundle. The
            // connected-with-server branch leaves it null, so no status refresh is posted for it.
            if (bundle != null) {
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = REFRESH_STATUS;
                mHandler.sendMessage(msg);
            }
        }
    };

    private BroadcastReceiver mReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            TZLog.d(tag, "mReceiver2=" + intent.getAction());
            if (intent.getAction().equals(BroadcastAction.REFRESH_SUPEROFFERWALL)) {
                if (isShowOfferBarOf(MessageChatActivity.this)) {
                    TZLog.i(tag, " MessageChatActivity refresh superofferwall");
                    mHandler.sendEmptyMessage(REFRESH_BANNER_OFFER_ITEM);
                }
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CHAT_CALL_STATE)) {
                callChangeCallButtonState(MessageChatActivity.this);
            } else if (intent.getAction().equals(BroadcastAction.XMPP_DISCONNECT)) {
                // Facebook chat loss is shown as a toast at once, and the status view is then
                // redrawn through the handler.
                Toast.makeText(getApplicationContext(), getString(R.string.disconnect_facebook_server), Toast.LENGTH_LONG).show();
                Message msg = new Message();
                msg.what = REFRESH_FACEBOOK_CHAT_UI;
                mHandler.sendMessage(msg);
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CHAT_SEND_CONTACT)) {
                changeListData();
                return;
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED)) {
                Message msg = new Message();
                msg.what = REFRESH_UI_Title;
                mHandler.sendMessage(msg);
            } else if (intent.getAction().equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
                TZLog.i(tag, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
                mHandler.sendEmptyMessage(REFRESH_MY_BALANCE);
            } else if (intent.getAction().equals(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS)) {
                // Type 4 conversations fall through this branch without dismissing the waiting
                // dialog or reporting success.
                if (getConversation(MessageChatActivity.this).getType() != 4) {
                    TZLog.i(tag, "SETTING_PRIVATE_NUMBER...ok");
                    if (getItem3(MessageChatActivity.this) != null) {
                        // The private number change is passed on only when an item is present, but
                        // the waiting dialog is dismissed and REFRESH_SAVE_OK posted either way.
                        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(getItem3(MessageChatActivity.this).getPhoneNumber(), 8, getItem3(MessageChatActivity.this));
                    }
                    dismissWaitingDialog();
                    mHandler.sendEmptyMessage(REFRESH_SAVE_OK);
                    return;
                }
            } else if (intent.getAction().equals(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED)) {
                TZLog.i(tag, "SETTING_PRIVATE_NUMBER...err");
                dismissWaitingDialog();
                mHandler.sendEmptyMessage(REFRESH_SAVE_ERROR);
                return;
            } else if (intent.getAction().equals(BroadcastAction.ELRANIA_REFRESH_COMPLETE)) {
                TZLog.d(tag, "mReceiver2...ELRANIA_REFRESH_COMPLETE...");
                dismissWaitingDialog();
                mHandler.sendEmptyMessage(REFRESH_UI_All);
                return;
            } else if (BroadcastAction.GROUP_REFRESH_COMPLETE.equals(intent.getAction())) {
                // Only group conversations whose type is not 3 are refreshed here, and only when
                // the refreshed group id matches. The id defaults to 0 when missing.
                if (getConversation(MessageChatActivity.this).isGroup() && getConversation(MessageChatActivity.this).getType() != 3) {
                    long conversationId = Long.parseLong(getConversation(MessageChatActivity.this).getConversationId());
                    long groupId = intent.getLongExtra("groupId", 0);
                    if (conversationId == groupId) {
                        Object group = null;
                        // Group-service types read the group from GroupServiceManager and type 0
                        // reads it from contacts. Any other type leaves the group null, so the
                        // title is not touched.
                        if (ConversationTypes.usesGroupService(getConversation(MessageChatActivity.this).getType())) {
                            group = GroupServiceManager.getInstance().getGroup(conversationId);
                        } else if (getConversation(MessageChatActivity.this).getType() == 0) {
                            group = ContactDataManager.getInstance().getGroupById(conversationId);
                        }
                        if (group != null) {
                            setTitleName();
                            setStatus();
                        }
                    }
                }
            } else if (BroadcastAction.REFRESH_UNREAD_NUM.equals(intent.getAction())) {
                setUnloadNum();
            } else if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(intent.getAction())) {
                callCacheSMSContact(MessageChatActivity.this);
            } else if (BroadcastAction.MESSAGE_SECRETARY_SHOW_INTERTITIAL.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(SHOW_INTERTITIAL);
            }
        }
    };

    private BroadcastReceiver mReceiver3 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            TZLog.d(tag, "voicemail receiver action=" + intent.getAction());
            Bundle bundle = null;
            if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_DOWNLOAD_OK)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                // Voicemail updates apply only to type 3 conversations and only when the
                // broadcast's conversation id matches the one shown.
                if (null != conv && conv.getType() == 3) {
                    String conversationId = intent.getStringExtra(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_EXTRA_DATA_CONVERSATIONID_KEY);
                    long recordId = intent.getLongExtra(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_EXTRA_DATA_RECORDINGID_KEY, 0);
                    DtSmsVoicemailMessage message = null;
                    if (conversationId != null && conversationId.equals(getConversation(MessageChatActivity.this).getConversationId())) {
                        TZLog.d(tag, "refresh voicemail download ok");
                        message = ChatMgr.getInstance().findVoicemailMessage(recordId);
                        if (message != null) {
                            bundle = new Bundle();
                            // The "Message" key must match the key REFRESH_LIST_UI_ITEM reads
                            // back.
                            bundle.putSerializable("Message", message);
                        }
                    }
                }
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                if (null != conv && conv.getType() == 3) {
                    String conversationId = intent.getStringExtra("ConversationId");
                    long recordId = intent.getLongExtra("RecordingId", 0);
                    int progress = intent.getIntExtra("Progress", 0);

                    if (conversationId != null && conversationId.equals(getConversation(MessageChatActivity.this).getConversationId())) {
                        TZLog.d(tag, "refresh voicemail play progress");

                        DtSmsVoicemailMessage message = ChatMgr.getInstance().findVoicemailMessage(recordId);
                        if (message != null) {
                            // The progress is written onto the shared message object before it is
                            // posted, so the item refresh reads the new value.
                            message.setProgress(progress);
                            bundle = new Bundle();
                            bundle.putSerializable("Message", message);
                        }
                    }
                }
            }
            if (bundle != null) {
                Message msg = new Message();
                msg.what = REFRESH_LIST_UI_ITEM;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    };

    float previousFloatSize = 0;

    private int mLastScrolledItem = 0;
    private int mLastScrolledItemToTop = 0;
    private boolean mIsScrolled = false;
    private boolean mIsSensorChanged = false;

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                // When the SMS count tip dialog is shown, the dialog takes over and nothing is
                // sent here.
                if (!callCanshowSmsCountTipShowDialog(MessageChatActivity.this)) {
                    callSendForClick(MessageChatActivity.this);
                }
                // In landscape the full-screen keyboard would cover the chat, so focus is dropped
                // and the keyboard hidden after sending.
                if (getCurrentOrientation(MessageChatActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    getEdit(MessageChatActivity.this).clearFocus();
                    hideSoftInputFromWindow(true);
                }
            }
            // Returns false, so the editor action is not consumed and the IME's default handling
            // still runs.
            return false;
        }
    };

    private TextWatcher normalInputTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                stopCloseKeyboardTimerByActivity(MessageChatActivity.this);
                if (getConversation(MessageChatActivity.this).getType() == 3 || getConversation(MessageChatActivity.this).getType() == 6 || getConversation(MessageChatActivity.this).getType() == 5) {
                    callSetSmsNotifyContentNew(MessageChatActivity.this, s);
                }
            } else {
                // Clearing the box resets the SMS length counter to 0. A talk chat also disables
                // send.
                setInputTextLengthForSMS(MessageChatActivity.this, 0);
                if (isTalkChat(MessageChatActivity.this)) {

                    callSetSendEnabledFalse(MessageChatActivity.this);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text as it was before the edit is saved, so the edit can be compared with it
            // afterwards.
            setLastInputText(MessageChatActivity.this, s.toString());
            triggerHandleHideAppWallLayout(MessageChatActivity.this, true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setStart(MessageChatActivity.this, start);
            setMBefore(MessageChatActivity.this, before);
            setCount(MessageChatActivity.this, count);
            // The text is trimmed, so whitespace-only input counts as empty and shows the bottom
            // tools instead of the send button.
            String text = getEdit(MessageChatActivity.this).getText().toString().trim();
            if (text.length() > 0) {
                // Typing notices are posted only for one-to-one conversations of type 0.
                if (!getConversation(MessageChatActivity.this).isGroup() && getConversation(MessageChatActivity.this).getType() == 0) {

                    Message msg = new Message();
                    msg.what = SEND_TYPING_START;
                    mHandler.sendMessage(msg);
                }
                callResetSendEnabled(MessageChatActivity.this);
                triggerShowSendBtn(MessageChatActivity.this);
                callShowAtMemebers(MessageChatActivity.this, text, start, count);
            } else {
                View gifView = getGifSearchLayout(MessageChatActivity.this);
                // While GIF results are visible, empty input leaves the bottom tools hidden.
                if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                    return;
                }
                showBottomToolsBtnOf(MessageChatActivity.this);

            }
        }

    };

    private View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int viewId = v.getId();
            if (viewId == R.id.chat_foot_edit) {
                if (hasFocus) {
                    GifSearchLayout gsl = getGifSearchLayout(MessageChatActivity.this);
                    if (gsl != null) {
                        // While the GIF search box is in search mode, focus on the chat input
                        // changes nothing.
                        if (gsl.isSearchMode()) {
                            return;
                        }
                    }

                    setAddStatus(MessageChatActivity.this, getBottomToolStatusText());
                    getListView(MessageChatActivity.this).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.VISIBLE) {
                        // The list is held at the input-pop height only when a tools-pop height
                        // has been recorded, which avoids a jump while the bottom menu closes.
                        if (getListViewHeightWhenToolsPop(MessageChatActivity.this) != 0) {
                            getListView(MessageChatActivity.this).getLayoutParams().height = getListViewHeightWhenInputPop(MessageChatActivity.this);
                            // restore the full height once the layout change has settled
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    getListView(MessageChatActivity.this).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                                }
                            }, 300);
                        }
                    }

                    triggerHideBottomMenu(MessageChatActivity.this);
                    hideOfferBannerByActivity(MessageChatActivity.this);
                    triggerHandleHideAppWallLayout(MessageChatActivity.this, true);

                } else {
                    isShowToolsLayoutForInputHide();
                    if (getEdit(MessageChatActivity.this).getText().toString().length() <= 0) {
                        // When focus leaves an empty input box, send is enabled again only for
                        // type 0 conversations with a logged-in network.
                        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog() && getConversation(MessageChatActivity.this).getType() == 0) {
                            callSetSendEnabledTrue(MessageChatActivity.this);
                        }
                    }
                }
                callDismissLessThanOneSecondPop(MessageChatActivity.this);
            } else if (viewId == R.id.search_contact_edit) {
                if (hasFocus) {
                    ToolsForAll.showSoftInputMethod(getActivity(MessageChatActivity.this), v);
                } else {
                    hideSoftInputFromWindow(true);
                }
            }
        }
    };

    private float mTranslationX = 0;

    ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {

        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            // PickVisualMedia delivers null when nothing was picked, and nothing is sent then.
            if (result != null) {
                Uri myPhotoUri = result;
                String filePath = myPhotoUri.toString();
                callCanSendSms(MessageChatActivity.this);
                callSendImage(MessageChatActivity.this, myPhotoUri, new Date(System.currentTimeMillis()));
            }
        }
    });

    ActivityResultLauncher<kotlin.Unit> takePhotoLauncher = registerForActivityResult(new TakePhotoContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            if (result != null) {
                callCanSendSms(MessageChatActivity.this);
                callSendImage(MessageChatActivity.this, result, new Date(System.currentTimeMillis()));
                // Activity status is cleared only after a photo has actually been taken and sent.
                callClearActivityStatus(MessageChatActivity.this);
            }
        }
    });

    ActivityResultLauncher<PickVisualMediaRequest> pickVideoMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {

        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            if (result != null) {
                String filePath = result.toString();
                callCanSendSms(MessageChatActivity.this);
                invokeOnActivityResultForVideo(MessageChatActivity.this, result, new Date(System.currentTimeMillis()));
            }
        }
    });

    ActivityResultLauncher<Uri> captureVideoLauncher = registerForActivityResult(new ActivityResultContracts.CaptureVideo(), new ActivityResultCallback<Boolean>() {

        @Override
        public void onActivityResult(Boolean result) {
            handleResult(result);
        }

        public void handleResult(Boolean result) {
            // CaptureVideo reports only success. The video itself is read from the URI that was
            // handed to the launch.
            if (result) {
                callCanSendSms(MessageChatActivity.this);
                invokeOnActivityResultForVideo(MessageChatActivity.this, getCaptureVideoUri(MessageChatActivity.this), new Date(System.currentTimeMillis()));
            }
        }
    });

    private View.OnLongClickListener onCallLayoutLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            View topCallLayout = getTopCall(MessageChatActivity.this);
            if (topCallLayout != null) {
                Integer status = (Integer) topCallLayout.getTag();
                // The call screen opens only when the top call bar's tag is 1. The flag is set
                // before the activity starts.
                if (status != null && status == 1) {
                    setStartCallActivity(MessageChatActivity.this, true);
                    CallManager.getInstance().startCallActivity();
                }
            }
            // Returns false, so the long press is not consumed.
            return false;
        }
    };

    private int typingViewVisibleFlag = 0;

    private boolean isShowMenuForUserLongClickMessageDialog = false;

    private boolean isShowEditTextDialog = false;

    private boolean isShowChoosePhotoDialog = false;

    private boolean isShowChooseVideoDialog = false;

    private boolean isDealDelayInputAction = false;
    private boolean isDealDelayToolsPopLayoutAction = false;

    private long lastSurpiseTimerFinishTime = System.currentTimeMillis();

    List<Integer> endAdList = new ArrayList<Integer>();

    List<Integer> currentPlayEndAdList = new ArrayList<Integer>();

    private Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Ad codes 98 and 998 each show one ad type. Any other code skips ahead to the next
            // end ad.
            switch (msg.what) {
                case 98:
                    TZLog.i(tag, "handleMessage show insterstitial");
                    triggerInterstitial(MessageChatActivity.this);
                    break;
                case 998:
                    TZLog.i(tag, "handleMessage show new3 native");
                    triggerShowNew3Native(MessageChatActivity.this);
                    break;
                default:
                    TZLog.i(tag, "handleMessage not support adtype = " + msg.what + "  show next end ad");
                    triggerShowNextEndAd(MessageChatActivity.this);
                    break;
            }
        }

    };

    NativeAdHolder adHeadViewLoader = NativeAdHolder.getInstance();

    private RateManager.RateCallback queryCallRateCallbackForSMSLowBalance = new RateManager.RateCallback() {

        @Override
        public void onRateResult(CallRateInfo rateInfo) {
            TZLog.d(tag, "SMSLowBalance, queryCallRateCallback");
            // The SMS rate is derived from the call rate result before the rate view is redrawn.
            float smsRate = getSmsRateForCall(MessageChatActivity.this, rateInfo);
            callRefreshSMSRateView(MessageChatActivity.this, smsRate);
        }
    };

}
