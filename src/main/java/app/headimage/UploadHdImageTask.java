/*
 * A task that uploads the small and big HD images of a user or a group through TpClient. It runs
 * in concurrent mode. start2 checks the state, the login and the image data before it builds the
 * command, then moves the task to START.
 */
package app.headimage;

import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.core.app.im.datatype.DTUpdateUserHdImageCmd;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class UploadHdImageTask extends DTTask {
    public DTHdImageInfo hdImageInfo;

    public UploadHdImageTask(DTHdImageInfo hdImageInfo) {
        TZLog.d("DTUploadHdImageTask", "Profile DTUploadHdImageTask() userOrGroupId = " + hdImageInfo.userOrGroupId +
                " category = " + hdImageInfo.category);

        this.taskType = TaskType.UPLOAD_HDIMAGE;
        this.hdImageInfo = hdImageInfo;
        this.setExecuteMode(TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean start2() {
        TZLog.d("DTUploadHdImageTask", "yy DTUploadHdImageTask start() taskId = " + this.getTaskId());

        // A task already past INIT returns true and sends nothing again.
        if (this.getState() != TaskState.INIT) {
            TZLog.e("DTUploadHdImageTask", String.format("DTUploadHdImageTask star is not init state(%s)", this.getState().toString()));
            return true;
        }

        // The not-logged-in, missing-info and no-image cases all return false with the state left
        // at INIT.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e("DTUploadHdImageTask", "DTUploadHdImageTask start when app is not logined");
            return false;
        }

        if (hdImageInfo == null) {
            return false;
        }

        // One image is enough: if only smallImage is set, the command is sent with bigImage null.
        if (hdImageInfo.smallImage == null && hdImageInfo.bigImage == null) {
            return false;
        }
        // super.start2 is reached only after every precondition has passed.
        super.start2();
        // category 3 is a user, 4 a group
        if (this.hdImageInfo.category == 3) {
            DTUpdateUserHdImageCmd cmd = new DTUpdateUserHdImageCmd();
            cmd.setCommandCookie(getTaskId());
            // The id is sent as its decimal string, and the task id goes along as the command
            // cookie.
            cmd.userId = this.hdImageInfo.userOrGroupId + "";
            cmd.smallImage = this.hdImageInfo.smallImage;
            cmd.bigImage = this.hdImageInfo.bigImage;
            TpClient.getInstance().updateUserHdImage(cmd);

        } else if (this.hdImageInfo.category == 4) {
            DTUpdateGroupHdImageCmd cmd = new DTUpdateGroupHdImageCmd();
            cmd.setCommandCookie(getTaskId());
            cmd.groupId = this.hdImageInfo.userOrGroupId + "";
            cmd.smallImage = this.hdImageInfo.smallImage;
            cmd.bigImage = this.hdImageInfo.bigImage;
            TpClient.getInstance().updateGroupHdImage(cmd);
        }
        // A category other than 3 or 4 sends no command but still reaches START and returns true.
        this.setState(TaskState.START);

        return true;
    }
}
