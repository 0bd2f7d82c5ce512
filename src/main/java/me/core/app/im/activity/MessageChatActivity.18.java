package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.CommonImagePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.stats.GaTracker;
import callback.OneArgCallback;
import chattypes.ConversationTypes;
import app.dialog3.DialogFactory;
import app.conversation.Conversation;
import guide.ContactsPermissionHelper;
import kotlin.Unit;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.PendingPreviewItem;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnblockUserManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.dortedex.expression.GifDetailActivity;

/**
 * Chat screen for one conversation. It takes activity results, call-state callbacks, clicks on the
 * header and footer, and taps on message bubbles.
 */
public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

    private static final String tag = "MessageChatActivity";

    private Activity activity;
    private TextView chat_status;
    private EditText edit;
    private ListView listView;
    private RecordButton recordButton;

    private Conversation conversation;
    private MessageChatListAdapter messageAdapter;

    private File takeVideoFile;

    private TextView tvNewChatUnread;
    private LinkedList<String> chatUnreadMessageList;

    private boolean isStartCallActivity;

    private int mLastScrolledItem;

    private List<ImageItem> imageItemList;

    private MessageChatInterceptAbsLayout interceptAbsLayout;
    private String appWallSendText;
    private String appWallSendUrl;

    /**
     * Value of edit_forward for the multi-select edit mode. Bubble taps only select rows while
     * edit_forward equals this.
     */
    public static int EDIT = 1;

    /**
     * 0 is normal chat mode, where bubble taps open, play or resend the message. Any other value
     * puts bubble taps into selection handling.
     */
    private int edit_forward = 0;
    private PrivatePhoneItemOfMine item;
    private ImageView mTopCall;

    private int newChatUnreadCount;


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // The app wall overlay is hidden before any result is handled, so it never stays on top of
        // the chat after returning from another screen.
        if (interceptAbsLayout != null) {
            handleHideAppWallLayout(true);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Activity.RESULT_CANCELED is 0. Together with case 5300 below, request 5300 shows the
        // walkie-talkie dialog whether it was cancelled or confirmed.
        if (resultCode == 0 && requestCode == 5300) {
            DialogUtil.createWalkieTalkieDialog(this);
        }

        // Request 3110 is handled even without RESULT_OK. Its case only checks that data is
        // non-null.
        if (resultCode == Activity.RESULT_OK || requestCode == 3110) {
            // Returns early, so text coming back from the app wall never changes the list
            // transcript mode.
            if (requestCode == 1000 && data != null) {
                String sendTextFromAppWall = data.getStringExtra("send_text");
                // A missing extra becomes "", so the lastIndexOf and setText calls below never see
                // null.
                if (sendTextFromAppWall == null) {
                    sendTextFromAppWall = "";
                }
                this.appWallSendText = sendTextFromAppWall;
                if (sendTextFromAppWall.lastIndexOf("http://") != -1) {
                    this.appWallSendUrl = sendTextFromAppWall.substring(sendTextFromAppWall.lastIndexOf("http://"));
                } else {
                    this.appWallSendUrl = null;
                }
                edit.setText(sendTextFromAppWall);
                GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_webview_back_to_chat", null, 0L);
                return;
            }
            if (listView != null) {
                // Forces the list to scroll to the bottom, so a message sent from any picker
                // result below shows up straight away.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
            // One timestamp is shared by the single send in each case. Case 3110 stamps every
            // image separately instead.
            Date curDate = new Date(System.currentTimeMillis());

            switch (requestCode) {
                case 3060: {
                    //sendLocation
                    if (data != null) {
                        // canSendSms runs before each media send (location, image, video, picked
                        // images). Contact sharing (3070) and 3080 skip it.
                        canSendSms();
                        onActivityResultForLocation(data, curDate);
                    }
                    break;
                }
                case 3080: {
                    onClickForToolsLocation();
                    break;
                }

                case 3092: {
                    finish();
                    break;
                }

                case 4101: {
                    TZLog.d("MessageChatActivity", "save come back.");
                    break;
                }
                case 3070: {
                    if (null != data) {
                        onActivityResultForSendContact(data, curDate);
                    }
                    break;
                }
                case 3051: {
                    if (null != data) {
                        canSendSms();
                        onActivityResultForVideo(data.getData(), curDate);
                    }
                    break;
                }

                case 3021:
                    if (null != data) {
                        canSendSms();
                        onActivityResultForImageExist(data, curDate);
                    }
                    break;

                case 3022:
                    canSendSms();
                    // This runs without checking data, because onActivityResultForImageNew takes
                    // only the date.
                    onActivityResultForImageNew(curDate);
                    clearActivityStatus();
                    break;
                case 3052:
                    TZLog.i(tag, "android.os.Build.VERSION.SDK_INT is " + Build.VERSION.SDK_INT);

                    // A non-empty takeVideoFile wins. The Uri in data is used only when that file
                    // is missing or has length 0.
                    if (takeVideoFile != null && takeVideoFile.length() > 0) {
                        canSendSms();
                        onActivityResultForVideo(Uri.fromFile(takeVideoFile), curDate);
                    } else if (null != data && null != data.getData()) {
                        canSendSms();
                        onActivityResultForVideo(data.getData(), curDate);
                    }
                    break;


                case 3010:
                    if (null != data) {
                        onActivityResultForAddFriends(data);
                    }
                    break;
                case 3110:
                    if (data != null) {
                        canSendSms();
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        // Every selected image is sent by its own Uri with a fresh Date, one call
                        // per item.
                        if(images != null && StrUtils.size(images)>0){
                            for(int i = 0;i<images.size();i++){
                                ImageItem image = images.get(i);
                                File videoFile = new File(image.path);
                                NougatTools.formatFileProviderUri(videoFile);
                                sendImage(image.uri,new Date(System.currentTimeMillis()));
                            }
                        }
                    }
                    break;

                case 5011:
                    // data may be null here, because this case does not check it.
                    onAcitivtyResultForPickPhoneContacts(data);
                    break;
                case 5300:
                    DialogUtil.createWalkieTalkieDialog(this);
                    break;
            }
        }
    }

    @Override
    public void onCallConnected() {
        setCallButtonState(2);
    }

    @Override
    public void onCallEnded() {
        setCallButtonState(0);
        setStatus();
    }

    @Override
    public void onCallTimeUpdate(int callTime) {
        updateCallTime(callTime);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_facebook_btn) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                chat_status.setText(getString(R.string.dialog_disconnected_connecting));
            }
        } else if (id == R.id.chat_add_more_btn) {//addmore
            onAddMoreBtnClick();
        } else if (id == R.id.chat_foot_send) {//send for click
            // For type 0, non-group type 3 and record-button types, a tap is ignored while the
            // record button is visible. For every type, a tap is also ignored when the SMS count
            // tip dialog is shown.
            if ((conversation.getType() == 0 || (conversation.getType() == 3 && !conversation.isGroup())) || ConversationTypes.usesRecordButton(conversation.getType())) {
                if (recordButton.getVisibility() == View.VISIBLE || canshowSmsCountTipShowDialog()) {
                    return;
                }
            } else if (canshowSmsCountTipShowDialog()) {
                return;
            }
            sendForClick();
        } else if (id == R.id.chat_head_back) {//back
            onClickForHeadBack();
        } else if (id == R.id.tap_to_setting_activity) {
            //open the profile of the user
            if (conversation.getValid() != 1) {
                onClickContactHead();
            }
        } else if (id == R.id.chat_block_layout) {
            long userId = ToolsForAll.parseLong(conversation.getConversationUserId());
            UnblockUserManager.showUnblockConfirm(this, userId);
        } else if (id == R.id.chat_bottom_surprise) {
            GaTracker.getInstance().sendWatchVideo(
                    "new3_surprise",
                    "bottom_surprise_click",
                    "",
                    0L);
            startShowNew3AD("Bottom");
        } else if (id == R.id.chat_call_btn) {
            // The call button's tag holds the call state as an Integer: 2 after connect, 0 after
            // end. A non-zero state goes to the running call screen. A missing tag counts as idle
            // and starts a new call.
            Object tag = mTopCall.getTag();
            if (tag != null) {
                int state = (Integer) tag;
                if (state != 0) {//transfer to call-window.
                    isStartCallActivity = true;
                    CallManager.getInstance().startCallActivity();
                } else {
                    onClickCallButton();
                }
            } else {
                onClickCallButton();
            }
        } else if (id == R.id.chat_unload_num) {//load more message.
            loadMoreMessages(true);
        } else if (id == R.id.tv_new_chat_unread) {//jump to the new unread messages.
            // Jumps to the newest messages. The unread count and list are reset after the scroll
            // target is computed.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            messageAdapter.setEnabled(false);
            messageAdapter.notifyDataSetChanged();
            // Index of the first new message. For example, 50 rows with 3 unread gives 47.
            mLastScrolledItem = messageAdapter.getCount() - newChatUnreadCount;
            tvNewChatUnread.setVisibility(View.GONE);
            newChatUnreadCount = 0;
            chatUnreadMessageList.clear();
        } else if (id == R.id.edit_delete) {
            // After the delete is confirmed, edit mode is also left, so the selection UI closes
            // together with the dialog.
            DialogFactory.showDialogWithDismiss(this, getString(R.string.message_delete_alert), null, new String[]{getString(R.string.delete)}, null, new DialogFactory.ItemClickListener() {
                @Override
                public void onClick(int which) {
                    invokeOnClickForEditDelete(MessageChatActivity.this);
                    invokeOnClickBackOrCancelForEditOrForward(MessageChatActivity.this);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, null);

        } else if (id == R.id.chat_head_cancel) {
            onClickBackOrCancelForEditOrForward();
        } else if (id == R.id.edit_forward) {
            // Forwarding needs contacts permission. A denial does nothing. invoke casts the raw
            // result to Boolean, so the callback must receive a Boolean.
            ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward,
                    new OneArgCallback() {
                        public Unit onResult(Boolean isGranted) {
                            if(isGranted){
                                invokeOnClickForForwardForward(MessageChatActivity.this);
                            }
                            return null;
                        }

                        @Override
                        public Object invoke(Object result) {
                            return onResult((Boolean) result);
                        }
                    });
        } else if (id == R.id.chat_add_emoji_btn) {
            onEmojiBtnClick();
        }
    }

    /**
     * Handles a tap on a message bubble. Missing permissions are asked for first, and on success
     * the method calls itself again with the same arguments. That way storage and then microphone
     * (type 9 only) can be requested one after the other. A refusal leaves the tap without effect.
     */
    public void onClickForContentLayout(final DTMessage msg, final View v, final int position) {
        TZLog.i(tag, "onClickForContentLayout==" + "msgType:" + msg.getMsgType() + " msgId:" + msg.getMsgId() + " position:" + position);
        if (!CommonUtil.checkSdcardPermission()) {
            runWithPermission("msg_click", true, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionManager.ResultCallback() {
                @Override
                public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                    onClickForContentLayout(msg, v, position);
                }

                @Override
                public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

                }
            });
            return;
        }
        int msgType = msg.getMsgType();
        if (msgType == 9 && !CommonUtil.checkRecordPermission()) {
            runWithPermission("msg_click", true, new String[]{"android.permission.RECORD_AUDIO"}, new PermissionManager.ResultCallback() {
                @Override
                public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                    onClickForContentLayout(msg, v, position);
                }

                @Override
                public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

                }
            });
            return;
        }
        // In normal mode the tap acts on the message itself. Otherwise it selects the row.
        if (edit_forward == 0) {
            // A failed message is resent on tap instead of being opened. Voicemail (592) is
            // excluded and goes to its own case.
            if (isFailedMessage(msg) && msg.getMsgType() != 592) {
                messageAdapter.resendMessage(msg);
                return;
            }
            String clipPath;
            switch (msgType) {
                case 2:
                case 17:
                case 91: {
                    // Images in state 15 or 16 are not opened. Videos below also skip state 13.
                    if (msg.getMsgState() == 15 || msg.getMsgState() == 16) {
                        break;
                    }
                    hideSoftInputFromWindow(true);
                    ChatMgr.getInstance().markMessageRead(msg);

                    DtSharingContentMessage contentMsg = (DtSharingContentMessage) msg;

                    String filePath = ToolsForAll.GetDownloadPathOfMessage(contentMsg.getConversationUserId()) + contentMsg.getBigClipName();
                    // A GIF is detected either by the message flag or by the file content. It
                    // opens only in state 11 or 7, but the method returns in every state, so
                    // setUnloadNum is not called for GIFs.
                    if (contentMsg.isGif() || ToolsForImage.isGIF(filePath)) {
                        if (contentMsg.getMsgState() == 11
                                || contentMsg.getMsgState() == 7) {

                            GifDetailActivity.Companion.start(this, filePath, contentMsg.getGifId());
                        }
                        return;
                    }

                    // -1 means the path is not in imageItemList, so no preview is opened.
                    int index = getListData(filePath);
                    if (index == -1) {
                        break;
                    }
                    CommonImagePreviewActivity.startActivity(this, imageItemList, index);
                    overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);

                    setUnloadNum();
                    break;
                }
                case 6:
                case 19:
                case 92: {
                    if (msg.getMsgState() == 15 || msg.getMsgState() == 16 || msg.getMsgState() == 13) {
                        break;
                    }
                    hideSoftInputFromWindow(true);
                    ChatMgr.getInstance().markMessageRead(msg);

                    DtSharingContentMessage videoMsg = (DtSharingContentMessage) msg;

                    String videoPath = ToolsForAll.GetDownloadPathOfMessage(videoMsg.getConversationUserId()) + videoMsg.getBigClipName();
                    File f = new File(videoPath);
                    // The video must exist on disk. If it doesn't, a toast is shown and nothing
                    // else is updated.
                    if (!f.exists()) {
                        Toast.makeText(this, getString(R.string.file_gone), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int index = getListData(videoPath);
                    if (index == -1) {
                        break;
                    }
                    CommonImagePreviewActivity.startActivity(this, imageItemList, index);
                    overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
                    setUnloadNum();
                    refreshWholeItemView(position);
                    break;
                }
                case 3: {
                    onContentLayoutForMap(msg, v, position);
                    break;
                }
                case 18: {
                    onContentLayoutForMap(msg, v, position);
                    break;
                }
                case 93: {
                    onContentLayoutForMap(msg, v, position);
                    break;
                }
                case 9: {
                    if (!recordButton.isRecording()) {
                        hideSoftInputFromWindow(true);
                        onClickVoiceMessage(v, (DtVoiceMessage) msg);
                    } else {
                        Toast.makeText(this, R.string.chat_voice_msg_could_not_be_played_while_speaking, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 336: {
                    if (!recordButton.isRecording()) {
                        hideSoftInputFromWindow(true);
                        ChatMgr.getInstance().markMessageRead(msg);
                        onClickSMSVoiceMessage(v, (DTSmsMmsMessage) msg);
                    } else {
                        Toast.makeText(this, R.string.chat_voice_msg_could_not_be_played_while_speaking, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 592: {
                    TZLog.i(tag, "MessageChatActivity...onClickForContentLayout...voicemail...");
                    if (msg.getMsgState() == 2) {
                        if (!recordButton.isRecording()) {
                            hideSoftInputFromWindow(true);
                            onClickVoicemailMessage(v, (DtSmsVoicemailMessage) msg);
                        }
                    }
                    break;
                }
                case 5:
                case 94: {
                    hideSoftInputFromWindow(true);
                    ChatMgr.getInstance().markMessageRead(msg);
                    DtSharingContentMessage messageSmallClip = (DtSharingContentMessage) msg;
                    // Type 94 reads the contact card from the big clip file. Type 5 reads it from
                    // the small clip file.
                    if (msgType == 94) {
                        clipPath = messageSmallClip.getBigClipName();
                    } else {
                        clipPath = messageSmallClip.getSmallClipName();
                    }
                    ContactBean local = ToolsForContact.JSON2LocalContact(ToolsForAll.GetDownloadPathOfMessage(messageSmallClip.getConversationUserId()),
                            clipPath);
                    if (local != null) {
                        // Long.parseLong throws if the card's user id is not numeric. Id 0 means a
                        // phone-book-only contact. Otherwise the lookup tries known contacts, then
                        // unknown users, then the parsed card itself.
                        long userId = Long.parseLong(local.getUserId());
                        if (userId == 0) {
                            SystemContactProfileActivity.start(this, local);
                        } else {
                            ContactListItemModel phoneDto = ContactDataManager.getInstance().getContactByUserId(userId);
                            if (phoneDto != null) {
                                ElraniaContactProfileActivity.start(this, phoneDto);
                            } else {
                                DTContact unknownUser = UnknownUserManager.getInstance().getContact(userId);
                                if (unknownUser != null) {
                                    ElraniaContactProfileActivity.start(this, unknownUser);
                                } else {
                                    ElraniaContactProfileActivity.start(this, local);
                                }
                            }
                        }
                    }

                    setUnloadNum();
                    refreshWholeItemView(position);
                    break;
                }

                case 1:
                case 1048648: {
                    // Text bubbles open a link only when a pending preview is cached under sender
                    // id and message id. An empty url opens nothing.
                    PendingPreviewItem item = PendingPreviewCacheManager.getInstance().getByKey(msg.getSenderId(), msg.getMsgId());
                    if (item != null) {
                        String url = ToolsForLinkPreview.makeUrl(item.content.trim());
                        if (!TextUtils.isEmpty(url)) {
                            DTEventWebViewActivity.start(activity, url);
                        }
                    }
                }

                break;
                case 1048629:
                    // The first token of the conversation id is taken as the number. If none of
                    // the user's numbers match, the tap is ignored.
                    String numberStr = BlockInboundSmsManager.getInstance().extractFirstToken(msg.getConversationId());
                    PrivatePhoneItemOfMine phoneItemOfMine = PrivatePhoneNumberManager.getInstance().findNumber(numberStr);
                    if (phoneItemOfMine == null) {
                        return;
                    }
                    boolean isSubTypeMatched = PrivatePhoneNumberManager.getInstance().isSubscribed(phoneItemOfMine);
                    boolean subUpgradeNeeded = SubUpgradeHelper.INSTANCE.subUpgradeNeeded(numberStr);
                    TZLog.d(tag, "SubUpgrade, MSG_TYPE_BLOCKED_SENSITIVE_SMS_INFO isInSub = " + isSubTypeMatched + " subUpgradeNeeded = " + subUpgradeNeeded);
                    if (isSubTypeMatched && !subUpgradeNeeded) {
                        // The bind dialog is offered only when both the adwords info and the
                        // pending ad info are empty.
                        if (TextUtils.isEmpty(DtAppInfo.getInstance().getAdwordsInfo()) && TextUtils.isEmpty(DtAppInfo.getInstance().getPendingAdInfo())) {
                            ExtendPrivatePhoneDialog.showBindDialogForSensitiveSms(activity, msg.getConversationId());
                        }
                    } else {
                        if (subUpgradeNeeded) {
                            // Whatever the dialog returns, this chat is closed afterwards.
                            SubUpgradeHelper.INSTANCE.showSubUpgradeDialog((DTActivity) this.activity, numberStr, new OneArgCallback() {
                                public Unit onResult(Boolean aBoolean) {
                                    Activity activity = MessageChatActivity.getActivity(MessageChatActivity.this);
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    return null;
                                }

                                @Override
                                public Object invoke(Object result) {
                                    return onResult((Boolean) result);
                                }
                            });
                            return;
                        }
                        // Reached when the number is not subscribed and needs no upgrade. Only a
                        // US new free number leads to the package purchase screen.
                        if (AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(phoneItemOfMine.phoneNumber)) {
                            PackagePurchaseActivity.start(this.activity, true, true);
                        }
                    }
                    break;
                case 263:
                    int state = ((DtCallStateBubbleMessage) msg).getCallState();
                    // Only these call states reopen the call screen. For any other state the
                    // bubble tap does nothing.
                    if (state == 5 ||
                            state == 8 ||
                            state == 0 ||
                            state == 2) {
                        CallManager.getInstance().startCallActivity();
                        isStartCallActivity = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Only visible rows can be selected. getChildAt counts from the first visible row, so
            // a row at position 12 with first visible 10 is child 2.
            int firstItem = this.listView.getFirstVisiblePosition();
            int lastItem = this.listView.getLastVisiblePosition();
            if (position >= firstItem && position <= lastItem) {
                View itemView = this.listView.getChildAt(position - firstItem);
                if (edit_forward == EDIT) {
                    onSelectItemClick(itemView, position);
                }
            }
        }
    }

}
