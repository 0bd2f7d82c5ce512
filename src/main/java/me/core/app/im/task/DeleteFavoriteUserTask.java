/*
 * Sends one delete-favorite-user command as a serial task. The cookie is the task id, which
 * TaskManager.onTaskDone uses to find the task, and the task moves to START after the send. When
 * checkCanStart fails, nothing is sent.
 */
package me.core.app.im.task;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserCmd;
import me.syvovik.app.im.log.TZLog;

public class DeleteFavoriteUserTask extends DTTask {
    public long userId;

    public DeleteFavoriteUserTask(long userId) {
        this.userId = userId;
        taskType = TaskType.DETELE_FAVORITE_USER;
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();
        TZLog.i("DeleteFavoriteUserTask", " start delete favorite user task id = " + getTaskId());
        DTDeleteFavoriteUserCmd cmd = new DTDeleteFavoriteUserCmd();
        cmd.mUserId = userId;
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().DeleteFavoriteDTUser(cmd);

        setState(TaskState.START);
        return true;
    }
}
