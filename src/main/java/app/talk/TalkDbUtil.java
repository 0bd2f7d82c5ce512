/*
 * Static SQLite helpers for talk sessions, their members, member state records, missed voice
 * message links and group rows, all run on DatabaseHelper's writable database. Each method ending
 * in ByCursor maps the cursor's current row to a model and leaves moving and closing the cursor to
 * its caller; the list queries loop with moveToNext and close the cursor afterwards. Save methods
 * look for a matching row first and then update it or insert a new one. List queries return null,
 * not an empty list, when nothing matches.
 */
package app.talk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.ToolsForMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

//talk db common operation
public abstract class TalkDbUtil {

    /**
     * Reads the group from the cursor's current row, which the caller must have positioned. The
     * three reserved columns carry the apply-to-all flag, the background URL and the profile
     * version code.
     */
    public static GroupModel createGroupByCursor(Cursor cursor) {
        GroupModel group = new GroupModel();
        group.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
        group.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        // get flag
        String flag = cursor.getString(cursor.getColumnIndex("reserved2"));
        group.setApplyToAllMemberFlag(flag);
        group.setElraniaId(cursor.getLong(cursor.getColumnIndex("elraniaId")));
        
        String backGroundUrl = cursor.getString(cursor.getColumnIndex("reserved1"));
        group.setGroupBackGroundUrl(backGroundUrl);
        
        long grpVersion = cursor.getLong(cursor.getColumnIndex("groupVersion"));
        group.setGroupVersion(grpVersion);
        int grpType = cursor.getInt(cursor.getColumnIndex("groupType"));
        group.setGroupType(grpType);
        long ownerId = cursor.getLong(cursor.getColumnIndex("groupOwnerId"));
        group.setGroupOwnerId(ownerId);
        
        int codeVersion = cursor.getInt(cursor.getColumnIndex("reserved3"));
        group.setProfileVersionCode(codeVersion);

        TZLog.d("DTTalkDBUtil", "groupId = "+group.getGroupId() + " groupName = " + group.getGroupName()
                 + " groupVersion = "+grpVersion + " groupType = "+grpType + " groupOwnerId = "+ownerId);

        // A second query per group loads its members from dt_group_subuser, so building many
        // groups runs one extra query for each.
        Cursor cursorSubUser = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select * from dt_group_subuser where groupId=?",
                        new String[] { String.valueOf(group.getGroupId()) });

        ArrayList<ContactListItemModel> list;
        // With no member rows the sub-user list and user count are never set and keep whatever a
        // new GroupModel starts with.
        if (cursorSubUser != null) {
            if (cursorSubUser.getCount() > 0) {
                list = new ArrayList<ContactListItemModel>();
                ContactListItemModel one;
                while (cursorSubUser.moveToNext()) {
                    one = new ContactListItemModel();
                    one.setUserId(cursorSubUser.getLong(cursorSubUser
                            .getColumnIndex("userId")));
                    one.setElraniaId(cursorSubUser.getLong(cursorSubUser
                            .getColumnIndex("elraniaId")));
                    one.setContactId(cursorSubUser.getLong(cursorSubUser
                            .getColumnIndex("contactId")));
                    
                    // The stored reserved1 name is the first choice, replaced by the contact's UI
                    // name when the user is a known contact.
                    String displname = cursorSubUser.getString(cursorSubUser.getColumnIndex("reserved1"));
                    one.setContactName(displname);
                    
                    ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(one.getUserId());
                    if (contact != null) {
                        one.setContactName(contact.getContactNameForUI());
                    }
                    
                    // Only when neither source gave a non-empty name does the id-based name from
                    // ToolsForMessage fill in.
                    if (one.getContactName() == null || one.getContactName().isEmpty()) {
                        one.setContactName(ToolsForMessage.GetNameForUserId(one.getUserId()));
                    }
                    
                    
                    list.add(one);
                }

                // The count follows the rows read: three member rows give a user count of 3.
                group.addSubUserList(list);
                group.setUserCount(list.size());
            }

            // Closed after reading, whether or not it had rows.
            cursorSubUser.close();
        }

        return group;
    }

    /**
     * Upserts one member keyed by UserId and TalkSessionId. Time fields go into differently named
     * columns, and createTalkBuddyByCursor reverses the same mapping, so a saved member reads back
     * with the same field values.
     */
    public static void saveTalkBuddy(SessionMember tb) {
        ContentValues values = new ContentValues();
        values.put("UserId", tb.getUserId());
        values.put("TalkSessionId", tb.getSessionId());
        values.put("State", tb.getState());
        values.put("JoinTime", tb.getEndTime());  //EndTime=>JoinTime
        values.put("LeaveTime", tb.getLeaveTime());
        values.put("KickedOutTime", tb.getStartTime());  //StartTime => KickOutTime
        values.put("UserName", tb.getUserName());
        values.put("IgnoreTime", tb.getJoinTime());  //JoinTime => IgnoreTime
        values.put("ElraniaID", tb.getDtId());
        
        if (hasTalkBuddy(tb.getUserId(), tb.getSessionId())) {
            DatabaseHelper.getInstance().getWritableDatabaseSafe()
                    .update("TalkBuddy", values, "UserId=? and TalkSessionId=?", new String[] { tb.getUserId(), tb.getSessionId() });
        } else {
            DatabaseHelper.getInstance().getWritableDatabaseSafe()
                    .insert("TalkBuddy", null, values);
        }
    }

    /**
     * Saves every member inside one transaction; calling setTransactionSuccessful before
     * endTransaction is what commits the batch instead of rolling it back. Each element must be a
     * SessionMember, or the loop's cast throws ClassCastException.
     */
    public static void saveTalkBuddies(Collection collection) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        db.beginTransaction();
        for (SessionMember tb : (Collection<SessionMember>) collection) {
            saveTalkBuddy(tb);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts without looking for an existing SessionId; hasTalkSession answers that and
     * updateTalkSession rewrites a known row. A null session is ignored.
     */
    public static void insertTalkSession(TalkSession session) {
        if (session == null)
            return;

        ContentValues values = new ContentValues();
        values.put("SessionId", session.getSessionId());
        // Stored as 1 or 0; createTalkSessionByCursor reads any nonzero value as true.
        values.put("IsGroup", session.isGroup() ? 1 : 0);
        values.put("FriendUserId", session.getFriendUserId());
        values.put("OwnerId", session.getOwnerId());
        values.put("SessionName", session.getName());
        values.put("CreateTime", session.getCreateTime());
        values.put("ReceiveInviteTime", session.getReceiveInviteTime());
        values.put("CmdSessionId", session.getCmdGroupId());
        values.put("TalkState", session.getState());
        values.put("InviteMissCount", session.getInviteMissCount());

        DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .insert("TalkSession", null, values);
    }

    /**
     * Writes the same columns as insertTalkSession to the row with the session's id; when no row
     * matches, nothing changes.
     */
    public static void updateTalkSession(TalkSession session) {
        if (session == null)
            return;

        ContentValues values = new ContentValues();
        values.put("SessionId", session.getSessionId());
        values.put("IsGroup", session.isGroup() ? 1 : 0);
        values.put("FriendUserId", session.getFriendUserId());
        values.put("OwnerId", session.getOwnerId());
        values.put("SessionName", session.getName());
        values.put("CreateTime", session.getCreateTime());
        values.put("ReceiveInviteTime", session.getReceiveInviteTime());
        values.put("CmdSessionId", session.getCmdGroupId());
        values.put("TalkState", session.getState());
        values.put("InviteMissCount", session.getInviteMissCount());

        DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .update("TalkSession", values, "SessionId=?", new String[] { session.getSessionId() });
    }

    /**
     * True when at least one row has the id; a null cursor counts as no row.
     */
    public static boolean hasTalkSession(String sessionId) {
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .rawQuery("select _id from TalkSession where SessionId=?", new String[] { sessionId });
        if (null != cursor) {
            boolean hasIt = cursor.getCount() > 0;
            cursor.close();
            return hasIt;
        }
        return false;
    }

    /**
     * Deletes every row sharing the smallest CreateTime, so a tie removes more than one session;
     * on an empty table min yields NULL, which matches nothing.
     */
    public static void deleteOldestTalkSession() {
        DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .execSQL("delete from TalkSession where CreateTime=(select min(CreateTime) from TalkSession)");
    }

    /**
     * Removes only the session row; members, member records and missed voice message links have
     * their own delete methods.
     */
    public static void deleteTalkSession(String sessionId) {
        String sql = "delete from TalkSession where SessionId=?";
        DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql, new Object[] { sessionId });
    }

    public static void deleteTalkBuddy(String sessionId) {
        DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .execSQL("delete from TalkBuddy where TalkSessionId=?", new String[] { sessionId });
    }

    /**
     * Returns a group built from the first matching row, or null when the id has no row.
     */
    public static GroupModel getGroupById(String groupId) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select * from dt_group where groupId=?",
                        new String[] { groupId });
        GroupModel group = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    group = createGroupByCursor(cursor);
                }
            }

            cursor.close();
        }

        return group;
    }

    /**
     * Loads only groups whose groupType is 3 and returns null when there are none.
     */
    public static HashMap getGroupMap() {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select * from dt_group where groupType=3", null);
        HashMap groupMap = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                groupMap = new HashMap<String, GroupModel>();
                while (cursor.moveToNext()) {
                    GroupModel grp = createGroupByCursor(cursor);
                    // Keyed by the decimal string of groupId, the same form getGroupById queries
                    // with.
                    groupMap.put(String.valueOf(grp.getGroupId()), grp);
                }
            }
            cursor.close();
        }

        return groupMap;
    }

    /**
     * Counts sessions by fetching every _id and taking the cursor size; a null cursor gives 0.
     */
    public static int getTalkSessionCount() {
        Cursor cursor = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe()
                .rawQuery("select _id from TalkSession", null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * One session's members in table order, or null when it has none.
     */
    public static ArrayList getTalkBuddies(String sessionId) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery("select * from TalkBuddy where TalkSessionId=?", new String[] { sessionId });
        ArrayList talkBuddies = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                talkBuddies = new ArrayList();
                while (cursor.moveToNext()) {
                    talkBuddies.add(createTalkBuddyByCursor(cursor));
                }
            }
            cursor.close();
        }

        return talkBuddies;
    }

    /**
     * At most the 100 newest sessions by CreateTime, newest first; null when the table is empty.
     */
    public static ArrayList getRecentTalkSessions() {
        Cursor cursor = DatabaseHelper.getInstance()
                .getWritableDatabaseSafe()
                .rawQuery("select * from TalkSession order by CreateTime desc limit 100", null);
        ArrayList talkSessions = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                talkSessions = new ArrayList();
                while (cursor.moveToNext()) {
                    talkSessions.add(createTalkSessionByCursor(cursor));
                }
            }
            cursor.close();
        }

        return talkSessions;
    }

    public static SessionMember createTalkBuddyByCursor(Cursor cursor) {
        SessionMember tb = new SessionMember();
        tb.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
        tb.setSessionId(cursor.getString(cursor.getColumnIndex("TalkSessionId")));
        tb.setState(cursor.getInt(cursor.getColumnIndex("State")));
        tb.setEndTime(cursor.getLong(cursor.getColumnIndex("JoinTime")));
        tb.setLeaveTime(cursor.getLong(cursor.getColumnIndex("LeaveTime")));
        tb.setStartTime(cursor.getLong(cursor.getColumnIndex("KickedOutTime")));
        tb.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
        tb.setJoinTime(cursor.getLong(cursor.getColumnIndex("IgnoreTime")));  //IgnoreTime => JoinTime
        tb.setDtId(cursor.getLong(cursor.getColumnIndex("ElraniaID")));
        return tb;
    }

    public static TalkSession createTalkSessionByCursor(Cursor cursor) {
        TalkSession session = new TalkSession();
        session.setSessionId(cursor.getString(cursor.getColumnIndex("SessionId")));
        session.setState(cursor.getInt(cursor.getColumnIndex("TalkState")));
        session.setCmdGroupId(cursor.getString(cursor.getColumnIndex("CmdSessionId")));
        session.setFriendUserId(cursor.getString(cursor.getColumnIndex("FriendUserId")));
        session.setCreateTime(cursor.getLong(cursor.getColumnIndex("CreateTime")));
        session.setGroup(cursor.getInt(cursor.getColumnIndex("IsGroup")) != 0);
        session.setOwnerId(cursor.getString(cursor.getColumnIndex("OwnerId")));
        session.setName(cursor.getString(cursor.getColumnIndex("SessionName")));
        session.setReceiveInviteTime(cursor.getLong(cursor
                .getColumnIndex("ReceiveInviteTime")));
        session.setInviteMissCount(cursor.getInt(cursor
                .getColumnIndex("InviteMissCount")));
        return session;
    }

    /**
     * Same existence check as hasTalkSession, keyed by both user and session.
     */
    public static boolean hasTalkBuddy(String userId, String talkSessionId) {
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .rawQuery("select _id from TalkBuddy where UserId=? and TalkSessionId=?", new String[] { userId, talkSessionId });
        if (cursor != null) {
            boolean hasIt = cursor.getCount() > 0;
            cursor.close();
            return hasIt;
        }
        return false;
    }

    /**
     * Table holding member state changes per session, read back newest first by
     * getTalkBuddyRecords.
     */
    private static final String TAB_BUDDY_RECORD = "TalkBuddyRecordTable";
    private static final String CLN_SESSIONID = "TalkSessionId";
    private static final String CLN_TIME = "Time";
    /**
     * 1. joined
     * 2. left
     * 3. ignore
     */

    public static void saveBuddyRecord(SessionRecord tb, boolean checkOld) {
        // With checkOld true, any row for this session and user is overwritten whatever its state,
        // so each member keeps one row. Otherwise one row is kept per member and state: a join (1)
        // then a leave (2) give two rows, while a second join updates the first. When checkOld
        // finds nothing, control falls through to the state check and then to insert.
        ContentValues values = new ContentValues();
        values.put(CLN_SESSIONID, tb.getSessionId());
        values.put("UserId", tb.getUserId());
        values.put("UserName", tb.getName());
        values.put("State", tb.getState());
        values.put(CLN_TIME, tb.getTime());
        if (checkOld && hasTalkBuddyRecord(tb.getSessionId(), tb.getUserId())) {
            DatabaseHelper
                    .getInstance()
                    .getWritableDatabaseSafe()
                    .update(TAB_BUDDY_RECORD, values,
                            CLN_SESSIONID + "=? and " + "UserId" + "=?",
                            new String[] { tb.getSessionId(), tb.getUserId() });
        } else if (hasTalkBuddyRecordWithState(tb.getSessionId(), tb.getUserId(), tb.getState())) {
            // The int state is written straight into the clause, while session and user stay bound
            // parameters.
            String where = CLN_SESSIONID + "=? and " + "UserId" + "=? and " + "State" + "=" + tb.getState();
            DatabaseHelper
            .getInstance()
            .getWritableDatabaseSafe()
            .update(TAB_BUDDY_RECORD, values, where, new String[] { tb.getSessionId(), tb.getUserId() });
        } else {
            DatabaseHelper.getInstance().getWritableDatabaseSafe().insert(TAB_BUDDY_RECORD, null, values);
        }
    }

    /**
     * True when the session and user have a record in any state.
     */
    public static boolean hasTalkBuddyRecord(String sessionId, String userId) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select _id from " + TAB_BUDDY_RECORD + " where "
                                + CLN_SESSIONID + "=? and " + "UserId" + "=?",
                        new String[] { sessionId, userId });
        if (cursor != null) {
            boolean hasIt = cursor.getCount() > 0;
            cursor.close();
            return hasIt;
        }
        return false;
    }
    
    /**
     * Like hasTalkBuddyRecord, but the row must also have the given state.
     */
    public static boolean hasTalkBuddyRecordWithState(String sessionId, String userId, int state) {
        String where = CLN_SESSIONID + "=? and " + "UserId" + "=? and " + "State" + "=" + state;
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select _id from " + TAB_BUDDY_RECORD + " where " + where, 
                        new String[] {sessionId, userId });
        if (cursor != null) {
            boolean hasIt = cursor.getCount() > 0;
            cursor.close();
            return hasIt;
        }
        return false;
    }
    
    /**
     * Maps the current row and logs the result through its toString.
     */
    public static SessionRecord createTalkBuddyRecordByCursor(Cursor cursor) {
        SessionRecord data = new SessionRecord();
        data.setTime(cursor.getLong(cursor
                .getColumnIndex(CLN_TIME)));
        data.setUserId(cursor.getString(cursor
                .getColumnIndex("UserId")));
        data.setSessionId(cursor.getString(cursor
                .getColumnIndex(CLN_SESSIONID)));
        data.setState(cursor.getInt(cursor
                .getColumnIndex("State")));
        data.setName(cursor.getString(cursor
                .getColumnIndex("UserName")));
        TZLog.d("DTTalkDBUtil", "createTalkBuddyRecordDataByCursor data: " + data.toString());
        return data;
    }

    /**
     * One session's records ordered by Time, newest first; null when there are none.
     */
    public static ArrayList getTalkBuddyRecords(String talkSessionId) {
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .rawQuery("select * from TalkBuddyRecordTable where TalkSessionId=? order by Time desc", new String[] { talkSessionId });
        ArrayList datas = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                datas = new ArrayList();
                while (cursor.moveToNext()) {
                    datas.add(createTalkBuddyRecordByCursor(cursor));
                }
            }
            cursor.close();
        }

        return datas;
    }

    /**
     * Table linking missed voice messages to a session by message id and sender id.
     */
    private static final String MISS_VOICE_MSG = "MissVoiceMessage";
    private static final String CLN_MSGID = "MsgId";
    private static final String CLN_SENDERID = "SenderId";

    /**
     * Keyed by message id and sender, not by session, so saving a known message under another
     * session moves its link there.
     */
    public static void saveMissVoiceMessage(String sessionId, String msgId, String senderId) {
        ContentValues values = new ContentValues();
        values.put("SessionId", sessionId);
        values.put(CLN_MSGID, msgId);
        values.put(CLN_SENDERID, senderId);
        if (hasMissVoiceMessage(msgId, senderId)) {
            DatabaseHelper.getInstance().getWritableDatabaseSafe().update(MISS_VOICE_MSG, values, CLN_MSGID + "=? and " + CLN_SENDERID
                            + "=?", new String[] { msgId, senderId });
        } else {
            DatabaseHelper.getInstance().getWritableDatabaseSafe().insert(MISS_VOICE_MSG, null, values);
        }
    }

    public static boolean hasMissVoiceMessage(String msgId, String senderId) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select _id from " + MISS_VOICE_MSG + " where "
                                + CLN_MSGID + "=? and " + CLN_SENDERID + "=?",
                        new String[] { msgId, senderId });
        if (cursor != null) {
            boolean hasIt = cursor.getCount() > 0;
            cursor.close();
            return hasIt;
        }
        return false;
    }
    
    /**
     * Deletes every state record of the session.
     */
    public static void deleteTalkBuddyRecord(String sessionId) {
        DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .delete(TAB_BUDDY_RECORD, CLN_SESSIONID + "=?", new String[] { sessionId });
    }

    /**
     * Removes every missed-message link for the session; the dt_message rows themselves stay.
     */
    public static void deleteMissVoiceMessagesBySession(String sessionId) {
        DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .execSQL("delete from " + MISS_VOICE_MSG + " where SessionId=?",
                        new String[] { sessionId });
    }

    /**
     * Deletes one link; the message row stays in dt_message.
     */
    public static void deleteMissVoiceMessage(String msgId, String senderId) {
        DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .execSQL("delete from " + MISS_VOICE_MSG + " where "
                                + CLN_MSGID + "=? and " + CLN_SENDERID + "=?",
                        new String[] { msgId, senderId });
    }

    /**
     * Messages of the conversation whose type is 298, in table order, each built by
     * MessageDbQuery; null when there are none.
     */
    public static ArrayList getVoiceMessagesByConversation(String conId) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select * from dt_message where conversationId=? and type=298",
                        new String[] { conId });
        ArrayList msgs = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                msgs = new ArrayList();
                while (cursor.moveToNext()) {
                    msgs.add(MessageDbQuery.createMessageFromCursor(cursor));
                }
            }
            cursor.close();
        }

        return msgs;
    }

    /**
     * Deletes the same type-298 rows that getVoiceMessagesByConversation returns.
     */
    public static void deleteSessionMessages(String conId) {
        DatabaseHelper.getInstance().getWritableDatabaseSafe()
                .execSQL("delete from dt_message where conversationId=? and type=298", new String[] { conId });
    }

    /**
     * Joins dt_message with MissVoiceMessage on message id and sender id, keeps only the given
     * conversation, and orders by timestamp, newest first.
     */
    public static ArrayList getMissVoiceMessages(String conversationId, long timestamp) {
        Cursor cursor = DatabaseHelper
                .getInstance()
                .getWritableDatabaseSafe()
                .rawQuery(
                        "select * from dt_message, "
                                + MISS_VOICE_MSG
                                + " where dt_message.msgId="
                                + MISS_VOICE_MSG
                                + "."
                                + CLN_MSGID
                                + " and "
                                + "dt_message.senderId="
                                + MISS_VOICE_MSG
                                + "."
                                + CLN_SENDERID
                                + " and dt_message.conversationId=? order by timestamp desc",
                        new String[] { conversationId });
        ArrayList msgs = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                msgs = new ArrayList();
                while (cursor.moveToNext()) {
                    // Each row is cast to DtVoiceMessage, so a linked message of another kind
                    // throws ClassCastException.
                    msgs.add((DtVoiceMessage) MessageDbQuery.createMessageFromCursor(cursor));
                }
            }
            cursor.close();
        }

        return msgs;
    }
}
