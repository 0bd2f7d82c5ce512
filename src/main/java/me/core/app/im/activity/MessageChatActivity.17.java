package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import com.facebook.ads.AdView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.conversation.Conversation;
import app.dialog3.DialogFactory;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.PendingPreviewItem;
import app.linkpreview.UrlLinkPreviewItem;
import app.stats.GaTracker;
import follow.FollowListManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.dialog.ShowGalleryAlert;
import me.core.app.im.event.MessageReceivedEvent;
import me.core.app.im.event.SMSDeliverResultEvent;
import me.core.app.im.event.SecretaryScrollToBottomEvent;
import me.core.app.im.event.SendRecallMessageResultEvent;
import me.core.app.im.event.ShowNextAdEvent;
import me.core.app.im.event.StartTimerForNativeAdEvent;
import me.core.app.im.event.TemporaryGroupRefreshEvent;
import me.core.app.im.event.UrlLinkPreviewEvent;
import me.core.app.im.event.UrlLinkPreviewPendingEvent;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppWallManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilRecall;
import me.core.app.im.util.ShowSendPhotoProgressThread;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatActivity extends DTActivity
        implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener,
        PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

    /**
     * Static, so the selection is shared by every instance of this activity until a send replaces
     * it.
     */
    public static List<Uri> mSelectedImageUri = new ArrayList<>();

    /**
     * addStatus holds this value while no bottom tool panel is open.
     */
    private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;

    private Activity activity;
    private LinearLayout back;
    private TextView chat_title;
    private TextView chat_status;
    private TextView mTopCancel;
    private ImageView mTopCall;
    private MessageChatListAdapter messageAdapter;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private TextView typingView;

    private RelativeLayout chatMainLayout;
    private RelativeLayout m_rl_sendmessage;
    private RelativeLayout footLayout;

    private ImageView addEmojiBtn;

    private ImageView addMoreBtn;
    private EditText edit;

    private FrameLayout sendLayout;

    private ImageView sendBtn;
    private TextView sendStrNotifyBtn;

    private LinearLayout editBottomLayout;
    private RelativeLayout appWallLayout;

    private RelativeLayout appWallLayoutChildren;
    private FrameLayout flSMSLowBalance;
    private Conversation conversation;

    private MessageChatInterceptAbsLayout interceptAbsLayout;


    private View activityRootView;
    private int toastPadding;
    private int toastHeight;

    private boolean conversationUserIsKnown = true;
    private Resources res;

    private AdBannerView adBannerView;


    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    private ShowGalleryAlert showbuild;

    private TextView touchToReturnCall;

    private ImageView imgBottomSurprise;
    private View chatBottomSurprise;

    private boolean isKeyboardAutoHide;

    private TextView tvNewChatUnread;

    private RecordButton recordButton;

    ViewGroup mContainer;
    private int newChatUnreadCount;

    @Nullable
    private NativeAdBannerView mAdViewAbove;
    @Nullable
    private AdView mAdViewBelow;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private boolean isTalkChat;

    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private boolean isShowChoosePhotoDialog;

    /**
     * Its click does nothing.
     */
    public class EmptyClickableSpan extends ClickableSpan {

        public EmptyClickableSpan() {
        }

        @Override
        public void onClick(View widget) {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSMSDeliverResultEvent(SMSDeliverResultEvent event) {
        if (conversation != null) {
            int result = event.getResult();
            String senderId = event.getSenderId();
            String msgId = event.getMsgId();
            DTMessage message = ChatMgr.getInstance().findMessage(senderId, msgId);
            String conversationId;
            if (message != null) {
                conversationId = message.getConversationId();
            } else {
                conversationId = "";
            }
            TZLog.i("MessageChatActivity",
                    "onEventMainThread SMSDeliverResultEvent senderId:" + senderId + " msgId:" + msgId
                    + " conversationId:" + conversationId + " currentConversationId:" + conversation.getConversationId()
                    + " result:" + result);
            // A message that cannot be found locally gives an empty conversation id and never
            // matches. Results for other conversations are ignored too, so a dialog only appears
            // for the chat on screen.
            if (conversationId != null && !conversationId.isEmpty() && conversation.getConversationId().equals(conversationId)) {
                // Only 1, 21 and 22 produce a dialog; any other non-1 result is dropped silently.
                if (result != 1) {
                    if (result == 21) {
                        DialogUtil.showSMSDeliverFailedDialog(this,
                                getString(R.string.sms_failed_sms_provider_number_no_valid));
                        return;
                    }
                    if (result == 22) {
                        DialogUtil.showSMSDeliverFailedDialog(this,
                                getString(R.string.sms_failed_sms_provider_number_not_number));
                        return;
                    }
                } else {
                    // result 1: the sender has not enough balance
                    if (processSMSForFTPlanSubUpgrade(message)) {
                        TZLog.i("MessageChatActivity", "SubUpgrade, processSMSForFTPlanSubUpgrade...");
                        return;
                    }
                    DialogUtil.showSMSDeliverFailedDialog(this,
                            getString(R.string.sms_failed_sms_sender_no_enough_balance));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSecretaryScrollToBottomEvent(SecretaryScrollToBottomEvent event) {
        // Scrolls only when the list has at least two rows; a list with zero or one row is left
        // where it is.
        if (this.listView.getCount() - 1 > 0) {
            ListView listView = this.listView;
            if (listView != null) {
                listView.setSelection(listView.getCount() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSendRecallMessageResultEvent(SendRecallMessageResultEvent event) {
        TZLog.i("MessageChatActivity", "SendRecallMessageResultEvent received");
        dismissWaitingDialog();
        String content = event.getContent();
        updateOneMessageToRecallMessageInChat(DtAppInfo.getInstance().getUserId(), content, 1048601);
        // The bare message carries only its type, and it is posted so that subscribers to received
        // messages refresh after the recall.
        MessageReceivedEvent receivedEvent = new MessageReceivedEvent();
        DTMessage message = new DTMessage();
        message.setMsgType(340);
        receivedEvent.setMsg(message);
        EventBus.getDefault().post(receivedEvent);
        if (SharedPreferencesUtilRecall.getIsFirstUseRecall()) {
            DialogFactory.showAlertDialog(this, null, getString(R.string.first_use_recall_popup_text), null,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // The first-use flag is cleared straight after the dialog is shown, not when it is
        // dismissed. The hint therefore appears at most once, even if the user leaves without
        // tapping OK.
        SharedPreferencesUtilRecall.setFirstUseRecallFalse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartTimerForNativeAdEvent(StartTimerForNativeAdEvent event) {
        AdBannerView adBannerView = this.adBannerView;
        if (adBannerView != null) {
            adBannerView.startViewTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTemporaryGroupRefreshEvent(TemporaryGroupRefreshEvent event) {
        Conversation conversation = this.conversation;
        // Events for other conversations are ignored. For this one, the conversation is reloaded
        // from ChatMgr and the title is redrawn.
        if (conversation == null || !conversation.getConversationId().equals(event.conversationId)) {
            return;
        }
        this.conversation = ChatMgr.getInstance().getCurrentConversation();
        setTitleName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUrlLinkPreviewEvent(UrlLinkPreviewEvent event) {
        UrlLinkPreviewItem item = event.getItem();
        TZLog.i("MessageChatActivity", "receive UrlLinkPreviewEvent");
        if (messageAdapter != null) {
            // An empty title still refreshes every row waiting on this URL but leaves their
            // pending entries in the cache. A titled preview refreshes them and then drops them.
            if (item.title.isEmpty()) {
                if (!PendingPreviewCacheManager.getInstance().getPendingMap().isEmpty()) {
                    for (PendingPreviewItem pendingItem : (Collection<PendingPreviewItem>) PendingPreviewCacheManager
                            .getInstance().getPendingMap().values()) {
                        // Several pending messages can share one preview URL, so every match is
                        // refreshed, not just the first.
                        if (pendingItem.previewUrl.equals(item.url)) {
                            refreshWholeItemView(messageAdapter.getPositionByMessage(pendingItem.senderId, pendingItem.msgId));
                        }
                    }
                }
            } else if (!PendingPreviewCacheManager.getInstance().getPendingMap().isEmpty()) {
                // refresh the waiting items, then drop them from the pending cache
                ArrayList<String> keys = new ArrayList<>();
                // Keys are collected first and removed only after the loop, because removing
                // entries from the map while iterating its values view would break the iteration.
                for (PendingPreviewItem pendingItem : (Collection<PendingPreviewItem>) PendingPreviewCacheManager
                        .getInstance().getPendingMap().values()) {
                    if (pendingItem.previewUrl.equals(item.url)) {
                        refreshWholeItemView(messageAdapter.getPositionByMessage(pendingItem.senderId, pendingItem.msgId));
                        keys.add(ToolsForLinkPreview.makeKey(pendingItem));
                    }
                }
                int size = keys.size();
                int index = 0;
                while (index < size) {
                    String key = keys.get(index);
                    index++;
                    // A key is removed only if it is still present, so a key that has already gone
                    // is skipped.
                    if (PendingPreviewCacheManager.getInstance().getPendingItem(key) != null) {
                        PendingPreviewCacheManager.getInstance().getPendingMap().remove(key);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUrlLinkPreviewPendingEvent(UrlLinkPreviewPendingEvent event) {
        PendingPreviewItem item = event.getItem();
        MessageChatListAdapter messageAdapter = this.messageAdapter;
        // A null item or a missing adapter is ignored.
        if (messageAdapter != null && item != null) {
            int position = messageAdapter.getPositionByMessage(item.senderId, item.msgId);
            TZLog.i("MessageChatActivity", "receive UrlLinkPreviewPendingEvent position:" + position + " url:" + item.url);
            refreshWholeItemView(position);
        }
    }

    public boolean hasShowBannerAd() {
        return adBannerView != null && adBannerView.getVisibility() == View.VISIBLE;
    }

    public void hideBottomBannerAd() {
        if (mAdViewBelow != null && mAdViewBelow.getVisibility() == View.VISIBLE) {
            // Hides the bottom ad's container and drops the reference, so later calls skip this
            // branch. The upper ad view is only hidden and keeps its reference.
            findViewById(R.id.layout_bottom_ad).setVisibility(View.GONE);
            mAdViewBelow = null;
        }
        if (mAdViewAbove != null) {
            mAdViewAbove.setVisibility(View.GONE);
        }
    }

    public void hideSoftInputFromWindow(boolean isNeedBannerAdd) {
        isKeyboardAutoHide = false;
        edit.clearFocus();
        handleHideAppWallLayout(false);
        ToolsForAll.CollapseSoftInputMethod(this, edit);

        // A non-default status means a bottom tool panel is open, so it is closed and search mode
        // is left along with the keyboard.
        if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
            hideBottomMenu();
            exitSearchMode();
        }

        dismissLessThanOneSecondPop();
        stopCloseKeyboardTimer();

        // While this flag is set, the delayed message 20 and the whole banner re-show path are
        // skipped.
        if (!mIsSendSMSBetweenPrivateNumberCloseAd) {
            mHandler.sendEmptyMessageDelayed(20, 300L);
            // The banner is brought back only when it is currently GONE and the caller asked for
            // it. A next ad is requested only when none is available and free SMS ads apply to
            // this conversation.
            if (adBannerView != null && adBannerView.getVisibility() == View.GONE && isNeedBannerAdd) {
                if (adBannerView != null && !AdControlManager.getInstance().isAdAvailable()
                        && FreeSmsManager.getInstance().shouldShowAd()
                        && FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
                    EventBus.getDefault().post(new ShowNextAdEvent());
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageChatActivity.triggerShowOfferBanner(MessageChatActivity.this);
                    }
                }, 200L);
            }
        }
    }

    public void initChoosePhoto() {
        showbuild = new ShowGalleryAlert(this, R.style.MMTheme_DataSheet, new ShowGalleryAlert.OnPopupItemClickListener() {
            @Override
            public void onClick(int viewId) {
                if (viewId == R.id.popup_choose_photo) {
                    MessageChatActivity.this.pickMedia.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    return;
                }
                if (viewId == R.id.popup_take_photo) {
                    MessageChatActivity.takePhoto(MessageChatActivity.this);
                    return;
                }
                // Sending goes ahead only when showNetWorkNoData returns true.
                if (viewId == R.id.popup_send_photo && MessageChatActivity.this.showNetWorkNoData()) {
                    ShowSendPhotoProgressThread progressThread =
                            new ShowSendPhotoProgressThread(MessageChatActivity.getHostActivity(MessageChatActivity.this));
                    if (MessageChatActivity.mSelectedImageUri.size() > 0) {
                        progressThread.start();
                        for (int i = 0; i < MessageChatActivity.mSelectedImageUri.size(); i++) {
                            // Every selected image is sent with the current time, then the
                            // progress view is dismissed. Its thread is quit 500 ms later.
                            MessageChatActivity.sendPhotoMessage(MessageChatActivity.this,
                                    MessageChatActivity.mSelectedImageUri.get(i), new Date(System.currentTimeMillis()));
                        }
                        progressThread.disMiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressThread.quit();
                            }
                        }, 500L);
                        // The shared static list is replaced, not cleared, so the next selection
                        // starts empty.
                        MessageChatActivity.mSelectedImageUri = new ArrayList<>();
                    }
                }
            }
        });
        showbuild.setCanceledOnTouchOutside(true);
        // Set before show; the dismiss listener resets it, however the dialog closes.
        isShowChoosePhotoDialog = true;
        showbuild.show(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MessageChatActivity activity = MessageChatActivity.this;
                MessageChatActivity.setShowChoosePhotoDialog(activity, false);
                MessageChatActivity.onChoosePhotoDialogDismiss(activity);
            }
        });
        // Window attributes are applied after show, once the dialog has a window.
        ToolsForImage.getWindowAttributes(showbuild, this);
    }

    public void initUI() {
        activityRootView = findViewById(R.id.message_chat_root_view);
        mContainer = (ViewGroup) activityRootView;
        chatMainLayout = (RelativeLayout) findViewById(R.id.chat_main_layout);
        back = (LinearLayout) findViewById(R.id.chat_head_back);
        chat_title = (TextView) findViewById(R.id.chat_head_name);
        chat_status = (TextView) findViewById(R.id.chat_head_status);
        touchToReturnCall = (TextView) findViewById(R.id.touch_to_return_call_tips);
        touchToReturnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallManager.getInstance().returnToCall();
            }
        });
        mTopCall = (ImageView) findViewById(R.id.chat_call_btn);
        Conversation conversation = this.conversation;
        if (conversation != null && conversation.isGroup()) {
            mTopCall.setVisibility(View.GONE);
        }
        mTopCancel = (TextView) findViewById(R.id.chat_head_cancel);
        mTopCancel.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_listview_holder);
        mPullToRefreshListView.setOnScrollListener(new ChatScrollListener());
        listView = (ListView) mPullToRefreshListView.getRefreshableView();
        typingView = (TextView) findViewById(R.id.chat_typing_info);
        m_rl_sendmessage = (RelativeLayout) findViewById(R.id.rl_sendmessage);
        footLayout = (RelativeLayout) findViewById(R.id.chat_layout_foot);
        addEmojiBtn = (ImageView) findViewById(R.id.chat_add_emoji_btn);
        addMoreBtn = (ImageView) findViewById(R.id.chat_add_more_btn);
        edit = (EditText) findViewById(R.id.chat_foot_edit);
        sendLayout = (FrameLayout) findViewById(R.id.chat_foot_send);
        sendBtn = (ImageView) findViewById(R.id.chat_foot_send_btn);
        sendStrNotifyBtn = (TextView) findViewById(R.id.chat_foot_send_string_notify);
        initRecordView();
        Conversation currentConversation = this.conversation;
        // Conversations of type 4 get no record button, and the settings tap target is left
        // without a listener.
        if (currentConversation != null && currentConversation.getType() == 4) {
            recordButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tap_to_setting_activity).setOnClickListener(this);
        }
        editBottomLayout = (LinearLayout) findViewById(R.id.chat_layout_bottom_edit);
        appWallLayout = (RelativeLayout) findViewById(R.id.chat_app_wall_layout);
        appWallLayoutChildren = (RelativeLayout) findViewById(R.id.chat_app_wall_layout_children);
        interceptAbsLayout = (MessageChatInterceptAbsLayout) findViewById(R.id.chat_intercept_abs_layout);
        interceptAbsLayout.setPullToRefreshListView(mPullToRefreshListView);
        interceptAbsLayout.setAppWallLayout(appWallLayout);
        interceptAbsLayout.setMessageChatActivity(this);
        // From here on the conversation is dereferenced without a null check, so it must be set
        // before initUI runs.
        if (this.conversation.getType() == 0 && this.conversation.isGroup() || this.conversation.getType() == 5
                || !AppWallManager.getInstance().isEnabled() || this.conversation.getType() == 4) {
            interceptAbsLayout.setCanShowAppWallLayout(false);
        } else {
            interceptAbsLayout.setCanShowAppWallLayout(false);
            if (this.conversation.getType() == 3) {
                GaTracker.getInstance().sendEvent("app_wall", "app_wall_pull_up_chat_default", "sms", 0L);
            } else {
                GaTracker.getInstance().sendEvent("app_wall", "app_wall_pull_up_chat_default", "inapp", 0L);
            }
        }
        ((TextView) findViewById(R.id.chat_app_wall_text1))
                .setText(UtilSecretary.getNormalSpannableString(new EmptyClickableSpan(),
                        getString(R.string.chat_app_wall_tips1), getString(R.string.earn_credits)));
        appWallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageChatActivity.this, AppWallEnterActivity.class);
                intent.putExtra("come_from_chat", true);
                MessageChatActivity.this.startActivityForResult(intent, 1000);
            }
        });
        initSmsChatUI();
        // Group chats of type 3, type 7 chats and talk chats use the plain send button instead of
        // the record button. Send stays disabled until the draft is non-empty.
        if (this.conversation.getType() == 3 && this.conversation.isGroup() || this.conversation.getType() == 7 || isTalkChat) {
            sendBtn.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            String draft = this.conversation.getDraft();
            if (draft == null || draft.isEmpty()) {
                setSendEnabledFalse();
            }
        }
        tvNewChatUnread = (TextView) findViewById(R.id.tv_new_chat_unread);
        // This reads the activity field, so it must already hold this activity when initUI is
        // called.
        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        // track content height changes caused by the soft keyboard
        contentView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MessageChatActivity activity = MessageChatActivity.this;
                // The first layout pass only records a baseline height. Any later height change,
                // for example from the keyboard opening, marks the content height as unstable
                // before the new height is stored.
                if (MessageChatActivity.getLastContentViewHeight(activity) == 0) {
                    MessageChatActivity.setLastContentViewHeight(activity, contentView.getHeight());
                }
                if (MessageChatActivity.getLastContentViewHeight(MessageChatActivity.this) != contentView.getHeight()) {
                    MessageChatActivity.setContentHeightStable(MessageChatActivity.this, false);
                }
                MessageChatActivity.setLastContentViewHeight(MessageChatActivity.this, contentView.getHeight());
            }
        });
        chatBottomSurprise = findViewById(R.id.chat_bottom_surprise);
        imgBottomSurprise = (ImageView) chatBottomSurprise.findViewById(R.id.imv_chat_surprise_gift);
        chatBottomSurprise.setOnClickListener(this);
        chatBottomSurprise.setTag("Bottom");
        toastPadding = res.getDimensionPixelOffset(R.dimen.chat_toast_padding);
        toastHeight = res.getDimensionPixelOffset(R.dimen.chat_toast_height);
        flSMSLowBalance = (FrameLayout) findViewById(R.id.fl_sms_low_balance);
        initBottomMenu();
        initGifSearchLayout();
    }

    public boolean isListViewBottom() {
        int lastVisiblePosition = this.listView.getLastVisiblePosition();
        ListView listView = this.listView;
        View childAt = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
        boolean lastItemFullyVisible = !(childAt != null && this.listView.getHeight() < childAt.getBottom());
        // The list counts as at the bottom only when the last visible row is the final row and its
        // bottom edge lies inside the list. The final row index includes the unread rows: 10
        // messages and 2 unread give index 11. A missing child view counts as fully visible.
        return lastVisiblePosition == messageAdapter.getMessageCount() + newChatUnreadCount - 1 && lastItemFullyVisible;
    }

    public void isShowToolsLayoutForInputHide() {
        // Only type 0 conversations get message 16, posted after 250 ms.
        if (conversation.getType() == 0) {
            Message message = new Message();
            message.what = 16;
            mHandler.sendMessageDelayed(message, 250L);
        }
    }

    public boolean isShowUnknownAndFollowerLayout() {
        Conversation conversation = this.conversation;
        // For a blocked one-to-one user of type 0, the unknown-and-follower layout is never shown.
        if (conversation != null && !conversation.isGroup() && this.conversation.getType() == 0
                && BlockListManager.getInstance().contains(ToolsForAll.parseLong(this.conversation.getConversationUserId()))) {
            return false;
        }
        return !conversationUserIsKnown && this.conversation.getContactType() == 0 && !this.conversation.isGroup();
    }

    public boolean isShowUnknownLayout() {
        Conversation conversation = this.conversation;
        // The unknown layout is also suppressed for a one-to-one type 0 user who is blocked or is
        // a follower.
        if (conversation != null && !conversation.isGroup() && this.conversation.getType() == 0
                && (BlockListManager.getInstance().contains(ToolsForAll.parseLong(this.conversation.getConversationUserId()))
                || FollowListManager.getInstance().getFollower(
                        ToolsForAll.parseLong(this.conversation.getConversationUserId())) != null)) {
            return false;
        }
        return !conversationUserIsKnown && this.conversation.getContactType() == 0 && !this.conversation.isGroup();
    }
}
