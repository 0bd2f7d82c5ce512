/*
 * Sends a request for the super offerwall app ID config list through TpClient. The command carries
 * this task's id as its cookie, the tag given to the constructor, and debug JSON taken from
 * SuperOfferwallMgr when the task starts, and the task runs in concurrent mode.
 */
package me.core.app.im.task;

import me.core.app.im.datatype.DTGetSuperOfferwallAppIDConfigListCmd;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class GetAppIdConfigListTask extends DTTask{
  public int commandTag = 0;
  public GetAppIdConfigListTask(int tag) {
    taskType = TaskType.GET_APPID_CONFIGLIST;
    commandTag = tag;
    setExecuteMode(TaskExecuteMode.CONCURRENT);
  }
  @Override
  public boolean start2() {
    // Returns false before anything is built or sent when the task may not start.
    if(!checkCanStart()){
      return false;
    }
    super.start2();
    TZLog.i("GetAppIDConfigListTask", "GetAppIDConfigListTask start task id = " + getTaskId());
    DTGetSuperOfferwallAppIDConfigListCmd cmd = new DTGetSuperOfferwallAppIDConfigListCmd();
    cmd.setCommandCookie(getTaskId());
    cmd.setCommandTag(commandTag);
    String jsonInfo = SuperOfferwallMgr.getInstance().getAppIdConfigDebugInfo();
    cmd.jsonAppIdInfo = jsonInfo;
    TZLog.d("GetAppIDConfigListTask", "GetAppIDConfigListTask jsonInfo = " + jsonInfo);

    TpClient.getInstance().getSuperOfferwallAppIDConfigList(cmd);
    setState(TaskState.START);
    return true;
  }
}
