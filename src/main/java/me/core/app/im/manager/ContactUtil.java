/*
 * Resolves user ids to DTContact objects and keeps friend presence and head image versions
 * current. getContact searches the cached groups, then the cached contacts, then
 * UnknownUserManager, and finally builds a minimal contact from a conversation. Group membership
 * comes from the cached group members, or from the conversation's member list when the id is not a
 * cached group. Each lookup iterates over a copy of the ContactDataManager lists and compares ids
 * one by one.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.headimage.DownloadHeadImageTask;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.task.DTTask;
import me.core.app.im.task.TaskManager;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;
import profile.IntBits;

public abstract class ContactUtil {
    /**
     * Unknown ids are only logged. For a known friend the status is always stored, and loginTime
     * follows the presence value. Presence 0 stores onlineStamp as given, and 1 stores onlineStamp
     * unless it is 0, in which case it stores the current time. Presence 2 stores the current
     * time, and any other value leaves loginTime unchanged. Example: presence 1 with stamp 0
     * stores now.
     */
    public static void updatePresence(long userId, int presence, long onlineStamp) {
        DTFriend friend = ContactDataManager.getInstance().getFriendById(userId);
        TZLog.d("ContactUtil", "userid=" + userId + " presence=" + presence + " loginTime=" + new Date(onlineStamp));
        if (friend != null) {
            Date current = new Date();
            friend.presenceStatus = presence;
            switch (presence) {
                case 0:
                    friend.loginTime = onlineStamp;
                    return;
                case 1:
                    if (onlineStamp != 0) {
                        friend.loginTime = onlineStamp;
                        return;
                    } else {
                        friend.loginTime = current.getTime();
                        return;
                    }
                case 2:
                    friend.loginTime = current.getTime();
                    return;
                default:
                    return;
            }
        }
    }

    public static void checkHeadImageVersion(DTFriend friend) {
        // Only friends of type 0 are checked. Others are left alone.
        if (friend.type == 0) {
            TZLog.d("ContactUtil", "user " + friend.userId + " old hdimage version " + friend.localHdVer + " new hdimage version " + friend.hdHeadImgVersion);

            // A positive HD version takes the HD path and skips the profile-code comparison
            // entirely.
            if (friend.hdHeadImgVersion > 0) {
                // The HD image url is requested only when the server version is newer than the
                // local one. An equal or older version triggers nothing.
                if (friend.hdHeadImgVersion > friend.localHdVer){
                    TZLog.d("ContactUtil", "user, get hdimage info...");
                    HdImageManager.getInstance().requestHdImageUrl(friend.userId, 3, null);
                }
            }else{
                // Without an HD version, each image version is the third byte of a profile version
                // code. A difference in either direction starts a download.
                int oldImageVersion = IntBits.getThirdByte(friend.localProfileVersionCode);
                int newImageVersion = IntBits.getThirdByte(friend.profileVersionCode);
                TZLog.d("ContactUtil", "Profile checkImageHeadVersionOfFriend frienduserid + " + friend.userId + " oldImageVersion "+ oldImageVersion + " newImageVersion = " + newImageVersion);
                if (oldImageVersion != newImageVersion) {
                    // At most one download task per user is queued. An existing DOWNLOAD_HEADIMG
                    // task tagged with this user blocks a second one.
                    DTTask task = TaskManager.getInstance().findByTag(friend.userId, DTTask.TaskType.DOWNLOAD_HEADIMG);
                    if (task == null) {
                        // Example: a local image version of 4 and a new one of 6 enqueue a task
                        // that downloads version 6.
                        task = new DownloadHeadImageTask(friend.userId, newImageVersion);
                        TaskManager.getInstance().enqueue(task);
                        // findByTag matches on this tag during the next check. Without the tag, a
                        // second download for the same user would be queued.
                        task.setTag(friend.userId);
                    } else {
                        TZLog.d("ContactUtil", " download head iamge task already exist user " + friend.userId);
                    }
                }
            }

        }
    }

    public static DTContact getContact(long userId) {
        // Returns null only when neither the caches nor the conversation store know the id.
        DTContact contact = getContactFromCache(userId);
        if (contact == null) {
            return loadContactFromStore(userId);
        }
        return contact;
    }

    /**
     * A group id match wins over any contact with the same user id.
     */
    public static DTContact findInGroupsOrContacts(long userId) {
        List<GroupModel> groups = new ArrayList();
        groups.addAll(ContactDataManager.getInstance().getGroups());
        int groupSize = groups.size();
        DTContact dtContact = null;
        int i = 0;
        while (i < groupSize) {
            GroupModel group = (GroupModel) groups.get(i);
            if (group.getGroupId() != userId) {
                i++;
            } else {
                dtContact = new DTContact();
                dtContact.setDisplayName(group.getGroupName());
                dtContact.setUserId(group.getGroupId());
                dtContact.setElraniaId(group.getElraniaId());
                dtContact.setIsGroup(true);
                dtContact.setPhoneNumber("");
                // Each sub user is converted with toDTContact, so members get the same field
                // mapping as single contacts.
                ArrayList<DTContact> members = new ArrayList<>();
                int memberSize = group.getSubUserList().size();
                for (int j = 0; j < memberSize; j++) {
                    members.add(toDTContact((ContactListItemModel) group.getSubUserList().get(j)));
                }
                dtContact.setChildUsers(members);
                break;
            }
        }
        if (dtContact == null) {
            // not a group: look for the first contact with this user id
            ContactListItemModel user = new ContactListItemModel();
            // Contact id -1 marks not found, so a stored contact whose id is -1 is also treated as
            // missing.
            user.setContactId(-1);
            List<ContactListItemModel> contacts = new ArrayList();
            contacts.addAll(ContactDataManager.getInstance().getAllContacts());
            int contactSize = contacts.size();
            ContactListItemModel userLatest = user;
            // Stops at the first match, unlike getLatestContactModel, which keeps the highest
            // contact id.
            for (i = 0; i < contactSize; i++) {
                user = (ContactListItemModel) contacts.get(i);
                if (user.getUserId() == userId) {
                    userLatest = user;
                    break;
                }
            }
            if (userLatest.getContactId() != -1) {
                return toDTContact(userLatest);
            }
        }
        return dtContact;
    }

    public static DTContact getContactFromCache(long userId) {
        // Unknown users are consulted only when no group or contact matches.
        DTContact contact = findInGroupsOrContacts(userId);
        return contact == null ? UnknownUserManager.getInstance().getContact(userId) : contact;
    }

    // returns the matching contact with the highest contact id, or null
    public static ContactListItemModel getLatestContactModel(long userId) {
        ContactListItemModel candidate = new ContactListItemModel();
        candidate.setContactId(-1);
        List<ContactListItemModel> contacts = new ArrayList();
        contacts.addAll(ContactDataManager.getInstance().getAllContacts());
        int contactSize = contacts.size();
        ContactListItemModel latest = candidate;
        for (int i = 0; i < contactSize; i++) {
            candidate = contacts.get(i);
            // The strict comparison keeps the earlier entry when contact ids are equal and skips
            // any id not above -1. Example: entries with contact ids 3 and 8 for the same user
            // return the one with 8.
            if (candidate.getUserId() == userId && candidate.getContactId() > latest.getContactId()) {
                latest = candidate;
            }
        }
        return latest.getContactId() == -1 ? null : latest;
    }

    public static DTContact loadContactFromStore(long userId) {
        // Conversations are keyed by the user id as a decimal string. Only the id and the group
        // flag are filled, so name and number stay unset.
        Conversation conv = ConversationMgr.getInstance().getConversation(String.valueOf(userId));
        if (conv != null) {
            DTContact contact = new DTContact();
            contact.setUserId(userId);
            contact.setIsGroup(conv.isGroup());
            return contact;
        }
        TZLog.e("ContactUtil", String.format("Can't find the contact info of user id(%d)", userId));
        return null;
    }

    public static GroupModel getGroupModel(long groupId) {
        // Returns the first group with a matching id, or null.
        List<GroupModel> groups = new ArrayList();
        groups.addAll(ContactDataManager.getInstance().getGroups());
        int groupSize = groups.size();
        for (int i = 0; i < groupSize; i++) {
            GroupModel group = (GroupModel) groups.get(i);
            if (group.getGroupId() == groupId) {
                return group;
            }
        }
        return null;
    }

    public static DTContact toDTContact(ContactListItemModel user) {
        DTContact contact = new DTContact();
        // A null model yields null rather than an empty contact. Single contacts carry no child
        // users.
        if (user != null) {
            contact.setDisplayName(user.getContactNameForUI());
            contact.setUserId(user.getUserId());
            contact.setElraniaId(user.getElraniaId());
            contact.setIsGroup(false);
            contact.setPhoneNumber(user.getContactNum());
            contact.setChildUsers(null);
            contact.setContactId(user.getContactId());
        } else {
            contact = null;
        }
        return contact;
    }

    public static boolean isGroupMember(long userId, DTContact contact) {
        // False for null, for a non-group contact and for a group without a member list. Members
        // are matched by user id only.
        if (contact == null || !contact.isGroup()) {
            return false;
        }
        List<DTContact> members = contact.getChildUsers();
        if (members == null) {
            return false;
        }
        for (DTContact member : members) {
            if (member.getUserId() == userId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMemberOf(long userId, long groupId) {
        // The conversation's member list is checked only when groupId is not a cached group. A
        // cached group that lacks the user answers false without that fallback.
        DTContact contact = findInGroupsOrContacts(groupId);
        if (contact == null || !contact.isGroup()) {
            Conversation conv = ConversationMgr.getInstance().getConversation(String.valueOf(groupId));
            if (conv == null || !conv.hasMember(String.valueOf(userId))) {
                return false;
            }
            return true;
        } else if (isGroupMember(userId, contact)) {
            return true;
        } else {
            return false;
        }
    }
}
