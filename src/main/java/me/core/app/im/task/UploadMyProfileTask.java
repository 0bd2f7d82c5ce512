/*
 * Uploads the current profile from MyProfileManager through TpClient in concurrent execute mode,
 * with the task id as the command cookie.
 */
package me.core.app.im.task;

import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class UploadMyProfileTask extends DTTask {

    public UploadMyProfileTask() {
        setTaskType(TaskType.UPLOAD_MYPROFILE);
        setExecuteMode(TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean start2() {
        TZLog.d("UploadMyProfileTask", "UploadMyProfileTask start");
        if(!checkCanStart()){
            return false;
        }
        super.start2();
        DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
        // The profile is read when the task starts, not when it is built, so edits made in between
        // go out too.
        cmd.myProfile = MyProfileManager.getProfile();
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().uploadMyProfile(cmd);
        setState(TaskState.START);
        return true;
    }
}
