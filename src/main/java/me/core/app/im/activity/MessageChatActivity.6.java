package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.lzy.imagepicker.bean.ImageItem;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.stats.GaTracker;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.dialog.CustomDialog;
import group.GroupTypeUtil;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener,
        VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {

    private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;

    //handle by self, all message can be received by this handler
    @SuppressLint("HandlerLeak")
    public Handler mHandler;

    private Activity activity;

    private Conversation conversation;

    private PrivatePhoneItemOfMine item;
    private ListView listView;
    private TextView typingView;

    //bottom tool zone
    private EditText edit;
    private ImageView sendBtn;
    private RecordButton recordButton;
    private ImageView addMoreBtn;
    private ImageView addEmojiBtn;
    private BottomMenuLayout bottomMenuLayout;
    private GifSearchLayout gifSearchLayout;

    private List<DTMessage> pickMsgList;
    private List<ImageItem> imageItemList;

    private PopupWindow slideToLockPop;
    private PopupWindow lessThanOneSecondPop;

    private boolean isTalkChat;

    private int editSelectionStart = -1;

    private int listViewHeightWhenToolsPop;
    private int typingViewVisibleFlag;
    private boolean isStartCallActivity;
    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;

    // app wall layout
    private MessageChatInterceptAbsLayout interceptAbsLayout;
    private RelativeLayout appWallLayout;
    private RelativeLayout appWallLayoutChildren;

    // bottom ad layout
    private RotateAnimation animationSurprise;
    private View chatBottomSurprise;
    private Dialog lowBalanceDialog;
    private AdBannerView adBannerView;

    List<Integer> endAdList;//end ad list
    private ImageView mTopCall; // call button at the top of activity

    ActivityResultLauncher<PickVisualMediaRequest> pickVideoMedia;


    /**
     * The tracking event fires only when the view was actually visible. INVISIBLE keeps its layout
     * space. The app wall layout is disabled in every case.
     */
    private void dismissBottomSurprise() {
        if (chatBottomSurprise.getVisibility() == View.VISIBLE) {
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "bottom_surprise_dismiss", "", 0L);
            chatBottomSurprise.setVisibility(View.INVISIBLE);
        }
        if (appWallLayoutChildren.getVisibility() != View.GONE) {
            appWallLayoutChildren.setVisibility(View.GONE);
        }
        appWallLayout.setEnabled(false);
    }

    private void dismissLessThanOneSecondPop() {
        // Skipped while the activity is finishing.
        if (lessThanOneSecondPop != null && lessThanOneSecondPop.isShowing() && !isFinishing()) {
            lessThanOneSecondPop.dismiss();
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that exists but is not
     * showing stays referenced.
     */
    private void dismissLowBalanceDialog() {
        if (lowBalanceDialog != null && lowBalanceDialog.isShowing()) {
            lowBalanceDialog.dismiss();
            lowBalanceDialog = null;
        }
    }

    private void dismissSlideToLockPop() {
        if (slideToLockPop != null && !isFinishing()) {
            slideToLockPop.dismiss();
        }
    }

    private void doPickVideoFromGallery() {
        pickVideoMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build());
    }

    private void enableShowChatMenuLayout() {
        mTopCall.setEnabled(true);
        mTopCall.getDrawable().setAlpha(255);

    }

    /**
     * A call still in CALLING is cancelled. Any later state is ended on behalf of the current user
     * id.
     */
    private void endCall() {
        DTCall currentCall = getCurrentCall();
        if (currentCall == null) {
            return;
        }
        DTCall.CallState state = currentCall.getCallState();
        if (state == DTCall.CallState.CALLING) {
            currentCall.cancelCall(false);
        } else {
            currentCall.endCallByUser(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()));
        }
    }

    private void enterSearchMode() {
        setEditTextSearchMode();
        hideSendButton();
    }

    // Opens a gallery app for the given mime type, trying known gallery packages before the generic picker
    private void enterSystemGallery(String mimeType, int requestCode) {
        // The same intent is retried with each gallery package in turn. The last attempt uses a
        // fresh intent with no package, so any handler may answer. If none exists, only a tracking
        // flag is set and nothing opens.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType(mimeType);

        try {
            intent.setPackage("com.android.gallery3d");
            startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException ignored) {
        }

        try {
            intent.setPackage("com.miui.gallery");
            startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException ignored) {
        }

        try {
            intent.setPackage("com.meizu.media.gallery");
            startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException ignored) {
        }

        try {
            intent.setPackage("com.sec.android.gallery3d");
            startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException ignored) {
        }

        try {
            Intent sIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            sIntent.setType(mimeType);
            startActivityForResult(sIntent, requestCode);
            return;
        } catch (ActivityNotFoundException e) {
            GaTracker.getInstance().setFlag("MessageChatActivity...ACTION_GET_CONTENT...ActivityNotFoundException", false);
        }
    }

    /**
     * Does nothing unless the gif search layout is in search mode.
     */
    private void exitSearchMode() {
        if (gifSearchLayout != null && gifSearchLayout.isSearchMode()) {
            gifSearchLayout.setSearchMode(false);

            setEditTextNormalMode();
            showSendOrRecordButton();

        }
    }


    /**
     * endAdList must be non-null on entry. When the config has no list, the field is replaced by a
     * new list. Any other holder of the old list keeps the cleared one.
     */
    private void generalEndAdList() {
        this.endAdList.clear();
        List<Integer> tempIntegers = VideoInterstitialConfig.getInstance().getAdPositionListWithPosition(33);
        if (tempIntegers == null) {
            this.endAdList = new ArrayList<Integer>();

            this.endAdList.add(998);
        } else {
            this.endAdList.addAll(tempIntegers);
        }

        // An active mock config overrides whatever was loaded above.
        if (MockAdTestConfig.getInstance().isMockActive()) {
            this.endAdList.clear();
            this.endAdList.addAll(MockAdTestConfig.getInstance().getAdPositionList());
        }
    }

    private Drawable getBackground() {
        return getWindow().getDecorView().getBackground();
    }

    /**
     * Order matters. A non-PSTN inbound call takes precedence over the hybrid check, and a hybrid
     * call placed by this client shows its own display name. Everything else lists the calling
     * users separated by commas.
     */
    private String getCallConnectedNameTitle() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call == null) {
            return "";
        }

        if (!call.isPstnCall()) { // Not Hybrid or PSTN
            if (call.isInboundCall()) {
                return getInboundCallTitle();
            }
            if (call.isFreeCallViaPstn()) { // Hybrid from current client or others
                if (call.isCallFromSelf()) { //Current client
                    return call.getDisplayName();
                } else {
                    return getHybridCallTitle();
                }
            }
            return DtUtil.getTitleByUsersWithSplit(call.getCallingCommandsUsers(), ", ");
        } else { // PSTN
            return call.getDisplayLabel();
        }
    }

    private int getChatMessagePosition(DTMessage dtMessage) {
        int messagePosition = -1;
        List<DTMessage> chatMessages = ChatMgr.getInstance().getSortedMessages();
        for (int i = 0; i < chatMessages.size(); i++) {
            DTMessage msg = chatMessages.get(i);
            if (msg.equals(dtMessage)) {
                messagePosition = i;
                TZLog.d("MessageChatActivity", "ImagePicker, getChatMessagePosition found pos: " + messagePosition);
                break;
            }
        }

        return messagePosition;
    }

    /**
     * A type 3 conversation that is not a group must be a GroupConversation with at least one
     * phone number, or the cast or get(0) throws. The internet PSTN call is checked before the
     * general current call. Either one is dropped if its calling number differs from the
     * conversation's first number.
     */
    private DTCall getCurrentCall() {
        DTCall currentCall = CallManager.getInstance().findCallByNumber(conversation.getConversationUserId());
        if (currentCall == null && conversation.getType() == 3 && !conversation.isGroup()) {
            InternetPstnCall internetPstnCall = PSTNCallManager.getInstance().getInternetCall();
            if (internetPstnCall != null) {
                currentCall = internetPstnCall.getDtCall();
                if (currentCall != null) {
                    List<String> phoneNumbers = ((GroupConversation) conversation).getPhoneNumbers();
                    if (!phoneNumbers.get(0).equals(currentCall.getCallingPhoneNumber())) {
                        return null;
                    }
                }

            } else {
                currentCall = CallManager.getInstance().getCurrentCall();
                if (currentCall != null) {
                    List<String> phoneNumbers = ((GroupConversation) conversation).getPhoneNumbers();
                    if (!phoneNumbers.get(0).equals(currentCall.getCallingPhoneNumber())) {
                        return null;
                    }
                }
            }
        }
        return currentCall;
    }

    private String getHybridCallTitle() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call == null) {
            return "";
        }
        if (!call.isFreeCallViaPstn()) {
            return "";
        }
        // The incoming message must be non-null here. A null sender number and this fixed number
        // both show the unknown-number string.
        DTMessage message = call.getIncomingMessage();

        String friendPhoneNumber = message.getMessageSenderInfo().getPhoneNumber();
        if (friendPhoneNumber != null) {
            ContactListItemModel contactAccount = ContactDataManager.getInstance().findContactByNumber(friendPhoneNumber);
            if (contactAccount != null) {
                return contactAccount.getContactNameForUI();
            } else {
                if ("99999999999".equals(friendPhoneNumber)) {
                    return getString(R.string.unknown_phone_number);
                } else {
                    return DtUtil.getFormatedPhoneNumber(friendPhoneNumber);
                }
            }
        } else {
            return getString(R.string.unknown_phone_number);
        }
    }

    private String getInboundCallTitle() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call == null) {
            return "";
        }
        if (!call.isInboundCall()) {
            return "";
        }
        // Same lookup as the hybrid title. The incoming message must be non-null.
        DTMessage message = call.getIncomingMessage();

        String friendPhoneNumber = message.getMessageSenderInfo().getPhoneNumber();
        if (friendPhoneNumber != null) {
            ContactListItemModel contactAccount = ContactDataManager.getInstance().findContactByNumber(friendPhoneNumber);
            if (contactAccount != null) {
                return contactAccount.getContactNameForUI();
            } else {
                if ("99999999999".equals(friendPhoneNumber)) {
                    return getString(R.string.unknown_phone_number);
                } else {
                    return DtUtil.getFormatedPhoneNumber(friendPhoneNumber);
                }
            }
        } else {
            return getString(R.string.unknown_phone_number);
        }
    }

    /**
     * Rebuilds imageItemList and pickMsgList as parallel lists: index i of one matches index i of
     * the other. Returns the index whose big clip path equals path, or -1 if none matches. If
     * several match, the last one wins.
     */
    private int getListData(String path) {
        int defaultPosition = -1;
        // When this check on path holds, the method returns -1 before either list is cleared.
        if (org.apache.commons.lang.f_2.j(path)) {
            return defaultPosition;
        }

        if (pickMsgList == null) {
            pickMsgList = new ArrayList<>();
        } else {
            pickMsgList.clear();
        }

        if (imageItemList == null) {
            imageItemList = new ArrayList<>();
        } else {
            imageItemList.clear();
        }

        int position = -1;
        List<DTMessage> messageList = new ArrayList<>();
        // The loop runs over a copy of the sorted messages, so it does not walk the manager's list
        // directly.
        messageList.addAll(ChatMgr.getInstance().getSortedMessages());

        for (int i = 0; i < messageList.size(); i++) {
            DTMessage msg = messageList.get(i);
            int type = msg.getMsgType();
            int state = msg.getMsgState();

            if ((type == 2
                    || type == 17
                    || type == 91) &&
                    (state == 4
                            || state == 7
                            || state == 11
                            || state == 1)) {


                // The cast requires every message of these types to be a DtSharingContentMessage.
                // Items with an empty big clip name, and gifs, are skipped and do not advance
                // position.
                DtSharingContentMessage sharingMessage = (DtSharingContentMessage) msg;
                if (sharingMessage.getBigClipName() != null && !"".equals(sharingMessage.getBigClipName()) && !sharingMessage.isGif()) {
                    String wholePath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getBigClipName();
                    position += 1;
                    if (wholePath.equals(path)) {
                        defaultPosition = position;
                    }

                    ImageItem i_t = new ImageItem();
                    i_t.path = wholePath;
                    i_t.timestamp = msg.getMsgTimestamp();
                    imageItemList.add(i_t);
                    pickMsgList.add(msg);
                }
            }

            if ((type == 6
                    || type == 19
                    || type == 92) && (
                    state != 15
                            && state != 16
                            && state != 13)) {

                // For these types, path holds the small clip file and videoPath holds the big
                // clip. The match against path uses the big clip.
                DtSharingContentMessage sharingMessage = (DtSharingContentMessage) msg;
                String wholePath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getBigClipName();
                String videoPath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getSmallClipName();
                position += 1;
                if (wholePath.equals(path)) {
                    defaultPosition = position;
                }

                ImageItem i_t = new ImageItem();
                i_t.path = videoPath;
                i_t.videoPath = wholePath;
                i_t.timestamp = msg.getMsgTimestamp();
                imageItemList.add(i_t);

                pickMsgList.add(msg);
            }

        }
        return defaultPosition;
    }

    /**
     * Shortens str until its encoded bytes fit in maxBytes, dropping whole characters from the
     * end. str must not be null. On Android the default charset used by getBytes is UTF-8, so it
     * matches the decode below.
     */
    private String getMaxBytesString(String str, int maxBytes) {
        int bytesLength1 = str.getBytes().length;
        if (bytesLength1 > maxBytes) {
            int bytesLengthTmp = bytesLength1 - maxBytes;
            // When the excess is more than 4 bytes, the text is first cut to maxBytes + 4 bytes in
            // one step. After that, characters come off one per pass. For example, with maxBytes
            // 10, a 20-byte ASCII string is cut to 14 characters, then 13, 12, 11 and finally 10.
            if (bytesLengthTmp > 4) {
                str = new String(str.getBytes(), 0, maxBytes + 4, Charset.forName("utf-8"));
            }
            str = str.substring(0, str.length() - 1);
            // Recursion repeats until the byte length fits. A character split by the byte cut is
            // removed by the following passes.
            return getMaxBytesString(str, maxBytes);
        } else {
            return str;
        }
    }

    /**
     * A null callRate starts the rate at 0.
     */
    private float getSMSRateByCallRate(CallRateInfo callRate) {
        float rate = (null != callRate) ? ToolsForCallRate.GetCreditForFloat(callRate.getSmsRate()) : 0;
        // free sms or a bought plan makes the rate 0
        if (FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
            // Free SMS applies only while the free quota has not run out. Without free SMS
            // support, bandwidth support plus a bought plan also makes the rate 0.
            if ((CallingPlanManager.getInstance().hasBoughtPlan() || FreeSmsManager.getInstance().isFreeMode()) && !FreeSmsManager.getInstance().getFreeSmsRunout()) {
                rate = 0;
            }
        } else {
            if (FreeSmsManager.getInstance().isBandwidthSupported(conversation) && CallingPlanManager.getInstance().hasBoughtPlan()) {
                rate = 0;
            }
        }
        return rate;
    }

    /**
     * Returns how many SMS parts the text needs, or 0 for empty text. Text that fits in a single
     * message also returns 0, not 1.
     */
    private int getSmsCount(String smsContent) {
        if (TextUtils.isEmpty(smsContent)) {
            return 0;
        }

        // each multi-byte character counts as 2, so at most 70 of them fit in one message,
        // while 140 ASCII characters fit in one message

        boolean has_multi_bytes = hasMultiBytesCharacter(smsContent);
        int MAX_LENGTH = 140;
        int UNICODE = 2;
        int ASCII = 1;
        int SPLIT = 128;

        if (has_multi_bytes) {
            // Multi-byte text splits only above 70 characters, in parts of 64. For example, 150
            // characters give 150 / 64 = 2 full parts plus a remainder of 22, so 3.
            if (smsContent.length() > MAX_LENGTH / UNICODE) {
                int length = smsContent.length();
                // The nested conditional reduces to the remainder of length by the part size, or
                // the full part size when the remainder is 0. A full last part adds nothing to
                // num, and a partial one adds 1. The result is length divided by the part size,
                // rounded up.
                int pages = length % (SPLIT / UNICODE) == 0 ? (length % (SPLIT
                        / UNICODE) == 0 ? (SPLIT / UNICODE)
                        : length % (SPLIT / UNICODE))
                        : length % (SPLIT / UNICODE);
                int num = length / (SPLIT / UNICODE);
                return pages < SPLIT / UNICODE ? num + 1 : num;
            }
        } else {
            // ASCII text splits only above 140 characters, in parts of 128. For example, 300
            // characters give 3 parts, and exactly 256 give 2.
            if (smsContent.length() > MAX_LENGTH / ASCII) {
                int length = smsContent.length();
                int pages = length % (SPLIT / ASCII) == 0 ? (length % (SPLIT
                        / ASCII) == 0 ? (SPLIT / ASCII)
                        : length % (SPLIT / ASCII))
                        : length % (SPLIT / ASCII);
                int num = length / (SPLIT / ASCII);
                return pages < SPLIT / ASCII ? num + 1 : num;
            }
        }

        return 0;

    }

    /**
     * Each non-overlapping match of "e", two digits and one letter or digit is four characters but
     * counts as 2. For example, "ab" followed by one such token has length 6 and counts as 4.
     */
    private int getStringLengthForSendSMS(String content) {
        int length = content.length();
        int emojiLength = 2;
        String pattern = "e[0-9]{2}[a-z0-9]";//000e505f
        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);// CASE_INSENSITIVE
        Matcher m = r.matcher(content);
        while (m.find()) {
            length = length - emojiLength;
        }
        return length;
    }

    /**
     * Created once and reused. The animation swings between 15 and -15 degrees around the view's
     * centre, 400 ms per swing, for 10000 repeats (about 4000 s). The later linear interpolator
     * replaces the overshoot one.
     */
    private RotateAnimation getSurprisenimationAnimation() {
        if (animationSurprise == null) {
            // 初始化animation
            animationSurprise = new RotateAnimation(15, -15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置插补器
            animationSurprise.setInterpolator(new OvershootInterpolator());
            // 设置动画持续周期
            animationSurprise.setDuration(400);
            // 设置重复次数
            animationSurprise.setRepeatCount(10000);
            // 重复模式
            animationSurprise.setRepeatMode(Animation.REVERSE);
            animationSurprise.setInterpolator(new LinearInterpolator());
        }
        return animationSurprise;
    }

    /**
     * totalCount starts at 1 and is kept for group types other than 2 and 6. For type 6 without a
     * GroupModel, the members are added to that 1.
     */
    private void groupCall() {
        int totalCount = 1; // Initialize by 1
        int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));// the group type decides how members are counted
        if (groupType == 2) {
            totalCount = conversation.getUserCount();
            // A user count of 0 falls back to the member list size.
            if (totalCount == 0) {
                ArrayList members = conversation.getMembers();
                if (members != null) {
                    totalCount = members.size();
                }
            }

        } else if (groupType == 6) {
            GroupModel groupModel = ContactDataManager.getInstance().findGroupById(Long.valueOf(conversation.getConversationId()));
            if (groupModel != null) {
                totalCount = groupModel.getTotalUserCount();
            } else {
                if (conversation.getMembers() != null) {
                    totalCount += conversation.getMembers().size();
                }
            }
        }
        // Ten or more members stop the call with a note dialog.
        if (totalCount > 9) {

            CustomDialog.createNoteDialog(activity, activity.getString(R.string.tips), getString(R.string.group_call_ten_not_support), Gravity.CENTER, null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        // A nonzero Integer tag on the top call button reopens the call activity instead of
        // placing a new call. Any other tag type would fail the cast.
        Object tag = mTopCall.getTag();
        if (tag != null) {
            int res_id = (Integer) tag;
            if (res_id != 0) {
                isStartCallActivity = true;
                CallManager.getInstance().startCallActivity();
                return;
            }
        }
        onClickCallButton();
    }

    private void handleBottomSurprise() {
        boolean isNotShow = isInNewUserNotSHowTime();
        if (isNotShow) {
            return;
        }
        showBottomSurprise();
    }

    private void handleExitChat() {
        if (!isTalkChat) {
            if (PushToTalkManager.getInstance().isTalking()) {
                PushToTalkManager.getInstance().stopTalk();
            }
        }
    }

    private void handleHideAppWallLayout(boolean isHide) {
        interceptAbsLayout.hideAppWallLayout(isHide);
    }

    private void handleResetAppWallLayout() {
        interceptAbsLayout.resetAppWallLayout();
    }

    private void handleRightSurprise() {
        TZLog.i("MessageChatActivity", "handleRightSurprise");
        boolean isNotShow = isInNewUserNotSHowTime();
        if (isNotShow) {
            return;
        }
        disMissRightSurprisePop();
        startRightSurpriseShowTimer();
    }

    //return true contains multi bytes
    private static boolean hasMultiBytesCharacter(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            if (Integer.toString(text.charAt(i), 2).length() >= 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * addStatus returns to the default whenever the menu is hidden.
     */
    private void hideBottomMenu() {
        if (addMoreBtn.isActivated())
            addMoreBtn.setActivated(false);

        if (addEmojiBtn.isActivated())
            addEmojiBtn.setActivated(false);

        bottomMenuLayout.setVisibility(View.GONE);
        addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    }

    private void hideBottomMenuAndEnterInputMode() {

        //1. scroll listview to the bottom when showing keyboard
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        hideBottomMenu();
        handleHideAppWallLayout(true);

        edit.requestFocus();
        edit.setSelection(edit.length());
        ToolsForAll.showSoftInputMethod(activity, edit);

        // The list first takes the height it had while the tools were shown. After 300 ms it is
        // set back to MATCH_PARENT, once the bottom items are gone.
        listView.getLayoutParams().height = listViewHeightWhenToolsPop;

        //delay to expand the listview height after the bottom tool items hidden
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //relocate the listview's height
                ListView listView = MessageChatActivity.getListView(MessageChatActivity.this);
                listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }, 300);

    }

    /**
     * Acts only when the input method is active for the edit box.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive(edit)) {
            edit.requestFocus();
            inputManager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideOfferBanner() {
        if (adBannerView == null) {
            return;
        }
        if (adBannerView.getVisibility() != View.GONE) {
            adBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Send and record are both hidden, and the edit box takes a 16dp right margin in their place.
     */
    private void hideSendButton() {
        sendBtn.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) edit.getLayoutParams()).rightMargin =
                getResources().getDimensionPixelSize(R.dimen.chat_bottom_edittest_right_margin_16);
    }

    private void hideTypingView() {
        typingView.setText("");
        typingView.setVisibility(View.GONE);
    }

    /**
     * These static accessors let other classes read, set or trigger private members of a given
     * instance.
     */
    public static TextView getTypingView(MessageChatActivity messageChatActivity) {
        return messageChatActivity.typingView;
    }

    public static void setEditSelectionStart(MessageChatActivity messageChatActivity, int selectionStart) {
        messageChatActivity.editSelectionStart = selectionStart;
    }

    public static int getTypingViewVisibleFlag(MessageChatActivity messageChatActivity) {
        return messageChatActivity.typingViewVisibleFlag;
    }

    public static void triggerEndCall(MessageChatActivity messageChatActivity) {
        messageChatActivity.endCall();
    }

    public static void triggerExitSearchMode(MessageChatActivity messageChatActivity) {
        messageChatActivity.exitSearchMode();
    }

    public static void triggerInterstitial(MessageChatActivity messageChatActivity) {
        messageChatActivity.showInterstitial();
    }

    public static void triggerEnterSearchMode(MessageChatActivity messageChatActivity) {
        messageChatActivity.enterSearchMode();
    }

    public static void triggerLessThanOneSecondPop(MessageChatActivity messageChatActivity) {
        messageChatActivity.showLessThanOneSecondPop();
    }

    public static void triggerShowNext2End(MessageChatActivity messageChatActivity) {
        messageChatActivity.showNextEndAd();
    }

    public static void triggerShowNew3Native(MessageChatActivity messageChatActivity) {
        messageChatActivity.showNew3Native();
    }

    public static void triggerPickVideoFromGallery(MessageChatActivity messageChatActivity) {
        messageChatActivity.doPickVideoFromGallery();
    }

    public static void triggerFavoriteAddedDialog(MessageChatActivity messageChatActivity, Activity context) {
        messageChatActivity.showFavoriteAddedDialog(context);
    }

    public static void setConversation(MessageChatActivity messageChatActivity, Conversation conversation) {
        messageChatActivity.conversation = conversation;
    }

    public static void setAddStatus(MessageChatActivity messageChatActivity, int addStatus) {
        messageChatActivity.addStatus = addStatus;
    }

    public static float getSmsRateForCall(MessageChatActivity messageChatActivity, CallRateInfo callRateInfo) {
        return messageChatActivity.getSMSRateByCallRate(callRateInfo);
    }
}
