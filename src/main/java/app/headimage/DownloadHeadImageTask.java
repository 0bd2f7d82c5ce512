/*
 * A task that asks ContactManager to download one user's head image at a given version. It runs in
 * concurrent mode and tags the request with its own task id. The request goes out only when start2
 * is called in the INIT state while logged in.
 */
package app.headimage;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.task.DTTask;
import me.syvovik.app.im.log.TZLog;

public class DownloadHeadImageTask extends DTTask {
    public long userId;
    public int imageVersion;

    public DownloadHeadImageTask(long userId, int imageVersion) {
        TZLog.d("DTDownloadHeadimgTask", "Profile DTDownloadHeadimgTask() userId = " + userId +
                " imageVersionCode = " + imageVersion);
        this.taskType = TaskType.DOWNLOAD_HEADIMG;
        this.userId = userId;
        this.imageVersion = imageVersion;
        this.setExecuteMode(TaskExecuteMode.CONCURRENT);
    }

    /**
     * Returns true without acting if the task has already left INIT, so a repeated start is a
     * harmless no-op. Returns false and stays in INIT when the app is not logged in. Otherwise it
     * runs super.start2, sends the request and only then moves to START.
     */
    @Override
    public boolean start2() {
        TZLog.d("DTDownloadHeadimgTask", "yy DTDownloadHeadimgTask start()");
        if (this.getState() != TaskState.INIT) {
            TZLog.e("DTDownloadHeadimgTask",
                    String.format("DTDownloadHeadimgTask star is not init state(%s)", this.getState().toString()));
            return true;
        }

        if(AppConnectionManager.getInstance().isLoggedIn() == false) {
            return false;
        }

        super.start2();
        // The task id is passed with the request alongside userId and imageVersion.
        ContactManager.downloadUserHeadImage(userId, this.getTaskId(), imageVersion);
        this.setState(TaskState.START);

        return true;
    }
}
