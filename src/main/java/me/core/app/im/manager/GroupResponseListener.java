/*
 * Callbacks for the results of group operations: creating a group, renaming it, adding users,
 * deleting the group and removing users. The create and add-users callbacks also receive the
 * command that was sent, and the remove-users callback receives a list of user ids.
 */
package me.core.app.im.manager;

import java.util.ArrayList;

import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;

public interface GroupResponseListener {
    void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd mAddGroupCmd);

    void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response);

    void onAddGroupUsersResponse(DTUpdateGroupUsersResponse response,
                                 DTUpdateGroupUsersCmd mAddGroupUsersCmd);

    void onDeleteGroupResponse(DTDelGroupResponse response);

    void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList<Long> usersOnLineIds);

}
