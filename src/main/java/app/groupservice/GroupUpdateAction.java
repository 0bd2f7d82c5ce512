/*
 * Holds the fields of a group create request. execute receives the group message id as its
 * argument and forwards everything to sendCreateGroupRequest.
 */
package app.groupservice;

import java.util.ArrayList;

import app.group.GroupServiceManager;

public class GroupUpdateAction implements GroupServiceAction {
    public String key;
    public int mode;
    public ArrayList members;
    public String extra;

    public GroupUpdateAction(String key, ArrayList members, int mode, String extra) {
        this.key = key;
        this.members = members;
        this.mode = mode;
        this.extra = extra;
    }

    @Override
    public void execute(Object object) {
        // The argument must be a Long. It is unboxed here, so null throws NullPointerException.
        long groupMsgId = (long) object;
        GroupServiceManager.getInstance().sendCreateGroupRequest(key, members, mode, extra, groupMsgId);
    }
}
