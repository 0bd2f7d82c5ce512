/*
 * Builds and shows an invite-by-phone dialog from its stored content and type. DialogManager
 * creates it with type 1 after a call and type 2 after an SMS.
 */
package app.dialog2;

import android.app.Activity;

import me.core.app.im.show.dialog.InviteByPhoneDialog;

public class InviteByPhoneTask implements DialogShower {
    public int type;
    public String content;

    public InviteByPhoneTask(String content, int type) {
        this.content = content;
        this.type = type;
    }


    @Override
    public void showDialog(Activity activity) {
        InviteByPhoneDialog inviteByPhoneDialog = new InviteByPhoneDialog(activity, content, type);
        inviteByPhoneDialog.show();
    }
}
