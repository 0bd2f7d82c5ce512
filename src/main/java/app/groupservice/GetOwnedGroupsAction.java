/*
 * On execute, asks GroupServiceManager for the list of groups owned and joined by ownerId, using
 * the Long argument as the agent id.
 */
package app.groupservice;

import app.group.GroupServiceManager;
import me.syvovik.app.im.log.TZLog;

public class GetOwnedGroupsAction implements GroupServiceAction {
    public int ownerId;

    public GetOwnedGroupsAction(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void execute(Object object) {
        // The argument must be a Long, or this cast throws ClassCastException.
        Long agentId = (Long) object;
        TZLog.i("GroupServiceManager", "GetOwnedParticipatedGroupListAction execute agentId = " + agentId);
        GroupServiceManager.getInstance().requestOwnedParticipatedGroupList(
                ownerId, agentId);
    }
}
