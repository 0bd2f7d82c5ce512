/*
 * Sends one add-favorite-user command as a serial task. The command cookie is set to the task id,
 * the same key TaskManager.onTaskDone uses to find the task. If checkCanStart fails, nothing is
 * sent and the task stays in INIT.
 */
package me.core.app.im.task;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTAddFavoriteUserCmd;
import me.syvovik.app.im.log.TZLog;

public class AddFavoriteUserTask extends DTTask {
    public long userId;

    public AddFavoriteUserTask(long userId) {
        this.userId = userId;
        taskType = TaskType.ADD_FAVORITE_USER;
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();
        TZLog.i("AddFavoriteUserTask", " start add favorite user task id = " + getTaskId());
        DTAddFavoriteUserCmd cmd = new DTAddFavoriteUserCmd();
        cmd.mUserId = userId;
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().AddFavoriteDTUser(cmd);
        setState(TaskState.START);
        return true;
    }
}
