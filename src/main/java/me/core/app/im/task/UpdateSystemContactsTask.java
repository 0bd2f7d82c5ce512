/*
 * Uploads added and deleted system contacts as a concurrent task and keeps a global count of
 * update tasks not yet finished. The count rises in the constructor and falls in onDone only when
 * no retry follows, so getUpdateCount shows whether any contact update is still outstanding.
 */
package me.core.app.im.task;

import java.util.ArrayList;

import me.core.app.im.datatype.DTUpdateSystemContactsCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class UpdateSystemContactsTask extends DTTask {
    public ArrayList addContacts;
    public ArrayList deleteContacts;

    /**
     * Guarded by countLock; read it through getUpdateCount.
     */
    public static int updateCount = 0;
    public static Object countLock = new Object();

    public UpdateSystemContactsTask(ArrayList addContacts, ArrayList deleteContacts) {
        this.taskType = TaskType.UPDATE_SYSTEMCONTACT;
        this.addContacts = addContacts;
        this.deleteContacts = deleteContacts;
        setExecuteMode(DTTask.TaskExecuteMode.CONCURRENT);

        // Count the pending update tasks.
        synchronized (countLock) {
            updateCount++;
            TZLog.d("ContactTask", "DTUpdateSystemContactsTask add update count = " + updateCount);
        }
    }

    public static int getUpdateCount() {
        synchronized (countLock) {
            return updateCount;
        }
    }

    /**
     * Example with the default maxRetries of 2: the first two failures return true and leave the
     * count unchanged, while a third failure or any success returns false and decrements it.
     */
    @Override
    public boolean onDone(boolean success) {
        boolean isStart = super.onDone(success);

        // Remove the finished update count when the task will not be retried.
        if (!isStart) {
            synchronized (countLock) {
                updateCount--;
                TZLog.d("ContactTask", "DTUpdateSystemContactsTask onTaskDone remove count = " + updateCount);
            }
        }
        return isStart;
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();
        DTUpdateSystemContactsCmd cmd = new DTUpdateSystemContactsCmd();
        cmd.AskDelArray = deleteContacts;
        cmd.AskAddArray = addContacts;
        String adInfo = AccountManager2.getInstance().getPendingAdInfo();
        // The phone field is sent as an MD5 hex digest of the pending ad info string.
        cmd.myPhoneNumber = DtUtil.md5HexDigest(adInfo);
        cmd.buildFollowerFlag = 0;
        cmd.curFriendListVerCode = ContactManager.friendVersionCode;
        cmd.setCommandCookie(getTaskId());
        TZLog.d("ContactTask", "update syste contacts taskId " + getTaskId());
        TpClient.getInstance().updateSystemContacts(cmd);
        setState(TaskState.START);

        return true;
    }
}
