package me.core.app.im.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import emoji.EmojiFormatter;
import app.group.S3GroupMessageManager;
import app.linkpreview.PendingPreviewCacheManager;
import app.linkpreview.PendingPreviewItem;
import app.linkpreview.UrlLinkPreviewCacheManager;
import app.linkpreview.UrlLinkPreviewItem;
import app.memcache.BitmapMemoryCache;
import app.sms.SmsMmsDispatcher;
import app.sms.recorder.SmsVoicePlayManager;
import app.talk.TalkManager;
import app.talk.TalkSession;
import java.util.ArrayList;
import java.util.Set;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.cdn.MessageUploader;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.SharingUploadManager;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForLinkPreview;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForVoice;
import me.core.app.im.util.UIUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

/**
 * List adapter for the chat screen. Each refresh method binds one kind of message row into a
 * recycled view, so every field it may have set for an earlier row must be set again or reset
 * here.
 */
public class MessageChatListAdapter extends BaseAdapter {
    public MessageChatActivity activity;
    public String conversationId;
    public ArrayList messageList = new ArrayList<>();
    public String searchKeyword;
    /**
     * Starts at -1, which is outside any valid list position.
     */
    public int selectedPosition = -1;
    public Set selectedItems = null;
    public Resources resources;
    public boolean enabled = false;
    public int editMode;
    public int limitCount = 0;
    public Drawable placeholderDrawable;

    /**
     * Per-row view cache kept in the row's tag. Fields are filled lazily by the refresh methods,
     * so any of them may still be null for a given row type.
     */
    public class ViewHolder {
        public TextView cancelWarning;
        public ImageView avatarImage;
        public LinearLayout bubbleLayout;
        public LinearLayout contentLayout;
        public LinearLayout chatItemLayout;
        public TextView titleText;
        public Button actionButton;
        public TextView extraText;
        public TextView dateText;
        public TextView detailText;
        public TextView statusText;
        public TextView subtitleText;
        public LinearLayout actionLayout;
        public TextView userNameText;
        public RadioButton selectRadio;
        public View divider;
        
        public ToggleButton toggleButton;
        

        public View dividerView;
        public View footerView;
        public LinearLayout headerLayout;
        public LinearLayout footerLayout;
        public ViewGroup container;
        public ImageView avatarView;
        public ImageView statusIcon;
        public ImageView voiceIcon;
        public TextView timeText;
        public TextView contentText;
        public TextView nameText;
        public TextView durationText;
        public ImageView playIcon;
        public int viewType;

        public ViewHolder() {}
    }
    
    /**
     * Shows or hides the speaker toggle for a playing item and sets its checked state. Proximity
     * handling follows the toggle: it is active exactly when the toggle is visible.
     */
    public final void refreshVoiceRoute(ViewHolder holder, int toggleVisible, DTMessage messageEntity) {        
        
        if (holder == null) {
            return;
        }
        
        // The toggle is dereferenced below, so it has to be bound before any visibility change.
        if (holder.toggleButton == null) {
            this.bindVoiceToggleButton(holder, messageEntity);
        }
 
        if (toggleVisible == View.VISIBLE) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            
            int messageType = messageEntity.getMsgType();
            // For types 9, 592 and 336 the toggle mirrors the global voice-message route. A route
            // other than SPEAKER or EARPHONE leaves the checked state unchanged.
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
     * Binds a location row: map placeholder, snapshot size, address lines, send and download side
     * effects, and click handling. Without an SD card only the edit checkbox is updated.
     */
    public final void refreshLocationItem(View convertView, DTMessage tempMessage, ViewHolder holder,
            int position) {
        if (convertView == null) {
            return;
        }
        int mapHeight = 0;
        TZLog.d("MessageChatListAdapter", "refreshLocationUIItem...msgType:" + tempMessage.getMsgType() + " msgState:"
                + tempMessage.getMsgState());
        
        // Any exception, including a failed cast when the message is not both an ILocation and a
        // DtSharingContentMessage, ends the refresh at that point. The remaining steps do not run.
        try {
            // The content layout is looked up again and the cancel warning hidden only when the
            // caller passes no holder.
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

                // Both address lines are needed to show either of them. If one is missing, both
                // are hidden and the map uses the taller dimension resource, since no text sits
                // under it.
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
                Bitmap mapBitmap = UIUtil.toRoundCorner(
                        ((BitmapDrawable) resources.getDrawable(R.drawable.img_map))
                                .getBitmap(), resources.getDisplayMetrics().density * 5);
                imageView.setBackground(new BitmapDrawable(resources, mapBitmap));

                // reset body size
                Bitmap dataBitmap = null;
                DtSharingContentMessage tempLocationMessage = (DtSharingContentMessage) tempMessage;

                if (tempLocationMessage.getMsgType() == 93) {
                    TZLog.d("MessageChatListAdapter",
                            "refreshLocationUIItem smallClipName:"
                                    + tempLocationMessage.getSmallClipName());
                    // A snapshot is loaded only when a small clip name is set. Otherwise
                    // dataBitmap stays null, and the placeholder background and default size are
                    // kept.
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

                // The map view is sized to the snapshot's pixel dimensions, so the cached bitmap
                // decides the bubble size.
                if (dataBitmap != null) {
                    // resize map view size
                    android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
                            dataBitmap.getWidth(), dataBitmap.getHeight());
                    imageView.setLayoutParams(linearLayoutParams);
                }

                // set other operation
                String key = ChatMgr.getMessageKey(tempLocationMessage);
                int msgState = tempLocationMessage.getMsgState();

                // Binding a row can also start network work. Each branch checks for an existing
                // sender, uploader or downloader first, because getView runs on every scroll and
                // would otherwise start the same transfer again.
                switch (msgState) {
                    // State 1: resend or upload. Type 18 goes through the SMS/MMS dispatcher. Type
                    // 93 goes through the message manager, with conversation type 7 sent via the
                    // S3 group manager without an in-progress check. Other types go through the
                    // sharing uploader.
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

                    // State 8: type 18 is cancelled, type 93 downloads through the message
                    // manager, and other types start a download unless one exists.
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

                        // Clicks are disabled only when the permission check passes. Otherwise the
                        // earlier clickable settings of this recycled view stay in effect.
                        if (CommonUtil.checkSdcardPermission()) {
                            holder.chatItemLayout.setClickable(false);
                            holder.chatItemLayout.setLongClickable(false);
                        }
                        break;

                    default:
                        break;
                }
                this.bindContentClickListener(holder.chatItemLayout, tempMessage, position);
                // The snapshot replaces the rounded placeholder set above. Without one the
                // placeholder stays.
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
     * Shows a talk invitation as a status line naming the sender, with a voice icon that joins the
     * talk.
     */
    public final void showTalkInvitation(ViewHolder holder, final DTMessage message) {
        holder.statusText.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.GONE);
        holder.statusText.setTextSize(ChatMgr.scale / Global.ScaledDensity);
        // The sender id must be numeric: parseLong throws NumberFormatException on anything else.
        String senderName = ToolsForMessage.GetNameForUserId(Long
                .parseLong(message.getSenderId()));
        String text = this.activity.getString(R.string.talk_invitaion_notification,senderName);
        holder.statusText.setText(text);
        holder.voiceIcon.setVisibility(View.VISIBLE);
        holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  
                TalkSession s = TalkManager.getInstance().findSessionById(message.getConversationId());
                // Joining needs the session to still exist, so tapping an invitation for an ended
                // talk does nothing. After the talk screen starts, the chat activity is finished.
                if (s != null) {
                    Intent joinTalkIntent = new Intent(
                            MessageChatListAdapter.getActivity(MessageChatListAdapter.this),TalkMainActivity.class);
                    joinTalkIntent.putExtra("extra_join_talk_id", s.getTalkId());
                    MessageChatListAdapter.getActivity(MessageChatListAdapter.this).startActivity(joinTalkIntent);
                    MessageChatListAdapter.getActivity(MessageChatListAdapter.this).finish();
                }
                
            }
        });
    }

    /**
     * Binds a voice row: play/pause icon, remaining time, progress, speaker toggle, bubble width
     * and state-dependent click handling.
     */
    public final void refreshVoiceItem(View convertView, DTMessage messageEntity, ViewHolder holder,
            int position) {
        
        if (convertView == null) {
            return;
        }
        
        // Voice icon and user name views exist only on received rows and received group rows, so
        // they are looked up only for those.
        if (holder == null) {
            holder = (ViewHolder) convertView.getTag();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);
            holder.cancelWarning.setVisibility(View.GONE);
            
            //init voice icon
            if (!messageEntity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                holder.voiceIcon =(ImageView)convertView.findViewById(R.id.chatting_voice);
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
            ImageView voiceIcon = holder.voiceIcon;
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

        // With no stored wave state, the state comes from the player: PLAY if this message is the
        // one currently playing, otherwise STOP.
        if (tmpWaveState == null) {

            if (SmsVoicePlayManager.getInstance().isPlayingMessage(tmpMessageEntity.getMsgId(),tmpMessageEntity.getSenderId())) {
                tmpWaveState = VoiceMessageWaveState.PLAY;
            } else {
                tmpWaveState = VoiceMessageWaveState.STOP;
            }
        }
        int toggleVisible = View.GONE;
        // PLAY and MUTE both count as playing. They show the pause icon and are the only states
        // that make the speaker toggle visible.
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
        // Must run after toggleVisible is decided. It also switches proximity handling on or off.
        refreshVoiceRoute(holder, toggleVisible, messageEntity);
        int duration = tmpMessageEntity.getDurationTime();

        // Clamped to at least 1 so the progress division below never divides by zero. e.g. 0
        // becomes 1.
        duration = duration > 0 ? duration : 1;
        if (tmpWaveState == VoiceMessageWaveState.STOP) {
            // Duration is scaled by 1000 before formatting, e.g. 7 becomes 7000.
            textView.setText(ToolsForVoice.FormatVoiceTime(duration * 1000));
            voiceProgress.setVisibility(View.GONE);
            
        } else {
            int remainPlayingTime = tmpMessageEntity.getRemainPlayingTime();
            textView.setText(ToolsForVoice.FormatVoiceTime(remainPlayingTime * 1000));
            voiceProgress.setVisibility(View.VISIBLE);
            // Percent played, in integer arithmetic. e.g. duration 10 and remaining 4 give (10 -
            // 4) * 100 / 10 = 60.
            voiceProgress.setProgress((duration - remainPlayingTime) * 100 / duration);
        }
        
        int msgState = messageEntity.getMsgState();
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
                
                // In state 8 only type 336 is cancelled through the SMS/MMS dispatcher. Other
                // voice types just get their clicks updated.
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
        // Bubble width uses the unclamped duration, unlike the time text and progress above.
        setBubbleWidth(tmpMessageEntity.getDurationTime(), holder.contentLayout);
        onVoiceWaveStateChanged(tmpWaveState, holder,position);
        updateEditCheckbox(msgState, holder);
        bindContentClickListener(holder.chatItemLayout, messageEntity, position);
    }
    
    /**
     * Binds a text-style row. When the display content is null nothing is updated, and the
     * recycled row keeps whatever it showed before.
     */
    public final void refreshTextItem(ViewHolder holder, final DTMessage message, final int position) {
        String textBody = (String)MessageUtil.getMessageDisplayContent(message);
        if (textBody != null) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.statusText.setTextSize(ChatMgr.scale / Global.ScaledDensity);
            
            if (message.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                    DtAppInfo.getInstance().getLastSearchTermValue())) {
                holder.statusText.setLinkTextColor(Color.WHITE);
            } else {
                holder.statusText.setLinkTextColor(Color.BLACK);
            }

            // Secretary messages get their own icon, bubble and content. Type 1048599 additionally
            // opens the profile screen on tap.
            if (UtilSecretary.isSecretaryMsg(message)) {
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);

                Object content = UtilSecretary.getConversationContent(message);
                // Exact class match: any content that is not exactly a SpannableString is cast to
                // String, so other CharSequence types would fail here.
                if (content.getClass().equals(SpannableString.class)) {
                    holder.statusText.setText(((SpannableString)content));
                } else {
                    holder.statusText.setText(((String)content));
                }
                holder.statusText.setTextColor(resources.getColor(R.color.black));
                
                //Add specialized for this message
                int msgType = message.getMsgType();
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
                // Plain text falls back to the raw body when the emoji formatter returns null.
                SpannableString spannableString = EmojiFormatter.format(this.activity, textBody);
                
                if (spannableString == null) {
                    holder.statusText.setText(textBody);
                } else {
                    holder.statusText.setText(spannableString);
                }
            }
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
                if (ToolsForLinkPreview.isWebUrl(textBody)) {
                    // Lowercased before hashing so URLs that differ only in case share one preview
                    // cache entry.
                    String fixedUrl = textBody.toLowerCase();
                    String md5 =  ToolsForLinkPreview.makeUrlMd5(fixedUrl);
                    UrlLinkPreviewItem itemCanUse = UrlLinkPreviewCacheManager.getInstance().getOrFetch(md5,message);
                    TZLog.i("MessageChatActivity"    , " click able senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " item:" + itemCanUse);
                    // A preview is shown only once the cached item has a non-empty title. Until
                    // then the row keeps its current layout while getOrFetch may still be loading.
                    if (itemCanUse != null && itemCanUse.title != null && !itemCanUse.title.isEmpty()) {
                        this.bindLinkPreview(holder,itemCanUse,message);
                        holder.chatItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageChatListAdapter.getActivity(MessageChatListAdapter.this)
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
                            // The preview supplies its own padding and background, so the
                            // sent-side inner background is cleared and only the no-padding bubble
                            // remains.
                            holder.chatItemLayout.setBackground(null);
                        } else {
                            holder.bubbleLayout
                                    .setBackgroundResource(R.drawable.ele_pop_green_from_nopadding);
                        }
                        TZLog.i("MessageChatActivity"    , " adapter getview senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " position:" + position +" url:" + itemCanUse.urlLink);
                        PendingPreviewItem pendingPreviewItem = PendingPreviewCacheManager.getInstance().getByKey(message.getSenderId(), message.getMsgId());
                        // Registered once per sender id and message id, so rebinding the same row
                        // on scroll adds no duplicate pending entries.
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
                    int padding = this.resources.getDimensionPixelOffset(R.dimen.chat_content_padding);
                    holder.chatItemLayout.setPadding(padding,padding,padding,padding);
                    holder.bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (message.getMsgType() == 1048629) {
                holder.chatItemLayout.setClickable(true);
            } else if (message.getMsgType() == 541) {
                // The body becomes a clickable span that opens the main screen on the keypad
                // layout.
                SpannableString tagSpan = UtilSecretary.getSpannableString(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        //go to keypad
                        Intent intent = new Intent(MessageChatListAdapter.getActivity(MessageChatListAdapter.this),
                                MainElrania.class);
                        intent.putExtra(MainElrania.RES_ID, R.id.KeypadLayout);
                        MessageChatListAdapter.getActivity(MessageChatListAdapter.this).startActivity(intent);
                    }
                },textBody);
                holder.statusText.setText(tagSpan);
            }

            // The action layout is hidden for every text row that reaches this point.
            View actionLayout = holder.actionLayout;
            if (actionLayout != null) {
                actionLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds the secretary welcome row. Failures are logged and leave the row as far as it was
     * bound.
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

}
