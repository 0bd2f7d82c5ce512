package me.core.app.im.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import conversationtype.ConversationTypeHelper;
import app.dialog.CustomDialog;
import app.sms.recorder.SmsAudioRecorderManager;
import app.sms.recorder.SmsVoicePlayManager;
import app.stats.GaTracker;
import app.sync.SaveListTask;
import app.talk.TalkManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnblockUserManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.ptt.DtPttUtil;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.MapUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLocation;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import voicemail.VoicemailPlayer;

/**
 * Chat screen for one conversation. It handles the message list and its long-press menu, the emoji
 * and GIF panel, the multi-select bar, and push-to-talk or SMS voice recording. Many actions ask
 * for permissions first and stop early when runWithPermission returns false.
 */
public class MessageChatActivity extends DTActivity
        implements UiEventListener, View.OnTouchListener, View.OnClickListener, VoiceMessageListener,
        PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

    /**
     * Stored in addStatus when the expression panel opens.
     */
    private static int BOTTOM_TOOL_STATUS_EMOJI = 2;

    /**
     * Value of edit_forward while the list is in multi-select mode. 0 is the normal chat list.
     */
    public static int EDIT = 1;
    private int edit_forward = 0;
    private int mCurrentLongClickMsgPos;
    private EditText edit;
    TextView editForward;
    TextView editDelete;
    private BottomMenuLayout bottomMenuLayout;

    private Conversation conversation;
    private MessageChatListAdapter messageAdapter;
    private ListView listView;
    private ImageView addMoreBtn;
    private ImageView addEmojiBtn;

    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    private String curConId;
    private List<ImageItem> imageItemList;
    private List<DTMessage> pickMsgList;


    private GifSearchLayout gifSearchLayout;

    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    /**
     * Stays -1 until the emoji panel is first opened. After that it holds the text length captured
     * at that moment.
     */
    private int editSelectionStart = -1;
    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private boolean isShowChoosePhotoDialog;
    private Activity activity;
    private Uri caputreVideoUri;

    private void onClickForMenuForward(final DTMessage dtMessage) {
        if (dtMessage == null) {
            return;
        }

        // Messages of these two types cannot be forwarded. The same two types are refused for
        // recall.
        if (dtMessage.getMsgType() == 1048602
                || dtMessage.getMsgType() == 1048601) {
            return;
        }

        // If runWithPermission returns false, the method stops here. onSuccess only reloads
        // contacts on the background thread and does not resume the forward.
        if (!runWithPermission("msg_chat", true, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().reloadContacts();
                    }
                });
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

            }
        })) {
            return;
        }

        // The message itself stays in ChatMgr as a pending message. The intent carries only its
        // key.
        String contents = ChatMgr.getMessageKey(dtMessage);
        ChatMgr.getInstance().putPendingMessage(dtMessage);
        trackForForwardGif(dtMessage);
        TZLog.i("MessageChatActivity", "onClickForMenuForward...contents=" + contents);
        Intent intent = new Intent(MessageChatActivity.this, MessageForwardActivity.class);
        intent.putExtra("contents", contents);
        startActivity(intent);
    }

    private void onClickForMenuRecall(final DTMessage recallMessage, final int currentLongClickMsgPos) {
        if (recallMessage == null) {
            return;
        }

        if (recallMessage.getMsgType() == 1048602
                || recallMessage.getMsgType() == 1048601) {
            return;
        }

        // Messages past the five-minute check get only a warning dialog. Nothing is sent for them.
        if (recallMessage.isMessageSendOver5Minutes()) {
            CustomDialog.createOneButtonDialog(MessageChatActivity.this, getString(R.string.warning),
                    getString(R.string.recall_message_after_five_minutes_tips),
                    null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return;
        }

        GaTracker.getInstance().sendRoutedEvent("recall_message",
                "message_recall", null, 0L);

        MessageUtil.sendRecallMessage2(recallMessage, conversation);
        // Waits up to 15000 ms (15 s). If nothing ends the dialog by then, the timeout shows
        // recall_failed.
        showCanCancelAndTimeoutWaitingDialog(15000, R.string.recalling, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                Toast.makeText(getActivity(MessageChatActivity.this), R.string.recall_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onClickForMenuSelect() {
        TZLog.i("MessageChatActivity", "onClickForMenuSelect");
        // Must be set before setListType below, which reads it.
        edit_forward = EDIT;
        hideOfferBanner();
        initViewGoneForEditOrForward();
        Tools.AddPageView(activity, R.id.chat_layout_bottom_edit, R.layout.messages_chat_bottom_edit);
        editDelete = (TextView) findViewById(R.id.edit_delete);
        editDelete.setOnClickListener(this);
        editDelete.setOnTouchListener(this);
        editForward = (TextView) findViewById(R.id.edit_forward);
        editForward.setOnClickListener(this);
        editForward.setOnTouchListener(this);

        // Conversations of type 4 keep only delete in the edit bar.
        if (conversation.getType() == 4) {
            editForward.setVisibility(View.GONE);
        }

        // Clears any earlier selection so that only the long-pressed row starts out selected.
        messageAdapter.clearSelection();
        messageAdapter.setListType(edit_forward);
        messageAdapter.setFocusPosition(0);
        messageAdapter.addSelectedId(mCurrentLongClickMsgPos);
        // Re-attaching the adapter rebuilds the rows, so the saved scroll position is restored
        // right after.
        listView.setAdapter(messageAdapter);
        restorePositionInListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callOnSelectItemClick(MessageChatActivity.this, view, position);
            }
        });
    }

    private void onClickForToSaveToVideo(DTMessage msg, boolean isMoveToGallery) {
        if (msg == null) {
            return;
        }

        // Only these three types are cast to DtSharingContentMessage below. Any other type would
        // fail the cast, so it returns first.
        if (msg.getMsgType() != 92
                && msg.getMsgType() != 6
                && msg.getMsgType() != 19) {
            return;
        }
        DtSharingContentMessage videoMessage = (DtSharingContentMessage) msg;
        ToolsForImage.SaveFileToGalleryVideoChangeMeizu(videoMessage.getBigClipPath(), getApplicationContext(), isMoveToGallery);
    }

    private void onClickForToolsLocation() {
        // When a permission is still missing, onSuccess re-enters through
        // callOnClickForToolsLocation, so the flow resumes after the grant.
        if (!runWithPermission("pick_location", true,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        callOnClickForToolsLocation(MessageChatActivity.this);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permanently) {

                    }
                })) {
            return;
        }

        hideBottomMenu();
        // Stops here when location is off. The helper decides whether to send the user to
        // settings.
        if (!ToolsForLocation.OpenGPSOrSettings(activity)) {
            return;
        }
        if (!MapUtil.canUsingGoogleMap()) {
            showGooglePlayServiceNotIntalledAlert();
            return;
        }
        Intent intentMaps = new Intent(MessageChatActivity.this, DTGoogleMapActivity.class);
        // Request code 3060 identifies the map pick when the result comes back.
        startActivityForResult(intentMaps, 3060);
    }

    private void onClickSMSVoiceMessage(View v, DTSmsMmsMessage msg) {
        if (msg == null || msg.getMsgType() != 336) {
            return;
        }

        // A voice file missing from disk makes the tap do nothing.
        File audioFile = new File(msg.getVoicePath());
        if (!audioFile.exists()) {
            return;
        }

        if (SmsVoicePlayManager.getInstance().getPlayer() == null) {
            SmsVoicePlayManager.getInstance().initPlayer();
        }

        // Same message as the player holds. Stopped restarts from the beginning, playing pauses,
        // paused resumes. isStopped is tested first, so a stopped player always restarts rather
        // than resumes.
        if (SmsVoicePlayManager.getInstance().isMessage(msg)) {
            if (SmsVoicePlayManager.getInstance().isStopped()) {
                SmsVoicePlayManager.getInstance().stopPlayback();
                SmsVoicePlayManager.getInstance().prepareToPlay(msg.getVoicePath());
                msg.setWaveState(VoiceMessageWaveState.PLAY);
            } else if (SmsVoicePlayManager.getInstance().isPlayingMessage(msg.getSenderId(), msg.getMsgId())) {
                msg.setWaveState(VoiceMessageWaveState.PAUSE);
                SmsVoicePlayManager.getInstance().pausePlayback();
            } else if (SmsVoicePlayManager.getInstance().isPaused()) {
                SmsVoicePlayManager.getInstance().startPlayback();
                msg.setWaveState(VoiceMessageWaveState.PLAY);
            }
            refreshViewForImageOrVideoOrVoiceItem(msg);
        } else {
            // Another message is loaded. Its row is reset to STOP with 0 remaining time before the
            // player switches to the new one.
            String sendId = SmsVoicePlayManager.getInstance().getSenderId();
            String msgId = SmsVoicePlayManager.getInstance().getMsgId();
            DTSmsMmsMessage preMsg = (DTSmsMmsMessage) ChatMgr.getInstance().getMessageByIds(sendId, msgId);
            if (preMsg != null) {
                preMsg.setRemainPlayingTime(0);
                preMsg.setWaveState(VoiceMessageWaveState.STOP);
                refreshViewForImageOrVideoOrVoiceItem(preMsg);
            }

            // The player must hold the new message before stop and prepare, so that later
            // isMessage checks match it.
            SmsVoicePlayManager.getInstance().setMessage(msg);
            SmsVoicePlayManager.getInstance().stopPlayback();
            SmsVoicePlayManager.getInstance().prepareToPlay(msg.getVoicePath());
            msg.setWaveState(VoiceMessageWaveState.PLAY);
        }
    }

    private void onClickToEndCall() {

        DTCall curCall = getCurrentCall();
        if (curCall == null) {
            return;
        }

        if (curCall.isOutgoingCall() && curCall.isGroupCall2()
                && curCall.getCallState() != DTCall.CallState.CALLING
                && curCall.getCallState() == DTCall.CallState.CALLING
                && curCall.getParticipantCount() > 2) {

            showEndCallConfirmAlert();
        } else {

            if (curCall.isPstnCall()) {
                GaTracker.getInstance().sendEvent("pstn_call",
                        "pstn_call_event_positive_end_call", null, 0L);
            }

            endCall();
        }
    }

    private void onClickVoiceMessage(View v, DtVoiceMessage msg) {
        boolean isMessagePlaying = PushToTalkManager.getInstance().isMessagePlaying(msg.getMsgId(), msg.getSenderId());
        // The play limit is checked only when starting a message that is not already playing.
        // Tapping a playing message always goes through.
        if (!isMessagePlaying) {
            if (PushToTalkManager.getInstance().isPlayLimitReached()) {
                // The limit does not apply while the user of this conversation is already playing.
                boolean isUserPlaying = PushToTalkManager.getInstance().isUserPlaying(curConId);
                if (!isUserPlaying) {
                    onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
                    return;
                }
            }
        }
        ToolsForMessage.playVoiceMessage(this, msg);
        TalkManager.getInstance().removePlayedMissVoice(msg);
        setUnloadNum();
    }

    private void onClickVoicemailMessage(View v, DtSmsVoicemailMessage voicemailMessage) {
        // Voicemail cannot play during a phone call or an in-app call.
        if (CallManager.isTelephonyCallActive()) {
            Toast.makeText(MessageChatActivity.this, R.string.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_LONG).show();
            return;
        }

        if (CallManager.getInstance().getCurrentCall() != null) {
            Toast.makeText(MessageChatActivity.this, R.string.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_LONG).show();
            return;
        }

        // Only messages in state 2 can be played.
        if (voicemailMessage.getMsgState() != 2) {
            return;
        }

        boolean isInterrupted = false;
        DtSmsVoicemailMessage oldMessage = VoicemailPlayer.getInstance().getCurrentMessage();
        // A different recording is loaded, so it is stopped. isInterrupted records whether it was
        // playing, and that picks the audio route below.
        if (oldMessage != null && oldMessage.getRecordingId() != voicemailMessage.getRecordingId()) {
            isInterrupted = oldMessage.isPlaying();
            VoicemailPlayer.getInstance().stopPlayback();
        }

        if (voicemailMessage.isPlaying()) {
            VoicemailPlayer.getInstance().pause();
        } else {

            if (isInterrupted) {
                DtPttUtil.syncSpeakerWithSetting();
            } else {
                DtPttUtil.applyDeviceAudioRoute();
            }

            VoicemailPlayer.getInstance().play(voicemailMessage);
            final int isOpened = voicemailMessage.getIsRead();
            // Reports the first opening only, and only when both numbers are non-empty. They go to
            // the handler as message 31.
            if (isOpened == 0) {
                final String callerNumber = voicemailMessage.getCallerNumber();
                final String privateNumber = voicemailMessage.getPrivateNumber();
                if (callerNumber != null && !"".equals(callerNumber) && privateNumber != null && !"".equals(privateNumber)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 31;
                    Bundle data = new Bundle();
                    data.putString("callerNumber", callerNumber);
                    data.putString("privatePhoneNumber", privateNumber);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            }
        }
        // Runs for both pause and play, so the row and the unread count update either way.
        ChatMgr.getInstance().refreshMessage(voicemailMessage);
        setUnloadNum();
    }

    private void onEmojiBtnClick() {
        setListViewToBottom();
        hideOfferBanner();

        // A second tap on the emoji button closes the panel and returns to text input.
        if (isAddExpressionMode()) {
            exitSearchMode();
            hideBottomMenuAndEnterInputMode();
            return;
        }

        edit.clearFocus();
        addMoreBtn.setActivated(false);
        addEmojiBtn.setActivated(true);

        editSelectionStart = edit.getText().length();
        addStatus = BOTTOM_TOOL_STATUS_EMOJI;

        // GIF search opens directly only in portrait and when the GIF tab was the last one used.
        if (bottomMenuLayout.isLastGifSelected() && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gifSearchLayout != null) {
                gifSearchLayout.setSearchMode(true);
                gifSearchLayout.getTrendingGif();

                enterSearchMode();
                bottomMenuLayout.showExpressionView(currentOrientation);
                return;
            }
        }

        if (!isSoftKeyboardShowing()) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            bottomMenuLayout.showExpressionView(currentOrientation);
        } else {
            ToolsForAll.hideSoftInputMethod(this);
            // Pins the list to the tools-pop height while the keyboard closes. The delayed
            // runnable sets it back to MATCH_PARENT.
            listViewHeightWhenInputPop = listView.getHeight();
            listView.getLayoutParams().height = listViewHeightWhenToolsPop;

            // Wait for the soft keyboard to close before showing the expression panel
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomMenuLayout.showExpressionView(currentOrientation);
                    triggerToolsPopLayoutAnimation(MessageChatActivity.this);
                    listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }, 200);
        }
    }

    /**
     * selectedIds index imageItemList and pickMsgList, so the two lists must stay parallel by
     * position. Both lists are collected first and removed afterwards, so removal cannot shift the
     * indices still to be read.
     */
    private void onMultiDelete(final ArrayList<DTMessage> selectMsgList, final List<Integer> selectedIds) {
        List<ImageItem> willDeleteImageItem = new ArrayList<>();
        ArrayList<DTMessage> willDeleteDtMessage = new ArrayList<>();

        for (Integer selectedId : selectedIds) {
            willDeleteImageItem.add(imageItemList.get(selectedId));
            willDeleteDtMessage.add(pickMsgList.get(selectedId));
        }

        // removeAll compares by equals, so every equal entry goes, not only one copy.
        imageItemList.removeAll(willDeleteImageItem);
        for (DTMessage dtPendMsg : willDeleteDtMessage) {
            int currentPosition = getChatMessagePosition(dtPendMsg);
            pickMsgList.remove(dtPendMsg);
            // The entry always leaves pickMsgList. It is removed from the chat only when it is
            // still found there (position not -1).
            if (currentPosition != -1) {
                TZLog.d("MessageChatActivity", "ImagePicker, multi delete chatMsgPos: " + currentPosition + " dtMessage: " + dtPendMsg.toString());
                ChatMgr.getInstance().removeMessageFromChat(dtPendMsg, true);
            }
        }

        // An empty selection starts no save task.
        if (selectMsgList.size() > 0) {
            new SaveListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectMsgList, null, null);
        }

        // The conversation's last message is recomputed from what remains. An empty chat sets it
        // to null.
        if (ChatMgr.getInstance().getMessageCount() > 0) {
            DTMessage lastMsg = ChatMgr.getInstance().getLastVisibleMessage();
            conversation.setLastMessage(lastMsg);
        } else {
            conversation.setLastMessage(null);
        }

        restorePositionInListView();
        messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
        messageAdapter.notifyDataSetChanged();
        MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(selectMsgList);
    }

    private void onMultiForward(List<DTMessage> dtMessageList) {
        if (!runWithPermission("msg_chat", true, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().reloadContacts();
                    }
                });
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

            }
        })) {
            return;
        }

        // Each key is followed by ':'. For example, keys k1 and k2 give "k1:k2:" with a trailing
        // colon.
        String contents = "";
        for (DTMessage dtPendMsg : dtMessageList) {
            ChatMgr.getInstance().putPendingMessage(dtPendMsg);
            contents += ChatMgr.getMessageKey(dtPendMsg) + ":";
        }
        TZLog.i("MessageChatActivity", "MessageChatActivityImagePicker, onMultiForward...contents=" + contents);
        Intent intent = new Intent(MessageChatActivity.this, MessageForwardActivity.class);
        intent.putExtra("contents", contents);
        startActivity(intent);
    }

    private void onSelectItemClick(View v, int position) {
        DTMessage dtMessage = (DTMessage) messageAdapter.getItem(position);
        // Messages in state 8 cannot be selected.
        if (dtMessage.getMsgState() == 8) {
            return;
        }
        RadioButton selectedBtn = (RadioButton) v.findViewById(R.id.chatting_radio);
        // Rows without a visible radio button are not selectable.
        if (selectedBtn == null || selectedBtn.getVisibility() != View.VISIBLE) {
            return;
        }

        if (selectedBtn.isChecked()) {
            selectedBtn.setChecked(false);
            messageAdapter.removeSelection(position);
        } else {
            selectedBtn.setChecked(true);
            messageAdapter.addSelectedId(position);
        }
        int count = messageAdapter.getSelectedCount();
        // Delete and forward are enabled at alpha 1.0 only with at least one selection. With none,
        // they are disabled and dimmed to 0.2.
        if (count > 0) {
            editDelete.setEnabled(true);
            editForward.setEnabled(true);
            editDelete.setAlpha(1.0f);
            editForward.setAlpha(1.0f);
        } else {
            editDelete.setEnabled(false);
            editForward.setEnabled(false);
            editDelete.setAlpha(0.2f);
            editForward.setAlpha(0.2f);
        }

        if (count < messageAdapter.getCount()) {
            messageAdapter.setFocusPosition(0);
        }
    }

    /**
     * Returns true only when recording or talking has actually started. On Android 13 and later
     * only RECORD_AUDIO is requested; older versions also ask for storage.
     */
    private boolean onStartRecording() {
        if (!runWithPermission("msg_chat", true,
                PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.RECORD_AUDIO}
                        : new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {
                    }
                })) {
            return false;
        }

        if (conversation == null) {
            return false;
        }

        // Every type other than 0 records an SMS voice message. Type 0 falls through to
        // push-to-talk below.
        if (conversation.getType() != 0) {
            // SMS voice message recording
            if (conversation.getType() == 3 && conversation.isGroup()) {
                return false;
            }
            if (conversation.getType() == 3) {
                if (!canSendSms()) {
                    return false;
                }
            } else if (ConversationTypeHelper.isGroupSms(conversation.getType()) && !canSendSMSWhenNotBind()) {
                return false;
            }

            if (CallManager.getInstance().getCurrentCall() != null || CallManager.isTelephonyCallActive()) {
                DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 0);
                return false;
            }

            if (!AppConnectionManager.getInstance().isNotDisconnected()) {
                DialogUtil.ShowDialogForNetworkError(activity);
                return false;
            }

            if (conversation.getType() == 3) {
                GaTracker.getInstance().sendRoutedEvent("sms_audio_record",
                        "sms_audio_record_one_to_one", null, 0L);
            } else if (ConversationTypeHelper.isGroupSms(conversation.getType())) {
                GaTracker.getInstance().sendRoutedEvent("sms_audio_record",
                        "sms_audio_record_group", null, 0L);
            }

            // Voicemail and SMS voice playback are stopped before recording starts.
            if (VoicemailPlayer.getInstance().isPlayerActive()) {
                VoicemailPlayer.getInstance().stopPlayback();
                VoicemailPlayer.getInstance().release();
            }
            StopSMSVoicePlay();
            enterPushToTalkMode();

            // The path is built from the conversation user id and the current time in
            // milliseconds, so each start gets a new file name.
            String filePath = ToolsForAll.getFilePathForSMSVoiceMessage(conversation.getConversationUserId(), String.valueOf(System.currentTimeMillis()));
            TZLog.i("MessageChatActivity", "onClickVoiceButton start recording conUserId:" + conversation.getConversationUserId() + " conversationType:" + conversation.getType());
            return SmsAudioRecorderManager.getInstance().startRecording(filePath, conversation.getConversationUserId());
        }

        // From here on, the conversation user id is parsed with Long.valueOf. A non-numeric id
        // throws NumberFormatException.
        if (isShowUnknownLayout()) {
            if (!beforeCheckDeleteAndBlock(conversation)) {
                DialogUtil.ShowDialogForUnknownChatWalkieTalkie(activity, Long.valueOf(conversation.getConversationUserId()));
            }
            return false;
        }
        if (CallManager.getInstance().getCurrentCall() != null || CallManager.isTelephonyCallActive()) {
            DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 0);
            return false;
        }
        if (!PushToTalkManager.getInstance().canStartTalk(Long.valueOf(conversation.getConversationUserId()), conversation.isGroup())) {
            return false;
        }

        // The unblock and unknown-contact prompts apply only to one-to-one type 0 chats. Showing
        // either prompt cancels the start.
        if (!conversation.isGroup() && conversation.getType() == 0) {
            if (UnblockUserManager.showUnblockConfirm(activity, Long.valueOf(conversation.getConversationUserId()))) {
                return false;
            }
            if (ContactManager.showUnknownTlakWarning(activity, Long.valueOf(conversation.getConversationUserId()))) {
                return false;
            }
        }
        enterPushToTalkMode();
        PushToTalkManager.getInstance().startTalk(Long.valueOf(conversation.getConversationUserId()), conversation.isGroup());
        return true;
    }

    private void onStopRecording(boolean canceled) {
        TZLog.i("MessageChatActivity", "onClickVoiceButton stop recording conUserId:" + conversation.getConversationUserId() + " conversationType:" + conversation.getType());
        // Mirrors onStartRecording: type 0 stops push-to-talk, and every other type stops the SMS
        // recorder.
        if (conversation.getType() == 0) {
            exitPushToTalkMode();
            if (PushToTalkManager.getInstance().isTalking()) {
                PushToTalkManager.getInstance().stopTalkInternal(canceled);
            }
        } else {
            SmsAudioRecorderManager.getInstance().stopRecording(canceled);
        }
    }

    /**
     * Static helpers that let other classes reach this activity's private state and methods.
     */
    public static Uri getCaptureVideoUri(MessageChatActivity activity) {
        return activity.caputreVideoUri;
    }

    public static void setShowChoosePhotoDialog(MessageChatActivity activity, boolean isShowChoosePhotoDialog) {
        activity.isShowChoosePhotoDialog = isShowChoosePhotoDialog;
    }

    public static void hideOfferBannerByActivity(MessageChatActivity messageChatActivity) {
        messageChatActivity.hideOfferBanner();
    }

    public static void stopCloseKeyboardTimerByActivity(MessageChatActivity messageChatActivity) {
        messageChatActivity.stopCloseKeyboardTimer();
    }

    private SpannableString parseElraniaSendingStr(ConversationMember member,
                                                    SpannableString currentStr, String disName,
                                                    String replaceStr) {
        // Both the conversation user id and member.getUserId must be numeric. When a group is
        // found, the name comes from the group's sub-user; otherwise it comes from
        // GetNameForUserId.
        Long entityId = Long.valueOf(conversation.getConversationUserId());
        GroupModel groupModel = ContactDataManager.getInstance().getGroupById(entityId);
        currentStr = parseSendingStrWithName(currentStr, disName,
                groupModel != null
                        ? groupModel.getSubUserByUserId(Long.parseLong(member.getUserId())).getDisplayName()
                        : ToolsForMessage.GetNameForUserId(Long.valueOf(Long.parseLong(member.getUserId()))), 0, replaceStr);
        return currentStr;
    }

}
