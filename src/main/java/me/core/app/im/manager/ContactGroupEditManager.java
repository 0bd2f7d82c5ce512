/*
 * Keeps a group's member-add setting and basic group info in step across the server, the local
 * contact database, the in-memory GroupModel and the UI. A local change goes through
 * updateMemberAddUserDisabled, which parks the new value in groupEditMap and sends the server
 * request. applyPendingSetting later commits the parked value and announces it with
 * sendNotifyMessage. Incoming changes arrive either as a group-download response or as a notify
 * message, whose JSON onMemberAddDisableMessage parses and updateGroupInfo applies. UI refreshes
 * are signalled with GROUP_REFRESH_COMPLETE broadcasts.
 */
package me.core.app.im.manager;

import android.content.Intent;

import java.util.Date;
import java.util.HashMap;

import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;
import app.conversation.ConversationUtil;

public class ContactGroupEditManager {
    private static final String TAG = "ContactGroupEditManager";
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    public static volatile ContactGroupEditManager instance;
    /**
     * Pending member-add settings, keyed by the group id as a decimal string, with the Boolean
     * disable flag as the value; updateMemberAddUserDisabled fills it and applyPendingSetting
     * drains it.
     */
    public HashMap groupEditMap = new HashMap();

    public interface GroupEditCallback {

    }

    public static ContactGroupEditManager getInstance() {
        if (instance == null) {
            synchronized (ChatMgr.class) {
                if (instance == null) {
                    instance = new ContactGroupEditManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the failure callback sends a refresh broadcast here; on success this class sends
     * nothing.
     */
    public final void downloadGroupAvatar(long groupId) {
        HdImageManager.getInstance().requestHdImageUrl(groupId, 4, new HdImageManager.DownloadListener2() {
            @Override
            public void onDownloadSuccess(long groupId) {
            }

            @Override
            public void onDownloadFailed(long groupId) {
                ContactGroupEditManager.this.sendRefreshBroadcast(groupId);
            }
        });
    }

    public void onDownloadGroupResponse(DTDownloadGroupResponse response) {
        long groupID = response.groupID;
        boolean isDisable = response.memberAddUserDisabled;
        TZLog.d(TAG, "memberadd downloadResponse, groupId:" + groupID + "   isDisable:" + isDisable);
        // The database is written even when the group is not loaded in memory, and this broadcast
        // carries no groupId extra, unlike sendRefreshBroadcast.
        ContactDbManager.updateGroupMemberAddDisabled(groupID, isDisable);
        GroupModel group = ContactDataManager.getInstance().getGroupById(groupID);
        if (group != null) {
            group.setMemberAddUserDisabled(isDisable);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE));
        }
    }

    public void onMemberAddDisableMessage(DTMessage msg) {
        TZLog.i(TAG, "onReceiveMemberAddUserDisableMessage, msg.getConId = " + msg.getConversationId());
        boolean isAllowAdd = false;
        String groupName = null;
        int hdVer = -1;
        long groupId = 0;
        // Fields are read in order, so a failure skips the remaining reads. If only hdVer is
        // missing, groupName is already set and updateGroupInfo runs with hdVer -1. If "group"
        // itself fails, groupId stays 0.
        try {
            JSONObject obj = new JSONObject(msg.getContent());
            groupId = Long.parseLong(obj.getString("group"));
            isAllowAdd = obj.getBoolean("AllowAddMember");
            groupName = obj.getString("groupName");
            hdVer = obj.getInt("hdVer");
            TZLog.i(TAG, "onReceiveMemberAddUserDisableMessage, groupId = " + groupId + ", allowAddMember = " + isAllowAdd + ", groupName = " + groupName + ", hdVer = " + hdVer);
        } catch (Exception e) {
            TZLog.e(TAG, "memberAdd error happen when parse groupid from group change notify message");
        }
        // A null groupName means the message gave no usable details, so the full group record is
        // requested from the server instead of applying partial values.
        if (groupName == null) {
            DTDownloadGroupCmd downloadCmd = new DTDownloadGroupCmd();
            downloadCmd.groupID = groupId;
            TpClient.getInstance().downloadGroup(downloadCmd);
            return;
        }
        // The "AllowAddMember" value is passed on as the member-add-disabled flag, which matches
        // sendNotifyMessage writing isMemberAddUserDisabled under that same key.
        updateGroupInfo(groupId, groupName, isAllowAdd, hdVer);
    }

    public void applyPendingSetting(long groupId) {
        String key = String.valueOf(groupId);
        Boolean tmpDisable = (Boolean) this.groupEditMap.get(key);
        // Does nothing when no change is pending for this group. Otherwise the database, the
        // in-memory group and the notify message are all updated before the entry is dropped.
        if (tmpDisable != null) {
            ContactDbManager.updateGroupMemberAddDisabled(groupId, tmpDisable.booleanValue());
            GroupModel group = ContactDataManager.getInstance().getGroupById(groupId);
            group.setMemberAddUserDisabled(tmpDisable.booleanValue());
            sendNotifyMessage(groupId);
            this.groupEditMap.remove(key);
        }
    }

    public void sendNotifyMessage(long groupId) {
        GroupModel group = ContactDataManager.getInstance().getGroupById(groupId);
        final DTMessage msg = new DTMessage();
        msg.setMsgType(1029);
        msg.setMsgTimestamp(new Date(System.currentTimeMillis()).getTime());
        JSONObject json = new JSONObject();
        try {
            // Only the group id is always present; the other fields are added only when the group
            // is loaded. A message without groupName makes onMemberAddDisableMessage download the
            // group instead.
            json.put("group", "" + groupId);
            if (group != null) {
                json.put("AllowAddMember", group.isMemberAddUserDisabled());
                json.put("groupName", group.getGroupName());
                json.put("hdVer", group.getHdHeadImgVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.setContent(json.toString());
        msg.setConversationId("" + groupId);
        msg.setConversationUserId("" + groupId);
        msg.setGroupChat(true);
        msg.setSenderId(AccountManager2.getInstance().getUserIdValue());
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(msg);
        TZLog.i(TAG, "sendNotifyMessage groupId = " + groupId);
    }

    public final void sendRefreshBroadcast(long groupId) {
        Intent intent = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
        intent.putExtra("groupId", groupId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void updateMemberAddUserDisabled(long groupId, boolean isDisable, GroupEditCallback callback) {
        this.groupEditMap.put(String.valueOf(groupId), Boolean.valueOf(isDisable));
        TpClient.getInstance().updateGroupMemberAddUserSetting(groupId, isDisable);
    }

    public final void updateGroupInfo(long groupId, String groupName, boolean isAllowAdd, int hdVer) {
        final GroupModel group = ContactDataManager.getInstance().getGroupById(groupId);
        if (group != null) {
            group.setGroupName(groupName);
            group.setMemberAddUserDisabled(isAllowAdd);
            ConversationUtil.updateConversationByGroup(group);
            int groupHdVer = group.getHdHeadImgVersion();
            TZLog.i(TAG, "groupHdVer = " + groupHdVer + ", hdVer = " + hdVer);
            // A newer incoming version triggers an avatar download, whose failure path sends the
            // refresh. For example, local 3 and incoming 5 stores 5 and downloads, while an
            // incoming -1 from a failed parse never exceeds the local version, so the refresh is
            // sent at once.
            if (groupHdVer < hdVer) {
                group.setHdHeadImgVersion(hdVer);
                downloadGroupAvatar(group.getGroupId());
            } else {
                sendRefreshBroadcast(group.getGroupId());
            }
            // The database writes are posted to MainLooperThread and read the group's fields when
            // they run, so they persist whatever values the group holds at that moment.
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ContactDbManager.updateGroupMemberAddDisabled(group.getGroupId(), group.isMemberAddUserDisabled());
                    ContactDbManager.updateGroupName(group.getGroupId(), group.getGroupName());
                }
            });
        }
    }
}
