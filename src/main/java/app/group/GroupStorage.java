/*
 * Persists hybrid groups and their members in two SQLite tables, hybrid_group and
 * hybrid_group_member, linked by groupId. Each synchronous method gets the writable database from
 * DatabaseHelper and runs inserts, an update, deletes or queries on it. Each ...Async method ends
 * by handing the same work to MainLooperThread.getInstance().post instead of running it on the
 * caller's thread. loadGroups rebuilds every group with its members and HD image version, and
 * loadGroupsAsync delivers that list to the registered GroupListCallback on the main thread. Rows
 * are only ever inserted, never upserted, so replacing members relies on deleting them first, as
 * replaceGroupAsync does.
 */
package app.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

public class GroupStorage {
    /**
     * Receives the result of loadGroupsAsync; it is read on the main thread when the result is
     * delivered, so whichever listener is set at that moment gets the list.
     */
    public GroupListCallback listener;

    public interface GroupListCallback {
        void onGroupListLoaded(ArrayList<GroupModel> groups);
    }

    /**
     * Writes the flag into the reserved2 column, the same column saveGroupRecord fills from
     * getApplyToAllMemberFlag and loadGroups reads back; groupId is bound as its decimal string,
     * and a groupId with no row simply updates zero rows.
     */
    public final void updateApplyToAllMemberFlag(long groupId, String flag) {
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("reserved2", flag);
        db.update("hybrid_group", values, "groupId=?",
                new String[]{"" + groupId});
    }

    /**
     * Removes every member row of the group; the count is only logged, and is 0 when the group had
     * no stored members.
     */
    public final void deleteAllGroupMembers(long groupId) {
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        int numAffectedRows = db.delete("hybrid_group_member",
                "groupId = ?", new String[]{"" + groupId});
        TZLog.i("GroupStorage",
                "deleteAllGroupMembers numOfRows = " + numAffectedRows);
    }

    public void deleteGroupAsync(final long groupId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroupRecord(groupId);
            }
        });
    }

    public void deleteGroupMemberAsync(final long groupId, final HybridGroupMember member) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroupMemberRecord(groupId, member);
            }
        });
    }

    /**
     * Deletes the group row first, then its member rows through deleteAllGroupMembers, so no
     * member rows stay behind for a groupId that has no group row.
     */
    public final void deleteGroupRecord(long groupId) {
        TZLog.d("GroupStorage", "delete group " + groupId);
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        int numAffectedRows = db.delete("hybrid_group", "groupId = ?",
                new String[]{"" + groupId});
        TZLog.i("GroupStorage", "deleteGroup numOfRows = " + numAffectedRows);
        deleteAllGroupMembers(groupId);
    }

    /**
     * Matches on both groupId and rawId, so the same rawId in another group is untouched; member
     * must be non-null because getRawId is called to build the arguments.
     */
    public final void deleteGroupMemberRecord(long groupId, HybridGroupMember member) {
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        int numAffectedRows = db.delete("hybrid_group_member",
                "groupId = ? and rawId = ?", new String[]{"" + groupId,
                        member.getRawId()});
        TZLog.i("GroupStorage",
                "deleteGroupMember numOfRows = " + numAffectedRows);
    }

    /**
     * Maps each HybridGroup field to a column (background URL into reserved1, apply-to-all flag
     * into reserved2) and inserts a new row; an existing row for the same groupId is not updated
     * here, so whether a second row is added or the insert fails depends on the table's
     * constraints.
     */
    public final void saveGroupRecord(HybridGroup group) {
        TZLog.d(
                "GroupStorage",
                "doSaveGroup group groupId " + group.getGroupId()
                        + " groupName = " + group.getGroupName());
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("groupId", group.getGroupId());
        values.put("groupName", group.getGroupName());
        values.put("type", group.getGroupType());
        values.put("ownerId", group.getGroupOwnerId());
        values.put("ownerName", group.getGroupOwnerName());
        values.put("status", group.getGroupStatus());
        values.put("version", group.getGroupVersion());
        values.put("flag", group.getGroupFlag());
        values.put("ownerpn", group.getOwnerPrivateNumber());
        values.put("lastestVersion", group.getLatestGroupversion());
        values.put("reserved1", group.getGroupBackGroundUrl());
        values.put("reserved2", group.getApplyToAllMemberFlag());
        db.insert("hybrid_group", null, values);
    }

    /**
     * Returns early for a null or empty member list without opening the database; otherwise opens
     * it once and passes it to saveGroupMemberRecord for each entry. Every entry is cast to
     * HybridGroupMember, so another ContactListItemModel subtype in the list throws
     * ClassCastException.
     */
    public final void saveGroupMembers(HybridGroup group) {
        TZLog.d("GroupStorage",
                "doSaveGroupMember groupId = " + group.getGroupId());
        if (group.getSubUserList() == null
                || group.getSubUserList().size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        for (ContactListItemModel subUserListItem : group.getSubUserList()) {
            HybridGroupMember member = (HybridGroupMember) subUserListItem;
            TZLog.d("GroupStorage",
                    "save group member groupId = " + group.getGroupId()
                            + " rawId = " + member.getRawId() + " rawType = "
                            + member.getRawType());
            saveGroupMemberRecord(member, db, group.getGroupId());
        }
    }

    public void updateApplyToAllMemberFlagAsync(final long groupId, final String flag) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateApplyToAllMemberFlag(groupId, flag);
            }
        });
    }

    /**
     * Loads inside the MainLooperThread post, then switches to the main thread through
     * executeInMainthread before calling the listener; if no listener is set at that moment the
     * list is dropped.
     */
    public void loadGroupsAsync() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GroupModel> groups = loadGroups();
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGroupListLoaded(groups);
                        }
                    }
                });
            }
        });
    }

    public final ArrayList<GroupModel> loadGroups() {
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        SQLiteDatabase db = null;
        // If getting the database throws, db stays null and an empty list is returned in place of
        // the exception.
        try {
            db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        } catch (Exception e) {
        }
        if (db != null) {
            // Reads all columns of all groups; each row triggers one more query in
            // loadGroupMembers, so N groups cost N+1 queries.
            Cursor c = db.query("hybrid_group", null, null, null, null,
                    null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    HybridGroup group = new HybridGroup();
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    group.setGroupId(groupId);
                    group.setGroupName(c.getString(c.getColumnIndex("groupName")));
                    group.setGroupType(c.getInt(c.getColumnIndex("type")));
                    group.setGroupOwnerId(c.getLong(c.getColumnIndex("ownerId")));
                    group.setGroupOwnerName(c.getString(c.getColumnIndex("ownerName")));
                    group.setGroupStatus(c.getInt(c.getColumnIndex("status")));
                    group.setGroupVersion(c.getLong(c.getColumnIndex("version")));
                    group.setGroupFlag(c.getLong(c.getColumnIndex("flag")));
                    group.setOwnerPrivateNumber(c.getString(c.getColumnIndex("ownerpn")));
                    group.setLatestGroupversion(c.getLong(c.getColumnIndex("lastestVersion")));
                    group.setGroupBackGroundUrl(c.getString(c.getColumnIndex("reserved1")));
                    group.setApplyToAllMemberFlag(c.getString(c.getColumnIndex("reserved2")));
                    group.addSubUserList(loadGroupMembers(groupId));
                    groups.add(group);
                }
                c.close();
            }

            // HD image versions are looked up per group after the cursor is closed; a group with
            // no stored info keeps its default version.
            for (GroupModel m : groups) {
                DTHdImageInfo info = ContactDbManager.getHdImageInfo(m.getGroupId());
                if (info != null) {
                    m.setHdHeadImgVersion(info.hdVer);
                }
            }
        }
        return groups;
    }

    /**
     * Unlike loadGroups, this does not catch a failure to open the database. Column names mirror
     * saveGroupMemberRecord, and isSuspend is read as an integer that counts as true only when it
     * equals BOOL.TRUE.
     */
    public final ArrayList<ContactListItemModel> loadGroupMembers(long groupId) {
        TZLog.d("GroupStorage", "Begin read group member groupId = "
                + groupId);
        ArrayList<ContactListItemModel> members = new ArrayList<ContactListItemModel>();
        SQLiteDatabase db = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe();
        Cursor c = db.query("hybrid_group_member", null, "groupId = ?",
                new String[]{"" + groupId}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                HybridGroupMember member = new HybridGroupMember();
                member.setRawId(c.getString(c.getColumnIndex("rawId")));
                member.setRawType(c.getInt(c.getColumnIndex("rawType")));
                member.setMemberFlag(c.getLong(c.getColumnIndex("memberFlag")));
                member.setMemberStatus(c.getInt(c.getColumnIndex("memberStatus")));
                member.setMemberType(c.getInt(c.getColumnIndex("memberType")));
                member.setContactName(c.getString(c.getColumnIndex("contactName")));
                member.setAliasName(c.getString(c.getColumnIndex("aliasName")));
                member.setProfileName(c.getString(c.getColumnIndex("profileName")));
                member.setIsSuspend(c.getInt(c.getColumnIndex("isSuspend")) == BOOL.TRUE);
                member.setUserId(c.getLong(c.getColumnIndex("userId")));
                TZLog.d("GroupStorage", "read group member from db " + member.toString());
                members.add(member);
            }
            c.close();
        }
        TZLog.d("GroupStorage", "Begin read group member groupId = "
                + groupId + " member size = " + members.size());
        return members;
    }

    /**
     * Inserts the group row, then clears every stored member before inserting the current ones;
     * without the delete, removed members would remain and kept members would be inserted a second
     * time.
     */
    public void replaceGroupAsync(final HybridGroup group) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveGroupRecord(group);
                deleteAllGroupMembers(group.getGroupId());
                saveGroupMembers(group);
            }
        });
    }

    public void saveGroupInfoAsync(final HybridGroup group) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveGroupRecord(group);
            }
        });
    }

    /**
     * Wraps the single member in a one-element list so it follows the same path as
     * saveGroupMembersAsync.
     */
    public void saveGroupMemberAsync(final HybridGroupMember member, final long groupId) {
        ArrayList<HybridGroupMember> members = new ArrayList<HybridGroupMember>();
        members.add(member);
        saveGroupMembersAsync(members, groupId);
    }

    /**
     * Uses the caller's open database so a batch shares one handle, and takes groupId from the
     * argument rather than the member. The contactName column is filled from
     * getNameInOwnerAddressBook and read back by loadGroupMembers through setContactName.
     */
    public final void saveGroupMemberRecord(HybridGroupMember member,
                                             SQLiteDatabase db, long groupId) {
        TZLog.d("GroupStorage", "saveGroupMember groupId = "
                + groupId + " rawId = " + member.getRawId()
                + " rawType = " + member.getRawType());
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("rawId", member.getRawId());
        values.put("rawType", member.getRawType());
        values.put("memberFlag", member.getMemberFlag());
        values.put("memberStatus", member.getMemberStatus());
        values.put("memberType", member.getMemberType());
        values.put("contactName", member.getNameInOwnerAddressBook());
        values.put("aliasName", member.getAliasName());
        values.put("profileName", member.getProfileName());
        values.put("isSuspend", member.IsSuspend());
        values.put("userId", member.getUserId());
        db.insert("hybrid_group_member", null, values);
    }

    /**
     * The list reference is captured, not copied, so changes made to it before the posted work
     * runs are what get saved; entries are cast to HybridGroupMember as in saveGroupMembers.
     */
    public void saveGroupMembersAsync(final ArrayList<HybridGroupMember> members, final long groupId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                for (ContactListItemModel subUserListItem : members) {
                    HybridGroupMember member = (HybridGroupMember) subUserListItem;
                    saveGroupMemberRecord(member, db, groupId);
                }
            }
        });
    }

    public void setListener(GroupListCallback listener) {
        this.listener = listener;
    }
}
