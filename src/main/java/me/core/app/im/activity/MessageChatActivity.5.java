package me.core.app.im.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.f_2;
import org.json.JSONObject;

import app.callhistory.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import conversationtype.ConversationTypes;
import app.gif.FavoriteGifManager;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import app.stats.GaTracker;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilSMSTips;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * @ClassName: MessageChatActivity
 * @Description: 进入聊天的聊天界面
 */

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private LinearLayout back;
    private TextView chat_title;
    private EditText edit;
    private DTActivity mActivity;
    private Conversation conversation;
    private TextView chat_status;
    private ImageView mTopCall;
    private TextView mTopCancel;
    private Resources res;
    private ArrayList<DTMessage> unreadMsgList;
    private HashMap<String, String> mAtMap = new HashMap<String, String>();
    private boolean mIsSendSMSBetweenPrivateNumber;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private BroadcastReceiver mReceiver1;
    private BroadcastReceiver mReceiver2;
    private BroadcastReceiver mReceiver3;

    private AdBannerView adBannerView;
    private MessageChatListAdapter messageAdapter;
    private PrivatePhoneItemOfMine item;
    private DTMessage mCurrentLongClickMsg;
    private int mCurrentLongClickMsgPos;
    private float mTranslationX;
    private TextView tvNewChatUnread;//未读消息数
    ActivityResultLauncher<kotlin.l_2> takePhotoLauncher;
    private boolean isShowMenuForUserLongClickMessageDialog;

    /**
     * 切换头部关闭与取消的显示
     */
    private void changeTopUI(boolean editStatus) {
        if (editStatus) {
            mTopCancel.setVisibility(View.VISIBLE);
            mTopCall.setVisibility(View.GONE);
            back.setVisibility(View.INVISIBLE);
            // Zero means not yet computed. The offset is taken once, the first time edit mode is
            // entered, from the laid-out left edge of the title, and then reused.
            if (mTranslationX == 0) {
                mTranslationX = res.getDimension(R.dimen.chat_head_title_padding) - chat_title.getLeft();
            }
            chat_status.setTranslationX(mTranslationX);
            chat_title.setTranslationX(mTranslationX);
            chat_status.setClickable(false);
            chat_title.setClickable(false);
            back.setClickable(false);
        } else {
            mTopCancel.setVisibility(View.GONE);
            // Group conversations never get the call button back here; it stays GONE after edit
            // mode.
            if (!conversation.isGroup()) {
                mTopCall.setVisibility(View.VISIBLE);
            }
            back.setVisibility(View.VISIBLE);
            chat_status.setTranslationX(0);
            chat_title.setTranslationX(0);
            chat_status.setClickable(true);
            chat_title.setClickable(true);
            back.setClickable(true);
        }
    }

    private void changeUnreadListData() {
        // The last visible message is appended, and the whole list is handed to the adapter again.
        unreadMsgList.add(ChatMgr.getInstance().getLastVisibleMessage());
        messageAdapter.setMessages2(unreadMsgList);
    }

    private void checkIfNeedToSubStringForSignature() {
        if (edit == null) {
            return;
        }
        String signature = "";
        if (conversation != null && conversation.isSignatureFlag()) {
            String chatSignature = conversation.getSignature();
            if (chatSignature != null) {
                signature = chatSignature;
            }
        } else if (conversation != null && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen()) {
            // A global signature is used only when this conversation has no signature of its own.
            if (f_2.j(conversation.getSignature())) {
                signature = MessageUtil.getChatSignatureOrEmpty();
            }
        }
        
        // The limit is 1000 bytes in the platform default charset for the typed text and the
        // signature together. For example, 990 bytes of text plus a 20-byte signature is 1010, so
        // the text is passed to getMaxBytesString with a budget of 980 bytes.
        if (edit.getText() != null && edit.getText().toString().getBytes().length + signature.getBytes().length > 1000) {
            int signatureLength = 1000 - signature.getBytes().length;
            String editStr = edit.getText().toString();
            editStr = getMaxBytesString(editStr, signatureLength);
            edit.setText(editStr);
        } else {
            edit.setText(edit.getText());
        }
    }

    private void checkIsShowOfferBar() {
        if (adBannerView != null) {
            // When ads are closed for this private-number SMS the banner is left untouched.
            if (mIsSendSMSBetweenPrivateNumberCloseAd) {
            } else {
                adBannerView.setShowRewardEnable(isShowOfferBar() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog());
                adBannerView.showReward();
            }
        }

    }

    /**
     * 检查是否是隐私号码之间的短信
     *
     * @param conversation
     */
    private void checkIsSmsBetweenPrivateNumber(Conversation conversation) {
        //判断是否是隐私号码之间的免费短信
        if (conversation != null && !conversation.isGroup() && conversation.getType() == 3) {
            if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
                mIsSendSMSBetweenPrivateNumber = false;
                TZLog.i("MessageChatActivity", "checkIsSmsBetweenPrivateNumber isPrivateNumberfreesms:" + mIsSendSMSBetweenPrivateNumber + " isCloseAd:" + mIsSendSMSBetweenPrivateNumberCloseAd);
                return;
            }
            GroupConversation conv = (GroupConversation) conversation;
            String phoneNumber = conv.getOwnerId();
            // Only the first phone number of the conversation is checked.
            String to = (String) conv.getPhoneNumbers().get(0);
            // A cached flag of 1 skips the gateway lookup. Once a gateway reports a private
            // number, the flag is stored, so later openings take this shortcut.
            if (ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conv.getConversationId()) == 1) {
                mIsSendSMSBetweenPrivateNumber = true;
            } else {
                SMSGatewayItem item = SmsManager.getInstance().getSMSGateway(to, phoneNumber);
                // With no gateway entry the flag keeps whatever value it already had.
                if (item != null) {
                    mIsSendSMSBetweenPrivateNumber = item.isPrivateNumber;
                }
                if (mIsSendSMSBetweenPrivateNumber) {
                    ConversationPrivateNumberSMSCloseAdCache.getInstance().setPrivateNumberSms(conv.getConversationId(), 1);
                }
            }
            if (ConversationPrivateNumberSMSCloseAdCache.getInstance().getCloseAd(conv.getConversationId()) == 1) {
                // A cached close-ad flag is honoured only when the conversation has a last message
                // or extra data; otherwise the cache entry is reset to 0.
                if (conv.getLastMessage() != null || conv.getExtra() != null) {
                    mIsSendSMSBetweenPrivateNumberCloseAd = true;
                } else {
                    mIsSendSMSBetweenPrivateNumberCloseAd = false;
                    ConversationPrivateNumberSMSCloseAdCache.getInstance().setCloseAd(conv.getConversationId(), 0);
                }
            }
            TZLog.i("MessageChatActivity", "onStart isPrivateNumberfreesms:" + mIsSendSMSBetweenPrivateNumber + " isCloseAd:" + mIsSendSMSBetweenPrivateNumberCloseAd);
        }
    }

    private boolean checkMyBalanceForSmsChatOfferBar() {
        Float host_free_credits = ToolsForCallRate.GetCreditForFloat(DtAppInfo.getInstance().getFontScale());
        // Returns true when the credit balance is below the minimum, which is the case that shows
        // the offer bar.
        if (host_free_credits < Global.SmsChatOfferBarMinCredits) {
            return true;
        } else {
            return false;
        }
    }

    //查询SMS会话中号码的短信网关状态
    private void checkSMSGateway() {
        if (conversation.getType() == 3) {
            GroupConversation smsConv = (GroupConversation) conversation;
            // Only numbers whose gateway state is unknown are queried, and no query is made when
            // none are left.
            ArrayList<String> phones = SmsUtil.filterUnknownGatewayNumbers(smsConv.getPhoneNumbers(), smsConv.getOwnerId());
            if (phones.size() > 0) {
                SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(phones, smsConv.getOwnerId());
            }
        }
    }

    /**
     * 检查是否需要展示免费电话的提示
     */
    private void checkShouldShowFreeCallTips() {
        if (mTopCall.isShown() &&
                !SharedPreferenceUtilSMSTips.getHasShowFreeCallTips()) {
            // The flag is written before the tips are shown, so they appear at most once, and only
            // while the call button is on screen.
            SharedPreferenceUtilSMSTips.setHasShowFreeCallTips(true);
            showFreeCallTips();
        }
    }

    private void choosePhotoFromCamera() {
        TZLog.i("MessageChatActivity", "takePhoto");
        if (SDCardUtil.hasSDCard()) {
            // From Android 13 only the camera permission is asked for; earlier versions also need
            // external storage read and write.
            String[] permissions = PermissionManager.isAndroid13OrLater() ?
                    new String[]{Manifest.permission.CAMERA} :
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            boolean success = runWithPermission("pick_photo", true, permissions,
                    new PermissionManager.ResultCallback() {
                        @Override
                        public void onSuccess(PermissionManager.PermissionResult result) {
                            callChoosePhotoFromCamera(MessageChatActivity.this);
                        }

                        @Override
                        public void onFail(PermissionManager.PermissionResult result, boolean userAlwaysReject) {
                        }
                    });
            // The camera is launched only when runWithPermission returns true; the activity status
            // is saved first.
            if (!success) return;
            saveActivityStatus();
            takePhotoLauncher.launch(null);
        } else {
            ToolsForAll.showToast(R.string.no_sdcard_canot_capture_photo);
            TZLog.i("MessageChatActivity", "takePhoto, sd card un mounted!");
        }
    }


    /**
     * 通过相册选择图片
     */
    private void choosePhotoFromGallery() {
        // Android 13 and later use the per-media image permission instead of external storage
        // read.
        String[] permissions = PermissionManager.isAndroid13OrLater() ?
                new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean success = runWithPermission("pick_photo", true, permissions,
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        callChoosePhotoFromGallery(MessageChatActivity.this);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean userAlwaysReject) {
                    }
                });
        if (!success) return;
        Intent intent = new Intent(mActivity, ImageGridActivity.class);
        startActivityForResult(intent, 3110);
    }

    // 清除活动状态
    private void clearActivityStatus() {
        SharedPreferencesUtil.saveNameValuePair("chatStatusFlag", false);
    }

    private void clearOldMopubNative() {
        NativeAdHolder.getInstance().clearAdView();
    }

    private void closeKeyboard() {
        if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
            if (FreeSmsManager.getInstance().shouldShowAd()) {
                int wTime = AppConfig.getInstance().getCloseKeyboardWaitTime();
                TZLog.i("MessageChatActivity", "close keyboard wait time = " + wTime);
                // The configured wait is in seconds, so 3 becomes a 3000 ms timer. Zero or a
                // negative value hides the keyboard at once.
                if (wTime > 0) {
                    startCloseKeyboardTimer(wTime * 1000);
                } else {
                    hideSoftInputFromWindow(true);
                }
            }
        }
    }

    private DTMessage compressVideoMessage(Date createTime, Context context, MessageUtil.VideoInfo videoInfo, Conversation conversation2) {
        Bitmap thumbnailBitmap = null;

        DtSharingContentMessage message = null;
        // The do/while(false) lets each break skip the rest and return the current message, which
        // is null at that point.
        do {
            Preconditions.checkNotNull("video info should not be null", videoInfo);
            if (videoInfo == null) {
                break;
            }

            Preconditions.checkNotNull("conversation should not be null", conversation2);
            if (conversation2 == null) {
                break;
            }

            //prepare path
            String currentTimestamp = String.valueOf(System.currentTimeMillis());
            // The last two millisecond digits are added to the second-resolution date, so two
            // videos made within the same second usually get different file names.
            String lastTwoDigits = currentTimestamp.substring(currentTimestamp.length() - 2, currentTimestamp.length());
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmmss");
            String dateText = format.format(createTime);

            String smallThumbName = "video" + dateText + lastTwoDigits + "_s.jpg";
            String largeVideoName = "video" + dateText + lastTwoDigits + "_b.mp4";

            if (conversation2.getType() == 0) {
                message = MessageUtil.createVideoMessage(conversation2);
            } else if (conversation2.getType() == 3) {
                GroupConversation smsConversation = (GroupConversation) conversation2;
                message = MessageUtil.newPhoneSmsVideoMessage(smsConversation);
            } else if (ConversationTypes.isGroupConversationType(conversation2.getType())) {
                SmsConversation smsConversation = (SmsConversation) conversation2;
                message = MessageUtil.newGroupSmsVideoMessage(smsConversation);
            } else {
                String errorMsg = "NewVideoMessage unknown conversation type " + conversation2.getType();
                Preconditions.checkState(errorMsg, false);
            }
            String video_path_src = ToolsForImage.getFilePathFromURI(context, videoInfo.getUri());
            TZLog.i("MessageChatActivity", "src Path is " + video_path_src);
            // Without a readable source path nothing can be compressed, so no message is built or
            // sent.
            if (TextUtils.isEmpty(video_path_src)) {
                TZLog.e("MessageChatActivity", "compressVideoMessage cannot resolve source video path, uri=" + videoInfo.getUri());
                return null;
            }

            String chatImageDir = ToolsForAll.GetDownloadPathOfMessage(conversation2.getConversationId());

            String smallThumbPath = chatImageDir + smallThumbName;
            String largeVideoPath = chatImageDir + largeVideoName;

            thumbnailBitmap = videoInfo.getThumbnail();
            if (thumbnailBitmap == null) {
                return null;
            }

            try {
                thumbnailBitmap = ToolsForImage.ReSizeBitmap(thumbnailBitmap, GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE);
                ToolsForImage.SaveBitmapInFile(smallThumbPath, thumbnailBitmap);
                // The size is narrowed to int, so it is only correct up to Integer.MAX_VALUE bytes
                // (about 2 GB).
                int fileSize = (int) videoInfo.getSize();
                int duration = videoInfo.getDuration();

                message.setMsgTimestamp(createTime.getTime());
                // Each message type has its own content layout. Type 6 is
                // size#duration#thumbWidth#thumbHeight, for example "2048000#<duration>#320#180".
                // Type 19 adds the video width and height before the duration. Type 92 stores the
                // same fields as JSON.
                if (message.getMsgType() == 6) {
                    message.setContent(fileSize + "#" +
                            ToolsForTime.FormatTimeToString(duration) + "#" +
                            thumbnailBitmap.getWidth() +
                            "#" +
                            thumbnailBitmap.getHeight());
                } else if (message.getMsgType() == 19) {
                    message.setContent(fileSize + "#" +
                            thumbnailBitmap.getWidth() + "#" +
                            thumbnailBitmap.getHeight() + "#" +
                            videoInfo.getWidth() + "#" +
                            videoInfo.getHeight() + "#" +
                            ToolsForTime.FormatTimeToString(duration));
                } else if (message.getMsgType() == 92) {
                    JSONObject videoContent = new JSONObject();
                    videoContent.put("size", fileSize);
                    videoContent.put("sw", thumbnailBitmap.getWidth());
                    videoContent.put("sh", thumbnailBitmap.getHeight());
                    videoContent.put("duration", ToolsForTime.FormatTimeToString(duration));
                    message.setContent(videoContent.toString());
                }
                message.setConversationId(conversation2.getConversationId());
                message.setConversationUserId(conversation2.getConversationId());
                message.setGroupChat(conversation2.isGroup());
                message.setMsgState(13);
                message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));


                message.setBigClipId(0L);
                message.setBigClipSize(fileSize);
                message.setBigClipName(largeVideoName);
                message.setBigClipPath(largeVideoPath);

                message.setSmallClipId(0);
                message.setSmallClipSize(ToolsForAll.GetFileSize(smallThumbPath));
                message.setSmallClipName(smallThumbName);
                message.setSmallClipPath(smallThumbPath);

                //video path info
                message.setVideoPath(video_path_src);
                message.setVideoUri(videoInfo.getUri());



            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                TZLog.e("MessageUtil", "ReSizeBitmap...OutOfMemoryError...");
                return null;

            } finally {
                if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                    thumbnailBitmap.recycle();
                }
            }


            // The message is added to the chat and sent before the media. compressAndSendMedia
            // then writes the video to largeVideoPath, the path already recorded in the message.
            addMessageToChat(message);
            ChatMgr.getInstance().sendMessage(message);

            MessageUtil.compressAndSendMedia(message, largeVideoPath, context, video_path_src, videoInfo.getUri());


        } while (false);

        return message;
    }

    private void conversationIsNull(String tag) {
        if (conversation == null) {
            // Each receiver is unregistered and its field set to null, so no later teardown
            // unregisters it a second time. unregisterReceiver throws IllegalArgumentException for
            // a receiver that is not registered.
            if (mReceiver1 != null) {
                unregisterReceiver(mReceiver1);
            }
            if (mReceiver2 != null) {
                unregisterReceiver(mReceiver2);
            }
            if (mReceiver3 != null) {
                unregisterReceiver(mReceiver3);
            }
            mReceiver1 = null;
            mReceiver2 = null;
            mReceiver3 = null;
            TZLog.i("MessageChatActivity", tag + " conversaiton is null");
            GaTracker.getInstance().setFlag(tag + "...conversation is null", false);
            finish();
        }
    }


    /**
     * 创建长按时弹出的菜单
     *
     * @param message  长按的消息
     * @param position 消息的位置
     * @param anchor   锚点
     */
    private void createLongClickMenu(DTMessage message, int position, View anchor) {
        int menuId;
        if (message.getMsgType() == 1) {
            if (needShowRecallMenu(message)) {
                menuId = R.menu.chat_item_menu_text_recall;
            } else {
                menuId = R.menu.chat_item_menu_text;
            }
        } else if (message.getMsgType() == 2 || message.getMsgType() == 17 || message.getMsgType() == 91) {
            DtSharingContentMessage msd = (DtSharingContentMessage) message;
            if (needShowRecallMenu(message)) {
                // GIFs get a menu with or without the favorite entry, depending on whether this
                // GIF is already a favorite.
                if (msd.isGif()) {
                    menuId = FavoriteGifManager.DeleteGifRunnable.isFavorite(msd.getGifId(), msd.getBigClipPath()) ? R.menu.chat_item_menu_gif_recall_no_favorite : R.menu.chat_item_menu_gif_recall_with_favorite;
                } else {
                    menuId = R.menu.chat_item_menu_picture_recall;
                }
            } else {
                if (msd.isGif()) {
                    menuId = FavoriteGifManager.DeleteGifRunnable.isFavorite(msd.getGifId(), msd.getBigClipPath()) ? R.menu.chat_item_menu_gif_no_favorite : R.menu.chat_item_menu_gif_with_favorite;
                } else {
                    menuId = R.menu.chat_item_menu_picture;
                }
            }
        } else if (message.getMsgType() == 6 || message.getMsgType() == 19 || message.getMsgType() == 92) {
            if (needShowRecallMenu(message)) {
                menuId = R.menu.chat_item_menu_video_recall;
            } else {
                menuId = R.menu.chat_item_menu_video;
            }
        } else if (message.getMsgType() == 336 || message.getMsgType() == 592 || message.getMsgType() == 9) {
            if (needShowRecallMenu(message)) {
                menuId = R.menu.chat_item_menu_voice_recall;
            } else {
                menuId = R.menu.chat_item_menu_voice;
            }
        } else if (message.getMsgType() == 3 || message.getMsgType() == 93 || message.getMsgType() == 18) {
            if (needShowRecallMenu(message)) {
                menuId = R.menu.chat_item_menu_map_recall;
            } else {
                menuId = R.menu.chat_item_menu_map;
            }
        } else if (message.getMsgType() == 5 || message.getMsgType() == 94) {
            if (needShowRecallMenu(message)) {
                menuId = R.menu.chat_item_menu_contact_recall;
            } else {
                menuId = R.menu.chat_item_menu_contact;
            }
        } else if(conversation.getType() == 4) {
            menuId = R.menu.chat_item_menu_secretary;
        } else {
            menuId = R.menu.chat_item_menu_default;
        }
        // The message and position are kept for onMenuItemClick, which receives only the menu
        // item.
        mCurrentLongClickMsg = message;
        mCurrentLongClickMsgPos = position;

        PopupMenu popupMenu = new PopupMenu(this, anchor);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(menuId, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                MessageChatActivity.setShowMenuForUserLongClickMessageDialog(MessageChatActivity.this,false);
            }
        });
        popupMenu.show();
        // The flag is set after show(). The dismiss listener clears it through the static setter,
        // whichever way the menu closes.
        isShowMenuForUserLongClickMessageDialog = true;
    }

    private Uri createVideoUri() {
        // Millisecond time gives the file name, so two calls in the same millisecond would
        // collide.
        String fileName = System.currentTimeMillis() + ".mp4"; // 唯一文件名

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q+ 使用 MediaStore API
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/MyVideos");

            // The insert can return null, and callers get that null.
            return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // Android 9 及以下使用传统文件存储
            File videoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), fileName);
            // The authority must match the FileProvider declared for this package as
            // "<package>.fileprovider"; only a URI is made here, and no file is created.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile);
        }
    }
    public static TextView getNewChatUnreadView(MessageChatActivity activity) {
        return activity.tvNewChatUnread;
    }


    public static void dismissSlideToLockPopOf(MessageChatActivity activity) {
        activity.dismissSlideToLockPop();
    }

    public static void showBottomToolsBtnOf(MessageChatActivity activity) {
        activity.showBottomToolsBtn();
    }

    private void deleteAtMember(String deletedAtName) {
        if (deletedAtName != null && !deletedAtName.isEmpty()) {
            deletedAtName = deletedAtName.trim();
            // The text shown carries a leading "@" but the stored values are compared without it.
            if (deletedAtName.startsWith("@")) {
                deletedAtName = deletedAtName.substring(1, deletedAtName.length());
            }
            // The method returns right after the remove, so iteration never goes on over a map
            // changed under it; a further step would throw ConcurrentModificationException. Only
            // the first match is removed, and HashMap gives no order, so with several matches
            // which one goes is not fixed.
            for (Map.Entry<String, String> entry : mAtMap.entrySet()) {
                // This is a substring match, so a deleted name "Al" also matches a stored value
                // "Alice".
                if (entry.getValue().contains(deletedAtName)) {
                    mAtMap.remove(entry.getKey());
                    return;
                }
            }
        }
    }

    //删除消息，未读时同时更新未读数
    private void deleteDataForEdit(DTMessage msg) {
        messageAdapter.removeMessage(msg);
        ChatMgr.getInstance().removeMessageFromChat(msg, true);
        // Unread counters change only for received messages that are still unread.
        if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && msg.getIsRead() == 0) {
            UnreadManager.getInstance().deleteUnreadMsgNum(msg.getConversationId(),1);
            // A type-592 voicemail also lowers the pending unread count and clears the voicemail
            // entry for its call session.
            if (msg.getMsgType() == 592) {
                UnreadManager.getInstance().deletePendingUnreadNum(msg.getConversationId(),1);
                DtSmsVoicemailMessage vm = (DtSmsVoicemailMessage) msg;
                CallHistoryManager.getInstance().clearVoiceMail(vm.getCallSessionId());
            }
        }

    }
}
