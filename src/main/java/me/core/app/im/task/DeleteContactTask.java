/*
 * Sends a delete-contacts command with lists of phone and email digests as a concurrent task,
 * using the task id as the cookie.
 */
package me.core.app.im.task;

import java.util.ArrayList;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.log.TZLog;

public class DeleteContactTask extends DTTask {
    public ArrayList md5PhoneList;
    public ArrayList md5EmailList;

    /**
     * Both lists are copied into new lists owned by the task, so later changes to the caller's
     * lists do not alter the command. A null or empty argument leaves the matching list empty
     * rather than null.
     */
    public DeleteContactTask(ArrayList md5PhoneList, ArrayList md5EmailList) {
        this.md5PhoneList = new ArrayList();
        this.md5EmailList = new ArrayList();
        this.taskType = TaskType.DELETE_CONTACTS;
        if(md5PhoneList != null && md5PhoneList.size() > 0){
            this.md5PhoneList.addAll(md5PhoneList);
        }
        if(md5EmailList != null && md5EmailList.size() > 0){
            this.md5EmailList.addAll(md5EmailList);
        }
        setExecuteMode(DTTask.TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();
        TZLog.i("DTDeleteContactTask", " start delete contact task task id = " + getTaskId());
        DTDeleteContactCmd cmd = new DTDeleteContactCmd();
        cmd.bForced = false;
        cmd.md5EmailList = md5EmailList;
        cmd.md5PhoneNumberList = md5PhoneList;
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().deleteContact(cmd);
        setState(TaskState.START);
        return true;
    }
}
