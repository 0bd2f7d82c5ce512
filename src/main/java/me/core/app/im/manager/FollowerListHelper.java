package me.core.app.im.manager;

import follow.FollowListManager;
import me.core.app.im.datatype.DTGetFollowListInfoCmd;
import me.core.app.im.tpevent.TpClient;

/** The server says the list of users following this one changed: it is read again. */
public class FollowerListHelper {

	public static void onFollowerListIndication(short currentFansCount, short totalFansCount, short offset, int userId) {
		FollowListManager.getInstance().markNeedReload();
		TpClient.getInstance().getFollowListInfo(new DTGetFollowListInfoCmd());
	}
}
