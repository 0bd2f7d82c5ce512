package me.core.app.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.Nullable;
import com.facebook.ads.AdView;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.RateManager;
import me.core.app.im.dialog.ShowGalleryAlert;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.mvp.modules.ad.nativead.new3.NativeAdHolder;
import me.core.app.im.mvp.modules.ad.nativead.new3.New3NativeLoadingDialog;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.view.ConversationMemberSelectView;
import me.core.app.im.view.MessageChatInterceptAbsLayout;
import me.core.app.im.view.ad.AdBannerView;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.expression.search.GifSearchLayout;
import me.elrania.app.expression.widget.BottomMenuLayout;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.util.DTTimer;

import app.conversation.Conversation;

/**
 * Only the activity's fields and constants are declared here, and the interfaces make it the
 * listener for UI events, clicks, touches, voice messages, popup menu items and the record button.
 */
public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    /**
     * This list is public and static, so every instance shares it and it outlives any single
     * activity. Anything added here stays until something clears it.
     */
    public static List<Uri> mSelectedImageUri = new ArrayList<Uri>();
    /**
     * This and the next constant are character limits for input length, 140 and 128. The limit for
     * more than one is 12 below the single limit.
     */
    private static final int MAX_MESSAGE_STRING_LENGTH_FOR_ONE = 140;
    private static final int MAX_MESSAGE_STRING_LENGTH_MORE_THAN_ONE = 128;
    /**
     * This cap counts bytes, not characters, so it is a separate bound from the two character
     * limits above.
     */
    private static final int MAX_MESSAGE_STRING_BYTE_LENGTH = 1000;
    public static final String EXTRA_IS_TALK = "extra_is_talk";
    public static final String EXTRA_IS_SECRET = "extra_is_secret";
    public static final String EXTRA_CUR_MESSAGE_ID = "extra_cur_message_id";
    public static final String EXTRA_LAST_CONID = "extra_last_conversation_id";
    /**
     * These four tool states are 0 to 3 and must stay distinct for addStatus to tell them apart.
     * They are not final, so they are not compile-time constants and cannot serve as switch case
     * labels.
     */
    private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;
    private static int BOTTOM_TOOL_STATUS_MORE = 1;
    private static int BOTTOM_TOOL_STATUS_EMOJI = 2;
    private static int BOTTOM_TOOL_STATUS_TEXT = 3;
    public static int EDIT = 1;
    private static final String PRIVATE_NUMBER = "privatePhoneNumber";
    private static final String CALLER_NUMBER = "callerNumber";
    public static final String SP_SOFTINPUT_FILE_NAME = "SoftInput";
    /**
     * These are non-final static key strings, so changing one at runtime changes it for every
     * instance.
     */
    private static String SURPRISE_SHOW_TIMES = "surprise_show_times_record";
    private static String RIGHT_SURPRISE_SHOW_COUNT = "right_surprise_show_count_record";
    /**
     * This is public, so code outside this class may depend on the 300 value.
     */
    public static final int KEYBOARD_ANIM_DURATION = 300;
    public static final int LOW_BALANCE_CREDITS = 10;
    private static final int PSTN_NOT_FEE_TIP_COUNT = 10;
    private String lastInputText;
    private String tempInputText;
    /**
     * This may be null, so every use needs a null check.
     */
    @Nullable
    private NativeAdBannerView mAdViewAbove;
    /**
     * This may be null, so every use needs a null check.
     */
    @Nullable
    private AdView mAdViewBelow;
    private AdBannerView adBannerView;
    /**
     * This starts true for each new instance.
     */
    private boolean isFirstIn = true;
    private boolean isAddSpan = false;
    private HashMap<String, String> mAtMap = new HashMap<String, String>();

    public static final int START = 0;
    public static final int DESTROY = 1;

    public static final String STATUS_FLAG = "chatStatusFlag";
    public static final String STATUS_PHOTO_FILE = "chatStatusPhotoFile";
    public static final String STATUS_CUR_CONVERSATION_IS_GROUP = "chatCurConversationIsGroup";
    public static final String STATUS_CUR_CONVERSATION_USER_ID = "chatCurConversationUserId";
    private String curConId;
    private ContactListItemModel mSMSContact;
    private DTActivity mActivity;
    private Activity activity;

    private ListView listView;
    private EditText edit;
    private ImageView sendBtn;
    private ImageView addMoreBtn;

    private ImageView addEmojiBtn;

    private MessageChatListAdapter messageAdapter;
    private TextView chat_title;
    private TextView chat_status;
    private RelativeLayout blockInfoLayout;
    private LinearLayout blockInfoLayoutContainer;
    private RelativeLayout unknownLayout;
    private LinearLayout unknownLayoutContainer;
    private LinearLayout unknownTextLayout;
    private RelativeLayout m_rl_sendmessage;
    private RecordButton recordButton;
    private FrameLayout sendLayout;
    private FrameLayout flSMSLowBalance;
    private List<DTMessage> pickMsgList;
    private List<ImageItem> imageItemList;
    private BottomMenuLayout bottomMenuLayout;
    private TextView tvNewChatUnread;

    private View activityRootView;
    ViewGroup mContainer;
    private Resources res;
    private DTTimer closeKeyboardTimer, popupWindowDismissTimer, mTimer;
    private CountDownTimer rightBottomChatTopTaskShowTimer;
    private CountDownTimer bottomSurpriseDismissTimer;
    private CountDownTimer rightSurpriseShowTimer;
    private int toastHeight, toastPadding;
    private RelativeLayout footLayout;
    private GestureDetector gd;
    private int curMessageSqlId;
    private RelativeLayout appWallLayout;
    private RelativeLayout appWallLayoutChildren;
    private LinearLayout back;
    private String appWallSendUrl, appWallSendText;
    private RelativeLayout chatMainLayout;
    private View chatBottomSurprise;
    private ImageView imgBottomSurprise, imgRightSurprise;
    private RotateAnimation animationSurprise;
    private AnimationDrawable animationDrawable;
    private TextView typingView;
    private TextView sendStrNotifyBtn;
    private TextView mTopCancel;
    private Button facebookRetryBtn;
    private TextView facebookServerText;
    private ImageView mTopCall;
    AnimationDrawable mTopCallAnimDrawable;
    private File takePhotoFile;
    private Uri caputreVideoUri;
    private File takeVideoFile;
    private String takePhotoPath;
    private String takeVideoPath;
    private PullToRefreshListView mPullToRefreshListView;
    private TextWatcher gifSearchTextWatcher;
    private LinearLayout editBottomLayout;
    private Dialog lowBalanceDialog;
    private String lastConId;
    private TextView touchToReturnCall;
    private boolean isTalkChat;
    private ShowGalleryAlert showbuild;
    private boolean mediabrixHasShowed;
    private boolean needShowBalanceNotEnoughtDialogWhenCreditEqualToTen;
    private ArrayList<DTMessage> unreadMsgList;

    /**
     * This starts true, so the user counts as known until something sets it false.
     */
    private boolean conversationUserIsKnown = true;
    private int edit_forward = 0;
    private int editSelection;

    private boolean isLoadMoreAfter = false;
    private boolean hasReset = false;

    private boolean mIsFromSMSViewNumberWithNoUserCC;

    private OfferTipManager.SuperOfferWallTipListener mOfferTipListener;

    private boolean mShowDialogWhenCreditSmallThan10Credits;

    private int sendPSTNSmsCount;

    private String shareAction;
    private String shareType;
    private Intent shareIntent;

    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;

    private int mLastScrolledItem;
    private int mLastScrolledItemToTop;

    private boolean mIsScrolled;
    private GifSearchLayout gifSearchLayout;
    private PrivatePhoneItemOfMine item;
    private Conversation conversation;
    private boolean showHideAdEnable;
    private boolean isKeyboardAutoHide;
    private boolean isOnCreateCalled;
    private boolean isStartCallActivity;
    /**
     * Zero means no send time has been stored yet.
     */
    private long timeSend = 0;
    /**
     * Both delays below start at the same 5000 value.
     */
    private int timeSendTypingStartDelayed = 5000;
    private int timeTypingEndDelayed = 5000;
    /**
     * This starts in the default tool state, which is 0.
     */
    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    private boolean mIsSensorChanged;

    /**
     * -1 lies outside every valid text index, so it can mark that no selection start has been
     * stored.
     */
    private int editSelectionStart = -1;

    private int mOfferPlacement = 8;

    /**
     * This starts as START (0). DESTROY (1) is the only other value declared.
     */
    private int activityStatus = START;
    private SpannableString spannableString = null;
    private boolean mIsSendSMSBetweenPrivateNumber;
    private boolean mIsSendSMSBetweenPrivateNumberCloseAd;
    private TextView unknownText;
    private TextView unknownAddText;
    private int newChatUnreadCount;//new chat unread count
    private boolean isShowEditTextDialog;
    private boolean isShowChoosePhotoDialog;
    private boolean isShowChooseVideoDialog;
    private LinkedList<String> chatUnreadMessageList;
    /**
     * This defaults to portrait until it is updated from a configuration.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private TextView.OnEditorActionListener onEditorActionListener;
    private TextWatcher normalInputTextWatcher;
    private int mStart;
    private int mCount;
    private int mBefore;

    TextView editForward;
    TextView editDelete;
    private boolean isDealDelayInputAction;
    private boolean isDealDelayToolsPopLayoutAction;
    private DTMessage mCurrentLongClickMsg;
    private int mCurrentLongClickMsgPos;

    private boolean isShowMenuForUserLongClickMessageDialog;
    private PopupWindow rightPopupWindow;
    private PopupWindow lessThanOneSecondPop;

    private int lastCallState;
    private int lastContentViewHeight;
    private int originContentHeight;
    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    private int listViewHeightOrigin;

    private View.OnFocusChangeListener listener;
    private View.OnLongClickListener onCallLayoutLongClick;

    /**
     * This event is built once per activity. It is a key-down for KEYCODE_DEL, which an EditText
     * handles as a backspace when the event is dispatched to it.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DEL);

    private static final String tag = MessageChatActivity.class.getSimpleName();

    // message codes for the handlers, assigned in the constructor
    private final int TYPING_END;
    /**
     * These are blank finals, like TYPING_END above. Each must be assigned exactly once on every
     * constructor path or the class will not compile. Because they are not compile-time constants,
     * handler code must compare them with if/else rather than switch case labels.
     */
    private final int SEND_TYPING_START;
    private final int RESUME_END;
    private final int REFRESH_UI;
    private final int REFRESH_UI_CLICK;
    private final int REFRESH_LIST_UI;
    private final int REFRESH_FACEBOOK_CHAT_UI;
    private final int REFRESH_STATUS;
    private final int REFRESH_LIST_UI_ITEM;
    private final int REFRESH_UI_All;
    private final int VisibilityAddMore;
    private final int BACK_FINISH;
    private final int VisibilityToolsLayout;
    private final int REFRESH_Edit_EMOJI;
    private final int REFRESH_UI_Title;
    private final int REFRESH_FACEBOOK_CONNECT_UI;
    private final int REFRESH_BANNER_OFFER_ITEM;
    private final int REFRESH_SAVE_OK;
    private final int REFRESH_SAVE_ERROR;
    private final int REFRESH_MY_BALANCE;
    private final int SHOW_INTERTITIAL;
    private final int SELECT_MEMBER_RESULT;
    private final int SHOW_TITLE;
    private final int REFRESH_GROUP_BACKGROUND;
    private final int SHOW_GROUP_MEM;
    private final int REFRESH_HISTORY_CALL_COUNT;
    private final int UNBIND_DISPLAY_SEND_FIRST_SMS_TIPS;
    private final int VisibilityAddEmoji;

    private long startTime;
    private DTTimer chatGuideTimer;
    /**
     * This silences lint's HandlerLeak check. That check flags non-static Handler classes because
     * queued messages keep the enclosing activity reachable until they run.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler;
    private Handler mChatHandler;

    /**
     * Each receiver that gets registered must be unregistered with the same instance, so these
     * references have to be kept.
     */
    private BroadcastReceiver mReceiver1;
    private BroadcastReceiver mReceiver2;
    private BroadcastReceiver mReceiver3;

    private ConversationMemberSelectView mConMemView;
    private MessageChatInterceptAbsLayout interceptAbsLayout;

    /**
     * This starts at 0 until a size is recorded.
     */
    float previousFloatSize = 0;
    private float mTranslationX;

    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    ActivityResultLauncher<kotlin.l_2> takePhotoLauncher;
    ActivityResultLauncher<PickVisualMediaRequest> pickVideoMedia;
    ActivityResultLauncher<Uri> captureVideoLauncher;

    private int typingViewVisibleFlag;
    private long lastSurpiseTimerFinishTime;

    List<Integer> endAdList;
    List<Integer> currentPlayEndAdList;

    private Handler mAdHandler;

    private int inputTextLengthForSMS;

    private PopupWindow slideToLockPop;

    NativeAdHolder adHeadViewLoader;

    String new3EntryType;
    New3NativeLoadingDialog new3NativeInterstitialDialog;

    private Runnable mPendingRunnable;

    private RateManager.QueryCallRateCallback queryCallRateCallbackForSMSLowBalance;

}
