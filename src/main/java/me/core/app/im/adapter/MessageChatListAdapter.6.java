package me.core.app.im.adapter;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.conversation.Conversation;
import app.group.GroupServiceManager;
import java.util.ArrayList;
import java.util.Set;
import conversationtype.ConversationTypes;
import me.core.app.im.activity.GroupMembersActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForVoice;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatListAdapter extends BaseAdapter {
  /**
   * setBubbleBackground reads index 0 of this list to detect a leading welcome message.
   */
  public ArrayList<DTMessage> messageList = new ArrayList<>();
  public MessageChatActivity activity;
  public int editMode;
  /**
   * Stays null until assigned from outside.
   */
  public Set selectedMessages = null;

  public class ViewHolder {
    public TextView titleText;
    public ImageView avatarView;
    public TextView detailText;
    public ImageView statusIcon;
    public TextView subtitleText;
    public LinearLayout extraLayout;
    public int viewType;
    public LinearLayout bubbleLayout;
    public TextView extraText;
    public TextView cancelWarning;
    public LinearLayout contentLayout;
    public RadioButton selectRadio;
    public TextView dateText;
    public TextView userNameText;
    public TextView contentText;
    public LinearLayout actionLayout;
    public ToggleButton toggleButton;
    public ImageView avatarImage2;
    public Button actionButton;
    public ImageView avatarImage;
    public View divider;
    public LinearLayout footerLayout;
    public TextView timeText;
    public View dividerView;
    public ImageView playIcon;
    public View footerView;
    public TextView nameText;
    public TextView durationText;
    public TextView statusText;
    public ViewGroup container;
    public LinearLayout headerLayout2;

    public ViewHolder() {}
  }


  public final void bindTextContent(DTMessage item, final ViewHolder holder) {

    final CharSequence text = MessageUtil.getMessageDisplayContent(item);
    holder.timeText.setText(text);
    // Transparent highlight so tapping a link does not paint a coloured box over the text.
    holder.timeText.setHighlightColor(Color.TRANSPARENT);
    // Without this movement method, ClickableSpans in the text receive no taps.
    holder.timeText.setMovementMethod(LinkMovementMethod.getInstance());
    if(item.getMsgType() == 10008 ||
        item.getMsgType() == 3247) {
      setBlockedMessageClickListener(holder.timeText, item);
    } else if(item.getMsgType() == 1048626) {
      // Html.fromHtml treats raw newlines as whitespace, so they become <br> to keep the line
      // breaks.
      String txt = text.toString().replaceAll("\n", "<br>");
      holder.timeText.setText(Html.fromHtml(txt));
      setBlockedMessageClickListener(holder.timeText, item);
      // Runs on every bind of this row, not once per message.
      TZEventForAdBuy.showSMSBlockAccessCodeView();
    } else if(item.getMsgType() == 308) {
      // Uses the currently open conversation, not one taken from the message.
      Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
      final GroupModel group;
      if(ConversationTypes.isGroupType(conversation.getType())) {
        // parseLong throws if the conversation user id is not numeric.
        long id = Long.parseLong(conversation.getConversationUserId());
        group = GroupServiceManager.getInstance().getGroup(id);
      } else {
        // Only conversation type 0 looks up a contact group. Otherwise the group is null and the
        // intent carries null.
        group = (conversation.getType() == 0) ? ContactDataManager.getInstance().getGroupById(Long.valueOf
            (conversation.getConversationId()).longValue()) : null;
      }

      // The group is captured at bind time, so a tap opens the members screen with that snapshot.
      ClickableSpan span = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = new Intent(getActivity(MessageChatListAdapter.this), GroupMembersActivity.class);
          intent.putExtra("GroupModel", group);
          intent.putExtra("isGroupOwner", true);
          intent.putExtra("isPendingMember", true);
          getActivity(MessageChatListAdapter.this).startActivity(intent);
        }
      };

      SpannableString spannableString = UtilSecretary.getSpannableString(span, text.toString());
      holder.timeText.setText(spannableString);
    }
  }

  public void dispatchBindView(View view, DTMessage message, ViewHolder holder, int position) {
    // The type groups here do not match bindItemByType, e.g. 2 goes to the image binder here but
    // to the location view there. A change to one switch does not carry over to the other.
    switch(message.getMsgType()) {
      case 1:
      case 14:
      case 1048648:
        this.bindAudioMessage(view, message, holder, position);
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
        this.bindFileMessage(view, message, holder, position);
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

  public final void bindItemByType(DTMessage item, ViewHolder holder, int position, View convertView) {



    // Types not listed bind nothing, so a recycled row keeps its previous content.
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
        // Clearing the background and padding lets the media fill the row without a bubble frame.
        holder.bubbleLayout.setBackground(null);
        holder.bubbleLayout.setPadding(0, 0, 0, 0);
        holder.bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bindLocationMessageView(holder, item, position);
        break;
      case 3:
      case 18:
      case 93:
        holder.bubbleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.bubbleLayout.setBackground(null);
        holder.bubbleLayout.setPadding(0, 0, 0, 0);
        bindImageMessageView(holder, item, position);
        break;
      case 5:
      case 94:
        bindContactView(holder, item, position);
        break;
      case 9:
        setVoiceUI(holder, item, position);
        // Type 9 must be a DtVoiceMessage. This cast is not guarded.
        clickVoiceContent((DtVoiceMessage) item, convertView, position);
        break;
      case 14:
        bindTextMessage(holder, item, position);
        break;
      case 263:
        bindMediaItem(holder, item, position);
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
        setVoiceItemUI(holder, item, position);
        break;
      case 4401:
        bindNoticeMessageView(holder, item, position);
        break;
      case 1813:
        showSecretaryMessageUI(holder, item, position);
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
        showLotterySuccessUI(holder, item, position);
        break;
      case 1048614:
        showLotteryRemindUI(holder, item, position);
        break;

      default:
        break;
    }
  }

  public final void bindVoiceMessage(View convertView, DTMessage item, ViewHolder holder, int position) {
    // Without a view there is nothing to look up or bind.
    if (convertView == null) {
      return;
    }
    // Any exception below is logged, and the remaining steps for this row are skipped.
    try {
      // Without a holder, the one stored on the view is reused and its views are looked up again.
      // The voice icon and user name are only looked up for received messages, so they can stay
      // null for sent ones.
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

      // Can be null here when the holder was filled in above for a sent message.
      if (holder.avatarImage2 != null) {
        holder.avatarImage2.setImageResource(R.drawable.btn_chat_voice);
      }
      holder.bubbleLayout.setClickable(true);
      holder.bubbleLayout.setLongClickable(true);

      if (!item.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().
          getLastSearchTermValue()) && item.isGroupChat()) {
        bindNameClick(holder.userNameText, item);
      }

      // For received messages the icon set above is hidden again.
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

      // A message that is not a DtVoiceMessage throws here and ends up in the catch above.
      DtVoiceMessage voiceMessage = (DtVoiceMessage) item;

      int voiceStatus = voiceMessage.getVoiceMessageState();

      // Status values other than 0, 1 and 2 leave both views as the recycled row had them.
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

      // A missing wave state is derived from live playback. Playing and muted gives MUTE, playing
      // alone gives PLAY, and anything else gives STOP. PAUSE is never derived here.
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

      // The route indicator shows only when status is 2 and the state is PLAY or MUTE.
      int laodudpeakerState = View.GONE;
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
        // PLAY or MUTE with a status other than 2 matches neither branch below, so the icon keeps
        // its previous image.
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
      // Serialises the whole message to JSON on every bind.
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
        // dt 4000 ms and t 1000 ms remaining gives 100 * 3000 / 4000 = 75. A dt of 0 reaches this
        // division.
        voiceBar.setProgress(100 * (dt - t) / dt);

      }

      // Uses the raw duration rather than the clamped dt and truncates to whole seconds, e.g. 2500
      // ms gives 2 and 400 ms gives 0.
      int recordTime = voiceMessage.getDuration() / 1000;

      setBubbleWidth(recordTime, holder.contentLayout);

      updateEditCheck(voiceStatus, voiceWaveState, holder, position);

      bindContentClickListener(holder.bubbleLayout, item, position);
    } catch (Exception e) {
      TZLog.e("MessageChatListAdapter", "catch a exception, e :" + e.toString());
    }
  }

  public final void setBubbleBackground(ViewHolder holder, DTMessage item, int position) {
    // Types 10001 and 1813 get the white bubble, chosen by direction.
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
      // Padding is zeroed so the content sits flush with the stroked background.
      holder.bubbleLayout.setPadding(0,0, 0, 0);
    }else if(item.getMsgType() == 1048613
        || item.getMsgType() == 1048614) {
      holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_white_secretary);
    } else {
      // alternate colours, not counting a leading welcome message
      int count = 0;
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

}
