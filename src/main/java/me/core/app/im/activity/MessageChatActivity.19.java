package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.facebook.ads.AdView;
import java.util.ArrayList;
import java.util.HashMap;

import analytics.AnalyticsEventReporter;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import conversationtype.ConversationTypes;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.UnreadMessageManager;
import eventbus.AppEventBus;
import follow.FollowListManager;
import app.group.GroupServiceManager;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.UrlDownloadManager;
import app.memcache.BitmapMemoryCache;
import reporting.AnalyticsHub;
import app.sms.recorder.SmsAudioRecorderManager;
import app.sms.recorder.SmsVoicePlayManager;
import app.talk.TalkManager;
import app.stats.GaTracker;
import voicemail.VoicemailPlayer;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.datatype.DTBlockUser;
import me.core.app.im.dialog.ShowGalleryAlert;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnblockUserManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.test.New3TestActivity;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.MapUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLocation;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.ExpressionManager;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class MessageChatActivity extends DTActivity implements UiEventListener,
        View.OnClickListener, View.OnTouchListener, VoiceMessageListener,
        PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private static final String tag = "MessageChatActivity";
    private DTActivity mActivity;

    /**
     * if this flag is true, onCreate called
     */
    private boolean isOnCreateCalled;


    private String curConId;
    private Conversation conversation;
    private ListView listView;
    private boolean isTalkChat = false;
    private Activity activity;
    /**
     * Starts as portrait, and is overwritten in onCreate and on every configuration change.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Status value meaning no bottom tool is open.
     */
    private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;
    private String lastConId;
    private int curMessageSqlId;
    private TextView sendStrNotifyBtn;
    private Resources res;
    private EditText edit;
    private ImageView mTopCall;
    private GestureDetector gd;

    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;

    private Intent shareIntent;
    private String shareType;
    private String shareAction;
    private ShowGalleryAlert showbuild;

    private MessageChatListAdapter messageAdapter;

    private BottomMenuLayout bottomMenuLayout;

    @Nullable
    private AdView mAdViewBelow;

    private DTTimer chatGuideTimer;
    private DTTimer popupWindowDismissTimer;

    private boolean mIsFromSMSViewNumberWithNoUserCC;
    private boolean mediabrixHasShowed;

    String new3EntryType;

    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private Handler mChatHandler;


    /**
     * Opens the sender's profile or member page from a message avatar.
     */
    public void onClickForHead(final DTMessage msg, final int pos) {
        // Tapping your own avatar always opens your own profile.
        if (AccountManager2.getInstance().getUserIdValue().equals(msg.getSenderId())) {
            NewProfileActivity.start(this, 0);
            return;
        }
        // For one-to-one chats the sender id must parse as a long. The lookup order is contacts,
        // then unknown users, then blocked users, then followers. If none of them matches, nothing
        // opens.
        if (conversation.getType() == 0) {
            final long contactId = Long.parseLong(msg.getSenderId());
            ContactListItemModel contactNumber = ContactDataManager.getInstance().getContactByUserId(contactId);
            if (contactNumber != null) {
                // A contact with a social id opens the Facebook detail page only when its social
                // contact is found. Otherwise it falls back to the normal profile.
                if (contactNumber.getSocialID() > 0L) {
                    //jump to fb contact detail activity
                    DTSocialContactElement fbContact = ContactDataManager.getInstance().getSocialContactByUserId(contactNumber.getUserId());
                    if (fbContact == null) {
                        ElraniaContactProfileActivity.start(MessageChatActivity.this, contactNumber);
                        return;
                    }
                    FacebookDetailActivity.start(activity, fbContact);
                } else {
                    ElraniaContactProfileActivity.start(MessageChatActivity.this, contactNumber);
                    return;
                }
            } else {
                DTContact dtContact = UnknownUserManager.getInstance().getContact(contactId);
                if (dtContact != null) {
                    ElraniaContactProfileActivity.start(MessageChatActivity.this, dtContact);
                } else {
                    DTBlockUser blockUser = UnblockUserManager.getInstance().getBlockUser(contactId);
                    if (blockUser != null) {
                        // A blocked user has no contact record, so a temporary DTContact is built
                        // from the block entry's id, Elrania id and name.
                        DTContact tmpDtContact = new DTContact();
                        tmpDtContact.setUserId(blockUser.userID);
                        tmpDtContact.setElraniaId(blockUser.elraniaID);
                        tmpDtContact.setDisplayName(blockUser.displayName);
                        ElraniaContactProfileActivity.start(MessageChatActivity.this, tmpDtContact);
                        return;
                    }
                    DTFollowerInfo dtFollower = FollowListManager.getInstance().getFollower(contactId);
                    if (dtFollower != null) {
                        ElraniaContactProfileActivity.start(activity, dtFollower);
                    }
                }
            }
        } else if (ConversationTypes.isGroupType(conversation.getType())) {
            String senderId = msg.getSenderId();
            // For group types the conversation id must parse as a long group id.
            HybridGroup group = GroupServiceManager.getInstance().getGroupById(Long.parseLong(conversation.getConversationId()));
            if (group != null) {
                ArrayList<ContactListItemModel> mems = group.getAllUserList();
                if (mems != null && !mems.isEmpty()) {
                    // open the info page of the first member matching the sender
                    for (ContactListItemModel c : mems) {
                        String uid = c.getContactNum();
                        if (senderId.equals(uid)) {
                            ToolsForContact.navigateToGroupMemberInfoActivity(mActivity, group.getGroupType(), c);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onClickForVoiceToggleButton(DTMessage msg) {
        int msgType = msg.getMsgType();
        // For these voice types, each tap flips the stored route between speaker and earphone. The
        // speaker is switched only when its current state differs from the target. Type 263 goes
        // through the call speaker state instead, and any other type is ignored.
        if (msgType == 9 || msgType == 592 || msgType == 336) {
            VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getRoute();
            if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
                //speaker to earphone
                if (DTAudioUtility.isSpeakerOpened()) {
                    TZLog.i(tag, "onClickForVoiceToggleButton closeSpeaker");
                    DTAudioUtility.closeSpeaker();
                }

                VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
            } else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
                if (!DTAudioUtility.isSpeakerOpened()) {
                    TZLog.i(tag, "onClickForVoiceToggleButton openSpeaker");
                    DTAudioUtility.openSpeaker();
                }

                VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
            }
        } else if (msgType == 263) {
            setCallSpeakerState();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isOnCreateCalled) {
            return;
        }
        handleResetAppWallLayout();
        if (showbuild != null) {
            ToolsForImage.getWindowAttributes(showbuild, this);
        }
        currentOrientation = newConfig.orientation;

        if (bottomMenuLayout != null) {
            bottomMenuLayout.reset();
        }

        exitSearchMode();

        // Any open bottom tool is reset, since its layout was built for the old orientation.
        if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
            addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sendStrNotifyBtn.getLayoutParams();
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Margins scale with Global.ScaledDensity and the cast truncates toward zero. At 1.5
            // this gives 7 px in portrait and -4 px in landscape.
            p.topMargin = (int) (5 * Global.ScaledDensity);
        } else {
            p.topMargin = (int) (-3 * Global.ScaledDensity);
        }
        sendStrNotifyBtn.setLayoutParams(p);

        if (listView != null) {
            restorePositionInListView();
        }


        int callButtonState = 0;
        if (mTopCall != null) {
            Object tag1 = mTopCall.getTag();
            if(tag1!=null){
                // The call button tag must hold an Integer. With no tag, the state falls back to
                // 0.
                callButtonState= (Integer) tag1;
            }
        }

        // Call button state and listeners are reapplied only for type 0, for type 3 when it isn't
        // a group chat, and for call-group types.
        if (conversation != null && (conversation.getType() == 0
                || (conversation.getType() == 3 && !conversation.isGroupChat())
                || ConversationTypes.isCallGroupType(conversation.getType()))) {
            setCallButtonState(callButtonState);
            mTopCall.setOnClickListener(this);
            setCallLayoutLongClick();
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdBannerView adBannerView = MessageChatActivity.getAdBannerView(MessageChatActivity.this);
                    if (adBannerView != null) {
                        adBannerView.reLoad();
                    }

                    // The runnable runs after this method returns, so it checks again that
                    // onCreate completed before reading orientation or the edit box.
                    if (MessageChatActivity.isOnCreateCalled(MessageChatActivity.this)) {
                        if (MessageChatActivity.getCurrentOrientation(MessageChatActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                            hideSoftInputFromWindow(true);
                        } else if (MessageChatActivity.getEdit(MessageChatActivity.this).isFocused()) {
                            MessageChatActivity.hideOfferBannerByActivity(MessageChatActivity.this);
                        }
                    }
                    MessageChatActivity.triggerHideBottomMenu(MessageChatActivity.this);
                    MessageChatActivity.triggerHideKeyboard(MessageChatActivity.this);
                }
            });
        }
    }

    /**
     * Opens the map for a location message after location permission and GPS checks pass.
     */
    public void onContentLayoutForMap(final DTMessage msg, final View v, final int pos) {
        // When this returns false, the method stops. Once the location permissions are granted,
        // onSuccess calls it again with the same message, view and position. On a refusal, onFail
        // does nothing and the flow ends.
        if (!runWithPermission("pick_location", true,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        onContentLayoutForMap(msg, v, pos);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permissionErrorTipAlreadyShowed) {

                    }
                })) {
            return;
        }
        msg.getMsgType();

        hideSoftInputFromWindow(true);

        // asks the user to turn GPS on when it is off
        boolean gpsOpened = ToolsForLocation.OpenGPSOrSettings(activity);
        if (!gpsOpened) {
            return;
        }

        boolean isChainVersion = AccountManager2.getInstance().isChinaUser();
        TZLog.i(tag, "isChainVersion:" + isChainVersion);
        Intent intentMap = null;
        // For China users intentMap stays null, so the block below is skipped and no map opens.
        if (!isChainVersion) {
            //google

            boolean can = MapUtil.canUsingGoogleMap();

            if (!can) {
                showGooglePlayServiceNotIntalledAlert();
                return;
            }

            intentMap = new Intent(activity, DTGoogleMapActivity.class);
        }

        if (null != intentMap) {
            ChatMgr.getInstance().setLocationMessage(msg);
            // The message must implement ILocation here, or the cast throws.
            ILocation locationMessage = (ILocation) msg;
            Bundle bMap = new Bundle();

            if (msg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
                bMap.putInt("isDirection", DTGoogleMapActivity.IsDirectionForMe);
            } else {
                bMap.putInt("isDirection", DTGoogleMapActivity.IsDirectionForOther);
            }

            TZLog.i(tag, "dLong:" + locationMessage.getLongitude() + ", dLat:" + locationMessage.getLatitude() + ", ZoomLevel:" + locationMessage.getZoomLevel());
            bMap.putDouble("dLong", locationMessage.getLongitude());
            bMap.putDouble("dLat", locationMessage.getLatitude());
            bMap.putInt("ZoomLevel", locationMessage.getZoomLevel());
            bMap.putString("locationName", locationMessage.getLocationName());
            bMap.putString("thoroughfare", locationMessage.getThoroughfare());

            intentMap.putExtras(bMap);

            activity.startActivity(intentMap);
            setUnloadNum();
            refreshWholeItemView(pos);
        }
    }

    /**
     * Shows the long-click menu for a message unless its type or state rules it out.
     */
    public void onLongClickForContentLayout(final DTMessage msg, final int pos, final View v) {
        int msgType = msg.getMsgType();

        // no long-click menu while forwarding
        if (edit_forward != 0) {
            return;
        }

        // These two types never get a long-click menu.
        if (msgType == 1048626 || msgType == 1048629) {
            return;
        }

        if (msgType != 592) {
            if (msgType == 1 || msgType == 14) {
                hideSoftInputFromWindow(true);
            } else {
                //others
                hideSoftInputFromWindow(true);
            }
        } else {
            // Type 592 gets a menu only in message state 2.
            if (msg.getMsgState() != 2) {
                TZLog.d(tag, "onLongClickVoicemailMessage...msgState=" + msg.getMsgState());
                return;
            }
            hideSoftInputFromWindow(true);
        }

        if (msgType == 9) {
            // Type 9 must be a DtVoiceMessage. In voice state 0 no menu is shown.
            DtVoiceMessage voiceMessage = (DtVoiceMessage) msg;
            if (voiceMessage.getVoiceMessageState() == 0) {
                TZLog.d(tag, "onLongClick Voice Message...msgState=" + voiceMessage.getVoiceMessageState());
                return;
            }
        }

        createLongClickMenu(msg, pos, v);
    }

    public void onLongClickForHead(final DTMessage msg, final int pos) {
        // Each sender is added as an @mention once. If the sender id is already in mAtMap, a
        // repeat long-click does nothing.
        if (canConversationAtUser() && mAtMap.get(msg.getSenderId()) == null) {
            String senderName = ToolsForMessage.getConversationAtMemberRealName(msg.getConversationType(), msg.getConversationId(), msg.getSenderId());
            // Inserts "@" plus the real name plus a trailing space. A name "Ann" becomes "@Ann ".
            String atTxt = "@" + senderName + " ";
            // One before the cursor, so -1 when the cursor is at the start.
            editSelection = edit.getSelectionStart() - 1;
            atMember(atTxt, msg.getSenderId());
            isAddSpan = true;
        }
    }

    private boolean isAddSpan = false;
    private int editSelection;
    /**
     * Keys are sender ids of members already mentioned in the input.
     */
    private HashMap<String, String> mAtMap = new HashMap<String, String>();
    private DTTimer closeKeyboardTimer;
    /**
     * Nonzero while forwarding; long-click menus are suppressed then.
     */
    private int edit_forward = 0;
    private int activityStatus = 0;
    private OfferTipManager.SuperOfferWallTipListener mOfferTipListener;
    private BroadcastReceiver mReceiver1;
    private BroadcastReceiver mReceiver2;
    private BroadcastReceiver mReceiver3;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExpressionManager.instance.init3(getApplicationContext(), false, getResources().getConfiguration().locale);
        AnalyticsHub.instance.setEventReporter(new AnalyticsEventReporter());
        res = getResources();
        // Static and shared, so opening any chat screen resets it from this dimension.
        ChatMgr.scale = res.getDimension(R.dimen.Chat_TextView_Normal);
        GaTracker.getInstance().trackView("MessageChatActivity");
        setContentView(R.layout.messages_chat_super);
        adjustResize(this);
        mActivity = this;

        shareIntent = getIntent();
        if (shareIntent != null) {
            shareAction = shareIntent.getAction();
            shareType = shareIntent.getType();
        }
        activity = this;


        Intent intent = getIntent();
        // Missing extras default to -1, null and false.
        curMessageSqlId = intent.getIntExtra("extra_cur_message_id", -1);
        lastConId = intent.getStringExtra("extra_last_conversation_id");
        isTalkChat = intent.getBooleanExtra("extra_is_talk", false);

        mIsFromSMSViewNumberWithNoUserCC = intent.getBooleanExtra("usernoinputcc", false);

        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        });
        registerReceivers();
        registerActivityEvent();

        setVolumeControlStream(TpClient.getVolumeMode());
        initCurrConversion();
        // With no conversation, onCreate stops here. Views, listeners and isOnCreateCalled stay
        // unset, and the unread counts are left alone. Receivers and UI events are already
        // registered above, so onDestroy still has to unregister them.
        if (conversation == null) {
            return;
        }
        mediabrixHasShowed = false;
        OfferTipManager.getInstance().requestOfferTipConfig();
        currentOrientation = res.getConfiguration().orientation;
        initUI();

        initListeners();

        setViewListener();

        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                MessageChatActivity.invokeOnClickForHeadBack(MessageChatActivity.this);
            }
        });

        AppEventBus.getInstance().register(this);
        // Set only after initUI and the listeners, so that onConfigurationChanged, which returns
        // early while this is false, never touches views that don't exist yet.
        isOnCreateCalled = true;


        int unReadCount = UnreadManager.getInstance().getUnreadCount(conversation.getConversationId());
        // Marks exactly the counted unread messages as read, then broadcasts so unread badges
        // elsewhere refresh.
        UnreadManager.getInstance().markRead(conversation.getConversationId(), unReadCount);
        this.sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));

        UnreadMessageManager.markConversationRead(conversation.getConversationId());
        ToolsForNotification.clearNotificationByKey(activity, conversation.getConversationKey());


        // Test entry buttons are shown only when the test ad flag is enabled.
        if (TestAdFlags.getInstance().isTestEnabled()) {
            findViewById(R.id.btn_test_new3).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_test_new3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new3EntryType = "TestEntry";
                    MessageChatActivity.triggerShowNew3Native(MessageChatActivity.this);
                }
            });

            findViewById(R.id.btn_test_new4).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_test_new4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    New3TestActivity.launchActivity(MessageChatActivity.this);
                }
            });
        }

        chatGuideTimer.start();
        generalEndAdList();
        DtUtil.setActivityChatInStack(true);
        resetInputDraft();
    }

    /**
     * Teardown: stops playback and recording, unregisters listeners and receivers, and releases
     * shared chat and push-to-talk state.
     */
    @Override
    public void onDestroy() {
        // Set to 1 before the rest of teardown runs.
        activityStatus = 1;
        super.onDestroy();
        VoicemailPlayer.getInstance().stopPlay();
        SmsVoicePlayManager.getInstance().stopPlay();
        UiEventDispatcher.getInstance().unregisterListener(this);
        if (SmsAudioRecorderManager.getInstance().isRecording()) {
            TZLog.i(tag, "sms is recording when activity destroy");
            SmsAudioRecorderManager.getInstance().stopRecording(false);
        }

        Tools.ChatEmojiMap.clear();

        ChatMgr.getInstance().unregisterListener(this);
        // Shared chat state in ChatMgr is cleared only when the conversation in use is this one. A
        // newer chat screen that has already taken over keeps its message list and bitmap cache.
        if (conversation != null && ChatMgr.getInstance().getConversationInUse() != null
                && TextUtils.equals(conversation.getConversationId(), ChatMgr.getInstance().getConversationInUse().getConversationId())) {
            BitmapMemoryCache.getInstance().clear();
            ChatMgr.getInstance().clearMessageList();
            ChatMgr.getInstance().clearConversationInUse();
        }

        if (mReceiver1 != null) {
            unregisterReceiver(mReceiver1);
        }

        if (mReceiver2 != null) {
            unregisterReceiver(mReceiver2);
        }

        if (mReceiver3 != null) {
            unregisterReceiver(mReceiver3);
        }

        if (conversation != null && conversation.isGroupChat()) {
            // Group chats get their conversation time set to the moment the screen closes.
            DatabaseHelper.getInstance().updateConversationTime(conversation.getConversationKey(), System.currentTimeMillis(), 0L);
        }

        if (conversation != null && conversation.getType() == 0) {
            // Push-to-talk is stopped only when it is talking to this conversation's user and no
            // talk is open for it.
            boolean isPttHolding = PushToTalkManager.getInstance().isTalking() && curConId.equals(String.valueOf(PushToTalkManager.getInstance().getTalkingUserId()));
            if (isPttHolding &&
                    !TalkManager.getInstance().isInTalk(this.conversation.getConversationId())) {
                PushToTalkManager.getInstance().stopTalking();
            }
            // If this screen isn't in a talk and wasn't opened as a talk chat, only this
            // conversation's session is closed. When this conversation has no session, all
            // sessions are cleared instead, and that also happens while a talk is active.
            if (!TalkManager.getInstance().isInTalk(this.conversation.getConversationId()) && !isTalkChat) {
                if (!PushToTalkManager.getInstance().hasSession(this.conversation.getConversationId())) {
                    PushToTalkManager.getInstance().clearSessions();
                } else {
                    PushToTalkManager.getInstance().closeSession(curConId);
                }
            } else if (!PushToTalkManager.getInstance().hasSession(this.conversation.getConversationId())) {
                PushToTalkManager.getInstance().clearSessions();
            }
        }

        if (conversation != null && conversation.getType() == 3) {
            TZLog.d(tag, "onDestroy sms conversation");
            ((GroupConversation) conversation).setSentSms(false);
        }

        AdManager.getInstance().unregisterManagerListener();
        AdManager.getInstance().deInitInterstitial(this);

        // Dropped so nothing keeps this destroyed activity reachable through the field.
        mActivity = null;

        // Removing all callbacks with a null token also drops the runnable posted from
        // onConfigurationChanged, so it cannot run against a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mChatHandler != null) {
            mChatHandler.removeCallbacksAndMessages(null);
        }

        if (closeKeyboardTimer != null) {
            closeKeyboardTimer.cancel();
            closeKeyboardTimer = null;
        }

        if (mOfferTipListener != null) {
            OfferTipManager.getInstance().removeSuperOfferWallTipListener(mOfferTipListener);
            mOfferTipListener = null;
        }

        AppEventBus.getInstance().unregister(this);

        PendingPreviewCacheManager.getInstance().clearAll();
        UrlDownloadManager.getInstance().clearAll();
        stopSurpriseTimer();
        clearOldMopubNative();

        DtUtil.setActivityChatInStack(false);
        if (messageAdapter != null) {
            messageAdapter.setProximityActive(false);
        }

        chatGuideTimer.cancel();

        if (popupWindowDismissTimer != null) {
            popupWindowDismissTimer.cancel();
        }

        ExpressionManager.instance.clearCache();
        if (mAdViewBelow != null) {
            mAdViewBelow.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the stream chosen by TpClient.getVolumeMode, the same one set with
        // setVolumeControlStream in onCreate. Returning true stops the default volume handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
