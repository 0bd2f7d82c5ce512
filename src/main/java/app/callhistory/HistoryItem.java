/*
 * Holds one row of a history list, which is either a message entry backed by message or a call
 * entry backed by callRecord, plus display state such as selection, read flag, unread count and
 * media type. The messageItem flag decides which of the two backing objects getTitle2 reads.
 * getTitle2 fills title lazily on its first call and caches it, so a value set earlier through
 * setTitle or an earlier call wins over any later lookup.
 */
package app.callhistory;

import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;

public class HistoryItem {

    public int position = 0;
    public String title;
    public int duration = 0;
    public DTMessage message;
    public CallRecord callRecord;
    public boolean selected;
    /**
     * Chooses the title source in getTitle2: true reads message, false reads callRecord; the other
     * field is ignored for the title.
     */
    public boolean messageItem = false;
    public int mediaType = 0;
    public int count = 0;
    public boolean read;

    public CallRecord getCallRecord() {
        return callRecord;
    }

    public DTMessage getMessage() {
        return message;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Resolution order: a message item asks ToolsForMessage for a name from the conversation user
     * id; a non-message item uses the call record's title; with neither, the localized unknown
     * string. A message item whose message is null leaves title null, so the lookup runs again on
     * the next call.
     */
    public String getTitle2() {
        if(title == null) {
            if(isMessageItem()) {
                if (message != null) {
                    String name = ToolsForMessage.GetTitleNameForHistory(Long.valueOf(message.getConversationUserId()));
                    title = name;
                }
            } else if(callRecord != null) {
                title = getCallRecord().getTitle();
            } else {
                title = DTApplication.getInstance().getString(R.string.unknown);
            }
        }
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isMessageItem() {
        return messageItem;
    }

    public void setCallRecord(CallRecord callRecord) {
        this.callRecord = callRecord;
    }

    public void setMessage(DTMessage message) {
        this.message = message;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setMessageItem(boolean messageItem) {
        this.messageItem = messageItem;
    }

}
