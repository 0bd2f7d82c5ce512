/*
 * Records a received auto-add-friend message and the bonus outcome tied to its invite key. The
 * constructor sets the message, friend and invite identifiers, and the bonus error code, reason
 * and success value are set afterwards.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class ReceiveAutoAddFriendRSupport extends BaseSupport {
    @Expose
    private String messageId;

    @Expose
    private String friendUserId;

    @Expose
    private String friendDeviceId;

    @Expose
    private String invitekey;

    @Expose
    private String bonusErrCode;

    @Expose
    private String bonusErrReason;

    /**
     * An int rather than a boolean, so it holds whatever value the caller passes, and it is 0
     * until setBonusSuccess runs.
     */
    @Expose
    private int bonusSuccess;

    public ReceiveAutoAddFriendRSupport(String messageId, String friendUserId, String friendDeviceId, String invitekey) {
        this.messageId = messageId;
        this.friendUserId = friendUserId;
        this.friendDeviceId = friendDeviceId;
        this.invitekey = invitekey;
    }

    public void setBonusErrCode(String bonusErrCode) {
        this.bonusErrCode = bonusErrCode;
    }

    public void setBonusErrReason(String bonusErrReason) {
        this.bonusErrReason = bonusErrReason;
    }

    public void setBonusSuccess(int bonusSuccess) {
        this.bonusSuccess = bonusSuccess;
    }
}
