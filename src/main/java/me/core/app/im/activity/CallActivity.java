package me.core.app.im.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import callrecording.CallRecordingControl;
import callrecording.CallRecordingDialogs;
import app.call.quality2.CallQualityStatisticMgr;
import app.voip.DeviceConfigManager;
import app.dialog.CustomDialog;
import app.dialog.OverlayPermissionDialog;
import app.telbezo.views.ConcentricCircleDrawable;
import follow.FollowListManager;
import grouptype.GroupTypeUtil;
import me.core.app.im.adapter.RouteInfoAdapter;
import me.core.app.im.call.CallInfo;
import me.core.app.im.call.CallListener;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallQuality;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PSTNCallBase;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.PstnCallQualityReport;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DTMFPlayer;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.view.AlwaysMarqueeTextView;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DtPstnCallDTMFMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import app.stats.GaTracker;

public class CallActivity extends DTActivity implements OnClickListener, CallListener, SensorEventListener {
    private static final long KEYPAD_HIDE_ANIM_DURATION = 300;
    private static String tag = "DTCallActivity";
    public static final String TAG_NAME = "Name";
    public static final String TAG_NUM = "Num";
    public static final String TAG_CALLID = "CallId";
    public static final String TAG_CALL_TYPE = "CallType";
    public static final String TAG_CALL_UNKNOWN_NAME = "UnknownUserName";
    public static final String TAG_IS_CONFERENCE = "conference";
    public static final String TAG_ACCESS_CODE = "access_code";
    public static final String TAG_CONFERENCE_ID = "conference_id";

    private RouteInfoAdapter m_call_info_adapter;
    private ImageView mAddImageView;
    private LinearLayout mAddLayout;
    private TextView mAddTextView;
    private ImageView mCallContactImage;
    private LinearLayout mCallInLayout;
    private String mCallId;
    private ImageView mCallInAnswerLayout;
    private ImageView mCallInEndLayout;
    private View mCallKeypadBtnLayout;

    private ImageView mCallKeypadEndBtn;
    private ImageView mCallKeypadHideBtn;
    private LinearLayout mCallMenuLayout;
    private ImageView mCallOutEndLayout;

    private ImageView mContactsImageView;
    private LinearLayout mContactsLayout;
    private TextView mContactsTextView;
    private EditText mTopKeypadNum;
    private ImageView mVoiceMailMessageLayout;
    private ImageView mVoiceMailSpeakerOnLayout;
    private TextView mVoiceMailTransferText;


    private TextView mInAnotherCallHintView;
    private ImageView mKeypadImageView;
    private LinearLayout mKeypadLayout;
    private TextView mKeypadTextView;
    private ImageView mMessageImageView;
    private LinearLayout mMessageLayout;
    private TextView mMessageTextView;
    private ImageView mMuteImageView;
    private LinearLayout mMuteLayout;
    private TextView mMuteTextView;
    private AlwaysMarqueeTextView mNameTextView;
    private TextView mStatusDisplayName;
    private LinearLayout mSpeakerLayout;
    private TextView mSpeakerTextView;
    private ImageView mSpeakerImageView;
    private TextView mStatusTextView;
    private String mStrName;
    private String mStrNumber;

    private ImageView m_iv_red_point;

    private LinearLayout mWantToSpeakLayout;

    private TextView mCallQualityText;
    private TextView mCPUText;
    private TextView mCloudNodeText;
    private TextView mRoundtripText;
    private TextView mPackeyLossText;
    private TextView mPackeyDeliveryText;
    private TextView mOverallDelayText;
    private TextView mWaitTimeText;
    private TextView mAudioMode;
    private TextView mPgsName;
    private TextView mProvider;
    private TextView mTvRudp;
    private TextView mTvSecureSocket;
    private TextView mTvVAD;
    private TextView mTvForceTcp;
    private TextView mUse44kSampleRateStatus;
	private TextView mStaticNoiseLimit;

	private TextView mRudpPriorToTcp;
	private TextView mTvRtpPingEnabled;
    private TextView mTvRtcPingResult;

    private PopupWindow mStatusWindow;
    private ImageView mSettingDialogImageView;
    private Button mSettingsButton;

    private FrameLayout mMenuContainer = null;
    private LinearLayout mMenuMainLayout;
    private LinearLayout mMenuTransferLayout;

    private boolean mIsActivityDestroyed = false;

    private LinearLayout mMenuKeypadLayout;
    private TextView mTvCallNumber;
    private RelativeLayout rootView;

    private boolean mIsKeyapdVisible = false;
    private DTTimer recordTimer;
    private ArrayList<CallInfo> m_call_route_path;

    private ListView mLvRoutePath;
    private PopupWindow m_win_bad_quality_hint;
    private LinearLayout callGroupOwnerPopLayout;

    private CallType mCallType;

    private DTMFPlayer dtmfPlayer;
    public static final String CALL_SETTING_LOSSLESS = "call_setting_lossless";
    public static final String CALL_SETTING_CONNECTION = "call_setting_connection";

    private String conferenceCallAccessCode;

    private String conferenceId;

    private boolean isConferenceCall;

    public enum CallType{
        IN,
        OUT,
        ANSWERING,
        CONNECTED,
        RECONNECTING
    }

    public CallActivity(){
        super();
        m_call_route_path = new ArrayList<CallInfo>();
        mCallType = CallType.OUT;
    }

    private String[] m_strArrayQuality = {"excellent", "good", "bad"};
    private int[] m_intArrayQualityResource = {R.drawable.icon_signal_strongle, R.drawable.icon_signal_normal, R.drawable.icon_signal_bad};

    private BatchTimer m_tickcount = new BatchTimer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStatusBarResource(R.color.keypad_general_bg);
        GaTracker.getInstance().trackScreen(tag);
        setContentView(R.layout.activity_call);

        getIntentData();
        initBottomLayout();

        findView();
        setListener();

        DTCall dtCall =  getCurrentCall();
        if (dtCall != null){
            dtCall.addCallListener(this);
        }else {
            TZLog.e(tag, "dtCall object is null");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (dtCall != null && dtCall.isGroupCall() && dtCall.isGroupOwner()){
            if (dtCall.isInProgress()){
                mNameTextView.setOnClickListener(this);
            }
        }

        mIsActivityDestroyed = false;

        registerReceiver(mBroadcast, new IntentFilter(BroadcastAction.CALL_RECEIVE_MESSAGE));
        registerReceiver(mBroadcast, new IntentFilter(BroadcastAction.CALL_RECORDING_START));
        registerReceiver(mBroadcast, new IntentFilter(BroadcastAction.CALL_RECORDING_STOP));
        registerReceiver(mBroadcast, new IntentFilter(BroadcastAction.UPDATE_UNKNOWN_CALLNAME));
        registerReceiver(mBroadcast, new IntentFilter(BroadcastAction.DISMISS_CALL_RECORDING_FEATURE_FLAG));

        setVolumeControlStream(TpClient.getVolumeMode());

        mSensorManager = (SensorManager) DTApplication.getInstance().getBaseContext().getSystemService(SENSOR_SERVICE);

        if (null!=dtCall){
            if (!SharedPreferencesUtilUserWakeUp.hasMadeCall()){
                SharedPreferencesUtilUserWakeUp.setHasMadeCall(true);
            }
            if (1 == dtCall.getCallType() && !SharedPreferencesUtilUserWakeUp.hasMadePstnCall()) {
                SharedPreferencesUtilUserWakeUp.setHasMadePstnCall(true);
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mStrName = intent.getStringExtra(TAG_NAME);
        mStrNumber = intent.getStringExtra(TAG_NUM);
        mCallId = intent.getStringExtra(TAG_CALLID);
        isConferenceCall = intent.getBooleanExtra(TAG_IS_CONFERENCE, false);
        conferenceCallAccessCode = intent.getStringExtra(TAG_ACCESS_CODE);
        conferenceId = intent.getStringExtra(TAG_CONFERENCE_ID);
    }

    private void findView() {
        mNameTextView = (AlwaysMarqueeTextView) findViewById(R.id.call_top_name);
        mNameTextView.setEllipsize(TruncateAt.END);
        mNameTextView.setSelected(true); // 设置跑马灯效果.

        //初始化拨号盘的上面的内容
        mTopKeypadNum = (EditText) findViewById(R.id.call_top_keypad_num);

        mStatusTextView = (TextView) findViewById(R.id.call_top_status);
        mStatusDisplayName = (TextView)findViewById(R.id.call_top_display_name);
        mStatusDisplayName.setVisibility(View.GONE);
        mInAnotherCallHintView = (TextView)findViewById(R.id.call_top_in_another_call_hint);
        mInAnotherCallHintView.setVisibility(View.GONE);
        mSettingDialogImageView = (ImageView) findViewById(R.id.call_setting_dialog);
        mGroupCallSmsImageView = (ImageView) findViewById(R.id.group_call_sms_icon);
        mRecordingNewFlag = ((ImageView) findViewById(R.id.call_recording_new_feature));

        mTvCallNumber = (TextView) findViewById(R.id.call_caller_number_text);

        mCallContactImage = (ImageView)findViewById(R.id.call_contact_image);
    }

    private void setListener() {
        mGroupCallSmsImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCallType == CallType.IN) {
                    if (isOnProtect()) {
                        return true;
                    }
                    DTCall dtCall = CallManager.getInstance().getCurrentCall();
                    if (dtCall == null) {
                        return true;
                    }
                    if (dtCall.getConversationUserId() != null && !dtCall.getConversationUserId().equals("")) {
                        ChatMgr.getInstance().changeViewToChat(dtCall.getConversationUserId(), CallActivity.this);
                    }
                }
                return true;
            }
        });
        mSettingDialogImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCallType == CallType.IN) {
                    if (isOnProtect()) {
                        return true;
                    }
                    DTCall dtCall = CallManager.getInstance().getCurrentCall();
                    if (dtCall == null) {
                        return true;
                    }
                    if (dtCall.getConversationUserId() != null) {
                        dtCall.getConversationUserId().equals("");
                    }
                    return true;
                }
                if (TpClient.getBuildType() == 1) {
                    createStatusWindows();
                    mStatusWindow.showAsDropDown(findViewById(R.id.call_setting_dialog), 0, 0);
                    return true;
                }
                // a long press of at least 5 ticks opens the call status window
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_tickcount.reset();
                } else if (event.getAction() == MotionEvent.ACTION_UP && m_tickcount.getElapsed() >= 5) {
                    createStatusWindows();
                    mStatusWindow.showAsDropDown(findViewById(R.id.call_setting_dialog), 0, 0);
                }
                return true;
            }
        });
    }

    private void addCallRecordingNewFeatureFlag() {
        boolean flagShown = DtAppInfo.getInstance().isCallRecordingFeatureFlagShown();
        mRecordingNewFlag.setVisibility(flagShown ? View.GONE : View.VISIBLE);
    }

    private void inflateControlPanelLayout(){
        if(mCallMenuLayout == null){
            findCallControlPanelSubViews();

            if (mMuteLayout != null){
                mMuteLayout.setOnClickListener(this);
            }
            if (mKeypadLayout != null){
                mKeypadLayout.setOnClickListener(this);
            }
            if (mSpeakerLayout != null){
                mSpeakerLayout.setOnClickListener(this);
            }
            if (mAddLayout != null){
                mAddLayout.setOnClickListener(this);
            }
            if (mContactsLayout != null){
                mContactsLayout.setOnClickListener(this);
            }
            if (mMessageLayout != null){
                mMessageLayout.setOnClickListener(this);
            }
            if (mWantToSpeakLayout != null){
                mWantToSpeakLayout.setOnClickListener(this);
            }
        }
    }
    private ImageView mTransferImageViewButton;
    private void inflateVoiceMailTransferLayout(){
        if (mMenuContainer == null){
            return;
        }
        if (mMenuTransferLayout != null){
            return;
        }
        RelativeLayout rl=(RelativeLayout)findViewById(R.id.call_layout_root);
        // 先取到容器 然后获得view视图
        getLayoutInflater().inflate(R.layout.activity_call_menu_voicemail_transfer, rl);
        mMenuTransferLayout = (LinearLayout) findViewById(R.id.call_menu_voicemail_transfer);
        mTransferImageViewButton = (ImageView)findViewById(R.id.call_transfer_image)   ;
        mTransferImageViewButton.setBackground(new ConcentricCircleDrawable(this,1));
        mVoiceMailTransferText = (TextView) findViewById(R.id.voice_mail_transfer_text);
        mMenuTransferLayout.setOnClickListener(CallActivity.this);
        mTransferImageViewButton.setOnClickListener(CallActivity.this);
    }

    private void changeMenuView(int menuState) {
        if (menuState == 1) { // show keypad menu
            if (mMenuKeypadLayout != null) {
                mMenuKeypadLayout.setVisibility(View.GONE);
            }
            if (mTvCallNumber != null) {
                mTvCallNumber.setVisibility(View.VISIBLE);
            }
            if (mMenuMainLayout != null) {
                mMenuMainLayout.setVisibility(View.VISIBLE);
            }
            if (mMenuTransferLayout != null) {
                mMenuTransferLayout.setVisibility(View.GONE);
            }
            if (mMenuMainLayout != null) {
                mMenuMainLayout.requestFocus();
            }

        } else { // show main menu normal
            if (mMenuMainLayout != null) {
                mMenuMainLayout.setVisibility(View.INVISIBLE);
            }
            if (mMenuKeypadLayout != null) {
                mMenuKeypadLayout.setVisibility(View.VISIBLE);
            }
            if (mTvCallNumber != null) {
                mTvCallNumber.setVisibility(View.GONE);
            }
            if (mMenuTransferLayout != null) {
                mMenuTransferLayout.setVisibility(View.GONE);
            }
            if (mMenuKeypadLayout != null) {
                mMenuKeypadLayout.requestFocus();
            }
        }
        if (mCallContactImage != null) {
            mCallContactImage.setVisibility(View.VISIBLE);
        }
        /** keypad animation */
        applyTranslationAnim();
    }

    private void applyTranslationAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(KEYPAD_HIDE_ANIM_DURATION);
        set.addAnimation(animation);
        mMenuContainer.startAnimation(set);
    }

    private void findCallControlPanelSubViews(){
        mCallMenuLayout = (LinearLayout) findViewById(R.id.call_menu);
        mMenuMainLayout = (LinearLayout) findViewById(R.id.call_menu_main);
        mMenuContainer = (FrameLayout)findViewById(R.id.call_menu_container);
        mMuteLayout = (LinearLayout) findViewById(R.id.call_mute_layout);
        mMuteImageView = (ImageView) findViewById(R.id.call_mute_image);
        mMuteTextView = (TextView) findViewById(R.id.call_mute_text);
        mKeypadLayout = (LinearLayout) findViewById(R.id.call_keypad_layout);
        mKeypadImageView = (ImageView) findViewById(R.id.call_keypad_image);
        mKeypadTextView = (TextView) findViewById(R.id.call_keypad_text);
        mSpeakerLayout = (LinearLayout) findViewById(R.id.call_speaker_layout);
        mSpeakerImageView = (ImageView) findViewById(R.id.call_speaker_image);
        mSpeakerTextView = (TextView) findViewById(R.id.call_speaker_text);
        mAddLayout = (LinearLayout) findViewById(R.id.call_add_layout);
        mAddImageView = (ImageView) findViewById(R.id.call_add_image);
        mAddTextView = (TextView) findViewById(R.id.call_add_text);
        mContactsLayout = (LinearLayout) findViewById(R.id.call_contacts_layout);
        mContactsImageView = (ImageView) findViewById(R.id.call_contacts_image);
        mContactsTextView = (TextView) findViewById(R.id.call_contacts_text);
        mMessageLayout = (LinearLayout) findViewById(R.id.call_message_layout);
        mMessageImageView = (ImageView) findViewById(R.id.call_message_image);
        mMessageTextView = (TextView) findViewById(R.id.call_message_text);
        mWantToSpeakLayout = (LinearLayout) findViewById(R.id.call_wantospeak_layout);
        //未读消息小红点
        m_iv_red_point=(ImageView) findViewById(R.id.iv_red_point);
        m_iv_red_point.setVisibility(View.GONE);

    }

    private void inflateCallInEndLayout(){
        if (rootView == null){
            rootView = (RelativeLayout)findViewById(R.id.call_bottom);
        }
        rootView.removeAllViews();
        getLayoutInflater().inflate(R.layout.call_in_bottom, rootView);

        mCallInLayout = (LinearLayout) findViewById(R.id.call_in_layout);
        mCallInAnswerLayout = (ImageView) findViewById(R.id.call_in_answer);
        mCallInEndLayout = (ImageView) findViewById(R.id.call_in_end);

        if (mCallInAnswerLayout != null){
            mCallInAnswerLayout.setOnClickListener(this);
        }
        if (mCallInEndLayout != null){
            mCallInEndLayout.setOnClickListener(this);
        }
    }

    private void inflateKeypadLayout(){
        if (mMenuContainer == null){
            return;
        }
        if (mMenuKeypadLayout != null){
            return;
        }

        // 先取到容器 然后获得view视图
        getLayoutInflater().inflate(R.layout.activity_call_menu_keypad, mMenuContainer);
        mMenuKeypadLayout = (LinearLayout) findViewById(R.id.call_menu_keypad);

        findViewById(R.id.call_menu_keypad_one_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_two_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_three_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_four_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_five_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_six_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_seven_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_eight_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_nine_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_ten_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_zero_layout).setOnClickListener(this);
        findViewById(R.id.call_menu_keypad_eleven_layout).setOnClickListener(this);
    }

    private void inflateCallOutEndLayout(){
        if(!mIsKeyapdVisible){
            if (rootView == null){
                rootView = (RelativeLayout)findViewById(R.id.call_bottom);
            }
            rootView.removeAllViews();
            getLayoutInflater().inflate(R.layout.call_out_end, rootView);

            mCallOutEndLayout = (ImageView) findViewById(R.id.call_out_end);

            if (mCallOutEndLayout != null){
                mCallOutEndLayout.setOnClickListener(this);
            }
        }
    }

    private void inflateKeypadEndLayout() {
        if (rootView == null){
            rootView = (RelativeLayout)findViewById(R.id.call_bottom);
        }
        rootView.removeAllViews();
        getLayoutInflater().inflate(R.layout.call_pstn_keypad_bottom, rootView);

        mCallKeypadBtnLayout = findViewById(R.id.call_keypad_btoom_btn);
        mCallKeypadEndBtn = (ImageView) findViewById(R.id.call_keypad_end);
        mCallKeypadHideBtn = (ImageView) findViewById(R.id.call_keypad_hide);

        mCallKeypadEndBtn.setOnClickListener(this);
        mCallKeypadHideBtn.setOnClickListener(this);
    }
    private boolean inVoiceMailTransfer = false;
    private boolean inVoiceMailGreeting = false;

    private void setViewForVoicemailGreeting(){
        if (mCallMenuLayout != null) {
            mCallMenuLayout.setVisibility(View.GONE);
        }
        if (mMenuMainLayout != null){
            mMenuMainLayout.setVisibility(View.INVISIBLE);
        }
        if (mMenuKeypadLayout != null){
            mMenuKeypadLayout.setVisibility(View.GONE);
        }
        setSpeakerOff();
        if (mVoiceMailTransferText != null) {
            mVoiceMailTransferText.setText(R.string.private_phone_voicemail);
        }
        if(animDraw==null) {
            if (mTransferImageViewButton !=null){
                AnimationDrawable drawable = new AnimationDrawable();
                drawable.addFrame(new ConcentricCircleDrawable(this, 1), 500);
                drawable.addFrame(new ConcentricCircleDrawable(this, 2), 500);
                drawable.addFrame(new ConcentricCircleDrawable(this, 3), 500);
                mTransferImageViewButton.setBackground(drawable);
                animDraw=(AnimationDrawable)mTransferImageViewButton.getBackground();
            }
        }
        if(animDraw!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animDraw.start();
                }
            });
        }
        inflateCallInEndLayout();
        mVoiceMailSpeakerOnLayout = (ImageView)findViewById(R.id.call_menu_voicemail_speaker);
        mVoiceMailSpeakerOnLayout.setOnClickListener(this);
        mVoiceMailSpeakerOnLayout.setEnabled(true);
        mVoiceMailSpeakerOnLayout.setImageResource(R.drawable.icon_call_speaker_normal);
        mVoiceMailSpeakerOnLayout.setVisibility(View.VISIBLE);

        mVoiceMailMessageLayout = (ImageView)findViewById(R.id.call_menu_voicemail_message);
        mVoiceMailMessageLayout.setOnClickListener(this);
        mVoiceMailMessageLayout.setEnabled(true);
        mVoiceMailMessageLayout.setImageResource(R.drawable.icon_call_msg_on);
        mVoiceMailMessageLayout.setVisibility(View.VISIBLE);

        if(mCallInLayout != null) {
            mCallInLayout.setVisibility(View.VISIBLE);
        }
        if (mCallOutEndLayout != null){
            mCallOutEndLayout.setVisibility(View.GONE);
        }
        setCallTopStatusLayoutVisible(View.VISIBLE);
        if (mStatusTextView != null) {
            mStatusTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setViewForVoicemailTransfer(){
        inVoiceMailTransfer = true;
        inflateVoiceMailTransferLayout();
        if (mCallMenuLayout != null) {
            mCallMenuLayout.setVisibility(View.GONE);
        }
        if (mMenuMainLayout != null){
            mMenuMainLayout.setVisibility(View.INVISIBLE);
        }
        if (mMenuKeypadLayout != null){
            mMenuKeypadLayout.setVisibility(View.GONE);
        }
        if(mMenuTransferLayout!=null){
            mMenuTransferLayout.setVisibility(View.VISIBLE);
        }
        if (mCallContactImage != null) {
            mCallContactImage.setVisibility(View.GONE);
        }
    }

    private void changeToTransferToVoiceMailStateIfNecessary() {
        DTCall dtCall = getCurrentCall();
        if (dtCall != null && dtCall.isInboundPstnCall()) {
            String targetPhoneNumber = dtCall.getIncomingMessage().getTargetPhoneNumber();
            PrivatePhoneItemOfMine privatePhoneItem;
            if (targetPhoneNumber != null) {
                privatePhoneItem = PrivatePhoneNumberManager.getInstance().findPrivatePhoneItem(targetPhoneNumber);
            } else {
                privatePhoneItem = null;
            }
            if (privatePhoneItem != null) {
                if (privatePhoneItem.getUseVoicemail() == 1 && privatePhoneItem.getVoicemailStatus() == 1
                        && dtCall.getIncomingMessage().isVoicemailEnable()) {
                    GaTracker.getInstance().sendRoutedEvent("new_voice_mail", " enable_inbound_call", null, 0);
                    setViewForVoicemailTransfer();
                    return;
                }
                if (privatePhoneItem.voicemailType == 3 && privatePhoneItem.getUseVoicemail() == 1
                        && dtCall.getIncomingMessage().isVoicemailEnable()) {
                    setViewForVoicemailTransfer();
                    GaTracker.getInstance().sendRoutedEvent("new_voice_mail", " pay_once_enable_inbound_call", null, 0);
                }
            }
        }
    }

    private void showCallMenuLayoutWithAnimation(){
        if (mCallMenuLayout != null){
            Animation showMoreMenuAnim = AnimationUtils.loadAnimation(CallActivity.this, R.anim.fadein);
            mCallMenuLayout.startAnimation(showMoreMenuAnim);
            mCallMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void inflateGroupControlHintLayout(){
        if(callGroupOwnerPopLayout ==null){
            RelativeLayout rl=(RelativeLayout)findViewById(R.id.call_layout_root);
            // 先取到容器 然后获得view视图
            getLayoutInflater().inflate(R.layout.group_call_control_hint, rl);
            callGroupOwnerPopLayout =(LinearLayout)findViewById(R.id.call_group_owner_pop_layout);
            callGroupOwnerPopLayout.setVisibility(View.GONE);
            callGroupOwnerPopLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callGroupOwnerPopLayout!=null) {
                        callGroupOwnerPopLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void hideKeypad(){
        changeMenuView(2);
        mIsKeyapdVisible = false;
        inflateCallOutEndLayout();
        setMenuMainVisible();
        mNameTextView.setVisibility(View.VISIBLE);
        mTopKeypadNum.setVisibility(View.GONE);
        mTopKeypadNum.setText("");
        setNameTitle(getCallConnectedNameTitle());

    }

    private void initBottomLayout(){
        DTCall dtCall = getCurrentCall();
        if (dtCall == null){
            return;
        }
        if (dtCall.getCallState() == DTCall.CallState.INCOMING){
            inflateCallInEndLayout();
        }else {
            inflateCallOutEndLayout();
        }
    }

    private void initCallGroupOwnerPopUI(){
        DTCall dtCall =  getCurrentCall();
        if(dtCall != null && dtCall.isGroupCall()  && dtCall.isGroupOwner() ) {
            if ((DtAppInfo.getInstance().getMaxRetry() == 0) && (dtCall.getCallState() == DTCall.CallState.CONNECTED)) {
                if (DtAppInfo.getInstance().getTotalCount() < 3) {
                    inflateGroupControlHintLayout();
                    if (callGroupOwnerPopLayout.getVisibility() == View.GONE) {
                        callGroupOwnerPopLayout.setVisibility(View.VISIBLE);
                        int totalCount = DtAppInfo.getInstance().getTotalCount();
                        totalCount++;
                        DtAppInfo.getInstance().setTotalCount(totalCount);
                        SharedPreferencesUtil.SaveForPopGroupCallOwnerShowKey();
                    }
                }
            }
        }else{
            if(callGroupOwnerPopLayout!=null) {
                callGroupOwnerPopLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setCallTopStatusLayoutVisible(int visibility){
        LinearLayout statusLayout = (LinearLayout)findViewById(R.id.call_top_status_layout);
        if (statusLayout != null){
            statusLayout.setVisibility(visibility);
        }
    }

    private void setCallType(CallType callType) {
        mCallType = callType;
        DTCall dtCall = getCurrentCall();
        if (dtCall == null){
            TZLog.e(tag, "setCallType dtCall is null");
            return;
        }
        if (mCallType != null){
            switch (mCallType) {
                case IN:
                    if (mCallMenuLayout != null){
                        mCallMenuLayout.setVisibility(View.INVISIBLE);
                    }

                    if (mCallOutEndLayout != null) {
                        mCallOutEndLayout.setVisibility(View.GONE);
                    }

                    mStatusTextView.setText(mStrNumber);

                    if(mCallInLayout != null) {
                        mCallInLayout.setVisibility(View.VISIBLE);
                    }

                    if (mSettingDialogImageView != null) {
                        mSettingDialogImageView.setVisibility(View.GONE);
                    }
                    changeToTransferToVoiceMailStateIfNecessary();
                    if (dtCall.isGroupCall()) {
                        mGroupCallSmsImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case OUT:
                    setCallTopStatusLayoutVisible(View.VISIBLE);
                    mSettingDialogImageView.setVisibility(View.VISIBLE);
                    mSettingDialogImageView.setImageResource(R.drawable.icon_signal_strongle);
                    mGroupCallSmsImageView.setVisibility(View.GONE);
                    if(mCallMenuLayout != null && mCallMenuLayout.getVisibility() != View.VISIBLE){
                        showCallMenuLayoutWithAnimation();
                    }
                    if(mCallOutEndLayout != null){
                        mCallOutEndLayout.setVisibility(View.VISIBLE);
                    }
                    mStatusTextView.setText(R.string.call_calling);

                    setMuteLayoutDisable();
                    setKeypadLayoutDisable();
                    setMessageLayoutEnable();
                    if (dtCall.isFreeCall()) {
                        setAddLayoutDisable();
                    } else {
                        setAddLayoutEnable();
                    }

                    if (dtCall.isPstnCall()) {
                        PSTNCallBase pstnCall = PSTNCallManager.getInstance().getInternetCall();
                        if (pstnCall != null) {
                            String callerNumber = pstnCall.createFormattedCallerNumber();
                            if (callerNumber != null && !callerNumber.isEmpty() && callerNumber.equals("9|9999999999")) {
                                setMessageLayoutDisable();
                            }
                        }

                        if (isConferenceCall) {
                            setMessageLayoutDisable();
                        }
                    } else if (dtCall.isHybridCall()) {
                        if(dtCall.isOutgoingCall()){
                            String callerNumber = dtCall.getCallerNumber();
                            if (callerNumber != null && !callerNumber.isEmpty() && "9|9999999999".replaceAll("[^\\d]*", "").equals(callerNumber)) {
                                setMessageLayoutDisable();
                            }
                        }
                    }

                    setSpeakerLayoutEnable();
                    setContactsLayoutEnable();
                    break;
                case CONNECTED:
                    setCallTopStatusLayoutVisible(View.VISIBLE);
                    mGroupCallSmsImageView.setVisibility(View.GONE);
                    mSettingDialogImageView.setVisibility(View.VISIBLE);
                    mStatusTextView.setVisibility(View.VISIBLE);
                    setNameTitle(getCallConnectedNameTitle());

                    mSettingDialogImageView.setImageResource(R.drawable.icon_signal_strongle);

                    if(mCallMenuLayout != null && mCallMenuLayout.getVisibility() != View.VISIBLE){
                        showCallMenuLayoutWithAnimation();
                    }

                    inflateCallOutEndLayout();
                    if (!mIsKeyapdVisible) {
                        if (!dtCall.isVoicemailGreeting()){
                            if(mCallOutEndLayout != null){
                                mCallOutEndLayout.setVisibility(View.VISIBLE);
                            }
                            if(mCallInEndLayout != null) {
                                mCallInEndLayout.setVisibility(View.GONE);
                            }
                        } else {
                            setViewForVoicemailGreeting();
                            if(mCallOutEndLayout != null) {
                                mCallOutEndLayout.setVisibility(View.GONE);
                            }
                            if(mCallInEndLayout != null) {
                                mCallInEndLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    setSpeakerLayoutEnable();
                    if (dtCall.isSpeakerEnabled()){
                        setSpeakerOn();
                    }
                    setContactsLayoutEnable();
                    setMuteLayoutEnable();
                    setMessageLayoutEnable();
                    if (dtCall.isPstnCall()) {
                        setAddLayoutEnable();
                        setKeypadLayoutEnable();
                        if (isConferenceCall) {
                            setMessageLayoutDisable();
                        }
                    } else if (dtCall.isInboundPstnCall()) {
                        setKeypadLayoutEnable();
                        setAddLayoutEnable();
                        if ("99999999999".equals(dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber())) {
                            setMessageLayoutDisable();
                        }
                    } else if (dtCall.isHybridCall()) {
                        setAddLayoutDisable();
                        setKeypadLayoutDisable();
                        if(!dtCall.isOutgoingCall()){
                            if ("99999999999".equals(dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber())) {
                                setMessageLayoutDisable();
                            }
                        }
                    } else {
                        if (canEnableAddCallButton()) {
                            setAddLayoutEnable();
                        } else {
                            setAddLayoutDisable();
                        }
                        setKeypadLayoutDisable();
                    }

                    showSpeakerOrListenerUIState();
                    break;
                case RECONNECTING:
                    setCallTopStatusLayoutVisible(View.VISIBLE);
                    mGroupCallSmsImageView.setVisibility(View.GONE);
                    mSettingDialogImageView.setVisibility(View.VISIBLE);
                    mSettingDialogImageView.setImageResource(R.drawable.icon_signal_strongle);
                    if(mCallMenuLayout != null && !inVoiceMailTransfer){
                        mCallMenuLayout.setVisibility(View.VISIBLE);
                        showCallMenuLayoutWithAnimation();
                    }
                    if(mCallOutEndLayout != null){
                        mCallOutEndLayout.setVisibility(View.VISIBLE);
                    }

                    setMuteLayoutDisable();
                    setKeypadLayoutDisable();
                    setAddLayoutDisable();
                    setSpeakerLayoutEnable();
                    setContactsLayoutEnable();
                    if(AppConnectionManager.getInstance().isLoggedIn()){
                        setMessageLayoutEnable();
                    }else{
                        setMessageLayoutDisable();
                    }

                    if (mIsKeyapdVisible) {
                        hideKeypad();
                    }

                    break;
                case ANSWERING:
                    setCallTopStatusLayoutVisible(View.VISIBLE);
                    mSettingDialogImageView.setVisibility(View.VISIBLE);
                    mSettingDialogImageView.setImageResource(R.drawable.icon_signal_strongle);
                    mGroupCallSmsImageView.setVisibility(View.GONE);
                    inflateCallOutEndLayout();
                    if(mCallMenuLayout != null && mCallMenuLayout.getVisibility() != View.VISIBLE){
                        showCallMenuLayoutWithAnimation();
                    }
                    if (!dtCall.isVoicemailGreeting()){
                        if(mCallOutEndLayout != null){
                            mCallOutEndLayout.setVisibility(View.VISIBLE);
                        }
                        if(mCallInEndLayout != null) {
                            mCallInEndLayout.setVisibility(View.GONE);
                        }
                        mStatusTextView.setText(R.string.call_answering);
                    } else {
                        if(mCallOutEndLayout != null){
                            mCallOutEndLayout.setVisibility(View.GONE);
                        }
                        if(mCallInEndLayout != null) {
                            mCallInEndLayout.setVisibility(View.VISIBLE);
                        }
                        mStatusTextView.setText(R.string.call_in_pickup);
                    }

                    setMuteLayoutDisable();
                    setKeypadLayoutDisable();
                    setAddLayoutDisable();
                    setSpeakerLayoutEnable();
                    setContactsLayoutEnable();
                    setMessageLayoutEnable();

                    if(dtCall.isInboundPstnCall()){
                        if ("99999999999".equals(dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber())) {
                            setMessageLayoutDisable();
                        }
                    }else if(dtCall.isHybridCall()){
                        if(!dtCall.isOutgoingCall()){
                            if ("99999999999".equals(dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber())) {
                                setMessageLayoutDisable();
                            }
                        }
                    }

                    if (dtCall.isInboundPstnCall()){
                        setNameTitle(getInboundCallTitle());
                    }

                    break;
                default:
                    break;
            }
        }

    }

    private void setSpeakerOff() {
        if (mSpeakerImageView != null) {
            mSpeakerImageView.setImageResource(R.drawable.icon_call_speaker_normal);
            mSpeakerTextView.setTextColor(getResources().getColor(R.color.white));
        }
        if(mVoiceMailSpeakerOnLayout != null){
            mVoiceMailSpeakerOnLayout.setImageResource(R.drawable.icon_call_speaker_normal);
        }
    }

    private void setSpeakerOn(){
        if (mSpeakerImageView != null){
            mSpeakerImageView.setImageResource(R.drawable.icon_call_speaker_on);
            mSpeakerTextView.setTextColor(getResources().getColor(R.color.white));
        }
        if(mVoiceMailSpeakerOnLayout != null){
            mVoiceMailSpeakerOnLayout.setImageResource(R.drawable.icon_call_speaker_on);
        }
    }

    private void setIncomingCallUIState(DTCall dtCall){
        LinearLayout statusLayout = (LinearLayout)findViewById(R.id.call_top_status_layout);
        if(statusLayout!=null) {
            statusLayout.setVisibility(View.VISIBLE);
        }
        String incomingPhoneNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
        if(dtCall.isInboundPstnCall()) {
            Preconditions.checkNotNull("incomingPhoneNumber should not be null", incomingPhoneNumber);
            if (incomingPhoneNumber != null) {
                ContactListItemModel callContactInfo =
                        ContactDataManager.getInstance().findContactByNumber(incomingPhoneNumber);
                if (callContactInfo != null) {
                    mStrName = callContactInfo.getContactNameForUI();
                    mNameTextView.setText(mStrName);
                } else{
                    mStrName = "";
                }
            } else{
                mStrName = "";
            }
        }else if(dtCall.isHybridCall()){
            if (incomingPhoneNumber != null) {
                ContactListItemModel callContactInfo = ContactDataManager.getInstance().findContactByNumber(incomingPhoneNumber);
                if (callContactInfo != null) {
                    mStrName = callContactInfo.getContactNameForUI();
                    mNameTextView.setText(mStrName);
                }else {
                    mStrName = "";
                }
            } else{
                mStrName = "";
            }
        }else{
            ContactListItemModel callContactInfo = ContactDataManager.getInstance().getContactByUserId(Long.valueOf(dtCall.getIncomingMessage().getSenderId()));
            if(callContactInfo!=null){
                if(mStrName==null || mStrName.isEmpty()){
                    mStrName= callContactInfo.getDisplayName();
                }
            }
            DTFollowerInfo followerInfo = FollowListManager.getInstance().
                    findFollower(Long.valueOf(dtCall.getIncomingMessage().getSenderId()));
            if(followerInfo!=null){
                if(mStrName==null || mStrName.isEmpty()){
                    mStrName =  followerInfo.displayName;
                }
            }
            if(mStrName==null || mStrName.isEmpty()){
                DTContact contact = UnknownUserManager.getInstance().getContact(Long.valueOf(
                        dtCall.getIncomingMessage().getSenderId()));
                Preconditions.checkNotNull("contact should not be null", contact);
                if(contact==null) {

                    mStrName = getString(R.string.unknown);
                }else{
                    mStrName = ToolsForMessage.GetNameTitleForCall(contact.getUserId());
                }
            }
            if(mStrName==null || mStrName.isEmpty()){
                TZLog.e(tag,"strName is null");
                mStrName = getString(R.string.unknown);
            }
            mNameTextView.setText(mStrName);

        }
        if(incomingPhoneNumber!=null && !incomingPhoneNumber.isEmpty() && !dtCall.isGroupCall()) {
            mStrNumber = DtUtil.getFormatedPhoneNumber(incomingPhoneNumber);
        }
        if(dtCall.isInboundPstnCall()) {
            if (incomingPhoneNumber == null || "99999999999".equals(incomingPhoneNumber)) {
                mStrName = getString(R.string.unknown_phone_number);
                mNameTextView.setText(mStrName);
                setCallTopStatusLayoutVisible(View.GONE);
            }else{
                if (mStrName.isEmpty()) {
                    mStrName = mStrNumber;
                    mNameTextView.setText(mStrName);
                    setCallTopStatusLayoutVisible(View.GONE);
                }
            }
            mSettingDialogImageView.setVisibility(View.GONE);
        }else if(dtCall.isHybridCall()){
            if (incomingPhoneNumber == null || "99999999999".equals(incomingPhoneNumber)) {
                mStrName = getString(R.string.unknown_phone_number);
                mNameTextView.setText(mStrName);
                setCallTopStatusLayoutVisible(View.GONE);
            }else{
                if (mStrName.isEmpty()) {
                    mStrName = mStrNumber;
                    mNameTextView.setText(mStrName);
                    setCallTopStatusLayoutVisible(View.GONE);
                }
            }
            mSettingDialogImageView.setVisibility(View.GONE);
        }
        setCallType(CallType.IN);
    }

    private void answerCallInCall() {

        if (!runWithPermission("phone_dail", true,
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        answerCallInCall();
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {

                    }
                })) {
            return;
        }
        TZLog.i(tag, "click answerCall button");
        DTCall dtCall = getCurrentCall();
        if (dtCall != null){
            if(dtCall.isVoicemailGreeting()){
                onPickupButtonClicked();
                return;
            }

            if (dtCall.isInboundPstnCall()){
                GaTracker.getInstance().sendRoutedEvent("inbound_call","inbound_pstn_call_answer", null, 0);
            }else {
                GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_free_call_answer", null, 0);
            }
        }
        answerCall();
    }

    public void answerCall() {
        if (mMenuMainLayout !=null) {
            mMenuMainLayout.setVisibility(View.VISIBLE);
        }
        if (mMenuTransferLayout !=null) {
            mMenuTransferLayout.setVisibility(View.GONE);
        }
        if(mCallInAnswerLayout != null){
            mCallInAnswerLayout.setVisibility(View.GONE);
        }
        if (mCallContactImage != null) {
            mCallContactImage.setVisibility(View.VISIBLE);
        }

        DTCall dtCall = getCurrentCall();
        if (dtCall != null){
            dtCall.answer();
            setCallType(CallType.ANSWERING);
        }else {
            TZLog.e(tag, "CallActivity answerCall dtCall is null");
        }
    }

    public void declineCall() {
        TZLog.i(tag, "click declineCall button");

        lockedIfNoPassword(false);
        finish();

        DTCall dtCall = CallManager.getInstance().findCallById(mCallId);
        if (dtCall != null){
            dtCall.decline();
        }
    }

    private void showPromoteToSpeakerAlertDialog(){
        if (mPromoteToSpeakerDialog != null){
            if (mPromoteToSpeakerDialog.isShowing()){
                mPromoteToSpeakerDialog.dismiss();
            }
            mPromoteToSpeakerDialog = null;
        }
        Context context = DTApplication.getInstance().getCurrentActivity();
        if (!DTApplication.getInstance().isAppInBackground() && context != null){
            mPromoteToSpeakerDialog = CustomDialog.createTwoButtonDialog(context,
                    context.getResources().getString(R.string.info),
                    context.getResources().getString(R.string.call_promote_speaker_alert),
                    null,
                    context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mPromoteToSpeakerDialog = null;
                        }
                    },
                    context.getResources().getString(R.string.call_listen_only),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DTCall dtCall = getCurrentCall();
                            if (null != dtCall) {
                                dtCall.listenOnly();
                            }
                            mPromoteToSpeakerDialog = null;
                        }
                    });
        }
    }

    private void onTransferVoicemailClicked() {
        if(inVoiceMailGreeting == false) {
            if (!runWithPermission("phone_dail", true,
                    (PermissionManager.isAndroid13OrLater()) ? new String[]{Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionManager.ResultCallback() {
                        @Override
                        public void onSuccess(PermissionManager.PermissionResult result) {
                            onTransferVoicemailClicked();
                        }

                        @Override
                        public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {

                        }
                    })) {
                return;
            }
            TZLog.i(tag, "click Voicemail button");
            inVoiceMailGreeting = true;
            setViewForVoicemailGreeting();
            DTCall dtCall = getCurrentCall();
            if (dtCall != null) {
                dtCall.transferToVoicemail();
                mStatusTextView.setText(R.string.call_answering);
            }
            GaTracker.getInstance().sendEvent("private_phone", "private_phone_voicemail_transfer_click", null, 0);

            GaTracker.getInstance().sendRoutedEvent("new_voice_mail", "voice_mail_click", null, 0);
        }
    }

    public void endCall() {
        DTCall dtCall = getCurrentCall();
        if (dtCall != null){
            if (mCallType == CallType.OUT){
                dtCall.cancel(false);
            }else {
                long userId = Long.valueOf(DtAppInfo.getInstance().getUserIdValue());
                dtCall.leave(userId);
            }
        }
    }
    
    private void recordDirectly(DTCall curDTCall) {
    	if (curDTCall.isRecording()) {
			curDTCall.setRecording(false);
			
			CallRecordingControl.stopRecording(curDTCall);
			
			destroyClickRecordTimer();

			mAddTextView.setText(R.string.stop);
			
		} else {
			curDTCall.setRecording(true);
			
			CallRecordingControl.startRecording(curDTCall);
			
			createClickRecordTimer();
			
			mAddTextView.setText(R.string.pstn_call_record_starting);
		}
		mAddImageView.setImageResource(R.drawable.icon_call_record_disable);
		mAddTextView.setTextColor(getResources().getColor(R.color.keypad_call_disable_text_color));
		mAddLayout.setEnabled(false);
	}
    
    private void oldRecordProcess(DTCall curDTCall) {

    	if(DtAppInfo.getInstance().isAdVerified()) {
			recordDirectly(curDTCall);
		} else {
			CallRecordingDialogs.showCostDialog(this, curDTCall);
		}
    }

    private ImageView mGroupCallSmsImageView;

    private void showCallerNumberLayout() {
        DTCall dtCall = getCurrentCall();
    	if (dtCall == null || dtCall.getCallType() == 0) {
    		return;
    	}

    	String callerNumber = "";
    	if (dtCall.getCallType() == 1) {//this is pstn call
            String tmpNumber =  "";
    		// get caller number
    		PSTNCallBase pstnCall = PSTNCallManager.getInstance().getInternetCall();
    		if(pstnCall!=null) {
    			tmpNumber = pstnCall.createFormattedCallerNumber();
                if("9|9999999999".equals(tmpNumber)){
                    callerNumber =  getString(R.string.anonymous);
                } else {
                    callerNumber = tmpNumber.replaceAll("[^\\d]*", "");
                }
            } else {
                callerNumber = tmpNumber;
            }
    	} else if (dtCall.getCallType() == 2) {
            String calleeNumber = dtCall.getIncomingMessage().getTargetPhoneNumber();
            if (calleeNumber != null && !calleeNumber.isEmpty()) {
                callerNumber = calleeNumber;
            }
        } else if (dtCall.getCallType() == 3) {
    		if (dtCall.getCallState() == DTCall.CallState.INCOMING || dtCall.getIncomingMessage() != null) {
    			String calleeNumber = dtCall.getIncomingMessage().getTargetPhoneNumber();
                if (calleeNumber != null && !calleeNumber.isEmpty()) {
                    callerNumber = calleeNumber;
                }
    		} else {
                String anonymousCode = "9|9999999999".replaceAll("[^\\d]*", "");
                String callerNumberFromCallObj = dtCall.getCallerNumber();
                callerNumber = callerNumberFromCallObj;
                if (anonymousCode.equals(callerNumberFromCallObj)) {
                    callerNumber = getString(R.string.anonymous);
                }
            }
        }

        if (TextUtils.isEmpty(callerNumber)) {
            mTvCallNumber.setVisibility(View.GONE);
            return;
        }
        mTvCallNumber.setVisibility(View.VISIBLE);
        String tailor = DtUtil.getFormatedPrivatePhoneNumber(callerNumber) + PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(callerNumber);
    	if (dtCall.getCallType() == 1) {
            if (isConferenceCall) {
                mTvCallNumber.setText(getString(R.string.conference_call_access_code)
                        + " " + conferenceCallAccessCode);
            } else {
                mTvCallNumber.setText(getString(R.string.call_caller_number, tailor));
            }
        } else if (dtCall.getCallType() == 2) {
            mTvCallNumber.setText(getString(R.string.call_callee_number, tailor ));
        } else if (dtCall.getCallType() == 3) {
            if (dtCall.getCallState() == DTCall.CallState.INCOMING || dtCall.getIncomingMessage() != null) {
                mTvCallNumber.setText(getString(R.string.call_callee_number, tailor));
            } else {
                mTvCallNumber.setText(getString(R.string.call_caller_number, tailor));
            }
        }
    }
    
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastAction.CALL_RECEIVE_MESSAGE)){
				//显示小红点
				if(m_iv_red_point!=null) {
					m_iv_red_point.setVisibility(View.VISIBLE);
				}
            }else if(intent.getAction().equals(BroadcastAction.CALL_RECORDING_START)){
            	mHandler.sendEmptyMessage(RECORDING_START);
            } else if(intent.getAction().equals(BroadcastAction.CALL_RECORDING_STOP)){
            	mHandler.sendEmptyMessage(RECORDING_STOP);
            }else if(intent.getAction().equals(BroadcastAction.UPDATE_UNKNOWN_CALLNAME)){
            	mNameTextView.setText(intent.getStringExtra(TAG_CALL_UNKNOWN_NAME));
            } else if (BroadcastAction.DISMISS_CALL_RECORDING_FEATURE_FLAG.equals(intent.getAction())) {
            	mHandler.sendEmptyMessageDelayed(CLOSE_CALL_RECORDING_FEATURE_FLAG, 500);
            }
		}
	};

    private final int GET_DATA = 1;
    private final int RECORDING_START = 2;
    private final int RECORDING_STOP = 3;
    private final int CLOSE_CALL_RECORDING_FEATURE_FLAG = 4;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    changeStatus();
                    break;
                case RECORDING_START:
                    DTCall curDTCall = getCurCallForCanRecord();
                    if (curDTCall != null && !curDTCall.isHybridCall()) {
                        curDTCall.setRecording(true);
                        setRecordOrStopImage(true, curDTCall);
                        createClickRecordTimer();
                    }
                    break;
                case RECORDING_STOP:
                    DTCall curDTCall1 = getCurCallForCanRecord();
                    if (curDTCall1 != null && !curDTCall1.isHybridCall()) {
                        curDTCall1.setRecording(false);
                        setRecordOrStopImage(true, curDTCall1);
                        destroyClickRecordTimer();
                    }
                    break;
                case CLOSE_CALL_RECORDING_FEATURE_FLAG:
                    addCallRecordingNewFeatureFlag();
                    break;
                default:
                    break;
            }
        }
    };

    private void createClickRecordTimer() {
    	destroyClickRecordTimer();
    	
    	recordTimer = new DTTimer(5000L, false, new DTTimer.TimerListener() {
			@Override
			public void onTimer(DTTimer timer) {
				TZLog.i(tag , "TIMEOUT_FINISH...");
				setAddLayoutEnable();
			}
		});
    	recordTimer.start();
    }
    
    private void destroyClickRecordTimer() {
    	if (recordTimer != null) {
			recordTimer.stop();
			recordTimer = null;
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyClickRecordTimer();

        SmsManager.getInstance().dismissIndicator();
        unregisterReceiver(mBroadcast);
        DTCall call = getCurrentCall();
        if (call != null){
            call.removeCallListener(this);
        }
		if (mPromoteToSpeakerDialog != null) {
			mPromoteToSpeakerDialog.dismiss();
			mPromoteToSpeakerDialog = null;
        }
        if (null != m_win_bad_quality_hint) {
            m_win_bad_quality_hint.dismiss();
        }
        if (null != mStatusWindow) {
            mStatusWindow.dismiss();
        }
        mIsActivityDestroyed = true;
        PushToTalkManager.getInstance().switchDialogToMainActivity();

        //Reset keypad state when destroying CallActivity.
        if (mTopKeypadNum != null) {
            mTopKeypadNum.setVisibility(View.GONE);
            mTopKeypadNum.setText("");
        }
        if (mNameTextView != null) {
            mNameTextView.setVisibility(View.VISIBLE);
        }

        destroyDTMFPlayer();

		OverlayPermissionDialog.showCallEndDialog();
    }

    private boolean firstInit = false;
	private SensorManager mSensorManager;

	private void checkUnreadMsgNum() {
		if(m_iv_red_point!=null) {
			DTCall dtCall = getCurrentCall();
			if(dtCall!=null) {
				Integer num=UnreadManager.getInstance().getUnreadNum(dtCall.getConversationUserId());
				if (num>0) {
					m_iv_red_point.setVisibility(View.VISIBLE);
				} else {
					m_iv_red_point.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void lockedIfNoPassword(boolean isOnRestart) {
		startScreenProtection(isOnRestart);
	}
	
	private boolean isOnProtect() {
		NotificationSettings notification =NotificationSettings.getInstance();
		if (notification.isHasUnreadMark() && !DTApplication.getInstance().isPassed()) {
			lockedIfNoPassword(true);
			return true;
		}
		return false;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();

        DTCall call = getCurrentCall();
		if (call == null){
		    return;
        }
        checkUnreadMsgNum();
        
        if (call.isSpeakerEnabled() && !DTAudioUtility.isSpeakerOpened()){
                TZLog.i(tag, "onRestart openSpeaker");
                DTAudioUtility.openSpeaker();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        mNameTextView.setSelected(true);
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inflateControlPanelLayout();
				setCallType(mCallType);
				restoreCallActivityState();
				if (!mIsKeyapdVisible) {
					showCallerNumberLayout();
				}
                showContactImage();

		        checkUnreadMsgNum();
			}
		}, 100);
	}

	@Override
	public void onStart() {
		super.onStart();

        if(mSensorManager != null)
        {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		DTCall call = getCurrentCall();
		if(call != null) {
			if (mNameTextView.getVisibility() == View.VISIBLE) {
				if(call.isFreeCall()) {
					mStrName = ToolsForMessage.GetNameTitleForCall(Long.valueOf(call.getConversationUserId()));
				}
				else if(call.isHybridCall()){
					mStrName = call.getHybridDisplayName();
				}
				else{
					mStrName = call.getDisplayTitle();
				}
				mNameTextView.setText(mStrName);
			}
			if (call.getCallState() == DTCall.CallState.CALLING) {
				setCallType(CallType.OUT);
                if (call.isSpeakerEnabled()){
                    setSpeakerOn();
                }
			} else if (call.getCallState() == DTCall.CallState.INCOMING){
                setIncomingCallUIState(call);
			} else if (call.getCallState() == DTCall.CallState.ANSWERING) {
				setCallType(CallType.ANSWERING);
			} else if (call.isInProgress()){
				if (!call.isInviting()){
					mStatusTextView.setText(DtUtil.secondsToCallTimeFormat(call.getDurationInSeconds()));
					setCallType(CallType.CONNECTED);

					if (!call.isGroupCall()){
                        if (!call.isUserInCall(Long.valueOf(call.getConversationUserId()))){
                            long uid = Long.valueOf(call.getConversationUserId());
                            setUserDisconnectedStatus(uid);
                        }
					}
				}else {
					setCallType(CallType.OUT);
					if (mNameTextView.getVisibility() == View.VISIBLE){
						mNameTextView.setText(getCallingNameTitle());
					}
				}
			}
			else if (call.getCallState() == DTCall.CallState.RECONNECTING
					|| call.getCallState() == DTCall.CallState.DISCONNECTED){
				mStatusTextView.setText(R.string.call_disconnected);
				setCallType(CallType.RECONNECTING);
			}

			if (call.isGroupCall() && call.isGroupOwner()) {
				mNameTextView.setOnClickListener(this);
			}
			if (call.getUserCount() > 2) {
				mNameTextView.setEllipsize(TruncateAt.MARQUEE);
			}
		}else{
			TZLog.e(tag, "dtCall object is null");
			lockedIfNoPassword(false);
			finish();
		}
		if (DTAudioUtility.isBTHeadsetConnected01() && DTAudioUtility.isWiredHeadsetOn() == false){
			Toast.makeText(this, getString(R.string.bluetooth_headset_is_on), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
        if(mSensorManager != null)
        {
            mSensorManager.unregisterListener(this);
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.call_mute_layout) {
			onClickMuteButton();
		} else if (v.getId() == R.id.call_keypad_layout){
			inflateKeypadLayout();
			inflateKeypadEndLayout();
			changeMenuView(1);
			setMenuKeypadVisible();
		} else if (v.getId() == R.id.call_speaker_layout){
			onClickSpeakerButton(mTvCallNumber);
		} else if (v.getId() == R.id.call_menu_voicemail_speaker){
			onClickSpeakerButton(mTransferImageViewButton);
		} else if (v.getId() == R.id.call_add_layout) {
			DTCall dtCall = getCurrentCall();
			if (dtCall != null) {
				if (dtCall.isFreeCall()) {
					onClickAddCallButton();
				} else if (isConferenceCall) {
					onClickConferenceButton();
				} else {
					onClickRecordButton(dtCall);
				}
			}
		} else if (v.getId() == R.id.call_contacts_layout){
			onClickContactButton();
		} else if (v.getId() == R.id.call_message_layout) {
			DTCall dtCall = getCurrentCall();
			if (dtCall != null) {
				onClickMessageButton(dtCall);
			}
		} else if (v.getId() == R.id.call_menu_voicemail_message) {
			DTCall dtCall = getCurrentCall();
			if (dtCall != null && dtCall.getIncomingMessage() != null && dtCall.getIncomingMessage().getMessageSenderInfo() != null) {
				SmsUtil.startSmsChatWithPhoneNumber(this, dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber());
			}
		} else if (v.getId() == R.id.call_transfer_image){
			onTransferVoicemailClicked();
		} else if (v.getId() == R.id.call_in_answer){
			answerCallInCall();
		} else if (v.getId() == R.id.call_in_end) {
			DTCall dtCall = getCurrentCall();
			if (dtCall != null){
				if (dtCall.isVoicemailGreeting()){
					onClickEndCallButton();
					return;
				} else if (dtCall.isInboundPstnCall()){
					GaTracker.getInstance().sendRoutedEvent("inbound_call","inbound_pstn_call_decline", null, 0);
				}else {
					GaTracker.getInstance().sendRoutedEvent("inbound_call", "inbound_free_call_decline", null, 0);
				}
			}
			declineCall();
		} else if (v.getId() == R.id.call_out_end || v.getId() == R.id.call_keypad_end) {
			onClickEndCallButton();
		} else if (v.getId() == R.id.call_keypad_hide) {
			hideKeypad();
		} else if (v.getId() == R.id.call_status_settings_button) {//onclick call setting button
			if (!isOnProtect()) {
				Intent intent = new Intent(this, CallSettingActivity.class);
				intent.putExtra(CALL_SETTING_LOSSLESS, CallQualityStatisticMgr.isTcpUpstream);
				intent.putExtra(CALL_SETTING_CONNECTION, CallQualityStatisticMgr.isP2pMode);
				startActivityForResult(intent, CALL_SETTING_REQUEST_CODE);
			}
		} else if (v.getId() == R.id.call_top_name) {
            onClickNameTextView();
        } else if (v.getId() == R.id.call_wantospeak_layout){
            onClickWantoSpeakButton();
        } else if (v.getId() == R.id.call_menu_keypad_one_layout){
            dtmfPlayer.playTone(1);
            onClickKeypad("1");
        } else if (v.getId() == R.id.call_menu_keypad_two_layout){
            dtmfPlayer.playTone(2);
            onClickKeypad("2");
        } else if (v.getId() == R.id.call_menu_keypad_three_layout){
            dtmfPlayer.playTone(3);
            onClickKeypad("3");
        } else if (v.getId() == R.id.call_menu_keypad_four_layout){
            dtmfPlayer.playTone(4);
            onClickKeypad("4");
        } else if (v.getId() == R.id.call_menu_keypad_five_layout){
            dtmfPlayer.playTone(5);
            onClickKeypad("5");
        } else if (v.getId() == R.id.call_menu_keypad_six_layout){
            dtmfPlayer.playTone(6);
            onClickKeypad("6");
        } else if (v.getId() == R.id.call_menu_keypad_seven_layout){
            dtmfPlayer.playTone(7);
            onClickKeypad("7");
        } else if (v.getId() == R.id.call_menu_keypad_eight_layout){
            dtmfPlayer.playTone(8);
            onClickKeypad("8");
        } else if (v.getId() == R.id.call_menu_keypad_nine_layout){
            dtmfPlayer.playTone(9);
            onClickKeypad("9");
        } else if (v.getId() == R.id.call_menu_keypad_ten_layout){
            dtmfPlayer.playTone(10);
            onClickKeypad("*");
        } else if (v.getId() == R.id.call_menu_keypad_zero_layout){
            dtmfPlayer.playTone(0);
            onClickKeypad("0");
        } else if (v.getId() == R.id.call_menu_keypad_eleven_layout){
            dtmfPlayer.playTone(11);
            onClickKeypad("#");
        }
    }

    private void onClickNameTextView() {
        DTCall call =  getCurrentCall();
        if (call != null && call.isGroupCall() && call.isGroupOwner()) {
            if(call.getGroupCallInfo()!=null) {
                if(callGroupOwnerPopLayout!=null) {
                    callGroupOwnerPopLayout.setVisibility(View.GONE);
                }
                DtAppInfo.getInstance().setMaxRetry(1);
                SharedPreferencesUtil.SaveForPopGroupCallOwnerKey();
                Intent intent = new Intent(CallActivity.this, GroupCallControlActivity.class);
                intent.putExtra("callId", mCallId);
                startActivity(intent);
            }
        }
    }

    private CustomDialog mPromoteToSpeakerDialog;

    private boolean canEnableAddCallButton() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return false;
        }
        if(call.isGroupCall() && call.getGroupId()!=0) {
            int type= GroupTypeUtil.getGroupType(call.getGroupId());
            if( 1 == type) {
                if(ContactUtil.findInGroupsOrContacts(call.getGroupId())==null){
                    return false;
                }
            }else if( 6==type) {
                GroupModel groupModel=ContactDataManager.getInstance().getGroupById(call.getGroupId());
                if(groupModel==null) {
                    return false;
                } else {
                    if(!(groupModel.getGroupOwnerId()== Long.valueOf(DtAppInfo.getInstance().getUserIdValue()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

	@Override
	public void onCallConnected(DTCall call, long joinerUserId) {
        mStatusTextView.setText("00:00");
        setCallType(CallType.CONNECTED);
        initCallGroupOwnerPopUI();
	}

	@Override
	public void onGroupPrepareed(DTCall call) {

	}

	@Override
	public void onDemoteToListener(DTCall call) {
        showListenerState();
	}

	@Override
	public void onCalling(DTCall call) {
		setCallType(CallType.OUT);
	}

	@Override
	public void onPromoteToSpeaker(DTCall call, boolean askForGrant) {
		if (askForGrant){
			DTAudioPlayerManager.getInstance().playSound(this, R.raw.s2);
			showPromoteToSpeakerAlertDialog();
		}
		showSpeakerState();
	}

	@Override
	public void onCallDeclined(DTCall call) {

	}

	@Override
	public void onCallDisconnected(DTCall call) {
        if (call.getCallState() == DTCall.CallState.CALLING) {
            return;//ignore disconnected when calling
        }
		mStatusTextView.setText(R.string.call_disconnected);
		setCallType(CallType.RECONNECTING);
	}

	@Override
	public void onCallTimeUpdate(DTCall call, int timeInSecond) {
		if (call.getCallState() != DTCall.CallState.WILL_END && mCallType == CallType.CONNECTED){
			mStatusTextView.setText(DtUtil.secondsToCallTimeFormat(timeInSecond));
		}
	}

	@Override
	public void onCallEnded(DTCall call) {
		lockedIfNoPassword(false);
		finish();
	}

	@Override
	public void onCallCanceled(DTCall call, boolean userCanceled) {
		lockedIfNoPassword(false);
		finish();
	}

	@Override
	public void onCallEndedByUser(DTCall call, long userId) {

	}

	@Override
	public void onCallCreateFailed(DTCall call) {

	}

	@Override
	public void onCallMissed(DTCall call) {
		lockedIfNoPassword(false);
		finish();
	}

	@Override
	public void onUserJoined(DTCall call, long userId) {
        if (call == null){
            TZLog.e(tag, "onUserJoined dtCall object is null");
            return;
        }
	    if (mCallType != CallType.CONNECTED){
	        setCallType(CallType.CONNECTED);
        } else{
            setNameTitle(getCallConnectedNameTitle());
        }

		if (call.isGroupCall() && call.isGroupOwner()) {
			mNameTextView.setOnClickListener(this);
		}
		if (call.getUserCount() > 2) {
			mNameTextView.setEllipsize(TruncateAt.MARQUEE);
		}
        if (call.isGroupCall()) {
            setRemoteUserInAnotherCall(false);
        } else {
            mStatusDisplayName.setVisibility(View.GONE);
        }
        initCallGroupOwnerPopUI();
	}

	@Override
	public void onUserDisconnected(DTCall call, long userId) {
        setUserDisconnectedStatus(userId);
	}

	private void showEndCallConfirmAlert(){
        Context context = DTApplication.getInstance().getCurrentActivity();
        if (!DTApplication.getInstance().isAppInBackground() && context != null){
            CustomDialog.createTwoButtonDialog(context, context.getResources().getString(R.string.call_end_group_call),
                    context.getResources().getString(R.string.call_end_group_call_confirm),
                    null,
                    context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            endCall();
                        }
                    },
                    context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
	}

	@Override
	public void onUserLeft(DTCall call, long userId) {
        String name = getCallConnectedNameTitle();
        if (call.getUserCount() <= 2) {
            mNameTextView.setEllipsize(TruncateAt.END);
        }
        setNameTitle(name);
	}

    private void setUserDisconnectedStatus(long userId){
        String displayName = ToolsForMessage.GetNameForUserId(userId);

        String fmtStr = getString(R.string.call_user_disconnected);
        mStatusDisplayName.setVisibility(View.VISIBLE);
        mStatusDisplayName.setText(displayName);
        fmtStr = String.format(fmtStr, "");
        mStatusTextView.setText(fmtStr);
    }

	@Override
	public void onUserRecalled(DTCall call, long userId) {
        setNameTitle(getCallingNameTitle());
        setCallType(CallType.OUT);
	}

	@Override
	public void onDeleteCallStatusMessage(DTCall call) {

	}

	@Override
	public void onCallCanceled(DTCall call, ArrayList<Long> userIds) {
		if (call.isInProgress() && !call.isInviting()){
			setCallType(CallType.CONNECTED);
		}
	}

	@Override
	public void onCallShowBusy(DTCall call) {
		mStatusTextView.setText(R.string.call_busy);
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
	@Override
	public void onCallMuted(DTCall call) {
	    setMuteButtonSelected(true);
	}

	private void setMuteButtonSelected(boolean bSelected){
        if (mMuteLayout != null){
            if (bSelected){
                mMuteImageView.setImageResource(R.drawable.icon_call_mute_on);
                mMuteTextView.setTextColor(getResources().getColor(R.color.white));
            }else {
                mMuteImageView.setImageResource(R.drawable.icon_call_mute_normal);
                mMuteTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

	@Override
	public void onCallUnmuted(DTCall call) {
        setMuteButtonSelected(false);
	}

	@Override
	public void onCallWillended(DTCall call) {
        setKeypadLayoutDisable();
        setSpeakerLayoutDisable();
        setMuteLayoutDisable();
        setAddLayoutDisable();
        setContactsLayoutDisable();
        setMessageLayoutDisable();
	}

	@Override
	public void onPstnCallEnded(String reason) {
		mStatusTextView.setText(reason);

		GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_event_negetive_end_call", null, 0);
	}

	@Override
	public void onCallDeclinedByUser(DTCall call, String userList) {

	}

	public void onCallIncoming(DTCall call) {

	}
	
	@Override
	public void onCallAnswering(DTCall call) {

	}
	
	@Override
	public void onCallJoinFailed(DTCall call) {

	}
	
	@Override
	public void onCallPropertyChanged(DTCall call){
	    mCallId = call.getCallId();
	}
	
	@Override
	public void onRemoteUserInAnotherCall(boolean inAnotherCall) {
		setRemoteUserInAnotherCall(inAnotherCall);
	}

	@Override
    public void onSwitchToCallConnectedState(DTCall call) {
        setCallType(CallType.CONNECTED);
    }

   @Override
   public void onCallQualityUpdate(ArrayList<CallInfo> path) {
        if (path != null && path.size() > 0) {
          m_call_route_path.clear();
          m_call_route_path.addAll(path);
        }
        Message msg = Message.obtain();
        msg.what = GET_DATA;
        mHandler.sendMessage(msg);
    }

    /*
     * set paint when status change
     */
    private void changeStatus() {
        if (mIsActivityDestroyed) {
            TZLog.e(tag, "Call change status when activity is destoryed");
            return;
        }
        createStatusWindows();
        createBadQualityHint();
        CallQuality quality = CallQualityStatisticMgr.getInstance().getCallQualityInfo();int level = quality.getQuality();
        String level_str = "--";
        if (level >= 0 && level <= 2) {	// 正确值
        	level_str = m_strArrayQuality[level];
        	mSettingDialogImageView.setImageDrawable(getResources().getDrawable(m_intArrayQualityResource[level]));
        	
        	if(level == 2) { //通话质量差则显示警告窗口
                if(!DTApplication.getInstance().isAppInBackground()) {
				    createBadQualityHint();
                    if (null != m_win_bad_quality_hint) {
                        View v = findViewById(R.id.call_setting_dialog);
                        if (v != null) {
                            int loc[] = new int[2];
                            v.getLocationOnScreen(loc);
                            int ih = v.getHeight();
                            m_win_bad_quality_hint.showAtLocation(v, Gravity.NO_GRAVITY,
                                    (int) (Global.WidthPixels * 0.2 + 0.5),
                                    loc[1] + ih + (int) (8 * Global.ScaledDensity));
                        }
                    }
                }
			} else {
                if (null != m_win_bad_quality_hint) {
                    m_win_bad_quality_hint.dismiss();
                }
			}
        }
        if (mStatusWindow.isShowing()) {
        	//set text which is getted from callqualitystatisticmgr
        	mCallQualityText.setText(level_str);
        	mCPUText.setText(quality.getCpu_usage());
        	mCloudNodeText.setText(quality.getCloud_node());
        	mRoundtripText.setText(quality.getRoudtrip());
        	mPackeyLossText.setText(quality.getPacketloss());
        	mPackeyDeliveryText.setText(quality.getPackey_delivery());
        	mOverallDelayText.setText(quality.getOveralldelay());
        	mWaitTimeText.setText(quality.getWait_time());
            int is44Kand21AndVer = DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0;
            mUse44kSampleRateStatus.setText(String.valueOf(is44Kand21AndVer));
            mStaticNoiseLimit.setText(""+DeviceConfigManager.getInstance().getStaticNoiseLimit());
            mRudpPriorToTcp.setText("" + DeviceConfigManager.getInstance().isWifiBadIndicateStatus());
            mTvRtpPingEnabled.setText(""+DeviceConfigManager.getInstance().isRtcPingSessionEnabled());

            if (DeviceConfigManager.getInstance().isRtcPingSessionEnabled()) {
                DTCall curdtCall = getCurrentCall();
                if (curdtCall != null && curdtCall.getSelectedBestServer() != null) {
                    mTvRtcPingResult.setText(curdtCall.getSelectedBestServer().result);
                }
            }

            if(TpClient.getAudioMethodMode() == 0) {
        		mAudioMode.setText("0");
        	} else {
        		mAudioMode.setText("1");
        	}
        	
        	if (null != m_call_route_path && m_call_route_path.size() > 0) {
        		m_call_info_adapter.setItems(m_call_route_path);
        		m_call_info_adapter.notifyDataSetChanged();
        	}
        	
        	if (TpClient.getInstance().isClientMcsRUDPEnabled()) {
        		mTvRudp.setText("1");
        	} else {
        		mTvRudp.setText("0");
        	}
        	
        	if (TpClient.getInstance().isClientSecureSocketEnabled()) {
        		mTvSecureSocket.setText("1");
        	} else {
        		mTvSecureSocket.setText("0");
        	}

            DTCall curdtCall = getCurrentCall();
            if (curdtCall != null) {
                mTvVAD.setText(curdtCall.getVadState() + "");

                mTvForceTcp.setText(curdtCall.isForceUseTcp() + "");

                if (curdtCall.getCallType() == 1) {
                    InternetPstnCall internetPstnCall = PSTNCallManager.getInstance().getInternetCall();
                    if (internetPstnCall != null) {
                        PstnCallQualityReport mediaSession = internetPstnCall.getMediaSession();

                        if (mediaSession != null) {
                            mPgsName.setText(mediaSession.getPgs());
                            mProvider.setText(mediaSession.getProviderId() + "");
                        }
                    }
                }
            }
        }
    }

	/**
	 * 呼叫信息展示框(参数展示框)
	*/
	private	void createStatusWindows() {
    	if (mStatusWindow == null) {
        	View view = getLayoutInflater().inflate(R.layout.call_status_dialog, null);
        	mCallQualityText = (TextView) view.findViewById(R.id.call_status_call_quality_value);
        	mCPUText = (TextView) view.findViewById(R.id.call_status_cpu_value);
        	mCloudNodeText = (TextView) view.findViewById(R.id.call_status_cloud_node_value);
        	mRoundtripText = (TextView) view.findViewById(R.id.call_status_roundtrip_value);
        	mPackeyLossText = (TextView) view.findViewById(R.id.call_status_packet_loss_value);
        	mPackeyDeliveryText = (TextView) view.findViewById(R.id.call_status_packet_delivery_value);
        	mOverallDelayText = (TextView) view.findViewById(R.id.call_status_overall_delay_value);
        	mWaitTimeText = (TextView) view.findViewById(R.id.call_status_wait_time_value);
        	mAudioMode = (TextView) view.findViewById(R.id.call_status_audio_mode_value);
            mTvRudp = (TextView) view.findViewById(R.id.call_status_rudp);
            mTvVAD = (TextView) view.findViewById(R.id.call_status_vad);
            mTvSecureSocket = (TextView) view.findViewById(R.id.call_status_securesocket);
            mTvForceTcp = (TextView) view.findViewById(R.id.call_status_forceusetcp);
            mPgsName = (TextView) view.findViewById(R.id.call_status_pgsname);
            mProvider = (TextView) view.findViewById(R.id.call_status_provider);
            mUse44kSampleRateStatus = (TextView) view.findViewById(R.id.tv_use44ksample_status);
			mStaticNoiseLimit = (TextView) view.findViewById(R.id.tv_staticnoise_limit);

            mRudpPriorToTcp = (TextView) view.findViewById(R.id.tv_rudppriortotcp);
            mTvRtpPingEnabled = (TextView) view.findViewById(R.id.tv_rtppingenabled);
            mTvRtcPingResult = (TextView) view.findViewById(R.id.tv_rtcpingresult);

        	mSettingsButton = (Button) view.findViewById(R.id.call_status_settings_button);
        	mLvRoutePath = (ListView) view.findViewById(R.id.lv_routepath);
        	mLvRoutePath.setDivider(null);
        	m_call_info_adapter = new RouteInfoAdapter();
        	mLvRoutePath.setAdapter(m_call_info_adapter);
        	
        	mSettingsButton.setOnClickListener(this);
        	
        	//create a pop-up window
        	mStatusWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
        			LayoutParams.WRAP_CONTENT);
        	// Creates a new focusable pop up window.
        	mStatusWindow.setFocusable(true);
        	// Sets the background
        	mStatusWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	}
    }

    /**
     * 呼叫质量差警告框
     */
	private void createBadQualityHint() {
        if (null == m_win_bad_quality_hint) {
            View view = getLayoutInflater().inflate(R.layout.call_bad_quality_hint, null);
            int width = (int) (0.6 * Global.WidthPixels);
            int height = LayoutParams.WRAP_CONTENT;
            m_win_bad_quality_hint = new PopupWindow(view, width, height);
            m_win_bad_quality_hint.setFocusable(false);
            // Sets the background
            m_win_bad_quality_hint.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
	}

    private void resetSpeakerLouder() {
        AudioManager audioManager = (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int middleVolume = maxVolume / 2 + 2;
        if (currentVolume < middleVolume) {
            try{
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, middleVolume, 0);
            }catch(SecurityException e){
                TZLog.e(tag, e.getMessage());
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        if(its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            TZLog.i(tag, "onSensorChanged :its[0]" + its[0]);
            if (!firstInit) {
                nearPhoneDistance = (int) its[0];
                firstInit = true;
            } else {
                nearPhoneDistance = (int) its[0] <= nearPhoneDistance ? (int) its[0] : nearPhoneDistance;
                if((int)its[0] <= nearPhoneDistance){
                    DTCall dtCall = getCurrentCall();
                    if (dtCall != null){
                        if (dtCall.isInProgress() && dtCall.getStreamType() == 0){
                            dtCall.setStreamType(2);
                        }
                    }
                }
            }
        }
    }
    private int nearPhoneDistance = 0;

	private void onClickWantoSpeakButton() {
        DTCall curDTCall = getCurrentCall();
        if (null != curDTCall) {
            boolean isGroup=curDTCall.hasHost();
            if(isGroup) {
                curDTCall.requestToSpeak();
            }else{
                Toast.makeText(CallActivity.this, R.string.call_reqeust_speaker_nohost, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCallReconnectingFailed(DTCall call) {
		mStatusTextView.setText(R.string.call_reconnecting_failed);
    }

    private void setMuteLayoutEnable() {
        if (mMuteLayout != null) {
            mMuteLayout.setEnabled(true);
            mMuteLayout.setOnClickListener(this);
            mMuteImageView.setImageResource(R.drawable.icon_call_mute_normal);
            mMuteTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setMuteLayoutDisable() {
        if (mMuteLayout != null) {
            mMuteLayout.setEnabled(false);
            mMuteImageView.setImageResource(R.drawable.icon_call_mute_disable);
            mMuteTextView.setTextColor(getResources()
                    .getColor(R.color.keypad_call_disable_text_color));
        }
    }

    private void setKeypadLayoutEnable() {
        if (mKeypadLayout != null) {
            mKeypadLayout.setEnabled(true);
            mKeypadImageView.setImageResource(R.drawable.icon_call_keypad_on);
            mKeypadTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setKeypadLayoutDisable() {
        if (mKeypadLayout != null) {
            mKeypadLayout.setEnabled(false);
            mKeypadImageView.setImageResource(R.drawable.icon_call_keypad_off);
            mKeypadTextView.setTextColor(getResources()
                    .getColor(R.color.keypad_call_disable_text_color));
        }
    }

    private void setSpeakerLayoutEnable() {
        if (mSpeakerLayout != null) {
            mSpeakerLayout.setEnabled(true);
            mSpeakerLayout.setOnClickListener(this);
            mSpeakerImageView.setImageResource(R.drawable.icon_call_speaker_normal);
            mSpeakerTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setSpeakerLayoutDisable() {
        if (mSpeakerLayout != null) {
            mSpeakerLayout.setEnabled(false);
            mSpeakerImageView.setImageResource(R.drawable.icon_call_speaker_disable);
            mSpeakerTextView.setTextColor(getResources()
                    .getColor(R.color.keypad_call_normal_text_color));
        }
    }

    private void setContactsLayoutEnable() {
        if (mContactsLayout != null) {
            mContactsLayout.setEnabled(true);
            mContactsLayout.setOnClickListener(this);
            mContactsImageView.setImageResource(R.drawable.icon_call_contact_on);
            mContactsTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setContactsLayoutDisable() {
        if (mContactsLayout != null) {
            mContactsLayout.setEnabled(false);
            mContactsImageView.setImageResource(R.drawable.icon_call_contact_off);
            mContactsTextView.setTextColor(getResources().getColor(R.color.keypad_call_disable_text_color));
        }
    }

    private ImageView mRecordingNewFlag;

    private void setAddLayoutEnable() {
        if (mAddLayout != null) {
            mAddLayout.setEnabled(true);
            mAddLayout.setOnClickListener(this);

            DTCall curDTCall = getCurCallForCanRecord();
            if (curDTCall != null) {
				if (curDTCall.isHybridCall()) {
					setAddLayoutDisable();
				} else if (isConferenceCall) {
                    setConferenceImage();
                } else {
					setRecordOrStopImage(true, curDTCall);
				}
			} else {
                mAddImageView.setImageResource(R.drawable.icon_call_add_on);
                mAddTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    private void setAddLayoutDisable() {
        if (mAddLayout != null) {
            mAddLayout.setEnabled(false);

            DTCall curDTCall = getCurCallForCanRecord();
            if (curDTCall != null) {
				setRecordOrStopImage(false, curDTCall);
            } else {
                mAddImageView.setImageResource(R.drawable.icon_call_add_off);
                mAddTextView.setTextColor(getResources().getColor(R.color.keypad_call_disable_text_color));
            }
        }
	}

    private void setRecordOrStopImage(boolean enable, DTCall dtCall) {
        if (dtCall == null) {
            return;
        }
        if (dtCall.isRecording()) {
            setRecordStopImage(enable);
        } else {
            setRecordImage(enable);
        }
    }

    private void setRecordImage(boolean enable) {
        if (mAddLayout != null && mAddImageView != null && mAddTextView != null) {
            if (enable) {
                mAddImageView.setImageResource(R.drawable.icon_call_record_normal);
                mAddTextView.setTextColor(getResources().getColor(R.color.white));
                mAddLayout.setEnabled(true);
            } else {
                mAddImageView.setImageResource(R.drawable.icon_call_record_disable);
                mAddTextView.setTextColor(getResources().getColor(R.color.keypad_call_disable_text_color));
                mAddLayout.setEnabled(false);
            }
            mAddTextView.setText(R.string.recording);
        }
    }

    private void setRecordStopImage(boolean enable) {
        if (mAddLayout != null && mAddImageView != null && mAddTextView != null) {
            if (enable) {
                mAddImageView.setImageResource(R.drawable.icon_call_recording);
                mAddTextView.setTextColor(getResources().getColor(R.color.white));
                mAddLayout.setEnabled(true);
            } else {
                mAddImageView.setImageResource(R.drawable.icon_call_record_paused);
                mAddTextView.setTextColor(getResources().getColor(R.color.keypad_call_disable_text_color));
                mAddLayout.setEnabled(false);
            }
            mAddTextView.setText(R.string.stop);
        }
    }

    private void setMessageLayoutEnable() {
        if (mMessageLayout != null) {
            mMessageLayout.setEnabled(true);
            mMessageLayout.setOnClickListener(this);
            mMessageImageView.setImageResource(R.drawable.icon_call_msg_on);
            mMessageTextView.setText(R.string.call_message);
            mMessageTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setMessageLayoutDisable() {
        if (mMessageLayout != null) {
            mMessageLayout.setEnabled(false);
            mMessageImageView.setImageResource(R.drawable.icon_call_msg_disable);
            mMessageTextView.setText(R.string.call_message);
            mMessageTextView.setTextColor(getResources().getColor(
                    R.color.keypad_call_disable_text_color));
        }
    }

	private void showSpeakerState() {
        if (mAddLayout != null) {
            mAddLayout.setVisibility(View.VISIBLE);
        }
        if (mWantToSpeakLayout != null) {
            mWantToSpeakLayout.setVisibility(View.GONE);
        }

        setMuteLayoutEnable();
	}

    private void showListenerState() {
        if (mAddLayout != null) {
            mAddLayout.setVisibility(View.GONE);
        }
        if (mWantToSpeakLayout != null) {
            mWantToSpeakLayout.setVisibility(View.VISIBLE);
        }
        setMuteLayoutDisable();
    }

    private void showSpeakerOrListenerUIState() {
        DTCall dtCall = getCurrentCall();
        if (dtCall != null) {
            if (dtCall.isSpeaker()) {
                showSpeakerState();
            } else {
                showListenerState();
            }
        }
    }

    private String getCallConnectedNameTitle() {
        DTCall dtCall = getCurrentCall();
        if (dtCall == null) {
            return "";
        }
        if (!dtCall.isPstnCall()) {//DTCall
            if (dtCall.isInboundPstnCall()) {//from Normal PhoneNumber
                return getInboundCallTitle();
            }else if (dtCall.isHybridCall()) {
            	if(dtCall.isOutgoingCall()){
            		return dtCall.getHybridDisplayName();
            	}
            	else{
                    return getHybridCallTitle();
            	}
            }else{
                return DtUtil.getTitleByUsersWithSplit(dtCall.getJoinedUserIds(), ", ");
            }
        }else{//PSTN DTCall
            return dtCall.getDisplayTitle();
        }
    }

    private String getHybridCallTitle() {
        DTCall dtCall =  getCurrentCall();
        if(dtCall==null){
            return "";
        }
        if(!dtCall.isHybridCall()){
            return "";
        }
        String calleePhoneNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
        if (calleePhoneNumber != null) {
            ContactListItemModel contactInfo =
                    ContactDataManager.getInstance().findContactByNumber(calleePhoneNumber);
            if (contactInfo != null) {
                return contactInfo.getContactNameForUI();
            } else{
                if("99999999999".equals(calleePhoneNumber)){
                    return getString(R.string.unknown_phone_number);
                }else {
                    return DtUtil.getFormatedPhoneNumber(calleePhoneNumber);
                }
            }
        }else {
            return getString(R.string.unknown_phone_number);
        }
    }

    private String getInboundCallTitle(){
        DTCall dtCall =  getCurrentCall();
        if(dtCall==null){
            return "";
        }
        if(!dtCall.isInboundPstnCall()){
            return "";
        }
        String calleePhoneNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
        if (calleePhoneNumber != null) {
            ContactListItemModel calleeContactInfo =
                    ContactDataManager.getInstance().findContactByNumber(calleePhoneNumber);
            if (calleeContactInfo != null) {
                return calleeContactInfo.getContactNameForUI();
            } else{
                if("99999999999".equals(calleePhoneNumber)){
                    return getString(R.string.unknown_phone_number);
                }else {
                    return DtUtil.getFormatedPhoneNumber(calleePhoneNumber);
                }
            }
        }else {
            return getString(R.string.unknown_phone_number);
        }
    }

    private String getCallingNameTitle(){
        DTCall dtCall =  getCurrentCall();
        if (!dtCall.isPstnCall()){//DTCall
            return DtUtil.getTitleByUsersWithSplit(dtCall.getInvitedUserIds(), ", ");
        }else{//PSTN DTCall
            return dtCall.getDisplayTitle();
        }
    }

    private void setNameTitle(String title){
        DTCall dtCall =  CallManager.getInstance().findCallById(mCallId);
        if (title == null){
            if (dtCall.isGroupCall() && dtCall.isGroupOwner()){
                mNameTextView.setText(R.string.call_no_one_in_the_call);
            }
        } else{
            mNameTextView.setText(title);
        }
    }

    private AnimationDrawable animDraw;

	private void onClickContactButton() {
        if (isOnProtect()) {
            return;
        }
        Intent intent = new Intent(CallActivity.this, KeypadSelectContactActivity.class);
        startActivity(intent);
    }

	private void onClickMessageButton(DTCall dtCall) {
        if (isOnProtect() || dtCall == null) {
            return;
        }
        if(dtCall.isHybridCall() || dtCall.isInboundPstnCall()){
            String numberToMessage;
            String senderNumber;
            if(!dtCall.isOutgoingCall()) {
                numberToMessage = dtCall.getIncomingMessage().getTargetPhoneNumber();
                senderNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
            }else{
                numberToMessage=dtCall.getCallerNumber();
                senderNumber=dtCall.getCalleeNumber();
            }
            if("9|9999999999".replaceAll("[^\\d]*", "").equals(numberToMessage)||numberToMessage==null||numberToMessage.isEmpty()){
                SmsUtil.startSmsChatWithPhoneNumber(CallActivity.this, senderNumber);
            }else {
                PrivatePhoneItemOfMine privatePhoneItem = PrivatePhoneNumberManager.getInstance().findOwnNumber(numberToMessage);
                if (null == privatePhoneItem || privatePhoneItem.getIsExpire() != 0 || privatePhoneItem.isSuspendFlag()) {
                    SmsUtil.startSmsChatWithPhoneNumber(CallActivity.this, senderNumber);
                    return;
                }
                SmsUtil.startSmsChatFromPrivateNumber(CallActivity.this, numberToMessage, senderNumber);

            }
        }else if (dtCall.isPstnCall()) {
            PrivatePhoneItemOfMine privatePhoneItem = null;
            String senderNumber = dtCall.getCalleeNumber();
            PSTNCallBase pstnCall = PSTNCallManager.getInstance().getInternetCall();
            if(pstnCall!=null){
                String numberToMessage=pstnCall.createFormattedCallerNumber();
                if("9|9999999999".equals(numberToMessage)||numberToMessage==null||numberToMessage.isEmpty()){
                    SmsUtil.startSmsChatWithPhoneNumber(CallActivity.this, senderNumber);
                }else {
                    String rawNumber = numberToMessage.replaceAll("[^\\d]*", "");
                    privatePhoneItem = PrivatePhoneNumberManager.getInstance().findOwnNumber(rawNumber);
                    if (null == privatePhoneItem || privatePhoneItem.getIsExpire() != 0 || privatePhoneItem.isSuspendFlag()) {
                        SmsUtil.startSmsChatWithPhoneNumber(CallActivity.this, senderNumber);
                        return;
                    }
                    SmsUtil.startSmsChatFromPrivateNumber(CallActivity.this, rawNumber, senderNumber);
                }
            }else{
                SmsUtil.startSmsChatWithPhoneNumber(CallActivity.this, senderNumber);
            }

        } else {
            if (dtCall.getConversationUserId() != null && !dtCall.getConversationUserId().equals("")) {
				ChatMgr.getInstance().changeViewToChat(dtCall.getConversationUserId(), CallActivity.this);
            }
        }
    }

    private void onClickAddCallButton() {
        if (isOnProtect()) {
            return;
        }
        Intent intent = new Intent(CallActivity.this, ContactAddGroupMembersActivity.class);
		intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.ADD_CALL);
        DTCall dtCall = getCurrentCall();
        if (dtCall != null) {
        	intent.putExtra("ExcludeContactList", dtCall.getJoinedUserIds());
			startActivityForResult(intent, CALL_ACTIVITY_REQUESTCODE);
        }
    }

    private void setConferenceImage() {
        mAddImageView.setImageResource(R.drawable.icon_call_conference);
        mAddTextView.setTextColor(getResources().getColor(R.color.white));
        mAddTextView.setText(R.string.conference_call_conference);
    }

    private void onClickConferenceButton() {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra(TAG_CONFERENCE_ID, conferenceId);
        intent.putExtra("from_call", true);
        intent.putExtra("need refresh", false);

        if (mCallType == CallType.CONNECTED) {
            intent.putExtra("is_connected", true);//in conference
        } else {
            intent.putExtra("is_connected", false);
        }

        startActivity(intent);
    }

    private void onClickRecordButton(final DTCall curDTCall) {
		if (curDTCall == null) {
			return;
		}

		if (!runWithPermission("phone_dail", true,
				(PermissionManager.isAndroid13OrLater())?new String[]{Manifest.permission.RECORD_AUDIO}:new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
				new PermissionManager.ResultCallback() {
					@Override
					public void onSuccess(PermissionManager.PermissionResult result) {
						onClickRecordButton(curDTCall);
					}

					@Override
					public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {

					}
				})) {
			return;
		}

		GaTracker.getInstance().sendRoutedEvent("pstn_call", "calling_click_recording", null, 0);

        String callerId = null;
        PSTNCallBase pstnCall = PSTNCallManager.getInstance().getInternetCall();
        if (null != pstnCall) {
            callerId = pstnCall.getCallerIdDigits();
        }
        /**checkout the call is unlimited or NNF**/
        TZLog.i(tag, "callerId = " + callerId);
        TZLog.i(tag, "isUnlimitedPlanSubscribed = " + AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed());
        TZLog.i(tag, "isNewFreeNumber = " + AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(callerId));
        TZLog.i(tag, "isGPSubBillingSupport = " + AdBuyPhoneNumberManager.getInstance().isGPSubBillingSupport());
        TZLog.i(tag, "isShowNewCallRecordingRateTip = " + DtAppInfo.getInstance().isAdVerified());
        TZLog.i(tag, "isUnlimitedPlanNumber = " + AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanNumber(callerId));
        if (!AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed()) {
            if (AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(callerId)) {
				if (AdBuyPhoneNumberManager.getInstance().isGPSubBillingSupport()) {
					if(DtAppInfo.getInstance().isAdVerified()) {
						recordDirectly(curDTCall);
					} else {
						PackageNumberTracker.INSTANCE.trackPackageGuideDialogShow(2);
						String title = getString(R.string.callrecording_plan_guide);
						String desc = getString(R.string.callrecording_plan_guide_des);
						CustomDialog.createTwoButtonDialog(this, title, desc,null,
								getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										PackageNumberTracker.INSTANCE.trackPackageGuideDialogClick(2, false);
									}
								}, getString(R.string.get_now), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										PackageNumberTracker.INSTANCE.trackPackageGuideDialogClick(2, true);
										PackagePurchaseActivity.start(CallActivity.this, true);
									}
								});
					}
                } else {
                    oldRecordProcess(curDTCall);
                }
            } else {
                oldRecordProcess(curDTCall);
            }

        } else {
            if (AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanNumber(callerId)) {
                recordDirectly(curDTCall);
            } else {
            	oldRecordProcess(curDTCall);
            }
        }
    }

    private void onClickSpeakerButton(View toastView) {
        DTCall dtCall =  getCurrentCall();
        if (dtCall == null) {
            return;
        }
        if (dtCall.isSpeakerEnabled()) {
            setSpeakerOff();
            showToast(R.string.call_activity_speaker_off_toast, toastView);
            TZLog.i(tag, "onClickSpeakerButton closeSpeaker");
            DTAudioUtility.closeSpeaker();
            dtCall.setSpeakerEnabled(false);
        } else {
            setSpeakerOn();
            showToast(R.string.call_activity_speaker_on_toast, toastView);
            TZLog.i(tag, "onClickSpeakerButton openSpeaker");
            DTAudioUtility.openSpeaker();
            dtCall.setSpeakerEnabled(true);
            resetSpeakerLouder();
        }
    }

    private void onClickMuteButton() {
        DTCall dtCall =  CallManager.getInstance().findCallById(mCallId);
        if (dtCall == null || dtCall.getCallState() == DTCall.CallState.ONHOLD){
            return;
        }
        if (dtCall.isMuted()){
            setMuteButtonSelected(false);
            showToast(R.string.call_activity_mute_off_toast, mTvCallNumber);
            dtCall.unmute();
        }else{
            setMuteButtonSelected(true);
            showToast(R.string.call_activity_mute_on_toast, mTvCallNumber);
            dtCall.mute();
        }
    }

	private static final int CALL_ACTIVITY_REQUESTCODE = 5100;
	private static final int CALL_SETTING_REQUEST_CODE = 5200;
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
			case CALL_ACTIVITY_REQUESTCODE:
				if (data != null) {
                    long invitedID = data.getLongExtra("ID", 0);
                    DTCall dtCall = getCurrentCall();
                    if (dtCall != null) {
                        if (!dtCall.isUserInCall(invitedID)) {
                            callUser(invitedID);
                        }
                    }
                }
                break;
	        case CALL_SETTING_REQUEST_CODE:
                if (mStatusWindow != null && mStatusWindow.isShowing()) {
                    mStatusWindow.dismiss();
                }
	            break;
			}
		}
	}

    private void onPickupButtonClicked() {
		DTCall dtCall = getCurrentCall();
		if (dtCall != null) {
			dtCall.pickup();

			setCallType(CallType.CONNECTED);
			if (mMenuMainLayout != null) {
				mMenuMainLayout.setVisibility(View.VISIBLE);
				showCallMenuLayoutWithAnimation();
			}

			if(mTvCallNumber !=null){
				mTvCallNumber.setVisibility(View.VISIBLE);
			}
			if(mMenuTransferLayout !=null){
				mMenuTransferLayout.setVisibility(View.GONE);
			}

			if (mCallOutEndLayout != null) {
				mCallOutEndLayout.setVisibility(View.VISIBLE);
			}
			if(mCallInLayout != null ) {
				mCallInLayout.setVisibility(View.GONE);
			}
			if (mCallContactImage != null) {
				mCallContactImage.setVisibility(View.VISIBLE);
			}
		}
	}

    private void onClickKeypad(String value) {
        DTCall currentCall = getCurrentCall();
        Preconditions.checkNotNull("dtCall is null", currentCall);
        if (null == currentCall || currentCall.isFreeCall()) {
            return;//DTMF is not sent in free calls
        }
        long transactionId = 1;
        if (currentCall.isPstnCall()) {
            PSTNCallBase pstnCall = PSTNCallManager.getInstance().getInternetCall();
            if (pstnCall == null) {
                return;
            }
            transactionId = pstnCall.getTransactionId();
        }
        changeTitleForClickKeypad(value);
        DtPstnCallDTMFMessage dtmfMessage = new DtPstnCallDTMFMessage();
        dtmfMessage.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        dtmfMessage.setConversationUserId(currentCall.getConversationUserId());
        dtmfMessage.setGroupChat(false);
        dtmfMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        dtmfMessage.setEventList(value);
        dtmfMessage.setTransactionId(transactionId);
        TpClient.getInstance().sendMessage(dtmfMessage);
    }

    private void changeTitleForClickKeypad(String num) {
        //去除名字和头像的显示
        mCallContactImage.setVisibility(View.GONE);
        //显示拨号盘的Edit
        mTopKeypadNum.setVisibility(View.VISIBLE);

        final String nameTitle = getCallConnectedNameTitle();
        final String inputNum = mTopKeypadNum.getText().toString().trim();
        //输入内容仍为名字时替换,否则追加输入
        if (inputNum != null && inputNum.equals(nameTitle)){

            mTopKeypadNum.setText(num);
        } else{
            mTopKeypadNum.setText(String.format("%s%s", inputNum, num));
        }
        // 光标位置不正确的修正
        final Editable editable = mTopKeypadNum.getText();
        if (editable != null){
            Selection.setSelection(editable, editable.length());
        }
    }

    private void createDTMFPlayer(){
        if (null == dtmfPlayer){
            dtmfPlayer = new DTMFPlayer(this);
        }
    }

    private void destroyDTMFPlayer(){
        if (null != dtmfPlayer){
            dtmfPlayer.release();
            dtmfPlayer = null;
        }
    }

    private void setMenuKeypadVisible(){
        if (mMenuMainLayout != null) {
            mMenuMainLayout.setVisibility(View.INVISIBLE);
        }
        if (mMenuKeypadLayout != null) {
            mMenuKeypadLayout.setVisibility(View.VISIBLE);
        }
        if (mTvCallNumber != null) {
            mTvCallNumber.setVisibility(View.GONE);
        }
        if (mMenuTransferLayout!=null) {
            mMenuTransferLayout.setVisibility(View.GONE);
        }
        if (mCallInLayout != null ) {
            mCallInLayout.setVisibility(View.GONE);
        }
        if (mCallOutEndLayout != null) {
            mCallOutEndLayout.setVisibility(View.GONE);
        }
        if (mCallKeypadBtnLayout != null) {
            mCallKeypadBtnLayout.setVisibility(View.VISIBLE);
        }
        mIsKeyapdVisible = true;
        createDTMFPlayer();
    }

    private void setMenuMainVisible() {
        if (mMenuMainLayout != null) {
            mMenuMainLayout.setVisibility(View.VISIBLE);
        }
        if (mTvCallNumber != null) {
            mTvCallNumber.setVisibility(View.VISIBLE);
        }
        if (mMenuKeypadLayout != null) {
            mMenuKeypadLayout.setVisibility(View.GONE);
        }
        if (mMenuTransferLayout!=null) {
            mMenuTransferLayout.setVisibility(View.GONE);
        }
        if (mCallKeypadBtnLayout != null) {
            mCallKeypadBtnLayout.setVisibility(View.GONE);
        }

        if (mCallOutEndLayout != null) {
            mCallOutEndLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showToast(int resId, View parentView) {
        if (resId == 0 || parentView == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
		TextView textView = (TextView) inflater.inflate(R.layout.call_activity_toast, null);
		textView.setText(resId);
		int parentLocation[] = new int[2];
		parentView.getLocationOnScreen(parentLocation);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(textView);

		int yOffset =  parentLocation[1] -(int)(45 * Global.ScaledDensity) - Global.HeightPixels/2;
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
		
		toast.show();
	}

	private void callUser(long userId) {
		DTCall dtCall = getCurrentCall();
		dtCall.inviteUser(userId);
		setNameTitle(getCallingNameTitle());
		setCallType(CallType.OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			DTCall dtCall = getCurrentCall();
            if(dtCall!=null && dtCall.getCallState() == DTCall.CallState.INCOMING){
				dtCall.silenceRinging();
				return true;
			}
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			DTCall dtCall = getCurrentCall();
            if(dtCall!=null && dtCall.getCallState() == DTCall.CallState.INCOMING){
				dtCall.silenceRinging();
				return true;
			}
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return false;
	}

    /**
     * restore the UI state of a connected call
     */
    private void restoreCallActivityState(){
        DTCall dtCall = getCurrentCall();

        if (dtCall == null || dtCall.getCallState() != DTCall.CallState.CONNECTED) {
            return;
        }

        //process demote to listener here
        long uiPerformerId = Long.valueOf(DtAppInfo.getInstance().getUserIdValue());
        if (dtCall.isListener(uiPerformerId)){
            onDemoteToListener(dtCall);
        }
        //remote user in another call
        if (dtCall.isRemoteUserInAnotherCall()) {
            setRemoteUserInAnotherCall(true);
        }
        //set mute state
        if (dtCall.getCallState() == DTCall.CallState.ONHOLD){
            setMuteButtonSelected(true);
        }
        //set speaker state
        if (dtCall.isSpeakerEnabled()) {
            setSpeakerOn();
        }
        if (dtCall.isMuted()) {
            setMuteButtonSelected(true);
        }
    }

    private void setRemoteUserInAnotherCall(boolean inAnotherCall) {
        if (inAnotherCall) {
            mStatusTextView.setVisibility(View.GONE);
            mInAnotherCallHintView.setVisibility(View.VISIBLE);
            String infoStr = getString(R.string.call_in_another_call_hint);
            infoStr = String.format(infoStr, "");
            mInAnotherCallHintView.setText(infoStr);
        } else{
            mNameTextView.setVisibility(View.VISIBLE);
            mStatusTextView.setVisibility(View.VISIBLE);
            mInAnotherCallHintView.setVisibility(View.GONE);
        }
    }

    private DTCall getCurrentCall() {
        return CallManager.getInstance().findCallById(mCallId);
    }

    private DTCall getCurCallForCanRecord() {
        DTCall curDTCall = getCurrentCall();
        if (curDTCall != null && (curDTCall.isPstnCall() || curDTCall.isInboundPstnCall() || curDTCall.isHybridCall())) {
            return curDTCall;
        }
        return null;
    }

    private void showContactImage() {
        DTCall dtCall  = getCurrentCall();
        if (dtCall == null){
            return;
        }
        if (dtCall.isOutgoingCall()) {
            if (dtCall.isPstnCall()) {
                // show contact image from phone number
                String phoneNum = dtCall.getCalleeNumber();
                ContactListItemModel calleeContactInfo =
                        ContactDataManager.getInstance().findContactByNumber(phoneNum);
                if (null != calleeContactInfo) {
                    HeadImgMgr.getInstance().displayHeadByIds(calleeContactInfo.getContactId(),
                            calleeContactInfo.getUserId(), mCallContactImage);
                } else {
                    mCallContactImage.setImageResource(R.drawable.icon_call_head);
                }
            } else {
                // show contact image from user id
                String calleeId = dtCall.getConversationUserId();
                DTContact calleeContact = ContactUtil.getContact(Long.valueOf(calleeId));
                if (null != calleeContact) {
                    HeadImgMgr.getInstance().displayHeadByIds(calleeContact.getContactId(),
                            calleeContact.getUserId(), mCallContactImage);
                } else {
                    mCallContactImage.setImageResource(R.drawable.icon_call_head);
                }
            }
        } else {
            ContactListItemModel callContactInfo = null;
            if (dtCall.isFreeCall()) {
                long senderId = Long.parseLong(dtCall.getIncomingMessage().getSenderId());
                callContactInfo = ContactDataManager.getInstance().getContactByUserId(senderId);
            } else {
                String inComingPhoneNumber = dtCall.getIncomingMessage().getMessageSenderInfo().getPhoneNumber();
                callContactInfo =
                        ContactDataManager.getInstance().findContactByNumber(inComingPhoneNumber);
            }
            if (callContactInfo != null) {
                HeadImgMgr.getInstance().displayHeadByIds(callContactInfo.getContactId(),
                        callContactInfo.getUserId(), mCallContactImage);
            } else {
                mCallContactImage.setImageResource(R.drawable.icon_call_head);
            }
        }
    }

	private void onClickEndCallButton() {
		TZLog.i(tag, "Click end call button");
		DTCall dtCall =  getCurrentCall();
		if (dtCall != null){
			if (dtCall.isGroupOwner() && dtCall.isGroupCall()){
				if (dtCall.getCallState() == DTCall.CallState.CALLING || mCallType == CallType.OUT){
					endCall();
				}else {
					if (dtCall.getUserCount() > 2){
						showEndCallConfirmAlert();
					} else{
						endCall();
					}
				}
			}else {
				if (dtCall.isPstnCall()){
					GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_event_positive_end_call", null, 0);
				}
				endCall();
			}
		} else  {
			TZLog.e(tag, "onClickEndCallButton object is null");
			lockedIfNoPassword(false);
			finish();
		}
	}
	
}
