package me.core.app.im.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import app.linkpreview.UrlDownloadManager;
import app.linkpreview.UrlLinkPreviewItem;
import loader.ImageLoadCallback;
import java.util.ArrayList;
import java.util.Set;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.manager.BossPushManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.util.Global;
import me.core.app.im.util.ImageLoaderWrapper;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoader;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * List adapter for the chat screen. Rows come from messageList; count and tip rows are only ever
 * inserted at index 0, and tip rows from addMessageById are appended at the end. A
 * selectedPosition of -1 means no row is selected.
 */
public class MessageChatListAdapter extends BaseAdapter {
    /**
     * Type for the count row built by addCountMessage; addTipMessage uses this value plus one.
     */
    private static final int MSG_TYPE_SYSTEM_COUNT = 1048589;
    private static final String TAG = "MessageChatListAdapter";
    public String conversationId;
    public MessageChatActivity activity;
    public Resources resources;
    public String searchKeyword;
    public int selectedPosition = -1;
    public int editMode;
    public Set selectedMessages = null;
    public ArrayList<DTMessage> messageList = new ArrayList<>();
    public Handler handler = new Handler();


    /**
     * Acts only while a row is selected and the screen is in EDIT mode; otherwise the radio is
     * left untouched. The wave-state check runs after the type check, so a state other than STOP
     * resets the radio and drops the position from selectedMessages even when the type check has
     * just made it visible.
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
     * Same edit-mode rule as updateEditCheck, but decided by the wave state alone.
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
     * Returns a row view for dtmsgType and fills viewHolder with its children. A new view is
     * inflated when there is nothing to recycle or the recycled view's holder has a different
     * viewType; otherwise the passed holder is refilled from the recycled view. In both paths the
     * passed holder ends up as the view's tag, which the viewType check relies on.
     */
    public final View bindItemView(View convertView, ViewHolder viewHolder,
                              int dtmsgType, DTMessage entity) {
        if (convertView == null || ((ViewHolder) convertView.getTag()).viewType != dtmsgType) {
            // Type 2 uses the tip layout and type 3 the unload layout; every other type gets a
            // full message bubble.
            if (dtmsgType == 2) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.chat_tip_message_item, null);
                viewHolder.durationText = (TextView) convertView.findViewById(R.id.chat_tip_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
            } else if (dtmsgType == 3) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.chat_unload_layout, null);
                viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.chat_unload_num);
                viewHolder.detailText = (TextView) convertView.findViewById(R.id.chat_unread_num);
            } else {
                // Sent and received rows use different layouts. Only the received layout sets
                // avatarImage2 and userNameText.
                if (entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chatting_item_to, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chatting_item_from, null);
                    viewHolder.avatarImage2 = (ImageView) convertView.findViewById(R.id.chatting_voice);
                    viewHolder.userNameText = (TextView) convertView.findViewById(R.id.chatting_user_tv);
                }
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.chatting_status_layout);
                viewHolder.cancelWarning = (TextView) convertView.findViewById(R.id.cancel_warning_Button);

                viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.chatting_super_layout);
                viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chatting_bg_pop);
                viewHolder.bubbleLayout.setClickable(true);
                viewHolder.bubbleLayout.setLongClickable(true);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_tv);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);

                viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.voice_button_layout);
                // Clears buttons added when the row was last bound, so a reused layout does not
                // stack them.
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
                // Recycled path: fills in the same fields as the inflate path so the holder
                // matches the recycled view.
                if (!entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
                    viewHolder.avatarImage2 = (ImageView) convertView.findViewById(R.id.chatting_voice);
                    viewHolder.userNameText = (TextView) convertView.findViewById(R.id.chatting_user_tv);
                }

                viewHolder.statusText = (TextView) convertView.findViewById(R.id.chatting_status_layout);
                viewHolder.cancelWarning = (TextView) convertView.findViewById(R.id.cancel_warning_Button);

                viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.chatting_super_layout);
                viewHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.chatting_bg_pop);
                viewHolder.bubbleLayout.setClickable(true);
                viewHolder.bubbleLayout.setLongClickable(true);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.chatting_time_tv);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.chatting_content_tv);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chatting_content_layout);

                viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.voice_button_layout);
                // Same clearing as on the inflate path.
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
        }

        return convertView;
    }

    /**
     * Shows a BossPushInfo card in place of the plain text content. If inflating the layout or the
     * WebView runs out of memory, the content area is hidden instead.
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
            // showType 1, 2 and 3 pick specific icons; any other value gets the generic one.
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
            // INVISIBLE rather than GONE, so the close button's space is kept in the layout.
            close.setVisibility(View.INVISIBLE);
            //content short title
            TextView textView = (TextView) root.findViewById(R.id.boss_pop_title);
            String bossTitle = advanceInfo.title;
            // Only a null title hides the view; an empty title is still set and keeps its space.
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
            // shortDescheight is in dp and is scaled to pixels, e.g. 120 at density 2.0 gives 240
            // px.
            int height = (int) (advanceInfo.shortDescheight * density);
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            // Cleared first so rebinding a recycled row does not add a second card.
            bossViewHolder.contentLayout.removeAllViews();

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            if (editMode != 0) {
                // In edit mode the card is narrowed by 50 dp, e.g. 1080 px wide at density 3.0
                // gives 1080 - 150 = 930 px.
                width = dm.widthPixels - ToolsForAll.dip2px(activity, 50.0f);
            }
            bossViewHolder.contentLayout.addView(root, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            bossViewHolder.contentLayout.setVisibility(View.VISIBLE);
            // With a null base URL, the HTML is loaded as inline data.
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
     * Inserts a tip row at the head whose content is "0#" plus the id, e.g. id 7 gives "0#7".
     * Nothing is added when the list is empty.
     */
    public final void addTipMessage(int id, String conversationId) {
        DTMessage msgItem = new DTMessage();
        msgItem.setContent(String.format("%d#%d", Integer.valueOf(0), Integer.valueOf(id)));
        msgItem.setMsgTimestamp(System.currentTimeMillis());
        msgItem.setMsgType(MSG_TYPE_SYSTEM_COUNT + 1);
        msgItem.setConversationId(conversationId);
        msgItem.setConversationUserId(conversationId);
        if (null != this.messageList && !this.messageList.isEmpty()) {
            this.messageList.add(0, msgItem);
        }
    }

    /**
     * Unlike addTipMessage, this appends even to an empty list.
     */
    public final void addMessageById(String conversationId) {
        if (!messageList.isEmpty()) {
            // a trailing tip message is replaced by the new one
            DTMessage msgItem = messageList.get(messageList.size() - 1);
            int type = msgItem.getMsgType();
            // Only a trailing message of type 1048586 or 1048587 is removed; any other type stays
            // in place.
            if (type != 1048588 && (type == 1048586 || type == 1048587)) {
                messageList.remove(messageList.size() - 1);
            }
        }
        DTMessage message = FreeSmsManager.getInstance().createGroupOverRunoutTip(conversationId);
        messageList.add(message);
    }

    /**
     * Caches the child views of one row. viewType is compared in bindItemView to decide whether a
     * recycled view can be reused.
     */
    public class ViewHolder {

        public LinearLayout contentLayout;
        public TextView detailText;
        public TextView durationText;
        public ImageView playIcon;
        public TextView subtitleText;
        public TextView timeText;
        public TextView titleText;
        public TextView dateText;
        public TextView contentText;
        public TextView cancelWarning;
        public TextView extraText;
        public TextView nameText;
        public Button actionButton;
        public LinearLayout actionLayout;
        public ImageView statusIcon;
        public ImageView avatarImage;
        public ImageView avatarImage2;
        public ImageView avatarView;
        public LinearLayout bubbleLayout;
        public ToggleButton toggleButton;
        public LinearLayout headerLayout;
        public LinearLayout footerLayout;
        public RadioButton selectRadio;
        public View footerView;
        public View dividerView;
        public View divider;
        public TextView userNameText;
        public TextView statusText;
        public ViewGroup container;
        public int viewType;
        public LinearLayout extraLayout;

        public ViewHolder() {}
    }

    /**
     * Fills the URL preview block and hides the plain text content.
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

        // If there is no description, the link itself is shown in its place.
        if (!linkDescription.isEmpty()) {
            viewHolder.dateText.setText(linkDescription);
        } else {
            viewHolder.dateText.setText(itemLinkPreview.urlLink);
        }

        // The default picture goes in first, so a recycled row does not show the previous preview
        // while the new image loads.
        viewHolder.avatarImage.setImageResource(R.drawable.url_link_preview_default);
        if (!TextUtils.isEmpty(itemLinkPreview.faviconURl)) {
            ImageLoader.INSTANCE.loadImage(activity, itemLinkPreview.faviconURl, viewHolder.playIcon, null);
        }

        // The picture is shown only when an og image URL exists, even before any file is present.
        if (TextUtils.isEmpty(itemLinkPreview.ogImageUrl)) {
            viewHolder.avatarImage.setVisibility(View.GONE);
        } else {
            viewHolder.avatarImage.setVisibility(View.VISIBLE);
        }

        String imagePath = itemLinkPreview.imgPath;
        if (null != imagePath && !imagePath.isEmpty()) {
            // A local file path becomes a file-scheme URI for the image loader.
            String imageUri = ImageDownloader.Scheme.FILE.wrap(itemLinkPreview.imgPath);

            ImageLoaderWrapper.getImageLoader().displayImage(imageUri, viewHolder.avatarImage,
                    createImageOptions(entity.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())),
                    new ImageLoadCallback() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // url preview error
                            viewHolder.avatarImage.setImageResource(R.drawable.url_link_preview_default);
                            // On failure, the default image is set and the picture is hidden.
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
            // No local image yet but a remote link exists: the item is queued for download.
            if (itemLinkPreview.imgPath.isEmpty() && (!itemLinkPreview.imgLinkPath.isEmpty())) {
                // Queued only while the failure count is 10 or less, so repeated failures stop the
                // retries.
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
    public int updateMessageState(DTMessage message) {
        ArrayList<DTMessage> list = messageList;
        int size = list.size();
        // position always equals i, so the returned value is the index in messageList.
        int position = 0;
        for (int i = 0; i < size; i++) {
            DTMessage msgItem = list.get(i);
            // The unload row is skipped; only the first message with an equal id is updated.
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
     * True only when the recording's file path equals the path VoicemailManager reports. A missing
     * model or path gives false.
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
     * Fires at most once per keyword/conversation pair: the open is posted to the handler and both
     * fields are then cleared. Nothing happens while either field is null.
     */
    public final void clickVoiceContent(final DtVoiceMessage entity, final View pop_bg, final int itemPosition) {
        if (searchKeyword == null || conversationId == null) {
            return;
        }

        if (entity.getMsgId().equals(searchKeyword) && entity.getSenderId().equals(conversationId)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The SD card is checked when the posted task runs, not when the click is
                    // handled.
                    if (SDCardUtil.hasSDCard()) {
                        getActivity(MessageChatListAdapter.this).onClickForContentLayout(entity, pop_bg, itemPosition);
                    }
                }
            });
            searchKeyword = null;
            conversationId = null;
        }
    }

    /**
     * Rewrites the content as "count#unread", e.g. 12 and 3 give "12#3". Has no effect unless the
     * first row is the unload row.
     */
    public void updateUnloadCount(int ucount, int unRedicount) {
        if (!messageList.isEmpty()) {
            DTMessage msgItem = messageList.get(0);
            if (msgItem.isUnloadMSG()) {
                msgItem.setContent(String.format("%d#%d", Integer.valueOf(ucount), Integer.valueOf(unRedicount)));
            }
        }
    }

    /**
     * Builds the count row that updateUnloadCount expects at index 0. As with addTipMessage,
     * nothing is inserted into an empty list.
     */
    public final void addCountMessage(int ucount, int unRedicount, String conversationId) {
        DTMessage msgItem = new DTMessage();
        msgItem.setContent(String.format("%d#%d", Integer.valueOf(ucount), Integer.valueOf(unRedicount)));
        msgItem.setMsgTimestamp(System.currentTimeMillis());
        msgItem.setMsgType(MSG_TYPE_SYSTEM_COUNT);
        msgItem.setConversationId(conversationId);
        msgItem.setConversationUserId(conversationId);
        if (null != this.messageList && !this.messageList.isEmpty()) {
            this.messageList.add(0, msgItem);
        }
    }

    /**
     * Null is ignored. The layout params assume the parent is a LinearLayout.
     */
    public final void setLayoutWrapContent(LinearLayout linearLayout) {
        if (null == linearLayout) {
            return;
        }

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // layout gravity centers the layout within its parent; setGravity below centers its own
        // children.
        layout.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(layout);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    }

    public final void setContentLayoutWidth(LinearLayout linearLayout) {
        if (null == linearLayout) {
            return;
        }

        // 24% of the screen width minus padding on both sides, e.g. 1080 * 0.24 = 259.2, minus 2 *
        // 12 = 235 px after truncation.
        int width = (int) (Global.WidthPixels * 0.24f - resources.getDimension(R.dimen.chat_content_padding) * 2);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(layout);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    }

}
