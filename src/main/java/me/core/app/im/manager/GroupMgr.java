/*
 * Manages group membership for the messaging client, both the commands sent to the server and the
 * group messages exchanged with other users. Outgoing commands (create, add or remove users,
 * rename, delete, quit, download) get a cookie from DTTask.nextId() and are sent through TpClient.
 * Every command except delete-group is first registered in pendingCommands, and the matching
 * on...Response handler finds it again by the response's cookie. Each handler then updates the
 * local database, the conversation and the in-memory group models, sends follow-up group messages,
 * and notifies listeners, EventBus subscribers and per-cookie callbacks. Incoming group messages
 * enter through handleGroupMessage, which dispatches on message type, and invitations made by
 * non-owner members are held per group in pendingAddUsers until the owner's add succeeds or the
 * user is ignored.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.conversation.Conversation;
import app.conversation.ConversationUtil;
import app.conversation.ConversationMgr;
import app.conversation.ConversationMember;
import app.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import grouptype.GroupTypeUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.ContactDbManager;
import app.talk.TalkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTDelGroupCmd;
import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.datatype.DTQuitGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupNameCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.datatype.enums.DTActivityType;
import me.core.app.im.entity.ConMemberEntity;
import me.core.app.im.entity.ConMemberSysEntity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.GroupMemberAddedEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.TalkGroupMemberChangedEvent;
import me.core.app.im.event.TalkKickoutMemberEvent;
import me.core.app.im.event.TemporaryGroupRefreshEvent;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtGroupCommonMessage;
import me.syvovik.app.im.datatype.message.DtGroupEditMessage;
import me.syvovik.app.im.datatype.message.DtGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtSyncGroupContactInfoMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMgr {

    public static byte[] sharedBuffer;

    /**
     * Cookie of the delete-group command started from showDeleteGroupDialog. It is set to the
     * returned cookie when the user confirms and reset to 0 when the user cancels.
     */
    public int pendingDeleteCookie = 0;
    /**
     * Integer cookie to outgoing command object. The keys are ints autoboxed to Integer, so
     * lookups must also pass an int cookie; a Long key would never match. Response handlers cast
     * the value to the command type they expect.
     */
    public HashMap pendingCommands = new HashMap();
    /**
     * GroupResponseListener instances, notified in insertion order after each response has been
     * processed. addListener keeps the list free of duplicates by equals.
     */
    public ArrayList listeners = new ArrayList();
    /**
     * Group id (boxed Long) to ArrayList of PendingAddUser. Every access in this class
     * synchronizes on this map. removePendingAddUser drops a group's key once its list is empty,
     * so a present key always means at least one pending user.
     */
    public HashMap pendingAddUsers = new HashMap();
    /**
     * Integer cookie to Callback2, filled by addUserToGroup and consumed once by
     * onAddGroupUserResponse, which runs the callback and then removes it.
     */
    public HashMap callbacks = new HashMap();

    /**
     * Completion hook that onAddGroupUserResponse runs after the listeners for the matching
     * cookie. It runs on both success and failure.
     */
    public interface Callback2 {
        void onComplete();
    }


    public GroupMgr() {
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance lazily and thread-safely the
     * first time getInstance reads the field.
     */
    public abstract static class InstanceHolder {
        public static final GroupMgr instance = new GroupMgr();
    }

    public static GroupMgr getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * A user invited into a group by a non-owner member, together with the inviter's user id,
     * waiting for the owner's add-users command to succeed.
     */
    public class PendingAddUser {
        public long userId;
        public long inviterId;
    }

    /**
     * Parsed body of a join or quit group message. userIds holds user ids as strings, matching the
     * format makeJoinOrQuitContent writes.
     */
    public class GroupMembers {
        public long groupId;
        public ArrayList userIds;
    }

    /**
     * contains uses equals, so registering the same listener twice leaves a single entry and it is
     * notified once per response.
     */
    public void addListener(GroupResponseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GroupResponseListener listener) {
        listeners.remove(listener);
    }

    public int getPendingDeleteCookie() {
        return pendingDeleteCookie;
    }

    /**
     * Static setter taking the instance explicitly, so the dialog click listeners in
     * showDeleteGroupDialog can write the cookie on the outer object.
     */
    public static void setPendingDeleteCookie(GroupMgr instance, int a1) {
        instance.pendingDeleteCookie = a1;
    }

    /**
     * Creates the group's list on first use. If the user is already pending, the first entry and
     * its inviterId are kept and only an error is logged. Example: inviting user 7 twice, first by
     * 3 and then by 4, leaves one entry with inviterId 3.
     */
    public void addPendingAddUser(long groupId, long userId, long inviterId) {
        TZLog.i("GroupMgr", "addPendingAddUserOfGroup groupId = " + groupId + " userId = " + userId);
        synchronized (pendingAddUsers) {
            ArrayList<PendingAddUser> pendingAddUserList = (ArrayList<PendingAddUser>) pendingAddUsers.get(groupId);
            if (pendingAddUserList == null) {
                pendingAddUserList = new ArrayList<PendingAddUser>();
                pendingAddUsers.put(groupId, pendingAddUserList);
            }

            PendingAddUser pendingUser = null;
            for (PendingAddUser existingPendingUser : pendingAddUserList) {
                if (existingPendingUser.userId == userId) {
                    pendingUser = existingPendingUser;
                    break;
                }
            }
            if (pendingUser == null) {
                pendingUser = new PendingAddUser();
                pendingUser.userId = userId;
                pendingUser.inviterId = inviterId;
                pendingAddUserList.add(pendingUser);
            } else {
                TZLog.e("GroupMgr", "addPendingAddUserOfGroup add duplicate pending userId = " + userId);
            }
        }

    }

    /**
     * Removes the first entry for the user, then deletes the group key when its list becomes
     * empty, which keeps the invariant that hasPendingAddUsers relies on. An unknown group or user
     * is a no-op.
     */
    public void removePendingAddUser(long groupId, long userId) {
        TZLog.i("GroupMgr", "removePendingAddUserOfGroup groupId = " + groupId + " userId = " + userId);
        synchronized (pendingAddUsers) {
            ArrayList<PendingAddUser> pendingAddUserList = (ArrayList<PendingAddUser>) pendingAddUsers.get(groupId);
            if (pendingAddUserList != null) {
                PendingAddUser pendingUser = null;
                for (PendingAddUser existingPendingUser : pendingAddUserList) {
                    if (existingPendingUser.userId == userId) {
                        pendingUser = existingPendingUser;
                        break;
                    }
                }
                if (pendingUser != null) {
                    pendingAddUserList.remove(pendingUser);
                }
                if (pendingAddUserList.size() == 0) {
                    pendingAddUsers.remove(groupId);
                }
            }
        }
    }

    /**
     * Linear scan under the map's lock. The returned object is the live entry, not a copy; null
     * means the user is not pending in that group.
     */
    public PendingAddUser findPendingAddUser(long groupId, long userId) {
        synchronized (pendingAddUsers) {
            ArrayList<PendingAddUser> pendingAddUserList = (ArrayList<PendingAddUser>) pendingAddUsers.get(groupId);
            if (pendingAddUserList != null) {
                for (PendingAddUser pendingUser : pendingAddUserList) {
                    if (pendingUser.userId == userId) {
                        return pendingUser;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Returns 0 for a group with no key, which by the map invariant also means no pending users.
     */
    public int getPendingAddUserCount(long groupId) {
        synchronized (pendingAddUsers) {
            ArrayList pendingAddUserList = (ArrayList) pendingAddUsers.get(groupId);
            if (pendingAddUserList != null) {
                return pendingAddUserList.size();
            }
        }
        return 0;
    }

    /**
     * Sends an add-users command and returns its cookie. userList must hold DTGroupContact
     * objects, because onAddGroupUserResponse iterates AddedChildUserIDs as that type. Tag 0 marks
     * an add and tag 1 a delete.
     */
    public int addGroupUsers(long groupID, ArrayList userList) {
        if (userList != null) {
            TZLog.i("GroupMgr", "addGroupuser is Called!! groupid = " + groupID + "!!  userListCount:" + userList.size());
        }
        DTUpdateGroupUsersCmd cmd = new DTUpdateGroupUsersCmd();
        cmd.setCommandCookie(DTTask.nextId());
        cmd.groupID = groupID;
        cmd.AddedChildUserIDs = userList;
        cmd.DelChildUserIDs = new ArrayList();
        cmd.setCommandTag(0);

        // The owner id defaults to the current user. The group model's owner is preferred, then a
        // non-empty owner id from the conversation. Example: no model and conversation owner
        // "12345" give 12345; an empty conversation owner leaves the current user's id.
        long elraniaId = Long.valueOf(DtAppInfo.getInstance().getUserIdValue()).longValue();
        GroupModel groupModel =  ContactDataManager.getInstance().getGroupById(groupID);
        if(groupModel != null ) {
            elraniaId = groupModel.getGroupOwnerId();
        } else {
            Conversation conModel = ConversationMgr.getInstance().getConversation(String.valueOf(groupID));
            if (conModel != null
                    && conModel.getGroupOwnerId() != null
                    && !conModel.getGroupOwnerId().isEmpty()) {
                elraniaId = Long.parseLong(conModel.getGroupOwnerId());
            }
        }

        // Kept on the command so the response handler can build a missing GroupModel with the
        // right owner.
        cmd.groupOnwerId = elraniaId;
        // Registered before sending, so a response that arrives quickly still finds its command.
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TpClient.getInstance().updateGroupUsers(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * userList must hold Long user ids; onDeleteGroupUserResponse2 iterates DelChildUserIDs as
     * Long and the talk kick-out event reads element 0.
     */
    public int deleteGroupUsers(long groupID, ArrayList userList) {
        TZLog.i("GroupMgr", "delete Group User groupId = " + groupID);
        DTUpdateGroupUsersCmd cmd = new DTUpdateGroupUsersCmd();
        cmd.groupID = groupID;
        cmd.AddedChildUserIDs = new ArrayList();
        cmd.DelChildUserIDs = userList;
        cmd.setCommandCookie(DTTask.nextId());
        cmd.setCommandTag(1);
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TpClient.getInstance().updateGroupUsers(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * Handles the server reply to addGroupUsers. On success it updates the group model, the
     * database and the conversation, then sends join and notification messages; on failure it
     * shows a dialog. In both cases it clears the pending command, posts GroupMemberAddedEvent,
     * notifies listeners and runs any registered Callback2.
     */
    public void onAddGroupUserResponse(DTUpdateGroupUsersResponse notify) {
        int groupType = GroupTypeUtil.getGroupType(notify.groupID);

        TZLog.i("GroupMgr", String.format("onAddGroupUserResponse errCode(%d) cookie(%d) userCount(%d) groupId(%d) goupType(%d)", notify.getErrCode(), notify.getCommandCookie(), notify.userCount, notify.groupID, groupType));
        // An unknown cookie, for example a reply to a command sent by another manager instance, is
        // logged and dropped without notifying anyone.
        DTUpdateGroupUsersCmd updateGroupUsersCmd = (DTUpdateGroupUsersCmd) pendingCommands.get(notify.getCommandCookie());
        if (updateGroupUsersCmd == null) {
            TZLog.e("GroupMgr", String.format("onAddGroupUserResponse updateGroupUsersCmd is null"));
            return;
        }
        GroupModel groupModel = null;
        if (notify.getErrCode() == 0) {
            // If no model is cached, a new one is built from the response's group id, the owner
            // recorded on the command, and the type GroupTypeUtil derives from the id.
            groupModel = ContactUtil.getGroupModel(notify.groupID);
            if (groupModel == null) {
                TZLog.i("GroupMgr", "groupModel is null create it");
                groupModel = new GroupModel();
                groupModel.setGroupId(notify.groupID);
                groupModel.setGroupOwnerId(updateGroupUsersCmd.groupOnwerId);
                groupModel.setGroupType(GroupTypeUtil.getGroupType(notify.groupID));
            }
            groupModel.setGroupVersion(notify.groupVersion);
            groupModel.setUserCount(notify.userCount);

            ArrayList<ContactListItemModel> addedUsers = new ArrayList<ContactListItemModel>();
            boolean hasPendingAddUser = false;
            // The added users come from the original command, not from the response, so display
            // names and contact ids are the ones the caller supplied.
            for (DTGroupContact cnt : updateGroupUsersCmd.AddedChildUserIDs) {
                // The current user is skipped, so the added list, the database rows and the join
                // messages cover only other users.
                if (cnt.userID == Long.valueOf(DtAppInfo.getInstance().getUserIdValue()).longValue()) {
                    continue; //skip ourselves
                }

                ContactListItemModel item = new ContactListItemModel();
                item.setContactId(cnt.contactId);
                item.setElraniaId(cnt.elraniaID);
                item.setUserId(cnt.userID);
                item.setContactName(cnt.displayName);

                TZLog.i("GroupMgr", "onAddGroupUserResponse added userId = " + cnt.userID + " name = " + cnt.displayName + " elraniaId = " + cnt.elraniaID);
                addedUsers.add(item);
                ContactDbManager.saveGroupSubUser(notify.groupID, cnt.userID, cnt.elraniaID, cnt.contactId, cnt.displayName, false, null);

                // Every group type except 6 gets a per-user add hint; type 6 instead receives the
                // join and notification messages built below.
                if (groupModel.getGroupType() != 6) {
                    GroupInfoSender.getInstance().sendGroupInfoForAddUserHint(String.valueOf(cnt.userID), notify.groupID);
                }

                // A user invited earlier by a member is cleared from pendingAddUsers, and any
                // existing entry for the user is dropped from the model before addSubUserList adds
                // the fresh one. hasPendingAddUser then selects message 311 instead of 310 for all
                // added users.
                PendingAddUser pendingAddUser = findPendingAddUser(notify.groupID, cnt.userID);
                if (pendingAddUser != null) {
                    hasPendingAddUser = true;
                    removePendingAddUser(notify.groupID, cnt.userID);
                    groupModel.removeItemByUserId(cnt.userID);
                }

            }

            // Version and count come from the response, so the database reflects the server state
            // even when the model was built locally.
            ContactDbManager.updateGroupVersionAndUserCount(groupModel.getGroupId(), notify.groupVersion, notify.userCount);
            TZLog.i("GroupMgr", "onAddGroupUserResponse groupId = " + groupModel.getGroupId() + " groupName = " + groupModel.getGroupName() + " groupType = " + groupModel.getGroupType());
            groupModel.addSubUserList(addedUsers);
            // Type 6 groups keep their member list on a conversation. It is created if missing,
            // otherwise its version, count and owner are updated in the database and in memory,
            // and then every sub user is saved as a conversation member.
            if(groupModel.getGroupType() == 6)
            {
                String conversationId = String.valueOf(notify.groupID);
                Conversation con = ConversationMgr.getInstance().getConversation(conversationId);
                if(con == null)
                {
                    TZLog.i("GroupMgr", "onAddGroupUserResponse conversation is null create it");
                    con = ConversationUtil.createGroupConversation(conversationId, String.valueOf(groupModel.getGroupOwnerId()), groupModel.getUserCount(), (int)notify.groupVersion);
                }
                else
                {
                    TZLog.i("GroupMgr", "onAddGroupUserResponse update the conversation info");
                    ContactDbManager.updateConversationGroupInfo(null, (int)groupModel.getGroupVersion(), groupModel.getUserCount(), conversationId, String.valueOf(groupModel.getGroupOwnerId()));
                    ContactDbManager.updateGroupVersionAndCount((int)groupModel.getGroupVersion(), groupModel.getUserCount(), groupModel.getGroupId());

                    con.setGroupVersion((int)groupModel.getGroupVersion());
                    con.setUserCount(groupModel.getUserCount());
                    con.setGroupOwnerId(String.valueOf(groupModel.getGroupOwnerId()));
                }

                ConversationUtil.saveConversationMembers(con, groupModel.getSubUserList());

                //send user join message to the group members
                {
                    ArrayList<String> userList = new ArrayList<String>();
                    for(ContactListItemModel model: addedUsers)
                    {
                        userList.add(String.valueOf(model.getUserId()));
                    }
                    // sendUserJoinGroupMessage does nothing for an empty list, for example when
                    // the only added user was the current user.
                    getInstance().sendUserJoinGroupMessage(groupModel.getGroupId(), userList, groupModel);
                }

                //notify the added users
                {
                    ArrayList<String> userList = new ArrayList<String>();
                    for(ContactListItemModel model: addedUsers)
                    {
                        userList.add(String.valueOf(model.getUserId()));
                    }

                    // One flag covers the whole batch. Example: adding pending user A together
                    // with directly added user B sends message 311 to both.
                    if (hasPendingAddUser) {
                        getInstance().sendAddedIntoGroupInviteByMemberMessage(groupModel.getGroupId(), userList);
                    } else {
                        getInstance().sendAddedIntoGroupByOwnerMessage(groupModel.getGroupId(), userList);
                    }
                }
            } else {
                // Other group types broadcast the updated group info with the added users, then
                // ask devices to sync member details.
                GroupInfoSender.getInstance().sendGroupInfoMessage(groupModel, addedUsers, null);
                GroupInfoSender.getInstance().sendSyncGroupContactInfo(String.valueOf(notify.groupID));

                // For type 3 groups the existing conversation's valid flag is set to 0, the same
                // value handleAddUserHint writes after an add hint.
                if (groupModel.getGroupType() == 3) {
                    String conversationId = String.valueOf(notify.groupID);
                    Conversation con = ConversationMgr.getInstance().getConversation(conversationId);
                    if (con != null) {
                        ConversationMgr.getInstance().updateIsValidByConIdString(con.getConversationUserId(), 0);
                    }
                }
            }
        } else {
            showOperationFailedDialog(R.string.pstn_group_add_member_failed, (long)notify.getErrCode());
        }

        // Removed only after processing, which also covers the failure branch. groupModel stays
        // null on failure, so the event carries null.
        pendingCommands.remove(updateGroupUsersCmd.getCommandCookie());

        EventBus.getDefault().post(new GroupMemberAddedEvent(updateGroupUsersCmd.groupID, groupModel));

        for (int i = 0; i < listeners.size(); i++) {
            GroupResponseListener listener = (GroupResponseListener) listeners.get(i);
            listener.onAddGroupUsersResponse(notify, updateGroupUsersCmd);
        }

        // The callback runs after the listeners and is removed afterwards, so it fires at most
        // once per cookie.
        Callback2 listener = (Callback2) callbacks.get(updateGroupUsersCmd.getCommandCookie());
        if (listener != null) {
            TZLog.i("GroupMgr", "OnAddGroupuserResponse remove listener");
            listener.onComplete();
            callbacks.remove(updateGroupUsersCmd.getCommandCookie());
        }
    }

    /**
     * Handles the server reply to deleteGroupUsers. The model is looked up in contacts, then among
     * talk groups. Each removed user's database row is deleted, the version is stored, and removal
     * is announced: type 6 sends a quit message and trims the conversation's members, other types
     * send group info and a sync.
     */
    public void onDeleteGroupUserResponse2(DTUpdateGroupUsersResponse notify) {
        TZLog.i("GroupMgr", String.format("onDeleteGroupUserResponse errCode(%d) cmdCookie(%d) groupId(%d)", notify.getErrCode(), notify.getCommandCookie(), notify.groupID));
        DTUpdateGroupUsersCmd updateGroupUsersCmd = (DTUpdateGroupUsersCmd) pendingCommands.get(notify.getCommandCookie());
        if (updateGroupUsersCmd == null) {
            TZLog.e("GroupMgr", String.format("onDeleteGroupUserResponse updateGroupUsersCmd is null"));
            return;
        }

        if (notify.getErrCode() == 0) {
            GroupModel groupModel = ContactUtil.getGroupModel(notify.groupID);
            if(groupModel == null) {
                groupModel = TalkManager.getInstance().getGroupModel(String.valueOf(notify.groupID));
            }
            if (groupModel != null) {
                ArrayList<ContactListItemModel> delUserList = new ArrayList<ContactListItemModel>();
                for (Long userId : updateGroupUsersCmd.DelChildUserIDs) {
                    // Unknown contacts are left out of the group-info message, but their database
                    // rows are still deleted.
                    ContactListItemModel item = ContactDataManager.getInstance().getContactById(userId);
                    if (item != null) {
                        delUserList.add(item);
                    }
                    ContactDbManager.deleteGroupSubUser(groupModel.getGroupId(), userId);

                    if (groupModel.getGroupType() != 6){
                        GroupInfoSender.getInstance().sendGroupInfoForDeleteUserHint(String.valueOf(userId), notify.groupID);
                    }
                }

                ContactDbManager.updateGroupVersionOnly(groupModel.getGroupId(), notify.groupVersion);

                if(groupModel.getGroupType() == 6){
                    //send user quit message
                    {
                        ArrayList<String> userList = new ArrayList<String>();
                        for(Long uid: updateGroupUsersCmd.DelChildUserIDs)
                        {
                            userList.add(String.valueOf(uid));
                        }
                        sendUserQuitGroupMessage(groupModel.getGroupId(), userList, groupModel);

                        final Conversation chatBaseMessage = ConversationMgr.getInstance().getConversation(String.valueOf(notify.groupID));
                        if (chatBaseMessage != null) {
                            ConversationUtil.removeMembersById(chatBaseMessage, userList);
                        }
                    }

                } else {
                    GroupInfoSender.getInstance().sendGroupInfoMessage(groupModel, null, delUserList);
                    GroupInfoSender.getInstance().sendSyncGroupContactInfo(String.valueOf(notify.groupID));
                }
            } else {
                TZLog.e("GroupMgr", String.format("onDeleteGroupUserResponse Can't find group model"));
                showOperationFailedDialog(R.string.pstn_group_kickoff_member_failed, (long)notify.getErrCode());
            }
        }

        // Listeners are notified on success and on failure, before the pending command is removed.
        for (int i = 0; i < listeners.size(); i++) {
            GroupResponseListener listener = (GroupResponseListener) listeners.get(i);
            listener.onDeleteGroupUserResponse(notify, updateGroupUsersCmd.DelChildUserIDs);
        }

        pendingCommands.remove(updateGroupUsersCmd.getCommandCookie());

        String groupId = String.valueOf(updateGroupUsersCmd.groupID);
        // When this group is the current talk session, the kick-out event carries only the first
        // id in DelChildUserIDs.
        if(TalkManager.getInstance().isCurrentTalkSession(groupId)) {
            EventBus.getDefault().post(new TalkKickoutMemberEvent(groupId, updateGroupUsersCmd.DelChildUserIDs.get(0).longValue(), notify.getErrCode()));
        }
    }

    /**
     * Handles the server reply to downloadGroup2. On success the group conversation is refreshed
     * with the owner, a user count taken from the size of childUsers, and the version code. The
     * pending command is removed on both outcomes.
     */
    public void onDownloadGroupResponse(DTDownloadGroupResponse notify) {
        if (notify == null)
            return;
        TZLog.i("GroupMgr", "onDownloadGroupResponse inGroupMgr " + notify.toString());
        DTDownloadGroupCmd dtDownloadGroupCmd = (DTDownloadGroupCmd) pendingCommands.get(notify.getCommandCookie());
        if (dtDownloadGroupCmd == null) {
            TZLog.e("GroupMgr", String.format("onDownloadGroupResponse dtDownloadGroupCmd is null"));
            return;
        }

        if(notify.getErrCode() == 0)
        {
            String groupId = String.valueOf(notify.groupID);
            String groupOwnerId = String.valueOf(notify.groupOwnerId);
            int userCount = notify.childUsers.size();
            int groupVersionCode = notify.verCode;

            ConversationMgr.getInstance().getUpdatedGroupConversation(groupId, groupOwnerId, userCount, groupVersionCode);
            TZLog.i("GroupMgr", "GroupMgr...groupId="+groupId+",groupOwnerId="+groupOwnerId+",groupCount="+userCount);
        }

        pendingCommands.remove(dtDownloadGroupCmd.getCommandCookie());
    }

    /**
     * Returns the cookie. handleTemporaryGroupMemberQuit calls this to refresh a group after a
     * member leaves.
     */
    public int downloadGroup2(long groupID) {
        TZLog.i("GroupMgr", "downloadGroup groupId " + groupID);
        DTDownloadGroupCmd dtDownloadGroupCmd = new DTDownloadGroupCmd();
        dtDownloadGroupCmd.setCommandCookie(DTTask.nextId());
        dtDownloadGroupCmd.groupID = groupID;
        pendingCommands.put(dtDownloadGroupCmd.getCommandCookie(), dtDownloadGroupCmd);
        TpClient.getInstance().downloadGroup(dtDownloadGroupCmd);
        return dtDownloadGroupCmd.getCommandCookie();
    }

    /**
     * Handles the server reply to createGroup or createGroupWithSelf. On success a GroupModel
     * owned by the current user is built from the command's name and type and the response's ids,
     * version and count, then saved with every sub user except the current user. Failure is only
     * logged. Listeners are notified after the pending command is removed.
     */
    public void onAddGroupResponse2(DTAddGroupResponse notify) {
        TZLog.i("GroupMgr", String.format("onAddGroupResponse errCode(%d) cmdCookie(%d) groupId(%d)",
                notify.getErrCode(), notify.getCommandCookie(), notify.groupID));
        DTAddGroupCmd addGroupCmd = (DTAddGroupCmd) pendingCommands.get(notify.getCommandCookie());
        if (addGroupCmd == null) {
            TZLog.e("GroupMgr", String.format("onAddGroupResponse no Group in adding return"));
            return;
        }

        if (notify.getErrCode() == 0) {
            TZLog.i("GroupMgr", "groupType = " + addGroupCmd.groupType + ", userCount = " + notify.userCount);
            GroupModel groupModel = new GroupModel();
            groupModel.setGroupOwnerId(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()));
            groupModel.setGroupName(addGroupCmd.groupName);
            groupModel.setGroupType(addGroupCmd.groupType);
            groupModel.setElraniaId(notify.elraniaID);
            groupModel.setGroupId(notify.groupID);
            groupModel.setGroupVersion(notify.groupVersion);
            groupModel.setUserCount(notify.userCount);
            // Set on the freshly created model so the chat screen can treat its first opening
            // differently.
            groupModel.isFirstEnterChat = true;

            ContactDbManager.saveGroup(groupModel);

            ArrayList<ContactListItemModel> addedUsers = new ArrayList<ContactListItemModel>();
            for (DTGroupContact cnt : addGroupCmd.subUsers) {
                if (cnt.userID == Long.valueOf(DtAppInfo.getInstance().getUserIdValue()).longValue()) {
                    continue; //skip ourselves
                }

                ContactListItemModel item = new ContactListItemModel();
                item.setContactId(cnt.contactId);
                item.setElraniaId(cnt.elraniaID);
                item.setUserId(cnt.userID);
                item.setContactName(cnt.displayName);
                addedUsers.add(item);
                ContactDbManager.saveGroupSubUser(notify.groupID, cnt.userID, cnt.elraniaID, cnt.contactId, cnt.displayName, false, null);
            }
            // createGroupWithSelf lists only the current user, who is skipped above, so in that
            // case the model gets no sub users here.
            if (addedUsers.size() > 0) {
                groupModel.addSubUserList(addedUsers);
            }

            // Only non-6 groups announce themselves at creation, and only they attach the new
            // model to an already existing conversation.
            if (addGroupCmd.groupType != 6) {
                GroupInfoSender.getInstance().sendGroupInfoMessage(groupModel, addedUsers, null);
                GroupInfoSender.getInstance().sendSyncGroupContactInfo(String.valueOf(notify.groupID));
                Conversation model = ConversationMgr.getInstance().getConversation(String.valueOf(groupModel.getGroupId()));
                if(model != null) {
                    model.setGroupModel(groupModel);
                }
            }
        } else {
            TZLog.e("GroupMgr", "onAddGroupResponse errorCode=" + notify.getErrCode());
        }

        pendingCommands.remove(addGroupCmd.getCommandCookie());

        for (int i = 0; i < listeners.size(); i++) {
            GroupResponseListener listener = (GroupResponseListener) listeners.get(i);
            listener.onAddGroupResponse(notify, addGroupCmd);
        }
    }

    /**
     * Builds a group whose only listed member is the current user, named from the profile's full
     * name. publicKey is always empty.
     */
    public int createGroupWithSelf(String groupName, int groupType, boolean addToFriendList) {
        TZLog.i("GroupMgr", "createNewGroup groupName=" + groupName + " groupType=" + groupType + " addToFriendList = " + addToFriendList);
        ArrayList<DTGroupContact> subUserList = new ArrayList<DTGroupContact>();

        DTGroupContact chatContact = new DTGroupContact();
        chatContact.userID = Long.valueOf(DtAppInfo.getInstance().getUserIdValue()).longValue();
        chatContact.elraniaID = Long.valueOf(DtAppInfo.getInstance().getElraniaId()).longValue();
        chatContact.displayName = MyProfileManager.getInstance().getFullName();
        subUserList.add(chatContact);

        DTAddGroupCmd cmd = new DTAddGroupCmd();
        cmd.setCommandCookie(DTTask.nextId());
        cmd.groupName = groupName;
        cmd.publicKey = "";
        cmd.groupType = groupType;
        cmd.subUsers = subUserList;
        cmd.bAddtoFriendList = addToFriendList;
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TpClient.getInstance().addGroup(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * subUserList must hold DTGroupContact objects, as onAddGroupResponse2 iterates subUsers as
     * that type; buildGroupContacts produces such a list, with the current user appended.
     */
    public int createGroup(String groupName, ArrayList subUserList, int groupType, boolean addToFriendList) {
        TZLog.i("GroupMgr", "createGroup groupName=" + groupName + " groupType=" + groupType + " addToFriendList = " + addToFriendList);
        DTAddGroupCmd cmd = new DTAddGroupCmd();
        cmd.setCommandCookie(DTTask.nextId());
        cmd.groupName = groupName;
        cmd.publicKey = "";
        cmd.groupType = groupType;
        cmd.subUsers = subUserList;
        cmd.bAddtoFriendList = addToFriendList;
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TpClient.getInstance().addGroup(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * Returns the cookie. The command is registered after TpClient sends it.
     */
    public int updateGroupName2(long groupID, String groupName) {
        TZLog.i("GroupMgr", "updageGroupName groupId = " + groupID + " groupName = " + groupName);
        DTUpdateGroupNameCmd cmd = new DTUpdateGroupNameCmd();
        cmd.groupID = groupID;
        cmd.groupName = groupName;
        cmd.setCommandCookie(DTTask.nextId());
        TpClient.getInstance().updateGroupName(cmd);
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        return cmd.getCommandCookie();
    }

    /**
     * On success the name stored is the one from the command, since the response only identifies
     * the group. Failure shows a dialog. Listeners hear both outcomes.
     */
    public void onUpdateGroupNameResponse2(DTUpdateGroupNameResponse notify) {
        TZLog.i("GroupMgr", String.format("onUpdateGroupNameResponse errCode(%d) cmdCookie(%d) groupId(%d)", notify.getErrCode(), notify.getCommandCookie(), notify.groupID));
        DTUpdateGroupNameCmd updateGroupNameCmd = (DTUpdateGroupNameCmd) pendingCommands.get(notify.getCommandCookie());
        if (updateGroupNameCmd == null) {
            TZLog.e("GroupMgr", String.format("onUpdateGroupNameResponse updateGroupNameCmd is null"));
            return;
        }
        if (notify.getErrCode() == 0) {
            ContactDbManager.updateGroupName(updateGroupNameCmd.groupID, updateGroupNameCmd.groupName);
        }else{
            showOperationFailedDialog(R.string.pstn_group_update_group_info_failed,(long)notify.getErrCode());
        }
        for (int i = 0; i < listeners.size(); i++) {
            GroupResponseListener listener = (GroupResponseListener) listeners.get(i);
            listener.onUpdateGroupNameResponse(notify);
        }
    }

    /**
     * The command is not put in pendingCommands. onDeleteGroupResponse2 works from the response's
     * group id alone, and showDeleteGroupDialog keeps the returned cookie in pendingDeleteCookie.
     */
    public int deleteGroup2(long groupID) {
        TZLog.i("GroupMgr", "delete group groupId = " + groupID);
        DTDelGroupCmd dtDelGroupCmd = new DTDelGroupCmd();
        dtDelGroupCmd.groupID = groupID;
        dtDelGroupCmd.setCommandCookie(DTTask.nextId());
        TpClient.getInstance().deleteGroup(dtDelGroupCmd);


        return dtDelGroupCmd.getCommandCookie();
    }

    /**
     * On success members are told the group is gone, the group row is deleted, deletePrivateGroup
     * does the type-specific cleanup and marks the conversation, and the waiting dialog opened by
     * showDeleteGroupDialog is closed. On failure a dialog is shown instead. Listeners hear both
     * outcomes.
     */
    public void onDeleteGroupResponse2(DTDelGroupResponse notify) {
        TZLog.i("GroupMgr", String.format("onDeleteGroupResponse errCode(%d) cmdCookie(%d) groupId(%d)",
                notify.getErrCode(), notify.getCommandCookie(), notify.groupID));
        if (notify.getErrCode() == 0) {
            GroupInfoSender.getInstance().sendGroupInfoForDeletePrivateGroup(notify.groupID);
            ContactDbManager.deleteGroup(notify.groupID);

            deletePrivateGroup(String.valueOf(notify.groupID));

            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.dismissWaitingDialog();
            }
        }else{
            showOperationFailedDialog(R.string.pstn_group_delete_group_failed,(long)notify.getErrCode());
        }

        for (int i = 0; i < listeners.size(); i++) {
            GroupResponseListener listener = (GroupResponseListener) listeners.get(i);
            listener.onDeleteGroupResponse(notify);
        }
    }

    /**
     * Unlike the other commands, no cookie is returned; onQuitGroupResponse finds the command by
     * the response's cookie.
     */
    public void quitGroup2(long groupId) {
        TZLog.i("GroupMgr", "quitGroup groupId = " + groupId);
        DTQuitGroupCmd cmd = new DTQuitGroupCmd();
        cmd.groupId = groupId;
        cmd.setCommandCookie(DTTask.nextId());
        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TZLog.d("GroupMgr", "quitGroup cmd cookie: " + cmd.getCommandCookie());
        TpClient.getInstance().quitGroup(cmd);
    }

    /**
     * The command is taken out of pendingCommands first. A contact group or talk group is
     * announced with a quit message and removed from the database, the image cache and memory. A
     * group found in neither is handled as a temporary group: a 1035 message, an invalid
     * conversation, the event and the refresh broadcast, then an early return.
     */
    public void onQuitGroupResponse(DTQuitGroupResponse notify) {
        TZLog.i("GroupMgr", "onQuitGroupResponse groupId = " + notify.groupId + " errorCode = " + notify.getErrCode() + " cookie: " + notify.getCommandCookie());

        DTQuitGroupCmd cmd = (DTQuitGroupCmd)pendingCommands.get(notify.getCommandCookie());
        pendingCommands.remove(notify.getCommandCookie());

        if (notify.getErrCode() == 0) {
            GroupModel model = ContactDataManager.getInstance().getGroupById(notify.groupId);
            String oldGroupName = "";
            if(model != null)
            {
                ArrayList<String> userList = new ArrayList<String>();
                userList.add(DtAppInfo.getInstance().getUserIdValue());
                sendUserQuitGroupMessage(notify.groupId, userList, model);

                oldGroupName = model.getGroupName();
            } else {//look it up as a talk group
                model = TalkManager.getInstance().getGroupModel(String.valueOf(notify.groupId));
                if(model != null) {
                    TZLog.d("GroupMgr", "is talk group: " + notify.groupId);
                    ArrayList<String> userList = new ArrayList<String>();
                    userList.add(DtAppInfo.getInstance().getUserIdValue());
                    sendUserQuitGroupMessage(notify.groupId, userList, model);
                    oldGroupName = model.getGroupName();
                } else {
                    TZLog.e("GroupMgr", "onQuitGroupResponse groupModel is null");

                    sendQuitTemporaryGroupMessage(String.valueOf(notify.groupId));
                    ConversationMgr.getInstance().updateIsValidByConId(notify.groupId, "", 1);
                    EventBus.getDefault().post(new QuitGroupEvent(notify.groupId, notify.getErrCode()));

                    final Intent intent = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
                    intent.putExtra("groupId", notify.groupId);
                    DTApplication.getInstance().sendBroadcast(intent);
                    // Returning here means QuitGroupEvent is posted once for temporary groups,
                    // with the group id from the response.
                    return;
                }
            }

            // Both branches that reach this point assigned a non-null model, so the check
            // documents that invariant.
            Preconditions.checkNotNull("groupModel shoudl not be null", model);
            ContactDbManager.deleteGroupAsync(notify.groupId);
            ContactDbManager.deleteHdImageInfoAsync(notify.groupId);
            HdImageManager.getInstance().clearAllHdImageFiles(notify.groupId);

            ContactDataManager.getInstance().removeGroup(notify.groupId);
            // Marks the conversation with the valid flag 1, keeping the old group name so it can
            // still be shown.
            ConversationMgr.getInstance().updateIsValidByConId(notify.groupId, oldGroupName, 1);

            final Intent intent = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
            intent.putExtra("groupId", model.getGroupId());
            DTApplication.getInstance().sendBroadcast(intent);
        }

        // Posted on success and on failure, using the group id from the stored command.
        EventBus.getDefault().post(new QuitGroupEvent(cmd.groupId, notify.getErrCode()));
    }

    /**
     * Example: type 1 is always manageable; type 6 only when its owner id equals the current
     * user's id; any other type, for example 3, never is.
     */
    public boolean canManageGroup(GroupModel group) {
        return group.getGroupType() == 1
                || (group.getGroupType() == 6 && group.getGroupOwnerId() == DtAppInfo.getInstance().getUserIdLong());
    }

    /**
     * Managers get the network and login check first and then the delete confirmation; everyone
     * else gets the quit dialog.
     */
    public void exitGroup(GroupModel group, DTActivity activity, DialogInterface.OnClickListener action) {
        if (getInstance().canManageGroup(group)) {
            if (!checkNetworkAndConnection(activity)) {
                return;
            }
            confirmDeleteGroup(group, activity);
        } else {
            DialogUtil.showQuitGroupDialog(activity, group.getGroupId(), group.getGroupType());
        }
    }

    /**
     * Relies on removePendingAddUser dropping empty lists, so key presence alone means at least
     * one user is pending.
     */
    public boolean hasPendingAddUsers(long groupId) {
        synchronized (pendingAddUsers) {
            ArrayList pendingAddUserList = (ArrayList) pendingAddUsers.get(groupId);
            if (pendingAddUserList == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Undoes what handleInviteUserByMemberMessage did for one user: the pending entry, the
     * placeholder database row and the in-memory group member.
     */
    public void ignoreUserJoinGroup(long groupId, ContactListItemModel user) {
        TZLog.i("GroupMgr", "ignoreUserToJoinGroup groupId = " + groupId + " elraniaId = " + user.getElraniaId());
        removePendingAddUser(groupId, user.getUserId());

        ContactDbManager.deleteGroupSubUserAsync(groupId, user.getUserId());

        ArrayList userIdList = new ArrayList();
        userIdList.add(String.valueOf(user.getUserId()));
        ContactDataManager.getInstance().removeUsersFromGroup(groupId, userIdList);
    }

    /**
     * Sends message 310 to each added user in a one-to-one conversation. A single message object,
     * with one message id, is re-targeted before each send. Elements must be user ids as strings.
     */
    public void sendAddedIntoGroupByOwnerMessage(long groupId, ArrayList userIdList) {
        TZLog.i("GroupMgr", "sendAddedIntoGroupByOwnerMessage groupId=" + groupId);
        DTMessage message = createGroupCommonMessage(310, groupId);

        Iterator iter = userIdList.iterator();
        while (iter.hasNext()) {
            String userId = (String) iter.next();
            message.setConversationId(userId);
            message.setConversationUserId(userId);
            message.setGroupChat(false);
            message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
            TpClient.getInstance().sendMessage(message);
        }
    }

    /**
     * Same delivery as sendAddedIntoGroupByOwnerMessage but with message type 311, chosen when the
     * added users had been invited by a member.
     */
    public void sendAddedIntoGroupInviteByMemberMessage(long groupId, ArrayList subUsers) {
        TZLog.i("GroupMgr", "sendAddedIntoGroupInviteByMemberMessage groupId = " + groupId);
        DTMessage message = createGroupCommonMessage(311, groupId);

        Iterator iter = subUsers.iterator();
        while (iter.hasNext()) {
            String userId = (String) iter.next();
            message.setConversationId(userId);
            message.setConversationUserId(userId);
            message.setGroupChat(false);
            message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
            TpClient.getInstance().sendMessage(message);
        }
    }

    /**
     * Sent as a group chat addressed to the group id itself, with a fresh message id and the
     * current time; handleTemporaryGroupMemberQuit handles this type on the receiving side.
     */
    public final void sendQuitTemporaryGroupMessage(String groupId) {
        TZLog.i("GroupMgr", "send quit temporary group message to group: " + groupId);
        DTMessage message = new DTMessage();
        message.setMsgType(1035);
        message.setConversationId(groupId);
        message.setConversationUserId(groupId);
        message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setGroupChat(true);
        TpClient.getInstance().sendMessage(message);
    }

    /**
     * Sets the conversation's valid flag to 0 for every group type except 6, which tracks
     * membership through join and quit messages instead.
     */
    public void handleAddUserHint(DTMessage msg) {
        TZLog.i("GroupMgr", "GroupMgr...addUserHint...IsValid=0...ConversationId="+msg.getConversationId());
        DtGroupEditMessage groupEditMessage = (DtGroupEditMessage) msg;
        if(6 != GroupTypeUtil.getGroupType(groupEditMessage.getGroupId())){
            ConversationMgr.getInstance().updateIsValidByConId(groupEditMessage.getGroupId(), null, 0);
        }
    }

    /**
     * Counterpart of handleAddUserHint: the valid flag becomes 1, again skipping type 6 groups.
     */
    public void handleDeleteUserHint(DTMessage msg) {
        TZLog.i("GroupMgr", "GroupMgr...deleteUserHint...IsValid=1...ConversationId="+msg.getConversationId());
        DtGroupEditMessage groupEditMessage = (DtGroupEditMessage) msg;
        if(6 != GroupTypeUtil.getGroupType(groupEditMessage.getGroupId())){
            ConversationMgr.getInstance().updateIsValidByConId(groupEditMessage.getGroupId(), null, 1);
        }
    }

    /**
     * Applies a received group-info message. A missing conversation is created; an existing one is
     * updated only when the message version is newer. Example: stored version 5 and message
     * version 7 update the count, while a message version of 5 is only logged. Messages for a type
     * 1 group owned by the current user are skipped entirely.
     */
    public void saveGroupInfoMessage(DTMessage msg) {
        DtGroupInfoMessage groupMessage = (DtGroupInfoMessage) msg;

        String groupOwnerId = String.valueOf(groupMessage.getGroupOwnerId());
        int groupType = GroupTypeUtil.getGroupType(groupMessage.getGroupId());

        // a public group owned by us is ignored
        if(groupType != 1
                || !DtAppInfo.getInstance().getUserIdValue().equals(groupOwnerId)){
            String conversationId = String.valueOf(groupMessage.getGroupId());
            Conversation con = ConversationMgr.getInstance().getConversation(conversationId);
            if (con == null) {
                TZLog.i("Elrania", "saveGroupInfoMessage..........con==null");
                ConversationUtil.createGroupConversation(conversationId, groupOwnerId, groupMessage.getGroupUserCount(), groupMessage.getGroupVersion());
            } else if (groupMessage.getGroupVersion() > con.getGroupVersion()) {
                ContactDbManager.updateConversationGroupInfo(null, groupMessage.getGroupVersion(), groupMessage.getGroupUserCount(),conversationId, groupOwnerId);
                con.setGroupVersion(groupMessage.getGroupVersion());
                con.setUserCount(groupMessage.getGroupUserCount());

                TZLog.i("GroupMgr", "GroupMgr...groupId=" + conversationId + ",groupOwnerId=" + groupOwnerId + ",groupCount=" + groupMessage.getGroupUserCount());
            } else {
                TZLog.i("Elrania", "saveGroupInfoMessage..........con.getGroupVersion()>=" + groupMessage.getGroupVersion());
            }

            // Posted for type 3 groups whether or not the version was newer, so talk screens
            // always see the latest reported count.
            if(groupType == 3) {
                EventBus.getDefault().post(new TalkGroupMemberChangedEvent(conversationId, groupMessage.getGroupUserCount()));
            }

            // The message list screen gets refresh code 281; an open chat with this same group
            // gets 292; other screens get nothing.
            if (Global.CurActivityType == DTActivityType.ACTIVITY_TYPE_MESSAGE) {
                UiEventDispatcher.getInstance().dispatchRefreshUI(281, msg);
            } else if (DtUtil.isCurrentActivityChat() && conversationId.equals(ChatMgr.getInstance().getCurrentConversationUserId())) {
                UiEventDispatcher.getInstance().dispatchRefreshUI(292, msg);
            }
        }

    }

    /**
     * contacts must hold Long user ids that ContactUtil can resolve from its cache. Output order
     * follows the input with the current user appended last, with an empty display name and no
     * contact id. Example: [A, B] gives [A, B, self].
     */
    public ArrayList buildGroupContacts(ArrayList contacts) {
        ArrayList subUserList = new ArrayList();
        subUserList.addAll(contacts);
        ArrayList dtGroupContactList = new ArrayList();
        DTContact contact;
        for (Iterator iter = subUserList.iterator(); iter.hasNext(); ) {
            Long userID = (Long) iter.next();
            contact = ContactUtil.getContactFromCache(userID);

            DTGroupContact dtContact = new DTGroupContact();
            dtContact.elraniaID = contact.getElraniaId();
            dtContact.userID = contact.getUserId();
            dtContact.displayName = contact.getDisplayName();
            dtContact.contactId = contact.getContactId();
            dtGroupContactList.add(dtContact);
        }
        // add current user to the contacts
        DTGroupContact chatContact = new DTGroupContact();
        chatContact.userID = Long.valueOf(DtAppInfo.getInstance().getUserIdValue()).longValue();
        chatContact.elraniaID = Long.valueOf(DtAppInfo.getInstance().getElraniaId()).longValue();
        chatContact.displayName = "";
        dtGroupContactList.add(chatContact);
        return dtGroupContactList;
    }

    /**
     * Wraps one contact in a DTGroupContact and starts addGroupUsers. A non-null callback is keyed
     * by the returned cookie and runs when onAddGroupUserResponse handles that cookie.
     */
    public void addUserToGroup(long groupId, ContactListItemModel contact, Callback2 callback) {
        ArrayList subUserList = new ArrayList();

        DTGroupContact gContact = new DTGroupContact();
        gContact.userID = contact.getUserId();
        gContact.elraniaID = contact.getElraniaId();
        gContact.displayName = contact.getContactNameForUI();
        gContact.contactId = contact.getContactId();

        subUserList.add(gContact);

        int cookie = getInstance().addGroupUsers(groupId, subUserList);
        if (callback != null) {
            callbacks.put(cookie, callback);
        }
    }

    /**
     * Stores the key-to-group mapping that handleAutoInviteMessage reads back to decide which
     * group an auto-invited user joins.
     */
    public static void saveInviteKey(String inviteKey, long groupId) {
        TZLog.i("GroupMgrinvite", "invite to group, inviteKey and groupId: " + inviteKey + "--" + groupId);
        SharedPreferencesUtil.saveGroupInviteKeyWithGroupId(inviteKey, groupId);
    }

    /**
     * A member asks the owner to add users: message type 308 goes one-to-one to the group owner
     * with content {"group":id,"users":[{"userName":..,"userId":..}]}. If building the JSON fails,
     * the message is still sent without that content.
     */
    public void inviteUserIntoGroupByMember(GroupModel group, ArrayList users) {
        TZLog.i("GroupMgr", "inviteUserIntoGroupByGroupMember groupId = " + group.getGroupId());
        DtGroupCommonMessage message = new DtGroupCommonMessage();
        message.setMsgType(308);
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setGroupId(String.valueOf(group.getGroupId()));
        message.setConversationId(String.valueOf(group.getGroupOwnerId()));
        message.setConversationUserId(String.valueOf(group.getGroupOwnerId()));
        message.setGroupChat(false);
        message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group", group.getGroupId());
            JSONArray usersArray = new JSONArray();
            Iterator iter = users.iterator();
            while (iter.hasNext()) {
                ContactListItemModel gContact = (ContactListItemModel) iter.next();
                JSONObject userObject = new JSONObject();
                userObject.put("userName", gContact.getContactNameForUI());
                userObject.put("userId", gContact.getUserId());
                usersArray.put(userObject);
            }
            jsonObject.put("users", usersArray);
            String jsonRep = jsonObject.toString();
            TZLog.i("GroupMgr", "inviteUserIntoGroupByGroupMember jsonRep = " + jsonRep);
            message.setContent(jsonRep);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TpClient.getInstance().sendMessage(message);
    }

    /**
     * Receiver side of inviteUserIntoGroupByMember. Echoes of the current user's own message are
     * ignored. Each invited user not already pending gets a database row flagged with the inviter,
     * an in-memory group member and a pending entry; users missing from the contact cache are also
     * registered with UnknownUserManager.
     */
    public final void handleInviteUserByMemberMessage(DtGroupCommonMessage msg) {
        TZLog.i("GroupMgr", "handleInviteUserIntoGroupByMemberMessage msg = " + msg.toString());
        String senderId = msg.getSenderId();
        if (DtAppInfo.getInstance().getUserIdValue().equals(senderId)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg.getContent());
            long groupId = jsonObject.getLong("group");
            JSONArray users = jsonObject.getJSONArray("users");
            for (int i = 0; i < users.length(); ++i) {
                JSONObject user = users.getJSONObject(i);
                String userName = user.getString("userName");
                long userId = user.getLong("userId");
                PendingAddUser pendingAddUser = findPendingAddUser(groupId, userId);
                if (pendingAddUser == null) {
                    ContactListItemModel userModel = ContactDataManager.getInstance().getContactById(userId);
                    if (userModel != null) {
                        ContactDbManager.saveGroupSubUser(groupId, userId, userModel.getElraniaId(), userModel.getContactId(), userModel.getContactNameForUI(), true, msg.getSenderId());
                    } else {
                        userModel = new ContactListItemModel();
                        userModel.setUserId(userId);
                        userModel.setContactName(userName);
                        ContactDbManager.saveGroupSubUser(groupId, userId, 0L, 0L, userName, true, msg.getSenderId());
                    }
                    ContactDataManager.getInstance().addSubUserToGroup(groupId, userModel);
                    addPendingAddUser(groupId, userId, Long.valueOf(senderId).longValue());
                }
                if (ContactUtil.getContactFromCache(userId) == null) {
                    TZLog.i("GroupMgr", "handleInviteUserIntoGroupByMemberMessage add user = " + userId + " name = " + userName + " into unknownList");
                    DTContact unknownContactTmp = new DTContact();
                    unknownContactTmp.setUserId(userId);
                    unknownContactTmp.setDisplayName(userName);
                    unknownContactTmp.setIsGroup(false);
                    UnknownUserManager.getInstance().updateContact(unknownContactTmp);
                }
            }
            // The message is re-targeted to the group conversation as an unread group chat with
            // empty content before being stored, so it shows in the group rather than in the
            // sender's one-to-one chat.
            msg.setConversationId(String.valueOf(groupId));
            msg.setConversationUserId(String.valueOf(groupId));
            msg.setGroupChat(true);
            msg.setContent("");
            msg.setIsRead(0);
            ConversationMgr.getInstance().handleMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            TZLog.e("GroupMgr", "handleInviteUserIntoGroupByMemberMessage json exception = "
                    + ExceptionUtils.getFullStackTrace(e));
        }
        // The refresh broadcast is sent even when the JSON could not be parsed.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE));
    }

    /**
     * Handles join (1028) and quit (1027) messages. If the current user is listed, the friend list
     * is refreshed; otherwise the group is queued for download and, on quit, the users are
     * removed. The message is then moved to the group conversation, which is created if missing.
     */
    public final void handleUserJoinOrQuitMessage(DtGroupCommonMessage msg) {

        TZLog.i("GroupMgr", "handleUserJoinOrQuitGroupMessage msg = " + msg.toString());
        String strContent = msg.getContent();

        try {
            // A malformed body leaves userIds null, so the contains call throws; the catch below
            // logs it and the message is dropped.
            GroupMembers body = parseGroupMembers(strContent);
            boolean processed = false;
            // Both sides are strings, so this is a string match against the current user's id.
            if (body.userIds.contains(DtAppInfo.getInstance().getUserIdValue())) {
                ContactManager.requestFriendList();

                // Only a join that lists the current user updates the conversation directly with
                // updateWithMessage.
                processed = msg.getMsgType() == 1028;

            } else {
                TZLog.i("GroupMgr", "handleUserJoinOrQuitGroupMessage download group");

                ContactDataManager.getInstance().addPendingContactId(body.groupId);
                ContactManager.downloadNextGroup();

                if (msg.getMsgType() == 1027) {
                    ContactDataManager.getInstance().removeUsersFromGroup(body.groupId, body.userIds);
                    ContactDbManager.deleteGroupSubUsersAsync(body.groupId, body.userIds);
                }
            }

            msg.setMsgTimestamp(System.currentTimeMillis());
            msg.setGroupChat(true);
            msg.setConversationUserId(String.valueOf(body.groupId));
            msg.setConversationId(String.valueOf(body.groupId));

            Conversation con = ConversationMgr.getInstance().getConversation(String.valueOf(body.groupId));
            if (con == null) {
                TZLog.i("GroupMgr", "handleUserJoinOrQuitGroupMessage convesaiton is null create it");
                // Example: a quit listing users "7" and "9" for an unknown group 42 creates
                // conversation 42 with a count of 3 (the listed users plus one) and version 1,
                // owned by the sender.
                con = ConversationUtil.createGroupConversation(String.valueOf(body.groupId),
                        msg.getSenderId(),
                        body.userIds.size() + 1,
                        1);
            } else { //Remove quited user from group conversation
                if (msg.getMsgType() == 1027) {
                    ConversationUtil.removeMembersById(con, body.userIds);
                }
            }

            if(processed) {
                con.updateWithMessage(msg);
            }

            // Only joins are stored as conversation messages here; quits only change the members.
            if(msg.getMsgType()==1028){
                ConversationMgr.getInstance().handleMessage(msg);
            }
        } catch (Exception e) {
            TZLog.e("GroupMgr", "handleUserJoinOrQuitGroupMessage exception = " + ExceptionUtils.getFullStackTrace(e));
        }
    }

    /**
     * Sends a join message for the given users when the list is not empty.
     */
    public void sendUserJoinGroupMessage(long groupId, ArrayList userChangedList, GroupModel groupModel){
        // The quit path through sendUserQuitGroupMessage has no such empty check.
        TZLog.i("GroupMgr", "sendUserJoinGroupMessage groupId=" + groupId +", userChangedList size = "+userChangedList.size());
        if (userChangedList.size() > 0) {
            sendUserJoinOrQuitMessage(1028, groupId, userChangedList, groupModel);
        }
    }

    /**
     * Content is {"group":id,"users":[ids]}. One message object goes one-to-one to each sub user
     * of groupModel, then the same object is re-targeted to the group conversation and stored
     * locally through handleMessage, so the current user's history also shows the change.
     */
    public final void sendUserJoinOrQuitMessage(int msgType,long groupId, ArrayList userChangedList,GroupModel groupModel) {
        DTMessage message = createGroupCommonMessage(msgType, groupId);
        try {
            String jsonRep = makeJoinOrQuitContent(groupId, userChangedList);
            TZLog.i("GroupMgr", "sendUserJoinOrQuitGroupMessage jsonRep = " + jsonRep);
            message.setContent(jsonRep);
        } catch (Exception e) {
            TZLog.e("GroupMgr", "sendUserJoinOrQuitGroupMessage exception e= " + ExceptionUtils.getFullStackTrace(e));
            return;
        }
        TZLog.i("GroupMgr", "===========begin send message");
        ArrayList<ContactListItemModel> list =  groupModel.getSubUserList();
        for(ContactListItemModel model: list)
        {
            message.setConversationId(String.valueOf(model.getUserId()));
            message.setConversationUserId(String.valueOf(model.getUserId()));
            message.setGroupChat(false);
            message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
            TpClient.getInstance().sendMessage(message);
        }
        TZLog.i("GroupMgr", "============end send message");

        message.setConversationId(String.valueOf(groupId));
        message.setConversationUserId(String.valueOf(groupId));
        message.setGroupChat(true);
        message.setMsgTimestamp(System.currentTimeMillis());

        ConversationMgr.getInstance().handleMessage(message);
    }

    /**
     * 离组消息
     */
    public void sendUserQuitGroupMessage(long groupId, ArrayList userChangedList, GroupModel groupModel) {
        // Wraps sendUserJoinOrQuitMessage with type 1027; callers include the current user's own
        // id when quitting.
        TZLog.i("GroupMgr", "sendUserQuitGroupMessage groupId=" + groupId);
        sendUserJoinOrQuitMessage(1027, groupId, userChangedList, groupModel);
    }

    /**
     * Adds a user who arrived through an invite key to the group saved under that key. Nothing
     * happens unless the key maps to a positive group id, the group exists locally and inviter is
     * positive. A known contact supplies the details; otherwise the passed name and id are used.
     * The cookie is not kept and no callback is registered.
     */
    public static void handleAutoInviteMessage(Long inviter, String inviteKey, String inviterName, long inviterElraniaId) {
        TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage called!! receive auto join group message, invitee's id:  " + inviter + "--inviteK: " + inviteKey);
        long localGroupId = SharedPreferencesUtil.readGroupIdWithInviteKey(inviteKey);
        if (localGroupId > 0) {
            TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage!!,find local groupId! has local group id, is: " + localGroupId);
            GroupModel group = ContactDataManager.getInstance().getGroupById(localGroupId);
            if (group != null) {
                TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage,found group by id, groupName: " + group.getGroupName());
                if (inviter > 0) {
                    ContactListItemModel userModel = ContactDataManager.getInstance().getContactById(inviter);
                    if (userModel!= null) {
                        TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage,has contact of userId, user is: " + userModel.getContactNameForUI());
                        DTGroupContact cnt = new DTGroupContact();
                        cnt.contactId = userModel.getContactId();
                        cnt.elraniaID = userModel.getElraniaId();
                        cnt.userID = userModel.getUserId();
                        cnt.displayName = userModel.getContactNameForUI();
                        ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
                        userList.add(cnt);
                        GroupMgr.getInstance().addGroupUsers(localGroupId, userList);//send msg to server
                    } else {
                        DTGroupContact cnt = new DTGroupContact();
                        cnt.elraniaID = inviterElraniaId ;
                        cnt.userID = inviter;
                        cnt.displayName = inviterName;
                        ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
                        userList.add(cnt);
                        GroupMgr.getInstance().addGroupUsers(localGroupId, userList);//send msg to server
                    }
                }
            }
        } else {
            TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage, cannot find local groupId with key: " + inviteKey);
        }

    }

    /**
     * Handles a 1035 message from a temporary group member. The conversation is found by the
     * message's conversation user id, and only one with members is changed. The count drops by one
     * but never below 0. The first member whose id equals the sender is removed, the message is
     * stored with that id as content, the group is downloaded again and the member row deleted.
     */
    public void handleTemporaryGroupMemberQuit(DTMessage message) {

        TZLog.i("GroupMgr", "handleTemporaryGroupMemberQuitMessage, msg: " + message.toString());
        String conversationId = message.getConversationUserId();

        Conversation conversation = ConversationMgr.getInstance().getConversation(conversationId);
        if(conversation != null) {
            ArrayList<ConversationMember> memberList = conversation.getMembers();
            if(memberList != null && !memberList.isEmpty()) {
                int userCount = conversation.getUserCount();
                if(userCount != 0)
                    userCount--;
                conversation.setUserCount(userCount);
                for(int i=0; i<memberList.size(); i++) {
                    ConversationMember member = memberList.get(i);
                    if(member.getUserId().equals(message.getSenderId())) {
                        memberList.remove(i);
                        message.setContent(member.getUserId());
                        ConversationMgr.getInstance().handleMessage(message);

                        downloadGroup2(Long.parseLong(conversation.getConversationId()));
                        DatabaseHelper.getInstance().deleteConversationManager(member);

                        break;
                    }
                }

                //handle group model
                if(conversation.getGroupModel() != null) {
                    // Keeps any group model attached to the conversation in step with the member
                    // list; the sender id must be numeric for parseLong.
                    conversation.getGroupModel().removeItemByUserId(Long.parseLong(message.getSenderId()));
                }
                EventBus.getDefault().post(new TemporaryGroupRefreshEvent(conversation.getConversationId()));
            }
        }
    }

    /**
     * Reads {"group":42,"users":["7","9"]} into groupId 42 and userIds ["7","9"]. On a JSON error
     * the result is returned partly filled: groupId may be set while userIds stays null.
     */
    public GroupMembers parseGroupMembers(String strContent) {
        GroupMembers result = new GroupMembers();
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(strContent);
            long groupId = jsObj.getLong("group");
            result.groupId = groupId;
            JSONArray users = jsObj.getJSONArray("users");
            ArrayList userIds = new ArrayList();
            for (int i = 0; i < users.length(); ++i) {
                String userId = users.getString(i);
                userIds.add(userId);
            }
            result.userIds = userIds;
        } catch (JSONException e) {
            TZLog.e("GroupMgr", "getGroupMembersByJsonRep json exception");
        }
        return result;
    }

    /**
     * Applies a member sync message. The Gson-parsed entity lists members for one group session;
     * each member except the current user is added to the conversation if it exists and missing
     * there, and is inserted as a member row unless isSameUser matches the user id to the
     * conversation id. Empty or null content is ignored.
     */
    public void handleSyncGroupContactInfo(DTMessage message) {
        DtSyncGroupContactInfoMessage syncMessage = (DtSyncGroupContactInfoMessage) message;
        String strContent =  syncMessage.getGroupInfoJsonRep();
        if(strContent != null && !"".equals(strContent))
        {
            TZLog.i("GroupMgr", "GroupMgr...SYN_GROUP_CONTACT_INFO...strContent=" + strContent);
            Gson gson = new Gson();
            ConMemberSysEntity synSysEntity = (ConMemberSysEntity) gson.fromJson(strContent, new TypeToken<ConMemberSysEntity>() {
            }.getType());

            if (synSysEntity != null)
            {
                String groupSessionId = synSysEntity.getGroupSessionId();
                Conversation conversation = ConversationMgr.getInstance().getGroupConversation(groupSessionId);
                ArrayList<ConMemberEntity> groupInfoList = new ArrayList<ConMemberEntity>();
                groupInfoList.addAll(synSysEntity.getGroupInfoForSynDevice());
                TZLog.i("GroupMgr", "GroupMgr...SYN_GROUP_CONTACT_INFO...groupSessionId="+groupSessionId);
                if (groupInfoList.size() > 0)
                {
                    for(ConMemberEntity groupEntity : groupInfoList)
                    {
                        ConversationMember CM= new ConversationMember();

                        CM.setConversationId(groupSessionId);
                        CM.setUserId(String.valueOf(groupEntity.getContactUserId()));
                        CM.setUserName(groupEntity.getContactDisplayName());
                        CM.setElraniaId(String.valueOf(groupEntity.getElraniaId()));
                        if (DtAppInfo.getInstance().getUserIdValue().equals(CM.getUserId()))
                        {
                            TZLog.i("GroupMgr", "GroupMgr...SYN_GROUP_CONTACT_INFO...UserId=Me");
                            continue;
                        }
                        if(conversation != null) ConversationUtil.addMemberIfAbsent(CM, conversation);
                        TZLog.i("GroupMgr", "GroupMgr...SYN_GROUP_CONTACT_INFO...UserId=" + CM.getUserId());
                        if(!ConversationUtil.isSameUser(CM.getUserId(), CM.getConversationId()))
                        {
                            DatabaseHelper.getInstance().insertConversationManager(CM);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatch point for incoming group messages; types not listed are ignored. Types 1027, 1028
     * and 308 are cast to DtGroupCommonMessage, so senders must use that class for them.
     */
    public void handleGroupMessage(DTMessage message) {
        switch (message.getMsgType()) {
            case 271:
                saveGroupInfoMessage(message);
                break;
            case 272:
                GroupInfoSender.getInstance().handleGroupInfoRequest(message);
                break;
            case 1025:
                TZLog.i("GroupMgr", String.format("MSG_TYPE_GROUP_ADD_USER_HINT"));
                handleAddUserHint(message);
                break;
            case 1026:
                TZLog.i("GroupMgr", String.format("MSG_TYPE_GROUP_DEL_USER_HINT"));
                handleDeleteUserHint(message);
                break;
            case 288:
                TZLog.i("GroupMgr", String.format("MSG_TYPE_PRIVATE_GROUP_DELETE"));
                // The content of a type 288 message is the group id as text; whitespace is trimmed
                // before parsing.
                deletePrivateGroup(message.getContent().trim());
                break;
            case 1027:
            case 1028:
                handleUserJoinOrQuitMessage((DtGroupCommonMessage) message);
                break;
            case 292:
                handleSyncGroupContactInfo(message);
                break;
            case 1035:
                handleTemporaryGroupMemberQuit(message);
                break;
            case 308:
                handleInviteUserByMemberMessage((DtGroupCommonMessage) message);
                break;
        }
    }

    /**
     * groupId must be a decimal number, since Long.valueOf throws NumberFormatException otherwise.
     * Type 6 groups are also removed from memory, the database and the image cache, with a refresh
     * broadcast. Every type ends with the conversation marked with valid flag 1 and the group
     * name, which is empty when no model was found.
     */
    public void deletePrivateGroup(String groupId) {
        long longGroupId = Long.valueOf(groupId);
        int groupType = GroupTypeUtil.getGroupType(longGroupId);
        GroupModel group = ContactDataManager.getInstance().getGroupById(longGroupId);
        String groupName = "";
        if (group != null) {
            groupName = group.getGroupName();
        } else {
            TZLog.e("GroupMgr", "deletePrivateGroup groupModel is null");
        }
        TZLog.i("GroupMgr", "GroupMgrdeletePrivateGroup groupId = " + groupId + " groupName = " + groupName + " groupType = " + groupType);
        if (groupType == 6) {
            ContactDataManager.getInstance().removeGroup(longGroupId);
            ContactDbManager.deleteGroupAsync(longGroupId);
            ContactDbManager.deleteHdImageInfoAsync(longGroupId);
            HdImageManager.getInstance().clearAllHdImageFiles(longGroupId);
            Intent intent = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
            DTApplication.getInstance().sendBroadcast(intent);
        }

        ConversationMgr.getInstance().updateIsValidByConId(Long.parseLong(groupId), groupName, 1);
    }

    /**
     * Checks reachability first and login state second. The first failing check shows its own
     * one-button dialog on the given activity and returns false, so at most one dialog appears.
     */
    public static boolean checkNetworkAndConnection(Activity activity) {
        if (!DTApplication.getInstance().getNetworkMonitor().isReachable()) {
            final String title = activity.getString(R.string.info);
            final String MessageText = activity.getString(R.string.operation_not_allowed_network_poor);
            final String okText = activity.getString(R.string.ok);
            DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            CustomDialog.createOneButtonDialog(activity, title, MessageText, null, okText, onButtonClick);
            return false;
        }

        boolean isLoggedIn = AppConnectionManager.getInstance().isLoggedIn();

        if (!isLoggedIn) {
            final String title = activity.getString(R.string.info);
            final String MessageText = activity.getString(R.string.operation_not_allowed_disconnected);
            final String okText = activity.getString(R.string.ok);
            DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            CustomDialog.createOneButtonDialog(activity, title, MessageText, null, okText, onButtonClick);
            return false;
        }

        return true;
    }

    /**
     * Deleting is refused while a call with this group as peer is active; that dialog goes to the
     * application's current activity, and nothing is shown if there is none. Otherwise the
     * confirmation dialog opens.
     */
    public final void confirmDeleteGroup(final GroupModel group, final DTActivity activity) {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            if(Long.valueOf(call.getPeerId()).longValue() == group.getGroupId()) {
                String MessageText = activity.getString(R.string.call_cannot_delete_group_when_in_call);
                String okText = activity.getString(R.string.ok);
                if (DTApplication.getInstance().getCurrentActivity() != null) {
                    CustomDialog.createOneButtonDialog(DTApplication.getInstance().getCurrentActivity(), null, MessageText, null, okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }

                return;
            }
        }

        showDeleteGroupDialog(group, activity);
    }

    /**
     * Yes shows a waiting dialog, sends deleteGroup2 and stores the cookie; onDeleteGroupResponse2
     * closes the waiting dialog on success. No only resets pendingDeleteCookie to 0.
     */
    public final void showDeleteGroupDialog(final GroupModel group, final DTActivity activity) {
        final String title = activity.getString(R.string.group_dialog_delete_title);
        final String messageText = activity.getString(R.string.group_dialog_delete_text);
        final String cancelText = activity.getString(R.string.no);
        DialogInterface.OnClickListener onCancelButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setPendingDeleteCookie(GroupMgr.this, 0);
            }
        };
        final String okText = activity.getString(R.string.yes);
        DialogInterface.OnClickListener onOkButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity != null) {
                    activity.showWaitingDialog(R.string.delete_group_notice);
                }
                int cookie = getInstance().deleteGroup2(group.getGroupId());
                setPendingDeleteCookie(GroupMgr.this, cookie);
            }
        };


        CustomDialog.createTwoButtonDialog(activity, title, messageText,
                null, cancelText, onCancelButtonClick, okText, onOkButtonClick);
    }

    /**
     * Example: group 42 with ["7","9"] gives {"group":42,"users":["7","9"]}, the format
     * parseGroupMembers reads. On JSONException an empty string is returned rather than an
     * exception.
     */
    public static String makeJoinOrQuitContent(long groupId, ArrayList userIdList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group", groupId);
            JSONArray userArray = new JSONArray(userIdList);
            jsonObject.put("users", userArray);
        } catch (JSONException e) {
            TZLog.i("GroupMgr", "makeJoinOrQuitGroupMessageContent exception = " + ExceptionUtils.getFullStackTrace(e));
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Shown only when a current activity exists and is not finishing. The message is built from
     * the operation's string and the numeric error code; without a usable activity the failure is
     * silent.
     */
    public final void showOperationFailedDialog(int resStringId, long errorCode) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            String title = activity.getResources().getString(R.string.warning);
            String message = activity.getResources().getString(R.string.pstn_group_operate_failed,
                    activity.getString(resStringId), errorCode);
            String button = activity.getResources().getString(R.string.close);
            CustomDialog.createOneButtonDialog(activity, title, message, null, button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Each call allocates a fresh message id from TpClient. Callers still set the conversation,
     * sender and group-chat fields, and the send helpers reuse the one object for every recipient.
     */
    public static DtGroupCommonMessage createGroupCommonMessage(int msgType, long groupId) {
        DtGroupCommonMessage msg = new DtGroupCommonMessage();
        msg.setMsgType(msgType);
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setGroupId(String.valueOf(groupId));
        return msg;
    }
}
