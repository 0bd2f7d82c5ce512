/*
 * Builds group control messages, sends them through TpClient and keeps the local group
 * conversation in step with what is sent. sendGroupInfoMessage announces a group's owner, version
 * and user count to the group and writes the same values to the conversation and database.
 * handleGroupInfoRequest answers requests of the kind sendGroupInfoRequest sends, but only when
 * the local version is newer. The other methods send a member snapshot to the user's own id,
 * member add or delete hints, and a group-deletion notice to each sub user. Each message gets a
 * fresh id from TpClient.allocMessageId and the current user as sender.
 */
package me.core.app.im.manager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import app.stats.GaTracker;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.ConversationUtil;
import app.callhistory.db.ContactDbManager;
import grouptype.GroupTypeUtil;
import me.core.app.im.entity.ConMemberEntity;
import me.core.app.im.entity.ConMemberSysEntity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtGroupEditMessage;
import me.syvovik.app.im.datatype.message.DtGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtRequestGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtSyncGroupContactInfoMessage;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.exception.ExceptionUtils;

public class GroupInfoSender {

    /**
     * Volatile, so the double-checked getInstance sees a fully built object once the field is
     * non-null.
     */
    public static volatile GroupInfoSender instance;

    public static GroupInfoSender getInstance() {
        if (instance == null) {

            synchronized (GroupInfoSender.class) {
                if (instance == null) {
                    instance = new GroupInfoSender();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the group info to the group and updates the local conversation and, for
     * group types 1 and 2, its members.
     */
    public void sendGroupInfoMessage(GroupModel group, ArrayList<ContactListItemModel> memberAdd, ArrayList<ContactListItemModel> memberDel) {
        TZLog.i("Voxline", "GroupMgr...sendGroupInfoMessage...............start");
        DtGroupInfoMessage cmd = new DtGroupInfoMessage();
        cmd.setGroupId(group.getGroupId());
        cmd.setGroupOwnerId(group.getGroupOwnerId());
        // The version is narrowed to int; a value beyond int range would wrap before it reaches
        // the message and the conversation.
        cmd.setGroupVersion((int)group.getGroupVersion());
        cmd.setGroupUserCount(group.getUserCount());
        String currentUserId = AccountManager2.getInstance().getUserIdValue();
        // The current user id is compared with the owner id as decimal text, and the result is
        // carried in the message as the from-owner flag.
        if (currentUserId.equals(String.valueOf(group.getGroupOwnerId()))) {
            cmd.setIsFromOwner(true);
        } else {
            cmd.setIsFromOwner(false);
        }
        String groupId = String.valueOf(group.getGroupId());
        // 271 is the same message type that handleGroupInfoRequest uses for its reply.
        cmd.setMsgType(271);
        cmd.setConversationId(groupId);
        // Both ids are set to the group id and groupChat is true, so the message addresses the
        // whole group rather than one user.
        cmd.setConversationUserId(groupId);
        cmd.setGroupChat(true);
        cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
        cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        cmd.setContent("");
        TpClient.getInstance().sendMessage(cmd);
        TZLog.i("Voxline", "GroupMgr...sendGroupInfoMessage...............sendMessage...end");
        // A missing conversation is created from the sent values. An existing one has its database
        // rows and in-memory fields set to the same version, count and owner, so local state
        // matches what was announced.
        Conversation con = ConversationMgr.getInstance().getConversation(groupId);
        if (con == null) {
            TZLog.i("Voxline", "GroupMgr...sendGroupInfoMessage...............con==null");
            con = ConversationUtil.createGroupConversation(String.valueOf(cmd.getGroupId()),
                    String.valueOf(cmd.getGroupOwnerId()), cmd.getGroupUserCount(), cmd.getGroupVersion());

        } else {
            TZLog.i("Voxline", "GroupMgr...sendGroupInfoMessage...............con!=null");
            ContactDbManager.updateConversationGroupInfo(null, cmd.getGroupVersion(), cmd.getGroupUserCount(), groupId, String.valueOf(group.getGroupOwnerId()));
            ContactDbManager.updateGroupVersionAndCount(cmd.getGroupVersion(), cmd.getGroupUserCount(),group.getGroupId());
            con.setGroupVersion(cmd.getGroupVersion());
            con.setUserCount(cmd.getGroupUserCount());
            con.setGroupOwnerId(String.valueOf(group.getGroupOwnerId()));

            TZLog.i("GroupMgr", "GroupMgr...groupId=" + groupId + ",groupOwnerId=" + String.valueOf(group.getGroupOwnerId()) + ",groupCount=" + cmd.getGroupUserCount());
        }

        // Member lists are applied only for group types 1 and 2; for other types memberAdd and
        // memberDel are ignored. con here is either the existing conversation or the one just
        // created.
        int groupType = GroupTypeUtil.getGroupType(group.getGroupId());
        if ((groupType == 1) || (groupType == 2)) {

            if (memberAdd != null) {
                ConversationUtil.saveConversationMembers(con, memberAdd);
            }

            if (memberDel != null) {
                ConversationUtil.removeContactMembers(con, memberDel);
            }

        }
    }

    public void handleGroupInfoRequest(DTMessage message) {
        DtRequestGroupInfoMessage cmd1 = (DtRequestGroupInfoMessage)message;
        Conversation con = ConversationMgr.getInstance().getConversation(String.valueOf(cmd1.getGroupId()));
        if (con != null) {
            // Replies only when the local version is strictly greater. For example, local 5
            // against a requested 4 sends a reply; 5 against 5 sends nothing.
            if (con.getGroupVersion() > cmd1.getGroupVersion()) {
                try {
                    DtGroupInfoMessage cmd = new DtGroupInfoMessage();
                    cmd.setGroupId(cmd1.getGroupId());
                    // Long.parseLong throws on a non-numeric owner id, and the catch below then
                    // ends the method without a reply.
                    cmd.setGroupOwnerId(Long.parseLong(con.getGroupOwnerId()));
                    cmd.setGroupVersion(con.getGroupVersion());
                    cmd.setGroupUserCount(con.getUserCount());
                    String currentUserId = AccountManager2.getInstance().getUserIdValue();
                    if (currentUserId.equals(con.getGroupOwnerId())) {
                        cmd.setIsFromOwner(true);
                    } else {
                        cmd.setIsFromOwner(false);
                    }
                    cmd.setMsgType(271);
                    // The reply goes to the requester's conversation user id as a one-to-one
                    // message, not to the group.
                    cmd.setConversationId(message.getConversationUserId());
                    cmd.setConversationUserId(message.getConversationUserId());
                    cmd.setGroupChat(false);
                    cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
                    cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                    cmd.setContent("");
                    TpClient.getInstance().sendMessage(cmd);
                    TZLog.i("Voxline", "GroupMgr...sendGroupInfoMessage...............sendMessage...end");
                } catch (Exception e) {
                }

            }
        }
    }

    public void sendSyncGroupContactInfo(String groupId) {
        try {
            Conversation con = ConversationMgr.getInstance().getConversation(groupId);
            if (con != null) {
                DtSyncGroupContactInfoMessage cmd = new DtSyncGroupContactInfoMessage();
                cmd.setMsgType(292);
                // The snapshot is addressed to the current user's own id, not to the group or to
                // another user.
                cmd.setConversationId(AccountManager2.getInstance().getUserIdValue());
                cmd.setConversationUserId(AccountManager2.getInstance().getUserIdValue());
                cmd.setGroupChat(false);
                cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
                cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                // Nothing is sent if the conversation is missing or has no member list.
                if (con.getMembers() != null) {
                    Gson gson = new Gson();
                    ConMemberSysEntity sysModel = new ConMemberSysEntity();
                    ArrayList<ConMemberEntity> list = new ArrayList<ConMemberEntity>();
                    Iterator<ConversationMember> iter = con.getMembers().iterator();
                    while (iter.hasNext()) {
                        ConversationMember model = iter.next();
                        // Members whose ids do not parse as long are reported through GaTracker
                        // and left out; the other members are still sent.
                        try {
                            ConMemberEntity sysEntity = new ConMemberEntity();
                            sysEntity.setElraniaId(Long.parseLong(model.getElraniaId()));
                            long userId = Long.parseLong(model.getUserId());
                            sysEntity.setContactUserId(userId);
                            sysEntity.setContactDisplayName(ContactNameCache.getInstance().getName(userId));
                            list.add(sysEntity);
                        } catch (NumberFormatException ex) {
                            String exstr = ("GroupSendInfoMgr,synGroupInfoMessage,NumberFormatException: groupId=" + groupId + "; ConversationMember: voxlineId=" + model.getElraniaId() + "; userId=" + model
                                    .getUserId());
                            GaTracker.getInstance().sendException(exstr, false);
                        }

                    }
                    sysModel.setGroupSessionId(groupId);
                    sysModel.setGroupInfoForSynDevice(list);
                    // The JSON holds the group session id and the member entries, each with the
                    // display name from ContactNameCache. It goes in the groupInfoJsonRep field;
                    // content is left unset.
                    String strContent = gson.toJson(sysModel);
                    TZLog.i("GroupMgr", "SYN_GROUP_CONTACT_INFO...strContent=" + strContent);
                    cmd.setGroupInfoJsonRep(strContent);
                    TpClient.getInstance().sendMessage(cmd);
                }
            }
        } catch (Exception ex) {
            // Any other failure, during building or sending, is logged and reported, and no
            // message goes out.
            String exstr = ExceptionUtils.getStackTrace(ex);
            TZLog.e("Group", "synGroupInfoMessage exceptoin=" + exstr);
            GaTracker.getInstance().sendException(exstr, false);
        }
    }

    /**
     * Sends the local group version so that the receiver, through handleGroupInfoRequest, answers
     * only if it holds a newer one.
     */
    public void sendGroupInfoRequest(String conversationId, long groupId, int groupVersion) {
        DtRequestGroupInfoMessage cmd = new DtRequestGroupInfoMessage();
        cmd.setMsgType(272);
        cmd.setConversationId(conversationId);
        cmd.setConversationUserId(conversationId);
        cmd.setGroupChat(false);
        cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
        cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        cmd.setGroupId(groupId);
        cmd.setGroupVersion(groupVersion);
        TpClient.getInstance().sendMessage(cmd);
    }

    /**
     * Sends an "add member" group edit hint to the given conversation.
     */
    public void sendGroupInfoForAddUserHint(String conversationId, long groupId) {
        TZLog.i("GroupMgr", "...sendGroupInfoForAddUserHint");
        DtGroupEditMessage cmd = new DtGroupEditMessage();
        // Only the message type separates this hint from the delete hint (1026); no member ids are
        // attached.
        cmd.setMsgType(1025);
        cmd.setConversationId(conversationId);
        cmd.setConversationUserId(conversationId);
        cmd.setGroupChat(false);
        cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
        cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        cmd.setGroupId(groupId);
        TpClient.getInstance().sendMessage(cmd);
    }


    /**
     * Sends a "delete member" group edit hint to the given conversation.
     */
    public void sendGroupInfoForDeleteUserHint(String conversationId, long groupId) {
        TZLog.i("GroupMgr", "...sendGroupInfoForDeleteUserHint");
        DtGroupEditMessage cmd = new DtGroupEditMessage();
        // Type 1026 marks a deletion; apart from the type it is the same as the add hint.
        cmd.setMsgType(1026);
        cmd.setConversationId(conversationId);
        cmd.setConversationUserId(conversationId);
        cmd.setGroupChat(false);
        cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
        cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        cmd.setGroupId(groupId);
        TpClient.getInstance().sendMessage(cmd);

    }

    /**
     * Sends the id of the deleted group to every sub user of the group.
     */
    public void sendGroupInfoForDeletePrivateGroup(long groupId){
        TZLog.i("GroupMgr", "...sendGroupInfoForDeletePrivateGroup");
        // If the group is not found locally, nothing is sent.
        GroupModel group = ContactDataManager.getInstance().getGroupById(groupId);
        if(group != null){
            ArrayList<ContactListItemModel> toUserList = new ArrayList<ContactListItemModel>();
            // Sub users are copied into a new list before the loop. Each gets a separate type-288
            // message addressed to their own user id, with the group id as decimal text as the
            // content.
            toUserList.addAll(group.getSubUserList());
            for(ContactListItemModel toUser : toUserList){
                DTMessage cmd = new DTMessage();
                cmd.setMsgType(288);
                cmd.setConversationId(String.valueOf(toUser.getUserId()));
                cmd.setConversationUserId(String.valueOf(toUser.getUserId()));
                cmd.setGroupChat(false);
                cmd.setSenderId(AccountManager2.getInstance().getUserIdValue());
                cmd.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                cmd.setContent(String.valueOf(groupId));
                TpClient.getInstance().sendMessage(cmd);
            }
        }
    }
}
