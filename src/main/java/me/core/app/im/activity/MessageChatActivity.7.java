package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.stats.GaTracker;
import app.telbezo.views.BubbleDrawable;
import chattype.ConversationTypes;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.dialog3.DialogFactory;
import emoji.EmojiClickListener;
import recorder.OnRecordListener;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NonincentiveAdShowManager;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCredit;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.core.app.im.view.recordbutton.RecordView;
import me.core.app.im.view.recordbutton.SlideToLockView;
import me.elrania.app.expression.data.entity.GifEntity;
import me.elrania.app.expression.gifpreview.GifPreviewFragment;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    private Activity activity;
    private BottomMenuLayout bottomMenuLayout;
    private EditText edit;
    private ListView listView;
    private Conversation conversation;
    private LinearLayout unknownLayoutContainer;
    private RelativeLayout unknownLayout;
    private LinearLayout unknownTextLayout;
    private LinearLayout editBottomLayout;
    private RelativeLayout footLayout;
    private AdBannerView adBannerView;
    private ImageView addMoreBtn;
    private ImageView addEmojiBtn;
    private RecordButton recordButton;
    private ImageView imgRightSurprise;
    private TextView unknownText;
    private TextView unknownAddText;
    private TextView facebookServerText;
    private Button facebookRetryBtn;
    private DTTimer popupWindowDismissTimer;
    private View activityRootView;
    private TextView chat_status;
    private PopupWindow rightPopupWindow;
    private GifSearchLayout gifSearchLayout;
    private PopupWindow lessThanOneSecondPop;
    private int edit_forward = 0;
    private int mOfferPlacement = 8;
    private DTActivity mActivity;
    /**
     * One shared down event is reused for every emoji-panel delete.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);//delete
    private boolean mIsSendSMSBetweenPrivateNumber;
    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    private boolean isShowChooseVideoDialog;
    List<Integer> endAdList;

    private void initBottomMenu() {
        bottomMenuLayout = findViewById(R.id.layout_bottom_menu);
        bottomMenuLayout.setActivity(this);

        this.setExpressionMenuClickListener();
        this.setAddMoreOptionsClickListener();
        bottomMenuLayout.setOnEmojiClickListener(new EmojiClickListener() {
            @Override
            public void onDeleteClick() {
                MessageChatActivity activity = MessageChatActivity.this;
                // The pending span is cleared, then a DEL key event goes to the input so deletion
                // behaves like a keyboard backspace.
                setSpannableString(activity, null);
                getEdit(activity).onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
            }

            @Override
            public void onEmojiClick(SpannableString emoji) {
                MessageChatActivity activity = MessageChatActivity.this;
                setSpannableString(activity, emoji);
                callSetEmoji(activity);
            }
        });

        bottomMenuLayout.setOnGifClickListener(new GifPreviewFragment.GifSelectListener() {
            @Override
            public void onGifSelected(GifEntity gifEntity) {
                callSendGif(MessageChatActivity.this, gifEntity);
            }
        });
    }

    private boolean isAddExpressionMode() {
        return addEmojiBtn.isActivated();
    }

    private boolean isAddMoreMode() {
        return addMoreBtn.isActivated();
    }

    private void initRecordView()
    {
        recordButton = findViewById(R.id.record_button);
        RecordView recordView = (RecordView) findViewById(R.id.record_view);
        SlideToLockView slideToLockView = (SlideToLockView) findViewById(R.id.record_lock_slide);
        slideToLockView.setPopTipsListener(new SlideToLockView.PopTipsListener() {
            @Override
            public void onShow() {
                // The short-recording tip is closed before the lock tip shows, so the two never
                // overlap.
                callDismissLessThanOneSecondPop(MessageChatActivity.this);
                triggerSlideToLockPop(MessageChatActivity.this, slideToLockView);
            }

            @Override
            public void onDismiss() {
                dismissSlideToLockPopOf(MessageChatActivity.this);
            }
        });
        recordButton.setRecordView(recordView);
        recordButton.setRecordButtonListener(this);

        recordView.setRecordButton(recordButton);
        recordView.setSlideToLockButton(slideToLockView);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onRecordStart(long recordTime) {
                // Every recording callback restores the foot layout. Only cancel passes true when
                // stopping.
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                callOnStopRecording(MessageChatActivity.this, false);
            }

            @Override
            public void onRecordStop() {
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                callOnStopRecording(MessageChatActivity.this, false);
                // Only a normal stop shows the short-recording tip; cancel does not.
                triggerLessThanOneSecondPop(MessageChatActivity.this);
            }

            @Override
            public void onCancel() {
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                callOnStopRecording(MessageChatActivity.this, true);
            }
        });
    }

    /**
     * The message goes into the chat view before it is written to the database.
     */
    private void insertDBForSendMsg(DTMessage msg) {
        addMessageToChat(msg);
        ChatMgr.getInstance().insertMessage(msg);
    }

    private boolean isCanShowBottoSurprise() {
        // The bottom surprise needs the remote overall switch to equal 1, unless the mock ad test
        // config overrides it.
        boolean bottomSurpriseEnable = AdConfig.getInstance().getConfigData().getAccessConfig().getAccessBottomConfig().getOverAll() == 1;
        // When the test config is on, it decides instead of the remote setting.
        if (MockAdTestConfig.getInstance().isMockEnabled()) {
            bottomSurpriseEnable = MockAdTestConfig.getInstance().isBottomSurpriseEnabled();
        }

        if (!bottomSurpriseEnable) {
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "bottomSurpriseEnable==fasle", 0);
            dismissBottomSurprise();
            return false;
        }

        // The bottom surprise is hidden and refused while the right-side surprise popup is
        // showing.
        if (rightPopupWindow != null && rightPopupWindow.isShowing()) {
            dismissBottomSurprise();
            return false;
        }

        return isCanShowSurprise();
    }

    private boolean isCanShowFreeSMSAd() {
        TZLog.d("MessageChatActivity", "isCanShowFreeSMSAd canShowAd = " + FreeSmsManager.getInstance().canShowAd() +
                "; supportFreeSMS = " + FreeSmsManager.getInstance().isSupportFreeSms(conversation) +
                "; is Chatwave user to user = " + (conversation.getType() == 0));
        // The free SMS ad needs the manager to allow ads, and the conversation must either support
        // free SMS or be type 0.
        return FreeSmsManager.getInstance().canShowAd()
                && (FreeSmsManager.getInstance().isSupportFreeSms(conversation) || conversation.getType() == 0);
    }

    private void initLessThanOneSecond() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.chat_record_btn_click_tips, null);
        // The bubble is anchored to recordButton, so initRecordView must run before this.
        contentView.setBackground(new BubbleDrawable(contentView, recordButton, 2));
        lessThanOneSecondPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lessThanOneSecondPop.setFocusable(false);
        // The 3000 ms dismiss timer is built only once and kept across repeated calls. Its
        // callback skips dismissing once the activity is finishing.
        if (popupWindowDismissTimer == null)
        {
            popupWindowDismissTimer = new DTTimer(3000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    if (getLessThanOneSecondPop(MessageChatActivity.this) != null && !isFinishing())
                    {
                        getLessThanOneSecondPop(MessageChatActivity.this).dismiss();
                    }
                }
            });
        }
    }

    private void initRightPopupWindow() {
        // The popup is built once and reused. Being non-focusable, it leaves input focus with the
        // activity window.
        if (rightPopupWindow == null) {
            rightPopupWindow = new PopupWindow(MessageChatActivity.this);
            rightPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightPopupWindow.setFocusable(false);
            rightPopupWindow.setOutsideTouchable(false);
            rightPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rightPopupWindow.setAnimationStyle(R.style.chat_surprise_anim_right);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_chat_right_surprise, null);
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_click", "", 0);
                    triggerStartShowNew3AD(MessageChatActivity.this, "FreeStatus");
                }
            });

            // imgRightSurprise is assigned only when the popup is first built.
            imgRightSurprise = (ImageView) popupView.findViewById(R.id.imv_chat_surprise_gift);
            rightPopupWindow.setContentView(popupView);
        }
    }

    private void initViewGoneForEditOrForward() {
        // Edit or forward mode hides the keyboard and the record and foot areas, and shows the
        // edit bar instead.
        hideSoftInputFromWindow(false);
        changeTopUI(true);
        recordButton.setVisibility(View.GONE);
        footLayout.setVisibility(View.GONE);
        editBottomLayout.setVisibility(View.VISIBLE);
    }

    private void initBtnViewVisibility() {
        // Leaving edit or forward mode resets edit_forward to 0. Only types 0, 3 and SMS types
        // keep the status view and the add buttons.
        edit_forward = 0;
        editBottomLayout.setVisibility(View.GONE);
        if (conversation.getType() == 0 || conversation.getType() == 3 || ConversationTypes.isSmsType(conversation.getType())) {
            setStatus();
        } else {
            chat_status.setVisibility(View.GONE);
            addMoreBtn.setVisibility(View.GONE);
            addEmojiBtn.setVisibility(View.GONE);
        }
        resetAddFriendsVisibility();
        resetFootLayoutVisibility();
    }

    private void initChooseVideoDialog() {
        final String chooseExisting = getString(R.string.messages_chat_choose_exist);
        final String captureNew = getString(R.string.messages_chat_choose_video_new);
        final String[] items = new String[]{chooseExisting, captureNew};
        // The flag stays true until the dialog is dismissed. The dismiss listener clears it and
        // re-checks the bottom surprise, so cancel needs no handling of its own.
        isShowChooseVideoDialog = true;
        DialogFactory.showListDialog(this, null, null, items, null, new DialogFactory.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // Indexes outside the two items are ignored. Items are matched by text, so if both
                // strings were equal, only the first branch could run.
                if (which < items.length) {
                    String item = items[which];
                    if (item.equals(chooseExisting)) {
                        triggerPickVideoFromGallery(MessageChatActivity.this);
                        return;
                    }
                    if (item.equals(captureNew)) {
                        callCaptureVideo(MessageChatActivity.this);
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MessageChatActivity activity = MessageChatActivity.this;
                setShowChooseVideoDialog(activity, false);
                triggerHandleBottomSurprise(activity);
            }
        });
    }

    private void initGifSearchLayout() {
        gifSearchLayout = findViewById(R.id.gif_search_view);
        gifSearchLayout.setOnGifClickListener(new Function1<GifEntity, Unit>() {
            @Override
            public Unit invoke(GifEntity gifEntity) {
                callSendGif(MessageChatActivity.this, gifEntity);
                return null;
            }
        });
        gifSearchLayout.setOnFavoriteGifCallback(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean added) {
                if (added) {
                    MessageChatActivity activity = MessageChatActivity.this;
                    triggerFavoriteAddedDialog(activity, activity);
                }
                return null;
            }
        });
    }

    private void initSmsChatUI() {
        // Only type 3 conversations cache the SMS contact.
        if (conversation.getType() == 3) {
            cacheSMSContact();
        }
    }

    private void initUnknowLayout() {
        TZLog.w("MessageChatActivity", "initUnknowLayout is called");
        unknownLayoutContainer = findViewById(R.id.chat_unknown_layout_container);
        unknownLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.messages_chat_unknow_layout, null);
        // Old content is removed first so repeated calls do not stack layouts. The views below are
        // looked up only after the inflated layout is attached, because the activity lookup cannot
        // see it before that.
        unknownLayoutContainer.removeAllViews();
        unknownLayoutContainer.addView(unknownLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        unknownTextLayout = findViewById(R.id.chat_unknown_text_layout);
        unknownText = findViewById(R.id.chat_unknown_text);
        unknownAddText = findViewById(R.id.chat_unknown_text_add);
        // setFlags replaces the whole flag set, so anti-aliasing is switched back on in the next
        // line.
        unknownAddText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        unknownAddText.getPaint().setAntiAlias(true);
        facebookServerText = findViewById(R.id.chat_facebook_text);
        facebookRetryBtn = findViewById(R.id.chat_facebook_btn);
        facebookRetryBtn.setOnClickListener(this);
    }

    private void initCurrConversion() {
        conversation = ChatMgr.getInstance().getCurrConversation();
        // When ChatMgr has no current conversation, it is reloaded from the user id saved under
        // "chatCurConversationUserId". If it is still null, conversationIsNull("onCreate") takes
        // over and no type setup runs.
        if (conversation == null) {
            String conversationUserId = SharedPreferencesUtil.getStringByName("chatCurConversationUserId");
            ChatMgr.getInstance().loadCurrConversation(conversationUserId);
            conversation = ChatMgr.getInstance().getCurrConversation();
        }
        if (conversation != null) {
            if (conversation.getType() == 0) {
                // For a non-group type-0 conversation whose valid flag is 1, the flag is reset to
                // 0 only once the buddy profile is found in the cache.
                if (conversation.getValid() == 1
                        && !conversation.isGroup()) {
                    TZLog.i("MessageChatActivity",
                            " conversation is in valid " + conversation.getConversationId());
                    if (ContactDataManager.getInstance().getBuddyProfileForCache(conversation.getConversationUserId()) != null) {
                        TZLog.i("MessageChatActivity", " the chatwave friend is exist");
                        ConversationMgr.getInstance().updateIsValidByConIdString(
                                conversation.getConversationId(), 0);
                    }
                }
            } else if (conversation.getType() == 3) {
                ((GroupConversation) conversation).resetSendCount();
                // Sent-SMS is marked true only for US users outside the new ad flow. Otherwise it
                // is false.
                if (DtAppInfo.getInstance().isNewAdFlow() || !DtUtil.isUSUser()) {
                    ((GroupConversation) conversation).setSentSms(false);
                } else {
                    ((GroupConversation) conversation).setSentSms(true);
                }
                if (!conversation.isGroup()) {
                    // The product list is requested only when it is null or empty, so reopening a
                    // chat does not refetch it.
                    if ((CallingPlanManager.getInstance().getProductList() == null || CallingPlanManager.getInstance().getProductList().isEmpty())) {
                        TpClient.getInstance().getElraniaProductList(3);
                    }
                }
            } else if (conversation.getType() == 4) {
                // Type 4 conversations are locked to portrait before the message check.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                DTMessage lastMessage = conversation.getLastMessage();
                // A null last message counts as unsupported, so nothing is regenerated.
                boolean msgTypeSupported = lastMessage != null &&
                        (lastMessage.getMsgType() == 595
                                || lastMessage.getMsgType() == 596);

                if (msgTypeSupported) {
                    TZLog.d("MessageChatActivity", "NewOffer, Last message of secretary is about new offer");
                    long timeLast = SharedPreferencesUtil.getLastTimeUpdateNewOfferInSecretary();
                    long timeNow = System.currentTimeMillis();
                    long timeInterval = timeNow - timeLast;
                    // 300000 ms is 5 minutes. The offer wall is forced to regenerate at most once
                    // per window. The timestamp is saved only when offer info is parsed, so
                    // messages without it do not start a window.
                    boolean timeSupported = timeInterval > 300000L;
                    if (timeSupported) {
                        if (UtilSecretary.getNewOfferInfoByWebMessage(lastMessage.getContent()) != null) {
                            TZLog.d("MessageChatActivity", "NewOffer, begin force generate super offer wall");
                            SuperOfferwallMgr.getInstance().reGenerateAppWallAtOnce();
                            SharedPreferencesUtil.saveLastTimeUpdateNewOfferInSecretary(System.currentTimeMillis());
                        }
                    }
                }
            } else {
                if (ConversationTypes.isSmsType(conversation.getType())) {
                    if ((CallingPlanManager.getInstance().getProductList() == null || CallingPlanManager.getInstance().getProductList().isEmpty())) {
                        TpClient.getInstance().getElraniaProductList(3);
                    }
                }
            }
        } else {
            conversationIsNull("onCreate");
        }
    }

    private void initOfferItemLayout() {
        TZLog.i("MessageChatActivity", "initOfferItemLayout mOfferPlacement = " + mOfferPlacement +
                "; mIsSendSMSBetweenPrivateNumber = " + mIsSendSMSBetweenPrivateNumber +
                "; ShowcaseEnable = " + FreeSmsManager.getInstance().isSupportFreeSms(conversation) +
                "; showReward = " + (isShowOfferBar() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()));
        View divider = findViewById(R.id.v_ad_divider);
        // Placement 4 keeps whatever delay the manager already has. Every other placement,
        // including the default 8, takes the configured nonincentive delay.
        if (mOfferPlacement != 4) {
            NonincentiveAdShowManager.getInstance().setDelayTime(
                    AdConfig.getInstance().nonincentiveAdDelayTime);
        }

        adBannerView = findViewById(R.id.ad_banner);
        adBannerView.init(
                mActivity,
                mOfferPlacement,
                isShowOfferBar() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog());
        adBannerView.setShowcaseEnable(FreeSmsManager.getInstance().isSupportFreeSms(conversation));

        adBannerView.setOnResizeListener(new AdBannerView.OnResizeListener() {
            @Override
            public void onResize(int imgWidth, int imgHeight, int imgX, int imgY) {

            }

            @Override
            public void onDraw() {
            }
        });

        ArrayList<DTMessage> msgList = ChatMgr.getInstance().getMessageList();
        // With a null or empty message list, the secretary-native flag and the stored credit type
        // are left as they were.
        if (msgList != null && msgList.size() > 0) {
            DTMessage lastMessage = msgList.get(msgList.size() - 1);
            int msgType = lastMessage.getMsgType();
            boolean canShowSecretaryNative = msgType == 532 ||
                    msgType == 540 ||
                    msgType == 2120 ||
                    msgType == 2008 ||
                    msgType == 3220 ||
                    msgType == 3221 ||
                    msgType == 3222
                    || msgType == 3223
                    || msgType == 3224
                    || msgType == 3225
                    || msgType == 3226
                    || msgType == 3227
                    || msgType == 3228
                    || msgType == 3229;
            if (canShowSecretaryNative) {
                TZLog.i("MessageChatActivity", "msgType = " + msgType + " ; canShowSecretaryNative = true ; content = " + lastMessage.getContent());
                SharedPreferencesUtilCredit.setCreditType(2);
                adBannerView.setCanShowSecretaryNative(true);
            } else if (msgType == 531) {
                if (lastMessage.isCreditByPurchase()) {
                    TZLog.i("MessageChatActivity", "msgType = " + msgType + " ; canShowSecretaryNative = false ; content = " + lastMessage.getContent());
                    adBannerView.setCanShowSecretaryNative(false);
                    SharedPreferencesUtilCredit.setCreditType(1);
                } else {
                    TZLog.i("MessageChatActivity", "msgType = " + msgType + " ; canShowSecretaryNative = true ; content = " + lastMessage.getContent());
                    adBannerView.setCanShowSecretaryNative(true);
                    SharedPreferencesUtilCredit.setCreditType(2);
                }
            } else {
                // Types outside the list disable the native ad but leave the stored credit type
                // unchanged.
                TZLog.i("MessageChatActivity", "msgType = " + msgType + " ; canShowSecretaryNative = false ; content = " + lastMessage.getContent());
                adBannerView.setCanShowSecretaryNative(false);
            }
        }

        // The placement is set before startShow so the banner starts with it.
        adBannerView.setPlacement(mOfferPlacement);
        adBannerView.startShow();
        adBannerView.ShowCloseViewForPrivateNumberSMS(mIsSendSMSBetweenPrivateNumber);
        // Type 4 conversations hide the divider above the banner.
        if (conversation.getType() == 4) {
            divider.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public boolean keyboardShown = false;
            @Override
            public void onGlobalLayout() {
                // Starts below zero so that, if measuring the root view throws, neither branch
                // below runs; both need a positive difference.
                int heightDiff = -10;
                try {
                    heightDiff = getActivityRootView(MessageChatActivity.this).getRootView().getHeight() - getActivityRootView(MessageChatActivity.this).getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A root-to-content height gap above 100 px counts as the keyboard being open. A
                // gap of 1 to 100 px counts as closed. Zero or less, including the -10 fallback,
                // changes nothing.
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    keyboardShown = true;
                    setKeyboardAutoHide(MessageChatActivity.this, true);
                } else if (heightDiff > 0) {
                    // keyboardShown is a field of this listener, so it persists across layouts.
                    // The close handling runs once per open-to-closed change, not on every layout
                    // while the keyboard stays closed.
                    if (keyboardShown) {
                        keyboardShown = false;
                        isShowToolsLayoutForInputHide();
                        getActivityRootView(MessageChatActivity.this).requestFocus();
                    }
                    // The auto-hide flag is set each time the keyboard is seen open. The first
                    // closed layout after that clears it and shows the ad banner once.
                    if (isKeyboardAutoHide(MessageChatActivity.this))
                    {
                        setKeyboardAutoHide(MessageChatActivity.this, false);
                        callShowAdBanner(MessageChatActivity.this, 0);
                    }
                }

                // While the short-recording tip is up, every global layout dismisses it and
                // triggers it again, so it is shown against the layout just computed.
                PopupWindow popupWindow = getLessThanOneSecondPop(MessageChatActivity.this);
                if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                    getLessThanOneSecondPop(MessageChatActivity.this).dismiss();
                    triggerLessThanOneSecondPop(MessageChatActivity.this);
                }
            }

        });
        final SharedPreferences sharedPreferences = SPUtils.getSharedPreferences("SoftInput");
        // Both heights persist in the "SoftInput" preferences across launches. They read 0 until a
        // layout change has recorded one.
        listViewHeightWhenInputPop = sharedPreferences.getInt("listViewHeightWhenInputPop", 0);
        listViewHeightWhenToolsPop = sharedPreferences.getInt("listViewHeightWhenToolsPop", 0);
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Only shrinking layouts are measured. Growth and equal heights are ignored.
                int h = bottom - top;
                if (h < oldBottom - oldTop) {

                    // The keyboard height is recorded only when the bottom menu is gone and the
                    // new height lies strictly between one third and two thirds of the original
                    // height. For an original height of 1500, only 501 to 999 are stored.
                    if (h < getListViewHeightOrigin(MessageChatActivity.this) * 2 / 3 && h > getListViewHeightOrigin(MessageChatActivity.this) / 3
                            && getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.GONE) {
                        setListViewHeightWhenInputPop(MessageChatActivity.this, h);
                        sharedPreferences.edit().putInt("listViewHeightWhenInputPop", getListViewHeightWhenInputPop(MessageChatActivity.this)).apply();
                    }

                    // The tools height is recorded only once the bottom menu is visible and
                    // already measured (height not 0), and only above one third of the original.
                    // There is no upper bound here.
                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.VISIBLE
                            && getBottomMenuLayout(MessageChatActivity.this).getHeight() != 0
                            && h > getListViewHeightOrigin(MessageChatActivity.this) / 3) {
                        setListViewHeightWhenToolsPop2(MessageChatActivity.this, h);
                        sharedPreferences.edit().putInt("listViewHeightWhenToolsPop", getListViewHeightWhenToolsPop(MessageChatActivity.this)).apply();
                    }
                }
            }
        });
    }

    private boolean isAdInAdList(int adref) {
        // The list is filled lazily on first use. endAdList must already be non-null. If
        // generating leaves it empty, the fill is retried on every call.
        if (endAdList.size() == 0) {
            generalEndAdList();
        }
        for (int i = 0; i < endAdList.size(); i++) {
            // The Integer element is unboxed against the int argument, so values are compared, not
            // references.
            if (endAdList.get(i) == adref)
                return true;
        }
        return false;
    }

}
