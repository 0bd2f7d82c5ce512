/*
 * Manages the group behind a group call: it either creates a new group from contact ids or adds
 * contacts to an existing one through GroupMgr, and handles the asynchronous replies as a
 * GroupResponseListener. Each request's cookie is stored in pendingCookies, and replies whose
 * cookie is not there are skipped, so a handler reacts only to its own requests. While groupId is
 * 0, contacts added one by one are queued in pendingContacts; a successful create reply sets
 * groupId, notifies the GroupIdListener and then sends the queued contacts. Failed create or add
 * replies are retried by resending the original command through TpClient.
 */
package me.core.app.im.call;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import me.core.app.im.call.GroupUtilHelper;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

public class GroupCallHandler implements GroupResponseListener {
    /**
     * 0 means the group is not created yet; a successful create reply sets the real id.
     */
    public long groupId;
    /**
     * Created on the first contact queued before the group exists, so it stays null if none is
     * queued.
     */
    public Vector pendingContacts;
    /**
     * Cookies of every request this handler sent, used to match replies to their requests.
     */
    public Vector pendingCookies;
    public GroupIdListener groupIdListener;

    public void setGroupIdListener(GroupIdListener mGroupIdListener) {
        this.groupIdListener = mGroupIdListener;
    }

    /**
     * Registers with GroupMgr at once, so the handler receives group replies from construction on;
     * pass 0 when the group still has to be created.
     */
    public GroupCallHandler(long groupId) {
        this.groupId = groupId;
        pendingCookies = new Vector();

        GroupMgr.getInstance().addListener(this);
    }

    /**
     * Copies the vector into a list before iterating, then sends one add request for all contacts
     * and records its cookie. Items must be DTContact or the cast fails.
     */
    public final void addContactsToGroup(Vector contacts) {
        // add contacts to group if group is created 
        ArrayList groupContacts = new ArrayList<DTGroupContact>();
        ArrayList temp = new ArrayList();
        temp.addAll(contacts);
        for (Object item : temp) {
            DTContact contact = (DTContact) item;
            DTGroupContact groupContact = new DTGroupContact();
            groupContact.elraniaID = contact.getElraniaId();
            groupContact.userID = contact.getUserId();
            groupContact.displayName = contact.getDisplayName();
            groupContact.contactId = contact.getContactId();
            groupContacts.add(groupContact);
        }

        int cookie = GroupMgr.getInstance().addGroupUsers(groupId, groupContacts);
        pendingCookies.add(cookie);
    }

    /**
     * add contact to the group, or keep it pending until the group is created
     */
    public void addContactToGroup(DTContact contact) {
        // Contacts queued here are sent only after a successful create reply reaches
        // onAddGroupResponse.
        if (groupId == 0) {
            // group is not created, add cont to pendingCont
            TZLog.d("GroupHandlerForCall", String.format("The group has not created try to add user(%d)", contact.getUserId()));
            if (pendingContacts == null) {
                pendingContacts = new Vector();
            }

            pendingContacts.add(contact);
        } else {
            // group has been created
            ArrayList groupContacts = new ArrayList<DTGroupContact>();
            DTGroupContact groupContact = new DTGroupContact();
            groupContact.elraniaID = contact.getElraniaId();
            groupContact.userID = contact.getUserId();
            groupContact.displayName = contact.getDisplayName();
            groupContact.contactId = contact.getContactId();
            groupContacts.add(groupContact);
            int cookie = GroupMgr.getInstance().addGroupUsers(groupId, groupContacts);
            pendingCookies.add(cookie);
        }
    }


    /**
     * create group with contacts
     */
    public void createGroupWithContacts(ArrayList contactIdList) {
        ArrayList groupContacts = new ArrayList<DTGroupContact>();
        ArrayList temp = new ArrayList();
        temp.addAll(contactIdList);
        for (Object item : temp) {
            // Items must be Long contact ids that ContactUtil can resolve from its cache.
            long contactId = (long) item;
            DTContact contact = ContactUtil.getContactFromCache(contactId);
            DTGroupContact groupContact = new DTGroupContact();
            groupContact.elraniaID = contact.getElraniaId();
            groupContact.userID = contact.getUserId();
            groupContact.displayName = contact.getDisplayName();
            groupContact.contactId = contact.getContactId();
            groupContacts.add(groupContact);
        }

        // The current user is appended with an empty display name, so the new group includes the
        // caller alongside the listed contacts.
        DTGroupContact groupContact = new DTGroupContact();
        groupContact.userID = Long.valueOf(AccountManager.getInstance().getUserIdValue());
        groupContact.elraniaID = Long.valueOf(AccountManager.getInstance().getElraniaId());
        groupContact.displayName = "";
        groupContacts.add(groupContact);

        // The group name is the current time in milliseconds; the cookie is recorded so the create
        // reply can be matched.
        int cookie = GroupMgr.getInstance().createGroup(String.valueOf(new Date().getTime()), groupContacts, 2, false);
        pendingCookies.add(cookie);
    }


    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        TZLog.d("GroupHandlerForCall", String.format("onAddGroupResponse errCode(%d) cookie(%d)", response.getErrCode(), response.getCommandCookie()));

        // Replies to requests sent by other handlers carry unknown cookies and are skipped.
        if (!pendingCookies.contains(response.getCommandCookie())) {
            TZLog.d("GroupHandlerForCall", String.format("onAddGroupResponse can't find cookie"));

            return;
        }

        if (response.getErrCode() == 0) {
            groupId = response.groupID;
            // groupIdListener is called without a null check, so it must be set before a
            // successful create reply arrives.
            groupIdListener.onGroupCreated(groupId);
            // add pendingContacts to group
            if (pendingContacts != null && pendingContacts.size() > 0) {
                addContactsToGroup(pendingContacts);
            }
        } else {
            // retry creating the group
            TpClient.getInstance().addGroup(cmd);
        }
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
    }

    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
        TZLog.d("GroupHandlerForCall", String.format("onAddGroupUsersResponse errCode(%d) cookie(%d)", response.getErrCode(), response.getCommandCookie()));

        if (!pendingCookies.contains(response.getCommandCookie())) {
            TZLog.d("GroupHandlerForCall", String.format("addGroupUserResponse can't find cookie"));
            return;
        }

        // A failed add is resent with the same command; a success triggers a group refresh
        // broadcast only when GroupUtilHelper reports state 1 or 6.
        if (response.getErrCode() != 0) {
            TpClient.getInstance().updateGroupUsers(cmd);
        } else {
            if (GroupUtilHelper.getGroupState(response.groupID) == 1 ||
                    GroupUtilHelper.getGroupState(response.groupID) == 6) {
                final Intent i = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
                DTApplication.getInstance().sendBroadcast(i);
            }
        }
    }

    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList arrayList) {

    }

}
