/*
 * Holds one participant of a talk session: session, user and account ids, a display name, a
 * numeric state and several timestamps, plus a toString for logging. The enter, deny, kick-out and
 * id accessors at the end are second names for existing fields, so each such pair shares one
 * stored value.
 */
package app.talk;

public class SessionMember {
    public String sessionId;
    public String userId;
    public String userName;
    public int state;
    public long joinTime;
    public long leaveTime;
    public long startTime;
    public long endTime;
    public long accountId;

    public long getAccountId() {
        return accountId;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLeaveTime() {
        return leaveTime;
    }

    public int getState() {
        return state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    // The member's enter, deny and kick-out times and its elrania id are kept in the fields
    // TalkDbUtil stores under JoinTime, IgnoreTime, KickedOutTime and ElraniaID.
    public long getEnterTime() { return endTime; }
    /**
     * Enter time is endTime: setEnterTime and setEndTime overwrite each other, and getEnterTime
     * always equals getEndTime.
     */
    public void setEnterTime(long time) { endTime = time; }
    public long getDenyTime() { return joinTime; }
    /**
     * Deny time is joinTime, so setting a deny time replaces the value getJoinTime returns.
     */
    public void setDenyTime(long time) { joinTime = time; }
    public long getKickoutTime() { return startTime; }
    /**
     * Kick-out time is startTime, so the two setters overwrite each other.
     */
    public void setKickoutTime(long time) { startTime = time; }
    /**
     * getDtId, setDtId, setElraniaId, getAccountId and setAccountId all read or write the one
     * accountId field.
     */
    public long getDtId() { return accountId; }
    public void setDtId(long id) { accountId = id; }
    public void setElraniaId(long id) { accountId = id; }

    @Override
    public String toString() {
        // Lists ids, state and name but none of the timestamps.
        StringBuffer fl = new StringBuffer();
        fl.append("sessionId: " + sessionId);
        fl.append(", userId: " + userId);
        fl.append(", accountId: " + accountId);
        fl.append(", state: " + state);
        fl.append(", userName: " + userName);
        return fl.toString();
    }
}
