/*
 * Runs the messages tab of the main screen. It inflates the tab's view stub, then shows either an
 * empty-state page or the conversation list page, and keeps that choice current as broadcasts and
 * EventBus events arrive. refreshConversationList is the central path: it checks whether any
 * conversation has content, builds or refreshes the matching page, then updates the red dot. A
 * long press opens a menu built from the conversation's type, and its choices lead to
 * toggleStickyOnTop, markConversationAsRead or showDeleteConfirmDialog. The constructor registers
 * with EventBus and a broadcast receiver, so unregisterEvents must undo both. The methods share
 * currentLayout, messageListAdapter, listView and numberGuideView, a list header whose Integer tag
 * identifies which guide it is.
 */
package me.core.app.im.layouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CustomDialog;
import app.wallet.WalletPrefs;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.callhistory.CallHistoryManager;
import subscription.SubscriptionRequests;
import app.stats.GaTracker;
import app.tips.ElraniaTipsManager;
import app.tips.TipInfo;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.tracking.AdsEventTracker;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

import me.core.app.im.activity.BlockedMessageActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.DTSearchActivity;
import me.core.app.im.activity.FirstClickHowToUseElraniaActivity;
import me.core.app.im.activity.MessageComposeActivity;
import me.core.app.im.activity.MessageFavoriteListActivity;
import me.core.app.im.activity.MoreActivity;
import me.core.app.im.activity.MoreSetupPasswordActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.adapter.MessageFirstListAdapter;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponse;
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponseKt;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.CallEndRefreshAdEvent;
import me.core.app.im.event.ChangeFreeModeEvent;
import me.core.app.im.event.GetFreeSMSModeEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.event.ObtainNoAdServiceEvent;
import me.core.app.im.event.ReceiveBlockedSMSEvent;
import me.core.app.im.event.ReceiveInboundSMSEvent;
import me.core.app.im.event.RewardAdClickEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.NewRegisterCreditRemainMgr;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneFreeUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.dialog.LockNumberFullScreenDialog;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSHelper;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.util.FreeTryUpdateEvent;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilNewUpdate;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilElraniaTips;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.view.ad.AdBannerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the keypad-bar callbacks (onTouch, setVisibility2, onBackPressed, rebindListeners)
 * and is the click listener for every view it wires with setOnClickListener(this). onClick
 * dispatches those clicks by view id.
 */
public class LayoutMessages implements KeypadBarListener, View.OnClickListener {
    private final static String TAG = "LayoutMessages";
    private DTActivity activity;
    /**
     * Holds whichever page was added last, either messages_first (empty state) or
     * messages_first_list (conversation list). Code decides which page is showing by comparing
     * this field with activity.findViewById of each page id.
     */
    private LinearLayout currentLayout;
    /**
     * Set by both page builders. refreshMessageFirstList treats null as "no page built yet" and
     * builds the list page instead of refreshing it.
     */
    private LinearLayout composeLayout;
    /**
     * Created only in initMessageFirstListView. Until the list page has been built it is null,
     * which is why the lifecycle methods and event handlers check it first.
     */
    private MessageFirstListAdapter messageListAdapter;
    private TextView titleText;
    private View searchContactHeader;
    private ImageView settingImageView;
    private ListView listView;
    private AdBannerView adBannerView;
    private ReconnectingLayout reconnectingLayout;
    private ReconnectingLayout listReconnectingLayout;
    private LinearLayout dataTransferLayout;
    private ViewGroup messageLayoutContainer;
    private LinearLayout setupPasswordLayout;
    private LinearLayout setupPasswordClearLayout;
    private ImageView composeImageView;
    private ImageView tipsComposeImage;
    /**
     * Recomputed by refreshConversationList. The loop there stops at the first conversation with
     * content, so the value is only ever 0 or 1. refreshRewardBanner reads it to decide whether to
     * place the offer-wall banner in the list.
     */
    private int conversationCount;
    /**
     * Optional list header. Its Integer tag says which guide it is: 0 for the package entrance
     * from createNumberGuideView and 3 for the expire guide from showExpireGuideView.
     * onGetFreeTrialState also checks for tag 1. removeGuideView resets the field to null.
     */
    private View numberGuideView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Indexes the adapter with the row id, not the position, because the position also
            // counts the search and guide header views. With headers present, ListView wraps the
            // adapter in HeaderViewListAdapter, which passes the real adapter's id for normal rows
            // and -1 for header rows.
            int idxJustForClicking = (int) id;
            Conversation conversation = messageListAdapter.getItem(idxJustForClicking);
            if (conversation != null) {
                // For a type 4 conversation with id "10000", the reward flag is set before
                // anything is opened, so the adapter can show it as clicked the next time it
                // draws.
                if (conversation.getType() == 4 && conversation.getConversationId().equals("10000")) {
                    TZLog.i(TAG, "itemClickListener:is secretary & last is reward type");
                    conversation.setRewardClicked(true);
                }

                // Every type except 8 and 9 opens its chat here and returns; id "30000" opens the
                // blocked-messages screen instead. Only types 8 and 9 go on to the tip handling
                // below.
                if (conversation.getType() != 8 && conversation.getType() != 9) {
                    //当为打开Blocked Message时
                    if ("30000".equals(conversation.getConversationId())) {//BLOCKED_MESSAGE
                        Intent intent = new Intent(activity, BlockedMessageActivity.class);
                        activity.startActivity(intent);
                        return;
                    }

                    openChatWindow(messageListAdapter.getItem(idxJustForClicking));
                    return;
                }

                // The first time a newly registered user taps a type 9 item, this opens the intro
                // screen instead of the tip page. The flag is saved before the activity starts, so
                // every later tap falls through to the web page.
                if (conversation.getType() == 9 && !SharedPreferencesUtilElraniaTips.getFirstClickHowToUseElrania()
                        && SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
                    SharedPreferencesUtilElraniaTips.setFirstClickHowToUseElrania(true);
                    Intent intent = new Intent(activity, FirstClickHowToUseElraniaActivity.class);
                    activity.startActivity(intent);
                    return;
                }

                if (conversation.getType() == 8) {
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "show_credits_click", null, 0);
                } else if (conversation.getType() == 9) {
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "show_tips_click", null, 0);
                    AppSeeUtil.addMessageTipsEvent();
                }

                // The last message's content is parsed into a TipInfo. Known placeholder keys for
                // url and title are replaced with localized string resources, and any other value
                // is used as it stands. For example, url "how_to_use_elrania_tips_url" becomes the
                // text of R.string.how_to_use_elrania_tips_url before openWebPage runs.
                DTMessage lastMessage = conversation.getLastMessage();
                if (lastMessage != null && lastMessage.getContent() != null) {
                    TipInfo tipInfo = ElraniaTipsManager.getInstance().parseTipInfo(lastMessage.getContent());
                    String url = tipInfo.url;
                    String title = tipInfo.title;
                    if (url.equals("how_to_use_elrania_tips_url")) {
                        url = DTApplication.getInstance().getBaseContext()
                                .getString(R.string.how_to_use_elrania_tips_url);
                    } else if (url.equals("how_to_earn_digntone_credits_tips_url")) {
                        url = DTApplication.getInstance().getBaseContext()
                                .getString(R.string.how_to_earn_digntone_credits_tips_url);
                    }
                    if (title.equals("how_to_use_elrania_tips_title")) {
                        title = DTApplication.getInstance().getBaseContext()
                                .getString(R.string.how_to_use_elrania_tips_title);
                    }
                    if (title.equals("how_to_earn_digntone_credits_tips_title")) {
                        title = DTApplication.getInstance().getBaseContext()
                                .getString(R.string.how_to_earn_digntone_credits_tips_title);
                    }
                    openWebPage(url, title);
                }

                // If the user has new messages, the unread count is reset to 0. Otherwise an
                // unread count of 1 is saved for that user id.
                if (UnreadManager.getInstance().hasNewMessage(conversation.getConversationUserId())) {
                    UnreadManager.getInstance().updateUnreadCount(conversation.getConversationUserId(), 0);
                } else {
                    UnreadManager.getInstance().saveUnreadCount(conversation.getConversationUserId(), 1);
                }
                // Marks messages read up to the last message's id and sender, stamped with the
                // current time. It is skipped when the conversation has no last message.
                if (lastMessage != null) {
                    ChatMgr.getInstance().updateMessagesToReadState(System.currentTimeMillis(),
                            lastMessage.getConversationUserId(), lastMessage.getMsgId(), lastMessage.getSenderId());
                }
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            // Uses the same id-based lookup as the click listener, for the same reason: header
            // views shift the positions.
            int idxCntactJustForLongClick = (int) id;
            final Conversation conversation = messageListAdapter.getItem(idxCntactJustForLongClick);
            // Returning false for a missing item or the ad row leaves the long press unconsumed,
            // so no menu appears for them.
            if (conversation == null) {
                return false;
            }
            if ("me.elrania.ad.userid".equals(conversation.getConversationId())) {
                return false;
            }

            boolean isEnableMarkAsRead = false;
            final String tempTitle = ToolsForMessage.GetTitleNameForMessage(conversation);

            Integer unreadNum = UnreadManager.getInstance().getUnreadNum(conversation.getConversationId());
            String strMarkAsRead = activity.getResources().getString(R.string.mark_as_read);
            // && binds tighter than ||, so mark-as-read is offered when the unread count is at
            // least 1, or when notifications for this chat are muted and it still has new
            // messages. Example: unreadNum 0, muted group, hasNewMessage true gives true;
            // unreadNum null and not muted gives false.
            if (unreadNum != null && (unreadNum >= 1)
                    || ((conversation.isGroup() ? !ToolsForNotification.shouldPresentGroupNotification(conversation
                    .getConversationId()) : !ToolsForNotification
                    .shouldPresentOneNotification(conversation
                            .getConversationUserId()))
                    && UnreadManager.getInstance()
                    .hasNewMessage(conversation.getConversationId()))) {
                isEnableMarkAsRead = true;
            }

            // The sticky item's label depends on the current state, and the dialog handlers match
            // choices against this exact text. A label taken from a different state would never
            // match.
            String stickyontop;
            if (conversation.isStickyOnTop()) {
                stickyontop = activity.getResources().getString(R.string.chat_menu_cancel_stickyontop);
            } else {
                stickyontop = activity.getResources().getString(R.string.chat_menu_stickyontop);
            }
            final String mstickyontop = stickyontop;

            final String tmpdelete_all_msg = activity.getResources().getString(R.string.menu_all_msg);
            // Type 0 menus depend on state. A valid-flag-1 chat gets only mark-as-read and delete.
            // A group or a chat whose user id is in ContactNameCache gets showConversationMenu.
            // Any other type 0 chat gets sticky, delete and, when enabled, mark-as-read through
            // showChoiceDialog.
            if (conversation.getType() == 0) {
                if (conversation.getValid() == 1) {
                    final String[] items;
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead, tmpdelete_all_msg};
                    } else {
                        items = new String[]{tmpdelete_all_msg};
                    }
                    showChoiceDialog(
                            conversation,
                            tempTitle,
                            items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choices are matched by label text rather than by index,
                                    // because mark-as-read may or may not be the first entry
                                    // depending on isEnableMarkAsRead.
                                    String tmpItem = items[which];
                                    if (tmpItem.equals(tmpdelete_all_msg)) {// delete
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                    } else if (tmpItem.equals(strMarkAsRead)) {
                                        markConversationAsRead(conversation);
                                    }
                                }
                            });

                    return true;
                }
                // Long.parseLong runs only when the conversation is not a group, because || stops
                // at isGroup() when it is true.
                if (conversation.isGroup()
                        || ContactNameCache.getInstance()
                        .containsName(
                                Long.parseLong(conversation
                                        .getConversationUserId()))) {
                    final String[] items;
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead,
                                mstickyontop,
                                tmpdelete_all_msg};
                    } else {
                        items = new String[]{mstickyontop,
                                tmpdelete_all_msg};
                    }
                    showConversationMenu(conversation, tempTitle, items);
                } else {
                    final String[] items;
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead, mstickyontop, tmpdelete_all_msg};
                    } else {
                        items = new String[]{mstickyontop, tmpdelete_all_msg};
                    }
                    showChoiceDialog(
                            conversation,
                            tempTitle,
                            items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String tmpItem = items[which];
                                    if (tmpItem
                                            .equals(mstickyontop)) {// stick on top conversation
                                        toggleStickyOnTop(conversation);
                                    } else if (tmpItem
                                            .equals(tmpdelete_all_msg)) {// delete all
                                        showDeleteConfirmDialog(conversation, tempTitle);

                                    } else if (tmpItem.equals(strMarkAsRead)) {
                                        markConversationAsRead(conversation);
                                    }
                                }
                            });
                }

            } else if (conversation.getType() == 3) {
                if (conversation.isGroup()) {
                    final String[] items;
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead, mstickyontop, tmpdelete_all_msg};
                    } else {
                        items = new String[]{mstickyontop, tmpdelete_all_msg};
                    }
                    showChoiceDialog(
                            conversation,
                            tempTitle, items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String tmpItem = items[which];
                                    if (tmpItem.equals(mstickyontop)) {// stick on top conversation
                                        toggleStickyOnTop(conversation);
                                    } else if (tmpItem.equals(tmpdelete_all_msg)) {// delete all
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                    } else if (tmpItem.equals(strMarkAsRead)) {
                                        markConversationAsRead(conversation);
                                    }

                                }
                            });
                } else {
                    final String[] items;
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead, mstickyontop, tmpdelete_all_msg};
                    } else {
                        items = new String[]{mstickyontop, tmpdelete_all_msg};
                    }
                    showChoiceDialog(
                            conversation,
                            tempTitle, items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String tmpItem = items[which];
                                    if (tmpItem.equals(mstickyontop)) {// stick on top conversation
                                        toggleStickyOnTop(conversation);
                                    } else if (tmpItem.equals(tmpdelete_all_msg)) {// delete all
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                    } else if (tmpItem.equals(strMarkAsRead)) {
                                        markConversationAsRead(conversation);
                                    }

                                }
                            });
                }
            } else if (conversation.getType() == 10) {
                final String[] items;
                items = new String[]{tmpdelete_all_msg};
                showChoiceDialog(
                        conversation,
                        tempTitle, items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://delete all messages
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });


            } else if (conversation.getType() == 4 || conversation.getType() == 11) {
                final String items[] = {mstickyontop};
                showChoiceDialog(
                        conversation,
                        tempTitle,
                        items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (items[which].equals(mstickyontop)) {
                                    toggleStickyOnTop(conversation);
                                }
                            }
                        });
            } else {
                final String items[];
                // Types 8 and 9 offer sticky and delete but never mark-as-read, even when
                // isEnableMarkAsRead is true.
                if (conversation.getType() == 9 || conversation.getType() == 8) {
                    items = new String[]{mstickyontop, tmpdelete_all_msg};
                    showChoiceDialog(
                            conversation,
                            tempTitle,
                            items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (items[which].equals(mstickyontop)) {// stick on top conversation
                                        toggleStickyOnTop(conversation);
                                    } else if (items[which].equals(tmpdelete_all_msg)) {
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                    }

                                }
                            });
                } else {
                    if (isEnableMarkAsRead) {
                        items = new String[]{strMarkAsRead, mstickyontop, tmpdelete_all_msg};
                    } else {
                        items = new String[]{mstickyontop, tmpdelete_all_msg};
                    }
                    showChoiceDialog(
                            conversation,
                            tempTitle,
                            items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (items[which].equals(mstickyontop)) {// stick on top conversation
                                        toggleStickyOnTop(conversation);
                                    } else if (items[which].equals(strMarkAsRead)) {
                                        markConversationAsRead(conversation);
                                    } else if (items[which].equals(tmpdelete_all_msg)) {
                                        showDeleteConfirmDialog(conversation, tempTitle);
                                    }

                                }
                            });
                }

            }
            // Returning true consumes the long press, so no item click fires after the menu opens.
            return true;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Set by onPause and cleared by onResume. handleChangeFreeModeEvent reads it to show error
     * dialogs and toasts only while the tab is in front.
     */
    private boolean paused = false;

    /**
     * Builds the tab once per activity. The stub must be inflated first, because setVisibility2
     * needs messageLayoutContainer. Page views are not built here; refreshConversationList or
     * rebindListeners builds them later.
     */
    public LayoutMessages(DTActivity activity) {
        this.activity = activity;
        inflateMessageLayout();
        EventBus.getDefault().register(this);
        IntentFilter refreshFilter = new IntentFilter(BroadcastAction.REFRESH_MESSAGES_LIST);
        refreshFilter.addAction(BroadcastAction.REFRESH_UNREAD_NUM);
        // refreshReceiver is declared further down, but field initializers run before the
        // constructor body, so it is already non-null when registered here. Both actions lead to
        // refreshConversationList.
        activity.registerReceiver(refreshReceiver, refreshFilter);

        // Fetches messages left while offline with a fresh DTRestCallBase, whose callbacks this
        // class never reads.
        TpClient.getInstance().getWebOfflineMessage(new DTRestCallBase());
        if (SharedPreferencesUtil.isNewRegisterUser()) {
            NewRegisterCreditRemainMgr.runAfterCoreLoaded(activity);
        }
    }

    /**
     * Builds the empty-state page: hides any page shown before, adds messages_first, wires its
     * buttons and sets the connection banner. The old list page stays in the hierarchy but is
     * hidden.
     */
    public void initMessageFirstView() {
        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
        }
        currentLayout = (LinearLayout) Tools.AddPageView(activity, R.id.messages_first, R.layout.messages_first);
        // Runs after currentLayout is assigned, because addDataTransferEntry compares
        // currentLayout with the page ids to choose which page to decorate.
        if (AccountManager2.getInstance().isPendingRegister()) {
            addDataTransferEntry();
        }
        titleText = (TextView) currentLayout.findViewById(R.id.messages_first_title);
        settingImageView = (ImageView) currentLayout.findViewById(R.id.iv_setting);
        settingImageView.setOnClickListener(this);
        HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(),
                HeadImgMgr.HeaderType.Elrania,
                settingImageView,
                MyProfileManager.getProfile().getFullName());
        setupPasswordLayout = (LinearLayout) currentLayout.findViewById(R.id.message_notify_setup_password_layout);
        setupPasswordClearLayout = (LinearLayout) currentLayout.findViewById(R.id.message_notify_setup_password_clear_layout);
        composeLayout = (LinearLayout) currentLayout.findViewById(R.id.messages_first_compose);
        composeImageView = (ImageView) currentLayout.findViewById(R.id.messages_first_compose_imageview);
        composeImageView.setOnClickListener(this);
        setupPasswordLayout.setOnClickListener(this);
        setupPasswordClearLayout.setOnClickListener(this);
        updateSetupPasswordVisibility(setupPasswordLayout);
        tipsComposeImage = (ImageView) currentLayout.findViewById(R.id.messages_first_tips_compose);
        tipsComposeImage.setOnClickListener(this);
        ScrollView old_empty_message_item = (ScrollView) currentLayout.findViewById(R.id.old_empty_message_item);
        ScrollView new_empty_item = (ScrollView) currentLayout.findViewById(R.id.new_empty_item);
        // Newly registered users see the new empty layout until refreshConversationList sets the
        // flag, which it does once any conversation has content. Everyone else sees the old
        // layout.
        if (SharedPreferenceUtilVariousStatus.getIsUserNewRegister()
                && !SharedPreferenceUtilVariousStatus.getFirstShowNewRegisterEmptyMessageItem()) {
            old_empty_message_item.setVisibility(View.GONE);
            new_empty_item.setVisibility(View.VISIBLE);
            GaTracker.getInstance().sendRoutedEvent("message_layout", "new_empty_page", null, 0);
        } else {
            old_empty_message_item.setVisibility(View.VISIBLE);
            new_empty_item.setVisibility(View.GONE);
        }
        RelativeLayout empty_item_phone_number = (RelativeLayout) currentLayout.findViewById(R.id.empty_item_phone_number);
        empty_item_phone_number.setOnClickListener(this);
        RelativeLayout empty_item_elrania_use = (RelativeLayout) currentLayout.findViewById(R.id.empty_item_elrania_use);
        empty_item_elrania_use.setOnClickListener(this);
        RelativeLayout empty_item_group = (RelativeLayout) currentLayout.findViewById(R.id.empty_item_group);
        empty_item_group.setOnClickListener(this);

        // Connection banner mapping: logged in shows CONNECTED; network reachable and connecting
        // shows CONNECTING; reachable but not connecting hides the banner; no network shows
        // DISCONNECTED. updateReconnectingLayout applies the same mapping to the list page.
        reconnectingLayout = new ReconnectingLayout(currentLayout);
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
        } else if (DTApplication.getInstance().getNetworkMonitor().isReachable()) {
            if (!AppConnectionManager.getInstance().isConnecting()) {
                reconnectingLayout.hide();
            } else {
                reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
            }
        } else {
            reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }

    /**
     * Builds or rebuilds the conversation list page: headers, adapter, listeners, banner ad and
     * reward banner. It can run many times, on the first refresh and whenever
     * refreshConversationList finds the empty page showing.
     */
    public void initMessageFirstListView() {
        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
        }
        currentLayout = (LinearLayout) Tools.AddPageView(activity, R.id.messages_first_list, R.layout.messages_first_list);
        // Nothing else in this method can run without the page, so it logs and returns. Fields
        // such as messageListAdapter then keep whatever values an earlier build left.
        if (currentLayout == null) {
            TZLog.e(TAG, "initMessageFirstList...currentLayout == null");
            return;
        }
        if (AccountManager2.getInstance().isPendingRegister()) {
            addDataTransferEntry();

        }
        currentLayout.setVisibility(View.VISIBLE);
        titleText = (TextView) currentLayout.findViewById(R.id.messages_first_list_title);
        settingImageView = (ImageView) currentLayout.findViewById(R.id.iv_setting);
        settingImageView.setOnClickListener(this);
        HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(),
                HeadImgMgr.HeaderType.Elrania,
                settingImageView,
                MyProfileManager.getProfile().getFullName());
        setupPasswordLayout = (LinearLayout) currentLayout.findViewById(R.id.message_notify_setup_password_layout);
        setupPasswordClearLayout = (LinearLayout) currentLayout.findViewById(R.id.message_notify_setup_password_clear_layout);

        composeLayout = (LinearLayout) currentLayout.findViewById(R.id.messages_first_list_compose);
        ImageView composeButton = (ImageView) currentLayout.findViewById(R.id.messages_first_list_compose_imageview);
        composeButton.setOnClickListener(this);
        currentLayout.findViewById(R.id.messages_first_list_favorite).setOnClickListener(this);
        setupPasswordLayout.setOnClickListener(this);
        setupPasswordClearLayout.setOnClickListener(this);
        updateSetupPasswordVisibility(setupPasswordLayout);

        // contact list
        listView = (ListView) currentLayout.findViewById(R.id.messages_first_list_listview);
        // The list page is kept in the screen, so the headers of an earlier build go first.
        listView.removeHeaderView(searchContactHeader);
        listView.removeHeaderView(numberGuideView);

        // A new search header is inflated on every build and kept in a field, so the next build
        // can remove exactly this instance.
        searchContactHeader = activity.getLayoutInflater().inflate(R.layout.search_contact_header_for_new_ui, listView, false);
        listView.addHeaderView(searchContactHeader);

        // The guide is rebuilt on every build and replaces any earlier guide, including one set by
        // showExpireGuideView. It is null unless the user has a primary US free number.
        numberGuideView = createNumberGuideView();
        if (numberGuideView != null) {
            listView.addHeaderView(numberGuideView);
        }

        searchContactHeader.setOnClickListener(this);

        // A new adapter is created on each build, holding the current conversation list.
        // refreshMessageFirstList later swaps in new list data instead of creating another
        // adapter.
        messageListAdapter = new MessageFirstListAdapter(activity, ConversationMgr.getInstance().getConversationList());
        listView.setAdapter(messageListAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);

        // The new list banner gets no state here. updateReconnectingLayout or setReconnectingState
        // sets it later.
        listReconnectingLayout = new ReconnectingLayout(currentLayout);

        adBannerView = (AdBannerView) currentLayout.findViewById(R.id.ad_banner);
        adBannerView.init(activity, 6, true);

        EditText searchContactEdit = (EditText) searchContactHeader.findViewById(R.id.search_contact_edit);
        searchContactHeader.setOnClickListener(this);

        // Runs after the adapter exists, so the offer-wall banner can be placed when
        // conversationCount is already 1.
        refreshRewardBanner();

    }


    /**
     * Decides whether the set-up-password prompt is shown. The checks run in order, and the first
     * match wins. The week limit, 24*60*60*1000*7 = 604,800,000 ms, fits in an int, so the
     * multiplication does not overflow. Example: a first login three days ago hides the prompt no
     * matter what the later checks would say.
     */
    public void updateSetupPasswordVisibility(View v) {
        if (v == null) {
            return;
        }
        long activateTime = SharedPreferencesUtil.getNewUserFirstLoginTime();
        TZLog.i(TAG, "initNotifySetupPasswordLayout, activateTime:" + activateTime + " bindState: " + AccountManager2.getInstance().getSendCount());
        if (activateTime != 0 && System.currentTimeMillis() - activateTime < 24 * 60 * 60 * 1000 * 7) {
            // 注册时间不到一周，直接不显示引导设置提示
            v.setVisibility(View.GONE);
            return;
        } else if (NotificationSettings.getInstance().getLastSoundKey() != null && !NotificationSettings.getInstance().getLastSoundKey().isEmpty()) {
            v.setVisibility(View.GONE);
            return;
        } else if (AccountManager2.getInstance().getSendCount() != BindType.BINDED) {
            // 用户未手机号绑定，不显示
            v.setVisibility(View.GONE);
            return;
        } else if (AccountManager2.getInstance().getFirstShowBindTime() == 0) {
            // 调用第一次显示时间为0，设置时间为当前时间，显示界面
            AccountManager2.getInstance().saveMessageFirstShowSetupPasswordTime(System.currentTimeMillis());
            v.setVisibility(View.VISIBLE);
            return;
        }
        // 如果已经过去第二天了, 开始判断2次显示
        else if ((DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getFirstShowBindTime()) != 0)
                && (System.currentTimeMillis() > AccountManager2.getInstance().getFirstShowBindTime())) {
            // 记录第二次显示时间是否为0, 如果为0,则认为是第二次显示
            if (AccountManager2.getInstance().getSecondShowBindTime() == 0) {
                AccountManager2.getInstance().saveMessageSecondShowSetupPasswordTime(System.currentTimeMillis());
                AccountManager2.getInstance().saveMessageFirstShowSetupPasswordNeedToShow(true);
                v.setVisibility(View.VISIBLE);
            } else {
                if (DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getSecondShowBindTime()) != 0) {
                    v.setVisibility(View.GONE);
                } else {
                    if (AccountManager2.getInstance().isSetupNeedShow()) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (DtUtil.daysBetween(System.currentTimeMillis(), AccountManager2.getInstance().getFirstShowBindTime()) == 0) {
            if (AccountManager2.getInstance().isSetupNeedShow()) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }


    /**
     * True only while the header is the expire guide, which showExpireGuideView tags with 3.
     */
    public boolean isExpireGuideShowing() {
        return isGuideTagEquals(3);
    }


    /**
     * Returns false when there is no guide or its tag is not an Integer. Otherwise the tag is
     * unboxed and compared with value.
     */
    private boolean isGuideTagEquals(int value) {
        boolean result = false;
        if (numberGuideView != null
                && numberGuideView.getTag() instanceof Integer) {
            Integer tag = (Integer) numberGuideView.getTag();
            result = tag == value;
        }
        return result;
    }

    /**
     * Passes the title, the URL and need_place_host = true to WebViewActivity as extras.
     */
    private void openWebPage(String url, String title) {
        Bundle b = new Bundle();
        b.putString("title_text", title);
        b.putString("URL", url);
        b.putBoolean("need_place_host", true);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Opens a one-to-one or group chat and logs the kind of chat opened. The ad row is ignored.
     * For a valid-flag-1 conversation, the reserved flag is set before the database write is
     * posted, so opening the chat again does not post another write.
     */
    private void openChatWindow(final Conversation conversation) {
        if(conversation != null){
            if("me.elrania.ad.userid".equals(conversation.getConversationId())){
                return;
            }
            if(!conversation.isGroup()){
                ChatMgr.getInstance().changeViewToChat(conversation.getConversationUserId(), this.activity);
                DTMessage lastMessage = conversation.getLastMessage();
                if(lastMessage != null && UtilSecretary.isSecretaryMsg(lastMessage)){
                    AppSeeUtil.addMessageSecretaryEvent();
                }else{
                    AppSeeUtil.addMessageChatSingleEvent();
                }
            }else{
                ChatMgr.getInstance().changeViewToChatForGroup(conversation.getConversationUserId(), null, this.activity);
                AppSeeUtil.addMessageChatGroupEvent();
            }

            if (conversation.getValid() == 1 && !conversation.isReservedFlag()) {
                conversation.setReservedFlag(true);
                MainLooperThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseHelper.getInstance().updateConversationSettingFromInfo(conversation);
                    }
                });
            }
        }
    }

    /**
     * Reached only through the call label in showConversationMenu. For type 0, a known contact, a
     * non-zero valid flag or a group starts a free call, and so does an existing call with this
     * number. Otherwise the unknown-chat dialog appears, but only when canOpenChat returns false.
     * A non-group type 3 chat goes to startCall.
     */
    private void handleCallButton(Conversation conversation) {
        Preconditions.checkNotNull("conversation should not be null", conversation);
        if (conversation != null) {
            if (conversation.getType() == 0) {
                if (ContactNameCache.getInstance().containsName(Long.parseLong(conversation.getConversationUserId()))
                        || conversation.getValid() != 0 || conversation.isGroup()) {
                    openCallScreen(conversation);
                } else if (CallManager.getInstance().findCallByNumber(conversation.getConversationUserId()) != null) {
                    openCallScreen(conversation);
                } else if (!canOpenChat(conversation)) {
                    DialogUtil.ShowDialogForUnknownChat_ClickTalkBtn(activity, Long.valueOf(conversation.getConversationUserId()));
                }
            } else if (conversation.getType() == 3 && !conversation.isGroup()) {
                startCall(conversation);
            }

        } else {
            GaTracker.getInstance().setFlag("onClickCallButton...conversation is null", false);
        }


    }


    /**
     * Flips the pinned state in memory, posts the database write, syncs it to other devices and
     * then broadcasts REFRESH_MESSAGES_LIST. This class's own refreshReceiver catches that
     * broadcast, so the list re-sorts through refreshConversationList. The ad row and null are
     * ignored.
     */
    private void toggleStickyOnTop(Conversation conversation) {
        if(conversation == null || "me.elrania.ad.userid".equals(conversation.getConversationId())){
            return;
        }
        GaTracker.getInstance().sendRoutedEvent("sticky_on_top", "menu_sticky_on_top", null, 0);
        if (conversation.isStickyOnTop()) {
            conversation.setStickyOnTop(false);
        } else {
            conversation.setStickyOnTop(true);
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getInstance().updateConversationSignature(conversation);
            }
        });

        MultipleDeviceSyncManager.getInstance().syncStickOnTop(conversation);

        Intent in = new Intent(BroadcastAction.REFRESH_MESSAGES_LIST);
        DTApplication.getInstance().sendBroadcast(in);

        UiEventDispatcher.getInstance().dispatchRefreshUI(288, null);

    }

    /**
     * Saves the reserved flag once for valid-flag-1 conversations, in the same way as
     * openChatWindow. It then records the current time as the last read time and sends a read
     * notice for the conversation.
     */
    private void markConversationAsRead(final Conversation mConversation) {
        if (mConversation == null) {
            return;
        }
        GaTracker.getInstance().sendRoutedEvent("mark_as_read", "mark_as_read", null, 0);
        if (mConversation.getValid() == 1 && !mConversation.isReservedFlag()) {
            mConversation.setReservedFlag(true);
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper.getInstance().updateConversationSettingFromInfo(mConversation);
                }
            });
        }
        UnreadManager.getInstance().updateLastReadTime(mConversation.getConversationId(), System.currentTimeMillis());
        ChatMgr.getInstance().sendReadNotifyMsgForConversation(mConversation);
    }

    /**
     * Stops ads from opening anywhere while this tab is hidden. setVisibility2 also calls it when
     * the container is hidden.
     */
    public void onPause() {
        paused = true;
        AdControlManager.getInstance().setCanOpenAd(false);
        if (adBannerView != null) {
            adBannerView.pause();
        }

        if (messageListAdapter != null) {
            messageListAdapter.pauseAd();
        }
    }

    /**
     * The reverse of onPause: allows ads again, resumes the adapter's ads first and then the
     * banner.
     */
    public void onResume() {
        paused = false;
        AdControlManager.getInstance().setCanOpenAd(true);

        if (messageListAdapter != null) {
            messageListAdapter.resumeAd();
        }
        if (adBannerView != null) {
            adBannerView.resume();
        }
    }

    /**
     * onStart and onStop forward to the adapter's and the banner's ad lifecycle.
     * handleCallEndRefreshAdEvent calls onStop and then onStart to reload ads after a call ends.
     */
    public void onStart() {
        if (messageListAdapter != null) {
            messageListAdapter.startAd();
        }

        if (adBannerView != null) {
            adBannerView.start();
        }
    }

    public void onStop() {
        if (adBannerView != null) {
            adBannerView.stop();
        }

        if (messageListAdapter != null) {
            messageListAdapter.stopAd();
        }
    }

    /**
     * Never consumes touch events, so the views handle them as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Expects a non-group type 3 conversation. The cast to GroupConversation and get(0) rely on it
     * having at least one phone number. In all three account states the call itself is a Runnable
     * handed to CallPurchaseHelper.ensureCallPrivilege, which gates it.
     */
    private void startCall(final Conversation conversation) {
        String targetPhoneNumber = ((GroupConversation) conversation).getPhoneNumbers().get(0);

        if (AccountManager2.getInstance().isFirstOpen()) {

            ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(targetPhoneNumber);
            GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_msg_list_long_click", null, 0);
            CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                @Override
                public void run() {
                    CallStarter.startCheapCall(activity, targetPhoneNumber, contact);
                }
            });

        } else if (AccountManager2.getInstance().isDisabled()) {
            CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                @Override
                public void run() {
                    CallActionHelper.startPhoneCall(activity, targetPhoneNumber);
                }
            });
        } else {
            CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                @Override
                public void run() {
                    CallActionHelper.callByNumber(targetPhoneNumber, null);
                }
            });
        }
    }

    /**
     * The offer-wall banner goes into the list only when the adapter exists and conversationCount
     * is 1, and only for first-launch or consenting accounts. The banner view shows its reward
     * whenever it exists, without these checks.
     */
    public void refreshRewardBanner() {
        if (AccountManager2.getInstance().isFirstLaunch() | AccountManager2.getInstance().isConsent()) {
            if (messageListAdapter != null && conversationCount > 0) {
                messageListAdapter.setSuperOfferWallObject(SuperOfferwallMgr.getInstance().getBannerOffer(7));
            }
        }

        if (adBannerView != null) adBannerView.showReward();
    }


    /**
     * Refreshes the list page in place. Callers must reach the code below only after the list page
     * is built, because listView and messageListAdapter exist only then. refreshConversationList
     * ensures this by checking that currentLayout is the list page.
     */
    public void refreshMessageFirstList() {

        if (composeLayout == null) {
            TZLog.e(TAG, "retListenersForMessageFirstList...composeLayout == null");
            initMessageFirstListView();
            return;
        }

        if (AccountManager2.getInstance().isPendingRegister()) {
            addDataTransferEntry();

        }
        if (setupPasswordLayout != null) {
            updateSetupPasswordVisibility(setupPasswordLayout);
        }
        composeLayout.setOnClickListener(this);
        messageListAdapter.setListData(ConversationMgr.getInstance().getConversationList());
        refreshRewardBanner();
        messageListAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(itemClickListener);
        // Position 0 is the search header, so selecting position 1 with offset 0 scrolls the
        // search field just out of view. When a guide header exists, the guide is at the top.
        listView.setSelectionFromTop(1, 0);

    }

    /**
     * Counts pending point, wallet and free-number items. The dot is shown only when that count is
     * 0 and the conference-call or backup checks set iStart. Any pending item hides this dot.
     */
    public void updateRedDot() {
        boolean dotVisible = false;
        int freeNumberTimes = 0;
        if (PointManager.getInstance().isNewPointSystemEnabled()) {
            boolean hasNewTask = PointManager.getInstance().getInviteTask() != null;
            boolean hasUnreadReward = PointManager.getInstance().hasLastPointGot();
            if ((hasNewTask && hasUnreadReward) || WalletPrefs.isEnterShowNeeded()) {
                freeNumberTimes++;
            }
        }

        if (PrivatePhoneFreeUtil.isFreeChanceAvailable() || PrivatePhoneNumberManager.getInstance().hasNumberRedDot() || AccountManager2.getInstance().isSignedIn()) {
            freeNumberTimes++;
        }

        if (freeNumberTimes == 0) {
            boolean iStart = false;

            iStart = SharedPreferencesUtilForConferenceCall.haveUnreadInfos();

            // The ternary binds before |=, so iStart becomes true unless backup was clicked and
            // readIsShowRedSynble is false. Example: no conference info, backup clicked, flag
            // false keeps iStart false and hides the dot.
            iStart |= SharedPreferencesUtilForBackup.getIsClickBackup() && !SPUtilNewUpdate.readIsShowRedSynble() ? false : true;

            dotVisible = iStart;
        }

        View v = currentLayout.findViewById(R.id.v_red_dot);
        v.setVisibility(dotVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same connection mapping as initMessageFirstView to the list page's banner. It
     * does nothing before the list page exists.
     */
    private void updateReconnectingLayout() {
        if (listReconnectingLayout == null) {
            return;
        }

        if (AppConnectionManager.getInstance().isLoggedIn()) {
            listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
        } else if (DTApplication.getInstance().getNetworkMonitor().isReachable()) {
            if (!AppConnectionManager.getInstance().isConnecting()) {
                listReconnectingLayout.hide();
            } else {
                listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
            }
        } else {
            listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }


    /**
     * Pushes an explicit state to both banners, for whichever pages have been built.
     */
    public void setReconnectingState(ReconnectingLayout.ReconnectingLayoutState state) {
        if (listReconnectingLayout != null) {
            listReconnectingLayout.setState(state);
        }

        if (reconnectingLayout != null) {
            reconnectingLayout.setState(state);
        }
    }

    /**
     * Shows no dialog while the app is in the background, so a delete chosen from a menu just
     * before backgrounding is dropped. Only the yes button deletes, through
     * deleteConversationData.
     */
    private void showDeleteConfirmDialog(final Conversation conversation, String title) {
        //监听后台状态，在后台不显示提示框
        if (DTApplication.getInstance().isAppInBackground())
            return;

        if (activity == null)
            return;

        Resources resources = activity.getResources();
        CustomDialog.createTwoButtonDialog(activity, resources.getString(R.string.messages_delete_dialog_title), resources.getString(R.string.messages_delete_dialog_content, title), null, resources.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, resources.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteConversationData(conversation);
                GaTracker.getInstance().sendRoutedEvent("blocked_messages", "blocked_messages_item_delete", null, 0);
            }
        });
    }

    /**
     * Like showChoiceDialog, but it rebuilds the labels here and also handles the call label,
     * which routes to handleCallButton. Choices are matched by text, so menuItems must use the
     * same string resources.
     */
    private void showConversationMenu(final Conversation conversation, final String title, final String[] menuItems) {
        String markRead = "";
        markRead = activity.getResources().getString(R.string.mark_as_read);
        final String tmpMarkRead = markRead;
        String tmpCancel = "";
        if (conversation.isStickyOnTop()) {
            tmpCancel = activity.getResources().getString(R.string.chat_menu_cancel_stickyontop);
        } else {
            tmpCancel = activity.getResources().getString(R.string.chat_menu_stickyontop);
        }
        final String cancel_stickyontop = tmpCancel;
        final String tmpcall = activity.getResources().getString(R.string.menu_call);
        final String tmpall_msg = activity.getResources().getString(R.string.menu_all_msg);

        CustomDialog.Builder builder = new CustomDialog.Builder(
                activity);
        builder.setTitle(title);
        builder.setItems(menuItems,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String tmpMenuItem = menuItems[which];
                        if (tmpMenuItem
                                .equals(cancel_stickyontop)) {
                            toggleStickyOnTop(conversation);
                        } else if (tmpMenuItem
                                .equals(tmpcall)) {
                            handleCallButton(conversation);
                        } else if (tmpMenuItem
                                .equals(tmpall_msg)) {// delete all
                            showDeleteConfirmDialog(conversation, title);
                        } else if (tmpMenuItem.equals(tmpMarkRead)) {
                            markConversationAsRead(conversation);
                        }
                    }
                });
        CustomDialog dialog = builder.createAndShow();
        dialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Shows a titled list dialog that closes on an outside touch. The passed listener gets the
     * index of the chosen item.
     */
    private void showChoiceDialog(Conversation conversation, String title, CharSequence items[], DialogInterface.OnClickListener onClickListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(items, onClickListener);
        CustomDialog dialog = builder.createAndShow();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Shows the full-screen lock dialog at most once per 24 hours, that is 86,400,000 ms. Example:
     * a dialog shown 10 hours ago gives lastShowTillNow of 36,000,000, which returns early. The
     * show time is saved right after the dialog is shown, and both a successful delivery and a
     * failure remove the guide header.
     */
    private void showDowngradeGuideDialog(final RetainCancelPackageSubscriptionResponse response, String userPrivateNumberID, final String phoneNum) {
        long currentTime = System.currentTimeMillis();
        long lastShowTillNow = currentTime - AdBuyPhoneNumberSPUtil.getLockNumberGuideDialogShowTime();
        if (lastShowTillNow <= 86400000L) {
            return;
        }
        TZLog.i(TAG, "SubGrade, showSubscriptionDowngradeGuideDialog");
        LockNumberFullScreenDialog dialog = new LockNumberFullScreenDialog(response,
                new LockNumberFullScreenDialog.OnLockNumberDialogListener() {
                    @Override
                    public void onLockClick() {
                        TZEventForAdBuy.clickMessageYearly();
                    }

                    @Override
                    public void onDeliverSuccess() {
                        TZEventForAdBuy.payedMessageYearly();
                        removeGuideView();
                    }

                    @Override
                    public void onFail() {
                        removeGuideView();
                    }
                });
        dialog.show(activity.getSupportFragmentManager());
        AdBuyPhoneNumberSPUtil.setLockNumberGuideDialogShowTime(currentTime);
        TZEventForAdBuy.showMessageYearlyDialog();
    }

    /**
     * Replaces any guide with the expire guide, tagged 3. isExpireGuideShowing and
     * onObtainNoAdService recognize it by that tag, and onObtainNoAdService always keeps it. Its
     * lock button opens the same full-screen dialog, and success or failure removes the guide.
     */
    private void showExpireGuideView(final RetainCancelPackageSubscriptionResponse response, String userPrivateNumberID, final String phoneNum, String remainDay) {
        removeGuideView();
        numberGuideView = View.inflate(activity, R.layout.layout_free_trial_expire_guide, null);
        numberGuideView.setTag(3);
        TextView tv = (TextView) numberGuideView.findViewById(R.id.tv_expire_title);
        tv.setText(activity.getString(R.string.number_expire_desc, remainDay));
        TextView desc = (TextView) numberGuideView.findViewById(R.id.tv_expire_desc);
        desc.setText(activity.getString(R.string.number_lock_one_year_desc, phoneNum));
        View lockNow = numberGuideView.findViewById(R.id.btn_lock_now);
        lockNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TZEventForAdBuy.clickMessageYearlyItem();
                LockNumberFullScreenDialog dialog = new LockNumberFullScreenDialog(response,
                        new LockNumberFullScreenDialog.OnLockNumberDialogListener() {
                            @Override
                            public void onLockClick() {

                            }

                            @Override
                            public void onDeliverSuccess() {
                                TZEventForAdBuy.payedMessageYearlyItem();
                                removeGuideView();
                            }

                            @Override
                            public void onFail() {
                                removeGuideView();
                            }
                        });
                dialog.show(activity.getSupportFragmentManager());

            }
        });

        TZEventForAdBuy.showMessageYearlyItem();

    }

    /**
     * Order matters: call history handles the conversation, then it is deleted with its messages
     * and the deletion is synced. Only then is the adapter given the new list. If an
     * IndexOutOfBoundsException is thrown along the way, the list is still reloaded from
     * ConversationMgr.
     */
    private void deleteConversationData(Conversation conversation) {
        try {
            CallHistoryManager.getInstance().handleSmsVoicemailEvent(conversation);
            ConversationMgr.getInstance().deleteConversationAndMessage(conversation);
            MultipleDeviceSyncManager.getInstance().syncDeleteConversation(conversation);
            messageListAdapter.setListData(ConversationMgr.getInstance().getConversationList());
            messageListAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            messageListAdapter.setListData(ConversationMgr.getInstance().getConversationList());
            messageListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Stops any push-to-talk playback before starting a free call. Nothing happens when
     * CallManager says the user cannot be called.
     */
    private void openCallScreen(Conversation conversa) {
        PushToTalkManager.getInstance().stopAllPlayers();
        long dstUserId = Long.valueOf(conversa.getConversationUserId());
        if (CallManager.getInstance().canCallUser(dstUserId)) {
            CallStarter.startFreeCallAfterCheck(activity, dstUserId);
        }
    }


    /**
     * Returns the premium-package entrance, tagged 0, only for a primary US free number. It logs
     * the entrance as shown when it is built, and logs a click before opening
     * PackagePurchaseActivity. In every other case it returns null and no guide header is added.
     */
    private View createNumberGuideView() {
        if (AdBuyPhoneNumberManager.getInstance().isPrimaryUSNewFreeNumber()) {
            // show unlimited package guide
            TZLog.i(TAG, "us user & primary us free number");
            AdsEventTracker.logGuideEntranceShow("package");
            View entrance = View.inflate(activity, R.layout.layout_unlimited_package_guide_entrance, null);
            ImageView iv = (ImageView) entrance.findViewById(R.id.iv_premium);
            iv.setImageResource(R.drawable.icon_upgrade_to_premium);
            TextView tvTitle = (TextView) entrance.findViewById(R.id.tv_premium_title);
            tvTitle.setText(R.string.subscribe_plan_title);
            TextView tvDesc = (TextView) entrance.findViewById(R.id.tv_premium_desc);
            tvDesc.setText(R.string.unlimited_package_guide_desc);
            TextView tvGo = (TextView) entrance.findViewById(R.id.btn_go_now);
            tvGo.setText(R.string.contact_go_now);
            entrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackagePurchaseActivity.start(activity, true);
                    AdsEventTracker.logGuideEntranceClick("package");
                }
            });
            entrance.setTag(0);
            return entrance;
        }


        return null;
    }

    /**
     * Runs only while the free-trial-to-subscription push flag is set; otherwise it removes any
     * guide. The request's success callback shows the guide only when the result is 1, data is
     * present and the number is in the local phone cache. When show() is false, it hides the
     * expire guide and clears the flag, so later calls skip the request.
     */
    private void fetchFreeTrialCancelledDetail() {
        TZLog.i(TAG, "SubGrade, getProductDetailAfterFreeTrialCancelled");

        //1. 检查是否要显示引导
        if (AdBuyPhoneNumberSPUtil.isReceiveFreeTrialToSubPush() == false) {
            //不需要显示引导
            TZLog.i(TAG, "SubGrade, isReceiveFreeTrialToSubPush false");
            removeGuideView();
            return;
        }

        //2. 进行网络请求
        SubscriptionRequests.requestCancelSubscriptionInfo(2,
                new DtRequestCallBack<DtBaseModel<RetainCancelPackageSubscriptionResponse>>() {
                    @Override
                    public void onRequestSuccessful(DtBaseModel<RetainCancelPackageSubscriptionResponse> response) {
                        TZLog.i(TAG, "SubGrade, getProductDetailAfterFreeTrialCancelled response = " + response);
                        if (response.getResult() == 1 && response.getData() != null) {

                            RetainCancelPackageSubscriptionResponse data = response.getData();
                            String userPrivateNumberID = data.getPhoneNum();
                            data.getPrice();
                            String remainDay = data.getRemainDay();
                            if (PrivatePhoneNumberManager.getInstance().getPhoneNumberInfo(userPrivateNumberID) == null) {
                                TZLog.e(TAG, "SubGrade, can't find phone info from cache");
                                return;
                            }
                            boolean showGuide = RetainCancelPackageSubscriptionResponseKt.show(data);
                            TZLog.i(TAG, "SubGrade, showGuide=" + showGuide);
                            if (showGuide) {
                                String phoneNum = DtUtil.getFormatedPrivatePhoneNumber(userPrivateNumberID);
                                showDowngradeGuideDialog(data, "", phoneNum);
                                showExpireGuideView(data, "", phoneNum, remainDay);
                            } else {
                                //隐藏
                                if (LayoutMessages.this.isExpireGuideShowing()) {
                                    removeGuideView();
                                    TZLog.i(TAG, "SubGrade, hide subs downgrade guide view");
                                }
                                AdBuyPhoneNumberSPUtil.setReceiveFreeTrialToSubPush(false);
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing before the list page exists. Nulling the field makes every tag check fail until
     * a new guide is assigned.
     */
    private void removeGuideView() {
        if (numberGuideView != null && listView != null) {
            listView.removeHeaderView(numberGuideView);
            numberGuideView = null;
        }
    }

    private void startActivityIntent(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Inflates the tab's stub once and keeps its root container for setVisibility2. After
     * inflation the stub leaves the hierarchy, so only the constructor calls this.
     */
    private void inflateMessageLayout() {
        ViewStub viewStub = (ViewStub) activity.findViewById(R.id.main_messages);
        viewStub.inflate();
        messageLayoutContainer = (ViewGroup) activity.findViewById(R.id.message_layout);
    }

    /**
     * Shows or hides the tab and ties that to onResume or onPause. When the container was never
     * found, neither call is made.
     */
    @Override
    public void setVisibility2(int visibility) {
        if (messageLayoutContainer == null) {
            return;
        }
        messageLayoutContainer.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Undoes both registrations from the constructor. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so call this only once.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        activity.unregisterReceiver(refreshReceiver);
    }

    /** A message that comes in or a list change sent as a broadcast refreshes the conversation list. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConversationList();
        }
    };

    /**
     * Sends the task to the background instead of finishing the activity, and marks the app as
     * backgrounded so that showDeleteConfirmDialog stays silent.
     */
    @Override
    public boolean onBackPressed() {
        DTApplication.getInstance().setAppInBackground(true);
        activity.moveTaskToBack(true);
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallEndRefreshAdEvent(CallEndRefreshAdEvent event) {
        TZLog.i(TAG, "native_loader_opt CallEndRefreshAdEvent");
        onStop();
        onStart();
    }

    /**
     * Error feedback appears only while the tab is in front. Code 1402 gets its own dialog; any
     * other non-zero code gets a toast chosen by the current mode. In all cases, whether paused or
     * not, the adapter's ad slot is reset and the list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeFreeModeEvent(ChangeFreeModeEvent event) {
        if (!paused) {
            activity.dismissWaitingDialog();
            if (event.getErrorCode() != 0) {
                if (event.getErrorCode() == 1402) {
                    DialogUtil.showChangeModeToFreeUnable(activity);
                } else {
                    if (FreeSmsManager.getInstance().getCurrentMode() == 1) {
                        Toast.makeText(activity, activity.getString(R.string.change_to_free_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.change_to_payment_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (messageListAdapter != null) {
            messageListAdapter.resetAdPosition();
            messageListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetFreeSMSModeEvent(GetFreeSMSModeEvent event) {
        if (messageListAdapter != null) {
            messageListAdapter.resetAdPosition();
            messageListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCompleteEvent(ImageUploaderCompleteEvent event) {
        // Redraws the avatar on the settings icon after an upload that was not canceled.
        if (!event.isCanceled()) {//是否取消
            HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(),
                    HeadImgMgr.HeaderType.Elrania,
                    settingImageView,
                    MyProfileManager.getProfile().getFullName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReceiveBlockedSMSEvent(ReceiveBlockedSMSEvent event) {
        TZLog.i(TAG, "receive inbound sms event");
        // A blocked SMS can change the "30000" blocked conversation, so it takes the full refresh
        // path, which may also switch pages.
        refreshConversationList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReceiveInboundSMSEvent(ReceiveInboundSMSEvent event) {
        TZLog.i(TAG, "receive inbound sms event");
        // Unlike the blocked-SMS handler, this only reloads the adapter's data and never switches
        // pages. It does nothing until the list page has been built once.
        if (messageListAdapter != null) {
            messageListAdapter.setListData(ConversationMgr.getInstance().getConversationList());
            messageListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardAdClickEvent(RewardAdClickEvent event) {
        refreshRewardBanner();
    }

    /**
     * Dispatches clicks by view id. The branches for the empty-page items save the composer's
     * starting receiver tab to both stores before opening MessageComposeActivity; the code's own
     * comments call tab 1 phone number and tab 0 the app number.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Compose message
        if (viewId == R.id.messages_first_compose || viewId == R.id.messages_first_compose_imageview) {
            Intent composeIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(composeIntent);
        } else if(viewId == R.id.messages_first_tips_compose){
            Intent composeIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(composeIntent);
        } else if (viewId == R.id.empty_item_phone_number) {
            GaTracker.getInstance().sendRoutedEvent("message_layout", "phone_number", null, 0);
            AccountManager2.getInstance().saveMessageReceiverTab(1);
            SharedPreferencesUtil.saveLastMsgReceiverTab(1);
            Intent openMessageComposerIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(openMessageComposerIntent);
            return;
        } else if (viewId == R.id.empty_item_group) {
            GaTracker.getInstance().sendRoutedEvent("message_layout", "group", null, 0);
            boolean isPrivatePhoneUser = PrivatePhoneDataManager.getInstance().hasActiveItem();
            boolean haveContacts = false;
            int contactCount = ContactDataManager.getInstance().getContactCount();
            if(contactCount > 0){
                haveContacts = true;
            }
            // Example: with no active private phone item and 12 contacts, tab 0 is saved. With a
            // private phone item, or with no contacts, tab 1 is saved.
            if(isPrivatePhoneUser || !haveContacts){// select phone number
                AccountManager2.getInstance().saveMessageReceiverTab(1);
                SharedPreferencesUtil.saveLastMsgReceiverTab(1);
            }else{// select elrania number
                AccountManager2.getInstance().saveMessageReceiverTab(0);
                SharedPreferencesUtil.saveLastMsgReceiverTab(0);
            }
            Intent openMessageComposerIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(openMessageComposerIntent);
            return;
        } else if (viewId == R.id.empty_item_elrania_use) {
            GaTracker.getInstance().sendRoutedEvent("message_layout", "elrania", null, 0);
            AccountManager2.getInstance().saveMessageReceiverTab(0);
            SharedPreferencesUtil.saveLastMsgReceiverTab(0);
            Intent openMessageComposerIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(openMessageComposerIntent);
            return;
        } else if (viewId == R.id.messages_first_list_compose_imageview) {
            Intent composeIntent = new Intent(activity, MessageComposeActivity.class);
            startActivityIntent(composeIntent);
        } else if (viewId == R.id.top_view || viewId == R.id.search_contact_layout) {


            Intent intent = new Intent(activity, DTSearchActivity.class);
            intent.putExtra("extra_type", 4);
            activity.startActivity(intent);
        } else if (viewId == R.id.messages_first_list_favorite) {
            GaTracker.getInstance().sendRoutedEvent("messagesTabView", "messageFavoriteBtn", null, 0);
            Intent openMessageFavoriteIntent = new Intent(activity, MessageFavoriteListActivity.class);
            activity.startActivity(openMessageFavoriteIntent);
        } else if (viewId == R.id.message_datatransfer_weburl_layout) {
            Intent in = new Intent(activity, WebViewActivity.class);
            in.putExtra("title_text", activity.getResources().getString(R.string.data_transfer_web_title));
            in.putExtra("URL", AccountManager2.getInstance().getTransferWebUrlValue());
            activity.startActivity(in);

        } else if (viewId == R.id.message_notify_setup_password_layout) {
            GaTracker.getInstance().sendRoutedEvent("password_protection", "on_click_password_notify_tip", null, 0);
            Intent in = new Intent(activity, MoreSetupPasswordActivity.class);
            in.putExtra("type", "setup");
            activity.startActivity(in);
            // Opening setup and dismissing the prompt both clear the need-to-show flag, so
            // updateSetupPasswordVisibility keeps the prompt hidden on its remaining show day.
            setupPasswordLayout.setVisibility(View.GONE);
            AccountManager2.getInstance().saveMessageFirstShowSetupPasswordNeedToShow(false);
        } else if (viewId == R.id.message_notify_setup_password_clear_layout) {
            setupPasswordLayout.setVisibility(View.GONE);
            AccountManager2.getInstance().saveMessageFirstShowSetupPasswordNeedToShow(false);
        } else if (viewId == R.id.iv_setting) {
            MoreActivity.start(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetFreeTrialState(FreeTryUpdateEvent event) {
        if (numberGuideView != null && listView != null && numberGuideView.getTag() instanceof Integer) {
            int tag = (Integer) numberGuideView.getTag();
            if (tag == 1) {
                if (PackagePurchaseForNotUSHelper.INSTANCE.showFreeTryFlag() == false) {
                    TZLog.i(TAG, "hide number guide entrance when user had free trial");
                    listView.removeHeaderView(numberGuideView);
                    numberGuideView = null;
                }
            }
        }
    }

    /**
     * The expire guide (tag 3) is never removed here. Event type 0 removes any other guide; type 1
     * removes every guide except the package entrance (tag 0). Example: a tag 0 guide survives
     * type 1 but not type 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainNoAdService(ObtainNoAdServiceEvent event) {
        if (numberGuideView != null) {
            Object tagObject = numberGuideView.getTag();
            if (tagObject instanceof Integer) {
                Integer tag = (Integer) tagObject;
                if (tag != 3) {   // expire guide is always kept
                    int type = event.getType();
                    if (type == 0) {
                        removeGuideView();
                    } else if (type == 1) {
                        if (tag != 0) {
                            removeGuideView();
                        }
                    }


                }

            }
        }
    }

    /**
     * Only non-group type 0 chats qualify. It returns true when
     * BlockListManager.showUnblockConfirm or ContactManager.showUnknownTlakWarning returns true,
     * and the warning check runs only if the first returns false. handleCallButton shows the
     * unknown-chat dialog only when this returns false.
     */
    private boolean canOpenChat(final Conversation conversa) {
        if (conversa == null || conversa.isGroup()
                || conversa.getType() != 0) {
            return false;
        }

        if(BlockListManager.showUnblockConfirm(activity, ToolsForAll.parseLong(conversa.getConversationUserId()))){
            return true;
        }

        if (ContactManager.showUnknownTlakWarning(activity, ToolsForAll.parseLong(conversa.getConversationUserId()))) {
            return true;
        }

        return false;
    }

    /**
     * The keypad bar calls this to bring the tab up to date. It is the full refresh path and may
     * build a page.
     */
    @Override
    public void rebindListeners() {
        if (activity != null) {
            refreshConversationList();
        }
    }


    /**
     * Works on a copy, so changes to ConversationMgr's list during the loop do not affect it. For
     * the "30000" blocked conversation with a positive timestamp, the last message gets the
     * conversation's timestamp, with a placeholder message made if needed. The last message is
     * dropped when no blocked messages remain. The loop stops at the first conversation with a
     * last message or a non-empty extra, so later conversations are not adjusted.
     */
    private void refreshConversationList() {
        conversationCount = 0;
        List<Conversation> list = new ArrayList<Conversation>();
        list.addAll(ConversationMgr.getInstance().getConversationList());
        for (Conversation conversation : list) {
            // modify blocked conversation tempTimestamp
            if ("30000".equals(conversation.getConversationId())) {
                if (conversation.getTimestamp() > 0) {
                    int msgCount = BlockInboundSmsManager.getInstance().getBlockedMessageCount();
                    if (conversation.getLastMessage() == null) {
                        DTMessage message = new DTMessage();
                        message.setMsgTimestamp(conversation.getTimestamp());
                        message.setMsgType(1048625);
                        conversation.setLastMessage(message);
                    } else {
                        conversation.getLastMessage().setMsgTimestamp(conversation.getTimestamp());
                    }
                    if (msgCount == 0) {
                        conversation.setLastMessage(null);
                    }
                }
            }

            if (conversation.getLastMessage() != null || (conversation.getExtra() != null && !conversation.getExtra().isEmpty())) {
                ++conversationCount;
                break;
            }
        }

        list.clear();

        // The first time a new user has any conversation content, the welcome and tip steps run
        // once and the method returns. In that call no page is built or refreshed and the red dot
        // is not updated. In every other case the empty-item flag is set, so initMessageFirstView
        // uses the old empty layout from then on.
        if (conversationCount > 0) {
            boolean isSecretaryShowed = SharedPreferenceUtilVariousStatus.getFirstShowWelcomeSecretary();
            boolean isNewRegister = SharedPreferenceUtilVariousStatus.getIsUserNewRegister();
            if (!isSecretaryShowed && isNewRegister) {
                SharedPreferenceUtilVariousStatus.setFirstShowWelcomeSecretary(true);
                UtilSecretary.secretaryWelcomeActivation();
                UtilSecretary.secretaryNewUserRewardCredit();
                ElraniaTipsManager.getInstance().showHowToUseTip();
                SharedPreferenceUtilVariousStatus.setFirstShowNewRegisterEmptyMessageItem(true);
                return;
            } else {
                SharedPreferenceUtilVariousStatus.setFirstShowNewRegisterEmptyMessageItem(true);
            }
        }

        // With content, a first call builds the list page. If the list page is showing, it is
        // refreshed in place; otherwise, with the empty page showing, it is rebuilt. Without
        // content, the empty page replaces whatever was shown. The list banner is updated only on
        // the in-place path.
        if (conversationCount > 0) {
            if (currentLayout == null) {
                initMessageFirstListView();
                return;
            } else {
                if (currentLayout.equals(activity.findViewById(R.id.messages_first_list))) {
                    refreshMessageFirstList();
                } else {
                    initMessageFirstListView();
                }
                updateReconnectingLayout();
            }

        } else {
            initMessageFirstView();
        }
        updateRedDot();

    }


    /**
     * Public entry point that re-runs the free-trial guide check and request.
     */
    public void refreshSubscriptionState() {
        fetchFreeTrialCancelledDetail();
    }

    /**
     * Shows the data-transfer link on whichever page is current. On the list page it is set up
     * only once, while dataTransferLayout is still null; on the empty page it is found and wired
     * again on every call.
     */
    private void addDataTransferEntry() {
        if (currentLayout != null && currentLayout.equals(activity.findViewById(R.id.messages_first_list))) {
            if (dataTransferLayout == null) {
                dataTransferLayout = (LinearLayout) currentLayout.findViewById(R.id.message_datatransfer_weburl_layout);
                dataTransferLayout.setVisibility(View.VISIBLE);
                dataTransferLayout.setOnClickListener(this);
                ((TextView) currentLayout.findViewById(R.id.message_datatransfer_weburl_layout_text)).setText(activity.getResources().getString(R.string.data_transfer_notify));
            }
        } else if (currentLayout != null && currentLayout.equals(activity.findViewById(R.id.messages_first))) {
            dataTransferLayout = (LinearLayout) currentLayout.findViewById(R.id.message_datatransfer_weburl_layout);
            dataTransferLayout.setVisibility(View.VISIBLE);
            dataTransferLayout.setOnClickListener(this);
            ((TextView) currentLayout.findViewById(R.id.message_datatransfer_weburl_layout_text)).setText(activity.getResources().getString(R.string.data_transfer_notify));
        }
    }

}
