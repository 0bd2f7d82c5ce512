/*
 * Keeps the in-memory set of hybrid groups keyed by group id, sends group operations to the server
 * through TpClient, and applies the server's acks and broadcasts to memory, to GroupStorage and to
 * the conversation layer. Incoming group traffic enters through dispatchGroupMessage, which picks
 * a handler by message type number. Many handlers first drop messages whose version is not newer
 * than the local group. They then either apply a small change and move the version through
 * checkGroupNeedUpdate, or fall back to syncGroupVersion, which requests the whole group through
 * getGroupBaseInfo. User-started operations park their request in blockingMessage under a waiting
 * dialog whose timeout clears it, and isAckMessageSentBySelf matches an ack to that single
 * request; operations that need an agent id first fetch the group service list with a cookie and
 * park a GroupServiceAction until onGetGroupService runs it.
 */
package app.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;
import app.dialog.CustomDialog;
import app.groupservice.BalanceChangedNotifyAction;
import app.groupservice.GetOwnedGroupsAction;
import app.groupservice.GroupMemberActivatedAction;
import app.groupservice.GroupServiceAction;
import app.groupservice.GroupUpdateAction;
import profile.UserProfileManager;
import app.sms.SmsManager;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.GetHybridGroupInfoEvent;
import me.core.app.im.event.GroupCreateEvent;
import me.core.app.im.event.GroupSwitchRateModeEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.SaveGroupToFriendListEvent;
import me.core.app.im.group.GroupCache;
import me.core.app.im.group.GroupMemberStatusChangedAction;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.invite.InviteUtil;
import app.activation.ActivationUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SPUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGroupMember;
import me.syvovik.app.im.datatype.GroupServiceItem;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTGetGroupBaseInfoAckMessage;
import me.syvovik.app.im.datatype.message.DTGetGroupBaseInfoMessage;
import me.syvovik.app.im.datatype.message.DTGetOwnedParticipatedGroupListAckMessage;
import me.syvovik.app.im.datatype.message.DTGetOwnedParticipatedGroupListMessage;
import me.syvovik.app.im.datatype.message.DTGroupAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupAddMemberRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTGroupChangeNameMessage;
import me.syvovik.app.im.datatype.message.DTGroupCreateRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupDismissMessage;
import me.syvovik.app.im.datatype.message.DTGroupDismissedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupFlagUpdateBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTGroupKickOffMemberMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberActivatedNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberAddedNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberAliasNameChangedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberComebackBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberKickedOffNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberLeaveBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberStatusChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMembersKickedOffBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupNewMembersAddedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupSaveToFriendListRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetChatBackgroudMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetLogoImageAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetLogoImageMessage;
import me.syvovik.app.im.datatype.message.DTGroupUpdateFlagMessage;
import me.syvovik.app.im.datatype.message.DTGroupWelcomeMemberComebackMessage;
import me.syvovik.app.im.datatype.message.DTLeaveGroupMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.json.JSONObject;

/**
 * Implements GroupStorage.GroupListCallback so that the storage object created in the constructor
 * can hand stored groups back through onGroupListLoaded once loadGroupsAsync has read them.
 */
public class GroupServiceManager implements GroupStorage.GroupListCallback {
    private static final String TAG = "GroupServiceManager";
    /**
     * Preference file name and key under which ownedGroupFlags is written by saveOwnedGroupFlag
     * and read by loadOwnedGroupFlag; clearConfig wipes the whole file.
     */
    private static final String PREFS_NAME = "GroupPrefs";
    private static final String PREFS_GET_OWNED_GROUP_FLAG = "getOwnedGroupFlag";

    /**
     * Bits of ownedGroupFlags, one per group type whose owned and participated list has been
     * fetched: markOwnedGroupFlag sets 1 for type 7, 2 for type 9 and 4 for type 8, and
     * checkOwnedGroupFlags fetches each type whose bit is still clear. With flags 5, for example,
     * types 7 and 8 are done and only type 9 is requested at login.
     */
    private static final int GET_GROUP_FLAG_SMS = (1 << 0);
    private static final int GET_GROUP_FLAG_SMSTOPSTN_BROADCAST = (1 << 1);
    private static final int GET_GROUP_FLAG_SMSTOAPP_BROADCAST = (1 << 2);

    /**
     * Every known group keyed by group id. Entries may be placeholders with group version -1 that
     * carry only id, type and latest version until a base-info ack replaces them; addGroup refuses
     * to overwrite an entry that has a higher version.
     */
    public HashMap<Long, HybridGroup> groupsById;
    /**
     * Outstanding requests keyed by their message id string, so an ack can find its request
     * through its request message id. getGroupBaseInfo, requestOwnedParticipatedGroupList,
     * sendGroupMemberActivatedNotify and sendMemberStatusChangedNotify add entries, and the
     * matching ack handler takes them out.
     */
    public HashMap<String, DTMessage> pendingRequests;
    /**
     * Group service list per service type, filled by onGetGroupService; getGroupAgentId reads the
     * first item, and an absent or empty list means the agent id is unknown and reported as 0.
     */
    public HashMap<Integer, ArrayList<GroupServiceItem>> groupServices;
    /**
     * Work waiting for a group service reply, keyed by the cookie passed to getGroupService;
     * onGetGroupService runs and then removes the action whose cookie comes back in the response.
     */
    public HashMap<Integer, GroupServiceAction> pendingActions;
    /**
     * Source of cookies for getGroupService; nextCookie hands out 1, 2, 3 and so on.
     */
    public int cookieCounter = 1;
    /**
     * Bitmask of the GET_GROUP_FLAG_* bits, restored from preferences in the constructor and saved
     * after every change.
     */
    public int ownedGroupFlags = 0;
    /**
     * Receives the SMS, MMS and group IM traffic that this class forwards, including type 7 group
     * IMs and all group IM acks.
     */
    public GroupIMMessageMgr smsDelegate;
    /**
     * Persistence for groups and members; every write made by this class goes through one of its
     * Async methods, and it reports loaded groups back through onGroupListLoaded.
     */
    public GroupStorage eventSource;
    /**
     * The one user-started request awaiting its ack. It is set when a create, save-to-friend-list,
     * rename, flag, logo, background, add, kick, dismiss or leave request is sent, and cleared by
     * the matching ack handler or by the waiting dialog's timeout. While it is null,
     * isAckMessageSentBySelf rejects every ack, so those handlers only resync the group.
     */
    public DTGroupBaseMessage blockingMessage = null;
    /**
     * Holds member status change actions that must be sent again until acked;
     * updateMemberStatusInAllGroups and the activation methods add to it,
     * processPendingStatusChanges resends from it, and the ack handlers remove from it.
     */
    public GroupCache groupCache;

    /**
     * Handler bound to the main looper; saveGroupHdImage posts its work through it.
     */
    public Handler mainHandler;

    /**
     * Builds the empty maps and collaborators, registers this object as the GroupStorage listener,
     * restores ownedGroupFlags and subscribes loginReceiver. It runs once, when SingletonHolder is
     * first touched, and needs DTApplication to exist at that moment. Groups are not read from
     * storage here; loadGroupCache has to be called for that.
     */
    public GroupServiceManager() {
        groupsById = new HashMap<Long, HybridGroup>();
        pendingRequests = new HashMap<String, DTMessage>();
        groupServices = new HashMap<Integer, ArrayList<GroupServiceItem>>();
        pendingActions = new HashMap<Integer, GroupServiceAction>();
        groupCache = new GroupCache();
        mainHandler = new Handler(Looper.getMainLooper());
        eventSource = new GroupStorage();
        eventSource.setListener(this);

        smsDelegate = new GroupIMMessageMgr();
        loadOwnedGroupFlag();
        // The same receiver is registered once per action, and onReceive tells them apart by the
        // intent action.
        DTApplication.getInstance().registerReceiver(loginReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
        DTApplication.getInstance().registerReceiver(loginReceiver, new IntentFilter(BroadcastAction.APP_DISCONNECTED));
    }

    /**
     * Starts the post-login catch-up in onLoginSuccess when APP_LOGIN_SUCCESS arrives;
     * APP_DISCONNECTED reaches the receiver but changes nothing.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                onLoginSuccess();
            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
            }
        }
    };

    /**
     * Holds the single instance in a static final field, so the JVM creates it during class
     * initialisation on the first getInstance call and only once.
     */
    public abstract static class SingletonHolder {
        public static final GroupServiceManager INSTANCE = new GroupServiceManager();

        public static GroupServiceManager getInstance() {
            return INSTANCE;
        }
    }

    public static GroupServiceManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Looks up the in-memory map only and returns null for unknown ids; nothing is read from
     * storage.
     */
    public HybridGroup getGroup(long groupId) {
        return groupsById.get(groupId);
    }

    /**
     * Post-increment: returns the current value and then advances it, so the first cookie handed
     * out is 1.
     */
    public final int nextCookie() {
        return cookieCounter++;
    }

    /**
     * Inserts or replaces a group in groupsById and reports whether it did. A replacement is
     * refused when the stored copy has a higher version: with stored version 4 and new version 3
     * it returns false and keeps the old object, while version 4 or 5 replaces it. Callers persist
     * through saveGroup only when this returns true.
     */
    public final boolean addGroup(HybridGroup group) {
        // Only id 0 is rejected by the check that follows; a negative id passes it and is stored.
        Preconditions.checkState("addGroup group Id shoulde great than 0", (group.getGroupId() > 0));
        if (group.getGroupId() == 0) {
            TZLog.e(TAG, "addGroup groupId is 0");
            return false;
        }

        HybridGroup existGroup = groupsById.get(group.getGroupId());
        if (existGroup != null) {
            // Keep the known owner name when the new group object has none
            if (existGroup.getGroupOwnerName() != null && !"".equals(existGroup.getGroupOwnerName()) &&
                    (group.getGroupOwnerName() == null || "".equals(group.getGroupOwnerName()))) {
                group.setGroupOwnerName(existGroup.getGroupOwnerName());
            }
            // This comparison runs after the owner name copy above, so a refused group object may
            // still have picked up the stored owner name.
            if (existGroup.getGroupVersion() > group.getGroupVersion()) {
                TZLog.e(TAG, "addGroup exist group version + " + existGroup.getGroupVersion() + " great than add gorupVerion = " + group.getGroupVersion());
                Preconditions.checkState("addGroup exist group version + " + existGroup.getGroupVersion() + " great than add gorupVerion = " + group.getGroupVersion(), false);
                return false;
            }
        }
        groupsById.put(group.getGroupId(), group);
        return true;
    }

    /**
     * Touches only the in-memory map; deleteGroup also clears storage and marks the conversation.
     */
    public final void removeGroup(long groupId) {
        groupsById.remove(groupId);
    }

    /**
     * Renames the cached group at once, then sends a save-to-friend-list request with
     * allowMemberToAdd 1 and blocks on it. The reply is handled by handleSaveGroupToFriendListAck;
     * if the waiting dialog times out first, the failure dialog uses pstn_group_create_failed with
     * result -99 and the blocking slot is freed.
     */
    public void sendSaveGroupToFriendListRequest(long groupId, String groupName) {
        TZLog.i(TAG, "sendSaveGroupToFriendListRequest groupId = " + groupId);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "saveGroupToFriendList can't find group " + groupId);
            return;
        }

        // The local name is set before the request goes out and is not restored on timeout or
        // failure.
        group.setGroupName(groupName);

        final DTGroupSaveToFriendListRequestMessage request = new DTGroupSaveToFriendListRequestMessage();
        fillCommonGroupMessageInfo(request, group);
        request.groupName = groupName;
        request.allowMemberToAdd = 1;
        blockingMessage = request;
        TpClient.getInstance().sendSMSGroupMessage(request);

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + request.getGroupId());
                showGroupOperateFailedDialog(R.string.pstn_group_create_failed, -99);
                blockingMessage = null;
            }
        });
    }

    /**
     * Builds the create request, addresses it to the group service agent agentId, sends it and
     * makes it the blocking message so handleCreateGroupAck can read its member list and owner
     * number back. The waiting dialog is shown by createGroup, not here.
     */
    public void sendCreateGroupRequest(String groupName, ArrayList<ContactListItemModel> memberList,
                                       int groupType, String ownerPrivatePhoneNumber, long agentId) {
        DTGroupCreateRequestMessage message = new DTGroupCreateRequestMessage();
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.groupName = groupName;
        message.ownerName = MyProfileManager.getProfile().getFullName();
        message.ownerLanguage = ActivationUtil.getLanguageCode();
        // buildGroupMemberList keeps at most 255 members and uses phone numbers for types 7 and 9
        // and user ids for the other types.
        message.memberList = buildGroupMemberList(memberList, groupType);
        message.ownerPrivatePhoneNumber = ownerPrivatePhoneNumber;
        message.setConversationUserId(String.valueOf(agentId));
        message.setGroupFlag(0L);
        message.setGroupChat(true);
        message.setGroupType(groupType);
        message.setGroupOwnderId(Long.parseLong(DtAppInfo.getInstance().getUserIdValue()));
        message.setSenderId(DtAppInfo.getInstance().getUserIdValue());

        // For every type except 8 the owner acts through a private number, which must be one of
        // the user's own numbers, and that number becomes the source raw id; type 8 uses the user
        // id as source instead.
        if (groupType != 8) {
            PrivatePhoneItemOfMine ownerNumber = PrivatePhoneNumberManager.getInstance().findOwnNumber(ownerPrivatePhoneNumber);
            message.ownerPnCC = ownerNumber.getCountryCode();
            // The destination code is the country code followed by the area code when the area
            // code is nonzero. With country code 1 and area code 212 the string is "1212", so
            // ownerPnDestCode is 1212 and a stored number "12125550123" leaves the remainder
            // 5550123. With area code 0 only "1" is used and the remainder starts after the first
            // digit. The stored number must begin with this prefix for the split to come out
            // right.
            String areaCode = String.valueOf(message.ownerPnCC) + (ownerNumber.getAreaCode() != 0 ? ownerNumber.getAreaCode() : "");
            message.ownerPnDestCode = Integer.parseInt(areaCode);
            String remainString = ownerNumber.getPhoneNumber().substring(areaCode.length());
            message.ownerPnRemain = Long.parseLong(remainString);

            message.setSrcRawId(ownerPrivatePhoneNumber);

        } else {
            message.setSrcRawId(DtAppInfo.getInstance().getUserIdValue());
        }

        // handleCreateGroupAck reads memberList and ownerPrivatePhoneNumber from this object when
        // it builds the new group.
        blockingMessage = message;
        TpClient.getInstance().sendSMSGroupMessage(message);

    }

    /**
     * Fills the fields every group request shares: a fresh message id, the group id as
     * conversation user id, group type and flag, and the sender identity of the user's own member
     * entry. Each call allocates a new id, so it runs once per message, before the message is sent
     * and before its id is used as a key in pendingRequests.
     */
    public final void fillCommonGroupMessageInfo(DTGroupBaseMessage message, HybridGroup group) {
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setConversationUserId(String.valueOf(group.getGroupId()));
        message.setGroupChat(true);
        message.setGroupId(group.getGroupId());
        message.setGroupType(group.getGroupType());
        message.setGroupFlag(group.getGroupFlag());
        HybridGroupMember groupMember = group.getSelf();
        // When there is no self member, the message goes out under the user id with raw type 1.
        Preconditions.checkNotNull("setCommonGroupMessageInfo gorupMember should not be null", groupMember);
        if (groupMember != null) {
            message.setRawType(groupMember.getRawType());
            message.setSrcRawId(groupMember.getRawId());
        } else {
            message.setSrcRawId(DtAppInfo.getInstance().getUserIdValue());
            message.setRawType(1);
        }
    }

    /**
     * Asks for a group's base info with its members, unless a matching request is still
     * outstanding. A pending message of type 8205 for the same group and type, whose version is at
     * least the requested one, makes it return without sending: with such a request pending at
     * version 7, calls for version 6 or 7 return early and a call for version 8 sends.
     * checkGroupNeedUpdate and syncGroupVersion can both reach this method for the same incoming
     * message.
     */
    public final void getGroupBaseInfo(long groupId, int groupType, long groupVesionCode) {

        for (Map.Entry<String, DTMessage> entry : pendingRequests.entrySet()) {
            // Each pending entry is cast to DTGroupBaseMessage, so pendingRequests may only hold
            // group messages.
            DTGroupBaseMessage message = (DTGroupBaseMessage) entry.getValue();
            if (message.getMsgType() == 8205 &&
                    message.getGroupId() == groupId &&
                    message.getGroupType() == groupType && message.getGroupVersionCode() >= groupVesionCode) {
                TZLog.i(TAG, "getGroupBaseInfo alerady has the ruest group message groupId = " + groupId + " groupType = " + groupType +
                        " groupVersionCode " + groupVesionCode + " requestMsgGroupVesionCode = " + message.getGroupVersionCode());
                return;
            }
        }
        DTGetGroupBaseInfoMessage request = new DTGetGroupBaseInfoMessage();
        request.setMsgTimestamp(System.currentTimeMillis());
        request.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        request.setConversationUserId(String.valueOf(groupId));
        request.setGroupId(groupId);
        request.setGroupType(groupType);
        request.setRawType(1);
        request.setSrcRawId(DtAppInfo.getInstance().getUserIdValue());
        request.setAppLevel(1);
        request.setReturnMember(BOOL.TRUE);
        request.setGroupVersionCode(groupVesionCode);
        TpClient.getInstance().sendSMSGroupMessage(request);
        // Registered after sending; handleGetGroupBaseInfoAck finds it through the ack's request
        // message id and removes it.
        pendingRequests.put(request.getMsgId(), request);
        TZLog.i(TAG, "getGroupBaseInfo groupId = " + groupId + " groupType = " + groupType + " msgId = " +
                request.getMsgId() + " groupVersionCode = " + groupVesionCode);
    }

    /**
     * Public entry with the same behaviour as getGroupBaseInfo.
     */
    public void requestGroupBaseInfo(long groupId, int groupType, long groupVersionCode) {
        getGroupBaseInfo(groupId, groupType, groupVersionCode);
    }

    /**
     * Tells listeners that a group's display data changed; onGroupListLoaded sends it with groupId
     * 0 after loading all stored groups.
     */
    public final void sendGroupRefreshBroadcast(long groupId) {
        Intent intent = new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE);
        intent.putExtra("groupId", groupId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Removes a group from memory and from storage and marks its conversation with valid value 1.
     * When the group was shown in the friend list it also broadcasts a refresh and passes the
     * group name to the conversation update; otherwise the name passed is empty. A null group is
     * logged and nothing else happens.
     */
    public final void deleteGroup(HybridGroup group) {
        Preconditions.checkNotNull("deleteGroup group object should not null", group);
        if (group == null) {
            TZLog.e(TAG, "deleteGroup group is null");
            return;
        }

        TZLog.i(TAG, "delete group " + group.getGroupId());
        removeGroup(group.getGroupId());
        eventSource.deleteGroupAsync(group.getGroupId());
        String groupName = "";
        if (group.isGroupSaveInFriendList()) {
            sendGroupRefreshBroadcast(group.getGroupId());
            groupName = group.getGroupName();
        }

        ConversationMgr.getInstance().updateIsValidByConId(group.getGroupId(), groupName, 1);
    }

    /**
     * Persists the whole group through replaceGroupAsync, replacing any stored copy; only id 0 is
     * refused.
     */
    public final void saveGroup(HybridGroup group) {
        Preconditions.checkState("addGroup group Id shoulde great than 0", (group.getGroupId() > 0));
        if (group.getGroupId() == 0) {
            TZLog.e(TAG, "saveGroupIntoDB groupId is 0");
            return;
        }

        eventSource.replaceGroupAsync(group);
    }

    /**
     * Runs after each login in this order: fetch owned-group lists for types whose bit is still
     * clear, request base info for groups whose version lags the latest known one, then resend
     * queued member status changes. All three send requests, which is why they wait for a login.
     */
    public final void onLoginSuccess() {
        checkOwnedGroupFlags();
        syncLatestGroupVersions(0);
        processPendingStatusChanges();
    }

    /**
     * Fetches the ids of groups the user owns or takes part in for one group type. With no agent
     * id cached for the type, it asks for the group service list and parks a GetOwnedGroupsAction
     * under a new cookie, which onGetGroupService later runs with the agent id; otherwise the
     * request goes out straight away.
     */
    public void getOwnedGroupList(int groupType) {
        long agentId = getGroupAgentId(groupType);
        TZLog.i(TAG, "getOwnedGroupList groupType = " + groupType + " groupAgentId = " + agentId);

        if (agentId == 0) {
            int cookie = nextCookie();
            getGroupService(groupType, cookie);
            GetOwnedGroupsAction getOwnedGroupsAction = new GetOwnedGroupsAction(groupType);
            pendingActions.put(cookie, getOwnedGroupsAction);
        } else {
            requestOwnedParticipatedGroupList(groupType, agentId);
        }
    }

    /**
     * Addressed to the agent id and registered in pendingRequests so
     * handleOwnedParticipatedGroupListAck can match its ack.
     */
    public void requestOwnedParticipatedGroupList(int groupType, long agentId) {
        DTGetOwnedParticipatedGroupListMessage message = new DTGetOwnedParticipatedGroupListMessage();
        message.setGroupType(groupType);
        message.setConversationUserId(String.valueOf(agentId));
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setAppLevel(1);
        pendingRequests.put(message.getMsgId(), message);
        TpClient.getInstance().sendSMSGroupMessage(message);
    }

    /**
     * Reconciles the local groups of one type with the server's list. Acks without a matching
     * pending request are ignored. Each listed id that is not known locally gets a placeholder,
     * lagging groups of the type get a base-info request, the type's bit is set so login skips it
     * next time, and local groups of the type that are not listed are deleted.
     */
    public final void handleOwnedParticipatedGroupListAck(DTGetOwnedParticipatedGroupListAckMessage message) {
        TZLog.i(TAG, " handleGetOwnedParticipatedGroupListAckMessage " + message.toString());
        DTMessage requestMessage = pendingRequests.get(String.valueOf(message.getRequestMessageId()));
        if (requestMessage == null) {
            TZLog.e(TAG, "handleGetOwnedParticipatedGroupListAckMessage Can't find the request message groupId= " + message.getGroupId() + " requestMsgId = " + message.getRequestMessageId() + " ackedMsgId = " + message.getMsgId());
            return;
        }
        pendingRequests.remove(String.valueOf(message.getRequestMessageId()));

        ArrayList<Long> groupIdList = new ArrayList<Long>();
        ArrayList<Long> ownedGroupIdList = message.getOwnedGroupList();
        if (ownedGroupIdList != null) {
            groupIdList.addAll(ownedGroupIdList);
        }

        ArrayList<Long> participatedGroupIdList = message.getParticipatedGroupList();
        if (participatedGroupIdList != null) {
            groupIdList.addAll(participatedGroupIdList);
        }

        for (Long groupId : groupIdList) {
            TZLog.d(TAG, "handleGetOwnedParticipatedGroupListAckMessage  groupId = " + groupId + " groupType = " + message.getGroupType());
            addGroupPlaceholder(groupId, message.getGroupType());
        }

        // Must follow the placeholder loop: each placeholder has version -1 and latest version 0,
        // so -1 < 0 holds and base info is requested at version 0 for each of them.
        syncLatestGroupVersions(message.getGroupType());

        markOwnedGroupFlag(message.getGroupType());

        // Runs last, against the merged owned and participated ids, so only local groups of this
        // type that the server no longer lists are deleted.
        removeDismissedGroups(groupIdList, message.getGroupType());
    }

    /**
     * Deletes each local group of syncGroupType whose id is not in groupIdList. Ids are collected
     * first and deleted in a second pass because deleteGroup removes entries from groupsById,
     * which would break the iterator. With the list [10, 12] and local type 7 groups 10, 11 and
     * 12, only 11 is deleted; other types are untouched, and an empty list deletes every group of
     * the type.
     */
    public final void removeDismissedGroups(ArrayList<Long> groupIdList, int syncGroupType) {
        TZLog.i(TAG, "checkGroupIsDismissed groupType = " + syncGroupType);

        Iterator<Map.Entry<Long, HybridGroup>> it = groupsById.entrySet().iterator();
        ArrayList<Long> needRemoveGorupIds = new ArrayList<Long>();
        while (it.hasNext()) {
            Map.Entry<Long, HybridGroup> item = it.next();
            HybridGroup group = item.getValue();
            if (group.getGroupType() != syncGroupType) {
                continue;
            }
            boolean needClear = true;
            for (Long groupId : groupIdList) {
                // Comparing a Long with a long unboxes it, so this compares values rather than
                // object identity.
                if (groupId == group.getGroupId()) {
                    needClear = false;
                    break;
                }
            }
            if (needClear) {
                TZLog.i(TAG, "checkGroupsNeedRemove group " + group.getGroupId() + " need remove");
                needRemoveGorupIds.add(group.getGroupId());
            }
        }

        if (needRemoveGorupIds.size() >= 0) {
            for (Long groupId :
                    needRemoveGorupIds) {
                HybridGroup group = getGroup(groupId);
                deleteGroup(group);
            }
        }
    }

    /**
     * Clears only the type 7 bit and persists the result, so the next checkOwnedGroupFlags or the
     * caller's getOwnedGroupList(7) fetches that list again; flags 7 become 6.
     */
    public final void clearOwnedSmsFlag() {
        TZLog.d(TAG, "setHasNotGetOwnedSmsFlag flag = " + ownedGroupFlags);
        ownedGroupFlags &= ~GET_GROUP_FLAG_SMS;

        TZLog.d(TAG, "after setHasNotGetOwnedSmsFlag flag = " + ownedGroupFlags);
        saveOwnedGroupFlag();
    }

    /**
     * Sets the bit of a fetched type and persists; any other type leaves the bits unchanged but
     * still saves them.
     */
    public final void markOwnedGroupFlag(int groupType) {
        if (groupType == 9) {
            ownedGroupFlags |= GET_GROUP_FLAG_SMSTOPSTN_BROADCAST;
        } else if (groupType == 7) {
            ownedGroupFlags |= GET_GROUP_FLAG_SMS;
        } else if (groupType == 8) {
            ownedGroupFlags |= GET_GROUP_FLAG_SMSTOAPP_BROADCAST;
        }

        saveOwnedGroupFlag();
    }

    /**
     * Reads the stored bitmask, defaulting to 0, which means no type's list has been fetched yet.
     */
    public final void loadOwnedGroupFlag() {
        ownedGroupFlags = (Integer) SPUtils.get(PREFS_NAME, PREFS_GET_OWNED_GROUP_FLAG, 0);
    }

    public final void saveOwnedGroupFlag() {
        SPUtils.put(PREFS_NAME, PREFS_GET_OWNED_GROUP_FLAG, ownedGroupFlags);
    }

    /**
     * Creates and persists a stub for an unknown group id: version -1 with latest version 0 marks
     * it as never loaded, so syncLatestGroupVersions fetches it and getGroupListInContactList
     * hides it. A group that is already known is left as it is.
     */
    public final void addGroupPlaceholder(long groupId, int groupType) {
        TZLog.d(TAG, "handleGetOwnedParticipatedGroup groupId = " + groupId + " groupType = " + groupType + " mGetOwnedGroupFlag = " + ownedGroupFlags);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            Preconditions.checkState(" handleGetOwnedParticipatedGroup groupid should great than 0", groupId > 0);
            group = new HybridGroup();
            group.setGroupId(groupId);
            group.setGroupVersion(-1);
            group.setLatestGroupversion(0);
            group.setGroupType(groupType);
            if (this.addGroup(group)) {
                this.saveGroup(group);
            }
        }
    }

    /**
     * Asks TpClient for the group service list of a type; onGetGroupService matches the response's
     * command cookie against pendingActions.
     */
    public void getGroupService(int groupType, int commandCookie) {
        TZLog.i(TAG, "getGroupService groupType = " + groupType + " commandCookie = " +
                commandCookie);
        TpClient.getInstance().getGroupService(commandCookie, 0, groupType);
    }

    /**
     * Caches the service list under the service type of its first item and runs the action parked
     * under the response's cookie with that item's agent id. Error responses and empty lists
     * return early, and then the parked action stays in pendingActions and does not run.
     */
    public void onGetGroupService(DTGetGroupServiceResponse response) {
        TZLog.i(TAG, "onGetGroupService response " + response.toString());
        if (response.getErrCode() != 0) {
            return;
        }

        if (response.groupServiceList == null || response.groupServiceList.size() <= 0) {
            TZLog.e(TAG, "onGetGroupService group serice list is null");
            return;
        }

        GroupServiceItem item = response.groupServiceList.get(0);
        // Keyed by the type reported in the first item, not by the type that was asked for.
        groupServices.put(item.groupServiceType, response.groupServiceList);
        TZLog.d(TAG, "onGetGroupService groupType service returned " + item.groupServiceType + " size = " + response.groupServiceList.size());
        GroupServiceAction action = pendingActions.get(response.getCommandCookie());
        if (action != null) {
            TZLog.d(TAG, "onGetGroupService execute pending action");
            // The action runs before it is removed, so code it calls still finds it under this
            // cookie.
            action.execute(item.agentId);
            pendingActions.remove(response.getCommandCookie());
        }
    }

    /**
     * Returns the agent id of the first cached service item for the type, or 0 when nothing is
     * cached; each caller in this class treats 0 as the cue to fetch the service list first.
     */
    public final long getGroupAgentId(int groupType) {
        ArrayList<GroupServiceItem> serviceItems = groupServices.get(groupType);
        if (serviceItems == null || serviceItems.size() <= 0) {
            TZLog.d(TAG, "No group service item of groupType " + groupType);
            return 0;
        }

        GroupServiceItem groupServiceItem = serviceItems.get(0);
        TZLog.d(TAG, "group service agent id = " + groupServiceItem.agentId);
        return groupServiceItem.agentId;
    }

    /**
     * Reports a phone number, as raw type 2, to the agent of groupType and registers the request
     * so handleGroupMemberActivatedAck can find the raw id again.
     */
    public void sendGroupMemberActivatedNotify(String phoneNumber, long agentId, int groupType) {
        DTGroupMemberActivatedNotifyMessage message = new DTGroupMemberActivatedNotifyMessage();
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setConversationUserId(String.valueOf(agentId));
        message.setGroupId(groupType);
        message.setGroupType(groupType);
        message.setMemberRawType(2);
        message.setMemberRawId(phoneNumber);
        TpClient.getInstance().sendSMSGroupMessage(message);
        TZLog.i(TAG, "sendGroupMemberActivatedNotifyMessage phoneNumber " + phoneNumber +
                " groupAgentId = " + agentId + " groupType = " + groupType);
        pendingRequests.put(message.getMsgId(), message);
    }

    /**
     * Sends status 5 for this number to every group that contains it, then reports the number as
     * activated for type 7. The activation is queued in groupCache as a type 7 action even after
     * it was sent, so processPendingStatusChanges can send it again until
     * handleGroupMemberActivatedAck removes it.
     */
    public void notifyPhoneNumberBind(String phoneNumber) {
        TZLog.i(TAG, "notifyPhoneNumberBind phoneNumber = " + phoneNumber);
        updateMemberStatusInAllGroups(phoneNumber, 5);
        GroupMemberStatusChangedAction action = new GroupMemberStatusChangedAction();
        action.setStatusChangeType(7);
        action.setPhoneNumber(phoneNumber);
        action.setGroupType(7);
        notifyPhoneNumberActivated(7, phoneNumber);
        groupCache.addGroupMemberStatusChangedAction(action);
    }

    /**
     * Sends status 6 for this number to every group that contains it; no activation step follows.
     */
    public void notifyPhoneNumberUnbind(String phoneNumber) {
        TZLog.i(TAG, "notifyPhoneNumberUnbind phoneNumber = " + phoneNumber);
        updateMemberStatusInAllGroups(phoneNumber, 6);
    }

    /**
     * Lists the groups to show in the contact list: the user has not left, the group is saved in
     * the friend list, and it has been loaded at least once, so placeholders at version -1 or 0
     * are skipped.
     */
    public ArrayList<HybridGroup> getGroupListInContactList() {
        ArrayList<HybridGroup> groupList = new ArrayList<HybridGroup>();
        for (Map.Entry<Long, HybridGroup> entry : groupsById.entrySet()) {
            HybridGroup group = entry.getValue();
            if (group.hasLeftGroup()) {
                TZLog.d(TAG, "User has left the group");
                continue;
            }
            if (group.getGroupVersion() <= 0 || !group.isGroupSaveInFriendList()) {
                continue;
            }
            TZLog.d(TAG, " getGroupListInContactList groupId = " + group.getGroupId() + " groupName = " + group.getGroupName());
            groupList.add(group);
        }
        return groupList;
    }

    /**
     * Completes a change sent by sendMemberStatusChangedNotify. The request is taken out of
     * pendingRequests and its queued action out of groupCache, then the request, carrying the
     * ack's group version, is applied locally through handleMemberStatusChanged. For statuses 5
     * and 6 the type 7 bit is cleared and the type 7 owned list is fetched again.
     */
    public final void handleNotifyMemberStatusChangedAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedAckMessage " + ackMessage.toString());
        DTGroupMemberStatusChangedNotifyMessage requestMessage = (DTGroupMemberStatusChangedNotifyMessage) pendingRequests.get(String.valueOf(ackMessage.getRequestMessageId()));
        if (requestMessage == null) {
            TZLog.e(TAG, "handleNotifyGroupMemberStatusChangedAckMessage Can't find the request message");
            return;
        }

        pendingRequests.remove(requestMessage.getMsgId());
        if (requestMessage.getMemberRawId() != null) {
            groupCache.removePendingGroupMemberStatusChangedAction(requestMessage.getMemberRawId(),
                    requestMessage.getMemberStatus(), requestMessage.getMemberRawType(), requestMessage.getGroupId());
        }

        if (requestMessage.getMemberRawId() == null) {
            return;
        }
        // Copying the ack's version lets handleMemberStatusChanged compare the local group against
        // the version the server reports after this change.
        requestMessage.setGroupVersionCode(ackMessage.getGroupVersionCode());
        handleMemberStatusChanged(requestMessage);
        if (requestMessage.getMemberStatus() == 5
                || requestMessage.getMemberStatus() == 6) {
            TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedAckMessage get owned list memberStatus = " + requestMessage.getMemberStatus());
            clearOwnedSmsFlag();

            getOwnedGroupList(7);
        }
    }

    /**
     * True only when the group is known, the message has a positive version and the local version
     * is at least that version. With local version 5, messages at 5 or below are stale and 6 is
     * not; unknown groups, version 0 messages and placeholders at -1 never count as stale.
     */
    public final boolean isMessageOutOfDate(DTGroupBaseMessage baseMessage) {
        HybridGroup group = getGroup(baseMessage.getGroupId());
        if (group == null) {
            return false;
        }
        if (baseMessage.getGroupVersionCode() <= 0) {
            return false;
        }
        if (group.getGroupVersion() >= baseMessage.getGroupVersionCode()) {
            return true;
        }

        return false;
    }

    /**
     * Requests base info at the latest known version for each group whose current version is below
     * it. groupType 0 covers every type; any other value limits the pass to that type.
     * getGroupBaseInfo does not change groupsById, so walking the key set here is not disturbed.
     */
    public final void syncLatestGroupVersions(int groupType) {
        Iterator<Long> keyIt = groupsById.keySet().iterator();
        while (keyIt.hasNext()) {
            HybridGroup group = groupsById.get(keyIt.next());
            if (group.getGroupVersion() < group.getLatestGroupversion()) {
                if (groupType != 0) {
                    if (group.getGroupType() != groupType) {
                        continue;
                    }
                }
                getGroupBaseInfo(group.getGroupId(), group.getGroupType(), group.getLatestGroupversion());
            }
        }
    }

    /**
     * Sends the activation notice for a number to the agent of the group type, or fetches the
     * service list and parks a GroupMemberActivatedAction when the agent id is unknown. When not
     * logged in it returns without sending; the type 7 action queued by its callers lets
     * processPendingStatusChanges repeat the call after login.
     */
    public final void notifyPhoneNumberActivated(int groupType, String phoneNumber) {
        long agentId = getGroupAgentId(groupType);
        TZLog.i(TAG, "notifyPhoneNumberActivated groupType = " + groupType + " phoneNumber = " + phoneNumber + " groupAgentId = " + agentId);

        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i(TAG, "notifyPhoneNumberActivated app is not logined return");
            return;
        }

        if (agentId == 0) {
            int cookie = nextCookie();
            getGroupService(groupType, cookie);
            GroupMemberActivatedAction memberActivedAction = new GroupMemberActivatedAction(groupType, phoneNumber);
            pendingActions.put(cookie, memberActivedAction);
        } else {
            sendGroupMemberActivatedNotify(phoneNumber, agentId, groupType);
        }
    }

    /**
     * For each group holding a member with this raw id, sends a status change notice and queues
     * the same change in groupCache with group id, type and raw type, so
     * processPendingStatusChanges can send it again; handleNotifyMemberStatusChangedAck drops the
     * queued action.
     */
    public final void updateMemberStatusInAllGroups(String phoneNumber, int memberStatus) {
        Iterator<Long> keyIterator = groupsById.keySet().iterator();
        while (keyIterator.hasNext()) {
            HybridGroup group = groupsById.get(keyIterator.next());
            HybridGroupMember member = group.getGroupMemberByRawId(phoneNumber);
            if (member != null) {
                sendMemberStatusChangedNotify(phoneNumber, member.getRawType(), memberStatus, group);
                GroupMemberStatusChangedAction action = new GroupMemberStatusChangedAction();
                action.setStatusChangeType(memberStatus);
                action.setPhoneNumber(phoneNumber);
                action.setGroupType(group.getGroupType());
                action.setRawType(member.getRawType());
                action.setGroupId(group.getGroupId());
                groupCache.addGroupMemberStatusChangedAction(action);
            }
        }
    }

    /**
     * This method will send GroupMemberStatusChangedNotifyMessage to group server
     */
    public final void sendMemberStatusChangedNotify(String phoneNumber, int rawType, int numberStatusChagnedType, HybridGroup group) {
        // The member user id sent is always the current user's id, whichever member the raw id
        // names.
        TZLog.i(TAG, "sendNotifyMemberStatusChangedMessage phoneNumber = " + phoneNumber + " numberStatusChagnedType = " + numberStatusChagnedType +
                " groupId = " + group.getGroupId());
        DTGroupMemberStatusChangedNotifyMessage message = new DTGroupMemberStatusChangedNotifyMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setMemberRawId(phoneNumber);
        message.setMemberRawType(rawType);
        message.setMemberStatus(numberStatusChagnedType);
        message.setMemberUserId(DtAppInfo.getInstance().getUserIdLong());
        TpClient.getInstance().sendSMSGroupMessage(message);
        // Registered so handleNotifyMemberStatusChangedAck can recover raw id, raw type and status
        // from the request itself.
        pendingRequests.put(message.getMsgId(), message);
    }

    /**
     * Sends a rename for a known group and blocks on it; the local name changes only when
     * handleChangeGroupNameAck sees result 0 and reads the new name from this request. The waiting
     * dialog comes up before the send, and its timeout shows the rename failure with result -99
     * and frees the blocking slot.
     */
    public void changeGroupName(long groupId, String newName) {
        TZLog.i(TAG, "changeGroupName groupId = " + groupId + " groupName = " + newName);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "changeGroupName group is null");
            return;
        }

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(R.string.pstn_group_change_name_failed, -99);
                blockingMessage = null;
            }
        });

        DTGroupChangeNameMessage message = new DTGroupChangeNameMessage();

        fillCommonGroupMessageInfo(message, group);
        message.setGroupName(newName);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * Sends mask and flag as given and makes the request the blocking message;
     * handleUpdateGroupFlagAck stores the flag that comes back in the ack. The caller shows the
     * waiting dialog.
     */
    public final void sendUpdateFlagRequest(HybridGroup group, long mask, long flag) {
        DTGroupUpdateFlagMessage message = new DTGroupUpdateFlagMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setMask(mask);
        message.setFlag(flag);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * The flag controls the group flag's GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND bit. Enabled sends
     * that mask with that bit set, and disabled sends it with flag 0. The timeout still broadcasts
     * GROUP_FLAG_UPDATE, as the ack handler does on every outcome.
     */
    public void setAllowMemberAddMember(final boolean enabled, final long groupId) {
        TZLog.i(TAG, "allowGroupMemberAddMember enabled " + enabled + " groupId");
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "allowGroupMemberAddMember group is null");
            return;
        }

        long flagValue = 0L;
        if (enabled) {
            flagValue = HybridGroup.GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND;
        } else {
            flagValue = 0L;
        }
        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, -99);
                Intent intent = new Intent(BroadcastAction.GROUP_FLAG_UPDATE);
                intent.putExtra("groupId", groupId);
                DTApplication.getInstance().sendBroadcast(intent);
                blockingMessage = null;
            }
        });
        sendUpdateFlagRequest(group, HybridGroup.GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND, flagValue);
    }

    /**
     * Handles the reply to addMemberToGroup. Stale acks are dropped, and acks that do not match
     * the blocking request only resync. For our own request the dialog is closed and failures are
     * shown, and the group is resynced at the ack's version on every result, since added members
     * are not applied locally here but arrive with the base-info reply.
     */
    public final void handleAddMemberAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleAddMemberAckMessage message " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date msgid =  " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();

        if (ackMessage.getResult() != 0) {
            if (ackMessage.getResult() == 11 ||
                    ackMessage.getResult() == 7 ||
                    ackMessage.getResult() == 10 ||
                    ackMessage.getResult() == 8) {
                showGroupInactiveDialog(ackMessage.getResult());
            } else {
                showGroupOperateFailedDialog(R.string.pstn_group_add_member_failed, ackMessage.getResult());
            }
        }

        // Sync with server side
        syncGroupVersion(group, ackMessage);

        blockingMessage = null;
    }

    /**
     * We just get the latest version code and request the group base info
     */
    public final void syncGroupVersion(HybridGroup group, DTGroupBaseMessage ackMessage) {
        // An unknown group gets a stored placeholder with version -1 and the ack's version as
        // latest; a known group that is behind records the ack's version as latest and saves it.
        // Either way base info is requested at the ack's version, so a null group is a valid
        // input.
        if (group == null) {
            TZLog.i(TAG, "saveGroupLatestVersionCodeAndGetGroupBaseInfo group is null create group " + ackMessage.getGroupId());
            //Create a group place holder
            group = new HybridGroup();
            group.setGroupId(ackMessage.getGroupId());
            group.setGroupVersion(-1);
            group.setLatestGroupversion(ackMessage.getGroupVersionCode());
            group.setGroupType(ackMessage.getGroupType());
            if (this.addGroup(group)) {
                this.saveGroup(group);
            }
        } else if (group.getGroupVersion() < ackMessage.getGroupVersionCode()) {
            group.setLatestGroupversion(ackMessage.getGroupVersionCode());
            eventSource.saveGroupInfoAsync(group);
        }

        getGroupBaseInfo(ackMessage.getGroupId(), ackMessage.getGroupType(), ackMessage.getGroupVersionCode());
    }

    /**
     * Asks the server to remove a member for good and notify them, then blocks until
     * handleKickoffMemberAck or the timeout. The precondition expresses that no other blocking
     * request may be outstanding.
     */
    public void kickoffGroupMember(long groupId, String rawId, int rawType) {

        Preconditions.checkNull("kickoffMember blockingMessageObj should be null", blockingMessage);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.i(TAG, "kickoffGroupMember  group can't find group " + groupId);
            return;
        }
        final DTGroupKickOffMemberMessage kickOffMessage = new DTGroupKickOffMemberMessage();
        fillCommonGroupMessageInfo(kickOffMessage, group);
        kickOffMessage.setKickoffMemberRawId(rawId);
        kickOffMessage.setKickoffMemberRawType(rawType);
        kickOffMessage.setDeleteForever(true);
        kickOffMessage.setNeedNotifyMember(true);
        kickOffMessage.setNotification("");

        TpClient.getInstance().sendSMSGroupMessage(kickOffMessage);

        this.blockingMessage = kickOffMessage;

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "kickoffGroupMember leave group timeout groupid + " + kickOffMessage.getGroupId());
                showGroupOperateFailedDialog(R.string.pstn_group_kickoff_member_failed, -99);
                blockingMessage = null;
            }
        });

    }

    /**
     * Handles the reply to kickoffGroupMember. On success the group is resynced and the ack itself
     * becomes a conversation message: content and sender are set to the removed member's raw id
     * and the conversation to the group, then ConversationMgr handles it. Inactive-group results
     * show that dialog and resync; other failures only show a failure dialog.
     */
    public final void handleKickoffMemberAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleKickoffMemberAckMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();

        // Kept in a local before the slot is cleared; reaching this line means
        // isAckMessageSentBySelf matched the ack's type and request id, so the blocking message is
        // the kick request.
        DTGroupKickOffMemberMessage kickOffMemberMessage = (DTGroupKickOffMemberMessage) blockingMessage;
        blockingMessage = null;

        if (group == null) {
            TZLog.e(TAG, "handleKickoffMemberAckMessage Group is null");
            syncGroupVersion(group, ackMessage);

            return;
        }

        if (ackMessage.getResult() == 0) {
            group.getGroupMemberByRawId(kickOffMemberMessage.getKickoffMemberRawId());
            syncGroupVersion(group, ackMessage);

            ackMessage.setContent(kickOffMemberMessage.getKickoffMemberRawId());
            ackMessage.setConversationId(String.valueOf(group.getGroupId()));
            ackMessage.setConversationUserId(ackMessage.getConversationId());
            ackMessage.setSenderId(kickOffMemberMessage.getKickoffMemberRawId());
            ConversationMgr.getInstance().handleMessage(ackMessage);

        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 10 ||
                ackMessage.getResult() == 8) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_delete_group_failed, ackMessage.getResult());
        }
    }

    /**
     * Asks the server to dismiss the group for good and blocks on it; handleGroupDismissAck
     * deletes the group locally on success.
     */
    public void dismissGroup(long groupId) {
        Preconditions.checkNull("dismissGroup blockingMessageObj should be null", blockingMessage);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.i(TAG, "dismissGroup  group can't find group " + groupId);
            return;
        }
        final DTGroupDismissMessage dismissMessage = new DTGroupDismissMessage();
        fillCommonGroupMessageInfo(dismissMessage, group);
        dismissMessage.setDeleteForever(true);
        dismissMessage.setDeleteReason("");

        TpClient.getInstance().sendSMSGroupMessage(dismissMessage);

        blockingMessage = dismissMessage;

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "dismissGroup dismiss group timeout groupid + " + dismissMessage.getGroupId());

                showGroupOperateFailedDialog(R.string.pstn_group_quit_failed, -99);
                blockingMessage = null;
            }
        });
    }

    /**
     * Sends a leave request and blocks on it; on success handleLeaveGroupAck keeps the group but
     * marks the user's own member as suspended.
     */
    public void leaveGroup(long groupId) {
        TZLog.i(TAG, "sendLeaveGroupRequest groupId = " + groupId);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "leaveGroup can't find group " + groupId);
            return;
        }

        final DTLeaveGroupMessage leaveMessage = new DTLeaveGroupMessage();
        fillCommonGroupMessageInfo(leaveMessage, group);
        leaveMessage.setDeleteForever(true);
        leaveMessage.setLeaveReason("");
        TpClient.getInstance().sendSMSGroupMessage(leaveMessage);

        blockingMessage = leaveMessage;

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + leaveMessage.getGroupId());

                showGroupOperateFailedDialog(R.string.pstn_group_quit_failed, -99);
                blockingMessage = null;
            }
        });
    }

    // Results 11 and 7 mean the group is inactive, 8 and 10 that the user is no longer a member
    public final void showGroupInactiveDialog(long result) {
        // Shows a one-button warning on the current activity; nothing appears without a current
        // activity, when it is finishing, or for any other result value.
        DTActivity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            String text = null;
            if (result == 11 ||
                    result == 7) {
                text = currentActivity.getString(R.string.pstn_group_inactive);
            } else if (result == 8 ||
                    result == 10) {
                text = currentActivity.getString(R.string.pstn_group_member_no_longer_in_group);
            }
            if (text != null) {
                CustomDialog.createOneButtonDialog(currentActivity, currentActivity.getResources().getString(R.string.warning),
                        text, null,
                        currentActivity.getResources().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Entry point for incoming group messages: each message type number selects one handler along
     * with a cast to that handler's message class, and unmatched types are ignored. The casts rely
     * on each type number always arriving as that class.
     */
    public void dispatchGroupMessage(DTGroupBaseMessage ackMessage) {
        TZLog.i(TAG, "handle group message msgType = " + ackMessage.getMsgType());
        if (8300 == ackMessage.getMsgType()) {
            handleGroupMemberAddedNotify((DTGroupMemberAddedNotifyMessage) ackMessage);
        } else if (8206 == ackMessage.getMsgType()) {
            handleGetGroupBaseInfoAck((DTGetGroupBaseInfoAckMessage) ackMessage);
        } else if (8210 == ackMessage.getMsgType()) {
            handleOwnedParticipatedGroupListAck((DTGetOwnedParticipatedGroupListAckMessage) ackMessage);
        } else if (8314 == ackMessage.getMsgType()) {
            handleGroupFlagUpdateBroadcast((DTGroupFlagUpdateBroadcastMessage) ackMessage);
        } else if (8392 == ackMessage.getMsgType()) {
            handleGroupIMMessage((DTGroupIMMessage) ackMessage);
        } else if (8393 == ackMessage.getMsgType()) {
            handleGroupIMAck((DTGroupAckMessage) ackMessage);
        } else if (8308 == ackMessage.getMsgType()) {
            handleNewMembersAddedBroadcast((DTGroupNewMembersAddedBroadcastMessage) ackMessage);
        } else if (8310 == ackMessage.getMsgType()) {
            handleMembersKickedOffBroadcast((DTGroupMembersKickedOffBroadcastMessage) ackMessage);
        } else if (8298 == ackMessage.getMsgType()) {
            handleMemberKickedOffNotify((DTGroupMemberKickedOffNotifyMessage) ackMessage);
        } else if (8306 == ackMessage.getMsgType()) {
            handleGroupDismissedBroadcast((DTGroupDismissedBroadcastMessage) ackMessage);
        } else if (8204 == ackMessage.getMsgType()) {
            handleLeaveGroupAck((DTGroupAckMessage) ackMessage);
        } else if (8302 == ackMessage.getMsgType()) {
            handleWelcomeMemberComeback((DTGroupWelcomeMemberComebackMessage) ackMessage);
        } else if (8292 == ackMessage.getMsgType()) {
            handleMemberLeaveBroadcast((DTGroupMemberLeaveBroadcastMessage) ackMessage);
        } else if (8294 == ackMessage.getMsgType()) {
            handleMemberComebackBroadcast((DTGroupMemberComebackBroadcastMessage) ackMessage);
        } else if (8198 == ackMessage.getMsgType()) {
            handleAddMemberAck((DTGroupAckMessage) ackMessage);
        } else if (8316 == ackMessage.getMsgType()) {
            handleVirtualNumberExpiredNotify(ackMessage);
        } else if (8196 == ackMessage.getMsgType()) {
            handleGroupDismissAck((DTGroupAckMessage) ackMessage);
        } else if (8200 == ackMessage.getMsgType()) {
            handleKickoffMemberAck((DTGroupAckMessage) ackMessage);
        } else if (8194 == ackMessage.getMsgType()) {
            handleCreateGroupAck((DTGroupAckMessage) ackMessage);
        } else if (8214 == ackMessage.getMsgType()) {
            handleSaveGroupToFriendListAck((DTGroupAckMessage) ackMessage);
        } else if (8219 == ackMessage.getMsgType()) {
            handleMemberStatusChangedNotify((DTGroupMemberStatusChangedNotifyMessage) ackMessage);
        } else if (8220 == ackMessage.getMsgType()) {
            handleNotifyMemberStatusChangedAck((DTGroupAckMessage) ackMessage);
        } else if (8222 == ackMessage.getMsgType()) {
            handleGroupMemberActivatedAck((DTGroupAckMessage) ackMessage);
        } else if (8216 == ackMessage.getMsgType()) {
            handleUpdateGroupFlagAck((DTGroupAckMessage) ackMessage);
        } else if (8202 == ackMessage.getMsgType()) {
            handleChangeGroupNameAck((DTGroupAckMessage) ackMessage);
        } else if (8296 == ackMessage.getMsgType()) {
            handleMemberAliasNameChangedBroadcast((DTGroupMemberAliasNameChangedBroadcastMessage) ackMessage);
        } else if (8226 == ackMessage.getMsgType()) {
            handleSetChatBackgroundAck((DTGroupAckMessage) ackMessage);
        } else if (8304 == ackMessage.getMsgType()) {
            handleSwitchRateModeNotify(ackMessage);
        } else if (8228 == ackMessage.getMsgType()) {
            handleSetLogoImageAck((DTGroupSetLogoImageAckMessage) ackMessage);
        }
    }

    /**
     * Turns a group message from a remote push into a message for the notification path, or
     * returns null when no case applies. Type 7 supports three message types; type 9 only 8392,
     * which becomes a DtSmsToAppMessage from the source raw id to the target raw id; type 8 turns
     * any message into a one-to-one message from its source raw id with its IM type mapped by
     * GroupTypeMapper.
     */
    public DTMessage buildRemotePushMessage(DTGroupBaseMessage requestMessage) {
        TZLog.i(TAG, "handleGroupRemotePushNotificationMessage msgType = " + requestMessage.getMsgType() +
                " groupType = " + requestMessage.getGroupType());
        if (requestMessage.getGroupType() == 7) {
            if (requestMessage.getMsgType() == 8300) {
                DTGroupMemberAddedNotifyMessage addedNofityMessage = (DTGroupMemberAddedNotifyMessage) requestMessage;
                return ConversationMgr.getInstance().buildGroupMessage(requestMessage, addedNofityMessage.getOwnerName());
            } else if (requestMessage.getMsgType() == 8298) {
                return ConversationMgr.getInstance().buildGroupMessage(requestMessage, "");
            } else if (requestMessage.getMsgType() == 8392) {
                return smsDelegate.createPushNotificationMessage((DTGroupIMMessage) requestMessage);
            }
        } else if (requestMessage.getGroupType() == 9) {
            if (requestMessage.getMsgType() == 8392) {

                // Any exception from the cast or the copying is logged with its stack trace and
                // yields null.
                try {

                    DTGroupIMMessage dtMessage = (DTGroupIMMessage) requestMessage;
                    String targetPhoneNUmber = dtMessage.getTargetRawId();
                    TZLog.i(TAG, "handle sms broadcast message srcRawId = " + requestMessage.getSrcRawId() +
                            " targetPhoneNumber = " + targetPhoneNUmber);

                    DtSmsToAppMessage message = new DtSmsToAppMessage();
                    message.setFromNumber(requestMessage.getSrcRawId());
                    message.setTargetNumber(targetPhoneNUmber);
                    message.setMsgId(dtMessage.getMsgId());
                    message.setSmsType(dtMessage.getGroupIMMsgType());
                    message.setSenderId(requestMessage.getSrcRawId());
                    message.setContent(dtMessage.getContent());
                    return message;
                } catch (Exception e) {
                    String exceptionString = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
                    TZLog.e(TAG, " handleGroupIMMessage exception " + exceptionString);
                    Preconditions.checkState("handleGroupIMMessage exception " + exceptionString, false);
                    return null;
                }
            }
        } else if (requestMessage.getGroupType() == 8) {
            // Unlike the other branches, the message type is not checked here, so every type 8
            // message must be a DTGroupIMMessage.
            DTGroupIMMessage dtMessage = (DTGroupIMMessage) requestMessage;
            DTMessage genericMessage = new DTMessage();
            int protocalMsgType = GroupTypeMapper.toProtocolGroupType(dtMessage.getGroupIMMsgType());
            genericMessage.setMsgType(protocalMsgType);
            String senderId = dtMessage.getSrcRawId();
            Preconditions.checkNotNull("senderuser id should not be null", senderId);
            TZLog.d(TAG, " senderUser id = " + senderId + " targetUserId = " + dtMessage.getTargetRawId() + " msgType = " + protocalMsgType);
            genericMessage.setSenderId(senderId);
            genericMessage.setConversationUserId(senderId);
            genericMessage.setConversationId(senderId);
            genericMessage.setConversationType(0);
            genericMessage.setGroupChat(false);

            return genericMessage;
        }

        return null;
    }

    /**
     * Chooses between applying a small change locally and refetching the whole group. When the
     * latest version is 2 or more ahead of the local one, it records that version as latest,
     * requests base info and returns true; otherwise it adopts the version as both current and
     * latest and returns false. With local version 5, latest 7 refetches and latest 6 sets both to
     * 6; a placeholder at -1 with latest 1 also refetches.
     */
    public final boolean checkGroupNeedUpdate(HybridGroup group, long lastestVersionCode) {
        if (group == null) {
            return false;
        }
        TZLog.d(TAG, "checkGroupNeedUpdate lastestVersionCode = " + lastestVersionCode + " local group version code = " + group.getGroupVersion());
        if ((lastestVersionCode - group.getGroupVersion()) >= 2) {
            // This group may be out of date, we need to get the group information again
            TZLog.i(TAG, "handleGroupNewMembersAddedBroadcastMessage group is out of date update it");
            group.setLatestGroupversion(lastestVersionCode);
            getGroupBaseInfo(group.getGroupId(), group.getGroupType(), lastestVersionCode);
            return true;
        }

        // Update the group version code
        group.setGroupVersion(lastestVersionCode);
        group.setLatestGroupversion(lastestVersionCode);

        return false;
    }

    /**
     * Resends the member status changes queued in groupCache, only when logged in and the queue is
     * not empty. Actions whose group is gone are collected and removed after the loop, so the
     * queue is not changed while it is walked. Resent actions stay queued until their ack handler
     * removes them.
     */
    public final void processPendingStatusChanges() {

        TZLog.i(TAG, "handlePendingGroupMemberStatusChangedActionList isLogined " + AppConnectionManager.getInstance().isLoggedIn() +
                " aciton list size = " + groupCache.getGroupMemberStatusChangedActionList().size());

        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            return;
        }

        if (groupCache.getGroupMemberStatusChangedActionList().size() == 0) {
            return;
        }

        ArrayList<GroupMemberStatusChangedAction> notExistedGroupActionList = new ArrayList<>();

        for (GroupMemberStatusChangedAction action : (ArrayList<GroupMemberStatusChangedAction>) groupCache.getGroupMemberStatusChangedActionList()) {
            TZLog.d(TAG, "handlePendingGroupMemberStatusChangedActionList phoneNUmber = " + action.getPhoneNumber() + " type = " + action.getStatusChangeType());
            // Type 7 actions, as queued by notifyPhoneNumberBind and
            // notifySelfPhoneNumberActivated, set no group id, so they go out by phone number and
            // group type instead of to a group.
            if (action.getStatusChangeType() == 7) {
                notifyPhoneNumberActivated(action.getGroupType(), action.getPhoneNumber());
            } else {
                Preconditions.checkState("Group id should not be 0", action.getGroupId() != 0);

                HybridGroup group = getGroup(action.getGroupId());
                if (group == null) {
                    TZLog.e(TAG, " Can't find the group = " + action.getGroupId());
                    notExistedGroupActionList.add(action);
                    continue;
                }

                sendMemberStatusChangedNotify(action.getPhoneNumber(), action.getRawType(), action.getStatusChangeType(), group);
            }
        }

        groupCache.removeGroupMemberStatusChangedActions(notExistedGroupActionList);
    }

    /**
     * Handles the reply to createGroup; there is no staleness check. On success for our own
     * request, an unknown group is built from the ack's id, type, flag, owner and version plus the
     * members and owner number of the blocking create request, then stored; a known group only
     * takes the ack's versions and flag. In both cases the conversation is updated and a
     * GroupCreateEvent is posted.
     */
    public final void handleCreateGroupAck(DTGroupAckMessage ackMessage) {

        TZLog.i(TAG, "handleCreateGroupAckMessage " + ackMessage.toString());

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }
        dismissWaitingDialog();

        long result = ackMessage.getResult();
        if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 10 ||
                ackMessage.getResult() == 8) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage); // Sync the latest group version
        } else {
            if (result == 0) {
                if (group == null) {
                    // The create request is read here, before blockingMessage is cleared at the
                    // end of the method.
                    DTGroupCreateRequestMessage requesteMessage = (DTGroupCreateRequestMessage) blockingMessage;
                    group = new HybridGroup();
                    group.setLatestGroupversion(ackMessage.getGroupVersionCode());
                    group.setGroupVersion(ackMessage.getGroupVersionCode());
                    group.setGroupType(ackMessage.getGroupType());
                    group.setGroupId(ackMessage.getGroupId());
                    group.setGroupFlag(ackMessage.getGroupFlag());
                    group.setGroupOwnerId(ackMessage.getGroupOwnderId());
                    group.setGroupOwnerName(MyProfileManager.getProfile().getFullName());
                    group.setOwnerPrivateNumber(requesteMessage.ownerPrivatePhoneNumber);
                    if (blockingMessage != null) {
                        ArrayList<DTGroupMember> memberList = requesteMessage.memberList;
                        if (memberList != null && !memberList.isEmpty()) {
                            for (DTGroupMember memberItem : memberList) {
                                HybridGroupMember member = new HybridGroupMember();
                                member.setRawId(memberItem.rawId);
                                member.setRawType(memberItem.rawType);
                                member.setMemberFlag(memberItem.memberFlag);
                                member.setMemberStatus(memberItem.memberStatus);
                                member.setContactName(memberItem.contactName);
                                member.setAliasName(memberItem.contactName);
                                member.setIsSuspend(memberItem.isSuspend);
                                member.setMemberType(memberItem.memberType);
                                member.setProfileName(memberItem.profileName);
                                member.setUserId(memberItem.userId);
                                member.setAppLevel(memberItem.appLevel);
                                group.addSubUser(member);
                            }
                        }
                    }
                    if (this.addGroup(group)) {
                        this.saveGroup(group);
                    }
                } else {
                    group.setLatestGroupversion(ackMessage.getGroupVersionCode());
                    group.setGroupVersion(ackMessage.getGroupVersionCode());
                    group.setGroupFlag(ackMessage.getGroupFlag());
                }

                ConversationMgr.getInstance().updatePstnSmsGroupConversation(group);

                GroupCreateEvent groupCreateEvent = new GroupCreateEvent();
                groupCreateEvent.groupModel = group;
                org.greenrobot.eventbus.EventBus.getDefault().post(groupCreateEvent);
            } else {
                showGroupOperateFailedDialog(R.string.pstn_group_create_failed, ackMessage.getResult());
            }
        }

        // Cleared on every path that passed the self check, failures included.
        blockingMessage = null;
    }

    /**
     * Handles the reply to sendSaveGroupToFriendListRequest; there is no staleness check, and the
     * blocking slot is freed before the result is looked at. On success the group takes the ack's
     * flag and is persisted, then a refresh broadcast and a SaveGroupToFriendListEvent tell
     * listeners; the group version is not touched.
     */
    public final void handleSaveGroupToFriendListAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleSaveGroupToFriendListAckMessage " + ackMessage.toString());

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();

        blockingMessage = null;

        long result = ackMessage.getResult();
        if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 10 ||
                ackMessage.getResult() == 8) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            if (result == 0) {
                if (group != null) {
                    group.setGroupFlag(ackMessage.getGroupFlag());
                    saveGroup(group);
                    sendGroupRefreshBroadcast(group.getGroupId());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SaveGroupToFriendListEvent(group.getGroupId()));
                }
            } else {
                showGroupOperateFailedDialog(R.string.pstn_group_create_failed, ackMessage.getResult());
            }
        }

    }

    /**
     * Server-pushed status change; it is applied only when newer than the local group.
     */
    public final void handleMemberStatusChangedNotify(DTGroupMemberStatusChangedNotifyMessage ackMessage) {
        TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            return;
        }
        handleMemberStatusChanged(ackMessage);
    }

    /**
     * Applies a member status change to the local group. Statuses 6 and 8 remove the member; 5 and
     * 7 tie the member to the current user's id with member type 1. When checkGroupNeedUpdate
     * finds a gap of 2 or more, the change is not applied and the group is refetched instead.
     * Other statuses only move the version, and an unknown group gets a placeholder through
     * syncGroupVersion.
     */
    public final void handleMemberStatusChanged(DTGroupMemberStatusChangedNotifyMessage ackMessage) {
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            TZLog.e(TAG, "handleGroupMemberStatusChanged can't find group " + ackMessage.getGroupId());
            syncGroupVersion(group, ackMessage);
            return;
        }
        // Called before either branch, so on the non-refetch path the local version already equals
        // the message's version when the changed group is saved.
        boolean needUpdated = checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
        TZLog.i(TAG, "handleGroupMemberStatusChanged member status " + ackMessage.getMemberStatus() + " need update " + needUpdated);
        if (ackMessage.getMemberStatus() == 6 ||
                ackMessage.getMemberStatus() == 8) {
            if (needUpdated) {
                syncGroupVersion(group, ackMessage);
            } else {
                HybridGroupMember member = group.getGroupMemberByRawId(ackMessage.getMemberRawId());
                Preconditions.checkNotNull("Group member should not be null " + ackMessage.getMemberRawId(), member);
                if (member != null) {
                    group.removeGroupMemberByRawIdAndType(ackMessage.getMemberRawId(), ackMessage.getMemberRawType());
                    eventSource.saveGroupInfoAsync(group);
                    eventSource.deleteGroupMemberAsync(group.getGroupId(), member);
                } else {
                    TZLog.e(TAG, "Can't find group member rawId = " + ackMessage.getMemberRawId());
                }
            }
        } else if (ackMessage.getMemberStatus() == 5 ||
                ackMessage.getMemberStatus() == 7) {
            if (needUpdated) {
                syncGroupVersion(group, ackMessage);
            } else {
                HybridGroupMember member = group.getGroupMemberByRawId(ackMessage.getMemberRawId());
                Preconditions.checkNotNull("Group member should not be null " + ackMessage.getMemberRawId(), member);
                if (member != null) {
                    member.setUserId(DtAppInfo.getInstance().getUserIdLong());
                    member.setMemberType(1);
                    eventSource.saveGroupInfoAsync(group);
                    eventSource.saveGroupMemberAsync(member, ackMessage.getGroupId());
                } else {
                    TZLog.e(TAG, "handleGroupMemberStatusChanged Can't find group member rawId = " + ackMessage.getMemberRawId());
                }
            }
        }
    }

    /**
     * Deletes the local group when the server reports it dismissed; an unknown group is only
     * logged.
     */
    public final void handleGroupDismissedBroadcast(DTGroupDismissedBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupDismissedBroadcastMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            Preconditions.checkState("handleGroupMemberKickedOffNotifyMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupMemberKickedOffNotifyMessage group not exist");
            return;
        }

        deleteGroup(group);
    }

    /**
     * Handles the reply to dismissGroup. On success the group is deleted locally, and deleteGroup
     * only logs when the group is null. Acks that do not match the blocking request just resync.
     */
    public final void handleGroupDismissAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleGroupDismissAckMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();
        if (ackMessage.getResult() == 0) {
            deleteGroup(group);
        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 10 ||
                ackMessage.getResult() == 8) {
            showGroupInactiveDialog(ackMessage.getResult());
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_delete_group_failed, ackMessage.getResult());
        }

        blockingMessage = null;
    }

    /**
     * Clears the suspended mark on the user's own member when the message is newer than the local
     * group, then saves it and refreshes the contact list and conversation state. A conversation
     * notice is posted first, and the group is resynced at the message's version in every case.
     */
    public final void handleWelcomeMemberComeback(DTGroupWelcomeMemberComebackMessage ackMessage) {
        TZLog.i(TAG, "handleWelcomeMemberComebackMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (group == null) {
            TZLog.e(TAG, "handleWelcomeMemberComebackMessage group is null groupId " + ackMessage.getGroupId());
            syncGroupVersion(group, ackMessage);
            return;
        }

        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, "");
        // The user's own member is found by user id, not by raw id.
        HybridGroupMember myself = (HybridGroupMember) group.getSubUserByUserId(DtAppInfo.getInstance().getUserIdLong());
        if (myself != null) {
            myself.setIsSuspend(false);
            ArrayList<HybridGroupMember> members = new ArrayList<HybridGroupMember>();
            members.add(myself);
            eventSource.saveGroupMembersAsync(members, ackMessage.getGroupId());
            if (group.isGroupSaveInFriendList()) {
                // This means the group is shown in the contact list
                sendGroupRefreshBroadcast(ackMessage.getGroupId());
            }
            ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));

        }

        syncGroupVersion(group, ackMessage);

    }

    /**
     * Removes a kicked member from the local group and persists the group and the removal. The
     * display name is read before the removal so the conversation notice can still name the
     * member. An unknown group or member falls back to a full resync.
     */
    public final void handleMembersKickedOffBroadcast(DTGroupMembersKickedOffBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberKickedOffBroadcastMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            TZLog.e(TAG, "handleGroupMemberKickedOffBroadcastMessage group not exist");
            syncGroupVersion(group, ackMessage);
            return;
        }

        HybridGroupMember removedMember = group.getGroupMemberByRawId(ackMessage.getKickedOffMemberRawId());
        if (removedMember == null) {
            TZLog.e(TAG, "handleGroupMemberKickedOffBroadcastMessage can't find member of rawId = " + ackMessage.getKickedOffMemberRawId());
            syncGroupVersion(group, ackMessage);
            return;
        }

        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, removedMember.getDisplayName());

        group.removeGroupMemberByRawIdAndType(ackMessage.getKickedOffMemberRawId(), ackMessage.getKickedOffMemberRawType());
        // A gap of 2 or more also requests the full group here; the local removal above stays
        // until that reply replaces the group object.
        checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
        eventSource.saveGroupInfoAsync(group);
        eventSource.deleteGroupMemberAsync(group.getGroupId(), removedMember);

        if (group.isGroupSaveInFriendList()) {
            TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
            sendGroupRefreshBroadcast(ackMessage.getGroupId());
        }

        ConversationMgr.getInstance().removePstnSmsGroupMember(removedMember, group.getGroupId());

        ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));

    }

    /**
     * Posts a conversation notice and then deletes the whole local group; no member is looked up.
     */
    public final void handleMemberKickedOffNotify(DTGroupMemberKickedOffNotifyMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberKickedOffNotifyMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (group == null) {
            Preconditions.checkState("handleGroupMemberKickedOffNotifyMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupMemberKickedOffNotifyMessage group not exist");
            syncGroupVersion(group, ackMessage);
            return;
        }

        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, "");
        deleteGroup(group);

    }

    /**
     * Handles a notice that the user was added to a group; there is no staleness check. An unknown
     * group gets a stored placeholder with owner name, flag and the message's version as latest.
     * The full group is then requested at that version, a conversation marked with valid 1 is set
     * back to 0, and a notice naming the owner is posted.
     */
    public final void handleGroupMemberAddedNotify(DTGroupMemberAddedNotifyMessage notifyMessage) {
        TZLog.i(TAG, "handleGroupMemberAddedNotifyMessage = " + notifyMessage.toString());
        if (getGroup(notifyMessage.getGroupId()) != null) {
            TZLog.i(TAG, "handleGroupMemberAddedNotifyMessage group is not null");
        } else {
            HybridGroup group = new HybridGroup();
            Preconditions.checkState("handleGroupMemberAddedNotifyMessage group should great than 0",
                    notifyMessage.getGroupId() > 0);
            Preconditions.checkState("handleGroupMemberAddedNotifyMessage group version code should great than 0",
                    notifyMessage.getGroupVersionCode() > 0);
            group.setLatestGroupversion(notifyMessage.getGroupVersionCode());
            group.setGroupVersion(-1);
            group.setGroupOwnerName(notifyMessage.getOwnerName());
            group.setGroupType(notifyMessage.getGroupType());
            group.setGroupId(notifyMessage.getGroupId());
            group.setGroupFlag(notifyMessage.getGroupFlag());
            if (this.addGroup(group)) {
                this.saveGroup(group);
            }
        }
        getGroupBaseInfo(notifyMessage.getGroupId(), notifyMessage.getGroupType(), notifyMessage.getGroupVersionCode());
        Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(notifyMessage.getGroupId()));
        if (conversation != null && conversation.getValid() == 1) {
            TZLog.d(TAG, " conversation is invalid make it valid again");
            ConversationMgr.getInstance().updateIsValidByConIdString(String.valueOf(notifyMessage.getGroupId()), 0);
        }
        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(notifyMessage, notifyMessage.getOwnerName());
    }

    /**
     * Marks a returning member as not suspended, saves it, refreshes the views and posts a notice
     * before moving the version. There is no staleness check; a missing group or member triggers a
     * full resync.
     */
    public final void handleMemberComebackBroadcast(DTGroupMemberComebackBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberComebackBroadcastMessage " + ackMessage.toString());
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            TZLog.e(TAG, "handleGroupMemberComebackBroadcastMessage can't find group groupId = " + ackMessage.getGroupId());
            syncGroupVersion(group, ackMessage);
            return;
        }

        HybridGroupMember comebackMember = group.getGroupMemberByRawId(ackMessage.getComebackMemberRawId());
        Preconditions.checkNotNull("handleGroupMemberComebackBroadcastMessage groupMember should not null groupId = " + group.getGroupId(), comebackMember);
        if (comebackMember != null) {
            comebackMember.setIsSuspend(false);
            eventSource.saveGroupMemberAsync(comebackMember, group.getGroupId());
            ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));
            if (group.isGroupSaveInFriendList()) {
                sendGroupRefreshBroadcast(ackMessage.getGroupId());
            }
            ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, comebackMember.getDisplayName());
            // Runs after the notice is posted; a gap of 2 or more also requests the full group.
            checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
            eventSource.saveGroupInfoAsync(group);

        } else {
            TZLog.i(TAG, " handleGroupMemberComebackBroadcastMessage can't find member rawId  " + ackMessage.getComebackMemberRawId());
            syncGroupVersion(group, ackMessage);
            return;
        }
    }

    /**
     * Works like the comeback handler, except the member is kept but marked suspended; refreshes,
     * notice, version update and resync fallbacks are the same.
     */
    public final void handleMemberLeaveBroadcast(DTGroupMemberLeaveBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberLeaveBroadcastMessage " + ackMessage.toString());
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            TZLog.e(TAG, "handleGroupMemberLeaveBroadcastMessage can't find group groupId = " + ackMessage.getGroupId());
            syncGroupVersion(group, ackMessage);
            return;
        }

        HybridGroupMember leaveMember = group.getGroupMemberByRawId(ackMessage.getLeaveMemberRawId());
        Preconditions.checkNotNull("handleGroupMemberLeaveBroadcastMessage groupMember should not null groupId = " + group.getGroupId(), leaveMember);
        if (leaveMember != null) {
            leaveMember.setIsSuspend(true);
            eventSource.saveGroupMemberAsync(leaveMember, group.getGroupId());
            ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));
            if (group.isGroupSaveInFriendList()) {
                sendGroupRefreshBroadcast(ackMessage.getGroupId());
            }
            ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, leaveMember.getDisplayName());
            checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
            eventSource.saveGroupInfoAsync(group);

        } else {
            TZLog.i(TAG, " handleGroupMemberLeaveBroadcastMessage can't find member rawId  " + ackMessage.getLeaveMemberRawId());
            syncGroupVersion(group, ackMessage);
            return;
        }
    }

    /**
     * Only posts a notice to the group conversation; group state is not changed.
     */
    public final void handleVirtualNumberExpiredNotify(DTGroupBaseMessage ackMessage) {
        TZLog.i(TAG, "handleGroupVirtualNumberExpiredNotifyMessage " + ackMessage.toString());
        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, "");
    }

    /**
     * Adds the listed members to a known group, persists them and the group, and posts one notice
     * naming them all. For an unknown group it refetches the owned list for the message's type
     * instead of resyncing that one group.
     */
    public final void handleNewMembersAddedBroadcast(DTGroupNewMembersAddedBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupNewMembersAddedBroadcastMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group == null) {
            TZLog.e(TAG, "handleGroupNewMembersAddedBroadcastMessage group not exist");
            getOwnedGroupList(ackMessage.getGroupType());
            return;
        }

        ArrayList<HybridGroupMember> addedMembers = new ArrayList<HybridGroupMember>();
        ArrayList<DTGroupMember> memberList = ackMessage.getAddedMemberList();
        // Display names are joined by commas: members named A, B and C give "A,B,C", because a
        // comma follows every index except the last.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < memberList.size(); i++) {
            DTGroupMember memberItem = memberList.get(i);
            TZLog.d(TAG, "handleGroupNewMembersAddedBroadcastMessage group member = " + memberItem.toString());
            HybridGroupMember member = new HybridGroupMember();
            member.setRawId(memberItem.rawId);
            member.setRawType(memberItem.rawType);
            member.setMemberFlag(memberItem.memberFlag);
            member.setMemberStatus(memberItem.memberStatus);
            member.setContactName(memberItem.contactName);
            member.setAliasName(memberItem.aliasName);
            member.setIsSuspend(memberItem.isSuspend);
            member.setMemberType(memberItem.memberType);
            member.setProfileName(memberItem.profileName);
            member.setUserId(memberItem.userId);
            member.setAppLevel(memberItem.appLevel);
            group.addSubUser(member);
            addedMembers.add(member);
            stringBuffer.append(member.getDisplayName());
            if (i < memberList.size() - 1) {
                stringBuffer.append(",");
            }
        }

        // A gap of 2 or more also requests the full group; the members added above stay until that
        // reply replaces the group object.
        checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
        eventSource.saveGroupInfoAsync(group);
        eventSource.saveGroupMembersAsync(addedMembers, group.getGroupId());

        if (group.isGroupSaveInFriendList()) {
            TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
            sendGroupRefreshBroadcast(ackMessage.getGroupId());
        }
        ConversationMgr.getInstance().addPstnSmsGroupConversationMembers(addedMembers, group.getGroupId());
        ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, stringBuffer.toString());
        ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));
    }

    /**
     * Routes an incoming group IM by group type, ignoring messages whose sender user id is the
     * current user. Type 7 goes to smsDelegate, type 9 carries an SMS-to-PSTN message for
     * SmsManager, and type 8 carries an inner message that is delivered as a one-to-one chat from
     * the source raw id.
     */
    public final void handleGroupIMMessage(DTGroupIMMessage ackMessage) {
        TZLog.d(TAG, "handleGroupIMMessage senderUserId = " + ackMessage.getSenderUserId());
        if (ackMessage.getSenderUserId() != DtAppInfo.getInstance().getUserIdLong()) {
            if (ackMessage.getGroupType() == 7) {
                HybridGroup group = getGroup(ackMessage.getGroupId());
                // An unknown type 7 group is only resynced, and its message is not delivered.
                if (group == null) {
                    syncGroupVersion(group, ackMessage);
                    return;
                } else if (group.getGroupVersion() < ackMessage.getGroupVersionCode()) {
                    TZLog.i(TAG, "handleGroupIMMessage message local group version " + group.getGroupVersion() + " < version in message" + ackMessage.getGroupVersionCode());
                    syncGroupVersion(group, ackMessage);
                }
                smsDelegate.onReceiveGroupIMMessage(ackMessage);

            } else if (ackMessage.getGroupType() == 9) {
                Preconditions.checkNotNull("Inner msg obj should not be null", ackMessage.getMsgObj());
                DtSmsToPstnMessage dtMessage = (DtSmsToPstnMessage) ackMessage.getMsgObj();
                dtMessage.setMsgFlag(ackMessage.getMsgFlag());
                dtMessage.setMsgTime(ackMessage.getMsgTime());
                String senderId = ackMessage.getSrcRawId();
                String targetPhoneNUmber = ackMessage.getTargetRawId();
                TZLog.i(TAG, "handle sms broad cast message srcRawId = " + ackMessage.getSrcRawId() +
                        " targetPhoneNumber = " + targetPhoneNUmber);
                // When source and target differ they are swapped: with source "A" and target "B",
                // the private number becomes B, the target list is [A] and the sync flag is FALSE.
                // Equal ids keep their order and set the sync flag to TRUE.
                if (!ackMessage.getSrcRawId().equals(targetPhoneNUmber)) {
                    dtMessage.setMsgIsSync(BOOL.FALSE);
                    String tempstring = ackMessage.getSrcRawId();
                    senderId = targetPhoneNUmber;
                    targetPhoneNUmber = tempstring;
                } else {
                    dtMessage.setMsgIsSync(BOOL.TRUE);
                }

                dtMessage.setPrivatePhoneNumber(senderId);
                ArrayList<String> targetPhoneNumberList = new ArrayList<String>();
                targetPhoneNumberList.add(targetPhoneNUmber);
                dtMessage.setTargetPhoneNumberList(targetPhoneNumberList);
                SmsManager.getInstance().onReceiveSmsToPstnMessage(dtMessage);
            } else if (ackMessage.getGroupType() == 8) {
                Preconditions.checkNotNull("Inner msg obj should not be null", ackMessage.getMsgObj());
                DTMessage dtMessage = ackMessage.getMsgObj();
                TZLog.i(TAG, "Receive InAppBroadcast message innerMsg Obj " + dtMessage.toString());
                String senderId = ackMessage.getSrcRawId();
                String targetPhoneNUmber = ackMessage.getTargetRawId();
                Preconditions.checkNotNull("senderuserId should not be null", senderId);
                TZLog.d(TAG, "senderUserId = " + senderId + " targetUserId = " + targetPhoneNUmber);
                dtMessage.setConversationUserId(senderId);
                dtMessage.setConversationId(senderId);
                dtMessage.setSenderId(senderId);
                dtMessage.setConversationType(0);
                dtMessage.setGroupChat(false);
                dtMessage.setMsgFlag(ackMessage.getMsgFlag());
                dtMessage.setMsgTime(ackMessage.getMsgTime());
                dtMessage.setIsRead(BOOL.FALSE);
                DtMessageSenderInfo senderInfo = new DtMessageSenderInfo();
                // The source raw id must be numeric here, or Long.valueOf throws
                // NumberFormatException.
                senderInfo.setUserId(Long.valueOf(senderId));
                senderInfo.setCountryCode((short) 0);
                dtMessage.setMessageSenderInfo(senderInfo);
                // Inner type 1 gets state 11 and other types state 8, except type 340, which goes
                // to handleRecallMessage and is not passed on to the conversation or profile
                // managers.
                if (dtMessage.getMsgType() == 1) {
                    dtMessage.setMsgState(11);
                } else {
                    if (dtMessage.getMsgType() == 340) {
                        ConversationMgr.getInstance().handleRecallMessage(dtMessage);
                        return;
                    }
                    dtMessage.setMsgState(8);
                }
                TZLog.d(TAG, "innermsgObj type is " + dtMessage.getMsgType());
                ConversationMgr.getInstance().handleMessage(dtMessage);
                UserProfileManager.getInstance().handleMessage(dtMessage);
            }
        }
    }

    /**
     * Completes sendGroupMemberActivatedNotify: the pending request and the queued type 7 action
     * for its raw id are removed, the type 7 bit is cleared and the type 7 owned list is fetched
     * again.
     */
    public final void handleGroupMemberActivatedAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberActivatedAckMessage " + ackMessage.toString());
        DTGroupMemberActivatedNotifyMessage requestMessage = (DTGroupMemberActivatedNotifyMessage) pendingRequests.get(String.valueOf(ackMessage.getRequestMessageId()));
        if (requestMessage == null) {
            TZLog.e(TAG, "handleGroupMemberActivatedAckMessage can't find the request message");
            return;
        }

        pendingRequests.remove(requestMessage.getMsgId());

        groupCache.removeGroupMemberStatusChangedAction(requestMessage.getMemberRawId(), 7);
        clearOwnedSmsFlag();
        getOwnedGroupList(7);
    }

    /**
     * Handles the reply to sendUpdateFlagRequest. On success the version is moved before the ack's
     * flag is stored and saved. For our own request a known group gets a GROUP_FLAG_UPDATE
     * broadcast whatever the result, matching the one sent by the timeout in
     * setAllowMemberAddMember.
     */
    public final void handleUpdateGroupFlagAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleUpdateGroupFlagAckMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();

        if (ackMessage.getResult() == 0) {
            if (group != null) {
                checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
                group.setGroupFlag(ackMessage.getGroupFlag());
                eventSource.saveGroupInfoAsync(group);
            }
        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 8 ||
                ackMessage.getResult() == 10) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, ackMessage.getResult());
        }

        if (group != null) {
            Intent intent = new Intent(BroadcastAction.GROUP_FLAG_UPDATE);
            intent.putExtra("groupId", group.getGroupId());
            DTApplication.getInstance().sendBroadcast(intent);
        }

        blockingMessage = null;
    }

    /**
     * Handles the reply to setLogoImage. On success the version is moved, saved and a refresh
     * broadcast; for every result of our own request, the result, group id and logo image version
     * are passed to HdImageManager.
     */
    public final void handleSetLogoImageAck(DTGroupSetLogoImageAckMessage ackMessage) {
        TZLog.i(TAG, "handleSetGroupLogoImageAckMessage logoImageVersion = " + ackMessage.logoImageVersion + " " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        DTGroupSetLogoImageMessage setLogoImageMessage = (DTGroupSetLogoImageMessage) blockingMessage;
        dismissWaitingDialog();
        blockingMessage = null;
        if (ackMessage.getResult() == 0) {
            if (group != null) {
                checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
                eventSource.saveGroupInfoAsync(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 8 ||
                ackMessage.getResult() == 10) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, ackMessage.getResult());
        }
        HdImageManager.getInstance().onUpdateSmsGroupHdImage(ackMessage.getResult(), ackMessage.getGroupId(), ackMessage.getLogoImageVersion());
    }

    /**
     * Handles the reply to setChatBackground. On success the background name is taken from the
     * blocking request, because setChatBackground does not change the local group; the version is
     * moved, saved and a refresh broadcast.
     */
    public final void handleSetChatBackgroundAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleSetGroupChatBackgroundAckMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        DTGroupSetChatBackgroudMessage setBackgroundMessage = (DTGroupSetChatBackgroudMessage) blockingMessage;
        dismissWaitingDialog();
        blockingMessage = null;
        if (ackMessage.getResult() == 0) {
            if (group != null) {
                checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
                group.setGroupBackGroundUrl(setBackgroundMessage.getBackgroundName());
                eventSource.saveGroupInfoAsync(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 8 ||
                ackMessage.getResult() == 10) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, ackMessage.getResult());
        }
    }

    /**
     * Handles the reply to leaveGroup. On success a QuitGroupEvent is posted even for an unknown
     * group; a known group stays stored with the user's own member marked suspended, followed by a
     * leave broadcast, refreshes and a conversation notice. Inactive results show that dialog and
     * resync; other failures show the quit failure.
     */
    public final void handleLeaveGroupAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleLeaveGroupAckMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        dismissWaitingDialog();

        Preconditions.checkNotNull("handleLeaveGroupAckMessage group should not null", group);
        if (ackMessage.getResult() == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new QuitGroupEvent(ackMessage.getGroupId(), (int) ackMessage.getResult()));
            if (group != null) {
                Intent intent = new Intent(BroadcastAction.PSTN_GROUP_LEAVE_SUCCESSUL);
                intent.putExtra("groupId", group.getGroupId());
                // setPackage limits delivery of this broadcast to receivers inside this app's own
                // package.
                intent.setPackage(DTApplication.getInstance().getPackageName());
                DTApplication.getInstance().sendBroadcast(intent);

                HybridGroupMember selfMember = (HybridGroupMember) group.getSubUserByUserId(DtAppInfo.getInstance().getUserIdLong());
                Preconditions.checkNotNull("handleLeaveGroupAckMessage groupMember should not be null", selfMember);
                if (selfMember != null) {
                    selfMember.setIsSuspend(true);
                    eventSource.saveGroupMemberAsync(selfMember, group.getGroupId());
                }

                sendGroupRefreshBroadcast(ackMessage.getGroupId());
                ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(group.getGroupId()));
                ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, "");
            }
        } else {
            TZLog.e(TAG, "handleLeaveGroupAckMessage failed result = " + ackMessage.getResult());
            if (ackMessage.getResult() == 7 ||
                    ackMessage.getResult() == 11 ||
                    ackMessage.getResult() == 8 ||
                    ackMessage.getResult() == 10) {
                showGroupInactiveDialog(ackMessage.getResult());
                syncGroupVersion(group, ackMessage);
            } else {
                showGroupOperateFailedDialog(R.string.pstn_group_quit_failed, ackMessage.getResult());
            }
        }
        blockingMessage = null;
    }

    /**
     * Hands an outgoing message to smsDelegate so it is tracked while being delivered.
     */
    public void addDeliveringMessage(DTMessage message) {
        smsDelegate.addIntoDeliveringMessageMap(message);
    }

    /**
     * Inactive-group results show the dialog and resync the group; every ack, whatever its result,
     * then goes on to smsDelegate.
     */
    public final void handleGroupIMAck(DTGroupAckMessage ackMessage) {
        if (ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 8 ||
                ackMessage.getResult() == 10) {
            TZLog.e(TAG, "handleGroupIMAckMessage result = " + ackMessage.getResult());
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(getGroup(ackMessage.getGroupId()), ackMessage);
        }

        smsDelegate.onReceiveGroupAckMessage(ackMessage);
    }

    /**
     * For a known group, sets flag 0x40, saves, posts GroupSwitchRateModeEvent and drops a message
     * of type 8304 into the group conversation. The conversation type is 7 for group type 8, 6 for
     * group type 9 and 5 for the rest; unknown groups are ignored.
     */
    public final void handleSwitchRateModeNotify(DTGroupBaseMessage ackMessage) {
        TZLog.d(TAG, "handleNotifyGroupSwitchRateModeMessage flag = " + ackMessage.getGroupFlag());
        HybridGroup group = getGroup(ackMessage.getGroupId());
        if (group != null) {
            // 0x40 marks the switched rate mode
            group.setGroupFlag(group.getGroupFlag() | 0x40L);
            this.eventSource.saveGroupInfoAsync(group);
            org.greenrobot.eventbus.EventBus.getDefault().post(new GroupSwitchRateModeEvent());
            int conversatoinType = 5;
            if (group.getGroupType() == 8) {
                conversatoinType = 7;
            } else if (group.getGroupType() == 9) {
                conversatoinType = 6;
            } else {
                conversatoinType = 5;
            }

            DTMessage msg = MessageUtil.createMessageForConversation(8304, conversatoinType);
            msg.setMsgType(8304);
            msg.setConversationId(String.valueOf(group.getGroupId()));
            msg.setConversationUserId(msg.getConversationId());
            msg.setSenderId(ackMessage.getSenderId());
            // The synthetic message reuses the incoming message's id and sender.
            msg.setMsgId(ackMessage.getMsgId());
            ConversationMgr.getInstance().handleMessage(msg);
        }
    }

    /**
     * These SMS and MMS entry points each forward to a single smsDelegate method;
     * deliverMmsMessage and sendSmsMmsMessage reach the same one.
     */
    public void deliverMmsMessage(DTSmsMmsMessage smsMessage) {
        smsDelegate.sendSmsMmsMessage(smsMessage);
    }

    public void sendSmsMmsMessageForSelf(DTSmsMmsMessage smsMessage) {
        smsDelegate.forwardSmsMessage(smsMessage);
    }

    public void sendSmsMmsMessage(DTSmsMmsMessage smsMessage) {
        smsDelegate.sendSmsMmsMessage(smsMessage);
    }

    public void sendSmsTextMessage(DtSmsTextMessage smsMessage) {
        TZLog.i(TAG, "sendSmsTextMessage message = " + smsMessage.toString());
        smsDelegate.sendSmsTextMessage(smsMessage);
    }

    public void receiveMmsMessage(DTSmsMmsMessage smsMessage) {
        smsDelegate.onSmsMmsMessageFailed(smsMessage);
    }

    public void handleSmsMmsMessage(DTSmsMmsMessage smsMessage) {
        smsDelegate.dispatchSmsMessage(smsMessage);
    }

    public boolean checkSmsMmsMessage(DTSmsMmsMessage smsMessage) {
        return smsDelegate.hasPendingSmsMmsMessage(smsMessage);
    }

    /**
     * Sends new small and big logo URLs for a known group and blocks on the reply; nothing local
     * changes here. The waiting dialog comes up first, and its timeout shows the update failure
     * with result -99 and frees the blocking slot.
     */
    public void setLogoImage(long groupId, String smallIamgeUrl, String bigImageUrl) {
        TZLog.i(TAG, "setLogoImage groupId = " + groupId + " smallIamgeurl = " + smallIamgeUrl + " bigImageUrl = " + bigImageUrl);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "setChatBackground group is null");
            return;
        }

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, -99);
                blockingMessage = null;
            }
        });

        DTGroupSetLogoImageMessage message = new DTGroupSetLogoImageMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setSmallImageUrl(smallIamgeUrl);
        message.setBigImageUrl(bigImageUrl);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * Sends a new background name for a known group and blocks on the reply; the local group takes
     * the name only when handleSetChatBackgroundAck sees result 0.
     */
    public void setChatBackground(long groupId, String backgroundName) {
        TZLog.i(TAG, "setChatBackground groupId = " + groupId + " backgroundName = " + backgroundName);
        HybridGroup group = getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "setChatBackground group is null");
            return;
        }

        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(R.string.pstn_group_update_group_info_failed, -99);
                blockingMessage = null;
            }
        });

        DTGroupSetChatBackgroudMessage message = new DTGroupSetChatBackgroudMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setBackgroundName(backgroundName);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * Decides whether an ack answers the current blocking request: the request must exist, its
     * expected ack type must equal the ack's type, and its message id must equal the ack's request
     * message id as a string. For a blocking request with id "42", an ack of the right type with
     * request id 42 matches and one with 41 does not; callers treat a mismatch as not ours and
     * only resync.
     */
    public final boolean isAckMessageSentBySelf(DTGroupAckMessage ackMessage) {
        if (blockingMessage == null) {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking message is null");
            return false;
        }

        if (blockingMessage.getAckMsgType() != ackMessage.getMsgType()) {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking ackMsgType = " + blockingMessage.getAckMsgType() + " not equal to ack msgtype " + ackMessage.getMsgType());

            return false;
        }

        if (!blockingMessage.getMsgId().equals(String.valueOf(ackMessage.getRequestMessageId()))) {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking msgId = " + blockingMessage.getMsgId() + " requestMsgId = " + ackMessage.getRequestMessageId());

            return false;
        }
        return true;
    }

    /**
     * Sends an add-members request for a known group and blocks on it; an empty list returns
     * early. After the common fields are filled, the sender identity is overwritten: the owner
     * sends as the user id with raw type 1, any other member as their own member entry, and
     * without such an entry nothing is sent and no dialog appears.
     */
    public void addMemberToGroup(long groupId, ArrayList<ContactListItemModel> addedMemberList) {
        Preconditions.checkNotNull("phoneNumberList should not be null", addedMemberList);
        Preconditions.checkState(" phone number list size should not 0", addedMemberList.size() > 0);
        if (addedMemberList.size() == 0) return;
        HybridGroup group = this.getGroup(groupId);
        if (group == null) {
            TZLog.e(TAG, "addMemberIntoGroup can't find group " + groupId);
            return;
        }

        ArrayList<DTGroupMember> memberList = buildGroupMemberList(addedMemberList, group.getGroupType());
        final DTGroupAddMemberRequestMessage message = new DTGroupAddMemberRequestMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setForceNew(false);
        message.setNeedNotifyMember(true);
        message.setMemberList(memberList);
        if (group.getGroupOwnerId() == DtAppInfo.getInstance().getUserIdLong()) {
            // The owner added the  member.
            message.setRawType(1);
            message.setSrcRawId(DtAppInfo.getInstance().getUserIdValue());
        } else {
            HybridGroupMember groupMember = (HybridGroupMember) group.getSubUserByUserId(DtAppInfo.getInstance().getUserIdLong());
            Preconditions.checkNotNull("groupMember should not be null", groupMember);
            if (groupMember == null) {
                TZLog.e(TAG, "addMemberIntoGroup self group member not found");
                return;
            }
            message.setRawType(groupMember.getRawType());
            message.setSrcRawId(groupMember.getRawId());
        }

        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + message.getGroupId());

                showGroupOperateFailedDialog(R.string.pstn_group_add_member_failed, -99);
                blockingMessage = null;
            }
        });
    }

    /**
     * Applies a pushed flag change, records the message's version as latest, saves, and requests
     * the full group at that version. For an unknown group it refetches the owned list of the
     * message's type instead.
     */
    public final void handleGroupFlagUpdateBroadcast(DTGroupFlagUpdateBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupFalgUpdateBroadcastMessage  " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            return;
        }

        HybridGroup existedGroup = this.getGroup(ackMessage.getGroupId());
        if (existedGroup == null) {
            Preconditions.checkState("handleGroupFalgUpdateBroadcastMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupFalgUpdateBroadcastMessage group not exist");
            getOwnedGroupList(ackMessage.getGroupType());
            return;
        }
        TZLog.i(TAG, "handleGroupFalgUpdateBroadcastMessage groupFlag = " + ackMessage.getGroupFlag());
        existedGroup.setGroupFlag(ackMessage.getGroupFlag());
        existedGroup.setLatestGroupversion(ackMessage.getGroupVersionCode());
        eventSource.saveGroupInfoAsync(existedGroup);
        getGroupBaseInfo(ackMessage.getGroupId(), ackMessage.getGroupType(), ackMessage.getGroupVersionCode());
    }

    /**
     * Starts group creation; a null or empty member list returns without a dialog. Without a
     * cached agent id the request waits in a GroupUpdateAction until onGetGroupService runs it;
     * otherwise sendCreateGroupRequest sends it now. The waiting dialog is shown in both cases,
     * and its timeout clears blockingMessage even when the create request was never sent.
     */
    public void createGroup(String groupName, ArrayList<ContactListItemModel> memberList, int groupType, String ownerPrivatePhoneNumber) {
        TZLog.i(TAG, "sendSaveGroupToFriendListRequest groupName = " + groupName + ", groupType = " + groupType);
        if (memberList == null || memberList.isEmpty()) return;
        long agentId = getGroupAgentId(groupType);
        if (agentId == 0) {
            int cookie = nextCookie();
            getGroupService(groupType, cookie);
            GroupUpdateAction groupUpdateAction = new GroupUpdateAction(groupName, memberList, groupType, ownerPrivatePhoneNumber);
            pendingActions.put(cookie, groupUpdateAction);
        } else {
            sendCreateGroupRequest(groupName, memberList, groupType, ownerPrivatePhoneNumber, agentId);
        }
        showWaitingDialogWithTimeout(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendCreateGroupRequest create group timeout groupName = " + groupName);
                showGroupOperateFailedDialog(R.string.pstn_group_create_failed, -99);
                blockingMessage = null;
            }
        });
    }

    /**
     * Shows a one-button warning whose text formats pstn_group_operate_failed with the operation
     * string for resId and the result number; timeouts pass -99. Nothing is shown without a
     * current, unfinished activity.
     */
    public void showGroupOperateFailedDialog(int resId, long result) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            CustomDialog.createOneButtonDialog(activity, activity.getResources().getString(R.string.warning),
                    activity.getResources().getString(R.string.pstn_group_operate_failed, activity.getString(resId), result),
                    null,
                    activity.getResources().getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }

    /**
     * Changes a member's alias, saves the member and the group, and posts a notice whose content
     * is a JSON object with the old display name and the new alias under the message class's
     * OLD_NAME and NEW_NAME keys. The old name is read before the alias changes so both values can
     * be included; a JSON failure only skips the notice.
     */
    public final void handleMemberAliasNameChangedBroadcast(DTGroupMemberAliasNameChangedBroadcastMessage ackMessage) {
        TZLog.i(TAG, "handleGroupMemberAliasNameChangedBroadcastMessage " + ackMessage.toString());

        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (group == null) {
            TZLog.e(TAG, "handleGroupMemberAliasNameChangedBroadcastMessage can't find group groupId = " + ackMessage.getGroupId());
            syncGroupVersion(group, ackMessage);
            return;
        }

        HybridGroupMember member = group.getGroupMemberByRawId(ackMessage.getMemberRawId());
        if (member != null) {
            String oldMemberName = member.getDisplayName();
            member.setAliasName(ackMessage.getAliasName());
            eventSource.saveGroupMemberAsync(member, group.getGroupId());
            checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
            eventSource.saveGroupInfoAsync(group);

            TZLog.d(TAG, "oldName = " + oldMemberName + " newName = " + ackMessage.getAliasName());
            try {
                JSONObject names = new JSONObject();
                names.put(DTGroupMemberAliasNameChangedBroadcastMessage.OLD_NAME, oldMemberName);
                names.put(DTGroupMemberAliasNameChangedBroadcastMessage.NEW_NAME, ackMessage.getAliasName());
                ConversationMgr.getInstance().onReceivePstnSmsGroupMemberAddedBroadcast(ackMessage, names.toString());
            } catch (Exception e) {
                TZLog.e(TAG, "handleGroupMemberAliasNameChangedBroadcastMessage e = " + e.getMessage());
                Preconditions.checkState(" exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            }
        } else {
            TZLog.e(TAG, "Can not find the gorup member " + ackMessage.getMemberRawId());
            syncGroupVersion(group, ackMessage);
        }
    }

    /**
     * On the main thread, records the new logo version on the given group, stores version and URLs
     * through ContactDbManager, then starts a download with image size 2 and category 4.
     */
    public final void saveGroupHdImage(final DTGetGroupBaseInfoAckMessage ackMessage, final HybridGroup group) {
        TZLog.d(TAG, " save to db sms group id " + ackMessage.getGroupId() + " hdVer " + ackMessage.getLogoImageVersion() + " small image url:" + ackMessage.getSmallImageUrl() + " big image url: " + ackMessage.getBigImageUrl());
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (group != null) {
                            group.setHdHeadImgVersion(ackMessage.getLogoImageVersion());
                        }
                        DTHdImageInfo imageInfo = new DTHdImageInfo(4, ackMessage.getGroupId());
                        imageInfo.hdVer = ackMessage.getLogoImageVersion();
                        imageInfo.smallImage = ackMessage.getSmallImageUrl();
                        imageInfo.bigImage = ackMessage.getBigImageUrl();
                        ContactDbManager.saveHdImageInfo(ackMessage.getGroupId(),
                                imageInfo.hdVer, imageInfo.smallImage, imageInfo.bigImage);

                        imageInfo.imageSize = 2;
                        imageInfo.category = 4;
                        HdImageManager.getInstance().downloadHdImage(imageInfo, null);
                    }
                }
        );
    }

    /**
     * Decides on the MainLooperThread whether the logo needs saving. With stored image info only a
     * higher version goes on: local version 3 and ack version 3 stop, ack version 4 continues.
     * Without stored info a null or empty small image URL stops; otherwise saveGroupHdImage runs.
     */
    public final void checkGroupHdImage(final DTGetGroupBaseInfoAckMessage ackMessage, final HybridGroup group) {
        TZLog.d(TAG, " sms group id " + ackMessage.getGroupId() + " hdVer " + ackMessage.getLogoImageVersion());
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTHdImageInfo imageInfo = ContactDbManager.getHdImageInfo(ackMessage.getGroupId());
                if (imageInfo != null) {
                    TZLog.d(TAG, " local hdVer " + imageInfo.hdVer);
                    if (ackMessage.getLogoImageVersion() <= imageInfo.hdVer) {
                        return;
                    }
                } else {
                    if (ackMessage.getSmallImageUrl() == null || "".equals(ackMessage.getSmallImageUrl())) {
                        return;
                    }
                }

                saveGroupHdImage(ackMessage, group);
            }
        });
    }

    /**
     * Handles the reply to changeGroupName. On success the version is moved, then the new name
     * from the blocking request and the ack's flag are stored and saved, and a refresh is
     * broadcast.
     */
    public final void handleChangeGroupNameAck(DTGroupAckMessage ackMessage) {
        TZLog.i(TAG, "handleChangeGroupNameAckMessage " + ackMessage.toString());
        if (isMessageOutOfDate(ackMessage)) {
            TZLog.i(TAG, "Message is out of date " + ackMessage.getMsgId());
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());

        if (!isAckMessageSentBySelf(ackMessage)) {
            syncGroupVersion(group, ackMessage);
            return;
        }

        DTGroupChangeNameMessage changeNameMessage = (DTGroupChangeNameMessage) blockingMessage;
        dismissWaitingDialog();
        blockingMessage = null;
        if (ackMessage.getResult() == 0) {
            if (group != null) {
                checkGroupNeedUpdate(group, ackMessage.getGroupVersionCode());
                group.setGroupName(changeNameMessage.getGroupName());
                group.setGroupFlag(ackMessage.getGroupFlag());
                eventSource.saveGroupInfoAsync(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7 ||
                ackMessage.getResult() == 8 ||
                ackMessage.getResult() == 10) {
            showGroupInactiveDialog(ackMessage.getResult());
            syncGroupVersion(group, ackMessage);
        } else {
            showGroupOperateFailedDialog(R.string.pstn_group_change_name_failed, ackMessage.getResult());
        }
    }

    public void updateGroupDisplayInfo(long groupId, String newMemberName) {
        eventSource.updateApplyToAllMemberFlagAsync(groupId, newMemberName);
    }

    /**
     * Replaces a local group with the full copy from the server. The waiting dialog is closed and
     * a GetHybridGroupInfoEvent posted before any check, so listeners hear about every ack. Stale
     * acks and acks without a pending request are then dropped, and results 11 and 7 delete the
     * local copy and stop.
     */
    public final void handleGetGroupBaseInfoAck(DTGetGroupBaseInfoAckMessage ackMessage) {
        TZLog.i(TAG, "handleGetGroupBaseInfoAckMessage = " + ackMessage.toString());
        dismissWaitingDialog();

        GetHybridGroupInfoEvent getGroupEvent = new GetHybridGroupInfoEvent();
        getGroupEvent.groupId = ackMessage.getGroupId();
        org.greenrobot.eventbus.EventBus.getDefault().post(getGroupEvent);
        if (isMessageOutOfDate(ackMessage)) {
            return;
        }

        HybridGroup group = getGroup(ackMessage.getGroupId());
        // The pending request is needed to check below that the ack is for the group that was
        // asked about.
        DTGroupBaseMessage requestMessage = (DTGroupBaseMessage) pendingRequests.get(String.valueOf(ackMessage.getRequestMessageId()));
        if (requestMessage == null) {
            TZLog.e(TAG, "handleGetGroupBaseInfoAckMessage Can't find the request message groupId= " + ackMessage.getGroupId() + " requestMsgId = " + ackMessage.getRequestMessageId() + " ackedMsgId = " + ackMessage.getMsgId());
            return;
        }
        pendingRequests.remove(String.valueOf(ackMessage.getRequestMessageId()));

        if (ackMessage.getResult() == 11 ||
                ackMessage.getResult() == 7) {
            TZLog.i(TAG, "handleGetGroupBaseInfoAckMessage group groupid = " + ackMessage.getGroupId() + " is dismissed or not found");
            if (group != null) {
                deleteGroup(group);
            }
            return;
        }

        Preconditions.checkState("groupId should equal", ackMessage.getGroupId() == requestMessage.getGroupId());
        if (ackMessage.getGroupId() != requestMessage.getGroupId()) {
            TZLog.e(TAG, "request message group id " + requestMessage.getGroupId() + " not equal to acked message groupid = " + ackMessage.getGroupId());
            return;
        }

        // A local copy newer than this ack is kept; an equal version passes and is replaced.
        if (group != null && group.getGroupVersion() > ackMessage.getGroupVersionCode()) {
            TZLog.e(TAG, "handleGetGroupBaseInfoAckMessage local group version " + group.getGroupVersion() + " >  message " + ackMessage.getGroupVersionCode());
            return;
        }

        // A new object is built instead of updating the old one, so only isFirstEnterChat carries
        // over from the previous copy.
        HybridGroup newGroup = new HybridGroup();
        Preconditions.checkState(" handleGetGroupBaseInfoAckMessage groupid should not equal to 0", ackMessage.getGroupId() != 0);
        newGroup.setGroupId(ackMessage.getGroupId());
        newGroup.setGroupName(ackMessage.getGroupName());
        newGroup.setGroupOwnerName(ackMessage.getOwnerName());
        newGroup.setGroupType(ackMessage.getGroupType());
        newGroup.setGroupOwnerId(ackMessage.getGroupOwnderId());
        newGroup.setGroupVersion(ackMessage.getGroupVersionCode());
        newGroup.setLatestGroupversion(ackMessage.getGroupVersionCode());
        newGroup.setGroupBackGroundUrl(ackMessage.getBackgroundImageUrl());
        if (group != null) {
            newGroup.isFirstEnterChat = group.isFirstEnterChat;
        }
        newGroup.setGroupFlag(ackMessage.getFlag());
        newGroup.setGroupStatus(ackMessage.getStatus());
        newGroup.setOwnerPrivateNumber(ackMessage.getOwnerPrivateNumber());
        ArrayList<DTGroupMember> members = ackMessage.getMemberList();
        // The user counts as in the group when any member's user id is theirs, or when they own
        // the group.
        boolean isSelfInGroup = false;
        for (DTGroupMember groupMember : members) {
            TZLog.d(TAG, " group member = " + groupMember.toString());
            HybridGroupMember member = new HybridGroupMember();
            member.setRawId(groupMember.rawId);
            member.setRawType(groupMember.rawType);
            member.setMemberFlag(groupMember.memberFlag);
            member.setMemberStatus(groupMember.memberStatus);
            member.setContactName(groupMember.contactName);
            member.setAliasName(groupMember.aliasName);
            member.setIsSuspend(groupMember.isSuspend);
            member.setMemberType(groupMember.memberType);
            member.setProfileName(groupMember.profileName);
            member.setUserId(groupMember.userId);
            member.setAppLevel(groupMember.appLevel);

            if (groupMember.userId == DtAppInfo.getInstance().getUserIdLong()) {
                isSelfInGroup = true;
            }
            newGroup.addSubUser(member);

        }
        if (!isSelfInGroup && DtAppInfo.getInstance().getUserIdLong() == newGroup.getGroupOwnerId()) {
            isSelfInGroup = true;
        }
        TZLog.i(TAG, " handleGetGroupBaseInfo isIngroup = " + isSelfInGroup + " groupId = " + newGroup.getGroupId());
        // Only a copy that addGroup accepts is saved and pushed to the conversation, and a
        // conversation marked with valid 1 is set back to 0.
        if (isSelfInGroup) {
            if (this.addGroup(newGroup)) {
                this.saveGroup(newGroup);

                ConversationMgr.getInstance().updatePstnSmsGroupConversation(newGroup);
                Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(ackMessage.getGroupId()));
                if (conversation != null && conversation.getValid() == 1) {
                    TZLog.d(TAG, " conversation is invalid make it valid again");
                    ConversationMgr.getInstance().updateIsValidByConIdString(String.valueOf(ackMessage.getGroupId()), 0);
                }
            }
        } else {
            // When the user is not in the group, an existing local copy is deleted and the new
            // copy is never stored.
            if (group != null) {
                TZLog.i(TAG, "handleGetGroupBaseInfo Self is not in group longer delete the group " + group.getGroupId());
                deleteGroup(group);
            }
        }

        // These run for every ack that passed the checks above, including when the user is not in
        // the group.
        checkGroupHdImage(ackMessage, newGroup);

        TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
        sendGroupRefreshBroadcast(ackMessage.getGroupId());

        ConversationMgr.getInstance().sendGroupConversationStateBroadcast(String.valueOf(ackMessage.getGroupId()));

    }

    /**
     * Converts picked contacts into protocol members: types 7 and 9 use the contact number as raw
     * id with raw and member type 2, other types use the user id as raw id with raw and member
     * type 1. The count check runs before each add, so at most 255 members are returned and later
     * contacts are dropped; an empty input gives an empty list.
     */
    public final ArrayList<DTGroupMember> buildGroupMemberList(ArrayList<ContactListItemModel> originalMemberList, int groupType) {
        ArrayList<DTGroupMember> memberList = new ArrayList<DTGroupMember>();
        int memberCount = 0;
        for (ContactListItemModel member : originalMemberList) {
            if (memberCount > 254) {
                TZLog.e(TAG, "Added member count exceed 254");
                return memberList;
            }

            DTGroupMember groupMember = new DTGroupMember();
            if (groupType == 7 || groupType == 9) {
                groupMember.rawId = member.getContactNum();
                groupMember.rawType = 2;
                groupMember.memberType = 2;
                groupMember.userId = member.getUserId();
                groupMember.contactName = member.getContactNameForUI();
            } else {
                Preconditions.checkState("user id should not be 0", member.getUserId() != 0);
                groupMember.rawId = String.valueOf(member.getUserId());
                groupMember.rawType = 1;
                groupMember.memberType = 1;
                groupMember.userId = member.getUserId();
                groupMember.contactName = member.getContactNameForUI();
            }

            TZLog.d(TAG, " group member rawId = " + groupMember.rawId + " rawType = " + groupMember.rawType + " contactName = " + groupMember.contactName);

            memberList.add(groupMember);
            memberCount++;
        }

        return memberList;
    }

    /**
     * Sends the balance change with flag 16 and no number, only when the user holds a private
     * number.
     */
    public void notifyBalanceChangeIfPrivateNumber() {
        if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            TZLog.d(TAG, "notifyBalanceChangeToGroupServerice has not private phone number");
            return;
        }
        notifyBalanceChangeToGroupService(null, 16, null);
    }

    /**
     * Closes the waiting dialog on the current activity, if there is one; every ack handler that
     * matched its blocking request calls it, as does handleGetGroupBaseInfoAck.
     */
    public final void dismissWaitingDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        Preconditions.checkNotNull("currentActivity should not be null", activity);
        if (activity != null) {
            activity.dismissWaitingDialog();
        }
    }

    /**
     * Shows the waiting dialog on the current activity and runs task if the dialog times out.
     * Without a current activity no dialog appears and task never runs, so the blocking message is
     * then cleared only by an ack.
     */
    public final void showWaitingDialogWithTimeout(final Runnable task) {
        final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        Preconditions.checkNotNull("currentActivity should not be null", activity);
        if (activity != null) {
            activity.showWaitingDialog(R.string.wait,
                    new DTActivity.TimeoutCallback() {
                        @Override
                        public void onTimeout() {
                            task.run();
                        }
                    }
            );
        }
    }

    /**
     * Sends one property-changed message to the agents of group types 7 and 9. For each type with
     * no cached agent id, the service list is fetched and a BalanceChangedNotifyAction holding the
     * message waits for the reply. The same message object serves both types, and
     * setConversationUserId readdresses it before each direct send.
     */
    public void notifyBalanceChangeToGroupService(String phoneNumber, int propertyChangedFlag, PrivatePhoneItemOfMine myPrivatePhone) {
        TZLog.i(TAG, "notifyBalanceChangeToGroupService privatePhoneNumber = " + phoneNumber + " tag = " + propertyChangedFlag);
        DtClientPropertyChangedNotifyMessage message = MessageUtil.createPropertyChangedMessage(phoneNumber, propertyChangedFlag, myPrivatePhone);
        long agentId = getGroupAgentId(7);
        if (agentId == 0) {
            int cookie = nextCookie();
            getGroupService(7, cookie);
            BalanceChangedNotifyAction balanceChangedNotifyAction = new BalanceChangedNotifyAction(message);
            pendingActions.put(cookie, balanceChangedNotifyAction);
        } else {

            message.setConversationUserId(String.valueOf(agentId));
            TpClient.getInstance().sendMessage(message);
            TZLog.i(TAG, "send balance changed message to group service = " + agentId);
        }

        agentId = getGroupAgentId(9);
        if (agentId == 0) {
            int cookie = nextCookie();
            getGroupService(9, cookie);
            BalanceChangedNotifyAction balanceChangedNotifyAction = new BalanceChangedNotifyAction(message);
            pendingActions.put(cookie, balanceChangedNotifyAction);
        } else {

            message.setConversationUserId(String.valueOf(agentId));
            TpClient.getInstance().sendMessage(message);
            TZLog.i(TAG, "send balance changed message to group service = " + agentId);
        }
    }

    /**
     * Does the activation half of notifyPhoneNumberBind for the pending number held by DtAppInfo:
     * it notifies the type 7 agent and queues a type 7 action so the notice can be sent again
     * after login.
     */
    public void notifySelfPhoneNumberActivated() {
        TZLog.i(TAG, "notifyPhoneNumberActivated activatePhoneNumber = " + DtAppInfo.getInstance().getPendingAdInfo());

        GroupMemberStatusChangedAction groupMemberStatusChangedAction = new GroupMemberStatusChangedAction();
        groupMemberStatusChangedAction.setStatusChangeType(7);
        groupMemberStatusChangedAction.setPhoneNumber(DtAppInfo.getInstance().getPendingAdInfo());
        groupMemberStatusChangedAction.setGroupType(7);
        notifyPhoneNumberActivated(7, DtAppInfo.getInstance().getPendingAdInfo());
        groupCache.addGroupMemberStatusChangedAction(groupMemberStatusChangedAction);
    }

    /**
     * Wipes the stored owned-group bits; the in-memory ownedGroupFlags keeps its value until
     * loadOwnedGroupFlag runs again.
     */
    public void clearConfig() {
        TZLog.d(TAG, "clearConfig");
        SPUtils.clear(PREFS_NAME);
    }

    /**
     * Sends status 8 for each of the user's own member entries in every group, matched by user id
     * or by raw type 1 with the user id as raw id. Unlike updateMemberStatusInAllGroups, nothing
     * is queued in groupCache for resending.
     */
    public void handleUserDeactivated() {
        TZLog.i(TAG, "handleUserDeactived ");
        Iterator<Map.Entry<Long, HybridGroup>> groupIt = groupsById.entrySet().iterator();
        while (groupIt.hasNext()) {
            HybridGroup group = groupIt.next().getValue();
            ArrayList<ContactListItemModel> members = group.getSubUserList();
            for (ContactListItemModel subUser : members) {
                // Every sub user in a group's list is cast to HybridGroupMember.
                HybridGroupMember member = (HybridGroupMember) subUser;
                if (subUser.getUserId() == DtAppInfo.getInstance().getUserIdLong() ||
                        (member.getRawType() == 1 &&
                                member.getRawId().equals(DtAppInfo.getInstance().getUserIdValue())
                        )
                        ) {
                    sendMemberStatusChangedNotify(member.getRawId(), member.getRawType(), 8, group);
                }
            }
        }
    }

    /**
     * Fetches the owned list for each of types 7, 9 and 8 whose bit is still clear; the ack
     * handler sets the bit, so each list is fetched once until the bit is cleared again.
     */
    public final void checkOwnedGroupFlags() {
        if ((ownedGroupFlags & GET_GROUP_FLAG_SMS) == 0) {
            TZLog.i(TAG, "checkHasGetOwnedGroup has not get owned sms group when user activated");
            getOwnedGroupList(7);
        }

        if ((ownedGroupFlags & GET_GROUP_FLAG_SMSTOPSTN_BROADCAST) == 0) {
            TZLog.i(TAG, "checkHasGetOwnedGroup has not get owned sms broadcast ");
            getOwnedGroupList(9);
        }

        if ((ownedGroupFlags & GET_GROUP_FLAG_SMSTOAPP_BROADCAST) == 0) {
            TZLog.i(TAG, "checkHasGetOwnedGroup has not get owned in app broadcast");
            getOwnedGroupList(8);
        }
    }

    /**
     * Starts two loads: the group cache, whose completion resends queued status changes, and the
     * stored groups, which come back through onGroupListLoaded.
     */
    public void loadGroupCache() {
        groupCache.loadGroupCacheDataAsync(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "Load group cache data finished");
                processPendingStatusChanges();
            }
        });

        eventSource.loadGroupsAsync();
    }

    /**
     * Adds each stored group to memory through addGroup, so a stored copy older than one already
     * held is skipped. When logged in, lagging groups are then fetched; when any group is saved in
     * the friend list, a single refresh broadcast with groupId 0 is sent.
     */
    @Override
    public void onGroupListLoaded(ArrayList<GroupModel> groupList) {
        boolean hasSavedInFriendList = false;
        for (GroupModel model : groupList) {
            // Each stored model must be a HybridGroup for this cast to hold.
            HybridGroup group = (HybridGroup) model;
            if (group.isGroupSaveInFriendList() == true) {
                hasSavedInFriendList = true;
            }
            this.addGroup(group);
        }
        if (AppConnectionManager.getInstance().isLoggedIn()) {
            syncLatestGroupVersions(0);
        }
        if (hasSavedInFriendList == true) {
            sendGroupRefreshBroadcast(0);
        }
    }
}
