/*
 * Models a group whose members are HybridGroupMember entries kept in the inherited sub-user list.
 * The owner is described only by the inherited owner id plus the name and private number fields
 * here, and a fresh member object is built for the owner whenever a listing or lookup needs one.
 * Counting and listing skip suspended members and add the owner. Several lookups compare members
 * with the signed-in account from AccountManager2 to find the current user. One bit field,
 * mGroupFlag, answers the friend-list, member-add and large-mode questions through the mask
 * constants.
 */
package me.core.app.im.group;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.AccountManager2;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class HybridGroup extends GroupModel implements Serializable {
    private final static String TAG = "HybridGroup";
    private static final long serialVersionUID = 1L;
    /**
     * Flag bits are 1 (bit 0), 2 (bit 1) and 2 << 5 = 64 (bit 6); this class never tests bits 2 to
     * 5.
     */
    public static final long GROUP_FLAG_MASK_SAVE_IN_FRIENDLIST = 1;
    public static final long GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND = GROUP_FLAG_MASK_SAVE_IN_FRIENDLIST << 1;
    public static final long GROUP_FLAG_MASK_LARGE_VOLUMN_MODE = GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND << 5;

    private int mGroupStatus;
    /**
     * Bit set read through the masks above by isGroupInLargeVolumnMode, isGroupSaveInFriendList
     * and isMemberAddUserDisabled.
     */
    private long mGroupFlag;
    private String mGroupOwnerName;
    private String mOwnerPrivateNumber;
    private long mLatestGroupversion;

    /**
     * Counts the non-suspended entries of the sub-user list and then adds one. For example, three
     * members with one suspended give 2 + 1 = 3. Every entry must be a HybridGroupMember, or the
     * cast throws ClassCastException.
     */
    @Override
    public int getTotalUserCount() {
        int count = 0;
        List<ContactListItemModel> contacts = getSubUserList();
        for (ContactListItemModel contact : contacts) {
            HybridGroupMember groupMember = (HybridGroupMember) contact;
            if (groupMember.IsSuspend()) {
                TZLog.d(TAG, "getAllUserList user is suspend " + groupMember.getRawId());
                continue;
            }
            count++;
        }
        // the group owner is counted in addition to the members
        count += 1;
        return count;
    }

    /**
     * Takes the size of the list built by getAllUserList, so it counts the owner and the
     * non-suspended members as getTotalUserCount does, but it builds the whole list to do so.
     */
    @Override
    public int getGroupUserCount() {
        List<ContactListItemModel> allUserList = getAllUserList();
        return allUserList != null ? allUserList.size() : 0;
    }

    /**
     * Builds a new list ordered as owner, then the signed-in user, then the other non-suspended
     * members in stored order. For example, members [A, Me, B(suspended)] yield [Owner, Me, A].
     */
    @Override
    public ArrayList<ContactListItemModel> getAllUserList() {
        ArrayList<ContactListItemModel> allUserList = new ArrayList<>();
        ArrayList<ContactListItemModel> allUsers = getSubUserList();
        // Only the first entry whose user id matches the account is held back as self; later
        // matches go through the normal suspended check.
        HybridGroupMember self = null;
        for (ContactListItemModel contact : allUsers) {
            HybridGroupMember groupMember = (HybridGroupMember) contact;
            TZLog.d(TAG, "getAllUserList member rawId " + groupMember.getRawId() + " rawType = " + groupMember.getRawType());
            if (groupMember.getUserId() == AccountManager2.getInstance().getUserIdLong() && self == null) {
                self = groupMember;
            } else {
                if (groupMember.IsSuspend()) {
                    TZLog.d(TAG, "getAllUserList user is suspend " + groupMember.getRawId());
                } else {
                    allUserList.add(groupMember);
                }
            }
        }

        // Self goes to index 0 here and is pushed to index 1 when the owner is inserted below, so
        // the order of these two insertions sets the final order.
        if (self != null && !self.IsSuspend()) {
            allUserList.add(0, self);
        }

        //Add group owner into the first.
        HybridGroupMember groupOwner = new HybridGroupMember();
        groupOwner.setUserId(getGroupOwnerId());
        groupOwner.setContactName(getGroupOwnerName());
        groupOwner.setRawId(getOwnerPrivateNumber());
        // The owner built here uses raw type 3 and the owner name as contact, profile and alias
        // name, so its getDisplayName returns that name whenever it is non-empty.
        groupOwner.setRawType(3);
        groupOwner.setProfileName(getGroupOwnerName());
        groupOwner.setAliasName(getGroupOwnerName());

        allUserList.add(0, groupOwner);
        return allUserList;
    }

    /**
     * Returns the first stored member whose raw id matches, whatever its raw type. If none matches
     * and the id equals the owner private number, it returns a new owner object with raw type 2;
     * otherwise it returns null.
     */
    public HybridGroupMember getGroupMemberByRawId(String rawId) {
        Preconditions.checkNotNull("getGroupMemberByRawId rawId should not be null", rawId);
        // Protects the loop below from a null rawId whenever the precondition call returns
        // normally.
        if (rawId == null) {
            return null;
        }

        List<ContactListItemModel> allMembers = getSubUserList();
        for (ContactListItemModel providerContactItem : allMembers) {
            HybridGroupMember contact = (HybridGroupMember) providerContactItem;
            if (rawId.equals(contact.getRawId())) {
                return contact;
            }
        }

        HybridGroupMember groupOwner = null;
        if (rawId.equals(getOwnerPrivateNumber())) {
            groupOwner = new HybridGroupMember();
            groupOwner.setUserId(getGroupOwnerId());
            groupOwner.setAliasName(getGroupOwnerName());
            groupOwner.setRawId(rawId);
            groupOwner.setRawType(2);
        }

        return groupOwner;
    }

    /**
     * Removes the first stored member that matches both raw id and raw type, and does nothing when
     * none matches. rawId must be non-null once the list has any entry, since equals is called on
     * it.
     */
    public void removeGroupMemberByRawIdAndType(String rawId, int rawType) {
        List<ContactListItemModel> allMembers = getSubUserList();
        HybridGroupMember groupMember = null;
        for (ContactListItemModel providerContactItem : allMembers) {
            groupMember = (HybridGroupMember) providerContactItem;
            if (rawId.equals(groupMember.getRawId()) && rawType == groupMember.getRawType()) {
                break;
            } else {
                // Resetting on each miss leaves the variable null when the loop ends without a
                // break, so a non-matching last member is not removed.
                groupMember = null;
            }
        }

        if (groupMember != null) {
            List<ContactListItemModel> allUsers = getSubUserList();
            // List.remove(Object) drops the first element equal to the member found above.
            allUsers.remove(groupMember);
        }
    }

    public int getGroupStatus() {
        return mGroupStatus;
    }

    public void setGroupStatus(int mGroupStatus) {
        this.mGroupStatus = mGroupStatus;
    }

    public long getGroupFlag() {
        return mGroupFlag;
    }

    public void setGroupFlag(long mGroupFlag) {
        this.mGroupFlag = mGroupFlag;
    }

    public String getGroupOwnerName() {
        return mGroupOwnerName;
    }

    public void setGroupOwnerName(String mGroupOwnerName) {
        this.mGroupOwnerName = mGroupOwnerName;
    }

    public String getOwnerPrivateNumber() {
        return mOwnerPrivateNumber;
    }

    public void setOwnerPrivateNumber(String mOwnerPrivateNumber) {
        this.mOwnerPrivateNumber = mOwnerPrivateNumber;
    }

    public long getLatestGroupversion() {
        return mLatestGroupversion;
    }

    public void setLatestGroupversion(long mLatestGroupversion) {
        this.mLatestGroupversion = mLatestGroupversion;
    }

    /**
     * True when bit 6 (value 64) is set; for example, flag 65 gives true.
     */
    public boolean isGroupInLargeVolumnMode() {
        return (mGroupFlag & GROUP_FLAG_MASK_LARGE_VOLUMN_MODE) != 0;
    }

    /**
     * Tests bit 0; for example, flag 3 gives true and flag 2 gives false.
     */
    @Override
    public boolean isGroupSaveInFriendList() {
        boolean savedInFriendList = (mGroupFlag & GROUP_FLAG_MASK_SAVE_IN_FRIENDLIST) != 0;
        TZLog.d(TAG, "isGroupSaveInFriendList flag = " + mGroupFlag + " isSavedInFriendList = " + savedInFriendList);
        return savedInFriendList;
    }

    /**
     * Inverted test that returns true when bit 1 (value 2) is clear. So flag 1 reports disabled
     * and flag 3 does not.
     */
    @Override
    public boolean isMemberAddUserDisabled() {
        return (mGroupFlag & GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND) == 0;
    }

    /**
     * Two entries are equal when raw id and raw type both match, whatever their user ids. Both
     * must be HybridGroupMember, and the first must have a non-null raw id.
     */
    @Override
    public boolean isEqual(ContactListItemModel baseContact1,
                           ContactListItemModel baseContact2) {
        HybridGroupMember hybridGroupMember1 = (HybridGroupMember) baseContact1;
        HybridGroupMember hybridGroupMember2 = (HybridGroupMember) baseContact2;

        return hybridGroupMember1.getRawId().equals(hybridGroupMember2.getRawId()) && hybridGroupMember1.getRawType() == hybridGroupMember2.getRawType();
    }

    /**
     * When the account is the owner, returns a new owner object with raw type 2. Otherwise returns
     * the first member matched either by user id or by a raw id equal to the account's user id
     * value with raw type 1, or null if none matches.
     */
    public HybridGroupMember getSelf() {

        if (getGroupOwnerId() == AccountManager2.getInstance().getUserIdLong()) {
            HybridGroupMember groupMember = new HybridGroupMember();
            groupMember.setUserId(getGroupOwnerId());
            groupMember.setAliasName(getGroupOwnerName());
            groupMember.setRawId(getOwnerPrivateNumber());
            groupMember.setRawType(2);
            return groupMember;
        }

        List<ContactListItemModel> allMembers = getSubUserList();
        for (ContactListItemModel providerContactItem : allMembers) {
            HybridGroupMember groupMember = (HybridGroupMember) providerContactItem;
            // The raw-id test runs only when the user id differs, and it calls equals on the
            // member's raw id, so such members need a non-null raw id.
            if (groupMember.getUserId() == AccountManager2.getInstance().getUserIdLong() || (groupMember.getRawId().equals(AccountManager2.getInstance().getUserIdValue()) && groupMember.getRawType() == 1)) {
                return groupMember;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString())
                .append(" groupStatus = ").append(mGroupStatus)
                .append(" groupFlag = ").append(mGroupFlag)
                .append(" ownerName = ").append(mGroupOwnerName)
                .append(" ownerPrivateNumber = ").append(mOwnerPrivateNumber)
                .append(" latestGroupVersion = ").append(mLatestGroupversion);
        return sb.toString();
    }

    /**
     * Looks only at the first member carrying the account's user id and reports its suspend flag.
     * When no member carries that id, as when the account is only the owner, the result is false.
     */
    public boolean hasLeftGroup() {
        List<ContactListItemModel> allMembers = getSubUserList();
        for (ContactListItemModel providerContactItem : allMembers) {
            HybridGroupMember groupMember = (HybridGroupMember) providerContactItem;
            if (groupMember.getUserId() == AccountManager2.getInstance().getUserIdLong()) {
                return groupMember.IsSuspend();
            }
        }
        return false;
    }

    /**
     * An unknown raw id counts as suspended. The owner's private number yields a fresh object
     * whose suspend flag defaults to false.
     */
    public boolean isGroupMemberSuspend(String rawId) {
        HybridGroupMember groupMember = getGroupMemberByRawId(rawId);
        if (groupMember != null) {
            return groupMember.IsSuspend();
        }
        return true;
    }

    //Firstly, look for myself among the group members. secondly, check if groupowner is myself.
    public Pair<String, Integer> getMyRawIdAndTypeInGroup() {
        HybridGroupMember groupMember;
        Pair<String, Integer> ret = null;
        List<ContactListItemModel> allMembers = getSubUserList();
        for (ContactListItemModel providerContactItem : allMembers) {
            groupMember = (HybridGroupMember) providerContactItem;
            if (groupMember.getUserId() == AccountManager2.getInstance().getUserIdLong()) {
                ret = new Pair<>(groupMember.getRawId(), groupMember.getRawType());
                break;
            }
        }

        if (ret == null && getGroupOwnerId() == AccountManager2.getInstance().getUserIdLong()) {
            if (getGroupType() != 8) {
                ret = new Pair<String, Integer>(getOwnerPrivateNumber(), 3);
            } else {
                ret = new Pair<>(AccountManager2.getInstance().getUserIdValue(), 1);
            }
        }

        return ret;
    }
}
