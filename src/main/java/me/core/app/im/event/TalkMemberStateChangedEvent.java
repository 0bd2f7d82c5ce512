/*
 * Mutable pair of String identifiers, a talk session id and a user id, set together by the
 * constructor and replaceable one at a time through setters.
 */
package me.core.app.im.event;

public class TalkMemberStateChangedEvent {
    private String userId;
    private String talkSessionId;


    /**
     * The session id comes first and the user id second, the reverse of the field order, so
     * swapping the arguments would silently store each value in the other field.
     */
    public TalkMemberStateChangedEvent(String talkSessionId, String userId) {
        this.userId = userId;
        this.talkSessionId = talkSessionId;
    }

    public String getTalkSessionId() {
        return talkSessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setTalkSessionId(String talkSessionId) {
        this.talkSessionId = talkSessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
