/*
 * Renders FavoriteMessage entries as list rows, each with the sender's head image and name, the
 * favorite's timestamp, a content preview and, in edit mode, a selection button. getView reuses
 * row views through FavoriteViewHolder and binds in a fixed order: header, content, then checkbox.
 * bindContentByType sorts messages by getMsgType into three shapes: an image preview loaded
 * through BitmapMemoryCache with a drawable fallback, a voice label, or text. Text is
 * emoji-formatted, or shown with its first match highlighted while searchKeyword is set. editMode
 * and searchKeyword are plain fields read at bind time, so a change shows on the next redraw.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.memcache.BitmapMemoryCache;
import emoji.EmojiFormatter;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class FavoriteMessageAdapter extends BaseAdapter
{

    /**
     * Caches a row's views, found once at inflation, for reuse through the view tag.
     */
    public static class FavoriteViewHolder
    {
        public TextView nameView;
        public ImageView headView;
        public ImageView contentView;
        public TextView timeView;
        public ImageView videoIcon;
        public View imageLayout;
        public TextView contentText;
        public TextView voiceView;
        public RadioButton checkBox;
    }

    public Context context;
    /**
     * Adapter-owned list refilled by setMessages; getView indexes it directly.
     */
    public ArrayList<FavoriteMessage> messages = new ArrayList<FavoriteMessage>();
    public int editMode; //1: edit mode; otherwise normal mode
    /**
     * Null or empty turns highlighting off; otherwise bindTextContent searches the lower-cased
     * content for it.
     */
    public String searchKeyword;


    public FavoriteMessageAdapter(Context context, ArrayList<FavoriteMessage> messages)
    {
        this.context = context;
        setMessages(messages);
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Clears before copying, so a null or empty argument leaves the adapter empty rather than
     * keeping old rows. Only references are copied: later changes to the caller's list do not show
     * here, but changes to the FavoriteMessage objects do.
     */
    public void setMessages(ArrayList<FavoriteMessage> messages)
    {
        this.messages.clear();
        if (messages == null || messages.isEmpty())
        {
        }
        else
        {
            this.messages.addAll(messages);
        }
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public int getCount()
    {
        return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the end give null instead of an exception; getView does not use
        // this and indexes the list itself.
        if (messages.isEmpty() || position >= messages.size())
            return null;
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FavoriteMessage msg = (FavoriteMessage)messages.get(position);
        FavoriteViewHolder viewHolder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.message_favorite_list_item, null);
            viewHolder = new FavoriteViewHolder();
            viewHolder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.contentView = (ImageView) convertView.findViewById(R.id.iv_content);
            viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.rb_edit);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video_icon);
            viewHolder.imageLayout = convertView.findViewById(R.id.image_layout);
            viewHolder.voiceView = (TextView) convertView.findViewById(R.id.tv_voice);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (FavoriteViewHolder) convertView.getTag();
        }

        // Each step sets the visibility of the views it handles, which clears what a recycled row
        // showed for an earlier message.
        bindHeader(msg, viewHolder);
        bindContentByType(msg, viewHolder);
        bindCheckBox(msg, viewHolder);

        return convertView;
    }

    public final void bindCheckBox(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        // Only the value 1 enables edit mode; the button's checked state is taken from isSelected
        // on every bind.
        if (editMode == 1) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (msg.isSelected) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    public final void bindHeader(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        bindHeadImage(msg.msg, viewHolder);
        bindSenderName(msg.msg, viewHolder);
        // The time comes from the FavoriteMessage's own timestamp, not from the wrapped DTMessage.
        viewHolder.timeView.setText(ToolsForTime.GetSystemTimeForShortDate(msg.timestamp));
    }

    public final void bindHeadImage(DTMessage msg, FavoriteViewHolder viewHolder) {
        HeadImgMgr.getInstance().displaySenderHead(msg, viewHolder.headView);
    }

    public final void bindSenderName(DTMessage msg, FavoriteViewHolder viewHolder) {
        String nameStr = "";
        // A message judged sent by self, using the current user id and getLastSearchTermValue,
        // shows the profile's full name; others use ToolsForMessage's sender name.
        if (msg.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            nameStr =MyProfileManager.getProfile().getFullName();
        } else {
            nameStr = ToolsForMessage.getMessageSenderName(msg);
        }
        viewHolder.nameView.setText(nameStr);
    }

    public final void bindContentByType(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        // These groups must match the inner switches of bindMessageContent and bindVoiceContent: a
        // type sent to one of them but missing from its inner switch gets its layout shown with no
        // image or label set for this message.
        int type = msg.msg.getMsgType();
        switch (type) {
            case 2:
            case 3:
            case 6:
            case 17:
            case 18:
            case 19:
            case 91:
            case 92:
            case 93:
                bindMessageContent(msg, viewHolder);
                break;

            case 9:
            case 336:
            case 592:
                bindVoiceContent(msg, viewHolder);
                break;

            // all other types are shown as text
            case 1:
            case 266:
            case 1048648:
            default:
                bindTextContent(msg, viewHolder);
                break;
        }
    }

    public final void bindTextContent(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        viewHolder.imageLayout.setVisibility(View.GONE);
        viewHolder.voiceView.setVisibility(View.GONE);
        viewHolder.contentText.setVisibility(View.VISIBLE);

        // With content "Hello World" and keyword "world", the match in the lower-cased copy is at
        // 6, so characters 6 to 11 of the original, "World", are colored. Only the content is
        // lower-cased, so the keyword must already be lower case to match. Only the first
        // occurrence is colored, and emoji formatting is skipped on this path.
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            String contentStr = msg.msg.getContent().toLowerCase(Locale.US);
            int startIndex = contentStr.indexOf(searchKeyword);
            // No match shows the raw content, with no highlight and no emoji formatting.
            if (startIndex < 0) {
                viewHolder.contentText.setText(msg.msg.getContent());
                return;
            }
            int endIndex = startIndex + searchKeyword.length();
            SpannableStringBuilder styledText = new SpannableStringBuilder(msg.msg.getContent());
            styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_deep)), startIndex, endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            viewHolder.contentText.setText(styledText);
        } else {
            // A null result from EmojiFormatter falls back to the raw text, ellipsized at the end.
            SpannableString result = EmojiFormatter.format(context, msg.msg.getContent());
            if(result == null) {
                viewHolder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.contentText.setText(msg.msg.getContent());
            } else {
                viewHolder.contentText.setText(result);
            }
        }
    }

    public final void bindVoiceContent(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        viewHolder.contentText.setVisibility(View.GONE);
        viewHolder.imageLayout.setVisibility(View.GONE);
        viewHolder.voiceView.setVisibility(View.VISIBLE);

        // Types 9 and 336 get the voice-message label and 592 the voice-mail label; other types
        // leave the text unchanged, and bindContentByType sends only these three here.
        int type = msg.msg.getMsgType();
        switch (type) {
            case 9:
            case 336:
                viewHolder.voiceView.setText(R.string.favorite_voice_msg);
                break;

            case 592:
                viewHolder.voiceView.setText(R.string.favorite_voice_mail);
                break;

            default:
                break;
        }
    }

    public final void bindMessageContent(FavoriteMessage msg, FavoriteViewHolder viewHolder) {
        viewHolder.contentText.setVisibility(View.GONE);
        viewHolder.voiceView.setVisibility(View.GONE);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);

        // Types 2, 17 and 91 go to bindClipImage, 3, 18 and 93 to bindMapImage, and 6, 19 and 92
        // to bindMovieImage; each of those casts the message to DtSharingContentMessage.
        int type = msg.msg.getMsgType();
        switch (type) {
            case 2:
            case 17:
            case 91:
                bindClipImage(msg.msg, viewHolder);
                break;

            case 3:
            case 18:
            case 93:
                bindMapImage(msg.msg, viewHolder);
                break;

            case 6:
            case 19:
            case 92:
                bindMovieImage(msg.msg, viewHolder);
                break;

            default:
                break;
        }
    }

    public final void bindClipImage(DTMessage msg, FavoriteViewHolder viewHolder) {
        Bitmap bitmap = null;
        // Clip and map previews hide the video badge and only bindMovieImage shows it; since each
        // of the three sets it, a recycled row never keeps a stale badge.
        viewHolder.videoIcon.setVisibility(View.GONE);
        DtSharingContentMessage sharingMessage = (DtSharingContentMessage)msg;
        // With a non-empty small clip name, the file named by getBigClipName is looked up under
        // the conversation's download path, bounded by screen size less margins: if dip2px gives
        // 120 for 40f and Global.WidthPixels is 1080, the width bound is 960.
        if(sharingMessage.getSmallClipName() != null && !"".equals(sharingMessage.getSmallClipName())) {
            String clipPath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getBigClipName();
            int maxCanvasWidth = Global.WidthPixels - ToolsForAll.dip2px(context, 40f);
            int maxCanvasHeight = Global.HeightPixels - ToolsForAll.dip2px(context, 150f);
            bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(clipPath, maxCanvasWidth, maxCanvasHeight, false, sharingMessage.getMsgType(), sharingMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
        }
        // An empty name or a null result from the cache shows img_pic instead.
        if(bitmap != null) {
            viewHolder.contentView.setImageBitmap(bitmap);
        } else {
            viewHolder.contentView.setImageResource(R.drawable.img_pic);
        }
    }

    public final void bindMapImage(DTMessage msg, FavoriteViewHolder viewHolder) {
        Bitmap bitmap = null;
        viewHolder.videoIcon.setVisibility(View.GONE);

        DtSharingContentMessage sharingMessage = (DtSharingContentMessage)msg;
        // For every map type the lookup uses the small clip name under the conversation's download
        // path and the MapSmallBitmapWidth and MapSmallBitmapHeight bounds.
        if(msg.getMsgType() == 93) {
            if(sharingMessage.getSmallClipName() != null && !"".equals(sharingMessage.getSmallClipName())) {
                String clipPath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getSmallClipName();
                bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(clipPath, GlobalForImage.MapSmallBitmapWidth, GlobalForImage.MapSmallBitmapHeight, true, sharingMessage.getMsgType(), sharingMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            }
        } else {
            if(sharingMessage.getSmallClipName() != null && !"".equals(sharingMessage.getSmallClipName())) {
                String clipPath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getSmallClipName();
                bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(clipPath, GlobalForImage.MapSmallBitmapWidth, GlobalForImage.MapSmallBitmapHeight, true, sharingMessage.getMsgType(), sharingMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
            }
        }

        // An empty name or a null result from the cache shows img_map instead.
        if(bitmap != null) {
            viewHolder.contentView.setImageBitmap(bitmap);
        } else {
            viewHolder.contentView.setImageResource(R.drawable.img_map);
        }
    }

    public final void bindMovieImage(DTMessage msg, FavoriteViewHolder viewHolder) {
        Bitmap bitmap = null;
        // Movie previews show the video badge and load the small clip bounded by CHAT_IMAGE_SIZE
        // and CHAT_IMAGE_MIN_SIZE, falling back to img_mov.
        viewHolder.videoIcon.setVisibility(View.VISIBLE);
        DtSharingContentMessage sharingMessage = (DtSharingContentMessage)msg;
        if(sharingMessage.getSmallClipName() != null && !"".equals(sharingMessage.getSmallClipName())) {
            String clipPath = ToolsForAll.GetDownloadPathOfMessage(sharingMessage.getConversationUserId()) + sharingMessage.getSmallClipName();
            bitmap = BitmapMemoryCache.getInstance().getBitmapForPath(clipPath, GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE, true, sharingMessage.getMsgType(), sharingMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue()));
        }
        if(bitmap != null) {
            viewHolder.contentView.setImageBitmap(bitmap);
        } else {
            viewHolder.contentView.setImageResource(R.drawable.img_mov);
        }
    }
}
