/*
 * Carries an invitee's match invite key, auto-add-friend message id and matched user id, all set
 * once in the constructor with no setters.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class InviteeSupport extends BaseSupport {
    @Expose
    private String matchInviteKey;

    @Expose
    private String autoAddFriendMsgId;

    @Expose
    private String matchUserId;

    public InviteeSupport(String matchInviteKey, String autoAddFriendMsgId, String matchUserId) {
        this.matchInviteKey = matchInviteKey;
        this.autoAddFriendMsgId = autoAddFriendMsgId;
        this.matchUserId = matchUserId;
    }
}
