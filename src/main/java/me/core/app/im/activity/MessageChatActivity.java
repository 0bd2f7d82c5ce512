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
import ad.video.NoOpAdEventListener;
import analytics.AnalyticsEventReporter;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.ad.util.AdUtils;
import app.analytics2.GifEventTracker;
import app.callhistory.CallHistoryManager;
import app.callhistory.db.CallHistoryDbUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.conversation.SmsConversationMember;
import app.dialog.CustomDialog;
import app.dialog.OfferTipDialog;
import app.dialog2.ExtendPrivatePhoneDialog;
import app.dialog3.DialogFactory;
import app.gif.FavoriteGifManager;
import app.group.GroupServiceManager;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.PendingPreviewItem;
import app.linkpreview.UrlDownloadManager;
import app.linkpreview.UrlLinkPreviewItem;
import app.memcache.BitmapMemoryCache;
import app.security.json.PurchaseTimeStore;
import app.sms.SmsConfig;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import app.sms.recorder.SmsAudioRecorderManager;
import app.sms.recorder.SmsVoicePlayManager;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.sync.SaveListTask;
import app.talk.TalkManager;
import app.telbezo.views.BubbleDrawable;
import app.telbezo.views.FavoriteAddedDialog;
import billing.TelbeZoManager;
import callback.OneArgCallback;
import com.cjt2325.CameraActivity;
import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;
import com.lzy.imagepicker.event.MenuClickEvent;
import com.lzy.imagepicker.ui.CommonImagePreviewActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import conversationtype.ConversationTypes;
import emoji.EmojiClickListener;
import emoji.EmojiFormatter;
import org.greenrobot.eventbus.EventBus;
import follow.FollowListManager;
import function.Callback;
import grouptype.GroupTypeUtil;
import guide.ContactsPermissionHelper;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NonincentiveAdShowManager;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.FreeCallPolicyManager;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTBlockUser;
import me.core.app.im.datatype.enums.DTActivityType;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.GroupModel;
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
import me.core.app.im.event.MessageChatRefreshEvent;
import me.core.app.im.event.MessageForwardUnsupportEvent;
import me.core.app.im.event.MessageReceivedEvent;
import me.core.app.im.event.MessageStatusChangeEvent;
import me.core.app.im.event.ObtainNoAdServiceEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.ReceiveCallMessageEvent;
import me.core.app.im.event.ReceiveInboundSMSEvent;
import me.core.app.im.event.RefreshChatBySyncInboundSMSEvent;
import me.core.app.im.event.RefreshMessageListForForwardEvent;
import me.core.app.im.event.SMSAudioPlayEvent;
import me.core.app.im.event.SMSAudioPlayHandsetPlugChangedEvent;
import me.core.app.im.event.SMSAudioPlayStopEvent;
import me.core.app.im.event.SMSAudioRecoderStartRecordEvent;
import me.core.app.im.event.SMSAudioRecorderBeginEncodeEvent;
import me.core.app.im.event.SMSAudioRecorderCompleteEncodeEvent;
import me.core.app.im.event.SMSAudioRecorderFailedEvent;
import me.core.app.im.event.SMSAudioRecorderTimeUpdateEvent;
import me.core.app.im.event.SMSAudioRecorderVolumeLevelUpdateEvent;
import me.core.app.im.event.SMSDeliverResultEvent;
import me.core.app.im.event.SecretaryScrollToBottomEvent;
import me.core.app.im.event.SendRecallMessageResultEvent;
import me.core.app.im.event.ShowNextAdEvent;
import me.core.app.im.event.StartCreateSMSActivityEvent;
import me.core.app.im.event.StartTimerForNativeAdEvent;
import me.core.app.im.event.TemporaryGroupRefreshEvent;
import me.core.app.im.event.UrlLinkPreviewEvent;
import me.core.app.im.event.UrlLinkPreviewPendingEvent;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.history.CallMotion;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.NewVideoRecordUtil;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.mvp.test.New3TestActivity;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.newprofile.TakePhotoContract;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.ptt.DtPttUtil;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BackGroundImageDownloaderItem;
import me.core.app.im.util.BackGroundImageDownloaderManager;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.GlobalForIntent;
import me.core.app.im.util.MapUtil;
import me.core.app.im.util.NotificationSoundControler;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.SharedPreferenceUtilChatPointSurpriseRateConfig;
import me.core.app.im.util.SharedPreferenceUtilForCreditsLowBalance;
import me.core.app.im.util.SharedPreferenceUtilSMSTips;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCredit;
import me.core.app.im.util.SharedPreferencesUtilRecall;
import me.core.app.im.util.SharedPreferencesUtilSMS;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ShowSendPhotoProgressThread;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.util.ToolsForLocation;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForPresence;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.ToolsForVideo;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.view.recordbutton.RecordView;
import me.core.app.im.view.recordbutton.SlideToLockView;
import me.dortedex.expression.GifDetailActivity;
import me.elrania.app.expression.ExpressionManager;
import me.elrania.app.expression.data.entity.GifEntity;
import me.elrania.app.expression.gifpreview.GifPreviewFragment;
import me.elrania.app.expression.widget.expressionmenu.MenuActionListener;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtil;
import me.syvovik.app.im.util.Preconditions;
import mitatia.GifResolutions;
import multimedia.MultiMediaClickListener;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import refresh.RefreshBase;
import recordhelper.RecordListener;
import reporting.AnalyticsHub;
import voicemail.VoicemailPlayer;

/**
 * Chat screen for one conversation (进入聊天的聊天界面). UI work is funnelled through mHandler's message
 * codes, and broadcast receivers translate app events into those codes. It handles the message list
 * and its long-press menu, the emoji and GIF panel, the multi-select bar, and push-to-talk or SMS voice
 * recording; many actions ask for permissions first and stop early when runWithPermission returns
 * false. It decides whether a message may be sent, shows the cost and balance dialogs, and drives the
 * call button, video capture and ad choices. It takes activity results, call-state callbacks, clicks
 * on the header and footer, and taps on message bubbles. Most per-conversation state is reloaded in
 * onStart. Its event-bus handlers cover messages, voice recording and the image picker menu. The
 * interfaces make it the listener for UI events, clicks, touches, voice messages, popup menu items
 * and the record button.
 */
public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener, VoiceMessageListener, PopupMenu.OnMenuItemClickListener, RecordButton.RecordButtonListener {
    /**
     * This list is public and static, so every instance shares it and it outlives any single
     * activity. Anything added here stays until something clears it or a send replaces it.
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
    /**
     * addStatus holds this value while no bottom tool panel is open.
     */
    private static int BOTTOM_TOOL_STATUS_DEFAULT = 0;
    private static int BOTTOM_TOOL_STATUS_MORE = 1;
    /**
     * Stored in addStatus when the expression panel opens.
     */
    private static int BOTTOM_TOOL_STATUS_EMOJI = 2;
    private static int BOTTOM_TOOL_STATUS_TEXT = 3;
    /**
     * Value of edit_forward for the multi-select edit mode. Bubble taps only select rows while
     * edit_forward equals this. 0 is the normal chat list.
     */
    public static int EDIT = 1;
    private static final String PRIVATE_NUMBER = "privatePhoneNumber";
    private static final String CALLER_NUMBER = "callerNumber";
    public static final String SP_SOFTINPUT_FILE_NAME = "SoftInput";
    /**
     * These are non-final static key strings, so changing one at runtime changes it for every
     * instance.
     */
    /**
     * Preference keys of two separate daily counters kept by SPOneDayLimitTimesUtils.
     * SURPRISE_SHOW_TIMES caps all surprise shows through precacheAd; it is read when arming the
     * timer and written when the ad flow starts. RIGHT_SURPRISE_SHOW_COUNT caps only the right popup.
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
    /**
     * Keys are sender ids of members already mentioned in the input.
     */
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
    /** Activity: **/
    private Activity activity;

    /** Messages List: **/
    private ListView listView;
    //bottom tool zone
    /** Footer Components: **/
    private EditText edit;
    private ImageView sendBtn;
    private ImageView addMoreBtn;

    private ImageView addEmojiBtn;

    private MessageChatListAdapter messageAdapter;
    /** Header Title: **/
    private TextView chat_title;
    private TextView chat_status;
    private RelativeLayout blockInfoLayout;
    private LinearLayout blockInfoLayoutContainer;
    //聊天框上方标志未知联系人布局
    private RelativeLayout unknownLayout;
    //聊天界面屏蔽和未知的联系人容器
    private LinearLayout unknownLayoutContainer;
    private LinearLayout unknownTextLayout;
    private RelativeLayout m_rl_sendmessage;
    private RecordButton recordButton;
    private FrameLayout sendLayout;
    private FrameLayout flSMSLowBalance;
    private List<DTMessage> pickMsgList;
    private List<ImageItem> imageItemList;
    private BottomMenuLayout bottomMenuLayout;
    //未读消息数
    //New unread chat tip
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
    /** Header Back Button: **/
    private LinearLayout back;
    private String appWallSendUrl, appWallSendText;
    private RelativeLayout chatMainLayout;
    private View chatBottomSurprise;
    private ImageView imgBottomSurprise, imgRightSurprise;
    // bottom ad layout
    private RotateAnimation animationSurprise;
    private AnimationDrawable animationDrawable;
    /** Hint: Message Typing **/
    private TextView typingView;
    private TextView sendStrNotifyBtn;
    private TextView mTopCancel;
    private Button facebookRetryBtn;
    private TextView facebookServerText;
    // call button at the top of activity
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
    /**
     * canSendSms clears this after showing the low-balance dialog once at exactly ten credits.
     */
    private boolean needShowBalanceNotEnoughtDialogWhenCreditEqualToTen = true;
    private ArrayList<DTMessage> unreadMsgList;

    /**
     * This starts true, so the user counts as known until something sets it false.
     */
    private boolean conversationUserIsKnown = true;
    /**
     * 删除或者转发操作都需要改变edit_forward（是否是要编辑转发或删除）
     * 0 is normal chat mode, where bubble taps open, play or resend the message. Any other value
     * puts bubble taps into selection handling, and long-click menus are suppressed then.
     */
    private int edit_forward = 0;
    private int editSelection;

    private boolean isLoadMoreAfter = false;
    private boolean hasReset = false;

    private boolean mIsFromSMSViewNumberWithNoUserCC;

    private OfferTipManager.SuperOfferWallTipListener mOfferTipListener;

    /**
     * Once this is set, canSendSms does not show the under-ten dialog for non-US users again.
     */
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
    // Gif search
    private GifSearchLayout gifSearchLayout;
    private PrivatePhoneItemOfMine item;
    private Conversation conversation;
    private boolean showHideAdEnable;
    private boolean isKeyboardAutoHide;
    /**
     * if this flag is true, onCreate called
     */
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
    //展示bottom_tool还是隐藏
    private int addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
    private boolean mIsSensorChanged;

    /**
     * -1 lies outside every valid text index, so it can mark that no selection start has been
     * stored.
     */
    /**
     * Stays -1 until the emoji panel is first opened. After that it holds the text length captured
     * at that moment.
     */
    private int editSelectionStart = -1;

    /**
     * Set again in onStart from the conversation type. Types other than 4, 3 or group keep
     * whatever value is already here, which starts at 8.
     */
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
    private LinkedList<String> chatUnreadMessageList = new LinkedList<String>();
    /**
     * Starts as portrait, and is overwritten in onCreate and on every configuration change.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                // When the SMS count tip dialog is shown, the dialog takes over and nothing is
                // sent here.
                if (!canshowSmsCountTipShowDialog()) {
                    sendForClick();
                }
                // In landscape the full-screen keyboard would cover the chat, so focus is dropped
                // and the keyboard hidden after sending.
                if (getCurrentOrientation(MessageChatActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    getEdit(MessageChatActivity.this).clearFocus();
                    hideSoftInputFromWindow(true);
                }
            }
            // Returns false, so the editor action is not consumed and the IME's default handling
            // still runs.
            return false;
        }
    };
    private TextWatcher normalInputTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                stopCloseKeyboardTimerByActivity(MessageChatActivity.this);
                if (getConversation(MessageChatActivity.this).getType() == 3 || getConversation(MessageChatActivity.this).getType() == 6 || getConversation(MessageChatActivity.this).getType() == 5) {
                    setSmsNotifyContentNew(s);
                }
            } else {
                // Clearing the box resets the SMS length counter to 0. A talk chat also disables
                // send.
                setInputTextLengthForSMS(MessageChatActivity.this, 0);
                if (isTalkChat) {

                    setSendEnabledFalse();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text as it was before the edit is saved, so the edit can be compared with it
            // afterwards.
            setLastInputText(MessageChatActivity.this, s.toString());
            triggerHandleHideAppWallLayout(MessageChatActivity.this, true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mStart = start;
            setMBefore(MessageChatActivity.this, before);
            mCount = count;
            // The text is trimmed, so whitespace-only input counts as empty and shows the bottom
            // tools instead of the send button.
            String text = getEdit(MessageChatActivity.this).getText().toString().trim();
            if (text.length() > 0) {
                // Typing notices are posted only for one-to-one conversations of type 0.
                if (!getConversation(MessageChatActivity.this).isGroup() && getConversation(MessageChatActivity.this).getType() == 0) {

                    Message msg = new Message();
                    msg.what = SEND_TYPING_START;
                    mHandler.sendMessage(msg);
                }
                resetSendEnabled();
                triggerShowSendBtn(MessageChatActivity.this);
                showAtMemebers(text, start, count);
            } else {
                View gifView = gifSearchLayout;
                // While GIF results are visible, empty input leaves the bottom tools hidden.
                if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                    return;
                }
                showBottomToolsBtnOf(MessageChatActivity.this);

            }
        }

    };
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
    /**
     * Baseline content height for the fallback keyboard check; it must be set before that check
     * relies on it.
     */
    private int originContentHeight;
    private boolean isContentHeightStable = true;
    private int listViewHeightWhenInputPop;
    private int listViewHeightWhenToolsPop;
    private int listViewHeightOrigin;

    private View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int viewId = v.getId();
            if (viewId == R.id.chat_foot_edit) {
                if (hasFocus) {
                    GifSearchLayout gsl = gifSearchLayout;
                    if (gsl != null) {
                        // While the GIF search box is in search mode, focus on the chat input
                        // changes nothing.
                        if (gsl.isSearchMode()) {
                            return;
                        }
                    }

                    setAddStatus(MessageChatActivity.this, getBottomToolStatusText());
                    MessageChatActivity.this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.VISIBLE) {
                        // The list is held at the input-pop height only when a tools-pop height
                        // has been recorded, which avoids a jump while the bottom menu closes.
                        if (listViewHeightWhenToolsPop != 0) {
                            MessageChatActivity.this.listView.getLayoutParams().height = MessageChatActivity.this.listViewHeightWhenInputPop;
                            // restore the full height once the layout change has settled
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    MessageChatActivity.this.listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                                }
                            }, 300);
                        }
                    }

                    callHideBottomMenu(MessageChatActivity.this);
                    hideOfferBannerByActivity(MessageChatActivity.this);
                    triggerHandleHideAppWallLayout(MessageChatActivity.this, true);

                } else {
                    isShowToolsLayoutForInputHide();
                    if (getEdit(MessageChatActivity.this).getText().toString().length() <= 0) {
                        // When focus leaves an empty input box, send is enabled again only for
                        // type 0 conversations with a logged-in network.
                        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog() && getConversation(MessageChatActivity.this).getType() == 0) {
                            setSendEnabledTrue();
                        }
                    }
                }
                dismissLessThanOneSecondPop();
            } else if (viewId == R.id.search_contact_edit) {
                if (hasFocus) {
                    ToolsForAll.showSoftInputMethod(getActivity(MessageChatActivity.this), v);
                } else {
                    hideSoftInputFromWindow(true);
                }
            }
        }
    };
    private View.OnLongClickListener onCallLayoutLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            View topCallLayout = mTopCall;
            if (topCallLayout != null) {
                Integer status = (Integer) topCallLayout.getTag();
                // The call screen opens only when the top call bar's tag is 1. The flag is set
                // before the activity starts.
                if (status != null && status == 1) {
                    setStartCallActivity(MessageChatActivity.this, true);
                    CallManager.getInstance().startCallActivity();
                }
            }
            // Returns false, so the long press is not consumed.
            return false;
        }
    };

    /**
     * This event is built once per activity. It is a key-down for KEYCODE_DEL, which an EditText
     * handles as a backspace when the event is dispatched to it.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DEL);

    private static final String tag = MessageChatActivity.class.getSimpleName();
    /**
     * Message codes for mHandler. Each must stay unique within this set.
     */
    private final int TYPING_END = 3;
    private final int SEND_TYPING_START = 5;
    private final int RESUME_END = 6;
    private final int REFRESH_UI = 7;
    private final int REFRESH_UI_CLICK = 8;
    private final int REFRESH_LIST_UI = 9;
    private final int REFRESH_FACEBOOK_CHAT_UI = 10;
    private final int REFRESH_STATUS = 11;
    private final int REFRESH_LIST_UI_ITEM = 12;
    private final int REFRESH_UI_All = 13;
    private final int VisibilityAddMore = 14;
    private final int BACK_FINISH = 15;
    private final int VisibilityToolsLayout = 16;
    private final int REFRESH_Edit_EMOJI = 17;
    private final int REFRESH_UI_Title = 18;
    private final int REFRESH_FACEBOOK_CONNECT_UI = 19;
    private final int REFRESH_BANNER_OFFER_ITEM = 20;
    private final int REFRESH_SAVE_OK = 22;
    private final int REFRESH_SAVE_ERROR = 23;
    private final int REFRESH_MY_BALANCE = 25;
    private final int SHOW_INTERTITIAL = 26;
    private final int SELECT_MEMBER_RESULT = 27;
    private final int SHOW_TITLE = 28;
    private final int REFRESH_GROUP_BACKGROUND = 29;
    private final int SHOW_GROUP_MEM = 30;
    private final int REFRESH_HISTORY_CALL_COUNT = 31;
    private final int UNBIND_DISPLAY_SEND_FIRST_SMS_TIPS = 32;
    private final int VisibilityAddEmoji = 33;

    private long startTime = System.currentTimeMillis();
    private DTTimer chatGuideTimer = new DTTimer(3000, false, new DTTimer.TimerListener() {
        @Override
        public void onTimer(DTTimer timer) {
            // After 3000 ms the chat guide flag is set first, so setStatus sees it.
            DTApplication.getInstance().setNeedShowChatGuide(true);
            setStatus();
        }
    });
    /**
     * This silences lint's HandlerLeak check. That check flags non-static Handler classes because
     * queued messages keep the enclosing activity reachable until they run.
     */
    //handle by self, all message can be received by this handler
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            String status;
            switch (msg.what) {
                case TYPING_END:
                    hideTypingViewOf(MessageChatActivity.this);
                    break;
                case SEND_TYPING_START:
                    // Typing notices are throttled: the first one goes out at once when no send
                    // time is stored (0), and later ones only after the configured delay has
                    // passed. With a 5000 ms delay and a last send at 10000, a keystroke at 14000
                    // sends nothing; one at 16000 sends and restamps the time.
                    if (timeSend == 0) {
                        timeSend = System.currentTimeMillis();
                        sendTypingText();
                    } else {
                        long now = System.currentTimeMillis();
                        if (now - timeSend > timeSendTypingStartDelayed) {
                            timeSend = System.currentTimeMillis();
                            sendTypingText();
                        }
                    }
                    break;
                case RESUME_END: {
                    // A read notice is sent for the conversation, then the unread count is
                    // refreshed.
                    ChatMgr.getInstance().sendReadNotifyMsgForInit(getConversation(MessageChatActivity.this));
                    setUnloadNum();
                }
                break;
                case REFRESH_UI: {
                    AnimationDrawable connectingAnimation = getAnimationDrawable(MessageChatActivity.this);
                    if (connectingAnimation != null) {
                        connectingAnimation.start();
                    }
                }
                break;
                case REFRESH_UI_CLICK: {
                    AnimationDrawable connectingAnimation = getAnimationDrawable(MessageChatActivity.this);
                    // The animation is stopped only while it is running.
                    if (connectingAnimation != null && connectingAnimation.isRunning()) {
                        getAnimationDrawable(MessageChatActivity.this).stop();
                    }
                }
                break;
                case VisibilityToolsLayout: {
                    // The input box and the call button are disabled only when the bottom menu is
                    // hidden, no unknown messages remain and the unknown layout is showing.
                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.GONE) {
                        if (getConversation(MessageChatActivity.this).getUnknownMsgCount() <= 0) {
                            if (isShowUnknownLayout()) {
                                // disable the input field
                                getEdit(MessageChatActivity.this).setEnabled(false);
                                setCallEnabledFalse();
                            }
                        }
                    }
                }
                break;
                case REFRESH_Edit_EMOJI: {
                    // A null spannable means the delete key was pressed on the emoji panel, so a
                    // DEL key event is replayed on the edit box instead of inserting anything.
                    if (MessageChatActivity.this.spannableString == null) {
                        getEdit(MessageChatActivity.this).onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);//delete
                    } else {
                        Editable edit = getEdit(MessageChatActivity.this).getEditableText();
                        // The emoji goes in at the stored cursor only when that cursor lies inside
                        // the text, 0 <= start < length. A negative cursor, or one at or past the
                        // end, falls through to append, which leaves the cursor at the new end.
                        if (getEditSelectionStart(MessageChatActivity.this) >= 0 && getEditSelectionStart(MessageChatActivity.this) < edit.length()) {
                            edit.insert(getEditSelectionStart(MessageChatActivity.this), MessageChatActivity.this.spannableString);
                            setEditSelectionStart(MessageChatActivity.this, getEdit(MessageChatActivity.this).getSelectionStart());
                        } else {
                            edit.append(MessageChatActivity.this.spannableString);
                            setEditSelectionStart(MessageChatActivity.this, getEdit(MessageChatActivity.this).getText().length());
                        }
                    }
                    // This runs after both insert and delete, so the send button tracks the edited
                    // text.
                    triggerShowSendBtn(MessageChatActivity.this);
                }
                break;
                case REFRESH_UI_All: {

                    // The conversation-state setters run before the list is rebuilt. The adapter
                    // is filled only if it has already been created.
                    setBlockLayout();
                    setUnKnownNum();
                    setListener();
                    setTitleName();
                    setUnloadNum();
                    setDeleteLayout();
                    refreshChatMsgList();
                    if (MessageChatActivity.this.messageAdapter != null) {
                        MessageChatActivity.this.messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
                        MessageChatActivity.this.messageAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case BACK_FINISH: {
                    // The activity is finished before the create-group event is posted.
                    getActivity(MessageChatActivity.this).finish();
                    postShowCreateGroupEvent();
                }
                break;
                case REFRESH_STATUS: {
                    bundle = msg.getData();
                    if (bundle != null) {
                        status = bundle.getString("status");
                        if (status != null) {
                            setStatusForConnectRefresh(status);
                        }
                        // The send and call buttons are refreshed for every status message that
                        // carries a bundle, even one whose status is null.
                        setBtnEnabledForConnection();

                    }
                }
                break;
                case REFRESH_SAVE_ERROR: {
                    // No failure toast is shown while the activity status is DESTROY.
                    if (getActivityStatus(MessageChatActivity.this) != DESTROY) {
                        PrivatePhoneHelper.showSetupResultToast(MessageChatActivity.this, false);
                    }
                }
                break;
                case REFRESH_LIST_UI: {
                    // ALWAYS_SCROLL is set before the data changes, so the list jumps to the
                    // newest message.
                    MessageChatActivity.this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    changeListData();
                    setStatus();
                }
                break;
                case REFRESH_FACEBOOK_CHAT_UI: {
                    setServerStatusForFacebook();
                }
                break;
                case REFRESH_BANNER_OFFER_ITEM:
                case REFRESH_MY_BALANCE:
                    checkIsShowOfferBar();
                    break;
                case REFRESH_UI_Title: {
                    setTitleName();
                }
                break;
                case SHOW_TITLE: {
                    setTitleName();
                }
                break;
                case REFRESH_FACEBOOK_CONNECT_UI:
                    // The connection status is redrawn only for type 1 conversations.
                    if (getConversation(MessageChatActivity.this).getType() == 1) {
                        setServerStatusForFacebook();
                    }
                    break;
                case REFRESH_LIST_UI_ITEM:
                    bundle = msg.getData();
                    if (bundle != null) {
                        DTMessage m = (DTMessage) bundle.getSerializable("Message");

                        if (m != null) {
                            refreshViewForImageOrVideoOrVoiceItem(m);
                        }
                    }
                    break;
                case SHOW_INTERTITIAL:
                    TZLog.i(tag, "try to show interstitial in message chat");
                    triggerInterstitial(MessageChatActivity.this);
                    break;
                case SELECT_MEMBER_RESULT:
                    getEdit(MessageChatActivity.this).requestFocus();
                    // Refocuses the input and shows the keyboard after member selection returns.
                    ToolsForAll.showSoftInputMethod(getActivity(MessageChatActivity.this), getEdit(MessageChatActivity.this));
                    break;
                case REFRESH_GROUP_BACKGROUND: {
                    setChatSetting();

                }
                break;
                case SHOW_GROUP_MEM: {
                    // The popup fills the whole container and slides up from the bottom.
                    mContainer.addView(mConMemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mConMemView.startAnimation(AnimationUtils.loadAnimation(getActivity(MessageChatActivity.this), R.anim.anim_up_in));
                }
                break;
                case REFRESH_HISTORY_CALL_COUNT: {
                    bundle = msg.getData();
                    String callerNumber = bundle.getString("callerNumber");
                    String privateNumber = bundle.getString("privatePhoneNumber");

                    // Missing numbers become empty strings, so the read-marking calls below never
                    // receive null.
                    if (callerNumber == null) {
                        callerNumber = "";
                    }
                    if (privateNumber == null) {
                        privateNumber = "";
                    }
                    DatabaseHelper.getInstance().updateMissedVoiceMailRead(callerNumber, privateNumber);
                    CallHistoryManager.getInstance().markMissedCallReadForNumber(callerNumber, privateNumber);
                    MultipleDeviceSyncManager.getInstance().syncOneMissedVoiceMailCall(callerNumber, privateNumber);

                    // The refresh broadcast goes out only after the voicemail, call history and
                    // sync updates have all been issued.
                    Intent intent = new Intent(BroadcastAction.REFRESH_HISTORY_CALL_NUM);
                    sendBroadcast(intent);
                }
                break;
                case UNBIND_DISPLAY_SEND_FIRST_SMS_TIPS: {
                    // Builds a local notice message for the current conversation with a freshly
                    // allocated message id and hands it to ConversationMgr like any incoming
                    // message.
                    DTMessage noticeMsg = new DTMessage();
                    noticeMsg.setConversationUserId(getConversation(MessageChatActivity.this).getConversationUserId());
                    noticeMsg.setConversationId(getConversation(MessageChatActivity.this).getConversationId());
                    noticeMsg.setMsgType(1048600);
                    noticeMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

                    // A type 3 conversation is always a GroupConversation here, and the notice is
                    // attributed to its owner. Every other type uses the signed-in user.
                    if (getConversation(MessageChatActivity.this).getType() == 3) {
                        GroupConversation groupConversation = (GroupConversation) getConversation(MessageChatActivity.this);
                        noticeMsg.setSenderId(groupConversation.getOwnerId());
                    } else {
                        noticeMsg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
                    }
                    ConversationMgr.getInstance().handleMessage(noticeMsg);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Pull-to-refresh results: code 0 only closes the spinner, and code 1 carries an ArrayList of
     * older messages in msg.obj.
     */
    private Handler mChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
                case 1: {
                    ArrayList<DTMessage> messageList = (ArrayList<DTMessage>) msg.obj;
                    if (messageList != null && messageList.size() > 0) {
                        // Ended-call entries are filtered out before the loaded page is added, so
                        // they never reach ChatMgr.
                        ChatUtil.filterEndedCallMessages(messageList);
                        for (DTMessage message : messageList) {
                            ChatMgr.getInstance().addMessageToChat(message, false);
                        }
                    }
                    // The pull-to-refresh spinner is closed whether or not the page held any
                    // messages.
                    mPullToRefreshListView.onRefreshComplete();
                    ChatMgr.getInstance().sendReadNotifyMsgForInit(getConversation(MessageChatActivity.this));
                    setUnloadNum();
                    changeListDataWithHoldPosition();

                    //Reset last visible message
                    if (ChatMgr.getInstance().getMessageCount() > 0) {
                        DTMessage last_visible_message = getConversation(MessageChatActivity.this).getLastMessage();
                        DTMessage first_visible_message = ChatMgr.getInstance().getLastDisplayMessage();
                        if (last_visible_message == null) {
                            getConversation(MessageChatActivity.this).setLastMessage(first_visible_message);
                        } else if (first_visible_message != null) {
                            if (last_visible_message.getMsgSqlId() < first_visible_message.getMsgSqlId()) {
                                getConversation(MessageChatActivity.this).setLastMessage(first_visible_message);
                            }
                        }
                    } else {
                        // An empty chat clears the last visible message, so no stale id from
                        // before the load survives.
                        getConversation(MessageChatActivity.this).setLastMessage(null);
                    }

                    // Cleared last, after the list and the visible marker have been updated.
                    setLoadMoreAfter(MessageChatActivity.this, false);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each receiver that gets registered must be unregistered with the same instance, so these
     * references have to be kept.
     */
    private BroadcastReceiver mReceiver1 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(tag, "mReceiver1=" + intent.getAction());
            Bundle bundle = null;
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                bundle = new Bundle();
                // A non-null status is stored so that REFRESH_STATUS still runs its connection
                // refresh after login.
                bundle.putString("status", "");
                if (isShowOfferBarOf(MessageChatActivity.this)) {
                    TZLog.i(tag, "MessageChatActivity login success refresh super offerwall");
                    SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
                    mHandler.sendEmptyMessage(REFRESH_BANNER_OFFER_ITEM);
                }
            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTED_WITH_SERVER)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                if (null != conv) {
                    if (conv.getType() == 4 || getConversation(MessageChatActivity.this).getType() == 3) {
                        TZLog.d(tag, " connected with server re init tapjoy");
                    }
                }

            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                String status = getString(R.string.dialog_disconnected_disconnected);
                bundle = new Bundle();
                bundle.putString("status", status);

                disMissRightSurprisePop();
                dismissBottomSurprise();

            } else if (intent.getAction().equals(BroadcastAction.APP_CONNECTING)) {
                String status = getString(R.string.dialog_disconnected_connecting);
                bundle = new Bundle();
                bundle.putString("status", status);
            } else if (intent.getAction().equals(BroadcastAction.APP_LOGING)) {
                String status = getString(R.string.dialog_disconnected_connecting);
                bundle = new Bundle();
                bundle.putString("status", status);
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE)) {
                if (getConversation(MessageChatActivity.this) != null) {
                    final String userid = intent.getStringExtra(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE_EXTRA_DATA_USERID_KEY);
                    // Only a change to the conversation currently shown is handled. Any other user
                    // id returns without posting a status refresh.
                    if (getConversation(MessageChatActivity.this).getConversationId().equals(userid)) {
                        Conversation con = ChatMgr.getInstance().getCurrentConversation();
                        // The conversation is swapped for ChatMgr's current one before
                        // REFRESH_UI_All is posted, so the refresh reads the updated object.
                        setConversation(MessageChatActivity.this, con);
                        mHandler.sendEmptyMessage(REFRESH_UI_All);
                        String url = getConversation(MessageChatActivity.this).getReservedString();
                        // The group background is reloaded only when the reserved string is an
                        // http or https URL.
                        if (url != null && url.startsWith("http")) {
                            mHandler.sendEmptyMessage(REFRESH_GROUP_BACKGROUND);
                        }
                        ToolsForAll.hideSoftInputMethod(MessageChatActivity.this);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(REFRESH_UI_All);
            } else if (BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(REFRESH_UI_All);
                // The user id defaults to 0 when the extra is missing, and the userId > 0 check
                // then keeps the screen open.
                long userId = intent.getLongExtra("extra_userid", 0);

                Conversation conversation = getConversation(MessageChatActivity.this);

                // Expects the conversation user id to be a decimal number. The screen closes only
                // when it matches the deleted friend.
                if (conversation != null && userId > 0 && Long.parseLong(conversation.getConversationUserId()) == userId) {
                    finish();
                }
                return;
            } else {

                return;
            }
            // Only the login, disconnect, connecting and logging branches build a bundle. The
            // connected-with-server branch leaves it null, so no status refresh is posted for it.
            if (bundle != null) {
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = REFRESH_STATUS;
                mHandler.sendMessage(msg);
            }
        }
    };
    private BroadcastReceiver mReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            TZLog.d(tag, "mReceiver2=" + intent.getAction());
            if (intent.getAction().equals(BroadcastAction.REFRESH_SUPEROFFERWALL)) {
                if (isShowOfferBarOf(MessageChatActivity.this)) {
                    TZLog.i(tag, " MessageChatActivity refresh superofferwall");
                    mHandler.sendEmptyMessage(REFRESH_BANNER_OFFER_ITEM);
                }
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CHAT_CALL_STATE)) {
                changeCallButtonState();
            } else if (intent.getAction().equals(BroadcastAction.XMPP_DISCONNECT)) {
                // Facebook chat loss is shown as a toast at once, and the status view is then
                // redrawn through the handler.
                Toast.makeText(getApplicationContext(), getString(R.string.disconnect_facebook_server), Toast.LENGTH_LONG).show();
                Message msg = new Message();
                msg.what = REFRESH_FACEBOOK_CHAT_UI;
                mHandler.sendMessage(msg);
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CHAT_SEND_CONTACT)) {
                changeListData();
                return;
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED)) {
                Message msg = new Message();
                msg.what = REFRESH_UI_Title;
                mHandler.sendMessage(msg);
            } else if (intent.getAction().equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
                TZLog.i(tag, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
                mHandler.sendEmptyMessage(REFRESH_MY_BALANCE);
            } else if (intent.getAction().equals(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS)) {
                // Type 4 conversations fall through this branch without dismissing the waiting
                // dialog or reporting success.
                if (getConversation(MessageChatActivity.this).getType() != 4) {
                    TZLog.i(tag, "SETTING_PRIVATE_NUMBER...ok");
                    if (MessageChatActivity.this.item != null) {
                        // The private number change is passed on only when an item is present, but
                        // the waiting dialog is dismissed and REFRESH_SAVE_OK posted either way.
                        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(MessageChatActivity.this.item.getPhoneNumber(), 8, MessageChatActivity.this.item);
                    }
                    dismissWaitingDialog();
                    mHandler.sendEmptyMessage(REFRESH_SAVE_OK);
                    return;
                }
            } else if (intent.getAction().equals(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED)) {
                TZLog.i(tag, "SETTING_PRIVATE_NUMBER...err");
                dismissWaitingDialog();
                mHandler.sendEmptyMessage(REFRESH_SAVE_ERROR);
                return;
            } else if (intent.getAction().equals(BroadcastAction.ELRANIA_REFRESH_COMPLETE)) {
                TZLog.d(tag, "mReceiver2...ELRANIA_REFRESH_COMPLETE...");
                dismissWaitingDialog();
                mHandler.sendEmptyMessage(REFRESH_UI_All);
                return;
            } else if (BroadcastAction.GROUP_REFRESH_COMPLETE.equals(intent.getAction())) {
                // Only group conversations whose type is not 3 are refreshed here, and only when
                // the refreshed group id matches. The id defaults to 0 when missing.
                if (getConversation(MessageChatActivity.this).isGroup() && getConversation(MessageChatActivity.this).getType() != 3) {
                    long conversationId = Long.parseLong(getConversation(MessageChatActivity.this).getConversationId());
                    long groupId = intent.getLongExtra("groupId", 0);
                    if (conversationId == groupId) {
                        Object group = null;
                        // Group-service types read the group from GroupServiceManager and type 0
                        // reads it from contacts. Any other type leaves the group null, so the
                        // title is not touched.
                        if (ConversationTypes.usesGroupService(getConversation(MessageChatActivity.this).getType())) {
                            group = GroupServiceManager.getInstance().getGroup(conversationId);
                        } else if (getConversation(MessageChatActivity.this).getType() == 0) {
                            group = ContactDataManager.getInstance().getGroupById(conversationId);
                        }
                        if (group != null) {
                            setTitleName();
                            setStatus();
                        }
                    }
                }
            } else if (BroadcastAction.REFRESH_UNREAD_NUM.equals(intent.getAction())) {
                setUnloadNum();
            } else if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(intent.getAction())) {
                cacheSMSContact();
            } else if (BroadcastAction.MESSAGE_SECRETARY_SHOW_INTERTITIAL.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(SHOW_INTERTITIAL);
            }
        }
    };
    private BroadcastReceiver mReceiver3 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            TZLog.d(tag, "voicemail receiver action=" + intent.getAction());
            Bundle bundle = null;
            if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_DOWNLOAD_OK)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                // Voicemail updates apply only to type 3 conversations and only when the
                // broadcast's conversation id matches the one shown.
                if (null != conv && conv.getType() == 3) {
                    String conversationId = intent.getStringExtra(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_EXTRA_DATA_CONVERSATIONID_KEY);
                    long recordId = intent.getLongExtra(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_EXTRA_DATA_RECORDINGID_KEY, 0);
                    DtSmsVoicemailMessage message = null;
                    if (conversationId != null && conversationId.equals(getConversation(MessageChatActivity.this).getConversationId())) {
                        TZLog.d(tag, "refresh voicemail download ok");
                        message = ChatMgr.getInstance().getVoicemailMessage(recordId);
                        if (message != null) {
                            bundle = new Bundle();
                            // The "Message" key must match the key REFRESH_LIST_UI_ITEM reads
                            // back.
                            bundle.putSerializable("Message", message);
                        }
                    }
                }
            } else if (intent.getAction().equals(BroadcastAction.REFRESH_CONVERSATION_VOICEMAIL_PLAY_PROGRESS)) {
                Conversation conv = getConversation(MessageChatActivity.this);
                if (null != conv && conv.getType() == 3) {
                    String conversationId = intent.getStringExtra("ConversationId");
                    long recordId = intent.getLongExtra("RecordingId", 0);
                    int progress = intent.getIntExtra("Progress", 0);

                    if (conversationId != null && conversationId.equals(getConversation(MessageChatActivity.this).getConversationId())) {
                        TZLog.d(tag, "refresh voicemail play progress");

                        DtSmsVoicemailMessage message = ChatMgr.getInstance().getVoicemailMessage(recordId);
                        if (message != null) {
                            // The progress is written onto the shared message object before it is
                            // posted, so the item refresh reads the new value.
                            message.setProgress(progress);
                            bundle = new Bundle();
                            bundle.putSerializable("Message", message);
                        }
                    }
                }
            }
            if (bundle != null) {
                Message msg = new Message();
                msg.what = REFRESH_LIST_UI_ITEM;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    };

    //群成员选择界面
    private ConversationMemberSelectView mConMemView;
    // app wall layout
    private MessageChatInterceptAbsLayout interceptAbsLayout;

    /**
     * This starts at 0 until a size is recorded.
     */
    float previousFloatSize = 0;
    private float mTranslationX;

    ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {

        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            // PickVisualMedia delivers null when nothing was picked, and nothing is sent then.
            if (result != null) {
                Uri myPhotoUri = result;
                String filePath = myPhotoUri.toString();
                canSendSms();
                sendImage(myPhotoUri, new Date(System.currentTimeMillis()));
            }
        }
    });
    ActivityResultLauncher<kotlin.Unit> takePhotoLauncher = registerForActivityResult(new TakePhotoContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            if (result != null) {
                canSendSms();
                sendImage(result, new Date(System.currentTimeMillis()));
                // Activity status is cleared only after a photo has actually been taken and sent.
                clearActivityStatus();
            }
        }
    });
    ActivityResultLauncher<PickVisualMediaRequest> pickVideoMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {

        @Override
        public void onActivityResult(Uri result) {
            handleResult(result);
        }

        public void handleResult(Uri result) {
            if (result != null) {
                String filePath = result.toString();
                canSendSms();
                invokeOnActivityResultForVideo(MessageChatActivity.this, result, new Date(System.currentTimeMillis()));
            }
        }
    });
    ActivityResultLauncher<Uri> captureVideoLauncher = registerForActivityResult(new ActivityResultContracts.CaptureVideo(), new ActivityResultCallback<Boolean>() {

        @Override
        public void onActivityResult(Boolean result) {
            handleResult(result);
        }

        public void handleResult(Boolean result) {
            // CaptureVideo reports only success. The video itself is read from the URI that was
            // handed to the launch.
            if (result) {
                canSendSms();
                invokeOnActivityResultForVideo(MessageChatActivity.this, getCaptureVideoUri(MessageChatActivity.this), new Date(System.currentTimeMillis()));
            }
        }
    });

    private int typingViewVisibleFlag;
    private long lastSurpiseTimerFinishTime = System.currentTimeMillis();

    //end ad list
    List<Integer> endAdList = new ArrayList<Integer>();
    /**
     * Ordered queue of end ad types consumed by showNextEndAd.
     */
    List<Integer> currentPlayEndAdList = new ArrayList<Integer>();

    private Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Ad codes 98 and 998 each show one ad type. Any other code skips ahead to the next
            // end ad.
            switch (msg.what) {
                case 98:
                    TZLog.i(tag, "handleMessage show insterstitial");
                    triggerInterstitial(MessageChatActivity.this);
                    break;
                case 998:
                    TZLog.i(tag, "handleMessage show new3 native");
                    triggerShowNew3Native(MessageChatActivity.this);
                    break;
                default:
                    TZLog.i(tag, "handleMessage not support adtype = " + msg.what + "  show next end ad");
                    triggerShowNext2End(MessageChatActivity.this);
                    break;
            }
        }

    };

    private int inputTextLengthForSMS;

    private PopupWindow slideToLockPop;

    NativeAdHolder adHeadViewLoader = NativeAdHolder.getInstance();

    String new3EntryType;
    New3NativeLoadingDialog new3NativeInterstitialDialog;

    private Runnable mPendingRunnable;

    private RateManager.RateCallback queryCallRateCallbackForSMSLowBalance = new RateManager.RateCallback() {

        @Override
        public void onRateResult(CallRateInfo rateInfo) {
            TZLog.d(tag, "SMSLowBalance, queryCallRateCallback");
            // The SMS rate is derived from the call rate result before the rate view is redrawn.
            float smsRate = getSmsRateForCall(MessageChatActivity.this, rateInfo);
            refreshSMSRateView(smsRate);
        }
    };

    /**
     * Adds an @-mention span for the member and remembers its send name.
     */
    private void atMember(String member, String memberSendName) {
        spannableString = new SpannableString(member);
        // Color 0 is fully transparent ARGB, so the span marks the mention without a visible
        // highlight; exclusive edges keep typed text out of it.
        spannableString.setSpan(new BackgroundColorSpan(0), 0, member.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set before message 17 is posted so the handler reads the updated position.
        editSelectionStart = editSelection + 1;
        mHandler.sendEmptyMessage(17);
        // Message 27 always follows message 17 by 300 ms.
        mHandler.sendEmptyMessageDelayed(27, 300);

        // Keyed by send name, so mentioning the same send name twice keeps only the latest display
        // text.
        this.mAtMap.put(memberSendName, member);
    }

    private void addMessageToChat(DTMessage msg) {

        // Always-scroll makes the list jump to the new message even when the user has scrolled up;
        // it must be set before the data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        ChatMgr.getInstance().addMessageToChat(msg, true);

        changeListData();
    }

    private void addPhoto() {

        if (conversation.getType() == 3) {
            if (!canSendSms()) {
                return;
            }
        }
        hideBottomMenu();
        initChoosePhoto();
    }

    private void addVideo() {
        // An active call blocks video before any SMS check or menu change.
        if (CallManager.getInstance().getCurrentCall() != null) {
            DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 1);
            return;
        }
        if (conversation.getType() == 3) {
            if (!canSendSms())
                return;
        }
        hideBottomMenu();
        initChooseVideoDialog();
    }

    private void addLocation() {
        if (conversation.getType() == 3) {
            if (!canSendSms())
                return;
        }
        onClickForToolsLocation();
    }

    private void cacheSMSContact() {
        if (conversation.getType() == 3 && !conversation.isGroup()) {
            // Assumes a type 3 non-group conversation is a GroupConversation with at least one
            // number; an empty list throws here.
            String number = ((GroupConversation) conversation).getPhoneNumbers().get(0);
            ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(number);
            mSMSContact = contact;
        }
    }

    /**
     * Replaces the text from the last kazoo link on with the app wall send URL,
     * keeping whatever followed that URL.
     */
    private String autoRevert(String keyword) {

        if (keyword.contains("http://kazoo") && appWallSendUrl != null) {
            int index = keyword.lastIndexOf("http://kazoo");
            String start = "";
            String end = "";
            // With the link at index 0 the prefix stays empty, so only text before the last link
            // is kept as start.
            if (index > 0) {
                start = keyword.substring(0, keyword.lastIndexOf("http://kazoo"));

            }
            String tail = keyword.substring(keyword.lastIndexOf("http://kazoo"));
            if (tail.contains(appWallSendUrl)) {
                // Text glued straight onto the URL gets a space put before it, so the URL "u"
                // followed by "x" ends with " x"; text already after a space is kept as is.
                if (tail.length() > appWallSendUrl.length() && !tail.contains(appWallSendUrl + " ")) {
                    end = " " + tail.substring(tail.lastIndexOf(appWallSendUrl) + appWallSendUrl.length());
                } else if (tail.length() > appWallSendUrl.length()) {
                    end = tail.substring(tail.lastIndexOf(appWallSendUrl) + appWallSendUrl.length());
                }
            }
            // If the tail does not contain the URL, end stays empty and everything from the last
            // link on is replaced by the URL alone.
            keyword = start + appWallSendUrl + end;
        }
        return keyword;
    }

    private boolean canConversationAtUser() {
        List<?> phoneNumbers = conversation.getMembers();
        int phoneNumberSize = phoneNumbers.size();
        // Mentions need a type 0 group with at least two members.
        return conversation.isGroup() && phoneNumberSize > 1 && conversation.getType() == 0;
    }

    private boolean beforeCheckDeleteAndBlock(Conversation mConversation) {
        // Only one-to-one type 0 chats are checked; true from the block check skips the
        // unknown-contact warning.
        if (mConversation == null || mConversation.isGroup() || mConversation.getType() != 0) {
            return false;
        }
        if (BlockListManager.showUnblockConfirm(activity, ToolsForAll.parseLong(mConversation.getConversationUserId()))) {
            return true;
        }
        if (ContactManager.showUnknownTlakWarning(activity, ToolsForAll.parseLong(mConversation.getConversationUserId()))) {
            return true;
        }
        return false;
    }

    private boolean canSendBroadcastSms() {
        // The conversation user id must parse as a long here or this throws.
        HybridGroup hybridGroup = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationUserId()));
        if (hybridGroup == null) {
            return false;
        }
        if (hybridGroup.getOwnerPrivateNumber() == null) {
            return false;
        }
        // This local item shadows the field of the same name.
        PrivatePhoneItemOfMine item = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(hybridGroup.getOwnerPrivateNumber());
        // A value of 1 marks the number expired, which rules out broadcast SMS.
        if (item == null || item.getIsExpire() == 1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns true when the SMS may be sent now. Most refusals show a dialog before returning
     * false, but the final fall-through after the credit check does not.
     */
    private boolean canSendSms() {

        // Only type 3 conversations can send here. The casts to GroupConversation below depend on
        // this check.
        if (conversation.getType() != 3) {
            return false;
        }
        if (!canSendSMSWhenNotBind()) {
            return false;
        }

        GroupConversation gc = (GroupConversation) conversation;
        PrivatePhoneItemOfMine privatePhone = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(gc.getOwnerId());
        // Sending is blocked when the owner's number is expired and the conversation is not
        // system-owned. It is also blocked when no item is found for the owner id and that id is
        // not the literal string. In both cases the dialog offers the user's numbers with the same
        // country code, and the method returns false.
        if ((privatePhone != null && privatePhone.getIsExpire() == 1 && !gc.isSystemOwner()) ||
            (privatePhone == null && !"140800000000".equals(gc.getOwnerId()))) {

            final PrivatePhoneExpiredDialog dialog = new PrivatePhoneExpiredDialog(MessageChatActivity.this, R.style.KeyPadWarningDialog);
            String expiredMsg = null,btnMsg = null;
            String cpnNumber = DtUtil.getFormatedPhoneNumber(gc.getOwnerId());
            final ArrayList<String> contactNumbers = gc.getPhoneNumbers();
            // The owner id's country code must be numeric text, because parseInt throws otherwise.
            // Code 1 later decides which search screen the continue button opens.
            final int countryCode = Integer.parseInt(DtUtil.getCountryCodeByPhoneNumber(gc.getOwnerId()));

            // The message and button text depend on whether any number with that country code is
            // found. The same list fills the dialog, so a clicked position indexes numberList
            // directly.
            final ArrayList<PrivatePhoneItemOfMine> list = PrivatePhoneNumberManager.getInstance().filterPhoneList(countryCode);
            if (list != null && list.size() > 0) {
                expiredMsg = getString(R.string.private_phone_expired_when_send_message_another,cpnNumber);
                btnMsg = getString(R.string.get_new_private_phone_number);
            } else {
                expiredMsg = getString(R.string.private_phone_expired_when_send_message_new,cpnNumber);
                btnMsg = getString(R.string.btn_continue);
            }

            final ArrayList<String> numberList = new ArrayList<>();
            for (PrivatePhoneItemOfMine item : list) {
                numberList.add(item.getPhoneNumber());
            }

            dialog.setNumbers(numberList);
            dialog.setExpiredText(expiredMsg);
            dialog.show();
            dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getContinueButton().setText(btnMsg);
            // The chat activity finishes and the dialog closes whether or not the network check
            // passes. A search screen opens only when it passes.
            dialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ToolsForConnect.CheckNetworkStatusForLogined(getActivity(MessageChatActivity.this))) {
                        if (countryCode == 1) {
                            Intent intent = new Intent(mActivity, PrivatePhoneAreaCodeSearchActivity.class);
                            intent.putExtra("from_phone_expired_dialog", true);
                            mActivity.startActivity(intent);
                            
                            GaTracker.getInstance().trackLoadView("PrivatePhoneAreaCodeSearchActivity",
                                    "4");
                            
                        } else {
                            Intent intent = new Intent(mActivity, PrivatePhoneSearchActivity.class);
                            intent.putExtra("from_phone_expired_dialog", true);
                            mActivity.startActivity(intent);
                        }
                    }
                    mActivity.finish();
                    dialog.dismiss();
                }
            });

            // This chat finishes before the new one starts, so the new chat is launched from the
            // main activity. It keeps the same contact numbers.
            dialog.getNumberList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mActivity.finish();
                    dialog.dismiss();
                    Activity activity = DTApplication.getInstance().getMainActivity();
                    SmsUtil.queryGatewayAndStartChat(activity, numberList.get(position),contactNumbers);
                }
            });

            return false;
        } else if (privatePhone != null && privatePhone.getIsExpire() == 0 && privatePhone.isSuspendFlag()) {
            //suspend situation
            Object[] formatArgs = new Object[1];
            formatArgs[0] = DtUtil.getFormatedPrivatePhoneNumber(privatePhone.getPhoneNumber());
            String message = getString(R.string.sms_cannot_send_cause_phone_number_suspend, formatArgs);
            CustomDialog.createOneButtonDialog(MessageChatActivity.this, getString(R.string.warning), message, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return false;
        }

        // Because of the first check, privatePhone is null here only when the owner id equals the
        // literal string compared there. If a pending item has that number, the unsupported-number
        // dialog shows instead of a send.
        if (privatePhone == null) {
            ArrayList<PrivatePhoneItemOfMine> allItems = PrivatePhoneDataManager.getInstance().getPendingItems();
            if (allItems != null && allItems.size() > 0) {
                boolean isWebsiteRegistration = false;
                for (PrivatePhoneItemOfMine item : allItems) {
                    if (gc.getOwnerId() != null && gc.getOwnerId().equals(item.getPhoneNumber())) {
                        isWebsiteRegistration = true;
                    }
                }
                if (isWebsiteRegistration) {
                    DialogUtil.showUnsupportPrivatePhone(mActivity, gc.getOwnerId());
                    return false;
                }
            }
        }

        String privatePhoneNumber = ((GroupConversation) conversation).getOwnerId();
        TZLog.i("MessageChatActivity", "privatePhone = " + privatePhoneNumber);
        // For package numbers, a single recipient is checked against the free-trial limit first.
        // More than one recipient is allowed with no limit check. Zero recipients, or one
        // recipient whose country code is not 1, fall through to the checks below.
        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(privatePhoneNumber)) {
            ArrayList<String> lstContacts = ((GroupConversation) conversation).getPhoneNumbers();
            int contactCount = lstContacts == null ? 0 : lstContacts.size();

            if (contactCount == 1) {
                String targetPhone = ((GroupConversation) conversation).getPhoneNumbers().get(0);
                TZLog.i("MessageChatActivity", "canSendSms targetPhone = " + targetPhone);
                boolean isSMSRestrict = FreeTrialPeriodGuidePaymentManager.INSTANCE.shouldBlockSendSms(privatePhoneNumber, targetPhone);
                if (isSMSRestrict) {
                    // The send is refused whatever the dialog result is. After a purchase only the
                    // message list is reloaded, and nothing here resends the message.
                    SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(this, privatePhoneNumber, FTPlanSubUpgradeDialog.SceneType.SMS_LIMIT, isBuyed -> {
                        if (isBuyed) {
                            TZEventForAdBuy.MultiSMSContactGuideSubPay();
                            MessageChatActivity.this.messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
                            MessageChatActivity.this.messageAdapter.notifyDataSetChanged();
                        }
                        return null;
                    });
                    return false;
                }
                String areaCode = DtUtil.getCountryCodeByPhoneNumber(targetPhone);
                if (areaCode.equals("1")) {
                    return true;
                }
            }
            if (contactCount >1) {
                return true;
            }
        }

        // Free or bandwidth-supported conversations, and sends between private numbers, skip the
        // credit checks entirely.
        if (FreeSmsManager.getInstance().isFreeOrBandwidthSupported(conversation)) {
            TZLog.i("MessageChatActivity", "canSendSms isConversationFree");
            return true;
        }

        if (mIsSendSMSBetweenPrivateNumber) {
            TZLog.i("MessageChatActivity", "canSendSms isSendSMSBetweenPrivateNumber");
            return true;
        }

        float credits = DtAppInfo.getInstance().getScale();
        int creditValue = (int) credits;
        // Credits are cut to a whole number before any comparison, so 10.9 credits count as 10 and
        // take the exactly-ten branch. Above ten, the whole credits must be at least the
        // conversation's user count. For example, 15 credits with 20 users opens the low-balance
        // dialog and blocks the send.
        if(creditValue > 10) {
            if(creditValue >= gc.getUserCount()){
                return true;
            } else {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                return false;
            }

        } else if(creditValue == 10) {
            if(needShowBalanceNotEnoughtDialogWhenCreditEqualToTen) {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                mShowDialogWhenCreditSmallThan10Credits = true;
                needShowBalanceNotEnoughtDialogWhenCreditEqualToTen = false;
            }
            return true;
        } else {
            if (!DtUtil.isUSUser()) {
                if (!mShowDialogWhenCreditSmallThan10Credits) {
                    DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                    mShowDialogWhenCreditSmallThan10Credits = true;
                }
            }

            // getSmsCreditDisplay must return numeric text, because Float.parseFloat throws
            // otherwise. Below that displayed cost the dialog shows every time, even if the
            // one-time dialog above has just shown. Passing the cost check still needs whole
            // credits of at least the user count. For example, 9.5 credits with a cost of 0.5 and
            // 12 users falls through to false with no dialog.
            if (credits < Float.parseFloat(CallingPlanManager.getInstance().getSmsCreditDisplay(gc))) {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                return false;
            } else {
                if(creditValue >= gc.getUserCount()){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only type 4 conversations consult the ad blacklist, and any one of the listed ad types
     * blocks the interstitial. Every other conversation type allows it.
     */
    private boolean canShowInterstitialInSecretary() {
        if (conversation != null && conversation.getType() == 4) {
            if (AdConfig.getInstance().isAdInBlackList(39)
                    || AdConfig.getInstance().isAdInBlackList(28)
                    || AdConfig.getInstance().isAdInBlackList(34)
                    || AdConfig.getInstance().isAdInBlackList(22)
                    || AdConfig.getInstance().isAdInBlackList(33)
                    || AdConfig.getInstance().isAdInBlackList(3)) {
                TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad in blacklist");
                return false;
            } else {
                TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad not in blacklist");
                return true;
            }
        }
        TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad not in blacklist");
        return true;

    }

    /**
     * Returns 1 when callOfType is 0, 2 when callOfType is 3 in a high-value country, and 3 when
     * callOfType is 3 elsewhere. Returns 0 when the daily limit is reached, when the bucket misses
     * the ratio, or for any other callOfType.
     */
    private int canShowRightBottomChatTopTaskType(int callOfType) {
        if (callOfType == 0) {
            int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                    .getAppCommonConfig()
                    .walletConfig
                    .getChatPointSurpriseRateConfige()
                    .getNormalLimitTime();
            int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getFreeMsgShowTimesForOneDays();
            double showRatio = me.core.app.im.manager.AppConfig.getInstance()
                    .getAppCommonConfig()
                    .walletConfig
                    .getChatPointSurpriseRateConfige()
                    .getNormalRate();
            // The id must be numeric text, or parseLong throws.
            long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
            // the last two digits of the user id pick the user's percentile bucket
            int bucket = (int) (elraniaId % 100);
            TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
            // For a non-negative id the bucket runs from 0 to 99, and it passes when it is at most
            // the ratio times 100. A ratio of 0.2 admits buckets 0 to 20, which is 21 of 100. A
            // ratio of 0 still admits bucket 0.
            if (alreadyShowTimes < limitTimes && bucket <= (showRatio * 100)) {
                return 1;
            }
        } else if (callOfType == 3) {
            boolean isHighValueCountry = me.core.app.im.manager.AppConfig.getInstance()
                    .isHighValueCountry();
            TZLog.i("MessageChatActivity", "isHighValueCountry = " + isHighValueCountry);
            if (isHighValueCountry) {
                int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                        .getAppCommonConfig()
                        .walletConfig
                        .getChatPointSurpriseRateConfige()
                        .getPstnMsg()
                        .getHighValueCountry()
                        .getLimitTime();
                int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getPstnMsgHighValueCountryShowTimesForOneDay();
                double showRatio = 0;
                if (alreadyShowTimes < limitTimes) {
                    // Whether a banner ad has shown decides between the ad and noAd config. In
                    // either one, the high rate applies when its configured highRateTime is below
                    // limitTimes. The count already shown plays no part in that choice.
                    if (hasShowBannerAd()) {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getHighValueCountry()
                                .getAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 2;
                        }
                    } else {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getHighValueCountry()
                                .getNoAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getNoAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getNoAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 2;
                        }
                    }
                }
            } else {
                int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                        .getAppCommonConfig()
                        .walletConfig
                        .getChatPointSurpriseRateConfige()
                        .getPstnMsg()
                        .getLowValueCountry()
                        .getLimitTime();
                int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getPstnMsgLowValueCountryShowTimesForOneDay();
                double showRatio = 0;
                if (alreadyShowTimes < limitTimes) {
                    // This follows the same rule as the high-value branch, using the low-value
                    // config and its own daily counter.
                    if (hasShowBannerAd()) {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getLowValueCountry()
                                .getAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 3;
                        }
                    } else {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getLowValueCountry()
                                .getNoAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getNoAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getNoAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 3;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true when the cost dialog was shown, in which case sending waits for the dialog's
     * send button. False means no dialog was shown.
     */
    private boolean canshowSmsCountTipShowDialog() {
        if (conversation.getType() == 3 || conversation.getType() == 6
                || conversation.getType() == 5) {
            int count = getSmsCount(edit.getText().toString().trim());
            // A count below three never warns. From three to nine, the warning shows until
            // never-ask-again is saved. At ten or more it always shows, and the never-ask setting
            // is not consulted.
            if (count < 3) {
                return false;
            }
            int messageResId;
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
            if (count < 10) {
                boolean isChecked = SharedPreferencesUtilSMS.getNeverAskAgain();
                TZLog.d("MessageChatActivity", "save neverAskAgain = " + isChecked);
                if (isChecked) {
                    return false;
                }

                messageResId = R.string.more_cost_introduce_key;
                onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferencesUtilSMS.saveNeverAskAgain(b);
                        TZLog.d("MessageChatActivity", "isChecked = " + b);
                    }
                };
            } else {
                messageResId = R.string.sms_split_10_times_higher_than_cost_key;
            }

            GaTracker.getInstance().trackStatus("sms_split", count + "");

            CustomDialog.Builder builder = new CustomDialog.Builder(this)
                    .setCheckedChangeListener(onCheckedChangeListener);
            builder.setTitle(R.string.more_cost_title_key);
            builder.setMessage(messageResId);
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.send,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button sends. Cancel, or dismissing the cancelable dialog,
                            // does not send.
                            sendForClick();

                            GaTracker.getInstance().trackClickAction("sms_split", count+"");
                        }
                    });
            CustomDialog customDialog = builder.createAndShow();
            customDialog.setCancelable(true);
            return true;
        }

        return false;
    }

    private void captureVideo() {
        // Without an SD card, capture silently does nothing.
        if (!SDCardUtil.hasSDCard()) {
            return;
        }

        final String[] permissions;
        // From Android 13 the broad storage permissions no longer cover media, so only the camera
        // and microphone are requested.
        if (PermissionManager.isAndroid13OrLater()) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        }
        // When runWithPermission returns true, recording starts below right away. A later grant
        // goes through callCaptureVideo instead, and a denial does nothing.
        if (runWithPermission("pick_video", true, permissions, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                captureVideo();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean noPrompt) {

            }
        })) {
            try {
                if (NewVideoRecordUtil.isNewVideoRecordEnabled()) {
                    useNewVideoRecord();
                } else {
                    useOldVideoRecord();
                }
            } catch (Exception e) {
                GaTracker.getInstance().setFlag("MessageChatActivity...ACTION_VIDEO_CAPTURE...video...ActivityNotFoundException", false);
            }
        }
    }

    private void changeCallButtonState() {

        if (conversation == null)
            return;

        DTCall call = getCurrentCall();
        if(call != null) {

            TZLog.i("MessageChatActivity", "currentCall is " + call.getCallState());

            // An incoming call gets the same button state as no call. Any state other than calling
            // or incoming refreshes the call time before switching to state 2.
            if (call.getCallState() == DTCall.CallState.CALLING) {
                setCallButtonState(1);
            } else if(call.getCallState() == DTCall.CallState.INCOMING) {
                setCallButtonState(0);
            } else {
                updateCallTime(call.getCallDurationSec());
                setCallButtonState(2);
            }
        }else{
            setCallButtonState(0);
        }
    }

    private void changeListDataWithHoldPosition() {
        // Item 0 decides the reload path: that message type goes through changeUnreadListData
        // instead of the plain sorted list. The adapter is notified before
        // restorePositionInListView so the restore applies to the new data.
        DTMessage tm = (DTMessage) messageAdapter.getItem(0);
        if (tm != null && tm.getMsgType() == 1048590) {
            changeUnreadListData();
        } else {
            messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
        }
        messageAdapter.notifyDataSetChanged();
        restorePositionInListView();
    }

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
        unreadMsgList.add(ChatMgr.getInstance().getLastDisplayMessage());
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
            if (StringUtils.isEmpty(conversation.getSignature())) {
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
            String to = conv.getPhoneNumbers().get(0);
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
                            choosePhotoFromCamera();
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
                        choosePhotoFromGallery();
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean userAlwaysReject) {
                    }
                });
        if (!success) return;
        Intent intent = new Intent(mActivity, ImageGridActivity.class);
        startActivityForResult(intent, GlobalForIntent.IMAGE_PICKER_MULTI);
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

    private DTMessage compressVideoMessage(Date createTime, Context context, MessageUtil.VideoInfo videoInfo, Conversation targetConversation) {
        Bitmap thumbnailBitmap = null;

        DtSharingContentMessage message = null;
        // The do/while(false) lets each break skip the rest and return the current message, which
        // is null at that point.
        do {
            Preconditions.checkNotNull("video info should not be null", videoInfo);
            if (videoInfo == null) {
                break;
            }

            Preconditions.checkNotNull("conversation should not be null", targetConversation);
            if (targetConversation == null) {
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

            if (targetConversation.getType() == 0) {
                message = MessageUtil.createVideoMessage(targetConversation);
            } else if (targetConversation.getType() == 3) {
                GroupConversation smsConversation = (GroupConversation) targetConversation;
                message = MessageUtil.newPhoneSmsVideoMessage(smsConversation);
            } else if (ConversationTypes.isGroupConversationType(targetConversation.getType())) {
                SmsConversation smsConversation = (SmsConversation) targetConversation;
                message = MessageUtil.newGroupSmsVideoMessage(smsConversation);
            } else {
                String errorMsg = "NewVideoMessage unknown conversation type " + targetConversation.getType();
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

            String chatImageDir = ToolsForAll.GetDownloadPathOfMessage(targetConversation.getConversationId());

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
                message.setConversationId(targetConversation.getConversationId());
                message.setConversationUserId(targetConversation.getConversationId());
                message.setGroupChat(targetConversation.isGroup());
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
                    menuId = FavoriteGifManager.INSTANCE.isFavorite(msd.getGifId(), msd.getBigClipPath()) ? R.menu.chat_item_menu_gif_recall_no_favorite : R.menu.chat_item_menu_gif_recall_with_favorite;
                } else {
                    menuId = R.menu.chat_item_menu_picture_recall;
                }
            } else {
                if (msd.isGif()) {
                    menuId = FavoriteGifManager.INSTANCE.isFavorite(msd.getGifId(), msd.getBigClipPath()) ? R.menu.chat_item_menu_gif_no_favorite : R.menu.chat_item_menu_gif_with_favorite;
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
        ChatMgr.getInstance().removeMessageToChat(msg, true);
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
        if (org.apache.commons.lang.StringUtils.isEmpty(path)) {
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
                ListView listView = MessageChatActivity.this.listView;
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
                activity.spannableString = null;
                getEdit(activity).onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
            }

            @Override
            public void onEmojiClick(SpannableString emoji) {
                MessageChatActivity activity = MessageChatActivity.this;
                activity.spannableString = emoji;
                activity.setEmoji();
            }
        });

        bottomMenuLayout.setOnGifClickListener(new GifPreviewFragment.GifSelectListener() {
            @Override
            public void onGifSelected(GifEntity gifEntity) {
                sendGif(gifEntity);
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
                dismissLessThanOneSecondPop();
                callShowSlideToLockPop(MessageChatActivity.this, slideToLockView);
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
        recordView.setOnRecordListener(new RecordListener() {
            @Override
            public void onFinish(long recordTime) {
                // Every recording callback restores the foot layout. Only cancel passes true when
                // stopping.
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                onStopRecording(false);
            }

            @Override
            public void onLessThanSecond() {
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                onStopRecording(false);
                // Only a normal stop shows the short-recording tip; cancel does not.
                triggerLessThanOneSecondPop(MessageChatActivity.this);
            }

            @Override
            public void onCancel() {
                getFootLayout(MessageChatActivity.this).setVisibility(View.VISIBLE);
                onStopRecording(true);
            }
        });
    }

    /**
     * The message goes into the chat view, then is sent and written to the database by its type.
     */
    private void insertDBForSendMsg(DTMessage msg) {
        addMessageToChat(msg);
        ChatMgr.getInstance().sendMessageByType(msg);
    }

    private boolean isCanShowBottoSurprise() {
        // The bottom surprise needs the remote overall switch to equal 1, unless the mock ad test
        // config overrides it.
        boolean bottomSurpriseEnable = AdConfig.getInstance().getConfigData().getSurpriseConfig().getAccessBottomConfig().getOverAll() == 1;
        // When the test config is on, it decides instead of the remote setting.
        if (MockAdTestConfig.getInstance().isMockActive()) {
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
        TZLog.d("MessageChatActivity", "isCanShowFreeSMSAd canShowAd = " + FreeSmsManager.getInstance().shouldShowAd() +
                "; supportFreeSMS = " + FreeSmsManager.getInstance().isFreeSmsSupported(conversation) +
                "; is Chatwave user to user = " + (conversation.getType() == 0));
        // The free SMS ad needs the manager to allow ads, and the conversation must either support
        // free SMS or be type 0.
        return FreeSmsManager.getInstance().shouldShowAd()
                && (FreeSmsManager.getInstance().isFreeSmsSupported(conversation) || conversation.getType() == 0);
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
                    if (lessThanOneSecondPop != null && !isFinishing())
                    {
                        lessThanOneSecondPop.dismiss();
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
                    callStartShowNew3AD(MessageChatActivity.this, "FreeStatus");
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
        DialogFactory.showDialogWithDismiss(this, null, null, items, null, new DialogFactory.ItemClickListener() {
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
                        captureVideo();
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
                sendGif(gifEntity);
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
        conversation = ChatMgr.getInstance().getCurrentConversation();
        // When ChatMgr has no current conversation, it is reloaded from the user id saved under
        // "chatCurConversationUserId". If it is still null, conversationIsNull("onCreate") takes
        // over and no type setup runs.
        if (conversation == null) {
            String conversationUserId = SharedPreferencesUtil.getStringByName("chatCurConversationUserId");
            ChatMgr.getInstance().setCurrentConversationUserId(conversationUserId);
            conversation = ChatMgr.getInstance().getCurrentConversation();
        }
        if (conversation != null) {
            if (conversation.getType() == 0) {
                // For a non-group type-0 conversation whose valid flag is 1, the flag is reset to
                // 0 only once the buddy profile is found in the cache.
                if (conversation.getValid() == 1
                        && !conversation.isGroup()) {
                    TZLog.i("MessageChatActivity",
                            " conversation is in valid " + conversation.getConversationId());
                    if (ContactDataManager.getInstance().getFriendById(ToolsForAll.parseLong(conversation.getConversationUserId())) != null) {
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
                    if ((CallingPlanManager.getInstance().getAvailablePlans() == null || CallingPlanManager.getInstance().getAvailablePlans().isEmpty())) {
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
                    if ((CallingPlanManager.getInstance().getAvailablePlans() == null || CallingPlanManager.getInstance().getAvailablePlans().isEmpty())) {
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
                "; ShowcaseEnable = " + FreeSmsManager.getInstance().isFreeSmsSupported(conversation) +
                "; showReward = " + (isShowOfferBar() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()));
        View divider = findViewById(R.id.v_ad_divider);
        // Placement 4 keeps whatever delay the manager already has. Every other placement,
        // including the default 8, takes the configured nonincentive delay.
        if (mOfferPlacement != 4) {
            NonincentiveAdShowManager.getInstance().setDelayTime(
                    AdConfig.getInstance().nonincentiveAdRefreshPeriod);
        }

        adBannerView = findViewById(R.id.ad_banner);
        adBannerView.init(
                mActivity,
                mOfferPlacement,
                isShowOfferBar() && ToolsForConnect.CheckNetworkStatusForLoginedNoDialog());
        adBannerView.setShowcaseEnable(FreeSmsManager.getInstance().isFreeSmsSupported(conversation));

        adBannerView.setOnResizeListener(new AdBannerView.OnResizeListener() {
            @Override
            public void onResize(int imgWidth, int imgHeight, int imgX, int imgY) {

            }

            @Override
            public void onDraw() {
            }
        });

        ArrayList<DTMessage> msgList = ChatMgr.getInstance().getMessages();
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
                    if (MessageChatActivity.this.isKeyboardAutoHide)
                    {
                        setKeyboardAutoHide(MessageChatActivity.this, false);
                        showAdBanner(0);
                    }
                }

                // While the short-recording tip is up, every global layout dismisses it and
                // triggers it again, so it is shown against the layout just computed.
                PopupWindow popupWindow = lessThanOneSecondPop;
                if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                    lessThanOneSecondPop.dismiss();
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
                    if (h < listViewHeightOrigin * 2 / 3 && h > listViewHeightOrigin / 3
                            && getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.GONE) {
                        setListViewHeightWhenInputPop(MessageChatActivity.this, h);
                        sharedPreferences.edit().putInt("listViewHeightWhenInputPop", MessageChatActivity.this.listViewHeightWhenInputPop).apply();
                    }

                    // The tools height is recorded only once the bottom menu is visible and
                    // already measured (height not 0), and only above one third of the original.
                    // There is no upper bound here.
                    if (getBottomMenuLayout(MessageChatActivity.this).getVisibility() == View.VISIBLE
                            && getBottomMenuLayout(MessageChatActivity.this).getHeight() != 0
                            && h > listViewHeightOrigin / 3) {
                        setListViewHeightWhenToolsPop2(MessageChatActivity.this, h);
                        sharedPreferences.edit().putInt("listViewHeightWhenToolsPop", listViewHeightWhenToolsPop).apply();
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

    /**
     * These static accessors let code outside an instance read and set its private state and run
     * its private actions.
     */
    public static Activity getActivity(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activity;
    }

    public static void setInputTextLengthForSMS(MessageChatActivity messageChatActivity, int length) {
        messageChatActivity.inputTextLengthForSMS = length;
    }

    public static void triggerGroupCall(MessageChatActivity messageChatActivity) {
        messageChatActivity.groupCall();
    }

    public static void triggerShowOfferBanner(MessageChatActivity messageChatActivity) {
        messageChatActivity.showOfferBanner();
    }

    public static View getActivityRootView(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activityRootView;
    }

    public static void setAddSpan(MessageChatActivity messageChatActivity, boolean isAddSpan) {
        messageChatActivity.isAddSpan = isAddSpan;
    }

    public static void triggerHandleBottomSurprise(MessageChatActivity messageChatActivity) {
        messageChatActivity.handleBottomSurprise();
    }

    public static void triggerShowOfferTip(MessageChatActivity messageChatActivity) {
        messageChatActivity.showOfferTip();
    }

    public static int getActivityStatus(MessageChatActivity messageChatActivity) {
        return messageChatActivity.activityStatus;
    }

    public static void setDealDelayInputAction(MessageChatActivity messageChatActivity, boolean isDealDelayInputAction) {
        messageChatActivity.isDealDelayInputAction = isDealDelayInputAction;
    }

    public static void triggerHandleHideAppWallLayout(MessageChatActivity messageChatActivity, boolean isHide) {
        messageChatActivity.handleHideAppWallLayout(isHide);
    }

    public static void triggerShowSendBtn(MessageChatActivity messageChatActivity) {
        messageChatActivity.showSendBtn();
    }

    /**
     * True only when all six conditions at the final check hold. Anything unavailable (no usable
     * numbers list, no call history) counts as zero or empty rather than failing.
     */
    private boolean isCanShowNonFreeSMSAd() {
        ArrayList arrayList = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers();
        int size = arrayList == null ? 0 : arrayList.size();
        boolean z2;
        // A stored purchase time of 0 means none is recorded. With user status 2 the current time
        // is stored, so later calls measure the 90-day window from this first sighting, while this
        // call still treats the purchase as not recent.
        if (PurchaseTimeStore.getLastPurchaseTime() == 0) {
            if (DtAppInfo.getInstance().getUserStatus() == 2) {
                PurchaseTimeStore.setLastPurchaseTime(System.currentTimeMillis());
            }
            z2 = false;
        } else {
            // 90 days in milliseconds
            z2 = System.currentTimeMillis() - PurchaseTimeStore.getLastPurchaseTime() > 7.776E9;
        }
        boolean isCall2Times = AdConfig.getInstance().isCall2Times();
        // Once two outgoing calls are seen, the flag is saved to preferences, so later calls skip
        // rescanning the call history.
        if (!isCall2Times) {
            int i2 = 0;
            List<CallMotion> historyCallTypes = CallHistoryDbUtil.getHistoryCallTypes();
            if (historyCallTypes != null) {
                for (CallMotion callMotion : historyCallTypes) {
                    if (callMotion == CallMotion.CALL_OUT) {
                        i2++;
                    }
                }
            }
            TZLog.i("MessageChatActivity", "checkNoFreeSMSShowAdEnable callMotionList = " + historyCallTypes);
            if (i2 >= 2) {
                AdConfig.getInstance().setCall2Times(true);
                AdConfig.getInstance().saveToPreferences();
                isCall2Times = true;
            }
        }
        boolean isSupportFreeCall = FreeCallPolicyManager.getInstance().isSupportFreeCall();
        // z is false only when free calls are supported but free-call mode is not selected; in
        // every other case it does not block the ad.
        boolean z = isSupportFreeCall && !FreeCallPolicyManager.getInstance().isFreeCallModeSelected() ? false : true;
        TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd !FreeSMSManager.getInstance().isSMSFree() = " + (FreeSmsManager.getInstance().isFreeMode() ^ true) + ";; !isPurchaseIn3Month = " + (!z2) + "; !SMSConfig.isUserCloseFreeSMS() = " + (!SmsConfig.isSmsClosed()) + "; numberCount = " + size + "; isUserCall2Times = " + isCall2Times + "; isAmericanUser = " + isSupportFreeCall + "; isAmericanUserSuppoortFirst5Free = " + z);
        if (!FreeSmsManager.getInstance().isFreeMode() && !z2 && !SmsConfig.isSmsClosed() && size == 0 && isCall2Times && z) {
            TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd is canshow");
            return true;
        }
        TZLog.i("MessageChatActivity", "isCanShowNonFreeSMSAd is not canshow");
        return false;
    }

    private boolean isCanShowRightSurprise() {

        AdConfig adconfig = AdConfig.getInstance();
        boolean serverRightDownEnabled = 1 == adconfig.getConfigData().getSurpriseConfig().getAccessRightDownConfig().getOverAll();
        // An active mock test config overrides the server's right-down flag, so tests can force
        // the surprise on or off.
        boolean rightDownEnabled = me.core.app.im.mvp.test.MockAdTestConfig.getInstance().isMockActive() ? me.core.app.im.mvp.test.MockAdTestConfig.getInstance().isRightDownEnabled() : serverRightDownEnabled;
        PopupWindow popupWindow = rightPopupWindow;
        // A right popup already on screen blocks a second one before any other check runs or is
        // reported.
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        if (!rightDownEnabled) {
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "rightSurpriseEnable==fasle", 0L);
            return false;
        } else if (conversation.getLastMessage() != null && UtilSecretary.isSecretaryMsg(conversation.getLastMessage().getMsgType())) {
            return false;
        } else {
            // Either SMS ad path is enough; the general surprise checks then decide.
            if (!isCanShowNonFreeSMSAd() && !isCanShowFreeSMSAd()) {
                TZLog.i("MessageChatActivity", "intercept_by_can not show non free sms ad or free sms ad");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is can't show free sms ad and can't show non free sms", 0L);
                return false;
            }
            return isCanShowSurprise();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first rejection, so each rejected attempt
     * reports only the first reason to GaTracker. Requires res, adHeadViewLoader, messageAdapter
     * and edit to be set.
     */
    private boolean isCanShowSurprise() {

        if (AdConfig.getInstance().getConfigData().getSurpriseConfig().getOverAll() != 1) {
            TZLog.i("MessageChatActivity", "intercept_by_surpriseEnable");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "surpriseEnable = false", 0L);
            return false;
        } else if (SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES) >= AdConfig.getInstance().getConfigData().getSurpriseConfig().getSurpriseTotalCount()) {
            TZLog.i("MessageChatActivity", "intercept_by_isExceedLimitTimes");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is ExceedLimitTimes", 0L);
            return false;
        } else if (!ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            TZLog.i("MessageChatActivity", "intercept_by_not login");
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "not login", 0L);
            return false;
        } else {
            // A destroyed activity shows nothing.
            if (activityStatus == DESTROY) {
                TZLog.i("MessageChatActivity", "intercept_by_activityStatus==DESTROY");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "activityStatus==DESTROY", 0L);
                return false;
            } else if (res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                TZLog.i("MessageChatActivity", "intercept_by_ORIENTATION_PORTRAIT");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is ORIENTATION_PORTRAIT", 0L);
                return false;
            } else if (!isAdInAdList(998) || !adHeadViewLoader.canShowAd()) {
                if (!isAdInAdList(998)) {
                    TZLog.i("MessageChatActivity", "intercept_by_new3 in not in ad list");
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "new3 in not in ad list", 0L);
                }
                if (!adHeadViewLoader.canShowAd()) {
                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "no cache ad", 0L);
                }
                precacheAd();
                return false;
            } else if (new3NativeInterstitialDialog != null && new3NativeInterstitialDialog.isActive()) {
                TZLog.i("MessageChatActivity", "intercept_by_new3NativeInterstitialDialog");
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is new3NativeInterstitialDialog!=null&&new3NativeInterstitialDialog.isAlive()", 0L);
                return false;
            } else {

                boolean isShowBanner;
                // For a secretary last message the remaining checks are skipped: it shows only
                // when no banner is showing, and always when there is no banner view.
                DTMessage lastMessage = conversation.getLastMessage();
                if (lastMessage != null && UtilSecretary.isSecretaryMsg(lastMessage.getMsgType())) {
                    AdBannerView adBannerView = this.adBannerView;
                    if (adBannerView != null) {
                        TZLog.i("MessageChatActivity", "this conversion is secretaryMsg ,and banner show status is = " + adBannerView.isShowBanner());
                        isShowBanner = adBannerView.isShowBanner();
                        if (isShowBanner) {
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "secret_msg", "has banner", 0L);
                        } else {
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "secret_msg", "no banner", 0L);
                        }
                        return !isShowBanner;

                    } else {
                        return true;
                    }
                } else {
                    ArrayList<DTMessage> messages = messageAdapter.getMessages();
                    // -1000 stands for "last message is not a call bubble" and matches none of the
                    // states tested below.
                    int state = -1000;
                    boolean hasActiveVoiceMessage = false;
                    if (messages != null && messageAdapter.getMessages().size() != 0) {
                        int size = messageAdapter.getMessages().size();
                        DTMessage lastListMessage = messageAdapter.getMessages().get(size - 1);
                        if (lastListMessage instanceof DtCallStateBubbleMessage) {
                            state = ((DtCallStateBubbleMessage) lastListMessage).getCallState();
                        }
                        boolean foundActiveVoiceMessage = false;
                        // The whole list is scanned; any voice message in state 0 or 1 blocks the
                        // surprise.
                        for (int i = 0; i < size; i++) {
                            DTMessage listMessage = messageAdapter.getMessages().get(i);
                            if (listMessage instanceof DtVoiceMessage) {
                                DtVoiceMessage dtVoiceMessage = (DtVoiceMessage) listMessage;
                                if (dtVoiceMessage.getVoiceMessageState() == 0 || dtVoiceMessage.getVoiceMessageState() == 1) {
                                    foundActiveVoiceMessage = true;
                                }
                            }
                        }
                        hasActiveVoiceMessage = foundActiveVoiceMessage;
                    }

                    if (FreeSmsManager.getInstance().isSupportFreeMode() && SmsConfig.isSmsClosed()) {
                        TZLog.i("MessageChatActivity", "intercept_by_isSupportFreeMode and isUserCloseFreeSMS");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "isSMSFree or isUserCloseFreeSMS", 0L);
                        return false;
                    } else if (hasActiveVoiceMessage) {
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is voiceMessage speaking", 0L);
                        return false;
                    } else if (state == 5) {
                        TZLog.d("MessageChatActivity", "intercept_by_CALL_STATE_INCOMING");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is call status income", 0L);
                        return false;
                    } else if (CallManager.getInstance().getCurrentCall() != null && CallManager.getInstance().getCurrentCall().getCallState() != null
                            && CallManager.getInstance().getCurrentCall().getCallState() == DTCall.CallState.CONNECTED) {
                        TZLog.d("MessageChatActivity", "intercept_by_isCalling");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is calling", 0L);
                        return false;
                    } else if (isShowMenuForUserLongClickMessageDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowMenuForUserLongClickMessageDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is Show MenuForUserLongClickMessageDialog", 0L);
                        return false;
                    } else if (conversation == null) {
                        TZLog.i("MessageChatActivity", "intercept_by_onversation==null");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "conversation==null", 0L);
                        return false;
                    } else if (conversation.isGroup()) {
                        TZLog.d("MessageChatActivity", "intercept_by_isGroup");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is conversation Group", 0L);
                        return false;
                    } else if (conversation.getType() == 5) {
                        TZLog.d("MessageChatActivity", "intercept_by_PSTN_SMS_GROUP");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is PSTN_SMS_GROUP", 0L);
                        return false;
                    } else if (conversation.getType() == 6) {
                        TZLog.d("MessageChatActivity", "intercept_by_PSTN_SMS_BROADCAST");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is PSTN_SMS_BROADCAST", 0L);
                        return false;
                    } else if (conversation.getType() == 7) {
                        TZLog.d("MessageChatActivity", "intercept_by_INAPP_BROADCAST");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is INAPP_BROADCAST", 0L);
                        return false;
                    } else if (conversation.getType() != 3 && ContactDataManager.getInstance().getFriendById(ToolsForAll.parseLong(conversation.getConversationUserId())) == null) {
                        TZLog.d("MessageChatActivity", "intercept_by_is not friend");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is not friend", 0L);
                        return false;
                    } else if (isShowEditTextDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowEditTextDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowEditTextDialog", 0L);
                        return false;
                    } else if (isShowChoosePhotoDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowChoosePhotoDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowChoosePhotoDialog", 0L);
                        return false;
                    } else if (isShowChooseVideoDialog) {
                        TZLog.d("MessageChatActivity", "intercept_by_isShowChooseVideoDialog");
                        GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isShowChooseVideoDialog", 0L);
                        return false;
                    } else {
                        View view = mTopCall;
                        // A top call view tagged "1" is treated as an ongoing call. A missing view
                        // or tag lets the check pass.
                        if (view == null || view.getTag() == null || !mTopCall.getTag().toString().equals("1")) {
                            if (!TextUtils.isEmpty(edit.getText().toString())) {
                                TZLog.d("MessageChatActivity", "intercept_by_edit content is not empty");
                                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "edit content is not empty", 0L);
                                return false;
                            } else if (!isTalkChat || !PushToTalkManager.getInstance().isTalking()) {
                                if (PushToTalkManager.getInstance().isRealtimePlayingForUser(conversation.getConversationId())) {
                                    TZLog.d("MessageChatActivity", "intercept_by_isRealtimePlayingVoiceMessageOfConversation");
                                    GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is isRealtimePlayingVoiceMessageOfConversation", 0L);
                                    return false;
                                }
                                TZLog.i("MessageChatActivity", "can show Surprise");

                                return true;

                            } else {
                                TZLog.d("MessageChatActivity", "intercept_by_is TalkChat");
                                GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is TalkChat", 0L);
                                return false;
                            }
                        } else {
                            TZLog.d("MessageChatActivity", "intercept_by_s CALLING");
                            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", "is CALLING", 0L);
                            return false;
                        }
                    }
                }
            }
        }
    }

    private boolean isEmojiString(String text) {
        // String.matches needs the whole string to match: "e" + two digits + one lowercase letter
        // or digit. "e12b" and "e120" match, "e1ab" and "e12bc" do not.
        return text.matches("e[0-9]{2}[a-z0-9]");
    }

    private boolean isFailedMessage(DTMessage dTMessage) {
        int msgState = dTMessage.getMsgState();
        // States 2, 3, 5, 9 and 10 all count as failed; any other state does not.
        return msgState == 3 || msgState == 2 || msgState == 10 || msgState == 9 || msgState == 5;
    }

    private boolean isInNewUserNotSHowTime() {
        long currentTimeMillis = System.currentTimeMillis();
        int newUserSpaceTime = AdConfig.getInstance().getConfigData().getSurpriseConfig().getNewUserSpaceTime();
        // With no recorded first login the default 0 makes the gap huge, so the result is false.
        // Multiplying by a long avoids int overflow: 30 days is 2,592,000,000 ms, beyond int's
        // 2,147,483,647.
        return currentTimeMillis - ((Long) SPUtils.get(getApplicationContext(), "sp_first_login_time_file", "sp_first_login_time", 0L)).longValue() <= newUserSpaceTime * 86400000L;
    }

    private boolean isMessageGif(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no bitmap memory is allocated; outMimeType stays null
        // when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        TZLog.i("MessageChatActivity", options.outMimeType);
        String mimeType = options.outMimeType;
        return mimeType != null && mimeType.contains("gif");
    }

    private boolean isMessageRecalled(String senderId, String msgId) {
        DTMessage storedMessage = ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        // Only messages of type 1048602 count. On a match the adapter is reloaded from the sorted
        // list so the view shows the change; true is returned even without an adapter.
        if (storedMessage == null || storedMessage.getMsgType() != 1048602) {
            return false;
        }
        MessageChatListAdapter messageChatListAdapter = this.messageAdapter;
        if (messageChatListAdapter != null) {
            messageChatListAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
            this.messageAdapter.notifyDataSetChanged();
        }
        return true;
    }

    private boolean isSendFirstMsgWhenUnbind(String number) {
        // The record is one string of ids, each ending in "/". The first call for an id appends it
        // and returns true; later calls return false.
        String recordSendFirstMessageWhenUnbind = SharedPreferencesUtil.getRecordSendFirstMessageWhenUnbind();
        if (!org.apache.commons.lang.StringUtils.isEmpty(recordSendFirstMessageWhenUnbind)) {
            if (recordSendFirstMessageWhenUnbind.contains(number + "/")) {
                return false;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(org.apache.commons.lang.StringUtils.isEmpty(recordSendFirstMessageWhenUnbind) ? "" : recordSendFirstMessageWhenUnbind);
        sb.append(number);
        sb.append("/");
        SharedPreferencesUtil.setRecordSendFirstMessageWhenUnbind(sb.toString());
        return true;
    }

    private boolean isShowKeyboard() {
        // Reports whether edit is the input method's active target, not whether the keyboard is
        // drawn; isSoftKeyboardShowing checks visibility.
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive(edit);
    }

    private boolean isShowOfferBar() {
        // These two exclusions win over any conversation type.
        if (DtAppInfo.getInstance().isChinaUser()) {
            return false;
        }
        if (this.mIsSendSMSBetweenPrivateNumberCloseAd) {
            return false;
        }
        Conversation conversation = this.conversation;
        if (conversation != null) {
            // Type 4 shows the bar only when edit_forward is 0 and the user is not logged in.
            if (conversation.getType() == 4) {
                return edit_forward == 0 && !DtAppInfo.getInstance().isLoggedIn();
            }
            if (this.conversation.getType() == 3) {
                // Type 3 needs free-SMS support in free mode, or a passing balance check
                // otherwise, and is then hidden once a plan is bought.
                if (FreeSmsManager.getInstance().isFreeMode()) {
                    if (!FreeSmsManager.getInstance().isFreeSmsSupported(this.conversation)) {
                        return false;
                    }
                } else if (!checkMyBalanceForSmsChatOfferBar()) {
                    return false;
                }
                return !CallingPlanManager.getInstance().hasBoughtPlan();
            } else if (ConversationTypes.isSmsType(this.conversation.getType())) {
                // Other SMS types show the bar only in free mode with free SMS supported.
                if (FreeSmsManager.getInstance().isFreeMode()) {
                    return FreeSmsManager.getInstance().isFreeSmsSupported(this.conversation);
                }
                return false;
            }
        }
        return false;
    }

    private boolean isSoftKeyboardShowing() {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
        // Insets are null while the decor view is not attached; height is the fallback then.
        if (rootWindowInsets != null) {
            return rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
        }
        // Fallback: the keyboard counts as shown when content shrinks below two thirds of
        // originContentHeight. With 1800 the threshold is 1200, so 1100 means shown. Multiplying
        // before dividing keeps precision: 1000 gives 666, not 0 * 3.
        return getWindow().findViewById(android.R.id.content).getHeight() < (originContentHeight * 2) / 3;
    }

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
                if (MessageChatActivity.this.isLoadMoreAfter) {
                    if (anchor != null) {
                        msgs = ChatUtil.loadMoreDBChatListAfter(getCurConId(MessageChatActivity.this), anchor.getMsgSqlId());
                        loadCnt = (msgs != null) ? msgs.size() : 0;
                    }
                } else {
                    if (anchor != null) {
                        msgs = ChatUtil.loadMoreDBChatListBefore(getCurConId(MessageChatActivity.this), anchor.getMsgSqlId());
                    } else {
                        msgs = ChatUtil.initChatListData(getCurConId(MessageChatActivity.this));
                    }
                    loadCnt = (msgs != null) ? msgs.size() : 0;
                    // After an older page is prepended, the scroll target is the last loaded row,
                    // so the view stays on the same message. With 20 rows loaded it is row 19. A
                    // new message, or an empty load, resets both scroll values to 0.
                    if (loadCnt > 0 && !isNewMessage) {
                        mLastScrolledItem = loadCnt - 1;
                    } else {
                        mLastScrolledItem = 0;
                        mLastScrolledItemToTop = 0;
                    }
                }

                // What 1 carries the loaded list in obj. What 0 means nothing was loaded,
                // including when msgs is null.
                if (loadCnt > 0) {
                    mIsScrolled = true;
                    Message msg = mChatHandler.obtainMessage(1);
                    msg.obj = msgs;
                    mChatHandler.sendMessage(msg);
                } else {
                    mChatHandler.sendEmptyMessage(0);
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
                            GroupServiceManager.getInstance().addMemberToGroup(group.getGroupId(), phoneNumbers);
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
            ChatMgr.getInstance().changeViewToChatForGroup("" + groupModel.getGroupId(), groupModel, this);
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
                    DtSharingContentMessage message = MessageUtil.createLocationMessage(date, bitmap, latitude, longitude, zoomLevel, locationName, thoroughfare, conversation);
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
            DtSharingContentMessage message = MessageUtil.createContactMessage(contactModel, date, conversation.isGroup(), this, curConId);
            conversation.setLastMessage(message);
        }
    }

    private void onActivityResultForVideo(Uri uri, Date date) {
        if (uri != null) {
            try {
                MessageUtil.VideoInfo videoInfo = MessageUtil.getVideoInfo(uri, this);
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
                                + ExceptionUtils.getStackTrace(e));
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
        // Without a keyboard on screen, the options open at once. TRANSCRIPT_MODE_ALWAYS_SCROLL
        // keeps the list scrolled to the newest row.
        if (!softKeyboardShowing) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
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
                setAddMoreOptions();
                getBottomMenuLayout(MessageChatActivity.this).showAddOptionsView();
                callShowToolsPopLayoutAnimation(MessageChatActivity.this);
                MessageChatActivity.this.listView.getLayoutParams().height = -1;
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
            startActivityForResult(intent, GlobalForIntent.CHAT_GROUP_SETTINGS_DELETE_OR_QUIT_GROUP);
            return;
        }

        startActivity(intent);
    }

    private void onClickContactSelectButton() {
        hideBottomMenu();
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("title", this.getString(R.string.calling_rates_selector_title));
        ContactsScene.ChatShare.attachTo(intent);
        startActivityForResult(intent, GlobalForIntent.CHAT_SEND_CONTACT);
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
            conversation.setLastMessage(ChatMgr.getInstance().getLastDisplayMessage());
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
                ChatMgr.getInstance().addPendingMessage(m);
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
                if (instance.isMaskedMessage(message)) {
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
            ChatMgr.getInstance().removeMessageToChat(message, true);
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
                conversation.setLastMessage(ChatMgr.getInstance().getLastDisplayMessage());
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

    private void onClickForMenuForward(final DTMessage dtMessage) {
        if (dtMessage == null) {
            return;
        }

        // Messages of these two types cannot be forwarded. The same two types are refused for
        // recall.
        if (dtMessage.getMsgType() == 1048602
                || dtMessage.getMsgType() == 1048601) {
            return;
        }

        // If runWithPermission returns false, the method stops here. onSuccess only reloads
        // contacts on the background thread and does not resume the forward.
        if (!runWithPermission("msg_chat", true, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().reloadContacts();
                    }
                });
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

            }
        })) {
            return;
        }

        // The message itself stays in ChatMgr as a pending message. The intent carries only its
        // key.
        String contents = ChatMgr.getMessageKey(dtMessage);
        ChatMgr.getInstance().addPendingMessage(dtMessage);
        trackForForwardGif(dtMessage);
        TZLog.i("MessageChatActivity", "onClickForMenuForward...contents=" + contents);
        Intent intent = new Intent(MessageChatActivity.this, MessageForwardActivity.class);
        intent.putExtra("contents", contents);
        startActivity(intent);
    }

    private void onClickForMenuRecall(final DTMessage recallMessage, final int currentLongClickMsgPos) {
        if (recallMessage == null) {
            return;
        }

        if (recallMessage.getMsgType() == 1048602
                || recallMessage.getMsgType() == 1048601) {
            return;
        }

        // Messages past the five-minute check get only a warning dialog. Nothing is sent for them.
        if (recallMessage.isMessageSendOver5Minutes()) {
            CustomDialog.createOneButtonDialog(MessageChatActivity.this, getString(R.string.warning),
                    getString(R.string.recall_message_after_five_minutes_tips),
                    null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return;
        }

        GaTracker.getInstance().sendRoutedEvent("recall_message",
                "message_recall", null, 0L);

        MessageUtil.sendRecallMessage2(recallMessage, conversation);
        // Waits up to 15000 ms (15 s). If nothing ends the dialog by then, the timeout shows
        // recall_failed.
        showCanCancelAndTimeoutWaitingDialog(15000, R.string.recalling, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                Toast.makeText(getActivity(MessageChatActivity.this), R.string.recall_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onClickForMenuSelect() {
        TZLog.i("MessageChatActivity", "onClickForMenuSelect");
        // Must be set before setListType below, which reads it.
        edit_forward = EDIT;
        hideOfferBanner();
        initViewGoneForEditOrForward();
        Tools.AddPageView(activity, R.id.chat_layout_bottom_edit, R.layout.messages_chat_bottom_edit);
        editDelete = (TextView) findViewById(R.id.edit_delete);
        editDelete.setOnClickListener(this);
        editDelete.setOnTouchListener(this);
        editForward = (TextView) findViewById(R.id.edit_forward);
        editForward.setOnClickListener(this);
        editForward.setOnTouchListener(this);

        // Conversations of type 4 keep only delete in the edit bar.
        if (conversation.getType() == 4) {
            editForward.setVisibility(View.GONE);
        }

        // Clears any earlier selection so that only the long-pressed row starts out selected.
        messageAdapter.clearSelection();
        messageAdapter.setListType(edit_forward);
        messageAdapter.setFocusPosition(0);
        messageAdapter.addSelectedId(mCurrentLongClickMsgPos);
        // Re-attaching the adapter rebuilds the rows, so the saved scroll position is restored
        // right after.
        listView.setAdapter(messageAdapter);
        restorePositionInListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectItemClick(view, position);
            }
        });
    }

    private void onClickForToSaveToVideo(DTMessage msg, boolean isMoveToGallery) {
        if (msg == null) {
            return;
        }

        // Only these three types are cast to DtSharingContentMessage below. Any other type would
        // fail the cast, so it returns first.
        if (msg.getMsgType() != 92
                && msg.getMsgType() != 6
                && msg.getMsgType() != 19) {
            return;
        }
        DtSharingContentMessage videoMessage = (DtSharingContentMessage) msg;
        ToolsForImage.SaveFileToGalleryVideoChangeMeizu(videoMessage.getBigClipPath(), getApplicationContext(), isMoveToGallery);
    }

    private void onClickForToolsLocation() {
        // When a permission is still missing, onSuccess re-enters through
        // callOnClickForToolsLocation, so the flow resumes after the grant.
        if (!runWithPermission("pick_location", true,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        onClickForToolsLocation();
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permanently) {

                    }
                })) {
            return;
        }

        hideBottomMenu();
        // Stops here when location is off. The helper decides whether to send the user to
        // settings.
        if (!ToolsForLocation.OpenGPSOrSettings(activity)) {
            return;
        }
        if (!MapUtil.canUsingGoogleMap()) {
            showGooglePlayServiceNotIntalledAlert();
            return;
        }
        Intent intentMaps = new Intent(MessageChatActivity.this, DTGoogleMapActivity.class);
        // Request code 3060 identifies the map pick when the result comes back.
        startActivityForResult(intentMaps, GlobalForIntent.CHAT_SEND_LOCATION);
    }

    private void onClickSMSVoiceMessage(View v, DTSmsMmsMessage msg) {
        if (msg == null || msg.getMsgType() != 336) {
            return;
        }

        // A voice file missing from disk makes the tap do nothing.
        File audioFile = new File(msg.getVoicePath());
        if (!audioFile.exists()) {
            return;
        }

        if (SmsVoicePlayManager.getInstance().getPlayer() == null) {
            SmsVoicePlayManager.getInstance().initPlayer();
        }

        // Same message as the player holds. Stopped restarts from the beginning, playing pauses,
        // paused resumes. isStopped is tested first, so a stopped player always restarts rather
        // than resumes.
        if (SmsVoicePlayManager.getInstance().isMessage(msg)) {
            if (SmsVoicePlayManager.getInstance().isStopped()) {
                SmsVoicePlayManager.getInstance().stopPlayback();
                SmsVoicePlayManager.getInstance().prepareToPlay(msg.getVoicePath());
                msg.setWaveState(VoiceMessageWaveState.PLAY);
            } else if (SmsVoicePlayManager.getInstance().isPlayingMessage(msg.getSenderId(), msg.getMsgId())) {
                msg.setWaveState(VoiceMessageWaveState.PAUSE);
                SmsVoicePlayManager.getInstance().pausePlayback();
            } else if (SmsVoicePlayManager.getInstance().isPaused()) {
                SmsVoicePlayManager.getInstance().startPlayback();
                msg.setWaveState(VoiceMessageWaveState.PLAY);
            }
            refreshViewForImageOrVideoOrVoiceItem(msg);
        } else {
            // Another message is loaded. Its row is reset to STOP with 0 remaining time before the
            // player switches to the new one.
            String sendId = SmsVoicePlayManager.getInstance().getSenderId();
            String msgId = SmsVoicePlayManager.getInstance().getMsgId();
            DTSmsMmsMessage preMsg = (DTSmsMmsMessage) ChatMgr.getInstance().getMessageBySender(sendId, msgId);
            if (preMsg != null) {
                preMsg.setRemainPlayingTime(0);
                preMsg.setWaveState(VoiceMessageWaveState.STOP);
                refreshViewForImageOrVideoOrVoiceItem(preMsg);
            }

            // The player must hold the new message before stop and prepare, so that later
            // isMessage checks match it.
            SmsVoicePlayManager.getInstance().setMessage(msg);
            SmsVoicePlayManager.getInstance().stopPlayback();
            SmsVoicePlayManager.getInstance().prepareToPlay(msg.getVoicePath());
            msg.setWaveState(VoiceMessageWaveState.PLAY);
        }
    }

    private void onClickToEndCall() {

        DTCall curCall = getCurrentCall();
        if (curCall == null) {
            return;
        }

        if (curCall.isOutgoingCall() && curCall.isGroupCall2()
                && curCall.getCallState() != DTCall.CallState.CALLING
                && curCall.getCallState() == DTCall.CallState.CALLING
                && curCall.getParticipantCount() > 2) {

            showEndCallConfirmAlert();
        } else {

            if (curCall.isPstnCall()) {
                GaTracker.getInstance().sendEvent("pstn_call",
                        "pstn_call_event_positive_end_call", null, 0L);
            }

            endCall();
        }
    }

    private void onClickVoiceMessage(View v, DtVoiceMessage msg) {
        boolean isMessagePlaying = PushToTalkManager.getInstance().isMessagePlaying(msg.getMsgId(), msg.getSenderId());
        // The play limit is checked only when starting a message that is not already playing.
        // Tapping a playing message always goes through.
        if (!isMessagePlaying) {
            if (PushToTalkManager.getInstance().isPlayLimitReached()) {
                // The limit does not apply while the user of this conversation is already playing.
                boolean isUserPlaying = PushToTalkManager.getInstance().isUserPlaying(curConId);
                if (!isUserPlaying) {
                    onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
                    return;
                }
            }
        }
        ToolsForMessage.playVoiceMessage(this, msg);
        TalkManager.getInstance().removePlayedMissVoice(msg);
        setUnloadNum();
    }

    private void onClickVoicemailMessage(View v, DtSmsVoicemailMessage voicemailMessage) {
        // Voicemail cannot play during a phone call or an in-app call.
        if (CallManager.isTelephonyCallActive()) {
            Toast.makeText(MessageChatActivity.this, R.string.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_LONG).show();
            return;
        }

        if (CallManager.getInstance().getCurrentCall() != null) {
            Toast.makeText(MessageChatActivity.this, R.string.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_LONG).show();
            return;
        }

        // Only messages in state 2 can be played.
        if (voicemailMessage.getMsgState() != 2) {
            return;
        }

        boolean isInterrupted = false;
        DtSmsVoicemailMessage oldMessage = VoicemailPlayer.getInstance().getCurrentMessage();
        // A different recording is loaded, so it is stopped. isInterrupted records whether it was
        // playing, and that picks the audio route below.
        if (oldMessage != null && oldMessage.getRecordingId() != voicemailMessage.getRecordingId()) {
            isInterrupted = oldMessage.isPlaying();
            VoicemailPlayer.getInstance().stopPlayback();
        }

        if (voicemailMessage.isPlaying()) {
            VoicemailPlayer.getInstance().pause();
        } else {

            if (isInterrupted) {
                DtPttUtil.syncSpeakerWithSetting();
            } else {
                DtPttUtil.applyDeviceAudioRoute();
            }

            VoicemailPlayer.getInstance().play(voicemailMessage);
            final int isOpened = voicemailMessage.getIsRead();
            // Reports the first opening only, and only when both numbers are non-empty. They go to
            // the handler as message 31.
            if (isOpened == 0) {
                final String callerNumber = voicemailMessage.getCallerNumber();
                final String privateNumber = voicemailMessage.getPrivateNumber();
                if (callerNumber != null && !"".equals(callerNumber) && privateNumber != null && !"".equals(privateNumber)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 31;
                    Bundle data = new Bundle();
                    data.putString("callerNumber", callerNumber);
                    data.putString("privatePhoneNumber", privateNumber);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            }
        }
        // Runs for both pause and play, so the row and the unread count update either way.
        ChatMgr.getInstance().markMessageRead(voicemailMessage);
        setUnloadNum();
    }

    private void onEmojiBtnClick() {
        setListViewToBottom();
        hideOfferBanner();

        // A second tap on the emoji button closes the panel and returns to text input.
        if (isAddExpressionMode()) {
            exitSearchMode();
            hideBottomMenuAndEnterInputMode();
            return;
        }

        edit.clearFocus();
        addMoreBtn.setActivated(false);
        addEmojiBtn.setActivated(true);

        editSelectionStart = edit.getText().length();
        addStatus = BOTTOM_TOOL_STATUS_EMOJI;

        // GIF search opens directly only in portrait and when the GIF tab was the last one used.
        if (bottomMenuLayout.isLastGifSelected() && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gifSearchLayout != null) {
                gifSearchLayout.setSearchMode(true);
                gifSearchLayout.getTrendingGif();

                enterSearchMode();
                bottomMenuLayout.showExpressionView(currentOrientation);
                return;
            }
        }

        if (!isSoftKeyboardShowing()) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            bottomMenuLayout.showExpressionView(currentOrientation);
        } else {
            ToolsForAll.hideSoftInputMethod(this);
            // Pins the list to the tools-pop height while the keyboard closes. The delayed
            // runnable sets it back to MATCH_PARENT.
            listViewHeightWhenInputPop = listView.getHeight();
            listView.getLayoutParams().height = listViewHeightWhenToolsPop;

            // Wait for the soft keyboard to close before showing the expression panel
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomMenuLayout.showExpressionView(currentOrientation);
                    callShowToolsPopLayoutAnimation(MessageChatActivity.this);
                    listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }, 200);
        }
    }

    /**
     * selectedIds index imageItemList and pickMsgList, so the two lists must stay parallel by
     * position. Both lists are collected first and removed afterwards, so removal cannot shift the
     * indices still to be read.
     */
    private void onMultiDelete(final ArrayList<DTMessage> selectMsgList, final List<Integer> selectedIds) {
        List<ImageItem> willDeleteImageItem = new ArrayList<>();
        ArrayList<DTMessage> willDeleteDtMessage = new ArrayList<>();

        for (Integer selectedId : selectedIds) {
            willDeleteImageItem.add(imageItemList.get(selectedId));
            willDeleteDtMessage.add(pickMsgList.get(selectedId));
        }

        // removeAll compares by equals, so every equal entry goes, not only one copy.
        imageItemList.removeAll(willDeleteImageItem);
        for (DTMessage dtPendMsg : willDeleteDtMessage) {
            int currentPosition = getChatMessagePosition(dtPendMsg);
            pickMsgList.remove(dtPendMsg);
            // The entry always leaves pickMsgList. It is removed from the chat only when it is
            // still found there (position not -1).
            if (currentPosition != -1) {
                TZLog.d("MessageChatActivity", "ImagePicker, multi delete chatMsgPos: " + currentPosition + " dtMessage: " + dtPendMsg.toString());
                ChatMgr.getInstance().removeMessageToChat(dtPendMsg, true);
            }
        }

        // An empty selection starts no save task.
        if (selectMsgList.size() > 0) {
            new SaveListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectMsgList, null, null);
        }

        // The conversation's last message is recomputed from what remains. An empty chat sets it
        // to null.
        if (ChatMgr.getInstance().getMessageCount() > 0) {
            DTMessage lastMsg = ChatMgr.getInstance().getLastDisplayMessage();
            conversation.setLastMessage(lastMsg);
        } else {
            conversation.setLastMessage(null);
        }

        restorePositionInListView();
        messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
        messageAdapter.notifyDataSetChanged();
        MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(selectMsgList);
    }

    private void onMultiForward(List<DTMessage> dtMessageList) {
        if (!runWithPermission("msg_chat", true, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().reloadContacts();
                    }
                });
            }

            @Override
            public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

            }
        })) {
            return;
        }

        // Each key is followed by ':'. For example, keys k1 and k2 give "k1:k2:" with a trailing
        // colon.
        String contents = "";
        for (DTMessage dtPendMsg : dtMessageList) {
            ChatMgr.getInstance().addPendingMessage(dtPendMsg);
            contents += ChatMgr.getMessageKey(dtPendMsg) + ":";
        }
        TZLog.i("MessageChatActivity", "MessageChatActivityImagePicker, onMultiForward...contents=" + contents);
        Intent intent = new Intent(MessageChatActivity.this, MessageForwardActivity.class);
        intent.putExtra("contents", contents);
        startActivity(intent);
    }

    private void onSelectItemClick(View v, int position) {
        DTMessage dtMessage = (DTMessage) messageAdapter.getItem(position);
        // Messages in state 8 cannot be selected.
        if (dtMessage.getMsgState() == 8) {
            return;
        }
        RadioButton selectedBtn = (RadioButton) v.findViewById(R.id.chatting_radio);
        // Rows without a visible radio button are not selectable.
        if (selectedBtn == null || selectedBtn.getVisibility() != View.VISIBLE) {
            return;
        }

        if (selectedBtn.isChecked()) {
            selectedBtn.setChecked(false);
            messageAdapter.removeSelection(position);
        } else {
            selectedBtn.setChecked(true);
            messageAdapter.addSelectedId(position);
        }
        int count = messageAdapter.getSelectedCount();
        // Delete and forward are enabled at alpha 1.0 only with at least one selection. With none,
        // they are disabled and dimmed to 0.2.
        if (count > 0) {
            editDelete.setEnabled(true);
            editForward.setEnabled(true);
            editDelete.setAlpha(1.0f);
            editForward.setAlpha(1.0f);
        } else {
            editDelete.setEnabled(false);
            editForward.setEnabled(false);
            editDelete.setAlpha(0.2f);
            editForward.setAlpha(0.2f);
        }

        if (count < messageAdapter.getCount()) {
            messageAdapter.setFocusPosition(0);
        }
    }

    /**
     * Returns true only when recording or talking has actually started. On Android 13 and later
     * only RECORD_AUDIO is requested; older versions also ask for storage.
     */
    private boolean onStartRecording() {
        if (!runWithPermission("msg_chat", true,
                PermissionManager.isAndroid13OrLater() ? new String[]{Manifest.permission.RECORD_AUDIO}
                        : new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {
                    }
                })) {
            return false;
        }

        if (conversation == null) {
            return false;
        }

        // Every type other than 0 records an SMS voice message. Type 0 falls through to
        // push-to-talk below.
        if (conversation.getType() != 0) {
            // SMS voice message recording
            if (conversation.getType() == 3 && conversation.isGroup()) {
                return false;
            }
            if (conversation.getType() == 3) {
                if (!canSendSms()) {
                    return false;
                }
            } else if (ConversationTypes.isSmsGroupType(conversation.getType()) && !canSendSMSWhenNotBind()) {
                return false;
            }

            if (CallManager.getInstance().getCurrentCall() != null || CallManager.isTelephonyCallActive()) {
                DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 0);
                return false;
            }

            if (!AppConnectionManager.getInstance().isNotDisconnected()) {
                DialogUtil.ShowDialogForNetworkError(activity);
                return false;
            }

            if (conversation.getType() == 3) {
                GaTracker.getInstance().sendRoutedEvent("sms_audio_record",
                        "sms_audio_record_one_to_one", null, 0L);
            } else if (ConversationTypes.isSmsGroupType(conversation.getType())) {
                GaTracker.getInstance().sendRoutedEvent("sms_audio_record",
                        "sms_audio_record_group", null, 0L);
            }

            // Voicemail and SMS voice playback are stopped before recording starts.
            if (VoicemailPlayer.getInstance().isPlayerActive()) {
                VoicemailPlayer.getInstance().stopPlayback();
                VoicemailPlayer.getInstance().release();
            }
            StopSMSVoicePlay();
            enterPushToTalkMode();

            // The path is built from the conversation user id and the current time in
            // milliseconds, so each start gets a new file name.
            String filePath = ToolsForAll.getFilePathForSMSVoiceMessage(conversation.getConversationUserId(), String.valueOf(System.currentTimeMillis()));
            TZLog.i("MessageChatActivity", "onClickVoiceButton start recording conUserId:" + conversation.getConversationUserId() + " conversationType:" + conversation.getType());
            return SmsAudioRecorderManager.getInstance().startRecording(filePath, conversation.getConversationUserId());
        }

        // From here on, the conversation user id is parsed with Long.valueOf. A non-numeric id
        // throws NumberFormatException.
        if (isShowUnknownLayout()) {
            if (!beforeCheckDeleteAndBlock(conversation)) {
                DialogUtil.ShowDialogForUnknownChatWalkieTalkie(activity, Long.valueOf(conversation.getConversationUserId()));
            }
            return false;
        }
        if (CallManager.getInstance().getCurrentCall() != null || CallManager.isTelephonyCallActive()) {
            DialogUtil.ShowDialogInCallForVoiceOrVideo(activity, 0);
            return false;
        }
        if (!PushToTalkManager.getInstance().canStartTalk(Long.valueOf(conversation.getConversationUserId()), conversation.isGroup())) {
            return false;
        }

        // The unblock and unknown-contact prompts apply only to one-to-one type 0 chats. Showing
        // either prompt cancels the start.
        if (!conversation.isGroup() && conversation.getType() == 0) {
            if (BlockListManager.showUnblockConfirm(activity, Long.valueOf(conversation.getConversationUserId()))) {
                return false;
            }
            if (ContactManager.showUnknownTlakWarning(activity, Long.valueOf(conversation.getConversationUserId()))) {
                return false;
            }
        }
        enterPushToTalkMode();
        PushToTalkManager.getInstance().startTalk(Long.valueOf(conversation.getConversationUserId()), conversation.isGroup());
        return true;
    }

    private void onStopRecording(boolean canceled) {
        TZLog.i("MessageChatActivity", "onClickVoiceButton stop recording conUserId:" + conversation.getConversationUserId() + " conversationType:" + conversation.getType());
        // Mirrors onStartRecording: type 0 stops push-to-talk, and every other type stops the SMS
        // recorder.
        if (conversation.getType() == 0) {
            exitPushToTalkMode();
            if (PushToTalkManager.getInstance().isTalking()) {
                PushToTalkManager.getInstance().stopTalkInternal(canceled);
            }
        } else {
            SmsAudioRecorderManager.getInstance().stopRecording(canceled);
        }
    }

    /**
     * Static helpers that let other classes reach this activity's private state and methods.
     */
    public static Uri getCaptureVideoUri(MessageChatActivity activity) {
        return activity.caputreVideoUri;
    }

    public static void setShowChoosePhotoDialog(MessageChatActivity activity, boolean isShowChoosePhotoDialog) {
        activity.isShowChoosePhotoDialog = isShowChoosePhotoDialog;
    }

    public static void hideOfferBannerByActivity(MessageChatActivity messageChatActivity) {
        messageChatActivity.hideOfferBanner();
    }

    public static void stopCloseKeyboardTimerByActivity(MessageChatActivity messageChatActivity) {
        messageChatActivity.stopCloseKeyboardTimer();
    }

    private SpannableString parseElraniaSendingStr(ConversationMember member,
                                                    SpannableString currentStr, String disName,
                                                    String replaceStr) {
        // Both the conversation user id and member.getUserId must be numeric. When a group is
        // found, the name comes from the group's sub-user; otherwise it comes from
        // GetNameForUserId.
        Long entityId = Long.valueOf(conversation.getConversationUserId());
        GroupModel groupModel = ContactDataManager.getInstance().getGroupById(entityId);
        currentStr = parseSendingStrWithName(currentStr, disName,
                groupModel != null
                        ? groupModel.getSubUserByUserId(Long.parseLong(member.getUserId())).getDisplayName()
                        : ToolsForMessage.GetNameForUserId(Long.parseLong(member.getUserId())), 0, replaceStr);
        return currentStr;
    }

    /**
     * Shows the right-side surprise popup at most showChance.length times per day. The entry at
     * index n is the chance for the (n+1)th show of the day. For example, with {0.5, 0.2} the
     * first show has a 50% chance, the second 20%, and later calls are always intercepted. An
     * empty array means the popup is never shown.
     */
    private void reallyShowRightPopupWindow() {
        double[] showChance = AdConfig.getInstance().getConfigData().getSurpriseConfig().getAccessRightDownConfig().getShowChance();
        int alreadyShowTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(this.getApplicationContext(), RIGHT_SURPRISE_SHOW_COUNT);
        int maxShowTimes = showChance.length;
        TZLog.i("MessageChatActivity", "intercept_by_already surprise show times =" + alreadyShowTimes + ",config show times =" + maxShowTimes);
        if (alreadyShowTimes >= maxShowTimes) {
            TZLog.i("MessageChatActivity", "intercept_by_exceed right surprise show times");
            String action = "exceed right surprise show times";
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", action, 0L);
            return;
        }
        double random = Math.random();
        // alreadyShowTimes is below showChance.length here because of the check above, so the
        // index is in range.
        if (random < showChance[alreadyShowTimes]) {
            TZLog.i("MessageChatActivity", "random is in probability,so reallyShowRightPopupWindow ");
            String isSecret;
            if (conversation.getLastMessage() != null && UtilSecretary.isSecretaryMsg(conversation.getLastMessage().getMsgType())) {
                isSecret = "is secret";
            } else {
                isSecret = "is not secret";
            }
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_show", isSecret, 0L);
            // The tracking label uses alreadyShowTimes + 1, the 1-based number of today's attempt.
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_probability", "is in probability_" + (alreadyShowTimes + 1), 0L);
            // The x offset is the full screen width. The negative y offset lifts the popup above
            // the anchor's bottom by the footer height plus 5dp.
            rightPopupWindow.showAsDropDown(listView, ScreenUtils.getScreenWidth(this.getApplicationContext()), -ScreenUtils.convertDip2Px(5.0F) - footLayout.getHeight());

            // The daily counter is only advanced after a real show, so a failed probability roll
            // does not use up one of the day's shows.
            SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(this.getApplicationContext(), RIGHT_SURPRISE_SHOW_COUNT);
            startRightSurpriseAni();
        } else {
            TZLog.i("MessageChatActivity", "random is not in probability,so do not reallyShowRightPopupWindow ");
            String action = "not in probability";
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "surprise_not_allow_to_show", action, 0L);
            GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_probability", "not in probability_" + (alreadyShowTimes + 1), 0L);

        }


    }

    private SpannableString parsePstnSendingStr(ConversationMember member, SpannableString ss, String inputStr, String key) {
        SmsConversationMember pstn = (SmsConversationMember) member;
        String name = ToolsForMessage.getConversationMemberName(conversation.getType(), pstn.getConversationId(), pstn.getSrcRawId());
        return parseSendingStrWithName(ss, inputStr, name, 0, key);
    }

    /**
     * When no contact matches the member's number, the key itself is used as the display name to
     * search for.
     */
    private SpannableString parsePstnSmsSendingStr(ConversationMember member, SpannableString ss, String inputStr, String key) {
        String pstnNumber = member.getUserId();
        ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(pstnNumber);
        String name = contact != null ? contact.getDisplayName() : key;
        return parseSendingStrWithName(ss, inputStr, name, 0, key);
    }

    /**
     * Returns the given spannable unchanged for null or empty input and for non-group
     * conversations. Each group type picks its own member key: user id for type 0, source raw id
     * for PSTN groups, user id for type 3.
     */
    private SpannableString parseSendingStrForAt(SpannableString spannableString, String inputStr) {
        if (inputStr == null || inputStr.length() == 0) {
            return spannableString;
        }

        if (conversation.isGroup()) {
            ArrayList<ConversationMember> members = conversation.getMembers();
            for (ConversationMember member : members) {
                if (conversation.getType() == 0) {
                    spannableString = parseElraniaSendingStr(member, spannableString, inputStr, member.getUserId());
                } else if (ConversationTypes.isPstnGroupType(conversation.getType())) {
                    spannableString = parsePstnSendingStr(member, spannableString, inputStr, ((SmsConversationMember) member).getSrcRawId());
                } else if (conversation.getType() == 3) {
                    parsePstnSmsSendingStr(member, spannableString, inputStr, member.getUserId());
                }
            }
        }
        return spannableString;
    }

    private SpannableString parseSendingStrWithName(SpannableString spannableString, String inputStr, String contactName, int preIndex, String phoneNumber) {
        if (inputStr.contains(contactName)) {
            int index = inputStr.indexOf(contactName);
            int afterNameIndex = index + contactName.length();
            // A name at position 0 of the remaining text has no room for a preceding '@'. In that
            // case scanning stops, and later occurrences are not marked.
            if (index > 0) {
                String preKey = inputStr.substring(index - 1, index);
                if ("@".equals(preKey)) {
                    // The bounds check keeps substring from running past the end when the name
                    // closes the text.
                    if (afterNameIndex < inputStr.length() && " ".equals(inputStr.substring(afterNameIndex, afterNameIndex + 1))) {
                        if (spannableString == null) {
                            spannableString = new SpannableString(contactName);
                        }
                        // The span starts at index - 1 to include the '@' and ends one past the
                        // name to include the trailing space.
                        spannableString.setSpan(new BackgroundColorSpan(0x000000), index - 1 + preIndex, afterNameIndex + 1 + preIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        if (spannableString == null) {
                            spannableString = new SpannableString(contactName);
                        }
                        spannableString.setSpan(new BackgroundColorSpan(0x000000), index - 1 + preIndex, afterNameIndex + preIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Only an "@name" that is not followed by a space is recorded in mAtMap,
                        // keyed by phoneNumber.
                        mAtMap.put(phoneNumber, contactName);
                    }
                }
                // Drops the scanned prefix. The next call adds afterNameIndex to preIndex so later
                // spans still point into the full text.
                inputStr = inputStr.substring(afterNameIndex);
                if (inputStr.length() > 0) {
                    // the rest of the text starts at afterNameIndex within the current text
                    return parseSendingStrWithName(spannableString, inputStr, contactName, preIndex + afterNameIndex, phoneNumber);
                } else {
                    return spannableString;
                }
            } else {
                return spannableString;
            }
        } else {
            return spannableString;
        }
    }

    /**
     * For PSTN groups the group id is parsed from the conversation user id, and Long.parseLong
     * throws on a non-numeric value. isFirstEnterChat is cleared before the event is posted, so
     * the same group model triggers it only once.
     */
    private void postShowCreateGroupEvent() {
        if (conversation == null) {
            return;
        }
        GroupModel gm = null;
        if (ConversationTypes.isPstnGroupType(conversation.getType())) {
            long groupId = Long.parseLong(conversation.getConversationUserId());
            gm = GroupServiceManager.getInstance().getGroup(groupId);
        } else if (conversation.isGroup() && conversation.getType() == 0) {
            gm = conversation.getGroupModel();
        }
        if (gm != null && gm.isFirstEnterChat && !gm.isGroupSaveInFriendList()) {
            gm.isFirstEnterChat = false;

            StartCreateSMSActivityEvent event = new StartCreateSMSActivityEvent();
            event.group = gm;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Precaches the native ad only when the overall ad switch equals 1 and today's surprise count
     * is still below the configured total. A total of 0 disables it.
     */
    private void precacheAd() {
        boolean showSurPrise = false;
        boolean mAllAdOpen = (AdConfig.getInstance().getConfigData().getSurpriseConfig().getOverAll() == 1);
        int alreadyShowTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES);
        int maxShowTimes = AdConfig.getInstance().getConfigData().getSurpriseConfig().getSurpriseTotalCount();
        if (alreadyShowTimes >= maxShowTimes ) {
            showSurPrise = false;
        } else {
            showSurPrise = true;
        }

        if (mAllAdOpen && showSurPrise) {
            precacheNative();
        }
    }

    /**
     * 处理我发送PSTN短信，PSTN短信已用完
     */
    private void proccessFreeSMSRunoutMessage() {
        // Does nothing if the conversation or adapter is not set yet.
        if (conversation != null && messageAdapter != null) {
            messageAdapter.addFreeSmsModeMessage();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Process FTPlan subscription upgrade for low balance.
     *
     * @param dtMsg       receive message, DtSmsTextMessage instance
     */
    private boolean processSMSForFTPlanSubUpgrade(DTMessage dtMsg) {
        // Returns true only when the upgrade dialog was shown. Any other message type, or an empty
        // sender id or conversation number, yields false.
        DtSmsTextMessage msg = (dtMsg instanceof DtSmsTextMessage) ? (DtSmsTextMessage) dtMsg : null;
        if (!(msg == null || TextUtils.isEmpty(msg.getSenderId()) || TextUtils.isEmpty(msg.getConversationPhoneNumber()))) {

            // Show upgrade subscription dialog if available.
            if (SubUpgradeHelper.INSTANCE.ftPlanLowBalanceSubUpgradeNeeded(msg.getSenderId(), msg.getConversationPhoneNumber())) {
                TZEventForAdBuy.SMSUsedOutGuideSub();
                SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(
                        MessageChatActivity.this,
                        msg.getSenderId(),
                        FTPlanSubUpgradeDialog.SceneType.SMS_LOW_BALANCE,
                        new kotlin.jvm.functions.Function1() {
                            public kotlin.Unit onResult(Boolean success) {
                                TZLog.i("MessageChatActivity", "SubUpgrade, processSMSForFTPlanSubUpgrade success=" + success);
                                // The paid-conversion event is tracked only when the dialog
                                // reports success.
                                if (success) {
                                    TZEventForAdBuy.SMSUsedOutGuideSubPay();
                                }
                                return null;
                            }

                            @Override
                            public Object invoke(Object result) {
                                return onResult((Boolean) result);
                            }
                        }
                );

                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     *  提示用户廉价通话还是发送邀请短信
     */
    private void promptUserToCheapCallOrSendInvitation() {
        final String phoneNumber = ((GroupConversation) conversation).getPhoneNumbers().get(0);
        if (DtAppInfo.getInstance().isFirstOpen()) {
            int callIconType = 0;
            // The call icon tag holds an Integer icon type. A missing tag counts as 0, which
            // starts a cheap call; any other value returns to the call activity already running.
            if (mTopCall.getTag() != null) {
                callIconType = (Integer) mTopCall.getTag();
            }
            if (callIconType == 0) {
                GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_pstn_sms", null, 0L);
                SmsVoicePlayManager.getInstance().destroyPlayer();

                // A system-owned conversation clears the caller id, so the call is not placed with
                // the owner's id.
                if (((GroupConversation) conversation).isSystemOwner()) {
                    PSTNCallManager.getInstance().setCallerId(null);
                } else {
                    PSTNCallManager.getInstance().setCallerId(((GroupConversation) conversation).getOwnerId());
                }

                // mSMSContact is copied to a final local so the Runnable dials with the contact as
                // it is now, even if the field changes before the privilege check completes.
                final ContactListItemModel contact = mSMSContact;
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallStarter.startCheapCall(MessageChatActivity.this, phoneNumber, contact);
                    }
                });
            } else {
                isStartCallActivity = true;
                CallManager.getInstance().startCallActivity();
            }
        } else {
            if (DtAppInfo.getInstance().isDisabled()) {
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCallFromChat(MessageChatActivity.this, phoneNumber);
                    }
                });
            } else {
                CallPurchaseHelper.ensureCallPrivilege(this, new Runnable() {
                    @Override
                    public void run() {
                        CallActionHelper.startCall(phoneNumber, null);
                    }
                });
            }
        }
    }

    /**
     * These static helpers give other classes access to this activity's private state and methods.
     */
    public static LinkedList getChatUnreadMessageList(MessageChatActivity activity) {
        return activity.chatUnreadMessageList;
    }

    public static void setShowChooseVideoDialog(MessageChatActivity activity, boolean flag) {
        activity.isShowChooseVideoDialog = flag;
    }

    public static void hideTypingViewOf(MessageChatActivity activity) {
        activity.hideTypingView();
    }

    public static void stopRightSurpriseShowTimerOf(MessageChatActivity activity) {
        activity.stopRightSurpriseShowTimer();
    }

    public static Conversation getConversation(MessageChatActivity activity) {
        return activity.conversation;
    }

    public static void setShowMenuForUserLongClickMessageDialog(MessageChatActivity activity, boolean flag) {
        activity.isShowMenuForUserLongClickMessageDialog = flag;
    }

    public static boolean isShowOfferBarOf(MessageChatActivity activity) {
        return activity.isShowOfferBar();
    }

    public static int getBottomToolStatusText() {
        return BOTTOM_TOOL_STATUS_TEXT;
    }

    /**
     * A non-negative curMessageSqlId loads the list positioned at that message; a negative one
     * loads the default list.
     */
    private void refreshChatMsgList() {
        ArrayList<DTMessage> list;
        if (curMessageSqlId >= 0) {
            list = ChatUtil.initChatListWithMessage(curConId, curMessageSqlId);
        } else {
            list = ChatUtil.initChatListData(curConId);
        }

        if (list != null && list.size() > 0) {
            ChatUtil.filterEndedCallMessages(list);

            for (DTMessage msg : list) {
                ChatMgr.getInstance().addMessageToChat(msg, false);
            }

            // The fee notice is sent only for a one-to-one type 3 conversation outside free mode,
            // with the tip enabled and not between private numbers. It also needs at least 10
            // loaded messages, counted after ended-call messages are filtered out; 12 loaded
            // messages would send it.
            if (conversation.getType() == 3 && conversation.isGroup() == false) {
                if (!FreeSmsManager.getInstance().isFreeSmsSupported(conversation) || !FreeSmsManager.getInstance().isFreeMode()) {
                    if (FreeSmsManager.getInstance().isPstnNotFeeTipEnabled()) {
                        sendPSTNSmsCount = list.size();
                        if (sendPSTNSmsCount >= 10 && !mIsSendSMSBetweenPrivateNumber) {
                            FreeSmsManager.getInstance().sendPstnFeeNotice(conversation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the low-balance bar only for type 3 conversations with a non-zero rate and a converted
     * balance below 10. It stays hidden for the rest of the day after the user closes it.
     */
    private void refreshSMSLowBalanceItem(float smsRate) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (flSMSLowBalance == null) {
            return;
        }

        if (conversation == null) {
            return;
        }

        int type = conversation.getType();
        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem type=" + type);
        if (type != 3) {
            return;
        }

        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem smsRate=" + smsRate);
        if (smsRate == 0) {
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        // The value from getFontScale is treated as the balance here, and negatives are clamped to
        // 0 before conversion.
        float balance = DtAppInfo.getInstance().getFontScale();
        balance = ToolsForCallRate.GetCreditFloatForCallRate((balance < 0) ? 0 : balance);

        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem balance=" + balance);
        if (balance >= 10) {
            // Hidden for balance is enough.
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        long now = System.currentTimeMillis();
        long smsLowBalanceItemClosedTime = SharedPreferenceUtilForCreditsLowBalance.getSMSLowBalanceItemClosedTime();
        // A close time later than now also hides the bar, so a clock set back does not bring it
        // back early. Closing at 09:00 hides the bar until the next calendar day.
        if (smsLowBalanceItemClosedTime != 0 && (now <= smsLowBalanceItemClosedTime || ToolsForTime.isSameDay(smsLowBalanceItemClosedTime, now))) {
            // Hidden for time invalid.
            TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem time invalid and no need to show");
            flSMSLowBalance.setVisibility(View.GONE);
            return;
        }

        // This show event is tracked on every refresh that leaves the bar visible, not only the
        // first.
        GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.pstnSmsLowBalanceDialogShow);

        // Show sms low balance title item.
        flSMSLowBalance.setVisibility(View.VISIBLE);
        TZLog.d("MessageChatActivity", "SMSLowBalance, refreshSMSLowBalanceItem need to show");

        // The layout is inflated and its listeners attached only once. Later refreshes only update
        // the text.
        if (flSMSLowBalance.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(DTApplication.getInstance());
            View innerView = inflater.inflate(R.layout.item_sms_low_balance, null);
            flSMSLowBalance.addView(innerView);
            flSMSLowBalance.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferenceUtilForCreditsLowBalance.setSMSLowBalanceItemClosedTime(now);
                    flSMSLowBalance.setVisibility(View.GONE);
                }
            });

            Button btnGetCredit = (Button) flSMSLowBalance.findViewById(R.id.btn_get_credit);
            btnGetCredit.setText(DTApplication.getInstance().getString(R.string.sendtext_low_balance_credit) + " >");
            btnGetCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GaTracker.getInstance().trackClickEvent("purchase_enhancement", TrackingEvents.pstnSmsLowBalanceDialogClickGetCredits);
                    // Users with a prior successful payment go straight to purchase; others go to
                    // the get-credits screen flagged as launched from the More tab.
                    if (SharedPreferencesUtil.getPurchaseLastSuccessPaymentType() > 0) {
                        getActivity(MessageChatActivity.this).startActivity(new Intent(getActivity(MessageChatActivity.this), PurchaseActivity.class));
                    } else {
                        Bundle extras = new Bundle();
                        extras.putBoolean(GetCreditsActivity.LAUNCH_FROM_MORE_TAB, true);
                        Intent launchIntent = new Intent(getActivity(MessageChatActivity.this), GetCreditsActivity.class);
                        launchIntent.putExtras(extras);
                        getActivity(MessageChatActivity.this).startActivity(launchIntent);
                    }
                }
            });
        }

        // The balance text is highlighted inside the full message, so it must appear verbatim in
        // the formatted string.
        String balanceString = "" + balance;
        String fullMessage = DTApplication.getInstance().getString(R.string.sendtext_low_balance_des, balanceString);
        SpannableString str = StrUtils.getSpannableString(DTApplication.getInstance(), balanceString, fullMessage, R.color.color_yellow_FF8F10);
        TextView lowBalance = (TextView) flSMSLowBalance.findViewById(R.id.tv_detail);
        lowBalance.setText(str);
    }

    private void refreshSMSRateView(float smsRate) {
        // With an unlimited plan the bar is left as it was, not hidden.
        if (AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed()) {
            return;
        }

        refreshSMSLowBalanceItem(smsRate);
    }

    private void refreshTouchToReturnCallTips(String ellipsis) {
        DTCall call = CallManager.getInstance().getCurrentCall();
        // The return-to-call banner shows only while a call exists that is neither ENDED nor
        // WILL_END.
        if (call != null && call.getCallState() != DTCall.CallState.ENDED && call.getCallState() != DTCall.CallState.WILL_END) {
            String name = getCallConnectedNameTitle();
            if (TextUtils.isEmpty(name)) {
                touchToReturnCall.setText(ellipsis + " " + getString(R.string.msg_chat_click_to_return_call));
            } else {
                touchToReturnCall.setText(ellipsis + " " + getString(R.string.msg_chat_click_to_return_call_with, name));
            }
            touchToReturnCall.setVisibility(View.VISIBLE);
        } else {
            touchToReturnCall.setVisibility(View.GONE);
        }
    }

    private void refreshVisibleItem() {
        if (listView != null && messageAdapter != null)
            messageAdapter.notifyDataSetChanged();
    }

    private void refreshWholeItemView(int index) {
        // first get the range of visible item
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // check the item view be visible?
        if (index >= first && index <= last) {
            // Child views are indexed from the first visible row. With first = 20, index 23 maps
            // to child 3. Rows off screen are skipped and get rebuilt when scrolled into view.
            View convertView = listView.getChildAt(index - first);
            messageAdapter.getView(index, convertView, listView);
        }
    }

    /**
     * Registers this activity with the shared dispatcher for each listed event id; the events are
     * delivered through its EventListener methods.
     */
    private void registerActivityEvent() {
        UiEventDispatcher.getInstance().registerListener(288, this);
        UiEventDispatcher.getInstance().registerListener(295, this);
        UiEventDispatcher.getInstance().registerListener(289, this);
        UiEventDispatcher.getInstance().registerListener(292, this);
        UiEventDispatcher.getInstance().registerListener(293, this);
        UiEventDispatcher.getInstance().registerListener(294, this);
        UiEventDispatcher.getInstance().registerListener(788, this);
        UiEventDispatcher.getInstance().registerListener(297, this);
        UiEventDispatcher.getInstance().registerListener(304, this);
        UiEventDispatcher.getInstance().registerListener(2133, this);
    }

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
                restorePositionInListView();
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
        SharedPreferencesUtil.saveNameValuePair("chatCurConversationUserId", ChatMgr.getInstance().getCurrentConversationUserId());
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
                View v = sendLayout;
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
                    if (BlockListManager.showUnblockConfirm(activity, ToolsForAll.parseLong(conversation.getConversationUserId()))) {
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
                } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.StringUtils.isEmpty(conversation.getSignature())) {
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
                } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.StringUtils.isEmpty(conversation.getSignature())) {
                    String userName = MessageUtil.getChatSignatureOrEmpty();
                    if (userName != null && !userName.isEmpty()) {
                        String signature = getString(R.string.signature, userName);
                        mes += signature;
                    }
                }

                String auMes = autoRevert(mes);

                // Can yield several messages, one per target. They are sent one by one in
                // sendSMSMessage, which requires at least one.
                ArrayList<DtSmsTextMessage> msgs = MessageUtil.createSmsMessagesForTargets(auMes, (GroupConversation) conversation);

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
                    GroupServiceManager.getInstance().leaveGroup(Long.valueOf(conversation.getConversationId()));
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
                    } else if (!isWebLink && !conversation.isSignatureFlag() && MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.StringUtils.isEmpty(conversation.getSignature())) {
                        String userName = MessageUtil.getChatSignatureOrEmpty();
                        if (userName != null && !userName.isEmpty()) {
                            String signature = getString(R.string.signature, userName);
                            text += signature;
                        }
                    }
                    String auText = autoRevert(text);

                    DtSmsTextMessage mSms = MessageUtil.newGroupSmsTextMessage(auText, (SmsConversation) conversation);

                    if (appWallSendUrl != null && auText.contains(appWallSendUrl)) {
                        mSms.setIsKazoolinkInvite(true);
                        GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_chat", "broadcast_or_group", 0);
                        if (auText.equals(appWallSendText)) {
                            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_try_change_send_text_chat", null, 0);
                        }
                    }
                    setAtUsers(mSms);
                    addMessageToChat(mSms);
                    ChatMgr.getInstance().sendSMSMessage(mSms);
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
                DatabaseHelper.getInstance().updateSendFacebookMsg(1, conversation.getConversationId());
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
        // list, once the database thread has written the sent text (DatabaseHelper.insertMessage).
        if (sent && curMessageSqlId != -1) {

            if (!hasReset) {
                hasReset = true;
                // Until then the list loads no rows after the sent text, whose id is not the stored one yet.
                setLoadMoreAfter(this, true);
                MainLooperThread.getInstance().post(() -> runOnUiThread(() -> {
                    ArrayList<DTMessage> datas = ChatUtil.initChatListData(conversation.getConversationId());
                    if (datas != null) {
                        for (DTMessage msg : datas) {
                            ChatMgr.getInstance().addMessageToChat(msg, false);
                        }
                    }
                    changeListData();
                    setLoadMoreAfter(this, false);
                }));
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
            GroupConversation smsConversation = (GroupConversation) conversation;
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
            ChatMgr.getInstance().sendSMSMessage(mSms);

        }
    }

	/**
	 * The tag keeps the raw state for later reads. Only conversation types 0 and 3 change the
	 * icon. States 1 and 2 share the calling animation, and lastCallState folds them to 1.
	 */
	private void setCallButtonState(int passSelectState) {
		mTopCall.setTag(passSelectState);

		if (conversation.getType() == 0 || conversation.getType() == 3) {
			if (passSelectState == 0) {
				if (lastCallState != 0) {
					lastCallState = 0;
				}
				// The running animation is stopped and dropped before the static icon replaces it,
				// so no stale drawable is kept.
				if (mTopCallAnimDrawable != null) {
					if (mTopCallAnimDrawable.isRunning()) {
						mTopCallAnimDrawable.stop();
					}

					mTopCallAnimDrawable = null;
				}
				mTopCall.setImageResource(R.drawable.icon_chat_call_top);
			} else if (passSelectState == 1 || passSelectState == 2) {
				if (lastCallState != 1) {
					lastCallState = 1;
				}
				mTopCall.setImageResource(R.drawable.anim_calling_top);
				// The animated resource must be set first, because getDrawable() is cast to
				// AnimationDrawable.
				mTopCallAnimDrawable = (AnimationDrawable) mTopCall.getDrawable();
				mTopCallAnimDrawable.start();
			}
		}
	}

	private void setCallLayoutLongClick(){
		if (mTopCall != null) {
			mTopCall.setOnLongClickListener(onCallLayoutLongClick);
		}
	}

	/** Switches the speaker of the current call to the other state **/
	private void setCallSpeakerState(){
		DTCall currentCall = getCurrentCall();
		if (currentCall == null) {
			return;
		}
		if (currentCall.isSpeakerOpen()) {
			if (DTAudioUtility.isSpeakerOpened()) {
				TZLog.i("MessageChatActivity", "setCallSpeakerState closeSpeaker");
				DTAudioUtility.closeSpeaker();
			}
			currentCall.setSpeakerOpen(false);
			return;
		}
		if (!DTAudioUtility.isSpeakerOpened()) {
			TZLog.i("MessageChatActivity", "setCallSpeakerState openSpeaker");
			DTAudioUtility.openSpeaker();
		}
		currentCall.setSpeakerOpen(true);
	}

	private void setBackground(Drawable drawable){
		// A null drawable falls back to the default background color.
		Drawable background = drawable == null ? getResources().getDrawable(R.color.bg_default) : drawable;
		getWindow().setBackgroundDrawable(background);
	}

	private void setAddMoreEnabledTrue(){
		addMoreBtn.setEnabled(true);
		addMoreBtn.getDrawable().setAlpha(255);
		addEmojiBtn.setEnabled(true);
		addEmojiBtn.getDrawable().setAlpha(255);
	}

	
	private void setAddMoreOptions(){
		if (shouldShowGroupCall()) {
			bottomMenuLayout.setGroupCallVisibility(View.VISIBLE);
		} else {
			bottomMenuLayout.setGroupCallVisibility(View.GONE);
		}
		// The contact option is only hidden here and the send money option only shown. Neither is
		// reset in the other direction.
		if (conversation.getType() == 3 || ConversationTypes.isSpecialConversationType(conversation.getType())) { // Hide the contact option for these conversation types
			bottomMenuLayout.setContactVisibility(View.GONE);
		}
		if (shouldShowSendMoneyOption()) {
			bottomMenuLayout.setSendMoneyVisibility(View.VISIBLE);
		}
	}

	private void setAddMoreOptionsClickListener(){
		bottomMenuLayout.setOnMultiMediaClickListener(new MultiMediaClickListener() {
			@Override
			public void onCameraClick() {
				choosePhotoFromCamera();
			}

			@Override
			public void onAlbumClick() {
				choosePhotoFromGallery();
			}

			@Override
			public void onContactClick() {
				onClickContactSelectButton();
			}

			@Override
			public void onGroupCallClick() {
				groupCall();
			}

			@Override
			public void onLocationClick() {
				addLocation();
			}

			@Override
			public void onSendMoneyClick() {
				sendMoney();
			}
		});
	}

	private void setAddMoreEnabledFalse(){
		addMoreBtn.setEnabled(false);
		// Alpha 120 dims a disabled button, and 255 restores it.
		addMoreBtn.getDrawable().setAlpha(120);
		addEmojiBtn.setEnabled(false);
		addEmojiBtn.getDrawable().setAlpha(120);
	}

	
	private void setCallEnabledTrue(){
		mTopCall.setEnabled(true);
	}

	
	/**
	 * If a call with this conversation's user already exists, the button stays enabled so that
	 * call can still be reached.
	 */
	private void setCallEnabledFalse(){
		if (CallManager.getInstance().findCallByNumber(conversation.getConversationUserId()) != null) {
			mTopCall.setEnabled(true);
		} else {
			mTopCall.setEnabled(false);
		}
	}

	
	private void setSendEnabledTrue(){
		// Sending is only enabled when the unknown layout is hidden or unknown messages exist.
		// Talk chats also need non-empty text.
		if (!isShowUnknownLayout() || conversation.getUnknownMsgCount() > 0) {
			String editText = edit.getText().toString();
			if (!isTalkChat || (editText != null && !editText.isEmpty())) { // isTalkChat needs inputted text before sending is enabled
				sendLayout.setEnabled(true);
				sendBtn.setEnabled(true);
				recordButton.getDrawable().setAlpha(255);
				recordButton.setEnabled(true);
			}
		}
	}

	
	private void setSendEnabledFalse(){
		sendLayout.setEnabled(false);
		sendBtn.setEnabled(false);
		recordButton.getDrawable().setAlpha(120);
		recordButton.setEnabled(false);
	}

	/** Check connection status, if connection is disconnect, disable add more button and send button **/
	private void setBtnEnabledForConnection(){
		if (AppConnectionManager.getInstance().isLoggedIn()) {
			enableShowChatMenuLayout();
			setAddMoreEnabledTrue();
            edit.setEnabled(true);
			setSendEnabledTrue();
		} else {
			setAddMoreEnabledFalse();
			edit.setEnabled(true);
			setSendEnabledFalse();
		}
		
		// Runs after the connection branch so non-blank text gets its send state reset last.
		String editText = edit.getText().toString().trim();
		if (editText.length() > 0){ //According to editText.getText(), Set Send Btn State
			resetSendEnabled();
		}
	}

	
	/**
	 * Order matters here. Visibility is set per conversation type first. Then the login state
	 * overrides the enabled flags, and a missing SD card disables the add-more buttons last, even
	 * when logged in.
	 */
	private void setBtnEnabled() {

        String editText = edit.getText().toString().trim();
        if (editText.length() > 0){
        	resetSendEnabled();
        }

        edit.setEnabled(true);
		if (conversation.getType() == 0) {
			if (conversation.getValid() == 0) {
				edit.setEnabled(true);

				if (isShowUnknownLayout()) { // if the unknown layout is shown
					addMoreBtn.setVisibility(View.GONE);
					addEmojiBtn.setVisibility(View.GONE);
					
					if (conversation.getUnknownMsgCount() <= 0){ // no unknown message
						edit.setEnabled(false);
					}
				} else { // if the unknown layout is not shown
					addMoreBtn.setVisibility(View.VISIBLE);
					addEmojiBtn.setVisibility(View.VISIBLE);
					enableShowChatMenuLayout();
					setAddMoreEnabledTrue();
				}
			}
		} else {
			if (conversation.getType() == 3) {
				if (conversation.isGroup()) {
					addMoreBtn.setVisibility(View.GONE);
					addEmojiBtn.setVisibility(View.GONE);
				} else {
					addMoreBtn.setVisibility(View.VISIBLE);
					addEmojiBtn.setVisibility(View.VISIBLE);
				}
			} else if (ConversationTypes.isSpecialConversationType(conversation.getType())) {
				addMoreBtn.setVisibility(View.VISIBLE);
				addEmojiBtn.setVisibility(View.VISIBLE);
			} else {
				addMoreBtn.setVisibility(View.GONE);
				addEmojiBtn.setVisibility(View.GONE);
			}
			edit.setEnabled(true);
		}
		
		resetAddFriendsVisibility();
		resetFootLayoutVisibility();
		
		if (!AppConnectionManager.getInstance().isLoggedIn()) { // Not connected
			setAddMoreEnabledFalse();
			setSendEnabledFalse();
			edit.setEnabled(false);
			
		} else { // Connected
			enableShowChatMenuLayout();
			setAddMoreEnabledTrue();
			setSendEnabledTrue();
		}
		
		if (!SDCardUtil.hasSDCard()) {
			setAddMoreEnabledFalse();
		}
	}

	/**
	 * Only group conversations get at-users, taken from the map's keys. An empty map leaves the
	 * message unchanged.
	 */
	private void setAtUsers(DTMessage message){
		if (conversation.isGroup()) {
			if (mAtMap != null && !mAtMap.isEmpty()) {
				Set<String> keys = mAtMap.keySet();
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(keys);
				message.setAtUsers(list);
			}
		}
	}

	/**
	 * Sends a type 256 message to the current conversation. Each send takes a fresh message id
	 * from TpClient.
	 */
	private void sendTypingText() {
		
		DTMessage message = new DTMessage();
        message.setMsgType(256);
        message.setConversationUserId(curConId);
        message.setGroupChat(conversation.isGroup());
        
        message.setSenderId(AccountManager2.getInstance().getUserIdValue());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(message);
	}

	private void setTypingViewForVisible(){
		typingView.setVisibility(View.VISIBLE);
		String nickName = chat_title.getText().toString().trim();
		// Long names are cut to 20 characters plus "...". For example, a 25-character title shows
		// its first 20.
		if (nickName.length() > 20) {
			nickName = nickName.substring(0, 20) + "...";
		}
		
		String typingStr = getString(R.string.messages_chat_typing_info, nickName);
		typingView.setText(typingStr);
	}

	private void setEditTextNormalMode(){
		// Removing before adding keeps the watcher from being registered twice.
		edit.removeTextChangedListener(normalInputTextWatcher);
		edit.addTextChangedListener(normalInputTextWatcher);
		if (gifSearchTextWatcher != null) {
			edit.removeTextChangedListener(gifSearchTextWatcher);
		}
		edit.setHint(null);
		edit.clearFocus();
		// setInputText reads tempInputText, so it is cleared only after the text is restored.
		setInputText(tempInputText);
		tempInputText = "";
	}

	// keep the typed text aside and let the input drive the gif search
	private void setEditTextSearchMode(){
		// The normal watcher is detached before the text is cleared, so the clear is not handled
		// as normal input.
		edit.removeTextChangedListener(normalInputTextWatcher);
		tempInputText = edit.getText().toString();
		edit.setText("");
		edit.requestFocus();
		GifSearchLayout.SearchTextWatcher searchTextWatcher = gifSearchLayout.new SearchTextWatcher();
		gifSearchTextWatcher = searchTextWatcher;
		edit.addTextChangedListener(searchTextWatcher);
		ToolsForAll.showSoftInputMethod(this, edit);
		sendBtn.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
	}

	/**
	 * Inserts at the saved cursor when it lies inside the text. A position of -1 or at the end
	 * appends instead. Either way the saved position is then moved past the inserted emoji.
	 */
	private void setEmoji(){
		Editable text = edit.getEditableText();
		if (editSelectionStart >= 0 && editSelectionStart < text.length()) {
			text.insert(editSelectionStart, spannableString);
			editSelectionStart = edit.getSelectionStart();
		} else {
			text.append(spannableString);
			editSelectionStart = edit.getText().length();
		}

		showSendBtn();
	}

	private void setExpressionMenuClickListener(){
		bottomMenuLayout.setOnMenuItemClickListener(new MenuActionListener() {
			@Override
			public void onFavoriteSelected() {
				runAfterKeyboardHidden(new Callback() {
					@Override
					public Object invoke() {
						getBottomMenuLayout(MessageChatActivity.this).showFavoriteView();
						return null;
					}
				});
			}

			@Override
			public void onEmojiSelected() {
				runAfterKeyboardHidden(new Callback() {
					@Override
					public Object invoke() {
						getBottomMenuLayout(MessageChatActivity.this).showEmojiView();
						return null;
					}
				});
			}

			public void onStickerClick() {
			}

			public void onStoreClick() {
			}

			@Override
			public void onGifSelected() {
				gifSearchLayout.setSearchMode(true);
				triggerEnterSearchMode(MessageChatActivity.this);
				gifSearchLayout.getTrendingGif();
				setListViewHeightWhenToolsPop();
			}

			// runs the action at once, or after the soft keyboard has gone down
			public final void runAfterKeyboardHidden(final Callback action) {
				triggerExitSearchMode(MessageChatActivity.this);
				if (!isSoftKeyboardShowingFor(MessageChatActivity.this)) {
					action.invoke();
					return;
				}
				ToolsForAll.hideSoftInputMethod(MessageChatActivity.this);
				setListViewHeightWhenToolsPop();
				getEdit(MessageChatActivity.this).postDelayed(new Runnable() {
					@Override
					public void run() {
						action.invoke();
					}
				}, 300L);
			}
		});
	}

	// set the text with emoji and @-mention spans
	private void setInputText(String str){
		// Falls back to the plain string when no mention spans can be built. The cursor is always
		// put at the end.
		SpannableString tmp = parseSendingStrForAt(EmojiFormatter.format(this,str), tempInputText);
		if(tmp == null){
			edit.setText(str);
		}else{
			edit.setText(tmp);
		}
        edit.setSelection(edit.length());
	}

    @Deprecated
	private void setSmsNotifyContent(Editable s){
		String nameForAdd = s.toString();
		String subChars = "";
		if (conversation.isSignatureFlag()) {
			String signature = conversation.getSignature();
			if (signature != null) {
				subChars = signature;
			}
		} else if (conversation != null && !conversation.isSignatureFlag() &&
				MessageUtil.isChatSignatureOpen() && org.apache.commons.lang.StringUtils.isEmpty(conversation.getSignature())) {
			subChars = MessageUtil.getChatSignatureOrEmpty();
		}
		//begin limit the input char
		boolean isChinese =PingYinUtil.containsChinese(nameForAdd + subChars)||EmojiFormatter.containsEmoji(nameForAdd + subChars);
		//end limit the input char

		String tempSrt;
		// Picks the changed substring using the start, count and before values kept from the last
		// text change. Growing text is read from the new string and shrinking text from
		// lastInputText.
		if (nameForAdd.length()>=lastInputText.length()) {
			tempSrt=nameForAdd.substring(mStart, mStart+mCount);
		}else{
			tempSrt=lastInputText.substring(mStart, mStart+mBefore);
		}
		int numOfSig = subChars.length();

		//limit the input of all the languages to 1000 bytes
		if (s.toString().getBytes().length + subChars.getBytes().length > 1000) {
			String maxBytesString;
			if (!isEmojiString(tempSrt) && tempSrt.length() != 1) {
				maxBytesString = getMaxBytesString(s.toString(), 1000 - subChars.getBytes().length);
			} else {
				maxBytesString = lastInputText;
			}
			SpannableString str = EmojiFormatter.format(this, maxBytesString);
			int cursorSite = edit.getSelectionEnd();
			if(str == null){
				edit.setText(maxBytesString);
			}else{
				edit.setText(str);
			}
			// Keeps the cursor one step back from where it was if that still lies inside the
			// shortened text. Otherwise the cursor goes to the end.
			if(cursorSite < edit.getText().toString().length() && cursorSite > 1){
				edit.setSelection(cursorSite - 1);
			}else{
				edit.setSelection(edit.getText().toString().length());
			}
			return;
		}

		inputTextLengthForSMS = getStringLengthForSendSMS(nameForAdd);
		int num = numOfSig + inputTextLengthForSMS;

		// Multi-byte text counts each character twice against the 140 limit. The remaining span
		// shown is halved back into characters.
		if(isChinese) {
            num *= 2;
        }
	    
		// Example: num 300 gives 2 full parts of 128, remainder 44, so it shows "84/3", meaning 84
		// characters left in part 3.
		if (num > 140) {
			int nSms = num / 128;
			int remain = num % 128;
			int span = 128 - remain;
			if(isChinese){
				span /= 2;
			}
			sendStrNotifyBtn.setVisibility(View.VISIBLE);
			int left = 0;
			if(remain != 0){
				nSms = nSms + 1;
				left = span;
			}
			sendStrNotifyBtn.setText(left +"/"+nSms);
		} else {
			int span = 140 - num;
			if(isChinese){
				span /= 2;
			}
			// Under the limit, the remaining count only appears in the last 10 characters.
			if (span <= 10) {
				sendStrNotifyBtn.setVisibility(View.VISIBLE);
				sendStrNotifyBtn.setText(String.valueOf(span));

			}else{
				sendStrNotifyBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows how many SMS parts the text needs once it passes one part. A multi-byte character
	 * counts double, so the one-part limit is 140 / charWidth and each part of a split text holds
	 * 128 / charWidth characters. Examples: 300 Latin characters give 2 + 1 = 3 parts, 256 Latin
	 * characters give exactly 2, and 100 Chinese characters (over 70, parts of 64) give 2.
	 */
	private void setSmsNotifyContentNew(Editable s){
		String nameForAdd = s.toString();

		boolean isChinese = hasMultiBytesCharacter(nameForAdd);

		int nSMS = 1;
		int charWidth;
		if(isChinese){
			charWidth = 2;
		}else{
			charWidth = 1;
		}

		int nameLength = nameForAdd.length();
		if(nameLength > 140 / charWidth){
			int eachSMStaglength = 128 / charWidth;
			int remain = nameLength % eachSMStaglength;
			// A zero remainder means the last part is full, so no extra part is added.
			remain = (remain == 0) ? eachSMStaglength : remain;
			nSMS = nameLength / eachSMStaglength + ((remain >= eachSMStaglength) ? 0 : nSMS);
			sendStrNotifyBtn.setVisibility(View.VISIBLE);
			sendStrNotifyBtn.setText(String.valueOf(nSMS) + " " + getString(R.string.texts_count_key));
		}else{
			sendStrNotifyBtn.setVisibility(View.GONE);
		}
	}

	private void setListViewToBottom(){
		if (messageAdapter != null) {
			mIsScrolled = false;
			restorePositionInListView();
			resetUnreadNewChatCount();
		}
	}

	/**
	 * Pins the list height while the tools pop up, then returns it to MATCH_PARENT after 300 ms.
	 */
	private void setListViewHeightWhenToolsPop(){
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listViewHeightWhenToolsPop;
		edit.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = MessageChatActivity.this.listView.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}, 300);
	}

	private void setLayoutChangeListener() {
		interceptAbsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A layout pass while the typing hint shows, and the one right after it hides, are
				// ignored. Ignored passes change nothing for the bottom surprise.
				if(getTypingView(MessageChatActivity.this).getVisibility() == View.VISIBLE){
					typingViewVisibleFlag = 1;
					return;
				}
				if(getTypingViewVisibleFlag(MessageChatActivity.this) == 1){
					typingViewVisibleFlag = 0;
					return;
				}
				AdBannerView adBannerView = getAdBannerView(MessageChatActivity.this);
				if(adBannerView != null && adBannerView.isBannerViewRefreshedLayoutCount()){
					return;
				}

				triggerHandleBottomSurprise(MessageChatActivity.this);
				// The right surprise pop is only dismissed when its timer finished at least 1500
				// ms ago.
				if(System.currentTimeMillis() - lastSurpiseTimerFinishTime >= 1500){
					disMissRightSurprisePop();
				}
				stopRightSurpriseShowTimerOf(MessageChatActivity.this);
			}
		});
	}

	private void setViewListener(){
		back.setOnClickListener(this);
		mTopCall.setOnClickListener(this);
		tvNewChatUnread.setOnClickListener(this);
		typingView.setVisibility(View.GONE);
		addMoreBtn.setOnClickListener(this);
		addEmojiBtn.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		edit.setOnEditorActionListener(onEditorActionListener);
		edit.addTextChangedListener(normalInputTextWatcher);
		edit.setOnFocusChangeListener(listener);
		edit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)
						(getActivity(MessageChatActivity.this).getSystemService(Context.CLIPBOARD_SERVICE));
				clipboard.getText();
				// Returning false leaves the default long-press handling in place.
				return false;
			}
		});
		// deleting right behind an @-mention removes the whole mention
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					BackgroundColorSpan[] spans = getEdit(MessageChatActivity.this).getText().getSpans(0, getEdit(MessageChatActivity.this).length(), BackgroundColorSpan.class);
					if (spans != null) {
						for (BackgroundColorSpan span : spans) {
							int start = getEdit(MessageChatActivity.this).getText().getSpanStart(span);
							int end = getEdit(MessageChatActivity.this).getText().getSpanEnd(span);
							// A delete at the end of a highlighted mention removes the whole
							// mention, including a leading '@'. Removal happens on key down only,
							// but the key up is also consumed so no single character is deleted.
							if (end == getEdit(MessageChatActivity.this).getSelectionStart()) {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (start > 0 && '@' == getEdit(MessageChatActivity.this).getText().toString()
											.charAt(start - 1)) {
										start -= 1;
									}
									String atRole = getEdit(MessageChatActivity.this).getText().toString()
											.substring(start, end);
									deleteAtMember(atRole);
									getEdit(MessageChatActivity.this).getText().delete(start, end);
								}
								return true;
							}
						}
					}
				}
				return false;
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setLayoutChangeListener();
	}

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
            EventBus.getDefault().post(new ShowNextAdEvent());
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
                DTActivity actionBarActivity = mActivity;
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
            new3NativeInterstitialDialog.setPosition(33);
            new3NativeInterstitialDialog.setDismissListener(new NoOpAdEventListener() {
                @Override
                public void onDismissed() {
                    super.onReset();
                    if (AdUtils.hasAdCategoryConfig()) {
                        triggerShowOfferBanner(MessageChatActivity.this);
                    }
                    precacheAd();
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
        int selfcountDown = AdConfig.getInstance().getConfigData().getSurpriseConfig().getAccessBottomConfig().getAutoDismissTime()*1000;
        if (MockAdTestConfig.getInstance().isMockActive()) {
            selfcountDown = MockAdTestConfig.getInstance().getAutoDismissTime2()*1000;
        }
        if (bottomSurpriseDismissTimer == null) {
            bottomSurpriseDismissTimer = new CountDownTimer(selfcountDown, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Do not display countdown
                }

                @Override
                public void onFinish() {
                    TZLog.i("MessageChatActivity", "bottomSurpriseDismissTimer onFinish");
                    dismissBottomSurprise();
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

    /**
     * Arms the countdown that shows the right-side surprise popup. It returns without a timer when
     * the overall switch is not 1, or when the count recorded under SURPRISE_SHOW_TIMES has
     * reached getSurpriseTotalCount.
     */
    private void startRightSurpriseShowTimer() {
        //控制右下角的
        boolean overall = AdConfig.getInstance().getConfigData().getSurpriseConfig().getAccessRightDownConfig().getOverAll() == 1;
        int times = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(getApplicationContext(), SURPRISE_SHOW_TIMES);
        int maxCount = AdConfig.getInstance().getConfigData().getSurpriseConfig().getSurpriseTotalCount();
        boolean canShowRightPop = times < maxCount;
        if (!overall || !canShowRightPop) {
            return;
        }
        // Config holds seconds and CountDownTimer takes milliseconds, so a value of 20 becomes
        // 20000 ms with one tick per second.
        int sessionFreeTime = AdConfig.getInstance().getConfigData().getSurpriseConfig().getAccessRightDownConfig().getChatSessionFreeTime() * 1000;
        if(MockAdTestConfig.getInstance().isMockActive()){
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
                                captureVideo();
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
        startActivityForResult(mIntent, GlobalForIntent.CAMERA_VIDEO_NEW);
    }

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
            startActivityForResult(intent, GlobalForIntent.CAMERA_VIDEO_NEW);
        }
    }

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
     * While activityStatus is DESTROY the popup is left showing. Otherwise the dismissal is tracked,
     * then the popup is closed.
     */
    public void disMissRightSurprisePop() {

        if (this.rightPopupWindow != null && this.rightPopupWindow.isShowing()) {
            if (activityStatus == DESTROY) {

            } else {
                GaTracker.getInstance().sendWatchVideo("new3_surprise", "right_surprise_dismiss", "", 0L);
                rightPopupWindow.dismiss();
            }

        }
    }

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
            DTMessage lastVisibleMessage = ChatMgr.getInstance().getLastDisplayMessage();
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
        DtSmsVoicemailMessage msg = ChatMgr.getInstance().getVoicemailMessage(recordingId);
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

        ChatMgr.getInstance().sendReadNotifyForUnreadClicked(conversation, unreadMsgList);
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
                GifEventTracker.INSTANCE.trackGifDelete(sharingMsg.getGifId());
            }
        }
    }

    private void trackForForwardGif(DTMessage msg) {
        if (msg.getMsgType() == 2
                || msg.getMsgType() == 17
                || msg.getMsgType() == 91) {
            DtSharingContentMessage sharingMsg = (DtSharingContentMessage) msg;
            if (sharingMsg.isGif()) {
                GifEventTracker.INSTANCE.trackGifForward(sharingMsg.getGifId());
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

        final DTMessage recallDTMessage = ChatMgr.getInstance().getMessageBySender(userId, recallMessageId);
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMenuClickEvent(MenuClickEvent menuClickEvent) {
		if (menuClickEvent == null)
			return;
		int type = menuClickEvent.getType();
		List<Integer> selectedPos = menuClickEvent.getSelectedPosList();
		Activity activity = menuClickEvent.getActivity();
		boolean isMulti = menuClickEvent.isMulti();
		if (type == 0 || StrUtils.size(selectedPos) == 0 || activity == null || StrUtils.size(pickMsgList) == 0 || pickMsgList.size() < selectedPos.size() || StrUtils.size(imageItemList) == 0 || imageItemList.size() < selectedPos.size())
			return;
		TZLog.d("MessageChatActivity", "ImagePicker, handleMenuClickEvent type: " + type + " message size: " + pickMsgList.size()  + " selected pos list: " + selectedPos.toString());

		if (!isMulti) {
			int eventPosition = selectedPos.get(0);
			TZLog.d("MessageChatActivity", "ImagePicker, single eventPosition: " + eventPosition);
			DTMessage pickedMessage = pickMsgList.get(eventPosition);
			ImageItem imageItem = imageItemList.get(eventPosition);
			if (pickedMessage == null || imageItem == null)
				return;
			TZLog.d("MessageChatActivity", "ImagePicker, single handle dtMessage: " + pickedMessage.toString());
			if (type == 1) { // forward
				TZLog.d("MessageChatActivity", "ImagePicker, single forward");
				ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, hasGranted -> {
					if (hasGranted) {
						onClickForMenuForward(pickedMessage);
					}
					return null;
				});
			} else if (type == 2) { // favorite
				TZLog.d("MessageChatActivity", "ImagePicker, single favorite");
				onClickForMenuFavorite(pickedMessage, activity);
			} else if (type == 3) { // delete
				int chatMessagePosition = getChatMessagePosition(pickedMessage);
				TZLog.d("MessageChatActivity", "ImagePicker, single delete and chatMsg pos: " + chatMessagePosition);
				if (chatMessagePosition != -1) {
					pickMsgList.remove(eventPosition);
					imageItemList.remove(eventPosition);
					onClickForMenuDelete(pickedMessage, chatMessagePosition);
				}
			} else if (type == 4) { // save
				if (imageItem.isVideo()) { // video
					TZLog.d("MessageChatActivity", "ImagePicker, single save video");
					onClickForToSaveToVideo(pickedMessage, true);
				} else { // pic
					TZLog.d("MessageChatActivity", "ImagePicker, single save picture");
					ToolsForImage.saveImageToGallery(imageItem.path, getApplicationContext(), true);
				}
			}
		} else {
			TZLog.d("MessageChatActivity", "ImagePicker, multi handle");
			ArrayList<DTMessage> selectedMessages = new ArrayList<>();
			ArrayList<ImageItem> selectedImageItems = new ArrayList<>();
			for (int eventPosition : selectedPos) {
				DTMessage pickedMessage = pickMsgList.get(eventPosition);
				ImageItem imageItem = imageItemList.get(eventPosition);
				if (pickedMessage != null && imageItem != null) {
					selectedMessages.add(pickedMessage);
					selectedImageItems.add(imageItem);
				}
			}
			if (selectedMessages.size() == 0 || selectedImageItems.size() == 0) 
				return;

			if (type == 1) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi forward");
				ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, hasGranted -> {
					if (hasGranted) {
						onMultiForward(selectedMessages);
					}
					return null;
				});
			} else if (type == 2) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi favorite");
				for (DTMessage dtMessage : selectedMessages) {
					FavoriteMessageManager.getInstance().addFavorite(dtMessage);
				}

				showFavoriteAddedDialog(activity);

			} else if (type == 3) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi delete");
				onMultiDelete(selectedMessages, selectedPos);
			} else if (type == 4) {
				TZLog.d("MessageChatActivity", "ImagePicker, multi save");
				Context context = getApplicationContext();
				for (int i=0; i<selectedMessages.size(); i++) {
					DTMessage dtMessage = selectedMessages.get(i);
					ImageItem imageItem = selectedImageItems.get(i);
					if (imageItem.isVideo()) { // save video
						TZLog.d("MessageChatActivity", "ImagePicker, multi save video path: " + imageItem.videoPath);
						onClickForToSaveToVideo(dtMessage, false);
					} else { // save picture
						TZLog.d("MessageChatActivity", "ImagePicker, multi save picture path: " + imageItem.path);
						ToolsForImage.saveImageToGallery(imageItem.path, context, false);
					}
				}
				Toast.makeText(context, String.format(context.getResources()
						.getString(R.string.chat_photo_save_android), SDCardUtil.getCameraPath()), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageForwardUnsupportEvent(MessageForwardUnsupportEvent messageForwardUnsupportEvent) {
		DialogUtil.showMessageForwardUnsupportDialog(this, messageForwardUnsupportEvent.type);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageReceivedEvent(MessageReceivedEvent messageReceivedEvent) {
		if(messageReceivedEvent.getMsg()!=null) {
			if(messageReceivedEvent.getMsg().getMsgType()==1) {
				hideTypingView();
				mHandler.removeMessages(3);
			}
			handleBottomSurprise();
		}
		int lastItem = listView.getLastVisiblePosition();

		boolean isScrollToTheButton = false;
		View lastChildView = listView.getChildAt(lastItem - listView.getFirstVisiblePosition());
		if (lastChildView == null) {
			isScrollToTheButton = true;
		} else {
			int listViewHeight = listView.getHeight();
			int lastChildTop = lastChildView.getTop();
			isScrollToTheButton = (listViewHeight > lastChildTop);
		}
		if (lastItem == (messageAdapter.getMessageCount()+newChatUnreadCount) - 1
				&& isScrollToTheButton) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			messageAdapter.setEnabled(false);

			DTMessage unreadMessage = (DTMessage) messageAdapter.getItem(0);
			if(unreadMessage!=null&&unreadMessage.getMsgType()==1048590) {
				changeUnreadListData();
				messageAdapter.notifyDataSetChanged();
			} else {
				changeListData();
			}
		} else {
			if(DTApplication.getInstance().isAppInBackground() || DtUtil.isActivityChatInBackground()) {
				changeListData();
				return;
			}
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			int currentMaxCount = messageAdapter.getCount();
			messageAdapter.setEnabled(true);
			messageAdapter.setMaxCount(currentMaxCount);

			DTMessage unreadMessage = (DTMessage) messageAdapter.getItem(0);
			if(unreadMessage!=null&&unreadMessage.getMsgType()==1048590) {
				changeUnreadListData();
				messageAdapter.notifyDataSetChanged();
			} else {
				messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
			}
			DTMessage message = messageReceivedEvent.getMsg();
			String messageKey = "";
			if (message != null) {
				String senderId = message.getSenderId();
				String msgId = message.getMsgId();
				messageKey = senderId + "#" + msgId;
			}
			if(message != null && message.getMsgType() == 340) {
				//if the unread message list contains the recalled message, we remove it from chatUnreadMessageList
				Iterator<String> iterator = chatUnreadMessageList.iterator();
				while(iterator.hasNext()) {
					String next = iterator.next();
					if(messageKey.equals(next)) {
						iterator.remove();
						newChatUnreadCount = newChatUnreadCount - 1;
						break;
					}
				}
			} else {
				newChatUnreadCount=newChatUnreadCount+1;
				if(message != null) {
					chatUnreadMessageList.add(messageKey);
				}
			}

			int nextExpectMessageIndex = newChatUnreadCount;

			if (nextExpectMessageIndex <= 0) {
				newChatUnreadCount = 0;
				tvNewChatUnread.setText(String.valueOf(0));
				tvNewChatUnread.setVisibility(View.GONE);
			} else {
				tvNewChatUnread.setText(String.valueOf(nextExpectMessageIndex));
				tvNewChatUnread.setVisibility(View.VISIBLE);
			}
		}

		if (messageReceivedEvent.getMsg() != null && messageReceivedEvent.getMsg().getMsgType() == 1027) {
			conversation = ChatMgr.getInstance().getCurrentConversation();
			setStatus();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessageStatusChangeEvent(MessageStatusChangeEvent messageStatusChangeEvent) {
		DTMessage message = messageStatusChangeEvent.getMessage();
		int position = messageAdapter.updateMessageStatus(message);
		if (position >= 0) {
			refreshWholeItemView(position);
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MessageChatActivity.callHandleRightSurprise(MessageChatActivity.this);
			}
		}, 1500);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleQuitGroupEvent(QuitGroupEvent quitGroupEvent) {
		long groupId = quitGroupEvent.groupId;
		if (groupId > 0 && conversation.getConversationId().equals(String.valueOf(groupId))) {
			ConversationMgr.getInstance().deleteConversationAndMessage(conversation);
			MultipleDeviceSyncManager.getInstance().syncDeleteConversation(conversation);
			dismissWaitingDialog();
			edit.setText("");
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleReceiveCallMessageEvent(ReceiveCallMessageEvent receiveCallMessageEvent) {
		String msgIdWeWantToRecall = receiveCallMessageEvent.getMsgIdWeWantToRecall();
		String msgSenderId = receiveCallMessageEvent.getMsgSenderId();
		updateOneMessageToRecallMessageInChat(msgSenderId, msgIdWeWantToRecall, 1048602);
		MessageReceivedEvent messageReceivedEvent = new MessageReceivedEvent();
		DTMessage dtMessage = new DTMessage();
		dtMessage.setSenderId(msgSenderId);
		dtMessage.setMsgType(340);
		dtMessage.setMsgId(msgIdWeWantToRecall);
		messageReceivedEvent.setMsg(dtMessage);
		EventBus.getDefault().post(messageReceivedEvent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleReceiveInboundSMSEvent(ReceiveInboundSMSEvent receiveInboundSMSEvent) {
		if (conversation != null && conversation.getConversationId().equals(receiveInboundSMSEvent.getMessage().getConversationId())) {
			if (messageAdapter != null) {
				messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
				messageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefresh(MessageChatRefreshEvent messageChatRefreshEvent) {
		if (listView != null&&messageAdapter!=null) {
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefreshChatBySyncInboundSMSEvent(RefreshChatBySyncInboundSMSEvent refreshChatBySyncInboundSMSEvent) {
		if (conversation != null && !org.apache.commons.lang.StringUtils.isEmpty(refreshChatBySyncInboundSMSEvent.getConversationId()) && conversation.getConversationId().equals(refreshChatBySyncInboundSMSEvent.getConversationId())) {
			if (messageAdapter != null) {
				changeListData();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefreshMessageListForForwardEvent(RefreshMessageListForForwardEvent refreshMessageListForForwardEvent) {
		if (conversation != null && conversation.getConversationId().equals(refreshMessageListForForwardEvent.getConversationId())) {
			changeListData();
		}

	}

	@Override
	public void handleRefreshUI(int action, Object param) {
		Message msg;
		switch (action) {
		case 289: {
			this.setTypingViewForVisible();
			Message message = new Message();
			message.what=3;
			mHandler.sendMessageDelayed(message, timeTypingEndDelayed);
			break;
		}
		case 297:
			mHandler.sendEmptyMessage(29);
			break;
		case 304:
			touchToReturnCall.setVisibility(View.GONE);
			break;
		case 292:
			if (conversation == null) {
				conversationIsNull("DTRESTCALL_TYPE_MESSAGE_CHAT_GROUP_CHANGE");
			} else {
				setTitleName();
			}
			// falls through
		case 288:
			msg = new Message();
			msg.what = 9;
			mHandler.sendMessage(msg);
			if(param != null && param instanceof DTMessage) {
				DTMessage dtMessage = (DTMessage)param;
				UnreadManager.getInstance().updateLastReadTime(conversation.getConversationId(), dtMessage.getMsgTimestamp() + 1000);
			}
			break;
		case 293:
			if (param != null) {
				spannableString = (SpannableString)param;
			} else {
				spannableString = null;
			}
			msg = new Message();
			msg.what = 17;
			mHandler.sendMessage(msg);
			break;
		case 294:
			mHandler.sendEmptyMessage(13);
			break;
		case 295:
			if (param != null) {
				DTMessage dtMessage = (DTMessage) param;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Message", dtMessage);
				msg = new Message();
				msg.what = 12;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayEvent(SMSAudioPlayEvent audioPlayEvent) {
		int ellapseTime = audioPlayEvent.getEllapseTime();
		String senderId = audioPlayEvent.getSenderId();
		String msgId = audioPlayEvent.getMsgId();
		DTMessage dtMessage = ChatMgr.getInstance().getMessageBySender(senderId, msgId);
		if (dtMessage != null) {
			DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage)dtMessage;
			int remainPlayingTime = smsMmsMessage.getDurationTime() - ellapseTime;
			if (remainPlayingTime < 0) remainPlayingTime = 0;
			smsMmsMessage.setRemainPlayingTime(remainPlayingTime);
			smsMmsMessage.setWaveState(VoiceMessageWaveState.PLAY);
			refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayHandsetPlugChangedEvent(SMSAudioPlayHandsetPlugChangedEvent audioPlayHandsetPlugChangedEvent) {
		String senderId = audioPlayHandsetPlugChangedEvent.getSenderId();
		String msgId = audioPlayHandsetPlugChangedEvent.getMsgId();
		DTMessage dtMessage = ChatMgr.getInstance().getMessageBySender(senderId, msgId);
		if (dtMessage != null) {
			refreshViewForImageOrVideoOrVoiceItem((DTSmsMmsMessage) dtMessage);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioPlayStopEvent(SMSAudioPlayStopEvent audioPlayStopEvent) {
		String senderId = audioPlayStopEvent.getSenderId();
		String msgId = audioPlayStopEvent.getMsgId();
		stopSMSVoicePlayUI(senderId, msgId);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecoderStartRecordEvent(SMSAudioRecoderStartRecordEvent smsAudioRecoderStartRecordEvent) {
		TZLog.i("MessageChatActivity", "receive SMSAudioRecoderStartRecordEvent");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderCompleteEncodeEvent(SMSAudioRecorderCompleteEncodeEvent recorderCompleteEvent) {
		if (conversation == null) {
			return;
		}
		TZLog.i("MessageChatActivity", "receive recorderCompleteEvent conversationType:" + conversation.getType() + " is group:" + conversation.isGroup());
		String filePath = recorderCompleteEvent.getFilePath();
		String conUserId = recorderCompleteEvent.getConUserId();
		// ignore a recording that belongs to another conversation
		if(conUserId != null && !conUserId.equals(conversation.getConversationUserId())) {
			return;
		}
		if (SmsAudioRecorderManager.getInstance().isDiscarded()) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			return;
		}

		DTSmsMmsMessage smsMmsMessage = null;
		if (conversation.getType() == 3 && !conversation.isGroup()) {
			smsMmsMessage = MessageUtil.newPhoneSmsVoiceMessage((GroupConversation) conversation);
		} else if (ConversationTypes.isSms(conversation.getType())) {
			smsMmsMessage = MessageUtil.newGroupSmsVoiceMessage((SmsConversation) conversation);
		}
		
		if (smsMmsMessage == null) {
			return;
		}

		File file = new File(filePath);
		if (!file.exists()) 
			return;

		long length = file.length();
		smsMmsMessage.setVoicePath(filePath);
		smsMmsMessage.setDurationTime(recorderCompleteEvent.getDurationTime());
		smsMmsMessage.setMsgTimestamp(new Date(System.currentTimeMillis()).getTime());
		smsMmsMessage.setConversationId(conversation.getConversationId());
		smsMmsMessage.setConversationUserId(conversation.getConversationId());
		smsMmsMessage.setGroupChat(conversation.isGroup());
		smsMmsMessage.setMsgState(1);
		smsMmsMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		smsMmsMessage.setBigClipId(0);
		smsMmsMessage.setBigClipSize((int) length);
		smsMmsMessage.setBigClipName("");
		smsMmsMessage.setBigClipPath(filePath);
		smsMmsMessage.setSmallClipName("");
		smsMmsMessage.setSmallClipPath("");
		smsMmsMessage.setVideoPath("");
		insertDBForSendMsg(smsMmsMessage);

		refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderFailedEvent(SMSAudioRecorderFailedEvent recorderFailedEvent) {
		super.dismissWaitingDialog();
		int errorCode = recorderFailedEvent.getErrorCode();
		if (errorCode == 1) {
			Toast.makeText(DTApplication.getInstance(), R.string.messages_chat_voice_error, Toast.LENGTH_LONG).show();
		}
		GaTracker.getInstance().sendRoutedEvent("sms_audio_record", "sms_audio_record_failed", null, 0L);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderTimeUpdateEvent(SMSAudioRecorderTimeUpdateEvent recorderTimeUpdateEvent) {
		int time = recorderTimeUpdateEvent.getTime();
		if (time >= 300) {
			onStopRecording(false);
			recordButton.stopRecording();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderVolumeLevelUpdateEvent(SMSAudioRecorderVolumeLevelUpdateEvent volumeLevelUpdateEvent) {
		int level = volumeLevelUpdateEvent.getLevel();
		recordButton.showVolumeShadow(level);
	}

    /**
     * Its click does nothing.
     */
    public class EmptyClickableSpan extends ClickableSpan {

        public EmptyClickableSpan() {
        }

        @Override
        public void onClick(View widget) {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSMSDeliverResultEvent(SMSDeliverResultEvent event) {
        if (conversation != null) {
            int result = event.getResult();
            String senderId = event.getSenderId();
            String msgId = event.getMsgId();
            DTMessage message = ChatMgr.getInstance().getMessageBySender(senderId, msgId);
            String conversationId;
            if (message != null) {
                conversationId = message.getConversationId();
            } else {
                conversationId = "";
            }
            TZLog.i("MessageChatActivity",
                    "onEventMainThread SMSDeliverResultEvent senderId:" + senderId + " msgId:" + msgId
                    + " conversationId:" + conversationId + " currentConversationId:" + conversation.getConversationId()
                    + " result:" + result);
            // A message that cannot be found locally gives an empty conversation id and never
            // matches. Results for other conversations are ignored too, so a dialog only appears
            // for the chat on screen.
            if (conversationId != null && !conversationId.isEmpty() && conversation.getConversationId().equals(conversationId)) {
                // Only 1, 21 and 22 produce a dialog; any other non-1 result is dropped silently.
                if (result != 1) {
                    if (result == 21) {
                        DialogUtil.showSMSDeliverFailedDialog(this,
                                getString(R.string.sms_failed_sms_provider_number_no_valid));
                        return;
                    }
                    if (result == 22) {
                        DialogUtil.showSMSDeliverFailedDialog(this,
                                getString(R.string.sms_failed_sms_provider_number_not_number));
                        return;
                    }
                } else {
                    // result 1: the sender has not enough balance
                    if (processSMSForFTPlanSubUpgrade(message)) {
                        TZLog.i("MessageChatActivity", "SubUpgrade, processSMSForFTPlanSubUpgrade...");
                        return;
                    }
                    DialogUtil.showSMSDeliverFailedDialog(this,
                            getString(R.string.sms_failed_sms_sender_no_enough_balance));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSecretaryScrollToBottomEvent(SecretaryScrollToBottomEvent event) {
        // Scrolls only when the list has at least two rows; a list with zero or one row is left
        // where it is.
        if (this.listView.getCount() - 1 > 0) {
            ListView listView = this.listView;
            if (listView != null) {
                listView.setSelection(listView.getCount() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSendRecallMessageResultEvent(SendRecallMessageResultEvent event) {
        TZLog.i("MessageChatActivity", "SendRecallMessageResultEvent received");
        dismissWaitingDialog();
        String content = event.getContent();
        updateOneMessageToRecallMessageInChat(DtAppInfo.getInstance().getUserId(), content, 1048601);
        // The bare message carries only its type, and it is posted so that subscribers to received
        // messages refresh after the recall.
        MessageReceivedEvent receivedEvent = new MessageReceivedEvent();
        DTMessage message = new DTMessage();
        message.setMsgType(340);
        receivedEvent.setMsg(message);
        EventBus.getDefault().post(receivedEvent);
        if (SharedPreferencesUtilRecall.getIsFirstUseRecall()) {
            CustomDialog.showAlertDialog(this, null, getString(R.string.first_use_recall_popup_text), null,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // The first-use flag is cleared straight after the dialog is shown, not when it is
        // dismissed. The hint therefore appears at most once, even if the user leaves without
        // tapping OK.
        SharedPreferencesUtilRecall.setFirstUseRecallFalse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartTimerForNativeAdEvent(StartTimerForNativeAdEvent event) {
        AdBannerView adBannerView = this.adBannerView;
        if (adBannerView != null) {
            adBannerView.startViewTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTemporaryGroupRefreshEvent(TemporaryGroupRefreshEvent event) {
        Conversation conversation = this.conversation;
        // Events for other conversations are ignored. For this one, the conversation is reloaded
        // from ChatMgr and the title is redrawn.
        if (conversation == null || !conversation.getConversationId().equals(event.conversationId)) {
            return;
        }
        this.conversation = ChatMgr.getInstance().getCurrentConversation();
        setTitleName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUrlLinkPreviewEvent(UrlLinkPreviewEvent event) {
        UrlLinkPreviewItem item = event.getItem();
        TZLog.i("MessageChatActivity", "receive UrlLinkPreviewEvent");
        if (messageAdapter != null) {
            // An empty title still refreshes every row waiting on this URL but leaves their
            // pending entries in the cache. A titled preview refreshes them and then drops them.
            if (item.title.isEmpty()) {
                if (!PendingPreviewCacheManager.getInstance().getPendingItems().isEmpty()) {
                    for (PendingPreviewItem pendingItem : (Collection<PendingPreviewItem>) PendingPreviewCacheManager
                            .getInstance().getPendingItems().values()) {
                        // Several pending messages can share one preview URL, so every match is
                        // refreshed, not just the first.
                        if (pendingItem.urlMd5.equals(item.urlMd5)) {
                            refreshWholeItemView(messageAdapter.getPositionByMessage(pendingItem.senderId, pendingItem.msgId));
                        }
                    }
                }
            } else if (!PendingPreviewCacheManager.getInstance().getPendingItems().isEmpty()) {
                // refresh the waiting items, then drop them from the pending cache
                ArrayList<String> keys = new ArrayList<>();
                // Keys are collected first and removed only after the loop, because removing
                // entries from the map while iterating its values view would break the iteration.
                for (PendingPreviewItem pendingItem : (Collection<PendingPreviewItem>) PendingPreviewCacheManager
                        .getInstance().getPendingItems().values()) {
                    if (pendingItem.urlMd5.equals(item.urlMd5)) {
                        refreshWholeItemView(messageAdapter.getPositionByMessage(pendingItem.senderId, pendingItem.msgId));
                        keys.add(ToolsForLinkPreview.makeKey(pendingItem));
                    }
                }
                int size = keys.size();
                int index = 0;
                while (index < size) {
                    String key = keys.get(index);
                    index++;
                    // A key is removed only if it is still present, so a key that has already gone
                    // is skipped.
                    if (PendingPreviewCacheManager.getInstance().getPendingItems().get(key) != null) {
                        PendingPreviewCacheManager.getInstance().getPendingItems().remove(key);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUrlLinkPreviewPendingEvent(UrlLinkPreviewPendingEvent event) {
        PendingPreviewItem item = event.getItem();
        MessageChatListAdapter messageAdapter = this.messageAdapter;
        // A null item or a missing adapter is ignored.
        if (messageAdapter != null && item != null) {
            int position = messageAdapter.getPositionByMessage(item.senderId, item.msgId);
            TZLog.i("MessageChatActivity", "receive UrlLinkPreviewPendingEvent position:" + position + " url:" + item.urlMd5);
            refreshWholeItemView(position);
        }
    }

    public boolean hasShowBannerAd() {
        return adBannerView != null && adBannerView.getVisibility() == View.VISIBLE;
    }

    public void hideBottomBannerAd() {
        if (mAdViewBelow != null && mAdViewBelow.getVisibility() == View.VISIBLE) {
            // Hides the bottom ad's container and drops the reference, so later calls skip this
            // branch. The upper ad view is only hidden and keeps its reference.
            findViewById(R.id.layout_bottom_ad).setVisibility(View.GONE);
            mAdViewBelow = null;
        }
        if (mAdViewAbove != null) {
            mAdViewAbove.setVisibility(View.GONE);
        }
    }

    public void hideSoftInputFromWindow(boolean isNeedBannerAdd) {
        isKeyboardAutoHide = false;
        edit.clearFocus();
        handleHideAppWallLayout(false);
        ToolsForAll.CollapseSoftInputMethod(this, edit);

        // A non-default status means a bottom tool panel is open, so it is closed and search mode
        // is left along with the keyboard.
        if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
            hideBottomMenu();
            exitSearchMode();
        }

        dismissLessThanOneSecondPop();
        stopCloseKeyboardTimer();

        // While this flag is set, the delayed message 20 and the whole banner re-show path are
        // skipped.
        if (!mIsSendSMSBetweenPrivateNumberCloseAd) {
            mHandler.sendEmptyMessageDelayed(20, 300L);
            // The banner is brought back only when it is currently GONE and the caller asked for
            // it. A next ad is requested only when none is available and free SMS ads apply to
            // this conversation.
            if (adBannerView != null && adBannerView.getVisibility() == View.GONE && isNeedBannerAdd) {
                if (adBannerView != null && !AdControlManager.getInstance().isAdAvailable()
                        && FreeSmsManager.getInstance().shouldShowAd()
                        && FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
                    EventBus.getDefault().post(new ShowNextAdEvent());
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageChatActivity.triggerShowOfferBanner(MessageChatActivity.this);
                    }
                }, 200L);
            }
        }
    }

    public void initChoosePhoto() {
        showbuild = new ShowGalleryAlert(this, R.style.MMTheme_DataSheet, new ShowGalleryAlert.ClickCallback() {
            @Override
            public void onClick(int viewId) {
                if (viewId == R.id.popup_choose_photo) {
                    MessageChatActivity.this.pickMedia.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    return;
                }
                if (viewId == R.id.popup_take_photo) {
                    choosePhotoFromCamera();
                    return;
                }
                // Sending goes ahead only when showNetWorkNoData returns true.
                if (viewId == R.id.popup_send_photo && MessageChatActivity.this.showNetWorkNoData()) {
                    ShowSendPhotoProgressThread progressThread =
                            new ShowSendPhotoProgressThread(MessageChatActivity.this.activity);
                    if (MessageChatActivity.mSelectedImageUri.size() > 0) {
                        progressThread.start();
                        for (int i = 0; i < MessageChatActivity.mSelectedImageUri.size(); i++) {
                            // Every selected image is sent with the current time, then the
                            // progress view is dismissed. Its thread is quit 500 ms later.
                            sendImage(MessageChatActivity.mSelectedImageUri.get(i), new Date(System.currentTimeMillis()));
                        }
                        progressThread.disMiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressThread.quit();
                            }
                        }, 500L);
                        // The shared static list is replaced, not cleared, so the next selection
                        // starts empty.
                        MessageChatActivity.mSelectedImageUri = new ArrayList<>();
                    }
                }
            }
        });
        showbuild.setCanceledOnTouchOutside(true);
        // Set before show; the dismiss listener resets it, however the dialog closes.
        isShowChoosePhotoDialog = true;
        showbuild.show(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MessageChatActivity activity = MessageChatActivity.this;
                MessageChatActivity.setShowChoosePhotoDialog(activity, false);
                MessageChatActivity.triggerHandleBottomSurprise(activity);
            }
        });
        // Window attributes are applied after show, once the dialog has a window.
        ToolsForImage.getWindowAttributes(showbuild, this);
    }

    public void initUI() {
        activityRootView = findViewById(R.id.message_chat_root_view);
        mContainer = (ViewGroup) activityRootView;
        chatMainLayout = (RelativeLayout) findViewById(R.id.chat_main_layout);
        back = (LinearLayout) findViewById(R.id.chat_head_back);
        chat_title = (TextView) findViewById(R.id.chat_head_name);
        chat_status = (TextView) findViewById(R.id.chat_head_status);
        touchToReturnCall = (TextView) findViewById(R.id.touch_to_return_call_tips);
        touchToReturnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallManager.getInstance().startCallActivity();
            }
        });
        mTopCall = (ImageView) findViewById(R.id.chat_call_btn);
        Conversation conversation = this.conversation;
        if (conversation != null && conversation.isGroup()) {
            mTopCall.setVisibility(View.GONE);
        }
        mTopCancel = (TextView) findViewById(R.id.chat_head_cancel);
        mTopCancel.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_listview_holder);
        mPullToRefreshListView.setOnScrollListener(new ChatScrollListener());
        listView = (ListView) mPullToRefreshListView.getRefreshableView();
        typingView = (TextView) findViewById(R.id.chat_typing_info);
        m_rl_sendmessage = (RelativeLayout) findViewById(R.id.rl_sendmessage);
        footLayout = (RelativeLayout) findViewById(R.id.chat_layout_foot);
        addEmojiBtn = (ImageView) findViewById(R.id.chat_add_emoji_btn);
        addMoreBtn = (ImageView) findViewById(R.id.chat_add_more_btn);
        edit = (EditText) findViewById(R.id.chat_foot_edit);
        sendLayout = (FrameLayout) findViewById(R.id.chat_foot_send);
        sendBtn = (ImageView) findViewById(R.id.chat_foot_send_btn);
        sendStrNotifyBtn = (TextView) findViewById(R.id.chat_foot_send_string_notify);
        initRecordView();
        Conversation currentConversation = this.conversation;
        // Conversations of type 4 get no record button, and the settings tap target is left
        // without a listener.
        if (currentConversation != null && currentConversation.getType() == 4) {
            recordButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tap_to_setting_activity).setOnClickListener(this);
        }
        editBottomLayout = (LinearLayout) findViewById(R.id.chat_layout_bottom_edit);
        appWallLayout = (RelativeLayout) findViewById(R.id.chat_app_wall_layout);
        appWallLayoutChildren = (RelativeLayout) findViewById(R.id.chat_app_wall_layout_children);
        interceptAbsLayout = (MessageChatInterceptAbsLayout) findViewById(R.id.chat_intercept_abs_layout);
        interceptAbsLayout.setPullToRefreshListView(mPullToRefreshListView);
        interceptAbsLayout.setAppWallLayout(appWallLayout);
        interceptAbsLayout.setMessageChatActivity(this);
        // From here on the conversation is dereferenced without a null check, so it must be set
        // before initUI runs.
        if (this.conversation.getType() == 0 && this.conversation.isGroup() || this.conversation.getType() == 5
                || !AppWall.getInstance().hasOfferData() || this.conversation.getType() == 4) {
            interceptAbsLayout.setCanShowAppWallLayout(false);
        } else {
            interceptAbsLayout.setCanShowAppWallLayout(false);
            if (this.conversation.getType() == 3) {
                GaTracker.getInstance().sendEvent("app_wall", "app_wall_pull_up_chat_default", "sms", 0L);
            } else {
                GaTracker.getInstance().sendEvent("app_wall", "app_wall_pull_up_chat_default", "inapp", 0L);
            }
        }
        ((TextView) findViewById(R.id.chat_app_wall_text1))
                .setText(UtilSecretary.getNormalSpannableString(new EmptyClickableSpan(),
                        getString(R.string.chat_app_wall_tips1), getString(R.string.earn_credits)));
        appWallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageChatActivity.this, AppWallEnterActivity.class);
                intent.putExtra("come_from_chat", true);
                MessageChatActivity.this.startActivityForResult(intent, 1000);
            }
        });
        initSmsChatUI();
        // Group chats of type 3, type 7 chats and talk chats use the plain send button instead of
        // the record button. Send stays disabled until the draft is non-empty.
        if (this.conversation.getType() == 3 && this.conversation.isGroup() || this.conversation.getType() == 7 || isTalkChat) {
            sendBtn.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            String draft = this.conversation.getExtra();
            if (draft == null || draft.isEmpty()) {
                setSendEnabledFalse();
            }
        }
        tvNewChatUnread = (TextView) findViewById(R.id.tv_new_chat_unread);
        // This reads the activity field, so it must already hold this activity when initUI is
        // called.
        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        // track content height changes caused by the soft keyboard
        contentView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MessageChatActivity activity = MessageChatActivity.this;
                // The first layout pass only records a baseline height. Any later height change,
                // for example from the keyboard opening, marks the content height as unstable
                // before the new height is stored.
                if (activity.lastContentViewHeight == 0) {
                    MessageChatActivity.setLastContentViewHeight(activity, contentView.getHeight());
                }
                if (lastContentViewHeight != contentView.getHeight()) {
                    isContentHeightStable = false;
                }
                MessageChatActivity.setLastContentViewHeight(MessageChatActivity.this, contentView.getHeight());
            }
        });
        chatBottomSurprise = findViewById(R.id.chat_bottom_surprise);
        imgBottomSurprise = (ImageView) chatBottomSurprise.findViewById(R.id.imv_chat_surprise_gift);
        chatBottomSurprise.setOnClickListener(this);
        chatBottomSurprise.setTag("Bottom");
        toastPadding = res.getDimensionPixelOffset(R.dimen.chat_toast_padding);
        toastHeight = res.getDimensionPixelOffset(R.dimen.chat_toast_height);
        flSMSLowBalance = (FrameLayout) findViewById(R.id.fl_sms_low_balance);
        initBottomMenu();
        initGifSearchLayout();
    }

    public boolean isListViewBottom() {
        int lastVisiblePosition = this.listView.getLastVisiblePosition();
        ListView listView = this.listView;
        View childAt = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
        boolean lastItemFullyVisible = !(childAt != null && this.listView.getHeight() < childAt.getBottom());
        // The list counts as at the bottom only when the last visible row is the final row and its
        // bottom edge lies inside the list. The final row index includes the unread rows: 10
        // messages and 2 unread give index 11. A missing child view counts as fully visible.
        return lastVisiblePosition == messageAdapter.getMessageCount() + newChatUnreadCount - 1 && lastItemFullyVisible;
    }

    public void isShowToolsLayoutForInputHide() {
        // Only type 0 conversations get message 16, posted after 250 ms.
        if (conversation.getType() == 0) {
            Message message = new Message();
            message.what = 16;
            mHandler.sendMessageDelayed(message, 250L);
        }
    }

    public boolean isShowUnknownAndFollowerLayout() {
        Conversation conversation = this.conversation;
        // For a blocked one-to-one user of type 0, the unknown-and-follower layout is never shown.
        if (conversation != null && !conversation.isGroup() && this.conversation.getType() == 0
                && BlockListManager.getInstance().isBlocked(ToolsForAll.parseLong(this.conversation.getConversationUserId()))) {
            return false;
        }
        return !conversationUserIsKnown && this.conversation.getType() == 0 && !this.conversation.isGroup();
    }

    public boolean isShowUnknownLayout() {
        Conversation conversation = this.conversation;
        // The unknown layout is also suppressed for a one-to-one type 0 user who is blocked or is
        // a follower.
        if (conversation != null && !conversation.isGroup() && this.conversation.getType() == 0
                && (BlockListManager.getInstance().isBlocked(ToolsForAll.parseLong(this.conversation.getConversationUserId()))
                || FollowListManager.getInstance().findFollower(
                        ToolsForAll.parseLong(this.conversation.getConversationUserId())) != null)) {
            return false;
        }
        return !conversationUserIsKnown && this.conversation.getType() == 0 && !this.conversation.isGroup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // The app wall overlay is hidden before any result is handled, so it never stays on top of
        // the chat after returning from another screen.
        if (interceptAbsLayout != null) {
            handleHideAppWallLayout(true);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Together with case 5300 below, request 5300 shows the walkie-talkie dialog whether it
        // was cancelled or confirmed.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == GlobalForIntent.REPORT_CALL_QUALITY_DIALOG) {
            DialogUtil.createWalkieTalkieDialog(this);
        }

        // Request 3110 is handled even without RESULT_OK. Its case only checks that data is
        // non-null.
        if (resultCode == Activity.RESULT_OK || requestCode == GlobalForIntent.IMAGE_PICKER_MULTI) {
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
                case GlobalForIntent.CHAT_SEND_LOCATION: {
                    //sendLocation
                    if (data != null) {
                        // canSendSms runs before each media send (location, image, video, picked
                        // images). Contact sharing (3070) and 3080 skip it.
                        canSendSms();
                        onActivityResultForLocation(data, curDate);
                    }
                    break;
                }
                case GlobalForIntent.CHAT_SEND_LOCATION_OPEN_GPS: {
                    onClickForToolsLocation();
                    break;
                }

                case GlobalForIntent.CHAT_GROUP_SETTINGS_DELETE_OR_QUIT_GROUP: {
                    finish();
                    break;
                }

                case GlobalForIntent.REQUEST_CODE_CHAT_ACTIVITY_GOTO_MUTE: {
                    TZLog.d("MessageChatActivity", "save come back.");
                    break;
                }
                case GlobalForIntent.CHAT_SEND_CONTACT: {
                    if (null != data) {
                        onActivityResultForSendContact(data, curDate);
                    }
                    break;
                }
                case GlobalForIntent.CAMERA_VIDEO_EXIST: {
                    if (null != data) {
                        canSendSms();
                        onActivityResultForVideo(data.getData(), curDate);
                    }
                    break;
                }

                case GlobalForIntent.CAMERA_PHOTO_EXIST:
                    if (null != data) {
                        canSendSms();
                        onActivityResultForImageExist(data, curDate);
                    }
                    break;

                case GlobalForIntent.CAMERA_PHOTO_NEW:
                    canSendSms();
                    // This runs without checking data, because onActivityResultForImageNew takes
                    // only the date.
                    onActivityResultForImageNew(curDate);
                    clearActivityStatus();
                    break;
                case GlobalForIntent.CAMERA_VIDEO_NEW:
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


                case GlobalForIntent.CHAT_ADD_FRIENDS:
                    if (null != data) {
                        onActivityResultForAddFriends(data);
                    }
                    break;
                case GlobalForIntent.IMAGE_PICKER_MULTI:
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

                case GlobalForIntent.PICK_PHONE_CONTACTS:
                    // data may be null here, because this case does not check it.
                    onAcitivtyResultForPickPhoneContacts(data);
                    break;
                case GlobalForIntent.REPORT_CALL_QUALITY_DIALOG:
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
            BlockListManager.showUnblockConfirm(this, userId);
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

                            GifDetailActivity.Companion.launch(this, filePath, contentMsg.getGifId());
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

    /**
     * Opens the sender's profile or member page from a message avatar.
     */
    public void onClickForHead(final DTMessage msg, final int pos) {
        // Tapping your own avatar always opens your own profile.
        if (AccountManager2.getInstance().getUserIdValue().equals(msg.getSenderId())) {
            NewProfileActivity.start(this, 0);
            return;
        }
        // For one-to-one chats the sender id must parse as a long. The lookup order is contacts,
        // then unknown users, then blocked users, then followers. If none of them matches, nothing
        // opens.
        if (conversation.getType() == 0) {
            final long contactId = Long.parseLong(msg.getSenderId());
            ContactListItemModel contactNumber = ContactDataManager.getInstance().getContactByUserId(contactId);
            if (contactNumber != null) {
                // A contact with a social id opens the Facebook detail page only when its social
                // contact is found. Otherwise it falls back to the normal profile.
                if (contactNumber.getSocialID() > 0L) {
                    //jump to fb contact detail activity
                    DTSocialContactElement fbContact = ContactDataManager.getInstance().getSocialContactById(contactNumber.getSocialID());
                    if (fbContact == null) {
                        ElraniaContactProfileActivity.start(MessageChatActivity.this, contactNumber);
                        return;
                    }
                    FacebookDetailActivity.start(activity, fbContact);
                } else {
                    ElraniaContactProfileActivity.start(MessageChatActivity.this, contactNumber);
                    return;
                }
            } else {
                DTContact dtContact = UnknownUserManager.getInstance().getContact(contactId);
                if (dtContact != null) {
                    ElraniaContactProfileActivity.start(MessageChatActivity.this, dtContact);
                } else {
                    DTBlockUser blockUser = BlockListManager.getInstance().getBlockUser(contactId);
                    if (blockUser != null) {
                        // A blocked user has no contact record, so a temporary DTContact is built
                        // from the block entry's id, Elrania id and name.
                        DTContact tmpDtContact = new DTContact();
                        tmpDtContact.setUserId(blockUser.userID);
                        tmpDtContact.setElraniaId(blockUser.elraniaID);
                        tmpDtContact.setDisplayName(blockUser.displayName);
                        ElraniaContactProfileActivity.start(MessageChatActivity.this, tmpDtContact);
                        return;
                    }
                    DTFollowerInfo dtFollower = FollowListManager.getInstance().findFollower(contactId);
                    if (dtFollower != null) {
                        ElraniaContactProfileActivity.start(activity, dtFollower);
                    }
                }
            }
        } else if (ConversationTypes.isGroupType(conversation.getType())) {
            String senderId = msg.getSenderId();
            // For group types the conversation id must parse as a long group id.
            HybridGroup group = GroupServiceManager.getInstance().getGroup(Long.parseLong(conversation.getConversationId()));
            if (group != null) {
                ArrayList<ContactListItemModel> mems = group.getAllUserList();
                if (mems != null && !mems.isEmpty()) {
                    // open the info page of the first member matching the sender
                    for (ContactListItemModel c : mems) {
                        String uid = c.getContactNum();
                        if (senderId.equals(uid)) {
                            ToolsForContact.navigateToGroupMemberInfoActivity(mActivity, group.getGroupType(), c);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onClickForVoiceToggleButton(DTMessage msg) {
        int msgType = msg.getMsgType();
        // For these voice types, each tap flips the stored route between speaker and earphone. The
        // speaker is switched only when its current state differs from the target. Type 263 goes
        // through the call speaker state instead, and any other type is ignored.
        if (msgType == 9 || msgType == 592 || msgType == 336) {
            VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getRoute();
            if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
                //speaker to earphone
                if (DTAudioUtility.isSpeakerOpened()) {
                    TZLog.i(tag, "onClickForVoiceToggleButton closeSpeaker");
                    DTAudioUtility.closeSpeaker();
                }

                VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
            } else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
                if (!DTAudioUtility.isSpeakerOpened()) {
                    TZLog.i(tag, "onClickForVoiceToggleButton openSpeaker");
                    DTAudioUtility.openSpeaker();
                }

                VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
            }
        } else if (msgType == 263) {
            setCallSpeakerState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isOnCreateCalled) {
            return;
        }
        handleResetAppWallLayout();
        if (showbuild != null) {
            ToolsForImage.getWindowAttributes(showbuild, this);
        }
        currentOrientation = newConfig.orientation;

        if (bottomMenuLayout != null) {
            bottomMenuLayout.reset();
        }

        exitSearchMode();

        // Any open bottom tool is reset, since its layout was built for the old orientation.
        if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
            addStatus = BOTTOM_TOOL_STATUS_DEFAULT;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sendStrNotifyBtn.getLayoutParams();
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Margins scale with Global.ScaledDensity and the cast truncates toward zero. At 1.5
            // this gives 7 px in portrait and -4 px in landscape.
            p.topMargin = (int) (5 * Global.ScaledDensity);
        } else {
            p.topMargin = (int) (-3 * Global.ScaledDensity);
        }
        sendStrNotifyBtn.setLayoutParams(p);

        if (listView != null) {
            restorePositionInListView();
        }


        int callButtonState = 0;
        if (mTopCall != null) {
            Object callButtonTag = mTopCall.getTag();
            if(callButtonTag!=null){
                // The call button tag must hold an Integer. With no tag, the state falls back to
                // 0.
                callButtonState= (Integer) callButtonTag;
            }
        }

        // Call button state and listeners are reapplied only for type 0, for type 3 when it isn't
        // a group chat, and for call-group types.
        if (conversation != null && (conversation.getType() == 0
                || (conversation.getType() == 3 && !conversation.isGroup())
                || ConversationTypes.isCallGroupType(conversation.getType()))) {
            setCallButtonState(callButtonState);
            mTopCall.setOnClickListener(this);
            setCallLayoutLongClick();
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdBannerView adBannerView = MessageChatActivity.getAdBannerView(MessageChatActivity.this);
                    if (adBannerView != null) {
                        adBannerView.reLoad();
                    }

                    // The runnable runs after this method returns, so it checks again that
                    // onCreate completed before reading orientation or the edit box.
                    if (isOnCreateCalled) {
                        if (MessageChatActivity.getCurrentOrientation(MessageChatActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                            hideSoftInputFromWindow(true);
                        } else if (MessageChatActivity.getEdit(MessageChatActivity.this).isFocused()) {
                            MessageChatActivity.hideOfferBannerByActivity(MessageChatActivity.this);
                        }
                    }
                    MessageChatActivity.callHideBottomMenu(MessageChatActivity.this);
                    MessageChatActivity.callHideKeyboard(MessageChatActivity.this);
                }
            });
        }
    }

    /**
     * Opens the map for a location message after location permission and GPS checks pass.
     */
    public void onContentLayoutForMap(final DTMessage msg, final View v, final int pos) {
        // When this returns false, the method stops. Once the location permissions are granted,
        // onSuccess calls it again with the same message, view and position. On a refusal, onFail
        // does nothing and the flow ends.
        if (!runWithPermission("pick_location", true,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        onContentLayoutForMap(msg, v, pos);
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permissionErrorTipAlreadyShowed) {

                    }
                })) {
            return;
        }
        msg.getMsgType();

        hideSoftInputFromWindow(true);

        // asks the user to turn GPS on when it is off
        boolean gpsOpened = ToolsForLocation.OpenGPSOrSettings(activity);
        if (!gpsOpened) {
            return;
        }

        boolean isChainVersion = AccountManager2.getInstance().isChinaUser();
        TZLog.i(tag, "isChainVersion:" + isChainVersion);
        Intent intentMap = null;
        // For China users intentMap stays null, so the block below is skipped and no map opens.
        if (!isChainVersion) {
            //google

            boolean can = MapUtil.canUsingGoogleMap();

            if (!can) {
                showGooglePlayServiceNotIntalledAlert();
                return;
            }

            intentMap = new Intent(activity, DTGoogleMapActivity.class);
        }

        if (null != intentMap) {
            ChatMgr.getInstance().setLocationMessage(msg);
            // The message must implement ILocation here, or the cast throws.
            ILocation locationMessage = (ILocation) msg;
            Bundle bMap = new Bundle();

            if (msg.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())) {
                bMap.putInt("isDirection", DTGoogleMapActivity.IsDirectionForMe);
            } else {
                bMap.putInt("isDirection", DTGoogleMapActivity.IsDirectionForOther);
            }

            TZLog.i(tag, "dLong:" + locationMessage.getLongitude() + ", dLat:" + locationMessage.getLatitude() + ", ZoomLevel:" + locationMessage.getZoomLevel());
            bMap.putDouble("dLong", locationMessage.getLongitude());
            bMap.putDouble("dLat", locationMessage.getLatitude());
            bMap.putInt("ZoomLevel", locationMessage.getZoomLevel());
            bMap.putString("locationName", locationMessage.getLocationName());
            bMap.putString("thoroughfare", locationMessage.getThoroughfare());

            intentMap.putExtras(bMap);

            activity.startActivity(intentMap);
            setUnloadNum();
            refreshWholeItemView(pos);
        }
    }

    /**
     * Shows the long-click menu for a message unless its type or state rules it out.
     */
    public void onLongClickForContentLayout(final DTMessage msg, final int pos, final View v) {
        int msgType = msg.getMsgType();

        // no long-click menu while forwarding
        if (edit_forward != 0) {
            return;
        }

        // These two types never get a long-click menu.
        if (msgType == 1048626 || msgType == 1048629) {
            return;
        }

        if (msgType != 592) {
            if (msgType == 1 || msgType == 14) {
                hideSoftInputFromWindow(true);
            } else {
                //others
                hideSoftInputFromWindow(true);
            }
        } else {
            // Type 592 gets a menu only in message state 2.
            if (msg.getMsgState() != 2) {
                TZLog.d(tag, "onLongClickVoicemailMessage...msgState=" + msg.getMsgState());
                return;
            }
            hideSoftInputFromWindow(true);
        }

        if (msgType == 9) {
            // Type 9 must be a DtVoiceMessage. In voice state 0 no menu is shown.
            DtVoiceMessage voiceMessage = (DtVoiceMessage) msg;
            if (voiceMessage.getVoiceMessageState() == 0) {
                TZLog.d(tag, "onLongClick Voice Message...msgState=" + voiceMessage.getVoiceMessageState());
                return;
            }
        }

        createLongClickMenu(msg, pos, v);
    }

    public void onLongClickForHead(final DTMessage msg, final int pos) {
        // Each sender is added as an @mention once. If the sender id is already in mAtMap, a
        // repeat long-click does nothing.
        if (canConversationAtUser() && mAtMap.get(msg.getSenderId()) == null) {
            String senderName = ToolsForMessage.getConversationAtMemberRealName(msg.getConversationType(), msg.getConversationId(), msg.getSenderId());
            // Inserts "@" plus the real name plus a trailing space. A name "Ann" becomes "@Ann ".
            String atTxt = "@" + senderName + " ";
            // One before the cursor, so -1 when the cursor is at the start.
            editSelection = edit.getSelectionStart() - 1;
            atMember(atTxt, msg.getSenderId());
            isAddSpan = true;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExpressionManager.INSTANCE.init(getApplicationContext(), false, getResources().getConfiguration().locale);
        AnalyticsHub.instance.setEventReporter(new AnalyticsEventReporter());
        res = getResources();
        // Static and shared, so opening any chat screen resets it from this dimension.
        ChatMgr.scale = res.getDimension(R.dimen.Chat_TextView_Normal);
        GaTracker.getInstance().trackView("MessageChatActivity");
        setContentView(R.layout.messages_chat_super);
        adjustResize(this);
        mActivity = this;

        shareIntent = getIntent();
        if (shareIntent != null) {
            shareAction = shareIntent.getAction();
            shareType = shareIntent.getType();
        }
        activity = this;


        Intent intent = getIntent();
        // Missing extras default to -1, null and false.
        curMessageSqlId = intent.getIntExtra("extra_cur_message_id", -1);
        lastConId = intent.getStringExtra("extra_last_conversation_id");
        isTalkChat = intent.getBooleanExtra("extra_is_talk", false);

        mIsFromSMSViewNumberWithNoUserCC = intent.getBooleanExtra("usernoinputcc", false);

        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        });
        registerReceivers();
        registerActivityEvent();

        setVolumeControlStream(TpClient.getVolumeMode());
        initCurrConversion();
        // With no conversation, onCreate stops here. Views, listeners and isOnCreateCalled stay
        // unset, and the unread counts are left alone. Receivers and UI events are already
        // registered above, so onDestroy still has to unregister them.
        if (conversation == null) {
            return;
        }
        mediabrixHasShowed = false;
        OfferTipManager.getInstance().requestOfferTipConfig();
        currentOrientation = res.getConfiguration().orientation;
        initUI();

        initListeners();

        setViewListener();

        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                MessageChatActivity.invokeOnClickForHeadBack(MessageChatActivity.this);
            }
        });

        EventBus.getDefault().register(this);
        // Set only after initUI and the listeners, so that onConfigurationChanged, which returns
        // early while this is false, never touches views that don't exist yet.
        isOnCreateCalled = true;


        int unReadCount = UnreadManager.getInstance().getUnreadCount(conversation.getConversationId());
        // Marks exactly the counted unread messages as read, then broadcasts so unread badges
        // elsewhere refresh.
        UnreadManager.getInstance().markRead(conversation.getConversationId(), unReadCount);
        this.sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));

        UnreadManager.getInstance().updateLastReadTime(conversation.getConversationId(), System.currentTimeMillis());
        ToolsForNotification.clearNotificationByKey(activity, conversation.getConversationId());


        // Test entry buttons are shown only when the test ad flag is enabled.
        if (TestAdFlags.getInstance().isTestModeActive()) {
            findViewById(R.id.btn_test_new3).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_test_new3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new3EntryType = "TestEntry";
                    MessageChatActivity.triggerShowNew3Native(MessageChatActivity.this);
                }
            });

            findViewById(R.id.btn_test_new4).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_test_new4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    New3TestActivity.launchActivity(MessageChatActivity.this);
                }
            });
        }

        chatGuideTimer.start();
        generalEndAdList();
        DtUtil.setActivityChatInStack(true);
        resetInputDraft();
    }

    /**
     * Teardown: stops playback and recording, unregisters listeners and receivers, and releases
     * shared chat and push-to-talk state.
     */
    @Override
    public void onDestroy() {
        // Set to DESTROY before the rest of teardown runs.
        activityStatus = DESTROY;
        super.onDestroy();
        VoicemailPlayer.getInstance().stopPlayback();
        SmsVoicePlayManager.getInstance().stopPlayback();
        UiEventDispatcher.getInstance().unregisterListener(this);
        if (SmsAudioRecorderManager.getInstance().isRecording()) {
            TZLog.i(tag, "sms is recording when activity destroy");
            SmsAudioRecorderManager.getInstance().stopRecording(false);
        }

        Tools.ChatEmojiMap.clear();

        ChatMgr.getInstance().removeListener(this);
        // Shared chat state in ChatMgr is cleared only when the conversation in use is this one. A
        // newer chat screen that has already taken over keeps its message list and bitmap cache.
        if (conversation != null && ChatMgr.getInstance().getCurrentConversation() != null
                && TextUtils.equals(conversation.getConversationId(), ChatMgr.getInstance().getCurrentConversation().getConversationId())) {
            BitmapMemoryCache.getInstance().clear();
            ChatMgr.getInstance().clearMessages();
            ChatMgr.getInstance().setCurrentConversationUserId("");
        }

        if (mReceiver1 != null) {
            unregisterReceiver(mReceiver1);
        }

        if (mReceiver2 != null) {
            unregisterReceiver(mReceiver2);
        }

        if (mReceiver3 != null) {
            unregisterReceiver(mReceiver3);
        }

        if (conversation != null && conversation.isGroup()) {
            // Group chats get their conversation time set to the moment the screen closes.
            DatabaseHelper.getInstance().updateLastAccessTime(conversation.getConversationId(), System.currentTimeMillis(), 0L);
        }

        if (conversation != null && conversation.getType() == 0) {
            // Push-to-talk is stopped only when it is talking to this conversation's user and no
            // talk is open for it.
            boolean isPttHolding = PushToTalkManager.getInstance().isTalking() && curConId.equals(String.valueOf(PushToTalkManager.getInstance().getCurrentUserIdLong()));
            if (isPttHolding &&
                    !TalkManager.getInstance().isUserInCurrentTalk(this.conversation.getConversationId())) {
                PushToTalkManager.getInstance().stopTalk();
            }
            // If this screen isn't in a talk and wasn't opened as a talk chat, only this
            // conversation's session is closed. When this conversation has no session, all
            // sessions are cleared instead, and that also happens while a talk is active.
            if (!TalkManager.getInstance().isUserInCurrentTalk(this.conversation.getConversationId()) && !isTalkChat) {
                if (!PushToTalkManager.getInstance().hasSession(this.conversation.getConversationId())) {
                    PushToTalkManager.getInstance().clearSessions();
                } else {
                    PushToTalkManager.getInstance().closeSession(curConId);
                }
            } else if (!PushToTalkManager.getInstance().hasSession(this.conversation.getConversationId())) {
                PushToTalkManager.getInstance().clearSessions();
            }
        }

        if (conversation != null && conversation.getType() == 3) {
            TZLog.d(tag, "onDestroy sms conversation");
            ((GroupConversation) conversation).setSentSms(false);
        }

        AdManager.getInstance().unregisterManagerListener();
        AdManager.getInstance().deInitInterstitial(this);

        // Dropped so nothing keeps this destroyed activity reachable through the field.
        mActivity = null;

        // Removing all callbacks with a null token also drops the runnable posted from
        // onConfigurationChanged, so it cannot run against a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mChatHandler != null) {
            mChatHandler.removeCallbacksAndMessages(null);
        }

        if (closeKeyboardTimer != null) {
            closeKeyboardTimer.cancel();
            closeKeyboardTimer = null;
        }

        if (mOfferTipListener != null) {
            OfferTipManager.getInstance().removeSuperOfferWallTipListener(mOfferTipListener);
            mOfferTipListener = null;
        }

        EventBus.getDefault().unregister(this);

        PendingPreviewCacheManager.getInstance().clearAll();
        UrlDownloadManager.getInstance().clearAll();
        stopSurpriseTimer();
        clearOldMopubNative();

        DtUtil.setActivityChatInStack(false);
        if (messageAdapter != null) {
            messageAdapter.setProximityActive(false);
        }

        chatGuideTimer.cancel();

        if (popupWindowDismissTimer != null) {
            popupWindowDismissTimer.cancel();
        }

        ExpressionManager.INSTANCE.clearCache();
        if (mAdViewBelow != null) {
            mAdViewBelow.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the stream chosen by TpClient.getVolumeMode, the same one set with
        // setVolumeControlStream in onCreate. Returning true stops the default volume handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu acts on the message that was long-pressed. Without it there is nothing to act
        // on. The method always returns false.
        if(mCurrentLongClickMsg == null){
            return false;
        }
        if(item.getItemId() == R.id.copy){
            onClickForMenuCopy(mCurrentLongClickMsg);
        }else if(item.getItemId() == R.id.forward){
            // Forwarding waits for the contacts prompt. The callback reads the long-pressed
            // message when it runs, not when the menu item was tapped.
            ContactsPermissionHelper.requestContacts(ContactsScene.ChatForward, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean confirmed) {
                    if (confirmed) {
                        MessageChatActivity activity = MessageChatActivity.this;
                        activity.onClickForMenuForward(activity.mCurrentLongClickMsg);
                    }
                    return null;
                }
            });
        }else if(item.getItemId() == R.id.favorite){
            onClickForMenuFavorite(mCurrentLongClickMsg);
        }else if(item.getItemId() == R.id.delete){
            // The message and its position are read when the dialog button is tapped. A later long
            // press before that tap changes which message is deleted.
            DialogFactory.showDialogWithDismiss(this, getString(R.string.message_delete_alert), null,
                    new String[]{getString(R.string.menu_delete)}, null, new DialogFactory.ItemClickListener() {
                        @Override
                        public void onClick(int whichButton) {
                            MessageChatActivity activity = MessageChatActivity.this;
                            activity.onClickForMenuDelete(activity.mCurrentLongClickMsg, activity.mCurrentLongClickMsgPos);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    }, null);
        }else if(item.getItemId() == R.id.recall){
            // Recall uses the same pattern as delete. The message and position are read at
            // confirmation time.
            DialogFactory.showDialogWithDismiss(this, getString(R.string.chat_recall_confirm), null,
                    new String[]{getString(R.string.menu_recall)}, null, new DialogFactory.ItemClickListener() {
                        @Override
                        public void onClick(int whichButton) {
                            MessageChatActivity activity = MessageChatActivity.this;
                            activity.onClickForMenuRecall(activity.mCurrentLongClickMsg, activity.mCurrentLongClickMsgPos);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    }, null);
        }else if(item.getItemId() == R.id.select){
            onClickForMenuSelect();
        }
        
        return false;
    }

    
    @Override
    public void onNewIntent(Intent intent) {

        TZLog.d("MessageChatActivity", "onNewIntent...");
        super.onNewIntent(intent);
        // This runs before setIntent, so initCurrConversion still sees the previous intent.
        initCurrConversion();
        this.setIntent(intent);
        // The new intent becomes the share source. onStart hands it to shareFiles.
        this.shareIntent = this.getIntent();
        if(shareIntent != null){
            this.shareAction = shareIntent.getAction();
            this.shareType = shareIntent.getType(); 
        }
        curMessageSqlId = intent.getIntExtra("extra_cur_message_id", -1);
        // Opening at a specific stored message clears curConId, the unread counter and its badge.
        // onStart then compares against a changed id. chatUnreadMessageList must already exist
        // here.
        if(curMessageSqlId > 0){
            curConId = "";
            newChatUnreadCount = 0;
            chatUnreadMessageList.clear();
            if(tvNewChatUnread != null ){
                tvNewChatUnread.setText(newChatUnreadCount + "");
                tvNewChatUnread.setVisibility(View.GONE);
            }
        }
        // A chat that is the resumed top gets onPause, onNewIntent, onResume and no onStart: its rows, sends
        // and onStart's setup of the conversation switch to ChatMgr's conversation here (a stopped chat
        // switches in onStart).
        if(!DtUtil.isActivityChatInBackground() && !TextUtils.equals(curConId, ChatMgr.getInstance().getCurrentConversationUserId())){
            curConId = ChatMgr.getInstance().getCurrentConversationUserId();
            ChatMgr.getInstance().clearMessages();
            refreshChatMsgList();
            changeListData();
            setUpConversation();
            // The field shows this chat's own draft, as in onStart.
            edit.setText(null);
            resetInputDraft();
        }
    }

    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainNoAdService(ObtainNoAdServiceEvent event){
        hideBottomBannerAd();
    }

    
    @Override
    public void onPause() {
        super.onPause();
        if (isShowOfferBar()) {
            FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Circle);
        }
        if(conversation != null){
            if(edit != null){
                // This saves the unsent draft into the conversation's extra field. A non-empty
                // tempInputText wins over the edit box text. The database is written only when the
                // draft changed. When both texts are empty, a stored draft and its reserved time
                // are cleared.
                String inputText = edit.getText().toString().trim();
                String extraText = conversation.getExtra();
                if(TextUtils.isEmpty(inputText) && TextUtils.isEmpty(tempInputText)){
                    if(extraText != null && !extraText.isEmpty()){
                        conversation.setExtra(null);
                        conversation.setReservedTime(0L);
                        DatabaseHelper.getInstance().updateConversationLastInfo(conversation);
                    }
                }else{
                    if(!TextUtils.isEmpty(tempInputText)){
                        inputText = tempInputText;
                    }
                    if(!inputText.equals(extraText)){
                        conversation.setExtra(inputText);
                        conversation.setReservedTime(System.currentTimeMillis());
                        DatabaseHelper.getInstance().updateConversationLastInfo(conversation);
                    }
                }
                // The broadcast is sent whenever the edit box exists, even if nothing was written.
                sendBroadcast(new Intent(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED));
            }
        }
    }

    @Override
    public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount() {
        // The limit of 4 is passed as the format argument of the prompt string.
        Toast.makeText( 
                this, 
                String.format(getString(R.string.messages_walkie_talkie_reached_playing_limit),
                4), 
                Toast.LENGTH_LONG).show();
}

	@Override
	public void onPttRecordingStop(boolean isRecodingDialogStillShowing) {
        // This iterates over a copy, because refreshing items may change ChatMgr's list while the
        // loop runs.
        ArrayList<DTMessage> messages = new ArrayList<DTMessage>(ChatMgr.getInstance().getMessages());
        for(DTMessage msg : messages){
            // Type 9 items are cast to DtVoiceMessage. Only received voice messages in state 0 are
            // redrawn.
            if(msg.getMsgType() == 9 && 
                !msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), 
                    DtAppInfo.getInstance().getLastSearchTermValue())){
                DtVoiceMessage voiceMsg = (DtVoiceMessage)msg;
                if(voiceMsg.getVoiceMessageState() == 0){
                    this.refreshViewForImageOrVideoOrVoiceItem(msg);
                }
            }
        }
	}

	@Override
	public void onPttRecrodingVolumeUpdate(int level) {
       recordButton.showVolumeShadow(level);
	}

	@Override
	public void onPttVoiceMessageCreate(DtVoiceMessage msg) {
	    if(msg == null){
	        TZLog.e("MessageChatActivity", "onPttVoiceMessageCreate msg is null");
	        return;
	    }
	    // The field is read once, so the null check and the id comparison see the same
	    // conversation. Messages for other conversations are ignored.
	    Conversation conv = conversation;
	    if(conv != null && msg.getConversationId().equals(conv.getConversationId())){
	        ChatMgr.getInstance().addMessageToChat(msg, true);
	        messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
	        messageAdapter.notifyDataSetChanged();
	    }
	}

	@Override
	public void onPttVoiceMessageDataPrepared(DtVoiceMessage msg) {
	    if(msg == null){
            TZLog.e("MessageChatActivity", "onPttVoiceMessageDataPrepared is null");
            return;
        }
        // The stored instance is looked up and updated in place, because that is the object the
        // list adapter shows. The incoming msg only carries the new values.
        DTMessage dtMsg = ChatMgr.getInstance().getMessageBySender(msg.getSenderId(), msg.getMsgId());
        if(dtMsg != null && dtMsg.getMsgType() == 9){
            DtVoiceMessage recordingMsg = (DtVoiceMessage)dtMsg;
            recordingMsg.setDuration(msg.getDuration());
            recordingMsg.setVoiceFilePath(msg.getVoiceFilePath());
            recordingMsg.setVoiceMessageState(msg.getVoiceMessageState());
            recordingMsg.setVoiceObjectId(msg.getVoiceObjectId());
            this.refreshViewForImageOrVideoOrVoiceItem(recordingMsg);
            // At state 300000 or above, the record button's recording is stopped.
            if(msg.getVoiceMessageState() >= 300000){
                recordButton.stopRecording();
            }
        }else if(dtMsg != null){
            // A stored message with this id that is not type 9 is reported through the assertion
            // and left unchanged.
            AssertUtil.checkState("msgType is not voice type = " + dtMsg.getMsgType(), false);
        }
	}

    @Override
    public void onRestart() {
        super.onRestart();

        // resume offerwall tips bar
        checkIsShowOfferBar();
        checkIfNeedToSubStringForSignature();

        // Transcript mode is turned off so returning to the screen does not force-scroll the list
        // to the bottom.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A failed restore is recorded as a tracker flag rather than crashing the screen.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            GaTracker.getInstance().setFlag("Chat Activity onRestoreInstanceState Exception", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a conversation the chat-specific steps are skipped. The ad, surprise and layout
        // steps below still run.
        if(conversation == null){
            conversationIsNull("onResume");
        }else{
            Global.CurActivityType = DTActivityType.ACTIVITY_TYPE_CHAT;
            TZLog.i("MessageChatActivity", "onResume~~~Global.CurActivityType="
                    + Global.CurActivityType);

            if (edit_forward == EDIT)
            {
                onClickBackOrCancelForEditOrForward();
            }

            if (isStartCallActivity == true)
            {
                isStartCallActivity = false;
                changeListData();
            }
            // Handler message 6 is posted with a 1000 ms delay.
            Message msg = new Message();
            msg.what = 6;
            mHandler.sendMessageDelayed(msg, 1000);

            changeCallButtonState();

            // A push-to-talk session is re-entered only if it targets this conversation and the
            // screen is not already in talk mode.
            if(PushToTalkManager.getInstance().isTalking() && 
                String.valueOf(PushToTalkManager.getInstance().getCurrentUserIdLong()).equals(conversation.getConversationId()) && !isTalkChat){
                if(PushToTalkManager.getInstance().isRecordingDialogShowing()){
                    PushToTalkManager.getInstance().showRecordingDialog(conversation.getConversationUserId());
                }else{
                    enterPushToTalkMode();
                    PushToTalkManager.getInstance().notifyListeners();
                }
            }
            // The search extras are removed after use, so a later resume does not apply the
            // highlight again.
            if (getIntent().getStringExtra("msgId") != null) {
                String msgId = getIntent().getStringExtra("msgId");
                String sndId = getIntent().getStringExtra("sndId");
                messageAdapter.setSearchKeyword(msgId);
                messageAdapter.setFilterKeyword(sndId);
                setListViewToBottom();
                getIntent().removeExtra("msgId");
                getIntent().removeExtra("sndId");
            }
            checkSMSGateway();


            if (isShowOfferBar()) {
                FacebookHeadImageFetcher.setHeadImageShape(FacebookHeadImageFetcher.Shape.Rectangle);
                refreshOfferItemLayoutForTimer();
            }

            if(SharedPreferencesUtil.getBooleanByName("chatStatusFlag")){
                // This replays result handling for request 3022 when the stored flag is set.
                onActivityResult(GlobalForIntent.CAMERA_PHOTO_NEW, Activity.RESULT_OK, null);
            }
            // The pending action runs once and is then cleared.
            if(mPendingRunnable != null){
                this.runOnUiThread(mPendingRunnable);
                mPendingRunnable = null;
            }

            // Read time is stamped on every resume, so messages up to now count as read.
            UnreadManager.getInstance().updateLastReadTime(conversation.getConversationUserId(), System.currentTimeMillis());

            if(adBannerView != null){
                adBannerView.start();
            }

            if (adBannerView != null) {
                adBannerView.ShowCloseViewForPrivateNumberSMS(mIsSendSMSBetweenPrivateNumber);
            }

            if(showHideAdEnable && !mIsSendSMSBetweenPrivateNumberCloseAd){

                showHideAdEnable = false;
                DialogUtil.showChangeModeToPayment(this);
            }
        }

        generalEndAdList();
        
        handleBottomSurprise();
        DtUtil.setActivityChatInBackground(false);
        // Heights are only taken once. The post runs after layout, when getHeight returns measured
        // values rather than 0.
        if(originContentHeight == 0){
            final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            // measure the heights once the layout has been done
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    originContentHeight = contentView.getHeight();
                    MessageChatActivity activity = MessageChatActivity.this;
                    MessageChatActivity.setListViewHeightOrigin(activity, activity.listView.getHeight());
                }
            });
        }
        refreshSMSRateView(getSMSRateByConversation());

        if (mAdViewAbove != null) {
            mAdViewAbove.setAlive(true);
        }
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    
    // The per-conversation setup of onStart; onNewIntent runs it too when it switches the resumed chat.
    private void setUpConversation() {
        setChatSetting();
        ChatMgr.getInstance().addListener(this);
        
        // Block, unknown-number and delete layouts apply only to type 0. Other types are always
        // treated as known users.
        // The unknown-number and block banners of the chat switched from are hidden.
        if(conversation.getType() == 0){
            setBlockLayout();
            setUnKnownNum();
            setDeleteLayout();
        }else{
            conversationUserIsKnown = true;
            if (unknownLayoutContainer != null)
                unknownLayoutContainer.setVisibility(View.GONE);
            if (blockInfoLayoutContainer != null)
                blockInfoLayoutContainer.setVisibility(View.GONE);
        }
        setListener();
        setTitleName();
        setUnloadNum();
    }

    
    @Override
    public void onStart() {
        super.onStart();
        DTApplication.getInstance().setCurrentActivity(this);
        activityStatus = START;
        checkIsSmsBetweenPrivateNumber(conversation);

        // If the same conversation is shown again, cached messages are kept. Otherwise the bitmap
        // cache and the message list are cleared, and the adapter is dropped so refreshChatMsgList
        // builds it again.
        if(curConId != null && curConId.equals(ChatMgr.getInstance().getCurrentConversationUserId())){
            TZLog.i("MessageChatActivity", "Chat onStart curConId = CurConversationUserID=" + curConId);
        }else{
            BitmapMemoryCache.getInstance().clear();
            TZLog.i("MessageChatActivity", "Chat onStart curConId != CurConversationUserID=" + ChatMgr.getInstance().getCurrentConversationUserId());
            curConId = ChatMgr.getInstance().getCurrentConversationUserId();
            ChatMgr.getInstance().clearMessages();
            messageAdapter = null;
            refreshChatMsgList();
            // The field shows this chat's own draft (onPause kept the draft of a chat switched from).
            edit.setText(null);
            resetInputDraft();
        }
        setUpConversation();

        if(conversation.getType() == 4){
            mOfferPlacement = 4;
        }else if(conversation.getType() == 3
                || ConversationTypes.isGroupType(conversation.getType())){
            mOfferPlacement = 8;
        }
        TZLog.i("MessageChatActivity", "conversationType = " + conversation.getType() + " ; mOfferPlacement = " + mOfferPlacement);

        if (isShowOfferBar()) {
            SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
        }

        // The offer layout is built once per instance. It is skipped when ads are closed for SMS
        // between private numbers.
        if (adBannerView == null && !mIsSendSMSBetweenPrivateNumberCloseAd) {
            initOfferItemLayout();
        }

        if(conversation.getNotice() != null){
            // The blocked message and a matching last message (type 1048608) are marked read
            // before the manager stores the read state. This way the conversation list and the
            // store agree.
            if(conversation.getNotice().getIsRead() == 0){
                conversation.getNotice().setIsRead(1);
                if(conversation.getLastMessage() != null &&
                        conversation.getLastMessage().getMsgType() == 1048608){
                    conversation.getLastMessage().setIsRead(1);
                }
                BlockInboundSmsManager.getInstance().markMessageRead(conversation.getNotice());
            }
            BlockInboundSmsManager.getInstance().receiveInboundSmsForConversation(conversation.getConversationUserId(), 2);
        }
        // The same read marking applies to blocked unknown-number messages, using last-message
        // type 1048626.
        if(conversation.getPendingMessage() != null && conversation.getPendingMessage().getIsRead() == 0){
            conversation.getPendingMessage().setIsRead(1);
            if(conversation.getLastMessage() != null &&
                    conversation.getLastMessage().getMsgType() == 1048626){
                conversation.getLastMessage().setIsRead(1);
            }
            BlockInboundSmsManager.getInstance().markMessageRead(conversation.getPendingMessage());
        }
        shareFiles(shareAction, shareType, shareIntent);
        // Only the action is cleared after sharing, so the same intent is not shared again on the
        // next onStart.
        shareAction = null;

    }

    @Override
    public void onStop() {
        super.onStop();
        if(conversation != null){
            previousFloatSize = conversation.getReservedFloat();
        }
        stopTimeTask();
        // Playback is left running when mIsSensorChanged is set. Otherwise voicemail and SMS voice
        // playback are stopped with the screen.
        if (!mIsSensorChanged) {
            VoicemailPlayer.getInstance().pause();
            VoicemailPlayer.getInstance().stopPlayback();

            SmsVoicePlayManager.getInstance().pausePlayback();
            SmsVoicePlayManager.getInstance().stopPlayback();
        }
        
        AdManager.getInstance().cancelInterstitial();
        
        if(adBannerView != null){
            adBannerView.stop();
        }
        AdapterView listView = this.listView;
        // The item count is remembered only when the list was scrolled to its last row.
        if(listView != null && listView.getLastVisiblePosition() == this.listView.getCount() - 1){
            mLastScrolledItem = this.listView.getCount();
        }
        // An unfinished recording is stopped so it does not continue while the screen is hidden.
        if(recordButton != null){
            recordButton.stopRecording();
        }
        DtUtil.setActivityChatInBackground(true);

        if (mAdViewAbove != null) {
            mAdViewAbove.destory();
        }
    }

    @Override
    public void onSwitchToPushToTalkMode() {
        enterPushToTalkMode();
        PushToTalkManager.getInstance().notifyListeners();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Delete and forward buttons dim to 0.2 alpha while pressed and return to full alpha on up
        // or cancel. Returning false lets the normal click still fire.
        if (v.getId() == R.id.edit_delete || v.getId() == R.id.edit_forward) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;

            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.2f);
                break;
            }
        }
        return false;
    }

	
	@Override
    public boolean onTouchRecordButton() {
        // Recording is refused while an app call or a phone call is active. The call dialog is
        // shown on the current activity instead.
        if(CallManager.getInstance().getCurrentCall() != null ||
                CallManager.isTelephonyCallActive()){
            DialogUtil.ShowDialogInCallForVoiceOrVideo(DTApplication.getInstance().getCurrentActivity(), 0);
            return false;
        }
        boolean startRecoding = onStartRecording();
        if(startRecoding){
            // The footer is hidden only if recording really started.
            footLayout.setVisibility(View.INVISIBLE);
            checkShouldShowFreeCallTips();
        }
        return startRecoding;
	}

	
	@Override
	public void onVociePlayerUnmuted(String msgId, String senderId){
	    // Callbacks for recalled messages are dropped before the lookup. The lookup result is cast
	    // to DtVoiceMessage without a type check.
	    if (isMessageRecalled(senderId, msgId)) return;

	    DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
	    if(msg != null){
	        msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
	    }
	}

	@Override
	public void onVoiceMessageAudioRouteChanged(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoiceMessageEnded(String msgId, String senderId, int duration) {
	    TZLog.i("MessageChatActivity", "onVoiceMessageEnded");
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setDuration(duration);
            // A remaining time of 0 is replaced with the full duration, so the next play shows the
            // whole length.
            if(msg.getRemainPlayingTime() == 0){
                msg.setRemainPlayingTime(duration);
            }
            // The item is redrawn only while its voice data is not ready yet.
            if(!msg.isVoiceMessageDataReady()){
                refreshViewForImageOrVideoOrVoiceItem(msg);
            }
        }
	}

	@Override
	public void onVoicePlayerMuted(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.MUTE);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerPaused(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PAUSE);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerRemainPlayTimeChanged(int remainTime, String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setRemainPlayingTime(remainTime);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerResumed(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

	@Override
	public void onVoicePlayerStarted(String msgId, String senderId) {
        if (isMessageRecalled(senderId, msgId)) return;

        DtVoiceMessage msg = (DtVoiceMessage)ChatMgr.getInstance().getMessageBySender(senderId, msgId);
        if(msg != null){
            msg.setVoiceMessageWaveState(VoiceMessageWaveState.PLAY);
            // Each start resets the countdown to the full duration.
            msg.setRemainPlayingTime(msg.getDuration());
            // The first play of a received unread voice message marks it read and clears its
            // notification. Sent messages are never changed here.
            if(!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) 
                    && msg.getIsRead() == 0){
                msg.setIsRead(1);
                NotificationSoundControler.setConversationReadState(msg.getConversationId(),true);
                ToolsForNotification.cancelNotificationMessage(msg);
            }
            refreshViewForImageOrVideoOrVoiceItem(msg);
        }
	}

    @Override
    public void onVoicePlayerStoped(String playedMsgId, String hashCode) {
        // A recalled message is skipped before lookup, so no wave state is written to a message
        // that was withdrawn.
        if (isMessageRecalled(hashCode, playedMsgId)) {//先判断信息是不是被撤回
            return;
        }
        DtVoiceMessage voiceMessage = (DtVoiceMessage) ChatMgr.getInstance().getMessageBySender(hashCode, playedMsgId);
        if (voiceMessage != null) {
            TZLog.i("MessageChatActivity", String.format("onVoicePlayerStoped msgId(%s) senderId(%s)", playedMsgId, hashCode));
            voiceMessage.setVoiceMessageWaveState(VoiceMessageWaveState.STOP);
            refreshViewForImageOrVideoOrVoiceItem(voiceMessage);
        }
    }

    public void refreshOfferItemLayoutForTimer() {
        if (mTimer == null) {
            // The timer is created once and repeats. Every 30000 ms it posts message 20 to
            // mHandler; later calls do nothing while it exists.
            mTimer = new DTTimer(30000, true, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    mHandler.sendEmptyMessage(20);
                }
            });
            mTimer.start();
        }
    }

    /**
     * 每次刷新对应的消息内容
     */
    public void refreshViewForImageOrVideoOrVoiceItem(DTMessage dtMessage) {

        int position = messageAdapter.getPositionByMessage(dtMessage.getSenderId(), dtMessage
                .getMsgId());

        if (position > -1) {
            int visiblePosition = listView.getFirstVisiblePosition();
            // getChildAt takes a position relative to the first visible row. For example, adapter
            // index 12 with first visible 10 gives child 2. A row that is off screen returns null
            // and is left to be bound when it scrolls in.
            View view = listView.getChildAt(position - visiblePosition);

            if (view != null) {
                messageAdapter.dispatchBindView(view, dtMessage, null, position);
            }

            // In edit mode, forward and delete are usable only while at least one message is
            // selected; otherwise they are disabled and dimmed to 0.2 alpha.
            if (edit_forward == EDIT) {
                if (messageAdapter.getSelectedCount() > 0) {
                    editForward.setEnabled(true);
                    editDelete.setEnabled(true);
                    editForward.setAlpha(1.0f);
                    editDelete.setAlpha(1.0f);
                } else {
                    editForward.setEnabled(false);
                    editDelete.setEnabled(false);
                    editForward.setAlpha(0.2f);
                    editDelete.setAlpha(0.2f);
                }
            }

        }
    }

    public void registerSensorListener() {
        // The listener field doubles as the registered flag, so repeated calls register only once.
        if (this.mSensorEventListener != null) {
            return;
        }

        if (this.mSensorManager == null) {
            this.mSensorManager = (SensorManager) this.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }

        final Sensor proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.mSensorEventListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            public void onSensorChanged(SensorEvent event) {
                // The proximity switch is skipped when a wired headset is in or the user has fixed
                // the route to the earpiece, so those choices are never overridden.
                if ((!DTAudioUtility.isWiredHeadsetOn()) &&
                        !(VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) ) {
                    // A reading at or above the sensor's maximum range means nothing is near the
                    // phone, so playback goes to the speaker; anything closer switches the speaker
                    // off, so audio plays through the earpiece.
                    if (event.values[0] >= proximitySensor.getMaximumRange()) {
                        boolean opened = DTAudioUtility.isSpeakerOpened();

                        if (!opened) {
                            // The sensor-changed flag is set before the speaker opens.
                            mIsSensorChanged = true;
                            TZLog.i("MessageChatActivity", "onSensorChanged openSpeaker");
                            DTAudioUtility.openSpeaker();
                        }
                    } else {
                        boolean opened = DTAudioUtility.isSpeakerOpened();

                        if (opened) {
                            TZLog.i("MessageChatActivity", "onSensorChanged closeSpeaker");
                            DTAudioUtility.closeSpeaker();
                        }
                    }
                }
            }
        };

        mSensorManager.registerListener(this.mSensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void sendFirstMsgWarnWhenUnbind(String num) {
        // The warning is posted only when the account is unbound, the identity type is 2 and this
        // number has not had a first message yet.
        if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND && UserIdentityCheckUtils.getUserIdentityType() == 2 && isSendFirstMsgWhenUnbind(num)) {
            mHandler.sendEmptyMessage(32);
        }
    }

    public void setBlockLayout() {
        if (conversation != null) {
            TZLog.d("MessageChatActivity", "setBlockLayout " + conversation.getConversationUserId());
            // Only type 0 conversations get the block banner. The banner is always attached, and
            // its visibility alone reflects the block state.
            if (conversation.getType() == 0) {
                if (blockInfoLayoutContainer == null) {
                    blockInfoLayoutContainer = (LinearLayout) mActivity.findViewById(R.id.chat_blockinfo_layout_container);
                }

                // The block layout is inflated once and reused, so clearing the container first
                // detaches it from any earlier call; adding a view that still has a parent would
                // throw.
                blockInfoLayoutContainer.removeAllViews();

                //inflate block container
                if (blockInfoLayout == null) {
                    blockInfoLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.messages_chat_block_layout, null);
                }

                long contatUserId = ToolsForAll.parseLong(conversation.getConversationUserId());

                //set text and listener
                if (blockInfoLayout != null) {
                    String blockDisplayName = BlockListManager.getInstance().getBlockUserDisplayName(contatUserId);
                    String lockerHint = getString(R.string.messages_chat_block_hint, blockDisplayName);

                    TextView tv = (TextView) blockInfoLayout.findViewById(R.id.chat_block_text);

                    if (tv != null) {
                        tv.setText(lockerHint);
                    }

                    blockInfoLayout.setOnClickListener(this);
                }

                //add block container
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                blockInfoLayoutContainer.addView(blockInfoLayout, params);

                if (BlockListManager.getInstance().isBlocked(contatUserId)) {
                    TZLog.d("MessageChatActivity", " is block user");

                    if (blockInfoLayoutContainer != null) {
                        blockInfoLayoutContainer.setVisibility(View.VISIBLE);
                    }

                } else {
                    TZLog.d("MessageChatActivity", " is not block user");

                    if (blockInfoLayoutContainer != null) {
                        blockInfoLayoutContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The background source is picked in this order: the conversation's reserved string, then the
     * account download URL, then the conversation extra text, then "". The unbraced nested if/else
     * binds only to the outer if, so a non-empty reserved string is kept as is.
     */
    public void setChatSetting() {
        String backgroundSource = conversation.getReservedString();
        String extraText = conversation.getExtraText();
        String downloadUrl = AccountManager2.getInstance().getDownloadUrl();
        if (backgroundSource == null || backgroundSource.isEmpty())
            if (downloadUrl != null && !downloadUrl.isEmpty())
                backgroundSource = downloadUrl;
            else if (extraText != null && !extraText.isEmpty())
                backgroundSource = extraText;
            else
                backgroundSource = "";
        // A value starting with "http" (which also matches https) is fetched asynchronously. The
        // background is cleared now so the old image does not show while the new one downloads.
        if (backgroundSource.startsWith("http")) {
            setBackground(null);
            BackGroundImageDownloaderItem downloaderItem = new BackGroundImageDownloaderItem();
            downloaderItem.setConUserId(this.conversation.getConversationUserId());
            downloaderItem.setImageUrl(backgroundSource);
            BackGroundImageDownloaderManager.getInstance().downloadBackgroundImage(downloaderItem);
        } else if (!"".equals(backgroundSource)) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(backgroundSource);
            // The decoded file is rotated by the image's stored orientation before use. The null
            // check follows the rotation, so it covers both a failed decode and a failed rotation.
            bitmap = ToolsForImage.rotateBitmapByDegree(bitmap, ToolsForImage.getBitmapDegree(backgroundSource));
            if (bitmap != null) {
                Drawable preDrawable = getBackground();
                // The previous bitmap is recycled before the new drawable replaces it, so repeated
                // calls do not keep old backgrounds in memory.
                if (preDrawable instanceof BitmapDrawable) {
                    Bitmap preBtm = ((BitmapDrawable) preDrawable).getBitmap();
                    if (preBtm != null && !preBtm.isRecycled()) {
                        preBtm.recycle();
                    }
                }
                Drawable drawable = new BitmapDrawable(this.res, bitmap);
                this.setBackground(drawable);
            } else {
                setBackground(null);
            }
        } else {
            setBackground(null);
        }
        float textSize = conversation.getReservedFloat();
        long savedTime = conversation.getSavedTime();
        long fontSizeTime = AccountManager2.getInstance().getFontSizeTime();
        // The conversation's own size applies unless it is unset (0) or the global font size was
        // changed after this conversation was saved. In either case the account value from
        // getSpeed is used.
        if ((textSize == 0.0F) || (fontSizeTime > savedTime))
            textSize = AccountManager2.getInstance().getSpeed();
        // Only the middle and large sizes are accepted; any other value, including an unexpected
        // stored float, falls back to the normal size.
        if (textSize == ChatBackgroundManager.textSizeMiddle)
            ChatMgr.textSize = textSize;
        else if (textSize == ChatBackgroundManager.textSizeLarge)
            ChatMgr.textSize = textSize;
        else
            ChatMgr.textSize = ChatBackgroundManager.textSizeNormal;
    }

    public void setDeleteLayout() {

        if (conversation != null) {
            TZLog.d("MessageChatActivity", "setDeleteLayout " + conversation.getConversationUserId());
            if (conversation.getType() == 0) {//设置联系人标志
                long id = 0;

                // A non-numeric conversation user id leaves the layout unchanged.
                try {
                    id = Long.parseLong(conversation.getConversationUserId());
                } catch (NumberFormatException e) {
                    return;
                }

                if ((UnknownUserManager.getInstance().isDeleteMaster(id))) {
                    if (unknownLayoutContainer != null) {
                        unknownLayoutContainer.setVisibility(View.GONE);
                    }

                } else {
                    TZLog.d("MessageChatActivity", " isDeleteMaster slave ");
                }
            }
        }
    }

/*
==========================================================================
下面为聊天界面的一些监听，用于响应功能的实现。
===========================================================================
 */

    /**
     * 设置下拉刷新、列表适配器和列表触摸的监听
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListener() {

        // Pull-to-refresh is wired only while ChatUtil reports older messages remaining.
        if (ChatUtil.remainingCount > 0) {
            mPullToRefreshListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // In orientation 0 with a non-empty list, handler message 0 is sent unless the
                    // oldest loaded message has type 1048589. In that case, or when the list is
                    // empty, more messages are loaded directly.
                    if (MessageChatActivity.getCurrentOrientation(MessageChatActivity.this) == 0) {
                        if (MessageChatActivity.this.messageAdapter.getCount() > 0) {
                            TZLog.i("MessageChatActivity", "mPullToRefreshListView OnRefreshListener");

                            DTMessage dtMessage = (DTMessage) MessageChatActivity.this.messageAdapter.getItem(0);
                            if (dtMessage != null && dtMessage.getMsgType() != 1048589) {
                                mChatHandler.sendEmptyMessage(0);
                                TZLog.i("MessageChatActivity", "mPullToRefreshListView OnRefreshListener send empty message");
                            } else {
                                MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
                            }
                        } else {
                            MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
                        }
                    } else {
                        mChatHandler.sendEmptyMessage(0);
                    }
                }
            });
        }

        // The adapter is built once. When opened at a given message id, its position is stored for
        // scrolling; an id that is not found scrolls to item 3 instead.
        if (messageAdapter == null) {
            messageAdapter = new MessageChatListAdapter(this, ChatMgr.getInstance().getSortedMessages(), curMessageSqlId);
            TZLog.i("MessageChatActivity", "adapter's size is " + messageAdapter.getCount());
            listView.setAdapter(messageAdapter);
            if (this.curMessageSqlId > 0) {
                String msgId = String.valueOf(curMessageSqlId);
                int flag = ChatMgr.getInstance().getMessagePositionBySqlId(msgId);
                mIsScrolled = true;
                if (flag == -1) {
                    this.mLastScrolledItem = 3;
                } else {
                    this.mLastScrolledItem = flag;
                }
                TZLog.i("MessageChatActivity", "redmsg position:" + flag);
            }
        }
        // Visible rows are rebound only when the text size differs from the one used last time,
        // and the new size is then remembered.
        if (this.previousFloatSize != ChatMgr.textSize) {
            refreshVisibleItem();

            previousFloatSize = ChatMgr.textSize;
        }

        restorePositionInListView();
        //去除键盘
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MessageChatActivity.callHideKeyboard(MessageChatActivity.this);
                    MessageChatActivity.callHideBottomMenu(MessageChatActivity.this);
                    MessageChatActivity.triggerExitSearchMode(MessageChatActivity.this);
                }
                // On release, the keyboard and bottom menu are hidden only if the touch ended more
                // than 15 dp above the list bottom. At density 3, SPACE is 45 px, so on a list
                // 1800 px high a release at y 1780 (20 px from the bottom) keeps them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int y = (int) event.getY();
                    int height = MessageChatActivity.this.listView.getHeight();
                    int bottomSpace = height - y;
                    int SPACE = (int) (MessageChatActivity.this.res.getDisplayMetrics().density * 15.0F);

                    if (!isAddSpan && bottomSpace > SPACE) {
                        hideSoftInputFromWindow(true);
                        MessageChatActivity.callHideBottomMenu(MessageChatActivity.this);
                    }
                    // The add-span flag is cleared on every release, so it only suppresses hiding
                    // for the one touch that set it.
                    MessageChatActivity.setAddSpan(MessageChatActivity.this, false);
                }
                // Returning false lets the list still scroll and deliver item clicks after this
                // handler runs.
                return false;
            }
        });

        setBtnEnabled();


    }

    /**
     * at群成员的监听
     */
    public void setMemViewListener() {
        mConMemView.setOnMemberSelecteListener(new ConversationMemberSelectView.MemberSelectListener() {
            @Override
            public void onMemberSelected(String displayName, String userId) {
                String atMsg = displayName + " ";
                atMember(atMsg, userId);
                // The member picker is removed and its reference cleared after both a selection
                // and a cancel, so the next @ creates a fresh one.
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeView(mConMemView);
                }
                mConMemView = null;
            }

            @Override
            public void onCancel() {
                // On cancel, message 27 is posted 300 ms later rather than handled at once.
                MessageChatActivity.this.mHandler.sendEmptyMessageDelayed(27, 300);
                if (mContainer.getChildCount() > 0) {
                    mContainer.removeView(mConMemView);
                }
                mConMemView = null;
            }
        });
    }

    /**
     *
     * 设置聊天对象的在线状态的方法
     */
    public void setServerStatusForFacebook() {
        TZLog.i("MessageChatActivity", "setServerStatusForFacebook is called");
        // The unknown-contact layout is initialized lazily before its container is hidden.
        if (unknownLayout == null) {
            initUnknowLayout();
        }

        if (conversation.getType() == 1) {
            chat_status.setText("");
            chat_status.setVisibility(View.GONE);
            unknownLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 将当前的对话的状态设置上去
     */
    public void setStatus() {
        AssertUtil.checkNotNull("conversation should not be null", conversation);

        if (conversation != null) {
            if (!AppConnectionManager.getInstance().isLoggedIn() && !AppConnectionManager.getInstance().isConnecting()) {
                String disconnectedTitle = getString(R.string.dialog_disconnected_disconnected);

                this.chat_status.setVisibility(View.GONE);
                this.chat_title.setText(disconnectedTitle);
            } else {
                if (conversation.getType() == 0) {
                    this.chat_status.setVisibility(View.VISIBLE);

                    // For a one-to-one chat, presence text is written only when there is no call
                    // with this user; during a call the status line is left untouched.
                    DTCall call = CallManager.getInstance().findCallByNumber(conversation.getConversationUserId());
                    if (call == null) {
                        String status = ToolsForPresence.GetStatusForElraniaChat(this.conversation);

                        if (status != null) {
                            // An empty status hides the line, but the text is still set, so the
                            // next visible state does not show stale text.
                            if (status.isEmpty()) {
                                this.chat_status.setVisibility(View.GONE);
                            }

                            this.chat_status.setText(status);
                        }
                    }
                } else if (conversation.getType() == 3) {
                    DTCall currentCall = getCurrentCall();
                    // A connected call with this number shows elapsed time, e.g. 65000 ms becomes
                    // 65 seconds before formatting. It returns early, so the translation and guide
                    // steps below are skipped.
                    if (currentCall != null && !conversation.isGroup() && ((GroupConversation)conversation).getPhoneNumbers().get(0).equals(currentCall.getCallingPhoneNumber())
                            && currentCall.isCallConnected()) {
                        String strCall = getString(R.string.messages_chat_incall);
                        if (currentCall.getCallDurationMs() >= 0) {
                            String conntime = DtUtil.secondsToCallTimeFormat((int) (currentCall.getCallDurationMs() / 1000));
                            chat_status.setText(String.format(strCall, conntime));
                        }else{
                            chat_status.setText("");
                        }
                        return;
                    } else {
                        this.chat_status.setVisibility(View.VISIBLE);
                        String status = ToolsForPresence.getStatusForPSTNChat(this.conversation);
                        if (status != null) {
                            if (status.isEmpty()) {
                                this.chat_status.setVisibility(View.GONE);
                            }
                            this.chat_status.setText(status);
                        } else {
                            this.chat_status.setVisibility(View.GONE);
                        }
                    }
                } else if (ConversationTypes.isGroupChatType(conversation.getType())) {
                    this.chat_status.setVisibility(View.VISIBLE);
                    String groupStatus = ToolsForPresence.getStatusForPSTNGroupChat(this.conversation);
                    if (groupStatus != null) {
                        if (groupStatus.isEmpty()) {
                            this.chat_status.setVisibility(View.GONE);
                        }
                        this.chat_status.setText(groupStatus);
                    } else {
                        this.chat_status.setVisibility(View.GONE);
                    }
                }

                // Edit mode shifts the status by mTranslationX. Otherwise the shift is reset to 0
                // so it does not remain after leaving edit mode.
                if (this.edit_forward != 0 && this.chat_status.getVisibility() == View.VISIBLE) {
                    this.chat_status.setTranslationX(mTranslationX);
                } else {
                    this.chat_status.setTranslationX(0);
                }

                // For the first 3000 ms after startTime, when the guide is enabled, the status
                // line is forced visible. A tap hint replaces the text only for conversations
                // whose valid value is 0.
                if (System.currentTimeMillis() - startTime < 3000 && DTApplication.getInstance().needShowChatGuide()) {

                    this.chat_status.setVisibility(View.VISIBLE);

                    if (conversation.getValid() == 0) {
                        if (conversation.isGroup()) {
                            chat_status.setText(R.string.chat_tap_group_info);
                        } else {
                            chat_status.setText(R.string.chat_tap_contact_info);
                        }
                    }
                }

                return;
            }
        } else {
            conversationIsNull("setStatus");

        }
    }

    public void setStatusForConnectRefresh(String noConnet) {
        // Only an empty, non-null string triggers a full status refresh; null goes on to the
        // connection check.
        if (noConnet != null && noConnet.isEmpty()) {
            setStatus();
        } else if (!AppConnectionManager.getInstance().isLoggedIn() && AppConnectionManager.getInstance().isDisconnectedOrFailed()) {
            this.chat_status.setVisibility(View.GONE);
            this.chat_title.setText(noConnet);
        } else {
            setTitleName();
        }
    }

    public void setTitleName() {
            String titleName = ToolsForMessage.GetTitleNameForChat(conversation);//获取对象的名字

            if (titleName != null) {
                chat_title.setText(titleName);
            } else {
                chat_title.setText(getString(R.string.unknown));
            }

            setStatus();

            if (conversation.getType() == 1) {
                setServerStatusForFacebook();
            }
        // Type 4 is handled after setStatus so that hiding the status line, input bar and
        // unknown-contact hint overrides whatever setStatus showed.
        if (conversation.getType() == 4) {
            chat_status.setVisibility(View.GONE);

            // 隐藏输入框
            if (m_rl_sendmessage != null)
                m_rl_sendmessage.setVisibility(View.GONE);
            // 隐藏头部是否可以发消息的提示
            if (unknownLayout != null) {
                unknownLayoutContainer.setVisibility(View.GONE);
            }
        }

    }

	public void setUnKnownNum(){
		if (conversation != null) {
			TZLog.i("MessageChatActivity", "setUnKnowNum is called-conversation id: " + conversation.getConversationUserId());
			if (conversation.getType() == 0) {
				if (unknownLayout == null) {
					initUnknowLayout();
				}

				try {
					conversationUserIsKnown = ContactNameCache.getInstance().containsName(Long.parseLong(conversation.getConversationUserId()));
				}catch (NumberFormatException e) {

				}
				if(conversationUserIsKnown){
					if(unknownLayoutContainer!=null)
					{
						unknownLayoutContainer.setVisibility(View.GONE);
					}
				}else{
					if(isShowUnknownAndFollowerLayout()) {
						unknownTextLayout.setVisibility(View.VISIBLE);
						facebookServerText.setVisibility(View.GONE);
						facebookRetryBtn.setVisibility(View.GONE);
						unknownLayoutContainer.setVisibility(View.VISIBLE);

						int unknown = conversation.getUnknownMsgCount();
						String userTitle = conversation!=null&&!conversation.isGroup()?ToolsForMessage.GetTitleNameForChat(conversation):"";
						if (FollowListManager.getInstance().isFollowedByPush(conversation)) {
							unknownText.setText(getString(R.string.add_follow_title,userTitle));
							unknownAddText.setText(getString(R.string.add_follow_message));
						} else {
							String tempText = unknown >= 5? String.format(getString(R.string.messages_chat_unknown_hint), unknown) : String.format(getString(R.string.messages_chat_unknown_hint_num), unknown >= 0 ? unknown : 0);
							unknownText.setText(tempText);
							unknownAddText.setText(getString(R.string.messages_chat_unknown_hint_add_friend));
						}
						
						unknownAddText.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								long userId = 0;
								if(MessageChatActivity.getConversation(MessageChatActivity.this) != null && !MessageChatActivity.getConversation(MessageChatActivity.this).isGroup()) {
									try {
									userId = Long.valueOf(MessageChatActivity.getConversation(MessageChatActivity.this).getConversationUserId());
									}catch(NumberFormatException e){
										TZLog.e("MessageChatActivity", "setUnKnownNum err : " + e.getMessage());
									}
								}
								if (userId > 0) {
									if (MessageChatActivity.getConversation(MessageChatActivity.this).getType() == 0) {
										// check whether this page is for an unblocked conversation first
										if(BlockListManager.showUnblockConfirm(MessageChatActivity.getActivity(MessageChatActivity.this), userId)){
											return;
										}

										if (me.core.app.im.manager.ContactManager.showUnknownTlakWarning(MessageChatActivity.getActivity(MessageChatActivity.this), userId)) {
											return;
										}
									}

									DTFollowerInfo follow = FollowListManager.getInstance().findFollower(userId);
								    if (follow != null) {
										DTUserItem buddy = new DTUserItem(userId, follow.elraniaID, follow.displayName);
										InviteFriendUtil.setupBuddyPair2(buddy);
										return;
									}
									InviteFriendUtil.openInviteElraniaUser(MessageChatActivity.getActivity(MessageChatActivity.this), userId, false);
								}
							}
						});

						if (unknown <= 0) {
							edit.setEnabled(false);
							setCallEnabledFalse();
							setSendEnabledFalse();
						}
					} else {
						this.unknownLayoutContainer.setVisibility(View.GONE);
					}
				}
			}
		}			
	}

	public void setUnloadNum() {
		TZLog.d("MessageChatActivity", "setUnloadNum");
		if (edit_forward == 0) {
			int dd = ChatUtil.remainingCount;
			if(dd > 0){
				Integer unreadCount = UnreadManager.getInstance().getUnreadNum(curConId);
				messageAdapter.updateUnloadCount(dd, unreadCount);
				DTMessage msg = (DTMessage) messageAdapter.getItem(0);
				if(msg != null && msg.getMsgType() == 1048590) {
					messageAdapter.notifyDataSetChanged();
					return;
				}else if(listView.getFirstVisiblePosition() == 0){
			   		View v =listView.getChildAt(0);
					messageAdapter.getView(0, v,listView);
				 }
			}
		}
	}

	public boolean showNetWorkNoData(){
		if(!DTApplication.getInstance().getNetworkMonitor().isReachable()) {
			DialogUtil.ShowDialogForNetworkNoData(this);
			return false;
		}
		return true;
	}

	public void showSurpriseRightPop() {
		if (!isCanShowRightSurprise()) {
			return;
		}

		initRightPopupWindow();

		if (isShowKeyboard()) {
			hideKeyboard();
			if(!isDealDelayInputAction) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reallyShowRightPopupWindow();
						MessageChatActivity.setDealDelayInputAction(MessageChatActivity.this, false);
					}
				},800);
				isDealDelayInputAction = true;
			}

		}else{
			if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
				reallyShowRightPopupWindow();
			}else{
				if (addStatus != BOTTOM_TOOL_STATUS_DEFAULT) {
					onAddMoreBtnClick();
				}
				if(!isDealDelayToolsPopLayoutAction) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reallyShowRightPopupWindow();
							MessageChatActivity.setDealDelayToolsPopLayoutAction(MessageChatActivity.this, false);
						}
					},800);
					isDealDelayToolsPopLayoutAction = true;
				}
			}
		}

	}

	public void startAnimationForCall(ImageView imageView,boolean isCome) {
		if (isCome) {
			imageView.setBackgroundResource(R.drawable.anim_calling_w);
		}else {
			imageView.setBackgroundResource(R.drawable.anim_calling_b);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		this.animationDrawable = animationDrawable;
		Message msg = new Message();
		msg.what = 7;
		mHandler.sendMessage(msg);
	}

	public void stopSMSVoicePlayUI(String senderId, String msgId) {
		DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage) ChatMgr.getInstance()
				.getMessageBySender(senderId, msgId);

		if(smsMmsMessage != null) {
			TZLog.i("MessageChatActivity", "stopSMSVoicePlayUI senderId:" + senderId + " msgId:" + msgId);
			smsMmsMessage.setWaveState(VoiceMessageWaveState.STOP);
			smsMmsMessage.setRemainPlayingTime(0);
			refreshViewForImageOrVideoOrVoiceItem(smsMmsMessage);
		}
	}

	public void onPresenceChanged(long memberId) {
	}

	@Override
	public void onUserStartListeing(String userDevId) {

	}

	@Override
	public void onMultipleUsersStartListeing(int channel) {

	}

	@Override
	public void onUserEndListeing() {

	}

	@Override
	public void onPttRecordingStart() {

	}

	@Override
	public void onPttRecordingTimeUpdate(int timeElapsed) {

	}

	@Override
	public void onChatDataSetChanged() {

	}

	public void stopTimeTask() {
		if (mTimer != null) {
			mTimer.stopTimer();
			mTimer = null;
		}
	}

	public void unregisterSensorListener() {
		if (mSensorManager != null && mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
			mSensorEventListener = null;
		}
		mIsSensorChanged = false;
	}

	public class ChatScrollListener implements AbsListView.OnScrollListener {

		public ChatScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// count down the new-message badge as unread messages scroll into view
			if(MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).getVisibility() == View.VISIBLE) {
				totalItemCount = MessageChatActivity.this.messageAdapter.getMessageCount();
				int unreadCount = newChatUnreadCount;
				if((firstVisibleItem + visibleItemCount + unreadCount - 1) >= totalItemCount){
					newChatUnreadCount = unreadCount - 1;
					MessageChatActivity.getChatUnreadMessageList(MessageChatActivity.this).poll();
					if (newChatUnreadCount <= 0) {
						newChatUnreadCount = 0;
						MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).setVisibility(View.GONE);
					}
					MessageChatActivity.getNewChatUnreadView(MessageChatActivity.this).setText(String.valueOf(newChatUnreadCount));
				}
			}

			if(MessageChatActivity.getCurMessageSqlId(MessageChatActivity.this) >= 0 && MessageChatActivity.getEditForward(MessageChatActivity.this) == 0){
				int endPosition = MessageChatActivity.this.listView.getLastVisiblePosition();
				int lastIndex = endPosition + 1;
				if (lastIndex == totalItemCount && !MessageChatActivity.this.isLoadMoreAfter && totalItemCount > 0) {
					DTMessage lastItem = (DTMessage) MessageChatActivity.this.messageAdapter.getItem(endPosition);
					if(lastItem.getMsgSqlId() < ChatUtil.countMessages(lastItem.getConversationId())) {
						MessageChatActivity.setLoadMoreAfter(MessageChatActivity.this, true);
						MessageChatActivity.invokeLoadMoreMessages(MessageChatActivity.this, false);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				mIsScrolled = true;
				mLastScrolledItem = view.getFirstVisiblePosition();
				if( view.getChildAt(0) != null ){
					mLastScrolledItemToTop = view.getChildAt(0).getTop();
				}

				int lastIndex = MessageChatActivity.this.listView.getLastVisiblePosition();
				ListView lv = MessageChatActivity.this.listView;
				View current = lv.getChildAt(lastIndex - lv.getFirstVisiblePosition());
				if (current != null) {
					boolean lastItemFullyVisible = MessageChatActivity.this.listView.getHeight() >= current.getBottom();
					if (lastIndex == MessageChatActivity.this.listView.getCount() - 1 && lastItemFullyVisible) {
						if(newChatUnreadCount > 0) {
							MessageChatActivity.this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							MessageChatActivity.this.messageAdapter.setEnabled(false);
							MessageChatActivity.this.messageAdapter.notifyDataSetChanged();
						} else {
							MessageChatActivity.this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}
				}
			}
		}
	}

	private boolean canSendSMSWhenNotBind() {
		return true;
	}

	private void onClickForMenuFavorite(DTMessage msg, Activity activity) {
		if (msg != null && msg.getMsgType() != 1048602 && msg.getMsgType() != 1048601) {
			if (msg.getMsgType() == 2 || msg.getMsgType() == 17 || msg.getMsgType() == 91) {
				DtSharingContentMessage message = (DtSharingContentMessage) msg;
				if (message.isGif()) {
					FavoriteGifManager.INSTANCE.addFavoriteGif(message.getGifId(), message.getBigClipPath(), new Function1<Boolean, Unit>() {
						@Override
						public Unit invoke(Boolean aBoolean) {
							return null;
						}
					});
					GifEventTracker.INSTANCE.trackFavoriteFromChat(message.getGifId());
				} else {
					FavoriteMessageManager.getInstance().addFavorite(msg);
				}
			} else {
				FavoriteMessageManager.getInstance().addFavorite(msg);
			}
			showFavoriteAddedDialog(activity);
		}
	}

	private void precacheNative(){}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSMSAudioRecorderBeginEncodeEvent(SMSAudioRecorderBeginEncodeEvent event) {
	}

	private void showOfferBanner() {
	}
}
