/*
 * Adapts message search results into rows showing sender, avatar, time and a one-line body with
 * the search keyword colored. setKeyword must run before rows are bound, because highlightText and
 * indexOfKeyword read the stored keyword. Both sides are lower-cased with Locale.US, so matching
 * ignores case. For a body wider than the row, availableWidth gives the pixel budget and
 * ellipsizeText cuts the front so the match stays visible. getView binds only items that are
 * DTMessage instances.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.CallHistoryDbUtil;

public class MessageSearchListAdapter extends BaseAdapter {

    /**
     * Rows in display order; addItems appends and clearItems empties it.
     */
    public ArrayList items = new ArrayList();
    public ArrayList extraItems = new ArrayList();
    public ArrayList otherItems = new ArrayList();

    public Context context;
    public String keyword;

    public static class MessageSearchViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView statusView;
        public TextView timeView;
        public TextView contentView;
        public LinearLayout dividerLayout;
        public View timeLayout;
    }

    public MessageSearchListAdapter(Context context, List items) {
        this.context = context;

        if (items != null) {
            addItems(items);
        }
    }

    public void addItems(List items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Converts fixed dp sizes to pixels with rounding: with density 2 and textProtect 35, 40 dp
     * gives 80, 20 dp gives 40 and 35 dp gives 70, so on a 1080 px screen the result is 1080 - 190
     * = 890. A non-null v is measured unconstrained and its width subtracted too.
     */
    public final int availableWidth(ImageView headerView, View v, int textProtect) {
        final float scale = headerView.getResources().getDisplayMetrics().density;
        int trunkSize = (int) (40 * scale + 0.5);
        int paddingTotal = (int) (20 * scale + 0.5);
        int total = trunkSize + paddingTotal;

        if (v != null) {
            v.measure(0, 0);
            total += v.getMeasuredWidth();
        }

        total += (int) (textProtect * scale + 0.5);

        int w = Global.WidthPixels - total;

        return w;
    }

    public final void highlightText(TextView textView, String content, int maxAvailableWidth) {
        TZLog.d("MessageSearchListAdapter", "setStrHighLight content = " + content + ", strMatched = " + keyword);
        // An empty keyword shows the text unchanged; the match is searched twice, once to find the
        // cut point and again in the cut text, since cutting the front moves every index.
        if (!"".equals(keyword)) {
            int beginIn = indexOfKeyword(content);
            if (beginIn < 0) {
                textView.setText(content);
                return;
            }
            int endIn = beginIn + keyword.length();
            if (endIn < 0) {
                textView.setText(content);
                return;
            }

            content = ellipsizeText(textView, content, maxAvailableWidth, endIn);

            beginIn = indexOfKeyword(content);
            endIn = beginIn + keyword.length();
            // If the cut text no longer holds the full match it is shown plain; otherwise the
            // match range is colored.
            if (beginIn == -1 || endIn > content.length()) {
                textView.setText(content);
            } else {
                SpannableStringBuilder style_str = new SpannableStringBuilder(content);
                style_str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_deep)),
                        beginIn, endIn, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(style_str);
            }
        } else {
            textView.setText(content);
        }
    }

    // Cuts the start of the text so that the matched part fits in the available width.
    public final String ellipsizeText(TextView textView, String content, int maxAvailableWidth, int endIn) {
        Paint paint = textView.getPaint();

        String prefix = content.substring(0, endIn);
        Rect rect = new Rect();
        paint.getTextBounds(content, 0, content.length(), rect);
        int totalWidth = rect.width();

        int textWidth = totalWidth / content.length();
        int prefixLength = prefix.length();

        if (textWidth * prefixLength > maxAvailableWidth) {
            int prefixCnt = (maxAvailableWidth / 2) / textWidth;
            int availSpace = content.length() - (prefixLength + prefixCnt);

            if (availSpace < 0) {
                int startIn = prefixLength - prefixCnt + availSpace - (content.length() - prefixLength) / 2;

                String subStr = content.substring(startIn, endIn);
                Rect subRect = new Rect();
                paint.getTextBounds(subStr, 0, subStr.length(), subRect);
                int availableWidth = maxAvailableWidth - subRect.width();
                // Two characters are dropped at the start if less than two characters' width would
                // remain beside the kept part.
                if (availableWidth < textWidth * 2) {
                    startIn += 2;
                }
                content = content.substring(startIn);
            } else {
                int startIn = prefixLength - prefixCnt;

                String subStr = content.substring(startIn, endIn);
                Rect subRect = new Rect();
                paint.getTextBounds(subStr, 0, subStr.length(), subRect);
                int availableWidth = maxAvailableWidth - subRect.width();
                if (availableWidth < textWidth * 2) {
                    startIn += 2;
                }
                content = content.substring(startIn);
            }
        }
        return content;
    }

    public final int indexOfKeyword(String content) {
        // Lower-casing the content here matches the lower-cased keyword from setKeyword, giving a
        // case-insensitive search.
        return content.toLowerCase(Locale.US).indexOf(keyword);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageSearchViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_search_list_item, null);
            viewHolder = new MessageSearchViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.messages_first_listitem_headphoto);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.messages_first_listitem_name);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.messages_first_listitem_status);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.messages_first_listitem_time);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.messages_first_listitem_text);
            viewHolder.timeLayout = convertView.findViewById(R.id.messages_first_listitem_time_layout);
            viewHolder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.v_divider_top_ll);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageSearchViewHolder) convertView.getTag();
        }

        Object object = items.get(position);
        // Non-DTMessage items get no binding and keep whatever a recycled view last showed.
        if (object != null && object instanceof DTMessage) {
            DTMessage message = (DTMessage) object;
            bindMessage(message, viewHolder);
        }

        return convertView;
    }

    public final void bindMessage(DTMessage message, MessageSearchViewHolder viewHolder) {
        viewHolder.contentView.setSingleLine();

        // Name color and boldness are reset on each bind so a recycled row starts from the same
        // look.
        viewHolder.nameView.setTextColor(viewHolder.nameView.getResources().getColor(R.color.black));
        viewHolder.nameView.getPaint().setFakeBoldText(false);

        bindSender(message, viewHolder);
        loadAvatar(message, viewHolder);

        // The body gets the screen width less avatar, padding and a 35 dp margin as its budget.
        highlightText(viewHolder.contentView, message.getContent(), availableWidth(viewHolder.avatarView, null, 35));
        viewHolder.timeView.setText(CallHistoryDbUtil.formatCallListTime(message.getMsgTimestamp()));
    }

    public final void bindSender(DTMessage message, MessageSearchViewHolder viewHolder) {
        String senderName;
        // Messages judged sent by the current user are labelled with the "me" string instead of a
        // looked-up sender name.
        if (message.isSentBySelf(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue())) {
            senderName = DTApplication.getInstance().getString(R.string.me);
        } else {
            senderName = ToolsForMessage.getMessageSenderName(message);
        }
        viewHolder.nameView.setText(senderName);
    }

    public final void loadAvatar(DTMessage message, MessageSearchViewHolder viewHolder) {
        HeadImgMgr.getInstance().displaySenderHead(message, viewHolder.avatarView);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword.toLowerCase(Locale.US);
    }
}
