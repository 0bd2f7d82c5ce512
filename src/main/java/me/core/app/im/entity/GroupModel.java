package me.core.app.im.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of app users (chat group, broadcast list, ...): its id, name, owner, versions and
 * members. Members waiting for the owner's confirmation are kept apart from the others.
 */
public class GroupModel implements Serializable {
    public long groupId;
    public String groupName;
    public int groupType;
    public long groupOwnerId;
    public long groupVersion;
    public long elraniaId;
    public int userCount;
    public int hdHeadImgVersion;
    public int profileVersionCode;
    public int callCount;
    public int msgCount;
    public boolean memberAddUserDisabled;
    public String groupBackGroundUrl;
    public String applyToAllMemberFlag;
    public byte[] photo;
    public boolean isFirstEnterChat;
    public ArrayList<ContactListItemModel> subUserList = new ArrayList<>();
    public ArrayList<ContactListItemModel> pendingUserList = new ArrayList<>();

    public long getGroupId() { return groupId; }

    public void setGroupId(long groupId) { this.groupId = groupId; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public int getGroupType() { return groupType; }

    public void setGroupType(int groupType) { this.groupType = groupType; }

    public long getGroupOwnerId() { return groupOwnerId; }

    public void setGroupOwnerId(long groupOwnerId) { this.groupOwnerId = groupOwnerId; }

    public long getGroupVersion() { return groupVersion; }

    public void setGroupVersion(long groupVersion) { this.groupVersion = groupVersion; }

    public long getElraniaId() { return elraniaId; }

    public void setElraniaId(long elraniaId) { this.elraniaId = elraniaId; }

    /** Takes the id as the server sends it, in decimal text; anything else leaves it 0. */
    public void setElraniaId(String elraniaId) {
        try {
            this.elraniaId = Long.parseLong(elraniaId);
        } catch (NumberFormatException e) {
            this.elraniaId = 0;
        }
    }

    public int getUserCount() { return userCount; }

    public void setUserCount(int userCount) { this.userCount = userCount; }

    public int getHdHeadImgVersion() { return hdHeadImgVersion; }

    public void setHdHeadImgVersion(int hdHeadImgVersion) { this.hdHeadImgVersion = hdHeadImgVersion; }

    public int getProfileVersionCode() { return profileVersionCode; }

    public void setProfileVersionCode(int profileVersionCode) { this.profileVersionCode = profileVersionCode; }

    public int getCallCount() { return callCount; }

    public void setCallCount(int callCount) { this.callCount = callCount; }

    public int getMsgCount() { return msgCount; }

    public void setMsgCount(int msgCount) { this.msgCount = msgCount; }

    public boolean isMemberAddUserDisabled() { return memberAddUserDisabled; }

    public void setMemberAddUserDisabled(boolean disabled) { this.memberAddUserDisabled = disabled; }

    public String getGroupBackGroundUrl() { return groupBackGroundUrl; }

    public void setGroupBackGroundUrl(String url) { this.groupBackGroundUrl = url; }

    public String getApplyToAllMemberFlag() { return applyToAllMemberFlag; }

    public void setApplyToAllMemberFlag(String flag) { this.applyToAllMemberFlag = flag; }

    public void setPhoto(byte[] photo) { this.photo = photo; }

    /** Groups of this kind always sit in the friend list; HybridGroup reads its flag. */
    public boolean isGroupSaveInFriendList() { return true; }

    public ArrayList<ContactListItemModel> getSubUserList() { return subUserList; }

    public ArrayList<ContactListItemModel> getAllUserList() { return subUserList; }

    /** The pending members when pending is true, else the confirmed ones. */
    public ArrayList<ContactListItemModel> getUserList(boolean pending) {
        return pending ? pendingUserList : subUserList;
    }

    /** The first three members, for a preview. */
    public ArrayList<ContactListItemModel> get3UserList() {
        return new ArrayList<>(subUserList.subList(0, Math.min(3, subUserList.size())));
    }

    public int getGroupUserCount() {
        ArrayList<ContactListItemModel> all = getAllUserList();
        return all != null ? all.size() : 0;
    }

    /** The members plus the owner. */
    public int getTotalUserCount() { return subUserList.size() + 1; }

    /** Whether two members are the same person; members are told apart by user id. */
    public boolean isEqual(ContactListItemModel c1, ContactListItemModel c2) {
        return c1.getUserId() == c2.getUserId();
    }

    /** Adds the member unless it is already there. */
    public void addSubUser(ContactListItemModel user) {
        for (ContactListItemModel member : subUserList) {
            if (isEqual(member, user)) {
                return;
            }
        }
        subUserList.add(user);
    }

    public void addSubUserList(ArrayList<ContactListItemModel> users) {
        for (ContactListItemModel user : users) {
            addSubUser(user);
        }
    }

    public ContactListItemModel getSubUserByUserId(long userId) {
        for (ContactListItemModel member : subUserList) {
            if (member.getUserId() == userId) {
                return member;
            }
        }
        return null;
    }

    public void removeItemByUserId(long userId) {
        for (int i = subUserList.size() - 1; i >= 0; i--) {
            if (subUserList.get(i).getUserId() == userId) {
                subUserList.remove(i);
            }
        }
        for (int i = pendingUserList.size() - 1; i >= 0; i--) {
            if (pendingUserList.get(i).getUserId() == userId) {
                pendingUserList.remove(i);
            }
        }
    }

    @Override
    public String toString() {
        return "GroupModel groupId=" + groupId + " name=" + groupName + " type=" + groupType + " owner=" + groupOwnerId
                + " version=" + groupVersion + " members=" + subUserList.size();
    }
}
