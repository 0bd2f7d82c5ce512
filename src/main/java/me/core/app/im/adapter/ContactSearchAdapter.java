/*
 * Shows search results that mix Conversation and DTMessage entries in one list, binding each one
 * into a shared row layout. getView recycles rows through ViewHolder and dispatches on the element
 * type. Conversations get a head image, status, time, name and a last-message or draft preview,
 * while messages get their conversation's title and head plus the message text. Both paths call
 * highlightMatch, which colors the first case-insensitive occurrence of the query after
 * ellipsizeAroundMatch trims the text to the width from getAvailableWidth. setQuery must run
 * before any row is bound, because indexOfQuery searches for the stored query.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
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

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.callhistory.db.CallHistoryDbUtil;
import app.stats.GaTracker;
import conversationtype.ConversationTypes;
import emoji.EmojiFormatter;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.headimg.HeadImgMgr.HeaderType;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.BossPushManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForPresence;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ContactSearchAdapter extends BaseAdapter {
    /**
     * Rows in display order. A Conversation or DTMessage element gets bound; any other element, or
     * null, yields the inflated row with nothing set.
     */
    public ArrayList items;
    public ArrayList cachedItems;
    public ArrayList pendingItems;
    public Context context;
    /**
     * Lowercased with Locale.US, and null until setQuery runs.
     */
    public String query;

    /**
     * A null filteredItems leaves the list empty.
     */
    public ContactSearchAdapter(Context context, List filteredItems) {
        this.items = new ArrayList();
        this.cachedItems = new ArrayList();
        this.pendingItems = new ArrayList();
        this.context = context;
        if (filteredItems != null) {
            addItems(filteredItems);
        }
    }

    /**
     * Neither this method nor clearItems notifies the list view, so callers refresh it themselves
     * after changing the rows.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        this.items.clear();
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
    public View getView(int position, View container, ViewGroup parent) {
        // The holder is built only for a freshly inflated row. A recycled row keeps its old
        // contents in every view that the chosen bind method does not set again.
        ViewHolder holder;
        if (container == null) {
            container = LayoutInflater.from(context).inflate(R.layout.message_search_list_item, null);
            holder = new ViewHolder();
            holder.headImage = container.findViewById(R.id.messages_first_listitem_headphoto);
            holder.nameView = container.findViewById(R.id.messages_first_listitem_name);
            holder.statusView = container.findViewById(R.id.messages_first_listitem_status);
            holder.timeView = container.findViewById(R.id.messages_first_listitem_time);
            holder.contentView = container.findViewById(R.id.messages_first_listitem_text);
            holder.timeLayout = container.findViewById(R.id.messages_first_listitem_time_layout);
            holder.dividerLayout = container.findViewById(R.id.v_divider_top_ll);
            container.setTag(holder);
        } else {

            holder = (ViewHolder) container.getTag();
        }

        Object obj = items.get(position);

        if (null != obj) {
            if (obj instanceof Conversation) {
                bindConversation((Conversation) obj, holder);
                return container;
            }

            if (obj instanceof DTMessage) {
                bindMessageRow((DTMessage) obj, holder);
                return container;
            }
        }

        return container;
    }

    public final void setPreviewText(ViewHolder holder, String content) {
        // The regex matches a literal backslash followed by n, not a newline character, and
        // replaces each one with a space.
        content = content.replaceAll("\\\\n", " ");
        SpannableString strMsg = EmojiFormatter.format(context, content);
        // When EmojiFormatter returns null, the raw text is shown uncut. Otherwise the spanned
        // text is capped at 44 chars, so a 60-char preview shows chars 0 to 43.
        if (null == strMsg) {
            holder.contentView.setText(content);
        } else {
            if (strMsg.length() > 44) {
                holder.contentView.setText(strMsg.subSequence(0, 44));
            } else {
                holder.contentView.setText(strMsg);
            }
        }
    }

    public final void loadHeadImage(Conversation conversation, ViewHolder holder) {
        // The avatar source depends on the conversation type. Type 0 parses the conversation id,
        // which stays 0 if it is not numeric. Type 3 uses the first phone number, id-based types
        // parse the conversation user id, and type 1 loads a contact head by user id. Any other
        // type leaves headImage as it was.
        if (conversation.getType() == 0) {
            long conversationId = 0;
            try {
                conversationId = Long.parseLong(conversation.getConversationId());
            } catch (NumberFormatException e) {

            }

            if (conversation.isGroup()) {
                GroupModel groupModel = ContactDataManager.getInstance().getGroupById(conversationId);
                // A known group uses its stored group id, and an unknown one falls back to the
                // parsed id.
                if (groupModel != null) {
                    HeadImgMgr.getInstance().displayHeadImg(groupModel.getGroupId(), HeaderType.Elrania, holder.headImage);
                } else {
                    HeadImgMgr.getInstance().displayHeadImg(conversationId, HeaderType.Elrania, holder.headImage);
                }
            } else {
                ContactListItemModel contactListItemModel = ContactDataManager.getInstance().getContactById(conversationId);
                if (contactListItemModel != null) {
                    HeadImgMgr.getInstance().displayHead(contactListItemModel.getContactId(), contactListItemModel.getUserId(), contactListItemModel.getSocialID(),  contactListItemModel.getPhotoUrl(), null,
                            contactListItemModel.getContactNameForUI(), holder.headImage);
                } else {
                    HeadImgMgr.getInstance().displayHeadById(conversationId, HeaderType.Elrania, holder.headImage);
                }
            }
        } else if (conversation.getType() == 3) {
            // The phone number is read before the group check, so an empty phone list throws
            // IndexOutOfBoundsException even for a group conversation.
            String phoneNumber = (String) ((GroupConversation) conversation).getPhoneNumbers().get(0);

            if (conversation.isGroup()) {
                HeadImgMgr.getInstance().displayHeadImgByName(conversation.getConversationId(), HeaderType.Local, holder.headImage);
                return;
            }

            // A contact found by number gets its full head, and an unknown number gets a head
            // drawn from the number itself.
            ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(phoneNumber);
            if (contact != null) {
                HeadImgMgr.getInstance().displayHead(contact.getContactId(), contact.getUserId(), 0,  null, phoneNumber, contact.getContactNameForUI(),
                        holder.headImage);
            } else {
                HeadImgMgr.getInstance().displayHeadByNickname(phoneNumber, holder.headImage);
            }
        } else if (ConversationTypes.isIdBasedType(conversation.getType())) {
            long id = 0;

            try {
                id = Long.parseLong(conversation.getConversationUserId());
            } catch (NumberFormatException e) {

            }
            HeadImgMgr.getInstance().displayHeadImg(id, HeaderType.Elrania, holder.headImage);
        } else if (conversation.getType() == 1) {
            long userId = 0;
            try {
                userId = Long.parseLong(conversation.getConversationUserId());
            } catch (NumberFormatException e) {

            }
            HeadImgMgr.getInstance().displayContactHead(0, 0, userId, null, holder.headImage);
        }
    }

    /**
     * The draft (conversation extra, trimmed) wins. Text types skip their preview when a draft
     * exists, and every other type is overwritten by the draft block at the end. Types not listed
     * leave contentView as the caller emptied it.
     */
    public final void bindMessageContent(DTMessage lastMessage, ViewHolder holder, String title, Conversation conversation) {
        // Message draft has the  highest priority
        String content = null;
        if (conversation.getExtra() != null) {
            content = conversation.getExtra().trim();
        }

        // The direction is decided by DTMessage.isSentMsg with the current user id and a DtAppInfo
        // value, and it picks the send or get string in each media case below.
        boolean isOut = lastMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());

        switch (lastMessage.getMsgType()) {
            case 1:
            case 266:
            case 308:
            case 8298:
            case 8300:
            case 1048648:
                if ((content == null || content.isEmpty())) {
                    CharSequence textContent = MessageUtil.getMessageDisplayContent(lastMessage);
                    if (textContent != null) {
                        setPreviewText(holder, (String) textContent);
                    }
                }
                break;
            case 2:
            case 17:
            case 91:
                if (isOut) {
                    holder.contentView.setText(R.string.message_content_image_send);
                } else {
                    holder.contentView.setText(R.string.message_content_image_get);
                }
                break;
            case 9:
                if (isOut) {
                    holder.contentView.setText(R.string.message_content_voice_send);
                } else {
                    holder.contentView.setText(R.string.message_content_voice_get);
                }
                break;
            case 592:
                // Type 592 sets text only for incoming messages. Outgoing ones stay empty.
                if (!isOut) {
                    holder.contentView.setText(R.string.message_content_voicemail_get);
                }
                break;
            case 6:
            case 19:
            case 92:
                if (isOut) {
                    holder.contentView.setText(R.string.message_content_video_send);
                } else {
                    holder.contentView.setText(R.string.message_content_video_get);
                }
                break;
            case 3:
            case 18:
            case 93:
                if (isOut) {
                    holder.contentView.setText(R.string.message_content_location_send);
                } else {
                    holder.contentView.setText(R.string.message_content_location_get);
                }
                break;
            case 5:
            case 94:
                if (isOut) {
                    holder.contentView.setText(R.string.message_content_contact_send);
                } else {
                    holder.contentView.setText(R.string.message_content_contact_get);
                }
                break;
            case 1048601:
            case 1048602:
                // No null check is made here, so these share types rely on
                // getMessageDisplayContent returning a value.
                String shareTemplateTxt = MessageUtil.getMessageDisplayContent(lastMessage).toString();
                holder.contentView.setText(shareTemplateTxt);
                break;
            case 14:
                String giftContent = lastMessage.getContent();
                if (giftContent != null) {
                    String message;
                    if (isOut) {
                        // The send and receive templates take the gift and the title in opposite
                        // order.
                        message = String.format("%s", String.format(context.getString(R.string.more_gift_chat_message_send), giftContent, title));
                    } else {
                        message = String.format("%s", String.format(context.getString(R.string.more_gift_chat_message_receiver), title, giftContent));
                    }

                    SpannableString strMessage = new SpannableString(message);
                    // Unlike the text preview, gift text is not run through EmojiFormatter, but
                    // the same 44-char cap applies.
                    if (strMessage.length() > 44) {
                        holder.contentView.setText(strMessage.subSequence(0, 44));
                    } else {
                        holder.contentView.setText(strMessage);
                    }
                }

                break;
        }

        // If it has Draft
        if (content != null && !content.isEmpty()) {
            // The draft is shown as "[draft label] text" and colored by
            // ToolsForAll.SetForegroundColorSpan. Only the emoji-formatted branch applies the
            // 44-char cap; the plain branch shows the whole draft.
            String displayContent = String.format("[%s] %s", DTApplication.getInstance().getString(R.string.draft), content);

            {
                SpannableString strMsg = EmojiFormatter.format(context, displayContent);
                if (null == strMsg) {
                    strMsg = new SpannableString(displayContent);
                    strMsg = ToolsForAll.SetForegroundColorSpan(displayContent, strMsg);
                    holder.contentView.setText(strMsg);
                } else {
                    strMsg = ToolsForAll.SetForegroundColorSpan(displayContent, strMsg);
                    if (strMsg.length() > 44) {
                        holder.contentView.setText(strMsg.subSequence(0, 44));
                    } else {
                        holder.contentView.setText(strMsg);
                    }
                }
            }
        }
    }

    public void setQuery(String query) {
        // Lowercasing here and in indexOfQuery with the same fixed locale makes matching
        // case-insensitive regardless of the device locale. A null argument throws
        // NullPointerException.
        this.query = query.toLowerCase(Locale.US);
    }

    public final int indexOfQuery(String text) {
        // Returns the start of the first match in the lowercased text, or -1 when there is none.
        return text.toLowerCase(Locale.US).indexOf(query);
    }

    public final String ellipsizeAroundMatch(TextView referenceView, String text,
                                        int availableWidth, int endOfQuery) {

        // Estimates each char's width as the whole text's width divided by its length. If the text
        // up to the end of the match fits in availableWidth, the text is returned unchanged.
        // Otherwise leading text is dropped so that about half the width's worth of chars stays
        // before the match end. Example: for 100 chars, 1000 px wide, endOfQuery 80 and
        // availableWidth 400, avgWidth is 10 and 800 exceeds 400. numOfWords is then 20, so the
        // text from index 60 is returned.
        Paint textPaint = referenceView.getPaint();
        String before = text.substring(0, endOfQuery);
        Rect beforeBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), beforeBounds);
        int textWidth = beforeBounds.width();

        int textLength = text.length();
        // Integer division, so a text narrower than its char count gives avgWidth 0.
        final int avgWidth = (int) (textWidth / textLength);
        int queryEnd = before.length();

        if (avgWidth * queryEnd > availableWidth) {
            // The number of chars that fill half the available width at the average char width.
            int numOfWords = (availableWidth / 2) / avgWidth;
            int remainingWidth = textLength - (queryEnd + numOfWords);
            if (remainingWidth < 0) {
                // Used when too few chars follow the match to fill the other half, pulling the
                // start further left. Example: 90 chars with endOfQuery 80, avgWidth 10 and
                // availableWidth 400 give remainingWidth -10, so startPos is 80 - 20 - 10 - 5 =
                // 45.
                int startPos = queryEnd - numOfWords + remainingWidth
                        - (textLength - queryEnd) / 2;
                String margin = text.substring(startPos, endOfQuery);
                Rect marginTextBounds = new Rect();
                textPaint.getTextBounds(margin, 0, margin.length(), marginTextBounds);
                int width = availableWidth - marginTextBounds.width();
                // If the kept text before the match end leaves less than two average chars of
                // room, two more leading chars are dropped.
                if (width < (avgWidth * 2)) {
                    startPos += 2;
                }
                return text.substring(startPos);
            } else {
                int startPos = queryEnd - numOfWords;
                String margin = text.substring(startPos, endOfQuery);
                Rect marginTextBounds = new Rect();
                textPaint.getTextBounds(margin, 0, margin.length(), marginTextBounds);
                int width = availableWidth - marginTextBounds.width();
                if (width < (avgWidth * 2)) {
                    startPos += 2;
                }
                return text.substring(startPos);
            }
        } else {
            return text;
        }
    }

    @SuppressWarnings("deprecation")
    public final int getAvailableWidth(ImageView headImage, View rightView, int margin) {
        Resources res = headImage.getResources();
        float displayDensity = res.getDisplayMetrics().density;
        int leftPadding = (int) (20 * displayDensity + 0.5);
        int headImageWidth = (int) (40 * displayDensity + 0.5);
        int rightPadding = (int) (margin * displayDensity + 0.5);

        int rightExtra = 0;

        // rightExtra is still 0 at this point, and the right view's width is added separately
        // below.
        int totalPadding = leftPadding + headImageWidth + rightExtra + rightPadding;

        if (rightView != null) {
            // Both measure specs are 0, which means UNSPECIFIED, so the view reports its natural
            // wrap-content width.
            rightView.measure(0, 0);
            rightExtra = rightView.getMeasuredWidth();

            totalPadding += rightExtra;
        }

        return Global.WidthPixels - totalPadding;
    }

    public final void highlightMatch(TextView referenceView, String content, int availableWidth) {
        TZLog.d("MessageSearchListAdapter", "setStrHighLight content = " + content + ", strMatched = " + query);

        // if there is no query string, don't need to highlight the matching word
        if ("".equals(query)) {
            referenceView.setText(content);
            return;
        }

        int match = indexOfQuery(content);

        if (match < 0) {
            referenceView.setText(content);
            return;
        }

        int endOfQuery = match + query.length();

        if (endOfQuery >= 0) {
            // Trimming shifts indices, so the query is searched again in the shortened text before
            // the span is placed.
            content = ellipsizeAroundMatch(referenceView, content, availableWidth,
                    endOfQuery);

            match = indexOfQuery(content);
            int queryEnd = match + query.length();

            if ((match == -1) || (queryEnd > content.length())) {
                // the match is no longer fully inside the ellipsized text
                referenceView.setText(content);
                return;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // The span covers match through queryEnd exclusive in the blue_deep color.
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_deep)), match, queryEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            referenceView.setText(ssb);
        } else {
            referenceView.setText(content);
        }
    }

    public final void bindConversation(Conversation conversation, ViewHolder holder) {
        DTMessage lastMessage = conversation.getLastMessage();

        // a single conversation must carry a numeric user id
        if (conversation.getType() == 0 &&
                !(conversation.getConversationUserId().matches("[\\d]+"))) {
            // The change is made on the conversation object itself, and it sends loadHeadImage
            // below down its type 3 branch.
            conversation.setType(3);

            GaTracker.getInstance().setFlag("Conversaiton type is chatapp conversation userId not correct conversationId = " +
                    conversation.getConversationUserId() + " chatappId = " + DtAppInfo.getInstance().getAccountId(), false);
        }

        // service conversations show the name in the theme color
        if (conversation.getType() == 4) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.app_theme_base_blue));
        } else {
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.black));
        }
        // Resets single-line mode because the secretary branch below makes contentView multi-line,
        // and rows are recycled.
        holder.contentView.setSingleLine();

        loadHeadImage(conversation, holder);

        // An invalid type 0 conversation shows a status. For a group, the dissolved label replaces
        // the presence text, and the reserved flag picks gray over red.
        if (conversation.getType() == 0 && conversation.getValid() == 1) {
            String strInvalid = String.format("(%s)", ToolsForPresence.GetInValidStr(conversation.isGroup()));
            if (conversation.isGroup()) {
                strInvalid = DTApplication.getInstance().getString(R.string.group_dissolved);
            }

            holder.statusView.setText(strInvalid);
            if (conversation.isReservedFlag()) {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.light_gray_text));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }

            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setText("");
            holder.statusView.setVisibility(View.GONE);
        }

        String title = ToolsForMessage.GetTitleNameForMessage(conversation);

        // This branch covers a draft with no last message. The draft is shown without the 44-char
        // cap, and an empty trimmed draft leaves the content and time views unset. A null message
        // with a null draft falls to the else branch and binds no name, time or content.
        if (null == lastMessage && conversation.getExtra() != null) {
            TZLog.d("MessageSearchListAdapter", "getView, message is null, has draft");
            String content = conversation.getExtra().trim();

            if (content != null && !content.isEmpty()) {
                String displayContent = String.format("[%s] %s", DTApplication.getInstance().getString(R.string.draft), content);

                {
                    SpannableString strMsg = EmojiFormatter.format(context, displayContent);
                    if (null == strMsg) {
                        strMsg = new SpannableString(displayContent);
                        strMsg = ToolsForAll.SetForegroundColorSpan(displayContent, strMsg);
                        holder.contentView.setText(strMsg);
                    } else {
                        strMsg = ToolsForAll.SetForegroundColorSpan(displayContent, strMsg);
                        holder.contentView.setText(strMsg);
                    }
                }
                holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(conversation.getReservedTime()));
            }

            highlightMatch(holder.nameView, title, getAvailableWidth(holder.headImage, holder.timeLayout, 20));

        } else {
            TZLog.i("MessageSearchListAdapter", "getView, message not null");
            if (null != lastMessage) {
                holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(lastMessage.getMsgTimestamp()));
                highlightMatch(holder.nameView, title, getAvailableWidth(holder.headImage, holder.timeLayout, 20));
                // Cleared first because bindMessageContent leaves contentView empty for types it
                // does not list and for outgoing type 592.
                holder.contentView.setText("");
                bindMessageContent(lastMessage, holder, title, conversation);
                // Update headImage for secretary message
                if (UtilSecretary.isSecretaryMsg(lastMessage)) {
                    holder.headImage.setImageResource(R.drawable.head_secretary);
                    Object shortContent = UtilSecretary.getConversationContent(lastMessage);
                    if (shortContent instanceof SpannableString) {
                        if (lastMessage.getMsgType() == 14 ||
                                lastMessage.getMsgType() == 532 ||
                                lastMessage.getMsgType() == 595 ||
                                lastMessage.getMsgType() == 596 ||
                                lastMessage.getMsgType() == 597 ||
                                lastMessage.getMsgType() == 10003 ||
                                lastMessage.getMsgType() == 2301 ||
                                lastMessage.getMsgType() == 2302 ||
                                lastMessage.getMsgType() == 10000 ||
                                lastMessage.getMsgType() == 10004 ||
                                lastMessage.getMsgType() == 2001) {
                            SpannableString spannableStr = (SpannableString) shortContent;
                            SpannableString strMsg = EmojiFormatter.format(DTApplication.getInstance(), spannableStr.toString());
                            holder.contentView.setText(strMsg);
                        } else {
                            holder.contentView.setText(((SpannableString) shortContent).toString());
                        }
                    } else {
                        if (lastMessage.getMsgType() == 1813 || lastMessage.getMsgType() == 1814) {
                            BossPushInfo bossPushInfo = BossPushManager.getInstance().getBossPushInfo(lastMessage);
                            if (null != bossPushInfo) {
                                String bossText = bossPushInfo.pushContent;
                                holder.contentView.setText(bossText);
                            }
                        } else {
                            holder.contentView.setText((String) shortContent);
                        }
                    }
                    holder.nameView.setText(holder.nameView.getResources().getString(R.string.secretary_title));
                    holder.contentView.setSingleLine(false);
                    holder.contentView.setMaxLines(3);
                }
            }
        }
    }

    public final void bindMessageRow(DTMessage message, ViewHolder holder) {
        // Resets style that bindConversation may have changed on a recycled row: single-line mode,
        // text color and fake bold.
        holder.contentView.setSingleLine();
        holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.black));
        holder.nameView.getPaint().setFakeBoldText(false);

        // The lookup must find a conversation, because loadHeadImage reads its type. The message
        // text is highlighted rather than the name, with a 35dp right margin and no right view.
        Conversation conversation = ConversationMgr.getInstance().getConversation(message.getConversationId());
        String title = ToolsForMessage.GetTitleNameForMessage(conversation);
        holder.nameView.setText(title);
        loadHeadImage(conversation, holder);

        highlightMatch(holder.contentView, message.getContent(), getAvailableWidth(holder.headImage, null, 35));

        holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(message.getMsgTimestamp()));
    }

    /**
     * Holds the views found once when a row is inflated and kept in the row's tag.
     */
    public static class ViewHolder {
        public ImageView headImage;
        public TextView nameView;
        public TextView statusView;
        public TextView timeView;
        public TextView contentView;
        public View timeLayout;
        public LinearLayout dividerLayout;
    }

}
