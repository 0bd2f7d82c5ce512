/*
 * Sends a request for the follow list through the TpClient singleton, passing a newly built
 * command object.
 */
package follow;

import me.core.app.im.datatype.DTGetFollowListInfoCmd;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public abstract class FollowListFetcher {
    public static void requestFollowList() {
        TZLog.d("FollowListUtil", "Profile getFollower list");
        DTGetFollowListInfoCmd tmp = new DTGetFollowListInfoCmd();
        TpClient.getInstance().getFollowListInfo(tmp);	
    }
}
