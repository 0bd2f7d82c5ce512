/*
 * Holds one conversation's state as loaded from the database: its members, flags, timestamps and
 * the message to show as its latest. Most fields are public, with plain getters and setters. The
 * logic sits in setLastMessage, which accepts only a fixed set of message types, in the member
 * lookups, and in saveLastReadTime/getSavedTime, which store and read a time in shared preferences
 * keyed by conversationId. Subclasses fix the type in their constructors.
 * ConversationManager.buildConversation fills every field from a row, then sets the members and
 * the last message.
 */
package app.conversation;

import java.util.ArrayList;

import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.message.DTMessage;
import app.tips.ElraniaTipsManager;

public class Conversation {
    public String conversationId = null;

    public String conversationUserId = null;

    public int type = 0;
    public boolean group;
    public String groupOwnerId;
    public int userCount;
    public int groupVersion;
    public int valid = 0;
    public String privateGroupName;
    public int facebookFlag;
    public int unknownFlag;
    /**
     * unknownMsgCount starts at 5 and reservedInt at -2; buildConversation overwrites both from
     * the row, so these defaults only hold for objects built some other way.
     */
    public int unknownMsgCount = 5;
    public boolean reservedFlag;
    public int reservedInt = -2;
    public String reservedString;
    public float reservedFloat = 0;
    public int reservedInt2 = 0;

    public int sendFlag = 0;
    public String extraText;
    public String signature;

    public long reservedTime;
    public String extra;
    public DTMessage lastMessage;
    public DTMessage pendingMessage;
    public DTMessage notice;

    public GroupModel groupModel;

    /**
     * The list is created once and setMembers refills it in place, so a reference taken from
     * getMembers sees later changes; being public, it can still be replaced or set to null, which
     * the lookups guard against.
     */
    public ArrayList<ConversationMember> members = new ArrayList<ConversationMember>();

    public long timestamp;
    public long sortTime;
    public boolean muted = false;
    public boolean stickyOnTop = false;
    public boolean signatureFlag = false;
    public boolean pinned;
    public boolean rewardClicked;
    public long lastCallTime;

    public Conversation() {
    }

    /**
     * Reads back the millisecond value saveLastReadTime stored under the same preference name,
     * returning 0 when none was saved; the key is conversationId, so it must be set before either
     * call.
     */
    public long getSavedTime() {
        return (long) SPUtils.get("SHAREPREFERENCE_NAME_FONTSIZE", conversationId, 0l);
    }

    public int getReservedInt2() {
        return reservedInt2;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserCount() {
        return userCount;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSignatureFlag() {
        return signatureFlag;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    /**
     * Linear scan calling equals on each member's userId, so every member must have a non-null
     * userId; a null or empty list gives false.
     */
    public boolean hasMember(String userId) {
        if (members == null) {
            return false;
        }
        for (ConversationMember m : members) {
            if (m.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the current wall-clock time in milliseconds under this conversation's id, for
     * getSavedTime to read back.
     */
    public void saveLastReadTime() {
        SPUtils.put("SHAREPREFERENCE_NAME_FONTSIZE", conversationId, System.currentTimeMillis());
    }

    /**
     * Clears the existing list and copies the given members into it, so the argument list itself
     * is not kept and later changes to it do not show here; a null argument makes addAll throw.
     */
    public void setMembers(ArrayList<ConversationMember> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setConversationUserId(String conversationUserId) {
        this.conversationUserId = conversationUserId;
    }

    public void setGroupModel(GroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public void setReservedTime(long reservedTime) {
        this.reservedTime = reservedTime;
    }

    /**
     * A non-null message replaces lastMessage only if its type passes the checks below; any other
     * type leaves the previous lastMessage in place, while null clears it. For example, with
     * lastMessage already set, a type-1028 message whose member list lacks the current user
     * changes nothing.
     */
    public void setLastMessage(DTMessage message) {
        if (message != null) {
            try {
            int msgType = message.getMsgType();
            // Accepted types are those that ChatMgr, UtilSecretary or ElraniaTipsManager report as
            // matching, plus the literal codes listed; a new type to be shown as latest has to be
            // added to this condition.
            if (ChatMgr.isNormalMessageType(msgType)
                    || ChatMgr.isSmsMmsMessageType(msgType)
                    || msgType == 308
                    || msgType == 592
                    || msgType == 8300
                    || msgType == 266
                    || msgType == 1048601
                    || msgType == 1048602
                    || UtilSecretary.isSecretaryMsg(msgType)
                    || msgType == 1048608
                    || msgType == 1048625
                    || msgType == 1048626
                    || ElraniaTipsManager.getInstance().isElraniaTipsType(msgType)
                    || msgType == 2513
                    || msgType == 298
                    || msgType == 14) {
                lastMessage = message;
            }
            // a group change message only counts when the current user is among its members
            if(msgType == 1028){
                // The content is parsed as a group member list; a null list keeps lastMessage
                // unchanged, and a parse failure does the same through the catch below.
                ArrayList<String> members = GroupMgr.getInstance().parseGroupMembers(message.getContent()).userIds;
                if(members !=null && members.contains(AccountManager2.getInstance().getUserIdValue())){
                    lastMessage = message;
                }
            }
            } catch (Throwable t) {
                t.printStackTrace();

            }
        } else {
            lastMessage = null;
        }
    }

    /** The message becomes the last message and its timestamp the conversation's. */
    public void updateWithMessage(DTMessage message) {
        // The timestamp is copied even when setLastMessage rejected the message, so timestamp can
        // be newer than lastMessage; message must be non-null because getMsgTimestamp is called on
        // it.
        setLastMessage(message);
        timestamp = message.getMsgTimestamp();
    }

    public void setSendFlag(int flag) {
        this.sendFlag = flag;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public void setReservedFlag(boolean reservedFlag) {
        this.reservedFlag = reservedFlag;
    }

    public void setNotice(DTMessage notice) {
        this.notice = notice;
    }

    public void setRewardClicked(boolean rewardClicked) {
        this.rewardClicked = rewardClicked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setFacebookFlag(int facebookFlag) {
        this.facebookFlag = facebookFlag;
    }

    /**
     * Appends without checking for an existing member with the same userId, so duplicates are
     * possible and the lookups return the first.
     */
    public void addMember(ConversationMember m) {
        members.add(m);
    }

    public void setUnknownFlag(int unknownFlag) {
        this.unknownFlag = unknownFlag;
    }

    /**
     * find conversation member by user id
     *
     * @param userId user id of the conversation member
     * @return null if not found. the member if found
     */
    public ConversationMember findMember(String userId) {
        // Same scan as hasMember, returning the first member whose userId equals the argument.
        if (members == null) {
            return null;
        }
        for (ConversationMember m : members) {
            if (m.getUserId().equals(userId)) {
                return m;
            }
        }
        return null;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    /**
     * Returns the live list, not a copy; buildConversation iterates it and
     * SmsConversation.removeMember changes it through this reference.
     */
    public ArrayList<ConversationMember> getMembers() {
        return members;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }

    public int getType() {
        return type;
    }

    public void setUnknownMsgCount(int unknownMsgCount) {
        this.unknownMsgCount = unknownMsgCount;
    }

    public String getConversationUserId() {
        return conversationUserId;
    }

    public void setPrivateGroupName(String privateGroupName) {
        this.privateGroupName = privateGroupName;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public long getReservedTime() {
        return reservedTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public DTMessage getLastMessage() {
        return lastMessage;
    }

    public void setPendingMessage(DTMessage pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public String getGroupOwnerId() {
        return this.groupOwnerId;
    }

    public void setReservedString(String reservedString) {
        this.reservedString = reservedString;
    }

    public int getGroupVersion() {
        return this.groupVersion;
    }

    public void setReservedInt(int reservedInt) {
        this.reservedInt = reservedInt;
    }

    public DTMessage getNotice() {
        return this.notice;
    }

    public void setReservedFloat(float reservedFloat) {
        this.reservedFloat = reservedFloat;
    }

    public boolean isReservedFlag() {
        return reservedFlag;
    }

    public void setReservedInt2(int reservedInt2) {
        this.reservedInt2 = reservedInt2;
    }

    /**
     * Reads pinned, which ConversationManager never sets, so it stays false unless setPinned is
     * called.
     */
    public boolean isPinnedFlag() {
        return this.pinned;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFacebookFlag() {
        return this.facebookFlag;
    }

    public void setSignatureFlag(boolean signatureFlag) {
        this.signatureFlag = signatureFlag;
    }

    public int getUnknownFlag() {
        return unknownFlag;
    }

    public void setStickyOnTop(boolean isStickyOnTop) {
        this.stickyOnTop = isStickyOnTop;
    }

    public int getValid() {
        return valid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSortTime() {
        return this.sortTime;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUnknownMsgCount() {
        return unknownMsgCount;
    }

    public String getPrivateGroupName() {
        return privateGroupName;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getExtra() {
        return extra;
    }

    public DTMessage getPendingMessage() {
        return pendingMessage;
    }

    public String getReservedString() {
        return this.reservedString;
    }

    public int getReservedInt() {
        return this.reservedInt;
    }

    public float getReservedFloat() {
        return this.reservedFloat;
    }
}
