/*
 * Shows and edits the settings of the conversation that ChatMgr holds as current: title, avatar
 * and group background, the member preview, mute, sticky-on-top and block toggles, and the rate
 * and free-SMS menus of type 3 conversations. onCreate reads the conversation, the group model and
 * the owner flag from the intent, then checks the private-number SMS state before initView and
 * initViewStatus choose which rows to show. Clicks, toggle changes and Enter in the name field go
 * through onClick, onCheckedChanged and onKey to managers or to other screens. Answers come back
 * through several channels: onActivityResult, GroupMgr response callbacks, EventBus handlers on
 * the main thread, a broadcast receiver, UiEventDispatcher event 2052, and Handler messages for
 * image upload and download. The shared fields conversation, groupModel, commandCookie,
 * mPendingRunnable and mBlockMenuUpdateByUser connect these paths.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import conversationtype.ConversationTypes;
import app.contacts.ContactFieldKeys;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import follow.FollowListManager;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import app.sms.SmsManager;
import app.stats.GaTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.core.app.im.adapter.ChatGroupInfoAdapter;
import me.core.app.im.adapter.ContactGroupEditAdapter;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTBlockUser;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.ChangeFreeModeEvent;
import me.core.app.im.event.FreeSmsRunoutEvent;
import me.core.app.im.event.GetElraniaProductListEvent;
import me.core.app.im.event.GetFreeSMSModeEvent;
import me.core.app.im.event.GetMyBalanceEvent;
import me.core.app.im.event.ImageUploaderCancelEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.event.PurchaseAdvancePlanEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.TransformConversation2EmailEvent;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.headimg.HeadImgMgr.HeaderType;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactGroupEditManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.ConversationToEmailManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDbUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForEmail;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.view.GroupBgImageSizeScrollView;
import me.core.app.im.view.WrapContentListView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as its own click, toggle, key, group-response and UI-event listener. Each
 * callback tells its sources apart by view id, request code or event id, so a new row or toggle
 * needs a branch in the matching dispatcher.
 */
public class ChatSettingsActivity extends DTActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        GroupResponseListener,
        View.OnKeyListener, UiEventListener {

    private static final String TAG = "ChatSettingsActivity";
    /**
     * Intent extra keys. IS_GROUP_OWNER and TAG_GROUP_MODEL are read from this screen's own intent
     * in onCreate. They are also put on intents for GroupMembersActivity and
     * ContactAddGroupMembersActivity, so every side must use these same strings.
     */
    public final static String PENDING_MEMBERS = "isPendingMember";
    public final static String IS_GROUP_OWNER = "isGroupOwner";
    public final static String TAG_GROUP_MODEL = "GroupModel";
    private ImageView contactHead;
    private EditText contactNameEditText;
    private TextView contactName;
    private ImageView contactEditImg;
    private ImageView contactNameEditCancelImg;
    private TextView titleText;
    private View addGroupMemberItem;
    private View addChatMemberItem;

    private WrapContentListView groupMemberList;
    private View seeAllMembersItem;
    private TextView createGroupItem;
    private TextView deleteGroupTv;
    private TextView groupMemberNum;
    private View contactInfoItem;
    private View groupMembersItem;
    private View titleContainer;
    private View titleBackView;
    private View seePendingMembersItem;
    private View clearHistoryItem;
    private TextView purchasedTv;
    private View purchaseItem;
    private View blockItem;
    private ToggleButton blockToggleButton;
    /**
     * Private phone item captured by updateMenuBlock when the block row is shown.
     * handleBackPressed passes it, together with the item fetched again on back, to
     * updatePrivateNumberSetting. A newer snapshot taken after a 4101 result replaces it.
     */
    private PrivatePhoneItemOfMine oldItem;

    private View sendFromLayout;
    private TextView sendFromTv;
    private TextView smsRateTv;
    private TextView mmsRateTv;
    private TextView closeAdTv;
    private TextView openAdTv;

    private Conversation conversation;
    /**
     * Comes from the intent and may be null. The receiver, setGroupMemberUI and
     * onDeleteGroupUserResponse reload it from GroupServiceManager or ContactDataManager, and a
     * reload that returns null makes the receiver finish the screen.
     */
    private GroupModel groupModel;

    private ImageUploaderCallback mImageUploaderListener;
    private boolean isGroupOwner;
    /**
     * Holds the cookie returned by GroupMgr.updateGroupName2. onUpdateGroupNameResponse and
     * onDeleteGroupUserResponse drop any response whose cookie differs, so answers to requests
     * sent from elsewhere do not touch this screen.
     */
    private int commandCookie;
    private View inviteConfirmItem;
    private ToggleButton inviteConfirmToggleButton;
    private ChatGroupInfoAdapter messageChatGroupInfoAdapter;
    private ContactGroupEditAdapter contactGroupEditAdapter;
    /**
     * Last sticky-on-top state already synced. syncStickOnTopStatus compares against it so a sync
     * is sent only when the toggle really changed the conversation.
     */
    private boolean orignStickOnTopStatus;

    private GroupBgImageSizeScrollView scrollView;
    private ImageView groupBackgroundImg;
    private BigImageDownloaderCallback bigImageDownloaderListener;

    /**
     * Set by checkIsSmsBetweenPrivateNumber before the views are built. When true, initViewStatus
     * shows free SMS instead of the paid rate and hides the purchase row.
     */
    private boolean isSendSMSBetweenPrivateNumber = false;
    private ContactListItemModel mSMSContact;
    /**
     * Set to true only when the close-ad cache holds 1L and the conversation has a last message or
     * extra data. When the cache entry is found with neither, it is reset to 0.
     */
    private boolean isSendSMSBetweenPrivateNumberCloseAd = false;
    private Resources res;
    private String mTitleStr;
    /**
     * Work queued by onActivityResult for result codes 5010 and 5011. onActivityResult runs before
     * onResume, so onResume runs this once and clears it, and the group call starts only after the
     * picker screen has gone.
     */
    private Runnable mPendingRunnable;
    private boolean needShowProductMenu = false;
    private BroadcastReceiver groupEditReceiver;
    private CallRateInfo callRate;
    /**
     * Kept false while updateMenuBlock sets the block toggle from stored settings. That way the
     * resulting onCheckedChanged does not open the block or unblock screen. Every exit of
     * updateMenuBlock puts it back to true.
     */
    private boolean mBlockMenuUpdateByUser = true;

    /**
     * Receives rates that RateManager could not return at once and feeds them to updateSmsRate.
     * onDestroy removes it from RateManager, so no late result reaches a destroyed screen.
     */
    private RateManager.RateCallback mQueryCallRateCallback = new RateManager.RateCallback() {
        @Override
        public void onRateResult(CallRateInfo rateInfo) {
            updateSmsRate(rateInfo);
        }
    };

    /**
     * Only for type 3 conversations that are not groups: looks up the first target phone number
     * among the device contacts. The result, or null when the number is unknown, is used by
     * onClickInfo to choose the profile screen. The target list must hold at least one number.
     */
    private void cacheSMSContact() {
        if (conversation.getType() == 3 && !conversation.isGroup()) {
            GroupConversation conversation = (GroupConversation) this.conversation;
            String mAreaPhoneNumber = (String) conversation.getTargetPhoneNumbers().get(0);
            mSMSContact = ContactDataManager.getInstance().findContactByNumber(mAreaPhoneNumber);
        }
    }

    /**
     * Decides whether a one-to-one type 3 chat sends SMS between private numbers. It returns early
     * for groups, and does nothing when the conversation is null or of another type. When the
     * private-number free-SMS feature is off, the flag is forced to false and the close-ad flag
     * keeps its previous value.
     */
    private void checkIsSmsBetweenPrivateNumber() {
        if (conversation != null) {
            if (conversation.isGroup()) {
                return;
            }
            if (conversation.getType() == 3) {
                if(PrivatePhoneNumberManager.getInstance().isPrivateNumberFreeSmsEnabled()) {
                    GroupConversation groupConversation = (GroupConversation) conversation;
                    String privateNum = groupConversation.getPrivatePhoneNumber();
                    String mAreaPhoneNumber = (String) groupConversation.getTargetPhoneNumbers().get(0);
                    // A cached 1L skips the gateway lookup. Only a positive gateway answer is
                    // written back, so a chat whose gateway reports false, or has no gateway item,
                    // is looked up again on the next visit.
                    if (ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conversation.getConversationId()) == 1L) {
                        isSendSMSBetweenPrivateNumber = true;
                    } else {
                        SMSGatewayItem smsGatewayItem = SmsManager.getInstance().getSMSGateway(mAreaPhoneNumber, privateNum);
                        if (smsGatewayItem != null) {
                            isSendSMSBetweenPrivateNumber = smsGatewayItem.isPrivateNumber;
                        }
                        if (isSendSMSBetweenPrivateNumber) {
                            //cache
                            ConversationPrivateNumberSMSCloseAdCache.getInstance().setPrivateNumberSms(conversation.getConversationId(), 1L);
                        }
                    }
                    // The close-ad entry stays at 1L only while the chat holds content. With no
                    // last message and no extra data, it is cleared to 0 and the flag stays false.
                    if (ConversationPrivateNumberSMSCloseAdCache.getInstance().getCloseAd(conversation.getConversationId()) == 1L) {
                        if (conversation.getLastMessage() == null && conversation.getExtra() == null) {
                            //not need show closed ad
                            isSendSMSBetweenPrivateNumberCloseAd = false;
                            ConversationPrivateNumberSMSCloseAdCache.getInstance().setCloseAd(conversation.getConversationId(), 0L);
                        } else {
                            //need show closed ad
                            isSendSMSBetweenPrivateNumberCloseAd = true;
                        }
                    }
                    TZLog.i(TAG, "onStart isPrivateNumberfreesms:" + isSendSMSBetweenPrivateNumber + " isCloseAd:" + isSendSMSBetweenPrivateNumberCloseAd);
                }else{
                    isSendSMSBetweenPrivateNumber = false;
                    TZLog.i(TAG, "checkIsSmsBetweenPrivateNumber isPrivateNumberfreesms:" + isSendSMSBetweenPrivateNumber + " isCloseAd:" + isSendSMSBetweenPrivateNumberCloseAd);
                }

            }
        }
    }

    /**
     * The order matters. The conversation must exist before anything reads it; the SMS flags and
     * the cached contact must be ready before initView; and listeners are registered last, once
     * the views they update exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_settings_activity);

        // With no current conversation the screen closes at once. Every later step dereferences
        // conversation, and onDestroy then skips the receiver because groupEditReceiver is still
        // null.
        conversation = ChatMgr.getInstance().getCurrentConversation();
        if (conversation == null) {
            finish();
            return;
        }

        res = getResources();
        orignStickOnTopStatus = conversation.isStickyOnTop();
        // Must run before initView, because initViewStatus reads isSendSMSBetweenPrivateNumber to
        // decide between the free-SMS text and the paid rate.
        checkIsSmsBetweenPrivateNumber();

        Intent intent = getIntent();
        groupModel = (GroupModel) intent.getSerializableExtra(TAG_GROUP_MODEL);
        isGroupOwner = intent.getBooleanExtra(IS_GROUP_OWNER, false);
        cacheSMSContact();

        initView();
        // Both the system back action and the title back button (through dispatchBackPressed)
        // reach handleBackPressed. There the block settings of type 3 chats are saved before
        // closing.
        registerBackPressedCallback(true, this::handleBackPressed);
        GroupMgr.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Groups listen for refresh broadcasts. A non-hybrid group with a model gets refresh and
        // head-image actions. A hybrid group, or a group without a model, also gets the
        // leave-success and flag-update actions, and those handlers need a model before they act.
        if (conversation.isGroup()) {
            if (groupModel != null && !GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
                GroupMgr.getInstance().addListener(this);
                groupEditReceiver = new GroupEditReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BroadcastAction.GROUP_REFRESH_COMPLETE);
                filter.addAction(BroadcastAction.REFRESH_GROUPLIST_HEADIMG);
                registerReceiver(groupEditReceiver, filter);
            } else {
                groupEditReceiver = new GroupEditReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BroadcastAction.PSTN_GROUP_LEAVE_SUCCESSUL);
                filter.addAction(BroadcastAction.GROUP_REFRESH_COMPLETE);
                filter.addAction(BroadcastAction.GROUP_FLAG_UPDATE);
                filter.addAction(BroadcastAction.REFRESH_GROUPLIST_HEADIMG);
                registerReceiver(groupEditReceiver, filter);
            }
        } else if (conversation.getType() == 3) {
            // Only one-to-one type 3 chats subscribe to event 2052. That is why handleEvent can
            // cast conversation to GroupConversation without checking.
            UiEventDispatcher.getInstance().registerListener(2052, this);
        }
    }

    /**
     * Inner class so it can read and replace groupModel and finish the screen. Each action is
     * handled on its own, and every group-specific branch first checks that groupModel is set.
     */
    public class GroupEditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.PSTN_GROUP_LEAVE_SUCCESSUL.equals(intent.getAction())) {
                // A missing extra reads as 0, which matches only a group whose id is 0. Any other
                // group's leave broadcast leaves this screen open.
                long groupID = intent.getLongExtra("groupId", 0);
                if (groupModel != null && groupModel.getGroupId() == groupID) {
                    TZLog.d(TAG, " Leave group successfully");
                    ChatSettingsActivity.this.setResult(RESULT_OK);
                    finish();
                }
            } else if (BroadcastAction.GROUP_REFRESH_COMPLETE.equals(intent.getAction())) {
                TZLog.d(TAG, "GROUP_REFRESH_COMPLETE");
                // Reloads the model from the store that owns its kind: hybrid types from
                // GroupServiceManager, others from ContactDataManager. A null result means the
                // group was removed, so the screen finishes with RESULT_OK; otherwise the member
                // rows are redrawn.
                if (groupModel != null) {
                    long groupID = groupModel.getGroupId();
                    if (GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
                        groupModel = GroupServiceManager.getInstance().getGroup(groupID);
                    } else {
                        groupModel = ContactDataManager.getInstance().getGroupById(groupID);
                    }
                    TZLog.d(TAG, "groupModel = " + groupModel);
                    if (groupModel == null) {
                        //Group is removed, finish this activity
                        ChatSettingsActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        //Update the view.
                        setGroupMemberUI();
                    }
                }
            } else if (BroadcastAction.GROUP_FLAG_UPDATE.equals(intent.getAction())) {
                TZLog.d(TAG, "GROUP_FLAG_UPDATE");
                // Only reloads from GroupServiceManager, so this action affects only hybrid
                // groups. Unlike the refresh branch, a model that still exists is swapped in
                // without redrawing.
                long groupID = intent.getLongExtra("groupId", 0);
                if (groupModel != null && groupModel.getGroupId() == groupID) {
                    groupModel = GroupServiceManager.getInstance().getGroup(groupID);
                    TZLog.d(TAG, "groupModel = " + groupModel);
                    if (groupModel == null) {
                        //Group is removed, finish this activity
                        ChatSettingsActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }
            } else if (BroadcastAction.REFRESH_GROUPLIST_HEADIMG.equals(intent.getAction())) {
                // Redraws the small avatar when there is a model, then rebuilds the header with
                // showGroupBackground forced true. The background image is therefore tried even
                // for groups where initViewStatus chose the plain header.
                if (groupModel != null) {
                    HeadImgMgr.getInstance().displayHeadImg(groupModel.getGroupId(), HeaderType.Elrania, contactHead);
                }
                refreshHeadImage(true);
            }
        }
    }

    /**
     * Looks up every view and attaches listeners, then hands off to initViewStatus to set
     * visibility and texts. The title from ToolsForMessage fills both the top bar and the contact
     * header, and setContactName may later replace both for type 0 contacts.
     */
    private void initView() {
        scrollView = (GroupBgImageSizeScrollView) findViewById(R.id.scroll_view);
        titleContainer = findViewById(R.id.title_view);
        groupBackgroundImg = (ImageView) findViewById(R.id.chat_settings_group_background);
        titleBackView = findViewById(R.id.chat_settings_title_back);
        titleBackView.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.chat_settings_title);
        String groupTitle = ToolsForMessage.GetTitleNameForChat(conversation);
        titleText.setText(groupTitle);

        contactInfoItem = findViewById(R.id.contact_info);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactName.setText(groupTitle);
        contactHead = (ImageView) this.findViewById(R.id.contact_head);
        showContactHeadImage(contactHead);
        contactHead.setOnClickListener(this);
        contactNameEditText = (EditText) this.findViewById(R.id.contact_name_edit_text);
        contactNameEditText.setOnKeyListener(this);
        contactEditImg = (ImageView) findViewById(R.id.contact_edit);
        contactNameEditCancelImg = (ImageView) findViewById(R.id.contact_name_edit_cancel);
        contactNameEditCancelImg.setOnClickListener(this);

        sendFromLayout = findViewById(R.id.send_from_layout);
        sendFromTv = (TextView) this.findViewById(R.id.send_from);
        smsRateTv = (TextView) this.findViewById(R.id.sms_rate);
        mmsRateTv = (TextView) this.findViewById(R.id.mms_rate);

        closeAdTv = (TextView) this.findViewById(R.id.close_ad);
        closeAdTv.setOnClickListener(this);
        closeAdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        openAdTv = (TextView) this.findViewById(R.id.open_ad);
        openAdTv.setOnClickListener(this);
        openAdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        purchasedTv = (TextView) this.findViewById(R.id.purchased_tv);
        purchaseItem = this.findViewById(R.id.chat_setting_purchase);
        purchaseItem.setOnClickListener(this);

        groupMembersItem = this.findViewById(R.id.chat_setting_group_members);
        groupMemberNum = (TextView) this.findViewById(R.id.chat_setting_group_members_num);
        addGroupMemberItem = this.findViewById(R.id.chat_setting_add_group_member);
        addGroupMemberItem.setOnClickListener(this);
        addChatMemberItem = this.findViewById(R.id.chat_setting_add_chat_member);
        addChatMemberItem.setOnClickListener(this);
        groupMemberList = (WrapContentListView) this.findViewById(R.id.group_member_list);
        seeAllMembersItem = this.findViewById(R.id.chat_setting_see_all_members);
        seeAllMembersItem.setOnClickListener(this);

        createGroupItem = (TextView) this.findViewById(R.id.chat_setting_create_group);
        createGroupItem.setOnClickListener(this);
        inviteConfirmItem = this.findViewById(R.id.chat_setting_invite_confirm);
        inviteConfirmToggleButton = (ToggleButton) this.findViewById(R.id.chat_setting_invite_confirm_toggleButton);

        seePendingMembersItem = this.findViewById(R.id.chat_setting_see_pending_members);
        seePendingMembersItem.setOnClickListener(this);
        // The initial checked state is set before the listener is attached. If the order were
        // reversed, opening the screen would fire onCheckedChanged and rewrite the do-not-disturb
        // setting and the badge.
        ToggleButton notDisturbToggleButton = (ToggleButton) this.findViewById(R.id.chat_setting_not_disturb_toggleButton);
        //set the button init status
        notDisturbToggleButton.setChecked(CustomNotificationSettingCache.getInstance().isNotDisturb(conversation.getConversationId()));
        notDisturbToggleButton.setOnCheckedChangeListener(this);
        // Same order as the do-not-disturb toggle, so the first setChecked neither calls
        // setStickyOnTop nor writes to the database.
        ToggleButton stickyOnTopToggleButton = findViewById(R.id.chat_setting_sticky_on_top_toggleButton);
        //set the button init status
        stickyOnTopToggleButton.setChecked(conversation.isStickyOnTop());
        stickyOnTopToggleButton.setOnCheckedChangeListener(this);
        this.findViewById(R.id.chat_setting_msg_search).setOnClickListener(this);
        blockItem = this.findViewById(R.id.chat_setting_block);
        blockToggleButton = (ToggleButton) this.findViewById(R.id.chat_setting_block_toggleButton);
        blockToggleButton.setOnCheckedChangeListener(this);

        this.findViewById(R.id.chat_setting).setOnClickListener(this);
        this.findViewById(R.id.chat_setting_email).setOnClickListener(this);

        clearHistoryItem = this.findViewById(R.id.chat_setting_clear_history);
        clearHistoryItem.setOnClickListener(this);
        deleteGroupTv = (TextView) this.findViewById(R.id.chat_setting_delete_group);
        deleteGroupTv.setOnClickListener(this);
        initViewStatus();
    }

    /**
     * Chooses which rows appear. For groups it looks at ownership, the group model, conversation
     * type and group type; for single chats at type 0 versus the others, with type 3 getting rates
     * and SMS menus. showGroupBackground collects whether the header may use the group image, and
     * refreshHeadImage applies that at the end of the group branch.
     */
    private void initViewStatus() {
        boolean showGroupBackground = false;
        // In the group layout the scroll view zooms the background image and moves the title and
        // info views with it. The delete row reads delete for owners and quit for other members;
        // the sub-branches below may still hide it.
        if (conversation.isGroup()) {
            //Group
            scrollView.setZoomView(groupBackgroundImg);
            scrollView.setTitleView(titleContainer);
            scrollView.setContactInfoView(contactInfoItem);

            groupMembersItem.setVisibility(View.VISIBLE);
            deleteGroupTv.setVisibility(View.VISIBLE);
            if (isGroupOwner) {
                deleteGroupTv.setText(R.string.group_edit_btn_delete);
            } else {
                deleteGroupTv.setText(R.string.group_edit_btn_quit);
            }
            sendFromLayout.setVisibility(View.GONE);
            purchaseItem.setVisibility(View.GONE);
            blockItem.setVisibility(View.GONE);
            addChatMemberItem.setVisibility(View.GONE);

            // With a model, the owner may rename (the edit icon) and set invite confirmation. The
            // toggle starts from isMemberAddUserDisabled before its listener is attached, so
            // building the view sends no update.
            if (groupModel != null) {
                mTitleStr = getString(R.string.group_edit_member);
                if (isGroupOwner) {
                    contactEditImg.setVisibility(View.VISIBLE);
                    contactEditImg.setOnClickListener(this);
                    inviteConfirmItem.setVisibility(View.VISIBLE);
                    inviteConfirmToggleButton.setChecked(groupModel.isMemberAddUserDisabled());
                    inviteConfirmToggleButton.setOnCheckedChangeListener(this);

                    // For type 0 owners, group types 6 and 1 get the image header. Any other group
                    // type shows the create-group row in place of delete.
                    if (conversation.getType() == 0) {
                        if (groupModel.getGroupType() == 6 || groupModel.getGroupType() == 1) {
                            showGroupBackground = true;
                        } else {
                            createGroupItem.setVisibility(View.VISIBLE);
                            deleteGroupTv.setVisibility(View.GONE);
                        }
                    } else if (ConversationTypes.isPstnSmsGroupType(conversation.getType()) && !groupModel.isGroupSaveInFriendList()) {
                        //pstn group
                        createGroupItem.setVisibility(View.VISIBLE);
                        deleteGroupTv.setVisibility(View.GONE);
                        // Types 7 and 6 relabel the create row as create broadcast. The delete row
                        // is already hidden by the lines above.
                        if (conversation.getType() == 7
                                || conversation.getType() == 6) {
                            createGroupItem.setText(R.string.create_broadcast);
                            deleteGroupTv.setVisibility(View.GONE);
                        }
                    } else {
                        showGroupBackground = true;
                    }
                } else {
                    // Members who are not owners of an unsaved PSTN or SMS group see neither
                    // create nor delete. Any other non-owner case gets the image header.
                    if (ConversationTypes.isPstnSmsGroupType(conversation.getType()) && !groupModel.isGroupSaveInFriendList()) {
                        createGroupItem.setVisibility(View.GONE);
                        deleteGroupTv.setVisibility(View.GONE);
                    } else {
                        showGroupBackground = true;
                    }
                }
            } else {
                // Without a model the title falls back to the chat-info wording. Owners may create
                // a group and others may quit; types 7 and 6 relabel create as create broadcast.
                mTitleStr = getString(R.string.messages_group_chat_infolist_title);
                if (isGroupOwner) {
                    createGroupItem.setVisibility(View.VISIBLE);
                    deleteGroupTv.setVisibility(View.GONE);
                } else {
                    createGroupItem.setVisibility(View.GONE);
                    deleteGroupTv.setVisibility(View.VISIBLE);
                }
                if (conversation.getType() == 7
                        || conversation.getType() == 6) {
                    createGroupItem.setText(R.string.create_broadcast);
                }
            }

            // For PSTN or SMS group types the model is cast to HybridGroup. When there is no model
            // or the user has left the group, the add-member and delete rows are hidden whatever
            // the branches above chose.
            if (ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
                HybridGroup pstnGroup = (HybridGroup) groupModel;
                if (pstnGroup == null || pstnGroup.hasLeftGroup()) {
                    addGroupMemberItem.setVisibility(View.GONE);
                    deleteGroupTv.setVisibility(View.GONE);
                }
            }
            refreshHeadImage(showGroupBackground);
        } else {
            // Single chats have no member list and no delete row. The info item is pushed below
            // the status area by a fixed top margin and opens the contact profile on click.
            groupMembersItem.setVisibility(View.GONE);
            deleteGroupTv.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, res.getDimensionPixelSize(R.dimen.dip_top_back_status), 0, 0);
            contactInfoItem.setLayoutParams(params);
            contactInfoItem.setOnClickListener(this);

            // Type 0 chats get a white header with an add-member row and no SMS rows. Every other
            // type gets the blue header, white name text and the block toggle set by
            // updateMenuBlock.
            if (conversation.getType() == 0) {
                contactInfoItem.setBackgroundColor(Color.WHITE);
                addChatMemberItem.setVisibility(View.VISIBLE);
                sendFromLayout.setVisibility(View.GONE);
                purchaseItem.setVisibility(View.GONE);
                blockItem.setVisibility(View.GONE);
            } else {
                contactInfoItem.setBackgroundColor(res.getColor(R.color.app_theme_base_blue));
                contactName.setTextColor(Color.WHITE);
                addChatMemberItem.setVisibility(View.GONE);
                updateMenuBlock();
                // Chooses the SMS menu. If free SMS is supported: free mode shows the ad menu, a
                // bought plan shows the purchased label, mode 2 shows the payment menu, and
                // anything else shows plain rates. If only bandwidth is supported: a bought plan,
                // then a purchasable product, else plain rates. If neither, plain rates.
                if (conversation.getType() == 3) {
                    GroupConversation groupConversation = (GroupConversation) conversation;
                    sendFromLayout.setVisibility(View.VISIBLE);
                    if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
                        if (FreeSmsManager.getInstance().isFreeMode()) {
                            showFreeSmsModeMenu();
                        } else if (CallingPlanManager.getInstance().hasBoughtPlan()) {
                            showPurchasedProductMenu();
                        } else {
                            int currentMode = FreeSmsManager.getInstance().getCurrentMode();
                            if (currentMode == 2) {
                                showPaymentModeMenu();
                            } else {
                                smsRateTv.setVisibility(View.VISIBLE);
                                mmsRateTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (FreeSmsManager.getInstance().isBandwidthSupported(conversation)) {
                        if (CallingPlanManager.getInstance().hasBoughtPlan()) {
                            showPurchasedProductMenu();
                        } else if (CallingPlanManager.getInstance().canPurchaseProduct(conversation)) {
                            showPurchasePlanMenu();
                        } else {
                            smsRateTv.setVisibility(View.VISIBLE);
                            mmsRateTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        smsRateTv.setVisibility(View.VISIBLE);
                        mmsRateTv.setVisibility(View.VISIBLE);
                    }

                    String privateNumber = groupConversation.getPrivatePhoneNumber();
                    // A positive unknown count with a display name puts the formatted display name
                    // on the send-from line. A positive count without a name hides that line.
                    // Otherwise the formatted private number is shown.
                    if (groupConversation.getUnknownCount() > 0) {
                        if (groupConversation.getDisplayName() != null && !"".equals(groupConversation.getDisplayName())) {
                            sendFromLayout.setVisibility(View.VISIBLE);
                            sendFromTv.setText(getString(R.string.sent_from_phone_number,
                                    DtUtil.getFormatedPhoneNumber(
                                            groupConversation.getDisplayName())));
                        } else {
                            sendFromTv.setVisibility(View.GONE);
                        }

                    } else {
                        sendFromTv.setText(getString(R.string.sent_from_phone_number, DtUtil.getFormatedPrivatePhoneNumber(privateNumber)));

                    }

                    // get rate
                    String areaPhoneNumber = (String) groupConversation.getTargetPhoneNumbers().get(0);
                    // Same condition as the send-from choice. A display name looks up the cached
                    // rate and, on a miss, queries with the display name and unknown count as hop
                    // data; the callback later updates the rows. Otherwise
                    // querySmsRateWithCallback is used.
                    if (groupConversation.getUnknownCount() > 0
                            && groupConversation.getDisplayName() != null && !"".equals(groupConversation.getDisplayName())) {
                        callRate = RateManager.getInstance().getSmsRateOfPhoneNumber(privateNumber, areaPhoneNumber);
                        if (callRate == null) {
                            RateManager.getInstance().queryPhoneNumberSmsRateWithHopNumber(groupConversation.getDisplayName(), groupConversation.getUnknownCount(), areaPhoneNumber, mQueryCallRateCallback);
                        }
                    } else {
                        // querySmsRateWithCallback may return null now and deliver the rate later to
                        // updateSmsRate through the callback.
                        callRate = RateManager.getInstance().querySmsRateWithCallback(privateNumber, areaPhoneNumber, mQueryCallRateCallback);
                    }
                    // Private-number SMS overrides the rates. The purchase row is hidden, SMS
                    // reads free, the MMS row shows only a positive rate, and the send-from line
                    // is reset to the private number even when a display name was set above. With
                    // no rate yet, the MMS row keeps the visibility the menus gave it.
                    if (isSendSMSBetweenPrivateNumber) {
                        purchaseItem.setVisibility(View.GONE);
                        smsRateTv.setText(R.string.free_sms);
                        if (callRate != null) {
                            float mmsRate = ToolsForCallRate.GetCreditForFloat(callRate.getMmsRate());
                            if (mmsRate > 0) {
                                String mmsRateText = getString(R.string.mms_rate_credits_text, mmsRate, getString(R.string.credits));
                                mmsRateTv.setText(mmsRateText);
                                mmsRateTv.setVisibility(View.VISIBLE);
                            } else {
                                mmsRateTv.setVisibility(View.GONE);
                            }
                        }
                        sendFromTv.setText(getString(R.string.sent_from_phone_number, DtUtil.getFormatedPrivatePhoneNumber(privateNumber)));
                    } else {
                        updateSmsRate(callRate);
                    }
                }
            }
        }
    }

    /**
     * Shows both rate rows and hides the close-ad link. needShowProductMenu is set only when a
     * product can be bought but the available plan list is null or empty.
     */
    private void showPurchasePlanMenu() {
        smsRateTv.setVisibility(View.VISIBLE);
        mmsRateTv.setVisibility(View.VISIBLE);
        closeAdTv.setVisibility(View.GONE);
        if (CallingPlanManager.getInstance().canPurchaseProduct(conversation)) {
            ArrayList<?> products = CallingPlanManager.getInstance().getAvailablePlans();
            if (products == null || products.isEmpty()) {
                needShowProductMenu = true;
            }
        }
    }

    /**
     * The close-ad link is hidden first and shown again only when FreeSmsManager wants an ad, so a
     * repeat call never leaves a stale link. Once free SMS has run out, the paid rate is drawn
     * from the current callRate, and a null rate hides both rows.
     */
    private void showFreeSmsModeMenu() {
        purchaseItem.setVisibility(View.GONE);
        closeAdTv.setVisibility(View.GONE);
        if (FreeSmsManager.getInstance().shouldShowAd()) {
            closeAdTv.setVisibility(View.VISIBLE);
        }
        if (FreeSmsManager.getInstance().getFreeSmsRunout()) {
            updateSmsRate(callRate);
        }
    }

    /**
     * Hides the purchase row and both ad links and shows the purchased label with empty text.
     * Several handlers call this after a plan purchase or a balance update.
     */
    private void showPurchasedProductMenu() {
        purchaseItem.setVisibility(View.GONE);
        closeAdTv.setVisibility(View.GONE);
        openAdTv.setVisibility(View.GONE);
        purchasedTv.setVisibility(View.VISIBLE);
        purchasedTv.setText("");
    }

    /**
     * Checks a bought plan again before showing the purchase menu. The open-ad link, which
     * switches to free mode, appears only when free mode is supported.
     */
    private void showPaymentModeMenu() {
        if (CallingPlanManager.getInstance().hasBoughtPlan()) {
            showPurchasedProductMenu();
        } else {
            showPurchasePlanMenu();
            if (FreeSmsManager.getInstance().isSupportFreeMode()) {
                openAdTv.setVisibility(View.VISIBLE);
            } else {
                openAdTv.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Picks the avatar source by type. Type 0 uses a group image or a contact head. Type 3 uses a
     * contact found by number, a nickname from the number, or a local image for groups. PSTN or
     * SMS group types use the group id parsed from the conversation user id.
     */
    private void showContactHeadImage(ImageView iv) {
        if (conversation.getType() == 0) {
            // A user id that is not numeric leaves 0. The contact lookup below then finds nothing
            // and a default head is drawn.
            long userId = 0;
            try {
                userId = Long.parseLong(conversation.getConversationUserId());
            } catch (NumberFormatException ex) {

            }
            // A type 0 group reads its id from the conversation id. If ContactDataManager has no
            // model, the avatar is still requested by the raw id.
            if (conversation.isGroup()) {
                long groupID = Long.valueOf(conversation.getConversationId());
                GroupModel model = ContactDataManager.getInstance().getGroupById(groupID);
                if (model != null) {
                    HeadImgMgr.getInstance().displayHeadImg(model.getGroupId(), HeaderType.Elrania, iv);
                } else {
                    HeadImgMgr.getInstance().displayHeadImg(groupID, HeaderType.Elrania, iv);
                }
            } else {
                // A known contact supplies its first phone number, when it has any, to the head
                // loader, and also updates the title through setContactName. An unknown user gets
                // a head with an empty name.
                ContactListItemModel contactItem = ContactDataManager.getInstance().getContactByUserId(userId);

                if (contactItem != null) {
                    String pn = null;
                    if (contactItem.getPhoneNumberArray() != null && contactItem.getPhoneNumberArray().size() > 0) {
                        pn = contactItem.getPhoneNumberArray().get(0).getData();
                    }
                    setContactName(contactItem);
                    HeadImgMgr.getInstance().displayHead(contactItem.getContactId(), contactItem.getUserId(), contactItem.getSocialID(), contactItem.getPhotoUrl(), pn, contactItem.getContactNameForUI(), iv);
                } else {
                    HeadImgMgr.getInstance().displayHeadImgWithName(userId, HeaderType.Elrania, iv, "");
                }
            }
        } else if (conversation.getType() == 3) {
            GroupConversation groupConversation = (GroupConversation) conversation;
            if (!groupConversation.isGroup()) {
                String mAreaPhoneNumber = (String) groupConversation.getTargetPhoneNumbers().get(0);
                ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(mAreaPhoneNumber);
                if (contact == null) {
                    String phone = (String) groupConversation.getTargetPhoneNumbers().get(0);
                    HeadImgMgr.getInstance().displayHeadByNickname(phone, iv);
                } else {
                    HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), 0, null, iv);
                }
            } else {
                HeadImgMgr.getInstance().displayHeadImgByName(conversation.getConversationId(), HeaderType.Local, iv);
            }
        } else if (ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
            long groupId = 0;
            try {
                groupId = Long.parseLong(conversation.getConversationUserId());
            } catch (NumberFormatException ex) {

            }
            HeadImgMgr.getInstance().displayHeadImg(groupId, HeaderType.Elrania, iv);
        }

    }

    /**
     * Builds the shown name from nickname, raw name and shown number. Example: nickname "Bo" and
     * raw name "Robert" without the number flag give "Bo(Robert)". With the flag and no nickname
     * you get raw name plus number. The fallback to the id label runs only in the branch without
     * the number flag.
     */
    private void setContactName(ContactListItemModel contactItem) {
        if (contactItem == null) {
            return;
        }
        boolean isNoNickName = contactItem.getNickName() == null || contactItem.getNickName().isEmpty();
        boolean isNeedShowNum = contactItem.isNeedShowNum();
        String name;
        if (isNeedShowNum) {
            if (isNoNickName) {
                name = contactItem.getContactNameRaw() + contactItem.getContactShowNumString();
            } else {
                name = contactItem.getNickName() + contactItem.getContactShowNumString() + contactItem.getContactNameRaw();
            }
        } else {
            if (isNoNickName) {
                name = contactItem.getContactNameRaw();
            } else {
                name = contactItem.getNickName() + "(" + contactItem.getContactNameRaw() + ")";
            }

            // An empty raw name with no nickname would leave a blank title, so the id label
            // followed by the contact id is used instead.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.elrania_id) + contactItem.getElraniaId();
            }
        }
        titleText.setText(name);
        contactName.setText(name);
    }

    /**
     * onActivityResult runs before onResume, so this is where work queued from a member picker
     * starts. runOnUiThread runs it at once on the main thread, and the field is cleared so it
     * runs only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPendingRunnable != null) {
            runOnUiThread(mPendingRunnable);
            mPendingRunnable = null;
        }

        // Group members may change on other screens, so the preview list is rebuilt each time the
        // screen comes back.
        if (conversation.isGroup()) {
            setGroupMemberUI();
        }
    }

    /**
     * Reloads the model for PSTN or SMS group types and type 0, keeping the intent copy for
     * others. With a model it shows the count (only when above zero), the first three users and,
     * for owners, the pending row. Without one it uses conversation members: five members give
     * "(5)" with three rows shown.
     */
    private void setGroupMemberUI() {
        if (groupModel != null) {
            if (ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
                groupModel = GroupServiceManager.getInstance().getGroup(groupModel.getGroupId());
            } else if (conversation.getType() == 0) {
                groupModel = ContactDataManager.getInstance().getGroupById(groupModel.getGroupId());
            }
        }

        if (groupModel != null) {
            int userCount = groupModel.getGroupUserCount();
            // A zero count leaves the label as it was, so an empty group never shows "(0)".
            if (userCount > 0) {
                groupMemberNum.setText(mTitleStr + " (" + userCount + ")");
            }
            if (contactGroupEditAdapter != null) {
                contactGroupEditAdapter.setItems(groupModel.get3UserList());
                contactGroupEditAdapter.notifyDataSetChanged();
            } else {
                contactGroupEditAdapter = new ContactGroupEditAdapter(this, groupModel, groupModel.getGroupId(), groupModel.getGroupType(), groupModel.getGroupOwnerId(), groupModel.get3UserList(), isGroupOwner);
                contactGroupEditAdapter.setLongClickEnabled(false);
                groupMemberList.setAdapter(contactGroupEditAdapter);
            }
            // Pending members are read with getUserList(true). The row appears only for owners and
            // only when that list is not empty.
            if (isGroupOwner) {
                ArrayList<ContactListItemModel> pendingMembers = groupModel.getUserList(true);
                if (pendingMembers != null && pendingMembers.size() > 0) {
                    seePendingMembersItem.setVisibility(View.VISIBLE);
                } else {
                    seePendingMembersItem.setVisibility(View.GONE);
                }
            } else {
                seePendingMembersItem.setVisibility(View.GONE);
            }
        } else {
            List userList = conversation.getMembers();
            int memberCount = userList.size();
            if (memberCount > 0) {
                groupMemberNum.setText(mTitleStr + " (" + memberCount + ")");
            }
            // subList returns a view of the first three entries, and the adapter receives that
            // view rather than a copy.
            if (userList.size() > 3) {
                userList = userList.subList(0, 3);
            }
            if (messageChatGroupInfoAdapter != null) {
                messageChatGroupInfoAdapter.setData(userList, conversation.getType());
                messageChatGroupInfoAdapter.notifyDataSetChanged();
            } else {
                messageChatGroupInfoAdapter = new ChatGroupInfoAdapter(this, userList, conversation.getType());
                groupMemberList.setAdapter(messageChatGroupInfoAdapter);
            }
        }
    }


    /**
     * Releases what onCreate registered: the GroupMgr listener, the rate callback, EventBus and,
     * when one was created, the broadcast receiver. EventBus is checked first, because
     * unregistering an object that is not registered fails.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupMgr.getInstance().removeListener(this);
        RateManager.getInstance().removeCallback(mQueryCallRateCallback);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (groupEditReceiver != null) {
            unregisterReceiver(groupEditReceiver);
        }
    }

    /**
     * Routes clicks by view id. Several rows reach this only when initViewStatus made them
     * visible, and some branches rely on that for a non-null groupModel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_settings_title_back) {
            dispatchBackPressed();
        } else if (v.getId() == R.id.contact_info) {
            onClickInfo();
        } else if (v.getId() == R.id.contact_head) {
            onClickHeadImage();
        } else if (v.getId() == R.id.chat_setting_purchase) {
            DialogUtil.showPurchaseUnlimitedTextPlan(this);
        } else if (v.getId() == R.id.chat_setting_add_group_member || v.getId() == R.id.chat_setting_add_chat_member) {
            // Without a group model, the permission check decides between adding friends to this
            // chat and inviting them to the group. With a model, the member-add screen is used.
            if (groupModel == null) {
                if (ConversationMgr.getInstance().checkAddUserPermission(conversation, this)) {
                    onClickForAddFriends();
                } else {
                    onClickForInviteFriends();
                }
            } else {
                onClickAddMemberButton();
            }
        } else if (v.getId() == R.id.chat_setting_see_all_members) {
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putExtra(TAG_GROUP_MODEL, groupModel);
            intent.putExtra(IS_GROUP_OWNER, isGroupOwner);
            intent.putExtra(PENDING_MEMBERS, false);
            startActivity(intent);
        } else if (v.getId() == R.id.chat_setting_create_group) {
            onClickCreateGroup();
        } else if (v.getId() == R.id.chat_setting_see_pending_members) {
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putExtra(TAG_GROUP_MODEL, groupModel);
            intent.putExtra(IS_GROUP_OWNER, isGroupOwner);
            intent.putExtra(PENDING_MEMBERS, true);
            startActivity(intent);
        } else if (v.getId() == R.id.chat_setting_msg_search) {
            // Opens conversation search with extra type 6, scoped to this chat's user id.
            GaTracker.getInstance().sendRoutedEvent("search_message_chat", "search_message_chat", null, 0);
            Intent intent = new Intent(this, DTSearchConversationActivity.class);
            intent.putExtra("extra_type", 6);
            intent.putExtra("conId", conversation.getConversationUserId());
            startActivity(intent);
        } else if (v.getId() == R.id.chat_setting) {
            onClickSetting();
        } else if (v.getId() == R.id.chat_setting_email) {
            onClickSendEmail();
        } else if (v.getId() == R.id.chat_setting_clear_history) {
            onClickClearHistoryButton();
        } else if (v.getId() == R.id.chat_setting_delete_group) {
            onClickQuitButton();
        } else if (v.getId() == R.id.contact_edit) {
            // initViewStatus attaches this listener only when the user owns a group that has a
            // model, so groupModel is set here. The new name comes back under request 7011.
            Intent intent = new Intent(this, ContactGroupEditNameActivity.class);
            intent.putExtra("groupName", groupModel.getGroupName());
            startActivityForResult(intent, 7011);
        } else if (v.getId() == R.id.contact_name_edit_cancel) {
            onClickContactNameEditCancel();
        } else if (v.getId() == R.id.close_ad) {
            GaTracker.getInstance().sendEvent("free_sms", "free_sms_try_to_purchase_unlimited_text_plan", null, 0);
            DialogUtil.showChangeModeToPayment(this);
        } else if (v.getId() == R.id.open_ad) {
            GaTracker.getInstance().sendEvent("free_sms", "free_sms_try_to_change_mode", null, 0);
            // A positive count left from getChangeToFreeModeLeftTime shows the unable dialog. Zero
            // or less goes on to the switch-to-free dialog.
            int publicCount = FreeSmsManager.getInstance().getChangeToFreeModeLeftTime();
            if (publicCount > 0) {
                //has public sms, show dialog
                DialogUtil.showChangeModeToFreeUnable(this);
            } else {
                //no public sms, go to free mode
                DialogUtil.showChangeModeToFree(this);
            }
        }

    }

    /**
     * The request code sets the result format. Group types 7 and 9 use 5011, whose result carries
     * "pnlist" phone contacts; all others use 5010, whose result carries a "ContactList".
     */
    private void onClickAddMemberButton() {
        Intent intent = new Intent(this, GroupAddMemberActivity.class);
        intent.putExtra("contact group add member", groupModel);
        intent.putExtra("isGroupOwner", isGroupOwner);
        if (groupModel.getGroupType() == 7 || groupModel.getGroupType() == 9) {
            startActivityForResult(intent, 5011);
        } else {
            startActivityForResult(intent, 5010);
        }
    }

    /**
     * Types other than 0 and 7 add only to PSTN or SMS groups, through the phone contacts picker
     * with request 5011, and only when GroupServiceManager knows the group; any other type does
     * nothing. Types 0 and 7 open the member picker with an id and a mode and expect 3010.
     */
    private void onClickForAddFriends() {
        if (conversation.getType() != 0 && conversation.getType() != 7) {
            if (ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
                long groupId = Long.valueOf(conversation.getConversationUserId());
                HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
                if (group != null) {
                    PhoneContactsPickerActivity.startActivityForAddPhoneContacts(this, group, 5011, false);
                }
            }
            return;
        }
        Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
        String id;
        ContactAddGroupMembersActivity.TYPE type;
        if (conversation.isGroup()) {
            id = conversation.getConversationId();
            // Type 7 groups are passed as their hybrid model in broadcast mode. Other groups use
            // chat-edit mode. Single chats pass the user id in chat mode, so the picker can turn
            // the chat into a group.
            if (conversation.getType() == 7) {
                HybridGroup group = GroupServiceManager.getInstance().getGroup(Long.parseLong(conversation.getConversationId()));
                type = ContactAddGroupMembersActivity.TYPE.INAPP_BROADCAST;
                intent.putExtra(TAG_GROUP_MODEL, group);
            } else {
                type = ContactAddGroupMembersActivity.TYPE.CHAT_EDIT;
            }
        } else {
            id = conversation.getConversationUserId();
            type = ContactAddGroupMembersActivity.TYPE.CHAT;
        }
        intent.putExtra("ID", id);
        intent.putExtra("Type", type);
        startActivityForResult(intent, 3010);
    }

    /**
     * Invites only for type 0 groups whose id maps to group type 6 and whose model is found.
     * Anything else does nothing.
     */
    private void onClickForInviteFriends() {
        if (conversation.getType() == 0 && conversation.isGroup()) {
            long groupId = Long.valueOf(conversation.getConversationUserId());
            int groupType = GroupTypeUtil.getGroupTypeById(groupId);
            GroupModel model = ContactDataManager.getInstance().findGroupById(groupId);
            if (model != null && groupType == 6) {
                Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
                intent.putExtra(TAG_GROUP_MODEL, model);
                intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.INVITE_TO_JOIN_GROUP);
                startActivity(intent);
            }
        }
    }

    /**
     * The conversation id must parse as a long, or this throws. The settings screen closes after
     * starting group creation, so back does not return here.
     */
    private void onClickCreateGroup() {
        long conversationID = Long.parseLong(conversation.getConversationId());
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("conversation_id", conversationID);
        startActivity(intent);
        finish();
    }

    /**
     * Empties the nickname field and keeps it focusable so the user can type again.
     */
    private void onClickContactNameEditCancel() {
        contactNameEditText.setText("");
        contactNameEditText.setFocusable(true);
    }

    /**
     * Opens a profile. For type 0 the lookups run in order: known contact, unknown users, block
     * list, followers; the first hit wins and no hit opens nothing. Type 3 single chats use the
     * cached contact or a made-up one, type 1 the social contact, and any other type fails the
     * Preconditions check.
     */
    private void onClickInfo() {
        if (conversation.getType() == 0) {
            long contactID = Long.parseLong(conversation.getConversationUserId());
            ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(contactID);
            if (contact != null) {
                // A contact with a positive social id and a stored social element opens the social
                // detail screen. A missing element falls back to the regular profile.
                if (contact.getSocialID() > 0) {
                    DTSocialContactElement contactElement = ContactDataManager.getInstance().getSocialContactById(contact.getSocialID());
                    if (contactElement != null) {
                        FacebookDetailActivity.start(this, contactElement);
                    } else {
                        ElraniaContactProfileActivity.start(this, contact);
                    }
                } else {
                    ElraniaContactProfileActivity.start(this, contact);
                }
            } else {
                //Try to get this user information from the un known users
                DTContact contact1 = UnknownUserManager.getInstance().getContact(contactID);
                // An unknown-user record is used before the block list. The block list entry is
                // turned into a DTContact from its user id, id and display name alone.
                if (contact1 != null) {
                    ElraniaContactProfileActivity.start(this, contact1);
                    return;
                }
                //look for the block list
                DTBlockUser blockUser = BlockListManager.getInstance().getBlockUser(contactID);
                if (blockUser != null) {
                    DTContact dtContact = new DTContact();
                    dtContact.setUserId(blockUser.userID);
                    dtContact.setElraniaId(blockUser.elraniaID);
                    dtContact.setDisplayName(blockUser.displayName);
                    ElraniaContactProfileActivity.start(this, dtContact);
                    return;
                }
                //Look for the follower list
                DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(contactID);
                if (followerInfo != null) {
                    ElraniaContactProfileActivity.start(this, followerInfo);
                    return;
                }
            }
        } else if (conversation.getType() == 3) {
            // Group chats of this type have no profile, so the click is ignored.
            GroupConversation groupConversation = (GroupConversation) conversation;
            if (groupConversation.isGroup()) {
                //Should not show the profile for the Free SMS group
                return;
            }

            // mSMSContact came from the number lookup in onCreate. If its user id maps to an app
            // contact that profile opens; otherwise the device contact profile opens.
            if (mSMSContact != null) {
                long contactId = mSMSContact.getUserId();
                ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(contactId);
                if (contact != null) {
                    ElraniaContactProfileActivity.start(this, contact);
                } else {
                    SystemContactProfileActivity.start(this, mSMSContact);
                }
            } else {
                //For the phone number is not in contact
                //Generate the contact information
                ContactBean contactBean = new ContactBean();

                // A number that is not in the contacts gets a ContactBean with one phone entry,
                // labelled main and formatted from the first target number.
                ArrayList<Map<String, String>> values = new ArrayList<Map<String, String>>();
                Map<String, String> map = new HashMap<String, String>();
                map.put(ContactFieldKeys.personPhoneLabelKey, getString(R.string.contacts_type_main));
                String mAreaPhoneNumber = (String) groupConversation.getTargetPhoneNumbers().get(0);
                map.put(ContactFieldKeys.personPhoneKey, DtUtil.getFormatedPhoneNumber(mAreaPhoneNumber));
                values.add(map);

                contactBean.setPhoneArray(values);
                SystemContactProfileActivity.start(this, contactBean);
            }
        } else if (conversation.getType() == 1) {
            long contactID = Long.parseLong(conversation.getConversationUserId());
            DTSocialContactElement contact = ContactDataManager.getInstance().getSocialContactById(contactID);
            if (contact != null) {
                FacebookDetailActivity.start(this, contact);
            }
        } else {
            Preconditions.checkState(" Unknown conversation type = " + conversation.getType(), false);
        }

    }

    /**
     * The keyboard is closed first so the chooser or viewer is not covered. Owners with a model
     * may pick a new group photo; other members may only view it, and only when an HD record or a
     * size-1 head file exists.
     */
    private void onClickHeadImage() {
        ToolsForAll.CollapseSoftInputMethod(this, contactNameEditText);
        if (groupModel != null) {
            if (isGroupOwner) {
                DTApplication.getInstance().setScreenLabel("group");
                CameraPhotoManager.getInstance().showChooseDialog(this);
            } else {
                boolean isExist = HeadImgMgr.getInstance().hasHeadFile(groupModel.getGroupId(), HeaderType.Elrania, 1);
                DTHdImageInfo bigImgInfo = ContactDbManager.getHdImageInfo(groupModel.getGroupId());
                if (bigImgInfo != null || isExist) {
                    PhotoLookImageActivity.start(this, groupModel.getGroupId());
                }
            }
        } else {
            showImageInGalley();
        }
    }

    /**
     * Only type 0 chats show a full image. The local contact photo is used when both the head
     * record and the size-1 file exist; otherwise the viewer loads by user id.
     */
    private void showImageInGalley() {
        if (conversation.getType() == 0) {
            long contactID = Long.valueOf(conversation.getConversationUserId());
            ContactListItemModel model = ContactDataManager.getInstance().getContactByUserId(contactID);
            if (model != null) {
                if (HeadImgMgr.getInstance().hasHeadImg(model.getContactId(), HeaderType.Local)
                        && HeadImgMgr.getInstance().hasHeadFile(model.getContactId(), HeaderType.Local, 1)) {

                    String path = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Local, model.getContactId(), 1);
                    PhotoLookImageActivity.startLocal(this, path);
                } else {
                    PhotoLookImageActivity.start(this, contactID);
                }
            } else {
                PhotoLookImageActivity.start(this, contactID);
            }
        }

    }

    /**
     * Acts only on RESULT_OK. Codes 6020, 6021 and 6022 form the photo chain: capture to crop,
     * gallery to clip, clip path to onPhotoPicked. 5010 and 5011 add members, 7011 renames, 3010
     * handles added friends and 4101 re-reads the block toggle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == 3010) {
                if (data != null) {
                    onActivityResultForAddFriends(data);
                }
            } else if (requestCode == 6020) {
                CameraPhotoManager.getInstance().startCropCapturedPhoto(this);
            } else if (requestCode == 6021) {
                if (data != null && data.getData() != null) {
                    CameraPhotoManager.getInstance().startClipPhoto(this, data.getData(), data.getData().getPath());
                }
            } else if (requestCode == 6022) {
                String path = data.getStringExtra("clipImagePath");
                if (path != null) {
                    Uri uri = Uri.fromFile(new File(path));
                    onPhotoPicked(uri);
                }
            } else if (requestCode == 5010) {
                if (data != null) {
                    // Group type 8 sends the new members through GroupServiceManager once onResume
                    // runs. Other types only add them to the in-memory model here.
                    final ArrayList addedList = (ArrayList) data.getSerializableExtra("ContactList");
                    TZLog.d(TAG, " group arrayList size = " + groupModel.getSubUserList().size() + " added list size = " + addedList.size());
                    if (groupModel.getGroupType() == 8) {
                        mPendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                GroupServiceManager.getInstance().addMemberToGroup(groupModel.getGroupId(), addedList);
                            }
                        };
                    } else {
                        groupModel.addSubUserList(addedList);
                    }
                }
            } else if (requestCode == 5011) {
                onActivityForPickPhoneContactsResult(data);
            } else if (requestCode == 7011) {
                if (data != null) {
                    String groupName = data.getStringExtra("groupName");
                    if (!TextUtils.isEmpty(groupName)) {
                        updateGroupName(groupName);
                    }
                }
            } else if (requestCode == 4101) {
                // The block or unblock screen started from onCheckedChanged has returned, so the
                // toggle is set again from the stored private phone settings.
                TZLog.i(TAG, "REQUEST_CODE_CHAT_ACTIVITY_GOTO_MUTE...");
                updateMenuBlock();
            }
        }
    }

    /**
     * Needs a group model in the result. A single chat that gained members becomes a group chat:
     * this screen finishes and ChatMgr switches to that group. An existing group only copies the
     * new version, cast to int, and the user count.
     */
    private void onActivityResultForAddFriends(Intent data) {
        GroupModel group = (GroupModel) data.getSerializableExtra(TAG_GROUP_MODEL);
        if (group == null) {
            return;
        }
        if (!conversation.isGroup()) {
            finish();
            ChatMgr.getInstance().changeViewToChatForGroup("" + group.getGroupId(), group, this);
            return;
        }
        conversation.setGroupVersion((int) group.getGroupVersion());
        conversation.setUserCount(group.getUserCount());
    }

    /**
     * The add request is queued in mPendingRunnable, so it starts in onResume after the picker
     * closes. A missing "pnlist" queues nothing.
     */
    private void onActivityForPickPhoneContactsResult(Intent data) {
        if (data != null) {
            final ArrayList contacts = (ArrayList) data.getSerializableExtra("pnlist");
            if (contacts != null) {
                mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        GroupServiceManager.getInstance().addMemberToGroup(groupModel.getGroupId(), contacts);
                    }
                };
            }
        }
    }

    /**
     * Only types 0, 3 and 4 and PSTN or SMS group types open the chat background screen, with
     * request 3090. Other types ignore the click.
     */
    public void onClickSetting() {
        if (conversation.getType() == 0
                || conversation.getType() == 3
                || conversation.getType() == 4
                || ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
            MessageChatSettingSelectBgActivity.start(this, conversation.getConversationUserId(), 3090);
        }
    }

    private void onClickClearHistoryButton() {
        if (conversation != null) {
            ConversationUtil.clearConversationHistory(conversation);
        }
    }

    private void onClickSendEmail() {
        //For the send email feature
        ArrayList messageRolls = MessageDbQuery.getMessageListByConversation(conversation.getConversationId());
        // Runs only when the conversation has messages. The conversion runs on a new thread so the
        // database and file work stay off the main thread, and the waiting dialog is dismissed in
        // handleTransformConversation2EmailEvent.
        if (messageRolls != null && messageRolls.size() > 0) {
            showWaitingDialog(R.string.wait);
            Runnable transFormTask = new Runnable() {
                @Override
                public void run() {
                    ConversationToEmailManager manager = new ConversationToEmailManager();
                    manager.transformConversationToEmail(conversation);
                }
            };
            Thread myThread = new Thread(transFormTask);
            myThread.start();
        }
    }

    /**
     * For PSTN types, the owner gets the delete dialog and others the quit dialog. With no model,
     * the quit dialog uses the conversation id and group type 5. Type 0 goes through GroupMgr.exitGroup:
     * a group the user manages is deleted (the result arrives in onDeleteGroupResponse), others are left.
     */
    private void onClickQuitButton() {
        if (conversation.isGroup()) {
            if (ConversationTypes.isPstnSmsGroupType(conversation.getType())) {
                long groupId = Long.parseLong(conversation.getConversationUserId());
                GroupModel model = GroupServiceManager.getInstance().getGroup(groupId);
                if (model != null) {
                    if (model.getGroupOwnerId() == DtAppInfo.getInstance().getUserIdLong()) {
                        //show the delete dialog
                        DialogUtil.showDeletePSTNGroupDialog(this, model.getGroupId());
                    } else {
                        DialogUtil.showQuitGroupDialog(this, model.getGroupId(), model.getGroupType());
                    }
                } else {
                    long id = Long.parseLong(conversation.getConversationId());
                    DialogUtil.showQuitGroupDialog(this, id, 5);
                }
            } else if (conversation.getType() == 0) {
                GroupModel model = ContactDataManager.getInstance().getGroupById(Long.valueOf(conversation.getConversationId()));
                if (model != null) {
                    // The listener is handed to exitGroup. When its dialog button is pressed it
                    // asks deleteGroup2 to delete the group and closes the dialog.
                    final GroupModel group = model;
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GroupMgr.getInstance().deleteGroup2(group.getGroupId());
                            dialog.dismiss();
                        }
                    };

                    GroupMgr.getInstance().exitGroup(group, this, dialogListener);
                } else {
                    long id = Long.parseLong(conversation.getConversationId());
                    DialogUtil.showQuitGroupDialog(this, id, 5);
                }
            }
        }
    }

    /**
     * The new name is shown at once. Without a network nothing is sent. Hybrid groups rename
     * through GroupServiceManager; others send updateGroupName2 behind a waiting dialog and keep
     * its cookie, and onUpdateGroupNameResponse reads the name back from titleText.
     */
    private void updateGroupName(final String newGroupName) {
        titleText.setText(newGroupName);
        contactName.setText(newGroupName);

        if (ToolsForConnect.CheckHasNetwork(this)) {
            if (GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
                GroupServiceManager.getInstance().changeGroupName(groupModel.getGroupId(), newGroupName);
            } else {
                showWaitingDialog(R.string.update_group_notice, new TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        Toast.makeText(ChatSettingsActivity.this, R.string.network_error_title,
                                Toast.LENGTH_LONG).show();
                    }
                });
                commandCookie = GroupMgr.getInstance().updateGroupName2(groupModel.getGroupId(), newGroupName);
            }
        }
    }

    /**
     * Handles the four toggles by id. For each one the first checked state was set in initView or
     * updateMenuBlock before any user change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.chat_setting_sticky_on_top_toggleButton) {
            GaTracker.getInstance().sendRoutedEvent("sticky_on_top", "chat_setting_sticky_on_top", null, 0);
            if (isChecked) {
                conversation.setStickyOnTop(true);
            } else {
                conversation.setStickyOnTop(false);
            }
            // Sends a multi-device sync only when the state differs from the last one synced, then
            // saves the conversation so the change survives restarts.
            syncStickOnTopStatus();
            DatabaseHelper.getInstance().updateConversationDetails(conversation);
        } else if (buttonView.getId() == R.id.chat_setting_block_toggleButton) {
            // A programmatic change from updateMenuBlock is skipped while the flag is false. A
            // user change opens the block or unblock screen for the first target numbers under
            // request 4101, and that result re-reads the toggle.
            if (mBlockMenuUpdateByUser && (conversation instanceof GroupConversation)){
                GroupConversation groupConversation = (GroupConversation) conversation;
                if (isChecked) {
                    //mute
                    PrivatePhoneHelper.gotoBlockSetting(this, groupConversation.getPrivatePhoneNumber(), groupConversation.getTargetPhoneNumbers(), null, 4101);
                } else {
                    //unmute
                    PrivatePhoneHelper.gotoUnblockSetting(this, groupConversation.getPrivatePhoneNumber(), groupConversation.getTargetPhoneNumbers(), null, 4101);
                }
            }

        } else if (buttonView.getId() == R.id.chat_setting_not_disturb_toggleButton) {
            String id = conversation.getConversationUserId();
            // Session type 1 for groups and 0 otherwise chooses the default item when none is
            // stored. Muting also takes the chat out of the unread badge, and unmuting puts it
            // back.
            int sessionType = conversation.isGroup() ? 1 : 0;
            CustomNotificationItem customNotificationItem = CustomNotificationSettingCache.getInstance().getItemOrDefault(id, sessionType);
            if (isChecked) {
                customNotificationItem.notDisturb = 1;
                UnreadManager.getInstance().removeFromBadge(id);
            } else {
                customNotificationItem.notDisturb = 0;
                UnreadManager.getInstance().addToBadge(id);
            }
            CustomNotificationSettingCache.getInstance().saveItem(id, customNotificationItem);
        } else if (buttonView.getId() == R.id.chat_setting_invite_confirm_toggleButton) {
            // Checking opens a confirmation dialog that is given the toggle itself. Unchecking
            // re-enables member invites: for hybrid groups only when currently disabled, otherwise
            // through ContactGroupEditManager.
            if (isChecked) {
                DialogUtil.showInviteConfirmDialog(this, inviteConfirmToggleButton, groupModel);
            } else {
                if (GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
                    if (groupModel.isMemberAddUserDisabled()) {
                        GroupServiceManager.getInstance().setAllowMemberAddMember(true, groupModel.getGroupId());
                    }
                } else {
                    ContactGroupEditManager.getInstance().updateMemberAddUserDisabled(groupModel.getGroupId(), false, null);
                }
            }
        }
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
    }

    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
    }

    /**
     * The cookie comes from GroupMgr's pending delete rather than from this screen, so a delete
     * started through exitGroup is recognised here. A match dismisses the dialog; success closes
     * the screen with RESULT_OK, and an error is only logged.
     */
    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
        commandCookie = GroupMgr.getInstance().getPendingDeleteCookie();
        if (commandCookie != response.getCommandCookie()) {
            return;
        }
        dismissWaitingDialog();
        if (response.getErrCode() == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            TZLog.i(TAG, "delete group err : " + response.getErrCode());
        }
    }

    /**
     * The waiting dialog closes before the cookie check, so any name response ends it. On success
     * the trimmed title text becomes the name of both the screen's model and ContactDataManager's
     * copy, and a notify message goes out for the group.
     */
    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        dismissWaitingDialog();
        if (commandCookie != response.getCommandCookie()) {
            return;
        }
        if (response.getErrCode() == 0) {
            groupModel.setGroupName(titleText.getText().toString().trim());
            GroupModel group = ContactDataManager.getInstance().getGroupById(response.groupID);
            if (group != null) {
                group.setGroupName(groupModel.getGroupName());
                ContactGroupEditManager.getInstance().sendNotifyMessage(response.groupID);
            }
        }
    }

    /**
     * Reloads the group and removes each deleted user id from the reloaded model before redrawing
     * the count and the three-row preview. The dialog closes even when the cookie matched and the
     * server reported an error.
     */
    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList<Long> userIdList) {
        if (commandCookie != response.getCommandCookie()) {
            return;
        }

        if (response.getErrCode() == 0) {
            groupModel = ContactDataManager.getInstance().getGroupById(groupModel.getGroupId());
            if (groupModel != null) {
                TZLog.d(TAG, " delete user list size = " + userIdList.size() + " user size of group = " + groupModel.getSubUserList().size());
                for (Long userId : userIdList) {
                    groupModel.removeItemByUserId(userId);
                }
                groupMemberNum.setText(mTitleStr + " (" + groupModel.getGroupUserCount() + ")");
                contactGroupEditAdapter.setItems(groupModel.get3UserList());
                contactGroupEditAdapter.notifyDataSetChanged();

            }
        }
        dismissWaitingDialog();
    }

    /**
     * Enter is consumed for both down and up events so the field never gets a newline. The save
     * runs only on ACTION_DOWN, only for type 0, and only when the text differs from both the raw
     * name and the current nickname.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (conversation.getType() == 0) {
                    String contactNameString = contactNameEditText.getText().toString();
                    long contactID = Long.parseLong(conversation.getConversationUserId());
                    ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(contactID);
                    // A changed nickname is applied in order: in memory, on screen (field hidden,
                    // label shown), in ContactDataManager, on the server through TpClient, and in
                    // the name cache using the rebuilt display name.
                    if (contact != null && !contactNameString.equals(contact.getContactNameRaw())
                            && !contactNameString.equals(contact.getNickName())) {
                        contact.setNickName(contactNameString);
                        setContactName(contact);

                        contactName.setVisibility(View.VISIBLE);
                        contactEditImg.setVisibility(View.VISIBLE);
                        contactNameEditText.setVisibility(View.GONE);
                        contactNameEditCancelImg.setVisibility(View.GONE);

                        ContactDataManager.getInstance().updateNickName(contact.getUserId(), contactNameString);
                        TpClient.getInstance().changeFriendNickname(0, 0, contact.getUserId(), contactNameString);
                        ContactNameCache.getInstance().putName(contact.getUserId(), contact.getContactNameForUI());

                        ToolsForAll.CollapseSoftInputMethod(ChatSettingsActivity.this, contactNameEditText);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the camera temp files, shows the upload dialog, reads the picked image into bytes and
     * hands them, with size value 4, to HeadImgMgr for saving and uploading. The group avatar is
     * redrawn at once. A null uri only shows a toast.
     */
    public void onPhotoPicked(Uri data) {
        TZLog.d(TAG, "onPhotoPicked photoUri = " + data);
        if (data != null) {
            CameraPhotoManager.getInstance().clearTempFiles();
            showUploadHdImageProgressDialog();
            mImageUploaderListener = new ImageUploaderCallback();
            byte[] imageBytes = ToolsForAll.getPhotoFromURI(data);
            HeadImgMgr.getInstance().saveAndUploadHeadImg(groupModel.getGroupId(), HeaderType.Elrania, imageBytes, 4, mImageUploaderListener);
            HeadImgMgr.getInstance().displayHeadImg(groupModel.getGroupId(), HeaderType.Elrania, contactHead);
        } else {
            Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog times out after 60 seconds. On timeout the callback is marked canceled, so a
     * later success event only closes the dialog.
     */
    private void showUploadHdImageProgressDialog() {
        showWaitingDialog(60 * 1000, R.string.uploading_hdimage,
                new TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        mImageUploaderListener.setCanceled(true);
                        //Make sure there is no notify that the upload is failed
                        if (!HdImageManager.getInstance().uploadingCache.isEmpty()) {
                            mImageUploaderListener.onUploadFailed(0);
                        }
                    }
                });
    }

    /**
     * Static, so it holds no reference to the activity. Results go out as EventBus events that the
     * activity's main-thread subscribers handle, and the canceled flag is copied into each event.
     */
    public static class ImageUploaderCallback implements HdImageManager.UploadListener {

        public boolean canceled = false;

        @Override
        public void onUploadSuccess(long targetId) {
            TZLog.d(TAG, "...............onImageUploaderComplete .....");
            ImageUploaderCompleteEvent event = new ImageUploaderCompleteEvent();
            event.setIsCanceled(isUploadCanceled());
            event.setUserOrGroupId(targetId);
            EventBus.getDefault().post(event);
        }

        @Override
        public boolean isUploadCanceled() {
            return canceled;
        }

        @Override
        public void onUploadFailed(long targetId) {
            TZLog.d(TAG, "...............onImageUploaderCanceled .....");
            ImageUploaderCancelEvent event = new ImageUploaderCancelEvent();
            event.setIsCanceled(isUploadCanceled());
            EventBus.getDefault().post(event);
        }

        public void setCanceled(boolean status) {
            this.canceled = status;
        }
    }

    /**
     * A canceled upload only closes the dialog. Success closes it, asks the handler to redraw the
     * avatar and background, and notifies members of non-hybrid groups about the new image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCompleteEvent(ImageUploaderCompleteEvent event) {
        if (event.isCanceled()) {
            dismissWaitingDialog();
            return;
        }
        dismissWaitingDialog();
        handler.sendEmptyMessage(UPLOAD_HEAD_IMAGE_SUCCESSED);
        if (groupModel != null && !GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
            ContactGroupEditManager.getInstance().sendNotifyMessage(event.getUserOrGroupId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCancelEvent(ImageUploaderCancelEvent event) {
        dismissWaitingDialog();
        handler.sendEmptyMessage(UPLOAD_HEAD_IMAGE_FAILED);
    }

    /**
     * What codes for handler: 1 and 2 come from BigImageDownloaderCallback, 3 and 4 from the
     * upload event handlers.
     */
    private final int LOAD_BIG_HDIMAGE_COMPLETE = 1;
    private final int LOAD_BIG_HDIMAGE_FAILED = 2;
    private final int UPLOAD_HEAD_IMAGE_SUCCESSED = 3;
    private final int UPLOAD_HEAD_IMAGE_FAILED = 4;

    /**
     * Created when the activity object is built, so it is bound to the main looper and every
     * branch may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LOAD_BIG_HDIMAGE_COMPLETE) {
                showBigImage();
            } else if (msg.what == LOAD_BIG_HDIMAGE_FAILED) {
                showDownloadFailed();
            } else if (msg.what == UPLOAD_HEAD_IMAGE_SUCCESSED) {
                //update the image
                HeadImgMgr.getInstance().displayHeadImg(groupModel.getGroupId(), HeaderType.Elrania, contactHead);
                groupBackgroundImg.setVisibility(View.VISIBLE);
                // When a background is found or a download starts, the header becomes transparent
                // and the info item moves up by its own height so it lies over the image, the same
                // layout refreshHeadImage uses.
                boolean showBigImage = loadGroupBackGroundImage();
                if (showBigImage) {
                    groupBackgroundImg.setVisibility(View.VISIBLE);
                    scrollView.setZoomView(groupBackgroundImg);
                    titleContainer.setBackgroundColor(Color.TRANSPARENT);
                    titleBackView.setBackgroundColor(Color.TRANSPARENT);
                    contactInfoItem.setBackgroundColor(Color.TRANSPARENT);
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, -getResources().getDimensionPixelSize(R.dimen.chat_settings_info_item_height), 0, 0);
                    contactInfoItem.setLayoutParams(params);
                }
                Toast toast = Toast.makeText(ChatSettingsActivity.this, getString(R.string.upload_group_hdimage_succ), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.what == UPLOAD_HEAD_IMAGE_FAILED) {
                Toast toast = Toast.makeText(ChatSettingsActivity.this, getString(R.string.upload_group_hdimage_fail), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    /**
     * Sets colors and the info item's top margin. With the background allowed and
     * loadGroupBackGroundImage true: transparent bars, white text, and a negative margin of one
     * info-item height so the item overlays the image. Otherwise: a blue or white header under the
     * status margin.
     */
    private void refreshHeadImage(boolean showGroupBackground) {
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (showGroupBackground) {
            // True also when a download has only just started. The transparent layout is used at
            // once, and showBigImage or showDownloadFailed settles it later.
            boolean showBigImage = loadGroupBackGroundImage();
            if (showBigImage) {
                contactName.setTextColor(Color.WHITE);
                groupBackgroundImg.setVisibility(View.VISIBLE);
                titleContainer.setBackgroundColor(Color.TRANSPARENT);
                titleBackView.setBackgroundColor(Color.TRANSPARENT);
                contactInfoItem.setBackgroundColor(Color.TRANSPARENT);
                params.setMargins(0, -res.getDimensionPixelSize(R.dimen.chat_settings_info_item_height), 0, 0);
            } else {
                contactName.setTextColor(Color.WHITE);
                contactInfoItem.setBackgroundColor(res.getColor(R.color.app_theme_base_blue));
                params.setMargins(0, res.getDimensionPixelSize(R.dimen.dip_top_back_status), 0, 0);
            }
        } else {
            // With a model the header is blue with white text; without one it is white with black
            // text. The title bar gets its normal drawable in both cases.
            if (groupModel != null) {
                contactName.setTextColor(Color.WHITE);
                contactInfoItem.setBackgroundColor(res.getColor(R.color.app_theme_base_blue));
            } else {
                contactName.setTextColor(Color.BLACK);
                contactInfoItem.setBackgroundColor(Color.WHITE);
            }
            titleContainer.setBackgroundResource(R.drawable.bg_topbar);
            params.setMargins(0, res.getDimensionPixelSize(R.dimen.dip_top_back_status), 0, 0);
        }
        contactInfoItem.setLayoutParams(params);
    }

    /**
     * Runs after a download completes and shows the size-1 head file of the group as the
     * background. Nothing happens when the model is gone.
     */
    private void showBigImage() {
        if (groupModel != null) {
            long groupID = groupModel.getGroupId();
            String path = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, groupID, 1);
            Uri uri = Uri.parse(path);
            groupBackgroundImg.setImageURI(uri);
        }
    }

    /**
     * Acts only when a download was started. The callback is marked canceled so later results are
     * ignored, and the header returns to solid colors, blue or white depending on the model.
     */
    private void showDownloadFailed() {
        if (bigImageDownloaderListener != null) {
            bigImageDownloaderListener.setCanceled(true);
            titleContainer.setBackgroundColor(getResources().getColor(R.color.app_theme_base_blue));
            if (groupModel != null) {
                contactName.setTextColor(Color.WHITE);
                contactInfoItem.setBackgroundColor(getResources().getColor(R.color.app_theme_base_blue));
            } else {
                contactName.setTextColor(Color.BLACK);
                contactInfoItem.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Inner class so it can reach handler. Results move to the main thread as messages, and a
     * canceled callback sends none.
     */
    public class BigImageDownloaderCallback implements HdImageManager.DownloadListener2 {

        public boolean canceled = false;

        @Override
        public void onDownloadSuccess(long targetId) {
            if (!isCanceled()) {
                handler.sendEmptyMessage(LOAD_BIG_HDIMAGE_COMPLETE);
            }
        }

        @Override
        public void onDownloadFailed(long targetId) {
            if (!isCanceled()) {
                handler.sendEmptyMessage(LOAD_BIG_HDIMAGE_FAILED);
            }
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean status) {
            this.canceled = status;
        }
    }

    /**
     * Tries, in order, the size-1 head file, the size-2 head file, then a size-1 download when
     * that size is not cached and an HD record exists. The first two show the image now, and the
     * third returns true before the image arrives. No model, or none of the three, returns false.
     */
    private boolean loadGroupBackGroundImage() {
        if (groupModel != null) {
            long groupID = groupModel.getGroupId();
            if (HeadImgMgr.getInstance().hasHeadFile(groupID, HeaderType.Elrania, 1)) {
                //show the group head image
                String path = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, groupID, 1);
                Uri uri = Uri.parse(path);
                groupBackgroundImg.setImageURI(uri);
                return true;
            } else if (HeadImgMgr.getInstance().hasHeadFile(groupID, HeaderType.Elrania, 2)) {
                String path = HeadImgMgr.getInstance().getHeadFilePath(HeaderType.Elrania, groupID, 2);
                Uri uri = Uri.parse(path);
                groupBackgroundImg.setImageURI(uri);
                return true;
            }
            //show the big head image
            DTHdImageInfo imageInfo = ContactDbManager.getHdImageInfo(groupID);
            // The stored record is changed to request size 1 with the group header type. A new
            // callback replaces any earlier one, so showDownloadFailed cancels only the latest
            // download.
            if (!HdImageManager.getInstance().isImageSizeCached(groupID, 1) && imageInfo != null) {
                //We should download the image
                imageInfo.imageSize = 1;
                imageInfo.headerType = HeaderType.Elrania;
                bigImageDownloaderListener = new BigImageDownloaderCallback();
                HdImageManager.getInstance().downloadHdImage(imageInfo, bigImageDownloaderListener);
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the rates from rateInfo, or hides both rows when it is null. Then free-SMS rules may
     * replace the SMS text with free SMS: supported free SMS with a bought plan or free mode
     * (unless used up), or bandwidth support with a bought plan. This can show the row even when
     * rateInfo was null.
     */
    private void updateSmsRate(CallRateInfo rateInfo) {
        if (rateInfo != null) {
            TZLog.d(TAG, "updateSmsRate rate = " + rateInfo.getSmsRate());
            // The MMS row shows only a positive rate; zero or less hides it. The rates are final
            // so the click span below can pass them to SMSChargeTipActivity.
            final float mmsRate = ToolsForCallRate.GetCreditForFloat(rateInfo.getMmsRate());
            if (mmsRate > 0) {
                String mmsRateText = getString(R.string.mms_rate_credits_text, mmsRate, getString(R.string.credits));
                TZLog.d(TAG, "mmsRateText = " + mmsRateText);
                mmsRateTv.setText(mmsRateText);
                mmsRateTv.setVisibility(View.VISIBLE);
            } else {
                mmsRateTv.setVisibility(View.GONE);
            }

            final float smsRate = ToolsForCallRate.GetCreditForFloat(rateInfo.getSmsRate());
            String smsRateText = getString(R.string.sms_rate, smsRate);
            smsRateTv.setText(smsRateText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(ChatSettingsActivity.this, SMSChargeTipActivity.class);
                    intent.putExtra("SMSRate", smsRate);
                    intent.putExtra("MMSRate", mmsRate);
                    startActivity(intent);
                }
            };

            // The rate text becomes "rate (info)" plus a period, with the info part clickable. A
            // transparent highlight avoids a colored flash on tap, and LinkMovementMethod is
            // needed for the span to receive clicks.
            SpannableStringBuilder builder = getSpannableStringForLink(clickableSpan, smsRateText + " ", getString(R.string.info));
            smsRateTv.setText(builder);
            smsRateTv.setHighlightColor(Color.TRANSPARENT);
            smsRateTv.setMovementMethod(LinkMovementMethod.getInstance());
            smsRateTv.setVisibility(View.VISIBLE);
        } else {
            smsRateTv.setVisibility(View.GONE);
            mmsRateTv.setVisibility(View.GONE);
        }
        if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
            if (CallingPlanManager.getInstance().hasBoughtPlan() || FreeSmsManager.getInstance().isFreeMode()) {
                if (!FreeSmsManager.getInstance().getFreeSmsRunout()) {
                    smsRateTv.setText(R.string.free_sms);
                    smsRateTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (FreeSmsManager.getInstance().isBandwidthSupported(conversation)) {
            if (CallingPlanManager.getInstance().hasBoughtPlan()) {
                smsRateTv.setText(R.string.free_sms);
                smsRateTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds "original(link)" plus a period, with only the link part red and clickable. Example:
     * original "Rate 0.5 " (length 9) and link "info": "(" sits at 9, the spans cover 10 to 14,
     * and ")" starts at 14.
     */
    private SpannableStringBuilder getSpannableStringForLink(ClickableSpan clickableSpan, String originalString, String link) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(originalString);
        int index = originalString.length();
        builder.append("(");
        builder.append(link);
        // end equals index plus link length plus one, because the link starts one char after
        // index, just past "(". The exclusive span flags keep the ")" appended next out of both
        // spans.
        int end = index + link.length() + 1;
        builder.setSpan(clickableSpan, index + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 0, 0)), index + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(")");
        builder.append(getString(R.string.period));
        return builder;
    }

    /**
     * Sends a multi-device sync only when the stored state differs from the conversation, then
     * records the new state so a second call with no change sends nothing.
     */
    private void syncStickOnTopStatus() {
        if (conversation != null) {
            if (orignStickOnTopStatus != conversation.isStickyOnTop()) {
                orignStickOnTopStatus = conversation.isStickyOnTop();
                MultipleDeviceSyncManager.getInstance().syncStickOnTop(conversation);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetElraniaProductListEvent(GetElraniaProductListEvent event) {
        ArrayList<DTCallingPlanProduct> list = event.getResponse().callingPlanProductList;
        if (list != null) {
            list.isEmpty();
        }
    }

    /**
     * Acts only on a positive group id equal to this conversation's id. It deletes the chat and
     * its messages, syncs the deletion to other devices, closes any dialog and finishes with
     * RESULT_OK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuitGroupEvent(QuitGroupEvent event) {
        long groupId = event.groupId;
        if (groupId > 0 && conversation.getConversationId().equals(String.valueOf(groupId))) {
            ConversationMgr.getInstance().deleteConversationAndMessage(conversation);
            // and sync this to other user device
            MultipleDeviceSyncManager.getInstance().syncDeleteConversation(conversation);

            dismissWaitingDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void handleRefreshUI(int nId, Object p) {
    }

    /**
     * Event 2052 is registered only for one-to-one type 3 chats, which makes the cast safe. On a
     * success result the private number item is looked up; in the unbound state with the suspend
     * flag and identity type 2 the suspend flag is cleared, and the change is reported with code
     * 8.
     */
    @Override
    public void handleEvent(int nId, Object p) {
        if (nId == 2052) {
            dismissWaitingDialog();
            DTRestCallBase result = (DTRestCallBase) p;
            if (result != null && result.getErrCode() == 0) {
                GroupConversation groupConversation = (GroupConversation) conversation;
                if (!groupConversation.isGroup()) {
                    String privateNumber = groupConversation.getPrivatePhoneNumber();
                    PrivatePhoneItemOfMine mine = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(privateNumber);
                    if (mine != null) {
                        if (DtAppInfo.getInstance().getBindType() == BindType.UNBIND) {
                            if (mine.isSuspendFlag() && UserIdentityCheckUtils.getUserIdentityType() == 2) {
                                PrivatePhoneDataManager.getInstance().updateSuspendFlag(mine.getPhoneNumber(), false);
                                PrivatePhoneDataManager.getInstance().updateSuspendFlag(mine.getPhoneNumber(), false);
                            }
                        }
                        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(mine.getPhoneNumber(), 8, mine);
                    }
                }
            }
        }
    }

    /**
     * After a balance update, a single chat with free SMS support and at least one bought plan
     * switches to the purchased label. Other cases keep the menu they have.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetMyBalanceEvent(GetMyBalanceEvent event) {
        if (conversation != null) {
            if (conversation.isGroup()) {
                return;
            }

            if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
                if (CallingPlanManager.getInstance().getFirstBoughtPlan() != null) {
                    showPurchasedProductMenu();
                }
            }
        }
    }

    /**
     * Free SMS ran out, so the menu is rebuilt, and in free mode the paid rate is shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeSmsRunoutEvent(FreeSmsRunoutEvent event) {
        refreshFreeSmsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetFreeSMSModeEvent(GetFreeSMSModeEvent event) {
        refreshFreeSmsMenu();
    }

    /**
     * Error 0 redraws the menu. 1402 shows the unable-to-switch dialog. Any other error shows a
     * toast naming the failed direction: mode 1 means the switch to free failed, any other mode
     * the switch to payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeFreeModeEvent(ChangeFreeModeEvent event) {
        dismissWaitingDialog();
        if (event.getErrorCode() == 0) {
            refreshFreeSmsMenu();
        } else if (event.getErrorCode() == 1402) {
            DialogUtil.showChangeModeToFreeUnable(this);
        } else {
            if (FreeSmsManager.getInstance().getCurrentMode() == 1) {
                Toast.makeText(this, getString(R.string.change_to_free_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.change_to_payment_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only single chats with free SMS support have these menus. Free mode draws the ad menu and
     * any other mode the payment menu; everything else returns without change.
     */
    private void refreshFreeSmsMenu() {
        if (conversation == null) {
            return;
        }

        if (conversation.isGroup()) {
            return;
        }

        if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
            if (FreeSmsManager.getInstance().isFreeMode()) {
                showFreeSmsModeMenu();
            } else {
                showPaymentModeMenu();
            }
        }
    }


    /**
     * Closes the dialog shown by onClickSendEmail and opens an email with the event's title and
     * attachment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransformConversation2EmailEvent(TransformConversation2EmailEvent event) {
        dismissWaitingDialog();
        String title = event.emailTitle;
        Uri uri = event.attachmentUri;
        ToolsForEmail.sendEmailWithAttachment(ChatSettingsActivity.this, title, uri);
    }

    /**
     * A successful purchase switches to the purchased label; a failure closes the dialog and shows
     * a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePurchaseAdvancePlanEvent(PurchaseAdvancePlanEvent event) {
        dismissWaitingDialog();
        if (event.getErrorCode() == 0) {
            showPurchasedProductMenu();
        } else {
            Toast.makeText(this, getString(R.string.purchase_advanced_plan_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the block toggle from the private number's stored settings for the first target number.
     * Block setting 0 means unchecked. Block-all means checked unless the number is on the white
     * list. Otherwise a number is checked when it is unknown (non-contacts mode) or on the block
     * list (list mode). Missing items or numbers, or none of these modes, leave the toggle
     * unchanged.
     */
    private void updateMenuBlock() {
        TZLog.i(TAG, "updateMenuBlock...");
        // Cleared before any setChecked so onCheckedChanged treats the changes as programmatic.
        // Each early return and the final line set it back to true.
        mBlockMenuUpdateByUser = false;
        if(conversation.getType() == 3){

            GroupConversation groupConversation = (GroupConversation) conversation;
            if (groupConversation.isGroup()) {
                mBlockMenuUpdateByUser = true;
                return;
            }
            blockItem.setVisibility(View.VISIBLE);
            String privateNumber = groupConversation.getPrivatePhoneNumber();
            // Saved in oldItem for handleBackPressed. It is replaced each time this runs,
            // including after a 4101 result.
            oldItem = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(privateNumber);
            if(oldItem != null){
                ArrayList<String> phoneNumbers = groupConversation.getTargetPhoneNumbers();
                if(phoneNumbers == null || phoneNumbers.size() == 0){
                    mBlockMenuUpdateByUser = true;
                    return;
                }
                String phoneNumber = phoneNumbers.get(0);
                if(TextUtils.isEmpty(phoneNumber)){
                    mBlockMenuUpdateByUser = true;
                    return;
                }
                if(oldItem.callBlockSetting == 0){
                    blockToggleButton.setChecked(false);
                }else{
                    // With block-all, only white-listed numbers stay unblocked. Example: a white
                    // list ["A"] leaves "A" unchecked and checks "B"; an empty or missing list
                    // checks every number.
                    if(PrivatePhoneNumberManager.getInstance().isBlockAll(oldItem)){
                        // all user except white user
                        ArrayList<String> whiteList = oldItem.getBlockAllWhiteList();
                        if(whiteList != null && whiteList.size() > 0){
                            if(whiteList.contains(phoneNumber)){
                                blockToggleButton.setChecked(false);
                            }else{
                                blockToggleButton.setChecked(true);
                            }
                        }else{
                            blockToggleButton.setChecked(true);
                        }
                    }else{
                        ContactListItemModel contact =  ContactDataManager.getInstance().findContactByNumber(phoneNumber);
                        // When both modes are on, a number that is not a contact is blocked first;
                        // a contact is blocked only when it is on the block list.
                        if(PrivatePhoneNumberManager.getInstance().isBlockNonContacts(oldItem) && PrivatePhoneNumberManager.getInstance().isBlockList(oldItem)){
                            if(contact == null){
                                blockToggleButton.setChecked(true);
                                mBlockMenuUpdateByUser = true;
                                return;
                            }
                            ArrayList<String> blockList = oldItem.getBlockNumberList();
                            if(blockList != null && blockList.contains(phoneNumber)){
                                blockToggleButton.setChecked(true);
                                mBlockMenuUpdateByUser = true;
                                return;
                            }
                            blockToggleButton.setChecked(false);
                        }else if(PrivatePhoneNumberManager.getInstance().isBlockNonContacts(oldItem)){
                            if(contact == null){
                                blockToggleButton.setChecked(true);
                                mBlockMenuUpdateByUser = true;
                                return;
                            }else{
                                blockToggleButton.setChecked(false);
                            }
                        }else if(PrivatePhoneNumberManager.getInstance().isBlockList(oldItem)){
                            ArrayList<String> blockList = oldItem.getBlockNumberList();
                            if(blockList != null && blockList.contains(phoneNumber)){
                                blockToggleButton.setChecked(true);
                                mBlockMenuUpdateByUser = true;
                                return;
                            }
                            blockToggleButton.setChecked(false);
                        }
                    }
                }
            }
        }
        mBlockMenuUpdateByUser = true;
    }

    /**
     * When the block settings differ, a non-zero block setting with block handle 1 or 2 also sets
     * useVoicemail to 1. With the network reachable and the app connected, the item is replaced
     * locally and pushed to the server behind a waiting dialog. The screen finishes in every case.
     */
    private void updatePrivateNumberSetting(PrivatePhoneItemOfMine item,PrivatePhoneItemOfMine copyItem) {
        if(PrivatePhoneHelper.isBlockSettingChanged(item,copyItem)) {
            if (copyItem.getCallBlockSetting() != 0) {
                if (copyItem.getCallBlockHandle() == 1
                        || copyItem.getCallBlockHandle() == 2) {
                    copyItem.useVoicemail = 1;
                }
            }
            if (DTApplication.getInstance().getNetworkMonitor().isReachable() && AppConnectionManager.getInstance().isConnected()
                    ) {
                showWaitProgressDialog();
                PrivatePhoneDataManager.getInstance().replaceItem(copyItem);
                PrivatePhoneNumberManager.getInstance().updatePrivatePhoneItem(copyItem);
            }
            finish();
        }
        finish();
    }
    /**
     * Shown only while the screen is not finishing. After 30 seconds it shows the network
     * exception dialog, again only if the screen is still alive.
     */
    private void showWaitProgressDialog() {
        if (!isFinishing()) {
            showWaitingDialog(30 * 1000, R.string.wait, new TimeoutCallback() {

                @Override
                public void onTimeout() {
                    if (!isFinishing()) {
                        DialogUtil.ShowDialogForNetworkException();
                    }
                }

            });
        }
    }

    /**
     * For type 3 chats whose block row is on screen, back compares the snapshot with a freshly
     * fetched item and lets updatePrivateNumberSetting save and finish. All other chats just
     * finish.
     */
    private void handleBackPressed() {
        if(conversation.getType() == 3) {
            GroupConversation groupConversation = (GroupConversation) conversation;
            // isShown also requires every parent to be visible, so only a block row that is really
            // on screen leads to the save path.
            if(blockItem.isShown()){
                String privateNumber = groupConversation.getPrivatePhoneNumber();
                PrivatePhoneItemOfMine newItem = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(privateNumber);
                updatePrivateNumberSetting(oldItem,newItem);
                return;
            }
        }
        finish();
    }
}
