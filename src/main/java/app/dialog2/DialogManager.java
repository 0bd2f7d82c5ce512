/*
 * Lazily created singleton holding a first-in, first-out queue of DialogShower tasks, plus static
 * helpers that decide what happens to an invite-by-phone dialog. After a call, the dialog is
 * skipped if it was shown before, queued for later when the app cannot show it now, or shown
 * directly on the current screen. After an SMS, it is shown only from a chat screen and is never
 * queued. Both paths require a ready SIM.
 */
package app.dialog2;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.syvovik.app.im.log.TZLog;

public class DialogManager {

    public static DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * FIFO order: enqueue appends and dequeue removes from the head.
     */
    public Queue<DialogShower> queue = new LinkedList<DialogShower>();

    public static void showInviteByPhoneDialog(String content) {
        if (SharedPreferencesUtilForInvite.isInviteByPhoneDialogShow()) {
            TZLog.i("DialogMgr", "InviteByPhone, after call isDialogShowBefore true and return");
            return;
        }
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        // Type 1 marks the after-call variant; showInviteAfterSms uses 2.
        InviteByPhoneTask inviteByPhoneTask = new InviteByPhoneTask(content, 1);
        // The dialog is deferred when there is no foreground activity, the app is in the
        // background, or a call screen is in front.
        if (currentActivity == null || DTApplication.getInstance().isAppInBackground() || currentActivity instanceof CallActivity) {
            // not shown now, queued for the main activity
            Activity mainActivity = DTApplication.getInstance().getMainActivity();
            // Without a main activity or a ready SIM, the task is dropped rather than queued.
            if(mainActivity!=null&& DtUtil.isSimReady(mainActivity)){
                TZLog.i("DialogMgr", "InviteByPhone, after call add to DialogMgr");

                DialogManager.getInstance().enqueue(inviteByPhoneTask);
            }

        } else {
            if (DtUtil.isSimReady(currentActivity)) {
                TZLog.i("DialogMgr", "InviteByPhone, after call show directly");

                inviteByPhoneTask.showDialog(currentActivity);
            }
        }
    }

    public static void showInviteAfterSms(String content) {
        DTActivity mainActivity = DTApplication.getInstance().getCurrentActivity();
        // Anything other than a foreground MessageChatActivity ends here, so the after-SMS invite
        // is never deferred.
        if(mainActivity == null || DTApplication.getInstance().isAppInBackground() || !(mainActivity instanceof MessageChatActivity)){
            TZLog.i("DialogMgr", "InviteByPhone, after sms activity null and return");
            return;
        }

        InviteByPhoneTask inviteByPhoneTask = new InviteByPhoneTask(content, 2);
        if (DtUtil.isSimReady(mainActivity)) {
            TZLog.i("DialogMgr", "InviteByPhone, after sms show directly");
            inviteByPhoneTask.showDialog(mainActivity);
        }
    }
    
    public void enqueue(DialogShower task) {
        queue.offer(task);
    }

    public DialogShower dequeue() {
        // Queue.poll returns null when the queue is empty.
        return (DialogShower) queue.poll();
    }

}
