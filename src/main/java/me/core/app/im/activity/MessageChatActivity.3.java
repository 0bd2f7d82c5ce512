package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import java.util.HashMap;
import java.util.List;

import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.ConversationMemberSelectView;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener,
        PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private DTActivity mActivity;
    private Activity activity;
    private Conversation conversation;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private MessageChatListAdapter messageAdapter;

    private ConversationMemberSelectView mConMemView;


    private Resources res;
    private FrameLayout sendLayout;


    private int mCount;
    private int mStart;


    private GifSearchLayout gifSearchLayout;
    private PopupWindow lessThanOneSecondPop;

    private PrivatePhoneItemOfMine item;
    private boolean isAddSpan = false;
    private HashMap<String, String> mAtMap = new HashMap<>();
    private String appWallSendUrl;


    private boolean isLoadMoreAfter = false;

    private long timeSend = 0;

    private int timeSendTypingStartDelayed = 5000;




    private int editSelectionStart = -1;
    private SpannableString spannableString = null;
    private int editSelection;


    private DTMessage mCurrentLongClickMsg;
    private int mCurrentLongClickMsgPos;
    private ImageView mTopCall;


    private boolean isKeyboardAutoHide;
    private boolean isOnCreateCalled;
    private ContactListItemModel mSMSContact;

    private int newChatUnreadCount;
    private boolean isTalkChat;


    private int lastContentViewHeight;
    private int originContentHeight;

    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    private int listViewHeightOrigin;
    private GestureDetector gd;

    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private Handler mChatHandler;

    /**
     * Adds an @-mention span for the member and remembers its send name.
     */
    private void atMember(String member, String memberSendName) {
        spannableString = new SpannableString(member);
        // Color 0 is fully transparent ARGB, so the span marks the mention without a visible
        // highlight; exclusive edges keep typed text out of it.
        spannableString.setSpan(new BackgroundColorSpan(0), 0, member.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set before message 17 is posted so the handler reads the updated position.
        editSelectionStart = editSelection + 1;
        mHandler.sendEmptyMessage(17);
        // Message 27 always follows message 17 by 300 ms.
        mHandler.sendEmptyMessageDelayed(27, 300);

        // Keyed by send name, so mentioning the same send name twice keeps only the latest display
        // text.
        this.mAtMap.put(memberSendName, member);
    }

    private void addMessageToChat(DTMessage msg) {

        // Always-scroll makes the list jump to the new message even when the user has scrolled up;
        // it must be set before the data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        ChatMgr.getInstance().addMessageToChat(msg, true);

        changeListData();
    }


    private void addPhoto() {

        if (conversation.getType() == 3) {
            if (!canSendSms()) {
                return;
            }
        }
        hideBottomMenu();
        initChoosePhoto();
    }

    private void addVideo() {
        // An active call blocks video before any SMS check or menu change.
        if (CallManager.getInstance().getCurrentCall() != null) {
            DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 1);
            return;
        }
        if (conversation.getType() == 3) {
            if (!canSendSms())
                return;
        }
        hideBottomMenu();
        initChooseVideoDialog();
    }

    private void addLocation() {
        if (conversation.getType() == 3) {
            if (!canSendSms())
                return;
        }
        onClickForToolsLocation();
    }

    private void cacheSMSContact() {
        if (conversation.getType() == 3 && !conversation.isGroup()) {
            // Assumes a type 3 non-group conversation is a GroupConversation with at least one
            // number; an empty list throws here.
            String number = ((GroupConversation) conversation).getPhoneNumbers().get(0);
            ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(number);
            mSMSContact = contact;
        }
    }

    /**
     * Replaces the text from the last kazoo link on with the app wall send URL,
     * keeping whatever followed that URL.
     */
    private String autoRevert(String keyword) {

        if (keyword.contains("http://kazoo") && appWallSendUrl != null) {
            int index = keyword.lastIndexOf("http://kazoo");
            String start = "";
            String end = "";
            // With the link at index 0 the prefix stays empty, so only text before the last link
            // is kept as start.
            if (index > 0) {
                start = keyword.substring(0, keyword.lastIndexOf("http://kazoo"));

            }
            String tail = keyword.substring(keyword.lastIndexOf("http://kazoo"));
            if (tail.contains(appWallSendUrl)) {
                // Text glued straight onto the URL gets a space put before it, so the URL "u"
                // followed by "x" ends with " x"; text already after a space is kept as is.
                if (tail.length() > appWallSendUrl.length() && !tail.contains(appWallSendUrl + " ")) {
                    end = " " + tail.substring(tail.lastIndexOf(appWallSendUrl) + appWallSendUrl.length());
                } else if (tail.length() > appWallSendUrl.length()) {
                    end = tail.substring(tail.lastIndexOf(appWallSendUrl) + appWallSendUrl.length());
                }
            }
            // If the tail does not contain the URL, end stays empty and everything from the last
            // link on is replaced by the URL alone.
            keyword = start + appWallSendUrl + end;
        }
        return keyword;
    }

    private int mLastScrolledItem;
    private int mLastScrolledItemToTop;
    private boolean mIsScrolled;

    private boolean mIsSensorChanged;

    private boolean canConversationAtUser() {
        List<String> phoneNumbers = conversation.getMembers();
        int phoneNumberSize = phoneNumbers.size();
        // Mentions need a type 0 group with at least two members.
        return conversation.isGroup() && phoneNumberSize > 1 && conversation.getType() == 0;
    }


    private boolean beforeCheckDeleteAndBlock(Conversation mConversation) {
        // Only one-to-one type 0 chats are checked; true from the block check skips the
        // unknown-contact warning.
        if (mConversation == null || mConversation.isGroup() || mConversation.getType() != 0) {
            return false;
        }
        if (BlockListManager.showUnblockConfirm(activity, ToolsForAll.parseLong(mConversation.getConversationUserId()))) {
            return true;
        }
        if (ContactManager.showUnknownTlakWarning(activity, ToolsForAll.parseLong(mConversation.getConversationUserId()))) {
            return true;
        }
        return false;
    }

    private int typingViewVisibleFlag;
    private long lastSurpiseTimerFinishTime;

    private boolean canSendBroadcastSms() {
        // The conversation user id must parse as a long here or this throws.
        HybridGroup hybridGroup = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationUserId()));
        if (hybridGroup == null) {
            return false;
        }
        if (hybridGroup.getOwnerPrivateNumber() == null) {
            return false;
        }
        // This local item shadows the field of the same name.
        PrivatePhoneItemOfMine item = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(hybridGroup.getOwnerPrivateNumber());
        // A value of 1 marks the number expired, which rules out broadcast SMS.
        if (item == null || item.getIsExpire() == 1) {
            return false;
        } else {
            return true;
        }

    }

}
