/*
 * Asks TpClient for the favorite user list, marking the command with this task's id as its cookie.
 */
package me.core.app.im.task;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListCmd;
import me.syvovik.app.im.log.TZLog;

public class GetFavoriteUserListTask extends DTTask{

    public GetFavoriteUserListTask() {
        taskType = TaskType.GET_FAVORITE_USER_LIST;
    }

    @Override
    public boolean start2() {
        // A refused start returns false and sends nothing.
        if (!checkCanStart()) return false;
        super.start2();
        TZLog.i("GetFavoriteUserListTask", " start get favorite user list task id = " + getTaskId());
        DTGetFavoriteUserListCmd cmd = new DTGetFavoriteUserListCmd();
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().GetFavoriteUserList(cmd);
        // The state becomes START only after the request has been handed to TpClient.
        setState(TaskState.START);
        return true;
    }
}
