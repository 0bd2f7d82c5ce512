/*
 * Tracks the recipients of an outgoing call request and how many individual users have not yet
 * responded. A single 60-second timer, started in the constructor, reports the recipient ids to a
 * listener. Each stored id may be a plain user, a cached group contact, or an uncached
 * conversation. addUsers expands these into a pending-user count, and containsUser resolves
 * membership through the same three sources. decrementNoResponseCount lowers the count for each
 * response, and stopTimer cancels the report.
 */
package me.core.app.im.call;

import java.util.ArrayList;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import me.core.app.im.manager.ContactUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class CallingCommand implements DTTimer.TimerListener {
    public static String TAG = "CallingCommand";
    /**
     * A raw list of ids. The casts in addUsers and containsUser require every element to be a
     * Long, otherwise they throw ClassCastException.
     */
    public ArrayList userIds;
    public long lastUpdateTime;
    public DTTimer timer;
    public NoResponseListener listener;
    public int noResponseCount = 0;//how many user didn't respond yet

    /**
     * Appends all ids, then raises the pending count per id. A cached group adds its child count,
     * and a cached plain contact adds 1. An uncached id adds its conversation's user count minus
     * one, and nothing if no conversation exists. Example: a group with 4 children plus a 3-user
     * conversation adds 4 + 2 = 6.
     */
    public void addUsers(ArrayList ids) {
        userIds.addAll(ids);
        for (int i = 0; i < ids.size(); i++) {
            Long userId = (Long) ids.get(i);
            DTContact dtContact = ContactUtil.getContactFromCache(userId);
            if (dtContact == null) {
                TZLog.i(TAG, "dtContact is null");
                Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(userId));
                if (conversation != null) {
                    noResponseCount += conversation.getUserCount() - 1;
                }
            } else {
                if (dtContact.isGroup()) {
                    noResponseCount += dtContact.getChildUsers().size();
                } else {
                    noResponseCount += 1;
                }
            }
        }

        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
    }

    /**
     * Returns true when userId equals a stored id, belongs to the conversation of an uncached
     * stored id, or is a child of a cached group. A cached plain contact matches only by direct
     * equality.
     */
    public boolean containsUser(long userId) {
        for (int i = 0; i < userIds.size(); i++) {
            if ((long) userIds.get(i) == userId) {
                return true;
            }
            DTContact dtContact = ContactUtil.getContactFromCache((Long) userIds.get(i));
            if (dtContact == null) {
                Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(userIds.get(i)));
                if (conversation != null && conversation.hasMember(String.valueOf(userId))) {
                    return true;
                }
            } else {
                if (dtContact.isGroup()) {
                    final int count = dtContact.getChildUsers().size();
                    for (int k = 0; k < count; k++) {
                        DTContact child = (DTContact) dtContact.getChildUsers().get(k);
                        if (child.getUserId() == userId) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * No lower bound is applied, so calling this more often than users were counted drives the
     * value below zero.
     */
    public void decrementNoResponseCount() {
        --noResponseCount;
        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
    }

    public ArrayList getUserIds() {
        return userIds;
    }

    public int getNoResponseCount() {
        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
        return noResponseCount;
    }

    public void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The timer starts here, so the 60 * 1000 ms window runs from construction, not from addUsers.
     * A listener set after it fires never receives the report.
     */
    public CallingCommand() {
        userIds = new ArrayList();
        timer = new DTTimer(60 * 1000, false, this);
        timer.start();
    }

    public void setListener(NoResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the full userIds list however many users have responded. Nothing happens if no
     * listener is set.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (listener != null) {
            listener.onNoResponse(userIds);
        }
    }

    public interface NoResponseListener {
        void onNoResponse(ArrayList data);
    }
}
