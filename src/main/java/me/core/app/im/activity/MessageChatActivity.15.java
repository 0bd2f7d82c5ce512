package me.core.app.im.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;

import com.cjt2325.CameraActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.analytics2.GifEventTracker;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.GroupConversation;
import app.sms.SmsManager;
import app.stats.GaTracker;
import app.callhistory.db.MainLooperThread;
import app.sms.recorder.SmsVoicePlayManager;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.CallEndRefreshAdEvent;
import me.core.app.im.event.CanGetInboundSMSEvent;
import me.core.app.im.event.ChatUnloadClickEvent;
import me.core.app.im.event.ChatUnreadClickEvent;
import me.core.app.im.event.CloseAdEvent;
import me.core.app.im.event.FreeSmsRunoutEvent;
import me.core.app.im.event.GetFreeSMSModeEvent;
import me.core.app.im.event.GroupSwitchRateModeEvent;
import me.core.app.im.event.HandsetPlugChangedEvent;
import me.core.app.im.event.KeyboardBackEvent;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForVideo;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatActivity extends DTActivity implements EventListener, View.OnClickListener, View.OnTouchListener,
        VoiceMessageListener, PopupMenu.OnMenuItemClickListener,  RecordButton.RecordButtonListener {


    /**
     * Key under which SPOneDayLimitTimesUtils keeps the surprise show count. It is read when
     * arming the timer and written when the ad flow starts.
     */
    private static String SURPRISE_SHOW_TIMES = "surprise_show_times_record";
    private int edit_forward = 0;
    private int editSelectionStart = -1;
    private int lastContentViewHeight;
    private DTTimer closeKeyboardTimer;
    private int activityStatus = 0;
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean showHideAdEnable;
    private boolean isKeyboardAutoHide;
    private boolean mIsSendSMSBetweenPrivateNumber;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    private int listViewHeightOrigin;
    private int mLastScrolledItem;
    private AdBannerView adBannerView;
    private EditText edit;
    private FrameLayout flSMSLowBalance;
    private RelativeLayout footLayout;
    private ImageView imgRightSurprise;
    private MessageChatListAdapter messageAdapter;

    /**
     * Arms the countdown that shows the right-side surprise popup. It returns without a timer when
     * the overall switch is not 1, or when the count recorded under SURPRISE_SHOW_TIMES has
     * reached getSurpriseTotalCount.
     */
    private void startRightSurpriseShowTimer() {
        //控制右下角的
        boolean overall = AdConfig.getInstance().getConfigData().getAdSetting().getAccessRightDownConfig().getOverAll() == 1;
        int times = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES);
        int maxCount = AdConfig.getInstance().getConfigData().getAdSetting().getSurpriseTotalCount();
        boolean canShowRightPop = times < maxCount;
        if (!overall || !canShowRightPop) {
            return;
        }
        // Config holds seconds and CountDownTimer takes milliseconds, so a value of 20 becomes
        // 20000 ms with one tick per second.
        int sessionFreeTime = AdConfig.getInstance().getConfigData().getAdSetting().getAccessRightDownConfig().getChatSessionFreeTime() * 1000;
        if(MockAdTestConfig.getInstance().isMockEnabled()){
            sessionFreeTime = MockAdTestConfig.getInstance().getMockChatSessionFreeTime() * 1000;
        }
        // Any running countdown is cancelled before restarting. The instance is built only while
        // the field is null and is reused afterwards, so a later duration from config or the mock
        // does not change an existing timer.
        stopRightSurpriseShowTimer();
        if (rightSurpriseShowTimer == null) {
            rightSurpriseShowTimer = new CountDownTimer(sessionFreeTime, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    TZLog.i("MessageChatActivity", "rightSurpriseShowTimer onFinish");
                    // The finish time is stored before the popup is shown.
                    lastSurpiseTimerFinishTime = System.currentTimeMillis();
                    showSurpriseRightPop();
                }
            };
        }
        rightSurpriseShowTimer.start();
    }

    /**
     * The list is cleared before copying so entries left from an earlier round do not carry over
     * into the new play order.
     */
    private void startNew3() {
        generalEndAdList();
        currentPlayEndAdList.clear();
        currentPlayEndAdList.addAll(endAdList);
        showNextEndAd();
    }

    private int mBefore;
    private PopupWindow rightPopupWindow;
    ActivityResultLauncher<Uri> captureVideoLauncher;


    /**
     * When runWithPermission returns false the method stops here; a granted request later calls
     * callCaptureVideo from onSuccess instead. Android 13 and later ask only for camera and audio,
     * while older releases also ask for storage.
     */
    private void useOldVideoRecord() {
        if (!this.runWithPermission("pick_video", true,
                        PermissionManager.isAndroid13OrLater() ?
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} :
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        new PermissionManager.ResultCallback() {
                            @Override
                            public void onSuccess(PermissionManager.PermissionResult result) {
                                callCaptureVideo(MessageChatActivity.this);
                            }

                            @Override
                            public void onFail(PermissionManager.PermissionResult result, boolean permanentDeny) {
                            }
                        })) {
            return;
        }
        Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops at 30 s.
        mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        // The media folder must exist before the output file is created in it.
        File folder = new File(SDCardUtil.MEDIA_PATH);
        if (!folder.exists())
            folder.mkdirs();
        try {
            takeVideoPath = SDCardUtil.MEDIA_PATH
                    + ToolsForVideo.getVideoFileName();
            takeVideoFile = new File(takeVideoPath);
            if (!takeVideoFile.exists()) {
                takeVideoFile.createNewFile();
            }
        } catch (IOException e) {
            Toast.makeText(this, "No such file or directory", Toast.LENGTH_LONG).show();
        }
        Toast.makeText(getApplicationContext(),R.string.messages_chat_capture_video_size_limit_tip, Toast.LENGTH_LONG).show();
        // The camera writes into takeVideoFile, and the result comes back under request code 3052.
        Uri imageUri = NougatTools.formatFileProviderUri(this, takeVideoFile);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(mIntent, 3052);
    }
    private Uri caputreVideoUri ;

    // 使用新的视频录制方式
    private void useNewVideoRecord() {
        // When createVideoUri yields null, CameraActivity is started with the same request code
        // 3052, so one result handler serves both recording paths.
        caputreVideoUri = createVideoUri();
        if (null != caputreVideoUri) {
            captureVideoLauncher.launch(caputreVideoUri);
        }else{
            TZLog.e("MessageChatActivity", "capture video use ActivityLauncher error.Use default way");
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, 3052);
        }
    }

    List<Integer> endAdList;
    List<Integer> currentPlayEndAdList;
    
    NativeAdHolder adHeadViewLoader;

    private void startRightSurpriseAni() {
        if (null != imgRightSurprise) {
            imgRightSurprise.startAnimation(getSurprisenimationAnimation());
        }
    }

    /**
     * Both surprise popups are dismissed first. Only with a logged-in network check does the ad
     * flow start and the show count go up. That count is what startRightSurpriseShowTimer compares
     * against the total.
     */
    private void startShowNew3AD(String type) {
        if(null!=adHeadViewLoader){
            TZLog.i("MessageChatActivity", "adHeadViewLoader.canShowNew3Native()=" + adHeadViewLoader.canShowAd());
        }
        new3EntryType = type;
        dismissBottomSurprise();
        disMissRightSurprisePop();
        boolean isOk = ToolsForConnect.CheckNetworkStatusForLogined(MessageChatActivity.this);
        if (isOk) {
            startNew3();
            SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES);
        }
    }

    /**
     * While activityStatus is 1 the popup is left showing. Otherwise the dismissal is tracked,
     * then the popup is closed.
     */
    public void disMissRightSurprisePop() {

        if (this.rightPopupWindow != null && this.rightPopupWindow.isShowing()) {
            if (activityStatus == 1) {

            } else {
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_dismiss", "", 0L);
                rightPopupWindow.dismiss();
            }

        }
    }
    private long lastSurpiseTimerFinishTime;

    private CountDownTimer bottomSurpriseDismissTimer;
    private CountDownTimer rightSurpriseShowTimer;

    private void stopRightSurpriseShowTimer() {
        if (rightSurpriseShowTimer != null) {
            rightSurpriseShowTimer.cancel();
        }
    }

    private void stopBottomSurpriseDismissTimer() {
        if (bottomSurpriseDismissTimer != null) {
            bottomSurpriseDismissTimer.cancel();
        }
    }

    private void stopCloseKeyboardTimer() {
        if (closeKeyboardTimer != null) {
            closeKeyboardTimer.stop();
        }
    }

    private void stopSurpriseTimer() {
        TZLog.i("MessageChatActivity", " stopSurpriseTimer");
        stopRightSurpriseShowTimer();
        stopBottomSurpriseDismissTimer();
    }

    /**
     * Returns at once when nothing is playing. The sender and message ids are read before the
     * player is destroyed and are then passed to the UI reset.
     */
    public void StopSMSVoicePlay() {
        if (SmsVoicePlayManager.getInstance().isStopped()) {
            return;
        }
        String senderId = SmsVoicePlayManager.getInstance().getSenderId();
        String msgID = SmsVoicePlayManager.getInstance().getMsgId();
        SmsVoicePlayManager.getInstance().destroyPlayer();
        stopSMSVoicePlayUI(senderId, msgID);
    }

    private File takeVideoFile;
    private String takeVideoPath;
    private String lastConId;
    private String curConId;
    private Conversation conversation;

    private int curMessageSqlId;

    private ArrayList<DTMessage> unreadMsgList;

    /**
     * The adapter count is taken right after the refresh. The conversation's last message prefers
     * the pending message, then the notice, then the last visible one. With messages but no
     * visible one it is left as it was, and with no messages it is cleared.
     */
    public void changeListData() {

        this.messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
        this.messageAdapter.notifyDataSetChanged();
        mLastScrolledItem = messageAdapter.getCount();
        if (ChatMgr.getInstance().getMessageCount() > 0) {
            DTMessage lastVisibleMessage = ChatMgr.getInstance().getLastVisibleMessage();
            DTMessage notice = this.conversation.getNotice();
            DTMessage msg = this.conversation.getPendingMessage();
            if (null != lastVisibleMessage) {
                if (null != msg) {
                    this.conversation.setLastMessage(msg);
                } else if (null != notice) {
                    this.conversation.setLastMessage(notice);
                } else {
                    this.conversation.setLastMessage(lastVisibleMessage);
                }
            }
        } else {
            this.conversation.setLastMessage(null);
        }
        resetUnreadNewChatCount();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated MENU key events, such as from holding the key, are consumed. The first press
        // still goes through normally.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void enterPushToTalkMode() {
        setCallEnabledFalse();
    }

    public void exitPushToTalkMode() {
        setCallEnabledTrue();
    }

    /**
     * After closing, if this chat was opened from a different conversation, that conversation is
     * reopened with a slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (lastConId != null && !lastConId.equals(curConId)) {
            ChatUtil.startChatFromActivity(ConversationMgr.getInstance().getConversation(lastConId), this);
            overridePendingTransition(R.anim.slide_left_in, R.anim.base_slide_right_out);
        }
    }

    public long getSendMsgCountWhenUnbind(String number) {
        long count = SmsManager.getInstance().getSendTime(number);
        return count;
    }

    /**
     * Returns 0 for a null conversation, for any type other than 3, and when sending between
     * private numbers. getPhoneNumbers() must hold at least one entry, since the first is read
     * without a check.
     */
    public float getSMSRateByConversation() {
        if (null == this.conversation) {
            return 0;
        }
        if (this.conversation.getType() != 3) {
            return 0;
        }
        GroupConversation groupConversation = (GroupConversation)this.conversation;
        String myPhone = groupConversation.getOwnerId();
        String toNumber = groupConversation.getPhoneNumbers().get(0);
        CallRateInfo smsRate;
        // The hop-number query runs only when the unknown count is positive, the display name is
        // non-empty and no rate is cached. The other branch always queries with the callback.
        if (groupConversation.getUnknownCount() > 0 && null != groupConversation.getDisplayName()
                && !"".equals(groupConversation.getDisplayName())) {
            smsRate = RateManager.getInstance().getSmsRateOfPhoneNumber(myPhone, toNumber);
            if (smsRate == null) {
                RateManager.getInstance().queryPhoneNumberSmsRateWithHopNumber(groupConversation.getDisplayName(),
                        groupConversation.getUnknownCount(), toNumber, queryCallRateCallbackForSMSLowBalance);
            }

        } else {
            smsRate = RateManager.getInstance().querySmsRateWithCallback(myPhone, toNumber, queryCallRateCallbackForSMSLowBalance);
        }
        // The rate query above has already been issued in both branches, so the low-balance
        // callback can still fire even though 0 is returned here.
        if (mIsSendSMSBetweenPrivateNumber) {
            return 0;
        } else {
            return getSMSRateByCallRate(smsRate);
        }
    }

    /**
     * Event 2133 only logs and reads the error code. Event 788 replaces the video list and
     * interstitial order, but only when its error code is 0. Other ids are ignored.
     */
    @Override
    public void handleEvent(int eventId, Object data) {
        switch (eventId) {
            case 2133:
                TZLog.i("MessageChatActivity", "DTQueryHasPurchasedCreditsResponse...");
                final DTQueryHasPurchasedCreditsResponse response = (DTQueryHasPurchasedCreditsResponse)data;
                if (null != response) {
                    response.getErrCode();
                }
                break;
            case 788:
                DTGetAdListResponse adResp = (DTGetAdListResponse)data;
                if (null != adResp && adResp.getErrCode() == 0) {
                    TZLog.i("MessageChatActivity", "handleEvent...video=" + adResp.videoList + ", interstitial="
                            + adResp.screenADList);
                    AdManager.getInstance().resetVideoList(adResp.videoList);
                    AdManager.getInstance().resetInterstitialOrder(adResp.screenADList);
                }
                break;
        }
    }

    /**
     * Acts only while a MessageChatActivity is the current activity. The banner is refreshed by
     * stopping and then starting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallEndRefreshAdEvent(CallEndRefreshAdEvent event) {
        if (DTApplication.getInstance() != null) {
            DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof MessageChatActivity) {
                TZLog.i("MessageChatActivity", "native_loader_opt CallEndRefreshAdEvent");
                if (adBannerView != null) {
                    adBannerView.stop();
                    adBannerView.start();
                }
            }
        }
    }

    /**
     * Inbound SMS is released only for conversations of type 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCanGetInboundSMSEvent(CanGetInboundSMSEvent event) {
        if (null != conversation) {
            if (conversation.getType() == 3) {

                BlockInboundSmsManager.getInstance().receiveInboundSmsForConversation(conversation.getConversationId(), 2);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadVoicemailDefaultFileEvent(VoicemailManager.DefaultFileDownloadEvent event) {

        TZLog.i("MessageChatActivity", "handleDownloadVoicemailDefaultFileEvent.......");

        // A null event is ignored; otherwise the item tied to the event's message is redrawn.
        if (event == null) {
            return;
        }
        TZLog.i("MessageChatActivity", "isCanPlay......." + event.isSuccess());
        refreshViewForImageOrVideoOrVoiceItem(event.getMessage());

    }

    /**
     * This, the free-SMS runout event and the rate-mode switch event all lead to the same runout
     * handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetFreeSMSModeEvent(GetFreeSMSModeEvent event) {
        proccessFreeSMSRunoutMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeSmsRunoutEvent(FreeSmsRunoutEvent event) {
        proccessFreeSMSRunoutMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGroupSwitchRateModeEvent(GroupSwitchRateModeEvent event) {
        proccessFreeSMSRunoutMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandsetPlugChangedEvent(HandsetPlugChangedEvent event) {
        long recordingId = event.getRecordingId();
        DtSmsVoicemailMessage msg = ChatMgr.getInstance().findVoicemailMessage(recordingId);
        if (null != msg) {
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
    }

    /**
     * An empty or null unread list leaves the current view untouched. Otherwise the adapter
     * switches to the unread list with list mode -1 and items disabled, and curMessageSqlId is
     * reset to -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadClickEvent(ChatUnreadClickEvent event) {

        unreadMsgList = ChatUtil.loadUnreadMessages(curConId);

        if (unreadMsgList == null || unreadMsgList.isEmpty()) {
            return;
        }
        TZLog.i("MessageChatActivity", "receive ChatUnreadClickEvent  unreadMessageCount:" + unreadMsgList.size());
        curMessageSqlId = -1;
        messageAdapter.setListMode(-1);
        messageAdapter.setMessages2(unreadMsgList);
        messageAdapter.setEnabled(false);
        messageAdapter.notifyDataSetChanged();

        ChatMgr.getInstance().setUnreadMessages(conversation, unreadMsgList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnloadClickEvent(ChatUnloadClickEvent event) {
        TZLog.i("MessageChatActivity", "receive ChatUnloadClickEvent ");
        loadMoreMessages(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleKeyboardBackEvent(KeyboardBackEvent event) {
        isKeyboardAutoHide = false;
        showAdBanner(200L);
    }

    /**
     * Only type 0 is handled. Between private numbers the banner is hidden; for a non-group type-3
     * conversation the close is also stored per conversation id. In every other case the hide flag
     * is simply set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseAdEvent(CloseAdEvent event) {
        TZLog.i("MessageChatActivity", "onEventMainThread CloseAdEvent.type = " + event.getType());
        if (event.getType() == 0) {
            if (mIsSendSMSBetweenPrivateNumber) {
                adBannerView.setVisibility(View.GONE);
                if (null != conversation && !conversation.isGroup() && conversation.getType() == 3) {
                    ConversationPrivateNumberSMSCloseAdCache.getInstance().setCloseAd(conversation.getConversationId(), 1L);
                    mIsSendSMSBetweenPrivateNumberCloseAd = true;
                }
            } else {
                showHideAdEnable = true;
            }
        }
    }

    /**
     * These static accessors let code outside the class reach private fields and methods of a
     * given instance.
     */
    public static EditText getEdit(MessageChatActivity activity) {
        return activity.edit;
    }

    public static void setLastInputText(MessageChatActivity activity, String value) {
        activity.lastInputText = value;
    }


    public static void setMBefore(MessageChatActivity activity, int mBefore) {
        activity.mBefore = mBefore;
    }

    public static void setLastSurpiseTimerFinishTime(MessageChatActivity activity, long time) {
        activity.lastSurpiseTimerFinishTime = time;
    }

    public static  RelativeLayout getFootLayout(MessageChatActivity activity) {
        return activity.footLayout;
    }

    public static void setListViewHeightWhenToolsPop2(MessageChatActivity activity, int height) {
        activity.listViewHeightWhenToolsPop = height;
    }

    public static void setListViewHeightWhenInputPop(MessageChatActivity activity, int height) {
        activity.listViewHeightWhenInputPop = height;
    }

    public static void setListViewHeightOrigin(MessageChatActivity activity, int height) {
        activity.listViewHeightOrigin = height;
    }

    public static void setLastContentViewHeight(MessageChatActivity activity, int height) {
        activity.lastContentViewHeight = height;
    }

    public static FrameLayout getFlSMSLowBalance(MessageChatActivity activity) {
        return activity.flSMSLowBalance;
    }

    public static int getEditForward(MessageChatActivity activity) {
        return activity.edit_forward;
    }

    public static int getCurMessageSqlId(MessageChatActivity activity) {
        return activity.curMessageSqlId;
    }

    public static int getEditSelectionStart(MessageChatActivity activity) {
        return activity.editSelectionStart;
    }

    public static int getCurrentOrientation(MessageChatActivity activity) {
        return activity.currentOrientation;
    }

    public static void invokeOnClickContactSelectButton(MessageChatActivity activity){
        activity.onClickContactSelectButton();
    }

    public static void invokeOnClickForForwardForward(MessageChatActivity activity){
        activity.onClickForForwardForward();
    }

    public static void invokeOnClickForEditDelete(MessageChatActivity activity){
        activity.onClickForEditDelete();
    }

    public static void invokeOnClickBackOrCancelForEditOrForward(MessageChatActivity activity){
        activity.onClickBackOrCancelForEditOrForward();
    }

    public static void invokeOnClickForHeadBack(MessageChatActivity activity){
        activity.onClickForHeadBack();
    }


    public static void invokeOnActivityResultForVideo(MessageChatActivity activity,Uri endVideoUri,Date startTime){
        activity.onActivityResultForVideo(endVideoUri, startTime);
    }

    public static void invokeLoadMoreMessages(MessageChatActivity activity,boolean isLoad){
        activity.loadMoreMessages(isLoad);
    }

    private RateManager.RateCallback queryCallRateCallbackForSMSLowBalance;

    private String lastInputText;

    String new3EntryType;

    /**
     * Types 2, 17 and 91 are cast to DtSharingContentMessage, so they must always be that class.
     * Only GIF content is tracked.
     */
    private void trackForDeleteGif(DTMessage msg) {
        if (msg.getMsgType() == 2
                || msg.getMsgType() == 17
                || msg.getMsgType() == 91) {
            DtSharingContentMessage sharingMsg = (DtSharingContentMessage) msg;
            if (sharingMsg.isGif()) {
                GifEventTracker.instance.trackGifDelete(sharingMsg.getGifId());
            }
        }
    }

    private void trackForForwardGif(DTMessage msg) {
        if (msg.getMsgType() == 2
                || msg.getMsgType() == 17
                || msg.getMsgType() == 91) {
            DtSharingContentMessage sharingMsg = (DtSharingContentMessage) msg;
            if (sharingMsg.isGif()) {
                GifEventTracker.instance.trackGifForward(sharingMsg.getGifId());
            }
        }
    }

    /**
     * Negative seconds are ignored and the tip is left unchanged.
     */
    private void updateCallTime(int seconds) {
        if (seconds >= 0) {
            refreshTouchToReturnCallTips(DtUtil.secondsToCallTimeFormat(seconds));
        }
    }

    /**
     * Recalls one message in the chat. getMessageByIds must return a message, because it is
     * dereferenced without a null check. When the state is 8, its download is cancelled first; for
     * types 91 to 94 the sharing-content download is cancelled as well.
     */
    private void updateOneMessageToRecallMessageInChat(final String userId, final String recallMessageId, final int msgType) {

        final DTMessage recallDTMessage = ChatMgr.getInstance().getMessageByIds(userId, recallMessageId);
        if (recallDTMessage.getMsgState() == 8) {
            DownloaderMgr.getInstance().cancelDownload(recallDTMessage);
            if (recallDTMessage.getMsgType() == 91 || recallDTMessage.getMsgType() == 92
                    || recallDTMessage.getMsgType() == 93 || recallDTMessage.getMsgType() == 94) {
                NewDtMessageManager.getInstance().cancelDownload((DtSharingContentMessage) recallDTMessage);
            }
        }
        if (recallDTMessage instanceof DtVoiceMessage) {
            PushToTalkManager.getInstance().recallVoiceMessage(recallMessageId, userId);
        }
        final ArrayList<DTMessage> messages = new ArrayList<DTMessage>();
        messages.add(recallDTMessage);
        // File deletion is posted to MainLooperThread, while updateMessageType below runs at once.
        // The type change can therefore land before the files are gone.
        MainLooperThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                ConversationMgr.getInstance().deleteMessageFiles(messages);
            }
        });
        ChatMgr.getInstance().updateMessageType(userId, recallMessageId, msgType);
    }

}
