package me.core.app.im.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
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
import eventbus.EventBus;
import java.util.ArrayList;
import java.util.Set;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.ChatUnloadClickEvent;
import me.core.app.im.event.ChatUnreadClickEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.util.DTLinkify;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.TextViewFixTouchConsume;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import app.stats.GaTracker;
import voicemail.VoicemailMgr;
import voicemail.VoicemailPlayer;
import voicemail.VoicemailUtil;

public class MessageChatListAdapter extends BaseAdapter {

    public int selectedPosition = -1;
    public Set selectedMessages = null;
    public Resources resources;
    public MessageChatActivity activity;
    public ArrayList<DTMessage> messageList = new ArrayList<>();
    public boolean enabled = false;
    public int limitCount = 0;
    public int editMode;
    public int listMode;
    public String searchKeyword;
    public Handler handler = new Handler();
    public int defaultLinkIcon = R.drawable.url_link_preview_default;
    public Drawable placeholderDrawable;
    public Drawable iconDrawableAlt;

    public class ViewHolder {
        public TextView titleText;
        public ImageView playIcon;
        public TextView timeText;
        public ImageView profileImage;
        public TextView nameText;
        public LinearLayout headerLayout;
        public int viewType;
        public LinearLayout bubbleLayout;
        public TextView centerText;
        public TextView contentText;
        public LinearLayout contentLayout;
        public RadioButton selectRadio;
        public TextView statusText;
        public TextView dateText;
        public TextView cancelWarning;
        public LinearLayout actionLayout;
        public ToggleButton toggleButton;
        public ImageView avatarImage2;
        public Button actionButton;
        public ImageView avatarView;
        public View divider;
        public LinearLayout extraLayout;
        public TextView extraText;
        public View footerView;
        public ImageView statusIcon;
        public View dividerView;
        public TextView subtitleText;
        public TextView detailText;
        public TextView userNameText;
        public ViewGroup container;
        public LinearLayout footerLayout;

        public ViewHolder() {}
    }

    public final void bindVoicemail(View view, final DTMessage message, ViewHolder holder, final int position) {

        // Only received voicemails are bound. A null view, a null message or an outgoing message
        // leaves the row untouched.
        if (view == null || message == null || message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            return;
        }
        // Any exception thrown while binding is caught and dropped, so a failure midway leaves the
        // row partly bound. This includes a message that is not a DtSmsVoicemailMessage or a tag
        // that is not a ViewHolder.
        try {
            // Without a holder, the one stored in the view's tag is used. Its cancelWarning must
            // already be set, or the call fails into the catch below.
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

                        // Active voicemail playback is stopped and released before the call
                        // starts, so it does not play over the call.
                        if (VoicemailPlayer.getInstance().isPlayerActive()) {
                            VoicemailPlayer.getInstance().stopPlayback();
                            VoicemailPlayer.getInstance().release();
                        }

                        final String senderId = message.getSenderId();
                        // The call starts only inside the Runnable that ensureCallPrivilege
                        // receives. The sender id and contact are captured at click time.
                        CallPurchaseHelper.ensureCallPrivilege(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), new Runnable() {
                            @Override
                            public void run() {
                                CallStarter.startCheapCall(MessageChatListAdapter.getActivity(MessageChatListAdapter.this), senderId, contact);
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
            // While this voicemail plays and a wakeup file exists, the state is forced to 2. That
            // takes the branch below which hides the spinner instead of downloading.
            if (isPlaying && VoicemailManager.getInstance().hasWakeupFile()) {
                msg.setMsgState(2);

            }
            TZLog.i("MessageChatListAdapter", "msgState1 = " + ((DtSmsVoicemailMessage) message).getMsgState());

            // State 1 shows the spinner and fetches the audio, 2 hides the spinner, and 3 hides it
            // and offers a retry. Any other state leaves the spinner as it is.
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
                        // While playing, the duration is taken again from the wakeup recording on
                        // every bind, replacing the stored one.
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
            if (voiceMessageState != null) {
                // The values match View.VISIBLE (0) and View.GONE (8). PLAY and MUTE show the
                // route control, and every other wave state hides it.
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

                // The duration is floored at 1 so the percentage below never divides by zero. For
                // example, a duration of 40 with progress 10 gives a bar at 25 and shows 30
                // remaining.
                int sec = msg.getDuration() > 0 ? msg.getDuration() : 1;

                if (voiceMessageState == VoiceMessageWaveState.STOP) {
                    duration.setText(VoicemailUtil.formatDuration(sec));
                    progressBar.setVisibility(View.GONE);
                } else {
                    duration.setText(VoicemailUtil.formatDuration(msg.getDuration() - msg.getProgress()));
                    progressBar.setVisibility(View.VISIBLE);
                    // This uses integer arithmetic, so the percentage is truncated. For example, a
                    // progress of 1 on a duration of 3 gives 33.
                    progressBar.setProgress((msg.getProgress() * 100) / sec);
                }
            }

            // The bubble width uses the raw duration, not the floored value, so a zero duration
            // reaches setBubbleWidth unchanged.
            setBubbleWidth(msg.getDuration(), holder.contentLayout);

            // voiceMessageState may be null here, because the wave-state block above is skipped in
            // that case.
            updateEditCheckbox(voiceMessageState, holder, position);
            TZLog.i("MessageChatListAdapter", "voicemail call session id: " + msg.getCallSessionId());
        } catch (Exception e) {

        }
    }

    public final void setMessageIcon(ViewHolder holder, DTMessage message) {
        // Horizontal orientation is set before the icon is chosen.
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
            // Types that are not listed get no icon change and have their selector hidden.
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
        // In limited mode the count is limitCount whatever the list size. getView checks the
        // position range for rows past the end of the list.
        return enabled ? limitCount : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Only an empty list is guarded here. An out-of-range position on a non-empty list throws
        // from ArrayList.get.
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }

        return messageList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (messageList.isEmpty()) {
            return 0;
        }
        // A position outside the list falls back to type 0 instead of throwing.
        if (position >= 0 && position <= messageList.size() - 1) {
            return messageList.get(position).getMessageItemType();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (messageList.isEmpty()) {
            return convertView;
        }
        if (position < 0 || position > messageList.size() - 1) {
            TZLog.e("MessageChatListAdapter", "getView position is " + position);
            return convertView;
        }
        final DTMessage message = messageList.get(position);
        // A fresh holder is built on every call and is never read from convertView's tag.
        // bindItemView decides whether convertView is reused.
        final ViewHolder holder = new ViewHolder();
        int viewType = getItemViewType2(message);
        convertView = bindItemView(convertView, holder, viewType, message);
        holder.viewType = viewType;
        if (viewType == 2) {
            bindTextContent(message, holder);
            // These two types get no send status. They are the same types that
            // removeHiddenMessages drops.
            if (message.getMsgType() != 1048608 && message.getMsgType() != 1048626) {
                bindSendStatus(holder, message, position);
            }

        } else if (viewType == 3) {
            // load-more / unread hint row
            bindLoadHint(message, holder, convertView);
        } else {
            bindItemContent(position, holder, message, convertView);

            bindSendStatus(holder, message, position);
            bindReadStatus(holder, message);
            bindSenderName(message, holder);
            holder.bubbleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.contentLayout.setClickable(false);
            if (holder.toggleButton != null) {
                holder.toggleButton.setVisibility(View.GONE);
            }
            bindItemByType(message, holder, position, convertView);

            bindContentClickListener(holder.bubbleLayout, message, position);

            bindBroadcastReadUsers(message, holder);

            // highlight the message with the marked sql id
            if (listMode != -1) {
                // listMode holds the SQL id of the message to mark, and -1 turns marking off.
                // Types 1048602 and 1048601 are never marked.
                if (message.getMsgSqlId() == listMode && message.getMsgType() != 1048602 && message.getMsgType() != 1048601) {
                    if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_red_right);
                    } else {
                        holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_red_left);
                    }
                }
            }

        }

        // Group chats get a head image on every row except text type 2.
        if (message.isGroupChat() && viewType != 2) {
            setHeadImage(holder, message, position);
        }

        // This runs after all other binding, so it replaces any movement method set earlier, such
        // as the one in setMessageIcon.
        if (holder.contentText != null) {
            holder.contentText.setMovementMethod(TextViewFixTouchConsume.MovementMethodFactory.getInstance());
            DTLinkify.addLinks(holder.contentText, 1);
        }

        return convertView;
    }

    /**
     * selectedMessages starts as null and must be assigned before this is called.
     */
    public void removeSelection(Integer selectItemId) {
        selectedMessages.remove(selectItemId);
    }

    /**
     * The content must have the form "unload#unread" with two integers. For example, "12#3" means
     * 12 messages not loaded and 3 unread. A missing part or a non-number throws, even in edit
     * mode, because parsing happens first.
     */
    public final void bindLoadHint(final DTMessage message, ViewHolder holder, View view) {
        String content = message.getContent();
        String[] values = content.split("#");
        int numUnload = Integer.parseInt(values[0]);
        int numUnread = Integer.parseInt(values[1]);
        // In edit mode the whole hint row is hidden.
        if (editMode != 0) {
            view.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        holder.subtitleText.setVisibility(View.VISIBLE);
        String tips = null;
        // Type 1048589 shows the count not yet loaded and adds a red unread line when that count
        // is above zero. Type 1048590 shows the unread count with a recent-messages line.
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

        // Clicking the subtitle acts only on type 1048589. For type 1048590 the click does
        // nothing.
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
                    // The full sorted list replaces the current one, and the list is redrawn
                    // afterwards.
                    MessageChatListAdapter.this.setEnabled(false);
                    final ArrayList<DTMessage> messages = ChatMgr.getInstance().getSortedMessages();
                    MessageChatListAdapter.this.setMessages(messages);
                    MessageChatListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hidden rows are gathered first and removed afterwards in one call, because removing from the
     * list inside the for-each loop would throw ConcurrentModificationException. removeAll also
     * drops any other element equal to a gathered one.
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
     * A null argument only empties the list. Otherwise the list is replaced even when there is no
     * current conversation, and only then is the unread tip skipped.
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
        // Index 0 is never removed here, and neither is an out-of-range index.
        if (index > 0 && index < messageList.size()) {
            messageList.remove(index);
        }
    }

    public final void bindReadStatus(ViewHolder holder, DTMessage message) {
        // Nothing is shown for group chats, for conversation type 1, or when the row has no status
        // view.
        if (holder.statusText == null
                || message.isGroupChat()
                || message.getConversationType() == 1) {
            return;
        }
        if (message.getIsRead() == 0) {
            boolean isSend = message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
            if (isSend) {
                // Sent unread messages show the placeholder on the right, except in conversation
                // type 3.
                if (message.getConversationType() != 3) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("");
                    // setCompoundDrawables draws nothing unless the drawable already has bounds,
                    // so placeholderDrawable and iconDrawableAlt must have setBounds called before
                    // they reach this method.
                    holder.statusText.setCompoundDrawables(null, null, placeholderDrawable, null);
                }
            } else {
                int msgType = message.getMsgType();
                boolean isReadSt = true;
                // Received messages of these types show no unread marker. Every other type shows
                // it on the left.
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

            // A marker that was just shown is hidden again for message states 5, 3 and 2.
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
            boolean isSend2 = message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());
            // Read messages that were sent, outside conversation type 3, show the read time next
            // to the alternate icon. All other read messages hide the status.
            if (isSend2 && message.getConversationType() != 3) {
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
     * Only the first element equal to the message is removed.
     */
    public void removeMessage(DTMessage message) {
        if (message != null) {
            messageList.remove(message);
        }
    }

}
