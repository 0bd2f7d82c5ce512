/*
 * Connects the messaging server's contact traffic to the app's local contact state. Request
 * methods build a DT…Cmd and hand it to TpClient, and the matching on… handlers take the server's
 * responses, update the in-memory model in ContactDataManager, persist through ContactDbManager
 * (often posted to MainLooperThread) and announce changes with broadcasts or EventBus. Static
 * fields hold state shared across these calls: version codes captured by onLoginSuccess, the
 * collections that keep a profile from being requested twice, and the timer that drives
 * system-contact upload. Order matters in places: onLoginSuccess stores friendVersionCode before
 * onRequestAllFriendsPresence records it as the local version, group downloads chain through
 * onDownloadGroupResponse, and startQuerySystemContacts starts a timer that keeps queueing upload
 * tasks. The same class also opens the system contacts app to edit or insert a contact.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.conversation.ConversationMgr;
import app.stats.AnalyticsEvents;
import app.stats.GaTracker;
import app.contacts.ContactFieldKeys;
import db.CommandCookieGenerator;
import app.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import follow.FollowListManager;
import follow.FollowerDao;
import app.headimage.DownloadHeadImageTask;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.appfeature.AppFeatureManager;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.datatype.DTDownloadHeadImgCmd;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.datatype.DTRequestFriendListCmd;
import me.core.app.im.datatype.DTSearchUsersCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.UserPresenceChangedEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.task.UpdateFacebookContactsTask;
import me.core.app.im.task.UpdateSystemContactsTask;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForIntent;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForContact;
import me.core.app.im.util.ToolsForVariousStatus;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTFriendPresence;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTSystemContactElement;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.TZBase64;
import org.apache.commons.lang.StringUtils;
import profile.IntBits;
import profile.ProfileCache;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;

/**
 * Declared abstract and holding only static members, so it is used through its static methods and
 * fields alone; every field below is shared process-wide.
 */
public abstract class ContactManager {

    /**
     * Command tag for a profile download whose user is tracked in profileDownloadingUsers;
     * onDownloadUserProfile removes that map entry when a successful response carries this tag.
     */
    public static int profileTagWithMap = 4114;
    /**
     * Command tag that downloadUserProfile sets; a successful response with this tag removes the
     * user from profileRequestedUserIds so a later call can request it again.
     */
    public static int profileTagWithList = 4115;
    /**
     * Users with a profile download in flight, keyed by user id; removeProfileDownloadingUser
     * boxes its long argument, so an entry is only found if it was stored under a Long key.
     */
    public static Map profileDownloadingUsers = new HashMap();
    /**
     * Set by checkSyncFinished when the group list is not ready yet, in place of the friend-list
     * request it would otherwise send.
     */
    public static boolean dataLoadPending;
    /**
     * Server friend-list version from the login response; onRequestAllFriendsPresence writes it
     * into DtAppInfo as the local version once presence arrives, and checkSyncFinished logs it
     * against that local value.
     */
    public static int friendVersionCode;
    public static int bindMultipleNumbers;
    /**
     * Own profile version: first the server value from onLoginSuccess, then replaced by the
     * version of a freshly downloaded own profile, which is also saved as the local value.
     */
    public static int profileVersionCode;
    /**
     * Reset to 0 every time sendTypedMessageToUser sends a message.
     */
    public static long lastSentMessageTime = 0L;
    /**
     * Polling timer for system-contact upload. While it is non-null startQuerySystemContacts
     * refuses to start another run; onContactUploadQueryTimer stops it and sets it back to null
     * when login is lost or the upload is finished.
     */
    public static DTTimer contactUploadTimer;
    /**
     * Written only through setContactUploadCompleted, which onContactUploadQueryTimer calls once
     * the system contacts are fully read and nothing is left to send.
     */
    public static boolean contactUploadCompleted;
    /**
     * User ids downloadUserProfile has asked for. An id leaves only when a successful, non-null
     * response tagged profileTagWithList comes back, so until then repeat calls for that user send
     * nothing.
     */
    public static ArrayList profileRequestedUserIds = new ArrayList();

    /**
     * Returns true and shows the warning only for a user UnknownUserManager reports as a deleted
     * friend; an id of zero or below, or any other user, returns false with no dialog. The dialog
     * is built without waiting for a choice, so the return value means only that it was shown.
     */
    public static boolean showUnknownTlakWarning(final Activity activity, final long userId){
        if(userId <= 0){
            return false;
        }

        if(UnknownUserManager.getInstance().isDeleteFriend(userId)){
            CustomDialog.createTwoButtonDialog(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.messages_chat_unknown_tlak_warning_text),
                    null, activity.getResources().getString(R.string.messages_chat_unknown_tlak_warning_btn_add),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The add button dismisses the dialog first, then opens the invite
                            // flow for this user with false as the last argument; the cancel
                            // button only dismisses.
                            InviteFriendUtil.openInviteElraniaUser(activity, userId, false);
                        }
                    },
                    activity.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

            return true;
        }
        return false;
    }

    public static void setContactUploadCompleted(boolean contactUploadCompleted) {
        ContactManager.contactUploadCompleted = contactUploadCompleted;
    }

    /**
     * Starts the download of the id at index 0 of the pending list. That id is unboxed into a
     * long, so one must be waiting; onDownloadGroupResponse checks for a nonzero id before calling
     * back in. An id already marked as pending is skipped, so a second call before the response
     * sends no duplicate request.
     */
    public static void downloadNextGroup() {
        DTDownloadGroupCmd dKDownloadGroupCmd = new DTDownloadGroupCmd();
        Long pendingGroupId = ContactDataManager.getInstance().getPendingContactIdAt(0);
        long groupId = pendingGroupId;
        // Runs before the duplicate check and before the id is marked, in this order on every
        // call.
        ContactDataManager.getInstance().processQueuedIds();
        if (!ContactDataManager.getInstance().isPendingGroupId(pendingGroupId)) {
            TZLog.i("ContactManager", "DownloadGroup Start download group " + groupId);
            // Marked before the command goes out, so any call that arrives before the response
            // sees the id as pending; onDownloadGroupResponse clears the mark.
            ContactDataManager.getInstance().markPendingGroupId(pendingGroupId);
            dKDownloadGroupCmd.groupID = groupId;
            TpClient.getInstance().downloadGroup(dKDownloadGroupCmd);
        }
    }

    /**
     * A private group's download (types 1, 3 and 6). A group kept here, or one the friend list
     * named, is stored with its owner, version and members: everyone but this user, the owner
     * first. The group list is then reloaded and the next waiting group downloaded.
     */
    public static void onDownloadGroupResponse(DTDownloadGroupResponse response) {
        final Long groupId = response.groupID;
        ContactDataManager data = ContactDataManager.getInstance();
        // Both pending marks are cleared first, whether the download succeeded or not, so the
        // check at the end of this method looks at the next waiting id rather than this one again.
        data.removePendingGroupId(groupId);
        data.removePendingContactId(groupId);
        // takeListedGroup hands back the friend-list entry for this group, if any. The group is
        // stored only with a zero error code and when it is either listed there or already known;
        // otherwise nothing is saved but the chain still continues.
        DTFriend listed = data.takeListedGroup(groupId);
        GroupModel known = data.getGroupById(groupId);
        if (response.getErrCode() == 0 && (listed != null || known != null)) {
            // A known model is updated in place, so anything holding it sees the new owner,
            // version and count; a new model gets its name and id only from the listed entry.
            final GroupModel group = known != null ? known : new GroupModel();
            group.setGroupId(groupId);
            if (listed != null) {
                group.setGroupName(listed.displayName);
                group.setElraniaId(listed.dingonteId);
            }
            group.setGroupType(grouptype.GroupTypeUtil.getGroupType(groupId));
            group.setGroupOwnerId(response.groupOwnerId);
            group.setGroupVersion(response.verCode);
            group.setMemberAddUserDisabled(response.memberAddUserDisabled);
            // Example: owner 10, childUsers [10, 20, 30], this user 20. The owner goes first and
            // the repeated 10 is skipped, giving [10, 20, 30]; removing this user leaves [10, 30],
            // so the user count is 2.
            final ArrayList<Long> members = new ArrayList<>();
            members.add(response.groupOwnerId);
            for (Long userId : response.childUsers) {
                if (!members.contains(userId)) {
                    members.add(userId);
                }
            }
            // Long.valueOf selects remove(Object), which removes the matching value rather than
            // treating the number as a list index.
            members.remove(Long.valueOf(DtAppInfo.getInstance().getUserIdLong()));
            group.setUserCount(members.size());
            // Database writes run on MainLooperThread. Only members without a sub-user entry in
            // the model are saved, named from the contact cache when it has them and with a null
            // name otherwise.
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ContactDbManager.saveGroup(group);
                    for (Long userId : members) {
                        DTContact member = ContactUtil.getContactFromCache(userId);
                        if (group.getSubUserByUserId(userId) == null) {
                            ContactDbManager.saveGroupSubUser(groupId, userId, 0L, 0L, member == null ? null : member.getDisplayName(), false, null);
                        }
                    }
                }
            });
            ContactDbManager.initGroupListAsync();
            // The conversation's count adds this user back: with the example above it gets 3,
            // together with the group id, owner id and version as strings and numbers.
            ConversationMgr.getInstance().getUpdatedGroupConversation(String.valueOf(groupId), String.valueOf(response.groupOwnerId), members.size() + 1, response.verCode);
        }
        // Continues the chain while a nonzero id is still waiting at index 0; a failed download
        // still moves on to the next one here.
        if (data.getPendingContactIdAt(0) != 0L) {
            downloadNextGroup();
        }
    }

    /** The upload of system contacts (UpdateSystemContactsTask, whose cookie is its task id) is done. */
    public static void onUpdateSystemContactsResponse(DTUpdateSystemContactsResponse response) {
        // Reported as done with true whatever getErrCode says, so an error response also finishes
        // the task.
        TaskManager.getInstance().onTaskDone(response.getCommandCookie(), true);
    }

    /**
     * The batch of Facebook friends UpdateFacebookContactsTask sent (the pending ones it takes) is
     * uploaded; the next task sends the rest, or marks them all uploaded.
     */
    public static void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        // With a nonzero error code nothing is marked and no follow-up task is queued, so the
        // upload chain stops with this response.
        if (response.getErrCode() == 0) {
            for (Object item : ContactDataManager.getInstance().getPendingSocialUploads()) {
                final DTSocialContactElement contact = (DTSocialContactElement) item;
                // The in-memory element is marked at once; its database row follows on
                // MainLooperThread with the same user, public and social ids and state 1.
                contact.uploadstate = 1;
                MainLooperThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDbManager.updateFbFriend(contact.userID, contact.publicUserId, contact.socialID, 1);
                    }
                });
            }
            // Queued after each successful response, so every uploaded batch starts the next task.
            TaskManager.getInstance().enqueue(new UpdateFacebookContactsTask());
        }
    }

    /**
     * Builds a one-to-one message of type 15 from this user: no body is set, the conversation id
     * is userId as a decimal string and the message id is a fresh one from
     * TpClient.allocMessageId.
     */
    public static void sendTypedMessageToUser(long userId) {
        DTMessage message = new DTMessage();
        message.setMsgType(15);
        message.setConversationUserId("" + userId);
        message.setGroupChat(false);
        message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        message.setMsgId(String.valueOf(msgId));
        TpClient.getInstance().sendMessage(message);
        lastSentMessageTime = 0;
    }

    /**
     * The caller's list object is assigned straight to the command; there is no check for null or
     * an empty list here.
     */
    public static void searchUsers2(ArrayList itemsToSearch) {
        DTSearchUsersCmd searchCmd = new DTSearchUsersCmd();
        searchCmd.itemsToSearch = itemsToSearch;
        TpClient.getInstance().searchUsers(searchCmd);
    }

    /**
     * Each request gets a fresh cookie from CommandCookieGenerator and asks for presence as well.
     */
    public static void requestFriendList() {
        DTRequestFriendListCmd dKRequestFriendListCmd = new DTRequestFriendListCmd();
        dKRequestFriendListCmd.setCommandCookie(CommandCookieGenerator.nextCookie());
        dKRequestFriendListCmd.needPresence = Boolean.TRUE;
        TpClient.getInstance().getFriendList(dKRequestFriendListCmd);
    }

    /**
     * Requests a user's profile once until its response arrives: requestVer 0 asks from no known
     * version, and the tag profileTagWithList lets onDownloadUserProfile clear the entry. contains
     * and add box the long, matching the Long.valueOf used on removal.
     */
    public static void downloadUserProfile(long userID) {
        if (profileRequestedUserIds.contains(userID)) {
            return;
        }
        profileRequestedUserIds.add(userID);

        DTDownloadProfileCmd dKDownloadProfileCmd = new DTDownloadProfileCmd();
        dKDownloadProfileCmd.userID = userID;
        dKDownloadProfileCmd.requestVer = 0;
        dKDownloadProfileCmd.taskID = 0;
        dKDownloadProfileCmd.profileFlag = 3;
        dKDownloadProfileCmd.setCommandTag(profileTagWithList);
        TpClient.getInstance().downloadProfile(dKDownloadProfileCmd);
    }

    /**
     * The long is boxed for both lookup and removal, so only entries stored under Long keys are
     * ever removed.
     */
    public static void removeProfileDownloadingUser(long l) {
        if (profileDownloadingUsers.containsKey(l)) {
            profileDownloadingUsers.remove(l);
        }
    }

    /**
     * The caller's current version code goes out as requestVer, and profileTag comes back on the
     * response, where onDownloadUserProfile compares it with profileTagWithMap and
     * profileTagWithList.
     */
    public static void downloadProfileOfUser(long userID, int currentVersionCode, int profileTag) {
        TZLog.d("ContactManager", "Profile downloadProfileOfUser, current profile profile version code:" + currentVersionCode);
        DTDownloadProfileCmd dKDownloadProfileCmd = new DTDownloadProfileCmd();
        dKDownloadProfileCmd.userID = userID;
        dKDownloadProfileCmd.requestVer = currentVersionCode;
        dKDownloadProfileCmd.taskID = 0;
        dKDownloadProfileCmd.setCommandTag(profileTag);
        TpClient.getInstance().downloadProfile(dKDownloadProfileCmd);
    }

    public static void downloadMyProfile() {
        TZLog.d("ContactManager", "Profile download my profile");
        // The stored own version, kept in DtAppInfo.getAdInvokeCount, is sent as the current
        // version with tag 1, which matches neither profile tag. Long.parseLong throws if the
        // stored user id is not numeric.
        downloadProfileOfUser(Long.parseLong(DtAppInfo.getInstance().getUserIdValue()), DtAppInfo.getInstance().getAdInvokeCount(), 1);
    }

    /**
     * versionCode goes into the command cookie and commandTag into the tag.
     * onDownloadHeadImageResponse reads the response's command tag as the image version, so a
     * caller that wants the version recorded passes it as commandTag.
     */
    public static void downloadUserHeadImage(long userId, int versionCode, int commandTag) {
        TZLog.d("ContactManager", "downloadUserHeadImage userId = " + userId + " commandCookie " + versionCode + " commandTag " + commandTag);
        DTDownloadHeadImgCmd dKDownloadHeadImgCmd = new DTDownloadHeadImgCmd();
        dKDownloadHeadImgCmd.userID = userId;
        dKDownloadHeadImgCmd.setCommandCookie(versionCode);
        dKDownloadHeadImgCmd.setCommandTag(commandTag);
        TpClient.getInstance().downloadHeadImg(dKDownloadHeadImgCmd);
    }

    /**
     * Sends the current own profile from MyProfileManager with no command tag;
     * uploadMyProfileWithTag sends the same profile with tag 1.
     */
    public static void uploadMyProfile2() {
        DTUploadMyProfileCmd dKUploadMyProfileCmd = new DTUploadMyProfileCmd();
        dKUploadMyProfileCmd.myProfile = MyProfileManager.getProfile();
        TpClient.getInstance().uploadMyProfile(dKUploadMyProfileCmd);
    }

    public static void uploadMyProfileWithTag() {
        DTUploadMyProfileCmd dKUploadMyProfileCmd = new DTUploadMyProfileCmd();
        dKUploadMyProfileCmd.myProfile = MyProfileManager.getProfile();
        dKUploadMyProfileCmd.setCommandTag(1);
        TpClient.getInstance().uploadMyProfile(dKUploadMyProfileCmd);
    }

    /**
     * Handles a friend-accept message. The message must be a DtAgreeToBeFriendMessage, since it is
     * cast without a check.
     */
    public static void onAgreeToBeFriend(DTMessage message) {
        TZLog.d("Elrania", "OnAgreeToBeFriend message.getSenderId()=" + message.getSenderId());
        // Messages whose sender is this user are ignored entirely, with no event, friend or
        // dialog.
        if(!message.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())){
            GaTracker.getInstance().sendEvent("friend", "receive_add_friend_request", null, 0);
            final DtAgreeToBeFriendMessage messageAgree = (DtAgreeToBeFriendMessage)message;

            // The name arrives Base64-encoded; a null name or a failed decode logs and returns
            // before any friend is created or dialog shown.
            String senderName = messageAgree.getName();
            if(senderName == null){
                TZLog.e("ContactManager", "OnAgreeToBeFriend name is empty");
                return;
            }

            byte[] decodeBytes = TZBase64.decode(senderName, 0);
            if(decodeBytes == null){
                TZLog.e("ContactManager", "OnAgreeToBeFriend decoded Name is empty");
                return;
            }

            // The decoded bytes become a String in the platform's default charset.
            senderName = new String(decodeBytes);

            final String decodedSenderName = senderName;
            long elraniaId = messageAgree.getElraniaId();
            long convId = Long.parseLong(message.getSenderId());// 对话id
            // The sender's id is parsed from getSenderId, so it must be numeric; only a sender not
            // yet in the friend list gets a buddy pair set up from that id, the message's id and
            // the decoded name.
            DTFriend friend = ContactDataManager.getInstance().getFriendById(convId);
            if(friend == null){
                DTUserItem userItem = new DTUserItem(convId, elraniaId, senderName);
                InviteFriendUtil.setupBuddyPair2(userItem);
            }
            TZLog.d("ContactManager", "yy OnAgreeToBeFriend=getAutoInvite= "+messageAgree.getAutoInvite());
            // An automatic invite adds the friend silently. Otherwise the confirmation shows only
            // with a current activity and the app in the foreground; if either is missing, nothing
            // is shown and nothing is kept for later.
            if(!messageAgree.getAutoInvite()){
                Context context = DTApplication.getInstance().getCurrentActivity();
                if(context != null && ! DTApplication.getInstance().isAppInBackground()){
                    CustomDialog.createOneButtonDialog(context, context.getString(R.string.friend_request_confirmed_title),
                            context.getString(R.string.friend_request_confirmed_content, decodedSenderName, elraniaId),
                            null,
                            context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The chat opens on the activity that is current when OK is
                                    // pressed, which may differ from the one the dialog was built
                                    // on.
                                    ChatMgr.getInstance().changeViewToChat("" + messageAgree.getSenderId(), DTApplication.getInstance().getCurrentActivity());
                                }
                            }
                    );
                }
            }
        }

    }

    /**
     * On success the decoded photo is saved for the id, then applied to whichever model owns it.
     * The id is tried as a group first, so an id known both as a group and as a contact updates
     * only the group; an id that is neither gets only the database save and the invite check. The
     * dispatch at the end runs on errors too.
     */
    public static void onDownloadHeadImageResponse(DTDownloadHeadImgResponse dkDownloadHeadImgResp) {
        TZLog.d("ContactManager", "onDownloadHeadimageResponse errorCode = " + dkDownloadHeadImgResp.getErrCode() + " userId = " + dkDownloadHeadImgResp.uesrID);
        if (dkDownloadHeadImgResp.getErrCode() == 0) {
            byte[] photoData = TZBase64.decode(dkDownloadHeadImgResp.headPhoto, 0);
            long userId = dkDownloadHeadImgResp.uesrID;
            ContactDbManager.saveElraniaHeadImageAsync(userId, photoData);
            GroupModel group = ContactDataManager.getInstance().getGroupById(userId);
            ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(userId);

            if (group != null) {
                group.setPhoto(photoData);
                // The response's command tag is taken as the image version and merged into the
                // group's stored profile version code with IntBits.setThirdByte; the result is
                // kept in memory and saved through updateGroupReserved3.
                int imageVersionCode = dkDownloadHeadImgResp.getCommandTag();
                int localProfileVersionCode = group.getProfileVersionCode();
                int newProfileVersionCode = IntBits.setThirdByte(imageVersionCode, localProfileVersionCode);
                group.setProfileVersionCode(newProfileVersionCode);
                TZLog.d("ContactManager", "Group, Profile on download image localProfileVersionCode " + localProfileVersionCode +
                        " imageVersionCode = " + imageVersionCode + " newLocalProfileVersionCode = " + newProfileVersionCode);
                ContactDbManager.updateGroupReserved3(userId, newProfileVersionCode);
                HeadImgMgr.getInstance().replaceHeadImg(userId, HeadImgMgr.HeaderType.Elrania, photoData);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_GROUPLIST_HEADIMG));
            } else if (contact != null) {
                // A contact gets the photo; its friend entry, when one exists, has its local
                // profile version merged with the image version in the same way and saved through
                // updateUserReserved2Async.
                contact.setPhoto(photoData);
                int imageVersion = dkDownloadHeadImgResp.getCommandTag();
                TZLog.d("ContactManager", "Profile on download head image user " + userId + " imageVersion = " + imageVersion);
                DTFriend friend = ContactDataManager.getInstance().getFriendById(userId);
                if (friend != null) {
                    int localVersionCode = friend.localProfileVersionCode;
                    int newLocalVersionCode = IntBits.setThirdByte(imageVersion, localVersionCode);
                    friend.localProfileVersionCode = newLocalVersionCode;
                    TZLog.d("ContactManager", "Profile on download image localProfileVersionCode " + localVersionCode +
                            " imageVersionCode = " + imageVersion + " newLocalProfileVersionCode = " + newLocalVersionCode);
                    ContactDbManager.updateUserReserved2Async(userId, newLocalVersionCode);
                }
                //update my photo
                if (DtAppInfo.getInstance().getUserIdLong() == userId) {
                    // For this user's own image, Global.userPhoto is replaced too and the same
                    // completion broadcast as an own-profile download is sent.
                    Global.userPhoto = photoData;
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.DOWNLOAD_MYPROFILE_COMPLETE));
                }
                HeadImgMgr.getInstance().updateFollowListHeadImg(userId, photoData);
                HeadImgMgr.getInstance().saveHeadImg(userId, HeadImgMgr.HeaderType.Elrania, photoData);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FRIENDLIST_HEADIMG));
            }

            //update invite friend
            if (InviteFriendManager.getInstance().getCallback(userId) != null) {
                // Called with false only for a user the invite flow has registered a callback for;
                // others are left alone.
                InviteFriendManager.getInstance().onHeadImageDownloaded(userId, false);
            }
        }
        // Forwarded to WalkieTalkieManager with code 275 whatever the error code was.
        WalkieTalkieManager.getInstance().dispatch(275, dkDownloadHeadImgResp);
    }

    /**
     * On success the profile is cached and its pending-download entry cleared by command tag; a
     * tag equal to neither constant clears nothing. A null profile returns before the dispatch at
     * the end, while an error code still reaches it.
     */
    public static void onDownloadUserProfile(DTDownloadProfileResponse downloadProfileResponse) {
        TZLog.i("ContactManager", "onDownloadUserProfile errorCode = " + downloadProfileResponse.getErrCode());
        if (downloadProfileResponse.getErrCode() == 0) {
            DTUserProfileInfo userProfile = downloadProfileResponse.profileInfo;
            if (userProfile == null) {
                TZLog.e("ContactManager", "onDownloadUserProfile userProfile obj is null");
                return;
            }

            // Cached before any branch, so even a profile of a stranger ends up in ProfileCache.
            ProfileCache.getInstance().putProfile(userProfile);

            if(downloadProfileResponse.getCommandTag() == profileTagWithMap){
                removeProfileDownloadingUser(userProfile.getUserID());
            }else if(downloadProfileResponse.getCommandTag() == profileTagWithList){
                profileRequestedUserIds.remove(Long.valueOf(userProfile.getUserID()));
            }

            // For this user's own profile: it replaces MyProfileManager's copy and the completion
            // broadcast goes out before the version and database updates below.
            if (userProfile.getUserID() == DtAppInfo.getInstance().getUserIdLong()) {
                TZLog.d("ContactManager", "download Myprofile facebook is " + userProfile.facebookName);
                MyProfileManager.setProfile(userProfile);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.DOWNLOAD_MYPROFILE_COMPLETE));

//				update facebook name
                String fbName = userProfile.facebookName;
                // A non-empty facebook name always sets the dial-in URL and, when getCallStatus is
                // 2, the invite URL format too; a null or empty name changes neither.
                if (fbName != null && !fbName.equals("")) {
                    int status = DtAppInfo.getInstance().getCallStatus();
                    if (status == 2) {
                        DtAppInfo.getInstance().setInviteUrlFormat(userProfile.facebookName);
                    }
                    DtAppInfo.getInstance().setDialInUrl(userProfile.facebookName);
                }
                // The downloaded profile's version becomes the stored own version, which
                // onLoginSuccess compares with the server's on the next login to decide whether to
                // download again.
                profileVersionCode = MyProfileManager.getProfile().profileVerCode;
                DtAppInfo.getInstance().setAdInvokeCount(profileVersionCode);
                SharedPreferencesUtil.SaveProfileVersionCode();

                ContactDbManager.saveDtUserProfileAsync(userProfile);
                ContactDbManager.updateDtUserNameAsync(userProfile);
            } else {
                // For a friend, only the low-word part of the server version is taken, and the
                // rest of the friend's local code is kept, per the comment below.
                DTFriend friend = ContactDataManager.getInstance().getFriendById(userProfile.getUserID());
                if (friend != null) {
                    TZLog.d("ContactManager", "Profile On download profile  find the dtfriend of user " + userProfile.getUserID() + " name = " + userProfile.getFullName());
                    int oldProfileVesionCode = friend.localProfileVersionCode;
                    int detailVersionCode = IntBits.getLowWord(userProfile.profileVerCode);
                    int newProfileVersionCode = IntBits.setLowWord(detailVersionCode, oldProfileVesionCode); // combine old high word and new low word

                    TZLog.d("ContactManager", "Profile oldProfileVesionCode " + oldProfileVesionCode +
                            " detailVersionCode " + detailVersionCode + " newProfileVersionCode " + newProfileVersionCode +
                            " serverFriendVersionCode + " + userProfile.profileVerCode);
                    friend.localProfileVersionCode = newProfileVersionCode;
                    // The new full name goes to the friend, the stored user name, the contact list
                    // and ContactNameCache, so each of these shows the same name.
                    friend.displayName = userProfile.getFullName();
                    // The combined value overwrites the profile's own version before it is saved,
                    // so the database holds the local code rather than the server's.
                    userProfile.profileVerCode = newProfileVersionCode;
                    ContactDbManager.saveDtUserProfileAsync(userProfile);
                    ContactDbManager.updateDtUserNameAsync(userProfile);
                    ContactDataManager.getInstance().updateContactName(userProfile.getUserID(), userProfile.getFullName());
                    ContactNameCache.getInstance().putName(userProfile.getUserID(), userProfile.getFullName());
                } else {
                    // A profile of someone not in the friend list is saved unchanged, with the
                    // server's version code and no name updates.
                    ContactDbManager.saveDtUserProfileAsync(userProfile);
                }
            }
        }
        // Forwarded to WalkieTalkieManager with code 276, also after an error code.
        WalkieTalkieManager.getInstance().dispatch(276, downloadProfileResponse);
    }

    public static void onSetGroupBackgroundImageUrlResponse(DTSetGroupBackgrounImageUrlResponse response) {
        GroupModel group = ContactDataManager.getInstance().getGroupById(response.groupId);
        // only store a newer group version
        if (group != null && response.profileVersionCode > group.getGroupVersion()) {
            // The long version is cast to int for both database updates, while the in-memory
            // update receives the long value.
            ContactDbManager.updateConversationGroupVersion((int) response.profileVersionCode, String.valueOf(response.groupId));
            ContactDbManager.updateGroupVersion((int) response.profileVersionCode, response.groupId);
            ContactDataManager.getInstance().updateGroupVersion(response.profileVersionCode, response.groupId);
        }
    }

    /**
     * Only the group list's readiness decides the next step; the local and server friend versions
     * are logged but never compared here.
     */
    public static void checkSyncFinished() {
        int localVersionCode = DtAppInfo.getInstance().getNotifyCountEx();
        int serverVersionCode = friendVersionCode;
        TZLog.d("ContactManager", String.format("todoForCheckFinish loalVersioncode(%d) serverVersionCode(%d)", localVersionCode, serverVersionCode));

        if (ContactDataManager.getInstance().isGroupListReady()) {
            TZLog.i("ContactManager", "TodoForCheckFinish is data load completed");
            requestFriendList();
        } else {
            TZLog.i("ContactManager", "TodoForCheckFinish data is not loaded ");
            // The friend-list request is not sent in this branch; dataLoadPending records that it
            // is still owed.
            dataLoadPending = true;
        }
    }

    public static void onLoginSuccess(DTLoginResponse loginResponse) {
        TZLog.d("ContactManager", "OnLoginSuccess");
        friendVersionCode = loginResponse.friendVersionCode;
        profileVersionCode = loginResponse.profileVersionCode;
        bindMultipleNumbers = loginResponse.aBindMultipleNumbers;
        // The three server values are stored before this call, so handlers of the friend-list
        // request it may send see this login's friendVersionCode.
        checkSyncFinished();
        // Own profile refresh needs the server version to be higher overall and in its low word.
        // Example: stored low word 4 and server low word 5 download the profile; equal low words
        // skip it even when other parts of the code grew.
        if (profileVersionCode > DtAppInfo.getInstance().getAdInvokeCount()) {
            // get profile from server
            int oldProfileDataVersion = IntBits.getLowWord(DtAppInfo.getInstance().getAdInvokeCount());
            int newProfileDataVersion = IntBits.getLowWord(profileVersionCode);
            TZLog.d("ContactManager", " old profile data version " + oldProfileDataVersion + " new profile version " + newProfileDataVersion);
            if (newProfileDataVersion > oldProfileDataVersion) {
                downloadMyProfile();
            }
        }

        TZLog.d("ContactManager", "self " + MyProfileManager.getProfile().getUserID() + ", old hdimage version"+MyProfileManager.getProfile().hdHeadImgVersion +
                " new hdimage version " + loginResponse.hdHeadImgVersion);

        if (loginResponse.hdHeadImgVersion > 0) {
            // A positive HD version takes over: the HD image URL for this user is requested with 3
            // and null only when the server's HD version is newer than the profile's.
            if(loginResponse.hdHeadImgVersion > MyProfileManager.getProfile().hdHeadImgVersion) {
                //请求当前用户的头像地址
                HdImageManager.getInstance().requestHdImageUrl(DtAppInfo.getInstance().getUserIdLong(), 3, null);
            }
            // The method ends here whenever the HD version is above 0, newer or not, so the check
            // below runs only when the server reports 0 or less.
            return; // don't do the following lowVersion code
        }


        //then check head image
        int oldHeadImageVersion = IntBits.getThirdByte(DtAppInfo.getInstance().getAdInvokeCount());
        // The head-image version comes from the same stored and server codes through
        // IntBits.getThirdByte. Example: stored 2 and server 3 queue a DownloadHeadImageTask for
        // version 3, unless a head-image task tagged with this user's id already exists.
        int newHeadImageVersion = IntBits.getThirdByte(profileVersionCode);
        TZLog.d("ContactManager", " old head image version " + oldHeadImageVersion + " new head image version code " + newHeadImageVersion);
        if (newHeadImageVersion > oldHeadImageVersion) {
            DTTask task = TaskManager.getInstance().findByTag(DtAppInfo.getInstance().getUserIdLong(), DTTask.TaskType.DOWNLOAD_HEADIMG);
            if (task == null) {
                DTTask downloadTask = new DownloadHeadImageTask(DtAppInfo.getInstance().getUserIdLong(), newHeadImageVersion);
                TaskManager.getInstance().enqueue(downloadTask);
                // The tag is what findByTag matches on, so this task is found by the duplicate
                // check on the next login; it is set right after enqueue.
                downloadTask.setTag(DtAppInfo.getInstance().getUserIdLong());
            } else {
                TZLog.d("ContactManager", " download my head image task alreay exist");
            }
        }
    }

    public static void onRequestAllFriendsPresence(DTRequestFriendsPresenceResponse requestFriendsPresenceResp) {
        TZLog.d("ContactManager", "OnRequestAllFriendsPresnece response.getErrCode()=" + requestFriendsPresenceResp.getErrCode());

        if (requestFriendsPresenceResp.getErrCode() == 0) {
            // On success the login's friend version is saved as the local one before the list is
            // looked at, so even a null presence list marks the friend list as synced.
            DtAppInfo.getInstance().setNotifyCountEx(friendVersionCode);
            SharedPreferencesUtil.SaveLocalFriendListVersionCode();
            ArrayList<DTFriendPresence> vector = requestFriendsPresenceResp.friendPresencelist;
            if (vector != null) {
                TZLog.d("ContactManager", "request size: " + requestFriendsPresenceResp.friendPresencelist.size());
                boolean nickChanged = false;
                for (DTFriendPresence frientPresence : vector) {
                    // A presence whose JSON message is reported hidden is stored with status 6
                    // instead of the server's status.
                    if(ToolsForVariousStatus.bPresenceStatusJsonMessageIsHidden(frientPresence.presenceMessage)){
                        frientPresence.presenceStatus = 6;
                    }

                    ContactUtil.updatePresence(frientPresence.userId, frientPresence.presenceStatus, frientPresence.loginTime);
                    DTFriend friend = ContactDataManager.getInstance().getFriendById(frientPresence.userId);
                    if (friend != null) {
                        //Update the friend version code
                        int oldFriendVersionCode = friend.profileVersionCode;
                        int newFriendVersionCode = frientPresence.profileVersionCode;
                        // The friend's profile version only moves forward: an older or equal
                        // server value is ignored. The nickname is overwritten either way, and
                        // checkHeadImageVersion then runs with the updated friend.
                        if (oldFriendVersionCode < newFriendVersionCode) {
                            friend.profileVersionCode = newFriendVersionCode;
                            ContactDbManager.updateProfileVersionCodeAsync(friend.userId, newFriendVersionCode);
                        }
                        friend.nickName = frientPresence.nickName;
                        ContactUtil.checkHeadImageVersion(friend);
                    }
                    //update contact nickName
                    ContactListItemModel contact = ContactDataManager.getInstance().getContactById(frientPresence.userId);
                    // Only a contact that already has a nickname is updated; a contact whose
                    // nickname is null or empty keeps it here. A single broadcast after the loop
                    // covers every change.
                    if (contact != null) {
                        String oldNickName = contact.getNickName();
                        if (oldNickName != null && oldNickName.length() > 0) {
                            String newNickName = frientPresence.nickName;
                            if (!oldNickName.equals(newNickName)) {
                                ContactDataManager.getInstance().updateNickName(frientPresence.userId, frientPresence.nickName);
                                nickChanged = true;
                            }
                        }
                    }
                }
                if (nickChanged) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_CHANGE_NICK_COMPLETE));
                }

                // Runs only when the presence list is present, after all presences are applied.
                AppFeatureManager.checkAndUpdateUserDeviceAppInfo();
            }
        }
    }

    public static void onUserPresenceChanged(long userId, int presenceStatus, String presenceMessage) {
        TZLog.d("ContactManager", "OnUserPresenceChanged userId=" + userId);
        // A hidden presence becomes status 6, as in onRequestAllFriendsPresence; no login time is
        // known here, so 0 is passed. The read notification and the EventBus event go out on every
        // call with the adjusted status.
        if(ToolsForVariousStatus.bPresenceStatusJsonMessageIsHidden(presenceMessage)){
            presenceStatus = 6;
        }
        ContactUtil.updatePresence(userId, presenceStatus, 0);
        UiEventDispatcher.getInstance().notifyChatRead(String.valueOf(userId));
        EventBus.getDefault().post(new UserPresenceChangedEvent(userId, presenceStatus));
    }

    public static void onFriendActivation(long userId, String body, final String displayName, boolean bDeactive) {
        final long userIdx = userId;
        TZLog.i("ContactManager", "onFriendActivation userId=" + userId + " displayName = " + displayName + " userId " + userId + " bDeactive " + bDeactive);
        // True removes the user locally; false refetches the whole friend list. body and
        // displayName are only logged.
        if (bDeactive == true) {
            ArrayList facebookFriendList = ContactDataManager.getInstance().getSocialContacts();
            int i;
            // Only the first social contact with this user id is changed: both ids set to 0 and
            // uploadstate to 1, in memory and, by social id, in the database.
            for (i = 0; i < facebookFriendList.size(); i++) {
                if (((DTSocialContactElement) facebookFriendList.get(i)).userID == userId) {
                    final DTSocialContactElement socialElement = (DTSocialContactElement) facebookFriendList.get(i);
                    TZLog.i("ContactManager", "OnFriendActivation facebook deactive userId " + userId + " displayName = " + socialElement.displayName);
                    socialElement.userID = 0;
                    socialElement.publicUserId = 0;
                    socialElement.uploadstate = 1;
                    MainLooperThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            //Save in local
                            ContactDbManager.updateFbFriend(0, 0, socialElement.socialID, 1);

                        }
                    });
                    break;
                }
            }

            //	update database
            MainLooperThread.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    // Runs on MainLooperThread after the social-contact update above; the user is
                    // deleted and the contact list rebuilt before the deactivation broadcast,
                    // which carries the id as "UserId", is posted to the main thread.
                    ContactDbManager.deleteDtUser(userIdx);
                    TZLog.d("ContactManager", "XXXXXXXX OnFriendActivation initElraniaList");
                    ContactDbManager.initElraniaContactList();
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            //update UI
                            Intent intent = new Intent(BroadcastAction.CONTACT_INFO_USER_DEACTIVE);
                            intent.putExtra("UserId", userIdx);
                            DTApplication.getInstance().sendBroadcast(intent);
                        }
                    });
                }
            });
        } else {
            // Any activation refetches the complete friend list rather than adding this one user.
            TZLog.d("ContactManager", "onFriend activation get friend list");
            requestFriendList();
        }

    }

    public static void onFriendBindEmail(long userId, String md5FirstNumber, String md5Email) {

    }

    public static void onFriendUnbindEmail(final long userId, final String md5FirstNumber,
                                           final String md5SecondNumber, final String md5Email) {

        TZLog.i("ContactManager", "onFriendUnbindEmail userId " + userId + " md5FristNumber " +
                md5FirstNumber + " md5SecondNumber " + md5SecondNumber + " md5Email " + md5Email);
        // A null or empty email hash returns at once; the lookup and every change run later on
        // MainLooperThread.
        if (md5Email == null || md5Email.isEmpty()) {
            TZLog.e("ContactManager", "onFriendUnbindEmail email is empty");
            return;
        }

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The friend is found by its email hash, but the database updates and removal
                // below use the userId parameter.
                DTFriend friend = ContactDataManager.getInstance().getFriendByMd5Email(md5Email);
                if (friend != null) {
                    String md5Phone1 = friend.md5PhoneNumber;
                    String md5Phone2 = friend.md5PhoneNumber2;
                    TZLog.i("ContactManager", "onFriendUnbindEmail found the user " + friend.displayName
                            + " md5Phone1 " + md5Phone1 + " md5phone2 " + md5Phone2);
                    // The hash is dropped from the in-memory index and cleared on the friend and
                    // in the database, whatever happens next.
                    ContactDataManager.getInstance().removeFriendByHash(md5Email);

                    //update database
                    friend.md5Email = "";
                    ContactDbManager.updateMd5EmailOfDtUser(userId, "");

                    // The friend stays only if a local contact matches one of its phone hashes.
                    // Example: phone1 matches → kept; phone1 empty and phone2 unmatched → removed,
                    // deleted from the database and a system-contacts update queued for this id.
                    // phone2 is tried only when phone1 gave no match.
                    boolean isExistWithMd5Numbers = false;
                    //check if local user save this number;
                    if (md5Phone1 != null && !md5Phone1.isEmpty()) {
                        TZLog.d("ContactManager", "md5Phone1 is not empty");
                        isExistWithMd5Numbers = ContactDataManager.getInstance().hasContactsForMd5(md5Phone1);
                    }
                    if (!isExistWithMd5Numbers && md5Phone2 != null && !md5Phone2.isEmpty()) {
                        TZLog.d("ContactManager", "md5Phone2 is not empty");
                        isExistWithMd5Numbers = ContactDataManager.getInstance().hasContactsForMd5(md5Phone2);
                    }

                    // In both outcomes the contact list is reloaded afterward, since the friend's
                    // email changed even when it stays.
                    if (!isExistWithMd5Numbers) {
                        TZLog.e("ContactManager", "Local user don't save the user's phone nubmer");
                        //update contact list and database
                        ContactDataManager.getInstance().removeFriend(userId);
                        ContactDbManager.deleteDtUser(userId);

                        //update system contact
                        ArrayList updateList = new ArrayList();
                        updateList.add(userId);
                        // The task gets no system contacts and a list holding only this user id.
                        UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(null, updateList);
                        TaskManager.getInstance().enqueue(updateTask);
                    }

                    //update UI
                    ContactDbManager.initElraniaContactList();

                } else {
                    TZLog.i("ContactManager", "onFriendUnbindEmail can't find dt user by md5Email");
                }
            }
        });
    }

    public static void onFriendUnbindSecondNumber(final long userId, String md5FirstNumber, final String md5SecondNumber,
                                                  String md5Email) {
        TZLog.i("ContactManager", "OnFriendUnBindSecondNumber userId " + userId + " md5FristNumber " +
                md5FirstNumber + "md5SecondNumber " + md5SecondNumber + " md5Email " + md5Email);
        // Same flow as onFriendUnbindEmail for the second phone hash; an empty or null hash
        // returns at once and the rest runs on MainLooperThread.
        if (md5SecondNumber == null || md5SecondNumber.isEmpty()) {
            TZLog.e("ContactManager", "OnFriendUnBindSecondNumber md5SecondNumber is empty");
            return;
        }

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTFriend friend = ContactDataManager.getInstance()
                        .getFriendByMd5SecondPhoneNumber(md5SecondNumber);
                if (friend != null) {

                    // The second phone hash is removed from the index, the friend and the database
                    // before deciding whether the friend stays.
                    ContactDataManager.getInstance().removeFriendByHash(md5SecondNumber);
                    friend.md5PhoneNumber2 = "";
                    ContactDbManager.updateMd5PhoneNum2OfDtUser(userId, "");

                    String md5Phone1 = friend.md5PhoneNumber;
                    String md5Email = friend.md5Email;
                    // The friend stays only if a local contact matches its first phone hash or,
                    // failing that, its email hash; the email is checked only after the phone gave
                    // no match.
                    boolean isExistWithMd5Numbers = false;
                    //check if local user save this number;
                    if (md5Phone1 != null && !md5Phone1.isEmpty()) {
                        TZLog.d("ContactManager", "md5Phone1 is not empty");
                        isExistWithMd5Numbers = ContactDataManager.getInstance().hasContactsForMd5(md5Phone1);
                    }
                    if (!isExistWithMd5Numbers && md5Email != null && !md5Email.isEmpty()) {
                        TZLog.d("ContactManager", "md5Email is not empty");
                        isExistWithMd5Numbers = ContactDataManager.getInstance().hasContactsForMd5(md5Email);
                    }
                    if (!isExistWithMd5Numbers) {
                        TZLog.e("ContactManager", "OnFriendUnBindSecondNumber Local user don't save the user's phone nubmer");
                        //update contact list and database
                        ContactDataManager.getInstance().removeFriend(userId);
                        ContactDbManager.deleteDtUser(userId);

                        //update system contact
                        ArrayList updateList = new ArrayList();
                        updateList.add(userId);
                        UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(null, updateList);
                        TaskManager.getInstance().enqueue(updateTask);
                    }
                    //update UI
                    ContactDbManager.initElraniaContactList();
                } else {
                    TZLog.i("ContactManager", "OnFriendUnBindSecondNumber can't find dt user by md5Email");
                }
            }
        });
    }


    /**
     * Needs a login and no active run. The timer is created and started before
     * parsePhoneNumbersOfSystemContacts, and every tick goes to onContactUploadQueryTimer, which
     * decides when to stop it.
     */
    public static void startQuerySystemContacts() {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i("ContactManager", "QuerySystemContacts app is not logined");
        } else if (contactUploadTimer != null) {
            TZLog.i("ContactManager", "QuerySystemContacts timer is not null");
        } else {
            // Built with 500 and true; the listener forwards each tick through onQueryTimerTick.
            contactUploadTimer = new DTTimer(500, true, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    onQueryTimerTick(timer);
                }
            });
            contactUploadTimer.start();
            ContactDataManager.getInstance().parsePhoneNumbersOfSystemContacts();
        }
    }

    /**
     * Listener target for contactUploadTimer, passing the tick on unchanged.
     */
    public static void onQueryTimerTick(DTTimer timer) {
        onContactUploadQueryTimer(timer);
    }

    public static void querySystemContactsInBackground() {
        // Continues only when DtAppInfo.isAlwaysEnabled is true; otherwise the request is logged
        // and dropped.
        if (!DtAppInfo.getInstance().isAlwaysEnabled()) {
            TZLog.i("ContactManager", "QuerySystemContactsInBackground user has not allowed to query");
        } else {
            // On this path the start is posted to MainLooperThread, so contactUploadTimer is
            // checked and set there.
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    startQuerySystemContacts();
                }
            });
        }
    }

    /**
     * The contact is looked up before it is removed, so its id, name and number can still be
     * handed to UnknownUserManager as a DTContact. A user not in the list is still removed from
     * the name cache, the database and followers.
     */
    public static void deleteContact(final long userId) {
        ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userId);

        ContactDataManager.getInstance().removeContactByUserId(userId);
        ContactNameCache.getInstance().removeName(userId);
        if (contact != null) {
            DTContact dtContact = new DTContact();
            dtContact.setElraniaId(contact.getElraniaId());
            dtContact.setUserId(contact.getUserId());
            dtContact.setDisplayName(contact.getDisplayName());
            dtContact.setPhoneNumber(contact.getContactNum());
            UnknownUserManager.getInstance().updateContact(dtContact);
        }

        // The database delete and the list rebuild run in this order on MainLooperThread, after
        // the in-memory removal above.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ContactDbManager.deleteDtUser(userId);
                ContactDataManager.getInstance().buildContactList();
            }
        });
        // The user is also dropped from followers, in memory and in FollowerDao, where the id is
        // passed as a string.
        FollowListManager.getInstance().removeFollower(userId);
        ArrayList<String> fans = new ArrayList<>();
        fans.add(String.valueOf(userId));
        FollowerDao.deleteFollowers(fans);
    }

    public static void enableContactUpload(Activity activity) {
        GaTracker.getInstance().sendEvent("friend", AnalyticsEvents.enableContactUploadAction, null, 0);
        // Flags in DtAppInfo and SharedPreferences are set before the query starts, so the consent
        // is recorded even if the query is not started.
        DtAppInfo.getInstance().setHasNewMessage(true);
        SharedPreferencesUtil.SaveAllowedAddressBook(true);
        DtAppInfo.getInstance().setDownloaded(true);
        SharedPreferencesUtil.SaveTakenActionOnAskUploadSystemContacts(true);
        // The progress bar is set up only when the caller is MainElrania.
        if (activity instanceof MainElrania) {
            MainElrania elraniaActivity = (MainElrania) activity;
            elraniaActivity.initContactLayoutProgressBar();
        }
        // querySystemContactsInBackground still checks isAlwaysEnabled, so the upload starts only
        // if that holds.
        querySystemContactsInBackground();
    }

    public static void editSystemContact(Activity context, ContactListItemModel bean) {
        // Only contacts with a positive contact id are handled; a null activity or bean also
        // returns at once.
        if (context == null || bean == null || bean.getContactId() <= 0)
            return;

        Cursor cursor = null;
        long contactId = -1;
        // bean.getContactId is looked up as a raw contact id to get its aggregate contact id. A
        // query that throws is logged and leaves the id at -1.
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    ContactsContract.RawContacts._ID + "=?",
                    new String[]{"" + bean.getContactId()}, null);
        } catch (Exception e) {
            TZLog.i("ContactManager", "permission_err=query cursor");
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }

        // No editor opens unless a contact id above 0 was found; the edit target is
        // Contacts.CONTENT_URI with that id appended.
        if (contactId > 0) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }


    public static void insertSystemContact(Activity context, ContactBean bean) {
        if (bean == null)
            return;

        // Builds an insert intent for the system contacts app from the bean; the app's result
        // returns to the calling activity.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        String firstname = bean.getFirstName();
        String lastname = bean.getLastname();
        String userName = null;
        // One empty part leaves the other alone; both present join with a space, surname first
        // when either contains Chinese characters. Example: first "Ming", last "Li" gives "Ming
        // Li"; with Chinese characters in either, the order becomes last then first. Both empty
        // pass lastname through as it is.
        if (StringUtils.isEmpty(firstname) && StringUtils.isEmpty(lastname)) {
            userName = lastname;
        } else if (StringUtils.isEmpty(firstname)) {
            userName = lastname;
        } else if (StringUtils.isEmpty(lastname)) {
            userName = firstname;
        } else {
            boolean isChinese = isChineseName(firstname, lastname);
            if (isChinese) {
                userName = lastname + " " + firstname;
            } else {
                userName = firstname + " " + lastname;
            }
        }

        intent.putExtra(ContactsContract.Intents.Insert.NAME, userName);
        ArrayList<Map<String, String>> numArray = bean.getPhoneArray();
        if (numArray != null) {
            // Only the first three phones are used, mapped to the primary, secondary and tertiary
            // slots in list order.
            for (int i = 0; i < numArray.size(); i++) {
                if (i >= 3) {
                    break;
                }

                String phoneNum = numArray.get(i).get(ContactFieldKeys.personPhoneKey);
                String addressType = numArray.get(i).get(ContactFieldKeys.personPhoneLabelKey);

                // A label getPhoneType maps below 1 falls back to Phone.TYPE_HOME.
                int type = ToolsForContact.getPhoneType(addressType);
                if (type < 1) {
                    type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                }

                switch (i) {
                    case 0:
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNum);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
                        break;

                    case 1:
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNum);
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, type);
                        break;

                    case 2:
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneNum);
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, type);
                        break;
                }
            }
        }

        ArrayList<Map<String, String>> emailArray = bean.getEmailArray();
        if (emailArray != null) {
            // Emails follow the same three-slot rule, with Email.TYPE_HOME as the fallback type.
            for (int i = 0; i < emailArray.size(); i++) {
                if (i >= 3)
                    break;

                String email = emailArray.get(i).get(ContactFieldKeys.emailContentKey);
                String emailType = emailArray.get(i).get(ContactFieldKeys.emailLabelKey);

                int type = ToolsForContact.getEmailType(emailType);
                if (type < 1) {
                    type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                }

                switch (i) {
                    case 0:
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, type);
                        break;

                    case 1:
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, type);
                        break;

                    case 2:
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, type);
                        break;
                }
            }
        }

        // Company and job title are added only when non-null; an empty string is still passed on.
        String company = bean.getOrganization();
        if (company != null)
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);

        String jobTitle = bean.getJobtitle();
        if (jobTitle != null)
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);

        ArrayList<Map<String, String>> addressArray = bean.getAddressArray();
        // Only the first address is used, its non-empty parts joined with spaces. Example: street
        // "1 Main St", no city or state, country "US" gives "1 Main St US"; with no street but a
        // city the text starts with a space.
        if (addressArray != null && addressArray.size() > 0) {
            Map<String, String> map = addressArray.get(0);
            String street = map.get(ContactFieldKeys.streetKey);
            String city = map.get(ContactFieldKeys.cityKey);
            String state = map.get(ContactFieldKeys.stateKey);
            String country = map.get(ContactFieldKeys.countryKey);
            StringBuffer buffer = new StringBuffer();
            if (!StringUtils.isEmpty(street)) {
                buffer.append(street);
            }

            if (!StringUtils.isEmpty(city)) {
                buffer.append(" ");
                buffer.append(city);
            }

            if (!StringUtils.isEmpty(state)) {
                buffer.append(" ");
                buffer.append(state);
            }

            if (!StringUtils.isEmpty(country)) {
                buffer.append(" ");
                buffer.append(country);
            }

            if (buffer.length() > 0) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, buffer.toString());
            }

            // The postal type is set whenever an address exists, even when no postal text was
            // added; a label mapping below 1 becomes StructuredPostal.TYPE_HOME.
            String type = map.get(ContactFieldKeys.addressLabelKey);
            int postalType = ToolsForContact.getDefaultContactsType(type);
            if (postalType < 1) {
                postalType = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
            }
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, postalType);
        }

        try {
            // The result comes back to the activity as REQUEST_CODE_CREATE_CONTACT. A device with no
            // contacts editor gets a toast instead.
            context.startActivityForResult(intent, GlobalForIntent.REQUEST_CODE_CREATE_CONTACT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.failed_to_add_contact, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when either part contains Chinese characters by PingYinUtil.containsChinese;
     * insertSystemContact uses it to put the surname first.
     */
    public static boolean isChineseName(String first, String last) {
        if (PingYinUtil.containsChinese(first) || PingYinUtil.containsChinese(last)) {
            return true;
        }
        return false;
    }

    /**
     * Each tick: lost login stops and clears the timer; a tick with getUpdateCount at 5 or more
     * does nothing. Otherwise the contacts still to upload decide. Example: 30 waiting while
     * system contacts are still being read → wait; 0 waiting once reading is done → upload
     * complete, timer stopped; 120 waiting → one task for all 120.
     */
    public static void onContactUploadQueryTimer(DTTimer timer) {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            contactUploadTimer.stop();
            contactUploadTimer = null;
            TZLog.i("ContactManager", " onContactUploadQueryTimer contact upload satae timer app not logined");
        } else {
            int taskCount = UpdateSystemContactsTask.getUpdateCount();
            if (taskCount >= 5) {
                TZLog.i("ContactManager", "onContactUploadQueryTimer There is more than 5 upload system contact task already");
            } else {
                //If querycontact less than 50 , break the loop and waiting for query;
                ArrayList list = ContactDataManager.getInstance().getNeedQuerySystemContacts();

                // Waiting lets a batch reach 50 while reading is in progress; once reading is
                // done, whatever remains is sent however small.
                if (list.size() < 50 && !ContactDataManager.getInstance().isSystemContactsRead()) {
                    TZLog.d("ContactManager", "onContactUploadQueryTimer query contacts less than 50");
                    return;
                } else if (list.size() == 0 && ContactDataManager.getInstance().isSystemContactsRead()) {
                    TZLog.i("ContactManager", "onContactUploadQueryTimer finish uploading");
                    setContactUploadCompleted(true);
                    contactUploadTimer.stop();
                    contactUploadTimer = null;
                } else {
                    if (list.size() <= 0) {
                        TZLog.i("ContactManager", "onContactUploadQueryTimer Finish upload system contacts");
                        DTApplication.getInstance().sendBroadcast(
                                new Intent(BroadcastAction.REFRESH_UPLOAD_CONTACTS_PROGRESSBAR).putExtra
                                        ("upload_number_contact", 100));
                        if (CallStarter.getCallSuppressed()) {
                            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                                @Override
                                public void run() {
                                    TZLog.i("ContactManager", "run pre-call test after updating system contact");
                                    if (!PreCallNetworkTest.getInstance().isPrecallTestRunning()) {
                                        PreCallNetworkTest.getInstance().startTestRound();
                                        PreCallNetworkTest.getInstance().resetPreCallTest();
                                        PreCallNetworkTest.getInstance().startPreCallTest();
                                    }
                                }
                            }, 3000);
                            CallStarter.setCallSuppressed(false);
                        }
                    } else {
                        TZLog.d("ContactManager", String.format(
                                "onContactUploadQueryTimer queryContact size(%d) threadId(%d)", list
                                        .size(), Thread.currentThread().getId()));
                        //update status in at time
                        ArrayList<Integer> contactIds = new ArrayList<Integer>();
                        // Local ids are narrowed from long to int and boxed as Integer, the form
                        // updateQueryStateOfSystemContacts unboxes.
                        for (Object element : list) {
                            contactIds.add((int) ((DTSystemContactElement) element).localId);
                        }
                        UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(list, null);
                        TaskManager.getInstance().enqueue(updateTask);
                        // State 1 is set for these contacts right after their task is queued, in
                        // memory and in the database.
                        updateQueryStateOfSystemContacts(contactIds, 1);
                    }
                }
            }
        }
    }

    /**
     * Every element must be an Integer, since each is unboxed through a cast to int. Contacts
     * found in memory get the state; the database update then covers every id in the list, found
     * in memory or not.
     */
    public static void updateQueryStateOfSystemContacts(ArrayList contacts, int state) {
        for (Object element : contacts) {
            int contactId = (int) element;
            ContactListItemModel contact = ContactDataManager.getInstance().getPhoneContactById(contactId);
            if (contact != null) {
                TZLog.d("ContactManager", "updateQueryStateOfSystemContacts contactId " + contactId + " name " + contact.getContactName() + " queryState " + state);
                contact.setQueryState(state);
            }
        }

        //update database
        ContactDbManager.updateQueryStateByContactIds(contacts, state);
    }

}
