/*
 * Uploads the pending Facebook friend additions and deletions as a concurrent task. When there is
 * nothing to add, it marks the account online, records that all friends are uploaded and reports
 * itself done instead of sending. Otherwise it sends the lists with the social id and the
 * friend-list version and waits in START.
 */
package me.core.app.im.task;

import java.util.ArrayList;

import me.core.app.im.datatype.DTUpdateSocialContactsCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.log.TZLog;

public class UpdateFacebookContactsTask extends DTTask {
    public UpdateFacebookContactsTask() {
        this.taskType = TaskType.UPDATE_FACEBOOKCONTACT;
        setExecuteMode(DTTask.TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();

        DTUpdateSocialContactsCmd cmd = new DTUpdateSocialContactsCmd();
        ArrayList arrayList = ContactDataManager.getInstance().getPendingSocialUploads();

        TZLog.i("Facebook", "Facebook upload task fbfriends    " + arrayList.size() + " uploaded" + " taskId = " + getTaskId());
        if (arrayList.size() == 0) {

            TZLog.i("Facebook", "Facebook upload task fbfriends OK");
            AccountManager2.getInstance().setOnline(true);
            SharedPreferencesUtil.SaveisAllFacebookFriendUploaded(true);
            // Completion is reported synchronously through the task manager, which finds the task
            // by id in the concurrent queue, marks it DONE and removes it. Returning false only
            // tells the caller that nothing was sent.
            TaskManager.getInstance().onTaskDone(getTaskId(), true);
            return false;
        } else {
            cmd.socialType = 1;
            cmd.AskAddArray = arrayList;
            cmd.AskDelArray = ContactDataManager.getInstance().getPendingList();
            String myFcaebookId = "";

            if (AccountManager2.getInstance().getLastSearchTermValue().equals("")) {
                myFcaebookId = "";
            } else {
                myFcaebookId = AccountManager2.getInstance().getLastSearchTermValue();
            }

            if (!myFcaebookId.equals("")) {
                // Long.parseLong throws NumberFormatException when the stored value is not a plain
                // number, and an empty value leaves mySocialID unset.
                cmd.mySocialID = Long.parseLong(myFcaebookId);
            }
            cmd.setCommandCookie(getTaskId());
            cmd.curFriendListVerCode = ContactManager.friendVersionCode;
            TpClient.getInstance().updateSocialContacts(cmd);
            setState(TaskState.START);
            return true;
        }
    }
}
