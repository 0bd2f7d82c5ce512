/*
 * A task that asks the server, through TpClient, for the HD image of a user or a group. It runs in
 * concurrent mode with a retry limit of 1. start2 checks the task state and the login first, then
 * builds a group or user command carrying the task id as its cookie and moves the task to START.
 */
package app.headimage;

import me.core.app.im.datatype.DTGetGroupHdImageCmd;
import me.core.app.im.datatype.DTGetUserHdImageCmd;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class GetHdImageUrlTask extends DTTask{
	public long userOrGroupId;
	public int category;
	
	public GetHdImageUrlTask(long userOrGroupId, int category)
	{
	    TZLog.d("DTGetHdImageUrlTask", "Profile DTGetHdImageUrlTask() userOrGroupId = " + userOrGroupId +
	    " category = " + category);
		this.taskType = TaskType.GET_HDIMAGE_URL;
		this.userOrGroupId = userOrGroupId;
		this.category = category;
		this.setExecuteMode(TaskExecuteMode.CONCURRENT);
		// At most one retry is allowed for this request.
		this.setMaxRetries(1);
	}
	
	@Override
	public boolean start2()
	{		
	    TZLog.d("DTGetHdImageUrlTask", "yy DTGetHdImageUrlTask start()");
	    
		// A task no longer in INIT returns true without sending again, so starting twice sends
		// only one command.
		if(this.getState() != TaskState.INIT) {
            TZLog.e("DTGetHdImageUrlTask", String.format("DTGetHdImageUrlTask star is not init state(%s)", this.getState().toString()));
            return true;
        }
		
		// Returns false with the state still INIT, so the same task can be started again later.
		if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e("DTGetHdImageUrlTask", "DTGetHdImageUrlTask start when app is not logined");
		    return false;
		}
		
		// super.start2 runs only after both checks pass, so a rejected start never reaches the
		// base class.
		super.start2();
		
		// category 4 is a group, everything else a user
		if (this.category == 4) {
		    TZLog.d("DTGetHdImageUrlTask", " DTGetGroupHdImageCmd id "+ this.userOrGroupId
                    + " category "+ DTHdImageInfo.descCategory(this.category));
		    DTGetGroupHdImageCmd cmd = new DTGetGroupHdImageCmd();
            cmd.setCommandCookie(getTaskId());
            // The numeric id is sent as its decimal string, e.g. 1234 becomes "1234".
            cmd.groupId = this.userOrGroupId + "";
            TpClient.getInstance().getGroupHdImage(cmd);
		} else {
		    TZLog.d("DTGetHdImageUrlTask", " DTGetUserHdImageCmd id " + this.userOrGroupId
                    + " category " + DTHdImageInfo.descCategory(this.category));
		    DTGetUserHdImageCmd cmd = new DTGetUserHdImageCmd();
            cmd.setCommandCookie(getTaskId());
            cmd.targetUserId = this.userOrGroupId + "";
            TpClient.getInstance().getUserHdImage(cmd);
		}
		
		// START is set after the command has been handed to TpClient, in both branches.
		this.setState(TaskState.START);

		return true;
	}
	
}
