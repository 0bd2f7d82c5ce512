package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ad.util.AdUtils;
import app.stats.GaTracker;
import app.dialog.CustomDialog;
import app.dialog.OfferTipDialog;
import app.telbezo.views.BubbleDrawable;
import app.telbezo.views.FavoriteAddedDialog;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import ad.video.NoOpAdEventListener;
import billing.TelbeZoManager;
import chat.ConversationTypes;
import group.GroupTypeUtil;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallStarter;
import me.core.app.im.event.ShowNextAdEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.New3NativeLoadingDialog;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.view.ConversationMemberSelectView;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    /**
     * Key under which the surprise shows are counted per day.
     */
    private static String SURPRISE_SHOW_TIMES = "surprise_show_times_record";
    ViewGroup mContainer;
    private MessageChatInterceptAbsLayout interceptAbsLayout;
    private RelativeLayout appWallLayout;
    private RelativeLayout appWallLayoutChildren;
    private AdBannerView adBannerView;
    private View chatBottomSurprise;
    private ImageView imgBottomSurprise;
    private CountDownTimer bottomSurpriseDismissTimer;

    private Activity activity;
    private ImageView mTopCall;
    private ConversationMemberSelectView mConMemView;
    private EditText edit;
    private ImageView sendBtn;
    private TextView sendStrNotifyBtn;
    private RecordButton recordButton;
    private BottomMenuLayout bottomMenuLayout;

    private String lastInputText;
    private int editSelection;

    private boolean isFirstIn = true;
    private Conversation conversation;
    private int edit_forward = 0;
    private View activityRootView;
    private DTTimer closeKeyboardTimer;
    private boolean isTalkChat;

    private PopupWindow lessThanOneSecondPop;
    private PopupWindow slideToLockPop;
    private DTTimer popupWindowDismissTimer;
    private int toastHeight;
    private int toastPadding;

    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private OfferTipManager.SuperOfferWallTipListener mOfferTipListener;

    private boolean isStartCallActivity = false;

    private boolean mIsSendSMSBetweenPrivateNumber=false;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd=false;

    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    /**
     * Ordered queue of end ad types consumed by showNextEndAd.
     */
    List<Integer> currentPlayEndAdList;
    private Handler mAdHandler;
    NativeAdHolder adHeadViewLoader;
    String new3EntryType;
    New3NativeLoadingDialog new3NativeInterstitialDialog;

    private void shareFiles(String action, String type, Intent intent) {
        if (intent == null || action == null || type == null) {
            return;
        }

        // Sharing into a type 3 conversation is dropped entirely when SMS cannot be sent.
        // conversation must be non-null here.
        if (conversation.getType() == 3 && !canSendSms()) {
            return;
        }

        // Only ACTION_SEND and ACTION_SEND_MULTIPLE are handled; other actions and MIME types are
        // ignored. A single image passes the whole intent, while a single video passes only its
        // data Uri.
        if (type.startsWith("image/")) {
            if (action.equals(Intent.ACTION_SEND)) {
                onActivityResultForImageExist(intent, new Date(System.currentTimeMillis()));
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> mImageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // A missing or empty stream list sends nothing. Each item gets its own timestamp
                // taken when it is sent.
                if (mImageUris == null || mImageUris.size() <= 0) {
                    return;
                }
                for (int i = 0; i < mImageUris.size(); i++) {
                    sendImage(mImageUris.get(i), new Date(System.currentTimeMillis()));
                }
            }
        } else if (type.startsWith("video/")) {
            if (action.equals(Intent.ACTION_SEND)) {
                onActivityResultForVideo(intent.getData(), new Date(System.currentTimeMillis()));
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> mVideoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (mVideoUris == null || mVideoUris.size() <= 0) {
                    return;
                }
                for (int i = 0; i < mVideoUris.size(); i++) {
                    onActivityResultForVideo(mVideoUris.get(i), new Date(System.currentTimeMillis()));
                }
            }
        }
    }

    private boolean shouldShowGroupCall() {
        if (conversation == null ||  conversation.getType() != 0 || !conversation.isGroup()) {
            return false;
        }
        // The conversation user id must parse as a long; group calls are offered only for group
        // types 2 and 6.
        int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
        return groupType == 2 || groupType == 6;

    }

    private boolean shouldShowSendMoneyOption() {
        // The && order matters: the cast to GroupConversation runs only after the type 3 check, so
        // a type 3 conversation must be a GroupConversation or this throws ClassCastException.
        return conversation.getType() == 3 && !((GroupConversation) conversation).isGroup() && TelbeZoManager.getInstance().isEnable();
    }

    private void showAdBanner(long delayTime) {
        TZLog.i("MessageChatActivity", "showAdBanner delayTime = " + delayTime);
        // Focus is cleared before the early return, so it happens even when ads are closed for
        // private-number SMS.
        edit.clearFocus();
        if (mIsSendSMSBetweenPrivateNumberCloseAd) {
            return;
        }
        if (adBannerView != null && FreeSmsManager.getInstance().shouldShowAd() && FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
            // The ShowNextAdEvent is only raised when a banner view exists and free SMS both
            // allows ads and supports this conversation; the offer banner below is scheduled
            // regardless of those checks.
            jb.c_2.c().l(new ShowNextAdEvent());
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerShowOfferBanner(MessageChatActivity.this);
            }
        }, delayTime);
    }

    private void showAtMemebers(String currentString, int selectionStart, int count) {
        if (!canConversationAtUser()) {
            return;
        }
        // Only a single character typed at selectionStart counts; deletions, pastes and
        // multi-character replacements never open the member list. lastInputText must be non-null
        // here.
        if (lastInputText.length() < currentString.length()) {
            if (count == 1) {
                String currWord = currentString.substring(selectionStart, selectionStart + count).toLowerCase(Locale.US);
                // A full-width "＠" is turned into "@" in the whole text, and the cursor is put
                // back after the inserted character before the check below.
                if ("＠".equals(currWord)) {
                    currentString = currentString.replace("＠", "@");
                    edit.setText(currentString);
                    edit.setSelection(selectionStart + count);
                    currWord = "@";
                }
                if ("@".equals(currWord)) {
                    String extra = conversation.getExtra();
                    // on first entry, a saved "@" does not open the member list
                    if (isFirstIn && extra != null) {
                        if ("@".equals(extra)) {
                            // isFirstIn is cleared only here, so the suppression applies to the
                            // first "@" insertion that meets a saved "@" draft.
                            isFirstIn = false;
                            return;
                        }
                    }
                    String lastWord = "";
                    if (selectionStart != 0) {
                        lastWord = currentString.substring(selectionStart - 1, selectionStart);
                    }
                    // The member list opens only when "@" starts the text or follows a character
                    // that is not an ASCII letter or digit, so "a@" does nothing while " @" or "@"
                    // at the start opens it.
                    if (lastWord.length() == 0 || lastWord.matches("[^a-zA-Z0-9]")) {
                        // Any earlier member view is removed before a new one is built, so the
                        // container never holds two of them.
                        if (mContainer.getChildCount() > 0) {
                            mContainer.removeView(mConMemView);
                        }
                        mConMemView = new ConversationMemberSelectView(this);
                        // Remembers where the "@" was typed so the chosen member can be placed
                        // there later.
                        editSelection = selectionStart;
                        mConMemView.setConversation(conversation);
                        hideSoftInputFromWindow(true);
                        setMemViewListener();

                        mHandler.sendEmptyMessage(30);
                    }
                }
            }
        }
    }
    private void showBalanceNotEnoughWhenAdNotAvailable() {
        if(!mIsSendSMSBetweenPrivateNumber) {
            // 如果私呼下, 不判断余额不足
            int scale = (int) DtAppInfo.getInstance().getScale();
            // The scale is truncated before comparing, e.g. 9.9 becomes 9 and shows the dialog,
            // while 10.0 does not.
            if (scale < 10) {
                DialogUtil.showLowBalanceForSMSDialogForNew(this, conversation);
            }
        }
    }

    private void showBottomSurprise() {
        // Hiding uses INVISIBLE rather than GONE, so the surprise view keeps its space in the
        // layout.
        if (!isCanShowBottoSurprise()) {
            if (chatBottomSurprise.getVisibility() == View.VISIBLE) {
                chatBottomSurprise.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (isShowKeyboard()) {//键盘显示
            if (chatBottomSurprise.getVisibility() == View.VISIBLE) {
                chatBottomSurprise.setVisibility(View.INVISIBLE);
            }
        } else {//键盘不显示
            if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                if (chatBottomSurprise.getVisibility() == View.VISIBLE) {
                    chatBottomSurprise.setVisibility(View.INVISIBLE);
                }
            } else {
                // The surprise is shown only while both the keyboard and the bottom menu are
                // hidden, and the app wall children are collapsed first.
                interceptAbsLayout.setCanShowAppWallLayout(false);
                interceptAbsLayout.setVisibility(View.VISIBLE);
                if(appWallLayoutChildren.getVisibility() != View.GONE) {
                    appWallLayoutChildren.setVisibility(View.GONE);
                }
                appWallLayout.setEnabled(false);
                String isSecretary = "is not secret";
                if(conversation.getLastMessage() != null) {
                    int msgType = conversation.getLastMessage().getMsgType();
                    if(UtilSecretary.isSecretaryMsg(msgType)){
                        isSecretary = "is secret";
                    }
                }
                // The show event is tracked only on the change to visible, so repeated calls are
                // not counted twice, while the animation and the dismiss timer restart on every
                // call.
                if (chatBottomSurprise.getVisibility() != View.VISIBLE) {
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "bottom_surprise_show", isSecretary, 0);
                    chatBottomSurprise.setVisibility(View.VISIBLE);
                }
                imgBottomSurprise.clearAnimation();
                RotateAnimation rotateAnim = getSurprisenimationAnimation();
                imgBottomSurprise.startAnimation(rotateAnim);
                startBottomSurpriseDismissTimer();
            }
        }
    }

    private void showBottomToolsBtn() {
        if (!isTalkChat) {
            // Nothing is hidden when these checks fail; the record button is only ever shown here.
            if (edit_forward == 0) {
                if (conversation.getType() == 0 || (conversation.getType() == 3 && !conversation.isGroup()) || ConversationTypes.supportsRecording(conversation.getType())) {
                    recordButton.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                    sendStrNotifyBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showEndCallConfirmAlert() {
        // The dialog is attached to whichever activity is in front, which need not be this one,
        // and is skipped while the app is in the background.
        final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        CustomDialog.createTwoButtonDialog(activity,
                getString(R.string.call_end_group_call), getString(R.string.call_end_group_call_confirm),
                null, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        triggerEndCall(MessageChatActivity.this);
                    }
                }, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    private void showFavoriteAddedDialog(Activity activity) {
        FavoriteAddedDialog FavoriteAddedDialog = new FavoriteAddedDialog(activity);
        FavoriteAddedDialog.show();
    }

    private void showFreeCallTips() {
        @SuppressLint("InflateParams")
        View layout = LayoutInflater.from(this).inflate(R.layout.chat_free_call_tips, null);
        layout.setBackground(new BubbleDrawable(layout, mTopCall, 1));
        final PopupWindow freeCallTips = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        freeCallTips.setFocusable(false);
        int[] location = new int[2];
        mTopCall.getLocationOnScreen(location);
        // Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT both
        // equal 1, so this matches the portrait value currentOrientation starts with.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            // y sits half a padding below the bottom edge of the call button.
            freeCallTips.showAtLocation(mTopCall, Gravity.NO_GRAVITY, Global.WidthPixels, location[1] + mTopCall.getHeight() + toastPadding / 2);
        }else {
            freeCallTips.showAtLocation(mTopCall, Gravity.NO_GRAVITY, Global.HeightPixels, location[1] + mTopCall.getHeight() + toastPadding / 2);
        }
        (new DTTimer(3000, false, new DTTimer.TimerListener() {
            // One-shot 3000 ms timer; it is stopped even when the activity is finishing and the
            // dismiss is skipped.
            public void onTimer(DTTimer timer) {
                if (!MessageChatActivity.this.isFinishing()) {
                    freeCallTips.dismiss();
                }
                timer.stopTimer();
            }
        })).startTimer();
    }

    private void showGooglePlayServiceNotIntalledAlert() {
        final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        CustomDialog.createTwoButtonDialog(activity,
                getString(R.string.info),
                getString(R.string.google_play_service_not_installed),
                null, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(browserIntent);
                    }
                }, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    private void showInterstitial() {
        TZLog.i("MessageChatActivity", "showInterstitial");
        if (!canShowInterstitialInSecretary()) {
            TZLog.i("MessageChatActivity", "showInterstitial ad is in black list, do not show interstitial");
            GaTracker.getInstance().sendRoutedEvent("secretary", "secretary_ad_not_show_interstitial", "ad in blacklist", 0);
            return;
        }

        // The secretary blacklist is checked before the ad-free flag, so blacklisted cases are
        // still tracked for ad-free users.
        if (SharedPreferenceUtilVariousStatus.isADFree()) {
            TZLog.i("MessageChatActivity", "showInterstitial ad free user");
            return;
        }
        int[] blackAdTypes = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(blackAdTypes));
        InterstitialStrategyManager.getInstance().init(activity, 1);
        // The listener is installed before loadAndPlay so no callback from this load is missed.
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdAllStartLoading() {
                // Do Nothing
            }

            @Override
            public void onAdAllFailed() {
                GaTracker.getInstance().sendRoutedEvent("secretary", "secretary_ad_all_failed", "", 0);
                // When every interstitial fails, the in-feed placement is tried first and the
                // offer tip only if that shows nothing; both are skipped once the activity is gone
                // or finishing.
                DTActivity actionBarActivity = getDtActivity(MessageChatActivity.this);
                if (actionBarActivity != null && !actionBarActivity.isFinishing()) {
                    TZLog.i("MessageChatActivity", "showInterstitial onAdAllFailed interstitial is not shown, showing offer tip...");
                    boolean status = AdManager.getInstance().showAdPlacementAdInFeed(-1, MessageChatActivity.this);
                    if (!status) {
                        triggerShowOfferTip(MessageChatActivity.this);
                    } else {
                        TZLog.i("MessageChatActivity", "showInterstitial onAdAllFailed show inhouse ad in secretary  feed last");
                    }
                }
            }

            @Override
            public void onAdCached(AdInstanceConfiguration adInstanceConfiguration) {
                // Do Nothing
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration adInstanceConfiguration) {
                // Do Nothing
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i("MessageChatActivity", "showInterstitial onAdShowing adProvider = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration adInstanceConfiguration) {
                TZLog.i("MessageChatActivity", "showInterstitial onAdClosed adProvider = " + adInstanceConfiguration.adProviderType);
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration adInstanceConfiguration) {
                // Do Nothing
            }
        });
        InterstitialStrategyManager.getInstance().loadAndPlay(1);
    }

    private void showLessThanOneSecondPop() {
        if (lessThanOneSecondPop == null) {
            initLessThanOneSecond();
        }
        // A tip that is already showing is left alone and its dismiss timer is not restarted.
        if (lessThanOneSecondPop.isShowing()) {
            return;
        }
        int bottomMenuHeight = 0;
        if (bottomMenuLayout.isShown()) {
            bottomMenuHeight = bottomMenuLayout.getHeight();
        }
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            lessThanOneSecondPop.showAtLocation(recordButton, Gravity.NO_GRAVITY, Global.WidthPixels,
                    (activityRootView.getHeight() - bottomMenuHeight) - recordButton.getHeight() - toastHeight + (toastPadding * 3 / 2));
        }else {
            lessThanOneSecondPop.showAtLocation(recordButton, Gravity.NO_GRAVITY, Global.HeightPixels,
                    (activityRootView.getHeight() - bottomMenuHeight) - recordButton.getHeight() - toastHeight + (toastPadding * 3 / 2));
        }
        popupWindowDismissTimer.startTimer();
    }

    private void showNew3Native() {
        if (adHeadViewLoader != null && adHeadViewLoader.canShowAd()) {
            new3NativeInterstitialDialog = new New3NativeLoadingDialog(this, adHeadViewLoader, new3EntryType,
                    SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES));
            new3NativeInterstitialDialog.setCloseAdSide(33);
            new3NativeInterstitialDialog.setAdEventListener(new NoOpAdEventListener() {
                @Override
                public void onDismissed() {
                    super.onReset();
                    if (AdUtils.hasAdCategoryConfig()) {
                        triggerShowOfferBanner(MessageChatActivity.this);
                    }
                    callPrecacheAd(MessageChatActivity.this);
                }
            });
            new3NativeInterstitialDialog.show();
            // The offer banner is hidden after the dialog shows and brought back on dismiss only
            // under the same ad category condition, keeping the two in step.
            if (AdUtils.hasAdCategoryConfig()) {
                hideOfferBanner();
            }
        } else{
            TZLog.d("MessageChatActivity", "showNew3Native can not show");
            // When the native ad cannot show, it is precached unless blocked and the chain moves
            // on to the next queued end ad.
            if (adHeadViewLoader != null && !adHeadViewLoader.isBlocked()) {
                precacheAd();
            }
            showNextEndAd();
        }
    }

    private void showNextEndAd() {
        // The queue is consumed from the front, so each ad type is tried at most once; the removed
        // value becomes the message code for mAdHandler. The list must be non-null.
        if (currentPlayEndAdList.size() > 0) {
            TZLog.i("MessageChatActivity", "showNextEndAd current adType = " + String.valueOf(currentPlayEndAdList.get(0)));
            mAdHandler.sendEmptyMessage(currentPlayEndAdList.remove(0));
        } else {
            TZLog.i("MessageChatActivity", "showNextEndAd do not have next");
        }
    }

    private void showOfferTip() {
        if (mOfferTipListener == null) {
            // The listener is built and registered only once per activity; later calls just
            // request type 1 again.
            mOfferTipListener = new OfferTipManager.SuperOfferWallTipListener() {
                @Override
                public void showSuperOfferWallTipAfter(OfferTip offerTip, DTSuperOfferWallObject offerWall) {
                    if (offerTip.isShowInChat) {
                        new OfferTipDialog(MessageChatActivity.this, R.style.dialog, offerTip, offerWall).showOfferTip();
                    } else {
                        TZLog.i("MessageChatActivity", "not show in chat view");
                    }
                }
            };
            OfferTipManager.getInstance().setSuperOfferWallTipListener(mOfferTipListener);
        }
        OfferTipManager.getInstance().showOfferTipByType(MessageChatActivity.this, 1, null);
    }

    private void showSendBtn() {
        if (sendBtn.getVisibility() != View.VISIBLE) {
            // Swaps only when the send button is hidden; sendStrNotifyBtn is not touched here.
            recordButton.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showSendOrRecordButton() {
        if (edit.getText().length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }

        // The right margin of the input field is reset on every call, whichever button is shown.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) edit.getLayoutParams();
        margin.rightMargin = getResources().getDimensionPixelSize(R.dimen.chat_bottom_edittest_right_margin_48);
        edit.setLayoutParams(margin);
    }

    private void showSlideToLockPop(View anchor) {
        // The popup and its bubble background are built once with the first anchor; later calls
        // reuse them and only the position follows the new anchor.
        if (slideToLockPop == null) {
            @SuppressLint("InflateParams")
            View layout = LayoutInflater.from(this).inflate(R.layout.chat_slide_to_lock_tips, null);
            layout.setBackground(new BubbleDrawable(layout, anchor, 3));
            slideToLockPop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            slideToLockPop.setFocusable(false);
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            // Places the tip above the anchor by its own height plus one padding.
            slideToLockPop.showAtLocation(anchor, Gravity.NO_GRAVITY, Global.WidthPixels, location[1] - toastPadding - toastHeight);
        }else {
            slideToLockPop.showAtLocation(anchor, Gravity.NO_GRAVITY, Global.HeightPixels, location[1] - toastPadding - toastHeight);
        }
    }

    private void showToolsPopLayoutAnimation() {
        // Slides the menu up from its own height over 250 ms; a menu not yet measured has height 0
        // and does not move.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, bottomMenuLayout.getHeight(), 0.0f);
        animation.setDuration(250);
        bottomMenuLayout.startAnimation(animation);
    }

    private void startBottomSurpriseDismissTimer() {
        stopBottomSurpriseDismissTimer();
        // The duration is read on every call but used only when the timer is first built; later
        // calls restart the same timer, so a changed auto-dismiss setting does not reach an
        // instance that already has one. The setting is in seconds, e.g. 5 gives a 5000 ms
        // countdown ticking every 1000 ms.
        int selfcountDown = AdConfig.getInstance().getConfigData().getAccessConfig().getAccessBottomConfig().getAutoDismissTime()*1000;
        if (MockAdTestConfig.getInstance().isMockActive()) {
            selfcountDown = MockAdTestConfig.getInstance().getAutoDismissTime2()*1000;
        }
        if (bottomSurpriseDismissTimer == null) {
            bottomSurpriseDismissTimer = new CountDownTimer(selfcountDown, 1000) {

                @Override
                public void onTick(long l) {
                    // Do not display countdown
                }

                @Override
                public void onFinish() {
                    TZLog.i("MessageChatActivity", "bottomSurpriseDismissTimer onFinish");
                    callDismissBottomSurprise(MessageChatActivity.this);
                }
            };
        }
        bottomSurpriseDismissTimer.start();
    }

    private void startCallActivity() {
        if (conversation == null) {
            GaTracker.getInstance().setFlag("MessageChatActivity...startCallActivity...conversation == null", false);
            return;
        }
        int status = 0;
        if (mTopCall.getTag() != null) {
            status = (Integer) mTopCall.getTag();
        }

        // A missing tag counts as 0: push-to-talk playback stops and a new free call starts if the
        // user can be called; any other status reopens the current call screen.
        if (status == 0) {
        	PushToTalkManager.getInstance().stopAllPlayers();
            long userID = Long.valueOf(conversation.getConversationUserId());
            if (CallManager.getInstance().canCallUser(userID)) {
                CallStarter.startFreeCallForChat(this, userID);
            }
        } else {
            isStartCallActivity = true;
            CallManager.getInstance().startCallActivity();
        }
    }

    private void startCloseKeyboardTimer(long delay) {
        // Stops any pending timer so only the latest delay hides the keyboard.
        if (closeKeyboardTimer != null) {
            closeKeyboardTimer.stopTimer();
        }
        closeKeyboardTimer = new DTTimer(delay, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                hideSoftInputFromWindow(true);
            }
        });
        closeKeyboardTimer.startTimer();
    }

}
