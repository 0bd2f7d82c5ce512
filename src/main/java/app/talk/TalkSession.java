package app.talk;

import java.util.ArrayList;

/**
 * One push-to-talk session: a one-to-one talk (the peer's id is the session id) or a group talk
 * run through a command group. Members and their join/leave records are kept in memory.
 */
public class TalkSession {
    private String sessionId;
    private boolean group;
    private String friendUserId;
    private String ownerId;
    private String name;
    private String peerId;
    private String cmdGroupId;
    private long createTime;
    private long lastActiveTime;
    private long receiveInviteTime;
    private int state;
    private int inviteMissCount;
    private int unreadCount;
    private ArrayList members = new ArrayList();
    private ArrayList records = new ArrayList();

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    // The talk, its conversation, its buddy (one-to-one) and its group (group talk) all go by the session id.
    public String getTalkId() { return sessionId; }
    public String getConversationId() { return sessionId; }
    public String getBuddyId() { return sessionId; }
    public String getGroupId() { return sessionId; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    public String getFriendUserId() { return friendUserId; }
    public void setFriendUserId(String friendUserId) { this.friendUserId = friendUserId; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return name; }
    public String getGroupName() { return name; }
    public String getPeerId() { return peerId; }
    public void setPeerId(String peerId) { this.peerId = peerId; }
    /** The group the talk runs through; a one-to-one talk uses its session id. */
    public String getCmdGroupId() { return cmdGroupId; }
    public void setCmdGroupId(String cmdGroupId) { this.cmdGroupId = cmdGroupId; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getLastActiveTime() { return lastActiveTime; }
    public void setLastActiveTime(long lastActiveTime) { this.lastActiveTime = lastActiveTime; }
    public long getReceiveInviteTime() { return receiveInviteTime; }
    public void setReceiveInviteTime(long receiveInviteTime) { this.receiveInviteTime = receiveInviteTime; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getInviteMissCount() { return inviteMissCount; }
    public void setInviteMissCount(int inviteMissCount) { this.inviteMissCount = inviteMissCount; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public ArrayList getMembers() { return members; }
    public void setMembers(ArrayList members) { this.members = members; }
    public ArrayList getRecords() { return records; }
    public void setRecords(ArrayList records) { this.records = records; }
    public void addRecord(SessionRecord record) { records.add(record); }
}
