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
import conversation.SmsConversation;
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
import smsgateway.SMSGatewayManager;
import subscription.SubscriptionRequests;

/**
 * Backs the chat list. messages holds the conversation's messages plus, when present, the inserted
 * message, the notice and the footer, in that order.
 */
public class MessageChatListAdapter extends BaseAdapter {

  /**
   * Per-row view cache kept as the row view's tag. selectRadio starts null until selection mode
   * first draws the row.
   */
  public class ViewHolder
  {
    public TextView rateText;
    public ImageView rateImage;
    public TextView noticeText;
    public ImageView noticeImage;
    public TextView extraText;
    public LinearLayout itemLayout;
    public int viewType;
    public LinearLayout bubbleLayout;
    public TextView senderNameText;
    public TextView contentText;
    public LinearLayout contentLayout;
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
    public LinearLayout radioContainer;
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
  }

  public int extraState;
  public String primaryText;
  public String secondaryText;
  public SubscriptionDowngradeHelper downgradeHelper;
  // -1 when selection is off
  public int editMode = -1;
  public Set selectedPositions = null;
  public ArrayList messages = new ArrayList<>();
  public boolean active = false;
  public int position = 0;
  public Handler handler = new Handler();
  public ProximityDetect proximityDetect = null;
  public int defaultImageRes = R.drawable.url_link_preview_default;
  public MessageChatActivity activity;
  public Resources resources;
  public Drawable mPlaceholderIcon;
  public Drawable readStatusIcon;
  public int listType;
  
  public MessageChatListAdapter(MessageChatActivity activity, ArrayList list, int type)
  {
    this.activity = activity;
    resources = activity.getResources();
    mPlaceholderIcon = resources.getDrawable(R.drawable.chat_status_unread);
    // setCompoundDrawables draws nothing without bounds, so each icon is sized to its own minimum
    // size.
    mPlaceholderIcon.setBounds(0, 0, mPlaceholderIcon.getMinimumWidth(), mPlaceholderIcon.getMinimumHeight());
    readStatusIcon = resources.getDrawable(R.drawable.chat_status_read);
    readStatusIcon.setBounds(0, 0, readStatusIcon.getMinimumWidth(), readStatusIcon.getMinimumHeight());
    // listType is still 0 while setMessages runs here, because it is assigned after it.
    // clearSelection also runs after the first load.
    setMessages(list);
    clearSelection();
    listType = type;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public final void showRetryButton(ViewHolder holder, final DTMessage message) {
    View retryView = holder.statusText;
    // Without a status view there is nowhere to show retry, so the row is left as is.
    if (retryView == null) {
      return;
    }
    retryView.setVisibility(View.VISIBLE);
    Drawable warning = activity.getResources().getDrawable(R.drawable.icon_chat_warning);
    // Bounds are required for setCompoundDrawables.
    warning.setBounds(0, 0, warning.getMinimumWidth(), warning.getMinimumHeight());
    holder.statusText.setCompoundDrawables(null, warning, null, null);
    holder.statusText.setVisibility(View.VISIBLE);
    holder.statusText.setText(R.string.dialog_disconnected_retry);
    holder.statusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping resends the message captured when the row was bound.
        MessageChatListAdapter.this.resendMessage(message);
      }
    });
  }

  public void setProximityDetectEnabled(boolean enabled) {
    if (enabled) {
      if (proximityDetect == null) {
        proximityDetect = new ProximityDetect();
      }
      boolean appInBackground = DTApplication.getInstance().isAppInBackground();
      boolean inChat = DTApplication.getInstance().getCurrentActivity() instanceof MessageChatActivity;
      // The detector is only acquired while the app is in the foreground and the current activity
      // is a chat screen. Otherwise it is created but left unacquired.
      if (!appInBackground && inChat) {
        proximityDetect.acquire();
        MessageChatActivity chatActivity = activity;
        if (chatActivity != null) {
          chatActivity.registerSensorListener();
          return;
        }
      }
    } else {
      // The detector is kept after release so a later enable reuses it.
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

  public void setMessages(ArrayList list) {
    if (list == null) {
      messages.clear();
    } else {
      filterMessages(list);
      prepareMessages(list);
      updateMessageFlags(list);
      messages.clear();
      Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
      if (conversation.getInsertedMessage() != null && list.size() > 0) {
        // the conversation's extra message goes right after the last message of type 1048629
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
          if (((DTMessage) list.get(i)).getMsgType() == 1048629) {
            index = i;
          }
        }
        if (index != -1) {
          index++;
          // This inserts into the caller's list, not a copy. When the last 1048629 is the final
          // element, index equals size and the message is appended.
          list.add(index, conversation.getInsertedMessage());
        }
      }
      messages.addAll(list);
      // The notice goes in after the conversation messages and before the footer, so the footer
      // stays last.
      if (ChatNoticeState.noticeType > 0) {
        String conversationId = conversation.getConversationId();
        insertNotice(ChatNoticeState.noticeType, ConversationNoticeManager.getInstance().getNoticeCount(conversationId), conversationId);
      }
      if (conversation.getFooterMessage() != null) {
        messages.add(conversation.getFooterMessage());
      }
    }
    // This runs on a null list too, after messages has been emptied.
    onMessagesUpdated();
    updateUnreadState();
  }

  public ArrayList getMessages() {
    return messages;
  }

  public void setPrimaryText(String primaryText) {
    this.primaryText = primaryText;
  }

  public int getMessageCount() {
    return messages.size();
  }

  public void setSecondaryText(String secondaryText) {
    this.secondaryText = secondaryText;
  }

  public Set getSelectedPositions() {
    return selectedPositions;
  }

  public final void setupItemLayout(int itemPosition, ViewHolder holder, DTMessage message, View view) {
    // The last row gets dip_fifteen of bottom padding and every other row gets
    // chat_content_padding.
    if (itemPosition == getCount() - 1) {
      holder.itemLayout.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.dip_fifteen));
    } else {
      holder.itemLayout.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.chat_content_padding));
    }
    holder.statusText.setVisibility(View.GONE);
    holder.actionButton.setVisibility(View.GONE);
    holder.extraLayout.setVisibility(View.GONE);
    // The status image is hidden only for received messages. Sent rows keep theirs.
    if (!message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
      holder.statusImage.setVisibility(View.GONE);
    }
    resetContentLayout(holder.contentLayout);
    if (editMode == -1) {
      hideRadioButton(holder.selectRadio);
      holder.radioContainer.removeAllViews();
    } else {
      // The radio button is inflated on the first row drawn in selection mode. The holder is
      // stored as the view's tag again after that.
      if (holder.selectRadio == null) {
        holder.selectRadio = (RadioButton) Tools.AddViewToLayout(activity, R.layout.chatting_item_radio_button, holder.radioContainer);
        view.setTag(holder);
      }
      if (holder.selectRadio == null) {
        TZLog.e("MessageChatListAdapter", "can not init the radio button");
      }
      if (!isHiddenFromSelection(message) && !isSystemNotice(message)) {
        holder.selectRadio.setVisibility(View.VISIBLE);
        // Rows are recycled, so in mode 0 the check is reset and then restored from
        // selectedPositions. Other non -1 modes keep the recycled row's checked state.
        if (editMode == 0) {
          holder.selectRadio.setChecked(false);
          Set selected = selectedPositions;
          if (selected != null && selected.contains(itemPosition)) {
            holder.selectRadio.setChecked(true);
          }
        }
      } else {
        hideRadioButton(holder.selectRadio);
      }
    }
    // Sent messages use the blue bubble and received ones the green bubble.
    if (message.isSentMsg(DtAppInfo.getInstance().getUserId(), DtAppInfo.getInstance().getAccountId())) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
      return;
    }
    holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
  }

  public int getSelectedCount() {
    return selectedPositions.size();
  }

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
      bindContactView(holder.contentLayout, message, holder, itemPosition);
      return;
    } catch (OutOfMemoryError e) {
      holder.contentLayout.setVisibility(View.GONE);
      TZLog.e("MessageChatListAdapter", "setContactUI...OutOfMemoryError...");
      return;
    }
  }

  public final String getSharedContactPhoneNumber(DtSharingContentMessage message) {
    // Returns null when there are no local contacts, no message, or no readable contact file. Type
    // 94 reads the big clip and others the small clip.
    if (ContactDataManager.getInstance().getContactList().size() != 0 && message != null) {
      message.getContent();
      if (message.getMsgType() == 94) {
        try {
          new JSONObject(message.getContent()).getString("contactName");
        } catch (JSONException e) {}
      }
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
            // Only the first number is used. The parsed form is preferred, and the raw number is
            // returned when parsing gives null.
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

  public void setExtraState(int extraState) {
    this.extraState = extraState;
  }

  public final DisplayImageOptions buildImageOptions(boolean useFirstStyle) {
    // The corner radius is half of chat_content_padding. Style 1 or 2 is chosen by useFirstStyle.
    int radius = resources.getDimensionPixelOffset(R.dimen.chat_content_padding) / 2;
    FlexibleRoundedBitmapDisplayer displayer = useFirstStyle ? new FlexibleRoundedBitmapDisplayer(radius, 1)
            : new FlexibleRoundedBitmapDisplayer(radius, 2);
    return new DisplayImageOptions.Builder().B(defaultImageRes).z(defaultImageRes).A(defaultImageRes).u(true).v(true).displayer(displayer).build();
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int findMessagePosition(String senderId, String msgId) {
    int size = messages.size();
    for (int i = 0; i < size; i++) {
      DTMessage message = (DTMessage) messages.get(i);
      // Tip messages are never matched. The first match wins, and -1 means no message has that
      // sender and id.
      if (!message.isTipMessage() && message.getSenderId().equals(senderId) && message.getMsgId().equals(msgId)) {
        return i;
      }
    }
    return -1;
  }

  public final void checkSharedFileExists(DtSharingContentMessage message) {
    // States 8, 9, 10 and 13 are never touched here. Otherwise a missing local file sets 15 for
    // sent messages and 16 for received ones, and an existing file leaves the state as it was.
    if (message.getMsgState() != 8 && message.getMsgState() != 9 && message.getMsgState() != 10
            && message.getMsgState() != 13) {
      String downloadPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId());
      // A video not continued over 3G is checked by its small clip. Everything else is checked by
      // its big clip.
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
    // This requires the current conversation to be an SmsConversation with at least one target.
    // Only the first target is looked up.
    SmsConversation conversation = (SmsConversation) ChatMgr.getInstance().getCurrentConversation();
    String fromNumber = conversation.getPrivatePhoneNumber();
    String toNumber = (String) conversation.getTargetPhoneNumbers().get(0);
    SMSGatewayItem item = SMSGatewayManager.getInstance().getGatewayItem(toNumber, fromNumber);
    if (item != null) {
      return item.mmsRate;
    }
    // 0.02 is returned when no gateway item matches the number pair.
    return 0.02F;
  }

  public final void setTextUI(ViewHolder holder, DTMessage message, int itemPosition) {
    String content = message.getContent();
    // With null content the row's views keep whatever state the recycled view had.
    if (content != null) {
      holder.contentText.setVisibility(View.VISIBLE);
      holder.contentLayout.setVisibility(View.GONE);
      // setTextSize(float) reads its argument as sp, so chatTextSize is divided by
      // Global.ScaledDensity first.
      holder.contentText.setTextSize(ChatMgr.chatTextSize / Global.ScaledDensity);
      holder.contentText.setTextColor(resources.getColor(R.color.black));
      SpannableString text = new SpannableString(content);
      if (UtilSecretary.isSecretaryMsg(message)) {
        bindSecretaryHeader(holder, message);
        bindSecretaryActions(holder, message, itemPosition);
        Object conversationContent = UtilSecretary.getConversationContent(message);
        // This compares the exact class, not instanceof. Any other type, including a subclass of
        // SpannableString, takes the String cast.
        if (conversationContent.getClass().equals(SpannableString.class)) {
          holder.contentText.setText((SpannableString) conversationContent);
        } else {
          holder.contentText.setText((String) conversationContent);
        }
      } else {
        holder.contentText.setText(text);
      }
      int msgState = message.getMsgState();
      // State 4 only hides the status text and leaves long-click unchanged. 5 and 10 show retry, 7
      // and 11 hide the status. Any other state changes neither.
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
      updateItemState(holder);
    }
  }

  public final float getSmsRate() {
    SmsConversation conversation = (SmsConversation) ChatMgr.getInstance().getCurrentConversation();
    String fromNumber = conversation.getPrivatePhoneNumber();
    String toNumber = (String) conversation.getTargetPhoneNumbers().get(0);
    SMSGatewayItem item = SMSGatewayManager.getInstance().getGatewayItem(toNumber, fromNumber);
    if (item != null) {
      return item.smsRate;
    }
    return 0.02F;
  }

  public final void showDownloadProgress(DtSharingContentMessage message, CircleProgressBar progressBar, TextView actionText, TextView sizeText) {
    progressBar.setVisibility(View.VISIBLE);
    progressBar.showProgress(message.getProgressImg());
    actionText.setVisibility(View.GONE);
    Drawable icon = resources.getDrawable(R.drawable.icon_more_deactivate);
    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
    actionText.setCompoundDrawables(null, icon, null, null);
    actionText.setText("");
    // The size shown is always the big clip size.
    sizeText.setText(ToolsForAll.FormatSizeToString(message.getBigClipSize()));
    sizeText.setVisibility(View.VISIBLE);
  }

  // 0 sent, 1 received, 2 tip, 3 unloaded tip
  public final int getChatItemType(DTMessage message) {
    // Notice messages are treated like tips and get type 2 or 3.
    if (!message.isTipMessage() && !isNoticeMessage(message)) {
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

  public final void hideProgress(CircleProgressBar progressBar, TextView actionText, TextView sizeText) {
    progressBar.setVisibility(View.GONE);
    actionText.setVisibility(View.GONE);
    sizeText.setVisibility(View.GONE);
  }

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

              // Anything but result 1 with data present ends silently, after the waiting dialog is
              // already gone.
              if(responseModel.getResult() != 1 || responseModel.getData() == null){
                  return;
              }
              final RetainCancelPackageSubscriptionResponse response = responseModel.getData();
              // The number is attached to the response so the purchase flow started from the
              // dialog carries it.
              response.setPhoneNum(phoneNumber);
              String lockit = activity.getString(R.string.lock_it_now);
              // When InviteUtil.isGpPayInRisk() is true the confirm button reads subscribe_it_now.
              // Otherwise it reads lock_it_now.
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
                              // One helper is created on the first confirm and reused for later
                              // purchases from this adapter.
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
                                      // The list is reloaded from ChatMgr's sorted messages 1000
                                      // ms after delivery, with the waiting dialog shown until
                                      // then.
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
              // This event is logged once the dialog is shown, whether or not the user confirms.
              TZEventForAdBuy.clickSMSBlockAccessCodeAndShowOtherPopup();
          }

      });
  }
}
