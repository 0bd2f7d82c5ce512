package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.stats.GaTracker;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import conversationtype.ConversationTypes;
import app.callhistory.db.DatabaseHelper;
import app.dialog.CustomDialog;
import emoji.EmojiFormatter;
import mitatia.GifResolutions;
import app.group.GroupServiceManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnblockUserManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilSMSTips;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.data.entity.GifEntity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private boolean isStartCallActivity;

    private int edit_forward = 0;
    private Conversation conversation;
    private int curMessageSqlId;
    private String curConId;
    private ListView listView;
    private RelativeLayout footLayout;
    private FrameLayout sendLayout;
    private int sendPSTNSmsCount;
    private MessageChatListAdapter messageAdapter;

    private boolean hasReset = false;
    private ImageView mTopCall;
    private String takePhotoPath;

    private TextView tvNewChatUnread;
    private int newChatUnreadCount;
    private Activity activity;
    private EditText edit;

    private String appWallSendUrl;
    private String appWallSendText;
    private boolean mIsFromSMSViewNumberWithNoUserCC = false;
    private boolean mIsSendSMSBetweenPrivateNumber = false;

    private BroadcastReceiver mReceiver1, mReceiver2, mReceiver3;
    private HashMap<String, String> mAtMap = new HashMap<String, String>();
    private DTActivity mActivity;
    private ContactListItemModel mSMSContact;

    private int mLastScrolledItem;
    private int mLastScrolledItemToTop;
    private boolean mIsScrolled;

    /**
     * Runs on DTBackgroundThread so the file is removed off the UI thread.
     */
    public class DeleteFileTask implements Runnable {
        public String filePath;

        public DeleteFileTask(String path) {
            filePath = path;
        }

        @Override
        public void run() {
            FileUtil.delete(filePath);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler;

    /**
     * Three receivers split the actions: mReceiver2 gets UI refresh events, mReceiver1 gets
     * connection and login state, and mReceiver3 gets voicemail download and play progress.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.REFRESH_SUPEROFFERWALL);
        filter.addAction(BroadcastAction.REFRESH_CHAT_CALL_STATE);
        filter.addAction(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED);
        filter.addAction(BroadcastAction.GET_BALANCE_SUCCESS);
        filter.addAction(BroadcastAction.REFRESH_CHAT_SEND_CONTACT);
        filter.addAction(BroadcastAction.XMPP_DISCONNECT);
        filter.addAction(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS);
        filter.addAction(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED);
        filter.addAction(BroadcastAction.ELRANIA_REFRESH_COMPLETE);
        filter.addAction(BroadcastAction.GROUP_REFRESH_COMPLETE);
        filter.addAction(BroadcastAction.REFRESH_UNREAD_NUM);
        filter.addAction(BroadcastAction.CONTACT_REFRESH_COMPLETE);
        filter.addAction(BroadcastAction.MESSAGE_SECRETARY_SHOW_INTERTITIAL);
        registerReceiver(mReceiver2, filter);

        filter = new IntentFilter();
        filter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        filter.addAction(BroadcastAction.APP_CONNECTED_WITH_SERVER);
        filter.addAction(BroadcastAction.APP_DISCONNECTED);
        filter.addAction(BroadcastAction.APP_CONNECTING);
        filter.addAction(BroadcastAction.APP_LOGING);
        filter.addAction(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE);
        filter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED);
        filter.addAction(BroadcastAction.INTRENATIONAL_SMS_HOP_NUMBER_CHANGED);
        filter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);
        registerReceiver(mReceiver1, filter);

        filter = new IntentFilter();
        filter.addAction(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_DOWNLOAD_OK);
        registerReceiver(mReceiver3, filter);

        filter = new IntentFilter(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS);
        registerReceiver(mReceiver3, filter);

    }

    /**
     * Does nothing in forward mode (edit_forward not 0). The call button shows only for types 0
     * and 3 when the conversation is not invalid (valid 1) and not a group.
     */
    private void resetAddFriendsVisibility() {
        if (edit_forward != 0) {
            return;
        }

        if (conversation.getValid() == 1 || conversation.isGroup() || conversation.getType() == 4) {
            mTopCall.setVisibility(View.GONE);
        } else if (conversation.getType() == 0 || conversation.getType() == 3) {
            mTopCall.setVisibility(View.VISIBLE);
        } else {
            mTopCall.setVisibility(View.GONE);
        }
    }

    /**
     * Shown first, then hidden again for invalid conversations (valid 1) and type 4. The bottom
     * menu is closed only in the invalid case.
     */
    private void resetFootLayoutVisibility() {
        if (edit_forward == 0) {
            footLayout.setVisibility(View.VISIBLE);
            if (conversation.getValid() == 1) {
                footLayout.setVisibility(View.GONE);
                hideBottomMenu();
            }
            if (conversation.getType() == 4) {
                footLayout.setVisibility(View.GONE);
            }
        }
    }

    private void resetInputDraft() {
        if (!TextUtils.isEmpty(conversation.getExtra())) {
            setInputText(conversation.getExtra());
        }
    }

    /**
     * Posted so the position is restored after the list has laid out its rows.
     */
    private void resetListViewPosition() {
        listView.clearFocus();
        listView.post(new Runnable() {
            @Override
            public void run() {
                MessageChatActivity.callRestorePositionInListView(MessageChatActivity.this);
            }
        });
    }

    /**
     * With the unknown layout shown, sending depends only on the remaining unknown-message
     * allowance. Otherwise it depends only on the valid flag.
     */
    private void resetSendEnabled() {
        if (isShowUnknownLayout()) {
            if (conversation.getUnknownMsgCount() > 0) {
                setSendEnabledTrue();
            } else {
                setSendEnabledFalse();
            }
        } else {
            if (conversation.getValid() == 1) {
                setSendEnabledFalse();
            } else {
                setSendEnabledTrue();
            }
        }
    }

    /**
     * Only resets when the badge is visible. A hidden badge keeps its count.
     */
    private void resetUnreadNewChatCount() {
        if (tvNewChatUnread.getVisibility() == View.VISIBLE) {
            newChatUnreadCount = 0;
            tvNewChatUnread.setText(String.valueOf(newChatUnreadCount));
            tvNewChatUnread.setVisibility(View.GONE);
        }
    }
    /**
     * When the user has not scrolled, the target is the adapter count (one past the last index),
     * which places the list at its end. Otherwise the saved row and offset are restored.
     */
    private void restorePositionInListView() {
        if (!mIsScrolled) {
            mLastScrolledItem = messageAdapter.getCount();
        }
        listView.setSelectionFromTop(mLastScrolledItem, mLastScrolledItemToTop);
    }

    public static String getCurConId(MessageChatActivity ui) {
        return ui.curConId;
    }

    public static void setStartCallActivity(MessageChatActivity ui, boolean value) {
        ui.isStartCallActivity = value;
    }

    public static boolean isSoftKeyboardShowingFor(MessageChatActivity ui) {
        return ui.isSoftKeyboardShowing();
    }

    /**
     * Stores the pending photo path and the current conversation user and group flag in shared
     * preferences under the chatStatus keys.
     */
    private void saveActivityStatus() {
        SharedPreferencesUtil.saveNameValuePair("chatStatusFlag", true);
        SharedPreferencesUtil.saveNameValuePair("chatStatusPhotoFile", takePhotoPath);
        SharedPreferencesUtil.saveNameValuePair("chatCurConversationUserId", ChatMgr.getInstance().getCurConversationUserId());
        SharedPreferencesUtil.saveNameValuePair("chatCurConversationIsGroup", conversation.isGroup());
    }

    /**
     * Counts only one-to-one sends, and only when free SMS mode is not active and the fee tip is
     * on. From the 10th send onward, a fee notice goes out on every send, not just once. For
     * example, sends 10, 11 and 12 each trigger it. Sending between private numbers never triggers
     * it.
     */
    private void savePstnSendCount() {
        if (!(FreeSmsManager.getInstance().isFreeSmsSupported(conversation) && FreeSmsManager.getInstance().isFreeMode()) &&
                FreeSmsManager.getInstance().isPstnNotFeeTipEnabled()) {
            if (!conversation.isGroup()) {
                this.sendPSTNSmsCount++;
                if (sendPSTNSmsCount >= 10 && !mIsSendSMSBetweenPrivateNumber) {
                    FreeSmsManager.getInstance().sendPstnFeeNotice(conversation);
                }
            }
        }
    }

    /**
     * Marks the conversation as used for unknown-contact chat and uses up one allowance. When the
     * allowance reaches 0, input and send are disabled and the warning shown. The new count is
     * stored before the message is inserted.
     */
    private void send(final DTMessage m) {
        setAtUsers(m);
        if (isShowUnknownLayout()) {
            conversation.setUnknownFlag(1);
            conversation.setUnknownMsgCount(conversation.getUnknownMsgCount() - 1);
            setUnKnownNum();
            if (conversation.getUnknownMsgCount() <= 0) {
                hideSoftInputFromWindow(true);
                setSendEnabledFalse();

                edit.setEnabled(false);

                ContactManager.showUnknownTlakWarning(activity, ToolsForAll.parseLong(conversation.getConversationUserId()));
            }
            DatabaseHelper.getInstance().updateUnknownState(conversation);
        }
        edit.setText(null);
        insertDBForSendMsg(m);

        sendLayout.setEnabled(false);
        // The send button stays disabled for 1000 ms after each send, so a quick double tap cannot
        // send twice. The view is fetched again and null-checked before it is re-enabled.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                View v = getSendLayout(MessageChatActivity.this);
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * Content is trimmed first, so input of only whitespace is cleared and nothing is sent. Early
     * returns below skip clearing the draft and mAtMap. Every other path reaches the cleanup at
     * the end, even when no message went out.
     */
    private void sendForClick() {  // 点击发送按钮
        final String content = edit.getText().toString().trim();
        // Cleared so any spaces left in the field are removed.
        if ("".equals(content)) {
            edit.setText(null);
            return;
        }

        boolean sent = false;
        if (conversation.getType() == 0) {
            AppSeeUtil.addSendInAppMessageEvent();
            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                if (!conversation.isGroup() && conversation.getType() == 0) {
                    if (UnblockUserManager.showUnblockConfirm(activity, ToolsForAll.parseLong(conversation.getConversationUserId()))) {
                        return;
                    }
                }

                String text = content;
                text = EmojiFormatter.format(text, false);

                boolean isWebLink = ToolsForLinkPreview.isWebUrl(text);

                // A signature is only added when the text is not a web link. The conversation's
                // own signature wins. The global chat signature is only used when the conversation
                // flag is off.
                if (conversation.isSignatureFlag() && !isWebLink) {
                    String userName = conversation.getSignature();
                    if (userName != null && !userName.isEmpty()) {
                        String signature = getString(R.string.signature, userName);
                        text += signature;
                    }
                } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.f_2.j(conversation.getSignature())) {
                    String userName = MessageUtil.getChatSignatureOrEmpty();
                    if (userName != null && !userName.isEmpty()) {
                        String signature = getString(R.string.signature, userName);
                        text += signature;
                    }
                }
                String auText = autoRevert(text);

                DTMessage m = MessageUtil.createTextMessageFromContent(auText, conversation.isGroup(), curConId);
                // Tracking only. Text containing the app wall URL logs a send. Text equal to the
                // suggested text as a whole logs a second event.
                if (appWallSendUrl != null && auText.contains(appWallSendUrl)) {
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_chat", "chatapp", 0);
                    if (auText.equals(appWallSendText)) {
                        GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_try_change_send_text_chat", null, 0);
                    }
                }
                send(m);
                sent = true;
            }
        } else if (conversation.getType() == 3) {
            AppSeeUtil.addSendPSTNSMSEvent();
            // Recorded before canSendSms, so even a rejected attempt counts as having sent an SMS.
            SharedPreferencesUtilUserWakeUp.setHasSentSmsMsg(true);
            if (!canSendSms()) {
                return;
            }
            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                String mes = content;
                // Cut to 1000 characters before emoji formatting and the signature are applied, so
                // the final text can be longer. For example, 1200 typed characters keep the first
                // 1000, and then the signature is added.
                if (mes.length() > 1000) {
                    mes = mes.substring(0, 1000);
                }

                mes = EmojiFormatter.format(mes, false);

                boolean isWebLink = ToolsForLinkPreview.isWebUrl(mes);
                if (conversation.isSignatureFlag() && !isWebLink) {
                    String userIntro = conversation.getSignature();
                    if (userIntro != null && !userIntro.isEmpty()) {
                        String signature = getString(R.string.signature, userIntro);
                        mes += signature;
                    }
                } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.f_2.j(conversation.getSignature())) {
                    String userName = MessageUtil.getChatSignatureOrEmpty();
                    if (userName != null && !userName.isEmpty()) {
                        String signature = getString(R.string.signature, userName);
                        mes += signature;
                    }
                }

                String auMes = autoRevert(mes);

                // Can yield several messages, one per target. They are sent one by one in
                // sendSMSMessage, which requires at least one.
                ArrayList<DtSmsTextMessage> msgs = MessageUtil.createSmsMessagesForTargets(auMes, (SmsConversation) conversation);

                // Messages carrying the app wall URL are flagged as invites before they are sent.
                if (appWallSendUrl != null && auMes.contains(appWallSendUrl) && msgs != null && msgs.size() > 0) {
                    if (msgs.size() > 0) {
                        for (DtSmsTextMessage dtSmsTextMessage : msgs) {
                            dtSmsTextMessage.setIsKazoolinkInvite(true);
                        }
                    }
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_chat", "sms", 0);
                    if (auMes.equals(appWallSendText)) {
                        GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_try_change_send_text_chat", null, 0);
                    }
                }

                sendSMSMessage(msgs);
                edit.setText("");
                closeKeyboard();
                savePstnSendCount();
                if (mIsFromSMSViewNumberWithNoUserCC) {
                    SharedPreferenceUtilSMSTips.setUserNotInputCCCount(1);
                }
                sent = true;
            }
        } else if (ConversationTypes.isSmsGroupType(conversation.getType())) {
            HybridGroup hybridGroup = null;
            String privateNumber = "";

            if (ConversationTypes.requiresBoundNumber(conversation.getType())) {
                if (!canSendSMSWhenNotBind()) {
                    return;
                }
            }
            // Type 6 is checked with canSendBroadcastSms. When that fails, a dialog names the
            // group owner's private number. The number is empty when the group is not found
            // locally.
            if (conversation.getType() == 6) {
                if (!canSendBroadcastSms()) {
                    hybridGroup = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationUserId()));
                    if (hybridGroup != null) {
                        privateNumber = hybridGroup.getOwnerPrivateNumber();
                    }
                    String msg = getString(R.string.private_number_out_of_time, privateNumber);
                    CustomDialog.createOneButtonDialog(MessageChatActivity.this, getString(R.string.warning), msg, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
            }

            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                // The exact text "#exit" leaves the group instead of being sent. sent stays false,
                // but the input is still cleared below.
                if ("#exit".equals(content)) {
                    GroupServiceManager.getInstance().sendLeaveGroupRequest(Long.valueOf(conversation.getConversationId()));
                } else {
                    AppSeeUtil.addSendPSTNGroupSMSEvent();
                    String text = content;
                    text = EmojiFormatter.format(text, false);
                    boolean isWebLink = ToolsForLinkPreview.isWebUrl(text);
                    if (conversation.isSignatureFlag() && !isWebLink) {
                        String userName = conversation.getSignature();
                        if (userName != null && !userName.isEmpty()) {
                            String signature = getString(R.string.signature, userName);
                            text += signature;
                        }
                    } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.f_2.j(conversation.getSignature())) {
                        String userName = MessageUtil.getChatSignatureOrEmpty();
                        if (userName != null && !userName.isEmpty()) {
                            String signature = getString(R.string.signature, userName);
                            text += signature;
                        }
                    }
                    String auText = autoRevert(text);

                    DtSmsTextMessage mSms = MessageUtil.newGroupSmsTextMessage(auText, (GroupConversation) conversation);

                    if (appWallSendUrl != null && auText.contains(appWallSendUrl)) {
                        mSms.setIsKazoolinkInvite(true);
                        GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_chat", "broadcast_or_group", 0);
                        if (auText.equals(appWallSendText)) {
                            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_try_change_send_text_chat", null, 0);
                        }
                    }
                    setAtUsers(mSms);
                    addMessageToChat(mSms);
                    ChatMgr.getInstance().sendSmsTextMessage(mSms);
                    closeKeyboard();
                    if (mIsFromSMSViewNumberWithNoUserCC) {
                        SharedPreferenceUtilSMSTips.setUserNotInputCCCount(1);
                    }
                    sent = true;
                }
                edit.setText("");
            }

        } else if (conversation.getType() == 1) {
            // The welcome message is added only once per conversation. The flag is set to 1 and
            // saved first, so later sends skip it.
            if (conversation.getFacebookFlag() < 1) {
                conversation.setFacebookFlag(1);
                ChatMgr.getInstance().updateConversationUnreadState(conversation);
                DTMessage msgFacebookAdd = MessageFactory.createWelcomeMessage(curConId);
                setAtUsers(msgFacebookAdd);
                addMessageToChat(msgFacebookAdd);
            }
            DTMessage facebookTextMsg = MessageFactory.createTextMessage(content, curConId);
            sendForFacebook(facebookTextMsg);
            sent = true;
        }


        // The conversation extra holds the input draft (see resetInputDraft). It is cleared and
        // saved once the send path gets here, even if the network check failed.
        if (conversation.getExtra() != null && !"".equals(conversation.getExtra())) {
            conversation.setExtra(null);
            conversation.setReservedTime(0);
            DatabaseHelper.getInstance().updateConversationLastInfo(conversation);
        }

        // Runs only once per activity (hasReset), on the first successful send while
        // curMessageSqlId is not -1. It reloads the whole chat into ChatMgr and refreshes the
        // list.
        if (sent && curMessageSqlId != -1) {

            if (!hasReset) {
                hasReset = true;
                ArrayList<DTMessage> datas = ChatUtil.initChatListData(conversation.getConversationId());
                if (datas != null) {
                    for (DTMessage msg : datas) {
                        ChatMgr.getInstance().addMessageToChat(msg, false);
                    }
                }
                changeListData();
            }
        }

        if (mAtMap != null) {
            mAtMap.clear();
        }

    }

    private void sendGif(GifEntity gifInfo) {
        TZLog.d("MessageChatActivity", "sendGif : " + gifInfo.toString());
        // GIFs to type 3 conversations obey the same SMS check as text. When the check fails, the
        // keyboard is hidden and nothing is sent.
        if (conversation.getType() == 3 && !canSendSms()) {
            TZLog.d("MessageChatActivity", "can't sendGif...");
            ToolsForAll.hideSoftInputMethod(this);
            return;
        }

        // With no usable resolution, nothing is sent and nothing is logged.
        GifEntity.Resolution bestMitaTia = GifResolutions.getResolutionForChat(gifInfo);
        if (bestMitaTia != null) {
            String path = bestMitaTia.getLocalPath();
            DTMessage msg = MessageUtil.createGifMessage(new Date(System
                    .currentTimeMillis()), path, conversation, gifInfo.getId());
            if (msg == null) {
                TZLog.e("MessageChatActivity", "sendGif...msg == null...");
                return;
            }
            insertDBForSendMsg(msg);
            // Type 17 messages are counted as SMS picture shares after insertion.
            if (msg.getMsgType() == 17) {
                GaTracker.getInstance().sendEvent("sms", "sms_share_picture", null, 0);
            }
        }
    }



    private void sendForFacebook(final DTMessage dm) {
        edit.setText(null);
        addMessageToChat(dm);
    }

    private void sendImage(Uri uri, Date date) {

        // High quality mode sends the file at its path unchanged. Otherwise the image is decoded
        // and rotated by the degree read from the file before it is sent.
        if (SharedPreferenceUtilVariousStatus.getHighQualityPhotosStatus()) {
            String uriPath = ToolsForImage.getFilePathFromURI(this, uri);
            DTMessage msg = MessageUtil.createImageMessageFromPath(date, uriPath, conversation);
            if (msg == null) {
                TZLog.e("MessageChatActivity", "sendImage...msg == null...");
                return;
            } else if (msg.getMsgType() == 17) {
                GaTracker.getInstance().sendEvent("sms", "sms_share_picture", null, 0);
            }
            insertDBForSendMsg(msg);
            // Deletion runs on the background thread after the message is inserted.
            if (uriPath.startsWith(SDCardUtil.MEDIA_PATH)) {// files under the app's media folder are deleted once sent
                DTBackgroundThread.getInstance().post(new DeleteFileTask(uriPath));
            }
        } else {
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                byte[] data = ToolsForImage.ReadStream(inputStream);
                if (data != null) {
                    Bitmap bitmap = ToolsForImage.GetPicFromBytes(data);
                    if (bitmap != null) {
                        String uriPath = ToolsForImage.getFilePathFromURI(this, uri);
                        int degree = ToolsForImage.getBitmapDegree(uriPath);
                        Bitmap rotateBitmap = ToolsForImage.rotateBitmapByDegree(bitmap, degree);
                        DTMessage msg = null;
                        // If rotation gives no bitmap, the decoded original is sent unrotated.
                        if (rotateBitmap == null) {
                            msg = MessageUtil.createImageMessageFromBitmap(date,
                                    bitmap, conversation);
                        } else {
                            msg = MessageUtil.createImageMessageFromBitmap(date,
                                    rotateBitmap, conversation);
                        }
                        if (msg == null) {
                            TZLog.e("MessageChatActivity", "sendImage...msg == null...");
                            return;
                        } else if (msg.getMsgType() == 17) {
                            GaTracker.getInstance().sendEvent("sms", "sms_share_picture", null, 0);
                        }
                        insertDBForSendMsg(msg);
                        if (uriPath.startsWith(SDCardUtil.MEDIA_PATH)) {// files under the app's media folder are deleted once sent
                            DTBackgroundThread.getInstance().post(new DeleteFileTask(uriPath));
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                TZLog.e("MessageChatActivity", "sendImage...FileNotFoundException...");
            } catch (Exception e) {
                TZLog.e("MessageChatActivity", "sendImage...Exception...");
            } catch (OutOfMemoryError e) {
                Toast.makeText(getApplicationContext(), R.string.messages_chat_send_large_media_oom_tip, Toast.LENGTH_LONG).show();
                TZLog.e("MessageChatActivity", "sendImage...OutOfMemoryError...");
            }
        }

    }

    private void sendMoney() {
        // Only for one-to-one type 3 conversations. The first phone number is used. The contact is
        // passed only when one is known.
        if (conversation.getType() == 3) {
            SmsConversation smsConversation = (SmsConversation) conversation;
            if (!smsConversation.isGroup()) {
                String phoneNumber = smsConversation.getPhoneNumbers().get(0);
                if (mSMSContact != null) {
                    Intent intent = new Intent(mActivity, TelbeZoSendMoneyActivity.class);
                    intent.putExtra("contactModel", mSMSContact);
                    intent.putExtra("phoneNumber", phoneNumber);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, TelbeZoSendMoneyActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    mActivity.startActivity(intent);
                }
                GaTracker.getInstance().sendRoutedEvent("inte_topup",
                        "topup_entrance_pstn_sms", null, 0);
            }
        }
    }

    private void sendSMSMessage(ArrayList<DtSmsTextMessage> smsTextMessages) {
        // Throws on an empty list. Each message is shown in the chat before it is handed to
        // ChatMgr.
        Preconditions.checkState(" sms message list size should > 0", smsTextMessages.size() > 0);
        for (DtSmsTextMessage mSms : smsTextMessages) {
            setAtUsers(mSms);
            addMessageToChat(mSms);
            ChatMgr.getInstance().sendSmsTextMessage(mSms);

        }
    }
}
