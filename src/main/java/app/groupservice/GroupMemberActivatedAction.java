/*
 * Keeps a group id and member type, and on execute sends a member-activated notification for them
 * through GroupServiceManager, using the Long argument as the agent id.
 */
package app.groupservice;

import app.group.GroupServiceManager;
import me.syvovik.app.im.log.TZLog;

public class GroupMemberActivatedAction implements GroupServiceAction {
    public int memberType;
    public String groupId;

    public GroupMemberActivatedAction(int memberType, String groupId) {
        this.memberType = memberType;
        this.groupId = groupId;
    }

    @Override
    public void execute(Object object) {
        // Any argument that is not a Long makes this cast throw ClassCastException.
        Long agentId = (Long) object;
        TZLog.i("GroupServiceManager", "GroupMemberActivatedNotifyAction execute agentId = " + agentId);
        GroupServiceManager.getInstance().sendGroupMemberActivatedNotify(groupId, agentId, memberType);
    }
}
