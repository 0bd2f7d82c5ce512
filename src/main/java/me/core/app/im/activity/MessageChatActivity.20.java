package me.core.app.im.activity;

import app.stats.GaTracker;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import guide.ContactsPermissionHelper;
import app.conversation.Conversation;
import conversationtype.ConversationTypes;
import app.callhistory.db.DatabaseHelper;
import app.dialog3.DialogFactory;
import java.util.ArrayList;
import java.util.LinkedList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.datatype.enums.DTActivityType;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.event.ObtainNoAdServiceEvent;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.NotificationSoundControler;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;
import app.memcache.BitmapMemoryCache;
import voicemail.VoicemailPlayer;
import app.sms.recorder.SmsVoicePlayManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat screen for one conversation. It reacts to chat events, push-to-talk recording, voice
 * playback callbacks, the long-press menu and the record button. Most per-conversation state is
 * reloaded in onStart.
 */
public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

    public static int EDIT = 1;
    private Activity activity;
    private AdBannerView adBannerView;
    private Conversation conversation;
    private String curConId;
    private int curMessageSqlId;
    private EditText edit;
    private RelativeLayout footLayout;
    private ListView listView;
    @Nullable
    private NativeAdBannerView mAdViewAbove;
    private DTMessage mCurrentLongClickMsg;
    private Runnable mPendingRunnable;
    private MessageChatListAdapter messageAdapter;
    private RecordButton recordButton;
    private String tempInputText;
    private TextView tvNewChatUnread;
    private boolean conversationUserIsKnown = true;
    private int edit_forward = 0;
    /**
     * Set again in onStart from the conversation type. Types other than 4, 3 or group keep
     * whatever value is already here, which starts at 8.
     */
    private int mOfferPlacement = 8;
    private int activityStatus = 0;
    private Intent shareIntent;
    private String shareAction;
    private String shareType;
    private boolean showHideAdEnable;
    private boolean isStartCallActivity;
    private int newChatUnreadCount;
    private LinkedList<String> chatUnreadMessageList;
    private boolean mIsSendSMSBetweenPrivateNumber;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private boolean isTalkChat;
    private int originContentHeight;
    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    float previousFloatSize;
    private int mLastScrolledItem;
    private boolean mIsSensorChanged;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu acts on the message that was long-pressed. Without it there is nothing to act
        // on. The method always returns false.
        if(mCurrentLongClickMsg == null){
            return false;
        }
        if(item.getItemId() == R.id.copy){
            onClickForMenuCopy(mCurrentLongClickMsg);
        }else if(item.getItemId() == R.id.forward){
            // Forwarding waits for the contacts prompt. The callback reads the long-pressed
            // message when it runs, not when the menu item was tapped.
            ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean confirmed) {
                    if (confirmed) {
                        MessageChatActivity activity = MessageChatActivity.this;
                        MessageChatActivity.callOnClickForMenuForward(activity, MessageChatActivity.getCurrentLongClickMsg(activity));
                    }
                    return null;
                }
            });
        }else if(item.getItemId() == R.id.favorite){
            onClickForMenuFavorite(mCurrentLongClickMsg);
        }else if(item.getItemId() == R.id.delete){
            // The message and its position are read when the dialog button is tapped. A later long
            // press before that tap changes which message is deleted.
            DialogFactory.showDialogWithDismiss(this, getString(R.string.message_delete_alert), null,
                    new String[]{getString(R.string.menu_delete)}, null, new DialogFactory.ItemClickListener() {
                        @Override
                        public void onClick(int whichButton) {
                            MessageChatActivity activity = MessageChatActivity.this;
                            MessageChatActivity.callOnClickForMenuDelete(activity, MessageChatActivity.getCurrentLongClickMsg(activity), MessageChatActivity.getCurrentLongClickMsgPos(activity));
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    }, null);
        }else if(item.getItemId() == R.id.recall){
            // Recall uses the same pattern as delete. The message and position are read at
            // confirmation time.
            DialogFactory.showDialogWithDismiss(this, getString(R.string.chat_recall_confirm), null,
                    new String[]{getString(R.string.menu_recall)}, null, new DialogFactory.ItemClickListener() {
                        @Override
                        public void onClick(int whichButton) {
                            MessageChatActivity activity = MessageChatActivity.this;
                            MessageChatActivity.callOnClickForMenuRecall(activity, MessageChatActivity.getCurrentLongClickMsg(activity), MessageChatActivity.getCurrentLongClickMsgPos(activity));
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    }, null);
        }else if(item.getItemId() == R.id.select){
            onClickForMenuSelect();
        }
        
        return false;
    }
    
    @Override
    public void onNewIntent(Intent intent) {

        TZLog.d("MessageChatActivity", "onNewIntent...");
        super.onNewIntent(intent);
        // This runs before setIntent, so initCurrConversion still sees the previous intent.
        initCurrConversion();
        this.setIntent(intent);
        // The new intent becomes the share source. onStart hands it to shareFiles.
        this.shareIntent = this.getIntent();
        if(shareIntent != null){
            this.shareAction = shareIntent.getAction();
            this.shareType = shareIntent.getType(); 
        }
        curMessageSqlId = intent.getIntExtra("extra_cur_message_id", -1);
        // Opening at a specific stored message clears curConId, the unread counter and its badge.
        // onStart then compares against a changed id. chatUnreadMessageList must already exist
        // here.
        if(curMessageSqlId > 0){
            curConId = "";
            newChatUnreadCount = 0;
            chatUnreadMessageList.clear();
            if(tvNewChatUnread != null ){
                tvNewChatUnread.setText(newChatUnreadCount + "");
                tvNewChatUnread.setVisibility(View.GONE);
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainNoAdService(ObtainNoAdServiceEvent event){
        hideBottomBannerAd();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (isShowOfferBar()) {
            FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Circle);
        }
        if(conversation != null){
            if(edit != null){
                // This saves the unsent draft into the conversation's extra field. A non-empty
                // tempInputText wins over the edit box text. The database is written only when the
                // draft changed. When both texts are empty, a stored draft and its reserved time
                // are cleared.
                String inputText = edit.getText().toString().trim();
                String extraText = conversation.getExtra();
                if(TextUtils.isEmpty(inputText) && TextUtils.isEmpty(tempInputText)){
                    if(extraText != null && !extraText.isEmpty()){
                        conversation.setExtra(null);
                        conversation.setReservedTime(0L);
                        DatabaseHelper.getInstance().updateConversationLastInfo(conversation);
                    }
                }else{
                    if(!TextUtils.isEmpty(tempInputText)){
                        inputText = tempInputText;
                    }
                    if(!inputText.equals(extraText)){
                        conversation.setExtra(inputText);
                        conversation.setReservedTime(System.currentTimeMillis());
                        DatabaseHelper.getInstance().updateConversationLastInfo(conversation);
                    }
                }
                // The broadcast is sent whenever the edit box exists, even if nothing was written.
                sendBroadcast(new Intent(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED));
            }
        }
    }

    @Override
    public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount() {
        // The limit of 4 is passed as the format argument of the prompt string.
        Toast.makeText( 
                this, 
                String.format(getString(R.string.messages_walkie_talkie_reached_playing_limit),
                4), 
                Toast.LENGTH_LONG).show();
}

	@Override
	public void onPttRecordingStop(boolean isRecodingDialogStillShowing) {
        // This iterates over a copy, because refreshing items may change ChatMgr's list while the
        // loop runs.
        ArrayList<DTMessage> messages = new ArrayList<DTMessage>(ChatMgr.getInstance().getMessages());
        for(DTMessage msg : messages){
            // Type 9 items are cast to DtVoiceMessage. Only received voice messages in state 0 are
            // redrawn.
            if(msg.getMsgType() == 9 && 
                !msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), 
                    DtAppInfo.getInstance().getLastSearchTermValue())){
                DtVoiceMessage voiceMsg = (DtVoiceMessage)msg;
                if(voiceMsg.getVoiceMessageState() == 0){
                    this.refreshViewForImageOrVideoOrVoiceItem(msg);
                }
            }
        }
	}

	@Override
	public void onPttRecrodingVolumeUpdate(int level) {
       recordButton.showVolumeShadow(level);
	}

	@Override
	public void onPttVoiceMessageCreate(DtVoiceMessage msg) {
	    if(msg == null){
	        TZLog.e("MessageChatActivity", "onPttVoiceMessageCreate msg is null");
	        return;
	    }
	    // The field is read once, so the null check and the id comparison see the same
	    // conversation. Messages for other conversations are ignored.
	    Conversation conv = conversation;
	    if(conv != null && msg.getConversationId().equals(conv.getConversationId())){
	        ChatMgr.getInstance().addMessageToChat(msg, true);
	        messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
	        messageAdapter.notifyDataSetChanged();
	    }
	}

	@Override
	public void onPttVoiceMessageDataPrepared(DtVoiceMessage msg) {
	    if(msg == null){
            TZLog.e("MessageChatActivity", "onPttVoiceMessageDataPrepared is null");
            return;
        }
        // The stored instance is looked up and updated in place, because that is the object the
        // list adapter shows. The incoming msg only carries the new values.
        DTMessage dtMsg = ChatMgr.getInstance().getMessageByIds(msg.getSenderId(), msg.getMsgId());
        if(dtMsg != null && dtMsg.getMsgType() == 9){
            DtVoiceMessage recordingMsg = (DtVoiceMessage)dtMsg;
            recordingMsg.setDuration(msg.getDuration());
            recordingMsg.setVoiceFilePath(msg.getVoiceFilePath());
            recordingMsg.setVoiceMessageState(msg.getVoiceMessageState());
            recordingMsg.setVoiceObjectId(msg.getVoiceObjectId());
            this.refreshViewForImageOrVideoOrVoiceItem(recordingMsg);
            // At state 300000 or above, the record button's recording is stopped.
            if(msg.getVoiceMessageState() >= 300000){
                recordButton.stopRecording();
            }
        }else if(dtMsg != null){
            // A stored message with this id that is not type 9 is reported through the assertion
            // and left unchanged.
            AssertUtil.checkState("msgType is not voice type = " + dtMsg.getMsgType(), false);
        }
	}

    @Override
    public void onRestart() {
        super.onRestart();

        // resume offerwall tips bar
        checkIsShowOfferBar();
        checkIfNeedToSubStringForSignature();

        // Transcript mode is turned off so returning to the screen does not force-scroll the list
        // to the bottom.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A failed restore is recorded as a tracker flag rather than crashing the screen.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            GaTracker.getInstance().setFlag("Chat Activity onRestoreInstanceState Exception", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a conversation the chat-specific steps are skipped. The ad, surprise and layout
        // steps below still run.
        if(conversation == null){
            conversationIsNull("onResume");
        }else{
            Global.CurActivityType = DTActivityType.ACTIVITY_TYPE_CHAT;
            TZLog.i("MessageChatActivity", "onResume~~~Global.CurActivityType="
                    + Global.CurActivityType);

            if (edit_forward == EDIT)
            {
                onClickBackOrCancelForEditOrForward();
            }

            if (isStartCallActivity == true)
            {
                isStartCallActivity = false;
                changeListData();
            }
            // Handler message 6 is posted with a 1000 ms delay.
            Message msg = new Message();
            msg.what = 6;
            mHandler.sendMessageDelayed(msg, 1000);

            changeCallButtonState();

            // A push-to-talk session is re-entered only if it targets this conversation and the
            // screen is not already in talk mode.
            if(PushToTalkManager.getInstance().isTalking() && 
                String.valueOf(PushToTalkManager.getInstance().getCurrentUserId()).equals(conversation.getConversationId()) && !isTalkChat){
                if(PushToTalkManager.getInstance().isRecordingDialogShowing()){
                    PushToTalkManager.getInstance().showRecordingDialog(conversation.getConversationUserId());
                }else{
                    enterPushToTalkMode();
                    PushToTalkManager.getInstance().notifyListeners();
                }
            }
            // The search extras are removed after use, so a later resume does not apply the
            // highlight again.
            if (getIntent().getStringExtra("msgId") != null) {
                String msgId = getIntent().getStringExtra("msgId");
                String sndId = getIntent().getStringExtra("sndId");
                messageAdapter.setSearchKeyword(msgId);
                messageAdapter.setFilterKeyword(sndId);
                setListViewToBottom();
                getIntent().removeExtra("msgId");
                getIntent().removeExtra("sndId");
            }
            checkSMSGateway();


            if (isShowOfferBar()) {
                FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Rectangle);
                refreshOfferItemLayoutForTimer();
            }

            if(SharedPreferencesUtil.getBooleanByName("chatStatusFlag")){
                // This replays result handling for request 3022 when the stored flag is set.
                onActivityResult(3022, Activity.RESULT_OK, null);
            }
            // The pending action runs once and is then cleared.
            if(mPendingRunnable != null){
                this.runOnUiThread(mPendingRunnable);
                mPendingRunnable = null;
            }

            // Read time is stamped on every resume, so messages up to now count as read.
            UnreadManager.getInstance().updateLastReadTime(conversation.getConversationUserId(), System.currentTimeMillis());

            if(adBannerView != null){
                adBannerView.start();
            }

            if (adBannerView != null) {
                adBannerView.ShowCloseViewForPrivateNumberSMS(mIsSendSMSBetweenPrivateNumber);
            }

            if(showHideAdEnable && !mIsSendSMSBetweenPrivateNumberCloseAd){

                showHideAdEnable = false;
                DialogUtil.showChangeModeToPayment(this);
            }
        }

        generalEndAdList();
        
        handleBottomSurprise();
        DtUtil.setActivityChatInBackground(false);
        // Heights are only taken once. The post runs after layout, when getHeight returns measured
        // values rather than 0.
        if(originContentHeight == 0){
            final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            // measure the heights once the layout has been done
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    MessageChatActivity.setOriginContentHeight(MessageChatActivity.this, contentView.getHeight());
                    MessageChatActivity activity = MessageChatActivity.this;
                    MessageChatActivity.setListViewHeightOrigin(activity, MessageChatActivity.getListView(activity).getHeight());
                }
            });
        }
        refreshSMSRateView(getSMSRateByConversation());

        if (mAdViewAbove != null) {
            mAdViewAbove.setAlive(true);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        DTApplication.getInstance().setCurrentActivity(this);
        activityStatus = 0;
        checkIsSmsBetweenPrivateNumber(conversation);

        // If the same conversation is shown again, cached messages are kept. Otherwise the bitmap
        // cache and the message list are cleared, and the adapter is dropped so refreshChatMsgList
        // builds it again.
        if(curConId != null && curConId.equals(ChatMgr.getInstance().getCurrentConversationUserId())){
            TZLog.i("MessageChatActivity", "Chat onStart curConId = CurConversationUserID=" + curConId);
        }else{
            BitmapMemoryCache.getInstance().clear();
            TZLog.i("MessageChatActivity", "Chat onStart curConId != CurConversationUserID=" + ChatMgr.getInstance().getCurrentConversationUserId());
            curConId = ChatMgr.getInstance().getCurrentConversationUserId();
            ChatMgr.getInstance().clearMessages();
            messageAdapter = null;
            refreshChatMsgList();
        }
        setChatSetting();
        ChatMgr.getInstance().addListener(this);
        
        // Block, unknown-number and delete layouts apply only to type 0. Other types are always
        // treated as known users.
        if(conversation.getType() == 0){
            setBlockLayout();
            setUnKnownNum();
            setDeleteLayout();
        }else{
            conversationUserIsKnown = true;
        }
        setListener();
        setTitleName();
        setUnloadNum();

        if(conversation.getType() == 4){
            mOfferPlacement = 4;
        }else if(conversation.getType() == 3
                || ConversationTypes.isGroupType(conversation.getType())){
            mOfferPlacement = 8;
        }
        TZLog.i("MessageChatActivity", "conversationType = " + conversation.getType() + " ; mOfferPlacement = " + mOfferPlacement);

        if (isShowOfferBar()) {
            SuperOfferwallMgr.getInstance().prepareSuperofferwallList2();
        }

        // The offer layout is built once per instance. It is skipped when ads are closed for SMS
        // between private numbers.
        if (adBannerView == null && !mIsSendSMSBetweenPrivateNumberCloseAd) {
            initOfferItemLayout();
        }

        if(conversation.getBlockedInboundMessage() != null){
            // The blocked message and a matching last message (type 1048608) are marked read
            // before the manager stores the read state. This way the conversation list and the
            // store agree.
            if(conversation.getBlockedInboundMessage().getIsRead() == 0){
                conversation.getBlockedInboundMessage().setIsRead(1);
                if(conversation.getLastMessage() != null &&
                        conversation.getLastMessage().getMsgType() == 1048608){
                    conversation.getLastMessage().setIsRead(1);
                }
                BlockInboundSmsManager.getInstance().markMessageRead(conversation.getBlockedInboundMessage());
            }
            BlockInboundSmsManager.getInstance().receiveInboundSmsForConversation(conversation.getConversationUserId(), 2);
        }
        // The same read marking applies to blocked unknown-number messages, using last-message
        // type 1048626.
        if(conversation.getBlockedUnknownNumMessage() != null && conversation.getBlockedUnknownNumMessage().getIsRead() == 0){
            conversation.getBlockedUnknownNumMessage().setIsRead(1);
            if(conversation.getLastMessage() != null &&
                    conversation.getLastMessage().getMsgType() == 1048626){
                conversation.getLastMessage().setIsRead(1);
            }
            BlockInboundSmsManager.getInstance().markMessageRead(conversation.getBlockedUnknownNumMessage());
        }
        shareFiles(shareAction, shareType, shareIntent);
        // Only the action is cleared after sharing, so the same intent is not shared again on the
        // next onStart.
        shareAction = null;

    }

    @Override
    public void onStop() {
        super.onStop();
        if(conversation != null){
            previousFloatSize = conversation.getFloatSize();
        }
        stopTimeTask();
        // Playback is left running when mIsSensorChanged is set. Otherwise voicemail and SMS voice
        // playback are stopped with the screen.
        if (!mIsSensorChanged) {
            VoicemailPlayer.getInstance().pause();
            VoicemailPlayer.getInstance().stopPlayback();

            SmsVoicePlayManager.getInstance().pausePlayback();
            SmsVoicePlayManager.getInstance().stopPlayback();
        }
        
        AdManager.getInstance().cancelInterstitial();
        
        if(adBannerView != null){
            adBannerView.stop();
        }
        AdapterView listView = this.listView;
        // The item count is remembered only when the list was scrolled to its last row.
        if(listView != null && listView.getLastVisiblePosition() == this.listView.getCount() - 1){
            mLastScrolledItem = this.listView.getCount();
        }
        // An unfinished recording is stopped so it does not continue while the screen is hidden.
        if(recordButton != null){
            recordButton.stopRecording();
        }
        DtUtil.setActivityChatInBackground(true);

        if (mAdViewAbove != null) {
            mAdViewAbove.destory();
        }
    }
    @Override
    public void onSwitchToPushToTalkMode() {
        enterPushToTalkMode();
        PushToTalkManager.getInstance().notifyListeners();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Delete and forward buttons dim to 0.2 alpha while pressed and return to full alpha on up
        // or cancel. Returning false lets the normal click still fire.
        if (v.getId() == R.id.edit_delete || v.getId() == R.id.edit_forward) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;

            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.2f);
                break;
            }
        }
        return false;
    }
	
	@Override
    public boolean onTouchRecordButton() {
        // Recording is refused while an app call or a phone call is active. The call dialog is
        // shown on the current activity instead.
        if(CallManager.getInstance().getCurrentCall() != null ||
                CallManager.isTelephonyCallActive()){
            DialogUtil.ShowDialogInCallForVoiceOrVideo(DTApplication.getInstance().getCurrentActivity(), 0);
            return false;
        }
        boolean startRecoding = onStartRecording();
        if(startRecoding){
            // The footer is hidden only if recording really started.
            footLayout.setVisibility(View.INVISIBLE);
            checkShouldShowFreeCallTips();
        }
        return startRecoding;
	}
	
	@Override
	public void onVociePlayerUnmuted(String msgId, String senderId){
	    // Callbacks for recalled messages are dropped before the lookup. The lookup result is cast
	    // to DtVoiceMessage without a type check.
	    if (isMessageRecalled(senderId, msgId)) return;

	    DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
	    if(msg != null){
	        msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
	    }
	}

	@Override
	public void onVoiceMessageAudioRouteChanged(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoiceMessageEnded(String msgId, String senderId, int duration) {
	    TZLog.i("MessageChatActivity", "onVoiceMessageEnded");
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setDuration(duration);
            // A remaining time of 0 is replaced with the full duration, so the next play shows the
            // whole length.
            if(msg.getRemainPlayingTime() == 0){
                msg.setRemainPlayingTime(duration);
            }
            // The item is redrawn only while its voice data is not ready yet.
            if(!msg.isVoiceMessageDataReady()){
                refreshViewForImageOrVideoOrVoiceItem(msg);
            }
        }
	}

	@Override
	public void onVoicePlayerMuted(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.MUTE);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerPaused(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PAUSE);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerRemainPlayTimeChanged(int remainTime, String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setRemainPlayingTime(remainTime);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerResumed(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerStarted(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageByIds(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
            // Each start resets the countdown to the full duration.
            msg.setRemainPlayingTime(msg.getDuration());
            // The first play of a received unread voice message marks it read and clears its
            // notification. Sent messages are never changed here.
            if(!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) 
                    && msg.getIsRead() == 0){
                msg.setIsRead(1);
                NotificationSoundControler.setConversationReadState(msg.getConversationId(),true);
                ToolsForNotification.cancelNotificationMessage(msg);
            }
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}
	
}
