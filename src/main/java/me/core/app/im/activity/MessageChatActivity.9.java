package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import app.stats.GaTracker;
import constant.ConversationTypes;
import app.conversation.Conversation;
import app.group.GroupServiceManager;
import app.sync.SaveListTask;
import voicemail.VoicemailPlayer;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.SharingMessageUtil;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.view.ConversationMemberSelectView;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MessageChatActivity extends DTActivity implements EventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    public static int EDIT = 1;

    private static int BOTTOM_TOOL_STATUS_MORE = 1;

    private ListView listView;
    private ImageView addMoreBtn;
    private ImageView addEmojiBtn;
    private AdBannerView adBannerView;

    private EditText edit;
    private BottomMenuLayout bottomMenuLayout;

    private PrivatePhoneItemOfMine item;

    private RecordButton recordButton;
    private Conversation conversation;
    private Activity activity;
    ViewGroup mContainer;
    private String curConId;
    /**
     * 删除或者转发操作都需要改变edit_forward
     */
    private int edit_forward = 0;
    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    private AnimationDrawable animationDrawable;
    private File takePhotoFile;
    private boolean isLoadMoreAfter = false;
    private boolean isKeyboardAutoHide;
    private boolean isDealDelayToolsPopLayoutAction;

    private ConversationMemberSelectView mConMemView;
    private Runnable mPendingRunnable;
    private MessageChatListAdapter messageAdapter;
    private int editSelectionStart = -1;

    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;

    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private boolean isShowEditTextDialog = false;

    private void loadMoreMessages(final boolean isNewMessage) {
        // Loading is skipped while edit_forward is not 0, so the list, and the adapter positions
        // that selections point at, stay fixed during edit or forward mode.
        if (edit_forward != 0) {
            return;
        }

        // Anchor message: the newest one when loading after, otherwise the oldest one
        DTMessage message = null;
        if (ChatMgr.getInstance().getMessageCount() > 0) {
            if (isLoadMoreAfter) {
                message = (DTMessage) ChatMgr.getInstance().getSortedMessages().get(ChatMgr.getInstance().getMessageCount() - 1);
            } else {
                message = (DTMessage) ChatMgr.getInstance().getSortedMessages().get(0);
            }
        }
        // The anchor is read here, on the calling thread, and frozen in a final copy before
        // posting. The background task then never reads the live message list, which may change
        // before it runs.
        final DTMessage anchor = message;

        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DTMessage> msgs = null;
                int loadCnt = 0;
                // When getLoadMoreAfter is true and there is no anchor, nothing is loaded, loadCnt
                // stays 0 and the handler gets message 0.
                if (getLoadMoreAfter(MessageChatActivity.this)) {
                    if (anchor != null) {
                        msgs = ChatUtil.loadMoreDBChatListBefore(getCurConId(MessageChatActivity.this), anchor.getMsgSqlId());
                        loadCnt = (msgs != null) ? msgs.size() : 0;
                    }
                } else {
                    if (anchor != null) {
                        msgs = ChatUtil.loadMoreDBChatListAfter(getCurConId(MessageChatActivity.this), anchor.getMsgSqlId());
                    } else {
                        msgs = ChatUtil.initChatListData(getCurConId(MessageChatActivity.this));
                    }
                    loadCnt = (msgs != null) ? msgs.size() : 0;
                    // After an older page is prepended, the scroll target is the last loaded row,
                    // so the view stays on the same message. With 20 rows loaded it is row 19. A
                    // new message, or an empty load, resets both scroll values to 0.
                    if (loadCnt > 0 && !isNewMessage) {
                        setLastScrolledItem(MessageChatActivity.this, loadCnt - 1);
                    } else {
                        setLastScrolledItem(MessageChatActivity.this, 0);
                        setLastScrolledItemToTop(MessageChatActivity.this, 0);
                    }
                }

                // What 1 carries the loaded list in obj. What 0 means nothing was loaded,
                // including when msgs is null.
                if (loadCnt > 0) {
                    setIsScrolled(MessageChatActivity.this, true);
                    Message msg = getChatHandler(MessageChatActivity.this).obtainMessage(1);
                    msg.obj = msgs;
                    getChatHandler(MessageChatActivity.this).sendMessage(msg);
                } else {
                    getChatHandler(MessageChatActivity.this).sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * These static accessors let the anonymous runnables and handler code reach private members of
     * this activity.
     */
    public static AdBannerView getAdBannerView(MessageChatActivity activity) {
        return activity.adBannerView;
    }

    public static void setDealDelayToolsPopLayoutAction(MessageChatActivity activity, boolean isDealDelayToolsPopLayoutAction) {
        activity.isDealDelayToolsPopLayoutAction = isDealDelayToolsPopLayoutAction;
    }

    public static void callHandleRightSurprise(MessageChatActivity activity) {
        activity.handleRightSurprise();
    }

    public static void callShowSlideToLockPop(MessageChatActivity activity, View view) {
        activity.showSlideToLockPop(view);
    }

    public static AnimationDrawable getAnimationDrawable(MessageChatActivity activity) {
        return activity.animationDrawable;
    }

    public static void setKeyboardAutoHide(MessageChatActivity activity, boolean isKeyboardAutoHide) {
        activity.isKeyboardAutoHide = isKeyboardAutoHide;
    }

    public static void callHideBottomMenu(MessageChatActivity activity) {
        activity.hideBottomMenu();
    }

    public static void callShowToolsPopLayoutAnimation(MessageChatActivity activity) {
        activity.showToolsPopLayoutAnimation();
    }

    private boolean needShowRecallMenu(DTMessage message) {
        // A recall is offered only for a message sent by this user, in state 7, in a conversation
        // of type 0 or 7, and not older than 5 minutes.
        return message.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())
                && message.getMsgState() == 7
                && (message.getConversationType() == 0 || message.getConversationType() == 7)
                && !message.isMessageSendOver5Minutes();
    }

    public static BottomMenuLayout getBottomMenuLayout(MessageChatActivity activity) {
        return activity.bottomMenuLayout;
    }

    public static void setLoadMoreAfter(MessageChatActivity activity, boolean isLoadMoreAfter) {
        activity.isLoadMoreAfter = isLoadMoreAfter;
    }

    public static void callHideKeyboard(MessageChatActivity activity) {
        activity.hideKeyboard();
    }

    public static void callStartShowNew3AD(MessageChatActivity activity, String adId) {
        activity.startShowNew3AD(adId);
    }

    private void onAcitivtyResultForPickPhoneContacts(Intent intent) {
        Preconditions.checkNotNull(" conversation should not be null", conversation);
        if (conversation != null && intent != null) {
            final ArrayList phoneNumbers = (ArrayList) intent.getSerializableExtra("pnlist");
            if (phoneNumbers != null) {
                // The conversation user id must be numeric, or Long.valueOf throws
                // NumberFormatException.
                long groupId = Long.valueOf(conversation.getConversationUserId());
                final HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
                if (group != null) {
                    // Members are added once the pending runnable is executed
                    mPendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            GroupServiceManager.getInstance().inviteMembers(group.getGroupId(), phoneNumbers);
                        }
                    };
                }
            }
        }
    }

    private void onActivityResultForAddFriends(Intent intent) {
        GroupModel groupModel = (GroupModel) intent.getSerializableExtra("GroupModel");
        if (groupModel == null) {
            return;
        }
        // For a one-to-one chat, the result opens a new group chat. This screen is finished first,
        // so only the group chat stays on the stack.
        if (!conversation.isGroup()) {
            TZLog.i("MessageChatActivity", "MessageChatActivity...onActivityResultForAddFriends...groupId=" + groupModel.getGroupId());
            finish();
            ChatMgr.getInstance().startGroupChat("" + groupModel.getGroupId(), groupModel, this);
            return;
        }
        // The group version is narrowed to int, so values beyond the int range wrap.
        conversation.setGroupVersion((int) groupModel.getGroupVersion());
        conversation.setUserCount(groupModel.getUserCount());
        setTitleName();
    }

    private void onActivityResultForImageExist(Intent intent, Date date) {
        Uri data = intent.getData();
        if (data != null) {
            sendImage(data, date);
        }
    }

    private void onActivityResultForImageNew(Date date) {
        // takePhotoFile is null when the activity was recreated while the camera was open. The
        // path saved in preferences is used instead.
        if (this.takePhotoFile == null) {
            String photoPath = SharedPreferencesUtil.getStringByName("chatStatusPhotoFile");
            if (photoPath != null) {
                this.takePhotoFile = new File(photoPath);
            }
        }
        File takePhotoFile = this.takePhotoFile;
        // File.length() is 0 for a missing or empty file, so an aborted capture sends nothing.
        if (takePhotoFile != null && takePhotoFile.length() > 0L) {
            Uri uri = Uri.fromFile(this.takePhotoFile);
            if (uri != null) {
                sendImage(uri, date);
            }
        }
    }

    private void onActivityResultForLocation(Intent intent, Date date) {
        try {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extras read as 0 or 0.0, not as an error.
                int zoomLevel = extras.getInt("ZoomLevel");
                double longitude = extras.getDouble("Longitude");
                double latitude = extras.getDouble("Latitude");
                String locationName = extras.getString("LocationName");
                String thoroughfare = extras.getString("Thoroughfare");
                String mapBitmapPath = extras.getString("map_bitmap");
                Bitmap bitmap = ToolsForImage.GetPicFromFile(mapBitmapPath);
                if (bitmap != null) {
                    DtSharingContentMessage message = SharingMessageUtil.createLocationMessage(date, bitmap, latitude, longitude, zoomLevel, locationName, thoroughfare, conversation);
                    if (message != null) {
                        insertDBForSendMsg(message);
                    }
                }
                // The map snapshot is only a temporary file
                File file = new File(mapBitmapPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), R.string.messages_chat_send_large_media_oom_tip, Toast.LENGTH_LONG).show();
            TZLog.e("ToolsForImage", "onActivityResultForLocation...OutOfMemoryError...");
        }
    }

    private void onActivityResultForSendContact(Intent intent, Date date) {
        ContactListItemModel contactModel = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
        if (contactModel != null) {
            DtSharingContentMessage message = SharingMessageUtil.createContactMessage(contactModel, date, conversation.isGroup(), activity, curConId);
            conversation.setLastMessage(message);
        }
    }

    private void onActivityResultForVideo(Uri uri, Date date) {
        if (uri != null) {
            try {
                SharingMessageUtil.VideoInfo videoInfo = SharingMessageUtil.getVideoInfo(uri, this);
                if (videoInfo != null) {
                    long videoSize = videoInfo.getSize();
                    Uri resolvedUri = videoInfo.getUri();
                    String filePathFromURI = ToolsForImage.getFilePathFromURI(this, resolvedUri);
                    TZLog.i("MessageChatActivity",
                            "onActivityResultForVideo sourceUri=" + uri + ", resolvedUri=" + resolvedUri
                                    + ", captureVideoPath=" + filePathFromURI);
                    if (TextUtils.isEmpty(filePathFromURI)) {
                        TZLog.e("MessageChatActivity", "onActivityResultForVideo cannot resolve prepared video path");
                        Toast.makeText(getApplicationContext(), R.string.messages_chat_send_damaged_media_oom_tip, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Videos recorded by the app itself skip the size limit
                    if (filePathFromURI.startsWith(SDCardUtil.MEDIA_PATH)) {
                        // A null result from compressVideoMessage means the video could not be
                        // prepared, and the damaged-media tip is shown.
                        if (compressVideoMessage(date, this, videoInfo, conversation) == null) {
                            Toast.makeText(getApplicationContext(), R.string.messages_chat_send_damaged_media_oom_tip, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (videoSize > Global.VideoMaxSize) {
                            Toast.makeText(getApplicationContext(), R.string.messages_chat_send_large_video_limit_tip, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (compressVideoMessage(date, this, videoInfo, conversation) == null) {
                            Toast.makeText(getApplicationContext(), R.string.messages_chat_send_damaged_media_oom_tip, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
                TZLog.e("MessageChatActivity", "VideoInfo is null");
                Toast.makeText(getApplicationContext(), R.string.messages_chat_send_damaged_media_oom_tip, Toast.LENGTH_LONG).show();
                return;
            } catch (Throwable e) {
                Toast.makeText(getApplicationContext(),
                        e instanceof OutOfMemoryError ? R.string.messages_chat_send_large_media_oom_tip
                                : R.string.messages_chat_send_damaged_media_oom_tip, Toast.LENGTH_LONG).show();
                TZLog.e("MessageChatActivity",
                        "onActivityResultForVideo failed sourceUri=" + uri + ", exception="
                                + ExceptionUtils.l(e));
                e.printStackTrace();
                return;
            }
        }
        TZLog.i("MessageChatActivity", "MessageChatActivity...video...uri == null");
    }

    private void onAddMoreBtnClick() {
        setListViewToBottom();
        hideOfferBanner();
        // The button toggles. A second click while the options are open returns to text input.
        if (isAddMoreMode()) {
            hideBottomMenuAndEnterInputMode();
            return;
        }
        boolean softKeyboardShowing = isSoftKeyboardShowing();
        edit.clearFocus();
        addEmojiBtn.setActivated(false);
        addMoreBtn.setActivated(true);
        // The caret position is recorded as the end of the current text, for when input is
        // restored.
        editSelectionStart = edit.getText().length();
        addStatus = BOTTOM_TOOL_STATUS_MORE;
        exitSearchMode();
        ToolsForAll.CollapseSoftInputMethod(this, edit);
        TZLog.i("MessageChatActivity", "onAddMoreBtnClick open attachments, keyboardShowing=" + softKeyboardShowing);
        // Without a keyboard on screen, the options open at once. Transcript mode 2 keeps the list
        // scrolled to the newest row.
        if (!softKeyboardShowing) {
            listView.setTranscriptMode(2);
            setAddMoreOptions();
            bottomMenuLayout.showAddOptionsView();
            return;
        }
        // Wait for the soft keyboard to collapse before showing the attachment options
        listViewHeightWhenInputPop = listView.getHeight();
        listView.getLayoutParams().height = listViewHeightWhenToolsPop;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callSetAddMoreOptions(MessageChatActivity.this);
                getBottomMenuLayout(MessageChatActivity.this).showAddOptionsView();
                callShowToolsPopLayoutAnimation(MessageChatActivity.this);
                getListView(MessageChatActivity.this).getLayoutParams().height = -1;
            }
        }, 300L);
    }

    private void onClickCallButton() {
        Preconditions.checkNotNull("conversation should not be null", conversation);
        if (conversation != null) {
            if (conversation.getType() == 0) {
                // With the unknown-contact layout shown, the call screen opens directly only if a
                // call with this number already exists. Otherwise a dialog is shown, unless
                // beforeCheckDeleteAndBlock returns true.
                if (!isShowUnknownLayout()) {
                    startCallActivity();
                } else {
                    if (CallManager.getInstance().findCallByNumber(conversation.getConversationUserId()) != null) {
                        startCallActivity();
                    } else {
                        if (!beforeCheckDeleteAndBlock(conversation)) {
                            DialogUtil.ShowDialogForUnknownChatFreeCall(activity, Long.valueOf(conversation.getConversationUserId()));
                        }
                    }
                }
            } else if (conversation.getType() == 3 && !conversation.isGroup()) {
                // Voicemail and SMS voice playback are stopped first, so no audio keeps playing
                // while the call prompt is shown.
                if (VoicemailPlayer.getInstance().isPlayerActive()) {
                    VoicemailPlayer.getInstance().stopPlayback();
                    VoicemailPlayer.getInstance().release();
                }
                StopSMSVoicePlay();
                promptUserToCheapCallOrSendInvitation();
            }
        } else {
            GaTracker.getInstance().setFlag("onClickCallButton...conversation is null", false);
        }
    }

    private void onClickContactHead() {
        hideSoftInputFromWindow(true);
        Intent intent = new Intent(this, ChatSettingsActivity.class);
        if (conversation.isGroup()) {
            GroupModel group = null;
            // Group conversation types look the group up by conversation user id in
            // GroupServiceManager. Type 0 looks it up by conversation id in ContactDataManager.
            // Both ids must parse as long.
            if (ConversationTypes.isGroupConversation(conversation.getType())) {
                long groupId = Long.parseLong(conversation.getConversationUserId());
                group = GroupServiceManager.getInstance().getGroup(groupId);
            } else if (conversation.getType() == 0) {
                long groupId = Long.valueOf(conversation.getConversationId());
                group = ContactDataManager.getInstance().getGroupById(groupId);
            }

            boolean isGroupOwner = false;
            // A missing owner id counts as not being the owner.
            if (null == conversation.getGroupOwnerId() || !conversation.getGroupOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
                isGroupOwner = false;
            } else {
                isGroupOwner = true;
            }

            intent.putExtra(GroupModel.class.getSimpleName(), group);
            intent.putExtra("isGroupOwner", isGroupOwner);
            startActivityForResult(intent, 3092);
        }

        startActivity(intent);
    }

    private void onClickContactSelectButton() {
        hideBottomMenu();
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("title", this.getString(R.string.calling_rates_selector_title));
        ContactsScene.ChatShare.attachTo(intent);
        startActivityForResult(intent, 3070);
    }

    private void onClickForEditDelete() {
        final ArrayList<DTMessage> editMessageList = new ArrayList<DTMessage>();
        // Selected adapter positions are resolved to messages before anything is deleted. Deleting
        // first would shift later positions.
        for (int i : (Set<Integer>) messageAdapter.getSelectedIds()) {
            editMessageList.add((DTMessage) messageAdapter.getItem(i));
        }

        for (DTMessage delMessage : editMessageList) {
            deleteDataForEdit(delMessage);
        }
        // Only the first of the three lists passed to SaveListTask is filled.
        if (editMessageList.size() > 0) {
            new SaveListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{editMessageList, null, null});
        }

        messageAdapter.clearSelection();
        messageAdapter.setListType(edit_forward);
        messageAdapter.setFocusPosition(0);
        // Setting the adapter again redraws every row, now without selection marks.
        listView.setAdapter(messageAdapter);
        // The conversation preview falls back to null once the chat is empty.
        if (ChatMgr.getInstance().getMessageCount() > 0) {
            conversation.setLastMessage(ChatMgr.getInstance().getLastVisibleMessage());
        } else {
            conversation.setLastMessage(null);
        }
        restorePositionInListView();
        MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(editMessageList);
    }

    private void onClickForForwardForward() {
        // When runWithPermission returns false, forwarding stops here. On success, contacts are
        // reloaded on the background thread.
        if (!runWithPermission("msg_chat", true, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        DTBackgroundThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DTApplication.getInstance().reloadContacts();
                            }
                        });
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean isAllDenied) {
                    }
                })) {
            return;
        }

        int count = messageAdapter.getCount();
        String contents = "";
        for (int i = 0; i < count; i++) {
            if (messageAdapter.getSelectedIds().contains(i)) {
                DTMessage m = (DTMessage) messageAdapter.getItem(i);
                ChatMgr.getInstance().putPendingMessage(m);
                // The keys are joined with a trailing colon. Two messages give "k1:k2:". Each
                // message is also parked in ChatMgr as pending for the forward screen.
                contents += ChatMgr.getMessageKey(m) + ":";
            }
        }
        TZLog.i("MessageChatActivity", "MessageChatActivity...onClickForForwardForward...contents=" + contents);
        Intent intent = new Intent(this, MessageForwardActivity.class);
        intent.putExtra("contents", contents);
        startActivity(intent);
    }

    private void onClickBackOrCancelForEditOrForward() {
        // In conversations of type 4, the record button stays hidden.
        if (conversation.getType() != 4) {
            recordButton.setVisibility(View.VISIBLE);
        }
        changeTopUI(false);
        initBtnViewVisibility();
        setUnloadNum();
        messageAdapter.setListType(edit_forward);
        messageAdapter.clearSelection();
        // A focus position of -1 clears the highlighted row, and removing the item click listener
        // ends row selection.
        messageAdapter.setFocusPosition(-1);
        listView.setOnItemClickListener(null);
        listView.setAdapter(messageAdapter);

        restorePositionInListView();

        // If the chat emptied while editing, for example after deleting everything, the first page
        // is loaded again.
        if (ChatMgr.getInstance().getMessageCount() == 0) {
            loadMoreMessages(false);
        }
        isShowEditTextDialog = false;
    }

    private void onClickForHeadBack() {
        if (edit_forward == 0) {
            // An open member selector is closed first, and the back action stops there without
            // leaving the chat.
            if (mConMemView != null && mConMemView.getVisibility() == View.VISIBLE) {
                mConMemView.setGone();
                mHandler.sendEmptyMessageDelayed(27, 300);
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeView(mConMemView);
                }
                mConMemView = null;
                return;
            }
            handleExitChat();
            hideSoftInputFromWindow(true);
            // With the text field focused, leaving is sent as message 15 after 250 ms, after the
            // keyboard was asked to hide. Otherwise the screen finishes at once.
            if (edit.isFocused()) {
                Message message = new Message();
                message.what = 15;
                mHandler.sendMessageDelayed(message, 250);
            } else {
                finish();
                postShowCreateGroupEvent();
            }
            CallManager.getInstance().showIncomingCallIfRinging();
        } else if (edit_forward == EDIT) {
            onClickBackOrCancelForEditOrForward();
        }
    }

    /**
     * Copies the message text to the clipboard after a long click
     *
     * @param message message info
     */
    private void onClickForMenuCopy(DTMessage message) {
        // Messages of types 1048602 and 1048601 are never copied or deleted from the menu.
        if (message != null &&
                message.getMsgType() != 1048602 &&
                message.getMsgType() != 1048601) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String msgContent = message.getContent();
                FreeTrialPeriodGuidePaymentManager instance = FreeTrialPeriodGuidePaymentManager.INSTANCE;
                // A masked message puts the masked number on the clipboard, not the raw content.
                if (instance.isMessageMasked(message)) {
                    msgContent = instance.maskPhoneNumber(message.getContent());
                }
                clipboardManager.setText(msgContent);
                Toast.makeText(activity, R.string.messages_chat_text_copyed, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Deletes this message after a long click
     *
     * @param message message info
     * @param position position in list
     */
    private void onClickForMenuDelete(DTMessage message, int position) {
        if (message != null && message.getMsgType() != 1048602 &&
                message.getMsgType() != 1048601) {

            ArrayList<DTMessage> delMessageList = new ArrayList<DTMessage>();
            delMessageList.add(message);
            // The row is removed from both the adapter and ChatMgr. The adapter is then refilled
            // from ChatMgr's sorted list, so the two stay in step.
            messageAdapter.removeItem(position);
            ChatMgr.getInstance().removeMessageFromChat(message, true);
            // Unread counters drop only for a received message that was still unread. Type 592
            // also lowers the pending unread count.
            if (!message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) &&
                    message.getIsRead() == 0) {
                UnreadManager.getInstance().deleteUnreadMsgNum(message.getConversationId(), 1);
                if (message.getMsgType() == 592) {
                    UnreadManager.getInstance().deletePendingUnreadNum(message.getConversationId(), 1);
                }
            }

            if (delMessageList.size() > 0) {
                new SaveListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{delMessageList, null, null});
            }
            messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
            messageAdapter.notifyDataSetChanged();
            if (ChatMgr.getInstance().getMessageCount() > 0) {
                conversation.setLastMessage(ChatMgr.getInstance().getLastVisibleMessage());
            } else {
                conversation.setLastMessage(null);
            }
            resetListViewPosition();
            MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(delMessageList);

            trackForDeleteGif(message);
        }
    }

    /**
     * Method long click favorite msg
     *
     * @param message message info
     */
    private void onClickForMenuFavorite(DTMessage message) {
        onClickForMenuFavorite(message, activity);
    }

}
