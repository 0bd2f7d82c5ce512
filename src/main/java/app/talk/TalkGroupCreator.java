/*
 * Creates talk groups and adds members to them through GroupMgr, and listens for GroupMgr's
 * responses as a shared instance. Creation takes two requests: first a member group with the
 * chosen contacts plus the current user, then, once that succeeds, a second group for the talk.
 * After that TalkManager.createGroupTalk pairs the two groups and a TalkGroupCreatedEvent is
 * posted. Adding members sends addGroupUsers and posts TalkAddGroupMemberEvent on success. Each
 * request stores its cookie so only matching responses are handled, and each timeout opens an
 * error dialog that can retry through callback.
 */
package app.talk;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.stats.GaTracker;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.TalkAddGroupMemberEvent;
import me.core.app.im.event.TalkGroupCreatedEvent;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

public class TalkGroupCreator implements GroupResponseListener {
    /**
     * The member group saved from the first create response, later passed with the talk group to
     * createGroupTalk.
     */
    public GroupModel groupModel;
    /**
     * False while waiting for the member group's response and true while waiting for the talk
     * group's; it stays true after success until createTalkGroup or a retry resets it.
     */
    public boolean creatingTalkGroup;
    /**
     * Cookie of the latest create request; addUsersCookie does the same for add-member requests,
     * and responses with any other cookie are ignored.
     */
    public int addGroupCookie;
    public int addUsersCookie;
    /**
     * Initialised on the first getInstance call, which is when the constructor registers this
     * object with GroupMgr.
     */
    public static abstract class InstanceHolder {
        public static TalkGroupCreator instance = new TalkGroupCreator();
    }

    public static TalkGroupCreator getInstance() {
        return InstanceHolder.instance;
    }

    public TalkGroupCreator() {
        GroupMgr.getInstance().addListener(this);
    }
    /**
     * Retry used by the error dialog: type 1 recreates the member group, passing groupId on as the
     * group name, and type 2 adds members to the group whose numeric id is groupId. Nothing is
     * sent when no activity is current.
     */
    public GroupOperationCallback callback = new GroupOperationCallback() {
        @Override
        public void onResult(int type, final String groupId, final ArrayList members) {
            final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            if (type == 1) {
                creatingTalkGroup = false;
                addGroupCookie = GroupMgr.getInstance().createGroup(groupId, members, 3, false);
                activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showCreateTalkGroupErrorDialog(activity, groupId, members, 1, callback);
                    }
                });
            } else if (type == 2) {
                // groupId must be numeric here, or parseLong throws.
                long gid = Long.parseLong(groupId);
                addUsersCookie = GroupMgr.getInstance().addGroupUsers(gid, members);
                activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showCreateTalkGroupErrorDialog(activity, groupId, members, 2, callback);
                    }
                });
            }
        }
    };

    public void createTalkGroupFromPreTalk(final DTActivity activity, final TalkSession session) {
        GaTracker.getInstance().sendRoutedEvent("Talk", "create_group_talk_from_pre_talk" , null, 0L);
        String tmpGroupName = session.getGroupName();
        // A missing or empty session name falls back to the string resource for a walkie-talkie
        // group.
        if (tmpGroupName == null || tmpGroupName.isEmpty()) {
            tmpGroupName =  activity.getString(R.string.talk_group_walkie_talkie);
        }
        final String groupName = tmpGroupName;
        final ArrayList<ContactListItemModel> contactList = new ArrayList<>();
        ArrayList<SessionMember> members = session.getMembers();
        // With no members the method returns before the old session is removed.
        if (members == null || members.isEmpty()) {
            return;
        }
        for (SessionMember member : members) {
            // Each member's userId must parse as a long.
            ContactListItemModel contactAdded = ContactDataManager.getInstance().getContactById(Long.parseLong(member.getUserId()));
            if (contactAdded != null) {
                contactList.add(contactAdded);
            } else {
                // A member with no local contact becomes a bare model built from the session data,
                // with contact id 0.
                ContactListItemModel item = new ContactListItemModel();
                item.setUserId(Long.parseLong(member.getUserId()));
                item.setElraniaId(member.getAccountId());
                item.setContactName(member.getUserName());
                item.setContactId(0L);
                contactList.add(item);
            }
        }
        // The pre-talk session is removed first. Its groups are deleted on the server only when
        // the current user owns it: both the one under its group id and the one under its session
        // id.
        TalkManager.getInstance().removeSession(session.getSessionId());
        if (session.getOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
            GroupMgr.getInstance().deleteGroup2(Long.parseLong(session.getGroupId()));
            GroupMgr.getInstance().deleteGroup2(Long.parseLong((session.getSessionId())));
        }
        createTalkGroup(activity, groupName, contactList);
    }


    public void createTalkGroup(final DTActivity activity, final String groupName,
                                ArrayList<ContactListItemModel> subContactList) {
        final ArrayList<DTGroupContact> contactList = new ArrayList<>();
        for (ContactListItemModel tmpItemModel : subContactList) {
            DTGroupContact userContact = new DTGroupContact();
            userContact.userID = tmpItemModel.getUserId();
            userContact.elraniaID = tmpItemModel.getElraniaId();
            userContact.displayName = tmpItemModel.getContactNameForUI();
            userContact.contactId = tmpItemModel.getContactId();
            contactList.add(userContact);
        }
        // the current user joins the group as well
        final DTGroupContact userContact = new DTGroupContact();
        // The current user's ids are parsed from DtAppInfo and must be numeric; contactId is left
        // unset.
        userContact.userID = Long.parseLong(DtAppInfo.getInstance().getUserIdValue());
        userContact.elraniaID = Long.parseLong(DtAppInfo.getInstance().getAccountId());
        userContact.displayName = MyProfileManager.getProfile().getFullName();
        contactList.add(userContact);

        // Reset so that the coming response is handled as the first of the two steps.
        creatingTalkGroup = false;
        addGroupCookie = GroupMgr.getInstance().createGroup(groupName, contactList, 3, false);
        activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                DialogUtil.showCreateTalkGroupErrorDialog(activity, groupName, contactList, 1, callback);
            }
        });

    }

    /**
     * Adds contacts to the session's existing group, whose id must be numeric. On timeout the
     * retry receives the session's group id as groupId.
     */
    public void addContactsToGroup(final DTActivity activity, final TalkSession session, ArrayList<ContactListItemModel> contactList) {
        final ArrayList<DTGroupContact> dtGroupContactList = new ArrayList<>();

        for (ContactListItemModel tmpItemModel : contactList) {
            DTGroupContact userContact = new DTGroupContact();
            userContact.userID = tmpItemModel.getUserId();
            userContact.elraniaID = tmpItemModel.getElraniaId();
            userContact.displayName = tmpItemModel.getContactNameForUI();
            userContact.contactId = tmpItemModel.getContactId();
            dtGroupContactList.add(userContact);
        }

        long groupId = Long.parseLong(session.getGroupId());
        // Only the chosen contacts are sent; the current user is not added here.
        addUsersCookie = GroupMgr.getInstance().addGroupUsers(groupId, dtGroupContactList);
        activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                DialogUtil.showCreateTalkGroupErrorDialog(activity, session.getGroupId(), dtGroupContactList, 2, callback);
            }
        });
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        // Responses to other callers' requests carry other cookies and stop here.
        if (cmd.getCommandCookie() != addGroupCookie) {
            return;
        }
        TZLog.d("TalkGroupCreator", "onAddGroupResponse groupId: " + response.groupID + ", isCreateTalkGroup: " + creatingTalkGroup);
        // The waiting dialog is dismissed only on the second response, so it stays up through both
        // requests; this method leaves it showing when the first response fails.
        if (creatingTalkGroup) {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.dismissWaitingDialog();
            }
        }
        boolean isSuccess = (response.getErrCode() == 0);
        if (!isSuccess) {
            return;
        }

        // The conversation for the new group must already exist, or the flow stops here.
        Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(response.groupID));
        if (conversation == null) {
            return;
        }

        // the first response is for the member group; a second group is then created for the talk
        if (!creatingTalkGroup) {
            groupModel = conversation.getGroupModel();
            creatingTalkGroup = true;
            // The talk group is created with the member group's name, and the flag switch sends
            // the next matching response to the second step.
            addGroupCookie = GroupMgr.getInstance().createGroupWithSelf(groupModel.getGroupName(), 3, false);
            return;
        }
        final GroupModel talkGroup = conversation.getGroupModel();
        // The talk group is passed first and the member group second.
        TalkManager.getInstance().createGroupTalk(talkGroup, groupModel);
        EventBus.getDefault().post(new TalkGroupCreatedEvent());
    }

    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
        if (cmd.getCommandCookie() != addUsersCookie) {
            return;
        }
        TZLog.d("TalkGroupCreator", "onAddGroupUsersResponse groupId: " + response.groupID);
        // Unlike creation, the dialog is dismissed on every matching response, success or failure.
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.dismissWaitingDialog();
        }
        boolean isSuccess = (response.getErrCode() == 0);
        if (!isSuccess) {
            return;
        }
        // Only the user ids that the command added are passed on.
        TalkManager.getInstance().updateGroupByMemberAdded(String.valueOf(response.groupID), cmd.AddedChildUserIDs);
        EventBus.getDefault().post(new TalkAddGroupMemberEvent());
    }

    /**
     * Delete and rename responses are ignored by this class.
     */
    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {

    }

    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList<Long> dtContactListDeleted) {

    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

    /**
     * Type 1 asks to create the member group with groupId as its name; type 2 asks to add members
     * to the numeric group groupId.
     */
    public interface GroupOperationCallback {
        void onResult(int type, String groupId, ArrayList members);
    }
}
