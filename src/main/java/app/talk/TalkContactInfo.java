/*
 * Carries one contact's talk details, namely session, user and account ids, nickname, photo URL,
 * display name and a mute flag, through plain getters and setters. The invite accessors at the end
 * reuse those same fields instead of adding new ones, so writing an invite value overwrites the
 * matching contact value on the same instance.
 */
package app.talk;

public class TalkContactInfo {
    public String sessionId;
    public String userId;
    public String accountId;
    public String nickName;
    public String photoUrl;
    public boolean muted;
    public String displayName;
    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // An invite keeps its sender in photoUrl, its group flag in muted, its command group in userId,
    // the talk it replaces in nickName and the sender's elrania id in accountId.
    public void setSenderId(String senderId) { photoUrl = senderId; }
    public boolean isGroup() { return muted; }
    /**
     * setGroup and setMuted write the same flag, so isGroup and isMuted always agree.
     */
    public void setGroup(boolean group) { muted = group; }
    public String getCmdGroupId() { return userId; }
    /**
     * setCmdGroupId overwrites userId, and setPrevSessionId overwrites nickName.
     */
    public void setCmdGroupId(String id) { userId = id; }
    public String getPrevSessionId() { return nickName; }
    public void setPrevSessionId(String id) { nickName = id; }
    public String getElraniaId() { return accountId; }
    /**
     * getElraniaId and getAccountId return the same string.
     */
    public void setElraniaId(String id) { accountId = id; }
}
