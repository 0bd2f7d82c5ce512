/*
 * Holds an invite id and a contact, set through setters, and passes both to InviteFriendUtil's
 * confirmation dialog when shown. If unset, they stay 0 and null.
 */
package app.dialog2;

import android.app.Activity;

import me.core.app.im.invite.InviteFriendUtil;

public class InviteSmsTask implements DialogShower {
    public long inviteId;

    public String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }
    
    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    @Override
    public void showDialog(Activity activity) {
        InviteFriendUtil.showInviteConfirmDialog(activity, this.inviteId, contact);    
    }
}
