package me.core.app.im.manager;

import android.content.Intent;

import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.message.DTMessage;

/** Group settings changed here or elsewhere: the group is fetched again and the screens refresh. */
public class GroupSettingManager {
	private static final GroupSettingManager INSTANCE = new GroupSettingManager();

	public static GroupSettingManager getInstance() {
		return INSTANCE;
	}

	private static void refresh() {
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE));
	}

	/** Message 1029: the owner changed a setting of the group. */
	public void onGroupSettingMessage(DTMessage message) {
		DTDownloadGroupCmd cmd = new DTDownloadGroupCmd();
		cmd.groupID = ToolsForAll.parseLong(message.getConversationUserId());
		TpClient.getInstance().downloadGroup(cmd);
	}

	public void onMemberAddSettingUpdated(long groupId) {
		refresh();
	}

	public void onDownloadGroupResponse(DTDownloadGroupResponse response) {
		if (response.getErrCode() == 0) {
			refresh();
		}
	}
}
