/*
 * Turns the current chat's messages, held in messageList, into list rows. getView sorts each
 * message with getChatItemType and lets bindItemView inflate or reuse a layout and fill a fresh
 * ViewHolder. It then binds a tip row, an unload-hint row or a bubble; for bubbles, bindItemByType
 * routes by message type to a setXxxUI method that inflates the content and hands it to a refresh
 * or bind method. Those methods read msgState to start uploads or downloads, show progress or
 * retry, and set clickable flags before bindContentClickListener attaches handlers. Selection
 * lives in selectedPosition, selectedMessages and editMode; callers load with setMessages, then
 * call notifyDataSetChanged.
 */
package me.core.app.im.adapter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.conversation.Conversation;
import app.conversation.SmsConversation;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponse;
import me.core.app.im.dialog.AdBuyStyleDialog;
import me.core.app.im.googleplay.SubscriptionDowngradeHelper;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ChatNoticeState;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ConversationNoticeManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.FlexibleRoundedBitmapDisplayer;
import me.core.app.im.util.Global;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.ProximityDetect;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.view.CircleProgressBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import org.json.JSONException;
import org.json.JSONObject;
import app.sms.SmsManager;
import subscription.SubscriptionRequests;
import android.content.Intent;
import android.net.Uri;
import java.util.HashSet;
import java.util.Iterator;
import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import app.hybrid.PerformActionWrapper;
import app.telbezo.views.BroadcastReadView;
import app.telbezo.views.TelbeZoDisplayViews;
import app.sms.SmsMmsDispatcher;
import app.stats.GaTracker;
import assistance.AssistanceManager;
import me.core.app.im.activity.AppWallEnterActivity;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.cdn.MessageDownloader;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.BossPushManager;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.secretary.WebMessageInfo;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForMessage;
import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;
import me.dt.imageloader.transformation.RoundedCornerTransformation;
import me.syvovik.app.im.datatype.message.DTBroadcastReadUserInfo;
import org.json.JSONArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import me.core.app.im.cdn.MessageUploader;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.SharingUploadManager;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.util.TZBase64;
import conversationtype.ConversationTypes;
import app.group.S3GroupMessageManager;
import app.memcache.BitmapMemoryCache;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ClickableSpan;
import android.widget.ProgressBar;
import emoji.EmojiFormatter;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.PendingPreviewItem;
import app.linkpreview.UrlLinkPreviewCacheManager;
import app.linkpreview.UrlLinkPreviewItem;
import app.sms.recorder.SmsVoicePlayManager;
import app.talk.TalkManager;
import app.talk.TalkSession;
import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.util.ToolsForVoice;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.ILocation;
import java.util.Date;
import app.dialog2.ExtendPrivatePhoneDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.core.app.im.activity.SMSChargeTipActivity;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseForAdUserActivity;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserActivity;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import me.core.app.im.activity.GroupMembersActivity;
import me.core.app.im.ptt.PushToTalkManager;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.ChatUnloadClickEvent;
import me.core.app.im.event.ChatUnreadClickEvent;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import android.text.util.Linkify;
import me.core.app.im.view.TextViewFixTouchConsume;
import voicemail.VoicemailMgr;
import voicemail.VoicemailPlayer;
import voicemail.VoicemailUtil;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialogUtil;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import app.linkpreview.UrlDownloadManager;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.util.ImageLoaderWrapper;
import android.webkit.WebViewClient;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.dialog.ReportCallQualityDialog;

/**
 * Backs the chat list. messageList holds the conversation's messages plus, when present, the inserted
 * message, the notice and the footer, in that order.
 */
public class MessageChatListAdapter extends BaseAdapter {

	/**
	 * One row's views. getView creates a new holder on every call, and bindItemView fills only the
	 * fields its row kind uses, so fields stay null for tip and hint rows. Helpers that
	 * dereference bubble fields must only run for bubble rows.
	 */
	public class ViewHolder
  {
    public TextView rateText;
    public ImageView rateImage;
    public TextView noticeText;
    public ImageView noticeImage;
    public TextView extraText;
    /**
     * Row kind from getChatItemType: 0 sent, 1 received, 2 tip, 3 unload hint. bindItemView
     * compares a recycled view's tagged holder with this value, so a sent layout is never reused
     * for a received message or the reverse.
     */
    public int viewType;
    public LinearLayout bubbleLayout;
    public TextView senderNameText;
    public TextView contentText;
    public LinearLayout contentLayout;
    /**
     * Created lazily by setupItemLayout when selection is active. bindItemView carries it from the
     * old holder to the new one, so a recycled row keeps a single radio.
     */
    public RadioButton selectRadio;
    public TextView timeText;
    public TextView dateText;
    public TextView statusText;
    public LinearLayout actionLayout;
    public ToggleButton toggleButton;
    public ImageView statusImage;
    public Button actionButton;
    public ImageView avatarImage;
    public View dividerView;
    public TextView tipText;
    public View footerView;
    public ImageView iconImage;
    public View tipView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public ViewGroup adContainer;
    public LinearLayout extraLayout;

    public ViewHolder() {}
    /**
     * Bound to the chatting_voice view of received rows. The voice binders reset its icon and hide
     * it, while bindVoicemail and showTalkInvitation use it as a tap target.
     */
    public ImageView avatarImage2;
    public ImageView avatarView;
    public TextView nameText;
    public LinearLayout headerLayout;
    public TextView userNameText;
    public ImageView statusIcon;
    public View divider;
    public LinearLayout footerLayout;
    public TextView durationText;
    public ImageView playIcon;
    public TextView cancelWarning;
    public Button operateButton;
    /**
     * Receives one BroadcastReadView per counted reader in setBroadcastReadUI.
     */
    public ViewGroup container;
    public LinearLayout chatItemLayout;
    public LinearLayout userInfoLayout;
    public LinearLayout smsSettingLayout;
    public ToggleButton encryptToggle;
    public ImageView indicatorIcon;
    public LinearLayout lockLayout;
    public TextView  lockText;
    public TextView groupNumberText;
    public LinearLayout headerLayout2;
    public ImageView profileImage;
    public TextView centerText;
  }

  /**
   * Compared with MessageChatActivity.EDIT by the edit-checkbox helpers. Any nonzero value also
   * hides unload-hint rows in bindLoadHint and narrows boss-push content in bindBossPushAdvance.
   */
  public int editMode;
  /**
   * Paired with conversationId. clickVoiceContent treats this as a message id and the other as a
   * sender id, opens the matching voice message once, then clears both.
   */
  public String searchKeyword;
  public String conversationId;
  public SubscriptionDowngradeHelper downgradeHelper;
	/**
	 * -1 means selection is off. Any other value makes setupItemLayout show radios. 0 also resets
	 * each radio and restores its check from selectedMessages, and several edit helpers act only
	 * at 0.
	 */
	public int selectedPosition = -1;
  /**
   * Selected rows keyed by list position as Integer, not by message id. clearSelection creates it
   * in the constructor, so the count and add helpers can assume it is non-null.
   */
  public Set selectedMessages = null;
  public ArrayList<DTMessage> messageList = new ArrayList<>();
  /**
   * When true, getCount reports limitCount instead of the list size. The recent hint in
   * bindLoadHint turns it off before reloading the full list.
   */
  public boolean enabled = false;
  public int limitCount = 0;
  /**
   * Built without a Looper argument, so it posts to the thread that created the adapter.
   * clickVoiceContent uses it to run the auto-open tap after the current binding returns.
   */
  public Handler handler = new Handler();
  /**
   * Created on first enable by setProximityActive and kept for later acquire and release calls.
   */
  public ProximityDetect proximityDetect = null;
  /**
   * Placeholder used by buildImageOptions while a link preview image loads, when its URI is empty
   * and when loading fails.
   */
  public int defaultLinkIcon = R.drawable.url_link_preview_default;
  public MessageChatActivity activity;
  public Resources resources;
  /**
   * Unread indicator. bindReadStatus attaches it with setCompoundDrawables, which draws using the
   * drawable's own bounds, so the constructor sizes it once.
   */
  public Drawable placeholderDrawable;
  /**
   * Read indicator, shown next to the read time on sent messages. It is sized once, like
   * placeholderDrawable.
   */
  public Drawable iconDrawableAlt;
  /**
   * SQL id of a message whose bubble getView paints red; -1 turns the highlight off.
   */
  public int listMode;
  
  public MessageChatListAdapter(MessageChatActivity activity, ArrayList list, int type)
  {
    // When list is not null, setMessages reads the current conversation from ChatMgr without a
    // null check, so a conversation must be current before the adapter is built.
    this.activity = activity;
    resources = activity.getResources();
    // Both indicators get bounds equal to their minimum size here, once. setCompoundDrawables
    // would otherwise draw them with zero-size bounds.
    placeholderDrawable = resources.getDrawable(R.drawable.chat_status_unread);
    placeholderDrawable.setBounds(0, 0, placeholderDrawable.getMinimumWidth(), placeholderDrawable.getMinimumHeight());
    iconDrawableAlt = resources.getDrawable(R.drawable.chat_status_read);
    iconDrawableAlt.setBounds(0, 0, iconDrawableAlt.getMinimumWidth(), iconDrawableAlt.getMinimumHeight());
    // listMode is still 0 while setMessages runs here, because it is assigned after it.
    // clearSelection also runs after the first load.
    setMessages(list);
    clearSelection();
    listMode = type;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Turns statusText into a tap-to-retry control with a warning icon above the text; a tap calls
   * resendMessage with the message bound here. Rows without a statusText, such as tips, are left
   * untouched.
   */
  public final void showRetryButton(ViewHolder holder, final DTMessage message) {
    View retryView = holder.statusText;
    if (retryView == null) {
      return;
    }
    retryView.setVisibility(View.VISIBLE);
    Drawable warning = activity.getResources().getDrawable(R.drawable.icon_chat_warning);
    warning.setBounds(0, 0, warning.getMinimumWidth(), warning.getMinimumHeight());
    holder.statusText.setCompoundDrawables(null, warning, null, null);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.statusText.setText(R.string.dialog_disconnected_retry);
    holder.statusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MessageChatListAdapter.this.resendMessage(message);
      }
    });
  }

  /**
   * Acquires the proximity detector and registers the activity's sensor listener only while the
   * app is in the foreground and the current activity is a chat screen; otherwise enabling does
   * nothing. Disabling releases the detector if one was ever created. refreshVoiceRoute calls this
   * according to the toggle's visibility.
   */
  public void setProximityActive(boolean enabled) {
    if (enabled) {
      if (proximityDetect == null) {
        proximityDetect = new ProximityDetect();
      }
      boolean appInBackground = DTApplication.getInstance().isAppInBackground();
      boolean inChat = DTApplication.getInstance().getCurrentActivity() instanceof MessageChatActivity;
      if (!appInBackground && inChat) {
        proximityDetect.acquire();
        MessageChatActivity chatActivity = activity;
        if (chatActivity != null) {
          chatActivity.registerSensorListener();
          return;
        }
      }
    } else {
      ProximityDetect detect = proximityDetect;
      if (detect != null) {
        detect.release();
        MessageChatActivity chatActivity = activity;
        if (chatActivity != null) {
          chatActivity.unregisterSensorListener();
        }
      }
    }
  }

  /**
   * Rebuilds messageList from list, and the filters change the caller's list in place. Hidden
   * types are removed, the recall tip may go, and the free trial guide moves last. Then the
   * conversation notice goes right after the last type 1048629 message, the count row goes to
   * index 0 when ChatNoticeState.noticeType is positive, and the pending message is appended. A
   * null list only clears.
   */
  public void setMessages(ArrayList list) {
    if (list == null) {
      messageList.clear();
    } else {
      removeHiddenMessages(list);
      removeRecallTip(list);
      moveFreeTrialGuideToEnd(list);
      messageList.clear();
      Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
      if (conversation.getNotice() != null && list.size() > 0) {
        // the conversation's extra message goes right after the last message of type 1048629
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
          if (((DTMessage) list.get(i)).getMsgType() == 1048629) {
            index = i;
          }
        }
        // With types [1, 1048629, 1, 1048629, 1] the index ends at 3 and the notice is inserted at
        // 4. When no type 1048629 message is present the notice is not added.
        if (index != -1) {
          index++;
          list.add(index, conversation.getNotice());
        }
      }
      messageList.addAll(list);
      // addCountMessage inserts only into a non-empty messageList, so an empty conversation gets
      // no count row.
      if (ChatNoticeState.noticeType > 0) {
        String conversationId = conversation.getConversationId();
        addCountMessage(ChatNoticeState.noticeType, ConversationNoticeManager.getInstance().getNoticeCount(conversationId), conversationId);
      }
      // Appended after every other step, so the pending message sits at the bottom of the list.
      if (conversation.getPendingMessage() != null) {
        messageList.add(conversation.getPendingMessage());
      }
    }
  }

  /**
   * Returns the live list, not a copy, so the caller and the adapter share it.
   */
  public ArrayList<DTMessage> getMessages() {
    return messageList;
  }

  public void setSearchKeyword(String searchKeyword) {
    this.searchKeyword = searchKeyword;
  }

  /**
   * Counts every entry, including inserted tip and hint rows, and ignores the limit that getCount
   * applies when enabled.
   */
  public int getMessageCount() {
    return messageList.size();
  }

  /**
   * Stores the sender id that clickVoiceContent pairs with searchKeyword.
   */
  public void setFilterKeyword(String conversationId) {
    this.conversationId = conversationId;
  }

  public Set getSelectedIds() {
    return selectedMessages;
  }

  /**
   * Resets a bubble row before type binding. The last row gets the larger dip_fifteen bottom
   * padding; status, action and preview areas are hidden; content returns to wrap size; and the
   * bubble gets the sent or received background. In selection mode it adds the radio if missing
   * and shows it, except on media rows still transferring and on the free trial guide row.
   */
  public final void setupItemLayout(int itemPosition, ViewHolder holder, DTMessage message, View view) {
    if (itemPosition == getCount() - 1) {
      holder.headerLayout.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.dip_fifteen));
    } else {
      holder.headerLayout.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.chat_content_padding));
    }
    holder.statusText.setVisibility(View.GONE);
    holder.actionButton.setVisibility(View.GONE);
    holder.extraLayout.setVisibility(View.GONE);
    // statusImage is hidden only for received messages; on sent rows it keeps the layout's state.
    if (!message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
      holder.statusImage.setVisibility(View.GONE);
    }
    // Content width is reset here because setBubbleWidth and setContentLayoutWidth fix it on voice
    // rows, and the view may be recycled.
    setLayoutWrapContent(holder.contentLayout);
    if (selectedPosition == -1) {
      resetRadioButton(holder.selectRadio);
      holder.footerLayout.removeAllViews();
    } else {
      if (holder.selectRadio == null) {
        // Adds the radio into footerLayout and re-tags the row with this holder, so the radio
        // travels with the view on the next recycle.
        holder.selectRadio = (RadioButton) Tools.AddViewToLayout(activity, R.layout.chatting_item_radio_button, holder.footerLayout);
        view.setTag(holder);
      }
      if (holder.selectRadio == null) {
        TZLog.e("MessageChatListAdapter", "can not init the radio button");
      }
      if (!isMediaMessageInProgress(message) && !isFreeTrialGuideMessage(message)) {
        holder.selectRadio.setVisibility(View.VISIBLE);
        // Rows are recycled, so in mode 0 the check is reset and then restored from
        // selectedMessages. Other non -1 modes keep the recycled row's checked state.
        if (selectedPosition == 0) {
          holder.selectRadio.setChecked(false);
          Set selected = selectedMessages;
          if (selected != null && selected.contains(itemPosition)) {
            holder.selectRadio.setChecked(true);
          }
        }
      } else {
        resetRadioButton(holder.selectRadio);
      }
    }
    if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
      return;
    }
    holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
  }

  /**
   * Relies on selectedMessages, which the constructor creates.
   */
  public int getSelectedCount() {
    return selectedMessages.size();
  }

  /**
   * Contact cards use a fixed chat_contact_width by chat_contact_height; bindSharingView binds the
   * rest. If inflation runs out of memory, the content area is hidden and the error is logged.
   */
  public final void setContactUI(ViewHolder holder, DTMessage message, int itemPosition) {
    holder.contentText.setVisibility(View.GONE);
    holder.contentLayout.setVisibility(View.VISIBLE);
    try {
      RelativeLayout contactLayout = (RelativeLayout) LayoutInflater.from(activity)
              .inflate(R.layout.messages_chat_msg_contact, null);
      holder.contentLayout.removeAllViews();
      holder.contentLayout.addView(contactLayout,
              new LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.chat_contact_width),
              resources.getDimensionPixelOffset(R.dimen.chat_contact_height)));
      holder.contentLayout.setVisibility(View.VISIBLE);
      bindSharingView(holder.contentLayout, message, holder, itemPosition);
      return;
    } catch (OutOfMemoryError e) {
      holder.contentLayout.setVisibility(View.GONE);
      TZLog.e("MessageChatListAdapter", "setContactUI...OutOfMemoryError...");
      return;
    }
  }

  /**
   * Finds a shared contact's phone number in the contact JSON stored in the message's download
   * folder: the big clip for type 94, the small clip otherwise. The first number is normalized
   * with PhoneNumberParser and returned raw when parsing yields null. Returns null when no
   * contacts are loaded, the message is null, or JSON2LocalContact returns null.
   */
  public final String getSharedContactPhoneNumber(DtSharingContentMessage message) {
    if (ContactDataManager.getInstance().getAllContacts().size() != 0 && message != null) {
      message.getContent();
      if (message.getMsgType() == 94) {
        try {
          new JSONObject(message.getContent()).getString("contactName");
        } catch (JSONException e) {}
      }
      // Sent messages skip the lookup when the clip name is null; received ones pass the name on
      // unchanged.
      if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
        String downloadPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId());
        String clipName;
        if (message.getMsgType() == 94) {
          clipName = message.getBigClipName();
        } else {
          clipName = message.getSmallClipName();
        }
        if (clipName != null) {
          ContactBean bean = ToolsForContact.JSON2LocalContact(downloadPath, clipName);
          if (bean != null) {
            String phoneNumberAt = bean.getPhoneNumberAt(0);
            String parsed = PhoneNumberParser.parserPhoneNumber(phoneNumberAt);
            return parsed != null ? parsed : phoneNumberAt;
          }
        }
      } else {
        ContactBean bean = ToolsForContact.JSON2LocalContact(ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()),
                message.getMsgType() == 94 ? message.getBigClipName() : message.getSmallClipName());
        if (bean != null) {
          String phoneNumberAt = bean.getPhoneNumberAt(0);
          String parsed = PhoneNumberParser.parserPhoneNumber(phoneNumberAt);
          return parsed != null ? parsed : phoneNumberAt;
        }
      }
    }
    return null;
  }

  public void setListType(int editMode) {
    this.editMode = editMode;
  }

  /**
   * Image options for link preview photos. The radius is half of chat_content_padding, so 12 px
   * padding rounds the corners by 6 px. bindLinkPreview passes isSentMsg, which picks displayer
   * style 1 for sent and 2 for received. Memory and disk caching are both on.
   */
  public final DisplayImageOptions buildImageOptions(boolean useFirstStyle) {
    int radius = resources.getDimensionPixelOffset(R.dimen.chat_content_padding) / 2;
    FlexibleRoundedBitmapDisplayer displayer = useFirstStyle ? new FlexibleRoundedBitmapDisplayer(radius, 1)
            : new FlexibleRoundedBitmapDisplayer(radius, 2);
    return new DisplayImageOptions.Builder().showImageOnLoading(defaultLinkIcon).showImageForEmptyUri(defaultLinkIcon).showImageOnFail(defaultLinkIcon).cacheInMemory(true).cacheOnDisk(true).displayer(displayer).build();
  }

  public void setMaxCount(int limitCount) {
    this.limitCount = limitCount;
  }

  /**
   * Linear search for a real message by sender and message id, skipping tip rows. Returns -1 when
   * nothing matches.
   */
  public int getPositionByMessage(String senderId, String msgId) {
    int size = messageList.size();
    for (int i = 0; i < size; i++) {
      DTMessage message = (DTMessage) messageList.get(i);
      if (!message.isTipMessage() && message.getSenderId().equals(senderId) && message.getMsgId().equals(msgId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Marks a media message whose local file is gone: 15 when sent, 16 when received. The image and
   * video binders show these states as a placeholder. States 8, 9, 10 and 13 are left untouched.
   * Videos not flagged to continue over 3G check the small clip; every other message checks the
   * big clip.
   */
  public final void checkSharedFileExists(DtSharingContentMessage message) {
    if (message.getMsgState() != 8 && message.getMsgState() != 9 && message.getMsgState() != 10
            && message.getMsgState() != 13) {
      String downloadPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId());
      if (message instanceof DtS3VideoMessage && !((DtS3VideoMessage) message).getBContinueBy3G()) {
        if (!new File(downloadPath + message.getSmallClipName()).exists()) {
          if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
            message.setMsgState(15);
            return;
          }
          message.setMsgState(16);
          return;
        }
      } else if (!new File(downloadPath + message.getBigClipName()).exists()) {
        if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
          message.setMsgState(15);
          return;
        }
        message.setMsgState(16);
      }
    }
  }

  public final float getMmsRate() {
    // This requires the current conversation to be an SMS GroupConversation with at least one target.
    // Only the first target is looked up.
    GroupConversation conversation = (GroupConversation) ChatMgr.getInstance().getCurrentConversation();
    String fromNumber = conversation.getPrivatePhoneNumber();
    String toNumber = conversation.getTargetPhoneNumbers().get(0);
    SMSGatewayItem item = SmsManager.getInstance().getSMSGateway(toNumber, fromNumber);
    if (item != null) {
      return item.mmsRate;
    }
    // Falls back to 0.02 when no gateway matches the number pair.
    return 0.02F;
  }

  /**
   * Binds a text body into contentText. Secretary messages get the side icon, the secretary
   * background, and content that may come back as SpannableString or String. The state switch sets
   * long-click and the status area before bindContentClickListener runs, because that method
   * attaches a long-click handler only to views already long-clickable. Nothing happens when the
   * content is null.
   */
  public final void setTextUI(ViewHolder holder, DTMessage message, int itemPosition) {
    String content = message.getContent();
    if (content != null) {
      holder.contentText.setVisibility(View.VISIBLE);
      holder.contentLayout.setVisibility(View.GONE);
      // ChatMgr.textSize already holds the chosen size in sp.
      holder.contentText.setTextSize(ChatMgr.textSize);
      holder.contentText.setTextColor(resources.getColor(R.color.black));
      SpannableString text = new SpannableString(content);
      if (UtilSecretary.isSecretaryMsg(message)) {
        setMessageIcon(holder, message);
        setBubbleBackground(holder, message, itemPosition);
        Object conversationContent = UtilSecretary.getConversationContent(message);
        if (conversationContent.getClass().equals(SpannableString.class)) {
          holder.contentText.setText((SpannableString) conversationContent);
        } else {
          holder.contentText.setText((String) conversationContent);
        }
      } else {
        holder.contentText.setText(text);
      }
      int msgState = message.getMsgState();
      // State 4 hides the status, 5 and 10 show retry, and 7 and 11 only allow long click and hide
      // the status. Other states leave the row as setupItemLayout set it.
      if (msgState != 4) {
        if (msgState != 5) {
          if (msgState != 7) {
            if (msgState == 10) {
              holder.bubbleLayout.setLongClickable(true);
              showRetryButton(holder, message);
            } else if (msgState == 11) {
              holder.bubbleLayout.setLongClickable(true);
              holder.statusText.setVisibility(View.GONE);
            }
          } else {
            holder.bubbleLayout.setLongClickable(true);
            holder.statusText.setVisibility(View.GONE);
          }
        } else {
          holder.bubbleLayout.setLongClickable(true);
          showRetryButton(holder, message);
        }
      } else {
        holder.statusText.setVisibility(View.GONE);
      }
      bindContentClickListener(holder.bubbleLayout, message, itemPosition);
      refreshEditCheckbox(holder);
    }
  }

  /**
   * Same lookup as getMmsRate, returning the SMS rate with the same 0.02 fallback. It also needs
   * the current conversation to be a GroupConversation with at least one target.
   */
  public final float getSmsRate() {
    GroupConversation conversation = (GroupConversation) ChatMgr.getInstance().getCurrentConversation();
    String fromNumber = conversation.getPrivatePhoneNumber();
    String toNumber = conversation.getTargetPhoneNumbers().get(0);
    SMSGatewayItem item = SmsManager.getInstance().getSMSGateway(toNumber, fromNumber);
    if (item != null) {
      return item.smsRate;
    }
    return 0.02F;
  }

  /**
   * Progress view for an image transfer. The circle shows the message's progress, and the action
   * text is hidden but still gets the grey icon and empty text. The size label shows the big clip
   * size.
   */
  public final void showDownloadProgress(DtSharingContentMessage message, CircleProgressBar progressBar, TextView actionText, TextView sizeText) {
    progressBar.setVisibility(View.VISIBLE);
    progressBar.showProgress(message.getProgressImg());
    actionText.setVisibility(View.GONE);
    Drawable icon = resources.getDrawable(R.drawable.icon_more_deactivate);
    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
    actionText.setCompoundDrawables(null, icon, null, null);
    actionText.setText("");
    sizeText.setText(ToolsForAll.FormatSizeToString(message.getBigClipSize()));
    sizeText.setVisibility(View.VISIBLE);
  }

  // 0 sent, 1 received, 2 tip, 3 unloaded tip
  public final int getChatItemType(DTMessage message) {
    // Call messages (see isCallMessage) join the tip path, so they never get a bubble. An unloaded
    // tip becomes the hint row, kind 3.
    if (!message.isTipMessage() && !isCallMessage(message)) {
      if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
        return 0;
      }
      return 1;
    }
    if (message.isUnloadMSG()) {
      return 3;
    }
    return 2;
  }

  /**
   * Hides all three transfer widgets; used when there is no SD card or the transfer has settled.
   */
  public final void hideProgress(CircleProgressBar progressBar, TextView actionText, TextView sizeText) {
    progressBar.setVisibility(View.GONE);
    actionText.setVisibility(View.GONE);
    sizeText.setVisibility(View.GONE);
  }

  /**
   * Offers the locked-number subscription for a blocked SMS. A waiting dialog shows until the
   * cancel-subscription info request answers. The confirm label depends on
   * InviteUtil.isGpPayInRisk. After a delivered purchase, the adapter reloads ChatMgr's sorted
   * messages one second later and refreshes.
   */
  public final void SMSBlockClickRule(final String phoneNumber){
      DTActivity waitingActivity = activity;
      if(waitingActivity == null){
          return;
      }
      waitingActivity.showWaitingDialog(R.string.wait);
      TZLog.i("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber");
      SubscriptionRequests.requestCancelSubscriptionInfo(1, new DtRequestCallBack<DtBaseModel<RetainCancelPackageSubscriptionResponse>>() {
          @Override
          public void onRequestSuccessful(DtBaseModel<RetainCancelPackageSubscriptionResponse> responseModel) {
              TZLog.i("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber getProductDetailAfterFreeTrialCancelled response = " + responseModel);
              activity.dismissWaitingDialog();

              // Any result other than 1, or a missing payload, stops here, after the waiting
              // dialog has been dismissed.
              if(responseModel.getResult() != 1 || responseModel.getData() == null){
                  return;
              }
              final RetainCancelPackageSubscriptionResponse response = responseModel.getData();
              response.setPhoneNum(phoneNumber);
              String lockit = activity.getString(R.string.lock_it_now);
              String subLockit = InviteUtil.isGpPayInRisk() ? activity.getString(R.string.subscribe_it_now) :lockit;
              new AdBuyStyleDialog.Builder(activity)
                      .setTitle(activity.getString(R.string.lock_in_your_number))
                      .setContent(new SpannableString(activity.getString(R.string.lock_number_suggest)))
                      .setIconRes(R.drawable.icon_lock_your_number)
                      .setConfirm(subLockit, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              TZLog.i("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber purchase");
                              TZEventForAdBuy.clickSMSBlockYearly();
                              // Created on the first confirm and reused for later purchases
                              // started from this adapter.
                              if(downgradeHelper == null){
                                  downgradeHelper = new SubscriptionDowngradeHelper();

                              }
                              downgradeHelper.gotoSubscription(activity, response, new SubscriptionDowngradeHelper.OnPurchaseCallback() {
                                  @Override
                                  public void onPurchaseSkuNotFound() {
                                      TZLog.d("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber onPurchaseSkuNotFound");
                                  }

                                  @Override
                                  public void onGetProductDetails(Map productDetailsBySubscriptionPeriod) {
                                      TZLog.d("MessageChatListAdapter", "SubGrade, SMSBlock onGetProductDetails");
                                  }

                                  @Override
                                  public void onDeliverSuccess() {
                                      TZLog.d("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber onDeliverSuccess");
                                      TZEventForAdBuy.payedSMSBlockYearly();
                                      activity.showWaitingDialog(R.string.wait);
                                      // The reload waits 1000 ms on a new Handler for the current
                                      // thread before re-reading ChatMgr's sorted messages and
                                      // dismissing the waiting dialog.
                                      new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              setMessages(ChatMgr.getInstance().getSortedMessages());
                                              notifyDataSetChanged();
                                              activity.dismissWaitingDialog();
                                          }
                                      }, 1000L);

                                  }

                                  @Override
                                  public void onDeliverFailed() {
                                      TZLog.d("MessageChatListAdapter", "SubGrade, SMSBlock gotoLockFreeNumber onDeliverFailed");
                                  }
                              });

                          }
                      })
                      .build().show();
              TZEventForAdBuy.clickSMSBlockAccessCodeAndShowOtherPopup();
          }

      });
  }

	public void setListMode(int mode) {
		listMode = mode;
	}

    /**
     * Inflates the image content and passes it to bindImageMessage. Received group messages get a
     * 5 dp bottom pad, for example 15 px at density 3.
     */
    public final void setImageUI(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        try {
            RelativeLayout imageLayout = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.messages_chat_msg_img_ing, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(imageLayout);
            holder.contentLayout.setVisibility(View.VISIBLE);
            if (!message.isSentBySelf(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())
                    && message.isGroupChat()) {
                int bottomPadding = (int) (resources.getDisplayMetrics().density * 5.0F);
                holder.contentLayout.setPadding(0, 0, 0, bottomPadding);
            }
            bindImageMessage(holder.contentLayout, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setImageUI...OutOfMemoryError...");
        }
    }

    // Handles a click on a link inside a boss push message; inner links trigger in-app actions.
    public final void handleInnerLinkClick(DTMessage message, String url) {
        TZLog.d("MessageChatListAdapter", "onclick, url:" + url + "; base url:http://talkline.example/innerLink");
        // Only URLs containing the inner-link base trigger in-app actions. Any other non-null URL
        // opens with ACTION_VIEW, and null does nothing. An analytics event is sent before the
        // action is chosen.
        if (url != null && url.contains("http://talkline.example/innerLink")) {
            TZLog.d("MessageChatListAdapter", "onclick, do action");
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
            GaTracker.getInstance().sendEvent("boss_push_181", "user_clicked", message.getMsgId(), 0L);
            // Each case logs its own event and opens one screen. Action 5 does nothing, and
            // unknown actions open the credits screen. Action 104 hands eventArgData to
            // PerformActionWrapper with the application's current activity rather than this chat
            // screen.
            switch (info.action) {
                case 5:
                    break;
                case 11:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_get_private_phone_number",
                            "getprivatephonenumber", 0L);
                    CountryListOfPhoneNumberActivity.start(activity);
                    break;
                case 12: {
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_friend_bounds", "message", 0L);
                    Intent intent = new Intent(activity, InviteCreidtActivity.class);
                    intent.putExtra("is_reward_key", true);
                    activity.startActivity(intent);
                    break;
                }
                case 13:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_friend_no_bounds", "message", 0L);
                    InviteFirstActivity.start(activity, false);
                    break;
                case 19:
                    activity.startActivity(new Intent(activity, GetCreditsActivity.class));
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_getcredits", message.getMsgId(), 0L);
                    break;
                case 22: {
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_check_in", "dailyCheckin", 0L);
                    Intent intent = new Intent();
                    intent.setClass(activity, CheckinActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 60:
                    activity.startActivity(new Intent(activity, AppWallEnterActivity.class));
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_kazoo", message.getMsgId(), 0L);
                    break;
                case 63:
                    LotteryActivity.startLotteryActivity(activity, false);
                    GaTracker.getInstance().logEvent("boss_push_181", "click_innerlink_lottery", "message", 0L);
                    break;
                case 64: {
                    GaTracker.getInstance().logEvent("boss_push", "click_purchase", "message", 0L);
                    Intent intent = new Intent(activity, PurchaseActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 66:
                    LotteryActivity.startLotteryActivity(activity, false);
                    GaTracker.getInstance().reportEvent("boss_push_181", "click_innerlink_lottery_coupon", "message", 0L);
                    break;
                case 67:
                    GaTracker.getInstance().logEvent("boss_push", "click_invite_phone_number", "private_phone_number", 0L);
                    MainElrania.launch(activity, R.id.FindLayout);
                    break;
                case 101: {
                    Intent intent = new Intent(activity, GetCreditsActivity.class);
                    intent.putExtra("adType", 129);
                    intent.putExtra("show_fyber_ad_from_boss", true);
                    activity.startActivity(intent);
                    GaTracker.getInstance().reportEvent("boss_push_181", "click_innerlink_tapjoy_dialog", "fyber", 0L);
                    break;
                }
                case 102:
                    GaTracker.getInstance().logEvent("boss_push", "click_assistance_credits", "assistance_credits", 0L);
                    AssistanceManager.getInstance().openAssistanceCredits();
                    break;
                case 103:
                    GaTracker.getInstance().logEvent("boss_push", "click_assistance_number", "assistance_number", 0L);
                    AssistanceManager.getInstance().openAssistanceNumber();
                    break;
                case 104: {
                    GaTracker.getInstance().logEvent("boss_push", "click_message_common_event", "", 0L);
                    String eventArgData = info.eventArgData;
                    TZLog.i("MessageChatListAdapter", "CommonEvent, chat boss push data = " + eventArgData);
                    PerformActionWrapper.getInstance()
                            .performAction(DTApplication.getInstance().getCurrentActivity(), eventArgData);
                    break;
                }
                default:
                    activity.startActivity(new Intent(activity, GetCreditsActivity.class));
                    break;
            }
        } else if (url != null) {
            GaTracker.getInstance().logEvent("boss_push", "click_message_action_view", "", 0L);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * Only broadcast conversations (type 7) show read receipts. Each reader that is a known
     * contact with a nonzero readTime gets a BroadcastReadView, and extraText shows the read count
     * over the group's sub-user count. For example, three entries, one not a contact and one with
     * readTime 0, give readCount 1.
     */
    public final void setBroadcastReadUI(DTMessage message, ViewHolder holder) {
        if (message.getConversationType() == 7) {
            ArrayList<DTBroadcastReadUserInfo> readUsers = message.broadcastReadUsers;
            int readCount;
            if (readUsers != null && !readUsers.isEmpty()) {
                holder.container.removeAllViews();
                ArrayList<DTBroadcastReadUserInfo> users = message.broadcastReadUsers;
                int size = users.size();
                readCount = 0;
                for (int idx = 0; idx < size; idx++) {
                    DTBroadcastReadUserInfo info = users.get(idx);
                    if (ContactDataManager.getInstance().getContactByUserId(info.userId) == null || info.readTime == 0L) {
                        continue;
                    }
                    BroadcastReadView readView = new BroadcastReadView(activity, info);
                    holder.container.addView(readView);
                    readCount++;
                }
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
                readCount = 0;
            }
            // Broadcast conversation ids are numeric group ids. The count label is skipped when
            // GroupServiceManager has no such group.
            long groupId = Long.parseLong(message.getConversationId());
            GroupModel group = GroupServiceManager.getInstance().getGroup(groupId);
            if (group != null) {
                int memberCount = group.getSubUserList().size();
                holder.extraText.setText(activity.getString(R.string.chat_broadcast_unread, readCount, memberCount));
                holder.extraText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unchecks and hides the radio. A null radio is ignored, so callers need not know whether one
     * was ever created.
     */
    public final void resetRadioButton(RadioButton rb) {
        if (null != rb) {
            rb.setChecked(false);
            rb.setVisibility(View.GONE);
        }
    }

    /**
     * Map bubbles drop the bubble background and padding and use their own send or receive map
     * frame, sized chat_map_width by chat_map_msg_height. refreshLocationItem binds the rest.
     */
    public final void setLocationUI(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.messages_chat_msg_location_direction, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(view,
                    new LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.chat_map_width),
                    resources.getDimensionPixelOffset(R.dimen.chat_map_msg_height)));
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setBackground(null);
            holder.bubbleLayout.setPadding(0, 0, 0, 0);
            if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())) {
                view.setBackgroundResource(R.drawable.ele_pop_send_map);
            } else {
                view.setBackgroundResource(R.drawable.ele_pop_receive_map);
            }
            refreshLocationItem(holder.contentLayout, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setLocationUI...OutOfMemoryError...");
        }
    }

    /**
     * Creates the set on first use and otherwise empties it in place, so a set obtained from
     * getSelectedIds stays the adapter's set.
     */
    public void clearSelection(){
        if (selectedMessages == null){
            selectedMessages = new HashSet<>();
        }else{
            selectedMessages.clear();
        }
    }

    /**
     * Lottery prize card: a gift image rounded 8 dp on its top corners, on the default background
     * colour. The tap parses the content as a lottery id and opens the lottery screen only for a
     * positive id. Setup exceptions are printed and leave the row partly bound.
     */
    public final void setLotteryWinPhysicalUI(ViewHolder holder, final DTMessage message, int position) {
        TZLog.i("MessageChatListAdapter", "LotteryOpt, setLotteryWinPhysicalUI");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        try {
            View view = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.secretary_layout_lottery_win_physical, null);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(view);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setPadding(0, 0, 0, 0);
            holder.bubbleLayout.setBackgroundResource(R.color.bg_default);
            int cornerRadius = ScreenUtils.convertDip2Px(8.0F);
            ImageView giftImage = (ImageView) view.findViewById(R.id.iv_gift);
            ImageLoader.INSTANCE.loadImage(activity, Integer.valueOf(R.drawable.lottery_img_gift), giftImage,
                    new ImageLoadOptions.Builder().placeholder(R.drawable.lottery_img_gift).centerCrop()
                    .setRoundingRadius(cornerRadius, RoundedCornerTransformation.CornerType.TOP).build());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long lotteryId = Long.parseLong(message.getContent());
                    if (lotteryId > 0L) {
                        TZLog.i("MessageChatListAdapter",
                                "LotteryOpt, secretary win physical onclick lotteryId: " + lotteryId);
                        LotteryActivity.startActivityFromSecretaryWinPhysical(DTApplication.getInstance(), 4, lotteryId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing action view is replaced with a toggle of the same height on both sides, as wide
     * as its label (Speaker or Earpiece). The toggle starts hidden, and its click is passed on with
     * the message bound here.
     */
    public final void initVoiceToggleButton(ViewHolder holder, final DTMessage message) {
        holder.toggleButton = (ToggleButton) LayoutInflater.from(activity).inflate(R.layout.chatting_item_toggle_button, null);
        holder.actionLayout.removeAllViews();
        holder.actionLayout.addView(holder.toggleButton,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelOffset(R.dimen.chat_voice_toggle_button_size)));
        holder.toggleButton.setVisibility(View.GONE);
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onClickForVoiceToggleButton(message);
            }
        });
    }

    // True for content messages whose sending or receiving is pending or has failed.
	public final boolean isMediaMessageInProgress(DTMessage message) {
		int msgType = message.getMsgType();
		// These are the image types (2, 17, 91) and video types (6, 19, 92) that bindItemByType
		// sends to setImageUI and setVideoUI. States 1, 4, 8 and 13 count as in progress.
		if (msgType != 2 && msgType != 17 && msgType != 91 && msgType != 6 && msgType != 19 && msgType != 92) {
			return false;
		}
		int state = message.getMsgState();
		return state == 1 || state == 4 || state == 8 || state == 13;
	}

    /**
     * Only received messages are changed. Types 1 and 14 hide statusText. Group chats show the
     * sender name cut to 24 characters plus "...", so a 30-character name shows as 27 characters;
     * one-to-one chats hide the name.
     */
    public final void setSenderName(DTMessage message, ViewHolder holder) {
        if (!message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getElraniaId())) {
            if (message.getMsgType() == 1 || message.getMsgType() == 14) {
                View statusView = holder.statusText;
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
            }
            if (!message.isGroupChat()) {
                holder.userNameText.setVisibility(View.GONE);
                return;
            }
            holder.userNameText.setVisibility(View.VISIBLE);
            String senderName = ToolsForMessage.getMessageSenderName(message);
            String displayName = senderName.length() > 24 ? senderName.substring(0, 24) + "..." : senderName;
            holder.userNameText.setText(displayName);
        }
    }

    /**
     * Type 3247 is the free trial guide row that moveFreeTrialGuideToEnd keeps last and
     * setupItemLayout gives no radio.
     */
    public final boolean isFreeTrialGuideMessage(DTMessage message) {
        return message.getMsgType() == 3247;
    }

    /**
     * Reads promotions from the proms array inside the decoded web message and shows them together
     * in one view. Entries that fail to parse are skipped. If none remain, or the JSON cannot be
     * read, both the text and the content stay hidden and the bubble is empty.
     */
    public final void bindPushedPromotions(final ViewHolder holder, DTMessage message, final int position) {
        TZLog.i("MessageChatListAdapter", "setPushedPromotionsForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        WebMessageInfo webMessageInfo = UtilSecretary.decodeWebOfflineMsg(message.getContent());
        if (webMessageInfo != null) {
            JSONArray array = null;
            try {
                String content = webMessageInfo.getMsgContent();
                JSONObject jsObj = new JSONObject(content);
                array = jsObj.optJSONArray("proms");
            }catch (Exception e){
            }

            if (array != null && array.length() > 0) {
                ArrayList<TelbeZoPromotion> proms = new ArrayList<TelbeZoPromotion>();
                for (int i = 0; i < array.length(); i++) {
                    TelbeZoPromotion prom = null;
                    try {
                        prom = TelbeZoPromotion.fromJSONObject(array.getJSONObject(i));
                    } catch (Exception e) {
                        prom = null;
                    }
                    if (prom != null) {
                        proms.add(prom);
                    }
                }
                if (proms.size() > 0) {
                    View promsView = TelbeZoDisplayViews.secretaryPromsView(activity, proms, false);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.removeAllViews();
                    holder.contentLayout.addView(promsView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    setLayoutWrapContent(holder.contentLayout);
                    setMessageIcon(holder, message);
                    setBubbleBackground(holder, message, position);
                }
            }
        }
    }

    // Drops free trial guide messages that should not be shown and moves the remaining one to the end.
    public final void moveFreeTrialGuideToEnd(ArrayList list) {
        if (list != null && !list.isEmpty()) {
            Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                // A guide is dropped only in a GroupConversation whose owner is not a free trial
                // number; other conversations keep it.
                if (((DTMessage) iterator.next()).getMsgType() == 3247 && conversation instanceof GroupConversation
                        && !FreeTrialPeriodGuidePaymentManager.INSTANCE.isFreeTrialNumber(((GroupConversation) conversation).getOwnerId())) {
                    iterator.remove();
                }
            }
            int guideIndex = -1;
            DTMessage guideMessage = null;
            for (int idx = 0; idx < list.size(); idx++) {
                if (((DTMessage) list.get(idx)).getMsgType() == 3247) {
                    guideMessage = (DTMessage) list.get(idx);
                    guideIndex = idx;
                }
            }
            // Only the last remaining guide moves, and it takes the timestamp of the message that
            // is now last. [A at t1, G at t2, B at t3] becomes [A, B, G], with G at t3.
            if (guideMessage != null && guideIndex != list.size() - 1) {
                list.remove(guideMessage);
                guideMessage.setMsgTimestamp(((DTMessage) list.get(list.size() - 1)).getMsgTimestamp());
                list.add(guideMessage);
            }
        }
    }

    public void setFocusPosition(int pos){
        selectedPosition = pos;
    }

    public void addSelectedId(Integer pos){
        selectedMessages.add(pos);
    }

    /**
     * Single-promotion form of bindPushedPromotions. The whole content is one promotion object,
     * shown with the remind flag set.
     */
    public final void bindRemindPromotion(final ViewHolder holder, DTMessage message, final int position) {
        TZLog.i("MessageChatListAdapter", "setRemindPromotionForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        String content = message.getContent();
        if (content != null) {
            TelbeZoPromotion prom = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                prom = TelbeZoPromotion.fromJSONObject(jsonObject);
            } catch (Exception e) {
                prom = null;
            }

            if (prom != null) {
                ArrayList<TelbeZoPromotion> proms = new ArrayList<TelbeZoPromotion>();
                proms.add(prom);

                View view = TelbeZoDisplayViews.secretaryPromsView(activity, proms, true);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.removeAllViews();
                holder.contentLayout.addView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                setLayoutWrapContent(holder.contentLayout);
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);
            }
        }
    }

    /**
     * Attaches tap and long-tap handlers to layout according to its current flags, so callers set
     * clickable and long-clickable first. In state 12 a tap starts the transfer by hand. Other
     * taps go to the activity when an SD card is present, except for type 1048599, which keeps its
     * profile handler from refreshTextItem. The long tap always reaches the activity and is
     * consumed.
     */
    public final void bindContentClickListener(final View layout, final DTMessage message, final int position){
        if (layout != null) {
            if (layout.isClickable()) {
                if (message != null && message.getMsgState() == 12) {
                    final View view = layout;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            // Without an SD card or a logged-in network nothing changes, and the
                            // row stays in state 12.
                            if (!SDCardUtil.hasSDCard()) {
                                return;
                            }

                            if (!ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
                                return;
                            }

                            // State 8 marks the download as running. The row is locked against
                            // taps only when SD card permission is granted.
                            message.setMsgState(8);
                            if (CommonUtil.checkSdcardPermission()) {
                                view.setClickable(false);
                                view.setLongClickable(false);
                            }
                            // Types 19 and 92 are flagged to continue over 3G before being handed
                            // on. Type 6 resumes its existing downloader if there is one. Other
                            // types cancel a running download or start a new one.
                            if (message.getMsgType() == 19) {
                                DTSmsMmsMessage smsMmsMessage = (DTSmsMmsMessage) message;
                                smsMmsMessage.setBContinueBy3G(true);
                                SmsMmsDispatcher.cancelMessage(smsMmsMessage);

                            } else if (message.getMsgType() == 92) {
                                DtS3VideoMessage s3videoMsg = (DtS3VideoMessage) message;
                                s3videoMsg.setBContinueBy3G(true);
                                NewDtMessageManager.getInstance().downloadContent((DtSharingContentMessage) message);
                            }else if (message.getMsgType() == 6) {
                                MessageDownloader downloader = DownloaderMgr.getInstance().getDownloader(ChatMgr.getMessageKey(message));
                                if (null != downloader) {
                                    downloader.startDownload();
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                            } else {
                                if (DownloaderMgr.getInstance().hasDownloader(message)) {
                                    DownloaderMgr.getInstance().cancelDownload(message);
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                            }

                            // Notifies listeners so the row is redrawn with its new state.
                            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(),message);
                        }
                    });
                } else if (message.getMsgType() != 1048599) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!SDCardUtil.hasSDCard()) {
                                return;
                            } else {
                                activity
                                        .onClickForContentLayout(message, v, position);
                            }
                        }
                    });
                }
            }
            if (layout.isLongClickable()) {
                layout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        activity.onLongClickForContentLayout(message, position, layout);
                        return true;
                    }
                });
            }
        }else{
            TZLog.e("MessageChatListAdapter", "rebindContentClickListener...layout == null");
            return;
        }

    }

	/**
	 * Picks the outgoing or incoming voice layout by sender and lets refreshVoiceItem fill it.
	 * Running out of memory hides the content.
	 */
	public final void showVoiceView(ViewHolder holder, DTMessage message, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);

		try {
			LayoutInflater inflate = LayoutInflater.from(activity);
			RelativeLayout voiceLayout;

			if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				voiceLayout = (RelativeLayout) inflate.inflate(R.layout.messages_chat_msg_voice_to, null);
			} else {
				voiceLayout = (RelativeLayout) inflate.inflate(R.layout.messages_chat_msg_voice_from, null);
			}

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(voiceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			refreshVoiceItem(holder.contentLayout, message, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	/**
	 * Tapping a group sender's name leaves this chat for a chat with that sender. A plain group
	 * (type 0) goes through changeViewToChatForGroupItemName, and an SMS text in type 3 through
	 * startSmsChat with the conversation's phone number. Group types go through the cached group's
	 * owner private number, and an unknown group does nothing. A null view is only logged.
	 */
	public final void bindNameClick(TextView nameTextView, final DTMessage message) {
		if (null != nameTextView) {
			nameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (message.getConversationType() == 0) {
						activity.finish();
						Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
						ChatMgr.getInstance().changeViewToChatForGroupItemName(message.getSenderId(), activity, conversation.getConversationId());
					} else if (message.getConversationType() == 3 && message.getMsgType() == 1) {
						DtSmsTextMessage smsTextMessage = (DtSmsTextMessage)message;

						ChatMgr.getInstance().ensureMainActivityForUser(smsTextMessage.getConversationId(), activity);
						activity.finish();
						ChatMgr.getInstance().startSmsChat(activity, smsTextMessage.getSenderId(), smsTextMessage.getConversationPhoneNumber());
					} else if (ConversationTypes.isGroupType(message.getConversationType())) {
						String groupId = message.getConversationId();
						long gId = Long.parseLong(groupId);
						HybridGroup group = GroupServiceManager.getInstance().getGroup(gId);
						if(null != group) {
							ChatMgr.getInstance().ensureMainActivityForUser(message.getSenderId(), activity);
							activity.finish();
							ChatMgr.getInstance().startSmsChatWithGroupConId(activity, group.getOwnerPrivateNumber(), message.getSenderId(), message.getConversationId());
						}
					}
				}
			});
		} else {
			TZLog.e("MessageChatListAdapter", "rebindNameClickListener...layout == null");
		}
	}

	/**
	 * actionButton and divider are shown and hidden together.
	 */
	public final void setSelectVisible(ViewHolder holder, boolean isSelected) {
		holder.actionButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	/**
	 * Binds a shared contact card: avatar, name, number and transfer state. The avatar is drawn
	 * only when the clip file has reached its expected nonzero size. Without an SD card, only the
	 * edit radio is refreshed before the name is bound. Any exception ends binding silently and
	 * keeps what was set before it.
	 */
	public final void bindSharingView(View view, DTMessage msg, ViewHolder holder, int position) {
		if(null == view) {
			return;
		}
		try {

			if (null == holder) {
				holder = (ViewHolder) view.getTag();
				holder.contentLayout = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
				holder.cancelWarning.setVisibility(View.GONE);
			}
			
			setLayoutWrapContent(holder.contentLayout);
			boolean isSentMsg = msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
			if (!isSentMsg && msg.isGroupChat()) {
				holder.userNameText = (TextView) view.findViewById(R.id.chatting_user_tv);
				bindNameClick(holder.userNameText, msg);
			}
			
			if (isSentMsg) {
				holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_send_white);
			}
			ImageView contactImg = (ImageView) view.findViewById(R.id.group_chat_infolist_item_photo);
				TextView contactName = (TextView) view.findViewById(R.id.group_chat_infolist_item_name);
				TextView contactNumb = (TextView) view.findViewById(R.id.group_chat_infolist_item_id);
				
				String headImgPath = "";
				DtSharingContentMessage contactMessage = (DtSharingContentMessage) msg;
				if (SDCardUtil.hasSDCard()) {
					if (contactMessage.getMsgType() == 94) {
						if (contactMessage.getBigClipName() != null && !"".equals(contactMessage.getBigClipName())) {
							headImgPath = ToolsForAll.GetDownloadPathOfMessage(contactMessage.getConversationUserId()) + contactMessage.getBigClipName();
							// With an expected size of 2048 and 1024 bytes on disk, the clip is
							// unfinished and the avatar stays as the layout left it.
							long fileSize = ToolsForAll.GetFileSize(headImgPath);
							if ((fileSize >= contactMessage.getBigClipSize()) && (contactMessage.getBigClipSize() != 0)) {// download finished
								ContactBean contactBean = ToolsForContact.JSON2LocalContact(ToolsForAll
										.GetDownloadPathOfMessage(contactMessage.getConversationUserId()), contactMessage.getBigClipName());
								Bitmap contactBitmap = null;
								if (null != contactBean && null != contactBean.getImage()) {
									// The contact's photo is stored as base64 in the JSON. Decoded
									// bitmaps are cached by file path.
									byte[] imgBytes = TZBase64.decode(contactBean.getImage(), 0);
									if ((null != imgBytes) && (imgBytes.length > 0)) {
										contactBitmap = BitmapMemoryCache.getInstance().getBitmapForContact(headImgPath, imgBytes);
									}
								}

								if (contactBitmap != null) {
									contactImg.setImageBitmap(HeadImgMgr.getInstance().toCircleBitmap(contactBitmap));
								} else if (contactBean != null) {
									// A user id that is not numeric stays 0.
									long userId = 0;
									try {
										userId = Long.parseLong(contactBean.getUserId());
									} catch (NumberFormatException e) {
									}
									HeadImgMgr.getInstance().displayHead(0, userId, 0, null, contactBean.getPhoneNumberAt(0),
											contactBean.getDisplayName(), contactImg);
								}
							}
						}
					} else {
						if (contactMessage.getSmallClipName() != null && !"".equals(contactMessage.getSmallClipName())) {
							headImgPath = ToolsForAll.GetDownloadPathOfMessage(contactMessage.getConversationUserId()) + contactMessage.getSmallClipName();
							long fileSize = ToolsForAll.GetFileSize(headImgPath);
							if ((fileSize >= contactMessage.getSmallClipSize()) && (contactMessage.getSmallClipSize() != 0)) {// download finished
								ContactBean contactBean = ToolsForContact.JSON2LocalContact(ToolsForAll
										.GetDownloadPathOfMessage(contactMessage.getConversationUserId()), contactMessage.getSmallClipName());
								Bitmap contactBitmap = null;
								if (null != contactBean && null != contactBean.getImage()) {
									byte[] bytes = TZBase64.decode(contactBean.getImage(), 0);
									if ((null != bytes) && (bytes.length > 0)) {
										contactBitmap = BitmapMemoryCache.getInstance().getBitmapForContact(headImgPath, bytes);
									}
								}

								if (contactBitmap != null) {
									contactImg.setImageBitmap(HeadImgMgr.getInstance().toCircleBitmap(contactBitmap));
								} else if (contactBean != null) {
									long userId = 0;
									try {
										userId = Long.parseLong(contactBean.getUserId());
									} catch (NumberFormatException e) {
									}
									HeadImgMgr.getInstance().displayHead(0, userId, 0, null, contactBean.getPhoneNumberAt(0),
											contactBean.getDisplayName(), contactImg);
								}
							}
						}
					}

					String key = ChatMgr.getMessageKey(contactMessage);
					int msgState = contactMessage.getMsgState();
					// State 1 starts an upload only if none is running. For type 94 that is
					// S3GroupMessageManager in broadcast conversations and NewDtMessageManager
					// otherwise; other types use SharingUploadManager, keyed by
					// ChatMgr.getMessageKey. States 2, 3, 5, 9 and 10 offer retry, 4 is clickable,
					// and 7 and 11 allow both clicks. State 8 starts the download and locks the
					// row when permission allows.
					switch (msgState) {
					case 1:
						if (94 == contactMessage.getMsgType()) {
							if (contactMessage.getConversationType() == 7) {
								S3GroupMessageManager.getInstance().sendMessage2(contactMessage);
							} else if (!NewDtMessageManager.getInstance().hasUploader(contactMessage)) {
								NewDtMessageManager.getInstance().sendMessage(contactMessage);
							}
						} else {
							MessageUploader uploaderExist = (MessageUploader) SharingUploadManager.uploadTasks.get(key);
							if (uploaderExist == null) {
								SharingUploadManager.getInstance().startUpload(contactMessage);
							}
						}
						break;
					case 2:
					case 3:
					case 5:
					case 9:
					case 10:
						holder.bubbleLayout.setClickable(true);
						showRetryButton(holder, msg);
						break;
					case 4:
						holder.bubbleLayout.setClickable(true);
						break;
					case 7:
					case 11:
						holder.bubbleLayout.setClickable(true);
						holder.bubbleLayout.setLongClickable(true);
						break;
					case 8:
						if (94 == contactMessage.getMsgType()) {
							NewDtMessageManager.getInstance().downloadContent(contactMessage);
						} else {
							if (!DownloaderMgr.getInstance().hasDownloader(contactMessage)) {
								DownloaderMgr.getInstance().startDownload(contactMessage);
							}
						}
						if (CommonUtil.checkSdcardPermission()) {
							holder.bubbleLayout.setClickable(false);
							holder.bubbleLayout.setLongClickable(false);
						}
						break;
					default:
						break;
					}
					// Runs after the switch so the flags it set decide which handlers attach.
					bindContentClickListener(holder.bubbleLayout, msg, position);
					updateEditCheckbox(msgState, holder);
				} else {
					updateEditCheckboxIfFirst(holder);
				}

				// Type 94 keeps the display name inside JSON; other sharing types store it as
				// plain content.
				if (94 == contactMessage.getMsgType()) {
					String contNameJSON = contactMessage.getContent();
					try {
						JSONObject contentObj = new JSONObject(contNameJSON);
						contactName.setText(contentObj.getString("contactName"));
					} catch (JSONException e) {
					}
				} else {
					contactName.setText(contactMessage.getContent());
				}
				String contactPhoneNumber = getSharedContactPhoneNumber(contactMessage);
				if (!TextUtils.isEmpty(contactPhoneNumber)) {
					contactNumb.setText(contactPhoneNumber);
					contactNumb.setVisibility(View.VISIBLE);
				} else {
					contactNumb.setVisibility(View.GONE);
				}
		} catch (Exception e) {
		}
		

	}

	/**
	 * Inflates the secretary welcome card at full size and lets refreshSecretaryWelcomeItem style
	 * it.
	 */
	public final void showSecretaryWelcomeUI(ViewHolder holder, DTMessage message, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		LinearLayout voiceLayout = null;
		try {
			LayoutInflater inflate = LayoutInflater.from(activity);
			voiceLayout = (LinearLayout) inflate.inflate(R.layout.messages_chat_msg_secretary_welcome, null);

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(voiceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			refreshSecretaryWelcomeItem(holder.contentLayout, message, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
		}
	}

	/**
	 * Binds an image bubble. The frame size comes from the content, the thumbnail from the small
	 * clip, and the transfer from msgState; settled GIFs also animate. Without an SD card, only
	 * the placeholder is shown. Exceptions are logged and stop binding where they occur.
	 */
	public final void bindImageMessage(View layout, DTMessage message, ViewHolder holder, int position) {
		if (null == layout)
			return;
		ViewHolder userHolder = holder;
		if (null == holder) {
			userHolder = (ViewHolder) layout.getTag();
			userHolder.contentLayout = (LinearLayout) layout.findViewById(R.id.chatting_content_layout);
			if (userHolder.cancelWarning == null) {
				userHolder.cancelWarning = (TextView) layout.findViewById(R.id.cancel_warning_Button);
			}
			userHolder.cancelWarning.setVisibility(View.GONE);
		}
		setLayoutWrapContent(userHolder.contentLayout);

		bindReadStatus(userHolder, message);
		if (!message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && message.isGroupChat()) {
			userHolder.userNameText = (TextView) layout.findViewById(R.id.chatting_user_tv);
			bindNameClick(userHolder.userNameText, message);
		}

		int maxWidth = 0;
		int maxHeight = 0;
		RelativeLayout imgLayout = (RelativeLayout) layout.findViewById(R.id.chat_img_image);
		ImageView imgView = (ImageView) layout.findViewById(R.id.chat_img);
		if (null != imgLayout) {

			imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg
					: R.drawable.chat_pic_receiving_default_bg);
			CircleProgressBar progressBar = (CircleProgressBar) layout.findViewById(R.id.chat_img_progress_bg);
			progressBar.setBackgroundResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.ellipse_bg_chat_sending
					: R.drawable.ellipse_bg_chat_receiving);
			TextView tvSize = (TextView) layout.findViewById(R.id.tv_img_size);
			try {
				if (!SDCardUtil.hasSDCard()) {
					imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance()
							.getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg : R.drawable.chat_pic_receiving_default_bg);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					updateEditCheckboxIfFirst(userHolder);
					return;
				}

				DtSharingContentMessage imageMessage = (DtSharingContentMessage) message;

				if (!TextUtils.isEmpty(imageMessage.getContent())) {
					String content = imageMessage.getContent();
					// Type 91 content is JSON with sw, sh and size. Other types use JSON when
					// splitting on # gives at most two parts; otherwise parts 1 and 2 are the
					// width and height.
					int gif_sw = 0, gif_sh = 0;
					if (imageMessage.getMsgType() == 91) {
						try {
							JSONObject json = new JSONObject(content);
							gif_sw = json.getInt("sw");
							gif_sh = json.getInt("sh");
							imageMessage.setBigClipSize(json.getInt("size"));
						} catch (JSONException e) {
							TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
						}
					} else {
						String[] subContents = content.split("#");
						if (subContents.length <= 2) {
							try {
								JSONObject json = new JSONObject(content);
								gif_sw = json.getInt("sw");
								gif_sh = json.getInt("sh");
								imageMessage.setBigClipSize(json.getInt("size"));
							} catch (JSONException e) {
								TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
							}
						} else {
							gif_sw = (int) Double.parseDouble(subContents[1]);
							gif_sh = (int) Double.parseDouble(subContents[2]);
						}
					}

					// The longer side becomes CHAT_IMAGE_SIZE (S) and the other scales with it,
					// raised to at least CHAT_IMAGE_MIN_SIZE; sw 800 and sh 200 give S by S/4. If
					// parsing failed, both stay 0: the else branch computes 0f/0, which is NaN,
					// casts to 0 and is raised to the minimum.
					if (gif_sw > gif_sh) {
						maxWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						maxHeight = (int) ((float) GlobalForImage.CHAT_IMAGE_SIZE * gif_sh / gif_sw);
						if (maxHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
							maxHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						}
					} else {
						maxHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						maxWidth = (int) ((float) GlobalForImage.CHAT_IMAGE_SIZE * gif_sw / gif_sh);
						if (maxWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
							maxWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						}
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight);
					params.gravity = Gravity.CENTER;
					imgLayout.setLayoutParams(params);
					imgLayout.setPadding(0, 0, 0, 0);
				}

				String smallImagePath;
				Bitmap imgBitmap = null;
				long curSize = 0;
				// The thumbnail is decoded only when its expected size is 0 or the file has
				// reached it. It is decoded at the frame size computed above, which is 0 by 0 when
				// the content was empty.
				if (!TextUtils.isEmpty(imageMessage.getSmallClipName())) {
					smallImagePath = ToolsForAll.GetDownloadPathOfMessage(imageMessage.getConversationUserId()) + imageMessage.getSmallClipName();
					File largePic = new File(smallImagePath);
					curSize = largePic.length();
					if ((imageMessage.getSmallClipSize() == 0) || (curSize >= imageMessage.getSmallClipSize())) {// download finished
						imgBitmap = BitmapMemoryCache.getInstance().getBitmapForPath(smallImagePath, maxWidth, maxHeight, true, imageMessage.getMsgType(),
								imageMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
					}
				}

				// Runs before the state is read, so a missing file becomes 15 or 16 and lands in
				// the placeholder case below.
				checkSharedFileExists(imageMessage);
				String key = ChatMgr.getMessageKey(imageMessage);
				int msgState = imageMessage.getMsgState();
				// State 1 starts sending if nothing runs yet: SmsMmsDispatcher for type 17, the S3
				// group or NewDtMessageManager path for type 91, SharingUploadManager otherwise.
				// It then shows progress and turns long click off. State 4 shows full progress.
				// State 8 starts or continues the download and locks the row when permission
				// allows. States 15 and 16 are the missing-file cases.
				switch (msgState) {
				case 1:
					if (17 == imageMessage.getMsgType()) {
						if (!SmsMmsDispatcher.isSending((DTSmsMmsMessage) imageMessage)) {
							SmsMmsDispatcher.retryMessage((DTSmsMmsMessage) imageMessage);
						}
					} else if (91 == imageMessage.getMsgType()) {
						if(imageMessage.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().sendMessage2(imageMessage);
						} else if (!NewDtMessageManager.getInstance().hasUploader(imageMessage)) {
							NewDtMessageManager.getInstance().sendMessage(imageMessage);
						}
					} else {
						MessageUploader uploaderExist = (MessageUploader) SharingUploadManager.uploadTasks.get(key);
						if (uploaderExist == null) {
							SharingUploadManager.getInstance().startUpload(imageMessage);
						}
					}
					showDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					userHolder.bubbleLayout.setLongClickable(false);
					break;
				case 2:
				case 3:
				case 5:
				case 9:
				case 10:
					userHolder.bubbleLayout.setClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					showRetryButton(userHolder, message);
					break;
				case 4:
					imageMessage.setProgressImg(100);
					showDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					break;
				case 7:
				case 11:
					userHolder.bubbleLayout.setClickable(true);
					userHolder.bubbleLayout.setLongClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					break;
				case 8:
					if (17 == imageMessage.getMsgType()) {
						SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) imageMessage);
					} else if (91 == imageMessage.getMsgType()) {
						NewDtMessageManager.getInstance().downloadContent(imageMessage);
					} else {
						if (!DownloaderMgr.getInstance().hasDownloader(imageMessage)) {
							DownloaderMgr.getInstance().startDownload(imageMessage);
						}
					}
					showDownloadProgress(imageMessage, progressBar, userHolder.cancelWarning, tvSize);
					if (CommonUtil.checkSdcardPermission()) {
						userHolder.bubbleLayout.setClickable(false);
						userHolder.bubbleLayout.setLongClickable(false);
					}

					break;
				case 15:
				case 16:
					if (userHolder.statusText != null) {
						userHolder.statusText.setVisibility(View.GONE);
					}
					userHolder.bubbleLayout.setClickable(true);
					userHolder.bubbleLayout.setLongClickable(true);
					hideProgress(progressBar, userHolder.cancelWarning, tvSize);
					break;
				default:
					break;
				}
				// GIF detection is redone from the big clip path on every bind.
				imageMessage.setGif(ToolsForImage.isGIF(imageMessage.getBigClipPath()));
				boolean gifCheck = imageMessage.isGif();
				String bigClipPath = imageMessage.getBigClipPath();
				bindContentClickListener(userHolder.bubbleLayout, message, position);
				// In states 5, 7 and 11 a GIF also gets its big clip loaded as an animation over
				// the thumbnail. Other states show only the still thumbnail.
				if ((null != imgBitmap) && (curSize >= imageMessage.getSmallClipSize())) {
					if ((imageMessage.getMsgState() != 11) && (imageMessage.getMsgState() != 7)
							&& (imageMessage.getMsgState() != 5)) {
						imgView.setImageBitmap(imgBitmap);
					} else {
						imgView.setImageBitmap(imgBitmap);
						if (imageMessage.isGif()) {
							ImageLoader.INSTANCE.loadImage(imgLayout.getContext(), imageMessage.getBigClipPath(), imgView, new ImageLoadOptions.Builder().asGif()
									.diskCacheStrategy(ImageLoadOptions.DiskCacheStrategy.SOURCE).build());
						}
					}
				} else {
					imgView.setImageResource(message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg
							: R.drawable.chat_pic_receiving_default_bg);
					TZLog.i("MessageChatListAdapter", "Image...bitmap == null");
				}
				updateEditCheckbox(msgState, userHolder);
			} catch (Exception e) {
				TZLog.e("MessageChatListAdapter", " Exception e " + e.getMessage());
			}
		}
	}

    /**
     * Shows or hides the audio route toggle and ties the proximity sensor to it. For types 9, 592
     * and 336 the check follows the saved route: speaker checked, earphone unchecked, any other
     * route left as it was. For call type 263 it follows whether the call found by number asked
     * for the speaker.
     */
    public final void refreshVoiceRoute(ViewHolder holder, int toggleVisible, DTMessage messageEntity) {        
        
        if (holder == null) {
            return;
        }
        
        // The toggle is created on first use for this holder.
        if (holder.toggleButton == null) {
            this.initVoiceToggleButton(holder, messageEntity);
        }
 
        if (toggleVisible == View.VISIBLE) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            
            int messageType = messageEntity.getMsgType();
            if (messageType == 9 || 
                    messageType == 592 || 
                    messageType == 336) {
                final VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute audioRoute =
                        VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
                if (audioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
                    holder.toggleButton.setChecked(true);
                } else if(audioRoute == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
                    holder.toggleButton.setChecked(false);
                }
            } else if (messageType == 263) {
                DTCall call = CallManager.getInstance().findCallByNumber(messageEntity.getConversationUserId());
                if (null != call && call.isSpeakerRequested()) {
                    holder.toggleButton.setChecked(true);
                } else {
                    holder.toggleButton.setChecked(false);
                }
            }
            
            setProximityActive(true);
        } else {
            holder.toggleButton.setVisibility(View.GONE);
            setProximityActive(false);
        }

    }

    /**
     * Binds a location bubble: labels, map thumbnail and transfer state. If the name or the
     * thoroughfare is empty, both labels hide and the thumbnail is requested at the taller
     * chat_map_msg_height; otherwise at MapSmallBitmapHeight. Exceptions end binding silently.
     */
    public final void refreshLocationItem(View convertView, DTMessage tempMessage, ViewHolder holder,
            int position) {
        if (convertView == null) {
            return;
        }
        int mapHeight = 0;
        TZLog.d("MessageChatListAdapter", "refreshLocationUIItem...msgType:" + tempMessage.getMsgType() + " msgState:"
                + tempMessage.getMsgState());
        
        try {
            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();

                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.chatting_content_layout);

                holder.cancelWarning.setVisibility(View.GONE);
            }

            setLayoutWrapContent(holder.contentLayout);

            if (!tempMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())
                    && tempMessage.isGroupChat()) {
                holder.userNameText = (TextView) convertView
                        .findViewById(R.id.chatting_user_tv);
                bindNameClick(holder.userNameText, tempMessage);
            }

            if (SDCardUtil.hasSDCard()) {
                View imageView = (View) convertView.findViewById(R.id.chat_map_image);
                TextView locationName = (TextView)convertView.findViewById(R.id.location_name);
                TextView thoroughfare = (TextView)convertView.findViewById(R.id.thoroughfare);
                ILocation iLocation = (ILocation)tempMessage;
                String stringLocaionName = iLocation.getLocationName();
                String stringThorughfare = iLocation.getThoroughfare();

                if (TextUtils.isEmpty(stringLocaionName) || TextUtils.isEmpty(stringThorughfare)) {
                    locationName.setVisibility(View.GONE);
                    thoroughfare.setVisibility(View.GONE);
                    mapHeight = resources.getDimensionPixelOffset(R.dimen.chat_map_msg_height);
                } else {
                    locationName.setText(iLocation.getLocationName());
                    thoroughfare.setText(iLocation.getThoroughfare());
                    mapHeight = GlobalForImage.MapSmallBitmapHeight;
                }

                // set map bg
                Bitmap mapBitmap = ToolsForImage.getRoundedCornerBitmap(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.img_map))
                                .getBitmap(), resources.getDisplayMetrics().density * 5);
                // A rounded default map with 5 dp corners is the background until a loaded
                // thumbnail replaces it at the end.
                imageView.setBackground(new BitmapDrawable(resources, mapBitmap));

                // reset body size
                Bitmap dataBitmap = null;
                DtSharingContentMessage tempLocationMessage = (DtSharingContentMessage) tempMessage;

                if (tempLocationMessage.getMsgType() == 93) {
                    TZLog.d("MessageChatListAdapter",
                            "refreshLocationUIItem smallClipName:"
                                    + tempLocationMessage.getSmallClipName());
                    if (tempLocationMessage.getSmallClipName() != null
                            && !"".equals(tempLocationMessage
                                    .getSmallClipName())) {
                        String path = ToolsForAll
                                .GetDownloadPathOfMessage(tempLocationMessage.getConversationUserId())
                                + tempLocationMessage.getSmallClipName();
                        dataBitmap = BitmapMemoryCache.getInstance()
                                .getBitmapForPath(path,
                                        GlobalForImage.MapSmallBitmapWidth, mapHeight,
                                        true, tempLocationMessage.getMsgType(), tempLocationMessage.isSentMsg(DtAppInfo
                                                .getInstance().getUserIdValue(),
                                                DtAppInfo.getInstance()
                                                        .getLastSearchTermValue()));
                    }
                } else {
                    if (tempLocationMessage.getSmallClipName() != null
                            && !"".equals(tempLocationMessage
                                    .getSmallClipName())) {
                        String path = ToolsForAll
                                .GetDownloadPathOfMessage(tempLocationMessage.getConversationUserId())
                                + tempLocationMessage.getSmallClipName();
                        dataBitmap = BitmapMemoryCache.getInstance()
                                .getBitmapForPath(path,
                                        GlobalForImage.MapSmallBitmapWidth, mapHeight,
                                        true, tempLocationMessage.getMsgType(), tempLocationMessage.isSentMsg(DtAppInfo
                                                .getInstance().getUserIdValue(),
                                                DtAppInfo.getInstance()
                                                        .getLastSearchTermValue()));
                    }
                }

                // A loaded thumbnail also fixes the map view to the bitmap's own size.
                if (dataBitmap != null) {
                    // resize map view size
                    android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
                            dataBitmap.getWidth(), dataBitmap.getHeight());
                    imageView.setLayoutParams(linearLayoutParams);
                }

                // set other operation
                String key = ChatMgr.getMessageKey(tempLocationMessage);
                int msgState = tempLocationMessage.getMsgState();

                // Same state handling as the image binder, but on chatItemLayout. Type 18 goes
                // through SmsMmsDispatcher, 93 through the S3 group or NewDtMessageManager path,
                // and other types through SharingUploadManager or DownloaderMgr.
                switch (msgState) {
                    case 1: {
                        if (tempLocationMessage.getMsgType() == 18) {
                            if (!SmsMmsDispatcher
                                    .isSending((DTSmsMmsMessage) tempLocationMessage)) {
                                SmsMmsDispatcher
                                        .retryMessage((DTSmsMmsMessage) tempLocationMessage);
                            }
                        } else {
                            if (93 == tempLocationMessage
                                    .getMsgType()) {
                                if (tempLocationMessage.getConversationType() == 7) {
                                    S3GroupMessageManager.getInstance().sendMessage2(tempLocationMessage);
                                } else {
                                    if (!NewDtMessageManager.getInstance()
                                            .hasUploader(tempLocationMessage)) {
                                        NewDtMessageManager.getInstance().sendMessage(
                                                tempLocationMessage);
                                    }
                                }
                            } else {
                                MessageUploader uploader = (MessageUploader) SharingUploadManager.uploadTasks
                                        .get(key);
                                if (uploader == null) {
                                    SharingUploadManager.getInstance().startUpload(tempLocationMessage);
                                }
                            }
                        }
                        break;
                    }

                    case 2:
                    case 3:
                    case 5:
                    case 9:
                    case 10: {
                        holder.chatItemLayout.setClickable(true);
                        showRetryButton(holder, tempMessage);
                        break;
                    }

                    case 4: {
                        holder.chatItemLayout.setClickable(true);
                        break;
                    }
                        
                    case 7:
                    case 11:
                        holder.chatItemLayout.setClickable(true);
                        holder.chatItemLayout.setLongClickable(true);
                        break;

                    case 8:
                        if (18 == tempLocationMessage
                                .getMsgType()) {
                            SmsMmsDispatcher
                                    .cancelMessage((DTSmsMmsMessage) tempLocationMessage);
                        } else {
                            if (93 == tempLocationMessage
                                    .getMsgType()) {
                                NewDtMessageManager.getInstance()
                                        .downloadContent(tempLocationMessage);
                            } else {
                                if (!DownloaderMgr.getInstance().hasDownloader(
                                        tempLocationMessage)) {
                                    DownloaderMgr.getInstance().startDownload(
                                            tempLocationMessage);
                                }
                            }
                        }

                        if (CommonUtil.checkSdcardPermission()) {
                            holder.chatItemLayout.setClickable(false);
                            holder.chatItemLayout.setLongClickable(false);
                        }
                        break;

                    default:
                        break;
                }
                this.bindContentClickListener(holder.chatItemLayout, tempMessage, position);
                if(dataBitmap != null) {
                    imageView.setBackground(new BitmapDrawable(dataBitmap));
                } else {
                    TZLog.i("MessageChatListAdapter", "Location...bitmap == null");
                }
                updateEditCheckbox(msgState, holder);

            } else {
                updateEditCheckboxIfFirst(holder);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Talk invitation row. statusText shows the invitation with the sender's name, and the sender
     * id must parse as a long. The voice icon joins the talk and finishes this screen, but only if
     * a session with this conversation id still exists.
     */
    public final void showTalkInvitation(ViewHolder holder, final DTMessage message) {
        holder.statusText.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.GONE);
        // setTextSize takes sp, so ChatMgr.scale is divided by Global.ScaledDensity first.
        holder.statusText.setTextSize(ChatMgr.scale / Global.ScaledDensity);
        String senderName = ToolsForMessage.GetNameForUserId(Long
                .parseLong(message.getSenderId()));
        String text = this.activity.getString(R.string.talk_invitaion_notification,senderName);
        holder.statusText.setText(text);
        holder.avatarImage2.setImageResource(R.drawable.btn_chat_voice);
        holder.avatarImage2.setVisibility(View.VISIBLE);
        holder.avatarImage2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  
                TalkSession s = TalkManager.getInstance().findSessionById(message.getConversationId());
                if (s != null) {
                    Intent joinTalkIntent = new Intent(
                            activity,TalkMainActivity.class);
                    joinTalkIntent.putExtra("extra_join_talk_id", s.getTalkId());
                    activity.startActivity(joinTalkIntent);
                    activity.finish();
                }
                
            }
        });
    }

    /**
     * Binds an SMS voice message: play icon, remaining time, progress, route toggle, bubble width
     * and transfer state. When the message has no wave state, SmsVoicePlayManager decides between
     * PLAY and STOP.
     */
    public final void refreshVoiceItem(View convertView, DTMessage messageEntity, ViewHolder holder,
            int position) {
        
        if (convertView == null) {
            return;
        }
        
        if (holder == null) {
            holder = (ViewHolder) convertView.getTag();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);
            holder.cancelWarning.setVisibility(View.GONE);
            
            //init voice icon
            if (!messageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                holder.avatarImage2 =(ImageView)convertView.findViewById(R.id.chatting_voice);
            }
            
            //init user name view
            if (!messageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())
                    && messageEntity.isGroupChat()) {
                holder.userNameText = (TextView)convertView.findViewById(R.id.chatting_user_tv);
            }
        }

        // refresh user name click listener 
        if (!messageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                DtAppInfo.getInstance().getLastSearchTermValue())
                && messageEntity.isGroupChat()) {
            bindNameClick(holder.userNameText, messageEntity);
        }
        
        if (!messageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                DtAppInfo.getInstance().getLastSearchTermValue())) {
            ImageView voiceIcon = holder.avatarImage2;
            if (voiceIcon != null) {
                voiceIcon.setVisibility(View.GONE);
            }
        }
        
        setContentLayoutWidth(holder.contentLayout);
        bindReadStatus(holder, messageEntity);
        
        
        TextView textView = (TextView) convertView.findViewById(R.id.chat_voice_text);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.chat_voice_progressBar);
        ImageView voiceImage = (ImageView) convertView.findViewById(R.id.chat_voice_img);
        ProgressBar voiceProgress = (ProgressBar) convertView.findViewById(R.id.chat_voice_progress);

        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        DTSmsMmsMessage tmpMessageEntity = (DTSmsMmsMessage)messageEntity;
        VoiceMessageWaveState tmpWaveState = tmpMessageEntity.getWaveState();

        if (tmpWaveState == null) {

            if (SmsVoicePlayManager.getInstance().isPlayingMessage(tmpMessageEntity.getMsgId(),tmpMessageEntity.getSenderId())) {
                tmpWaveState = VoiceMessageWaveState.PLAY;
            } else {
                tmpWaveState = VoiceMessageWaveState.STOP;
            }
        }
        int toggleVisible = View.GONE;
        // PLAY and MUTE show the pause icon and make the route toggle visible; PAUSE and STOP
        // leave it hidden.
        if (tmpWaveState == VoiceMessageWaveState.PLAY || tmpWaveState == VoiceMessageWaveState.MUTE) {

            if (tmpMessageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                voiceImage.setImageResource(R.drawable.icon_voice_send_pause);
            } else {
                voiceImage.setImageResource(R.drawable.icon_voice_receive_pause);
            }
            toggleVisible = View.VISIBLE;
        } else if (tmpWaveState == VoiceMessageWaveState.PAUSE) {
            if (tmpMessageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                voiceImage.setImageResource(R.drawable.icon_voice_send_play);
            } else {
                voiceImage.setImageResource(R.drawable.icon_voice_receive_play);
            }

        } else if (tmpWaveState == VoiceMessageWaveState.STOP) {

            if (tmpMessageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                voiceImage.setImageResource(R.drawable.icon_voice_send);
            } else {
                voiceImage.setImageResource(R.drawable.icon_voice_receive);
            }
        }
        refreshVoiceRoute(holder, toggleVisible, messageEntity);
        int duration = tmpMessageEntity.getDurationTime();

        // Durations here are whole seconds, at least 1, so the percentage below never divides by
        // zero. A duration of 10 with 4 remaining shows the text for 4000 ms and progress (10 - 4)
        // * 100 / 10 = 60.
        duration = duration > 0 ? duration : 1;
        if (tmpWaveState == VoiceMessageWaveState.STOP) {
            textView.setText(ToolsForVoice.FormatVoiceTime(duration * 1000));
            voiceProgress.setVisibility(View.GONE);
            
        } else {
            int remainPlayingTime = tmpMessageEntity.getRemainPlayingTime();
            textView.setText(ToolsForVoice.FormatVoiceTime(remainPlayingTime * 1000));
            voiceProgress.setVisibility(View.VISIBLE);
            voiceProgress.setProgress((duration - remainPlayingTime) * 100 / duration);
        }
        
        int msgState = messageEntity.getMsgState();
        // States 1 and 4 stay clickable, 2, 3, 5 and 10 offer retry, and 7 and 11 allow both
        // clicks. State 8 passes a type 336 message to SmsMmsDispatcher.cancelMessage and locks
        // the row when permission allows.
        switch (msgState) {
            case 1:
            case 4: {
                holder.cancelWarning.setVisibility(View.GONE);
                holder.chatItemLayout.setClickable(true);
                break;
            }
            case 2:
            case 3:
            case 5:
            case 10: {
                showRetryButton(holder, messageEntity);
                holder.chatItemLayout.setClickable(true);
                holder.chatItemLayout.setLongClickable(true);
                break;
            }
            case 7:
            case 11: {
                holder.cancelWarning.setVisibility(View.GONE);
                holder.chatItemLayout.setClickable(true);
                holder.chatItemLayout.setLongClickable(true);
                break;
            }
            case 8: {
                
                if (336 == messageEntity.getMsgType()) {
                    SmsMmsDispatcher.cancelMessage(tmpMessageEntity);
                }
                
                holder.cancelWarning.setVisibility(View.GONE);
                
                if (CommonUtil.checkSdcardPermission()) {
                    holder.chatItemLayout.setClickable(false);
                    holder.chatItemLayout.setLongClickable(false);
                }
                break;
            }
            default:
                break;
        }
        // Width grows with the duration; see setBubbleWidth.
        setBubbleWidth(tmpMessageEntity.getDurationTime(), holder.contentLayout);
        onVoiceWaveStateChanged(tmpWaveState, holder,position);
        updateEditCheckbox(msgState, holder);
        bindContentClickListener(holder.chatItemLayout, messageEntity, position);
    }

    /**
     * Binds text-like messages into statusText, which these rows use for the body. Secretary
     * messages get their icon and background, 2513 shows its span and hides extraText, and other
     * types are emoji-formatted with a plain fallback. A type 1 link may become a preview card,
     * and 541 links to the keypad. Nothing happens when the display content is null.
     */
    public final void refreshTextItem(ViewHolder holder, final DTMessage message, final int position) {
        String textBody = (String)MessageUtil.getMessageDisplayContent(message);
        if (textBody != null) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.statusText.setTextSize(ChatMgr.scale / Global.ScaledDensity);
            
            // Links are white on sent bubbles and black on received ones.
            if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                holder.statusText.setLinkTextColor(Color.WHITE);
            } else {
                holder.statusText.setLinkTextColor(Color.BLACK);
            }

            if (UtilSecretary.isSecretaryMsg(message)) {
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);

                Object content = UtilSecretary.getConversationContent(message);
                if (content.getClass().equals(SpannableString.class)) {
                    holder.statusText.setText(((SpannableString)content));
                } else {
                    holder.statusText.setText(((String)content));
                }
                holder.statusText.setTextColor(resources.getColor(R.color.black));
                
                //Add specialized for this message
                int msgType = message.getMsgType();
                // The 1048599 row opens the profile screen; bindContentClickListener leaves this
                // listener in place for that type.
                if (msgType == 1048599) {
                    holder.chatItemLayout.setClickable(true);
                    holder.chatItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewProfileActivity.start(DTApplication.getInstance().getCurrentActivity());
                        }
                    });
                }
            } else if (message.getMsgType() == 2513) {

                Object content = UtilSecretary.getConversationContent(message);
                if (content.getClass().equals(SpannableString.class)) {
                    holder.statusText.setText(((SpannableString)content));
                    View extraText = holder.extraText;
                    if(extraText != null) {
                       extraText.setVisibility(View.GONE); 
                    }
                }
            } else {
                setSelectVisible(holder,false);
                SpannableString spannableString = EmojiFormatter.format(this.activity, textBody);
                
                if (spannableString == null) {
                    holder.statusText.setText(textBody);
                } else {
                    holder.statusText.setText(spannableString);
                }
            }
            // States 5 and 10 offer retry; 7 and 11 allow long click, for type 1 only.
            switch (message.getMsgState()) {
                case 4: {
                    holder.cancelWarning.setVisibility(View.GONE);
                    break;
                }
                case 5:
                case 10: {
                    showRetryButton(holder, message);
                    break;
                }
                case 7:
                case 11: {
                    holder.cancelWarning.setVisibility(View.GONE);
                    if(message.getMsgType() == 1) {
                       holder.chatItemLayout.setLongClickable(true); 
                    }
                    break;
                }
                default:
                    break;
            }
            
            //to set content background for link preview
            if (message.getMsgType() == 1) {
                holder.chatItemLayout.setClickable(true);
                // The preview cache key is the MD5 of the lower-cased URL, and getOrFetch returns
                // a cached item or null. Only an item with a title turns the row into a card. A
                // web URL without one keeps the current padding and background.
                if (ToolsForLinkPreview.isWebUrl(textBody)) {
                    String fixedUrl = textBody.toLowerCase();
                    String md5 =  ToolsForLinkPreview.makeUrlMd5(fixedUrl);
                    UrlLinkPreviewItem itemCanUse = UrlLinkPreviewCacheManager.getInstance().getOrFetch(md5,message);
                    TZLog.i("MessageChatActivity"    , " click able senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " item:" + itemCanUse);
                    if (itemCanUse != null && itemCanUse.title != null && !itemCanUse.title.isEmpty()) {
                        this.bindLinkPreview(holder,itemCanUse,message);
                        holder.chatItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity
                                        .onClickForContentLayout(message, v, position);
                            }
                        });
                        //we need to get padding control by content Information,so set padding 0
                        holder.chatItemLayout.setPadding(0, 0, 0, 0);
                        if (message.isSentMsg(DtAppInfo.getInstance()
                                .getUserIdValue(), DtAppInfo
                                .getInstance().getLastSearchTermValue())) {
                            holder.bubbleLayout
                                    .setBackgroundResource(R.drawable.ele_pop_green_to_nopadding);
                            holder.chatItemLayout.setBackground(null);
                        } else {
                            holder.bubbleLayout
                                    .setBackgroundResource(R.drawable.ele_pop_green_from_nopadding);
                        }
                        TZLog.i("MessageChatActivity"    , " adapter getview senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " position:" + position +" url:" + itemCanUse.urlLink);
                        // A pending preview entry is registered once per sender and message id.
                        PendingPreviewItem pendingPreviewItem = PendingPreviewCacheManager.getInstance().getByKey(message.getSenderId(), message.getMsgId());
                        if (pendingPreviewItem == null) {
                           PendingPreviewItem item = new PendingPreviewItem();
                           item.msgId = message.getMsgId();
                           item.senderId = message.getSenderId();
                           item.content = itemCanUse.urlLink;
                           item.urlMd5 = itemCanUse.urlMd5;
                           PendingPreviewCacheManager.getInstance().putByUrl(item);
                       }
                    }
                } else {
                    // Plain text gets even padding on all sides and a transparent bubble.
                    int padding = this.resources.getDimensionPixelOffset(R.dimen.chat_content_padding);
                    holder.chatItemLayout.setPadding(padding,padding,padding,padding);
                    holder.bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (message.getMsgType() == 1048629) {
                holder.chatItemLayout.setClickable(true);
            } else if (message.getMsgType() == 541) {
                SpannableString tagSpan = UtilSecretary.getSpannableString(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        //go to keypad
                        Intent intent = new Intent(activity,
                                MainElrania.class);
                        intent.putExtra(MainElrania.RES_ID, R.id.KeypadLayout);
                        activity.startActivity(intent);
                    }
                },textBody);
                holder.statusText.setText(tagSpan);
            }

            View actionLayout = holder.actionLayout;
            if (actionLayout != null) {
                actionLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Styles the secretary welcome card: text scale, secretary icon and background, and a hidden
     * cancel warning. Errors are only logged.
     */
    public final void refreshSecretaryWelcomeItem(View convertView, DTMessage tempMessage,
            ViewHolder holder, int position) {
        if (convertView == null) {
            return;
        }

        try {
            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();

                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.chatting_content_layout);

                holder.cancelWarning.setVisibility(View.GONE);
            }

            setLayoutWrapContent(holder.contentLayout);

            TextView welcomeMsg = (TextView) convertView.findViewById(R.id.msg_secretary_welcome_text);
            welcomeMsg.setTextSize(ChatMgr.scale / Global.ScaledDensity);

            setMessageIcon(holder, tempMessage);
            setBubbleBackground(holder, tempMessage,position);

            holder.cancelWarning.setVisibility(View.GONE);
            
        } catch (Exception e) {
            TZLog.e("MessageChatListAdapter", "refreshSecretaryWelcomeActivationUIItem...Exception...");
        }
    }

	/**
	 * Time header for a bubble; row 0 always shows its time. Later rows compare with the previous
	 * row: when GetDifferedDayFromDay is false the time shows, and when it is true
	 * GetDifferedDayFromDayForMinute decides, true hiding the time and false showing it. The
	 * previous row can be an inserted hint row, whose timestamp is its insertion time.
	 */
	public final void setDateHeader(ViewHolder holder, DTMessage msg, int pos) {
		long msgTime = msg.getMsgTimestamp();
		Date msgDate = ToolsForTime.LongToDate(msgTime);
		
		if(pos > 0) {
			long preTime = ((DTMessage) messageList.get(pos - 1)).getMsgTimestamp();
			boolean isDiff = ToolsForTime.GetDifferedDayFromDay(preTime, msgTime);
			String timea = ToolsForTime.GetSystemTime(msgDate, isDiff);
			
			if(isDiff) {
				if(ToolsForTime.GetDifferedDayFromDayForMinute(preTime, msgTime)) {
					holder.timeText.setVisibility(View.GONE);
				} else {
					holder.timeText.setText(timea);
					holder.timeText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.timeText.setText(timea);
				holder.timeText.setVisibility(View.VISIBLE);
			}
		} else if (pos == 0){
			String timea = ToolsForTime.GetSystemTime(msgDate, false);
			holder.timeText.setText(timea);
			holder.timeText.setVisibility(View.VISIBLE);
		}
	}

	/** A bubble gets the time header above it; a notice row's timeText holds the notice itself and keeps it. */
	public final void bindSendStatus(ViewHolder holder, DTMessage msg, int pos) {
		if (holder.viewType != 2) {
			setDateHeader(holder, msg, pos);
		}
	}

	/**
	 * Rebind path for text rows, used by dispatchBindView. With a null holder it reads the tag and
	 * looks up the content views. Type 14 goes through setTextUI and other types through
	 * refreshTextItem.
	 */
	public final void bindItemContent(final View v, DTMessage msg, ViewHolder holder, int position) {
		if(v == null) {
			return;
		}
		if(holder == null) {
			holder = (ViewHolder) v.getTag();
			holder.contentLayout = (LinearLayout) v.findViewById(R.id.chatting_content_layout);
			holder.contentText = (TextView) v.findViewById(R.id.chatting_content_tv);
		}
		
		if(msg.getMsgType() == 14) {			
			setTextUI(holder, msg, position);			 
        } else {
        	refreshTextItem(holder, msg, position);
        }
		bindContentClickListener(holder.bubbleLayout, msg, position);
	}

	/**
	 * Tap handler for blocked and limit tip rows, active only outside selection mode. 10008 opens
	 * the SMS charge tip with both rates. 1048626 leads to an upgrade, purchase or bind flow for
	 * the access code. 3247 offers the free trial plan upgrade and, when it succeeds, drops the
	 * row and reloads.
	 */
	public final void setBlockedMessageClickListener( View linearLayout, final DTMessage msg) {
		linearLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	 
            	 if (selectedPosition == -1) {
            		if(msg.getMsgType() == 10008) {
            			// Both rates need the current conversation to be a GroupConversation.
            			float smsRate = getSmsRate();
   						float mmsRate = getMmsRate();
   						
   						Intent chargeTipIntent = new Intent(activity, SMSChargeTipActivity.class);
   						chargeTipIntent.putExtra("SMSRate", ToolsForCallRate.GetCreditForFloat(smsRate));
   						chargeTipIntent.putExtra("MMSRate", mmsRate);
   						
   						activity.startActivity(chargeTipIntent);
            		} else if (msg.getMsgType() == 1048626) {
            			// The access code is the first token of the conversation id. Without a
            			// matching private number, the tap is only logged.
            			String  accessCode = BlockInboundSmsManager.getInstance().extractFirstToken(msg.getConversationId());
            			PrivatePhoneItemOfMine itemOfMine = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItem(accessCode);
            			if (itemOfMine == null) {
            				TZLog.i("MessageChatListAdapter", "SubGrade, SMSBlock item info is null toNumber=" + accessCode);
            				return;
            			}
            			boolean inSub = PrivatePhoneNumberManager.getInstance().isInSubscription(itemOfMine);
            			boolean subUpgradeNeeded = SubUpgradeHelper.INSTANCE.subUpgradeNeeded(accessCode);
            			TZLog.d("MessageChatListAdapter", "SubUpgrade, MSG_TYPE_BLOCKED_SENSITIVE_SMS isInSub = " + inSub + " subUpgradeNeeded = " + subUpgradeNeeded);
            			// When the number is not subscribed, or needs an upgrade, the upgrade
            			// dialog shows if needed and finishes this screen whatever its result.
            			// Otherwise a purchase screen opens, chosen by whether the number is a new
            			// US free number (possibly via SMSBlockClickRule), the user is in the US,
            			// or neither.
            			if (!inSub || subUpgradeNeeded) {
            				if (subUpgradeNeeded) {
            					TZEventForAdBuy.clickSMSBlockAccessCodeAndShowUpgradePopup();
            					SubUpgradeHelper.INSTANCE.showSubUpgradeDialog(activity, accessCode, new Function1<Boolean, Unit>() {
									@Override
									public Unit invoke(Boolean aBoolean) {
										MessageChatActivity ca = activity;
										if (ca != null) {
											ca.finish();
										}
										return null;
									}
								});
            					return;
							} else {
								TZEventForAdBuy.clickSMSBlockGotoPurchase();
								if(AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(accessCode)) {
									if (CampaignConfigMgr.getInstance().isFreeNumberLockForOneYear()) {
										SMSBlockClickRule(accessCode);
									} else {
										TZEventForAdBuy.clickSMSBlockAccessCodeAndVisitPlanPage();
										
	            						PackagePurchaseActivity.start(activity, true, true);
									}
            					} else if(AdBuyPhoneNumberManager.getInstance().isUSUser()) {// us
            						PackagePurchaseForAdUserActivity.start(activity, itemOfMine);
            					} else { // not us
            						PackagePurchaseForNotUSUserActivity.start(activity, itemOfMine);
            					}
							}
						} else {
							// A subscribed number gets the bind dialog only when there is no
							// adwords info and no pending ad info.
							if (TextUtils.isEmpty(DtAppInfo.getInstance().getAdwordsInfo()) && TextUtils.isEmpty(DtAppInfo.getInstance().getPendingAdInfo())) {
								MessageChatActivity ca = activity;
								ExtendPrivatePhoneDialog.showBindDialogForSensitiveSms(ca, msg.getConversationId());
							}
						}
					} else if(msg.getMsgType() == 3247 && msg instanceof DtSmsTextMessage) {
						String accessCode = ((DtSmsTextMessage)msg).getConversationPhoneNumber();
						TZEventForAdBuy.HideInboundSMSClick();
						SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(activity, accessCode, FTPlanSubUpgradeDialog.SceneType.SMS_LIMIT, new Function1<Boolean, Unit>() {
							@Override
							public Unit invoke(Boolean result) {
								// On success the guide row is removed from ChatMgr's sorted list
								// before setMessages rebuilds the adapter.
								if (result) {
									TZEventForAdBuy.HideInboundSMSPopupPay();
									ArrayList tmpList = ChatMgr.getInstance().getSortedMessages();
									tmpList.remove(msg);
									MessageChatListAdapter.this.setMessages(tmpList);
									MessageChatListAdapter.this.notifyDataSetChanged();
								}
								return null;
							}
						});
					}
				}
			}
		 });
	}

	/**
	 * Binds a video bubble. The frame starts square at CHAT_IMAGE_SIZE and is resized from the
	 * content or, failing that, from the thumbnail. Transfer state drives the progress, play icon,
	 * retry and download icon, and a tap on the status text cancels or retries. When the progress
	 * view is missing, only the user name is bound.
	 */
	public void refreshVideoItem(final View v, DTMessage msg, ViewHolder holder, final int position) {
		if(v == null) {
			TZLog.i("MessageChatListAdapter", "refreshVideoUIItem..view == null");
			return;
		}

		TZLog.i("MessageChatListAdapter", "refreshVideoUIItem...msgtype:"+msg.getMsgType()+" msgState:"+msg.getMsgState()+" msgContent:"+msg.getContent());

		if(holder == null) {
			holder = (ViewHolder) v.getTag();
			holder.contentLayout = (LinearLayout) v.findViewById(R.id.chatting_content_layout);
			holder.cancelWarning.setVisibility(View.GONE);
		}

		setLayoutWrapContent(holder.contentLayout);
		
		if(!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) { 
			 if(msg.isGroupChat()) {
				 holder.userNameText = (TextView) v.findViewById(R.id.chatting_user_tv);
				 bindNameClick(holder.userNameText, msg);
			 }
		}
		
		RelativeLayout videoLayout = (RelativeLayout) v.findViewById(R.id.chat_video_image);
		final CircleProgressBar progressBar = (CircleProgressBar) v.findViewById(R.id.video_black_transparent);
		if(progressBar != null) {
			progressBar.setBackgroundResource(msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.ellipse_bg_chat_sending : R.drawable.ellipse_bg_chat_receiving);
			progressBar.setIsVideo(true);
			final ImageView videoDownload = (ImageView) v.findViewById(R.id.video_download_img);
			videoDownload.setVisibility(View.GONE);
			
			final TextView size = (TextView) v.findViewById(R.id.tv_video_size);
			
			final TextView duration = (TextView) v.findViewById(R.id.chat_video_time);
			videoLayout.setLayoutParams(new LinearLayout.LayoutParams(GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_SIZE));
			
			// Any exception thrown inside this block ends binding at that point. This includes the
			// cast below; a number parse or a short split array in the content only stops the
			// content parsing. Views set before the exception keep their values.
			try {
	            if (SDCardUtil.hasSDCard()) {
		            DtSharingContentMessage message = (DtSharingContentMessage) msg;
		            LinearLayout.LayoutParams imgParams = null;
		            
					try {
					if(!TextUtils.isEmpty(message.getContent())) {
						String content = message.getContent();

						if(message.getMsgType() == 19) {
							// size#width#height#...#...#duration
							String[] cont = content.split("#");
							long videoSize = Long.parseLong(cont[0]);
							if(size != null) {
								size.setText(ToolsForAll.FormatSizeToString(videoSize));
							}
							// Content "1048576#640#360" shows 1048576 formatted as a size and a
							// frame S wide and S * 360 / 640 tall, where S is CHAT_IMAGE_SIZE.
							if (cont.length >= 3) {
								int width = (int) Double.parseDouble(cont[1]);
								int height = (int) Double.parseDouble(cont[2]);
								int scaledWidth;
								int scaledHeight;
								
								// fit into the chat image bounds, keeping the aspect ratio
								if (width > height) {
						        	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledHeight = (int) ((float) height * scaledWidth / width);
						        	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        } else {
						        	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledWidth = (int) ((float) width * scaledHeight / height);
						        	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        }
					        	imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
					        	videoLayout.setLayoutParams(imgParams);
						    }
							// The duration text shows only when a sixth field exists.
							if (cont.length >= 6) {
								if(duration != null) {
									duration.setText(cont[5]);
									duration.setVisibility(View.VISIBLE);
								}
							} else {
								if(duration != null) {
									duration.setVisibility(View.INVISIBLE);
								}
							}
						} else if (message.getMsgType() == 92) {
							try {
								JSONObject json = new JSONObject(content);
								int clipSize = json.getInt("size");
				            	message.setBigClipSize(clipSize);
				            	if(size != null) {
									size.setText(ToolsForAll.FormatSizeToString(clipSize));
				            	}
				            	
				            	String videoDuring = json.getString("duration");
				            	if(duration != null) {
									duration.setText(videoDuring);
								}
				            	
				            	int width = json.getInt("sw");
				            	int height = json.getInt("sh");
				            	int scaledWidth;
				            	int scaledHeight;
				            	
					            if (width > height) {
					            	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
					            	scaledHeight = (int) ((float) height * scaledWidth / width);
					            	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
					            		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
					            	}
					            } else {
					            	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
					            	scaledWidth = (int) ((float) width * scaledHeight / height);
					            	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
					            		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
					            	}
					            }
					            imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			                	videoLayout.setLayoutParams(imgParams);
							} catch (JSONException e) {
								// malformed content: keep the default size
							}
						} else if (message.getMsgType() == 6) {
							// size#duration[#width#height]
							String[] cont = content.split("#");
							long videoSize = Long.parseLong(cont[0]);
							if(size != null) {
								size.setText(ToolsForAll.FormatSizeToString(videoSize));
							}
							
					     	if(duration != null) {
								duration.setText(cont[1]);
							}
					     	// Dimensions are used only when exactly four fields are present.
					     	if(cont.length == 4) {
						    	int width = (int) Double.parseDouble(cont[2]);
						    	int height = (int) Double.parseDouble(cont[3]);
						    	int scaledWidth;
						    	int scaledHeight;
						    	
						    	if (width > height) {
						        	scaledWidth = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledHeight = (int) ((float) height * scaledWidth / width);
						        	if (scaledHeight < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledHeight = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        } else {
						        	scaledHeight = GlobalForImage.CHAT_IMAGE_SIZE;
						        	scaledWidth = (int) ((float) width * scaledHeight / height);
						        	if (scaledWidth < GlobalForImage.CHAT_IMAGE_MIN_SIZE) {
						        		scaledWidth = GlobalForImage.CHAT_IMAGE_MIN_SIZE;
						        	}
						        }
						    	imgParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
			                	videoLayout.setLayoutParams(imgParams);
					     	}
						}
					}
					
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						TZLog.e("MessageChatListAdapter", "refreshVideoUIItem...content exception " + e.toString());
					}
					Bitmap bitmap = null;
					String smallName = message.getSmallClipName();
					if(smallName != null && !"".equals(smallName)) {
						String smallClipPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()) + smallName;
						// The thumbnail is requested at CHAT_IMAGE_SIZE by CHAT_IMAGE_MIN_SIZE. It
						// sets the frame size only when the content gave no dimensions.
						bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(smallClipPath, GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE, true, message.getMsgType(), message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
					}
					if(imgParams == null && bitmap != null) {
						videoLayout.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
					}
					
					checkSharedFileExists(message);
		            
		            final int msgState = message.getMsgState();
		            // State 1 starts sending by type and shows progress. States 2, 3, 5, 9, 10 and
		            // 14 show the play icon with retry, and 4, 7 and 11 are settled. State 8
		            // starts or continues the download, and 12 shows the download icon for a
		            // manual start. State 13 shows progress and hooks the clip tap to the local
		            // video; 15 and 16 show the default background for a missing file.
		            switch(msgState) {
		                case 1:
		                	if(message.getMsgType() == 19) {
		                		if(!SmsMmsDispatcher.isSending((DTSmsMmsMessage)message)) {
		                			SmsMmsDispatcher.retryMessage((DTSmsMmsMessage)message);
		                		}
		                	} else if(message.getMsgType() == 92) {
		                		if(message.getConversationType() == 7) {
									S3GroupMessageManager.getInstance().sendMessage2(message);
								} else if(!NewDtMessageManager.getInstance().hasUploader(message)) {
									NewDtMessageManager.getInstance().sendMessage(message);
								}
		                	} else {
			                	String messageKey = ChatMgr.getMessageKey(message);
			          		  	if(SharingUploadManager.uploadTasks.get(messageKey) == null) { 
			           				SharingUploadManager.getInstance().startUpload(message);
			          		  	}
		                	}
		          		  	holder.bubbleLayout.setClickable(true);
		          		  	holder.bubbleLayout.setLongClickable(false);
		        		  	duration.setVisibility(View.VISIBLE);
		        		  	showBigClipProgress(message, progressBar, holder.cancelWarning, size);
		                   break;
		                case 2:
		                case 3:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		         		  	progressBar.showPlayIcon();
		         		 	switchTextVisibility(holder.cancelWarning, size);
		         		  	showRetryButton(holder, msg);
		                    break; 
		                case 4:
		                case 7:
		                case 11:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                	duration.setVisibility(View.VISIBLE);
		         		  	progressBar.showPlayIcon();
		         		 	switchTextVisibility(holder.cancelWarning, size);
		                    break;
		                case 5:
		                case 9:
		                case 10:
		                	holder.bubbleLayout.setClickable(true);
		            		progressBar.showPlayIcon();
		            		switchTextVisibility(holder.cancelWarning, size);
		            		showRetryButton(holder, msg);
		                    break;
		                case 8:
		                	if(19 == message.getMsgType()) {
		                		SmsMmsDispatcher.downloadMessage((DTSmsMmsMessage)message);
		                	} else if(92 == message.getMsgType()) {
		                		NewDtMessageManager.getInstance().downloadContent(message);
		                	} else if(!DownloaderMgr.getInstance().hasDownloader(message)) {
		                		DownloaderMgr.getInstance().startDownload(message);
		                	}
		                	showBigClipProgress(message, progressBar, holder.cancelWarning, size);
		                	if(CommonUtil.checkSdcardPermission()) {
		                		holder.bubbleLayout.setClickable(false);
		                		holder.bubbleLayout.setLongClickable(false);
		                	}
		                    break;
		                case 12:
		                	holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                	progressBar.setVisibility(View.GONE);
		                	videoDownload.setVisibility(View.VISIBLE);
		                	switchTextVisibility(holder.cancelWarning, size);
		                	break;
		                case 13:
		                	// If the local video file no longer exists, binding stops here, before
		                	// any tap handler or checkbox update.
		                	if(message.getVideoPath() != null && !"".equals(message.getVideoPath())) {
		                		if(!new File(message.getVideoPath()).exists()) {
		                			progressBar.setVisibility(View.GONE);
		                			return;
		                		}
		                		MessageUtil.addClipClickListener(message, message.getBigClipPath(), activity, message.getVideoPath(), message.getVideoUri());
		                	}
		        		  	progressBar.setVisibility(View.VISIBLE);
		        		  	break;  
		                case 14:
		            		progressBar.showPlayIcon();
		            		holder.bubbleLayout.setClickable(true);
		            		holder.bubbleLayout.setLongClickable(true);
		            		switchTextVisibility(holder.cancelWarning, size);
		            		showRetryButton(holder, msg);
		                	break;
		                case 15:
		                case 16:
		                	size.setVisibility(View.GONE);
		                	duration.setVisibility(View.GONE);
		                	progressBar.setVisibility(View.GONE);
		                	videoLayout.setBackgroundResource(msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ? R.drawable.chat_pic_sending_default_bg : R.drawable.chat_pic_receiving_default_bg);
		                    holder.bubbleLayout.setClickable(true);
		                	holder.bubbleLayout.setLongClickable(true);
		                    break;
		                default:
		                	break;
		            }
		            
		            bindContentClickListener(holder.bubbleLayout, msg, position);
		            // No thumbnail is drawn in the missing-file states, so the default background
		            // set above stays.
		            if (bitmap != null && msgState != 15 && msgState != 16) {
		            	videoLayout.setBackground(new BitmapDrawable(bitmap));
		            } else {
		            	TZLog.i("MessageChatListAdapter", "Video...bitmap == null");
		            }
		            updateEditCheckbox(msgState, holder);
		            // msgState is captured now, so a tap acts on the state at bind time rather
		            // than the current one.
		            setTransferActionClick(msgState, holder, holder.cancelWarning, size, msg, position);
		        } else {
					switchTextVisibility(holder.cancelWarning, size);
					updateEditCheckboxIfFirst(holder);
				}
			} catch(Exception e) {
				
			}
		}
	}

  /**
   * Fills a tip row. The text goes into timeText with LinkMovementMethod so clickable spans
   * respond, and a transparent highlight keeps a tapped span from being tinted. 10008 and 3247 get
   * the blocked-row tap handler. 1048626 turns newlines into HTML line breaks and renders them,
   * and 308 becomes a span that opens the group's pending members.
   */
  public final void bindTextContent(DTMessage item, final ViewHolder holder) {

    final CharSequence text = MessageUtil.getMessageDisplayContent(item);
    holder.timeText.setText(text);
    holder.timeText.setHighlightColor(Color.TRANSPARENT);
    holder.timeText.setMovementMethod(LinkMovementMethod.getInstance());
    if(item.getMsgType() == 10008 ||
        item.getMsgType() == 3247) {
      setBlockedMessageClickListener(holder.timeText, item);
    } else if(item.getMsgType() == 1048626) {
      String txt = text.toString().replaceAll("\n", "<br>");
      holder.timeText.setText(Html.fromHtml(txt));
      setBlockedMessageClickListener(holder.timeText, item);
      TZEventForAdBuy.showSMSBlockAccessCodeView();
    } else if(item.getMsgType() == 308) {
      Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
      final GroupModel group;
      // Group types look the group up by the numeric conversation user id, and type 0
      // conversations by conversation id in ContactDataManager. Other types pass a null group.
      if(ConversationTypes.isGroupType(conversation.getType())) {
        long id = Long.parseLong(conversation.getConversationUserId());
        group = GroupServiceManager.getInstance().getGroup(id);
      } else {
        group = (conversation.getType() == 0) ? ContactDataManager.getInstance().getGroupById(Long.valueOf
            (conversation.getConversationId()).longValue()) : null;
      }

      ClickableSpan span = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = new Intent(activity, GroupMembersActivity.class);
          intent.putExtra("GroupModel", group);
          intent.putExtra("isGroupOwner", true);
          intent.putExtra("isPendingMember", true);
          activity.startActivity(intent);
        }
      };

      SpannableString spannableString = UtilSecretary.getSpannableString(span, text.toString());
      holder.timeText.setText(spannableString);
    }
  }

  /**
   * Rebinds content into an existing row view for callers outside getView. The holder may be null,
   * in which case each binder reads it from the view's tag. Unlisted types, and 592 after
   * bindVoicemail, reach an empty default.
   */
  public void dispatchBindView(View view, DTMessage message, ViewHolder holder, int position) {
    switch(message.getMsgType()) {
      case 1:
      case 14:
      case 1048648:
        this.bindItemContent(view, message, holder, position);
        return;
      case 2:
      case 17:
      case 91:
        this.bindImageMessage(view, message, holder, position);
        return;
      case 3:
      case 18:
      case 93:
        this.refreshLocationItem(view, message, holder, position);
        return;
      case 5:
      case 94:
        this.bindSharingView(view, message, holder, position);
        return;
      case 6:
      case 19:
      case 92:
        this.refreshVideoItem(view, message, holder, position);
        return;
      case 9:
        this.bindVoiceMessage(view, message, holder, position);
        return;
      case 336:
        this.refreshVoiceItem(view, message, holder, position);
        return;
      case 592:
        this.bindVoicemail(view, message, holder, position);
      default:
    }
  }

  /**
   * Routes a bubble to its content binder by message type. The long first list holds the text and
   * system notice types, all bound by refreshTextItem. Image, location and video types clear the
   * bubble background and padding first, so the content supplies its own frame. Unlisted types
   * keep the bubble as setupItemLayout left it.
   */
  public final void bindItemByType(DTMessage item, ViewHolder holder, int position, View convertView) {



    switch (item.getMsgType()) {
      // plain text and system notices
      case 1:
      case 1811:
      case -999: case 199: case 266: case 315: case 324:
      case 317: case 318: case 319: case 320: case 321:
      case 528: case 529: case 530: case 531: case 532: case 533: case 534: case 535:
      case 537: case 538: case 539: case 540: case 541: case 542:
      case 595: case 596: case 597:
      case 2001: case 2008:
      case 2116: case 2117: case 2118:
      case 2120: case 2126:
      case 2301: case 2302: case 2303: case 2304:
      case 2511: case 2512: case 2513:
      case 2701: case 2702: case 2703: case 2704: case 2705:
      case 3220: case 3221: case 3222: case 3223: case 3224: case 3225: case 3226:
      case 3228: case 3229: case 3230: case 3231: case 3232: case 3233: case 3234: case 3235:
      case 3236: case 3237: case 3238: case 3239: case 3240: case 3241: case 3242: case 3243:
      case 3247: case 3250: case 3251:
      case 3801: case 3802: case 3803: case 3804: case 3805: case 3806:
      case 3901: case 4001: case 4100: case 4300: case 4301:
      case 8000: case 8298: case 8300: case 9999:
      case 10000: case 10002: case 10003: case 10004: case 10005: case 10006: case 10007:
      case 10008: case 10009:
      case 10021: case 10022: case 10023: case 10024: case 10025: case 10026: case 10027:
      case 10029: case 10100:
      case 1048578: case 1048579: case 1048580: case 1048581: case 1048582: case 1048583:
      case 1048584: case 1048585:
      case 1048591: case 1048592: case 1048593: case 1048594: case 1048595: case 1048596:
      case 1048597: case 1048598: case 1048599:
      case 1048603: case 1048604: case 1048605:
      case 1048609: case 1048610: case 1048611: case 1048612:
      case 1048615: case 1048616: case 1048617: case 1048618: case 1048619: case 1048620:
      case 1048621: case 1048622: case 1048623: case 1048624:
      case 1048627: case 1048628: case 1048629: case 1048630: case 1048631: case 1048632:
      case 1048633: case 1048634: case 1048635: case 1048636: case 1048637: case 1048638:
      case 1048639: case 1048640: case 1048641: case 1048642: case 1048643: case 1048644:
      case 1048648:
      case 1049613: case 1049614:
        refreshTextItem(holder, item, position);
        break;
      case 2:
      case 17:
      case 91:
        holder.bubbleLayout.setBackground(null);
        holder.bubbleLayout.setPadding(0, 0, 0, 0);
        holder.bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        setImageUI(holder, item, position);
        break;
      case 3:
      case 18:
      case 93:
        holder.bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.bubbleLayout.setBackground(null);
        holder.bubbleLayout.setPadding(0, 0, 0, 0);
        setLocationUI(holder, item, position);
        break;
      case 5:
      case 94:
        setContactUI(holder, item, position);
        break;
      case 9:
        setVoiceUI(holder, item, position);
        // After binding, a voice message matching the searchKeyword and conversationId pair is
        // opened automatically, once.
        clickVoiceContent((DtVoiceMessage) item, convertView, position);
        break;
      case 14:
        setTextUI(holder, item, position);
        break;
      case 263:
        setCallUI(holder, item, position);
        break;
      case 592:
        setVoicemailUI(holder, item, position);
        break;
      case 6:
      case 19:
      case 92:
        holder.bubbleLayout.setBackground(null);
        holder.bubbleLayout.setPadding(0, 0, 0, 0);
        holder.bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        setVideoUI(holder, item, position);
        break;
      case 336:
        showVoiceView(holder, item, position);
        break;
      case 4401:
        bindPushedPromotions(holder, item, position);
        break;
      case 1813:
        setTextUI(holder, item, position);
        break;
      case 10001:
        showSecretaryWelcomeUI(holder, item, position);
        break;
      case 298:
        showTalkInvitation(holder, item);
        break;
      case 1814:
        TZLog.d("MessageChatListAdapter","MSG_TYPE_SYSTEM_ASSISTANT_ADVANCED");
        bindBossPushAdvance(holder, item, position);
        break;
      case 1048613:
        setLotteryWinPhysicalUI(holder, item, position);
        break;
      case 1048614:
        bindRemindPromotion(holder, item, position);
        break;

      default:
        break;
    }
  }

  /**
   * Binds a push-to-talk voice message. voiceStatus 0 hides both the duration and the spinner, 1
   * shows the spinner, and 2 shows the duration. A missing wave state comes from
   * PushToTalkManager: playing and muted gives MUTE, playing gives PLAY, otherwise STOP.
   * Exceptions are logged.
   */
  public final void bindVoiceMessage(View convertView, DTMessage item, ViewHolder holder, int position) {
    if (convertView == null) {
      return;
    }
    try {
      if (holder == null) {
        holder = (ViewHolder) convertView.getTag();

        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);
        holder.contentText.setVisibility(View.GONE);

        if (!item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
            getLastSearchTermValue())) {
          holder.avatarImage2 = (ImageView) convertView.findViewById(R.id.chatting_voice);
        }

        if (!item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
            getLastSearchTermValue()) && item.isGroupChat()) {
          holder.userNameText = (TextView) convertView.findViewById(R.id.chatting_user_tv);
        }
      }

      if (holder.avatarImage2 != null) {
        holder.avatarImage2.setImageResource(R.drawable.btn_chat_voice);
      }
      holder.bubbleLayout.setClickable(true);
      holder.bubbleLayout.setLongClickable(true);

      if (!item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
          getLastSearchTermValue()) && item.isGroupChat()) {
        bindNameClick(holder.userNameText, item);
      }

      if (!item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
          getLastSearchTermValue()) && holder.avatarImage2 != null) {
        holder.avatarImage2.setVisibility(View.GONE);
      }

      setContentLayoutWidth(holder.contentLayout);

      bindReadStatus(holder, item);

      TextView voiceNum = (TextView) convertView.findViewById(R.id.chat_voice_text);
      ProgressBar voiceProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_voice_progressBar);

      ImageView voiceImg = (ImageView) convertView.findViewById(R.id.chat_voice_img);
      ProgressBar voiceBar = (ProgressBar) convertView.findViewById(R.id.chat_voice_progress);

      DtVoiceMessage voiceMessage = (DtVoiceMessage) item;

      int voiceStatus = voiceMessage.getVoiceMessageState();

      if (voiceStatus == 0) {
        voiceNum.setVisibility(View.GONE);
        voiceProgressBar.setVisibility(View.GONE);
      } else if (voiceStatus == 1) {
        voiceNum.setVisibility(View.GONE);
        voiceProgressBar.setVisibility(View.VISIBLE);
      } else if (voiceStatus == 2) {
        voiceNum.setVisibility(View.VISIBLE);
        voiceProgressBar.setVisibility(View.GONE);
      }

      VoiceMessageWaveState voiceWaveState = voiceMessage.getVoiceMessageWaveState();

      if (voiceWaveState == null) {
        String currentMessageId = voiceMessage.getMsgId();
        String currentUserId = voiceMessage.getSenderId();
        boolean isPlaying = PushToTalkManager.getInstance().isMessagePlaying(currentMessageId, currentUserId);
        boolean isRouteMute = PushToTalkManager.getInstance().isReceiverMuted(currentMessageId, currentUserId);
        if (isPlaying) {
          if (isRouteMute) {
            voiceWaveState = VoiceMessageWaveState.MUTE;
          } else {
            voiceWaveState = VoiceMessageWaveState.PLAY;
          }
        } else {
          voiceWaveState = VoiceMessageWaveState.STOP;
        }
      }

      int laodudpeakerState = View.GONE;
      // The pause icon and the route toggle need both a ready status (2) and a playing or muted
      // state.
      if (voiceStatus == 2 && (voiceWaveState == VoiceMessageWaveState.PLAY
          || voiceWaveState == VoiceMessageWaveState.MUTE)) {
        if (voiceMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
            getLastSearchTermValue())) {
          voiceImg.setImageResource(R.drawable.icon_voice_send_pause);
        } else {
          voiceImg.setImageResource(R.drawable.icon_voice_receive_pause);
        }
        laodudpeakerState = View.VISIBLE;
      } else {
        if (voiceWaveState == VoiceMessageWaveState.PAUSE) {
          if (voiceMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
              getLastSearchTermValue())) {
            voiceImg.setImageResource(R.drawable.icon_voice_send_play);
          } else {
            voiceImg.setImageResource(R.drawable.icon_voice_receive_play);
          }
        } else if (voiceWaveState == VoiceMessageWaveState.STOP) {
          if (voiceMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
              getLastSearchTermValue())) {
            voiceImg.setImageResource(R.drawable.icon_voice_send);
          } else {
            voiceImg.setImageResource(R.drawable.icon_voice_receive);
          }
        }
      }
      refreshVoiceRoute(holder, laodudpeakerState, item);

      int dt = voiceMessage.getDuration();
      TZLog.i("MessageChatListAdapter", "Voice Item get time is " + dt + " item content is " + voiceMessage.toJson());
      if (voiceWaveState == VoiceMessageWaveState.STOP) {
        // show at least one second
        dt = dt < 1000 ? 1000 : dt;
        voiceNum.setText(ToolsForVoice.FormatVoiceTime(dt));
        voiceBar.setVisibility(View.GONE);
      } else {
        int t = voiceMessage.getRemainPlayingTime();
        voiceNum.setText(ToolsForVoice.FormatVoiceTime(t));
        voiceBar.setVisibility(View.VISIBLE);
        // Integer math with the multiply first keeps the percentage from truncating to zero, e.g.
        // dt 4000 ms and t 1000 ms remaining gives 100 * 3000 / 4000 = 75. A dt of 0 shows no
        // progress.
        voiceBar.setProgress(dt > 0 ? 100 * (dt - t) / dt : 0);

      }

      // The bubble width takes whole seconds, so 4500 ms becomes 4.
      int recordTime = voiceMessage.getDuration() / 1000;

      setBubbleWidth(recordTime, holder.contentLayout);

      // In edit mode, a selected voice row that is not ready or is playing is dropped from the
      // selection; see updateEditCheck.
      updateEditCheck(voiceStatus, voiceWaveState, holder, position);

      bindContentClickListener(holder.bubbleLayout, item, position);
    } catch (Exception e) {
      TZLog.e("MessageChatListAdapter", "catch a exception, e :" + e.toString());
    }
  }

  /**
   * Background for secretary-style rows. Welcome and 1813 rows are white, 1814 a stroked outline
   * without padding, and 1048613 and 1048614 white. All other types alternate blue and orange by
   * position parity, each with sent and received variants.
   */
  public final void setBubbleBackground(ViewHolder holder, DTMessage item, int position) {
    if(item.getMsgType() == 10001
        || item.getMsgType() == 1813
        ) {
      if(item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_white_secretary1);
      } else {
        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_white_secretary);
      }
    } else if(item.getMsgType() == 1814) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.ellipse_bg_white_strok);
      holder.bubbleLayout.setPadding(0,0, 0, 0);
    }else if(item.getMsgType() == 1048613
        || item.getMsgType() == 1048614) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_white_secretary);
    } else {
      // alternate colours, not counting a leading welcome message
      int count = 0;
      // With a welcome row at index 0, position 3 gives count 2 and a blue bubble; without it,
      // position 3 is orange.
      if (messageList.size() > 0 && messageList.get(0).getMsgType() == 10001) {
        count = position - 1;
      } else {
        count = position;
      }
      if (count % 2 == 0) {
        if(item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
          holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue_secretary1);
        } else {
          holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue_secretary);
        }
      } else {
        if(item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
          holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_orange_secretary1);
        } else {
          holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_orange_secretary);
        }
      }

    }
  }

    /**
     * Binds an incoming voicemail; sent messages and null input are ignored. The icon calls the
     * sender back, and a message that is the current wake-up recording counts as playing. msgState
     * drives downloading or retry, and the wave state drives the icon, time and progress.
     * Exceptions are swallowed.
     */
    public final void bindVoicemail(View view, final DTMessage message, ViewHolder holder, final int position) {

        if (view == null || message == null || message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            return;
        }
        try {
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
                holder.cancelWarning.setVisibility(View.GONE);
                holder.avatarImage2 = (ImageView) view.findViewById(R.id.chatting_voice);
            }

            if (holder.avatarImage2 != null) {
                holder.avatarImage2.setImageResource(R.drawable.icon_chat_voicemail_call);
                // tapping the icon calls the voicemail's sender back
                holder.avatarImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(message.getSenderId());
                        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_msg_list_long_click", null, 0L);

                        // Any voicemail playback is stopped and released before the call privilege
                        // check and the call.
                        if (VoicemailPlayer.getInstance().isPlayerActive()) {
                            VoicemailPlayer.getInstance().stopPlayback();
                            VoicemailPlayer.getInstance().release();
                        }

                        final String senderId = message.getSenderId();
                        CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                            @Override
                            public void run() {
                                CallStarter.startCheapCall(activity, senderId, contact);
                            }
                        });
                    }
                });
            }

            setContentLayoutWidth(holder.contentLayout);
            bindReadStatus(holder, message);

            ImageView chat_voice_img = (ImageView) view.findViewById(R.id.chat_voice_img);
            TextView duration = (TextView) view.findViewById(R.id.chat_voice_text);

            ProgressBar chat_voice_progressBar = (ProgressBar) view.findViewById(R.id.chat_voice_progressBar);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.chat_voice_progress);
            DtSmsVoicemailMessage msg = (DtSmsVoicemailMessage) message;
            boolean isPlaying = isVoicemailPlaying(msg);
            // A playing wake-up recording whose wake-up file exists is set to state 2.
            if (isPlaying && VoicemailManager.getInstance().hasWakeupFile()) {
                msg.setMsgState(2);

            }
            TZLog.i("MessageChatListAdapter", "msgState1 = " + ((DtSmsVoicemailMessage) message).getMsgState());

            // State 1 shows the spinner and downloads, or checks the wake-up record when playing.
            // State 2 hides the spinner and, when playing, reads the real duration from the
            // wake-up file. State 3 hides it and offers retry.
            switch (msg.getMsgState()) {
                case 1:
                    chat_voice_progressBar.setVisibility(View.VISIBLE);
                    if (isPlaying) {
                        VoicemailManager.getInstance().checkWakeUpRecordDownloaded(msg);
                    } else {
                        VoicemailMgr.getInstance().downloadVoicemail(msg);
                    }
                    break;
                case 2:
                    if (isPlaying) {
                        VoicemailManager.getInstance().checkWakeUpRecordDownloaded(msg);
                        int totalDuration = VoicemailManager.getInstance().getRecordingDuration(VoicemailManager.getInstance().getWakeupPath());
                        msg.getRecordingModel().setDuration(totalDuration);
                    }
                    chat_voice_progressBar.setVisibility(View.GONE);
                    break;
                case 3:
                    chat_voice_progressBar.setVisibility(View.GONE);
                    showRetryButton(holder, message);
                    break;
                default:
                    break;
            }

            holder.bubbleLayout.setClickable(true);
            holder.bubbleLayout.setLongClickable(true);
            bindContentClickListener(holder.bubbleLayout, message, position);
            VoiceMessageWaveState voiceMessageState = msg.getWaveState();
            // Without a wave state, the icon, time and progress keep the values the layout gave
            // them.
            if (voiceMessageState != null) {
                // 8 and 0 are View.GONE and View.VISIBLE, passed to refreshVoiceRoute as the
                // toggle visibility.
                int showRoudState = 8;
                if (voiceMessageState == VoiceMessageWaveState.PLAY
                        || voiceMessageState == VoiceMessageWaveState.MUTE) {
                    if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                        chat_voice_img.setImageResource(R.drawable.icon_voice_receive_pause);
                    }
                    showRoudState = 0;
                } else if (voiceMessageState == VoiceMessageWaveState.PAUSE) {
                    if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                        chat_voice_img.setImageResource(R.drawable.icon_voice_receive_play);
                    }
                } else if (voiceMessageState == VoiceMessageWaveState.STOP) {
                    if (msg.getIsRead() == 0) {
                        if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                            chat_voice_img.setImageResource(R.drawable.icon_voice_receive);
                        }
                    } else {
                        if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                            chat_voice_img.setImageResource(R.drawable.icon_voice_receive);
                        }
                    }
                }
                refreshVoiceRoute(holder, showRoudState, message);

                // At least 1 so the percentage never divides by zero. Progress 15 of duration 60
                // gives 25.
                int sec = msg.getDuration() > 0 ? msg.getDuration() : 1;

                if (voiceMessageState == VoiceMessageWaveState.STOP) {
                    duration.setText(VoicemailUtil.formatDuration(sec));
                    progressBar.setVisibility(View.GONE);
                } else {
                    duration.setText(VoicemailUtil.formatDuration(msg.getDuration() - msg.getProgress()));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((msg.getProgress() * 100) / sec);
                }
            }

            // Uses the raw duration, which setBubbleWidth caps at 60.
            setBubbleWidth(msg.getDuration(), holder.contentLayout);

            updateEditCheckbox(voiceMessageState, holder, position);
            TZLog.i("MessageChatListAdapter", "voicemail call session id: " + msg.getCallSessionId());
        } catch (Exception e) {

        }
    }

    /**
     * Side icon for secretary-style rows, picked from fixed groups of message types. A listed type
     * also shows actionButton and divider; any other type hides them. statusText is hidden and
     * contentText gets LinkMovementMethod.
     */
    public final void setMessageIcon(ViewHolder holder, DTMessage message) {
        holder.bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);

        switch (message.getMsgType()) {
            case 14:
                holder.avatarView.setImageResource(R.drawable.icon_chat_gift);
                setSelectVisible(holder, true);
                break;
            case 315:
            case 531:
            case 540:
            case 541:
            case 595:
            case 596:
            case 597:
            case 2120:
                holder.avatarView.setImageResource(R.drawable.icon_chat_get);
                setSelectVisible(holder, true);
                break;
            case 532:
            case 2001:
            case 2301:
            case 2302:
            case 2303:
            case 10003:
            case 10004:
            case 10007:
                holder.avatarView.setImageResource(R.drawable.icon_chat_credits);
                setSelectVisible(holder, true);
                break;
            case 535:
            case 2116:
            case 2117:
            case 2118:
            case 4300:
            case 4301:
            case 10006:
            case 10025:
            case 1048638:
            case 1048639:
            case 1048640:
            case 1048641:
            case 1048642:
            case 1048643:
                holder.avatarView.setImageResource(R.drawable.icon_chat_dingtonenumber);
                setSelectVisible(holder, true);
                break;
            case 10021:
            case 10022:
            case 10023:
            case 10024:
            case 10026:
            case 1048578:
            case 1048579:
            case 1048582:
            case 1048585:
            case 1048609:
            case 1048610:
            case 1048627:
            case 1048630:
            case 1048644:
                holder.avatarView.setImageResource(R.drawable.icon_chat_deducted);
                setSelectVisible(holder, true);
                break;
            case 534:
            case 2304:
            case 10027:
            case 1048580:
            case 1048581:
            case 1048583:
            case 1048584:
            case 1048631:
            case 1048632:
            case 1048633:
            case 1048634:
            case 1048635:
                holder.avatarView.setImageResource(R.drawable.icon_chat_warning);
                setSelectVisible(holder, true);
                break;
            default:
                setSelectVisible(holder, false);
                break;
        }

        if (holder.statusText != null) {
            holder.statusText.setVisibility(View.GONE);
        }
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getCount() {
        // With enabled set, the list reports limitCount rows. getView returns convertView
        // unchanged for any position beyond messageList.
        return enabled ? limitCount : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }

        return messageList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the message's own getMessageItemType, and 0 for an empty list or a position out of
        // range.
        if (messageList.isEmpty()) {
            return 0;
        }
        if (position >= 0 && position <= messageList.size() - 1) {
            return messageList.get(position).getMessageItemType();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An empty list returns the recycled view as it is.
        if (messageList.isEmpty()) {
            return convertView;
        }
        if (position < 0 || position > messageList.size() - 1) {
            TZLog.e("MessageChatListAdapter", "getView position is " + position);
            return convertView;
        }
        final DTMessage message = messageList.get(position);
        // A fresh holder is built on every call. bindItemView decides whether convertView is
        // reused and keeps its radio.
        final ViewHolder holder = new ViewHolder();
        int viewType = getChatItemType(message);
        convertView = bindItemView(convertView, holder, viewType, message);
        holder.viewType = viewType;
        // Tip rows get their text and, except for 1048608 and 1048626, the time header.
        if (viewType == 2) {
            bindTextContent(message, holder);
            if (message.getMsgType() != 1048608 && message.getMsgType() != 1048626) {
                bindSendStatus(holder, message, position);
            }

        } else if (viewType == 3) {
            // load-more / unread hint row
            bindLoadHint(message, holder, convertView);
        } else {
            // Bubble rows bind in this order: reset, header, read mark, sender name, type binding,
            // handlers, broadcast receipts, highlight. bindContentClickListener runs after
            // bindItemByType, so the clickable flags the type binder left decide which handlers
            // attach.
            setupItemLayout(position, holder, message, convertView);

            bindSendStatus(holder, message, position);
            bindReadStatus(holder, message);
            setSenderName(message, holder);
            holder.bubbleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.contentLayout.setClickable(false);
            if (holder.toggleButton != null) {
                holder.toggleButton.setVisibility(View.GONE);
            }
            bindItemByType(message, holder, position, convertView);

            bindContentClickListener(holder.bubbleLayout, message, position);

            setBroadcastReadUI(message, holder);

            // highlight the message with the marked sql id
            if (listMode != -1) {
                // Rows of type 1048602 and 1048601 are never highlighted.
                if (message.getMsgSqlId() == listMode && message.getMsgType() != 1048602 && message.getMsgType() != 1048601) {
                    if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_red_right);
                    } else {
                        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_red_left);
                    }
                }
            }

        }

        // Every non-tip row in a group chat gets the sender avatar.
        if (message.isGroupChat() && viewType != 2) {
            setHeadImage(holder, message, position);
        }

        if (holder.contentText != null) {
            holder.contentText.setMovementMethod(TextViewFixTouchConsume.MovementMethodFactory.getInstance());
            // Linkify runs last, after every binder above has set its text, so web URLs in
            // contentText become links handled by the custom movement method.
            Linkify.addLinks(holder.contentText, Linkify.WEB_URLS);
        }

        return convertView;
    }

    public void removeSelection(Integer selectItemId) {
        selectedMessages.remove(selectItemId);
    }

    /**
     * Binds the hint row from content "unload#unread"; for example "25#3" gives 25 and 3. The row
     * hides in edit mode. 1048589 shows the unload count, plus a red unread count when above 0;
     * 1048590 shows the unread count and a recent hint. Taps post ChatUnloadClickEvent or
     * ChatUnreadClickEvent, or for 1048590 reload the full list with the limit off.
     */
    public final void bindLoadHint(final DTMessage message, ViewHolder holder, View view) {
        String content = message.getContent();
        String[] values = content.split("#");
        int numUnload = Integer.parseInt(values[0]);
        int numUnread = Integer.parseInt(values[1]);
        if (editMode != 0) {
            view.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        holder.subtitleText.setVisibility(View.VISIBLE);
        String tips = null;
        if (message.getMsgType() == 1048589) {
            tips = String.format(resources.getString(R.string.messages_chat_unload_hint), numUnload);
            holder.subtitleText.setText(tips);
            if (numUnread > 0) {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText(resources.getString(R.string.messages_chat_unread_hint, numUnread));
                holder.detailText.setTextColor(Color.RED);
            } else {
                holder.detailText.setVisibility(View.GONE);
            }
        } else if (message.getMsgType() == 1048590) {
            tips = resources.getString(R.string.messages_chat_unread_hint, numUnread);
            holder.subtitleText.setText(tips);
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(resources.getString(R.string.message_chat_recent_hint));
            holder.detailText.setTextColor(resources.getColor(R.color.messages_time_text));
        }

        holder.subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMsgType() == 1048589) {
                    EventBus.getDefault().post(new ChatUnloadClickEvent());
                }

            }
        });

        holder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMsgType() == 1048589) {
                    EventBus.getDefault().post(new ChatUnreadClickEvent());
                } else if (message.getMsgType() == 1048590) {
                    MessageChatListAdapter.this.setEnabled(false);
                    final ArrayList<DTMessage> messages = ChatMgr.getInstance().getSortedMessages();
                    MessageChatListAdapter.this.setMessages(messages);
                    MessageChatListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Removes types 1048608 and 1048626 from the caller's list. Matches are collected first and
     * removed afterwards, because removing during a for-each loop would throw
     * ConcurrentModificationException.
     */
    public final void removeHiddenMessages(ArrayList<DTMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ArrayList<DTMessage> hiddenMessages = new ArrayList<>();
        for (DTMessage message : messages) {
            if (message.getMsgType() == 1048608 || message.getMsgType() == 1048626) {
                hiddenMessages.add(message);
            }
        }
        if (hiddenMessages.size() != 0) {
            messages.removeAll(hiddenMessages);
        }
    }

    /**
     * Alternative loader. It copies the messages without the filters, notice or pending message of
     * setMessages, then puts an unread tip at index 0 using UnreadManager's count. No tip is added
     * without a current conversation or when the list is empty.
     */
    public void setMessages2(ArrayList<DTMessage> messages) {

        if (messages == null) {
            messageList.clear();
            return;
        }
        messageList.clear();
        messageList.addAll(messages);
        Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
        if (conversation == null) {
            return;
        }
        String conversationId = conversation.getConversationId();
        int unreadCount = UnreadManager.getInstance().getUnreadNum(conversationId);
        addTipMessage(unreadCount, conversationId);
    }

    public void removeItem(int index) {
        // Index 0 is never removed by this method, and indexes out of range are ignored.
        if (index > 0 && index < messageList.size()) {
            messageList.remove(index);
        }
    }

    /**
     * Read mark for one-to-one chats; group chats, conversation type 1 and rows without statusText
     * are skipped. Unread sent messages outside type 3 show the unread icon on the right. Unread
     * received messages show it on the left, except types 1, 14, 2, 8300 and 8298, and a shown
     * unread mark hides again in states 2, 3 and 5. Read sent messages outside type 3 show the
     * read icon and formatted read time.
     */
    public final void bindReadStatus(ViewHolder holder, DTMessage message) {
        if (holder.statusText == null
                || message.isGroupChat()
                || message.getConversationType() == 1) {
            return;
        }
        if (message.getIsRead() == 0) {
            boolean isSend = message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
            if (isSend) {
                if (message.getConversationType() != 3) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("");
                    holder.statusText.setCompoundDrawables(null, null, placeholderDrawable, null);
                }
            } else {
                int msgType = message.getMsgType();
                boolean isReadSt = true;
                switch (msgType) {
                    case 1:
                    case 14:
                    case 2:
                    case 8300:
                    case 8298:
                        isReadSt = false;
                        break;
                }
                if (isReadSt) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("");
                    holder.statusText.setCompoundDrawables(placeholderDrawable, null, null, null);
                }
            }

            if (holder.statusText.getVisibility() == View.VISIBLE) {
                int status = message.getMsgState();
                if (status == 5
                        || status == 3
                        || status == 2) {
                    holder.statusText.setVisibility(View.GONE);
                    return;
                }
            }

        } else {
            boolean isSend = message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
            if (isSend && message.getConversationType() != 3) {
                String readTime = ToolsForTime.FormatReadTime(message.getMsgReadTime());
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setCompoundDrawables(null, null, iconDrawableAlt, null);
                holder.statusText.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.chat_content_padding));
                holder.statusText.setText(readTime);
                return;
            }
            holder.statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Removes by equals; a null argument does nothing.
     */
    public void removeMessage(DTMessage message) {
        if (message != null) {
            messageList.remove(message);
        }
    }

	// Handles taps on the transfer status text: cancels a running transfer or retries a failed one.
	public final void setTransferActionClick(final int msgState, final ViewHolder holder, final TextView statusText, final TextView sizeText, final DTMessage msg, final int position) {
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In state 1 a tap stops the send: through SmsMmsDispatcher for type 19 and
				// NewDtMessageManager for 92. Otherwise it fails the running SharingUploadManager
				// task and switches to retry at once. State 8 cancels the download the same way,
				// and the failure states call resendMessage.
				if (msgState == 1) {
					if (msg.getMsgType() == 19) {
						SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 92) {
						if (msg.getConversationType() == 7) {
							NewDtMessageManager.getInstance().cancelSend((DtSharingContentMessage) msg);
						} else {
							NewDtMessageManager.getInstance().cancelSend((DtSharingContentMessage) msg);
						}
					} else {
						MessageUploader uploader = (MessageUploader) SharingUploadManager.uploadTasks.get(ChatMgr.getMessageKey(msg));
						if (uploader != null) {
							uploader.failUpload();
							switchTextVisibility(statusText, sizeText);
							showRetryButton(holder, msg);
						}
					}
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					bindContentClickListener(holder.bubbleLayout, msg, position);
				} else if (msgState == 8) {
					if (msg.getMsgType() == 19) {
						SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 92) {
						NewDtMessageManager.getInstance().cancelDownload((DtSharingContentMessage) msg);
					} else if (DownloaderMgr.getInstance().hasDownloader(msg)) {
						DownloaderMgr.getInstance().cancelDownload(msg);
						switchTextVisibility(statusText, sizeText);
						showRetryButton(holder, msg);
					}
					holder.bubbleLayout.setClickable(true);
					bindContentClickListener(holder.bubbleLayout, msg, position);
				} else if (msgState == 2 || msgState == 3 || msgState == 5 || msgState == 9 || msgState == 10) {
					resendMessage(msg);
				}
			}
		});
	}

	/**
	 * Same as showDownloadProgress, except statusText stays visible, carrying the grey icon as the
	 * tap target for setTransferActionClick.
	 */
	public final void showBigClipProgress(final DtSharingContentMessage sharingContentMessage, CircleProgressBar progressBar, final TextView statusText, final TextView sizeText) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.showProgress(sharingContentMessage.getProgressImg());
		statusText.setVisibility(View.VISIBLE);
		Drawable resendDrawable = activity.getResources().getDrawable(R.drawable.icon_more_deactivate);
		resendDrawable.setBounds(0, 0, resendDrawable.getMinimumWidth(), resendDrawable.getMinimumHeight());
		statusText.setCompoundDrawables(null, resendDrawable, null, null);
		statusText.setText("");
		String bigClipMsgSize = ToolsForAll.FormatSizeToString(sharingContentMessage.getBigClipSize());
		sizeText.setText(bigClipMsgSize);
		sizeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the last row only when it has one of the trailing tip types 1048586, 1048587 or
	 * 1048588, so a new tip can take its place.
	 */
	public final void removeTrailingTip() {
		if (!messageList.isEmpty()) {
			DTMessage lastMessage = (DTMessage)messageList.get(messageList.size()-1);
			int msgType = lastMessage.getMsgType();
			if (msgType == 1048587 || msgType == 1048588 || msgType == 1048586) {
				messageList.remove(messageList.size()-1);
			}	
		}
	}

	/**
	 * Removes the first 10008 row when free SMS mode applies to the current conversation, or when
	 * a bought calling plan covers it through bandwidth. The loop breaks right after removing
	 * through the list, because the iterator would throw on its next step.
	 */
	public final void removeRecallTip(ArrayList messages) {
		if (messages == null) {
			return;
		}

		if (messages.isEmpty()) {
			return;
		}

		Conversation curConversation = ChatMgr.getInstance().getCurrentConversation();
		boolean isFreeSmsSupported = FreeSmsManager.getInstance().isFreeSmsSupported(curConversation) && FreeSmsManager.getInstance().isFreeMode();
		boolean isBandwidthSupported = CallingPlanManager.getInstance().hasBoughtPlan() && FreeSmsManager.getInstance().isBandwidthSupported(curConversation);

		if (isFreeSmsSupported || isBandwidthSupported) {
			for (Iterator ite = messages.iterator(); ite.hasNext();) {
				DTMessage message = (DTMessage) ite.next();
				int type = message.getMsgType();
				if (type == 10008) {
					messages.remove(message);
					break;
				}
			}
		}
	}

	public final void switchTextVisibility(TextView hide, TextView show) {
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
	}

	/**
	 * Retries a failed or stopped transfer. Nothing happens without a logged-in network or, where
	 * checked, an SD card, or for states not listed. A voicemail in state 3 is downloaded again.
	 * States 2 and 3 go back to 1 and resend by type family, 9 and 10 go to 8 and download again,
	 * and 5 goes to 4 and is resent by conversation type.
	 */
	public void resendMessage(DTMessage msg) {
		TZLog.d("MessageChatListAdapter", "user resend the message msgId = " + msg.getMsgId() + " msgType = " + msg.getMsgType());
		if (msg instanceof DtSmsVoicemailMessage) {
			DtSmsVoicemailMessage vmMsg = (DtSmsVoicemailMessage) msg;
			int msgState = vmMsg.getMsgState();
			if (msgState == 3 && SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity))
			{
				vmMsg.setMsgState(1);
				
				VoicemailMgr mgr = VoicemailMgr.getInstance();
				mgr.downloadVoicemail(vmMsg);
				
				UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
				return;
			}
		} else {
			int msgState = msg.getMsgState();
			if (msgState == 2 || msgState == 3) {
				if (SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity))
				{
					msg.setMsgState(1);
					UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
					// 17, 19, 18 and 336 are cast to DTSmsMmsMessage for SmsMmsDispatcher. 91, 93,
					// 92 and 94 go through NewDtMessageManager, or S3GroupMessageManager in
					// broadcast conversations. Anything else is restarted by SharingUploadManager.
					if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336){
						SmsMmsDispatcher.retryMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 91 || msg.getMsgType() == 93 || msg.getMsgType() == 92 || msg.getMsgType() == 94) {
						if (msg.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().sendMessage2((DtSharingContentMessage) msg);
							return;
						}
						NewDtMessageManager transferManager = NewDtMessageManager.getInstance();
						DtSharingContentMessage sharingMsg = (DtSharingContentMessage) msg;
						if (!transferManager.hasUploader(sharingMsg)) {
							NewDtMessageManager.getInstance().sendMessage(sharingMsg);
						}
					} else {
						SharingUploadManager.getInstance().startUpload((DtSharingContentMessage)msg);
					} 
					return;
				}
			} else if (msgState == 9 || msgState == 10) {
				if (SDCardUtil.hasSDCard() && ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
					msg.setMsgState(8);

					if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336) {
						SmsMmsDispatcher.downloadMessage((DTSmsMmsMessage) msg);
					} else if (msg.getMsgType() == 94 || msg.getMsgType() == 93 || msg.getMsgType() == 91 || msg.getMsgType() == 92) {
						NewDtMessageManager.getInstance().downloadContent((DtSharingContentMessage) msg);
					} else {
						DownloaderMgr downloader = DownloaderMgr.getInstance();
						downloader.startDownload((DtSharingContentMessage) msg);
					}
					UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
					return;
				}
			} else if (msgState == 5) {
				if (ToolsForConnect.CheckNetworkStatusForLogined(activity)) {
					// Type 1 only switches the state to 4 and notifies; type 0 also resends
					// through TpClient.
					if (msg.getConversationType() == 1) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						return;
					} else if (msg.getConversationType() == 0) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						TpClient.getInstance().sendMessage(msg);
						return;
					} else if (msg.getConversationType() == 3) {
						Conversation conv = ChatMgr.getInstance().getCurrentConversation();
						boolean isPrivateNumberWithoutAd = !conv.isGroup() && (ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conv.getConversationId()) == 1L);
						// Type 3 needs 0.5 credit, or the calling plan's SMS credit for a
						// GroupConversation. A balance of 0.3 against 0.5 is not enough, so the
						// send then goes ahead only in free or bandwidth mode or for a private
						// number flagged with ads closed; otherwise the low balance dialog shows.
						float creditNeeded = 0.5f;
						if (conv instanceof GroupConversation) {
							GroupConversation simpleConv = (GroupConversation) conv;
							creditNeeded = Float.parseFloat(CallingPlanManager.getInstance().getSmsCreditDisplay(simpleConv));
						}
						boolean isBalanceEnough = DtAppInfo.getInstance().getScale() >= creditNeeded;

						if (isBalanceEnough || FreeSmsManager.getInstance().isFreeOrBandwidthSupported(conv) || isPrivateNumberWithoutAd) {
							msg.setMsgState(4);
							UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
							if (msg.getMsgType() == 1) {
								final DTMessage textMsg = msg;
								DtSmsTextMessage smsMsg = (DtSmsTextMessage)textMsg;
								SmsMmsDispatcher.sendTextMessage(smsMsg);
							} else if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336) {
								SmsMmsDispatcher.retryMessage((DTSmsMmsMessage) msg);
							}
							return;
						} else {
							DialogUtil.showLowBalanceForSMSDialogForNew(activity, conv);
							return;
						}
					} else if (ConversationTypes.isSmsConversationType(msg.getConversationType())) {
						msg.setMsgState(4);
						UiEventDispatcher.getInstance().notifyNewMessage(msg.getConversationUserId(), msg);
						if (msg.getMsgType() == 1) {
							SmsMmsDispatcher.sendTextMessage((DtSmsTextMessage) msg);
						} else if (msg.getMsgType() == 17 || msg.getMsgType() == 19 || msg.getMsgType() == 18 || msg.getMsgType() == 336){
							SmsMmsDispatcher.retryMessage((DTSmsMmsMessage) msg);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Inflates the video content at wrap size and lets refreshVideoItem bind it. Received group
	 * messages get a 5 dp bottom pad.
	 */
	public void setVideoUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.messages_chat_msg_video_ing, null);

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);

			if (!msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && msg.isGroupChat()) {
				int padding = (int) (resources.getDisplayMetrics().density * 5.0f);
				holder.contentLayout.setPadding(0, 0, 0, padding);
			}

			refreshVideoItem(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVideoUI...OutOfMemoryError...");
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * In edit mode with selectedPosition 0, rows in states 1, 2, 3, 5, 6, 8, 9 and 10 lose their
	 * radio.
	 */
	public final void updateEditCheckbox(int msgState, ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT && selectedPosition == 0) {
			switch (msgState) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
					resetRadioButton(holder.selectRadio);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Picks the outgoing or incoming voice layout and binds it through bindVoiceMessage.
	 */
	public final void setVoiceUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater voiceInflater = LayoutInflater.from(activity);
			final RelativeLayout view = msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) ?
					(RelativeLayout) voiceInflater.inflate(R.layout.messages_chat_msg_voice_to, null) : (RelativeLayout) voiceInflater.inflate(R.layout.messages_chat_msg_voice_from, null);

			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			bindVoiceMessage(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	public final void releaseResources() {
	}

	/**
	 * Call rows pass their call state here. In edit mode with selection active, states 0, 2 and 5
	 * hide the radio.
	 */
	public final void updateEditCheckboxByPos(int msgState, ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT && selectedPosition > -1 && (msgState == 0 || msgState == 2 || msgState == 5)) {
			resetRadioButton(holder.selectRadio);
		}
	}

	/**
	 * Only received voicemails are inflated; for a sent one the method returns early.
	 */
	public final void setVoicemailUI(ViewHolder holder, DTMessage msg, int position) {
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater voicemailInflater = LayoutInflater.from(activity);
			if (msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				return;
			}

			final LinearLayout view = (LinearLayout) voicemailInflater.inflate(R.layout.messages_chat_msg_voicemail_from, null);
			holder.contentLayout.removeAllViews();
			holder.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			holder.contentLayout.setVisibility(View.VISIBLE);
			bindVoicemail(holder.contentLayout, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoicemailUI...OutOfMemoryError...");
		}
	}

	/**
	 * Adds or removes the trailing free SMS tip for the current conversation. Only type 3 and SMS
	 * conversation types qualify, and private numbers flagged with ads closed are skipped. In free
	 * mode for a supported conversation, an SMS group conversation checks group state only when
	 * the user owns the group; type 3 shows the run-out tip or removes the trailing tip.
	 */
	public void addFreeSmsModeMessage() {
		Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
		if (conversation == null) {
			return;
		}

		TZLog.d("MessageChatListAdapter", "addFreeSmsModeMessage...");
		if (conversation.getType() != 3 && !ConversationTypes.isSmsConversationType(conversation.getType())) {
			return;
		}

		if (conversation.getType() == 3 && conversation.isGroup() == false && ConversationPrivateNumberSMSCloseAdCache.getInstance().getPrivateNumberSms(conversation.getConversationId()) == 1L) {
			// is closed ad private conversation
			return;
		}

		if (FreeSmsManager.getInstance().isFreeMode() && FreeSmsManager.getInstance().isFreeSmsSupported(conversation)) {
			if (ConversationTypes.isSmsConversationType(conversation.getType())) {
				long groupId = Long.parseLong(conversation.getConversationId());
				HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
				String userId = DtAppInfo.getInstance().getUserIdValue();
				if (userId.equals(conversation.getGroupOwnerId())) {
					boolean isGroupOverRunout = FreeSmsManager.getInstance().getGroupFreeSmsOverRunout();
					// Over-run-out in large-volume mode shows the over tip, and plain run-out
					// outside that mode shows the group tip. Anything else clears the trailing
					// tip.
					if (isGroupOverRunout && group.isGroupInLargeVolumnMode()) {
						addMessageById(conversation.getConversationId());
					} else {
						boolean isGroupRunout = FreeSmsManager.getInstance().getGroupFreeSmsRunout();
						if (isGroupRunout && !group.isGroupInLargeVolumnMode()) {
							addFreeSmsGroupMessage(conversation.getConversationId());
						} else {
							removeTrailingTip();
						}
					}
				}
			} else {
				boolean isFreeSmsRunout = FreeSmsManager.getInstance().getFreeSmsRunout();
				if (isFreeSmsRunout) {
					addFreeSmsMessage(conversation.getConversationId());
				} else {
					removeTrailingTip();
				}
			}
		}
	}

	/**
	 * In edit mode, text rows lose their radio whatever selectedPosition is.
	 */
	public final void refreshEditCheckbox(ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT) {
			resetRadioButton(holder.selectRadio);
		}
	}

	/**
	 * Voice bubble width. The duration in seconds is capped at 60, and width = WidthPixels * (d *
	 * 0.36 / 60 + 0.24) minus twice chat_content_padding. On a 1080 px screen, 30 s gives 1080 *
	 * 0.42 = 453.6 before padding, and 0 s gives the same 0.24 share that setContentLayoutWidth
	 * uses. Negative durations leave the layout unchanged.
	 */
	public final void setBubbleWidth(int duration, LinearLayout bubbleContainer) {
		if (duration < 0) {
			return;
		}

		int tempDuration = 0;
		if (duration > 60) {
			tempDuration = 60;
		} else {
			tempDuration = duration;
		}

		float gap = Global.WidthPixels * ((tempDuration * 0.36f / 60.0f) + 0.24f) - resources.getDimension(R.dimen.chat_content_padding) * 2;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.width = (int) gap;
		bubbleContainer.setLayoutParams(param);
	}

	/**
	 * Replaces any trailing tip with a new free SMS over tip from FreeSmsManager.
	 */
	public final void addFreeSmsMessage(String conversationId) {
		removeTrailingTip();

		DTMessage freeSmsTip = FreeSmsManager.getInstance().createFreeOverTip(conversationId);
		messageList.add(freeSmsTip);
	}

	/**
	 * In edit mode with selectedPosition 0, the radio is hidden whatever the state.
	 */
	public final void updateEditCheckboxIfFirst(ViewHolder holder) {
		if (editMode == MessageChatActivity.EDIT && selectedPosition == 0) {
			resetRadioButton(holder.selectRadio);
		}
	}

	/**
	 * Avatar for group-chat rows. A tap on the head goes to the activity, and a long tap only for
	 * received messages. Type 5 conversations use the group member's record and show footerView
	 * for received members with a positive user id. Other non-0 types show the user's own avatar
	 * for self-sent messages, else a contact found by number, else the nickname. Type 0
	 * conversations treat the sender id as a numeric user id.
	 */
	public final void setHeadImage(final ViewHolder holder, final DTMessage msg, final int position) {
		if (msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
			// Sent rows show statusIcon itself; received rows show dividerView, the rl_head view.
			holder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		holder.statusIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
					activity.onLongClickForHead(msg, position);
				}
				return true;
			}
		});
		holder.statusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onClickForHead(msg, position);
			}
		});

		if (msg.getConversationType() != 0) {
			if (null != holder.footerView) {
				holder.footerView.setVisibility(View.GONE);
			}
			if (msg.getConversationType() == 5) {
				long groupId = Long.parseLong(msg.getConversationId());
				HybridGroup g = GroupServiceManager.getInstance().getGroup(groupId);
				if (g != null) {
					HybridGroupMember gm = g.getGroupMemberByRawId(msg.getSenderId());
					if (gm != null) {
						ContactListItemModel contactModel = ContactDataManager.getInstance().findContactByNumber(gm.getRawId());
						long contactId = 0;
						if (contactModel != null) {
							contactId = contactModel.getContactId();
						}
						HeadImgMgr.getInstance().displayHead(contactId, gm.getUserId(), 0, null, gm.getRawId(), gm.getContactNameForUI(), holder.statusIcon);
						if (!msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()) && gm.getUserId() > 0) {
							holder.footerView.setVisibility(View.VISIBLE);
						}
						return;
					}
				}
			}
			// get from raw id
			String senderNumber = msg.getSenderId();
			if (msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
				long myid = Long.parseLong(DtAppInfo.getInstance().getUserIdValue());
				HeadImgMgr.getInstance().displayHeadById(myid, HeadImgMgr.HeaderType.Elrania, holder.statusIcon);
				return;
			}
			ContactListItemModel c = ContactDataManager.getInstance().findContactByNumber(senderNumber);
			if (c != null) {
				HeadImgMgr.getInstance().displayHead(c.getContactId(), c.getUserId(), 0, null, senderNumber, c.getContactNameForUI(), holder.statusIcon);
				return;
			}
			HeadImgMgr.getInstance().displayHeadByNickname(senderNumber, holder.statusIcon);
			return;
		}

		long senderId = Long.parseLong(msg.getSenderId());
		ContactListItemModel c = ContactDataManager.getInstance().getContactById(senderId);
		if (c != null) {
			HeadImgMgr.getInstance().displayContactHead(c.getContactId(), c.getUserId(), c.getSocialID(), c.getPhotoUrl(), holder.statusIcon);
		} else {
			HeadImgMgr.getInstance().displayHeadById(senderId, HeadImgMgr.HeaderType.Elrania, holder.statusIcon);
		}
		if (null != holder.footerView) {
			holder.footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any trailing tip with the group run-out tip.
	 */
	public final void addFreeSmsGroupMessage(String conversationId) {
		removeTrailingTip();

		DTMessage freeSmsTip = FreeSmsManager.getInstance().createGroupRunoutTip(conversationId);
		messageList.add(freeSmsTip);
	}

	/**
	 * In edit mode with selection active, a voice row that is not stopped loses its radio and its
	 * selection, and a stopped one shows the radio. selectRadio must exist here; setupItemLayout
	 * creates it in selection mode.
	 */
	public final void onVoiceWaveStateChanged(VoiceMessageWaveState tag, ViewHolder holder,int position) {
		if (selectedPosition <= -1 || editMode != MessageChatActivity.EDIT) {
			return;
		}

		if (tag != VoiceMessageWaveState.STOP) {
			resetRadioButton(holder.selectRadio);
			selectedMessages.remove(position);
		} else {
			holder.selectRadio.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Type of the unload count row built by addCountMessage. addTipMessage uses the next value,
     * 1048590, for the unread tip.
     */
    private static final int MSG_TYPE_SYSTEM_COUNT = 1048589;
  private static final String TAG = "MessageChatListAdapter";

    /**
     * Both checks run one after the other, so the wave-state check sets the final visibility,
     * while the selection entry is dropped if either check fails. Voice status 1 with STOP ends
     * with a visible, unchecked radio and the position removed.
     */
    public final void updateEditCheck(final int dtmsgType, VoiceMessageWaveState playing, ViewHolder convertView, final int position) {
        if (selectedPosition > -1 && editMode == MessageChatActivity.EDIT) {
            if (dtmsgType != 2) {
                resetRadioButton(convertView.selectRadio);
                selectedMessages.remove(position);
            } else {
                convertView.selectRadio.setVisibility(View.VISIBLE);
            }
            if (playing != VoiceMessageWaveState.STOP) {
                resetRadioButton(convertView.selectRadio);
                selectedMessages.remove(position);
            } else {
                convertView.selectRadio.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The wave-state half of updateEditCheck, used by bindVoicemail.
     */
    public final void updateEditCheckbox(VoiceMessageWaveState playing, ViewHolder convertView, final int position) {
        if (selectedPosition > -1 && editMode == MessageChatActivity.EDIT) {
            if (playing != VoiceMessageWaveState.STOP) {
                resetRadioButton(convertView.selectRadio);
                selectedMessages.remove(position);
            } else {
                convertView.selectRadio.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns a row view for the kind: a new one when there is no recycled view or its tagged
     * holder has a different viewType, the recycled one otherwise. Both paths look the views up
     * into the new holder and tag the view with it. Tip rows get durationText and timeText, hint
     * rows subtitleText and detailText, and bubbles the full set.
     */
    public final View bindItemView(View convertView, ViewHolder viewHolder,
                              int dtmsgType, DTMessage entity) {
        // Recycled views must carry a ViewHolder tag; every view built here gets one.
        if (convertView == null || ((ViewHolder) convertView.getTag()).viewType != dtmsgType) {
            if (dtmsgType == 2) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.chat_tip_message_item, null);
                viewHolder.durationText = (TextView) convertView.findViewById(R.id.chat_tip_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            } else if (dtmsgType == 3) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.chat_unload_layout, null);
                viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.chat_unload_num);
                viewHolder.detailText = (TextView) convertView.findViewById(R.id.chat_unread_num);
            } else {
                if (entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chatting_item_to, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chatting_item_from, null);
                    viewHolder.avatarImage2 = (ImageView) convertView.findViewById(R.id.chatting_voice);
                    viewHolder.userNameText = (TextView) convertView.findViewById(R.id.chatting_user_tv);
                }
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.chatting_status_layout);
                viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.chatting_status_img);
                viewHolder.cancelWarning = (TextView) convertView.findViewById(R.id.cancel_warning_Button);

                viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.chatting_super_layout);
                viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chatting_bg_pop);
                // New bubbles start clickable and long-clickable, and the binders narrow these
                // flags before handlers attach.
                viewHolder.bubbleLayout.setClickable(true);
                viewHolder.bubbleLayout.setLongClickable(true);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_tv);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);
                viewHolder.chatItemLayout = (LinearLayout) convertView.findViewById(R.id.ulr_link_preivew_content_ll);

                viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.voice_button_layout);
                // initVoiceToggleButton rebuilds the toggle on demand, so any earlier child is
                // dropped.
                viewHolder.actionLayout.removeAllViews();

                viewHolder.actionButton = (Button) convertView.findViewById(R.id.call_report_Button);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHolder.dividerView = convertView.findViewById(R.id.rl_head);
                viewHolder.footerView = convertView.findViewById(R.id.v_group_elrania);
                viewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_broadcast_unread);
                viewHolder.container = (ViewGroup) convertView.findViewById(R.id.layout_inapp_broadcast_read);


                viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.url_link_preview_ll);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.url_link_preview_title);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.url_link);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_favicon);
                viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.url_link_preview_photo);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.url_link_preview_description);
            }
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageview_secretary_icon);
            viewHolder.divider = convertView.findViewById(R.id.imageview_secretary_line_v);
            viewHolder.footerLayout = (LinearLayout) convertView.findViewById(R.id.radio_button_layout);


            convertView.setTag(viewHolder);

        } else {
            if (dtmsgType == 2) {
                viewHolder.durationText = (TextView) convertView.findViewById(R.id.chat_tip_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            } else if (dtmsgType == 3) {
                viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.chat_unload_num);
                viewHolder.detailText = (TextView) convertView.findViewById(R.id.chat_unread_num);
            } else {
                if (!entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                    viewHolder.avatarImage2 = (ImageView) convertView.findViewById(R.id.chatting_voice);
                    viewHolder.userNameText = (TextView) convertView.findViewById(R.id.chatting_user_tv);
                }

                viewHolder.statusText = (TextView) convertView.findViewById(R.id.chatting_status_layout);
                viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.chatting_status_img);
                viewHolder.cancelWarning = (TextView) convertView.findViewById(R.id.cancel_warning_Button);

                viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.chatting_super_layout);
                viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chatting_bg_pop);
                viewHolder.bubbleLayout.setClickable(true);
                viewHolder.bubbleLayout.setLongClickable(true);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_tv);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);
                viewHolder.chatItemLayout = (LinearLayout) convertView.findViewById(R.id.ulr_link_preivew_content_ll);

                viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.voice_button_layout);
                // Same clearing as on the inflate path.
                // Shown as inflated: a text row bound here before hid it, which would keep a voice row's
                // audio toggle hidden.
                viewHolder.actionLayout.removeAllViews();
                viewHolder.actionLayout.setVisibility(View.VISIBLE);

                viewHolder.actionButton = (Button) convertView.findViewById(R.id.call_report_Button);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHolder.dividerView = convertView.findViewById(R.id.rl_head);
                viewHolder.footerView = convertView.findViewById(R.id.v_group_elrania);
                viewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_broadcast_unread);
                viewHolder.container = (ViewGroup) convertView.findViewById(R.id.layout_inapp_broadcast_read);

                viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.url_link_preview_ll);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.url_link_preview_title);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.url_link);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_favicon);
                viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.url_link_preview_photo);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.url_link_preview_description);
            }

            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageview_secretary_icon);
            viewHolder.divider = convertView.findViewById(R.id.imageview_secretary_line_v);

            viewHolder.footerLayout = (LinearLayout) convertView.findViewById(R.id.radio_button_layout);
            // The radio the row got in selection mode stays with it, so none is added twice.
            viewHolder.selectRadio = ((ViewHolder) convertView.getTag()).selectRadio;

            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    /**
     * Shows an advanced boss push: an icon by showType (2, 1, 3 or a default), an invisible close
     * button that still takes its space, an optional title, and a WebView with JavaScript on
     * holding the short HTML at shortDescheight dp. Link clicks go to BossPushWebViewClient with
     * this adapter and message.
     */
    public final void bindBossPushAdvance(final ViewHolder bossViewHolder, final DTMessage entity, final int position) {

        TZLog.d(TAG, "setBossPush181Advance, content:" + entity.getContent());
        bossViewHolder.contentText.setVisibility(View.GONE);
        bossViewHolder.contentLayout.setVisibility(View.VISIBLE);
        try {

            BossPushInfo advanceInfo = BossPushManager.getInstance()
                    .getBossPushInfo(entity);
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View root = layoutInflater.inflate(
                    R.layout.boss_push_advance, null);

            ImageView icon = (ImageView) root.findViewById(R.id.boss_pop_icon);
            switch (advanceInfo.showType) {
                case 2:
                    icon.setBackgroundResource(R.drawable.img_xms_hd);
                    break;
                case 1:
                    icon.setBackgroundResource(R.drawable.img_xms_cux);
                    break;
                case 3:
                    icon.setBackgroundResource(R.drawable.img_xms_gift);
                    break;
                default:
                    icon.setBackgroundResource(R.drawable.img_xms);
                    break;
            }

            // close button
            ImageView close = (ImageView) root.findViewById(R.id.boss_pop_close);
            close.setVisibility(View.INVISIBLE);
            //content short title
            TextView textView = (TextView) root.findViewById(R.id.boss_pop_title);
            String bossTitle = advanceInfo.title;
            if (bossTitle == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(bossTitle);
            }
            //content webview short html
            WebView contentView = (WebView) root.findViewById(R.id.boss_pop_content);
            WebSettings webSettings = contentView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            final DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // Converts dp to px; 80 at density 2.0 gives 160.
            int height = (int) (advanceInfo.shortDescheight * density);
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            bossViewHolder.contentLayout.removeAllViews();

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            // In edit mode the card width is the screen width minus 50 dp instead of match parent.
            if (editMode != 0) {
                width = dm.widthPixels - ToolsForAll.dip2px(activity, 50.0f);
            }
            bossViewHolder.contentLayout.addView(root, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            bossViewHolder.contentLayout.setVisibility(View.VISIBLE);
            contentView.loadDataWithBaseURL(null, advanceInfo.shortDescription, "text/html", "UTF-8", null);
            contentView.setWebViewClient(new BossPushWebViewClient(this, entity));

            setMessageIcon(bossViewHolder,entity);
            setBubbleBackground(bossViewHolder,entity,position);
        } catch (OutOfMemoryError oom) {
            bossViewHolder.contentLayout.setVisibility(View.GONE);
            TZLog.e(TAG, "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    /**
     * Builds the unread tip row (1048590) with content "0#count", so count 5 gives "0#5", stamped
     * with the current time, and puts it at index 0. Nothing is inserted into an empty list.
     */
    public final void addTipMessage(int id, String conversationId) {
        DTMessage msgItem = new DTMessage();
        msgItem.setContent(String.format("%d#%d", 0, id));
        msgItem.setMsgTimestamp(System.currentTimeMillis());
        msgItem.setMsgType(MSG_TYPE_SYSTEM_COUNT + 1);
        msgItem.setConversationId(conversationId);
        msgItem.setConversationUserId(conversationId);
        if (null != this.messageList && !this.messageList.isEmpty()) {
            this.messageList.add(0, msgItem);
        }
    }

    public final void addMessageById(String conversationId) {
        if (!messageList.isEmpty()) {
            // a trailing tip message is replaced by the new one
            DTMessage msgItem = messageList.get(messageList.size() - 1);
            int type = msgItem.getMsgType();
            if (type != 1048588 && (type == 1048586 || type == 1048587)) {
                messageList.remove(messageList.size() - 1);
            }
        }
        // The new over-run-out tip is appended even when nothing was removed.
        DTMessage message = FreeSmsManager.getInstance().createGroupOverRunoutTip(conversationId);
        messageList.add(message);
    }

    /**
     * Fills the preview card: title, URL, the description (or the URL when it is empty), and a
     * favicon when present. The photo shows only when there is an og image URL. A downloaded local
     * file loads with buildImageOptions and is hidden on failure; otherwise a remote image path is
     * queued for download while fewer than 11 attempts have failed.
     */
    public final void bindLinkPreview(ViewHolder viewHolder, UrlLinkPreviewItem itemLinkPreview,
                                         DTMessage entity) {
        TZLog.d(TAG, "LinkPreview item = " + itemLinkPreview.toString());
        viewHolder.extraLayout.setVisibility(View.VISIBLE);
        viewHolder.extraLayout.setLongClickable(false);
        viewHolder.extraLayout.setClickable(false);
        viewHolder.contentText.setVisibility(View.GONE);
        String title = itemLinkPreview.title;
        String linkDescription = itemLinkPreview.description;
        viewHolder.titleText.setText(title);
        viewHolder.nameText.setText(itemLinkPreview.urlLink);

        if (!linkDescription.isEmpty()) {
            viewHolder.dateText.setText(linkDescription);
        } else {
            viewHolder.dateText.setText(itemLinkPreview.urlLink);
        }

        viewHolder.avatarImage.setImageResource(R.drawable.url_link_preview_default);
        if (!TextUtils.isEmpty(itemLinkPreview.faviconURl)) {
            ImageLoader.INSTANCE.loadImage(activity, itemLinkPreview.faviconURl, viewHolder.playIcon, null);
        }

        if (TextUtils.isEmpty(itemLinkPreview.ogImageUrl)) {
            viewHolder.avatarImage.setVisibility(View.GONE);
        } else {
            viewHolder.avatarImage.setVisibility(View.VISIBLE);
        }

        String imagePath = itemLinkPreview.imgPath;
        if (null != imagePath && !imagePath.isEmpty()) {
            String imageUri = ImageDownloader.Scheme.FILE.wrap(itemLinkPreview.imgPath);

            ImageLoaderWrapper.getImageLoader().displayImage(imageUri, viewHolder.avatarImage,
                    buildImageOptions(entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // url preview error
                            viewHolder.avatarImage.setImageResource(R.drawable.url_link_preview_default);
                            viewHolder.avatarImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            //url preview success
                            TZLog.d(TAG, "onLoadingComplete = " + viewHolder.avatarImage.getHeight());

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                    });
        } else {
            if (itemLinkPreview.imgPath.isEmpty() && (!itemLinkPreview.imgLinkPath.isEmpty())) {
                // Up to 10 failures still queue another attempt; at 11 the default image stays.
                if (itemLinkPreview.imgDownloadFailedTime < 11){
                    UrlDownloadManager.getInstance().addItem(itemLinkPreview);
                }
                TZLog.i(TAG, "imgLinkPath:" + itemLinkPreview.imgLinkPath + "imgDownloadFailedTime:" + itemLinkPreview.imgDownloadFailedTime);
                viewHolder.avatarImage.setImageResource(R.drawable.url_link_preview_default);
            }
        }

    }

    /**
     * Copies state, read flag and read time into the matching loaded message.
     * Returns its position in the list, or -1 if there is none.
     */
    public int updateMessageStatus(DTMessage message) {
        ArrayList<DTMessage> list = messageList;
        int size = list.size();
        int position = 0;
        // Unload rows are skipped. position moves with i, so the return value is the index in
        // messageList.
        for (int i = 0; i < size; i++) {
            DTMessage msgItem = list.get(i);
            if (!msgItem.isUnloadMSG() && msgItem.getMsgId().equals(message.getMsgId())) {
                msgItem.setMsgState(message.getMsgState());
                msgItem.setIsRead(message.getIsRead());
                msgItem.setMsgReadTime(message.getMsgReadTime());
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * A voicemail counts as playing when its recording file path equals VoicemailManager's wake-up
     * path.
     */
    public final boolean isVoicemailPlaying(DtSmsVoicemailMessage message) {
        RecordingModel rcm = message.getRecordingModel();
        if (rcm != null) {
            if (rcm.getFilePath() != null) {
                if (rcm.getFilePath().equals(VoicemailManager.getInstance().getWakeupPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One-shot auto-open. When both keys are set and this voice message's id and sender match
     * them, the content tap is posted to the handler and both keys are cleared, so later binds do
     * not open it again.
     */
    public final void clickVoiceContent(final DtVoiceMessage entity, final View pop_bg, final int itemPosition) {
        if (searchKeyword == null || conversationId == null) {
            return;
        }

        if (entity.getMsgId().equals(searchKeyword) && entity.getSenderId().equals(conversationId)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (SDCardUtil.hasSDCard()) {
                        activity.onClickForContentLayout(entity, pop_bg, itemPosition);
                    }
                }
            });
            searchKeyword = null;
            conversationId = null;
        }
    }

    /**
     * Rewrites the counts of the head hint row in place. Nothing changes unless the first row is
     * an unload row.
     */
    public void updateUnloadCount(int ucount, int unRedicount) {
        if (!messageList.isEmpty()) {
            DTMessage msgItem = messageList.get(0);
            if (msgItem.isUnloadMSG()) {
                msgItem.setContent(String.format("%d#%d", ucount, unRedicount));
            }
        }
    }

    /**
     * Builds the unload count row with content "unload#unread" and puts it at index 0 of a
     * non-empty list.
     */
    public final void addCountMessage(int ucount, int unRedicount, String conversationId) {
        DTMessage msgItem = new DTMessage();
        msgItem.setContent(String.format("%d#%d", ucount, unRedicount));
        msgItem.setMsgTimestamp(System.currentTimeMillis());
        msgItem.setMsgType(MSG_TYPE_SYSTEM_COUNT);
        msgItem.setConversationId(conversationId);
        msgItem.setConversationUserId(conversationId);
        if (null != this.messageList && !this.messageList.isEmpty()) {
            this.messageList.add(0, msgItem);
        }
    }

    /**
     * Replaces the LayoutParams with new wrap-content ones, centred vertically. This discards any
     * fixed width an earlier voice bind set on a recycled view.
     */
    public final void setLayoutWrapContent(LinearLayout linearLayout) {
        if (null == linearLayout) {
            return;
        }

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(layout);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Fixed voice width: 24% of the screen width minus twice chat_content_padding. 1080 px with 12
     * px padding gives 259.2 - 24, which truncates to 235.
     */
    public final void setContentLayoutWidth(LinearLayout linearLayout) {
        if (null == linearLayout) {
            return;
        }

        int width = (int) (Global.WidthPixels * 0.24f - resources.getDimension(R.dimen.chat_content_padding) * 2);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(layout);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    }
  
  
  

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an id changes when rows are inserted or removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Shows a boss push coupon in a new WebView sized longDescWidth by longDescheight dp. Its
     * links never load inside the WebView, because the override returns true. The exact inner-link
     * URL runs the push's action (credits, app wall, lottery or the ad credit screen), and any
     * other URL opens through BossPushManager.openWebView.
     */
    public final void setBossPushCouponUI(ViewHolder holder, DTMessage message, int position)
    {
        TZLog.d("MessageChatListAdapter", "setBossPushCouponUI, content:" + message.getContent());
        
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        
        try
        {
            WebView webview = new WebView(activity);
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int)(metrics.density * info.longDescWidth);
            int height = (int)(metrics.density * info.longDescheight);
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(webview,new LinearLayout.LayoutParams(width, height));
            holder.contentLayout.setVisibility(View.VISIBLE);
            
            String content = (String)UtilSecretary.getConversationContent(message);
            webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            webview.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The inner link opens an in-app screen picked by the push's action; other links open in a web page
                    if(url != null && url.equals("http://messenger.example/innerLink")) {
                        BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
                        switch(info.action) {
                        case 19:{
                            Intent intent = new Intent(activity, GetCreditsActivity.class);
                            activity.startActivity(intent);
                            break;
                        }
                        case 60: // 免费广告赚积分
                        {
                            Intent intent = new Intent(activity, AppWallEnterActivity.class);
                            activity.startActivity(intent);
                            break;
                        }
                        case 63: // 抽奖
                            LotteryActivity.startLotteryActivity(activity, false);
                            GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery", null, 0L);
                            break;
                        case 66: // 抽奖兑换券
                            LotteryActivity.startLotteryActivity(activity, false);
                            GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_lottery_coupon", null, 0L);
                            break;
                        case 101: {
                            Intent intent = new Intent(activity, GetCreditsActivity.class);
                            intent.putExtra("adType", 129);
                            intent.putExtra("show_fyber_ad_from_boss", true);
                            activity.startActivity(intent);
                            GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_tapjoy_dialog", "fyber", 0L);
                            break;
                        }
                        default:
                            break;
                        }
                    } else {
                        BossPushManager.getInstance().openWebView(activity, R.string.checkin_coupon,
                                url);
                    }
                    return true;
                }
            });
            
            setMessageIcon(holder, message);
            setBubbleBackground(holder, message, position);
        }
        catch (OutOfMemoryError e)
        {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    /**
     * Description ：判断是否为电话类型
     */
    public final boolean isCallMessage(DTMessage message)
    {
      // These three types count as tips in getChatItemType, and getView skips the time header for
      // 1048608 and 1048626.
      return (message.getMsgType() == 1048608 || message
              .getMsgType() == 1048626 || message
                .getMsgType() == 1048629);
    }

    /**
     * Description ：设置电话类型消息的界面
     */
    public final void setCallUI(ViewHolder holder, DTMessage message, int position)
    {
      holder.contentText.setVisibility(View.GONE);
      try {
        final DtCallStateBubbleMessage callMsg = (DtCallStateBubbleMessage) message;
        final int state = callMsg.getCallState();
        holder.contentLayout.removeAllViews();
        LayoutInflater infl = LayoutInflater.from(activity);
        if (state == 5)
          {
            holder.contentLayout.setVisibility(View.GONE);
        }
        else
        {
          LinearLayout callLayout = (LinearLayout) infl.inflate(R.layout.messages_chat_msg_call, null);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
          lp.gravity = Gravity.CENTER_VERTICAL;
          boolean isSendMessage =
              message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance()
                  .getLastSearchTermValue());
          if (isSendMessage)
          {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
          }
          else
          {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
          }
          holder.contentLayout.addView(callLayout, lp);
          holder.contentLayout.setOnClickListener(new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  activity.onClickForContentLayout(message, v, position);
                }
              });
        }
        holder.contentLayout.setVisibility(state == 5 ? View.GONE : View.VISIBLE);
        holder.statusText.setVisibility(View.GONE);
        ImageView callItemPhotoView = null;
        TextView callItemTimeView = null;
        TextView callItemNameView = null;
        
        if (state != 5)
        {
          callItemPhotoView = (ImageView) holder.contentLayout.findViewById(R.id.call_item_photo);
          callItemTimeView = (TextView) holder.contentLayout.findViewById(R.id.call_item_time);
          callItemTimeView.setVisibility(View.GONE);
          callItemNameView = (TextView) holder.contentLayout.findViewById(R.id.call_item_name);
          
          if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
              .getInstance().getLastSearchTermValue()))
            {
                callItemNameView.setTextColor(Color.WHITE);
            }
            else 
            {
                callItemNameView.setTextColor(resources.getColor(R.color.color_gray_222222));
            }
        }
        
        switch (state)
        {
          case 5:
            break;
          case 8:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_answering);
            break;
          case 0:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_calling);
            break;
          case 1:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_cancel);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 2:
            activity.startAnimationForCall(callItemPhotoView, callMsg.isSentMsg(DtAppInfo.getInstance()
                .getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            callItemNameView.setText(R.string.call_msg_start);
            break;
          case 6:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_declined);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 9:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_notanswer);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 4:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_w);
            }
            else
            {
              callItemPhotoView.setBackgroundResource(R.drawable.icon_call_cancel_b);
            }
            callItemNameView.setText(R.string.call_msg_busy);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 7:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_call_miss_w);
              }
            else
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_call_miss_b);
              }
            callItemNameView.setText(R.string.call_msg_miss);
            holder.bubbleLayout.setLongClickable(true);
            break;
          case 3:
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                    .getInstance().getLastSearchTermValue()))
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_calling_3_w);
              }
            else
              {
                callItemPhotoView.setBackgroundResource(R.drawable.icon_calling_3_b);
              }
                    
            if (callMsg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo
                .getInstance().getLastSearchTermValue()))
            {
                callItemTimeView.setTextColor(Color.WHITE);
            }
            else
            {
                callItemTimeView.setTextColor(resources.getColor(R.color.color_gray_222222));
            }
            
            callItemNameView.setText(R.string.call_msg_end);
            callItemTimeView.setVisibility(View.VISIBLE);
            callItemTimeView.setText(ToolsForTime.FormatTimeToString((int) callMsg.getCallDuration()));
            // The report button shows once per call id held in ChatMgr's set. Its tap removes the
            // id, so later binds no longer show it, then opens ReportCallQualityDialog.
            if (ChatMgr.getInstance().getConversationSet().contains(callMsg.getCallId()))
            {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new View.OnClickListener(){
    
                    @Override
                    public void onClick(View v) {
                        holder.actionButton.setVisibility(View.GONE);
                        ChatMgr.getInstance().getConversationSet().remove(callMsg.getCallId());
                        ReportCallQualityDialog dlg = new ReportCallQualityDialog(activity, R.style.dialog_new);
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                    
                });
            }
            holder.bubbleLayout.setLongClickable(true);
            
            break;
        }
        
        if (state == 0
            || state == 2)
        {
          refreshVoiceRoute(holder, View.VISIBLE, message);
        }
        else
        {
          refreshVoiceRoute(holder, View.GONE, message);
        }
        
        bindContentClickListener(holder.bubbleLayout, message, position);
        
        // The call state, not msgState, is what the edit checkbox check receives.
        updateEditCheckboxByPos(state, holder);
        }catch (OutOfMemoryError e)
        {
            holder.contentLayout.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setCallUI...OutOfMemoryError...");
        }
    }
}
